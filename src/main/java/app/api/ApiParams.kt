/*
 * Query parameter names of the search API, each paired with the fixed values sent under it.
 */
package app.api

/** Query parameter names and fixed values of the wallpaper search API. */
object ApiParams {
    object ApiParamKeys {
        const val keyApiKey = "key"
        const val keyMode = "image_type"
        const val modeValue = "photo"
        const val keyPage = "page"
        const val keyLimit = "per_page"
        /**
         * Results per page; AppDefaults.getPageSize returns this, so a page of 20 counts as full.
         */
        const val limitValue = 20
        const val keyDevice = "device"
        const val deviceValue = "android"
        const val keyQuery = "q"
        /**
         * Takes ratioPortrait or ratioLandscape; keySafe likewise takes safeOn or safeOff as
         * strings.
         */
        const val keyRatio = "orientation"
        const val ratioPortrait = "vertical"
        const val ratioLandscape = "horizontal"
        const val keyWidth = "min_width"
        const val keyHeight = "min_height"
        const val keySafe = "safesearch"
        const val safeOn = "true"
        const val safeOff = "false"
        const val keyFeatured = "editors_choice"
        const val keyCategory = "category"
    }
}
