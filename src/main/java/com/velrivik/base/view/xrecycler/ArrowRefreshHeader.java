package com.velrivik.base.view.xrecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;

/**
 * Pull-to-refresh header: the first row of an XRecyclerView. Its visible height follows the pull;
 * pulled past the refresh height and released it stays open at that height while refreshing.
 */
public class ArrowRefreshHeader extends LinearLayout {

    /**
     * The states are ordered: onMove and XRecyclerView test "< STATE_REFRESHING", so NORMAL and
     * RELEASE_TO_REFRESH must stay below REFRESHING, and DONE above it.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final View container;
    private final ProgressBar progressBar;
    private final TextView statusText;
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    private ValueAnimator animator;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container = LayoutInflater.from(context).inflate(R.layout.xrecyclerview_refresh_header, this, false);
        // The container starts at height 0, so the header begins collapsed. Its layout height is
        // the visible height.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        progressBar = container.findViewById(R.id.pb_refresh_header_for_xrecyclerview);
        statusText = container.findViewById(R.id.tv_refresh_header_status_for_xrecyclerview);
        refreshHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        setState(STATE_NORMAL);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                statusText.setText(R.string.xrecycler_release_to_refresh);
                break;
            case STATE_REFRESHING:
                statusText.setText(R.string.xrecycler_refreshing);
                break;
            case STATE_DONE:
                statusText.setText(R.string.xrecycler_refresh_done);
                break;
            default:
                statusText.setText(R.string.xrecycler_pull_to_refresh);
                break;
        }
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        // Clamped at 0, so pushing up past closed never gives a negative height.
        container.getLayoutParams().height = Math.max(0, height);
        container.requestLayout();
    }

    /**
     * Follows the finger while not refreshing.
     */
    public void onMove(float delta) {
        // While collapsed, only a downward delta opens the header. Upward moves leave it at 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            // While refreshing or done, the pull changes the height but not the status text.
            if (state < STATE_REFRESHING) {
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * On release: starts refreshing when pulled far enough. Returns whether a refresh started.
     */
    public boolean releaseAction() {
        boolean start = false;
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            start = true;
        }
        // State is read after the possible setState. A refresh that is already running settles
        // back to refreshHeight, and anything else collapses.
        smoothScrollTo(state == STATE_REFRESHING ? refreshHeight : 0);
        return start;
    }

    /**
     * Shows the header open and refreshing, as when refresh is started from code.
     */
    public void showRefreshing() {
        setState(STATE_REFRESHING);
        smoothScrollTo(refreshHeight);
    }

    public void refreshComplete() {
        if (state == STATE_REFRESHING) {
            setState(STATE_DONE);
        }
        smoothScrollTo(0);
    }

    private void smoothScrollTo(final int height) {
        if (animator != null) {
            // A running animation is cancelled first, so two animators never drive the height at
            // once.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
                // Only a finished collapse resets the state. For example, DONE turns back into
                // NORMAL once the height reaches 0.
                if (height == 0 && getVisibleHeight() == 0 && state != STATE_REFRESHING) {
                    setState(STATE_NORMAL);
                }
            }
        });
        animator.start();
    }
}
