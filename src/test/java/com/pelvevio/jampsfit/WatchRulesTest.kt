/*
 * Plain JUnit tests for the message text helpers and the heart-rate automation rules, using
 * java.time but no Android runtime.
 */
package com.pelvevio.jampsfit

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.ZoneOffset
import java.time.ZonedDateTime

class WatchRulesTest {
    @Test
    fun messageStartsWithDayMonthAndTime() {
        // The day comes before the month, seconds are dropped, and a newline separates the stamp
        // from the message.
        assertEquals("04/03 05:06\nhello", WatchMessageText.withTimestamp("hello", ZonedDateTime.of(2026, 3, 4, 5, 6, 7, 0, ZoneOffset.UTC)))
    }

    @Test
    fun utf8PrefixKeepsWholeCodePointsWithinTheLimit() {
        // In UTF-8, a, é and the emoji take 1, 2 and 4 bytes. A 6-byte limit therefore stops
        // before the emoji rather than splitting it.
        assertArrayEquals("aé".toByteArray(), WatchMessageText.utf8Prefix("aé😀b", 6))
        assertArrayEquals("aé😀".toByteArray(), WatchMessageText.utf8Prefix("aé😀b", 7))
        assertEquals(0, WatchMessageText.utf8Prefix("😀", 3).size)
        assertEquals(0, WatchMessageText.utf8Prefix("abc", 0).size)
    }

    @Test
    fun intervalCodeIsTheListIndexOrNull() {
        assertEquals(3, HeartRateAutomation.intervalCode(15))
        assertNull(HeartRateAutomation.intervalCode(20))
    }

    @Test
    fun reminderWaitsOneAutomaticIntervalAndFiveMinutesMore() {
        val minute = 60_000L
        assertTrue(HeartRateAutomation.reminderDue(30 * minute, 0, 30, 0))
        assertFalse(HeartRateAutomation.reminderDue(30 * minute - 1, 0, 30, 0))
        // With the fourth argument at 10, the threshold moves from 30 to 45 minutes.
        assertFalse(HeartRateAutomation.reminderDue(45 * minute - 1, 0, 30, 10))
        assertTrue(HeartRateAutomation.reminderDue(45 * minute, 0, 30, 10))
    }
}
