/*
 * Stand-in for the ID-card photo decoder. The stand-in reader's photos are ordinary image files,
 * so BitmapFactory decodes them.
 */
package com.sam.sdticreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WltDec
{
	public static Bitmap decodeToBitmap(byte[] wlt)
	{
		return BitmapFactory.decodeByteArray(wlt, 0, wlt.length);
	}
}
