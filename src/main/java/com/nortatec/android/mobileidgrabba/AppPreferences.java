/*
 * Keeps the capture screen's settings in one private SharedPreferences file: three boolean toggles
 * that read false until first saved, and a device ID string that reads empty until stored. Every
 * put writes through commit, which returns only after the write, so an AppPreferences made later
 * by another screen sees the new value.
 */
package com.nortatec.android.mobileidgrabba;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: the capture toggles of the menu and the device ID stored by the
 * calling app.
 */
public class AppPreferences {

    /**
     * The tests open this same file name and the DeviceId key directly, so renaming either splits
     * them from what this class reads.
     */
    private static final String PREFS_NAME = "MobileIDGrabba";
    private static final String KEY_FPCAPTURE_BEEP = "FPCaptureBeep";
    private static final String KEY_FPCAPTURE_VIBRATE = "FPCaptureVibrate";
    private static final String KEY_FPCAPTURE_AUTONEXT = "FPCaptureAutoNext";
    private static final String KEY_DEVICE_ID = "DeviceId";

    private final SharedPreferences m_oPrefs;

    public AppPreferences(Context oContext) {
        m_oPrefs = oContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getFPCaptureBeep() {
        return m_oPrefs.getBoolean(KEY_FPCAPTURE_BEEP, false);
    }

    public void putFPCaptureBeep(boolean bValue) {
        // The boolean that commit returns is ignored, so a failed write goes unnoticed.
        m_oPrefs.edit().putBoolean(KEY_FPCAPTURE_BEEP, bValue).commit();
    }

    public boolean getFPCaptureVibrate() {
        return m_oPrefs.getBoolean(KEY_FPCAPTURE_VIBRATE, false);
    }

    public void putFPCaptureVibrate(boolean bValue) {
        m_oPrefs.edit().putBoolean(KEY_FPCAPTURE_VIBRATE, bValue).commit();
    }

    public boolean getFPCaptureAutoNext() {
        return m_oPrefs.getBoolean(KEY_FPCAPTURE_AUTONEXT, false);
    }

    public void putFPCaptureAutoNext(boolean bValue) {
        m_oPrefs.edit().putBoolean(KEY_FPCAPTURE_AUTONEXT, bValue).commit();
    }

    public String getDeviceId() {
        // Empty when no ID was ever stored.
        return m_oPrefs.getString(KEY_DEVICE_ID, "");
    }
}
