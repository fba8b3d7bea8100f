package app.cache

import android.content.Context
import com.google.gson.Gson
import java.io.File
import vn.norvavan.support.util.Util

/**
 * API responses kept on disk, one file per full link (so every page and filter set has its own).
 */
object WallpaperCache {
    private var dir: File? = null
    private var dropPending = false

    @Synchronized
    private fun file(context: Context, link: String): File {
        val folder = File(context.cacheDir, "api")
        dir = folder
        if (dropPending) {
            dropPending = false
            folder.listFiles()?.forEach { it.delete() }
        }
        folder.mkdirs()
        return File(folder, Util.encodeMD5(link))
    }

    /** The stored response for link read as type, or null when there is none or it can't be read. */
    fun <T> load(context: Context, link: String, type: Class<T>): T? {
        val file = file(context, link)
        if (!file.isFile) return null
        return runCatching { Gson().fromJson(file.readText(), type) }.getOrNull()
    }

    fun save(context: Context, link: String, data: String?) {
        if (data == null) return
        runCatching { file(context, link).writeText(data) }
    }

    /** A change (filters, safe search, clear cache) drops every stored response. */
    @Synchronized
    fun notifyChanged(changed: Boolean) {
        if (!changed) return
        val folder = dir
        if (folder == null) dropPending = true else folder.listFiles()?.forEach { it.delete() }
    }
}
