// Stand-in for the image-edit library's filters.
package com.xinlan.imageeditlibrary.editimage.fliter

import android.graphics.Bitmap
import android.graphics.Color.*

object PhotoProcessing {
    fun a(bitmap: Bitmap, index: Int) = bitmap.apply {
        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val c = pixels[i]
            val y = (red(c) * 299 + green(c) * 587 + blue(c) * 114) / 1000
            pixels[i] = when (index) {
                1 -> argb(alpha(c), y, y, y)
                2 -> argb(alpha(c), minOf(255, y + 40), minOf(255, y + 20), maxOf(0, y - 20))
                else -> argb(alpha(c), 255 - red(c), 255 - green(c), 255 - blue(c))
            }
        }
        setPixels(pixels, 0, width, 0, 0, width, height)
    }
}
