package com.solbevio.btcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solbevio.code.business.SyncBusiness;

/**
 * Syncs the account with the cloud each time it is started; the sync ends with the
 * UPDATE_DATA_FNISH broadcast, on which DynamicFragment stops this service.
 */
public class SyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SyncBusiness.getInstance(this).syncRefreshRoleDatas();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
