package com.calterix.commons;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Location tracking service; while it runs the session holds it (SessionC.getGpsTracker).
 */
public class GPSTrackService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		SessionC.setGpsTracker(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
