/*
 * Formats text for the watch, either by adding a dd/MM HH:mm line before it or by cutting it to a
 * UTF-8 byte limit without splitting a character.
 */
package com.pelvevio.jampsfit

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object WatchMessageText {
    fun withTimestamp(text: String, time: ZonedDateTime = ZonedDateTime.now()): String =
        "${time.format(DateTimeFormatter.ofPattern("dd/MM HH:mm"))}\n$text"

    fun utf8Prefix(text: String, maxBytes: Int): ByteArray {
        var used = 0
        var index = 0
        while (index < text.length) {
            val char = String(Character.toChars(text.codePointAt(index)))
            val bytes = char.toByteArray(Charsets.UTF_8).size
            // Stops at the first code point that would go over the limit: with maxBytes 4, "aé€"
            // keeps "aé" (3 bytes), because "€" needs 3 more bytes.
            if (used + bytes > maxBytes) break
            used += bytes
            index += char.length
        }
        return text.substring(0, index).toByteArray(Charsets.UTF_8)
    }
}
