/*
 * Shows the devices of the currently selected family, split into one tab page per room, under a
 * title bar that opens a family switcher, plus a weather and location strip. Loading is a chain
 * through DeviceListVM: the family list triggers a device list fetch, each device result triggers
 * a room list fetch, and the rooms rebuild the tab pages and end any pull-to-refresh. Location
 * updates go through updateFamilyUI, which requests weather, and each weather result in turn
 * requests an address for the location label. The current family is re-posted as a sticky
 * FamilyEvent whenever it changes, and XgEvent actions received over EventBus re-trigger parts of
 * this chain or lock the screen during delete mode.
 */
package com.velrivik.devicelist.ui;

import android.location.Address;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velrivik.base.BaseFragment;
import com.velrivik.base.RequestPermission;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.FamilyRoomEvent;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.CommonPopupWindow;
import com.velrivik.base.view.DialogCommonEntity;
import com.velrivik.base.view.MaxHeightRecyclerView;
import com.velrivik.base.view.NoScrollViewPager;
import com.velrivik.devicelist.adapter.FamilyListAdapter;
import com.velrivik.devicelist.adapter.TabFragmentAdapter;
import com.velrivik.devicelist.vm.DeviceListVM;
import com.velrivik.lib.mqtt.MqttConnectCallback;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.cloud.entity.WeatherResult;
import com.velrivik.tsmart.devicelist.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function 家庭列表界面
 */
public class FragmentHomeDevice extends BaseFragment<DeviceListVM>{

    private ConstraintLayout mTitleBar;
    private TextView mTextTitle;
    private ImageView mImageAdd;
    private ImageView mImageScan;
    private MaxHeightRecyclerView mRvFamilyList;
    private ConstraintLayout mLayoutWeather;
    private TextView mTextSettingLocationTip;
    private TextView mTextSettingLocation;
    private TextView mTvWeatherDisabled;
    private ConstraintLayout mClFamilyWeather;
    private ImageView mTvWeatherIcon;
    private TextView mTvWeatherValue;
    private TextView mTvLocation;
    private TextView mTvTempValue;
    private TextView mTvHumidityValue;
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private SmartRefreshLayout mRefreshView;
    private AppBarLayout mAppBarLayout;
    private TextView mTextFamilyManagement;
    private ImageView mImageRoomManagement;
    /**
     * Popup holding the family list and the family-management entry; it is built once in initUi
     * and then shown or dismissed by the title click.
     */
    private CommonPopupWindow mPopupFamilyList;
    private FamilyListAdapter mFamilyListAdapter;
    /**
     * Last weather result, kept so a temperature unit change can redraw the strip without a new
     * request; it may be null.
     */
    private WeatherEntity mWeatherEntity;

    /**
     * These three list instances are handed to the adapters in initUi and are only cleared and
     * refilled afterwards, never reassigned, so the adapters keep holding the same objects.
     */
    private List<FamilyEntity> mFamilyList = new ArrayList<>();
    private List<FamilyRoomEntity> mFamilyRoomList = new ArrayList<>();
    /**
     * Parallel to mFamilyRoomList: index i of the pager shows the room at index i, which the
     * add-device click relies on.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initUi() {
        mTitleBar = rootView.findViewById(R.id.title_bar);
        mTextTitle = rootView.findViewById(R.id.text_title);
        mImageAdd = rootView.findViewById(R.id.image_add);
        mImageScan = rootView.findViewById(R.id.image_scan);
        // Pushes the title bar below the status bar, both for the current layout pass and, through
        // the top margin, for later layouts.
        mTitleBar.setTop(statusBarHeight);
        ((ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams()).topMargin = statusBarHeight;

        // The in and out animations slide the popup by -1f, presumably a fraction of its own
        // height, so it drops down from above and slides back up over 300 ms.
        mPopupFamilyList = new CommonPopupWindow.Builder(getContext())
                .view(R.layout.device_list_popup_family_list)
                .isFocusable(true)
                .isTouchable(true)
                .cancelTouchable(true)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .inAnimation(TextViewUtils.getTranslateAnimation(-1f, 0f,
                        300, new AccelerateDecelerateInterpolator()))
                .outAnimation(TextViewUtils.getTranslateAnimation(0f, -1f,
                        300, new AccelerateDecelerateInterpolator()))
                .animationDuration(300)
                .build();
        mTextFamilyManagement = (TextView) mPopupFamilyList.getChildView(R.id.text_family_management);
        mRvFamilyList = (MaxHeightRecyclerView) mPopupFamilyList.getChildView(R.id.rv_device_list);
        mRvFamilyList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFamilyListAdapter = new FamilyListAdapter(getContext(), mFamilyList);
        mRvFamilyList.setAdapter(mFamilyListAdapter);
        mFamilyListAdapter.setOnRvItemClickListener(new BaseRvAdapter.OnRvItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The popup closes on any tap; the bounds check then ignores a position that no
                // longer exists after the list was refilled.
                mPopupFamilyList.dismiss();
                if (position > -1 && position < mFamilyList.size()) {
                    // Flag 2 marks a family the user has only been invited to, so it cannot become
                    // current and an accept/refuse dialog is shown instead.
                    if (mFamilyList.get(position).getFlag() != 2) {
                        // Switching family restarts the family → devices → rooms chain for the new
                        // id and refreshes the title, weather strip and sticky event.
                        vm.setCurrentFamily(mFamilyList.get(position).getId());
                        vm.getDeviceList(vm.getCurrentFamily().getId());
                        updateFamilyUI();
                        //广播当前家庭
                        FamilyEvent mFamilyEvent = new FamilyEvent();
                        mFamilyEvent.setFamilyEntity(vm.getCurrentFamily());
                        EventBus.getDefault().postSticky(mFamilyEvent);
                    }else {
                        waitJoin(mFamilyList.get(position));
                    }
                }
            }
        });

        mLayoutWeather = rootView.findViewById(R.id.layout_weather);
        mTextSettingLocationTip = rootView.findViewById(R.id.text_setting_location_tip);
        mTextSettingLocation = rootView.findViewById(R.id.text_setting_location);
        mTvWeatherDisabled = rootView.findViewById(R.id.tv_weather_disabled);
        mClFamilyWeather = rootView.findViewById(R.id.cl_family_weather);
        mTvWeatherIcon = rootView.findViewById(R.id.image_weather_icon);
        mTvWeatherValue = rootView.findViewById(R.id.tv_weather_value);
        mTvLocation = rootView.findViewById(R.id.tv_location);
        mTvTempValue = rootView.findViewById(R.id.tv_temp_value);
        mTvHumidityValue = rootView.findViewById(R.id.tv_humidity_value);

        mTabLayout = rootView.findViewById(R.id.tabLayout_device_list);
        mViewPager = rootView.findViewById(R.id.view_pager_device);
        mRefreshView = rootView.findViewById(R.id.refresh_fragment_container);
        mAppBarLayout = rootView.findViewById(R.id.appBarLayout);

        mImageRoomManagement = rootView.findViewById(R.id.image_room_management);
        mImageRoomManagement.setVisibility(View.VISIBLE);

        // The pager adapter gets the fragment and room lists by reference; the room observer
        // refills them and then notifies the adapter.
        mViewPager.setAdapter(new TabFragmentAdapter(mFragments, mFamilyRoomList, getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // Pull-to-refresh reloads from the top of the chain; the spinner is stopped by the family
        // observer on a null result or by the room observer.
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                vm.getFamilyList();
            }
        });
        mRefreshView.setEnableLoadMore(false);
    }

    /**
     * 设置mAppBarLayout是否可滚动
     */
    private void banAppBarScroll(boolean canDrag) {
        // Only the AppBarLayout's first child gets the scroll flags; SCROLL with
        // EXIT_UNTIL_COLLAPSED lets it scroll away until its minimum height is reached.
        View mAppBarChildAt = mAppBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams mAppBarParams = (AppBarLayout.LayoutParams) mAppBarChildAt.getLayoutParams();
        if (canDrag) {
            mAppBarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams
                    .SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            mAppBarChildAt.setLayoutParams(mAppBarParams);
        } else {
            mAppBarParams.setScrollFlags(0);
        }
    }

    /**
     * Builds the invite prompt: the left button refuses with code 2 and the right one accepts with
     * code 1, and both dismiss the dialog.
     */
    private void waitJoin(FamilyEntity familyEntity) {
        DialogCommonEntity dialogEntity = new DialogCommonEntity();
        dialogEntity.title = getString(R.string.user_invite_to_family);
        dialogEntity.titleSize = 18;
        dialogEntity.titleColor = ContextCompat.getColor(getContext(), R.color.color_text_normal);
        // userType 1 selects the first hint format; either format receives the sender and the
        // family name, and the fixed Chinese family-name literal is then replaced by the
        // user_family string.
        dialogEntity.msg = String.format(familyEntity.getUserType() == 1 ?
                getString(R.string.user_invite_to_family_hint) :
                getString(R.string.user_invite_to_family_hint2), familyEntity.getSender(), familyEntity.getFamilyName()).replaceAll("我的家庭",getString(R.string.user_family));
        dialogEntity.msgColor = ContextCompat.getColor(getContext(), R.color.color_text_hint);
        dialogEntity.msgGravity = Gravity.CENTER;
        dialogEntity.msgSize = 14;
        dialogEntity.leftBtnText = getString(R.string.user_refused_join);
        dialogEntity.leftTextColorRes = R.color.color_text_hint;
        dialogEntity.leftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the answer, a non-null reply on the invite LiveData reloads the family
                // list, so the accepted family or the removed invite appears.
                vm.familyInviteAccept(familyEntity.getInviteId(),2);
                DialogUtil.dismissDialog();
            }
        };
        dialogEntity.rightBtnText = getString(R.string.user_accept_invite);
        dialogEntity.rightTextColorRes = R.color.color_text_garnet;
        dialogEntity.rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.familyInviteAccept(familyEntity.getInviteId(),1);
                DialogUtil.dismissDialog();
            }
        };
        DialogUtil.showCommonTipDialog(getContext(), dialogEntity);
    }

    @Override
    protected void initData() {
        // Registration comes before the first request so XgEvent actions are received from the
        // start; onDestroy undoes it.
        EventBus.getDefault().register(this);
        vm.getFamilyList();
    }

    @Override
    protected void initListener() {
        mTextSettingLocation.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        mTextFamilyManagement.setOnClickListener(this);
        mImageRoomManagement.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
        mImageAdd.setOnClickListener(this);
        mImageScan.setOnClickListener(this);
        AppMqtt.instance().setConnectCallback(new MqttConnectCallback() {
            @Override
            public void onConnectChange(int state, String msg) {
                // State 0 hides the no-network banner and any other state shows it; the view is
                // looked up on every change instead of being cached.
                rootView.findViewById(R.id.fl_no_network).setVisibility(state == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initLiveData() {
        // A null list only stops the refresh spinner; a non-null one replaces mFamilyList in place
        // and continues the chain with the current family's devices.
        vm.getFamilyListLiveData().observe(this, new Observer<List<FamilyEntity>>() {
            @Override
            public void onChanged(List<FamilyEntity> familyEntities) {
                if (familyEntities != null) {
                    mFamilyList.clear();
                    mFamilyList.addAll(familyEntities);
                    // vm.getCurrentFamily() is read right after the list arrives, so the VM must
                    // already hold a current family at this point.
                    vm.getDeviceList(vm.getCurrentFamily().getId());
                    updateFamilyUI();
                    //广播当前家庭
                    FamilyEvent mFamilyEvent = new FamilyEvent();
                    mFamilyEvent.setFamilyEntity(vm.getCurrentFamily());
                    EventBus.getDefault().postSticky(mFamilyEvent);
                } else {
                    mRefreshView.finishRefresh();
                }
            }
        });

        // The device list itself is not used here; its arrival only asks for the rooms of the
        // current family, whose pages show the devices.
        vm.getDeviceListLiveData().observe(this, new Observer<List<TBDevice>>() {
            @Override
            public void onChanged(List<TBDevice> devices) {
                vm.getFamilyRoomList(getContext(), vm.getCurrentFamily().getId());
            }
        });

        vm.getFamilyRoomLiveData().observe(this, new Observer<List<FamilyRoomEntity>>() {
            @Override
            public void onChanged(List<FamilyRoomEntity> familyRoomEntities) {
                // On a non-null room list every room page is rebuilt from scratch for the current
                // family; a null list leaves the old pages in place.
                if (familyRoomEntities != null) {
                    mFamilyRoomList.clear();
                    mFamilyRoomList.addAll(familyRoomEntities);
                    mFragments.clear();
                    for (int i = 0; i < mFamilyRoomList.size(); i++) {
                        mFragments.add(FragmentRoomDeviceList.newInstance(vm.getCurrentFamily(), mFamilyRoomList.get(i)));
                    }
                    // The adapter is notified before the page limit changes, so the pager knows
                    // the new page count when it lays out the pages.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    mViewPager.setOffscreenPageLimit(mFragments.size()); //解决Tab页面切换时 fragment 会重新走生命周期
                    // Posted so it runs after TabLayout has rebuilt its tabs from the pager;
                    // reselecting the pager's current index keeps the tab indicator in line with
                    // the page shown.
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            TabLayout.Tab tab = mTabLayout.getTabAt(mViewPager.getCurrentItem());
                            if (tab != null) {
                                tab.select();
                            }
                        }
                    });
                }
                // The spinner stops after every room result, null or not, closing the
                // pull-to-refresh started in initUi.
                mRefreshView.finishRefresh();
            }
        });

        vm.getFamilyInviteAcceptLiveData().observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject jsonObject) {
                if (jsonObject!=null) {
                    vm.getFamilyList();
                }
            }
        });

        vm.getFamilyLocationLiveData().observe(this, new Observer<FamilyLocation>() {
            @Override
            public void onChanged(FamilyLocation familyLocation) {
                // The new coordinates are written into the current family, so updateFamilyUI now
                // finds both values set and asks for weather.
                vm.getCurrentFamily().setLongitude(familyLocation.getLongitude());
                vm.getCurrentFamily().setLatotide(familyLocation.getLatitude());
                updateFamilyUI();
            }
        });

        vm.getFamilyWeatherLiveData().observe(this, new Observer<WeatherEntity>() {
            @Override
            public void onChanged(WeatherEntity weatherEntity) {
                // Weather is drawn first and the address is then requested, so the location label
                // is filled only after a weather result.
                updateWeather(weatherEntity);
                vm.getFamilyAddress();
            }
        });

        vm.getGetFamilyAddressLiveData().observe(this, new Observer<Address>() {
            @Override
            public void onChanged(Address address) {
                // Picks the most specific non-empty name: for example, a sublocality of "Old Town"
                // wins over the city; if all four are empty the label keeps its previous text.
                if (!TextUtils.isEmpty(address.getSubLocality())){
                    mTvLocation.setText(address.getSubLocality());
                }else if (!TextUtils.isEmpty(address.getLocality())){
                    mTvLocation.setText(address.getLocality());
                }else if (!TextUtils.isEmpty(address.getAdminArea())){
                    mTvLocation.setText(address.getAdminArea());
                }else if (!TextUtils.isEmpty(address.getCountryName())){
                    mTvLocation.setText(address.getCountryName());
                }
            }
        });
    }

    private void updateWeather(WeatherEntity weatherResultEntity) {
        mWeatherEntity = weatherResultEntity;
        // The outer weather layout is hidden in both branches; only the inner weather and disabled
        // views are switched.
        mLayoutWeather.setVisibility(View.GONE);
        // Only the first result is shown; null or an empty result list shows the disabled view
        // instead.
        if (weatherResultEntity != null && weatherResultEntity.getResults().size() > 0) {
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.GONE);
            mClFamilyWeather.setVisibility(View.VISIBLE);
            WeatherResult result = weatherResultEntity.getResults().get(0);
            // The drawable is looked up by name, so code X needs a drawable named weather_X;
            // getIdentifier returns 0 when no such drawable exists.
            int drawableResource = getResources().getIdentifier("weather_" + result.getNow().getCode(), "drawable", getContext().getPackageName());
            mTvWeatherIcon.setImageResource(drawableResource);
            mTvWeatherValue.setText(result.getNow().getText());
            //温度单位为摄氏度
            int temperature = Integer.parseInt(result.getNow().getTemperature());
            // The stored preference chooses the unit at draw time; example: 25 gives 25 × 1.8 + 32
            // = 77℉, and -3 gives 26.6, cut to 26℉ by the int cast.
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F", false)) {
                //摄氏度转华氏度
                mTvTempValue.setText( (int)(temperature *1.8f + 32)+ "℉");
            }else {
                mTvTempValue.setText( temperature + "℃");
            }
            mTvHumidityValue.setText(result.getNow().getHumidity() + "%");
        } else {
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.VISIBLE);
            mClFamilyWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes everything that depends on the current family: title, popup selection, owner-only
     * controls, weather or the set-location prompt, and the sticky event.
     */
    private void updateFamilyUI() {
        String familyName = vm.getCurrentFamily().getFamilyName();
        // The fixed Chinese family name is shown through the user_family resource instead of as
        // stored.
        if ("我的家庭".equals(familyName)){
            familyName = getString(R.string.user_family);
        }
        mTextTitle.setText(familyName);
        // The title acts as the switcher only when there are families to list; its down arrow is
        // removed when the list is empty.
        if (mFamilyList.size() > 0) {
            mTextTitle.setEnabled(true);
            TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, R.drawable.home_arrow_icon_down, 0);
        } else {
            mTextTitle.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, 0, 0);
        }
        mFamilyListAdapter.setCurrentFamilyId(vm.getCurrentFamily().getId());
        // userType 0 and 3 get the add-device icon and an editable location label; any other type
        // gets neither.
        if (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3) {
            mImageAdd.setImageResource(R.drawable.selector_add_device_icon);
            mTvLocation.setEnabled(true);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
        } else {
            mImageAdd.setImageResource(0);
            mTvLocation.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
        }
        String longitude = vm.getCurrentFamily().getLongitude();
        String latotide = vm.getCurrentFamily().getLatotide();
        // Weather is requested only when both coordinates are set; otherwise types 0 and 3 see a
        // prompt to set the location and other users see no weather strip.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latotide)) {
            vm.getFamilyWeather(vm.getCurrentFamily().getId());
        } else {
            if (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3) {
                mLayoutWeather.setVisibility(View.GONE);
                mTextSettingLocationTip.setVisibility(View.VISIBLE);
                mTextSettingLocation.setVisibility(View.VISIBLE);
                mTvWeatherDisabled.setVisibility(View.GONE);
                mClFamilyWeather.setVisibility(View.GONE);
            } else {
                mLayoutWeather.setVisibility(View.GONE);
            }
        }
        // The old sticky event is removed before posting, so subscribers that register later
        // receive only this family.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        FamilyEvent mFamilyEvent = new FamilyEvent();
        mFamilyEvent.setFamilyEntity(vm.getCurrentFamily());
        EventBus.getDefault().postSticky(mFamilyEvent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mTextTitle.getId()) {
            if (!mPopupFamilyList.isShowing()) {
                mTitleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the bar has been measured; the negative y offset of the bar's
                        // height lifts the popup up so it opens over the title bar instead of
                        // below it.
                        mPopupFamilyList.showAsDropDown(mTitleBar, 0, -mTitleBar.getMeasuredHeight(), Gravity.BOTTOM);
                    }
                });
            } else {
                mPopupFamilyList.dismiss();
            }
        } else if (v.getId() == mTextFamilyManagement.getId()) {
            mPopupFamilyList.dismiss();
            RouterRuler.getInstance().startFamilyManagementActivity(getContext());
        } else if (v.getId() == mImageRoomManagement.getId()) {
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startRoomManagementActivity(getContext(), vm.getCurrentFamily());
            }
        } else if (v.getId() == mTextSettingLocation.getId() || v.getId() == mTvLocation.getId()) {
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startFamilyLocationActivity(getContext(), vm.getCurrentFamily());
            }
        } else if (v.getId() == mImageAdd.getId()) {
            if (!mFamilyRoomList.isEmpty()) {
                EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
                FamilyRoomEvent mFamilyRoomEvent = new FamilyRoomEvent();
                // The pager's current index selects the room, relying on fragments and rooms being
                // built in the same order; the room is passed on as a sticky event before the
                // add-device screen opens.
                mFamilyRoomEvent.setFamilyRoomEntity(mFamilyRoomList.get(mViewPager.getCurrentItem()));
                EventBus.getDefault().postSticky(mFamilyRoomEvent);
                RouterRuler.getInstance().startAddDeviceActivity(getContext(), false);
            }
        } else if (v.getId() == mImageScan.getId()) {
            // Scanning needs the camera, so the host activity is asked for the permission when it
            // implements RequestPermission; otherwise the tap does nothing.
            if (getActivity() instanceof RequestPermission) {
                ((RequestPermission) getActivity()).onRequestCameraPermission();
            }
        }
    }

    /**
     * Runs on the main thread because every branch touches views or starts LiveData work that
     * redraws them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(XgEvent xgEvent) {
        // Device and room changes both re-enter the chain at the device list, which then also
        // reloads the rooms.
        if ("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        } else if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getFamilyList();
        } else if ("com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE".equals(xgEvent.getAction())) {
            vm.getDeviceList(vm.getCurrentFamily().getId());
        } else if ("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE".equals(xgEvent.getAction())) {
            //位置变更在此不做处理
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW.equals(xgEvent.getAction())) {
            // Delete mode locks this screen: location, room management, tab taps, pager swiping
            // and pull-to-refresh are all disabled until the hide action arrives.
            mTvLocation.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0,0, 0);
            mImageRoomManagement.setEnabled(false);
            tabEnabled(false);
            mViewPager.isScroll = false;
            mRefreshView.setEnableRefresh(false);
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE.equals(xgEvent.getAction())) {
            // Leaving delete mode restores the location label with the same userType rule as
            // updateFamilyUI, then re-enables the rest.
            if (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3) {
                mTvLocation.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
            } else {
                mTvLocation.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0,0, 0);
            }
            mImageRoomManagement.setEnabled(true);
            tabEnabled(true);
            mViewPager.isScroll = true;
            mRefreshView.setEnableRefresh(true);
        } else if (Constant.EVENT_ACTION_FOR_TEMP_CHANGE.equals(xgEvent.getAction())) {
            // Redraws the stored weather with the new unit; with no stored weather this shows the
            // disabled view.
            updateWeather(mWeatherEntity);
        }
    }

    /**
     * Walks the TabLayout's first child as the strip of tab views and sets each tab view's
     * clickable flag, so tabs ignore taps while the views themselves stay in place.
     */
    public void tabEnabled(boolean enabled) {
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(enabled);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both sticky events are cleared so subscribers registered after this fragment is gone do
        // not receive its family or room.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
        EventBus.getDefault().unregister(this);
    }
}
