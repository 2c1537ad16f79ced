/*
 * Footer for a loading list that shows a spinner with a hint while more items load, hides itself
 * when a load completes, and shows a no-more state when the data ends. The constructor builds the
 * default layout and hint texts; setProgressStyle, setCustomView and the hint setters adjust it,
 * and setState switches between the three states.
 */
package com.velrivik.base.view.xrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.view.progressindicator.AVLoadingIndicatorView;
import com.velrivik.base.view.progressindicator.SimpleViewSwitcher;

public class LoadingMoreFooter extends LinearLayout {

    /**
     * Looks up the default layout's views; hint texts always go to its text view, even after
     * setCustomView.
     */
    private FooterViewHolder holder;

    /**
     * Values accepted by setState; any other value is ignored.
     */
    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_NO_MORE = 2;

    /**
     * View whose visibility setState toggles: the default container, or the first child of a
     * custom view.
     */
    private View loadMoreContainer;
    private String loadingHint;
    private String noMoreHint;
    private String loadingDoneHint;

    private View containerView;

    public LoadingMoreFooter(Context context) {
        this(context, null);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void initView(Context context) {
        setGravity(Gravity.CENTER);
        // Fixed-height row in the list that fills its width, with the height taken from a
        // dimension resource.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_height)));
        setBackgroundColor(getContext().getResources().getColor(R.color.footer_view_bg_color));
        containerView = LayoutInflater.from(context).inflate(R.layout.xrecyclerview_loading_more_footer, null);
        holder = new FooterViewHolder(containerView);
        loadMoreContainer = holder.llLoadMoreContainer;
        //show loading type
        holder.svsLoadingIcon.setVisibility(GONE);
        holder.pbLoadingIcon.setVisibility(VISIBLE);
        addView(containerView);
        //默认提示语
        loadingHint = (String) getContext().getText(R.string.is_loading);
        noMoreHint = (String) getContext().getText(R.string.loading_footer_no_more);
        loadingDoneHint = (String) getContext().getText(R.string.loading_footer_has_done);
    }


    /**
     * Puts either a system progress bar (style -1) or an indicator with that style id and a fixed
     * grey colour into the switcher; the switcher's visibility is not changed here.
     */
    public void setProgressStyle(int style) {
        // -1 selects the system progress bar
        if (style == -1) {
            holder.svsLoadingIcon.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        } else {
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            holder.svsLoadingIcon.setView(progressView);
        }
    }

    /**
     * Hides the default layout and adds the given group, whose first child becomes the container
     * that setState shows and hides.
     */
    public void setCustomView(ViewGroup viewGroup) {
        if (containerView != null) {
            containerView.setVisibility(GONE);
        }
        addView(viewGroup);
        try {
            this.loadMoreContainer = viewGroup.getChildAt(0);
        } catch (IndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException("the view should have two children,first use to loading,second use to no more");
        }
    }

    /**
     * Returns early when there is no container, for example a custom view without children, since
     * getChildAt then returns null.
     */
    public void setState(int state) {
        if (loadMoreContainer == null) {
            return;
        }
        switch (state) {
            case STATE_LOADING:
                holder.tvIsLoadingText.setText(loadingHint);
                loadMoreContainer.setVisibility(VISIBLE);
                this.setVisibility(View.VISIBLE);
                break;
            // Complete hides the whole footer; the done hint is set but stays unseen until another
            // state shows the footer.
            case STATE_COMPLETE:
                holder.tvIsLoadingText.setText(loadingDoneHint);
                this.setVisibility(View.GONE);
                break;
            case STATE_NO_MORE:
                holder.tvIsLoadingText.setText(noMoreHint);
                loadMoreContainer.setVisibility(GONE);
                this.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the default layout's views found by id; the layout must contain all four ids or the
     * matching fields are null.
     */
    class FooterViewHolder {
        private View contentView;
        private final ProgressBar pbLoadingIcon;
        private final SimpleViewSwitcher svsLoadingIcon;
        private final TextView tvIsLoadingText;
        private final LinearLayout llLoadMoreContainer;

        FooterViewHolder(@NonNull View contentView){
            this.contentView = contentView;
            pbLoadingIcon = this.contentView.findViewById(R.id.pb_loading_icon_for_xrecyclerview);
            svsLoadingIcon = this.contentView.findViewById(R.id.svs_loading_icon_for_xrecyclerview);
            tvIsLoadingText = this.contentView.findViewById(R.id.tv_is_loading_more_text_for_xrecyclerview);
            llLoadMoreContainer = this.contentView.findViewById(R.id.ll_load_more_container_for_recyclerview);
        }
    }
}
