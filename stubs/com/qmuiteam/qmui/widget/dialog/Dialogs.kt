// Stand-in for QMUI's message dialog.
package com.qmuiteam.qmui.widget.dialog

import android.app.AlertDialog
import android.content.Context

class b(context: Context) : AlertDialog(context) {
    class a(context: Context) {
        private val dialog = b(context)
        private var actions = 0

        fun A(message: CharSequence) = apply { dialog.setMessage(message) }

        fun c(text: CharSequence, listener: c.b) = apply {
            val index = actions++
            dialog.setButton(-1 - index, text) { _, _ -> listener.a(dialog, index) }
        }

        fun u() = dialog.apply { show() }
    }
}

interface c {
    fun interface b {
        fun a(helper: com.qmuiteam.qmui.widget.dialog.b, index: Int)
    }
}
