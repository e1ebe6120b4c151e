package com.solbevio.btcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.service.MusicService;

/**
 * Taps and dismissals of the weigh reminder: both stop the reminder sound, a tap opens the app.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, MusicService.class));
        if ("notification_clicked".equals(intent.getAction())) {
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
    }
}
