// Stand-in for the image-edit library's decode and matrix helpers.
package g.d.a.b.a

import android.graphics.*

object a {
    fun b(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        BitmapFactory.decodeFile(path, options)
        options.inJustDecodeBounds = false
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
            options.inSampleSize *= 2
        return BitmapFactory.decodeFile(path, options)
    }
}

class b(private val values: FloatArray) {
    fun c() = Matrix().let {
        Matrix().apply { setValues(values) }.invert(it)
        b(FloatArray(9).apply(it::getValues))
    }

    fun b() = values
}
