/*
 * Wraps the native scanner calls as a singleton that reads scans on a background thread and passes
 * them to listeners through a Handler. Open powers the scanner and starts the reading thread in a
 * paused state. Start resumes the thread, which reads one burst of data, decodes it as UTF-8 or
 * GB2312, pauses itself through Stop, and then posts both the text and the raw bytes. Close stops
 * scanning, ends the thread and cuts power, so Open must be called again before Start will
 * succeed. mIsOpen and the thread's pause and close flags are the shared state that links these
 * calls.
 */
package com.jallelin.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Scanner {
	
	private static Scanner sScanner = new Scanner();
	private boolean mIsOpen = false; //是否已打开电源
	private ScanThread mThread;
	
	/**
	 * Read when each scan is decoded, so a change takes effect from the next scan onward.
	 */
	private int mMode = 0; //0:UTF-8编码  其他:GB2312

	public static Scanner getInstance(){  
        return sScanner;  
    } 
	
	//本类构造函数
	private Scanner() {
	}
	
	public void SetCodeMode(int nMode) {
		mMode = nMode;
	}

	//回调接口
	private ScannerResult mOnScanResult;
	private ScannerRawData mScannerRawData;
    public interface ScannerResult {
        void onGetResult(String s);
    }
    public interface ScannerRawData {
        void onGetResult(byte[] s);
    }
    //设置回调接口
    public void SetOnScanResultListener(ScannerResult onScanResult) {
		mOnScanResult = onScanResult;
	}
    public void SetScannerRawDataListener(ScannerRawData scannerRawData) {
    	mScannerRawData = scannerRawData;
	}
	
	//设置端口
	public int SetPort(int rate) {
		return RskApi.ScannerSetPort(rate);
	}
	
	//打开电源
	public int Open() {
		if (mIsOpen) {
			return RskApi.ERR_SUCCESS;
		}
		// Only a successful ScannerOpenPower counts as open, so a failed Open can be tried again.
		// The thread starts paused and reads nothing until Start.
		int nResult = RskApi.ScannerOpenPower();
		mIsOpen = nResult == RskApi.ERR_SUCCESS;
		// A thread left over from an earlier Open is reused; only Close clears it.
		if (mThread == null) {
			mThread = new ScanThread();
			mThread.start();
		}
		return nResult;
	}
	
	//关闭电源
	public synchronized int Close() {
		// Clearing the flag first makes Start and Stop return 1 from here on. closeThread both
		// unpauses and interrupts the thread, so it leaves any wait or sleep and ends its loop.
		mIsOpen = false;
		RskApi.ScannerStop();
		if (mThread != null) {
			mThread.closeThread();
			mThread = null;
		}
		return RskApi.ScannerClosePower();
	}
	
	//启动
	public int Start() {
		// Without a successful Open, this returns 1 and the native start is never called.
		if (!mIsOpen) {
			return 1;
		}
		RskApi.ScannerStart();
		mThread.onThreadResume();
		return RskApi.ERR_SUCCESS;
	}
	
	//停止
	public synchronized int Stop() {
		if (!mIsOpen) {
			return 1;
		}
		// The pause takes effect the next time the loop checks isPause, so a read already in
		// progress still finishes.
		mThread.onThreadPause();
		return RskApi.ScannerStop();
	}
	
	//将扫描结果转到Handler所在线程回调
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			// A message with what = 1 carries the decoded String. A message with what = 2 carries
			// a Bundle whose scanData holds only this scan's bytes.
			switch (msg.what) {
				case 1:
					mOnScanResult.onGetResult((String) msg.obj);
					break;
				case 2:
					Bundle bundle = (Bundle) msg.obj;
					mScannerRawData.onGetResult(bundle.getByteArray("scanData"));
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	class ScanThread extends Thread{
		private volatile boolean isClose = false;
		/**
		 * Starts as true so that a new thread waits until the first Start.
		 */
		private volatile boolean isPause = true;

		public synchronized void onThreadPause(){
			isPause = true;
		}

		private void onThreadWait(){
			try {
				synchronized(this){
					// Checked under the lock, so a Start that came first is not waited for.
					if (isPause) wait();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public synchronized void onThreadResume(){
			isPause = false;
			// Wakes the thread blocked in onThreadWait; both methods lock the same ScanThread
			// object.
			notify();
		}

		public synchronized void closeThread(){
			try {
				setClose(true);
				isPause = false;
				notify();
				// The interrupt also cuts short a sleep in run, which then leaves through the
				// InterruptedException handler.
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isClose() {
			return isClose;
		}

		public void setClose(boolean isClose) {
			this.isClose = isClose;
		}

		public void run(){
			try {
				String barcode = "";
				byte []bData = new byte[1000];
				int nMax = 1000;
				byte []rawData = new byte[1000];
				int len;
				int rawLen = 0;
				while (!isClose && !isInterrupted()) {
					if (!isPause) {
						len = RskApi.ScannerRead(bData, nMax);
						if (len > 0) {
							if (len == 1 && bData[0] < 0x14) {
								continue; //忽略单个控制字符
							}
							rawLen = 0;
							// Gathers one scan as a burst: after each chunk it waits 200 ms and
							// reads again, ending at the first read that returns 0 or less. For
							// example, chunks of 12 and 8 bytes give rawLen 20. rawData grows
							// through Arrays.copyOf when a scan passes its current size, and the
							// larger array is kept for later scans.
							do {
								if (rawLen + len > rawData.length)
									rawData = Arrays.copyOf(rawData, rawLen + len);
								System.arraycopy(bData, 0, rawData, rawLen, len);
								rawLen += len;
								sleep(200);
								len = RskApi.ScannerRead(bData, nMax);
							} while (len > 0);
							try {
								if (mMode == 0)	{
									barcode = new String(rawData, 0, rawLen, "UTF-8");
								} else {
									barcode = new String(rawData, 0, rawLen, "GB2312");
								}
							} catch (UnsupportedEncodingException e) {
							}
							// Each Start yields at most one delivered scan, since the thread
							// pauses itself first. A Start from the listeners then comes after.
							Stop();
							if (mOnScanResult != null) {		
								Message message = new Message();  
								message.what = 1;  
								message.obj = barcode;  	
								myHandler.sendMessage(message);
							}
							if (mScannerRawData != null) {
								// The copy is sized to rawLen, so listeners never see bytes left
								// in the shared rawData by a longer earlier scan.
								byte[] scanData = new byte[rawLen];
								System.arraycopy(rawData, 0, scanData, 0, rawLen);
								Bundle bundle = new Bundle();
								bundle.putByteArray("scanData", scanData);
								Message message = new Message();  
								message.what = 2;  
								message.obj = bundle;  	
								myHandler.sendMessage(message);
							}
						} else {
							// While running but idle, the thread polls the scanner every 10 ms.
							sleep(10);
						}
					}else {
						onThreadWait();
					}
				}
			} catch (InterruptedException e) {
				System.out.println("Exiting by Exception");
			}
		}
	}
}
