/*
 * Stand-in for the first fingerprint sensor's SDK. A test puts a finger on the sensor as an image
 * file's bytes (null for none); every answer is worked out from that image. Replies are String
 * arrays, the status first: "0" for success, "-1" for no finger or bad input.
 */
package com.wellcom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.jallelin.api.Finger;

public class GfpUtils
{
	/** The image on the sensor, null when no finger is there. */
	public static byte[] finger;
	/** A feature is a 16 × 16 grid of cells, one bit each: darker than the image's mean. */
	private static final int GRID = 16;
	private static final String[] FAIL = {"-1", ""};

	public GfpUtils(Context context)
	{
	}

	public int openWelDevice()
	{
		return 0;
	}

	public void Open(Finger.FingerResult result)
	{
		result.onGetResult(openWelDevice());
	}

	public void closeWelDevice()
	{
	}

	public String[] fingerDetect()
	{
		return new String[] {"0", finger != null ? "1" : "0"};
	}

	public String[] captureImage(int timeout)
	{
		return finger != null ? new String[] {"0", Base64.encodeToString(finger, Base64.DEFAULT)} : FAIL;
	}

	/** 0-100: the pixels' mean distance from their mean luminance, against the most it can be. */
	public String[] getImageQuality(String image)
	{
		byte[] file = Base64.decode(image, Base64.DEFAULT);
		int[] gray = gray(BitmapFactory.decodeByteArray(file, 0, file.length));
		long sum = 0, spread = 0;
		for (int g : gray)
		{
			sum += g;
		}
		long mean = sum / gray.length;
		for (int g : gray)
		{
			spread += Math.abs(g - mean);
		}
		return new String[] {"0", String.valueOf(spread * 100 / gray.length / 128)};
	}

	public String[] getFeature(int timeout)
	{
		if (finger == null)
		{
			return FAIL;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(finger, 0, finger.length);
		int[] gray = gray(bmp);
		int width = bmp.getWidth();
		long[] cells = new long[GRID * GRID];
		int[] counts = new int[GRID * GRID];
		long sum = 0;
		for (int i = 0; i < gray.length; i++)
		{
			int c = i / width * GRID / bmp.getHeight() * GRID + i % width * GRID / width;
			cells[c] += gray[i];
			counts[c]++;
			sum += gray[i];
		}
		byte[] bits = new byte[GRID * GRID / 8];
		for (int c = 0; c < cells.length; c++)
		{
			// The cell's mean against the image's, without dividing.
			if (cells[c] * gray.length < sum * counts[c])
			{
				bits[c / 8] |= (byte) (0x80 >> (c % 8));
			}
		}
		return new String[] {"0", Base64.encodeToString(bits, Base64.NO_WRAP)};
	}

	/** Each bit of the template is the one that at least two of the three features hold. */
	public String[] FeatureToTemplate(String ftr1, String ftr2, String ftr3)
	{
		byte[] a = Base64.decode(ftr1, Base64.DEFAULT);
		byte[] b = Base64.decode(ftr2, Base64.DEFAULT);
		byte[] c = Base64.decode(ftr3, Base64.DEFAULT);
		if (a.length != GRID * GRID / 8 || b.length != a.length || c.length != a.length)
		{
			return FAIL;
		}
		byte[] t = new byte[a.length];
		for (int i = 0; i < t.length; i++)
		{
			t[i] = (byte) ((a[i] & b[i]) | (a[i] & c[i]) | (b[i] & c[i]));
		}
		return new String[] {"0", Base64.encodeToString(t, Base64.NO_WRAP)};
	}

	/** 100 for the same bits, 0 for half of them or fewer alike, as with another finger. */
	public String[] match(String ftr, String template, int timeout)
	{
		byte[] a = Base64.decode(ftr, Base64.DEFAULT);
		byte[] b = Base64.decode(template, Base64.DEFAULT);
		if (a.length != GRID * GRID / 8 || b.length != a.length)
		{
			return FAIL;
		}
		int alike = 0;
		for (int i = 0; i < a.length; i++)
		{
			alike += 8 - Integer.bitCount((a[i] ^ b[i]) & 0xFF);
		}
		return new String[] {"0", String.valueOf(Math.max(0, alike * 200 / (GRID * GRID) - 100))};
	}

	/** The luminance of each pixel, row by row. */
	private static int[] gray(Bitmap bmp)
	{
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i = 0; i < pixels.length; i++)
		{
			int c = pixels[i];
			pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
		}
		return pixels;
	}
}
