/*
 * Checks RskApi's print calls against ShadowRskApi.printed, which records each printer call with
 * its name and data. Text goes as GBK and QR data as UTF-8, and empty input sends nothing. Bitmaps
 * go either as one ESC K slice per band or as a size followed by 256-byte chunks. Raw bit rows
 * unpack into bitmaps, and PublicMethod's byte and band packing is checked directly.
 */
package com.jallelin.api;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jallelin.stubs.ShadowRskApi;
import com.jallelin.stubs.ShadowRskApi.Sent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RskApiPrintTest {
	final List<Sent> printed = ShadowRskApi.printed;

	@Before
	public void nothingPrinted() {
		// printed is static, so each test clears it first.
		printed.clear();
	}

	/** White, with the dots that (x + 2 * y) % 5 == 0 picks black. */
	public static Bitmap pattern(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// In row 0 the black dots fall at x = 0 and 5, and in row 1 at 3 and 8.
				bmp.setPixel(x, y, (x + 2 * y) % 5 == 0 ? Color.BLACK : Color.WHITE);
			}
		}
		return bmp;
	}

	@Test
	public void printCharsSendsGbkAndQrSendsUtf8() {
		assertEquals(0, RskApi.PrintChars("合计: 12.50元"));
		assertEquals(0, RskApi.PrintQR("https://例子.cn/?a=1"));
		assertEquals(0, RskApi.PrintChars(""));
		assertEquals(0, RskApi.PrintQR(null));
		assertEquals(2, printed.size());
		assertEquals("PrintChars", printed.get(0).call);
		assertArrayEquals("合计: 12.50元".getBytes(Charset.forName("GBK")), printed.get(0).data);
		assertEquals("PrintQR", printed.get(1).call);
		assertArrayEquals("https://例子.cn/?a=1".getBytes(StandardCharsets.UTF_8), printed.get(1).data);
	}

	@Test
	public void printBitmapSendsOneEscKSlicePerBandOfEightRows() {
		// A width over 384 is refused with 1 before anything is sent.
		assertEquals(1, RskApi.PrintBitmap(pattern(385, 8)));
		assertTrue(printed.isEmpty());
		Bitmap bmp = pattern(300, 10);
		assertEquals(0, RskApi.PrintBitmap(bmp));
		byte[] bands = PublicMethod.getPrintImg(bmp);
		assertEquals(2, printed.size());
		for (int band = 0; band < 2; band++) {
			byte[] slice = printed.get(band).data;
			// Each slice is ESC K, then the width 300 = 0x012C low byte first, then one band byte
			// per column: 4 + 300 = 304 bytes.
			assertEquals(304, slice.length);
			assertArrayEquals(new byte[] {0x1B, 0x4B, 0x2C, 0x01}, Arrays.copyOf(slice, 4));
			for (int x = 0; x < 300; x++) {
				assertEquals(bands[band * 300 + x], slice[4 + x]);
			}
		}
		assertEquals(0, RskApi.PrintBitmapCache());
		// PrintBitmapCache sends ESC L.
		assertArrayEquals(new byte[] {0x1B, 0x4C}, printed.get(2).data);
		assertEquals("V1.2.6", RskApi.GetVersion());
	}

	@Test
	public void printBitmapToCacheSendsTheSizeThen256ByteChunks() {
		assertEquals(1, RskApi.PrintBitmapToCache(pattern(385, 8)));
		// Height 251 at full width is refused too.
		assertEquals(1, RskApi.PrintBitmapToCache(pattern(384, 251)));
		assertTrue(printed.isEmpty());
		Bitmap bmp = pattern(300, 10);
		assertEquals(0, RskApi.PrintBitmapToCache(bmp));
		assertEquals("PrintSetBitmapWH", printed.get(0).call);
		assertEquals(300, printed.get(0).width);
		assertEquals(10, printed.get(0).height);
		byte[] bands = PublicMethod.getPrintImg(bmp);
		assertEquals(4, printed.size());
		int at = 0;
		for (int i = 1; i < 4; i++) {
			byte[] chunk = printed.get(i).data;
			// 300 × 10 packs into 300 × 2 = 600 band bytes, sent as 256, 256 and 88.
			assertEquals(i < 3 ? 256 : 88, chunk.length);
			for (byte b : chunk) {
				assertEquals(bands[at++], b);
			}
		}
	}

	@Test
	public void getHexBitmapUnpacksRowsOfBits() {
		byte[] rows = {(byte) 0x81, 0x0F, 0x40, 0x00};
		// 16 dots make 2 bytes per row. 0x81 darkens dots 0 and 7, 0x0F dots 12–15, and 0x40 dot 1
		// of row 1.
		Bitmap bmp = RskApi.GetHexBitmap(rows, 16, 2);
		assertEquals(Color.BLACK, bmp.getPixel(0, 0));
		assertEquals(Color.WHITE, bmp.getPixel(1, 0));
		assertEquals(Color.BLACK, bmp.getPixel(7, 0));
		assertEquals(Color.BLACK, bmp.getPixel(12, 0));
		assertEquals(Color.WHITE, bmp.getPixel(11, 0));
		assertEquals(Color.BLACK, bmp.getPixel(1, 1));
		assertEquals(Color.WHITE, bmp.getPixel(15, 1));
		// The first call returns null for a width of 12, and the second for 3 rows when the 4
		// bytes hold only 2.
		assertNull(RskApi.GetHexBitmap(rows, 12, 2));
		assertNull(RskApi.GetHexBitmap(rows, 16, 3));
	}

	@Test
	public void publicMethodPacksBytesAndBands() {
		assertEquals(256, PublicMethod.bytesToInt((byte) 0, (byte) 0, (byte) 0x01, (byte) 0x00));
		// Bytes count unsigned, so 0x80 in the top byte gives a negative int.
		assertEquals(0x80FF017F, PublicMethod.bytesToInt((byte) 0x80, (byte) 0xFF, (byte) 0x01, (byte) 0x7F));
		assertEquals("0aff", PublicMethod.bytesToHexString(new byte[] {0x01, 0x0A, (byte) 0xFF, 0x02}, 1, 2));
		// Bit 7 is each band's top row, and the rows past the bottom stay 0.
		byte[] bands = PublicMethod.getPrintImg(pattern(5, 10));
		// Column 0 is black at rows 0 and 5, so 0x80 | 0x04 = 0x84. In the second band, only row 9
		// of column 2 (0x40) and row 8 of column 4 (0x80) are black.
		assertArrayEquals(new byte[] {(byte) 0x84, 0x21, 0x08, 0x42, 0x10, 0x00, 0x00, 0x40, 0x00, (byte) 0x80}, bands);
		// The raw picture, read back as the same bands.
		byte[] rows = {(byte) 0x81, 0x0F, 0x40, 0x00};
		assertArrayEquals(PublicMethod.getPrintImg(PublicMethod.HexToImg(rows, 16, 2)), PublicMethod.getHexImg(rows, 16, 2));
		// Column 0 is black only in row 0, which gives 0x80; column 1 is black only in row 1,
		// which gives 0x40.
		assertEquals((byte) 0x80, PublicMethod.getHexImg(rows, 16, 2)[0]);
		assertEquals((byte) 0x40, PublicMethod.getHexImg(rows, 16, 2)[1]);
	}
}
