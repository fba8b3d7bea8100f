/*
 * Returns a status code instead of throwing. The cached file is looked up under Util.encodeMD5 of
 * the URL, the same name ImageLoader gives it, and is copied under that name plus .jpg.
 */
package io

import android.os.Environment
import app.api.ApiConstants
import java.io.File
import java.io.IOException
import vn.norvavan.support.loader.image.ImageLoader
import vn.norvavan.support.util.Util

/**
 * Saves the image loader's cached copy of a wallpaper into Downloads/<download dir> as .jpg, where
 * the downloads screen lists it.
 */
object ImageSaver {
    const val SAVED = 1
    const val NOT_CACHED = -1
    const val ALREADY_SAVED = -2
    const val FAILED = -3

    fun saveToGallery(url: String?): Int {
        if (url.isNullOrEmpty()) return NOT_CACHED
        val name = Util.encodeMD5(url)
        val cached = ImageLoader.getInstance().findCachePath(name)?.let { File(it) }
        if (cached == null || !cached.isFile) return NOT_CACHED
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            ApiConstants.ApiKeys.downloadDirName)
        val target = File(dir, "$name.jpg")
        // Saving the same URL again maps to the same file name, so the existing copy is kept and
        // nothing is written.
        if (target.exists()) return ALREADY_SAVED
        return try {
            dir.mkdirs()
            cached.copyTo(target)
            SAVED
        } catch (e: IOException) {
            // Removes a partly written copy so a retry is not reported as ALREADY_SAVED.
            target.delete()
            FAILED
        }
    }
}
