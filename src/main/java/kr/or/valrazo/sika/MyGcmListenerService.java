/*
 * Turns each push message from the cloud messaging service into a system notification that opens
 * the app's main screen. onMessageReceived copies eight string fields from the data bundle into
 * DownImage. DownImage loads the user's settings from the default shared preferences into instance
 * fields, picks the small icon, and may fetch images on a worker thread before it calls
 * sendNotification. sendNotification builds a title, body and summary text for each message sort.
 * Noti then masks the content on the lock screen if needed, raises the stored badge count, posts
 * the notification and plays sound or vibration. The instance fields carry state from DownImage
 * through to Noti, so each message must pass through these steps in that order.
 */
package kr.or.valrazo.sika;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;

/**
 * The instance fields are scratch state for one message. DownImage writes them and
 * sendNotification and Noti read them, so each new message overwrites the values left by the one
 * before.
 */
public class MyGcmListenerService extends GcmListenerService {
	/**
	 * nick_name and member_srl are set only when their preference keys exist. Otherwise they keep
	 * the value from an earlier message, or stay null.
	 */
	String nick_name;
	String member_srl;
	/**
	 * Ring holds the ringtone URI string. When it is empty, no sound is played.
	 */
	String Ring;
	String sort_link;
	/**
	 * push_style is field [2] of etc. Noti sets it to "normal" when it masks a locked screen.
	 */
	String push_style;
	/**
	 * "0" means no extra files, so no "more files" suffix is added. Each message resets it, and
	 * only big-picture messages set another count.
	 */
	String more_thumb = "0";
	/**
	 * These two flags come from sound_vib_setting: "1" turns on both, "2" sound only, "3"
	 * vibration only, "4" neither. Any other value leaves both false, because DownImage resets
	 * them for each message.
	 */
	boolean sound_on;
	boolean vibration_on;
	/**
	 * bmIcon is the drawable resource id used as the notification's small icon.
	 */
	int bmIcon;

	/**
	 * Notification content is masked only when lock and lock_use are both true.
	 */
	boolean lock;
	boolean lock_use;

	/**
	 * badge_count is read from the "badge" preference. Noti writes badge_count + 1 back, so the
	 * count rises by one per message.
	 */
	int badge_count;
	public MyGcmListenerService() {
	}

	/**
	 * Both bitmaps start as the decoded ic_stat_gcm resource for each message, and downloaded
	 * images replace them.
	 */
	private Bitmap bmBigPicture = null;
	private Bitmap bmSmallPicture = null;
	/**
	 * is_english comes from the R.bool.isen resource and selects the English branch of
	 * sendNotification, which places words and spaces differently.
	 */
	boolean is_english = false;

	private static final String TAG = "MyGcmListenerService";

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Each key is read by name, and all eight values go on to DownImage unchanged.
		String message = data.getString("message");
		String board = data.getString("board");
		String dmember = data.getString("dmember");
		String cmember = data.getString("cmember");
		String ccmember = data.getString("ccmember");
		String sort = data.getString("sort");
		String address = data.getString("address");
		String etc = data.getString("etc");

		DownImage(message,board,dmember,cmember,ccmember,sort,address,etc);

	}

	/**
	 * Broadcasts BADGE_COUNT_UPDATE with the count, this package and its launcher class, so
	 * launchers that listen for that action can show the number. If no launcher activity is found,
	 * it sends nothing.
	 */
	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Lists the activities that answer MAIN with the LAUNCHER category. It returns the class name
	 * of the first one whose package matches this app's package, ignoring case, or null when none
	 * matches.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}

	/**
	 * Gathers settings and picks the icon first, so sendNotification and Noti can use the fields.
	 * It then posts the notification either directly or after downloading the images.
	 */
	private void DownImage(String msg, String board, String dmember,String cmember,String ccmember,String sort,String address,String etc) {
		SharedPreferences notiset = PreferenceManager.getDefaultSharedPreferences(this) ;
		// Reset for each message, so values from the previous message can't leak into this one.
		sound_on=false;
		vibration_on=false;
		more_thumb = "0";
		lock = notiset.getBoolean("lock", false);
		lock_use = notiset.getBoolean("lock_use",false);

		is_english = getResources().getBoolean(R.bool.isen);

		String small_icon = notiset.getString("small_icon", "");
		Ring = notiset.getString("notifications_ringtone", "");
		badge_count = Integer.parseInt(notiset.getString("badge", ""));

		String sound_vib = notiset.getString("sound_vib_setting", "");
		if(sound_vib.equals("1"))
		{sound_on=true; vibration_on=true;}
		if(sound_vib.equals("2"))
		{sound_on=true; vibration_on=false;}
		if(sound_vib.equals("3"))
		{sound_on=false; vibration_on=true;}
		if(sound_vib.equals("4"))
		{sound_on=false; vibration_on=false;}

		// contains() is checked first so that a missing key keeps the current field value rather
		// than replacing it with an empty string.
		if(notiset.contains("member_srl_origin"))
			member_srl = notiset.getString("member_srl_origin","");
		if(notiset.contains("nick_name_origin"))
			nick_name = notiset.getString("nick_name_origin","");

		// On API 20 (KITKAT_WATCH) and above, with small_icon set to "Y", the icon depends on the
		// sort. Otherwise one fixed icon is used for each case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if(small_icon.equals("Y")) {
				switch (sort) {

					case "1":
						// If "Mention" appears anywhere in etc, the mention icon wins over the
						// new-post icon.
						if(etc.matches(".*Mention.*"))	bmIcon = R.drawable.mention;
						else	bmIcon = R.drawable.newpost;
						break;
					case "1234":
						if(etc.matches(".*Mention.*"))	bmIcon = R.drawable.mention;
						else	bmIcon = R.drawable.newpost;
						break;
					case "2":
						// cmember is a list of member ids joined by "-". comment becomes true if
						// any of them equals member_srl. For example, "7-12-30" with member_srl
						// "12" gives true.
						String[] array = cmember.split("-");

						boolean comment = false;

						for (int i = 0; i < array.length; i++) {
							if (array[i].equals(member_srl)) {
								comment = true;
							}
						}

						// Only a match on ccmember gives com_com. Every other outcome gives the
						// comment icon, and the Mention check below overrides all of them.
						if (dmember.equals(member_srl))
							bmIcon = R.drawable.comment;
						else if (ccmember.equals(member_srl))
							bmIcon = R.drawable.com_com;
						else if(comment)
							bmIcon = R.drawable.comment;
						else
							bmIcon = R.drawable.comment;
						if(etc.matches(".*Mention.*"))	bmIcon = R.drawable.mention;
						break;
					case "3":
						bmIcon = R.drawable.message;
						break;
					case "4":
						bmIcon = R.drawable.notice;
						break;
					case "55":
						bmIcon = R.drawable.recommand;
						break;
					case "11":
						bmIcon = R.drawable.notice;
						break;
					default:
						bmIcon = R.drawable.newpost;
				}
			} else {
				// With small_icon other than "Y", one app icon is used for every sort.
				bmIcon = R.drawable.xepushappsmall;
			}
		} else {
			bmIcon = R.drawable.ic_stat_gcm;
		}

		// These defaults stay in use whenever no download happens for a picture.
		bmBigPicture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_gcm);
		bmSmallPicture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_gcm);

		// The etc field is a list joined by "&#": [0] is parsed as the profile flag ("true",
		// case-insensitive, sets it), [1] is the profile image link, [2] is the push style, [3] is
		// the big picture link and [4] is the extra-file count, both read only for "big_picture".
		// At least three fields must be present because [2] is always read.
		final String[] array_etc = etc.split("&#");

		final boolean profile = Boolean.parseBoolean(array_etc[0]);

		if(array_etc[2].equals("big_picture") || profile) {
			// link_img is set only for big_picture. The worker thread reads it only in that same
			// case.
			final String link_img = array_etc[2].equals("big_picture") ? array_etc[3] : null;
			final String link_img2 = array_etc[1];

			if (array_etc[2].equals("big_picture")) {
				// With field [4] as "3", for example, the bodies built in sendNotification get "
				// [3 more files...]" appended.
				more_thumb = array_etc[4];
			}


			// Image downloads run on a worker thread, and sendNotification runs after them on that
			// same thread, so the bitmaps are already replaced when the notification is built. If
			// the fetch fails, null is stored in place of the default bitmap. DownImage waits for
			// the thread, so the next message can't overwrite these fields before then.
			Thread t = new Thread(new Runnable() {
				public void run() {
					if (array_etc[2].equals("big_picture"))
						bmBigPicture = GetImageFromURL(link_img);

					if (profile)
						bmSmallPicture = GetImageFromURL(link_img2);

					sendNotification(msg, board, dmember, cmember, ccmember, sort, address, etc);
				}
			});
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag, which catching the exception cleared.
				Thread.currentThread().interrupt();
			}
		}
		else
			sendNotification(msg,board,dmember,cmember,ccmember,sort,address,etc);


	}
	/**
	 * Builds the text for each sort. A sort with no matching case posts nothing. For sort "1" in
	 * English, board "B#&T#&N" gives the title "N <gcm_newdoc> B", the body "T(N)" and the summary
	 * "N <gcm_who2> / B".
	 */
	private void sendNotification(String msg, String board, String dmember,String cmember,String ccmember,String sort,String address,String etc) {
		int i;

		// Uses the same split as DownImage, so field [2] is the push style here too.
		push_style = etc.split("&#")[2];

		if(is_english) {
			switch (sort) {

				case "1":
					// board is split on "#&" into three fields. [0] and [2] go into the title and
					// summary, and [1] starts the body.
					String[] array_board_title = board.split("#&");
					final String bodytitle = array_board_title[2] + " "+getString(R.string.gcm_newdoc)+" " + array_board_title[0];
					String bodytext = null;
					// big_text leaves out the "(name)" suffix, because the expanded style shows
					// the summary line instead.
					if (push_style.equals("big_text")) {
						bodytext = array_board_title[1];
						if (!more_thumb.equals("0"))
							bodytext += " [" + more_thumb + " more files...]";
					} else {
						bodytext = array_board_title[1] + "(" + array_board_title[2] + ")";
						if (!more_thumb.equals("0"))
							bodytext += " [" + more_thumb + " more files...]";
					}
					final String summary_text = array_board_title[2]+ " "+getString(R.string.gcm_who2)+" / " + array_board_title[0];

					// The body is joined to msg with "#&%". Noti splits it apart again for sorts
					// "1" and "1234".
					Noti(bodytitle, msg + "#&%" + bodytext, address, sort,summary_text);
					break;
				case "1234":
					String[] array_board_title_m = board.split("#&");
					final String bodytitle_m = getString(R.string.gcm_newm) + array_board_title_m[0];
					String bodytext_m = array_board_title_m[1];
					final String summary_text_m = array_board_title_m[2]+ " "+getString(R.string.gcm_who2)+" / " + array_board_title_m[0];

					Noti(bodytitle_m, msg + "#&%" + bodytext_m, address, sort,summary_text_m);
					break;
				case "2":
					String[] array = cmember.split("-");

					boolean comment = false;
					for (i = 0; i < array.length; i++) {
						if (array[i].equals(member_srl)) {
							comment = true;
						}
					}

					// msg is split on "ab#&ab": [0] is the body and [1] is the name placed at the
					// front of the title and summary.
					final String[] array_msg = msg.split("ab#&ab");

					String summary_comment = array_msg[1]+ " "+getString(R.string.gcm_who2)+" / " + board;

					// The suffix is added to the body before any of the branches below uses it.
					if(!more_thumb.equals("0"))
						array_msg[0] += " [" + more_thumb + " more files...]";

					// The checks run in priority order: dmember first, then ccmember, then the
					// cmember list, and otherwise a general comment title that includes board.
					if (dmember.equals(member_srl)) {
						final String ss = array_msg[1]+" "+getString(R.string.gcm_newcomdoc);
						Noti(ss, array_msg[0], address, sort,summary_comment);
					} else if (ccmember.equals(member_srl)) {
						final String ss = array_msg[1]+" "+getString(R.string.gcm_newcomcom);
						Noti(ss, array_msg[0], address, sort,summary_comment);
					} else if(comment){
						final String ss = array_msg[1]+" "+getString(R.string.gcm_newcomdoccom);
						Noti(ss, array_msg[0], address, sort,summary_comment);
					} else {
						final String ss = array_msg[1]+" "+getString(R.string.gcm_newcom)+" "+board;
						Noti(ss, array_msg[0], address, sort,summary_comment);
					}
					break;
				case "3":
					final String title_msg = getString(R.string.gcm_newmsg);

					Noti(title_msg, msg, address, sort,"none");
					break;
				case "4":
					final String title_test = getString(R.string.gcm_test);

					Noti(title_test, msg, address, sort,"none");
					break;
				case "55":
					// For votes, field [2] set to "more" picks gcm_who4 for the summary instead of
					// gcm_who3. The English title is the same in both cases.
					String[] array_vote = msg.split("ab#&ab");

					final String summary_vote;
					final String title_vote;

					if (array_vote[2].equals("more")) {
						summary_vote = array_vote[1]+ " "+getString(R.string.gcm_who4)+" / " + board;

						title_vote = getString(R.string.gcm_vote)+" "+array_vote[1];

					} else {
						summary_vote = array_vote[1]+ " "+getString(R.string.gcm_who3)+" / " + board;

						title_vote = getString(R.string.gcm_vote)+" "+array_vote[1];
					}

					Noti(title_vote, array_vote[0], address, sort,summary_vote);
					break;
				case "11":
					String title_notice = board;

					String summary_notice = "none";
					// A cmember containing "#&" is read as three fields. If [2] is "E", the
					// summary stays "none", and Noti replaces that with the app name.
					if (cmember.matches(".*#&.*")) {
						String[] array_board_title3 = cmember.split("#&");
						if (!array_board_title3[2].equals("E"))
							summary_notice = array_board_title3[1] + " " + getString(R.string.gcm_who2) + " / " + array_board_title3[0];
					}

					Noti(title_notice, msg, address, sort,summary_notice);
					break;

			}
		}
		else
		switch (sort) {

			case "1":
				String[] array_board_title = board.split("#&");
				final String bodytitle = array_board_title[2] + getString(R.string.gcm_who) + " " + array_board_title[0]+getString(R.string.gcm_newdoc);
				String bodytext = null;
				if (push_style.equals("big_text")) {
					bodytext = array_board_title[1];
					if (!more_thumb.equals("0"))
						bodytext += " [" + more_thumb + " more files...]";
				} else {
					bodytext = array_board_title[1] + "(" + array_board_title[2] + ")";
					if (!more_thumb.equals("0"))
						bodytext += " [" + more_thumb + " more files...]";
				}
				final String summary_text = array_board_title[2]+ getString(R.string.gcm_who2)+" / " + array_board_title[0];

				Noti(bodytitle, msg + "#&%" + bodytext, address, sort,summary_text);
				break;
			case "1234":
				String[] array_board_title_m = board.split("#&");
				final String bodytitle_m = array_board_title_m[0] + getString(R.string.gcm_newm);
				String bodytext_m = array_board_title_m[1];
				final String summary_text_m = array_board_title_m[2]+ getString(R.string.gcm_who2)+" / " + array_board_title_m[0];

				Noti(bodytitle_m, msg + "#&%" + bodytext_m, address, sort,summary_text_m);
				break;
			case "2":
				String[] array = cmember.split("-");

				boolean comment = false;
				for (i = 0; i < array.length; i++) {
					if (array[i].equals(member_srl)) {
						comment = true;
					}
				}

				final String[] array_msg = msg.split("ab#&ab");

				String summary_comment = array_msg[1]+getString(R.string.gcm_who2)+" / " + board;

				if(!more_thumb.equals("0"))
					array_msg[0] += " [" + more_thumb + " more files...]";

				if (dmember.equals(member_srl)) {
					final String ss = array_msg[1] + getString(R.string.gcm_who) + " " + nick_name + getString(R.string.gcm_newcomdoc);
					Noti(ss, array_msg[0], address, sort,summary_comment);
				} else if (ccmember.equals(member_srl)) {
					final String ss = array_msg[1] + getString(R.string.gcm_who) + " " + nick_name + getString(R.string.gcm_newcomcom);
					Noti(ss, array_msg[0], address, sort,summary_comment);
				} else if(comment){
					final String ss = array_msg[1] + getString(R.string.gcm_who) + " " + nick_name + getString(R.string.gcm_newcomdoccom);
					Noti(ss, array_msg[0], address, sort,summary_comment);
				} else {
					final String ss = array_msg[1] + getString(R.string.gcm_who) + " " + board+getString(R.string.gcm_newcom);
					Noti(ss, array_msg[0], address, sort,summary_comment);
				}
				break;
			case "3":
				final String title_msg = getString(R.string.gcm_newmsg);

				Noti(title_msg, msg, address, sort,"none");
				break;
			case "4":
				final String title_test = getString(R.string.gcm_test);

				Noti(title_test, msg, address, sort,"none");
				break;
			case "55":
				String[] array_vote = msg.split("ab#&ab");

				final String summary_vote;
				final String title_vote;

				// Here "more" also changes the title, which uses gcm_who5 instead of gcm_who.
				if (array_vote[2].equals("more")) {
					summary_vote = array_vote[1]+getString(R.string.gcm_who4)+" / " + board;

					title_vote = array_vote[1]+getString(R.string.gcm_who5)+" "+ nick_name+getString(R.string.gcm_vote);
				} else {
					summary_vote = array_vote[1]+getString(R.string.gcm_who3)+" / " + board;

					title_vote = array_vote[1]+getString(R.string.gcm_who)+" "+ nick_name+getString(R.string.gcm_vote);
				}

				Noti(title_vote, array_vote[0], address, sort,summary_vote);
				break;
			case "11":
				String title_notice = board;

				String summary_notice = "none";
				if (cmember.matches(".*#&.*")) {
					String[] array_board_title3 = cmember.split("#&");
					if (!array_board_title3[2].equals("E"))
						summary_notice = array_board_title3[1] + getString(R.string.gcm_who2) + " / " + array_board_title3[0];
				}
				Noti(title_notice, msg, address, sort,summary_notice);
				break;

		}
	}

	/**
	 * Sets the link type and masks the content if needed. It then raises the badge, builds the
	 * notification in the current push_style, posts it and plays the chosen alert for the ringer
	 * mode.
	 */
	private void Noti(String subj, String msg, String address, String sort,String summary){

		String title_low = null;

		Intent intent = new Intent(this, MainActivity.class);
		// sort_link goes to MainActivity as the "sort" extra: "3" gives msg, "11" gives notice,
		// "4" gives test, and any other sort gives document.
		if(sort.equals("3"))
			sort_link = "msg";
		else if(sort.equals("11"))
			sort_link = "notice";
		else if(sort.equals("4"))
			sort_link = "test";
		else
			sort_link = "document";

		// These sorts arrive as "text#&%body". For example, "hello#&%T(N)" becomes msg "hello" and
		// title_low "T(N)".
		if(sort.equals("1")||sort.equals("1234")) {
			String[] array_msg = msg.split("#&%");
			msg = array_msg[0];
			title_low = array_msg[1];
		}

		// On a masked lock screen, the title, text, icon and large picture all become generic, and
		// the style becomes normal, so no message content is shown.
		if(lock && lock_use)
		{
			subj = getString(R.string.app_name);
			title_low = msg = getString(R.string.gcm_newmsg2);
			bmIcon = R.drawable.ic_stat_gcm;
			bmSmallPicture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_gcm);
			push_style = "normal";
		}
		// "none" marks that no summary was built, and the app name takes its place.
		if(summary.equals("none"))	summary=getString(R.string.app_name);



		//배지 설정
		int next_badge_count = badge_count + 1;

		setBadge(this, next_badge_count);
		String badge = Integer.toString(next_badge_count);
		SharedPreferences notiset2 = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = notiset2.edit();
		editor.putString("badge", badge);
		// commit() writes the new count at once, so the next message reads the raised value when
		// it parses "badge".
		editor.commit();

		//출처특정
		intent.putExtra("sort", sort_link);
		//읽을 게시물 주소
		intent.putExtra("address", address);
		// CLEAR_TOP reuses an existing MainActivity in the task rather than stacking another one
		// on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);


		Random generator = new Random();
		// A random request code between 0 and 543253 keeps PendingIntents from being matched to an
		// earlier one that has different extras. FLAG_ONE_SHOT lets each one fire once.
		int dummyuniqueInt = generator.nextInt(543254);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, dummyuniqueInt, intent, PendingIntent.FLAG_ONE_SHOT);


		// From API 16 (JELLY_BEAN) onward, push_style picks the layout: normal, big text or big
		// picture.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

			switch (push_style) {
				case "normal":
					// For sort "1", the content text is title_low, the body line split off above.
					// Other sorts show msg.
					if (sort.equals("1"))
					mBuilder
							.setSmallIcon(bmIcon)
							.setLargeIcon(bmSmallPicture)
							.setContentTitle(subj)
							.setContentText(title_low)
							.setTicker(subj)
							.setAutoCancel(true)
							.setContentIntent(pendingIntent);
					else
						mBuilder
								.setSmallIcon(bmIcon)
								.setLargeIcon(bmSmallPicture)
								.setContentTitle(subj)
								.setContentText(msg)
								.setTicker(subj)
								.setAutoCancel(true)
								.setContentIntent(pendingIntent);
					break;

				case "big_text":
					// For sorts "1" and "1234", title_low becomes the title in both the collapsed
					// and the expanded view.
					if(sort.equals("1")||sort.equals("1234"))
					mBuilder
							.setContentTitle(title_low)
							.setContentText(msg)
							.setSmallIcon(bmIcon)
							.setLargeIcon(bmSmallPicture)
							.setTicker(subj)
							.setContentIntent(pendingIntent)
							.setAutoCancel(true)
							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText(msg) // 확장바에서 보일 긴 메시지 지정
									.setSummaryText(summary)
									.setBigContentTitle(title_low));
					else
						mBuilder
								.setContentTitle(subj)
								.setContentText(msg)
								.setSmallIcon(bmIcon)
								.setLargeIcon(bmSmallPicture)
								.setTicker(subj)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true)
								.setStyle(new NotificationCompat.BigTextStyle()
										.bigText(msg) // 확장바에서 보일 긴 메시지 지정
										.setSummaryText(summary));
					break;
				case "big_picture":
					// bmBigPicture is the downloaded image, or the default resource when no big
					// picture was fetched.
					if(sort.equals("1"))
					mBuilder
							.setContentTitle(title_low)
							.setContentText(msg)
							.setSmallIcon(bmIcon)
							.setLargeIcon(bmSmallPicture)
							.setTicker(subj)
							.setContentIntent(pendingIntent)
							.setAutoCancel(true)
							.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmBigPicture).setBigContentTitle(title_low).setSummaryText(msg));
					else if(sort.equals("1234"))
						mBuilder
								.setContentTitle(title_low)
								.setContentText(msg)
								.setSmallIcon(bmIcon)
								.setLargeIcon(bmSmallPicture)
								.setTicker(subj)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true)
								.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmBigPicture).setBigContentTitle(title_low).setSummaryText(msg));
					else
						mBuilder
								.setContentTitle(subj)
								.setContentText(msg)
								.setSmallIcon(bmIcon)
								.setLargeIcon(bmSmallPicture)
								.setTicker(subj)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true)
								.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmBigPicture).setBigContentTitle(subj).setSummaryText(msg));
					break;
			}
			// The id is fixed at 0, so each new notification replaces the one before it and does
			// not add another.
			notificationManager.notify(0, mBuilder.build());

		}else{
			// Below API 16, no style is applied and only the plain title and text are shown.
			if(sort.equals("1"))
			mBuilder
					.setSmallIcon(bmIcon)
					.setLargeIcon(bmSmallPicture)
					.setContentTitle(subj)
					.setContentText(title_low)
					.setTicker(subj)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);
			else
				mBuilder
						.setSmallIcon(bmIcon)
						.setLargeIcon(bmSmallPicture)
						.setContentTitle(subj)
						.setContentText(msg)
						.setTicker(subj)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);
			notificationManager.notify(0, mBuilder.build());
		}

//소리 진동
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// In silent mode nothing plays. In vibrate mode only vibration can happen. In normal mode,
		// sound and vibration each follow their own setting, and each vibration lasts 500 ms.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
				if (vibration_on == true) {
					Vibrator vibrator;
					vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				// Sound plays only when it is enabled and a ringtone URI is stored.
				if(sound_on==true && !TextUtils.isEmpty(Ring)){
					Uri uri=Uri.parse(Ring);
					Ringtone ring = RingtoneManager.getRingtone( getApplicationContext(),uri );
					ring.play();
				}
				if (vibration_on == true) {
					Vibrator vibrator;
					vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
				break;
		}
	}

	/**
	 * Downloads one image and decodes it. It returns null when any exception is caught, after
	 * printing the stack trace, or when the data can't be decoded.
	 */
	private Bitmap GetImageFromURL(String strImageURL){
		Bitmap imgBitmap = null;

		try {
			URL url = new URL(strImageURL);
			URLConnection conn = url.openConnection();
			conn.connect();

			int nSize = conn.getContentLength();
			// content length is unknown (-1) for chunked responses
			BufferedInputStream bis = nSize > 0
					? new BufferedInputStream(conn.getInputStream(), nSize)
					: new BufferedInputStream(conn.getInputStream());

			// When the length is known, the buffer is sized to it, so the whole image can fit in
			// one buffer.
			imgBitmap = BitmapFactory.decodeStream(bis);

			bis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgBitmap;
	}

}
