/*
 * Sends framed card-reader commands through the inherited PrinterPort channel and waits for the
 * device's reply. Each public operation first calls clear(), then builds a fixed header whose last
 * byte carries a slot number, a data length or a zero. It sends the header, then any APDU payload,
 * and finally polls with readTimeOut. The polling puts at most RecvLen bytes into the caller's
 * RecvBuff and returns the byte count, or 0 when nothing arrives within about two seconds.
 */
package com.jallelin.printerlibrary;

public class Card extends PrinterPort{


    /**
     * Psam卡
     * */

    private static Card sCard;  // 单例

    byte[] _cmd = new byte[11];

    private Card()
    {

    }

    /**
     * Lazily creates the single Card on first call and returns that same instance afterwards.
     */
    public static Card getInstance()
    {
        if(sCard != null)
        {
            return sCard;
        }

        return sCard = new Card();
    }

    /*
     * Psam卡复位
     * */
    public int Psam_reset(int n, byte[] RecvBuff, int RecvLen)
    {
        // The final byte of the header is the slot argument cast to byte, so only its low 8 bits
        // reach the device.
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X50,0X53, 0X41, 0x4D,
                        (byte) n,  // slot
                        0x00,
                };

        clear();
        // The reply is read only after the whole request has been sent, so the header and payload
        // go out in that order before polling starts.
        sendCtl(cmd_head, cmd_head.length);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * Psam卡指令
     * */
    public int Psam_APDU(int n,  byte[] ApduBuff, int ApduSend, byte[] RecvBuff, int RecvLen)
    {
        // Unlike the reset header, the last byte here is the APDU length, and the header itself
        // carries no payload bytes.
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X50,0X53, 0X41, 0x4D,
                        (byte) n,  // slot
                        (byte) ApduSend,
                };

        clear();
        sendCtl(cmd_head, cmd_head.length);
        // Sends exactly ApduSend bytes from ApduBuff as a second write, matching the length byte
        // announced in the header.
        sendCtl(ApduBuff, ApduSend);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * Psam卡关闭
     * */
    public int Psam_Clsoe(int n, byte[] RecvBuff, int RecvLen)
    {
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X50,0X4D, 0X44, 0X4E,
                        (byte) n,  // slot
                };

        clear();
        sendCtl(cmd_head, cmd_head.length);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * Ic卡复位
     * */
    public int IC_Reset(byte[] RecvBuff, int RecvLen)
    {
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X43,0X41, 0X52, 0x44,
                        0x00,
                };

        clear();
        sendCtl(cmd_head, cmd_head.length);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * Ic卡指令
     * */
    public int IC_Command(byte[] ApduBuff, int ApduSend, byte[] RecvBuff, int RecvLen)
    {
        // The header has no slot byte, and the APDU length sits where the other commands put their
        // trailing zero.
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X43,0X41, 0X52, 0x44,
                        (byte) ApduSend,
                };

        clear();
        sendCtl(cmd_head, cmd_head.length);
        sendCtl(ApduBuff, ApduSend);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * 4442复位
     * */
    public int Card_4442_reset(byte[] RecvBuff, int RecvLen)
    {
        byte[] cmd_head =
                {
                        0x1B,0x23,0x23,0X34,0X34, 0X34, 0x32,
                        0x00,
                };

        clear();
        sendCtl(cmd_head, cmd_head.length);
        return readTimeOut(RecvBuff,RecvLen);
    }

    /*
     * 接收数据
     * */
    private int readTimeOut(byte[] RecvBuff, int RecvLen) {
        // Sleeps 20 ms, then checks the 2000 ms deadline, then reads, repeating while read returns
        // zero or a negative value. A timeout returns 0 instead of an error code.
        long ms = System.currentTimeMillis();
        int rev_count =0;
        int time_out =2000;
        do
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if ((System.currentTimeMillis() - ms) > time_out)
            {
                return 0;
            }
            rev_count = read(RecvBuff,RecvLen);
        }while(rev_count <= 0);

        return rev_count;
    }
}
