/*
 * Drives Scanner against ShadowRskApi.codes, a queue of codes handed back in pieces of
 * ShadowRskApi.scanPiece bytes. Each Start should deliver exactly one code, joined from its
 * pieces, to both the text and the raw listener. The test idles the main looper while waiting so
 * that queued deliveries run.
 */
package com.jallelin.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallelin.stubs.ShadowRskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	final List<String> texts = new ArrayList<>();
	final List<byte[]> raws = new ArrayList<>();

	void awaitScans(int count) throws InterruptedException {
		// Polls for up to 250 × 20 ms = 5 s, idling the main looper on each pass.
		for (int i = 0; i < 250 && raws.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, raws.size());
		assertEquals(count, texts.size());
	}

	@Test
	public void eachStartDeliversOneScanJoinedFromItsPieces() throws Exception {
		Scanner scanner = Scanner.getInstance();
		// Before Open, Start and Stop both return 1.
		assertEquals(1, scanner.Start());
		assertEquals(1, scanner.Stop());
		scanner.SetOnScanResultListener(texts::add);
		scanner.SetScannerRawDataListener(raws::add);
		byte[] first = "6901234567892 批号 A7".getBytes(StandardCharsets.UTF_8);
		byte[] second = "条码 GB-2312".getBytes(Charset.forName("GB2312"));
		// The first code must span more than two pieces so that the joining is exercised.
		assertTrue(first.length > 2 * ShadowRskApi.scanPiece);
		ShadowRskApi.codes.add(first);
		ShadowRskApi.codes.add(second);

		assertEquals(0, scanner.SetPort(9600));
		scanner.SetCodeMode(0);
		assertEquals(0, scanner.Open());
		assertEquals(0, scanner.Start());
		awaitScans(1);
		assertEquals("6901234567892 批号 A7", texts.get(0));
		assertArrayEquals(first, raws.get(0));

		// The second code waits for the next Start.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, raws.size());
		// Mode 1 is set before the GB2312 code and mode 0 before the UTF-8 one, and both texts
		// come out matching their sources.
		scanner.SetCodeMode(1);
		assertEquals(0, scanner.Start());
		awaitScans(2);
		assertEquals("条码 GB-2312", texts.get(1));
		assertArrayEquals(second, raws.get(1));

		// A code longer than one read's 1000 bytes is joined whole.
		byte[] longCode = new byte[1200];
		Arrays.fill(longCode, (byte) '7');
		ShadowRskApi.codes.add(longCode);
		ShadowRskApi.scanPiece = 1000;
		assertEquals(0, scanner.Start());
		awaitScans(3);
		// scanPiece is static, so it goes back to 8 for later tests.
		ShadowRskApi.scanPiece = 8;
		assertArrayEquals(longCode, raws.get(2));

		assertEquals(0, scanner.Stop());
		assertEquals(0, scanner.Close());
		// After Close, Start returns 1 again.
		assertEquals(1, scanner.Start());
	}
}
