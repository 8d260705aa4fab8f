// Stand-in for QMUI's top bar.
package com.qmuiteam.qmui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.*
import android.widget.*

class QMUITopBarLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    fun w(title: String) = text(title, CENTER_IN_PARENT).apply { textSize = 18f }

    fun p() = text("返回", ALIGN_PARENT_LEFT).apply { setTextColor(Color.WHITE) }

    fun t(drawableRes: Int, viewId: Int) = add(ImageButton(context), ALIGN_PARENT_RIGHT).apply {
        setImageResource(drawableRes)
        id = viewId
        background = null
    }

    private fun text(text: String, rule: Int) = add(TextView(context), rule).apply {
        this.text = text
        gravity = Gravity.CENTER
    }

    private fun <V : View> add(view: V, rule: Int) = view.also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply { addRule(rule) })
    }
}
