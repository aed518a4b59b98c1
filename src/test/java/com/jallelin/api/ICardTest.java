/*
 * Checks ID-card reading through ICard against ShadowRskApi, whose card field is the card on the
 * reader, or null for none. The tests cover opening the reader and formatting the SAM id, parsing
 * the card text in three layouts, rejecting bad text and oversized replies, adding the
 * fingerprint, reading a separate address, and ICardInfo's display text and pictures. text builds
 * the card text from offset and string pairs, so each test spells out only the fields it checks.
 */
package com.jallelin.api;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.jallelin.stubs.ShadowRskApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ICardTest {
	/**
	 * Resident layout, as char offsets: name at 0 (15 chars), sex at 15, nation code at 16, birth
	 * date at 18, address at 26, id number at 61, issuing office at 79, and the validity start and
	 * end dates at 94.
	 */
	static final Object[] RESIDENT = {0, "张三", 15, "1", 16, "01", 18, "19900307", 26, "北京市东城区景山前街4号",
			61, "11010119900307123X", 79, "北京市公安局东城分局", 94, "2015010120350101"};

	/** 128 chars of card text as UTF-16LE: spaces, but for the fields given as offset, text, offset, text... */
	public static byte[] text(Object... fields) {
		// 128 chars give 256 bytes in UTF-16LE; a field running past char 128 makes getChars
		// throw.
		char[] chars = new char[128];
		Arrays.fill(chars, ' ');
		for (int i = 0; i < fields.length; i += 2) {
			String s = (String) fields[i + 1];
			s.getChars(0, s.length(), chars, (Integer) fields[i]);
		}
		return new String(chars).getBytes(StandardCharsets.UTF_16LE);
	}

	static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap, so only its width and height matter to the checks.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Before
	public void noCard() {
		// card is static, so each test starts with no card.
		ShadowRskApi.card = null;
	}

	@Test
	public void setUpReaderAndReadSamId() {
		assertEquals(0, ICard.SetPort("/dev/ttyS3"));
		assertEquals(0, ICard.OpenPort());
		assertEquals(0, ICard.Open());
		assertEquals(0, ICard.ResetSAM());
		assertEquals(0, ICard.GetSAM());
		// Year and month as hex, then three little-endian numbers, the last two padded to ten digits.
		ShadowRskApi.samId = new byte[] {0x05, 0x00, 0x01, 0x02, 0x2C, 0x01, 0, 0, 0x39, 0x30, 0, 0,
				0x00, (byte) 0xCA, (byte) 0x9A, 0x3B};
		String[] samId = new String[1];
		assertEquals(0, ICard.ReadSAM(samId));
		// 05 00 and 01 02 print as hex. 2C 01 00 00 is 300, 39 30 00 00 is 12345, padded to
		// 0000012345, and 00 CA 9A 3B is 1000000000.
		assertEquals("0500.0102-300-0000012345-1000000000", samId[0]);
		// A negative number runs to 11 chars and goes unpadded.
		ShadowRskApi.samId[11] = (byte) 0x80;
		// With byte 11 set, the third number becomes 0x80003039, which is -2147483648 + 12345 =
		// -2147471303.
		assertEquals(0, ICard.ReadSAM(samId));
		assertEquals("0500.0102-300--2147471303-1000000000", samId[0]);
		assertEquals(0, ICard.Close());
	}

	@Test
	public void readParsesEachLayoutAndThePhoto() {
		ICardInfo info = new ICardInfo();
		// With no card, Read returns NO_CARD and sets type to -1.
		assertEquals(ShadowRskApi.NO_CARD, ICard.Read(info));
		assertEquals(-1, info.type);

		byte[] photo = png(4, 5);
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), photo, new byte[0], new byte[0]);
		assertEquals(0, ICard.Read(info));
		assertEquals(0, info.type);
		// Fields keep their padding: the 15-char name slot holds 2 chars and then 13 spaces.
		assertEquals("张三" + " ".repeat(13), info.name);
		// Sex code 1 reads as 男, and nation code 01 as 汉.
		assertEquals("男", info.sex);
		assertEquals("汉", info.nation_str);
		assertEquals("1990", info.birth_year);
		// The day is chars 6–7 of 19900307.
		assertEquals("07", info.birth_day);
		assertEquals("11010119900307123X", info.id_num);
		assertEquals("北京市公安局东城分局" + " ".repeat(5), info.sign_office);
		assertEquals("2015", info.useful_s_date_year);
		assertEquals("01", info.useful_e_date_day);
		assertArrayEquals(photo, info.photo);

		// This text has a pass number at 110, an issue count at 119 and J at 124, and Read reports
		// it as type 1, filling the gat_ fields.
		ShadowRskApi.card = new ShadowRskApi.Card(text(0, "陈大文", 15, "2", 18, "19851224", 61, "810000198512240012",
				94, "2019060120290601", 110, "H12345678", 119, "03", 124, "J"), new byte[0], new byte[0], new byte[0]);
		assertEquals(0, ICard.Read(info));
		assertEquals(1, info.type);
		assertEquals("女", info.gat_sex);
		// The month is chars 4–5 of 19851224.
		assertEquals("12", info.gat_birth_month);
		assertEquals("810000198512240012", info.gat_id_num);
		// The end year is the first four chars of the second date, 20290601.
		assertEquals("2029", info.gat_useful_e_date_year);
		assertEquals("H12345678", info.gat_pass_num);
		assertEquals("03", info.gat_issues_num);
		assertEquals(0, info.photo.length);

		ShadowRskApi.card = new ShadowRskApi.Card(text(0, "SMITH JOHN", 60, "9", 61, "USA110079051501", 76, "USA",
				79, "史密斯", 94, "2017051520270515", 110, "19790515", 118, "02", 120, "1100", 124, "I"),
				new byte[0], new byte[0], new byte[0]);
		assertEquals(0, ICard.Read(info));
		assertEquals(2, info.type);
		// The 60-char English name keeps its trailing spaces.
		assertEquals(60, info.fpr_name.length());
		assertEquals("未说明", info.fpr_sex);
		assertEquals("USA110079051501", info.fpr_id_num);
		assertEquals("USA", info.fpr_nation_str);
		assertEquals("05", info.fpr_birth_month);
		assertEquals("02", info.fpr_IDVersion);
		assertEquals("1100", info.fpr_sign_office);
		// Only the group of the card's type is written.
		assertEquals("张三" + " ".repeat(13), info.name);
	}

	@Test
	public void readRejectsABadNationCodeAndOverlongText() {
		ICardInfo info = new ICardInfo();
		// Nation code XX has no name, so Read fails with 0x01.
		ShadowRskApi.card = new ShadowRskApi.Card(text(16, "XX"), new byte[0], new byte[0], new byte[0]);
		assertEquals(0x01, ICard.Read(info));
		// 129 chars do not fit the 128 that the text may hold.
		byte[] overlong = Arrays.copyOf(text(RESIDENT), 258);
		ShadowRskApi.card = new ShadowRskApi.Card(overlong, new byte[0], new byte[0], new byte[0]);
		assertEquals(0x01, ICard.Read(info));
		// A photo running past the reply buffer.
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), new byte[1300], new byte[0], new byte[0]);
		assertEquals(0x01, ICard.Read(info));
		// A rejected read can still leave text fields filled, so the return code has to be checked
		// before info is used.
		assertEquals("汉", info.nation_str);
	}

	@Test
	public void readAllAddsTheFingerprintAndKeepsFieldsForZeroLengths() {
		byte[] photo = png(4, 5);
		byte[] finger = png(3, 3);
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), photo, finger, new byte[0]);
		ICardInfo info = new ICardInfo();
		assertEquals(0, ICard.ReadAll(info));
		assertEquals("汉", info.nation_str);
		assertArrayEquals(photo, info.photo);
		assertArrayEquals(finger, info.finger);

		// A zero-length photo leaves the earlier photo in info, while the three finger bytes
		// replace the old fingerprint.
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), new byte[0], new byte[] {1, 2, 3}, new byte[0]);
		assertEquals(0, ICard.ReadAll(info));
		assertArrayEquals(photo, info.photo);
		assertArrayEquals(new byte[] {1, 2, 3}, info.finger);

		ShadowRskApi.card = null;
		assertEquals(ShadowRskApi.NO_CARD, ICard.ReadAll(info));
	}

	@Test
	public void readAddressFitsItsBuffer() {
		assertEquals(ShadowRskApi.NO_CARD, ICard.ReadAddress());
		byte[] address = "北京市西城区".getBytes(StandardCharsets.UTF_16LE);
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), new byte[0], new byte[0], address);
		String[] read = new String[1];
		// The address comes back decoded from UTF-16LE: 6 chars from 12 bytes.
		assertEquals(0, ICard.ReadAddress(read));
		assertEquals("北京市西城区", read[0]);
		// 96 bytes from offset 6 run past the 100-byte buffer.
		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), new byte[0], new byte[0], new byte[96]);
		assertEquals(0x01, ICard.ReadAddress());
	}

	@Test
	public void showsEachCardTypeAndItsPictures() {
		ICardInfo info = new ICardInfo();
		// An info that was never filled shows a fixed not-recognised message and has no pictures.
		assertEquals("未识别到证件", info.toString());
		assertNull(info.getPhotoBitmap());
		assertNull(info.getFingerBitmap());

		ShadowRskApi.card = new ShadowRskApi.Card(text(RESIDENT), png(4, 5), png(3, 2), new byte[0]);
		ICard.ReadAll(info);
		// toString joins labelled lines, writes dates with dashes (19900307 becomes 1990-03-07)
		// and gives the nation's full name.
		assertTrue(info.toString().startsWith("证件类型:居民身份证\n\n姓名:张三"));
		assertTrue(info.toString().contains("\n民族:汉族\n出生日期:1990-03-07\n"));
		assertTrue(info.toString().contains("\n有效期截止日期:2035-01-01\n"));
		assertEquals(4, info.getPhotoBitmap().getWidth());
		assertEquals(2, info.getFingerBitmap().getHeight());

		// Setting type by hand switches toString to that layout's fields, and unset ones print
		// empty.
		info.type = 1;
		info.gat_pass_num = "H12345678";
		assertTrue(info.toString().startsWith("证件类型:港澳台居民居住证\n\n"));
		assertTrue(info.toString().endsWith("\n通行证号码:H12345678\n签发次数:\n"));
		info.type = 2;
		info.fpr_chn_name = "史密斯";
		assertTrue(info.toString().startsWith("证件类型:外国人永久居留证\n\n姓名:\n中文名:史密斯\n"));
	}
}
