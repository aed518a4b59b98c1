package com.jallelin.printerlibrary;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The printer's serial port, opened on first use and shared by every instance. The device is the
 * system property printer.port, /dev/ttyS1 when it is unset.
 */
public class PrinterPort
{
    private static FileInputStream in;
    private static FileOutputStream out;

    private static synchronized boolean open()
    {
        if (out == null)
        {
            String path = System.getProperty("printer.port", "/dev/ttyS1");
            try
            {
                in = new FileInputStream(path);
                out = new FileOutputStream(path);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                in = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the first len bytes of data: 0 once written, -1 when the port can't be opened or
     * written.
     */
    public int sendCtl(byte[] data, int len)
    {
        if (!open())
        {
            return -1;
        }
        try
        {
            out.write(data, 0, len);
            out.flush();
            return 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Copies what has arrived, at most len bytes, without waiting: the count, 0 when nothing
     * waits, -1 on an error.
     */
    public int read(byte[] buf, int len)
    {
        if (!open())
        {
            return -1;
        }
        try
        {
            int count = Math.min(in.available(), len);
            return (count > 0) ? in.read(buf, 0, count) : 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Drops what has arrived.
     */
    public void clear()
    {
        if (!open())
        {
            return;
        }
        try
        {
            while (in.available() > 0)
            {
                in.read(new byte[in.available()]);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
