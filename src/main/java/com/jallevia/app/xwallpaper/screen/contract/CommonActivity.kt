package com.jallevia.app.xwallpaper.screen.contract

import app.api.ApiConstants
import app.contract.ContractActivity
import app.download.DownloadFragment
import app.fragment.BaseHost
import app.presenter.ContractPresenter
import app.wallpaper.WallpaperPresenter

/**
 * Hosts the screen named by the intent's target type; for the downloads target that is
 * DownloadFragment, loaded by a WallpaperPresenter.
 */
class CommonActivity : ContractActivity() {
    companion object {
        private const val TARGET_DOWNLOAD = 1

        @JvmStatic
        fun targetType() = TARGET_DOWNLOAD
    }

    override fun createFragment(): BaseHost<*>? =
        when (intent.getIntExtra(ApiConstants.keys.targetTypeKey(), 0)) {
            TARGET_DOWNLOAD -> DownloadFragment().apply { arguments = intent.extras }
            else -> null
        }

    override fun createPresenter(fragment: BaseHost<*>?): ContractPresenter? = WallpaperPresenter()
}
