/*
 * Pauses playback when a call rings or is answered and resumes it when the line goes idle, but
 * only while Constant.isPlaying is set. The call state comes from the broadcast extras. It drives
 * the shared Constant.exoPlayer and the MainActivity held in Constant.context, so both need to be
 * set before a call broadcast arrives.
 */
package com.melbeza.utilsApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melbeza.SaiYorDance.MainActivity;

public class MyPhoneReceiver extends BroadcastReceiver {

    final String logTag = "BroadcastReceiverSample";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        Log.d("999999", "extras " + extras);

        if (extras != null) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            Log.d("999999", "call state " + state);
            // This method never clears isPlaying, so the idle state still resumes a song that was
            // paused for a call.
            if (Constant.isPlaying) {
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || (state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                    Constant.exoPlayer.setPlayWhenReady(false);
                    ((MainActivity) Constant.context).changeImageAnimation(false);
                    ((MainActivity) Constant.context).changePlayPauseIcon(false);

                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Constant.exoPlayer.setPlayWhenReady(true);
                    ((MainActivity) Constant.context).changeImageAnimation(true);
                    ((MainActivity) Constant.context).changePlayPauseIcon(true);
                }
            }
        }
    }
}
