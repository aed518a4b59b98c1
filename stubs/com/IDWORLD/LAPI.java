/*
 * Stand-in for the second fingerprint sensor's SDK. A test puts a finger on the sensor as its raw
 * image, one gray byte per pixel, row by row (null for none); every answer is worked out from
 * those bytes. OpenDeviceEx gives a nonzero handle (0 when the sensor is not attached), GetImage,
 * CreateTemplate and CloseDeviceEx 1 for success and 0 for failure, the others a figure of 0-100.
 * GetImage needs the handle of the open device.
 */
package com.IDWORLD;

import android.content.Context;

public class LAPI
{
	/** The raw image on the sensor, null when no finger is there. */
	public static byte[] finger;
	/** Whether the sensor is attached, so that it can be opened. */
	public static boolean attached = true;
	/** A template holds one bit per segment of the image: darker than the image's mean. */
	private static final int SEGMENTS = 256;
	private static int handles, open;

	public LAPI(Context context)
	{
	}

	public int OpenDeviceEx()
	{
		return attached ? (open = ++handles) : 0;
	}

	public int CloseDeviceEx(int device)
	{
		open = 0;
		return 1;
	}

	public int GetImage(int device, byte[] image)
	{
		if (finger == null || open == 0 || device != open)
		{
			return 0;
		}
		System.arraycopy(finger, 0, image, 0, Math.min(finger.length, image.length));
		return 1;
	}

	/** The pixels' mean distance from their mean, against the most it can be. */
	public int GetImageQuality(int device, byte[] image)
	{
		long mean = mean(image, 0, image.length), spread = 0;
		for (byte b : image)
		{
			spread += Math.abs((b & 0xFF) - mean);
		}
		return (int) (spread * 100 / image.length / 128);
	}

	/** The share of dark pixels, in percent. */
	public int IsPressFinger(int device, byte[] image)
	{
		int dark = 0;
		for (byte b : image)
		{
			dark += (b & 0xFF) < 128 ? 1 : 0;
		}
		return dark * 100 / image.length;
	}

	public int CreateTemplate(int device, byte[] image, byte[] itemplate)
	{
		int size = image.length / SEGMENTS;
		if (size == 0 || itemplate.length < SEGMENTS / 8)
		{
			return 0;
		}
		long mean = mean(image, 0, size * SEGMENTS);
		for (int s = 0; s < SEGMENTS; s++)
		{
			int bit = 0x80 >> (s % 8);
			itemplate[s / 8] = (byte) (mean(image, s * size, size) < mean ? itemplate[s / 8] | bit : itemplate[s / 8] & ~bit);
		}
		return 1;
	}

	/** 100 for the same bits, 0 for half of them or fewer alike, as with another finger. */
	public int CompareTemplates(int device, byte[] itemplateToMatch, byte[] itemplateToMatched)
	{
		int alike = 0;
		for (int i = 0; i < SEGMENTS / 8; i++)
		{
			alike += 8 - Integer.bitCount((itemplateToMatch[i] ^ itemplateToMatched[i]) & 0xFF);
		}
		return Math.max(0, alike * 200 / SEGMENTS - 100);
	}

	private static long mean(byte[] image, int from, int len)
	{
		long sum = 0;
		for (int i = from; i < from + len; i++)
		{
			sum += image[i] & 0xFF;
		}
		return sum / len;
	}
}
