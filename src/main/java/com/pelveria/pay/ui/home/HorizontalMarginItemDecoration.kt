/*
 * Sets equal left and right offsets on every item of the RecyclerView, using a pixel size read
 * once at construction. Top and bottom are not set.
 */
package com.pelveria.pay.ui.home

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/** Gives each banner page the side margin of the given dimension. */
class HorizontalMarginItemDecoration(context: Context, @DimenRes horizontalMarginRes: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * getDimension gives pixels as a float, and toInt truncates it, so 12.75 px becomes 12.
     */
    private val horizontalMarginInPx: Int = context.resources.getDimension(horizontalMarginRes).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalMarginInPx
        outRect.left = horizontalMarginInPx
    }
}
