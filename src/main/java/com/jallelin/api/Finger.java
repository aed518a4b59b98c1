/*
 * Wraps a GfpUtils fingerprint reader in static methods that return int status codes and hand
 * results back through one-element arrays. Power calls go to RskApi. Either Open builds the shared
 * mgfp, and every detect, capture, feature, template and match call returns 3 until it is set;
 * Close clears it again. Each GfpUtils call answers with a string array whose first element is "0"
 * on success and whose second carries the payload.
 */
package com.jallelin.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.wellcom.GfpUtils;

public class Finger
{
	/**
	 * Shared by all device methods: null before Open and after Close.
	 */
	static GfpUtils mgfp;
	
	public static int OpenPower()
	{
		return RskApi.FingerOpenPower();
	}
	
	public static int ClosePower()
	{
		return RskApi.FingerClosePower();
	}
	
	public static int SetPacket(Context context, String packageName)
	{
	    Intent intent=new Intent("com.android.USB.CANCEL_DIALOG_ACTION");
	    intent.putExtra("AuthoryPackageName", packageName);
	    // A broadcast gives no answer back to the sender, so 0 is returned whatever the receivers
	    // do.
	    context.sendBroadcast(intent);
	    return 0;
	}

	// Throws on purpose so that Looper.loop() in Open() returns
	static Handler myHandler = new Handler()
	{
	     @Override
	     public void handleMessage(Message msg)
	     {
	          super.handleMessage(msg);
	          throw new RuntimeException();
	     }
	};
	
	/**
	 * The first open can fail; on failure this thread pumps its looper for about 200 ms and then
	 * retries, six times and once more at the end, so it must run on a thread that has a Looper.
	 */
	public static int Open(Context context)
	{
		mgfp = new GfpUtils(context.getApplicationContext());
		if (mgfp.openWelDevice() != 0)
		{
			int time = 5;
			do {
				// Each pass starts a helper thread that posts to myHandler after 200 ms, which
				// ends the loop below.
				new Thread()
				{
				     @Override
				     public void run()
				     {
				          try
				          {
				               Thread.sleep(200);
				          }
				          catch(InterruptedException e)
				          {
				               e.printStackTrace();
				          }
				          myHandler.sendEmptyMessage(0);
				     }
				}.start();
				
				try
				{
					Looper.loop();
				}
				catch(Exception e2)
				{
				}				
				
				if (mgfp.openWelDevice() == 0)
					return 0;				
			} while (time-- > 0);
			// The result of this last attempt is returned as it is, success or not.
			return mgfp.openWelDevice();
		}
		return 0;
	}
	
	/**
	 * Returns 0 at once; the outcome is reported to onFingerResult by GfpUtils.
	 */
	public static int Open(Context context, final FingerResult onFingerResult)
	{
		mgfp = new GfpUtils(context.getApplicationContext());
		mgfp.Open(onFingerResult);
		return 0;
	}
	
	public static int Close()
	{
		if (mgfp != null)
		{
			mgfp.closeWelDevice();
			mgfp = null;
		}
		return 0;
	}
	
	public static int Detect()
	{
		if (mgfp == null)
			return 3;
		
		String[] mStr = mgfp.fingerDetect();
		// Success needs status "0" and a second element of "1"; any other answer, including "0"
		// with "0", gives 3.
		if (mStr[0].equals("0"))
		{
			if (mStr[1].equals("1"))
				return 0;
		}
		return 3;
	}
	
	public static int CaptureImage(Bitmap[] bitmap, String[] info)
	{
		if (mgfp == null)
			return 3;
		
		String strImage;
		String[] mStr = mgfp.captureImage(3);
		if (mStr[0].equals("0"))
		{
			strImage = mStr[1];
			// The quality call's status is not checked; info simply gets its second element.
			String[] mStr2 = mgfp.getImageQuality(strImage);
			bitmap[0] = getFpBitmap(mStr[1]);
			info[0] = mStr2[1];
			return 0;
		}
		return 3;
	}
	
	public static int CaptureImageBase64(String[] strBase, String[] info)
	{
		if (mgfp == null)
			return 3;
		
		String strImage;
		String[] mStr = mgfp.captureImage(3);
		if (mStr[0].equals("0"))
		{
			strImage = mStr[1];
			String[] mStr2 = mgfp.getImageQuality(strImage);
			// Unlike CaptureImage, the caller gets the raw Base64 string and no Bitmap.
			strBase[0] = mStr[1];
			info[0] = mStr2[1];
			return 0;
		}
		return 3;
	}
	
	public static int GetFeature(String[] str)
	{
		if (mgfp == null)
			return 3;
		
		String[] mStr = mgfp.getFeature(3);
		if (mStr[0].equals("0"))
		{
			str[0] = mStr[1];
			return 0;
		}
		return 3;
	}
	
	public static int FeatureToTemplate(String strFtr1, String strFtr2, String strFtr3, String[] result)
	{
		if (mgfp == null)
			return 3;
		
		if ((strFtr1 == null) || (strFtr2 == null))
			return 3;
		
		String[] mStr;		
		// With only two features, the second is passed twice so the library still gets three.
		if (strFtr3 == null)
			strFtr3 = strFtr2;
		mStr = mgfp.FeatureToTemplate(strFtr1, strFtr2, strFtr3);
		
		if (mStr[0].equals("0"))
		{
			result[0] = mStr[1];
			return 0;
		}		
		// A failed merge gives 5, not 3, so callers can tell it apart from a missing device or
		// missing input.
		return 5;
	}
	
	public static int Match(String strFtr, String strMb, String[] result)
	{
		int iRet;
		if (mgfp == null)
			return 3;
		
		if ((strFtr == null) || (strMb == null))
			return 3;
		
		String[] mStr = mgfp.match(strFtr, strMb, 3);
		// A nonzero library status is passed through as it is; a non-numeric one makes parseInt
		// throw.
		iRet = Integer.parseInt(mStr[0]);
		if (iRet != 0)
			return iRet;
		
		int match = Integer.parseInt(mStr[1]);
		// The second element is read as a score: 4 gives 5 (no match), while 5 stores "5" in
		// result and returns 0.
		if (match < 5)
			return 5;		
		result[0] = mStr[1];
		return iRet;	
	}
	
	public interface FingerResult
	{
		void onGetResult(int iRet);
	}
	
	// Base64 => bitmap
	private static Bitmap getFpBitmap(final String strImage)
	{
		final byte[] charBmp = decoderBase64(strImage);
		// BitmapFactory returns null when the bytes are not a supported image format.
		return BitmapFactory.decodeByteArray(charBmp, 0, charBmp.length);
	}
	
	public static String  encodeBase64(byte[] buffer)
	{
		return Base64.encodeToString(buffer,Base64.DEFAULT);
	}
	
	public static byte[]  decoderBase64(String base64Code)
	{
	    return Base64.decode(base64Code, Base64.DEFAULT);
	}
}
