/*
 * Wraps a Session to derive its total squeezed time and a formatted date string.
 */
package com.meltetix.kegel.Models

import java.text.SimpleDateFormat

data class SessionViewModel(val session: Session) {

    /**
     * Multiplies each phase's reps by its squeeze time and adds the results, so 10×5 + 3×10 gives
     * 80.
     */
    fun getSqueezedTime() =
            session.repetitionsCompleted * session.squeezeTimePerRep + session.finishingRepetitionsCompleted * session.finishingSqueezeTimePerRep

    val dateString: String
        get() {
            val formatter = SimpleDateFormat("yyy/MM/dd")
            return formatter.format(session.date)
        }

}
