// Stand-in for QMUI's view helpers.
package g.c.a.p

import android.animation.Animator.AnimatorListener
import android.content.Context
import android.view.View

enum class e_2(val sign: Int) { BOTTOM_TO_TOP(1), TOP_TO_BOTTOM(-1) }

object n {
    fun i(view: View, duration: Int, listener: AnimatorListener?, setAnimTagId: Boolean, direction: e_2) {
        view.visibility = View.VISIBLE
        view.translationY = direction.sign * view.height.toFloat()
        view.animate().translationY(0f).setDuration(duration.toLong()).setListener(listener)
    }

    fun j(view: View, duration: Int, listener: AnimatorListener?, setAnimTagId: Boolean, direction: e_2) {
        view.animate().translationY(-direction.sign * view.height.toFloat()).setDuration(duration.toLong())
            .setListener(listener).withEndAction { view.visibility = View.GONE; view.translationY = 0f }
    }
}

object f_2 {
    fun h(context: Context) = context.resources.displayMetrics.widthPixels

    fun g(context: Context) = context.resources.displayMetrics.heightPixels
}
