/*
 * Turns a string into a lower-case spelling key for sorting names, one character at a time, with
 * pinyin4j. Characters it knows become pinyin without tones, and the rest are kept but
 * lower-cased, so "A1" gives "a1". The shared FORMAT is configured once in the static block,
 * before any call.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spelling keys for sorting names: Chinese characters become their pinyin.
 */
public class ChnToSpell {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * @param mode 1: the first letter of each character's spelling; otherwise the whole spelling
     * @return the key in lower case; other characters stay as they are
     */
    public static String MakeSpellCode(String str, int mode) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return "";
        }
        for (char c : str.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format is fixed, so this checked exception is rethrown unchecked rather than
                // declared.
                throw new IllegalStateException(e);
            }
            if (spells == null || spells.length == 0) {
                sb.append(Character.toLowerCase(c));
            } else {
                // Only a character's first spelling is used: for ["xing", "hang"], mode 1 adds "x"
                // and other modes add "xing".
                sb.append(mode == 1 ? spells[0].substring(0, 1) : spells[0]);
            }
        }
        return sb.toString();
    }
}
