/*
 * Robolectric tests that drive HealthStatusNotifications through update and clear with hand-built
 * WatchState values, then read back what the shadow NotificationManager holds by id. Heart rate is
 * read at id 101 and combined blood pressure at 102, with systolic and diastolic at 103 and 104
 * when split. The checks cover levels and colours, staleness, which history entry is shown,
 * cancellation and tapping.
 */
package com.pelvevio.jampsfit

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import com.pelvevio.jampsfit.database.HealthEntry
import com.pelvevio.jampsfit.database.HistoryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthStatusNotificationsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * Reading a posted notification by id gives null for any id that is not currently posted.
     */
    private val posted = shadowOf(manager)
    /**
     * Captured once per test instance, so every reading in a test is timed against the same
     * instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * Throws if nothing is posted under the id or the notification has no text.
     */
    private fun text(id: Int) = posted.getNotification(id).extras.getString(Notification.EXTRA_TEXT)!!

    @Test
    fun launcherStartsMainActivityWhichCreatesTheSilentChannel() {
        val launch = context.packageManager.getLaunchIntentForPackage("com.pelvevio.jampsfit")!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup runs onCreate, which must create the low-importance channel checked below.
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("health_status_numbers").importance)
    }

    @Test
    fun heartRateIconShowsLiveRateOrFallsBackToNewestHistoryPoint() {
        val notifications = HealthStatusNotifications(context)
        notifications.update(WatchState(heartRate = 72, heartRateMeasuredAt = now, connected = true))
        assertEquals("Heart rate", posted.getNotification(101).extras.getString(Notification.EXTRA_TITLE))
        // Expects the rate, the level, then a two-digit day/month and hour:minute stamp.
        assertTrue(text(101), text(101).matches(Regex("72 bpm · Within range \\d\\d/\\d\\d \\d\\d:\\d\\d")))
        // The list is out of time order, and the newest point is 80 at now minus 1,000 ms. So the
        // test requires the newest timestamp, not the last element or the highest value.
        val history = listOf(HistoryPoint(now - 2_000, 50), HistoryPoint(now - 1_000, 80), HistoryPoint(now - 3_000, 90))
        // A live rate of 0 is handled like a missing one and falls back to history.
        for (live in listOf(0, null)) {
            notifications.update(WatchState(heartRate = live, heartRateMeasuredAt = now, heartRateHistory = history, connected = true))
            assertTrue(text(101), text(101).startsWith("80 bpm · Within range"))
            notifications.clear()
        }
    }

    @Test
    fun bothBoundsAreInRangeAndEachLevelHasItsColour() {
        val notifications = HealthStatusNotifications(context)
        // 60 and 100 both count as within range, and one step past either bound changes the level.
        val levels = mapOf(59 to "Low", 60 to "Within range", 100 to "Within range", 101 to "High")
        val colours = mapOf("Low" to Color.rgb(25, 118, 210), "Within range" to Color.rgb(46, 125, 50), "High" to Color.rgb(211, 47, 47))
        for ((rate, level) in levels) {
            notifications.update(WatchState(heartRate = rate, heartRateMeasuredAt = now, connected = true))
            assertTrue(text(101), text(101).startsWith("$rate bpm · $level "))
            assertEquals(colours[level], posted.getNotification(101).color)
        }
    }

    @Test
    fun staleOrDisconnectedReadingsTurnGreyAndSaySo() {
        val notifications = HealthStatusNotifications(context)
        // 3,600,001 ms is one millisecond over an hour and counts as stale. A missing measurement
        // time reads as unknown and stale. Leaving connected at its false default gives
        // Disconnected.
        val cases = listOf(
            WatchState(heartRate = 72, heartRateMeasuredAt = now - 3_600_001, connected = true) to " · Stale",
            WatchState(heartRate = 72, connected = true) to "Unknown time · Stale",
            WatchState(heartRate = 72, heartRateMeasuredAt = now) to " · Disconnected"
        )
        for ((state, ending) in cases) {
            notifications.update(state)
            assertTrue(text(101), text(101).endsWith(ending))
            assertEquals(Color.GRAY, posted.getNotification(101).color)
        }
    }

    @Test
    fun bloodPressureShowsNewestFullEntryCombinedOrSplit() {
        val notifications = HealthStatusNotifications(context)
        // The newest entry has no systolic value and the next has diastolic 0, so both are
        // skipped. The 150/80 reading at now minus 2,000 ms is the newest full one.
        val history = listOf(HealthEntry(now - 2_000, 150, 80), HealthEntry(now - 1_000, 120, 0), HealthEntry(now, null, 70), HealthEntry(now - 3_000, 100, 70))
        notifications.update(WatchState(bpHistory = history, connected = true))
        // Combined text gives the systolic level, then the diastolic level.
        assertTrue(text(102), text(102).startsWith("150/80 mmHg · High / Within range "))
        notifications.update(WatchState(HealthIconSettings(splitBloodPressure = true), bpHistory = history, connected = true))
        // Turning on the split cancels the combined icon.
        assertNull(posted.getNotification(102))
        assertTrue(text(103), text(103).startsWith("150 mmHg · High "))
        assertTrue(text(104), text(104).startsWith("80 mmHg · Within range "))
        // Switching back must cancel both split icons and repost the combined one.
        notifications.update(WatchState(bpHistory = history, connected = true))
        assertNull(posted.getNotification(103))
        assertNull(posted.getNotification(104))
        assertNotNull(posted.getNotification(102))
    }

    @Test
    fun iconsTurnedOffOrClearedAreCancelledAndUnchangedUpdatesPostNothing() {
        val notifications = HealthStatusNotifications(context)
        val state = WatchState(heartRate = 72, heartRateMeasuredAt = now, bpHistory = listOf(HealthEntry(now, 120, 80)), connected = true)
        notifications.update(state)
        val first = posted.getNotification(101)
        notifications.update(state)
        // An identical state posts nothing new, so the same notification object stays in place.
        assertSame(first, posted.getNotification(101))
        notifications.update(state.copy(statusIcons = HealthIconSettings(heartRate = false, bloodPressure = false)))
        assertEquals(0, posted.size())
        notifications.update(state)
        notifications.clear()
        assertEquals(0, posted.size())
    }

    @Test
    fun tappingAStatusIconOpensMainActivity() {
        // connected is left false here, yet the notification still carries a content intent.
        HealthStatusNotifications(context).update(WatchState(heartRate = 72, heartRateMeasuredAt = now))
        posted.getNotification(101).contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun iconSettingsComeBackAsSavedOrAsDefaults() {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Empty preferences load as the default settings.
        assertEquals(HealthIconSettings(), HealthIconSettings.load(prefs))
        val saved = HealthIconSettings(false, false, true, 1, 2, 3, 4, 5, 6)
        saved.save(prefs)
        assertEquals(saved, HealthIconSettings.load(prefs))
    }
}
