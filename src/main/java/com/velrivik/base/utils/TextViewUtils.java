/*
 * Static helpers for text widgets: they attach compound drawables, style ranges or keyword matches
 * with size, colour, bold and click spans, whitelist typed characters, format an 11-digit phone
 * number, tie a delete button's visibility to focus, and build fill-after animations. No state is
 * shared between methods. The two checkLegalCharacters overloads test one character at a time and
 * are the rule behind setPasswordVisible's input filter and behind the inputNameChect and
 * inputPasswordChect clean-up passes, which rewrite an EditText's text. Spannable helpers return a
 * new span-carrying copy, except matchClickableString, which styles and returns the
 * SpannableString it is given.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivik.base.view.NoUnderLineSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 描述：文本控件工具类
 * <p>
 */
public class TextViewUtils {

    /**
     * 给TextView添加图片(按照顺时针排序)
     *
     * @param context 上下文
     * @param textView 文本控件
     * @param startDrawable 左侧图片资源
     * @param topDrawable 上方图片资源
     * @param endDrawable 右侧图片资源
     * @param bottomDrawable 下方图片资源
     */
    public static void setTextViewDrawable(Context context, TextView textView,
                                            int startDrawable, int topDrawable, int endDrawable, int bottomDrawable) {
        // A null context returns before anything is set; textView itself is not checked and must
        // be non-null.
        if (context == null) {
            return;
        }
        Drawable startDrawableTmp = null;
        // Only positive resource ids are loaded, so 0 leaves that side null and clears any
        // drawable already there. Bounds are set by hand because setCompoundDrawablesRelative uses
        // each drawable's current bounds, and a freshly loaded drawable would otherwise draw at
        // zero size.
        if (startDrawable > 0) {
            startDrawableTmp = context.getResources().getDrawable(startDrawable);
            startDrawableTmp.setBounds(0,0,startDrawableTmp.getIntrinsicWidth(),startDrawableTmp.getIntrinsicHeight());
        }
        Drawable endDrawableImg = null;
        if (endDrawable > 0) {
            endDrawableImg = context.getResources().getDrawable(endDrawable);
            endDrawableImg.setBounds(0,0,endDrawableImg.getIntrinsicWidth(),endDrawableImg.getIntrinsicHeight());
        }

        Drawable topDrawableImg = null;
        if (topDrawable > 0) {
            topDrawableImg = context.getResources().getDrawable(topDrawable);
            topDrawableImg.setBounds(0,0,topDrawableImg.getIntrinsicWidth(),topDrawableImg.getIntrinsicHeight());
        }

        Drawable bottomDrawableImg = null;
        if (bottomDrawable > 0) {
            bottomDrawableImg = context.getResources().getDrawable(bottomDrawable);
            bottomDrawableImg.setBounds(0,0,bottomDrawableImg.getIntrinsicWidth(),bottomDrawableImg.getIntrinsicHeight());
        }
        // Start and end follow the layout direction, so in a right-to-left layout the start
        // drawable sits on the right.
        textView.setCompoundDrawablesRelative(startDrawableTmp, topDrawableImg, endDrawableImg, bottomDrawableImg);
    }

    /**
     * Sizes are in dip. Text before startPos keeps its size, [startPos, endPos) gets sizeOne and
     * the rest gets sizeTwo; for "12.5元" with 0 and 4, "12.5" gets sizeOne and "元" sizeTwo. An
     * endPos past the string's length makes setSpan throw.
     */
    public static Spannable fmortStringSize(String str, int startPos, int endPos, int sizeOne, int sizeTwo, boolean breakString) {
        Spannable spannable = new SpannableString(str);
        if (startPos < 0 | endPos < 0 || startPos > endPos || TextUtils.isEmpty(str))
            return spannable;
        spannable.setSpan(new AbsoluteSizeSpan(sizeOne, true), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(sizeTwo, true), endPos, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    /**
     * 根据字符串中指定范围的关键字，重新设置字体色号
     */
    public static Spannable fmortStringColor(String str, int startPos, int endPos, int colorOne, int colorTwo) {
        Spannable spannable = new SpannableString(str);
        // Unlike the size variant, an empty range (startPos equal to endPos) is rejected here and
        // the text comes back unstyled.
        if (startPos < 0 || endPos < 0 || startPos >= endPos || TextUtils.isEmpty(str)) {
            return spannable;
        }
        spannable.setSpan(new ForegroundColorSpan(colorOne), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colorTwo), endPos, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Colour i goes on character i. For "ABC" with two colours, A and B are coloured and C keeps
     * the widget colour; surplus colours are ignored. colors must be non-null whenever str is
     * non-empty.
     */
    public static Spannable fmortStringColor(String str, int[] colors) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(str);
        if (!TextUtils.isEmpty(str)) {
            int colorLength = str.length() > colors.length ? colors.length : str.length();
            for (int i = 0; i < colorLength; i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                spannableBuilder.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableBuilder;
    }

    /**
     * With all false a character passes if it is a digit, an ASCII letter or a CJK ideograph in
     * U+4E00–U+9FA5. With all true it passes if it is a digit, an ASCII letter or one of the
     * listed punctuation marks, so spaces and CJK fail. An empty string returns true.
     */
    public static boolean checkLegalCharacters(String str, boolean all) {
        Pattern p = Pattern.compile("[0-9]*");
        Pattern p2 = Pattern.compile("[a-zA-Z]");
        Pattern p3 = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = null, m2 = null, m3 = null;
        for (int i = 0; i < str.length();) {
            // Characters are tested one UTF-16 unit at a time, so each half of a surrogate pair,
            // such as an emoji, fails every pattern.
            String exchange = str.substring(i, i + 1);
            m = p.matcher(exchange);
            m2 = p2.matcher(exchange);
            if (!all) {
                m3 = p3.matcher(exchange);
                if (!m.matches() && !m2.matches() && !m3.matches()) {
                    return false;
                }
            } else {
                if (!m.matches() && !m2.matches() && !"`~!@#$%^&*()-_=+,.;':|><?".contains(exchange)) {
                    return false;
                }

            }
            i++;
        }
        return true;
    }

    public static void setPasswordVisible(EditText editText, boolean isVisible, int limit)
    {

        if (isVisible){
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor at the end of the current text after the display mode changes.
        editText.setSelection(editText.getText().length());
        // Replaces every filter already on the field. If any character in an inserted chunk fails
        // the all-true whitelist, the whole chunk is dropped: pasting "ab c" inserts nothing
        // because of the space. Returning null accepts the chunk unchanged.
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(limit), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
                for (int i=start; i<end;i++){
                    if (!TextViewUtils.checkLegalCharacters(Character.toString(source.charAt(i)), true)){
                        return "";
                    }
                }
                return null;
            }
        } });
    }

    /**
     * The caller chooses which punctuation is allowed, and isCheckChina adds the CJK range.
     * specialCharacter is read only when a character is neither a digit nor a letter (nor CJK,
     * when checked), and a null value then throws.
     */
    public static boolean checkLegalCharacters(String str, String specialCharacter, boolean isCheckChina) {
        Pattern p = Pattern.compile("[0-9]*");
        Pattern p2 = Pattern.compile("[a-zA-Z]");
        Pattern p3 = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = null, m2 = null, m3 = null;
        for (int i = 0; i < str.length();) {
            String exchange = str.substring(i, i + 1);
            m = p.matcher(exchange);
            m2 = p2.matcher(exchange);
            if (isCheckChina) {
                m3 = p3.matcher(exchange);
                if (!m.matches() && !m2.matches() && !m3.matches() && !specialCharacter.contains(exchange)) {
                    return false;
                }
            } else {
                if (!m.matches() && !m2.matches() && !specialCharacter.contains(exchange)) {
                    return false;
                }

            }
            i++;
        }
        return true;
    }

    public static void inputNameChect(EditText editText, Editable source, String specialCharacter, boolean isCheckChina) {
        // The cursor moves back one place for every character removed. "ab#c" with the cursor at 4
        // becomes "abc" with the cursor at 3.
        int lastPosition = editText.getSelectionEnd();
        if (source != null) {
            StringBuilder sbString = new StringBuilder();
            for (int i = 0; i < source.length(); i++) {
                String everyStr = String.valueOf(source.charAt(i));
                if (TextViewUtils.checkLegalCharacters(everyStr, specialCharacter, isCheckChina)) {
                    sbString.append(everyStr);
                } else {
                    lastPosition--;
                }
            }
            // setText replaces the whole content, so spans or composing state on the old text are
            // not kept.
            editText.setText(sbString.toString());
            // When the adjusted position is 0 or less, the cursor is left where setText puts it.
            if (lastPosition > 0)
                editText.setSelection(lastPosition);
        }
    }
    /**
     * Keeps only characters that pass the all-true whitelist and leaves the cursor at the end of
     * the cleaned text.
     */
    public static void inputPasswordChect(EditText editText, Editable source)
    {
        if (source != null) {
            StringBuilder sbString = new StringBuilder();
            for (int i = 0; i < source.length(); i++) {
                String everyStr = String.valueOf(source.charAt(i));
                if (TextViewUtils.checkLegalCharacters(everyStr, true)) {
                    sbString.append(everyStr);
                }
            }
            editText.setText(sbString.toString());
            editText.setSelection(sbString.length());
        }
    }
    
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // Requires exactly 11 digits: a prefix from 13x, 15x other than 154, 18 followed by 0, 2,
        // 3 or 5–9, 17 followed by 0–8, or 147, and then 8 more digits. "13812345678" matches and
        // "15412345678" does not. A null str throws.
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 使得搜索字匹配特定字符串
     *
     * @param color     高亮颜色
     * @param str       原字符串
     * @param needBold  是否加粗
     * @param oriInputs 要匹配的关键字
     * @param spans     每个关键字对应的样式
     */
    public static SpannableString matcherSearchTitle(int color, String str, boolean needBold,
                                                     String[] oriInputs, NoUnderLineSpan[] spans) {
        SpannableString spannableString = new SpannableString(
                str);

        // Matching is case-sensitive. When spans is non-null it needs at least as many entries as
        // oriInputs, because spans[i] goes with keyword i. Overlapping keywords are each styled.
        for (int i = 0; i < oriInputs.length; i++) {
            if (!TextUtils.isEmpty(oriInputs[i])) {
                // Each keyword is matched as literal text, so characters such as "." or "(" do
                // not act as regex syntax.
                Pattern pattern = Pattern.compile(Pattern.quote(oriInputs[i]));

                Matcher matcher = pattern.matcher(spannableString);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    if (needBold) {
                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(span, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (null != spans)
                        spannableString.setSpan(spans[i], start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
            }

        }

        return spannableString;
    }

    /**
     * 把指定的字符串变成可点击的链接
     *
     * @param str        原字符串
     * @param listeners  点击事件
     */
    public static SpannableString matchClickableString(SpannableString str, ClickableSpan... listeners){
        // Each ClickableSpan's toString() supplies the text it attaches to, so callers must
        // override toString to return that text.
        String mStr = "";
        for (int i=0; i < listeners.length; i++){
            // The text of each listener's toString() is searched for as literal text. Empty
            // results are skipped.
            mStr = listeners[i].toString();
            if (TextUtils.isEmpty(mStr)) continue;
            Pattern pattern = Pattern.compile(Pattern.quote(mStr));
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                str.setSpan(listeners[i], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return str;
    }

    /**
     * 格式化手机号
     */
    public static String fomrtPhone(CharSequence s) {
        // Formats digits as 3-4-4 with spaces: "13812345678" becomes "138 1234 5678". Spaces are
        // dropped except at indexes 3 and 8, so already formatted input is not spaced twice.
        // Tracing "1381": "138" is copied, the fourth character makes the length 4, and a space
        // goes in before it, giving "138 1". A null argument throws.
        if (s.length() == 0) {
            return s.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9)
                            && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            return sb.toString();
        }
    }

    public static void editTextWithDelBtnHanld(final EditText editText, final View bt_del,
                                               final TextWatcher textWatcher) {

        // A one-element array lets the anonymous listeners share and update the focus flag. It
        // starts false, so a text change before any focus event hides the button.
        final boolean[] hasFocus = {false};
        // Replaces any focus listener already on the field: the button is visible only while the
        // field has focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focused) {
                hasFocus[0] = focused;
                if (!focused) {
                    bt_del.setVisibility(View.GONE);
                } else {
                    bt_del.setVisibility(View.VISIBLE);
                }
            }
        });

        // The caller's watcher runs first. After each change the button is set again from the
        // focus flag, so it shows even when the text is empty.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                if (null != textWatcher)
                    textWatcher.beforeTextChanged(text, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (null != textWatcher)
                    textWatcher.onTextChanged(text, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != textWatcher)
                    textWatcher.afterTextChanged(editable);
                if (!hasFocus[0]) {
                    bt_del.setVisibility(View.GONE);
                } else {
                    bt_del.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static Animation getTranslateAnimation(float fromYDelta, float toYDelta, int duration,
                                                  Interpolator interpolator) {
        // Moves only vertically, in fractions of the parent's height: fromYDelta 1f and toYDelta
        // 0f slide the view up from one parent-height below.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromYDelta,
                Animation.RELATIVE_TO_PARENT, toYDelta);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillEnabled(true);
        // With fill enabled and fill-after on, the view keeps being drawn at the end position; its
        // layout position does not change.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(interpolator);
        return translateAnimation;
    }

    public static Animation getAlphaAnimation(float fromAlpha, float toAlpha, int duration) {
        // Fill-after keeps the final alpha once the animation ends, for example a fade from 1f to
        // 0f stays invisible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }
}
