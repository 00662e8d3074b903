// Part of the small working replacement of the restaurant's backend server: image captchas, a PNG
// drawn with java.awt.image (headless, no fonts needed: the digits are drawn as line segments).
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captcha {
    static final int LENGTH = 4;
    private static final Random random = new SecureRandom();
    /** Segments a..g of a seven-segment digit: top, top right, bottom right, bottom, bottom left, top left, middle. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Captcha() {
    }

    /** A fresh answer: LENGTH digits. */
    static String newAnswer() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    /** A PNG picture showing the digits of text. */
    static byte[] png(String text) throws IOException {
        int w = 24 + 36 * text.length(), h = 64;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2, 0xF4, 0xF8));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setStroke(new BasicStroke(4.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < '0' || ch > '9') {
                continue;
            }
            AffineTransform saved = g.getTransform();
            g.translate(20 + 36 * i, 12 + random.nextInt(8));
            g.shear((random.nextDouble() - 0.5) * 0.5, 0);
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            digit(g, SEGMENTS[ch - '0'], 20, 18);
            g.setTransform(saved);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Draws one seven-segment digit, segment width sw, half height hh, at the origin. */
    private static void digit(Graphics2D g, int bits, int sw, int hh) {
        int[][] seg = {
                {0, 0, sw, 0}, {sw, 0, sw, hh}, {sw, hh, sw, 2 * hh}, {0, 2 * hh, sw, 2 * hh},
                {0, hh, 0, 2 * hh}, {0, 0, 0, hh}, {0, hh, sw, hh}};
        for (int s = 0; s < 7; s++) {
            if ((bits & (1 << s)) != 0) {
                g.drawLine(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
            }
        }
    }
}
