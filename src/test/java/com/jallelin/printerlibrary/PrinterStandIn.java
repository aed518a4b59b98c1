package com.jallelin.printerlibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Starts stubs/printer.py once per run, points printer.port at its terminal, and reads back what it
 * received.
 */
public final class PrinterStandIn
{
    static final File RECEIVED = new File("target/printer-received.bin");
    /** Held for the whole run: the printer ends when its standard input closes. */
    static Process printer;

    /** Starts the printer if it isn't running yet, and returns how many bytes it has received. */
    public static synchronized long mark() throws IOException
    {
        if (System.getProperty("printer.port") == null)
        {
            RECEIVED.delete();
            printer = new ProcessBuilder("python3", "stubs/printer.py", RECEIVED.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String port = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
            System.setProperty("printer.port", port);
        }
        return RECEIVED.length();
    }

    /** What the printer received after mark, once at least count bytes have come. */
    public static byte[] since(long mark, int count) throws Exception
    {
        for (int i = 0; i < 300 && RECEIVED.length() < mark + count; i++)
        {
            Thread.sleep(10);
        }
        try (RandomAccessFile file = new RandomAccessFile(RECEIVED, "r"))
        {
            byte[] data = new byte[(int) (file.length() - mark)];
            file.seek(mark);
            file.readFully(data);
            return data;
        }
    }
}
