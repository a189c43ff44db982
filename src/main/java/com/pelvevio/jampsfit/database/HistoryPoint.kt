package com.pelvevio.jampsfit.database

/**
 * One heart-rate reading; the time is in epoch milliseconds.
 */
data class HistoryPoint(val timestamp: Long, val value: Int)
