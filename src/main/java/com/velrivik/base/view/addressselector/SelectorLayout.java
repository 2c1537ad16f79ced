package com.velrivik.base.view.addressselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Address picker of a fixed number of levels (province, city, area, ...): a row of tabs, one per
 * level reached, over the list of the current level. getNextData asks the DataProvider for a
 * level; picking an item (by tap or select) asks for the next one, and after the last level, or a
 * level that comes back empty, the SelectedListener gets the picks. Tapping a tab shows that
 * level's list again.
 */
public class SelectorLayout {

    private final Context context;
    private final int deep;
    private final View view;
    private final LinearLayout tabs;
    private final View progress;
    private final ListView listView;
    private final ItemAdapter adapter = new ItemAdapter();
    private final ArrayList<ISelectAble> selected = new ArrayList<>();
    /**
     * One slot per level, null until a reply for it arrives. A tab tap reuses a stored slot
     * instead of asking the provider again.
     */
    private final List<List<ISelectAble>> levelData = new ArrayList<>();
    private int currentDeep;
    private DataProvider dataProvider;
    private SelectedListener selectedListener;
    private ReSelecteListener reSelecteListener;

    public SelectorLayout(Context context) {
        // Three levels by default.
        this(context, 3);
    }

    public SelectorLayout(Context context, int deep) {
        this.context = context;
        this.deep = deep;
        view = LayoutInflater.from(context).inflate(R.layout.address_selector, null);
        tabs = view.findViewById(R.id.ll_address_selector_tabs);
        progress = view.findViewById(R.id.pb_address_selector);
        listView = view.findViewById(R.id.lv_address_selector);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(adapter.getItem(position));
            }
        });
        for (int i = 0; i < deep; i++) {
            // Every slot exists up front, so levelData.set(level) in receive always has an index.
            levelData.add(null);
            final int level = i;
            // Tab i is child i of tabs, and updateTabs relies on that index.
            TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.item_address_selector_tab, tabs, false);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reSelect(level);
                }
            });
            tabs.addView(tab);
        }
        // At start only tab 0 shows, with the please-select text.
        updateTabs();
    }

    public View getView() {
        return view;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setReSelectListener(ReSelecteListener reSelecteListener) {
        this.reSelecteListener = reSelecteListener;
    }

    public void setVisibilityProgress(int visibility) {
        progress.setVisibility(visibility);
    }

    public void setListVisibility(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the provider for the items of a level, below the item picked on the level above.
     */
    public void getNextData(final int level) {
        currentDeep = level;
        // Drops the picks at this level and below, and empties the list while the level loads.
        trimSelected(level);
        adapter.setData(null);
        updateTabs();
        // Without a provider the list stays empty and the progress stays hidden.
        if (dataProvider == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // Captured so the reply can be checked against the pick that is still in place.
        final ISelectAble parent = level == 0 ? null : selected.get(level - 1);
        int preId = level == 0 ? 0 : parent.getId();
        dataProvider.provideData(level, preId, new DataProvider.DataReceiver() {
            @Override
            public void send(List<ISelectAble> data) {
                // Drop a reply that belongs to an item no longer picked on the level above.
                if (level > 0 && (selected.size() < level || selected.get(level - 1) != parent)) {
                    return;
                }
                receive(level, data);
            }
        });
    }

    private void receive(int level, List<ISelectAble> data) {
        levelData.set(level, data);
        // A level that was left meanwhile (an item was picked on it) keeps its data for its tab.
        if (level != currentDeep) {
            return;
        }
        progress.setVisibility(View.GONE);
        // Finishes with the picks so far, which may be fewer than deep.
        if (data == null || data.isEmpty()) {
            finish();
            return;
        }
        adapter.setData(data);
    }

    /**
     * Picks an item on the current level and moves on to the next level, or finishes after the
     * last one.
     */
    public void select(ISelectAble item) {
        // Re-picking on a level replaces its old pick and drops the deeper ones.
        trimSelected(currentDeep);
        selected.add(item);
        // With deep 3, picks on levels 0 and 1 load the next level, and a pick on level 2 finishes
        // with three items.
        if (currentDeep + 1 < deep) {
            getNextData(currentDeep + 1);
        } else {
            // Needed here because getNextData, which otherwise refreshes the tabs, isn't called.
            updateTabs();
            finish();
        }
    }

    private void reSelect(int level) {
        // Only reached levels can be reopened. Level selected.size() is the one being picked;
        // higher levels have no parent pick yet.
        if (level > selected.size()) {
            return;
        }
        currentDeep = level;
        trimSelected(level);
        updateTabs();
        List<ISelectAble> data = levelData.get(level);
        // No stored reply yet, so the level is requested again.
        if (data == null) {
            getNextData(level);
        } else {
            adapter.setData(data);
        }
        if (reSelecteListener != null) {
            reSelecteListener.onReSelect();
        }
    }

    private void finish() {
        if (selectedListener != null) {
            selectedListener.onAddressSelected(new ArrayList<>(selected));
        }
    }

    /**
     * Keeps the first size picks. For example, size 1 on [p, c, a] leaves [p].
     */
    private void trimSelected(int size) {
        while (selected.size() > size) {
            selected.remove(selected.size() - 1);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < deep; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Picked levels show the pick's name, the current unpicked level shows the prompt, and
            // the rest are hidden.
            if (i < selected.size()) {
                tab.setText(selected.get(i).getName());
                tab.setVisibility(View.VISIBLE);
            } else if (i == currentDeep) {
                tab.setText(R.string.address_selector_please_select);
                tab.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
            }
            tab.setSelected(i == currentDeep);
        }
    }

    private class ItemAdapter extends BaseAdapter {
        private List<ISelectAble> data;

        void setData(List<ISelectAble> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public ISelectAble getItem(int position) {
            // Only called for positions below getCount, so data is set.
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return data.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, and convertView is reused when given.
            TextView text = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.item_address_selector, parent, false);
            text.setText(getItem(position).getName());
            return text;
        }
    }
}
