/*
 * A generic base fragment for a paged list screen with a title bar. The view model class is taken
 * from the first type argument of the subclass's generic superclass, and the view model feeds
 * loading, toast and page data to the screen through LiveData. onCreate resolves the view model;
 * onViewCreated then runs initData, initUi and initListener in that order. Pull-to-refresh resets
 * pageIndex to 1 and load-more increments it; each page from vm.getListData() replaces listData
 * when pageIndex is 1 or below, or is appended otherwise, and the adapter is then notified.
 * Several lifecycle and visibility callbacks all write one shared visibility flag.
 */
package com.velrivik.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.PermissionsManager;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.xrecycler.XRecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * VM must be given as the first type argument and D is the item type kept in listData; initVM
 * reads the type arguments through reflection, so a subclass must extend this class directly with
 * concrete arguments.
 */
public abstract class BaseListFragment<VM extends BaseListViewModel, D> extends Fragment implements PermissionsManager.RequestPermissionCallBack, View.OnClickListener {

    /**
     * Assigned only when initVM finds a parameterized superclass; initListener dereferences it
     * without a check, so it must be set before onViewCreated.
     */
    protected VM vm;

    /**
     * 数据源
     */
    protected List<D> listData = new ArrayList<>();

    /**
     * 列表控件
     */
    protected XRecyclerView xrvListContentContainer;

    /**
     * 列表适配器
     */
    protected BaseRvAdapter listAdapter;

    /**
     * Read once in initUi, so a replacement from setLayoutManager must be made before then, for
     * example in initData.
     */
    private RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

    /**
     * 标题布局
     */
    protected RelativeLayout rlTitleBar;

    protected TextView tvLeft, tvTitle, tvRight1, tvRight2;

    protected ImageView iv_title_icon;

    FrameLayout flEmptyLayout, flNoNetworkLayout, flContentHeader, flContentFooter;

    View rootView;

    protected View emptyView, noNetwork;

    protected View vBottomDivider;

    protected BaseActivity mActivity;

    protected PermissionsManager permissionsManager;

    /**
     * 1-based page number; any value of 1 or below makes the list-data observer clear listData
     * before adding the new page.
     */
    protected int pageIndex = 1;

    private boolean canRefresh = true;

    private boolean canLoadMore = true;

    /**
     * Written by onStart, onStop, onResume, onPause, setUserVisibleHint and onHiddenChanged;
     * whichever ran last decides the value returned by isVisibleToUser().
     */
    private boolean isVisibleToUser;

    /**
     * 设置列表布局样式，默认线性布局
     *
     * @param layoutManager
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * 设置是否可以刷新操作，如列表分页就不需要从第一页开始，就不需要刷新动作
     *
     * @param canRefresh
     */
    public void setCanRefresh(boolean canRefresh) {
        // Applied only once, in initUi, so it must be called before that, for example from
        // initData.
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        // Read on every list update, so a change takes effect on the next full page; a short page
        // always disables load-more whatever this flag says.
        this.canLoadMore = canLoadMore;
    }

    /**
     * 给列表添加头部动态布局view
     *
     * @param view
     */
    public void addContentHeader(View view) {
        // Clears any earlier header, so each call leaves exactly one header view in the container.
        flContentHeader.removeAllViews();
        flContentHeader.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        flContentHeader.setVisibility(View.VISIBLE);
    }

    /**
     * 给列表添加底部动态布局view
     *
     * @param view
     */
    public void addContentFooter(View view) {
        flContentFooter.removeAllViews();
        flContentFooter.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        flContentFooter.setVisibility(View.VISIBLE);
    }

    /**
     * 给空布局添加布局
     *
     * @param layoutId
     */
    public void addEmptyView(@LayoutRes int layoutId) {
        // Inflated without a parent, so the layout's own root params are dropped and MATCH_PARENT
        // is applied here; the container is not cleared, so a second call adds a second child.
        emptyView = getLayoutInflater().inflate(layoutId, null);
        flEmptyLayout.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 给无网络空布局添加布局
     *
     * @param layoutId
     */
    public void addNoNetworkView(@LayoutRes int layoutId) {
        noNetwork = getLayoutInflater().inflate(layoutId, null);
        flNoNetworkLayout.addView(noNetwork, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 给空布局添加布局
     *
     * @param view
     */
    public void addEmptyView(View view) {
        emptyView = view;
        flEmptyLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 页面初始化数据方法
     */
    protected abstract void initData();

    /**
     * init ui
     */
    protected void initUi() {
        //内容
        xrvListContentContainer = rootView.findViewById(R.id.xrv_list_content_container);

        // These containers are handed to the list as its empty and no-network views and back the
        // header and footer methods, which need initUi to have run first.
        flEmptyLayout = rootView.findViewById(R.id.fl_empty_layout);
        flNoNetworkLayout = rootView.findViewById(R.id.fl_no_network_layout);
        flContentHeader = rootView.findViewById(R.id.fl_content_header);
        flContentFooter = rootView.findViewById(R.id.fl_content_footer);

        //标题
        rlTitleBar = rootView.findViewById(R.id.rl_title_bar);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvTitle = rootView.findViewById(R.id.tv_title);
        iv_title_icon = rootView.findViewById(R.id.iv_title_icon);
        tvRight1 = rootView.findViewById(R.id.tv_right1);
        tvRight2 = rootView.findViewById(R.id.tv_right2);
        vBottomDivider = rootView.findViewById(R.id.v_bottom_divider);

        // Called once per view creation; a null adapter skips all list wiring below, though
        // initListener still registers its listeners on the list.
        listAdapter = getListAdapter();
        //如果提供了adapter就显示列表
        if (listAdapter != null) {
            xrvListContentContainer.setLayoutManager(layoutManager);
            xrvListContentContainer.setAdapter(listAdapter);
            xrvListContentContainer.setEmptyView(flEmptyLayout);
            xrvListContentContainer.setNoNetworkView(flNoNetworkLayout);
            // Runs after the adapter and layout manager are set, so subclass decorations see a
            // configured list before the refresh and load-more flags are applied.
            xrvListOtherSet();
            xrvListContentContainer.setPullRefreshEnabled(canRefresh);
            // Load-more starts disabled and is switched on only by the list-data observer once a
            // full page has arrived.
            xrvListContentContainer.setLoadingMoreEnabled(false);
        }
    }

    /**
     * 获取列表adapter，为null则不设置列表
     *
     * @return
     */
    public abstract BaseRvAdapter getListAdapter();

    /**
     * 给xrvListContentContainer一些特殊设置，如分隔符、item间距什么的，实现该方法
     */
    public void xrvListOtherSet() {

    }

    protected void initListener() {

        // Example with pageSize 20 and total 45: page 1 brings 20 items, so load-more follows
        // canLoadMore and the list holds 20; page 2 brings it to 40; page 3 brings 5, so load-more
        // is disabled and 45 >= 45 calls setNoMore(true).
        vm.getListData().observe(getViewLifecycleOwner(), new Observer<List<D>>() {
            @Override
            public void onChanged(@Nullable List<D> data) {

                // A null emission is treated as an empty page, so the size checks below never see
                // null.
                if (null == data)
                    data = new ArrayList<>();

                int total = vm.getTotal();

                if (data.size() > 0) {
                    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the list fills its parent only
                    // while the latest page has items.
                    xrvListContentContainer.getLayoutParams().height = -1;
                } else {
                    xrvListContentContainer.getLayoutParams().height = -2;
                }

                int pageSize = vm.getPageSize();

                // Compares only the size of the latest page, not the accumulated list, to decide
                // whether another page may exist.
                if (data.size() < pageSize) {
                    xrvListContentContainer.setLoadingMoreEnabled(false);
                } else {
                    xrvListContentContainer.setLoadingMoreEnabled(canLoadMore);
                }

                if (pageIndex <= 1) {
                    listData.clear();
                }
                listData.addAll(data);

                if (null != listAdapter)
                    listAdapter.notifyDataSetChanged();

                xrvListContentContainer.refreshComplete();

                // With total 0, an empty list also meets 0 >= 0 and is marked as having no more
                // pages.
                if (listData.size() >= total) {
                    xrvListContentContainer.setNoMore(true);
                }
            }
        });

        // Only a Boolean true stops the refresh indicator; any other value is ignored.
        vm.getLoadDefeat().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (o instanceof Boolean) {
                    if ((boolean) o) {
                        xrvListContentContainer.refreshComplete();
                    }
                }
            }
        });

        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the observer replace listData rather than append to it.
                pageIndex = 1;
                vm.loadListData(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so the view model is asked for the next page
                // number.
                pageIndex++;
                vm.loadListData(pageIndex);
            }
        });

        if (null != listAdapter) {
            // Passes the list's current header count to the adapter once, after the list was set
            // up in initUi.
            listAdapter.getHeaderCount(xrvListContentContainer.getHeaderCount());
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved in onCreate so that vm exists before onViewCreated calls initListener.
        initVM();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; getRootView returns the top view of the inflated hierarchy.
        rootView = inflater.inflate(R.layout.layout_common_fragment_list, null).getRootView();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before initData so subclasses can request permissions there;
        // onRequestPermissionsResult returns early until this is set.
        permissionsManager = new PermissionsManager(this);

        // initData runs before initUi, so it can set canRefresh or the layout manager but must not
        // touch the title or list views, which are still unbound; initListener needs the views and
        // adapter from initUi.
        initData();
        initUi();
        initListener();
    }

    /**
     * 获取VM实例，范型实例化
     */
    private void initVM() {
        // A Class result means the direct subclass gave no type arguments, and vm stays null.
        // Example: OrderFragment extends BaseListFragment<OrderVM, Order> yields OrderVM.class at
        // index 0. A class extending OrderFragment sees OrderFragment.class here instead.
        Type type = this.getClass().getGenericSuperclass();
        //获取类上的范型类型
        if (!(type instanceof Class)) {
            Class vmClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
            // Scoped to this fragment through ViewModelProviders, so the same instance is returned
            // across configuration changes of the host.
            vm = (VM) ViewModelProviders.of(this).get(vmClass);
            vm.getLoadingShow().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean aBoolean) {
                    // Both null and false hide the loading dialog.
                    if (null != aBoolean && aBoolean) {
                        showLoading();
                    } else {
                        dismissLoading();
                    }
                }
            });

            // This observer is tied to the fragment's lifecycle, so it stops receiving toasts
            // once the fragment is destroyed.
            vm.getToastShow().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String msg) {
                    playToast(msg);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Left null for hosts that are not a BaseActivity, in which case setActivityTitle does
        // nothing.
        if (context instanceof BaseActivity) {
            mActivity = ((BaseActivity) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisibleToUser = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisibleToUser = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (xrvListContentContainer != null) {
            // Detaches the layout manager from the list when the view is destroyed.
            xrvListContentContainer.setLayoutManager(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 是对用户是否可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Overrides whatever the lifecycle callbacks last stored in the flag.
        this.isVisibleToUser = isVisibleToUser;
        Log.i("visible", this.getClass().getSimpleName() + "--setUserVisibleHint:" + isVisibleToUser);
    }

    /**
     * 是对用户是否可见
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isVisibleToUser = !hidden;
        Log.i("visible", this.getClass().getSimpleName() + "--onHiddenChanged:" + hidden);
    }

    /**
     * 用户权限申请回调方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsManager == null)
            return;

        // The same permissionsManager is called once per non-null child fragment, so with three
        // children it runs three times; with no children it runs once.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsSuccess(int requestCode) {

    }

    @Override
    public void onPermissionsFailure(int requestCode) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 是否对用户可见
     *
     * @return
     */
    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    /**
     * 设置activity title，内部没有该title显示
     *
     * @param title
     */
    protected void setActivityTitle(String title) {
        if (null != mActivity) {
            mActivity.setTitle(title);
        }
    }

    /**
     * 显示隐藏标题布局
     *
     * @param show
     */
    public void showTitleBar(boolean show) {
        // Needs initUi to have bound rlTitleBar; before that the field is null.
        rlTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示标题布局分割线
     *
     */
    public void showTitleBarDivider() {
        vBottomDivider.setVisibility(View.VISIBLE);
    }

    /**
     * 给标题图标
     *
     * @param iconId
     */
    public void setTitleIcon(int iconId) {
        TextViewUtils.setTextViewDrawable(getContext(), tvTitle, iconId, 0, 0, 0);
    }

    /**
     * 给标题文字
     *
     * @param title
     */
    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    /**
     * 给标题文字
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 设置标题颜色
     *
     * @param textColor
     */
    public void setTitleTextColor(@ColorInt int textColor) {
        tvTitle.setTextColor(textColor);
    }

    /**
     * 设置标题左文字
     *
     * @param text
     */
    protected void setLeftText(String text) {
        tvLeft.setText(text);
    }

    /**
     * 设置标题左文字颜色
     *
     * @param textColor
     */
    protected void setLeftTextColor(@ColorInt int textColor) {
        tvLeft.setTextColor(textColor);
    }

    /**
     * 设置标题左图片
     *
     * @param imageId
     */
    protected void setLeftImage(@DrawableRes int imageId) {
        TextViewUtils.setTextViewDrawable(getContext(), tvLeft, imageId, 0, 0, 0);
    }

    /**
     * 设置标题左文字和图片
     *
     * @param text
     * @param imageId
     */
    protected void setLeftImage(String text, @DrawableRes int imageId) {
        // Sets the text first and then the left drawable through TextViewUtils.
        setLeftText(text);
        setLeftImage(imageId);
    }

    /**
     * 设置标题右边文字
     *
     * @param text
     */
    protected void setRight1Text(String text) {
        tvRight1.setText(text);
    }

    /**
     * 设置标题右边文字颜色
     *
     * @param textColor
     */
    protected void setRight1TextColor(@ColorInt int textColor) {
        tvRight1.setTextColor(textColor);
    }

    /**
     * 设置标题右图片
     *
     * @param imageId
     */
    protected void setRight1Image(@DrawableRes int imageId) {
        TextViewUtils.setTextViewDrawable(getContext(), tvRight1, 0, 0, imageId, 0);
    }

    /**
     * 设置标题右文字和图片
     *
     * @param text
     * @param imageId
     */
    protected void setRight1Image(String text, @DrawableRes int imageId) {
        // Applies the drawable before the text, the reverse of setLeftImage(String, int).
        setRight1Image(imageId);
        setRight1Text(text);
    }

    /**
     * 设置标题右边文字
     *
     * @param text
     */
    protected void setRight2Text(String text) {
        tvRight2.setText(text);
    }

    /**
     * 设置标题右边文字颜色
     *
     * @param textColor
     */
    protected void setRight2TextColor(@ColorInt int textColor) {
        tvRight2.setTextColor(textColor);
    }

    /**
     * 设置标题右图片
     *
     * @param imageId
     */
    protected void setRight2Image(@DrawableRes int imageId) {
        TextViewUtils.setTextViewDrawable(getContext(), tvRight2, 0, 0, imageId, 0);
    }

    /**
     * 设置标题右文字和图片
     *
     * @param text
     * @param imageId
     */
    protected void setRight2Image(String text, @DrawableRes int imageId) {
        setRight2Image(imageId);
        setRight2Text(text);
    }

    /**
     * 标题左功能点击
     *
     * @param view
     */
    public boolean onTitleLeftClick(View view) {
        // Returns false by default; subclasses override it to return their own result.
        return false;
    }

    /**
     * 标题右1功能点击
     *
     * @param view
     */
    public boolean onTitleRightClick(View view) {
        return false;
    }

    /**
     * 标题功能点击
     *
     * @param view
     */
    public boolean onTitleClick(View view) {
        return false;
    }

    /**
     * 模拟Toast，同一时间只显示一个Toast
     *
     * @param msg
     */
    public void playToast(String msg) {
        SingleToast.show(getContext(), msg);
    }

    /**
     * 模拟Toast，同一时间只显示一个Toast
     *
     * @param msgId
     */
    public void playToast(int msgId) {
        SingleToast.show(getContext(), getString(msgId));
    }

    /**
     * 显示loading，不可取消
     */
    public void showLoading() {
        // Also run by the view model's loading LiveData observer registered in initVM; the message
        // passed is empty.
        DialogUtil.showLoading(getContext(), "");
    }

    /**
     * 显示loading，可取消
     */
    public void showLoadingCancelable() {
        DialogUtil.showLoading(getContext(), "", true);
    }

    /**
     * 取消loading
     */
    public void dismissLoading() {
        DialogUtil.dismissLoading();
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Posting delays the refresh until the list's message queue runs, so it can be called
        // straight after the view is set up.
        xrvListContentContainer.post(new Runnable() {
            @Override
            public void run() {
                xrvListContentContainer.refresh(false);
            }
        });
    }
}
