/*
 * Wraps the native RskApi reader calls as static methods that return the native status code
 * unchanged, where RskApi.ERR_SUCCESS (0) means success and results go back through
 * caller-supplied arrays or an ICardInfo. Read, ReadAll and ReadAddress each run FindCard first,
 * then fetch a raw buffer whose leading two-byte lengths split it into a UTF-16LE text block and,
 * for the card reads, image bytes. DecodeByte turns the text block into a 128-char array, and
 * PareseICard picks one of three fixed-offset layouts by the character at index 124 and fills the
 * matching field group of an ICardInfo. Any exception while decoding, parsing or slicing turns the
 * result into 0x01.
 */
package com.jallelin.api;

public class ICard {
	/**
	 * 打开串口
	 * @return 执行标记，0为成功
	 */
	public static int OpenPort(){
		return RskApi.ICardOpenPort();
	}
	/**
	 * 设置串口名称
	 */
	public static int SetPort(String s_com){
		return RskApi.ICardSetSerial(s_com);
	}
	/**
	 * 连接读卡器
	 * @return 执行标记，0为成功
	 */
	public static int Open(){
		return RskApi.ICardOpenPower();
	}
	/**
	 * 关闭读卡器
	 */
	public static int Close(){
		return RskApi.ICardClosePower();
	}
	/**
	 * 初始化SAM模块
	 * @return 执行标记，0为成功
	 */
	public static int ResetSAM(){
		return RskApi.ICardResetSAM();
	}
	/**
	 * 获取安全模块编号
	 * @return 执行标记，0为成功
	 */
	public static int GetSAM(){
		return RskApi.ICardResetSAM();
	}
	/**
	 * 获取安全模块编号，如果SAM模块没有初始化，需要先调用ResetSAM()函数
	 * @return 执行标记，0为成功
	 */
	public static int ReadSAM(String[] samId){
		// The native call fills 16 bytes: bytes 0–3 become two hex strings, and three 4-byte
		// numbers sit at offsets 4, 8 and 12.
		byte spucBuffer[] = new byte[16];
		int[] plBufferLen = new int[1];
		int nResult = RskApi.ICardReadSAM(spucBuffer, plBufferLen);
		if(nResult == RskApi.ERR_SUCCESS){
			String data_year = PublicMethod.bytesToHexString(spucBuffer, 0, 1);
			String data_month = PublicMethod.bytesToHexString(spucBuffer, 2, 3);
			
			byte[] b =new byte[4];
			System.arraycopy(spucBuffer, 4, b, 0, b.length);
			
			byte[] byClientIdBuffer = new byte[4];
			System.arraycopy(spucBuffer, 8, byClientIdBuffer, 0, byClientIdBuffer.length);
			byte[] byILVersionBuffer = new byte[4];
			System.arraycopy(spucBuffer, 12, byILVersionBuffer, 0, byILVersionBuffer.length);
			
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(data_year);
			strBuffer.append(".");		
			strBuffer.append(data_month);
			strBuffer.append("-");			
			// Each 4-byte number is passed to bytesToInt with its bytes in reverse order, last
			// byte first.
			strBuffer.append(PublicMethod.bytesToInt(b[3], b[2],b[1], b[0]));
			strBuffer.append("-");
			
			String s = Long.toString(PublicMethod.bytesToInt(byClientIdBuffer[3], byClientIdBuffer[2],byClientIdBuffer[1], byClientIdBuffer[0]));
			if (s.length() > 10)
				strBuffer.append(s);
			else {
				// Pads to ten digits by prefixing ten zeros and keeping the last ten, e.g. 12345
				// becomes 0000012345; a string longer than ten is appended as is.
				s = "0000000000" + s;
				strBuffer.append(s.substring(s.length() - 10, s.length()));
			}
				
			strBuffer.append("-");
			
			s = Long.toString(PublicMethod.bytesToInt(byILVersionBuffer[3], byILVersionBuffer[2],byILVersionBuffer[1], byILVersionBuffer[0]));
			if (s.length() > 10)
				strBuffer.append(s);
			else {
				s = "0000000000" + s;
				strBuffer.append(s.substring(s.length() - 10, s.length()));
			}			

			// samId is written only on success, so otherwise its element keeps whatever the caller
			// put there; the array needs at least one slot.
			samId[0] = strBuffer.toString();
		}
		return nResult;
	}
	/**
	 * 寻卡并选卡，寻卡结果不影响返回值
	 * @return 始终返回0
	 */
	protected static int FindCard(){
		// Tries ICardFind at most twice and leaves the loop on the first success, then calls
		// ICardSelect whatever the find gave; both native results are dropped.
		int times =2,result =1;
		while(times-- > 0){
				result = RskApi.ICardFind();
				
				if(result == RskApi.ERR_SUCCESS) break;
		}
		result = RskApi.ICardSelect();
		return RskApi.ERR_SUCCESS;
	}
	/**
	 * 读取身份证
	 * @param info
	 * @return 执行标记，0为成功
	 */
	public static int Read(ICardInfo info){
		byte[] spucBuffer = new byte[1500];
		int[] plBufferLen = new int[1];

		// FindCard yields ERR_SUCCESS, so the early return below is not taken and ICardRead runs
		// even when ICardFind failed.
		int nResult = FindCard();
		if(RskApi.ERR_SUCCESS != nResult)
			return nResult;
		nResult = RskApi.ICardRead(spucBuffer, plBufferLen);
		if(nResult == RskApi.ERR_SUCCESS){
			// Buffer layout: bytes 0–1 give the text length, 2–3 the photo length, text starts at
			// 4 and the photo follows it; e.g. mgrLen 256 and w 1024 put the text at 4–259 and the
			// photo at 260–1283.
			int mgrLen = PublicMethod.bytesToInt((byte)0x00, (byte)0x00,spucBuffer[0], spucBuffer[1]);
			int w = PublicMethod.bytesToInt((byte)0x00, (byte)0x00,spucBuffer[2], spucBuffer[3]);
			try 
			{
				// 256 text bytes decode to exactly 128 chars, the size of this array; longer text
				// overruns it inside DecodeByte and the catch below returns 0x01.
				char[] pucCHMsgStr = new char[128];
				DecodeByte(spucBuffer, 4, mgrLen,pucCHMsgStr);
				PareseICard(pucCHMsgStr,info);
				// If 4+mgrLen+w passes 1500 the copy throws and the result becomes 0x01, with the
				// text fields of info already filled.
				info.photo = new byte[w];
				System.arraycopy(spucBuffer, 4+mgrLen, info.photo, 0, w);
			} catch (Exception e) {
				// Decoding, parsing and copying failures all map to 0x01, and info may already
				// hold some fields from before the failure.
				nResult = 0x01;
			}
		}
		return nResult;
	}
	/**
	 * 读取身份证
	 * @param info
	 * @return 执行标记，0为成功
	 */
	public static int ReadAll(ICardInfo info){
		byte[] spucBuffer = new byte[2600];
		int[] plBufferLen = new int[1];

		int nResult = FindCard();
		if(RskApi.ERR_SUCCESS != nResult)
			return nResult;
		nResult = RskApi.ICardReadAll(spucBuffer, plBufferLen);
		if(nResult == RskApi.ERR_SUCCESS){
			// Same layout as Read with a third length, the fingerprint, in bytes 4–5, so text
			// begins at 6; e.g. mgrLen 256, w 1024 and f 1024 put the photo at 262 and the
			// fingerprint at 1286, ending at 2309 inside the 2600-byte buffer.
			int mgrLen = PublicMethod.bytesToInt((byte)0x00, (byte)0x00,spucBuffer[0], spucBuffer[1]);
			int w = PublicMethod.bytesToInt((byte)0x00, (byte)0x00,spucBuffer[2], spucBuffer[3]);
			int f = PublicMethod.bytesToInt((byte)0x00, (byte)0x00,spucBuffer[4], spucBuffer[5]);
			try 
			{
				char[] pucCHMsgStr = new char[128];
				DecodeByte(spucBuffer, 6, mgrLen,pucCHMsgStr);
				PareseICard(pucCHMsgStr,info);
				// A zero length skips the copy, leaving photo or finger as it was on info, null
				// for a fresh ICardInfo.
				if(w>0){
					info.photo = new byte[w];
					System.arraycopy(spucBuffer, 6+mgrLen, info.photo, 0, w);
				}
				if(f>0){
					info.finger = new byte[f];
					System.arraycopy(spucBuffer, 6+mgrLen+w, info.finger, 0, f);
				}
			} catch (Exception e) {
				nResult = 0x01;
			}
		}
		return nResult;
	}
	/**
	 * 读取住址信息
	 * @return 执行标记，0为成功
	 */
	public static int ReadAddress(){
		// Reads the address and discards it, returning only the status.
		return ReadAddress(new String[1]);
	}
	/**
	 * 读取住址信息
	 * @param address address[0] receives the address on success
	 * @return 执行标记，0为成功
	 */
	public static int ReadAddress(String[] address){
		byte[] spucBuffer = new byte[100];
		int[] plBufferLen = new int[1];

		int nResult = FindCard();
		if(RskApi.ERR_SUCCESS != nResult)
			return nResult;

		nResult = RskApi.ICardReadAddress(spucBuffer, plBufferLen);

		if(nResult == RskApi.ERR_SUCCESS){
			// read successful
			int len = plBufferLen[0];
			try 
			{
				char[] pucCHMsgStr = new char[128];
				DecodeByte(spucBuffer, 6, len,pucCHMsgStr);
				// trim drops the unused tail of the zero-filled array because NUL chars are below
				// space; e.g. 70 bytes give 35 chars followed by 93 NULs that are removed.
				address[0] = new String(pucCHMsgStr).trim();
			} catch (Exception e) {
				nResult = 0x01;
			}
		}		
		return nResult;
	}
	
	/**
	 * Copies nLen bytes from msg at nStart behind the byte pair FF FE, which the Java UTF-16
	 * decoder reads as a little-endian byte order mark, so the card bytes decode as UTF-16LE.
	 * Chars are written from index 0 of msg_str and later slots keep their old values. Throws
	 * ArrayIndexOutOfBoundsException when the source range or the decoded text does not fit.
	 */
	static void DecodeByte(byte[] msg, int nStart, int nLen, char[] msg_str)throws Exception
	{
		byte[] newmsg=new byte[nLen+2];
		newmsg[0]=(byte) 0xFF;
		newmsg[1]=(byte) 0xFE;
		for(int i=0;i<nLen;i++)
		{
			newmsg[i+2]=msg[nStart+i];
		}
		//WithString 的byte字节数与string字节数不同，因此转换时可能无法对应
		
		String s = new String(newmsg, "UTF-16");
		for(int i=0;i<s.toCharArray().length;i++)
		{
			msg_str[i]=s.toCharArray()[i];
		}
	}
	
	private static void PareseICard(char[] pucCHMsgStr,ICardInfo msg)
	{
		// Index 124 holds the type letter; if fewer than 125 chars were decoded it is a NUL and
		// the card is parsed as type 0.
		String strType=String.copyValueOf(pucCHMsgStr, 124, 1);
		if(strType.equals("J"))
		{
			msg.type=1;
			PareseGAT(pucCHMsgStr,msg);
		}
		
		else if(strType.equals("I"))
		{
			msg.type=2;
			PareseFPR(pucCHMsgStr,msg);
		}
		else
		{
			msg.type=0;//居民身份证
			PareseItem(pucCHMsgStr,msg);
		}
		
	}
	
	private static void PareseFPR(char[] pucCHMsgStr,ICardInfo msg)
	{
		// Fixed char layout: name 0–59, sex 60, number 61–75, nation 76–78, Chinese name 79–93,
		// valid-from 94–101, valid-to 102–109, birth 110–117, then 118–119 and 120–123; nothing is
		// trimmed, so values keep their padding.
		msg.fpr_name=String.copyValueOf(pucCHMsgStr, 0, 60);
		String fpr_sex_code=String.copyValueOf(pucCHMsgStr, 60, 1);
		msg.fpr_sex=parseSex(fpr_sex_code);
		
		msg.fpr_id_num=String.copyValueOf(pucCHMsgStr, 61, 15);
		
		msg.fpr_nation_str=String.copyValueOf(pucCHMsgStr, 76, 3);

		msg.fpr_chn_name=String.copyValueOf(pucCHMsgStr, 79, 15);

		msg.fpr_useful_s_date_year=String.copyValueOf(pucCHMsgStr, 94, 4);
		msg.fpr_useful_s_date_month=String.copyValueOf(pucCHMsgStr, 98, 2);
		msg.fpr_useful_s_date_day=String.copyValueOf(pucCHMsgStr, 100, 2);
		msg.fpr_useful_e_date_year=String.copyValueOf(pucCHMsgStr, 102, 4);
		msg.fpr_useful_e_date_month=String.copyValueOf(pucCHMsgStr, 106, 2);
		msg.fpr_useful_e_date_day=String.copyValueOf(pucCHMsgStr, 108, 2);

		msg.fpr_birth_year=String.copyValueOf(pucCHMsgStr, 110, 4);
		msg.fpr_birth_month=String.copyValueOf(pucCHMsgStr, 114, 2);
		msg.fpr_birth_day=String.copyValueOf(pucCHMsgStr, 116, 2);

		msg.fpr_IDVersion=String.copyValueOf(pucCHMsgStr, 118, 2);
		msg.fpr_sign_office=String.copyValueOf(pucCHMsgStr, 120, 4);
	}
	
	private static void PareseGAT(char[] pucCHMsgStr,ICardInfo msg)
	{
		// Shares offsets with PareseItem up to 109 but skips chars 16–17, then reads 110–118 and
		// 119–120.
		msg.gat_name=String.copyValueOf(pucCHMsgStr, 0, 15);

		String gat_sex_code=String.copyValueOf(pucCHMsgStr, 15, 1);
		msg.gat_sex=parseSex(gat_sex_code);
		
		msg.gat_birth_year=String.copyValueOf(pucCHMsgStr, 18, 4);
		msg.gat_birth_month=String.copyValueOf(pucCHMsgStr, 22, 2);
		msg.gat_birth_day=String.copyValueOf(pucCHMsgStr, 24, 2);

		msg.gat_address=String.copyValueOf(pucCHMsgStr, 26, 35);
		
		msg.gat_id_num=String.copyValueOf(pucCHMsgStr, 61, 18);

		msg.gat_sign_office=String.copyValueOf(pucCHMsgStr, 79, 15);

		msg.gat_useful_s_date_year=String.copyValueOf(pucCHMsgStr, 94, 4);
		msg.gat_useful_s_date_month=String.copyValueOf(pucCHMsgStr, 98, 2);
		msg.gat_useful_s_date_day=String.copyValueOf(pucCHMsgStr, 100, 2);
		msg.gat_useful_e_date_year=String.copyValueOf(pucCHMsgStr, 102, 4);
		msg.gat_useful_e_date_month=String.copyValueOf(pucCHMsgStr, 106, 2);
		msg.gat_useful_e_date_day=String.copyValueOf(pucCHMsgStr, 108, 2);

		msg.gat_pass_num=String.copyValueOf(pucCHMsgStr, 110, 9);
		
		msg.gat_issues_num=String.copyValueOf(pucCHMsgStr, 119, 2);
	}
	
	static void PareseItem(char[] pucCHMsgStr,ICardInfo msg)
	{
		msg.name=String.copyValueOf(pucCHMsgStr, 0, 15);

		String sex_code=String.copyValueOf(pucCHMsgStr, 15, 1);
		msg.sex=parseSex(sex_code);
		
		String nation_code=String.copyValueOf(pucCHMsgStr, 16, 2);
		// Integer.valueOf throws NumberFormatException on a non-digit or space-padded code such as
		// " 1"; the caller's catch then returns 0x01 with only name and sex set.
		msg.nation_str=parseNation(Integer.valueOf(nation_code));
		
		msg.birth_year=String.copyValueOf(pucCHMsgStr, 18, 4);
		msg.birth_month=String.copyValueOf(pucCHMsgStr, 22, 2);
		msg.birth_day=String.copyValueOf(pucCHMsgStr, 24, 2);

		msg.address=String.copyValueOf(pucCHMsgStr, 26, 35);
		
		msg.id_num=String.copyValueOf(pucCHMsgStr, 61, 18);

		msg.sign_office=String.copyValueOf(pucCHMsgStr, 79, 15);

		msg.useful_s_date_year=String.copyValueOf(pucCHMsgStr, 94, 4);
		msg.useful_s_date_month=String.copyValueOf(pucCHMsgStr, 98, 2);
		msg.useful_s_date_day=String.copyValueOf(pucCHMsgStr, 100, 2);
		msg.useful_e_date_year=String.copyValueOf(pucCHMsgStr, 102, 4);
		msg.useful_e_date_month=String.copyValueOf(pucCHMsgStr, 106, 2);
		msg.useful_e_date_day=String.copyValueOf(pucCHMsgStr, 108, 2);
	}
	
	static String parseSex(String sex_code)
	{
		// Codes other than 1, 2, 0 and 9 give an empty string.
		String sex="";
		if(sex_code.equals("1"))
			sex="男";
		else if(sex_code.equals("2"))
			sex="女";
		else if(sex_code.equals("0"))
			sex="未知";
		else if(sex_code.equals("9"))
			sex="未说明";
		return sex;
	}
	
	static String parseNation(int code)
	{
		String nation="";
		// Covers codes 1–56, 81, 98 and 99; e.g. the field "01" parses to 1 and maps to 汉, and any
		// other number maps to an empty string.
		switch(code)
		{
			case 1:
				nation="汉";
				break;
			case 2:
				nation="蒙古";
				break;
			case 3:
				nation="回";
				break;
			case 4:
				nation="藏";
				break;
			case 5:
				nation="维吾尔";
				break;
			case 6:
				nation="苗";
				break;
			case 7:
				nation="彝";
				break;
			case 8:
				nation="壮";
				break;
			case 9:
				nation="布依";
				break;
			case 10:
				nation="朝鲜";
				break;
			case 11:
				nation="满";
				break;
			case 12:
				nation="侗";
				break;
			case 13:
				nation="瑶";
				break;
			case 14:
				nation="白";
				break;
			case 15:
				nation="土家";
				break;
			case 16:
				nation="哈尼";
				break;
			case 17:
				nation="哈萨克";
				break;
			case 18:
				nation="傣";
				break;
			case 19:
				nation="黎";
				break;
			case 20:
				nation="傈僳";
				break;
			case 21:
				nation="佤";
				break;
			case 22:
				nation="畲";
				break;
			case 23:
				nation="高山";
				break;
			case 24:
				nation="拉祜";
				break;
			case 25:
				nation="水";
				break;
			case 26:
				nation="东乡";
				break;
			case 27:
				nation="纳西";
				break;
			case 28:
				nation="景颇";
				break;
			case 29:
				nation="柯尔克孜";
				break;
			case 30:
				nation="土";
				break;
			case 31:
				nation="达斡尔";
				break;
			case 32:
				nation="仫佬";
				break;
			case 33:
				nation="羌";
				break;
			case 34:
				nation="布朗";
				break;
			case 35:
				nation="撒拉";
				break;
			case 36:
				nation="毛南";
				break;
			case 37:
				nation="仡佬";
				break;
			case 38:
				nation="锡伯";
				break;
			case 39:
				nation="阿昌";
				break;
			case 40:
				nation="普米";
				break;
			case 41:
				nation="塔吉克";
				break;
			case 42:
				nation="怒";
				break;
			case 43:
				nation="乌孜别克";
				break;
			case 44:
				nation="俄罗斯";
				break;
			case 45:
				nation="鄂温克";
				break;
			case 46:
				nation="德昂";
				break;
			case 47:
				nation="保安";
				break;
			case 48:
				nation="裕固";
				break;
			case 49:
				nation="京";
				break;
			case 50:
				nation="塔塔尔";
				break;
			case 51:
				nation="独龙";
				break;
			case 52:
				nation="鄂伦春";
				break;
			case 53:
				nation="赫哲";
				break;
			case 54:
				nation="门巴";
				break;
			case 55:
				nation="珞巴";
				break;
			case 56:
				nation="基诺";
				break;
			case 81:
				nation="穿青人";
				break;
			case 98:
				nation="其他";
				break;
			case 99:
				nation="外国血统中国籍人士";
				break;
			default:
				nation="";
				break;
		}
		return nation;
	}

	
}
