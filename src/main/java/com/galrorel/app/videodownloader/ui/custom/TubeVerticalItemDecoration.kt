/*
 * Leaves an 8 dp gap below every list item, the last one included; the other sides stay zero.
 */
package com.galrorel.app.videodownloader.ui.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

class TubeVerticalItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = SizeUtils.dp2px(8f)
    }
}
