/*
 * Pads every item by 4dp on each side, so neighbouring items end up 8dp apart; the pixel size is
 * computed on each call.
 */
package com.galrorel.app.videodownloader.ui.quality

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

class QualityItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = SizeUtils.dp2px(4f)
        outRect.set(space, space, space, space)
    }
}
