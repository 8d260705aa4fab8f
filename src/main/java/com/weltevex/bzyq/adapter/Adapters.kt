/*
 * Quick adapters that bind each item into the TextView of item_text: the tool tabs show a drawable
 * resource as a top icon, and CheckAdapter subclasses show a name and highlight one selected row.
 */
package com.weltevex.bzyq.adapter

import android.graphics.Color
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ioqt.jiaoao.R
import com.weltevex.bzyq.entity.CropRatio
import com.weltevex.bzyq.entity.FilterModel

class ToolTabAdapter(icons: List<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_text, icons.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: Int) = (holder.itemView as TextView).run {
        layoutParams.width = MATCH_PARENT
        setCompoundDrawablesWithIntrinsicBounds(0, item, 0, 0)
    }
}

abstract class CheckAdapter<T>(list: List<T>, private val name: (T) -> String) :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_text, list.toMutableList()) {
    private var checked = 0

    /**
     * Returns false when the row is already checked; otherwise rebinds the old and new rows, e.g.
     * checked 0 then checkItem(2) redraws rows 0 and 2 and returns true.
     */
    fun checkItem(position: Int): Boolean {
        if (position == checked) return false
        notifyItemChanged(checked)
        checked = position
        notifyItemChanged(position)
        return true
    }

    override fun convert(holder: BaseViewHolder, item: T) = (holder.itemView as TextView).run {
        text = name(item)
        // Colour 0 is fully transparent, clearing a highlight left on a recycled view.
        setBackgroundColor(if (holder.layoutPosition == checked) Color.rgb(255, 152, 0) else 0)
    }
}

class FilterAdapter(list: List<FilterModel>) : CheckAdapter<FilterModel>(list, { it.name })

class CropRatioAdapter : CheckAdapter<CropRatio>(
    listOf(CropRatio("自由", -1f), CropRatio("1:1", 1f), CropRatio("3:4", 3 / 4f), CropRatio("4:3", 4 / 3f), CropRatio("16:9", 16 / 9f)),
    { it.name }
)
