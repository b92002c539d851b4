// Stand-in for the Grabba scanner SDK (a device, served by no registry): not the vendor's code.
// The fingerprint sensor of the simulated scanner. placeFinger and sendUserMessage are its
// controls: they play the person and the device for the start and the tests, and main code never
// calls them. It delivers images as raw 8-bit grey; it cannot make WSQ (format 3).
package com.grabba;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.integratedbiometrics.NbisUtilities.WsqUtilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GrabbaFingerprint {
    private static final GrabbaFingerprint INSTANCE = new GrabbaFingerprint();
    private static final int FORMAT_RAW_GREY = 1;

    private final List<GrabbaFingerprintListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean live = false;

    public static GrabbaFingerprint getInstance() {
        return INSTANCE;
    }

    public void addEventListener(GrabbaFingerprintListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(GrabbaFingerprintListener listener) {
        listeners.remove(listener);
    }

    /** Starts a live capture and returns at once; the capture's events come when a finger is laid. */
    public void enrolFingerprint_v2(int templateType, int imageType, int a, int b) throws GrabbaException {
        if (!Grabba.getInstance().isAcquired()) throw new GrabbaException("Exclusive access to the scanner is not held");
        if (!Grabba.getInstance().isConnected()) throw new GrabbaNotConnectedException();
        live = true;
        sendUserMessage(11);
    }

    public void abort() {
        live = false;
    }

    /** Lays a finger, read from a PNG or JPEG file, on the sensor; without a live capture nothing happens. */
    public void placeFinger(String imagePath) {
        if (!live) return;
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        // The WSQ stand-in's output is just these raw grey bytes, row by row.
        byte[] grey = WsqUtilities.compress(image, 0);

        sendUserMessage(9);
        for (int percent = 25; percent <= 100; percent += 25) sendUserMessage(22, percent);
        live = false;
        for (GrabbaFingerprintListener listener : listeners) listener.imageDataEvent(grey, FORMAT_RAW_GREY, image.getWidth(), image.getHeight());
    }

    public void sendUserMessage(int value) {
        sendUserMessage(value, 0);
    }

    private void sendUserMessage(int value, int percentDone) {
        for (GrabbaFingerprintListener listener : listeners) listener.userMessageEvent(value, percentDone, 0, new GrabbaFingerprintUserRecord());
    }

    public static Bitmap getBitmapFromImageData(byte[] data, int format, int width, int height) throws GrabbaException {
        if (format != FORMAT_RAW_GREY) throw new GrabbaException("Unknown image format " + format);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(data[i] & 0xFF, data[i] & 0xFF, data[i] & 0xFF);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static String getUserMessageStringFromIndex(int index) {
        return "Scanner message " + index;
    }
}
