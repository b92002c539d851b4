package com.nortatec.android.mobileidgrabba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.grabba.GrabbaFingerprint;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the calling app: starts the capture screen for a result, lays the finger image named by
 * -Dfinger.image on the stand-in scanner once the live capture has started, presses OK and prints
 * what comes back. Run it with: mvn -q test -Dtest=ScannerCaptureGrabbaExample -Dfinger.image=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerCaptureGrabbaExample {
    @Test
    public void captureOneFinger() throws Exception {
        String image = System.getProperty("finger.image");
        if (image == null) throw new IllegalArgumentException("Give the finger image: -Dfinger.image=PATH");
        File bmp = new File("target/FPFileNameBMP.png").getAbsoluteFile();
        File wsq = new File("target/FPFileNameWSQ.wsq").getAbsoluteFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerCaptureGrabba.class)
            .putExtra("AllowedFingers", System.getProperty("AllowedFingers", "RT,RI,RM,LT,LI,LM"))
            .putExtra("Finger", System.getProperty("Finger", "2"))
            .putExtra("FPFileNameBMP", bmp.getPath())
            .putExtra("FPFileNameWSQ", wsq.getPath());
        ScannerCaptureGrabba screen = Robolectric.buildActivity(ScannerCaptureGrabba.class, intent).setup().get();
        TextView instructions = screen.findViewById(R.id.txtInstructions);

        // The capture starts on a background thread; the screen asks for the finger once it is live.
        for (int i = 0; i < 500 && !"Place finger".contentEquals(instructions.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen says: " + instructions.getText());
        GrabbaFingerprint.getInstance().placeFinger(image);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen says: " + instructions.getText());
        screen.findViewById(R.id.btnOK).performClick();

        ShadowActivity shadow = shadowOf(screen);
        System.out.println("resultCode=" + shadow.getResultCode());
        Bundle extras = shadow.getResultIntent().getExtras();
        for (String key : extras.keySet()) System.out.println(key + "=" + extras.get(key));
        for (File file : new File[] {bmp, wsq}) System.out.println(file + " " + file.length() + " bytes");
    }
}
