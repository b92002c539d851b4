package com.nortatec.android.mobileidgrabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.grabba.Grabba;
import com.grabba.GrabbaFingerprint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

/** The capture screen as its calling app starts it, with the stand-in scanner playing the device. */
@RunWith(RobolectricTestRunner.class)
public class ScannerCaptureGrabbaTest {
    /**
     * Holds the input finger image and the fp.png and fp.wsq outputs; JUnit deletes the folder
     * after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<ScannerCaptureGrabba> controller;
    private ScannerCaptureGrabba activity;
    private File fingerImage;

    @Before
    public void setUp() throws Exception {
        // The enrol call runs at once instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Earlier tests leave the singletons held, disconnected or at battery 5, so each of these
        // lines undoes one such change before the next test starts.
        Grabba.getInstance().setHeldByAnotherApp(false);
        Grabba.getInstance().connect();
        Grabba.getInstance().setBatteryLevel(80);
        // okWritesBothFilesAndReturnsTheCapture expects this serial back as DeviceId.
        Grabba.getInstance().setSerialNumber("SN-1");
        fingerImage = tmp.newFile("finger.png");
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(fingerImage)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Leave the shared stand-in scanner free for the next test, as the Up button does.
        if (activity != null && !activity.isFinishing()) shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    /**
     * setup() runs the activity through create, start and resume; the idle that follows runs the
     * work posted to the main thread, so checks made straight after start already see the "Place
     * finger" text.
     */
    private void start(String allowedFingers, String finger, boolean withFileNames) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerCaptureGrabba.class)
            .putExtra("AllowedFingers", allowedFingers).putExtra("Finger", finger);
        // Passing false omits both output paths; missingFileNameShowsTheError depends on that.
        if (withFileNames) {
            intent.putExtra("FPFileNameBMP", new File(tmp.getRoot(), "fp.png").getPath())
                .putExtra("FPFileNameWSQ", new File(tmp.getRoot(), "fp.wsq").getPath());
        }
        controller = Robolectric.buildActivity(ScannerCaptureGrabba.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void start() {
        // Finger 2 is Right Index in Common's numbering, and its code RI is in the allowed list.
        start("RT,RI,LT", "2", true);
    }

    private void layFinger() {
        GrabbaFingerprint.getInstance().placeFinger(fingerImage.getPath());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String instructions() {
        return ((TextView) activity.findViewById(R.id.txtInstructions)).getText().toString();
    }

    private String resultExtra(String name) {
        return shadowOf(activity).getResultIntent().getStringExtra(name);
    }

    private static String alertMessage() {
        // Reads whichever dialog opened last, so each test must check the message before another
        // dialog replaces it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void clickOK() {
        activity.findViewById(R.id.btnOK).performClick();
        idle();
    }

    @Test
    public void captureStartsByItselfAndShowsTheImage() {
        start();
        assertEquals("Place finger", instructions());
        assertFalse(activity.findViewById(R.id.btnOK).isEnabled());

        layFinger();
        assertEquals("Fingerprint captured", instructions());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pbProgress)).getProgress());
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPreview)).getDrawable();
        assertEquals(40, preview.getBitmap().getWidth());
        assertTrue(activity.findViewById(R.id.btnOK).isEnabled());
    }

    @Test
    public void deviceMessagesBecomeInstructions() {
        start();
        // Each value sent must appear as the matching text. Message 22 goes out through
        // sendUserMessage(int), which passes 0 percent. Messages 25 and 30 are expected to appear
        // as the SDK's own string with one or two asterisks in front.
        int[] values = {7, 8, 22, 25, 30};
        String[] texts = {"Please wipe the fingerprint sensor", "Remove finger.", "Progress: 0%",
            "*" + GrabbaFingerprint.getUserMessageStringFromIndex(25), "**" + GrabbaFingerprint.getUserMessageStringFromIndex(30)};
        for (int i = 0; i < values.length; i++) {
            GrabbaFingerprint.getInstance().sendUserMessage(values[i]);
            idle();
            assertEquals(texts[i], instructions());
        }
    }

    @Test
    public void okWritesBothFilesAndReturnsTheCapture() throws Exception {
        start();
        layFinger();
        clickOK();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both extras come back as strings, "true" and "2", not as a boolean and an int.
        assertEquals("true", resultExtra("Captured"));
        assertEquals("2", resultExtra("Finger"));
        Bitmap png = BitmapFactory.decodeFile(new File(tmp.getRoot(), "fp.png").getPath());
        assertEquals(40, png.getWidth());
        assertEquals(30, png.getHeight());
        assertEquals(40 * 30, Files.size(new File(tmp.getRoot(), "fp.wsq").toPath()));
        // Nothing is stored under DeviceId here, so it reads as empty and differs from SN-1, and
        // the screen reports the serial as new.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("NewDeviceId", false));
        assertEquals("SN-1", resultExtra("DeviceId"));
    }

    @Test
    public void noNewDeviceIdWhenTheSerialIsStored() {
        // Writing the serial first makes the stored ID equal to the scanner's, so no NewDeviceId
        // extra is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileIDGrabba", Context.MODE_PRIVATE)
            .edit().putString("DeviceId", "SN-1").commit();
        start();
        layFinger();
        clickOK();
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("NewDeviceId"));
    }

    @Test
    public void unknownFingerAsksForTheFinger() {
        // XX matches no finger and 9 (Left Ring) is not among the allowed codes, so OK is expected
        // to open a dialog and keep the screen open instead of returning.
        start("XX,RT", "9", true);
        layFinger();
        clickOK();
        assertEquals("Select the finger captured.", alertMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingFileNameShowsTheError() {
        start("RT,RI", "1", false);
        layFinger();
        clickOK();
        assertTrue(alertMessage().startsWith("Error (doFinish)"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenFingerIsReturned() {
        // Finger 6 is Left Thumb, the third allowed code. setSelection(1) then picks the second
        // entry, RI, which is returned as "2".
        start("RT,RI,LT", "6", true);
        Spinner spinner = activity.findViewById(R.id.spinFinger);
        assertEquals("Left Thumb", spinner.getSelectedItem());

        spinner.setSelection(1);
        idle();
        layFinger();
        clickOK();
        assertEquals("2", resultExtra("Finger"));
    }

    @Test
    public void captureButtonRecaptures() {
        start();
        layFinger();
        activity.findViewById(R.id.btnCapture).performClick();
        idle();
        assertEquals("Place finger", instructions());
        assertFalse(activity.findViewById(R.id.btnOK).isEnabled());

        layFinger();
        assertEquals("Fingerprint captured", instructions());
    }

    @Test
    public void notConnectedScannerStartsCapturingOnReconnect() {
        Grabba.getInstance().disconnect();
        start();
        assertEquals("Grabba device not connected/active. Push button on side of scanner to activate.", instructions());

        Grabba.getInstance().connect();
        idle();
        assertEquals("Place finger", instructions());
    }

    @Test
    public void scannerHeldElsewhereShowsTheErrorAndNotActive() {
        // acquireGrabba now throws "Exclusive access is held by another application", which the
        // dialog is expected to show after its "Error (AcquireScanner): " prefix. A later connect
        // then reports the scanner as not active instead of starting a capture.
        Grabba.getInstance().setHeldByAnotherApp(true);
        start();
        assertTrue(alertMessage().startsWith("Error (AcquireScanner): Exclusive access"));

        Grabba.getInstance().connect();
        idle();
        assertEquals("Grabba device not active. Push button on side of scanner to activate.", instructions());
    }

    @Test
    public void disconnectAfterCaptureStartedCancelsIt() {
        start();
        Grabba.getInstance().disconnect();
        idle();
        assertEquals("Status: Grabba scanner disconnected", instructions());
        // While disconnected, the capture button is expected to be disabled; after reconnecting it
        // comes back, but the status text stays until a new capture starts.
        assertFalse(activity.findViewById(R.id.btnCapture).isEnabled());

        Grabba.getInstance().connect();
        idle();
        assertTrue(activity.findViewById(R.id.btnCapture).isEnabled());
        assertEquals("Status: Grabba scanner disconnected", instructions());

        // A capture that the disconnect discarded is not returned as captured.
        activity.findViewById(R.id.btnCapture).performClick();
        layFinger();
        // The image has already arrived when the disconnect happens, yet the result must still say
        // "false".
        Grabba.getInstance().disconnect();
        clickOK();
        assertEquals("false", resultExtra("Captured"));
    }

    @Test
    public void upCancels() {
        start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals("false", resultExtra("Captured"));
    }

    @Test
    public void backKeyReleasesTheScanner() {
        start();
        activity.onBackPressed();
        // If the destroyed screen still listened for connection events, this disconnect would
        // replace the text with the disconnected status; the old text staying shows the listener
        // was removed.
        controller.pause().stop().destroy();
        Grabba.getInstance().disconnect();
        assertEquals("Place finger", instructions());
    }

    @Test
    public void previewOpensTheImageScreen() {
        start();
        activity.findViewById(R.id.imgPreview).performClick();
        // Before any capture, tapping the preview opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        layFinger();
        activity.findViewById(R.id.imgPreview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Right Index", intent.getStringExtra("Name"));

        // The preview is built from the same intent the capture screen sent, so the image bytes
        // decoded here are the captured 40 by 30 image.
        DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        assertEquals("Right Index", preview.getTitle());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgImage)).getDrawable();
        assertEquals(30, shown.getBitmap().getHeight());

        // Back from the preview, OK still saves the capture.
        controller.pause().resume();
        clickOK();
        assertEquals("true", resultExtra("Captured"));
        assertTrue(new File(tmp.getRoot(), "fp.png").exists());
    }

    @Test
    public void menuTogglesAreSavedAndActOnTheNextCapture() {
        start();
        // Each click flips one saved toggle from false to true; pressing Up ends this screen so
        // that the second start reads the saved values fresh.
        for (int id : new int[] {R.id.action_fpcapturebeep, R.id.action_fpcapturevibrate, R.id.action_fpcaptureautonext}) {
            shadowOf(activity).clickMenuItem(id);
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);

        start();
        // RoboMenu lets the test read the checked state that onPrepareOptionsMenu sets from the
        // stored toggles.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_fpcapturebeep).isChecked());
        assertTrue(menu.findItem(R.id.action_fpcapturevibrate).isChecked());
        assertTrue(menu.findItem(R.id.action_fpcaptureautonext).isChecked());

        layFinger();
        // With all three toggles on, one capture must beep, vibrate for 300 ms and return
        // Captured=true without OK being pressed.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(activity.isFinishing());
        assertEquals("true", resultExtra("Captured"));
    }

    @Test
    public void batteryLevelAfterARead() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_batterylevel);
        // Before any read the level is not available; after a capture the screen reports 80, the
        // level set in setUp.
        assertEquals("Grabba battery level not available.", alertMessage());

        layFinger();
        shadowOf(activity).clickMenuItem(R.id.action_batterylevel);
        assertEquals("Grabba battery level: 80", alertMessage());
    }

    @Test
    public void sideButtonsConfirmOnlyAFinishedCapture() {
        start();
        Grabba.getInstance().pressSideButton(true);
        assertFalse(activity.isFinishing());

        layFinger();
        Grabba.getInstance().pressSideButton(false);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("true", resultExtra("Captured"));
    }

    @Test
    public void lowBatteryIsWarnedAfterACapture() {
        // At 5 percent, the warning is expected on a second line after the transfer message,
        // joined by the platform's line separator.
        Grabba.getInstance().setBatteryLevel(5);
        start();
        layFinger();
        assertEquals("Image transfer complete" + System.lineSeparator() + "Grabba battery level low - 5%", instructions());
    }

    @Test
    public void pauseStopsTheLiveCapture() throws Exception {
        start();
        controller.pause();
        // Once the abort has cleared the live flag, placeFinger ignores the finger, so the text
        // must not change.
        Thread.sleep(300); // the abort runs on its own thread
        layFinger();
        assertEquals("Place finger", instructions());
        // Resuming gives tearDown a running screen on which to press Up.
        controller.resume();
    }

    @Test
    public void shutterLogsWhenTheCameraFires() {
        // Robolectric's camera runs the shutter callback inside takePicture, so the log entry can
        // be checked straight afterwards.
        Camera camera = Camera.open(0);
        camera.takePicture(new Shutter(RuntimeEnvironment.getApplication()), null, null);
        assertTrue(ShadowLog.getLogsForTag("cmFaceDetect").stream().anyMatch(log -> log.msg.equals("onShutter")));
    }
}
