package com.velrivik.base

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.velrivik.base.utils.RouterRuler

/**
 * The application every module's code reaches through [baseApp]. It sets up the router, counts the
 * started activities ([lifecycleListener]) and sets the cloud up again when an activity is created
 * after [releaseCloud].
 */
open class BaseApplication : Application() {

    companion object {
        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var baseApp: BaseApplication
    }

    /** Host set the subclass chooses before it calls [initCloud]. */
    @JvmField
    var HOST_TYPE = 0

    private var cloudReady = false

    val lifecycleListener = LifecycleListener()

    override fun onCreate() {
        super.onCreate()
        // Set before the callbacks and the router, so that anything they run can already reach
        // baseApp.
        baseApp = this
        registerActivityLifecycleCallbacks(lifecycleListener)
        // The debug flag follows the manifest's debuggable flag, so it is true only in debuggable
        // builds.
        RouterRuler.getInstance().init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    /**
     * Overrides must call super; otherwise cloudReady stays false and initCloud runs again for
     * every created activity.
     */
    open fun initCloud() {
        cloudReady = true
    }

    open fun releaseCloud() {
        cloudReady = false
    }

    /** refCount: activities between onStart and onStop; below 1 the app is in the background. */
    inner class LifecycleListener : ActivityLifecycleCallbacks {
        /**
         * Only the callbacks below change it.
         */
        var refCount = 0
            private set

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Runs initCloud again on the first activity created after releaseCloud.
            if (!cloudReady) initCloud()
        }

        override fun onActivityStarted(activity: Activity) {
            refCount++
        }

        override fun onActivityStopped(activity: Activity) {
            // The count follows start and stop only; destroy leaves it unchanged.
            refCount--
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
