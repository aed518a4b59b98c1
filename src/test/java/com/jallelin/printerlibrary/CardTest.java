/*
 * Checks Card's slot commands as the printer receives them. Each request goes out as ESC, ## and a
 * four-letter tag, then the slot and any length and data. The reply is copied into the caller's
 * buffer and its count returned. A final check compares everything sent since the mark.
 */
package com.jallelin.printerlibrary;

import static com.jallelin.printerlibrary.ESCTest.bytes;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardTest
{
    @Test
    public void cardSlotsSendTheirCommandsAndReturnTheReply() throws Exception
    {
        Card card = Card.getInstance();
        long mark = PrinterStandIn.mark();
        byte[] apdu = bytes(0x00, 0x84, 0x00, 0x00, 0x08);
        byte[] reply = new byte[32];
        // A reset reply is 9 bytes: 3B 6A 00 00, then the tag, then the slot.
        assertEquals(9, card.Psam_reset(2, reply, 32));
        assertArrayEquals(bytes(0x3B, 0x6A, 0, 0, "PSAM", 2), Arrays.copyOf(reply, 9));
        // The APDU goes out after the slot and its length, 5.
        assertEquals(2, card.Psam_APDU(2, apdu, 5, reply, 32));
        assertArrayEquals(bytes(0x90, 0x00), Arrays.copyOf(reply, 2));
        // The printer says nothing to a close, so it ends after 2 s with 0.
        assertEquals(0, card.Psam_Clsoe(2, reply, 32));
        // A reply that nobody read is dropped before the next request.
        ESC.getInstance().printChar(bytes(0x1D, 0x49, 0x41));
        Thread.sleep(200);
        assertEquals(9, card.IC_Reset(reply, 32));
        assertArrayEquals(bytes(0x3B, 0x6A, 0, 0, "CARD", 0), Arrays.copyOf(reply, 9));
        // Only the first 4 bytes of apdu go out, as the length says.
        assertEquals(2, card.IC_Command(apdu, 4, reply, 32));
        assertEquals(9, card.Card_4442_reset(reply, 32));
        assertArrayEquals(bytes(0x3B, 0x6A, 0, 0, "4442", 0), Arrays.copyOf(reply, 9));
        assertArrayEquals(bytes(0x1B, "##PSAM", 2, 0, 0x1B, "##PSAM", 2, 5, apdu, 0x1B, "##PMDN", 2,
                0x1D, 0x49, 0x41, 0x1B, "##CARD", 0, 0x1B, "##CARD", 4, 0x00, 0x84, 0x00, 0x00, 0x1B, "##4442", 0),
                PrinterStandIn.since(mark, 0));
    }
}
