/*
 * Turns a WatchState into up to three ongoing status notifications: heart rate under id 101, and
 * blood pressure either combined under 102 or split into 103 and 104. update picks the newest
 * usable readings, rates them against the limits in the state's icon settings, and calls show or
 * cancel for each id. show draws the numbers into a 96×96 bitmap that becomes the small icon. The
 * previous map holds the last text posted per id, so unchanged readings are not posted again and
 * cancel only acts on ids this instance has shown.
 */
package com.pelvevio.jampsfit

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.pelvevio.jampsfit.database.HealthEntry
import com.pelvevio.jampsfit.database.HistoryPoint
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Silent status-bar notifications whose small icons show the latest heart rate and blood pressure numbers.
 */
class HealthStatusNotifications(private val context: Context) {
    private val manager = context.getSystemService(NotificationManager::class.java)
    private val previous = mutableMapOf<Int, String>()
    private val channel = "health_status_numbers"

    init {
        // Removes ids 101–104 left by an earlier instance, since the empty previous map would
        // otherwise keep cancel from touching them.
        clear()
        manager.createNotificationChannel(
            NotificationChannel(channel, "Health status numbers", NotificationManager.IMPORTANCE_LOW)
                .apply { description = "Silent HR and BP numbers in the status bar"; setSound(null, null); enableVibration(false) }
        )
    }

    fun update(state: WatchState) {
        val settings = state.statusIcons
        val liveHeartRate = state.heartRate?.takeIf { it > 0 }
        // A live value of zero or below falls back to the history point with the latest timestamp,
        // and that point's own timestamp is used as the reading time.
        val heartRate = liveHeartRate?.let { it to state.heartRateMeasuredAt }
            ?: state.heartRateHistory.maxByOrNull { it.timestamp }?.let { it.value to it.timestamp }
        if (settings.heartRate && heartRate != null) {
            val (value, time) = heartRate
            show(101, "Heart rate", listOf(value), listOf(classify(value, settings.hrLow, settings.hrHigh)), time, state.isConnected(), "bpm")
        } else cancel(101)

        // Only readings with both values above zero count, which is what lets the requireNotNull
        // calls below succeed.
        val blood = state.bpHistory.filter { (it.systolic ?: 0) > 0 && (it.diastolic ?: 0) > 0 }.maxByOrNull { it.timestamp }
        if (settings.bloodPressure && blood != null) {
            val systolic = requireNotNull(blood.systolic)
            val diastolic = requireNotNull(blood.diastolic)
            val systolicLevel = classify(systolic, settings.sysLow, settings.sysHigh)
            val diastolicLevel = classify(diastolic, settings.diaLow, settings.diaHigh)
            if (settings.splitBloodPressure) {
                // Cancelling the other layout's ids means switching the split setting never leaves
                // both layouts visible.
                cancel(102)
                show(103, "BP systolic", listOf(systolic), listOf(systolicLevel), blood.timestamp, state.isConnected(), "mmHg")
                show(104, "BP diastolic", listOf(diastolic), listOf(diastolicLevel), blood.timestamp, state.isConnected(), "mmHg")
            } else {
                cancel(103); cancel(104)
                show(102, "Blood pressure · systolic / diastolic", listOf(systolic, diastolic), listOf(systolicLevel, diastolicLevel), blood.timestamp, state.isConnected(), "mmHg")
            }
        } else listOf(102, 103, 104).forEach(::cancel)
    }

    /**
     * Both limits count as in range: with 60 and 100, a value of 60 or 100 is "Within range", 59
     * is "Low" and 101 is "High".
     */
    private fun classify(value: Int, low: Int, high: Int) = when { value < low -> "Low"; value > high -> "High"; else -> "Within range" }

    private fun show(id: Int, title: String, values: List<Int>, levels: List<String>, timestamp: Long?, connected: Boolean, unit: String) {
        // A reading is stale when its time is unknown or when it is more than one hour old
        // (3,600,000 ms).
        val stale = timestamp == null || System.currentTimeMillis() - timestamp > 3_600_000
        val time = timestamp?.let { DateTimeFormatter.ofPattern("dd/MM HH:mm").format(Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault())) } ?: "Unknown time"
        val text = "${values.joinToString("/")} $unit · ${levels.joinToString(" / ")}\n$time${if (stale) " · Stale" else ""}${if (!connected) " · Disconnected" else ""}"
        // Staleness and connection state are part of the text, so the same text means the icon and
        // colour would also be the same.
        if (previous[id] == text) return

        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD); textAlign = Paint.Align.CENTER; textSize = if (values.size == 2) 45f else 59f }
        values.forEachIndexed { index, value ->
            val arrow = when (levels[index]) { "Low" -> "↓"; "High" -> "↑"; else -> "" }
            val indicator = value.toString() + arrow
            val previousSize = paint.textSize
            if (paint.measureText(indicator) > 94f) paint.textSize *= 94f / paint.measureText(indicator)
            // Two values are centred on y = 24 and y = 72, one value on y = 48. Subtracting half
            // of ascent plus descent centres the glyphs vertically on that line.
            canvas.drawText(indicator, 48f, (if (values.size == 2) 24f + index * 48f else 48f) - (paint.ascent() + paint.descent()) / 2f, paint)
            paint.textSize = previousSize
        }
        // "High" takes precedence, so a high systolic value with a low diastolic value shows red.
        val color = when {
            stale || !connected -> Color.GRAY
            levels.contains("High") -> Color.rgb(211, 47, 47)
            levels.contains("Low") -> Color.rgb(25, 118, 210)
            else -> Color.rgb(46, 125, 50)
        }
        // Using the id as the request code keeps a separate PendingIntent for each notification.
        val open = PendingIntent.getActivity(context, id, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        // Each notification gets its own group and is that group's summary, so the notifications
        // are not bundled together.
        manager.notify(id, NotificationCompat.Builder(context, channel).setSmallIcon(IconCompat.createWithBitmap(bitmap)).setContentTitle(title).setContentText(text.replace('\n', ' ')).setStyle(NotificationCompat.BigTextStyle().bigText(text)).setColor(color).setContentIntent(open).setOngoing(true).setGroup("health_status_$id").setGroupSummary(true).setOnlyAlertOnce(true).setShowWhen(false).build())
        previous[id] = text
    }

    private fun cancel(id: Int) { if (previous.remove(id) != null) manager.cancel(id) }
    fun clear() { (101..104).forEach(manager::cancel); previous.clear() }
}
