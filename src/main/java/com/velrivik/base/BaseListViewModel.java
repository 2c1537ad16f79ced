package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * View model of a paged list (BaseListActivity, BaseListFragment): loadListData(page) posts the
 * page to listData and records the server's total.
 */
public class BaseListViewModel<T> extends BaseViewModel {
    private final MutableLiveData<List<T>> listData = new MutableLiveData<>();
    private final MutableLiveData<Object> loadDefeat = new MutableLiveData<>();
    private int total;
    /**
     * Ten items per page until a screen sets another size.
     */
    private int pageSize = 10;

    public MutableLiveData<List<T>> getListData() {
        return listData;
    }

    public MutableLiveData<Object> getLoadDefeat() {
        return loadDefeat;
    }

    public int getTotal() {
        return total;
    }

    /**
     * 0 until the first page reports the server's total.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Stored unchecked, so 0 or a negative size is kept as given.
        this.pageSize = pageSize;
    }

    /** Subclasses request the page and call super first. */
    public void loadListData(int pageIndex) {
    }
}
