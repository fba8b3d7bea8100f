package com.jallevia.app.xwallpaper.screen.setting

import app.ui.BaseActivity
import com.jallevia.app.silax.R
import vn.norvavan.support.view.AntsAboutView

/**
 * Shows the app's name and version in AntsAboutView; a tap moves to the next item.
 */
class AboutActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_about

    override fun onContentSet() {
        super.onContentSet()
        val aboutView = findViewById<AntsAboutView>(R.id.about_view)
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        aboutView?.addContentItem(applicationInfo.icon, applicationInfo.loadLabel(packageManager).toString())
        aboutView?.addContentItem(android.R.drawable.ic_dialog_info, getString(R.string.about_version_, version))
    }
}
