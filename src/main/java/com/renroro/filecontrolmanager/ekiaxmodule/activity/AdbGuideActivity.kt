/*
 * Shows a fixed guide screen. onCreate sets the layout and title, then fills one text view with a
 * fixed store-page text and five step labels. start is the only entry point shown, and it launches
 * the screen from any Context.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ekia.files.farchiver.R

import app.base.BaseActivity

class AdbGuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a2)
        setTitle(R.string.kb)
        fillGuideText()
    }

    private fun fillGuideText() {
        // These view lookups need setContentView to have run first, which onCreate does before
        // calling this method.
        findViewById<TextView>(R.id.adb_guide_play_link).text =
                "https://play.google.com/store/apps/details?id=com.example.companion"
        // Every step label uses the same format string, with its own step number passed as the
        // argument; step 3 gets "3".
        findViewById<TextView>(R.id.adb_guide_step_1).text = getString(R.string.ka, "1")
        findViewById<TextView>(R.id.adb_guide_step_2).text = getString(R.string.ka, "2")
        findViewById<TextView>(R.id.adb_guide_step_3).text = getString(R.string.ka, "3")
        findViewById<TextView>(R.id.adb_guide_step_4).text = getString(R.string.ka, "4")
        findViewById<TextView>(R.id.adb_guide_step_5).text = getString(R.string.ka, "5")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AdbGuideActivity::class.java))
        }
    }
}
