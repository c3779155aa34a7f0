package com.zenlebex.karpaye;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started service with no work of its own yet; repeated starts reach the same running instance.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
