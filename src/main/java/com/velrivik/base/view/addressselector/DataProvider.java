package com.velrivik.base.view.addressselector;

import java.util.List;

/**
 * Gives the selector the items of a level: currentDeep is the level (0 = top), preId the id of the
 * item picked on the level above (0 for the top level). Answer through the receiver, on the main
 * thread.
 */
public interface DataProvider {

    void provideData(int currentDeep, int preId, DataReceiver receiver);

    interface DataReceiver {
        /**
         * Null or empty data ends the selection at that level.
         */
        void send(List<ISelectAble> data);
    }
}
