package com.velrivik.base.view.linkrecycleview;

/**
 * Presenter of a linkrecycleview BaseFragment; holds its view while the fragment's view exists.
 */
public abstract class BasePresenter<V> {

    /**
     * Null before attachView and after detachView.
     */
    protected ViewCallback<V> mView;

    public void attachView(ViewCallback<V> view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
