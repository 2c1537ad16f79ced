package com.velrivik.base.view.addressselector;

import java.util.ArrayList;

/**
 * Told when an item has been picked on every level (or a level came back empty): the picks, top
 * level first.
 */
public interface SelectedListener {
    /**
     * Receives a copy, so changes to it don't reach the selector.
     */
    void onAddressSelected(ArrayList<ISelectAble> selected);
}
