package com.meltetix.kegel.TimerView

import android.content.res.Resources

/**
 * Uses system display metrics and truncates; at density 2.75, getPx(16) is 44 and getDp(100) is
 * 36.
 */
fun getDp(dp: Int): Int {
    return (dp / Resources.getSystem().displayMetrics.density).toInt()
}
fun getPx(px: Int): Int {
    return (px * Resources.getSystem().displayMetrics.density).toInt()
}
