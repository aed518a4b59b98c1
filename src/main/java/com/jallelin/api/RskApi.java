/*
 * Exposes a native library as static methods for UHF tags, contact and contactless cards, a
 * printer, a scanner, power control and GPIO, and adds Java helpers on top of those calls. The
 * native calls return an int status, where ERR_SUCCESS (0) means success, and take caller-supplied
 * arrays for their results; lengths are passed through int arrays. The printing helpers turn text
 * into GBK or UTF-8 bytes, and bitmaps into printable rows via PublicMethod, before passing them
 * to the native print calls. AuthorizeFinger uses only Android's UsbManager and identifies an
 * attached device by its vendor and product ids.
 */
package com.jallelin.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class RskApi {
	static {
		// Runs once when the class is first used, so every native method below depends on this
		// library loading; if it cannot be found, class initialisation fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("RskApi");
	}

	private static volatile UsbDevice device = null;

	public static final int ERR_SUCCESS = 0x0000;// 0 执行成功，返回正确数据。
	public final static String API_VERSION = "V1.2.6";

	/**
	 * Returns the Java wrapper's own constant, not anything read from the native library or a
	 * device.
	 */
	public static String GetVersion() {
		return API_VERSION;
	}

	/*
	 * 返回值：-1：没有设备 1：设备 10134/768 2：设备 1155/22288
	 */
	public static int AuthorizeFinger(Context context) {
		// Walks the attached USB devices in the map's iteration order and returns on the first
		// device that matches a known pair. For example, vendor 1155 with product 22288 gives 2,
		// and vendor 10134 with product 768 gives 1. Devices that match neither pair are skipped,
		// a null entry ends the scan with -1, and no USB service also gives -1.
		UsbManager mDevManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice tdevice;
		if (mDevManager == null) {
			return -1;
		}
		HashMap<String, UsbDevice> deviceList = mDevManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			tdevice = deviceIterator.next();
			if (tdevice == null) {
				return -1;
			}
			// If both known devices are attached, which result comes back depends on the map's
			// iteration order, not on the order of these two checks.
			if (tdevice.getVendorId() == 1155 && tdevice.getProductId() == 22288) {
				return 2;
			}
			if (tdevice.getVendorId() == 10134 && tdevice.getProductId() == 768) {
				return 1;
			}
		}
		return -1;
	}

	public static native int GetDevice();

	public static native int DeviceSwitch(int model);

	public static native int HeUHFConnect();

	public static native int HeUHFDisconnect();

	public static native int HeUHFInventorySingle(byte[] resultEpc,
			byte[] resultTid, int filterMode);

	public static native int HeUHFInventoryStart();

	public static native int HeUHFInventoryGet(byte[] resultEpc, byte[] resultTid);

	public static native int HeUHFInventoryStop();

	public static native int HeUHFReadData(byte[] epc, byte[] resultData);

	public static native int HeUHFWriteData(byte[] para, byte[] value);

	public static native int HeUHFSetPower(byte power);

	public static native int HeUHFGetPower(byte[] resultPower);

	public static native int HeUHFSetRegion(byte region);

	public static native int HeUHFGetRegion(byte[] resultRegion);

	public static native int HeUHFSetHopFrequency(int[] setFreqs, byte freqNum);

	public static native int HeUHFGetHopFrequency(int[] resultFreqs,
			byte[] resultFreqNum);

	public static final int FINGER_BMPSIZE = 93238;

	public static native int FingerOpenPower();

	public static native int FingerClosePower();

	public static native int ZGOpenPower();

	public static native int ZGClosePower();

	public static native int ZGGetVersion(byte[] resultValue,
			int[] resultValueLen);

	public static native int ZGBeep(byte voiceTime);

	public static native int ZGSetTimeOut(int timeOut);

	public static native int ZGCommanGet(int commandValue);

	public static native int IccDetect(int port);

	public static native int IccReset(int port, byte[] resultAtr,
			int[] resultAtrLen);

	public static native int IccClose(int port);

	public static native int IccCommand(int port, byte[] inputCapdu,
			int inputCapduLen, byte[] resultRapdu, int[] resultRapduLen);

	public static native int PiccOpen();

	public static native int PiccClose();

	public static native int PiccCheck(byte model, byte[] resultUid,
			byte[] resultUidType, int[] resultUidLen);

	public static native int PiccReset(byte[] resultAtr, int[] resultAtrLen);

	public static native int PiccCommand(byte[] inputCapdu, int inputCapduLen,
			byte[] resultRapdu, int[] resultRapduLen);

	public static native int PiccRemove();

	public static native int PiccHalt();

	public static native int PiccM1Authority(byte keyType, byte startAddr,
			byte[] inputKey, byte[] inputUid, int taskTime);

	public static native int PiccM1ReadBlock(byte Addr, byte[] resultValue,
			int[] valueLen);

	public static native int PiccM1WriteBlock(byte startAddr, byte[] inputValue,
			int valueLen);

	public static native int PiccM1Operate(byte operaType, byte source,
			int value, byte target);

	public static native int PrintOpen();

	public static native int PrintClose();

	public static native int PrintInit();

	public static native int PrintChars(byte[] s, int nLen);

	public static int PrintChars(String s) {
		// Null or empty input returns ERR_SUCCESS without calling the printer. Text is sent as
		// GBK, falling back to the platform default charset.
		if (s == null || s.equals("")) {
			return ERR_SUCCESS;
		}
		byte[] senddata;
		try {
			senddata = s.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			senddata = s.getBytes();
		}
		return PrintChars(senddata, senddata.length);
	}

	public static native int PrintQR(byte[] bytInput, int bytInputLen);

	public static int PrintQR(String s) {
		// Null or empty text returns ERR_SUCCESS and prints nothing. The payload is UTF-8 here,
		// unlike PrintChars(String), which uses GBK; the platform default charset is used only if
		// UTF-8 cannot be found.
		if (s == null || s.equals("")) {
			return ERR_SUCCESS;
		}
		byte[] senddata;
		try {
			senddata = s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			senddata = s.getBytes();
		}
		return PrintQR(senddata, senddata.length);
	}

	public static native int PrintQRWidth(int width);

	public static native int PrintLine();

	public static native int PrintLines(byte nLine);

	public static native int PrintDotLines(byte nDotLines);

	public static native int PrintBackLines(byte nLine);

	public static native int PrintSetDotLine(byte nDistance);

	public static native int PrintSetMarginRight(byte nDistance);

	public static native int PrintSetMarginLeft(byte nDistance);

	public static native int PrintSetLayout(byte nLayout);

	public static native int PrintSetGray(byte bytGrey);

	public static native int PrintSetCharMode(byte bytMode, byte bytSpacing);

	public static native int PrintSetColor(byte bytCharColor);

	public static native int PrintDotImage(byte[] imgCode, int imgLen);

	public static native int PrintBarcode(byte[] bytCode, byte bytCodeLen);

	public static native int PrintSetBarcode(byte bytCodeMode);

	public static native int PrintSetSpeed(byte bytGrade);

	public static native int PrintSetBitmapWH(int width, int height);

	public static native int PrintSetBitmap(byte[] bytInput, int bytInputLen);

	public static native int PrintBlackOpen(byte value);

	public static native int PrintBlackWidth(byte width);

	public static native int PrintBlackSerch(byte bytNumber);

	public static native int PrintFontSet(byte bytGrade);

	public static native int PrintFontMagnify(byte bytGrade);

	public static native int PrintStatus(byte[] resultStatus,
			int[] resultStatusLen);

	/**
	 * Prints row by row through raw PrintChars calls rather than the native bitmap calls. Widths
	 * above 384 pixels are refused with 1 before anything is sent.
	 */
	public static int PrintBitmap(Bitmap img) {
		long time1 = System.currentTimeMillis();
		int x = img.getWidth(); // 获取位图的宽
		if (x > 384) {
			return 1;
		}
		// The loop takes x bytes per step, so the length of this array must be a whole multiple of
		// the width for every arraycopy to stay in bounds.
		byte[] bmpArr = PublicMethod.getPrintImg(img);
		// Holds a 4-byte header followed by one row of x bytes and is reused for each row; only
		// the bytes after the header are overwritten each time.
		byte[] parm = new byte[x + 4];// 打印图片缓存
		int index = 0;
		parm[index++] = 0x1B;
		parm[index++] = 0x4B;
		// The width is sent low byte first. For x = 384, the low byte is 384 % 256 = 128 and the
		// high byte is 384 / 256 = 1.
		parm[index++] = (byte) (x % 256);
		parm[index++] = (byte) (x / 256);
		// Sends one row per step and pauses 90 ms after each send, so an array of 200 rows takes
		// at least 200 × 90 ms = 18 s.
		for (int i = 0; i < bmpArr.length; i += x) {
			System.arraycopy(bmpArr, i, parm, index, x);
			RskApi.PrintChars(parm, parm.length);
			try {
				Thread.sleep(90L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		long time2 = System.currentTimeMillis();
		Log.d("print time========", (time2 - time1) + "");
		return ERR_SUCCESS;
	}

	/**
	 * Sends a fixed two-byte command through PrintChars and returns ERR_SUCCESS whatever that call
	 * reports.
	 */
	public static int PrintBitmapCache() {
		byte[] mSend = new byte[2];
		mSend[0] = 0x1B;
		mSend[1] = 0x4C;
		RskApi.PrintChars(mSend, mSend.length);
		return ERR_SUCCESS;
	}

	/**
	 * Works in two phases: it declares the size with PrintSetBitmapWH and stops on a failed status
	 * there, then streams the converted data in chunks of at most 256 bytes through
	 * PrintSetBitmap.
	 */
	public static int PrintBitmapToCache(Bitmap img) {
		int x = img.getWidth(); // 获取位图的宽
		int y = img.getHeight();
		byte[] parm;
		if (x > 384) {
			return 1;
		}
		// Caps the pixel count as well as the width. At full width, 384 × 250 = 96000 is accepted,
		// while 384 × 251 = 96384 returns 1.
		if (x * y > 96000) {
			return 1;
		}
		int nResult = RskApi.PrintSetBitmapWH(x, y);
		if (nResult != ERR_SUCCESS) {
			return nResult;
		}

		byte[] bmpArr = PublicMethod.getPrintImg(img);
		// Every chunk is 256 bytes except the last. For example, a 1000-byte array goes out as
		// 256, 256, 256 and 232.
		for (int i = 0; i < bmpArr.length; i += 256) {
			int len = 256;
			if (len + i > bmpArr.length) {
				len = bmpArr.length - i;
			}
			parm = new byte[len];
			System.arraycopy(bmpArr, i, parm, 0, len);
			nResult = RskApi.PrintSetBitmap(parm, parm.length);
		}
		return ERR_SUCCESS;
	}

	/*
	 * 参数： buffer：图像的buffer数组 x：图像的宽 y：图像的高 返回值：图像的位图
	 */
	public static Bitmap GetHexBitmap(byte[] buffer, int x, int y) {
		// The buffer holds one bit per pixel, with each row packed into x / 8 bytes, so a width
		// that is not a multiple of 8 gives null. For example, x = 64 and y = 10 need at least 10
		// × 8 = 80 bytes, or the result is also null.
		if (x % 8 != 0) {
			return null;
		}
		int bufferWidth = x / 8; // buffer数组的宽
		if (y * bufferWidth > buffer.length) {
			return null;
		}
		return PublicMethod.HexToImg(buffer, x, y);
	}

	/*
	 * 函数功能：将原始点阵数据图片写入打印缓存 入口值：tempBuffer图像的buffer数组 width：图像的宽 height：图像的高
	 */
	static int PrintHexBitmap(byte[] tempBuffer, int width, int height) {
		// Works like PrintBitmapToCache but takes raw 1-bit data. It limits each side to 300
		// pixels, requires whole bytes per row, and stops at the first chunk the native call
		// rejects, returning that status.
		if (width > 300 || height > 300) {
			return 1;
		}
		if (width % 8 != 0) {
			return 1;
		}
		int bufferWidth = width / 8; // buffer数组的宽
		// 一个bit对应一个像素点，所以一个字节buffer数组对应8个像素点
		if (height * bufferWidth > tempBuffer.length) {
			return 1;
		}

		int nResult = RskApi.PrintSetBitmapWH(width, height);
		if (nResult != ERR_SUCCESS) {
			return nResult;
		}

		// The data sent is what PublicMethod.getHexImg returns, not the caller's buffer, and it is
		// chunked by 256 bytes just as in PrintBitmapToCache.
		byte[] bmpArr = PublicMethod.getHexImg(tempBuffer, width, height);
		for (int i = 0; i < bmpArr.length; i += 256) {
			int len = 256;
			if (len + i > bmpArr.length) {
				len = bmpArr.length - i;
			}
			byte[] parm = new byte[len];

			System.arraycopy(bmpArr, i, parm, 0, len);
			nResult = RskApi.PrintSetBitmap(parm, parm.length);
			if (nResult != ERR_SUCCESS) {
				return nResult;
			}
		}
		return ERR_SUCCESS;
	}

	public static native int ScannerSetPort(int port);

	public static native int ScannerOpenPower();

	public static native int ScannerClosePower();

	public static native int ScannerStart();

	public static native int ScannerStop();

	public static native int ScannerRead(byte[] resultValue, int resultValueLen);

	public static native int OpenPower();

	public static native int ClosePower();

	public static native int ICardOpenPort();

	public static native int ICardSetSerial(String resultSerialNo);

	public static native int ICardOpenPower();

	public static native int ICardClosePower();

	public static native int ICardResetSAM();

	public static native int ICardGetSAM();

	public static native int ICardReadSAM(byte[] resultSN, int[] resultSNLen);

	public static native int ICardFind();

	public static native int ICardSelect();

	public static native int ICardRead(byte[] resultVestInfo, int[] resultVestInfoLen);

	public static native int ICardReadAll(byte[] resultIdentify, int[] resultIdentifyLen);

	public static native int ICardReadAddress(byte[] resultAddress, int[] resultAddressLen);

	public static native int ICardGetVersion(byte[] resultValue, int[] resultValueLen);

	public static native int ICardBeep(byte voiceTime);

	public static native int ICardIccDetect(int port);

	public static native int ICardIccReset(int port, byte[] resultAtr, int[] resultAtrLen);

	public static native int ICardIccClose(int port);

	public static native int ICardIccCommand(int port, byte[] inputCapdu, int inputCapduLen, byte[] resultRapdu,
			int[] resultRapduLen);

	public static native int ICardPiccOpen();

	public static native int ICardPiccClose();

	public static native int ICardPiccCheck(byte model, byte[] resultUid, byte[] resultUidType, int[] resultUidLen);

	public static native int ICardPiccReset(byte[] resultAtr, int[] resultAtrLen);

	public static native int ICardPiccCommand(byte[] inputCapdu, int inputCapduLen, byte[] resultRapdu, int[] resultRapduLen);

	public static native int ICardPiccRemove();

	public static native int ICardPiccHalt();

	public static native int ICardPiccM1Authority(byte keyType, byte startAddr, byte[] inputKey, byte[] inputUid, int taskTime);

	public static native int ICardPiccM1ReadBlock(byte Addr, byte[] resultValue, int[] valueLen);

	public static native int ICardPiccM1WriteBlock(byte startAddr, byte[] inputValue, int valueLen);

	public static native int ICardPiccM1Operate(byte operaType, byte source, byte[] value, byte target);

	/**
	 * Unlike the other native calls here, this one returns no status, so a caller cannot see
	 * whether it succeeded.
	 */
	public static native void Gpio(int index,int op);
}
