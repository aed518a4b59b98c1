/*
 * Runs one read-and-print pass. ShadowRskApi.card is filled with resident-layout text and empty
 * pictures, ICard.Read parses that into an ICardInfo, and the info's text goes to ESC in GBK
 * between an Init and a three-line feed. The bytes that PrinterStandIn received since the mark are
 * then printed as hex.
 */
package com.jallelin;

import com.jallelin.api.ICard;
import com.jallelin.api.ICardInfo;
import com.jallelin.api.ICardTest;
import com.jallelin.printerlibrary.ESC;
import com.jallelin.printerlibrary.PrinterStandIn;
import com.jallelin.stubs.ShadowRskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/**
 * The example (mvn -q test -Dtest=Example): reads a card from the stand-in reader and prints it on
 * the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void readACardAndPrintIt() throws Exception {
		ShadowRskApi.card = new ShadowRskApi.Card(ICardTest.text(0, "李四", 15, "2", 16, "03", 18, "19880215",
				26, "上海市黄浦区中山东一路1号", 61, "310101198802150026", 79, "上海市公安局黄浦分局",
				94, "2020031520400315"), new byte[0], new byte[0], new byte[0]);
		ICardInfo info = new ICardInfo();
		System.out.println("ICard.Read: " + ICard.Read(info));
		System.out.println(info);

		long mark = PrinterStandIn.mark();
		ESC esc = ESC.getInstance();
		byte[] text = info.toString().getBytes(Charset.forName("GBK"));
		esc.Init();
		esc.printChar(text);
		esc.printFeedLines(3);
		StringBuilder hex = new StringBuilder();
		// The count asked for is Init's 2 bytes (ESC @), then the text, then the feed's 3 bytes
		// (ESC d n).
		for (byte b : PrinterStandIn.since(mark, 2 + text.length + 3)) {
			hex.append(String.format("%02X ", b));
		}
		System.out.println("The printer received: " + hex);
	}
}
