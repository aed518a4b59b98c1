/*
 * Checks the bytes ESC sends to PrinterStandIn for each group of commands. The groups are text and
 * layout, raster images, barcodes and their check digits, QR codes, black-label settings, status
 * queries, maintenance and firmware upload, and the bundled picture asset. bytes builds an
 * expected sequence, and assertReceived compares it with what arrived since a mark. ORing the
 * return codes lets one assertion check that every call in a chain returned 0.
 */
package com.jallelin.printerlibrary;

import static com.jallelin.api.RskApiPrintTest.pattern;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jallelin.printerlibrary.common.BitmapUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ESCTest
{
    final ESC esc = ESC.getInstance();

    static byte[] bytes(Object... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts)
        {
            if (part instanceof String)
            {
                out.writeBytes(((String) part).getBytes(StandardCharsets.US_ASCII));
            }
            else if (part instanceof byte[])
            {
                out.writeBytes((byte[]) part);
            }
            else
            {
                // An Integer is written as its low byte, so 0xFF becomes one byte.
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    static void assertReceived(long mark, byte[] expected) throws Exception
    {
        assertArrayEquals(expected, PrinterStandIn.since(mark, expected.length));
    }

    @Test
    public void textAndLayoutCommands() throws Exception
    {
        long mark = PrinterStandIn.mark();
        byte[] text = "收据 No.7".getBytes(Charset.forName("GBK"));
        assertEquals(0, esc.Init() | esc.printChar(text) | esc.enter() | esc.printFeedDots(300)
                | esc.printBackDots(8) | esc.printFeedLines(2)
                | esc.setFontEnlarge(Printer_Params.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE)
                | esc.setFontEnlarge(Printer_Params.TEXT_ENLARGE.WIDTH_DOUBLE) | esc.setUnderline(1)
                | esc.setBold(1) | esc.setRotate(1) | esc.setHighlight(0) | esc.setLinespace(30)
                | esc.setCharspace(2) | esc.setAlign(Printer_Params.ALIGN.CENTER) | esc.setAlign(Printer_Params.ALIGN.RIGHT));
        // enter is CR LF and ESC d 2 feeds two lines. The two GS ! bytes are 0x11 and 0x10 from
        // TEXT_ENLARGE, and CENTER and RIGHT send their ordinals, 1 and 2.
        assertReceived(mark, bytes(0x1B, 0x40, text, 0x0D, 0x0A, 0x1B, 0x4A, 44, 0x1B, 0x6A, 8, 0x1B, 0x64, 2,
                0x1D, 0x21, 0x11, 0x1D, 0x21, 0x10, 0x1B, 0x2D, 1, 0x1B, 0x45, 1, 0x1B, 0x56, 1, 0x1D, 0x42, 0,
                0x1B, 0x33, 30, 0x1B, 0x20, 2, 0x1B, 0x61, 1, 0x1B, 0x61, 2));
    }

    @Test
    public void printImageSendsRasterPacketsOf24Rows() throws Exception
    {
        long mark = PrinterStandIn.mark();
        // A width over 384 dots is refused with -1.
        assertEquals(-1, esc.printImage(pattern(385, 4)));
        Bitmap bmp = pattern(20, 50);
        assertEquals(0, esc.printImage(bmp));
        // 20 dots pack into 3 bytes per row.
        byte[] raster = BitmapUtils.getPrintImg(bmp, 3);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 50 rows go out as packets of 24, 24 and 2 rows. Each packet is GS v 0 with mode byte
        // 0x30, width 3 and its row count, both low byte first, followed by its slice of the
        // raster.
        for (int row = 0; row < 50; row += 24)
        {
            int rows = Math.min(24, 50 - row);
            expected.writeBytes(bytes(0x1D, 0x76, 0x30, 0x30, 3, 0, rows, 0));
            expected.write(raster, row * 3, rows * 3);
        }
        assertReceived(mark, expected.toByteArray());
    }

    /**
     * Row 0 is black at 0 and 5, so 0x80 | 0x04 = 0x84. Row 1 is black at 3 and 8, giving 0x10,
     * then 0x80 in its second byte.
     */
    @Test
    public void bitmapUtilsPacksRowsLeftmostDotFirst()
    {
        // Rows of 10 dots in 2 bytes each, the 6 dots of padding 0.
        assertArrayEquals(bytes(0x84, 0x00, 0x10, 0x80), BitmapUtils.getPrintImg(pattern(10, 2), 2));
    }

    @Test
    public void barcodesCarryTheirCheckDigits() throws Exception
    {
        long mark = PrinterStandIn.mark();
        // Each call is refused with -1: a UPC-A of 10 digits, an EAN-13 with a letter, an EAN-8 of
        // 6 digits, and a UPC-E of 7 digits that begins with 2.
        assertEquals(-1, esc.UPCA_auto("0360002914"));
        assertEquals(-1, esc.EAN13_auto("40063813339A"));
        assertEquals(-1, esc.EAN8_auto("963850"));
        assertEquals(-1, esc.UPCE_auto("2123452"));
        assertEquals(0, esc.set1DHeight(80) | esc.set1DWidth(3) | esc.setTextPosition(Printer_Params.BAR_TEXT_POS.BOTTOM)
                | esc.UPCA_auto("03600029145") | esc.UPCE_auto("0123452") | esc.EAN8_auto("9638507")
                | esc.EAN13_auto("400638133393") | esc.CODE128_base("No.12"));
        // UPC-A 03600029145 sums 3 × 14 + 16 = 58, so its check digit is 2. EAN-8 9638507 sums to
        // 86, so 4, and EAN-13 400638133393 sums to 89, so 1. CODE128 sends a length byte where
        // the others end in NUL.
        assertReceived(mark, bytes(0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x48, 2,
                0x1D, 0x6B, 0, "036000291452", 0, 0x1D, 0x6B, 1, "01234523", 0, 0x1D, 0x6B, 3, "96385074", 0,
                0x1D, 0x6B, 2, "4006381333931", 0, 0x1D, 0x6B, 73, 5, "No.12"));
    }

    @Test
    public void upcECheckDigitFollowsEachExpansion() throws Exception
    {
        // The last digit picks the expansion: 0123453 becomes 01230000045 (check 1), 0123454
        // becomes 01234000005 (check 3), and 0123457 becomes 01234500007 (check 2).
        String[] codes = {"0123453", "0123454", "0123457"};
        char[] checks = {'1', '3', '2'};
        for (int i = 0; i < codes.length; i++)
        {
            long mark = PrinterStandIn.mark();
            esc.UPCE_auto(codes[i]);
            // Index 10 follows the 3 header bytes GS k 1 and the 7 digits.
            assertEquals(checks[i], PrinterStandIn.since(mark, 12)[10]);
        }
    }

    @Test
    public void qrCodeCommands() throws Exception
    {
        long mark = PrinterStandIn.mark();
        byte[] data = "https://example.cn/".repeat(16).getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, esc.setQR_unit(6) | esc.setQR_Pixel(4) | esc.setQR_Correction(0x31) | esc.setQR_ecc(2)
                | esc.set_ClearBuff(1) | esc.downloadBitmapToCache(data, data.length) | esc.printQR_code());
        // The store command's length is the data plus 3. Here that is 19 × 16 = 304 bytes plus 3,
        // or 307 = 0x0133, sent as 0x33 then 0x01.
        assertReceived(mark, bytes(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6, 0x1B, "##QPIX", 4,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31, 0x1D, 0x28, 0x6D, 3, 0, 0x31, 0x45, 2, 0x1B, "##CBUF", 1,
                0x1D, 0x28, 0x6B, 0x33, 0x01, 0x31, 0x50, 0x30, data, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30));
    }

    @Test
    public void blackLabelCommands() throws Exception
    {
        long mark = PrinterStandIn.mark();
        assertEquals(0, esc.openBlackLabel() | esc.closeBlackLabel() | esc.checkBlackLabel());
        // Opening and closing differ only in their last byte, 0x44 against 0x66, and the check
        // sends GS FF.
        assertReceived(mark, bytes(0x1F, 0x1B, 0x1F, 0x80, 4, 5, 6, 0x44, 0x1F, 0x1B, 0x1F, 0x80, 4, 5, 6, 0x66, 0x1D, 0x0C));
    }

    @Test
    public void queriesReturnThePrintersReply() throws Exception
    {
        PrinterStandIn.mark();
        byte[] buf = new byte[50];
        // Each query returns the reply length and copies the reply into buf.
        assertEquals(1, esc.getStatusInfo(buf, 50));
        assertEquals(0x00, buf[0]);
        assertEquals(1, esc.QueryTemperature(buf));
        assertEquals(0x23, buf[0]);
        int len = esc.getHardwareVersion(buf);
        assertEquals("PRINTER STAND-IN V1.0", new String(buf, 0, len, StandardCharsets.US_ASCII));
    }

    @Test
    public void maintenanceCommandsAndTheFirmwareHeader() throws Exception
    {
        long mark = PrinterStandIn.mark();
        byte[] firmware = bytes(0xFF, 0x01, 0x10, 0x55);
        // SelfInspection and checkSelf both send ESC ##SELF, and update sends its first 2 bytes as
        // they are. The header sum is 0xFF + 0x01 + 0x10 = 0x110.
        assertEquals(0, esc.SelfInspection() | esc.checkSelf() | esc.update(firmware, 2) | esc.UpdataFireware(firmware, 3));
        // The sum of the first 3 bytes and their count, each low byte first.
        assertReceived(mark, bytes(0x1B, "##SELF", 0x1B, "##SELF", 0xFF, 0x01,
                0x1B, "##UPPG", 0x10, 0x01, 0, 0, 3, 0, 0, 0, 0xFF, 0x01, 0x10));
        // This little-endian order is the one the upload header uses.
        assertArrayEquals(bytes(0x78, 0x56, 0x34, 0x12), ESC.intToBytesLittle(0x12345678));
    }

    @Test
    public void getFileReadsThePictureAsset()
    {
        // The asset must start with BM, fit the 384-dot width, and have a white corner and a black
        // centre.
        byte[] file = ESC.getFile(RuntimeEnvironment.getApplication());
        assertEquals('B', file[0]);
        assertEquals('M', file[1]);
        Bitmap bmp = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertTrue(bmp.getWidth() <= 384);
        assertEquals(Color.WHITE, bmp.getPixel(0, 0));
        assertEquals(Color.BLACK, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
    }
}
