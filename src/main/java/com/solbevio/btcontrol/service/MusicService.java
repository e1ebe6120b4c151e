/*
 * Keeps one Ringtone for the default notification sound across start commands. Each start plays it
 * unless it is already playing, and destroying the service stops it.
 */
package com.solbevio.btcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * Plays the reminder sound until the notification is tapped or dismissed.
 */
public class MusicService extends Service {
    private Ringtone ringtone;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        // Not sticky: if the system kills the process, the service is not recreated, so the sound
        // does not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
