/*
 * Guides the user into adb shell mode and reports success. showGuideDialog shows a dialog that
 * cannot be cancelled or auto-dismissed, and its positive button opens AdbGuideActivity. When the
 * context is a LifecycleOwner, an observer receives a lambda that swaps that button for one that
 * dismisses the dialog and calls connectAdbShell. That path registers a ready callback, then
 * starts initialization in the background. On ready, the success callback set through setCallbacks
 * runs on the main thread.
 */
package com.renroro.filecontrolprovider.impl.local.adbshell

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.ekiaxmodule.activity.AdbGuideActivity
import renroro.MainThreadRunner
import renroro.ShellReadyCallback

/**
 * 包含必要的adb shell指导弹窗
 */
class AdbGuideHelper(val context: Context) {
    private var successCallback: Runnable? = null
    private var failCallback: Runnable? = null

    /**
     * Runs the runnable inline when already on the main looper, and otherwise posts it there.
     */
    private fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadRunner.post {
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }

    private fun connectAdbShell() {
        // The callback is registered before initialize is started. successCallback is read only
        // when readiness arrives, so a later setCallbacks still takes effect.
        AdbShellHelper.setReadyCallback(object : ShellReadyCallback {
            override fun onReady() {
                runOnUiThread(Runnable {
                    successCallback?.run()
                })
            }

            override fun onError() {
            }
        })

        MainThreadRunner.runInBackground {
            AdbShellHelper.initialize()
        }
    }

    fun setCallbacks(success: Runnable, fail: Runnable) {
        this.successCallback = success
        failCallback = fail
    }

    /**
     * 引导用户启动 adb shell 模式连接，连接成功，会触发success回调
     */
    @SuppressLint("CheckResult")
    @MainThread
    fun showGuideDialog() {
        val md = MaterialDialog(context, MaterialDialog.DEFAULT_BEHAVIOR)
        md.title(R.string.x0, null)
        md.cancelable(false)
        md.cancelOnTouchOutside(false)
        // Button clicks no longer close the dialog by themselves. The first positive button
        // therefore leaves it open while the guide activity is launched.
        md.noAutoDismiss()
        if (context is LifecycleOwner) {
            // md::dismiss and the lambda are passed as they are. The lambda re-binds the positive
            // button with a new label, and that button dismisses explicitly, because auto-dismiss
            // is off.
            val observer = ResumeDialogLifecycleObserver(md::dismiss) {
                md.positiveButton(null, context.getString(R.string.ri)) {
                    md.dismiss()
                    connectAdbShell()
                }
            }
            context.lifecycle.a(observer)
        }

        val dialogView = LayoutInflater.from(context).inflate(R.layout.cb, null)
        val message = dialogView.findViewById<TextView>(R.id.message)
        val warningTip = dialogView.findViewById<TextView>(R.id.warning_tip)
        dialogView.findViewById<ImageView>(R.id.image).isVisible = false

        message.text = context.getString(R.string.adb_shell_guide)
        warningTip.isVisible = true
        warningTip.text = context.getString(R.string.adb_shell_guide_ignore_tips)
        warningTip.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.d(context.resources, R.drawable.lb, null), null, null, null)
        md.view.contentLayout.addCustomView(null, dialogView, false, false, false)
        md.positiveButton(null, context.getString(R.string.gn)) {
            launchAdbGuide()
        }
        md.show()
    }

    fun launchAdbGuide() {
        AdbGuideActivity.start(context)
    }
}
