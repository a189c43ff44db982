/*
 * Holds whether the heart rate and blood pressure status icons are shown, whether blood pressure
 * is split into two icons, and the low and high limits for heart rate, systolic and diastolic
 * values. save and load use the same keys and defaults, so a key that was never written reads back
 * as the constructor default.
 */
package com.pelvevio.jampsfit

import android.content.SharedPreferences

data class HealthIconSettings(
    val heartRate: Boolean = true,
    val bloodPressure: Boolean = true,
    val splitBloodPressure: Boolean = false,
    val hrLow: Int = 60,
    val hrHigh: Int = 100,
    val sysLow: Int = 90,
    val sysHigh: Int = 140,
    val diaLow: Int = 60,
    val diaHigh: Int = 90
) {
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * without reporting a failure.
     */
    fun save(prefs: SharedPreferences) = prefs.edit()
        .putBoolean("iconHr", heartRate)
        .putBoolean("iconBp", bloodPressure)
        .putBoolean("iconSplitBp", splitBloodPressure)
        .putInt("iconLimit0", hrLow)
        .putInt("iconLimit1", hrHigh)
        .putInt("iconLimit2", sysLow)
        .putInt("iconLimit3", sysHigh)
        .putInt("iconLimit4", diaLow)
        .putInt("iconLimit5", diaHigh)
        .apply()

    companion object {
        fun load(prefs: SharedPreferences) = HealthIconSettings(
            heartRate = prefs.getBoolean("iconHr", true),
            bloodPressure = prefs.getBoolean("iconBp", true),
            splitBloodPressure = prefs.getBoolean("iconSplitBp", false),
            hrLow = prefs.getInt("iconLimit0", 60),
            hrHigh = prefs.getInt("iconLimit1", 100),
            sysLow = prefs.getInt("iconLimit2", 90),
            sysHigh = prefs.getInt("iconLimit3", 140),
            diaLow = prefs.getInt("iconLimit4", 60),
            diaHigh = prefs.getInt("iconLimit5", 90)
        )
    }
}
