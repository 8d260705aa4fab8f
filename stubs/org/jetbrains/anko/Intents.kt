// Stand-in for Anko's startActivity.
package org.jetbrains.anko

import android.app.Activity
import android.content.*

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).apply {
        // Unlike Anko, only Int and String.
        params.forEach { (key, value) -> if (value is Int) putExtra(key, value) else putExtra(key, value as String?) }
    })
