package com.velrivik.tsmart.user.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivik.tsmart.user.R;

/**
 * Entry of an SMS verification code: the code field (CODE_LENGTH digits; a full code calls the
 * complete callback) and under it the resend countdown, which turns into a "resend" link when it
 * ends or is finished.
 */
public class CustomSmsCode extends LinearLayout {
    private static final int CODE_LENGTH = 6;
    private static final long COUNT_DOWN_MS = 60_000;

    private final EditText input;
    private final TextView countDown;
    private CountDownTimer timer;
    private OnSendSmsCodeListener onSendSmsCodeListener;
    private onCompleteCallback completeCallback;

    public CustomSmsCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at CODE_LENGTH, so longer pasted text is cut to 6 digits.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setHint(R.string.user_sms_code_hint);
        countDown = new TextView(context);
        addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(countDown, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the length reaches 6; deleting a digit and typing it again calls
                // it again.
                if (s.length() == CODE_LENGTH && completeCallback != null) {
                    completeCallback.onComplete();
                }
            }
        });
        // Resending is offered only while no countdown runs.
        countDown.setOnClickListener(v -> {
            if (!isCountDown() && onSendSmsCodeListener != null) {
                onSendSmsCodeListener.onSendCode();
            }
        });
        // The view starts with no timer and the resend text.
        finishCount(true);
    }

    /** Starts the countdown after a code was sent. */
    public void startCount() {
        // A running timer is cancelled first, so two never tick together; false keeps the old text
        // until the first tick.
        finishCount(false);
        timer = new CountDownTimer(COUNT_DOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59,001 ms left shows 60 and 1 ms shows 1, so 0 never appears before
                // onFinish.
                countDown.setText(getContext().getString(R.string.user_sms_code_count_down, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                finishCount(true);
            }
        }.start();
    }

    /** Stops the countdown; with resend, the code can be asked for again at once. */
    public void finishCount(boolean resend) {
        // A null timer means no countdown; isCountDown and the resend click rely on that.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (resend) {
            countDown.setText(R.string.user_sms_code_resend);
        }
    }

    public boolean isCountDown() {
        return timer != null;
    }

    public String getPhoneCode() {
        return input.getText().toString();
    }

    public void setOnSendSmsCodeListener(OnSendSmsCodeListener listener) {
        onSendSmsCodeListener = listener;
    }

    public void setOnCompleteCallback(onCompleteCallback callback) {
        completeCallback = callback;
    }

    public interface OnSendSmsCodeListener {
        void onSendCode();
    }

    public interface onCompleteCallback {
        void onComplete();
    }
}
