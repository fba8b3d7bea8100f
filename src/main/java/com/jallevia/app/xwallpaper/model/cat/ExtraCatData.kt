/*
 * Wraps a list of CategoryExtra entries in one Serializable value object.
 */
package com.jallevia.app.xwallpaper.model.cat

import java.io.Serializable

data class ExtraCatData(val categories: List<CategoryExtra>) :
    Serializable
