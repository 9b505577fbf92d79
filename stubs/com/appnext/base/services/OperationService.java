// Stand-in for the Appnext SDK's OperationService: an empty service that the scheduler's alarms target.
package com.appnext.base.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OperationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
