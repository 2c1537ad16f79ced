/*
 * Binds the family picker: each row shows a family name, marks the current family with a check
 * image and selected text, and labels families with flag 2 as waiting to join.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.devicelist.R;

import java.util.List;

public class FamilyListAdapter extends BaseRvAdapter<FamilyEntity> {

    /**
     * Empty until set, so no row is marked; setCurrentFamilyId rebinds all rows and must not get
     * null, since equals is called on it.
     */
    private String mCurrentFamilyId = "";

    public FamilyListAdapter(@NonNull Context context, @NonNull List<FamilyEntity> data) {
        super(context, data);
    }

    public void setCurrentFamilyId(String familyId) {
        mCurrentFamilyId = familyId;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.device_list_item_family;
    }

    @Override
    public void convert(BaseRvHolder baseRvHolder, FamilyEntity familyEntity, int i) {
        ImageView imageSelect = baseRvHolder.getView(R.id.image_select);
        TextView textName = baseRvHolder.getView(R.id.text_family_name);
        TextView textFamilyState = baseRvHolder.getView(R.id.text_family_state);

        if (mCurrentFamilyId.equals(data.get(i).getId())) {
            textName.setSelected(true);
            imageSelect.setVisibility(View.VISIBLE);
        } else {
            textName.setSelected(false);
            imageSelect.setVisibility(View.INVISIBLE);
        }
        String familyName = data.get(i).getFamilyName();
        // The literal default family name is swapped for the localized string; other names show as
        // stored.
        textName.setText("我的家庭".equals(familyName) ? context.getString(R.string.user_family) : familyName);
        textFamilyState.setText(data.get(i).getFlag() == 2 ? context.getString(R.string.user_wait_join) : "");
    }
}
