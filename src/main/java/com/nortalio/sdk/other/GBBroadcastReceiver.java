/*
 * Forwards each received broadcast to the AgreeActivity registered through put by calling its
 * doBroadcast; before put is called, or after null is put, a broadcast is only logged.
 */
package com.nortalio.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortalio.sdk.usersystem.AgreeActivity;

public class GBBroadcastReceiver extends BroadcastReceiver {
    AgreeActivity agreeActivity;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CH_log", "GBBroadcastReceiver onReceive");
        if (agreeActivity!=null){
            Log.d("CH_log", "GBBroadcastReceiver doBroadcast");
            agreeActivity.doBroadcast();
        }
    }

    /**
     * A later call replaces the earlier activity, so only the last one passed in receives
     * broadcasts.
     */
    public void put(AgreeActivity agreeActivity) {
        Log.d("CH_log", "GBBroadcastReceiver put");
        this.agreeActivity=agreeActivity;
    }
}
