/*
 * Wraps an EditText inside a TextInputLayout and adds a clear button and a show/hide password
 * button, all configured from XML attributes. The constructor reads the attributes into fields and
 * inflates the layout; init then applies those fields to the child views and wires the listeners,
 * so every field init reads must be set before it runs. A text watcher and a focus listener
 * together keep the clear button visible only while the field has focus and holds text. The length
 * limit is enforced either by an InputFilter or, when overflow should be reported, by truncating
 * in the watcher and showing a toast.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.velrivik.base.R;
import com.velrivik.base.utils.DensityUtil;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.utils.TextViewUtils;

import java.lang.reflect.Field;

/**
 * 带清空按钮和密码显示切换的输入框
 */
public class InputLayoutView extends RelativeLayout {
    private int inputType;//输入框类型,1、2为数字输入框，3为密码输入框，4为禁止特殊字符的输入框
    public EditText input;
    private TextInputLayout layoutInput;
    private ConstraintLayout llInputLayout;
    private String iHint;
    private String iText;
    private float iTextSize;
    private int iTextColor;
    private int iHintColor;
    private int imeOptions;
    private int maxLength;//文本最大长度
    private boolean isMaxLengthHint;//超出长度时是否提示，false时直接限制长度
    private Drawable deleteBackground;
    private Drawable passwordBackground;
    private int textCursorDrawable;//光标样式
    private boolean iDefaultPWD;
    /**
     * Whether the password is currently shown as plain text; it starts false and each click on the
     * toggle icon flips it.
     */
    private boolean isShow;

    public InputLayoutView(Context context) {
        this(context, null);
    }

    public InputLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Values come from the attributes, or from the same defaults when attrs is null: 17sp text
     * size converted to pixels, the normal and hint text colours, no IME action (-1) and a
     * 150-character limit.
     */
    public InputLayoutView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputLayoutView);
            inputType = ta.getInt(R.styleable.InputLayoutView_inputType, 0);//默认为普通输入框
            iHint = ta.getString(R.styleable.InputLayoutView_iHint);
            iText = ta.getString(R.styleable.InputLayoutView_iText);
            imeOptions = ta.getInt(R.styleable.InputLayoutView_imeOptions, -1);
            iTextSize = ta.getDimension(R.styleable.InputLayoutView_iTextSize, DensityUtil.sp2px(context, 17));
            iTextColor = ta.getColor(R.styleable.InputLayoutView_iTextColor, getResources().getColor(R.color.color_text_normal));
            iHintColor = ta.getColor(R.styleable.InputLayoutView_iHintColor, getResources().getColor(R.color.color_text_hint));
            maxLength = ta.getInt(R.styleable.InputLayoutView_iMaxLength, 150);
            isMaxLengthHint = ta.getBoolean(R.styleable.InputLayoutView_iMaxLengthHint, false);
            deleteBackground = ta.getDrawable(R.styleable.InputLayoutView_deleteBackground);
            passwordBackground = ta.getDrawable(R.styleable.InputLayoutView_passwordTogDrawable);
            iDefaultPWD = ta.getBoolean(R.styleable.InputLayoutView_iDefaultPWD, false);
            // A zero or negative limit would make LengthFilter reject every insertion, so it falls
            // back to 150.
            if (maxLength < 1) {
                maxLength = 150;
            }
            ta.recycle();
        } else {
            imeOptions = -1;
            iTextSize = DensityUtil.sp2px(context, 17);
            iTextColor = getResources().getColor(R.color.color_text_normal);
            iHintColor = getResources().getColor(R.color.color_text_hint);
            maxLength = 150;
        }
        // Inflated without attaching so that init can fill in the views first; the view is added
        // to this layout afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.view_inputlayout, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        input = view.findViewById(R.id.et_input);
        layoutInput = view.findViewById(R.id.layout_input_password);
        llInputLayout = view.findViewById(R.id.input_layout_ll);
        ImageView imgDelete = view.findViewById(R.id.iv_delete);
        ImageView imgPwd = view.findViewById(R.id.iv_password);
        layoutInput.setHint(iHint);
        input.setHintTextColor(iHintColor);
        input.setTextColor(iTextColor);
        //设置最大长度
        if (!isMaxLengthHint) {
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength) {
                    }});
        }
        // The size is already in pixels from sp2px or getDimension, so PX units keep it from being
        // scaled a second time.
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
        if (deleteBackground != null) {
            imgDelete.setBackground(deleteBackground);
        }
        if (passwordBackground != null) {
            imgPwd.setBackground(passwordBackground);
            imgPwd.setSelected(true);
        }
        if (textCursorDrawable != 0) {
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(input, textCursorDrawable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // 0, the default, matches no case and keeps the input type from the layout. Types 1 and 2
        // both get plain digits; 3 masks the text, shows the toggle icon and disables long press;
        // 4 replaces the filter array set above.
        switch (inputType) {
            case 1:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgPwd.setVisibility(VISIBLE);
                input.setLongClickable(false);
                break;
            case 4:
                // This array always includes a LengthFilter, even when isMaxLengthHint is true, so
                // for type 4 extra characters are dropped silently and the watcher's truncation
                // and toast do not come into play.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Each character of the inserted range is checked on its own against the
                        // listed symbols. One rejected character discards the whole insertion by
                        // returning an empty string, while null keeps the source as typed; for
                        // example pasting "ab#c" is dropped entirely if '#' fails the check.
                        for (int i = start; i < end; i++) {
                            boolean isAllow = TextViewUtils.checkLegalCharacters(Character.toString(source.charAt(i)), "`~!@#$%^&*()_-+={}[]:;\"\'\\|<>,.?/", false);
                            if (!isAllow) {
                                return "";
                            }
                        }
                        return null;
                    }
                }});
                break;
        }
        // -1, meaning the attribute is absent, leaves the IME action unchanged; 0 maps to Next and
        // 1 to Done.
        switch (imeOptions) {
            case 0:
                input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case 1:
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            default:
                break;
        }
        // Set after the filters, so text given in XML is limited by them as well.
        input.setText(iText);
        imgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        imgPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between masked and plain display; the cursor is then moved to the end
                // so it stays after the last character once the display changes.
                if (isShow) {
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgPwd.setSelected(false);
                } else {
                    input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgPwd.setSelected(true);
                }
                input.setSelection(input.length());
                isShow = !isShow;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit; INVISIBLE rather than GONE keeps the icon's space in
                // the layout.
                if (s.length() > 0 && input.hasFocus()) {
                    imgDelete.setVisibility(VISIBLE);
                } else {
                    imgDelete.setVisibility(INVISIBLE);
                }
                // Example with maxLength 150: pasting to reach 160 characters resets the text to
                // its first 150, puts the cursor at 150 and shows the limit toast. The nested
                // setText re-enters this method, but with length 150 it stops there.
                if (isMaxLengthHint) {
                    if (s.length() > maxLength) {
                        input.setText(s.toString().substring(0, maxLength));
                        input.setSelection(maxLength);
                        SingleToast.show(getContext(), getContext().getString(R.string.common_input_up_limit));
                    }
                }
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (input.getText().length() > 0 && hasFocus) {
                    imgDelete.setVisibility(VISIBLE);
                } else {
                    imgDelete.setVisibility(INVISIBLE);
                }
            }
        });
        // This goes through the overridden setPadding, so it becomes end padding inside the
        // EditText rather than padding on this layout: 88dp for the password type, which shows the
        // toggle icon, and 44dp otherwise.
        if (inputType == 3) {
            setPadding(0, 0, DensityUtil.dip2px(getContext(), 88), 0);
        } else {
            setPadding(0, 0, DensityUtil.dip2px(getContext(), 44), 0);
        }
        // Simulates one toggle click after setup, which with isShow false switches to plain-text
        // display and sets isShow to true.
        if (iDefaultPWD) {
            imgPwd.performClick();
        }
    }


    public String getText() {
        return input.getText().toString();
    }

    public void setText(String s) {
        input.setText(s);
    }

    public void setText(@StringRes int s) {
        input.setText(s);
    }


    public void setHint(String s) {
        layoutInput.setHint(s);
    }

    /**
     * The size is taken in pixels, not sp.
     */
    public void setTextSize(float size) {
        iTextSize = size;
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
    }

    public void setTextColor(int color) {
        iTextColor = color;
        input.setTextColor(iTextColor);
    }

    public void setHintTextColor(int color) {
        iHintColor = color;
        input.setHintTextColor(iHintColor);
    }

    /**
     * 直接返回EditText
     */
    public EditText getInput() {
        return input;
    }

    /**
     * Redirects all padding to the EditText as relative start/end padding, so this container
     * itself gets no padding through this method.
     */
    @Override
    public void setPadding(int start, int top, int end, int bottom) {
        input.setPaddingRelative(start, top, end, bottom);
    }

    public void setEnable(boolean isEnable) {
        input.setEnabled(isEnable);
    }

    public void focus() {
        input.requestFocus();
    }

    //设置最大长度
    public void setMaxLength(int maxLength) {
        // Only existing LengthFilter entries are replaced. If none exists, as when isMaxLengthHint
        // is true and the type is not 4, no filter is added and the new limit only affects the
        // watcher's truncation. Unlike the constructor, values below 1 are not replaced by 150.
        this.maxLength = maxLength;
        InputFilter[] filters = input.getFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) filters[i] = new InputFilter.LengthFilter(maxLength);
        }
        input.setFilters(filters);
    }
    /**
     * After the normal RelativeLayout pass, each child is measured again with this view's own
     * measure specs, so the child's final measured size follows the parent's constraints.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
