/*
 * Checks Seed256 block encryption against fixed hex key, plaintext and ciphertext vectors, then
 * its CBC encrypt on short and block-length input. Hex helpers convert both ways, so every
 * expectation stays a hex string.
 */
package kr.or.valrazo.sika;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SEED with a 256-bit key, against the published vectors, and its CBC/PKCS#7 layer. */
public class Seed256Test {

    @Test
    public void blockGivesThePublishedSeed256Ciphertexts() {
        assertEquals("5F72822F0B1F45CF4E81E4D366060081", block(
                "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F", "00000000000000000000000000000000"));
        assertEquals("C0E22152BEFB62B2FB0206A4371EEED7", block(
                "4706480851E61BE85D74BFB3FD956185A708C12817E8CB4541A1B715EDA1B2A3", "835F15839BFB4F8EA66E13DAAD868E29"));
    }

    @Test
    public void cbcChainsBlocksAndAlwaysPads() {
        byte[] key = bytes("000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F");
        byte[] iv = bytes("000102030405060708090A0B0C0D0E0F");
        // Three bytes of text pad out to a single 16-byte block, which is 32 hex digits.
        assertEquals("15BAF87884E7199CB3CA003EBA28920A", hex(Seed256.encrypt(key, iv, "abc".getBytes())));
        // A whole block of text still gets a whole block of padding.
        assertEquals("8D1771204E47FB96A1AC07484F28E385634580DD4E3ADFB2A30E51BEFB685FEC",
                hex(Seed256.encrypt(key, iv, "0123456789abcdef".getBytes())));
    }

    private static String block(String key, String plain) {
        byte[] b = bytes(plain);
        // encryptBlock works in place on b from offset 0, so b holds the ciphertext once it
        // returns.
        Seed256.encryptBlock(Seed256.roundKeys(bytes(key)), b, 0);
        return hex(b);
    }

    private static byte[] bytes(String hex) {
        // Two hex digits make one byte, so an odd-length string drops its last digit.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // Formatting the byte itself gives two upper-case digits even when it is negative, so
            // -1 gives FF.
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
