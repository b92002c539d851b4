/*
 * Camera shutter callback that writes one debug log line under a fixed tag each time the camera
 * reports the shutter firing.
 */
package com.nortatec.android.mobileidgrabba;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

class Shutter implements Camera.ShutterCallback {
	private static final String TAG = "cmFaceDetect";
	private final Context context;
	
	public Shutter(Context c) {
		context = c;		
	}
	
	@Override
	public void onShutter() {
		Log.d(TAG, "onShutter");
	}
}
