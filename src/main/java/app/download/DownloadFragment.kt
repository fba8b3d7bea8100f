/*
 * Lists wallpapers already downloaded to storage. On Android 6.0 and later it first asks for the
 * write-storage permission and finishes the host activity if that is refused. Loading goes through
 * presenter.startLoading rather than paged requests, so load-more and pull-to-refresh are off. The
 * activity title shows the number of downloaded items and is reset to zero when a load starts.
 * Tapping an item wraps its stored file data in a Wallpaper and opens the detail screen.
 */
package app.download

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import app.api.ApiConstants
import app.viewholder.BaseViewHolder
import app.viewholder.DownloadedWallpaperViewHolder
import app.wallpaper.WallpaperGridFragment
import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallPaperItem
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallpaper
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData
import com.jallevia.app.xwallpaper.screen.detail.DetailActivity

public class DownloadFragment : WallpaperGridFragment() {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_REQUEST_CODE) {
            // The actual permission state is re-checked instead of reading grantResults. A denial
            // finishes the activity, so the list is not shown without storage access.
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.loadWallpapers()
            } else {
                activity?.finish()
            }
        }
    }

    override fun loadInitial() {
        // Below API 23 the runtime request is skipped, because permissions are granted at install
        // time.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.loadWallpapers()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_REQUEST_CODE)
        }
    }

    override fun loadWallpapers() {
        activity?.title = getString(R.string.download_, 0)
        presenter?.startLoading(requireContext(), arguments)
    }

    override fun shouldLoadMore(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun onItemClick(view: View?, viewHolder: BaseViewHolder?) {
        super.onItemClick(view, viewHolder)
        if (viewHolder is DownloadedWallpaperViewHolder) {
            val detailIntent = Intent(getContext(), DetailActivity::class.java)
            // The cast assumes a DownloadedWallpaperViewHolder holds a DownloadedWallPaperItem.
            // The local path is passed as the image URL and the download time as the created date.
            val downloadedItem = viewHolder.getItem() as DownloadedWallPaperItem
            val model = downloadedItem.getModel()
            val wallPaper = Wallpaper()
            wallPaper.setImageURL(model.getPath())
            wallPaper.setImageSize(model.getSize())
            wallPaper.setCreatedDate(model.getDownloadedTime())
            wallPaper.setMyImageSource(ApiConstants.getImageSource())
            detailIntent.putExtra(ApiConstants.getWallpaperExtra(), wallPaper)
            startActivity(detailIntent)
        }
    }

    override fun onDataLoaded(data: WallpaperData?, refresh: Boolean) {
        // A null result becomes data with an empty downloaded list. This makes the base
        // fillWallpapers take its downloaded branch and show the no-downloads message instead of
        // the generic empty-result text.
        if (data == null) {
            val wallpaperData = WallpaperData()
            wallpaperData.setDownloaded(ArrayList<DownloadedWallpaper>())
            super.onDataLoaded(wallpaperData, refresh)
        } else {
            super.onDataLoaded(data, refresh)
        }
        // The count stays 0 for null data or a null list. For example, five downloaded entries
        // give a title formatted with 5.
        var count = 0
        if (data != null && data.getDownloaded() != null) {
            count = data.getDownloaded()!!.size
        }
        activity?.title = getString(R.string.download_, count)
    }

    public companion object {
        private const val STORAGE_REQUEST_CODE = 1
    }
}
