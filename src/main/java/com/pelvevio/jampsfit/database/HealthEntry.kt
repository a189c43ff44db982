package com.pelvevio.jampsfit.database

/**
 * A blood-pressure reading; the time is in epoch milliseconds.
 */
data class HealthEntry(val timestamp: Long, val systolic: Int?, val diastolic: Int?)
