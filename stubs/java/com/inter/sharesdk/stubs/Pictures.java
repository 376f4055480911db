package com.inter.sharesdk.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in backend (stubs/): the PNGs the replacement server draws — the image captcha with its
 * digits (a built-in 3x5 digit font, so no system fonts are needed) and a plain square for any
 * logo or image path it is asked for.
 */
class Pictures {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** 0-9, 3x5 cells row by row */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	static byte[] captcha(String digits) throws IOException {
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2F2E6));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0xB0B0B0));
		for (int i = 0; i < 6; i++) {
			g.drawLine(0, i * 8, 100, 40 - i * 6);
		}
		g.setColor(new Color(0x2A4D8F));
		for (int d = 0; d < digits.length(); d++) {
			String cells = DIGITS[digits.charAt(d) - '0'];
			for (int c = 0; c < 15; c++) {
				if (cells.charAt(c) == '1') {
					g.fillRect(12 + d * 21 + (c % 3) * 5, 7 + (c / 3) * 5 + (d % 2) * 2, 5, 5);
				}
			}
		}
		g.dispose();
		return png(image);
	}

	/** a square coloured after its path, so each logo looks different */
	static byte[] square(String path) throws IOException {
		BufferedImage image = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xFF) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, 72, 72);
		g.setColor(Color.WHITE);
		g.fillRect(24, 24, 24, 24);
		g.dispose();
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
