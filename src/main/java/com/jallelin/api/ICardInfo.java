/*
 * Holds the result of one card read: type selects which of three field groups is meaningful, and
 * ICard's parsers fill only that group, leaving the others at their empty-string defaults. photo
 * and finger keep raw image bytes that getPhotoBitmap and getFingerBitmap hand to
 * WltDec.decodeToBitmap on demand, returning null when the bytes are absent. toString lays out the
 * active group as labeled lines.
 */
package com.jallelin.api;

import android.graphics.Bitmap;

import com.sam.sdticreader.WltDec;

public class ICardInfo {
	/**
	 * Stays -1 until a parse sets 0, 1 or 2; at -1 toString reports that no document was
	 * recognized.
	 */
	public int type=-1;//证件类型
	public String name="";
	public String sex="";
	public String nation_str="";
	public String birth_year="";
	public String birth_month="";
	public String birth_day="";
	public String address="";
	public String id_num="";
	public String sign_office="";
	public String useful_s_date_year="";
	public String useful_s_date_month="";
	public String useful_s_date_day="";
	public String useful_e_date_year="";
	public String useful_e_date_month="";
	public String useful_e_date_day="";
	
	public String gat_name="";
	public String gat_sex="";
	public String gat_birth_year="";
	public String gat_birth_month="";
	public String gat_birth_day="";
	public String gat_address="";
	public String gat_id_num="";
	public String gat_sign_office="";
	public String gat_useful_s_date_year="";
	public String gat_useful_s_date_month="";
	public String gat_useful_s_date_day="";
	public String gat_useful_e_date_year="";
	public String gat_useful_e_date_month="";
	public String gat_useful_e_date_day="";
	public String gat_pass_num="";
	public String gat_issues_num="";
	
	public String fpr_name="";
	public String fpr_sex="";
	public String fpr_id_num="";
	public String fpr_nation_str="";
	public String fpr_chn_name="";
	public String fpr_useful_s_date_year="";
	public String fpr_useful_s_date_month="";
	public String fpr_useful_s_date_day="";
	public String fpr_useful_e_date_year="";
	public String fpr_useful_e_date_month="";
	public String fpr_useful_e_date_day="";

	public String fpr_birth_year="";
	public String fpr_birth_month="";
	public String fpr_birth_day="";
	public String fpr_IDVersion="";
	public String fpr_sign_office="";
	
	/**
	 * Null until a read copies an image block; Read allocates it whenever parsing succeeds,
	 * ReadAll only when its length is above zero.
	 */
	public byte[] photo;
	public byte[] finger;

	/**
	 * 获取照片信息
	 */
	public Bitmap getPhotoBitmap(){
		// Decoding runs on every call; the Bitmap is not kept.
		if(photo != null){
			return WltDec.decodeToBitmap(photo);
		}
		return null;
	}
	/**
	 * 获取指纹信息
	 */
	public Bitmap getFingerBitmap(){
		if(finger != null){
			return WltDec.decodeToBitmap(finger);
		}
		return null;
	}
	/**
	 * 证件信息
	 * @return 证件信息字符窜
	 */
	@Override
	public String toString() {
		String show="";
		switch (type) {
			case -1:
				show ="未识别到证件";
				break;
			case 0:
				// nation_str is followed by 族 even when it is empty for an unknown code.
				show = "证件类型:居民身份证"
						+"\n\n"+"姓名:"+name
						+'\n'+"性别:"+sex
						+'\n'+"民族:"+nation_str+"族"
						+'\n'+"出生日期:"+birth_year+"-"+birth_month+"-"+birth_day
						+'\n'+"住址:"+address
						+'\n'+"公民身份号码:"+id_num
						+'\n'+"签发机关:"+sign_office
						+'\n'+"有效期起始日期:"+useful_s_date_year+"-"+useful_s_date_month+"-"+useful_s_date_day
						+'\n'+"有效期截止日期:"+useful_e_date_year+"-"+useful_e_date_month+"-"+useful_e_date_day
						+'\n';
				break;
			case 1:
					show = "证件类型:港澳台居民居住证"
							+"\n\n"+"姓名:"+gat_name			
							+'\n'+"性别:"+gat_sex
							+'\n'+"出生日期:"+gat_birth_year+"-"+gat_birth_month+"-"+gat_birth_day
							+'\n'+"住址:"+gat_address
							+'\n'+"公民身份号码:"+gat_id_num
							+'\n'+"签发机关:"+gat_sign_office
							+'\n'+"有效期起始日期:"+gat_useful_s_date_year+"-"+gat_useful_s_date_month+"-"+gat_useful_s_date_day
							+'\n'+"有效期截止日期:"+gat_useful_e_date_year+"-"+gat_useful_e_date_month+"-"+gat_useful_e_date_day
							+'\n'+"通行证号码:"+gat_pass_num
							+'\n'+"签发次数:"+gat_issues_num
							+'\n';
				break;
			case 2:
					show = "证件类型:外国人永久居留证"
							+"\n\n"+"姓名:"+fpr_name			
							+'\n'+"中文名:"+fpr_chn_name
							+'\n'+"性别:"+fpr_sex
							+'\n'+"出生日期:"+fpr_birth_year+"-"+fpr_birth_month+"-"+fpr_birth_day
							+'\n'+"国籍代码:"+fpr_nation_str
							+'\n'+"证件号码:"+fpr_id_num
							+'\n'+"有效期起始日期:"+fpr_useful_s_date_year+"-"+fpr_useful_s_date_month+"-"+fpr_useful_s_date_day
							+'\n'+"有效期截止日期:"+fpr_useful_e_date_year+"-"+fpr_useful_e_date_month+"-"+fpr_useful_e_date_day
							+'\n'+"证件版本号:"+fpr_IDVersion
							+'\n'+"受理机关代码:"+fpr_sign_office
							+'\n';
				break;
			// Any type outside -1 to 2 yields an empty string.
			default:
				break;
		}
		return show;
	}
}
