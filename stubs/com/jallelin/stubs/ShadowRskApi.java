/*
 * Stand-in for the terminal's devices behind libRskApi: a Robolectric shadow of RskApi, registered
 * in robolectric.properties. It serves the natives that the project's code calls with a card on
 * the reader, the SAM module's id, the codes waiting at the scanner and a printer that keeps what
 * reaches it. The natives it does not implement (power, port and reset calls among them) answer 0
 * or null, as Robolectric leaves them.
 */
package com.jallelin.stubs;

import com.jallelin.api.RskApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@Implements(RskApi.class)
public class ShadowRskApi
{
	/** What ICardFind, ICardSelect and the card reads give with no card on the reader. */
	public static final int NO_CARD = 0x80;
	/** How many bytes of a code one ScannerRead hands out at most. */
	public static int scanPiece = 8;

	/** A card: its text (256 bytes of UTF-16LE), photo, fingerprint and address bytes. */
	public static class Card
	{
		public final byte[] text, photo, finger, address;

		public Card(byte[] text, byte[] photo, byte[] finger, byte[] address)
		{
			this.text = text;
			this.photo = photo;
			this.finger = finger;
			this.address = address;
		}
	}

	/** One call that reached the printer: its name, its bytes, and for PrintSetBitmapWH the size. */
	public static class Sent
	{
		public final String call;
		public final byte[] data;
		public final int width, height;

		Sent(String call, byte[] data, int width, int height)
		{
			this.call = call;
			this.data = data;
			this.width = width;
			this.height = height;
		}
	}

	/** The card on the reader, null for none. */
	public static Card card;
	/** The SAM module's 16-byte id. */
	public static byte[] samId = new byte[16];
	/** The codes waiting to be scanned, each handed out in pieces with a pause after it. */
	public static final Deque<byte[]> codes = new ArrayDeque<>();
	/** What reached the printer, in order. */
	public static final List<Sent> printed = new ArrayList<>();

	private static boolean scanning;
	private static byte[] scanCode;
	private static int scanPos;

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static int ICardReadSAM(byte[] resultSN, int[] resultSNLen)
	{
		System.arraycopy(samId, 0, resultSN, 0, 16);
		resultSNLen[0] = 16;
		return 0;
	}

	@Implementation
	protected static int ICardFind()
	{
		return card == null ? NO_CARD : 0;
	}

	@Implementation
	protected static int ICardSelect()
	{
		return ICardFind();
	}

	@Implementation
	protected static int ICardRead(byte[] resultVestInfo, int[] resultVestInfoLen)
	{
		if (card == null)
		{
			return NO_CARD;
		}
		resultVestInfoLen[0] = lengthsAndData(resultVestInfo, card.text, card.photo);
		return 0;
	}

	@Implementation
	protected static int ICardReadAll(byte[] resultIdentify, int[] resultIdentifyLen)
	{
		if (card == null)
		{
			return NO_CARD;
		}
		resultIdentifyLen[0] = lengthsAndData(resultIdentify, card.text, card.photo, card.finger);
		return 0;
	}

	@Implementation
	protected static int ICardReadAddress(byte[] resultAddress, int[] resultAddressLen)
	{
		if (card == null)
		{
			return NO_CARD;
		}
		Arrays.fill(resultAddress, 0, 6, (byte) 0);
		put(resultAddress, 6, card.address);
		resultAddressLen[0] = card.address.length;
		return 0;
	}

	@Implementation
	protected static int ScannerStart()
	{
		scanning = true;
		return 0;
	}

	@Implementation
	protected static int ScannerStop()
	{
		scanning = false;
		return 0;
	}

	/**
	 * While started, hands out the next piece of the code being scanned, then 0 once between two
	 * codes, as a scanner pauses after each.
	 */
	@Implementation
	protected static synchronized int ScannerRead(byte[] resultValue, int resultValueLen)
	{
		if (!scanning)
		{
			return 0;
		}
		if (scanCode == null)
		{
			scanCode = codes.poll();
			scanPos = 0;
			if (scanCode == null)
			{
				return 0;
			}
		}
		if (scanPos == scanCode.length)
		{
			scanCode = null;
			return 0;
		}
		int len = Math.min(Math.min(scanPiece, resultValueLen), scanCode.length - scanPos);
		System.arraycopy(scanCode, scanPos, resultValue, 0, len);
		scanPos += len;
		return len;
	}

	@Implementation
	protected static int PrintChars(byte[] s, int nLen)
	{
		return print("PrintChars", s, nLen);
	}

	@Implementation
	protected static int PrintQR(byte[] bytInput, int bytInputLen)
	{
		return print("PrintQR", bytInput, bytInputLen);
	}

	@Implementation
	protected static int PrintSetBitmap(byte[] bytInput, int bytInputLen)
	{
		return print("PrintSetBitmap", bytInput, bytInputLen);
	}

	@Implementation
	protected static int PrintSetBitmapWH(int width, int height)
	{
		printed.add(new Sent("PrintSetBitmapWH", new byte[0], width, height));
		return 0;
	}

	private static int print(String call, byte[] data, int len)
	{
		printed.add(new Sent(call, Arrays.copyOf(data, len), 0, 0));
		return 0;
	}

	/**
	 * A 2-byte big-endian length for each part, then the parts, as far as the buffer holds them.
	 * Returns the length of the whole reply.
	 */
	private static int lengthsAndData(byte[] buf, byte[]... parts)
	{
		int at = 2 * parts.length;
		for (int i = 0; i < parts.length; i++)
		{
			buf[2 * i] = (byte) (parts[i].length >> 8);
			buf[2 * i + 1] = (byte) parts[i].length;
			put(buf, at, parts[i]);
			at += parts[i].length;
		}
		return at;
	}

	private static void put(byte[] buf, int at, byte[] part)
	{
		if (at < buf.length)
		{
			System.arraycopy(part, 0, buf, at, Math.min(part.length, buf.length - at));
		}
	}
}
