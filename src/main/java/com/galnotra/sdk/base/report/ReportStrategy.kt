/*
 * Holds the reports that come before the report channels have started (initAdjust) and sends them
 * in order once they have; flush sends what is held at once.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import com.galnotra.sdk.StrategyEvent

class ReportStrategy {

    private val pending = ArrayList<StrategyEvent>()
    private var started = false

    fun sendStrategy(event: StrategyEvent) {
        synchronized(this) {
            if (!started) {
                pending.add(event)
                return
            }
        }
        event.send()
    }

    fun sendStrategyAll() {
        synchronized(this) { started = true }
        flush()
    }

    fun flush() {
        val events: List<StrategyEvent>
        synchronized(this) {
            events = ArrayList(pending)
            pending.clear()
        }
        events.forEach { it.send() }
    }

    companion object {
        @JvmField
        val INSTANCE = ReportStrategy()

        fun initAdjust() {
            INSTANCE.sendStrategyAll()
        }

        fun onActivityCreate(activity: Activity?) {
            INSTANCE.flush()
        }
    }
}
