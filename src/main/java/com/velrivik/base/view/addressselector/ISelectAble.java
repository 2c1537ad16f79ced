package com.velrivik.base.view.addressselector;

/**
 * An item of one level of the address selector.
 */
public interface ISelectAble {
    String getName();

    /**
     * Passed as preId when the level below is requested.
     */
    int getId();

    Object getArg();
}
