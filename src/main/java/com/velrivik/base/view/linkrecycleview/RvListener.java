package com.velrivik.base.view.linkrecycleview;

/**
 * Item click of an RvAdapter list: the clicked view's id and the adapter position.
 */
public interface RvListener {
    /**
     * id is the row view's id, View.NO_ID when the row has none.
     */
    void onItemClick(int id, int position);
}
