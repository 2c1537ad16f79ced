package com.velrivik.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.ActivityManager;
import com.velrivik.base.utils.BaseUtil;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.PermissionsManager;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.base.utils.StatusNavigationBarUtils;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.view.xrecycler.XRecyclerView;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * description：列表类型 activity基类
 */
public abstract class BaseListActivity<VM extends BaseListViewModel, D>
        extends AppCompatActivity
        implements View.OnClickListener, IBaseCallback, PermissionsManager.RequestPermissionCallBack {

    /** 顶部状态栏占位 */
    private View viewTop;

    /**
     * When this is true, onTouchEvent hands every event to the gesture detector, so a right fling
     * closes the screen.
     */
    private boolean enableFlingBack = true;
    private GestureDetector mGestureDetector;

    //-----------init view----------------

    /** 包裹 BaseActivity 界面的所有控件 */
    private View layoutBase;
    protected RelativeLayout rlTitleBar;
    /** 左边文字 */
    protected TextView tvLeft;
    /** title文字 */
    protected TextView tvTitle;
    /** 右边按钮 */
    protected TextView tvRight1;
    protected TextView tvRight2;
    protected TextView textAddShare;
    /**
     * center布局
     */
    protected FrameLayout layoutCenter;
    protected ImageView iv_title_icon;
    protected FrameLayout flEmptyLayout;

    protected XRecyclerView xrvListContentContainer;
    protected FrameLayout flContentHeader;
    protected FrameLayout flContentFooter;
    public View emptyView;
    protected View vBottomDivider;

    protected PermissionsManager permissionsManager;

    private boolean isExit;

    //---------------- init data----------------
    protected Handler mHandler = new Handler();
    protected VM vm;
    //列表适配器
    protected BaseRvAdapter listAdapter;

    protected List<D> listData = new ArrayList<>();
    /**
     * The default is a vertical LinearLayoutManager. setLayoutManager only takes effect if it is
     * called before setCenterView runs during onCreate.
     */
    private RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

    protected int pageIndex = 1;
    /** 是否支持下拉刷新 */
    private boolean canRefresh = true;
    /** 是否支持上拉加载 */
    private boolean canLoadMore = true;

    /**
     * 初始化控件
     */
    protected void initUi() {
        layoutCenter = findViewById(R.id.layout_center);
        rlTitleBar = findViewById(R.id.rl_title_bar);
        tvLeft = findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvRight1 = findViewById(R.id.tv_right1);
        tvRight2 = findViewById(R.id.tv_right2);
        viewTop = findViewById(R.id.view_top);
        layoutBase = findViewById(R.id.layout_base);
        setCenterView();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        if (xrvListContentContainer != null) xrvListContentContainer.setPullRefreshEnabled(canRefresh);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void addContentHeader(View headerView) {
        // Only one header is kept; any earlier header is removed.
        flContentHeader.removeAllViews();
        flContentHeader.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        flContentHeader.setVisibility(View.VISIBLE);
    }

    public void addContentFooter(View contentFooter) {
        flContentFooter.removeAllViews();
        flContentFooter.addView(contentFooter, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        flContentFooter.setVisibility(View.VISIBLE);
    }

    public void addEmptyView(@LayoutRes int layout) {
        View emptyView = getLayoutInflater().inflate(layout, null);
        addEmptyView(emptyView);
    }

    public void addEmptyView(View emptyView) {
        // Replaces any previous empty view. The view is also kept in the public emptyView field.
        flEmptyLayout.removeAllViews();
        this.emptyView = emptyView;
        flEmptyLayout.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        flEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化Vm 数据监听
     */
    protected void initListener() {
        // This uses listAdapter and xrvListContentContainer without null checks, so getListAdapter
        // must return non-null.
        vm.getListData().observe(this, new Observer<List<D>>() {
            @Override
            public void onChanged(@Nullable List<D> list) {
                //加载完数据，关闭刷新状态
                int total = vm.getTotal();
                // When everything fits in one page, load-more stays off whatever canLoadMore is
                // set to.
                if (total <= vm.getPageSize()) {
                    xrvListContentContainer.setLoadingMoreEnabled(false);
                } else {
                    xrvListContentContainer.setLoadingMoreEnabled(canLoadMore);
                }

                // Page 1, whether from a first load or a refresh, replaces the list; later pages
                // are appended.
                if (pageIndex <= 1) {
                    listData.clear();
                }
                // A null result is a failed page: it is shown as empty, the refresh state is still
                // ended, and the page counter steps back so the next load-more asks for it again.
                if (list == null) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    list = new ArrayList<>();
                }
                listData.addAll(list);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
                xrvListContentContainer.refreshComplete();
                // Stops load-more once the accumulated items reach the server's total.
                if (listData.size() >= total) {
                    //没有更多加载
                    xrvListContentContainer.setNoMore(true);
                }
            }
        });

        vm.getLoadDefeat().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Only a true value ends the spinner. Other values are ignored.
                if (o instanceof Boolean && (boolean) o) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    xrvListContentContainer.refreshComplete();
                }
            }
        });

        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, which makes the data observer clear listData.
                pageIndex = 1;
                vm.loadListData(pageIndex);
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                vm.loadListData(pageIndex);
            }
        });

        listAdapter.getHeaderCount(xrvListContentContainer.getHeaderCount());
    }

    public void refreshList() {
        xrvListContentContainer.post(new Runnable() {
            @Override
            public void run() {
                // This is posted so the refresh runs after the view is attached and laid out.
                xrvListContentContainer.refresh(false);
            }
        });
    }

    public void xrvListOtherSet() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The language must be applied before super.onCreate so that resources inflated afterwards
        // use it.
        AppLanguageUtils.changeAppLanguage(this);
        super.onCreate(savedInstanceState);
        ActivityManager.getManager().addActivity(this);
        // The order matters: initUi needs the content view, initVM must run before initListener
        // (which observes vm), and initData runs before the listeners exist.
        setContentView(R.layout.activity_base);
        permissionsManager = new PermissionsManager(this);
        initUi();
        iniAdapter();
        initVM();
        setStatuesBar();
        StatusNavigationBarUtils.setLightStatusBar(this, true);
        initData();
        initListener();
        initFlingBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isExit = true;
        BaseUtil.hideKeyboard(this);
        // Drops pending callbacks posted to mHandler so they do not run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        ActivityManager.getManager().removeActivity(this);
    }

    private void initVM() {
        Type genericSuperclass = getClass().getGenericSuperclass();
        // vm is only created when the subclass is declared with concrete type arguments; a raw
        // subclass leaves vm null and initListener will fail.
        if (!(genericSuperclass instanceof Class)) {
            Type[] typeArguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
            // The first type argument must be the concrete ViewModel class.
            Class<VM> aClass = (Class<VM>) typeArguments[0];
            //反射获得model 传入this对应的activity
            vm = ViewModelProviders.of(this).get(aClass);
            //订阅可见
            vm.getLoadingShow().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean show) {
                    if (show != null && show) {
                        showLoading();
                    } else {
                        dismissLoading();
                    }
                }
            });
            // This observer is tied to this activity's lifecycle and is removed at onDestroy.
            vm.getToastShow().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    playToast(s);
                }
            });
        }
    }


    /**
     * 初始化列表控件
     */
    private void setCenterView() {
        View view = getLayoutInflater().inflate(R.layout.common_list_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutCenter.addView(view, lp);
        xrvListContentContainer = view.findViewById(R.id.xrv_list_content_container);
        flEmptyLayout = view.findViewById(R.id.fl_empty_layout);
        flContentHeader = view.findViewById(R.id.fl_content_header);
        flContentFooter = view.findViewById(R.id.fl_content_footer);
        iv_title_icon = view.findViewById(R.id.iv_title_icon);
        vBottomDivider = view.findViewById(R.id.v_bottom_divider);
        textAddShare = view.findViewById(R.id.text_add_share);
        // The adapter is fetched here, during initUi, so subclasses must be able to build it
        // before initData runs.
        listAdapter = getListAdapter();

        if (listAdapter != null) {
            xrvListContentContainer.setLayoutManager(layoutManager);
            //组合Adapter
            xrvListContentContainer.setAdapter(listAdapter);
            //设置空布局
            xrvListContentContainer.setEmptyView(flEmptyLayout);
            xrvListOtherSet();
            xrvListContentContainer.setPullRefreshEnabled(canRefresh);
            // Load-more stays off until the first page reports a total larger than the page size.
            xrvListContentContainer.setLoadingMoreEnabled(false);

        }
    }



    private void iniAdapter() {
    }

    private void initFlingBack() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null when the gesture began outside this window.
                if (e1 == null || e2 == null) return true;
                // A fling that is faster vertically than horizontally is consumed without acting.
                if (Math.abs(velocityY) > Math.abs(velocityX)) {//上下滑动
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > 150) {//右滑
                    BaseListActivity.this.onBackPressed();
                    return true;
                } else if (e1.getRawX() - e2.getRawX() > 150) { //左滑
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public boolean isExit() {
        return isExit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableFlingBack) {
            // While fling-back is enabled, the detector's result replaces the default touch
            // handling entirely.
            return mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public boolean isEnableFlingBack() {
        return enableFlingBack;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }


    public abstract BaseRvAdapter getListAdapter();

    protected abstract void initData();

    public void showAddShare(String tip) {
        // The tip argument is not used; the visibility changes only.
        textAddShare.setVisibility(View.VISIBLE);
    }

    public void onRightClick(View view) {

    }

    //设置默认点击事件
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    @Override
    public void setLeftImage(String text, int icon) {
        setLeftText(text);
        setLeftImage(icon);
    }

    @Override
    public void setLeftImage(int res) {
        TextViewUtils.setTextViewDrawable(this, tvLeft, res, 0, 0, 0);
    }

    @Override
    public void setLeftTextColor(int textColor) {
        tvLeft.setTextColor(textColor);
    }

    @Override
    public void setRight1TextColor(int textColor) {
        tvRight1.setTextColor(textColor);
    }

    @Override
    public void setRight1Text(String text) {
        tvRight1.setText(text);
    }

    @Override
    public void setRight1Image(String text, int icon) {
        setRight1Image(icon);
        setRight1Text(text);
    }

    @Override
    public void setRight1Image(int res) {
        TextViewUtils.setTextViewDrawable(this, tvRight1, 0, 0, res, 0);
    }

    @Override
    public void setRight2Text(String text) {
        tvRight2.setText(text);
        tvRight2.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRight2TextColor(int textColor) {
        tvRight2.setTextColor(textColor);
    }

    @Override
    public void setRight2Image(int res) {
        TextViewUtils.setTextViewDrawable(this, tvRight2, 0, 0, res, 0);
    }

    @Override
    public void setRight2Image(String text, int icon) {
        setRight2Image(icon);
        setRight2Text(text);
    }

    @Override
    public void setBaseBg(int res) {
        layoutBase.setBackgroundResource(res);
    }

    @Override
    public void setCenterBg(int res) {
        layoutCenter.setBackgroundResource(res);
    }

    @Override
    public void setTitleBg(int res) {
        rlTitleBar.setBackgroundResource(res);
    }

    public void setToolbarShow(boolean isVisible) {
        if (isVisible) {
            rlTitleBar.setVisibility(View.VISIBLE);
        } else {
            rlTitleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleTextColor(int textColor) {
        tvTitle.setTextColor(textColor);
    }

    public void playToast(String text) {
        SingleToast.show(getApplicationContext(), text);
    }

    public void playToast(int res) {
        SingleToast.show(getApplicationContext(), getString(res));
    }

    public void showLoading() {
        DialogUtil.showLoading(this, "");
    }

    public void showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true);
    }

    public void dismissLoading() {
        DialogUtil.dismissLoading();
    }

    //可能用于覆写
    @Override
    public void onClick(View v) {
        if (v == tvLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsManager != null)
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsSuccess(int requestCode) {

    }

    @Override
    public void onPermissionsFailure(int requestCode) {

    }

    /**
     * desc : 隐藏顶部占位区
     */
    protected void hintViewTop() {
        ViewGroup.LayoutParams lp = viewTop.getLayoutParams();
        // A height of 0 collapses the placeholder, and content then starts under the status bar.
        lp.height = 0;
        viewTop.setLayoutParams(lp);
    }

    /**
     * desc : 设置顶部占位区背景
     */
    protected void setStatusBarBg(int imgId) {
        viewTop.setBackgroundResource(imgId);
    }

    private int statusBarHeight;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatuesBar() {
        setStatusBarBg(R.color.transparency);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The status bar height is read by reflection from the platform's internal dimen
                // resource.
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int status_bar_height = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                int statuesBarHeight = getResources().getDimensionPixelSize(status_bar_height);

                //设置状态栏占位View高度
                ViewGroup.LayoutParams lp = viewTop.getLayoutParams();
                // The placeholder is sized to the status bar because the window is made
                // translucent, so content would otherwise draw underneath it.
                lp.height = statuesBarHeight;
                statusBarHeight = statuesBarHeight;
                viewTop.setLayoutParams(lp);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (Exception e) {
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(params);
            }
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
