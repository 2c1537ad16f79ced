package com.velrivik.base.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Chinese text to pinyin tokens (the API of Android's HanziToPinyin, on pinyin4j): each Chinese
 * character gives a PINYIN token (upper case, no tone, first reading), a run of other letters or
 * digits one LATIN token; spaces separate tokens and other characters give UNKNOWN tokens.
 */
public class HanziToPinyin3 {
    private static final HanziToPinyin3 INSTANCE = new HanziToPinyin3();
    /**
     * This format is shared by every call and not changed after the constructor.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin3() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives LV.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin3 getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // Both null and "" give an empty list.
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] pinyin = toPinyin(c);
            // Only ASCII letters and digits join a LATIN run. Other letters without pinyin, such
            // as é, become UNKNOWN tokens.
            if (pinyin == null && c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            // Any other character ends the current run first, so "ab中cd" gives LATIN ab, PINYIN
            // ZHONG, LATIN cd.
            addLatin(tokens, latin);
            if (pinyin != null) {
                // Only the first reading is kept for characters that have several.
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
            } else if (c != ' ') {
                tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        // This flushes a run that reaches the end of the input.
        addLatin(tokens, latin);
        return tokens;
    }

    private String[] toPinyin(char c) {
        try {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // An empty array is turned into null, so get() needs to test null only.
            return pinyin == null || pinyin.length == 0 ? null : pinyin;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }
}
