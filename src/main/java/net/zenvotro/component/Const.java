/*
 * Holds shared constants: request codes, string keys, MECARD field prefixes for building or
 * reading contact QR codes, and image folder paths under the default image directory.
 */
package net.zenvotro.component;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;

public class Const {
	/**
	 * These request codes reuse string resource ids, so they are distinct from each other but are
	 * not small fixed numbers.
	 */
	public static final int LOGIN_REQUEST_CODE = R.string.login_label;
	public static final int REGISTER_REQUEST_CODE = R.string.mmbr_register;
	public static final String COMMON_TREECODE = "commonTreeCode";
	/**
	 * A card starts with "MECARD:" followed by fields such as "N:x" and "TEL:1", separated by ";".
	 */
	public static final String QR_CARD_START = "MECARD:";
	public static final String QR_CARD_VALUE_SPLIT = ";";
	public static final String QR_CARD_NICKNAME = "N:";
	public static final String QR_CARD_TITLLE = "TIL:";
	public static final String QR_CARD_EMAIL = "EMAIL:";
	public static final String QR_CARD_TEL = "TEL:";
	public static final String MMBR_FILE_MD5 = "mmbr.file.md5";
	public static final String QA_SHOW_ANSWER = "qa.answer.show";
	public static final String MMBR_QA_SHARE = "share.qa";
	public static final String CAR_4S_MODEL = "car4s.model";
	public static final String PRE_ORDER_MODEL = "preorder.model";
	public static final String POI_ITEM_SHOW = "poi.item.show";
	public static final String AMS_PIC_LEVEL = "ams.pic.level";
	public static final String AMS_VIEW_MODEL = "ams.model.view";
	public static final String AMS_PIC_MY = "ams.pic.my";
	public static final String GSK_SIGNINREMINDER = "signinreminder";
	public static final String GSK_SIGNINDATE = "signindate";
	public static final String GSK_SIGNINREMINDERDATE = "signinreminderdate";
	public static final String GAME_RESULT = "game_result";
	public static final String BRAND_CODE = "brandCode";
	public static final String NOT_LIMIT = "不限";
	

	/**
	 * Each path ends with File.separator so a file name can be appended directly.
	 */
	public static final String PHOTOWALL_PIC_DIR 	= DirConstants.DEFAULT_IMG_DIR + "photowall" + File.separator;
	public static final String STORE_PIC_DIR 		= DirConstants.DEFAULT_IMG_DIR + "storepic" + File.separator;
}
