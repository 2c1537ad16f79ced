/*
 * Binds the device list: placeholder entries named "add" get an add tile, and every other device
 * gets a row with image, name, room, online status, a new badge and a selection checkbox. The
 * selection map, keyed by device id, is owned by the caller and only read here; setOperation shows
 * or hides the checkboxes and rebinds all rows. Binding only touches device rows, so the add
 * tile's layout is used as inflated.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.DensityUtil;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.utils.TranslateUtils;
import com.velrivik.base.view.RoundImageView;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.Languages;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseRvAdapter<TBDevice> {

    /**
     * Same list passed to the base adapter, kept here to pick view types by position.
     */
    private List<TBDevice> data;
    private Map<String, TBDevice> map;
    /**
     * Selection mode flag; when true each row shows its checkbox.
     */
    private boolean isOperation = false;
    private Context mContext;

    public static final int TYPE_DEVICE = 0;

    public static final int TYPE_ADD = 2;

    public DeviceListAdapter(@NonNull Context context, @NonNull List<TBDevice> data, @NonNull Map<String, TBDevice> map) {
        super(context, data);
        this.data = data;
        this.map = map;
        this.mContext = context;
    }

    public void setOperation(boolean operation) {
        isOperation = operation;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        TBDevice data = this.data.get(position);
        // Any item whose name is exactly "add" is drawn as the add tile; names must be non-null.
        if (data.getDeviceName().equals("add")) {
            return TYPE_ADD;
        } else {
            return TYPE_DEVICE;
        }
    }

    @Override
    public int getLayoutViewId(int viewType) {
        if (viewType == TYPE_ADD) {
            return R.layout.device_list_item_add;
        } else {
            return R.layout.device_list_item_device_list;
        }
    }

    @Override
    public void convert(BaseRvHolder holder, TBDevice tbDevice, int i) {
        if (getItemViewType(i) == TYPE_DEVICE) {
            ImageView deviceImage = holder.getView(R.id.iv_device_list_item_device_image);
            TextView deviceName = holder.getView(R.id.tv_device_list_device_name);
            TextView deviceStatus = holder.getView(R.id.tv_device_list_device_status);
            RoundImageView deviceNew = holder.getView(R.id.iv_device_list_new);
            TextView roomName = holder.getView(R.id.text_room_name);
            View line = holder.getView(R.id.line);
            CheckBox checkBox = holder.getView(R.id.cb_device);
            // The badge shows when the stored uid string contains this device's uid as a
            // substring; with no stored value or no device uid it is hidden.
            if (!TextUtils.isEmpty(SPHelper.getDeviceUid())) {
                if (!TextUtils.isEmpty(tbDevice.getDeviceUid())) {
                    if(SPHelper.getDeviceUid().contains(tbDevice.getDeviceUid())){
                        deviceNew.setVisibility(View.VISIBLE);
                    }else{
                        deviceNew.setVisibility(View.GONE);
                    }
                }else {
                    deviceNew.setVisibility(View.GONE);
                }
            }else {
                deviceNew.setVisibility(View.GONE);
            }
            // In Arabic only the first radius argument gets 16dp and the others 0; other languages
            // keep the view's own radius.
            if (AppLanguageUtils.getAppLanguage().toString().equals(Languages.INSTANCE.getARABIC().toString())) {
                deviceNew.setRadius(DensityUtil.dip2fpx(mContext,16),0f,0f,0f);
            }
            checkBox.setVisibility(isOperation ? View.VISIBLE : View.GONE);
            checkBox.setChecked(map.containsKey(tbDevice.getDeviceId()));
            // Not clickable, so the box never toggles itself; its tick comes only from the map.
            checkBox.setClickable(false);
            roomName.setText(tbDevice.getRoomName());
            TBDevice item = getItem(i);
            deviceName.setText(TranslateUtils.getDeviceName(mContext,item.getDeviceName()));
            // Paths ending in "_icon" are treated as drawable names in this package and loaded by
            // resource id; others load as a URL or file path with the default device image as
            // placeholder and error image.
            if (!TextUtils.isEmpty(item.getImagePath()) && item.getImagePath().endsWith("_icon")) {
                int DrawableId = context.getResources().getIdentifier(item.getImagePath(), "drawable", context.getPackageName());
                Glide.with(context).load(DrawableId).into(deviceImage);
            } else {
                Glide.with(context).load(item.getImagePath())
                        .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                        .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                        .into(deviceImage);
            }
            if (item.isOnline()) {
                deviceStatus.setText(R.string.device_text_for_status_on_line);
                deviceStatus.setTextColor(context.getResources().getColor(R.color.color_text_action));
            } else {
                deviceStatus.setText(R.string.device_text_for_status_off_line);
                deviceStatus.setTextColor(context.getResources().getColor(R.color.color_text_hint));
            }
            // Selected state mirrors online status so state-list drawables or colours can follow
            // it.
            deviceStatus.setSelected(item.isOnline());

            // Line type 6 hides the status; the divider settings in this block are overridden
            // below.
            if (item.getLineType() != 6) {
                deviceStatus.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                deviceStatus.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            if(item.getLineType() == 6){
                deviceStatus.setVisibility(View.GONE);
            }else {
                deviceStatus.setVisibility(View.VISIBLE);
            }
            // Final divider rule: shown only when there is a room name and the status is visible;
            // e.g. line type 6 with room "Kitchen" hides both status and divider.
            if (TextUtils.isEmpty(tbDevice.getRoomName())||deviceStatus.getVisibility()==View.GONE){
                line.setVisibility(View.GONE);
            }else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
