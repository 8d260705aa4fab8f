// Stand-in for the image-edit library's crop and rotate views.
package com.xinlan.imageeditlibrary.editimage.view

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.view.View

/**
 * This stub has no touch handling, so the crop frame moves only through setCropRect or f, whereas
 * the image-edit library's CropImageView lets the user drag and resize it.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val frame = RectF()
    private val paint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }

    val cropRect get() = RectF(frame)

    fun setCropRect(rect: RectF) {
        frame.set(rect)
        invalidate()
    }

    fun f(imageRect: RectF, ratio: Float) {
        val w = if (ratio > 0) minOf(imageRect.width(), imageRect.height() * ratio) / 2 else imageRect.width() / 2
        val h = if (ratio > 0) w / ratio else imageRect.height() / 2
        setCropRect(imageRect.run { RectF(centerX() - w, centerY() - h, centerX() + w, centerY() + h) })
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(frame, paint)
        canvas.clipOutRect(frame)
        canvas.drawColor(0x99000000.toInt())
    }
}

class RotateImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private lateinit var bitmap: Bitmap
    private val dst = RectF()
    var rotateAngle = 0f

    val imageNewRect get() = rotated(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())).apply { offsetTo(0f, 0f) }

    fun a(bitmap: Bitmap, rect: RectF) {
        this.bitmap = bitmap
        dst.set(rect)
        d()
    }

    fun e(angle: Int) {
        rotateAngle = angle.toFloat()
        invalidate()
    }

    fun d() = e(0)

    private fun rotated(rect: RectF) = RectF(rect).also { Matrix().apply { setRotate(rotateAngle) }.mapRect(it) }

    override fun onDraw(canvas: Canvas) {
        val bounds = rotated(dst)
        val scale = minOf(1f, width / bounds.width(), height / bounds.height())
        canvas.scale(scale, scale, dst.centerX(), dst.centerY())
        canvas.rotate(rotateAngle, dst.centerX(), dst.centerY())
        canvas.drawBitmap(bitmap, null, dst, null)
    }
}
