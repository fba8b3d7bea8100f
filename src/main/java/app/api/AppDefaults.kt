package app.api

object AppDefaults {
    /** Wallpapers a page; a page this full ends with the load-more item. */
    fun getPageSize() = ApiParams.ApiParamKeys.limitValue
}
