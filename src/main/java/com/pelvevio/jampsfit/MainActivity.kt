/*
 * Loads the saved icon settings at launch and posts status notifications from them.
 */
package com.pelvevio.jampsfit

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = HealthIconSettings.load(getSharedPreferences("settings", MODE_PRIVATE))
        // The other state fields stay at their empty defaults.
        HealthStatusNotifications(this).update(WatchState(statusIcons = settings))
    }
}
