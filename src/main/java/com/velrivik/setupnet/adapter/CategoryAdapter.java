/*
 * Lists product categories in a RecyclerView, turning a few fixed category names into localized
 * strings and highlighting one selected row. Through the RvAdapter base, CategoryAdapter supplies
 * the row layout and a SortHolder for each row. The holder's bindHolder maps the category name,
 * then picks colours by comparing its position with checkedPosition. setCheckedPosition updates
 * that shared index and redraws every row.
 */
package com.velrivik.setupnet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.view.linkrecycleview.RvAdapter;
import com.velrivik.base.view.linkrecycleview.RvHolder;
import com.velrivik.base.view.linkrecycleview.RvListener;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.setupnet.R;

import java.util.List;

public class CategoryAdapter extends RvAdapter<TBProductCategory> {

    /**
     * Index of the highlighted row; it defaults to 0, so the first row appears selected until
     * setCheckedPosition is called.
     */
    private int checkedPosition;

    public CategoryAdapter(Context context, List<TBProductCategory> list, RvListener rvListener) {
        super(context, list, rvListener);
    }

    /**
     * Takes a list position despite the parameter name; notifyDataSetChanged rebinds all rows,
     * clearing the old highlight and applying the new one.
     */
    public void setCheckedPosition(int id) {
        this.checkedPosition = id;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.net_item_category_list;
    }

    @Override
    protected RvHolder getHolder(View itemView, int viewType) {
        return new SortHolder(itemView, viewType, listener);
    }
    private class SortHolder extends RvHolder<TBProductCategory> {
        private View mView;
        private TextView tvName;

        SortHolder(View itemView, int viewType, RvListener rvListener) {
            super(itemView, viewType, rvListener);
            mView = itemView;
            tvName = itemView.findViewById(R.id.tv_category);

        }

        @Override
        public void bindHolder(TBProductCategory categoryBean, int position) {
            String categoryTypeName = categoryBean.getTypeName();
            Log.d("categoryTypeName","categoryTypeName:"+categoryTypeName);
            // A String switch throws NullPointerException if getTypeName returns null; a name
            // outside the five cases is shown exactly as received.
            switch(categoryTypeName){
                case "冰箱":
                    tvName.setText(mContext.getString(R.string.refrigerator));
                    break;
                case "其他":
                    tvName.setText(mContext.getString(R.string.net_washing_machine));
                    break;
                case "空调":
                    tvName.setText(mContext.getString(R.string.net_air_conditioner));
                    break;
                case "风扇":
                    tvName.setText(mContext.getString(R.string.net_fan));
                    break;
                case "烤箱":
                    tvName.setText(mContext.getString(R.string.net_oven));
                    break;
                default:
                    tvName.setText(categoryTypeName);
            }

            // Both branches set colours because holders are recycled; if only the selected case
            // were set, reused rows would keep stale highlight colours.
            if (position == checkedPosition) {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_garnet));
                mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_hint));
                mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_page_bg));
            }
        }
    }
}
