/*
 * Wires a click listener onto each child as it is added, whether by inflation or by code; a click
 * finds the child's current index, marks only that child selected and reports it.
 */
package com.bralatro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row or column of choices of which one is selected at a time: tapping a child selects it (its
 * selected state shows it) and tells the listener which child and index.
 */
class SingleSelectionLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        /** [index] is the selected child's index, or -1 when none is. */
        fun onCheckedChanged(view: SingleSelectionLinearLayout, checkedView: View, index: Int)
    }

    private var listener: OnCheckedChangeListener? = null

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /** Selects the child at [index] (none for -1) without telling the listener. */
    fun setSelected(index: Int) {
        // Any index outside 0 until childCount, such as -1, leaves every child unselected.
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // This replaces any click listener the child had before it was added, and a tap on the
        // child that is already selected still reaches the listener.
        child.setOnClickListener {
            // The index is looked up at click time rather than when the child is added, so it
            // follows later insertions and removals.
            val index = indexOfChild(child)
            setSelected(index)
            listener?.onCheckedChanged(this, child, index)
        }
    }
}
