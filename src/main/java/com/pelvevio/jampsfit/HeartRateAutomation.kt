package com.pelvevio.jampsfit

object HeartRateAutomation {
    val supportedIntervals = listOf(0, 5, 10, 15, 30, 60)
    /**
     * The code is the list index: 15 gives 3. Unsupported values give null.
     */
    fun intervalCode(minutes: Int): Int? = supportedIntervals.indexOf(minutes).takeIf { it >= 0 }
    fun reminderDue(now: Long, measuredAt: Long, reminderMinutes: Int, automaticMinutes: Int): Boolean {
        // With automatic measuring on, also wait out one automatic interval plus five minutes.
        val quietMinutes = reminderMinutes + if (automaticMinutes > 0) automaticMinutes + 5L else 0L
        // With reminder 30 and automatic 10, the quiet time is 45 minutes.
        return now - measuredAt >= quietMinutes * 60_000L
    }
}
