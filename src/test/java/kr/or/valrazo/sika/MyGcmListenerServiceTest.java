/*
 * Feeds MyGcmListenerService intents shaped like GCM receive broadcasts and checks what it posts
 * under notification id 0: titles, texts and summaries per sort and locale, small and large icons,
 * the big picture, the tap intent, the badge broadcast, and sound or vibration. push() turns a
 * sort, message, board and etc string plus member extras into one startCommand on a single service
 * built per test. Settings go into the default SharedPreferences first; the member's own srl is
 * 10, so a member extra of 10 marks a message as about the member. Image tests serve PNGs from a
 * local HTTP server and poll, because those notifications are posted from a worker thread.
 */
package kr.or.valrazo.sika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A message delivered by the host, as GCM delivers it, and what it posts. */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** One service takes every message, as the host keeps it running between them. */
    private final ServiceController<MyGcmListenerService> service = Robolectric.buildService(MyGcmListenerService.class).create();

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * Each test starts from a zero badge and a known member srl and nickname; the nickname appears
     * in the Korean titles.
     */
    @Before
    public void settings() {
        prefs().putString("badge", "0").putString("member_srl_origin", "10").putString("nick_name_origin", "Alice").commit();
    }

    /** Starts the service with the message's keys as extras and returns what it posted. */
    private Notification push(String sort, String message, String board, String etc, String... more) {
        // By default dmember, cmember and ccmember are 1, 2 and 3, none equal to the member's 10,
        // and address ends with the sort so the tap test can match it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("sort", sort).putExtra("message", message)
                .putExtra("board", board).putExtra("etc", etc).putExtra("address", "https://valrazo.or.kr/" + sort)
                .putExtra("dmember", "1").putExtra("cmember", "2").putExtra("ccmember", "3");
        // more holds key/value pairs; a key already set is overwritten, which the dmember, cmember
        // and ccmember overrides rely on.
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra(more[i], more[i + 1]);
        }
        service.withIntent(intent).startCommand(0, 1);
        // Each push replaces the notification with id 0, so this reads the latest one.
        return shadowOf(manager).getNotification(0);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String summary(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString();
    }

    @Test
    public void eachSortPostsItsTitleAndText() {
        // For sort 1, board is split on "#&" into board name, post title and author; the normal
        // style puts the author and board in the title.
        Notification n = push("1", "Hello", "Free board#&First post#&Bob", "false&#&#normal");
        assertEquals("Bob posted in Free board", title(n));
        assertEquals("First post(Bob)", text(n));

        // With big_text, the title is the post title, the text is the message, and author and
        // board move to the summary.
        n = push("1234", "Hello", "Free board#&First post#&Bob", "false&#&#big_text");
        assertEquals("First post", title(n));
        assertEquals("Hello", text(n));
        assertEquals("New post in Free board", n.tickerText.toString());
        assertEquals("Bob wrote / Free board", summary(n));

        // For sort 2, the message is split on "ab#&ab" into comment text and author; a member
        // extra equal to 10 picks the title: dmember for the member's post, ccmember for their
        // comment, and cmember, here "7-10", for a post they commented on.
        n = push("2", "Nice postab#&abBob", "Free board", "false&#&#big_text", "dmember", "10");
        assertEquals("Bob commented on your post", title(n));
        assertEquals("Nice post", text(n));
        assertEquals("Bob wrote / Free board", summary(n));
        assertEquals("Bob replied to your comment", title(push("2", "Nice postab#&abBob", "Free board", "false&#&#normal", "ccmember", "10")));
        assertEquals("Bob commented on a post you commented on",
                title(push("2", "Nice postab#&abBob", "Free board", "false&#&#normal", "cmember", "7-10")));
        assertEquals("Bob commented in Free board", title(push("2", "Nice postab#&abBob", "Free board", "false&#&#normal")));

        // Sorts 3 and 4 get fixed titles, with the message as the text.
        n = push("3", "See you", "", "false&#&#normal");
        assertEquals("You have a new message", title(n));
        assertEquals("See you", text(n));
        assertEquals("Test notification", title(push("4", "Ping", "", "false&#&#normal")));

        // For sort 55, the third part of the message chooses between one recommender and "and
        // others": "more" gives the latter and "one" the former.
        n = push("55", "Good postab#&abBobab#&abmore", "Free board", "false&#&#big_text");
        assertEquals("Your post was recommended by Bob", title(n));
        assertEquals("Bob and others recommended / Free board", summary(n));
        assertEquals("Bob recommended / Free board", summary(push("55", "Good postab#&abBobab#&abone", "Free board", "false&#&#big_text")));

        // For sort 11, cmember carries board, author and a flag split on "#&"; N shows the author
        // summary and E the fixed "Sika" summary.
        n = push("11", "Read me", "Site rules", "false&#&#big_text", "cmember", "Notice board#&Admin#&N");
        assertEquals("Site rules", title(n));
        assertEquals("Admin wrote / Notice board", summary(n));
        assertEquals("Sika", summary(push("11", "Read me", "Site rules", "false&#&#big_text", "cmember", "Notice board#&Admin#&E")));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanPutsTheWordsInItsOwnOrder() {
        assertEquals("Bob님이 Free board에 새 글을 올렸습니다", title(push("1", "Hello", "Free board#&First post#&Bob", "false&#&#normal")));
        assertEquals("Bob님 작성 / Free board", summary(push("1234", "Hello", "Free board#&First post#&Bob", "false&#&#big_text")));
        assertEquals("Bob님이 Alice님의 글에 댓글을 남겼습니다",
                title(push("2", "Nice postab#&abBob", "Free board", "false&#&#normal", "dmember", "10")));
        assertEquals("Bob님이 Free board에 댓글을 남겼습니다", title(push("2", "Nice postab#&abBob", "Free board", "false&#&#normal")));
        assertEquals("Bob님 외 여러 명이 Alice님의 글을 추천했습니다", title(push("55", "Good postab#&abBobab#&abmore", "Free board", "false&#&#normal")));
        assertEquals("Bob님이 Alice님의 글을 추천했습니다", title(push("55", "Good postab#&abBobab#&abone", "Free board", "false&#&#normal")));
    }

    @Test
    public void smallIconFollowsTheSortWhenAsked() {
        // Without small_icon set, a message gets the app's default small icon.
        assertEquals(R.drawable.xepushappsmall, push("3", "See you", "", "false&#&#normal").getSmallIcon().getResId());

        prefs().putString("small_icon", "Y").commit();
        // The first message a new service gets already knows the member, so a reply is com_com.
        assertEquals(R.drawable.com_com, push("2", "Hiab#&abBob", "Free board", "false&#&#normal", "ccmember", "10").getSmallIcon().getResId());
        // Once small_icon is "Y", the icon follows the sort.
        assertEquals(R.drawable.comment, push("2", "Hiab#&abBob", "Free board", "false&#&#normal").getSmallIcon().getResId());
        // A Mention field after the style picks the mention icon even for sort 1.
        assertEquals(R.drawable.mention, push("1", "Hi", "Free board#&Body#&Bob", "false&#&#normal&#Mention").getSmallIcon().getResId());
        assertEquals(R.drawable.message, push("3", "See you", "", "false&#&#normal").getSmallIcon().getResId());
        assertEquals(R.drawable.recommand, push("55", "Goodab#&abBobab#&abone", "Free board", "false&#&#normal").getSmallIcon().getResId());
    }

    @Test
    public void lockHidesTheContentOnlyWithBothSettings() {
        // lock alone changes nothing; with lock_use as well, the title, text and icon are replaced
        // and no big text is kept, even with small_icon "Y".
        prefs().putBoolean("lock", true).commit();
        assertEquals("See you", text(push("3", "See you", "", "false&#&#big_text")));

        prefs().putBoolean("lock_use", true).putString("small_icon", "Y").commit();
        Notification n = push("3", "See you", "", "false&#&#big_text");
        assertEquals("Sika", title(n));
        assertEquals("You have a new notification", text(n));
        assertEquals(R.drawable.ic_stat_gcm, n.getSmallIcon().getResId());
        assertFalse(n.extras.containsKey(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void tapOpensMainActivityWithSortAndAddress() {
        // The tap intent is the PendingIntent's saved intent; in it, sort 3 becomes "msg" and sort
        // 2 becomes "document".
        Intent tap = shadowOf(push("3", "See you", "", "false&#&#normal").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("msg", tap.getStringExtra("sort"));
        assertEquals("https://valrazo.or.kr/3", tap.getStringExtra("address"));
        tap = shadowOf(push("2", "Hiab#&abBob", "Free board", "false&#&#normal").contentIntent).getSavedIntent();
        assertEquals("document", tap.getStringExtra("sort"));
    }

    @Test
    public void bigPictureAndProfileImagesAreFetched() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/big.png", 40, 0);
        serve(server, "/face.png", 20, 0);
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // etc here is: profile flag true, profile image URL, big_picture style, picture URL
            // and a count of 2 extra files, which the title reports.
            push("1", "Hi", "Free board#&Body#&Bob", "true&#" + site + "/face.png&#big_picture&#" + site + "/big.png&#2");
            Notification n = await();
            assertEquals("Body(Bob) [2 more files...]", title(n));
            assertEquals(40, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            assertEquals(20, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());

            // A profile alone needs no big picture link, and the next message has no extra files.
            manager.cancelAll();
            push("1", "Hi", "Free board#&Body#&Bob", "true&#" + site + "/face.png&#normal");
            n = await();
            assertEquals("Body(Bob)", text(n));
            assertEquals(20, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());

            manager.cancelAll();
            // No context serves missing.png, so the fetch fails and the notification is still
            // posted, without a picture.
            push("3", "See you", "", "false&#&#big_picture&#" + site + "/missing.png&#0");
            assertNull(await().extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMessageDuringADownloadWaitsForIt() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The image answers after 500 ms, so the next push arrives while it is still loading.
        serve(server, "/big.png", 40, 500);
        server.start();
        try {
            prefs().putString("small_icon", "Y").commit();
            push("1", "Hi", "Free board#&Body#&Bob", "false&#&#big_picture&#http://127.0.0.1:" + server.getAddress().getPort() + "/big.png&#0");
            push("3", "See you", "", "false&#&#normal");
            List<Integer> badges = new ArrayList<>();
            // Polls up to 100 times at 50 ms, five seconds in all, until two badge broadcasts are
            // seen.
            for (int i = 0; i < 100 && badges.size() < 2; i++) {
                Thread.sleep(50);
                badges.clear();
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if (sent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                        badges.add(sent.getIntExtra("badge_count", 0));
                    }
                }
            }
            // A final count of 2 and the message icon show that the second message was posted
            // after the delayed first one.
            assertEquals(2, (int) badges.get(badges.size() - 1));
            assertEquals(R.drawable.message, shadowOf(manager).getNotification(0).getSmallIcon().getResId());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Each PNG is width by 10 pixels, so tests tell the images apart by width: 40 for the picture
     * and 20 for the profile.
     */
    private static void serve(HttpServer server, String path, int width, int delay) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] body = png.toByteArray();
        server.createContext(path, exchange -> {
            try {
                // delay holds the response, in milliseconds, to keep a download in flight.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** The notification comes from the service's worker thread. */
    private Notification await() throws InterruptedException {
        // Returns null if nothing is posted within five seconds.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(0) == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void eachPushAddsOneToTheBadge() {
        // The badge is kept as a string: "4" plus one push is "5", while the broadcast carries the
        // int 5.
        prefs().putString("badge", "4").commit();
        push("3", "See you", "", "false&#&#normal");
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("badge", ""));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void soundAndVibrationFollowTheSettingAndTheRingerMode() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        // Registering the URI with a 1000 ms duration lets the shadow MediaPlayer prepare and play
        // it; the listener collects every player created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // A nonzero ring volume and setting "2" give sound without vibration.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        prefs().putString("notifications_ringtone", sound.toString()).putString("sound_vib_setting", "2").commit();
        push("3", "See you", "", "false&#&#normal");
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // Vibrate mode plays no sound; an unknown ringtone would throw if it were played.
        prefs().putString("notifications_ringtone", "content://media/internal/audio/media/2").putString("sound_vib_setting", "1").commit();
        // Setting "1" vibrates for 500 ms in vibrate mode but stays quiet in silent mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        push("3", "See you", "", "false&#&#normal");
        assertFalse(shadowOf(vibrator).isVibrating());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        push("3", "See you", "", "false&#&#normal");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void manifestDeclaresTheC2dmPermission() throws Exception {
        // Manifest here is the app's own generated class, since android.Manifest is not imported;
        // the receive permission must be signature-level.
        PermissionInfo info = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.protectionLevel);
    }
}
