package com.jallelin.api;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PublicMethod {
	/**
	 * Two lower-case hex digits per byte, from src[start] to src[end] inclusive.
	 */
	public static String bytesToHexString(byte[] src, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i <= end; i++) {
			sb.append(String.format("%02x", src[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * b1 is the most significant byte; each byte counts unsigned.
	 */
	public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
		return ((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF);
	}

	/**
	 * Bands of 8 rows from the top, one byte per column and band, bit 7 the band's top row, 1 for
	 * a dark pixel. Rows past the bottom stay 0. The result is width × ceil(height / 8) bytes.
	 */
	public static byte[] getPrintImg(Bitmap img) {
		int width = img.getWidth();
		int height = img.getHeight();
		int[] pixels = new int[width * height];
		img.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[width * ((height + 7) / 8)];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (isDark(pixels[y * width + x])) {
					data[(y / 8) * width + x] |= (byte) (0x80 >> (y % 8));
				}
			}
		}
		return data;
	}

	/**
	 * y rows of x / 8 bytes, bit 7 the leftmost pixel, 1 black and 0 white.
	 */
	public static Bitmap HexToImg(byte[] buffer, int x, int y) {
		int bufferWidth = x / 8;
		int[] pixels = new int[x * y];
		for (int row = 0; row < y; row++) {
			for (int col = 0; col < x; col++) {
				boolean black = (buffer[row * bufferWidth + col / 8] & (0x80 >> (col % 8))) != 0;
				pixels[row * x + col] = black ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, x, y, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The raw picture in buffer, repacked as getPrintImg packs it.
	 */
	public static byte[] getHexImg(byte[] buffer, int width, int height) {
		return getPrintImg(HexToImg(buffer, width, height));
	}

	private static boolean isDark(int color) {
		int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return luminance < 128;
	}
}
