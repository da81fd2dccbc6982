package net.zenvotro.winbase.areas;

import android.icu.text.Transliterator;

/**
 * Turns Chinese place names into upper-case pinyin without tones or spaces, e.g. "北京市" gives
 * "BEIJINGSHI", for sorting and first-letter indexes. Other characters pass through, upper-cased.
 */
public class HanziToPinyin {

    private static Transliterator sTransliterator;

    public static synchronized String toPinyin(String hanzi) {
        if (sTransliterator == null) {
            // The name rules read surname-like characters as names do, e.g. "长沙" as CHANG SHA.
            sTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
        }
        return sTransliterator.transliterate(hanzi).replace(" ", "");
    }
}
