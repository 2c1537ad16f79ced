package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment with a presenter. Building the view runs: inflate getLayoutId(), initCustomView,
 * initListener, initPresenter (the presenter is attached to this fragment), then getData.
 */
public abstract class BaseFragment<T extends BasePresenter, V> extends Fragment
        implements View.OnClickListener, ViewCallback<V> {

    /** Page shown by showRightPage: the content. */
    public static final int PAGE_CONTENT = 1;

    protected Context mContext;
    protected T mPresenter;
    protected View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set before onCreateView, so every build step can use it.
        mContext = context;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // Runs before initPresenter, so mPresenter isn't set yet at this point; getData runs after
        // the attach.
        initCustomView(mRootView);
        initListener();
        // A null presenter is allowed; the fragment then simply has none.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        getData();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Drops the presenter's reference to the destroyed view.
            mPresenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * Shows the content for PAGE_CONTENT and hides it for any other page.
     */
    protected void showRightPage(int page) {
        if (mRootView != null) {
            // INVISIBLE keeps the content's layout space.
            mRootView.setVisibility(page == PAGE_CONTENT ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initCustomView(View view);

    protected abstract void initListener();

    protected abstract T initPresenter();

    protected abstract void getData();
}
