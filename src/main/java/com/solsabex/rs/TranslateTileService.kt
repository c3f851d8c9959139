/*
 * When tapped, this Quick Settings tile opens ContextTranslateActivity in a new task and collapses
 * the shade. On API 34 and later it uses the PendingIntent form of startActivityAndCollapse, and
 * on earlier versions the Intent form.
 */
package com.solsabex.rs

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.service.quicksettings.TileService

class TranslateTileService : TileService() {
    override fun onClick() {
        super.onClick()
        val intent = Intent(this, ContextTranslateActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val pending = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            startActivityAndCollapse(pending)
        } else {
            @Suppress("DEPRECATION")
            startActivityAndCollapse(intent)
        }
    }
}
