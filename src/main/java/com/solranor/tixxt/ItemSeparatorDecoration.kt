/*
 * Provides a RecyclerView item decoration. Its paint is built once from the display density, and
 * onDraw runs on every redraw of the list.
 */
package com.solranor.tixxt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a thin line between rows, inset by margin on both sides.
 */
class ItemSeparatorDecoration(context: Context, private val margin: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = Color.LTGRAY
        // The width is one density-independent pixel, so a display density of 2.0 gives a stroke 2
        // pixels wide.
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = (parent.paddingLeft + margin).toFloat()
        val right = (parent.width - parent.paddingRight - margin).toFloat()
        // The loop stops before the last attached child, so no line sits under the bottom row.
        // With one child or none, it draws nothing.
        for (i in 0 until parent.childCount - 1) {
            val y = parent.getChildAt(i).bottom.toFloat()
            canvas.drawLine(left, y, right, y, paint)
        }
    }
}
