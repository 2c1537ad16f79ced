/*
 * Shows one room's devices in a two-column grid and handles taps and long presses on them. The
 * family and room passed to newInstance go to the view model, which loads the list. The fragment
 * then listens for XgEvent actions on EventBus and for online-status callbacks from AppMqtt, and
 * reloads or redraws the list when they arrive. A long press starts a delete mode that is
 * announced over EventBus; isOperation follows the SHOW and HIDE events, and while it is on, taps
 * toggle devices in mMapData. Tapping a device that needs location access first goes through
 * permission, location-service and Bluetooth checks.
 */
package com.velrivik.devicelist.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
import com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT
import com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW
import com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT
import com.velrivik.base.constant.Constant.EVENT_ACTION_FOR_DEVICE_LOADING
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.RoomDeviceListViewModel
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class FragmentRoomDeviceList : BaseListFragment<RoomDeviceListViewModel, TBDevice>(), DeviceOnlineStatusCallback {
    /**
     * True while the delete operation is active. It is changed only in onEvent, from SHOW and HIDE
     * events, including the ones this fragment posts itself.
     */
    private var isOperation = false
    private lateinit var locationSwitchEntity: DialogCommonEntity
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity
    private lateinit var locationPermissionEntity: DialogCommonEntity
    /**
     * Devices selected in delete mode, keyed by deviceId. The same map is handed to the adapter
     * when it is created, so calling notifyDataSetChanged after changing it redraws the selection
     * marks.
     */
    private val mMapData = HashMap<String, TBDevice>()
    /**
     * Holds a lineType 6 device while the location checks run. onPermissionsSuccess posts its
     * loading event once Bluetooth is on.
     */
    private var tbDeviceTemp: TBDevice? = null
    private var isDebug = false
    /**
     * Built only when isDebug is true in initUi and read only in the isDebug branch of
     * gotoDeviceDetail. Both checks must agree, or reading this lateinit field throws.
     */
    private lateinit var mDialogCommonEntity: DialogCommonEntity

    override fun getListAdapter(): BaseRvAdapter<*> {
        return DeviceListAdapter(context as Context, listData, mMapData)
    }

    /**
     * Runs the registrations that onDestroy undoes: the EventBus subscriber and the AppMqtt
     * online-status callback.
     */
    override fun initData() {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        AppMqtt.instance().registerOnlineStatusCallback(this)
        arguments?.let {
            // The arguments must hold both parcelables under the keys newInstance uses. A missing
            // value makes this cast throw.
            val family = it.getParcelable<Parcelable>("family") as FamilyEntity
            val room = it.getParcelable<Parcelable>("room") as FamilyRoomEntity
            vm.init(family, room)
        }
    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        if (isDebug) {
            mDialogCommonEntity = DialogCommonEntity()
            mDialogCommonEntity.inputHint = "请输入http_host"
            mDialogCommonEntity.cancelable = false
            mDialogCommonEntity.canceledOnTouchOutside = false
            mDialogCommonEntity.title = "RN服务端调试"
            mDialogCommonEntity.inputHint = "请输入http_host"
            mDialogCommonEntity.inputColor = ContextCompat.getColor(context as Context, R.color.color_text_normal)
            mDialogCommonEntity.inputHintColor = ContextCompat.getColor(context as Context, R.color.color_text_hint)
            mDialogCommonEntity.leftBtnText = getString(R.string.common_string_cancel)
            mDialogCommonEntity.rightBtnText = getString(R.string.common_text_confirm)
        }

        // Asks the user to turn on the system location service. requestPermissions shows it when
        // vm.isOpenLocation is false, and its confirm button calls vm.openLocation.
        locationSwitchEntity = DialogCommonEntity()
        locationSwitchEntity.title = getString(R.string.net_open_location_dialog_title)
        locationSwitchEntity.titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
        locationSwitchEntity.msg = getString(R.string.net_open_location_dialog_msg)
        locationSwitchEntity.msgGravity = Gravity.CENTER
        locationSwitchEntity.msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
        locationSwitchEntity.leftBtnText = getString(R.string.common_string_cancel)
        locationSwitchEntity.leftTextColorRes = R.color.color_text_hint
        locationSwitchEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        locationSwitchEntity.rightTextColorRes = R.color.color_text_garnet
        locationSwitchEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        locationSwitchEntity.rightClick = View.OnClickListener {
            vm.openLocation(mActivity)
            DialogUtil.dismissDialog()
        }

        // Sends the user to the app's settings page. It is shown after a denied request, when a
        // rationale is due, and when the stored apply flag is already false.
        disableLocationPermissionEntity = DialogCommonEntity()
        disableLocationPermissionEntity.title = getString(R.string.net_open_location_permission_title)
        disableLocationPermissionEntity.titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
        disableLocationPermissionEntity.msg = getString(R.string.net_open_location_permission_msg)
        disableLocationPermissionEntity.msgGravity = Gravity.CENTER
        disableLocationPermissionEntity.msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
        disableLocationPermissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        disableLocationPermissionEntity.leftTextColorRes = R.color.color_text_hint
        disableLocationPermissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        disableLocationPermissionEntity.rightTextColorRes = R.color.color_text_garnet
        disableLocationPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        disableLocationPermissionEntity.rightClick = View.OnClickListener {
            vm.starAppSetting(mActivity)
            DialogUtil.dismissDialog()
        }

        // A bottom dialog with only a left button. That button dismisses the dialog and then runs
        // requestPermissions, which may still show the location switch dialog.
        locationPermissionEntity = DialogCommonEntity()
        locationPermissionEntity.title = getString(R.string.user_location_permission)
        locationPermissionEntity.titleColor = ContextCompat.getColor(mActivity, R.color.color_text_normal)
        locationPermissionEntity.msg = getString(R.string.user_location_permission_tip)
        locationPermissionEntity.msgGravity = Gravity.CENTER
        locationPermissionEntity.msgColor = ContextCompat.getColor(mActivity, R.color.color_text_hint)
        locationPermissionEntity.leftBtnText = getString(R.string.user_agree)
        locationPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        locationPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            requestPermissions(REQUEST_LOCATION_CODE)
        }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // Pull-to-refresh is turned off. The list reloads only here and on the device-list-change
        // event in onEvent, both with page 1.
        setCanRefresh(false)
        xrvListContentContainer.layoutManager = GridLayoutManager(context, 2)
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // Offsets use the position after the headers, so data items alternate between a
                // left column (16 left, 6 right) and a right column (6 left, 16 right). With one
                // header, position 1 gives 0 (left) and position 2 gives 1 (right). The header
                // itself gives -1, because Kotlin's % keeps the sign, so it gets only the bottom
                // offset.
                when ((position - xrvListContentContainer.headerCount) % 2) {
                    0 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp6)
                    }
                    1 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                    }
                }
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp14)
            }
        })
        addEmptyView(R.layout.layout_room_device_list_empty_view)
        vm.loadListData(1)
    }

    override fun onResume() {
        super.onResume()
        // Leaving and coming back ends any delete mode in progress. The HIDE event resets
        // isOperation through onEvent.
        if (isOperation) {
            val xgEvent = XgEvent()
            xgEvent.action = EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
            EventBus.getDefault().post(xgEvent)
        }
        listAdapter?.notifyDataSetChanged()
    }

    override fun initListener() {
        super.initListener()
        listAdapter?.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Ignores positions outside listData, such as header or footer rows the list may
                // add.
                if (position < listData.size && position >= 0) {
                    if (isOperation.not()) {
                        when (listAdapter?.getItemViewType(position)) {
                            DeviceListAdapter.TYPE_DEVICE -> {
                                val data = listData[position]
                                gotoDeviceDetail(data)
                            }
                            // The add entry's room is posted as a sticky event so the add-device
                            // screen can read it after it starts.
                            DeviceListAdapter.TYPE_ADD -> {
                                val familyRoomEvent = FamilyRoomEvent()
                                familyRoomEvent.setFamilyRoomEntity(arguments?.getParcelable<FamilyRoomEntity>("room"))
                                EventBus.getDefault().postSticky(familyRoomEvent)
                                RouterRuler.getInstance().startAddDeviceActivity(context, false)
                            }
                        }
                    } else {
                        // In delete mode only device items respond. Each tap toggles the device in
                        // mMapData and posts SELECT or UNSELECT with that device, so listeners
                        // elsewhere can track the selection.
                        if (listAdapter?.getItemViewType(position) == DeviceListAdapter.TYPE_DEVICE) {
                            val xgEvent = XgEvent()
                            if (mMapData.containsKey(listData[position].deviceId)) {
                                mMapData.remove(listData[position].deviceId)
                                xgEvent.action = EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT
                                xgEvent.objArg = listData[position]
                            } else {
                                mMapData[listData[position].deviceId] = listData[position]
                                xgEvent.action = EVENT_ACTION_FOR_DELETE_OPERATION_SELECT
                                xgEvent.objArg = listData[position]
                            }
                            EventBus.getDefault().post(xgEvent)
                            listAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
        listAdapter?.setOnRvItemLongClickListener(object : BaseRvAdapter.OnRvItemLongClickListener {
            override fun onItemLongClick(view: View, position: Int) {
                if (position < listData.size && position >= 0) {
                    if (listAdapter?.getItemViewType(position) == DeviceListAdapter.TYPE_DEVICE) {
                        // isOperation is not set here. It turns true when onEvent receives the
                        // SHOW event posted below.
                        if (isOperation.not()) {
                            // only user types 0 and 3 may start the delete operation
                            if (((vm.getFamilyEntity() == null || vm.getFamilyEntity()!!.userType != 0)
                                            && (vm.getFamilyEntity() == null || vm.getFamilyEntity()!!.userType != 3))) {
                                return
                            }
                            // The selection starts over with only the pressed device in it.
                            mMapData.clear()
                            mMapData[listData[position].deviceId] = listData[position]
                            listAdapter?.notifyDataSetChanged()
                            val xgEvent = XgEvent()
                            xgEvent.action = EVENT_ACTION_FOR_DELETE_OPERATION_SHOW
                            xgEvent.objArg = listData[position]
                            EventBus.getDefault().post(xgEvent)
                        }
                    }
                }
            }
        })
    }

    private fun gotoDeviceDetail(data: TBDevice) {
        // lineType 0, 1 and 2 post the loading event right away. lineType 6 first needs location
        // permission and then Bluetooth. Any other type only shows a "developing" toast, unless
        // isDebug is on.
        when (data.lineType) {
            0, 1, 2 -> {
                updateDeviceUid(data.deviceUid)
                val xgEvent = XgEvent()
                xgEvent.action = EVENT_ACTION_FOR_DEVICE_LOADING
                xgEvent.objArg = data.productId
                xgEvent.strArg = data.deviceId
                EventBus.getDefault().post(xgEvent)
            }
            else -> {
                if (isDebug) {
                    mDialogCommonEntity.input = SPHelper.getString("http_host", "")
                    mDialogCommonEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                        override fun onLeft(o: Any?) {
                            DialogUtil.dismissDialog()
                        }

                        // A blank entry is rejected. Otherwise the trimmed host is saved both in
                        // SPHelper and in the default shared preferences, and the React Native
                        // bundle and name are set to the productId before the detail screen
                        // starts.
                        override fun onRight(o: Any) {
                            if (TextUtils.isEmpty(o.toString().trim())) {
                                playToast("请输入http_host")
                            } else {
                                SPHelper.put("http_host", o.toString().trim())
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit().putString("debug_http_host", o.toString().trim()).commit()
                                updateDeviceUid(data.deviceUid)
                                TBReactNative.setRnBundleName(data.productId)
                                TBReactNative.setRnName(data.productId)
                                RouterRuler.getInstance().startDeviceDetailActivity(context, data.productId, data.deviceId)
                            }
                        }
                    }
                    DialogUtil.showCommonInputDialog(context, mDialogCommonEntity)
                } else {
                    updateDeviceUid(data.deviceUid)
                    if (data.lineType == 6) {
                        tbDeviceTemp = data
                        checkPermissions()
                    } else {
                        playToast(getString(R.string.device_list_developing))
                    }
                }
            }
        }
    }

    /**
     * Removes one id from the comma-separated list kept by SPHelper. With "a,b,c", the id b
     * matches "b," and leaves "a,c"; the id c matches ",c" and leaves "a,b"; a lone "c" becomes
     * empty. The list is then redrawn so items can reflect the change.
     */
    private fun updateDeviceUid(deviceUid: String?) {
        if (deviceUid != null) {
            var uid = SPHelper.getDeviceUid()
            if (uid.contains("$deviceUid,")) {
                uid = uid.replace("$deviceUid,", "")
            } else if (uid.contains(",$deviceUid")) {
                uid = uid.replace(",$deviceUid", "")
            } else if (uid.contains(deviceUid)) {
                uid = uid.replace(deviceUid, "")
            }
            SPHelper.setDeviceUid(uid)
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 判断权限
     */
    fun checkPermissions() {
        // Location is denied and no rationale is due: either it was never asked for, or the user
        // chose "don't ask again". The stored flag tells these apart: the request dialog is shown
        // while it still holds true, and the settings dialog once it is false.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // The flag defaults to true and is set false after any permission result, success or
            // failure. Once it is false, this branch leads the user to the app settings screen.
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(mActivity, locationPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(mActivity, disableLocationPermissionEntity)
            }
        } else {
            // This branch is reached when a rationale is due or when the permission is already
            // granted. A due rationale leads to the settings dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogUtil.showCommonTipDialog(mActivity, disableLocationPermissionEntity)
            } else {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showCommonTipBottomDialog(mActivity, locationPermissionEntity)
                } else {
                    // When the permission is already granted, the request still goes through
                    // requestPermissions, so the location-service check and the success callback
                    // still run.
                    requestPermissions(REQUEST_LOCATION_CODE)
                }
            }
        }
    }

    /**
     * The permission is requested only while the system location service is on. Otherwise the
     * switch dialog is shown, and the user has to start again from a tap.
     */
    private fun requestPermissions(requestCode: Int) {
        if (vm.isOpenLocation(mActivity)) {
            permissionsManager?.checkLocationsPermission(requestCode, this, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            DialogUtil.showCommonTipDialog(mActivity, locationSwitchEntity)
        }
    }

    /**
     * The result returns with the code that was requested, so only REQUEST_LOCATION_CODE is
     * handled.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                val manager = mActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                // If Bluetooth is off, enabling it is requested and tbDeviceTemp is kept. No
                // loading event is posted until a later success finds Bluetooth on.
                if (manager.adapter.isEnabled.not()) {
                    manager.adapter.enable()
                } else {
                    tbDeviceTemp?.let {
                        val xgEvent = XgEvent()
                        xgEvent.action = EVENT_ACTION_FOR_DEVICE_LOADING
                        xgEvent.objArg = it.productId
                        xgEvent.strArg = it.deviceId
                        EventBus.getDefault().post(xgEvent)
                    }
                    tbDeviceTemp = null
                }
                // Cleared after every location result, success or failure, so later denials show
                // the settings dialog instead of the request dialog.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                // Shows the settings dialog here because the request was just refused.
                DialogUtil.showCommonTipDialog(mActivity, disableLocationPermissionEntity)
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
        }
    }

    /**
     * The status list is not read. The whole grid is redrawn so the adapter can show current
     * states.
     */
    override fun onlineStatusChange(list: MutableList<DeviceOnlineStatus>?) {
        listAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // ThreadMode.MAIN delivers these on the main thread. The SHOW and HIDE events this
        // fragment posts from click handlers on the main thread arrive here right away.
        when (event.action) {
            "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE" -> {
                vm.loadListData(1)
            }
            EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                isOperation = true
                (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
            }
            EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                isOperation = false
                (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
            }
        }
    }

    /**
     * Dismisses any dialog this fragment opened and removes both registrations made in initData,
     * so callbacks stop reaching this destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
        AppMqtt.instance().unregisterOnlineStatusCallback(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(family: FamilyEntity, room: FamilyRoomEntity): Fragment {
            // The "family" and "room" keys must match the ones read in initData and in the
            // add-item click handler.
            val list = FragmentRoomDeviceList()
            val bundle = Bundle()
            bundle.putParcelable("family", family)
            bundle.putParcelable("room", room)
            list.arguments = bundle
            return list
        }

        /**
         * Used both when asking for location permission and when matching the result in
         * onPermissionsSuccess and onPermissionsFailure.
         */
        const val REQUEST_LOCATION_CODE = 100
    }
}
