/*
 * Base fragment that builds its view model from the subclass's VM type argument in onCreate, then
 * ties that model's loading and toast LiveData to a dialog and a toast. onCreateView inflates
 * getLayoutId, and onViewCreated then runs initUi, initLiveData, initListener and initData in that
 * order. Title and status bar helpers forward to the hosting BaseActivity in mActivity and do
 * nothing without one. isVisibleToUser follows the lifecycle and visibility callbacks, and
 * lazyLoad runs once per view, the first time the fragment becomes visible.
 */
package com.velrivik.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {

    //是否相对于用户可见
    var isVisibleToUser = false
        private set

    //是否需要懒加载
    var lazyLoad = true

    /**
     * Non-null only between onAttach and onDetach, and only when the host is a BaseActivity.
     */
    var mActivity: BaseActivity<*>? = null

    lateinit var vm: VM

    @JvmField
    protected var titleBar: ConstraintLayout? = null

    @JvmField
    protected var titleLeft: TextView? = null

    @JvmField
    var statusBarHeight = 44

    @JvmField
    protected var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVM()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of zero or less skips inflation and leaves the view to Fragment's default.
        return if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), null)
            rootView
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusBarHeight = mActivity?.statusBarHeight ?: 44
        titleBar = mActivity?.layoutTitle
        titleLeft = mActivity?.titleBar?.tv_left
        initUi()
        initLiveData()
        initListener()
        initData()
    }


    /**
     * 初始化VM
     */
    private fun initVM() {
        // The subclass must extend BaseFragment directly with a concrete class, as in
        // BaseFragment<SomeViewModel>; an extra subclass or generic layer makes this cast or the
        // Class cast fail.
        val genericSuperclass = javaClass.genericSuperclass as ParameterizedType
        vm = ViewModelProviders.of(this)
            .get(genericSuperclass.actualTypeArguments[0] as Class<VM>)
        //loading
        vm.getLoadingShow().observe(this, Observer { isLoading ->
            if (isLoading == true) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        //toast
        vm.getToastShow().observe(this, Observer { message -> playToast(message) })
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化UI
     */
    protected abstract fun initUi()

    /**
     * LiveData订阅,
     * 此时已经走过了initUi方法，可以初始化ui
     */
    protected abstract fun initLiveData()

    /**
     * 初始化监听事件
     * 此时已经走过了initLiveData方法，可以初始化ui和事件
     */
    protected abstract fun initListener()

    /**
     * 代码调用方法
     * 此时已经走过了initLiveData方法，可以初始化ui和事件
     */
    protected abstract fun initData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With any other host, mActivity stays null and every title and status bar helper becomes
        // a no-op.
        if (context is BaseActivity<*>) {
            this.mActivity = context
            titleBar = mActivity?.layoutTitle
            titleLeft = mActivity?.titleBar?.tv_left
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.mActivity = null
    }

    override fun onStart() {
        super.onStart()
        isVisibleToUser = true
    }

    override fun onStop() {
        super.onStop()
        isVisibleToUser = false
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This lets lazyLoad fire again when the recreated view next becomes visible.
        lazyLoad = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Loads only when added, visible and not yet loaded for this view; a true hint before the
        // fragment is added is ignored.
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", this.javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", this.javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }

    /**
     * Sets the listener on the activity's first right title item when one exists, and returns
     * false in every case.
     */
    fun onTitleRight1Click(listener: View.OnClickListener): Boolean {
        mActivity?.mTitleBar?.tv_right1?.setOnClickListener(listener)
        return false
    }

    fun onTitleRight2Click(listener: View.OnClickListener): Boolean {
        mActivity?.mTitleBar?.tv_right2?.setOnClickListener(listener)
        return false
    }


    fun onTitleLeftClick(viewTitle: View) = false
    fun onTitleClick(viewTitle: View) = false

    fun setStatusBarBg(colorInt: Int) {
        mActivity?.setStatusBarBg(colorInt)
    }

    fun setTitleBarBg(colorInt: Int) {
        mActivity?.setTitleBarBg(colorInt)
    }

    protected fun setTitleCenter(title: String) {
        mActivity?.mTitleBar?.setTitleText(title)
    }

    protected fun setTitleLeft(title: String) {
        mActivity?.mTitleBar?.setLeftText(title)
    }

    protected fun setTitleRight1(title: String) {
        mActivity?.mTitleBar?.setRight1Text(title)
    }

    protected fun setTitleRight2(title: String) {
        mActivity?.mTitleBar?.setRight2Text(title)
    }

    protected fun setLeftDrawable(drawable: Int) {
        mActivity?.mTitleBar?.setLeftDrawable(drawable)
    }

    protected fun setRight1Drawable(drawable: Int) {
        mActivity?.mTitleBar?.setRight1Drawable(drawable)
    }

    protected fun setRight2Drawable(drawable: Int) {
        mActivity?.mTitleBar?.setRight2Drawable(drawable)
    }

    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    fun playToast(msgRes: Int) {
        // getString resolves through the fragment's context, so this overload needs the fragment
        // attached.
        SingleToast.show(context, getString(msgRes))
    }

    override fun onClick(view: View) {

    }


    fun showLoading() {
        DialogUtil.showLoading(context, "")
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    /**
     * An override that does not clear lazyLoad makes it run on every later visible hint or unhide.
     */
    open fun lazyLoad() {
        lazyLoad = false
    }

}
