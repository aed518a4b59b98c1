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
	 * Returns 0 before the device opens; m_hDevice is set later on the worker thread.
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
					if (onFingerResult != null)
					{
						// Runs only for a nonzero handle and a non-null callback.
						onFingerResult.onGetResult(0);
						m_hDevice = ret;
					}
				}
				else
					m_hDevice = 0;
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
			// The LAPI result is dropped, so this returns 0 whenever mLapi is set.
			mLapi.GetImage(m_hDevice, image);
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
		if (mLapi != null)
		{
			mLapi.IsPressFinger(m_hDevice, image);
		}
		else
		{
			return -1;
		}		
		return 0;
	}
	
	public int CreateTemplate(byte[] image, byte[] itemplate)
	{
		if (mLapi != null)
		{
			mLapi.CreateTemplate(m_hDevice, image, itemplate);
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
