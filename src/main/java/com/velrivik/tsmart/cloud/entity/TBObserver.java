package com.velrivik.tsmart.cloud.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Observable that TBDevice feeds with each data point update: TBDevice calls setTBAttribute with
 * the changed points and then notifyObservers(), which hands those points to every registered
 * java.util.Observer as the argument.
 */
public class TBObserver extends Observable {
    /**
     * Never null: it starts empty, and setTBAttribute puts an empty map in place of null.
     */
    private Map<String, TBAttributeRec> tbAttribute = new HashMap<>(0);

    public TBObserver() {
    }

    /**
     * Stores the changed points and marks this observable as changed, so the following
     * notifyObservers() reaches the observers.
     */
    public synchronized void setTBAttribute(Map<String, TBAttributeRec> tbAttribute) {
        // The map is kept as given, not copied, so later changes to it by the caller reach the
        // observers too.
        this.tbAttribute = tbAttribute == null ? new HashMap<String, TBAttributeRec>(0) : tbAttribute;
        setChanged();
    }

    public synchronized Map<String, TBAttributeRec> getTBAttribute() {
        return tbAttribute;
    }

    /**
     * Notifies the observers with the points of the last setTBAttribute call.
     */
    @Override
    public void notifyObservers() {
        notifyObservers(getTBAttribute());
    }
}
