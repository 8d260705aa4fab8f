/*
 * Keeps edited bitmaps in order with a cursor; undo and redo move the cursor and hand that bitmap
 * back to EditImageActivity, showing each button only when a step that way exists.
 */
package com.weltevex.bzyq.view

import android.graphics.Bitmap
import android.view.View
import com.ioqt.jiaoao.R
import com.weltevex.bzyq.activty.EditImageActivity

class RedoUndoController(private val activity: EditImageActivity, private val panel: View) {
    private val history = mutableListOf<Bitmap>()
    private var current = -1
    private val undo = panel.requireViewById<View>(R.id.undo_btn).apply { setOnClickListener { step(-1) } }
    private val redo = panel.requireViewById<View>(R.id.redo_btn).apply { setOnClickListener { step(1) } }

    fun addBitmap(bitmap: Bitmap) {
        // Drops entries past the cursor: size 3 with cursor 0 becomes size 2 with cursor 1.
        history.subList(++current, history.size).clear()
        history += bitmap
        // A step of zero only refreshes the buttons.
        step(0)
    }

    private fun step(by: Int) {
        current += by
        undo.visibility = if (current > 0) View.VISIBLE else View.GONE
        redo.visibility = if (current < history.size - 1) View.VISIBLE else View.GONE
        if (by != 0) activity.setBitmapWithHistory(history[current], false)
    }

    fun setVisible(show: Boolean) {
        panel.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun destroy() = history.clear()
}
