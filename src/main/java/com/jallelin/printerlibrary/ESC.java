/*
 * Turns high-level printing calls into raw command byte sequences and writes them to the printer
 * through the inherited sendCtl. Most builders reuse one shared scratch array, fill its first few
 * bytes and send only that prefix. Images are split into bands of up to 24 rows. Those bands pass
 * through a persistent staging buffer that writes 256-byte chunks, and only the final band flushes
 * whatever is left. Barcode helpers check digit strings, add an ASCII check digit and delegate to
 * the matching *_base sender. Query methods send a request and then poll for a reply within two
 * seconds.
 */
package com.jallelin.printerlibrary;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.jallelin.printerlibrary.common.BitmapUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ESC extends PrinterPort
{
    /**
     * Shared scratch buffer that the fixed-length command builders overwrite on every call. The
     * longest prefix used is 8 bytes, so 11 is enough, and bytes past the sent length are left
     * over from earlier commands.
     */
    byte[] _cmd = new byte[11];
    /**
     * Returned when validation fails in printImage and the *_auto barcode helpers, to set it apart
     * from sendCtl results.
     */
    private static final int ERROR  = -1;

    private static ESC esc = null;

    private ESC()
    {

    }

    /**
     * Lazily creates the single ESC on first call and reuses it. The scratch and staging buffers
     * therefore belong to that one shared object.
     */
    public static ESC getInstance()
    {
        if (esc != null)
        {
            return esc;
        }

        return esc = new ESC();
    }
    /**
     * 初始化打印机
     */
    public int Init()
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x40;
        return sendCtl(_cmd, 2);
    }

    /*
     * 打印字符
     * */
    public int printChar(byte[] TextBytes)
    {
        // Sends the caller's bytes unchanged, so the caller must encode the text in whatever form
        // the printer expects.
        return sendCtl(TextBytes, TextBytes.length);
    }

    /*
     * 换行
     * */
    public int enter()
    {
        _cmd[0] = 0x0D;
        _cmd[1] = 0xA;
        return sendCtl(_cmd, 2);
    }

    /*
     * 打印前进
     * */
    public int printFeedDots(int n)   //向前走n点行
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x4A;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印后退
     * */
    public int printBackDots(int n)  //向后退n点行
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x6A;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印前进n行
     * */
    public int printFeedLines(int n)    //向前走n行
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x64;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设置字体倍数
     * */
    public int setFontEnlarge(Printer_Params.TEXT_ENLARGE value)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x21;
        // Sends the enum's own value(), not its ordinal, so the byte comes from the mapping
        // defined in Printer_Params.
        _cmd[2] = (byte) value.value();

        return sendCtl(_cmd, 3);
    }

    /*
     * 设置下划线
     * */
    public int setUnderline(int n) 		//0关闭下划线，1打开下划线
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x2D;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印字体加粗
     * */
    public int setBold(int n) 			//0关闭加粗，1打开加粗
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x45;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印字旋转
     * */
    public int setRotate(int n)
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x56;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设置返显
     * */
    public int setHighlight(int n) 		//0退出反显，1进入反显
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x42;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设置行间距
     * */
    public int setLinespace(int n) 		//字高1倍时的增量点数n
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x33;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设置字间距
     * */
    public int setCharspace(int n)		//字高1倍的增量点数
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x20;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设置字间对齐
     * */
    public int setAlign(Printer_Params.ALIGN value)
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x61;
        // Sends the constant's ordinal, so reordering the ALIGN enum changes the bytes sent to the
        // printer.
        _cmd[2] = (byte) value.ordinal();
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印图片
     * */
    public int printImage(Bitmap Img_Map)
    {
        int width, height;

        height 	= Img_Map.getHeight();
        width  	= Img_Map.getWidth();

        Log.d("printImage", "printImage: " + "width==" + width + "height==" + height);

        // Wider images are rejected with ERROR before any bytes are sent. 384 pixels packs to 48
        // bytes per row.
        if (width > 384)
        {
            return ERROR;
        }

        // Rounds the pixel width up to whole bytes. For example, width 100 becomes (100+7)/8 = 13
        // bytes per row, and any extra bits pad the last byte.
        int aligned_width = ((width + 7) / 8);
        byte[] BmpArr = BitmapUtils.getPrintImg(Img_Map, aligned_width);
        Log.d("printImage", "total_length: " + BmpArr.length);

        int i, dl, dh, y_num;
        // Each band carries at most 24 rows. With height 50 the loop sends bands of 24, 24 and 2
        // rows.
        int everyPackLine = 24;
        // Bytes 4 and 5 hold the row width in bytes as low then high byte. Bytes 6 and 7 are
        // placeholders that are overwritten per band with the band's row count.
        byte[] cmd_head =
                {
                        0x1D, 0x76, 0x30, 0x30,
                        (byte) (aligned_width % 256), (byte) (aligned_width / 256),
                        0x0, 0x0
                };

        // Sized for a full 24-row band plus the 8-byte header. At the 48-byte maximum width that
        // is 1160 bytes.
        byte[] tmp_cmd = new byte[8 + everyPackLine * aligned_width];

        System.arraycopy(cmd_head, 0, tmp_cmd, 0, cmd_head.length);

        for (i = 0; i < height; i += everyPackLine)
        {
            // Every band is 24 rows except a possible shorter last band, which takes the remaining
            // height - i rows.
            y_num = (height > i + everyPackLine) ? everyPackLine : (height - i);
            dl = y_num % 256;
            dh = y_num / 256;

            // 设置打印行数
            tmp_cmd[6] = (byte) dl;
            tmp_cmd[7] = (byte) dh;

            // 每24行为一包
            System.arraycopy(BmpArr, i * aligned_width, tmp_cmd, 8, y_num * aligned_width);
            Log.d("printImage", "cmd_length: " + tmp_cmd.length);

            // Only the band that reaches the bottom of the image passes last=true, which forces
            // sendBuf to flush its remainder. With height 0 no band is sent at all.
            if( i + everyPackLine < height)
            {
                sendBuf(tmp_cmd, 8 + y_num * aligned_width, false);
            }
            else
            {
                sendBuf(tmp_cmd, 8 + y_num * aligned_width, true);
            }
        }

        return 0;
    }


    /**
     * Staging buffer shared between sendBuf calls. After a call it holds fewer than 256 bytes
     * unless last was true. Adding a band of at most 1160 bytes therefore stays below 2000.
     */
    byte[] 	buf = new byte[2000];
    int 	buf_len = 0;

    /**
     * Appends cmd_length bytes to the staging buffer, then sends 256-byte chunks while at least
     * 256 are queued. When last is true it also sends the tail and leaves buf_len at 0. For
     * example, 1160 queued bytes go out as four 256-byte chunks, and the remaining 136 wait unless
     * last is set.
     */
    private void sendBuf(byte[] temp_cmd, int cmd_length, boolean last) {
        int send_once_count = 256;

        System.arraycopy(temp_cmd, 0, buf, buf_len, cmd_length);
        buf_len += cmd_length;

        while(buf_len > 0 && ((buf_len >= send_once_count) || last))
        {
            int len=(buf_len>send_once_count) ? send_once_count : buf_len;
            sendCtl(buf,len);
            buf_len-=len;
            // Moves the unsent bytes to the front of buf so the next chunk always starts at index
            // 0.
            System.arraycopy(buf, len, buf, 0, buf_len);
            try
            {
                // Pauses 5 ms between chunks, so large images take longer to send.
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static byte[] getFile(Context context) {
        InputStream inStream = null;
        byte[] Img_BYTE = null;
        AssetManager am = context.getResources().getAssets();

        try {
            // Reads the asset named G.bmp into a byte array sized by available(). If opening or
            // reading fails, the method returns null.
            inStream = am.open("G.bmp");  // 读取Assets中文件
            Img_BYTE = new byte[inStream.available()];
            inStream.read(Img_BYTE);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Img_BYTE;
    }

    /*
     * 设定一维码高度
     * */
    public int set1DHeight(int n)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x68;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设定一维码宽度
     * */
    public int set1DWidth(int n)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x77;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    /*
     * 设定一维码显示字符
     * */
    public int setTextPosition(Printer_Params.BAR_TEXT_POS value)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x48;
        _cmd[2] = (byte) value.ordinal();
        return sendCtl(_cmd, 3);
    }

    /*
     * 打印UpcA一维码
     * */
    public int UPCA_base(byte[] str, int str_len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x6B;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_A.value();
        sendCtl(_cmd, 3);
        return sendCtl(str, str_len);
    }

    /*
     * 打印UpcA一维码
     * */
    public int UPCA_auto(String data)
    {
        // Holds 11 digits, one check digit and a trailing zero byte, and all 13 bytes are sent.
        byte[] temp_buf = new byte[13];

        // 判断长度
        if (data.length() != 11)
        {
            return ERROR;
        }
        else
        {
            for (int i = 0; i < data.length(); i++)
            {
                if (data.charAt(i) < '0' || data.charAt(i) > '9')
                {
                    return ERROR;
                }
            }

            for (int i = 0; i < data.length(); i++)
            {
                temp_buf[i] = (byte) data.charAt(i);
            }
        }

        // The odd length of 11 makes EAN_checksum weight the even indices by 3.
        temp_buf[11] = EAN_checksum(temp_buf, 11);
        temp_buf[12] = 0;

        return UPCA_base(temp_buf, 13);
    }

    /*
     * 打印Upc_E一维码
     * */
    public int UPCE_base(byte[] str, int str_len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x6B;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_E.value();
        sendCtl(_cmd, 3);
        return sendCtl(str, str_len);
    }

    /*
     * 打印Upc_E一维码
     * */
    public int UPCE_auto(String data)
    {
        // Holds seven input digits, the computed check digit and a trailing zero, and all nine
        // bytes are sent.
        byte[] temp_buf = new byte[9];

        // 判断长度
        if (data.length() != 7)
        {
            return ERROR;
        }
        else
        {
            for (int i = 0; i < data.length(); i++)
            {
                if (data.charAt(i) < '0' || data.charAt(i) > '9')
                {
                    return ERROR;
                }
            }

            // The first digit must be 0 or 1, otherwise the method returns ERROR.
            if (data.charAt(0) != '0' && data.charAt(0) != '1')
            {
                return ERROR;
            }

            for (int i = 0; i < 7; i++)
            {
                temp_buf[i] = (byte) data.charAt(i);
            }
        }

        temp_buf[7] = UPCE_getChecksum(temp_buf, 7);
        temp_buf[8] = 0;

        return UPCE_base(temp_buf, 9);
    }

    /*
     * 计算Upc_E一维码校验位
     * */
    private byte UPCE_getChecksum(byte[] str, int str_len)
    {
        // Expands the seven stored digits to 11 according to the last digit, then reuses
        // EAN_checksum. For example, "0123453" ends in 3, so it becomes 0,1,2,3,0,0,0,0,0,4,5. The
        // weighted sum is 7*3+8 = 29, so the check digit is '1'.
        byte[] tmp = new byte[12];

        int k = 0;

        // Every branch writes exactly 11 digits into tmp: 4+4+3, 4+5+2, 5+5+1 or 6+4+1.
        if (str[6] == '0' || str[6] == '1' || str[6] == '2')
        {
            tmp[k++] = str[0];
            tmp[k++] = str[1];
            tmp[k++] = str[2];
            tmp[k++] = str[6];
            for (int i = 0; i < 4; i++)
            {
                tmp[k++] = '0';
            }
            tmp[k++] = str[3];
            tmp[k++] = str[4];
            tmp[k++] = str[5];
        }
        else if (str[6] == '3')
        {
            tmp[k++] = str[0];
            tmp[k++] = str[1];
            tmp[k++] = str[2];
            tmp[k++] = str[3];
            for (int i = 0; i < 5; i++)
            {
                tmp[k++] = '0';
            }
            tmp[k++] = str[4];
            tmp[k++] = str[5];
        }
        else if (str[6] == '4')
        {
            tmp[k++] = str[0];
            tmp[k++] = str[1];
            tmp[k++] = str[2];
            tmp[k++] = str[3];
            tmp[k++] = str[4];
            for (int i = 0; i < 5; i++)
            {
                tmp[k++] = '0';
            }
            tmp[k++] = str[5];
        }
        else
        {
            tmp[k++] = str[0];
            tmp[k++] = str[1];
            tmp[k++] = str[2];
            tmp[k++] = str[3];
            tmp[k++] = str[4];
            tmp[k++] = str[5];
            for (int i = 0; i < 4; i++)
            {
                tmp[k++] = '0';
            }
            tmp[k++] = str[6];
        }

        return EAN_checksum(tmp, 11);
    }

    /*
     * 打印EAN8一维码
     * */
    public int EAN8_base(byte[] str, int str_len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x6B;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN8.value();
        sendCtl(_cmd, 3);
        return sendCtl(str, str_len);
    }

    /*
     * 打印EAN8一维码
     * */
    public int EAN8_auto(String data)
    {
        byte[] temp_buf;

        // 判断长度
        if (data.length() != 7)
        {
            return ERROR;
        }
        else
        {
            for (int i = 0; i < data.length(); i++)
            {
                if (data.charAt(i) < '0' || data.charAt(i) > '9')
                {
                    return ERROR;
                }
            }

            // Seven digits, one check digit and a trailing zero.
            temp_buf = new byte[9];

            for (int i = 0; i < data.length(); i++)
            {
                temp_buf[i] = (byte) data.charAt(i);
            }
        }

        // For "1234567" the even indices sum to 16, times 3 gives 48, and the odd indices give 12.
        // The total is 60, so the check digit is '0'.
        temp_buf[7] = EAN_checksum(temp_buf, 7);
        temp_buf[8] = 0;

        return 	EAN8_base(temp_buf, 9);
    }

    /*
     * 打印EAN13一维码
     * */
    public int EAN13_base(byte[] str, int str_len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x6B;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN13.value();
        sendCtl(_cmd, 3);
        return sendCtl(str, str_len);
    }

    /*
     * 打印EAN13一维码
     * */
    public int EAN13_auto(String data)
    {
        byte[] temp_buf = new byte[14];

        // 判断长度
        if (data.length() != 12)
        {
            return ERROR;
        }
        else
        {
            for (int i = 0; i < data.length(); i++)
            {
                if (data.charAt(i) < '0' || data.charAt(i) > '9')
                {
                    return ERROR;
                }
            }

            for (int i = 0; i < data.length(); i++)
            {
                temp_buf[i] = (byte) data.charAt(i);
            }
        }

        // The even length of 12 puts weight 3 on the odd indices. For "400638133393" the sum is
        // 14+29*3 = 101, so the check digit is '9'.
        temp_buf[12] = EAN_checksum(temp_buf, 12);
        temp_buf[13] = 0;

        return 	EAN13_base(temp_buf, 14);
    }

    /*
     * 打印CODE128一维码
     * */
    public int CODE128_base(String data)
    {
        byte[] temp_buf = new byte[]{};

        try
        {
            // If UTF-8 encoding throws, temp_buf stays empty, and a zero length byte and no data
            // are sent.
            temp_buf = data.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        _cmd[0] = 0x1D;
        _cmd[1] = 0x6B;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.CODE128.value();
        // The data length goes out as one byte, so only its low 8 bits are kept.
        _cmd[3] = (byte) temp_buf.length;
        sendCtl(_cmd, 4);

        return sendCtl(temp_buf, temp_buf.length);
    }

    /*
     * 计算EAN校验位
     * */
    private byte EAN_checksum(byte[] str, int str_len)
    {
        int check_sum = 0;

        // The digit that gets weight 3 depends on parity, so that the digit just before the check
        // position always has weight 3. Odd lengths weight the even indices and even lengths
        // weight the odd ones.
        if (str_len % 2 == 1)
        {
            for (int i = 0; i < str_len; i++)
            {
                if (i % 2 == 0)
                {
                    // Subtracting 0x30 turns ASCII digits into values, so the input must be ASCII
                    // digits.
                    check_sum += (str[i] - 0x30) * 3;
                }
                else
                {
                    check_sum += str[i] - 0x30;
                }
            }
        }
        else
        {
            for (int i = 0; i < str_len; i++)
            {
                if (i % 2 == 0)
                {
                    check_sum += str[i] - 0x30;
                }
                else
                {
                    check_sum += (str[i] - 0x30) * 3;
                }
            }
        }

        // Takes (10 - sum mod 10) mod 10 and returns it as an ASCII digit. For example, a sum of
        // 101 gives '9' and a sum of 60 gives '0'.
        check_sum = check_sum % 10;

        if (0 != check_sum)
        {
            check_sum = 10 - check_sum;
        }

        check_sum += 0x30;

        return (byte) check_sum;
    }
    /*
     * 设定QR码单位
     * */
    public int setQR_unit(int n)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6B;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x43;
        _cmd[7] = (byte) n;
        return sendCtl(_cmd, 8);
    }

    /*
     * 设定QR码像素
     * */
    public int setQR_Pixel(int n)
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x51;
        _cmd[4] = 0x50;
        _cmd[5] = 0x49;
        _cmd[6] = 0x58;
        _cmd[7] = (byte) n;
        return sendCtl(_cmd, 8);
    }

    /*
     * 设定QR码纠错等级
     * */
    public int setQR_Correction(int n)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6B;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x45;
        _cmd[7] = (byte) n;
        return sendCtl(_cmd, 8);
    }

    /*
     * 清打印缓存
     * */
    public int set_ClearBuff(int n)
    {
        _cmd[0] = 0x1B;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x43;
        _cmd[4] = 0x42;
        _cmd[5] = 0x55;
        _cmd[6] = 0x46;
        _cmd[7] = (byte) n;
        return sendCtl(_cmd, 8);
    }

    /*
     * 设定二维码纠错
     * */
    public int setQR_ecc(int n)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6D;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x45;
        _cmd[7] = (byte) n;
        return sendCtl(_cmd, 8);
    }

    /*
     * 下载二维码数据到缓存
     * */
    public int downloadBitmapToCache(byte[] str, int str_len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6B;
        // The length field counts str_len + 3, split into low and high bytes. For example, 300
        // data bytes give 303, sent as 47 and 1.
        _cmd[3] = (byte) ((str_len + 3) % 256);
        _cmd[4] = (byte) ((str_len + 3) / 256);
        _cmd[5] = 0x31;
        _cmd[6] = 0x50;
        _cmd[7] = 0x30;

        // The header and the data go out as two writes, and the data must follow the header
        // directly.
        sendCtl(_cmd, 8);
        return sendCtl(str, str_len);
    }

    /*
     * 打印二维码
     * */
    public int printQR_code()
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x28;
        _cmd[2] = 0x6B;
        _cmd[3] = 0x03;
        _cmd[4] = 0x00;
        _cmd[5] = 0x31;
        _cmd[6] = 0x51;
        _cmd[7] = 0x30;
        return sendCtl(_cmd, 8);
    }

    /*
     * 开启黑标
     * */
    public int openBlackLabel()
    {
        byte[] tmp_cmd =
                {
                        0x1F, 0x1B, 0x1F, (byte) 0x80,
                        0x04, 0x05, 0x06, 0x44
                };

        return sendCtl(tmp_cmd, tmp_cmd.length);
    }

    /*
     * 关闭黑标
     * */
    public int closeBlackLabel()
    {
        byte[] tmp_cmd =
                {
                        0x1F, 0x1B, 0x1F, (byte) 0x80,
                        0x04, 0x05, 0x06, 0x66
                };
        return sendCtl(tmp_cmd, tmp_cmd.length);
    }

    /*
     * 查询黑标
     * */
    public int checkBlackLabel()
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x0C;

        return sendCtl(_cmd, 2);
    }

    /**
     * 获取打印机状态信息
     * @param buf 返回的数据
     * @param len 接收数据最大长度
     * @return 长度
     */
    public int getStatusInfo(byte[] buf, int len)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x72;
        _cmd[2] = 0x1;
        sendCtl(_cmd, 3);
        // Polls for a reply of up to len bytes and returns its byte count, or 0 after about two
        // seconds.
        return readEscTimeOut(buf, len);
    }

    /**
     * 获取打印机温度信息
     * @param buf 返回数据缓冲区
     * @return >0 读取的字节数, <=0 读数失败
     */
    public int QueryTemperature(byte[] buf)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x67;
        _cmd[2] = 0x36;
        sendCtl(_cmd, 3);
        // Asks read for up to 50 bytes, so buf needs room for 50.
        return readEscTimeOut(buf, 50);
    }

    /**
     * 打印机规格指令
     */
    public int SelfInspection()
    {
        // Sends the same seven bytes as checkSelf, but builds them in the shared scratch array.
        _cmd[0] = 0x1B;
        _cmd[1] = 0x23;
        _cmd[2] = 0x23;
        _cmd[3] = 0x53;
        _cmd[4] = 0x45;
        _cmd[5] = 0x4C;
        _cmd[6] = 0x46;
        return sendCtl(_cmd, 7);
    }

    /**
     * 获取打印机硬件版本
     */
    public int getHardwareVersion(byte[] buf)
    {
        _cmd[0] = 0x1D;
        _cmd[1] = 0x49;
        _cmd[2] = 0x41;
        sendCtl(_cmd, 3);
        return readEscTimeOut(buf, 50);
    }

    /**
     * 发送指令
     */
    public int update(byte[] data, int length)
    {
        int temp = sendCtl(data, length);
        Log.d("update", "update: " + temp);
        return temp;
    }

    /**
     * 固件升级
     */
    public int UpdataFireware(byte[] FileBuff, int FileLen)
    {
        //数据格式从左到右 文件标识：“##UPPG” + Checksum:int + length:int
        int len = 0;
        int bytesAccum = 0;
        int i = 0;
        // A local 20-byte array shadows the shared _cmd field, so this header never touches the
        // scratch buffer. Only the first 15 bytes are sent.
        byte[] _cmd = new byte[20];
        _cmd[len++] = 0x1B;
        _cmd[len++] = 0X23;
        _cmd[len++] = 0X23;
        _cmd[len++] = 0X55;
        _cmd[len++] = 0X50;
        _cmd[len++] = 0X50;
        _cmd[len++] = 0X47;
        //累加校验
        bytesAccum = 0;
        for (i = 0; i < FileLen; i++)
        {
            // Sums the bytes as unsigned values. The int sum wraps silently on overflow, and the
            // wrapped value is what gets sent.
            bytesAccum += FileBuff[i] & 0xff;
        }
        // The checksum and then the file length follow the 7-byte tag, each as 4 little-endian
        // bytes. The whole file is sent afterwards in one write.
        byte[] bt = intToBytesLittle(bytesAccum);
        for (i = 0; i < 4; i++)
        {
            _cmd[len++] = bt[i];
        }
        bt = intToBytesLittle(FileLen);
        for (i = 0; i < 4; i++)
        {
            _cmd[len++] = bt[i];
        }
        sendCtl(_cmd, len);
        return sendCtl(FileBuff, FileLen);
    }

    //整型转换为字节数组(小端)
    public static byte[] intToBytesLittle(int value)
    {
        // Puts the least significant byte first. For example, 300 becomes 0x2C, 0x01, 0x00, 0x00.
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 打印机自检
     */
    public int checkSelf()
    {
        byte[] tmp_cmd = {0x1B, 0x23, 0x23, 0x53, 0x45, 0x4C, 0x46};
        return sendCtl(tmp_cmd, tmp_cmd.length);
    }
    /*
     * 接收数据
     * */
    private int readEscTimeOut(byte[] RecvBuff, int RecvLen)
    {
        // Uses the same 20 ms polling and 2000 ms limit as the card reader's read. A reply that
        // stays at zero or below until the deadline gives 0.
        long ms = System.currentTimeMillis();
        int rev_count = 0;
        int time_out = 2000;
        do
        {
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if ((System.currentTimeMillis() - ms) > time_out)
            {
                return 0;
            }
            rev_count = read(RecvBuff, RecvLen);
        } while (rev_count <= 0);

        return rev_count;
    }

}
