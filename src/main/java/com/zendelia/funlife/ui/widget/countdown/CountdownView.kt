/*
 * Text view that counts down to zero once per second, shown as hours:minutes:seconds.
 */
package com.zendelia.funlife.ui.widget.countdown

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

class CountdownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var timer: CountDownTimer? = null

    fun start(millis: Long) {
        // Cancels any running countdown so that a restart never runs two timers.
        timer?.cancel()
        show(millis)
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() = show(0)
        }.start()
    }

    private fun show(millis: Long) {
        val seconds = millis / 1000
        // Hours are not wrapped: 90061000 ms shows 25:01:01.
        text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
