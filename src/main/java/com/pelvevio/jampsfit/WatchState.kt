package com.pelvevio.jampsfit

import com.pelvevio.jampsfit.database.HealthEntry
import com.pelvevio.jampsfit.database.HistoryPoint

/**
 * What the app knows of the watch; each value starts as nothing known yet.
 */
data class WatchState(
    val statusIcons: HealthIconSettings = HealthIconSettings(),
    val heartRate: Int? = null,
    val heartRateMeasuredAt: Long? = null,
    val heartRateHistory: List<HistoryPoint> = emptyList(),
    val bpHistory: List<HealthEntry> = emptyList(),
    val connected: Boolean = false
) {
    fun isConnected() = connected
}
