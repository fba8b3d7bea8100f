/*
 * Provides a base screen that lays out its content full-screen under the status bar and supplies
 * its own header, close button and title view. beforeInit sets the fullscreen layout flags.
 * onContentSet then finds the header, close button and title view, which setTitle and the close
 * handler rely on.
 */
package app.contract

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.ui.BaseContractActivity
import app.util.UiUtils
import app.util.ViewIds
import com.jallevia.app.silax.R

abstract class ContractActivity : BaseContractActivity() {
    private var titleView: TextView? = null
    var headerLayout: ViewGroup? = null
        private set

    override fun shouldShowHeader(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_silax_contract
    }

    override fun onContentSet() {
        super.onContentSet()
        headerLayout = findViewById<ViewGroup>(R.id.lo_header)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Push the header below the status bar
            val layoutParams = headerLayout?.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = UiUtils.statusBarHeight(this)
            headerLayout?.layoutParams = layoutParams
        }
        val closeButton = findViewById<ImageButton>(ViewIds.btnClose)
        closeButton?.setOnClickListener { v: View -> onCloseClicked(v) }
        titleView = findViewById<TextView>(ViewIds.tvTitle)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    override fun beforeInit() {
        super.beforeInit()
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * The title goes only to this layout's title view. Until onContentSet has found that view, the
     * title is dropped.
     */
    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }
}
