package net.zenvotro.component.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 表情管理器
 *
 */
public class EmojiManager {
	
	private static final String TAG = EmojiManager.class.getSimpleName(); 
	private Context mContext = WinBase.getApplication();
	private static EmojiManager mInstance;
	
	/** 表情列表 */ 
	private List<Integer> mEmojiList = new ArrayList<Integer>();
	
	/**
	 * 构造函数，加载表情资源
	 */
	private EmojiManager() {
		mEmojiList.add(0x1F60A);
		mEmojiList.add(0x1F60D);
	}
	
	/**
	 * 获取对象
	 * @return
	 */
	public synchronized static EmojiManager getInstance() {
		if(null == mInstance) {
			mInstance = new EmojiManager();
		}
		return mInstance;
	}
	
	/**
	 * update emoji list if you want new emoji
	 * @param codePoint
	 */
	public void addCodePoint(int codePoint) {
		mEmojiList.add(codePoint);
	}
	
	/**
	 * 显示表情图像
	 * @param emoji
	 * @return
	 */
	public SpannableString addEmoji(int emoji) {
		String code = Integer.toHexString(emoji).toLowerCase();
		int resourceId = mContext.getResources().getIdentifier("u" + code,
				"drawable", mContext.getPackageName());
		if (resourceId == 0) {
			resourceId =  R.drawable.component_unknown;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
		bitmap = Bitmap.createScaledBitmap(bitmap, 35, 35, true);
		ImageSpan span = new ImageSpan(mContext,bitmap);
		String emojiStr = getEmojiStringByUnicode(emoji);
		SpannableString spannable = new SpannableString(emojiStr);
		spannable.setSpan(span, 0, emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	/**
	 * 显示表情
	 * @param text
	 * @return
	 */
	public SpannableString showEmoji(String text) {
		SpannableString spannable = new SpannableString(text);
		Resources res = mContext.getResources();
		// show data array
		if(null != text && text.length() > 0) {
			int[] emojis = toCodePointArray(text);
			int index = 0;
			for(int i = 0; i < emojis.length; i++) {
				int emoji  = emojis[i];
				String code = Integer.toHexString(emojis[i]).toLowerCase();
				try {
			        if(mEmojiList.contains(emoji)) {
			        	int resourceId = res.getIdentifier("u" + code,
								"drawable", mContext.getPackageName());
						if (resourceId == 0) {
							resourceId =  R.drawable.component_unknown;
						}
						Drawable drawable = res.getDrawable(resourceId);
			            drawable.setBounds(0, 0, 40, 40);
			            ImageSpan span = new ImageSpan(drawable);
			            if (emojis[i] > 0xFFFF) {
			               spannable.setSpan(span, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			               index += 2;
			            } else {
			               spannable.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			               ++index;
			            }
			        } else {
			        	// supplementary characters occupy two chars
			        	index += Character.charCount(emoji);
			        }
				} catch (Exception e) {
					WinLog.e(e);
					return spannable;
				}
			}
		} else {
			spannable = new SpannableString("");
		}
		return spannable;
	}
	
	/**
	 * Utility method to convert a string to points. It is handy in dealing with the supplementary Unicode characters.
	 * Each supplementary Unicode character is represented by two characters in the String.
	 * Using standard Java String operations can make it hard to work with these as if they were characters.
	 * In Java, the char datatype represent UTF-16 values, which can be surrogates (partial values).
	 * This method converts any surrogates to a full point, so that each element of the codePoints array
	 * represents a full character.
	 * @param str
	 * @return 
	 */
	private int[] toCodePointArray(String str) {
		char[] ach = str.toCharArray();
        int len = ach.length;
        int[] acp = new int[Character.codePointCount(ach, 0, len)];
        int j = 0;
        for (int i = 0; i < len; ) {
          final int cp = Character.codePointAt(ach, i);
          acp[j++] = cp;
          i += Character.charCount(cp);
        }
        return acp;
	}

	/**
	 * convert unicode code point to string
	 * @param unicode
	 * @return
	 */
	public String getEmojiStringByUnicode(int unicode){
		return new String(Character.toChars(unicode));
	}

}
