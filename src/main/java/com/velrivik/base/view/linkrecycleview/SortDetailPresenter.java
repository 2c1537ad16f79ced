package com.velrivik.base.view.linkrecycleview;

/**
 * Presenter of the sorted product list; the fragment builds its list itself.
 */
public class SortDetailPresenter extends BasePresenter<String> {
}
