// Stand-in pictures for the backend stand-in (ad banners, news thumbnails, avatars, the invite-code
// picture): a PNG of one colour with the digits of its key drawn in white, written with the JDK alone.
package com.obvovik.news.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * render fills a w-by-h pixel array with one colour and stamps the text's digits on it as 3x5
 * glyphs scaled to fit. It then writes each row as a zero filter byte plus RGB bytes through a
 * deflater, and chunk frames the IHDR, IDAT and IEND chunks with their length and CRC.
 */
final class Png {
    /** 3x5 pixel digits 0-9, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Png() {
    }

    static byte[] render(int w, int h, int rgb, String text) {
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        String digits = text.replaceAll("\\D", "");
        if (!digits.isEmpty()) {
            int scale = Math.max(1, Math.min(w * 3 / 4 / (digits.length() * 4), h / 2 / 5));
            int x0 = (w - (digits.length() * 4 - 1) * scale) / 2, y0 = (h - 5 * scale) / 2;
            for (int i = 0; i < digits.length(); i++) {
                String glyph = DIGITS[digits.charAt(i) - '0'];
                for (int bit = 0; bit < 15; bit++) {
                    if (glyph.charAt(bit) == '1') {
                        for (int y = 0; y < scale; y++) {
                            int row = y0 + bit / 3 * scale + y, col = x0 + (i * 4 + bit % 3) * scale;
                            if (row >= 0 && row < h && col >= 0 && col + scale <= w) {
                                Arrays.fill(px, row * w + col, row * w + col + scale, 0xffffff);
                            }
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                deflate.write(row);
            }
            deflate.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes("US-ASCII")).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typed);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
