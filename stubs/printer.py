#!/usr/bin/env python3
"""Stand-in for the thermal printer on the terminal's serial port.

Opens a pseudo-terminal in raw mode and prints its path, which printer.port names. Every byte
that reaches it is kept in the file named on the command line. It answers the queries that ESC
and Card read back: a status byte for GS r 1, a temperature for GS g 6, a version text for
GS I A, an ATR for a PSAM, IC or 4442 reset, and 90 00 for an APDU.
It ends when its standard input closes.
"""
import os
import pty
import select
import sys
import tty

VERSION = b"PRINTER STAND-IN V1.0"
STATUS = b"\x00"  # paper present, cover closed
TEMPERATURE = b"\x23"  # 35 degrees
OK = b"\x90\x00"


def atr(kind, slot):
    # Historical bytes name the card kind and the slot it sits in.
    return b"\x3b\x6a\x00\x00" + kind + bytes([slot])


def answer(data):
    """Finds the first query in data: (reply, bytes used), the reply None while it is not whole."""
    fixed = {b"\x1d\x72\x01": STATUS, b"\x1d\x67\x36": TEMPERATURE, b"\x1d\x49\x41": VERSION}
    starts = [i for i in (data.find(p) for p in list(fixed) + [b"\x1b##"]) if i >= 0]
    if not starts:
        return None, max(0, len(data) - 8)  # a query may begin in the last bytes
    i = min(starts)
    for query, reply in fixed.items():
        if data.startswith(query, i):
            return reply, i + len(query)
    name = data[i + 3:i + 7]
    if len(name) < 4 or name == b"PSAM" and len(data) < i + 9 or len(data) < i + 8:
        return None, i  # wait for the rest of the header
    if name in (b"CARD", b"4442", b"PSAM"):
        slot = data[i + 7] if name == b"PSAM" else 0
        apdu = data[i + 8] if name == b"PSAM" else data[i + 7]
        end = i + 7 + (name == b"PSAM") + 1 + apdu
        if len(data) < end:
            return None, i
        return (OK if apdu else atr(name, slot)), end
    return b"", i + 3  # another ESC ## command, with no reply


def main():
    master, slave = pty.openpty()
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)
    pending = b""
    with open(sys.argv[1], "ab") as kept:
        while True:
            ready, _, _ = select.select([master, sys.stdin], [], [])
            if sys.stdin in ready and not sys.stdin.buffer.read1(1024):
                return
            if master in ready:
                data = os.read(master, 4096)
                kept.write(data)
                kept.flush()
                pending += data
                while True:
                    reply, used = answer(pending)
                    pending = pending[used:]
                    if reply is None:
                        break
                    os.write(master, reply)


if __name__ == "__main__":
    main()
