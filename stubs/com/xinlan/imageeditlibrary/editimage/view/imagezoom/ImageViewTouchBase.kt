// Stand-in for the image-edit library's image view; it fits the bitmap and does not zoom.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.widget.ImageView

class ImageViewTouchBase(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    enum class d_2 { FIT_TO_SCREEN }

    val imageViewMatrix get() = Matrix(imageMatrix)

    val bitmapRect get() = RectF(drawable.bounds).also { imageMatrix.mapRect(it) }

    fun setDisplayType(type: d_2) {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setScaleEnabled(enabled: Boolean) = Unit
}
