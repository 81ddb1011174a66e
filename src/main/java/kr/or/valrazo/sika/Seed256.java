/*
 * Produces Base64 ciphertext of login text under a fixed key and IV. The static block precomputes
 * four word tables from the two S-boxes, so g() is four lookups and three XORs. encrypt pads the
 * input, derives all 48 round-key words once, then runs encryptBlock on each 16-byte block in
 * place.
 */
package kr.or.valrazo.sika;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SEED with a 256-bit key (KISA, 24 rounds) in CBC mode with PKCS#7 padding. The site that
 * decrypts the login shares KEY and IV.
 */
public final class Seed256 {
    /**
     * 32 ASCII bytes, exactly the eight words roundKeys reads; IV is 16 bytes, one block.
     */
    private static final byte[] KEY = "kr.or.valrazo.sika/login-seed256".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "sika-login-iv-16".getBytes(StandardCharsets.US_ASCII);

    /**
     * For each byte value, the S-box output spread across a word by masks; SSn is indexed by byte
     * n of g's input.
     */
    private static final int[] SS0 = new int[256], SS1 = new int[256], SS2 = new int[256], SS3 = new int[256];

    static {
        // S1(x) = L1(x^247) ^ 0xA9 and S2(x) = L2(x^251) ^ 0x38 in GF(2^8) modulo
        // x^8 + x^6 + x^5 + x + 1; L1 and L2 are given by the images of each input bit.
        int[] l1 = {0x2C, 0xD0, 0x69, 0xC2, 0x41, 0x44, 0x58, 0xE2};
        int[] l2 = {0xD0, 0x2A, 0xE1, 0x2C, 0x21, 0x30, 0xA2, 0x6C};
        for (int x = 0; x < 256; x++) {
            int s1 = linear(l1, power(x, 247)) ^ 0xA9;
            int s2 = linear(l2, power(x, 251)) ^ 0x38;
            // The masks each clear a different bit pair, and their order moves one byte per table.
            SS0[x] = word(s1 & 0x3F, s1 & 0xCF, s1 & 0xF3, s1 & 0xFC);
            SS1[x] = word(s2 & 0xFC, s2 & 0x3F, s2 & 0xCF, s2 & 0xF3);
            SS2[x] = word(s1 & 0xF3, s1 & 0xFC, s1 & 0x3F, s1 & 0xCF);
            SS3[x] = word(s2 & 0xCF, s2 & 0xF3, s2 & 0xFC, s2 & 0x3F);
        }
    }

    private Seed256() {
    }

    /** Base64 (NO_WRAP) of the text's UTF-8 bytes encrypted with the class's key and IV. */
    public static String Encrypt(String text) {
        return Base64.encodeToString(encrypt(KEY, IV, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** CBC with PKCS#7 padding, always added: 1 to 16 bytes, each holding the count. */
    static byte[] encrypt(byte[] key, byte[] iv, byte[] plain) {
        // pad is never 0: six bytes get ten bytes of 10 and encrypt to one block (24 Base64
        // characters), while 16 bytes get a whole extra block of 16s.
        int pad = 16 - plain.length % 16;
        byte[] out = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(out, plain.length, out.length, (byte) pad);
        int[] roundKeys = roundKeys(key);
        for (int off = 0; off < out.length; off += 16) {
            for (int i = 0; i < 16; i++) {
                // Each later block is XORed with the previous block's ciphertext, which is already
                // in out because blocks are encrypted in order and in place.
                out[off + i] ^= off == 0 ? iv[i] : out[off - 16 + i];
            }
            encryptBlock(roundKeys, out, off);
        }
        return out;
    }

    /** The 48 round-key words of a 32-byte key. */
    static int[] roundKeys(byte[] key) {
        int[] k = new int[8];
        for (int i = 0; i < 8; i++) {
            k[i] = read(key, 4 * i);
        }
        // (r - 2) % 6 makes rounds 2 and 3 shift by 9, rounds 4 and 5 by 11, rounds 6 and 7 by 12,
        // and then the cycle repeats; round 1 uses the key as read.
        int[] shifts = {9, 9, 11, 11, 12, 12};
        int[] roundKeys = new int[48];
        for (int r = 1; r <= 24; r++) {
            if (r >= 2) {
                int s = shifts[(r - 2) % 6];
                int[] w = new int[4];
                for (int i = 0; i < 4; i++) {
                    // Even rounds turn A..D right as one 128-bit number, odd rounds E..H left.
                    w[i] = r % 2 == 0
                            ? (k[i] >>> s) | (k[(i + 3) % 4] << (32 - s))
                            : (k[4 + i] << s) | (k[4 + (i + 1) % 4] >>> (32 - s));
                }
                System.arraycopy(w, 0, k, r % 2 == 0 ? 0 : 4, 4);
            }
            int kc = Integer.rotateLeft(0x9E3779B9, r - 1);
            roundKeys[2 * r - 2] = g((((k[0] + k[2]) ^ k[4]) - k[5]) ^ kc);
            roundKeys[2 * r - 1] = g((((k[1] - k[3]) ^ k[6]) + k[7]) ^ kc);
        }
        return roundKeys;
    }

    /** Encrypts the 16 bytes at off in place. */
    static void encryptBlock(int[] roundKeys, byte[] block, int off) {
        // Big-endian words: bytes 0-7 are the left half and bytes 8-15 the right half.
        int l0 = read(block, off), l1 = read(block, off + 4), r0 = read(block, off + 8), r1 = read(block, off + 12);
        for (int i = 0; i < roundKeys.length; i += 2) {
            // The round function mixes the right half with two key words; int sums wrap modulo
            // 2^32.
            int a = r0 ^ roundKeys[i], b = r1 ^ roundKeys[i + 1];
            b = g(a ^ b);
            a = g(a + b);
            b = g(b + a);
            a += b;
            // Feistel step: the old right half moves left, and the left half XORed with the round
            // output becomes the new right half.
            int t0 = l0 ^ a, t1 = l1 ^ b;
            l0 = r0;
            l1 = r1;
            r0 = t0;
            r1 = t1;
        }
        // The halves swapped after the last round are swapped back.
        int[] out = {r0, r1, l0, l1};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                block[off + 4 * i + j] = (byte) (out[i] >>> (24 - 8 * j));
            }
        }
    }

    private static int g(int x) {
        return SS0[x & 0xFF] ^ SS1[(x >>> 8) & 0xFF] ^ SS2[(x >>> 16) & 0xFF] ^ SS3[x >>> 24];
    }

    private static int read(byte[] b, int off) {
        return word(b[off] & 0xFF, b[off + 1] & 0xFF, b[off + 2] & 0xFF, b[off + 3] & 0xFF);
    }

    private static int word(int b3, int b2, int b1, int b0) {
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    private static int multiply(int a, int b) {
        int r = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                // When a carries into bit 8, this XOR clears that bit and reduces by the modulus
                // named in the static block.
                a ^= 0x163;
            }
        }
        return r;
    }

    /**
     * Square-and-multiply: e = 247 takes eight squarings.
     */
    private static int power(int x, int e) {
        int r = 1;
        for (; e != 0; e >>= 1) {
            if ((e & 1) != 0) {
                r = multiply(r, x);
            }
            x = multiply(x, x);
        }
        return r;
    }

    private static int linear(int[] columns, int y) {
        int r = 0;
        for (int j = 0; j < 8; j++) {
            if ((y >> j & 1) != 0) {
                r ^= columns[j];
            }
        }
        return r;
    }
}
