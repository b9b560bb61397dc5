/*
 * Builds a lowercase, toneless spelling of the text one character at a time with pinyin4j: a
 * character with readings adds its first reading, any other character is copied unchanged.
 */
package com.valvadex.hitcc.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (first reading, no tones) so that names sort by letter.
 */
public class ToHanyuPinyin {

    public static String converterToSpell(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder spell = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // pinyin4j gives null for characters that are not Chinese, so letters, digits and
                // punctuation reach the append below and are kept as they are.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            spell.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return spell.toString();
    }
}
