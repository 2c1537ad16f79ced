package com.velrivik.airConditionLib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.velrivik.airConditionLib.R;
import com.velrivik.airConditionLib.view.rangeSeekBar.OnRangeChangedListener;
import com.velrivik.airConditionLib.view.rangeSeekBar.RangeSeekBar;

/**
 * 通用控制布局，功能根据type灵活切换
 */
public class LayoutForAcControl extends ConstraintLayout {
    /**
     * Values of the layout_type attribute; any other value leaves every child at its inflated
     * visibility because the switch in init has no default action.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SWITCH = 1;
    private static final int TYPE_SEEKBAR = 2;
    private ImageView right_arrow;
    private Switch swRight;
    private TextView tvValueRight;
    private TextView tvValueLeft;
    private RangeSeekBar seekBar;
    private OnOptionSelectedListener optionSelectedListener;
    private ImageView ivIcon;
    private TextView tvOperationName;
    private CharSequence[] options;
    private int layoutType = 0;

    @DrawableRes
    private int iconRes;
    @DrawableRes
    private int switchDrawableRes;
    private String operationName;
    private String valueText;


    public interface OnOptionSelectedListener {
        void selected(int position);
    }

    public LayoutForAcControl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AcControlLayout);
            // -1 marks "no icon"; init skips setImageResource when it sees it.
            iconRes = attributes.getResourceId(R.styleable.AcControlLayout_icon_drawable, -1);
            operationName = attributes.getString(R.styleable.AcControlLayout_name_text);
            valueText = attributes.getString(R.styleable.AcControlLayout_value_text);
            // The tick labels come from the RangeSeekBar styleable index, not from
            // AcControlLayout, so they are read at that index inside this view's attribute set.
            options = attributes.getTextArray(R.styleable.RangeSeekBar_rsb_tick_mark_text_array);
            // -1 means keep the platform track and thumb; any other id replaces both with a single
            // background.
            switchDrawableRes = attributes.getResourceId(R.styleable.AcControlLayout_switch_drawable, -1);
            layoutType = attributes.getInt(R.styleable.AcControlLayout_layout_type, TYPE_TEXT);
            attributes.recycle();
        }
        // attachToRoot is false so that init can resolve the children on the inflated root before
        // it is added to this layout.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_for_ac_control, this, false);
        // init must run after the attributes are read, because it applies iconRes, options and
        // layoutType, which are only set above.
        init(inflate);
        addView(inflate);

    }

    public LayoutForAcControl(@NonNull Context context) {
        this(context, null);
    }

    public LayoutForAcControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(View view) {
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        tvOperationName = (TextView) view.findViewById(R.id.tv_operation_name);
        swRight = (Switch) view.findViewById(R.id.sw_right);
        tvValueLeft = (TextView) view.findViewById(R.id.tv_value_left);
        tvValueRight = (TextView) view.findViewById(R.id.tv_value_right);
        right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
        seekBar = (RangeSeekBar) view.findViewById(R.id.seekbar);
        //设置布局
        switch (layoutType) {
            case TYPE_TEXT:
                right_arrow.setVisibility(VISIBLE);
                tvValueRight.setVisibility(VISIBLE);
                swRight.setVisibility(GONE);
                seekBar.setVisibility(GONE);
                tvValueLeft.setVisibility(GONE);
                break;
            case TYPE_SWITCH:
                right_arrow.setVisibility(GONE);
                tvValueRight.setVisibility(GONE);
                swRight.setVisibility(VISIBLE);
                seekBar.setVisibility(GONE);
                tvValueLeft.setVisibility(GONE);
                break;
            case TYPE_SEEKBAR:
                right_arrow.setVisibility(GONE);
                tvValueRight.setVisibility(GONE);
                swRight.setVisibility(GONE);
                seekBar.setVisibility(VISIBLE);
                tvValueLeft.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        //设置默认值
        if (iconRes != -1) {
            ivIcon.setImageResource(iconRes);
        }
        if (switchDrawableRes != -1) {
            // Track and thumb are cleared so that only the background drawable shows as the
            // switch.
            swRight.setTrackDrawable(null);
            swRight.setThumbDrawable(null);
            swRight.setBackgroundResource(switchDrawableRes);
        }
        if (operationName != null) {
            tvOperationName.setText(operationName);
        }
        if (valueText != null) {
            setValueText(valueText);
        }
        if (options != null) {
            setSeekBarOptions(options);
        }
        //seekbar 展示监听
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (options == null || !isFromUser) {
                    return;
                }
                // Maps the progress to a slot index. With max 100 and 4 options each slot is 25
                // wide, so a left value of 60 gives 2. The clamp below only runs when a listener
                // is set.
                int selected = (int) (leftValue / (view.getMaxProgress() / options.length));
                if (optionSelectedListener != null) {
                    // A left value at the maximum gives options.length (100 / 25 = 4), so it is
                    // clamped to the last index.
                    if (selected > options.length - 1) {
                        selected = options.length - 1;
                    }

                    optionSelectedListener.selected(selected);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * 直接设定TextView的值
     */
    public void setValueText(@StringRes int res) {
        tvValueLeft.setText(res);
        tvValueRight.setText(res);
    }

    /**
     * 直接设定TextView的值
     */
    public void setValueText(@NonNull String content) {
        tvValueLeft.setText(content);
        tvValueRight.setText(content);
    }

    /**
     * 改变seekbar布局属性
     */
    public void setSeekBarOptions(@NonNull CharSequence[] options) {
        this.options = options;
        // n options give n-1 steps, so the ends of the bar line up with the first and last labels.
        seekBar.setSteps(options.length - 1);
        seekBar.setTickMarkTextArray(options);
    }

    /**
     * 改变seekbar布局属性
     */
    public void setSeekBarOptions(@NonNull @StringRes Integer[] options) {
        // Each entry is a string resource id, resolved with the current context so the labels
        // follow the app language.
        CharSequence[] strings = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            strings[i] = getContext().getString(options[i]);
        }
        this.options = strings;
        seekBar.setSteps(options.length - 1);
        seekBar.setTickMarkTextArray(strings);
    }

    /**
     * 设置seekbar选中项
     */
    public void setSeekBarSelected(int position) {
        if (options != null) {
            if (position < options.length) {
                // Step width is max / (n-1). With max 100 and 5 options, position 3 gives 75. A
                // single option divides by zero here, and a negative position is not rejected.
                seekBar.setProgress(seekBar.getMaxProgress() / (options.length - 1) * position);
                // Only the left label is updated. The right label keeps whatever setValueText last
                // set.
                tvValueLeft.setText(options[position]);
            }
        }
    }

    /**
     * 设置开关监听
     */
    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        swRight.setOnCheckedChangeListener(listener);
    }


    /**
     * 设置选择监听
     */
    public void setOptionSelectedListener(OnOptionSelectedListener listener) {
        optionSelectedListener = listener;
    }

    public void setChecked(boolean checked) {
        swRight.setChecked(checked);
    }

    public Boolean getChecked() {
        return swRight.isChecked();
    }

    public int getOptionNum() {
        // Throws if no options were set, either by attribute or through setSeekBarOptions.
        return options.length;
    }

    /**
     * 改变布局可点击状态
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        swRight.setEnabled(enabled);
        if (!enabled) {
            // Disabling greys out both the progress and background colours and switches the thumb
            // drawable. Enabling puts back the on/off colours.
            seekBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.ac_disable_color));
            seekBar.setProgressDefaultColor(ContextCompat.getColor(getContext(), R.color.ac_disable_color));
            seekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.ac_shape_for_seekbar_thumb_disable);
        } else {
            seekBar.setProgressColor(ContextCompat.getColor(getContext(), R.color.ac_on_color));
            seekBar.setProgressDefaultColor(ContextCompat.getColor(getContext(), R.color.ac_off_color));
            seekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.ac_shape_for_seekbar_thumb_normal);
        }
        tvValueRight.setEnabled(enabled);
        tvValueLeft.setEnabled(enabled);
        ivIcon.setEnabled(enabled);
    }
}
