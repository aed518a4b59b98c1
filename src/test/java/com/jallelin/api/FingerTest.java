/*
 * Exercises both fingerprint paths. Finger reads GfpUtils.finger as the PNG the sensor returns, or
 * null for no finger. FingerApi reads LAPI.finger as raw grey pixels, and LAPI.attached as whether
 * a device is found. Both use one 32 × 32 picture in bands 4 dots wide: across stripes for the
 * enrolled finger and down stripes for a different one, so the same stripes score 100 and crossed
 * stripes fail. Two more tests check the package-name broadcast and how AuthorizeFinger tells
 * sensors apart by USB vendor and product id.
 */
package com.jallelin.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.IDWORLD.LAPI;
import com.wellcom.GfpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FingerTest {
	final Context context = RuntimeEnvironment.getApplication();

	/** A 32 × 32 picture in bands 4 dots wide, across or down. */
	static boolean dark(int x, int y, boolean across) {
		// For across, rows 0–3 are dark and rows 4–7 light, and so on; y = 5 gives 5 / 4 = 1,
		// which is odd, so it is light.
		return ((across ? y : x) / 4) % 2 == 0;
	}

	static byte[] pngFinger(boolean across) {
		Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 32 * 32; i++) {
			bmp.setPixel(i % 32, i / 32, dark(i % 32, i / 32, across) ? Color.BLACK : Color.WHITE);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static byte[] rawFinger(boolean across) {
		byte[] raw = new byte[32 * 32];
		for (int i = 0; i < raw.length; i++) {
			// One grey byte per pixel, row by row: 0x00 for dark and 0xFF for light.
			raw[i] = (byte) (dark(i % 32, i / 32, across) ? 0x00 : 0xFF);
		}
		return raw;
	}

	@Test
	public void gfpSensorCapturesMatchesAndCloses() {
		assertEquals(0, Finger.OpenPower());
		assertEquals(0, Finger.Open(context));
		// A null picture means no finger, and then Detect and GetFeature both return 3.
		GfpUtils.finger = null;
		assertEquals(3, Finger.Detect());
		assertEquals(3, Finger.GetFeature(new String[1]));

		GfpUtils.finger = pngFinger(true);
		assertEquals(0, Finger.Detect());
		Bitmap[] bitmap = new Bitmap[1];
		String[] info = new String[1];
		assertEquals(0, Finger.CaptureImage(bitmap, info));
		assertEquals(32, bitmap[0].getWidth());
		// With across stripes, row 1 lies in band 0, so (5, 1) is dark.
		assertEquals(Color.BLACK, bitmap[0].getPixel(5, 1));
		// The quality comes back in info as a decimal string.
		assertTrue(Integer.parseInt(info[0]) > 90);
		String[] base64 = new String[1];
		assertEquals(0, Finger.CaptureImageBase64(base64, info));
		assertArrayEquals(GfpUtils.finger, Finger.decoderBase64(base64[0]));

		String[] feature = new String[1], template = new String[1], score = new String[1];
		assertEquals(0, Finger.GetFeature(feature));
		// A null second feature is refused with 3 and an empty one with 5; the same feature given
		// twice makes a template.
		assertEquals(3, Finger.FeatureToTemplate(feature[0], null, null, template));
		assertEquals(5, Finger.FeatureToTemplate(feature[0], "", null, template));
		assertEquals(0, Finger.FeatureToTemplate(feature[0], feature[0], null, template));
		assertEquals(0, Finger.Match(feature[0], template[0], score));
		assertEquals("100", score[0]);

		GfpUtils.finger = pngFinger(false);
		String[] other = new String[1];
		assertEquals(0, Finger.GetFeature(other));
		score[0] = null;
		// Down stripes against the across template fail with 5 and leave score as it was; an empty
		// template gives -1 instead.
		assertEquals(5, Finger.Match(other[0], template[0], score));
		assertNull(score[0]);
		assertEquals(-1, Finger.Match(other[0], "", score));

		assertEquals(0, Finger.Close());
		// After Close, every call that needs the sensor returns 3 again.
		assertEquals(3, Finger.Detect());
		assertEquals(3, Finger.Match(feature[0], template[0], score));
		assertEquals(0, Finger.ClosePower());

		int[] opened = {-1};
		// The listener form returns the open result and also hands it to the listener.
		assertEquals(0, Finger.Open(context, iRet -> opened[0] = iRet));
		assertEquals(0, opened[0]);
		byte[] bytes = {0, -1, 64, 3};
		// 00 FF 40 encodes as AP9A and 03 as Aw==; the output ends in a line feed, and
		// decoderBase64 still reads it back.
		assertEquals("AP9AAw==\n", Finger.encodeBase64(bytes));
		assertArrayEquals(bytes, Finger.decoderBase64(Finger.encodeBase64(bytes)));
	}

	@Test
	public void lapiSensorCapturesComparesAndCloses() throws Exception {
		FingerApi api = FingerApi.getInstance();
		byte[] image = new byte[32 * 32];
		// Before OpenPower and OpenDevice, both capture and close fail with -1.
		assertEquals(-1, api.GetImage(image));
		assertEquals(-1, api.CloseDevice());
		api.OpenPower();
		LAPI.finger = rawFinger(true);
		int[] result = {-2, -2};
		CountDownLatch opened = new CountDownLatch(1);
		// The callback can capture at once.
		assertEquals(0, api.OpenDevice(context, iRet -> {
			result[0] = iRet;
			result[1] = api.GetImage(image);
			opened.countDown();
		}));
		assertTrue(opened.await(5, TimeUnit.SECONDS));
		assertArrayEquals(new int[] {0, 0}, result);
		assertArrayEquals(LAPI.finger, image);
		assertTrue(api.GetImageQuality(image) > 90);
		assertEquals(50, api.IsPressFinger(image));
		byte[] template = new byte[32], other = new byte[32];
		assertEquals(0, api.CreateTemplate(image, template));
		// An all-zero 100-byte image is refused with 1.
		assertEquals(1, api.CreateTemplate(new byte[100], other));
		LAPI.finger = rawFinger(false);
		api.GetImage(image);
		api.CreateTemplate(image, other);
		assertEquals(100, api.CompareTemplates(template, template));
		// Crossed stripes score under 10, while a template against itself scores 100.
		assertTrue(api.CompareTemplates(template, other) < 10);

		// After CloseDevice, quality and compare both fail with -1.
		assertEquals(0, api.CloseDevice());
		assertEquals(-1, api.GetImageQuality(image));
		assertEquals(-1, api.CompareTemplates(template, template));

		// Without a callback the handle is still kept; without a finger capture fails.
		api.OpenDevice(context, null);
		// Opening still finishes later, so GetImage is polled for up to 250 × 20 ms = 5 s.
		for (int i = 0; i < 250 && api.GetImage(image) != 0; i++)
			Thread.sleep(20);
		assertEquals(0, api.GetImage(image));
		LAPI.finger = null;
		// With LAPI.finger null, capture reports 1.
		assertEquals(1, api.GetImage(image));
		api.CloseDevice();

		// With no device attached, the open fails through the callback with -1. attached is set
		// back before the assertion so a failure cannot leave it false for other tests.
		LAPI.attached = false;
		CountDownLatch failed = new CountDownLatch(1);
		api.OpenDevice(context, iRet -> {
			result[0] = iRet;
			failed.countDown();
		});
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		LAPI.attached = true;
		assertEquals(-1, result[0]);
		api.ClosePower();
	}

	@Test
	public void setPacketBroadcastsThePackageName() {
		// Each call sends a broadcast, and the later package name rides on the second one as an
		// extra.
		assertEquals(0, Finger.SetPacket(context, "com.example.kiosk"));
		assertEquals(0, Finger.SetPacket(context, "com.example.bank"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("com.android.USB.CANCEL_DIALOG_ACTION", sent.get(1).getAction());
		assertEquals("com.example.bank", sent.get(1).getStringExtra("AuthoryPackageName"));
	}

	static UsbDevice usb(String name, int vendorId, int productId) {
		// Only the name and the vendor and product ids vary between calls; the other builder
		// arguments are fixed.
		return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0", new UsbConfiguration[0],
				"sn", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	@Test
	public void authorizeFingerTellsTheSensorByItsUsbIds() {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The expected results are -1 with no known sensor, 1 for vendor 10134 with product 768,
		// and 2 for vendor 1155 with product 22288. Vendor 1155 with product 768 is not
		// recognised.
		assertEquals(-1, RskApi.AuthorizeFinger(context));
		UsbDevice other = usb("/dev/bus/usb/001/002", 1155, 768);
		shadowOf(usbManager).addOrUpdateUsbDevice(other, true);
		assertEquals(-1, RskApi.AuthorizeFinger(context));
		UsbDevice first = usb("/dev/bus/usb/001/003", 10134, 768);
		shadowOf(usbManager).addOrUpdateUsbDevice(first, true);
		assertEquals(1, RskApi.AuthorizeFinger(context));
		shadowOf(usbManager).removeUsbDevice(first);
		shadowOf(usbManager).addOrUpdateUsbDevice(usb("/dev/bus/usb/001/004", 1155, 22288), true);
		assertEquals(2, RskApi.AuthorizeFinger(context));
	}
}
