/*
 * Detects when certain document kinds are handled by a documentsui package whose version is at or
 * above a fixed threshold. It also shows a blocking guide dialog that links to a help page.
 * isAffectedByDocumentsui only answers the check. showGuideDialog builds the dialog, and both its
 * inline link and its positive button dismiss it and open the same address through openUrl. Both
 * paths do nothing below Android R.
 */
package com.renroro.filecontrolprovider.impl.local

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.ekia.files.farchiver.R
import com.renroro.filecontrolmanager.RenroroApplication
import renroro.DocumentTypes
import renroro.ToastUtil
import java.util.Locale

/**
 * 针对 documentsui 相关问题的拦截器
 *
 */
class DocumentsuiInterceptor {

    /**
     * This is inner so it can reach the outer class's private openUrl. The dialog is closed before
     * the browser intent is sent.
     */
    private inner class UrlClickSpan(private val dialog: MaterialDialog, private val context: Context, private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            dialog.dismiss()
            openUrl(context, url)
        }
    }

    /**
     * Only kinds A to D can be affected. Any other kind, a device below R, a missing documentsui
     * package, or a null package info all give false.
     */
    fun isAffectedByDocumentsui(kind: Int): Boolean {
        if (kind == DocumentTypes.Kinds.KIND_A || kind == DocumentTypes.Kinds.KIND_B || kind == DocumentTypes.Kinds.KIND_C || kind == DocumentTypes.Kinds.KIND_D) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return false
            }

            try {
                val pm = RenroroApplication.getInstance().packageManager
                val packageInfo = pm.getPackageInfo("com.google.android.documentsui", PackageManager.GET_ACTIVITIES)
                if (packageInfo != null) {
                    // The R check above also guards longVersionCode, which needs API 28. A version
                    // exactly equal to the threshold counts as affected.
                    return packageInfo.longVersionCode >= 340916000
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                return false
            }
        }
        return false
    }

    /**
     * 展示降级指导弹窗
     */
    fun showGuideDialog(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }

        val url = getTargetUrl(context)

        val md = MaterialDialog(context, MaterialDialog.DEFAULT_BEHAVIOR)
        md.title(R.string.re, null)

        val dialogView = LayoutInflater.from(context).inflate(R.layout.ca, null)
        val tv = dialogView.findViewById<TextView>(R.id.content_text)
        val text = context.getString(R.string.i6, url)
        // The string resource must contain the url, because start is the index of its first
        // occurrence. If the url were absent, start would be -1 and setSpan would throw.
        val start = text.indexOf(url)
        val end = start + url.length
        val spannable = SpannableString(text)
        spannable.setSpan(UrlClickSpan(md, context, url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannable
        // Without a LinkMovementMethod, the ClickableSpan would never receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()

        md.view.contentLayout.addCustomView(null, dialogView, false, false, false)

        // Back and outside taps are disabled, so the dialog closes only through the link or the
        // positive button.
        md.cancelOnTouchOutside(false)
        md.cancelable(false)
        md.positiveButton(null, context.getString(R.string.gn)) {
            it?.dismiss()
            openUrl(context, url)
        }
        md.show()
    }

    private fun openUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK allows starting the activity from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // When no app can handle the view intent, a toast is shown instead of a crash.
            ToastUtil.show(R.string.vz)
        }
    }

    companion object {
        /**
         * 获取降级指导页面
         */
        private fun getTargetUrl(context: Context): String {
            // The first entry of the locale list (API N and later) or the single deprecated locale
            // gives the language that picks the guide address.
            val lang = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales.get(0).language
            } else {
                @Suppress("DEPRECATION")
                context.resources.configuration.locale.language
            }

            return when (lang) {
                Locale("th").language -> {
                    "https://youtu.be/5MQFifsfJx8"
                }
                Locale("ru").language -> {
                    "https://youtu.be/5MQFifsfJx8"
                }
                else -> {
                    "https://youtu.be/5MQFifsfJx8"
                }
            }
        }
    }
}
