/*
 * Plain holders for filter names and crop presets with width-to-height ratios.
 */
package com.weltevex.bzyq.entity

class FilterModel(val name: String) {
    companion object {
        fun getImageModel() = listOf("原图", "黑白", "怀旧", "反色").map(::FilterModel)
    }
}

class CropRatio(val name: String, val ratio: Float)
