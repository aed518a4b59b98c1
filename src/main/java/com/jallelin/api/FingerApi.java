package com.jallelin.api;

import android.content.Context;

import com.IDWORLD.LAPI;

/**
 * A singleton shares mFapi, but mLapi is static and m_hDevice belongs to the instance.
 */
public class FingerApi
{
	int m_hDevice;
	static LAPI mLapi;	
	public static FingerApi mFapi = new FingerApi();
	public static FingerApi getInstance()
	{
	     return mFapi;
	}
	
	public void OpenPower()
	{
		RskApi.FingerOpenPower();
	}
	
	public void ClosePower()
	{
		RskApi.FingerClosePower();
	}
	
	/**
	 * Returns 0 before the device opens; m_hDevice is set later on the worker thread, then the
	 * callback gets 0 for an open device and -1 for a failure.
	 */
	public int OpenDevice(Context context, final FingerResult onFingerResult)
	{
		mLapi = new LAPI(context);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int ret = mLapi.OpenDeviceEx();		
				if (ret != 0)
				{
					// Kept before the callback runs, so the callback can use the device.
					m_hDevice = ret;
					if (onFingerResult != null)
					{
						onFingerResult.onGetResult(0);
					}
				}
				else
				{
					m_hDevice = 0;
					if (onFingerResult != null)
						onFingerResult.onGetResult(-1);
				}
			}
		}).start();
		return 0;
	}
	
	
	public int CloseDevice()
	{
		if (mLapi != null)
		{
			mLapi.CloseDeviceEx(m_hDevice);		
			// Cleared so every later call returns -1 until OpenDevice runs again.
			mLapi = null;
		}
		else
		{
			return -1;
		}		
		return 0;
	}
	
	public int GetImage(byte[] image)
	{
		if (mLapi != null)
		{
			// LAPI gives 1 for a captured image and 0 for a failure, returned here as 1.
			if (mLapi.GetImage(m_hDevice, image) == 0)
				return 1;
		}
		else
		{
			return -1;
		}		
		return 0;
	}
	
	public int GetImageQuality(byte[] image)
	{
		int ret = -1;
		if (mLapi != null)
		{
			ret = mLapi.GetImageQuality(m_hDevice, image);
		}
		else
		{
			return -1;
		}		
		return ret;
	}
	
	public int IsPressFinger(byte[] image)
	{
		int ret = -1;
		if (mLapi != null)
		{
			ret = mLapi.IsPressFinger(m_hDevice, image);
		}
		else
		{
			return -1;
		}		
		return ret;
	}
	
	public int CreateTemplate(byte[] image, byte[] itemplate)
	{
		if (mLapi != null)
		{
			// LAPI gives 1 for a template and 0 for a failure, returned here as 1.
			if (mLapi.CreateTemplate(m_hDevice, image, itemplate) == 0)
				return 1;
		}
		else
		{
			return -1;
		}
		return 0;
	}
	
	public int CompareTemplates(byte[] itemplateToMatch, byte[] itemplateToMatched)
	{
		int ret = -1;
		if (mLapi != null)
		{
			ret = mLapi.CompareTemplates(m_hDevice, itemplateToMatch, itemplateToMatched);
		}
		else
		{
			return -1;
		}
		return ret;
	}
	
	public interface FingerResult
	{
		void onGetResult(int iRet);
	}
}
