/*
 * Base screen that builds every page inside one shared layout with a status-bar strip, a title bar
 * and a center frame, and wires a ViewModel to loading dialogs and toasts. onCreate sets things up
 * in a fixed order: set the language, inflate the base layout, insert the subclass layout, size
 * the status bar, create the ViewModel, find the views, then call the subclass hooks initUi,
 * initData and initLiveData. The ViewModel's toast LiveData are observed for the whole activity
 * lifetime and are removed again in onDestroy.
 */
package com.velrivik.base

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.tsmart.utils.AppLanguageUtils
import java.lang.reflect.ParameterizedType

/**
 * 类   名：BaseActivity<br>
 *
 * 描   述：activity的基类属性初始封装
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener, PermissionsManager.RequestPermissionCallBack {
    /**
     * Created in onCreate and handed every permission result by onRequestPermissionsResult.
     */
    protected var permissionsManager: PermissionsManager? = null
    lateinit var mTitleBar: BaseActivityTitleHandle

    /**
     * 获取标题栏，未初始化时先创建
     */
    val titleBar: BaseActivityTitleHandle? get() {
        // Builds the handle on demand, so it also works if called before onCreate assigns
        // mTitleBar.
        if (!this::mTitleBar.isInitialized) {
            mTitleBar = BaseActivityTitleHandle(this, findViewById(R.id.tv_left), findViewById(R.id.tv_title), findViewById(R.id.tv_right1), findViewById(R.id.tv_right2))
        }
        return mTitleBar
    }
    /**************************************************状态栏类  */
    @JvmField
    var layoutBase: ConstraintLayout? = null
    @JvmField
    var layoutStatusBar: View? = null
    @JvmField
    var layoutCenter: FrameLayout? = null
    @JvmField
    var layoutTitle: ConstraintLayout? = null
    /**
     * Keeps this default unless setStatusBar manages to read the real height from the system
     * resource.
     */
    @JvmField
    var statusBarHeight = 44
    @LayoutRes
    protected abstract fun getCenterLayoutId(): Int

    protected abstract fun initLiveData()
    /**************************************************viewModel类  */
    @get:JvmName("vmValue")
    lateinit var vm: VM
    /**
     * The property getter is renamed to vmValue so that it does not clash on the JVM with this
     * explicit getVm method.
     */
    fun getVm(): VM = vm
    protected abstract fun initUi()
    protected abstract fun initData()

    override fun onClick(v: View) {}
    override fun onCreate(arg0: Bundle?) {
        // Runs before super.onCreate so the chosen language is applied before any view is
        // inflated.
        AppLanguageUtils.changeAppLanguage(this)
        super.onCreate(arg0)
        setContentView(R.layout.activity_base)
        ActivityManager.getManager().addActivity(this)
        //动态权限管理
        permissionsManager = PermissionsManager(this)
        // Must come after setContentView, because it looks up layout_center in the base layout.
        setCenterView()
        //处理状态栏
        setStatusBar()
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // Runs before the subclass hooks so initUi, initData and initLiveData can use vm.
        initVM()
        mTitleBar = BaseActivityTitleHandle(this, findViewById(R.id.tv_left), findViewById(R.id.tv_title), findViewById(R.id.tv_right1), findViewById(R.id.tv_right2))
        layoutBase = findViewById(R.id.layout_base)
        layoutStatusBar = findViewById(R.id.view_top)
        layoutCenter = findViewById(R.id.layout_center)
        layoutTitle = findViewById(R.id.title_bar)
        initUi()
        initData()
        initLiveData()
    }

    /**
     * 销毁手机状态栏
     */
    protected fun hintViewTop() {
        // Shrinks the status-bar strip to 1 pixel instead of removing it, and turns off light
        // status-bar icons on the black background.
        val params = layoutStatusBar?.layoutParams
        params?.height = 1
        layoutStatusBar?.layoutParams = params
        setStatusBarBg(R.color.black)
        setTitleBarVisibility(View.GONE)
        StatusNavigationBarUtils.setLightStatusBar(this, false)
    }

    /**
     * 显示手机状态栏
     */
    protected fun showViewTop() {
        // The strip is set to 1 pixel here, then setStatusBar resizes it to the real status-bar
        // height when that height can be read.
        val params = layoutStatusBar?.layoutParams
        params?.height = 1
        layoutStatusBar?.layoutParams = params
        setStatusBar()
        setTitleBarVisibility(View.VISIBLE)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
    }

    /**
     * 全屏模式
     * */
    protected fun fullScreenMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        displayCutoutMode()
    }

    /**
     * Android 9.0 版本才有刘海屏
     * 横向铺满
     * */
    private fun displayCutoutMode() {
        // The cutout mode attribute exists only from API 28. On older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two observers were added with observeForever, which is not tied to the lifecycle,
        // so they must be removed by hand.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        // Passing null clears every pending callback and message posted to mHandler.
        mHandler.removeCallbacksAndMessages(null)
        ActivityManager.getManager().removeActivity(this)
    }

    /**
     * 初始化 ViewModel
     */
    private fun initVM() {
        // Reads the first type argument of the direct superclass. A subclass must directly extend
        // BaseActivity<SomeVM>, or the cast to ParameterizedType throws.
        val vmClass =
            (this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        vm = ViewModelProviders.of(this).get(vmClass)
        // Tied to the activity lifecycle. A null or false value closes the dialog, and only true
        // shows it.
        vm.loadingShow.observe(this, Observer<Boolean> { show ->
            if (show != null && show) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    /**
     * 加载中
     */
    fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    /**
     * 加载中
     *
     * @param msg 加载弹窗文字
     */
    fun showLoading(msg: String) {
        DialogUtil.showLoading(this, msg, true)
    }

    /**
     * 加载中 点击空白可关闭
     */
    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true)
    }

    /**
     * 关闭加载中
     */
    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    /**
     * 设置状态栏背景色
     */
    fun setStatusBarBg(colorRes: Int) {
        findViewById<View>(R.id.view_top).setBackgroundResource(colorRes)
    }

    /**
     * Unlike setStatusBarBg, the argument is used as a packed color value, not as a resource id.
     */
    fun setStatusBarBgColor(colorRes: Int) {
        findViewById<View>(R.id.view_top).setBackgroundColor(colorRes)
    }

    /**
     * 设置Title的背景色
     */
    fun setTitleBarBg(colorRes: Int) {
        layoutTitle?.setBackgroundResource(colorRes)
    }

    /**
     * 设置标题栏的显示和隐藏
     */
    fun setTitleBarVisibility(visible: Int) {
        layoutTitle?.visibility = visible
    }

    /**
     * 设置子标题
     */
    fun setSubTitle(subTitle: String) {
        findViewById<TextView>(R.id.tv_sub_title).text = subTitle
        findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setStatusBar() {
        // A resource id of 0 clears the strip's background.
        setStatusBarBg(0)
        try {
            // Looks up the platform status_bar_height dimension id through reflection and sets
            // view_top to that many pixels.
            val classZ = Class.forName("com.android.internal.R\$dimen")
            val `object` = classZ.newInstance()
            val field = classZ.getField("status_bar_height")
            val temp = Integer.parseInt(field[`object`].toString())
            val height = resources.getDimensionPixelSize(temp)
            val layoutParams: ViewGroup.LayoutParams =
                findViewById<View>(R.id.view_top).layoutParams
            layoutParams.height = height
            // Publishes the measured height so subclasses can read it after onCreate.
            statusBarHeight = height
            findViewById<View>(R.id.view_top).layoutParams = layoutParams
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } catch (e: Exception) {
            // If reflection fails, only the translucent flag is set, and view_top and
            // statusBarHeight keep their previous values.
            val window = window
            val winParams = window.attributes
            winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = winParams
        }
    }

    private fun setCenterView() {
        // A layout id of 0 or less leaves the center frame empty and shows a toast instead.
        if (getCenterLayoutId() > 0) {
            val view = layoutInflater.inflate(getCenterLayoutId(), null)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            findViewById<FrameLayout>(R.id.layout_center).addView(view, params)
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }

    /**
     * Default action for the left title button: acts like the back key unless a subclass overrides
     * it.
     */
    open fun onLeftClick(v: View) {
        onBackPressed()
    }

    /**
     * 监听恢复权限申请回调
     * @param requestCode 进行权限请求的请求代码
     * @param permissions 所请求的例权限集合
     * @param grantResults 结果
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The safe call skips forwarding when permissionsManager is null.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * 动态权限请求结果回调
     */
    override fun onPermissionsSuccess(requestCode: Int) {}
    override fun onPermissionsFailure(requestCode: Int) {}

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    fun playToast(msg: String?) {
        SingleToast.show(applicationContext, msg)
    }

    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }

    /**
     * Kept in fields so that onDestroy can remove the same observer instances it added.
     */
    private val toastObserve = Observer<String> { msg -> playToast(msg) }
    /**
     * A null value posted to toastShowRes is ignored rather than passed to getString.
     */
    private val toastObserveRes = Observer<Int> { msgRes ->
        if (msgRes != null) {
            playToast(getString(msgRes))
        }
    }
    /**
     * Created on the thread that constructs the activity, usually the main thread. Anything still
     * pending is cleared in onDestroy.
     */
    @JvmField
    var mHandler = Handler()
}
