/*
 * Captures one fingerprint from a Grabba scanner, previews it and returns it to the calling
 * activity as a PNG file, a WSQ file and result extras. onCreate reads the allowed fingers and
 * output paths from the intent, fills the finger spinner, then acquires the scanner and starts
 * capture at once. Grabba listener callbacks arrive off the UI thread; they store the image, move
 * m_bLive and m_bCaptured, and reach views only through the set* helpers. OK, either hardware
 * button, or auto-next calls doFinish, which writes the files, sets the result, releases the
 * scanner and closes. onResume acquires again, onPause stops a running capture and onDestroy
 * releases.
 */
package com.nortatec.android.mobileidgrabba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.grabba.Grabba;
import com.grabba.GrabbaButtonListener;
import com.grabba.GrabbaConnectionListener;
import com.grabba.GrabbaException;
import com.grabba.GrabbaFingerprint;
import com.grabba.GrabbaFingerprintListener;
import com.grabba.GrabbaFingerprintUserRecord;
import com.grabba.GrabbaNotConnectedException;
import com.integratedbiometrics.NbisUtilities.WsqUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScannerCaptureGrabba extends Activity {

	LinearLayout layout;
	
    //Buttons
    private Button m_btnCapture;
    private Button m_btnOK;
    
    //Image preview
    private ImageView m_imgPreview;

    //Text Views
    private TextView m_txtInstructions;

    private AppPreferences m_oAppPreferences;
    
    private Context m_oCurrentContext = this;
    final Handler m_oHandler = new Handler();
    
    /**
     * Latest image built in imageDataEvent; shown in the preview and saved as PNG by doFinish.
     */
    private Bitmap m_oBMP;
    /**
     * WSQ bytes that doFinish writes: the raw device data when the reported format is 3, otherwise
     * compressed from m_oBMP.
     */
    private byte[] m_oWSQ;

    /**
     * Both types are passed to enrolFingerprint_v2; m_iImageType is then overwritten by the format
     * each image arrives in, and doFinish uses it to decide whether to compress.
     */
    private int m_iTemplateType = 0;
    private int m_iImageType = 3;
    private int m_iCount = 0;
    
    /**
     * Comma-separated two-character finger codes; onCreate replaces this default with the intent
     * extra.
     */
    private String m_sAllowedFingers = "RT,RI,RM,LT,LI,LM";
    private String m_sFPFileNameBMP = "";
    private String m_sFPFileNameWSQ = "";

    /**
     * Finger number chosen in the spinner; 0 means none, and doFinish refuses to save while it is
     * 0.
     */
    private int m_iFinger = 0;
    
    private Spinner m_spinFinger;
    /**
     * Spinner labels in the same order as AllowedFingers, so a spinner position indexes this list
     * directly.
     */
    private List<String> m_sFingers = null;
    
    //Flags
    private boolean m_bListenersAttached = false;
    /**
     * Set only after the scanner was acquired, so AcquireScanner and ReleaseScanner each act at
     * most once per state.
     */
    private boolean m_bAcquired = false;
    /**
     * Becomes true after the first enrolment starts; until then connect events start capture and
     * disconnect events are ignored.
     */
    private boolean m_bFirstLiveDone = false;
    /**
     * True while an enrolment is running; cleared by a finished transfer or by doCancel.
     */
    private boolean m_bLive = false;
    private boolean m_bCaptured = false;
    /**
     * Files are written only when both m_bCaptured and m_bOK are true.
     */
    private Boolean m_bOK = false;
    
    /**
     * Read after each finished capture; stays empty if never read, and doFinish compares it with
     * the stored device id.
     */
    private String m_sGrabbaSerialNumber = "";
    /**
     * -1 until a fetch succeeds, and again after a failed fetch.
     */
    private int m_iGrabbaBatteryLevel = -1;
    private boolean m_bGrabbaBatteryLevelFetched = false;
    
    /**
     * Message from the last helper that failed; callers show it when a helper returns nonzero.
     */
    private String m_sLastError = "";

    private boolean m_bFPCaptureVibrate = false;
    private boolean m_bFPCaptureBeep = false;
    private boolean m_bFPCaptureAutoNext = false;
    private PlaySound m_oBeeper = new PlaySound();

    /**
     * The caller must supply AllowedFingers, FPFileNameBMP, FPFileNameWSQ and Finger; Finger must
     * be a decimal string, or Integer.valueOf throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_capture_grabba);

        getActionBar().setDisplayHomeAsUpEnabled(true);

    	Intent oIntent = this.getIntent();
    	
        m_sAllowedFingers = oIntent.getStringExtra("AllowedFingers");
		m_sFPFileNameBMP = oIntent.getStringExtra("FPFileNameBMP");
		m_sFPFileNameWSQ = oIntent.getStringExtra("FPFileNameWSQ");
		m_iFinger = Integer.valueOf(oIntent.getStringExtra("Finger"));
                
        m_txtInstructions = findViewById(R.id.txtInstructions);
        
        m_btnOK = findViewById(R.id.btnOK);
        m_btnCapture = findViewById(R.id.btnCapture);

        m_imgPreview = findViewById(R.id.imgPreview);

        m_spinFinger = findViewById(R.id.spinFinger);
        
        m_oAppPreferences = new AppPreferences(getApplicationContext());
        m_bFPCaptureBeep = m_oAppPreferences.getFPCaptureBeep();
        m_bFPCaptureVibrate = m_oAppPreferences.getFPCaptureVibrate();
        m_bFPCaptureAutoNext = m_oAppPreferences.getFPCaptureAutoNext();
        
        m_sFingers = new ArrayList<String>();
        // Each code goes to a finger number and then to its display label, e.g. "RT,RI" gives two
        // labels in that order.
        String[] sAllowedFingers = m_sAllowedFingers.split(",");
        for(int i = 0; i < sAllowedFingers.length; i++) {
            m_sFingers.add(Common.getFingerLabel(Common.getFingerNumberByLabelTwoCharacter(sAllowedFingers[i])));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_sFingers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinFinger.setAdapter(dataAdapter);

        // The incoming finger is preselected only if it is among the allowed ones.
        if (m_sFingers.contains(Common.getFingerLabel(m_iFinger))) {
            m_spinFinger.setSelection(dataAdapter.getPosition(Common.getFingerLabel(m_iFinger)));
        }
        
        m_spinFinger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            	// Turns the chosen label back into its finger number.
            	m_iFinger = Common.getFingerNumberByLabel(m_sFingers.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            	m_iFinger = 0;
            }
        });

        m_imgPreview.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// The preview opens full screen only after a finished capture, passing PNG bytes
        		// of the current image.
        		if (m_bCaptured) {
        			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        			m_oBMP.compress(Bitmap.CompressFormat.PNG, 100, oStream);
        			byte[] oBMPArray = oStream.toByteArray();

					Intent oIntent = new Intent(ScannerCaptureGrabba.this, DisplayImageActivity.class);

					oIntent.putExtra("Name", Common.getFingerLabel(m_iFinger));
					oIntent.putExtra("Image", oBMPArray);

					startActivity(oIntent);
				}
			}
		});

        setProgress(R.id.pbProgress, 0);
        
        // On failure the error is shown and no capture starts; on success Capture is enabled and
        // the first enrolment begins at once.
        if (AcquireScanner() != 0)
        {
            Alert.showInfo(m_oCurrentContext, getResources().getString(R.string.app_name), m_sLastError); 
        }
        else
        {
        	m_btnCapture.setEnabled(true);
        	
        	btnCapture_Click(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Menu check marks follow the flags loaded from preferences in onCreate.
        menu.findItem(R.id.action_fpcaptureautonext).setChecked(m_bFPCaptureAutoNext);
        menu.findItem(R.id.action_fpcapturebeep).setChecked(m_bFPCaptureBeep);
        menu.findItem(R.id.action_fpcapturevibrate).setChecked(m_bFPCaptureVibrate);
        
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scanner_capture_grabba, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturnValue = true;
        
        switch (item.getItemId()) {
	  		case android.R.id.home:
	  			// The Up arrow discards any capture, so doFinish returns Captured "false" and
	  			// closes.
	  			doCancel(true);
	  			break;

	  		case R.id.action_fpcaptureautonext:
	  			// Each toggle flips its flag, updates the check mark and stores it, so the next
	  			// launch reads it in onCreate.
	  			m_bFPCaptureAutoNext = !m_bFPCaptureAutoNext;
				item.setChecked(m_bFPCaptureAutoNext);
				m_oAppPreferences.putFPCaptureAutoNext(m_bFPCaptureAutoNext);
	  			break;
	  			
	  		case R.id.action_batterylevel:
	  	  		String sMsg = "Grabba battery level not available.";
	  	  		// The level is shown only once a fetch has succeeded.
	  	  		if (m_bGrabbaBatteryLevelFetched) sMsg = "Grabba battery level: " + String.valueOf(m_iGrabbaBatteryLevel);
	  	  		Alert.showInfo(this, getResources().getString(R.string.app_name), sMsg);
	  			break;

	  		case R.id.action_fpcapturebeep:
	  			m_bFPCaptureBeep = !m_bFPCaptureBeep;
				item.setChecked(m_bFPCaptureBeep);
				m_oAppPreferences.putFPCaptureBeep(m_bFPCaptureBeep);
	  			break;
	  			
	  		case R.id.action_fpcapturevibrate:
	  			m_bFPCaptureVibrate = !m_bFPCaptureVibrate;
				item.setChecked(m_bFPCaptureVibrate);
				m_oAppPreferences.putFPCaptureVibrate(m_bFPCaptureVibrate);
	  			break;

	  			default:
	  			bReturnValue = super.onOptionsItemSelected(item);
				break;
        }
        
        return bReturnValue;
    }

    /**
     * Aborts a running capture on a separate thread, then clears all capture flags so any image is
     * discarded; with bExit it also closes through doFinish.
     */
    private void doCancel(boolean bExit)
    {
		if (m_bLive) {
			//Cancel previous live
	        new Thread()
	        {
	            public void run()
	            { 
	                try
	                {
		    			//Cancel live capture
	            		GrabbaFingerprint.getInstance().abort();
	                }
	                catch (Exception ex) {
	                	setText(R.id.txtInstructions, ex.toString());
	                }
	            }
	        }.start();
		}
		
		m_bLive = false;
		m_bCaptured = false;
		m_bOK = false;
		
    	if (bExit)
    	{
            if (doFinish() != 0) Alert.showInfo(m_oCurrentContext, getResources().getString(R.string.app_name), m_sLastError);
    	}
	}
    
    /**
     * The enrolment starts in an AsyncTask background thread; on success both buttons stay
     * disabled until the transfer-complete message enables them again.
     */
    public void btnCapture_Click(View v) {
        m_bCaptured = false;
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    GrabbaFingerprint.getInstance().enrolFingerprint_v2(m_iTemplateType, m_iImageType, 1, 1);
                    m_bLive = true;
                    
                    setViewEnabled(R.id.btnCapture, false);

                    setViewEnabled(R.id.btnOK, false);

                    m_bFirstLiveDone = true;
                }
                catch (GrabbaException e)
                {
                	// Device errors are matched by message text to give a wake-up hint; anything
                	// else is shown as is.
                	if (e.toString().contains("Grabba Not Connected")) {
                        setText(R.id.txtInstructions, "Grabba device not connected/active. Push button on side of scanner to activate.");
                	}
                	else if (e.toString().contains("Exclusive access")) {
                        setText(R.id.txtInstructions, "Grabba device not active. Push button on side of scanner to activate.");
                	}
                	else {
                        setText(R.id.txtInstructions, "Error (Capture): " + e.toString());
                	}
                }
                
                return null;
            }
        }.execute();
    }

    public void btnOK_Click(View v) {
        m_bOK = true;
        if (doFinish() != 0) Alert.showInfo(m_oCurrentContext, getResources().getString(R.string.app_name), m_sLastError);
    }

    /**
     * Returns 0 once the result is set and the activity finishing, 1 if no finger is chosen or a
     * step throws, leaving the activity open.
     */
    private int doFinish() {
    	//1 = error or finger not selected
    	//0 = success
    	int iReturn = 1;
    	
    	try {
    	    if (m_bCaptured && m_bOK) {
                if (m_iFinger == 0) {
                	m_sLastError = "Select the finger captured.";
                	return iReturn;
                }
                
                //Check to see if a file exists and delete it
                File oFile = new File(m_sFPFileNameBMP);
                // Old files are deleted first so a failed write cannot leave a previous capture's
                // files behind.
                if (oFile.exists())  oFile.delete();
                oFile = new File(m_sFPFileNameWSQ);
                if (oFile.exists())  oFile.delete();

                // For format 3 the device data was already kept as WSQ in imageDataEvent; any
                // other format is compressed here from the bitmap.
                if(m_iImageType != 3) {
                	m_oWSQ = WsqUtilities.compress(m_oBMP, 2.0f);
                }
                
                //Save to file
                ByteArrayOutputStream oStream = new ByteArrayOutputStream();
                m_oBMP.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                byte[] oBMPArray = oStream.toByteArray();

                writeFile(oBMPArray, m_sFPFileNameBMP);
                writeFile(m_oWSQ, m_sFPFileNameWSQ);
            }

            Intent oIntent = new Intent();
            // Captured is "true" only if a capture was confirmed with OK; Finger is a decimal
            // string like the incoming extra.
            oIntent.putExtra("Captured", String.valueOf(m_bCaptured && m_bOK));
            oIntent.putExtra("Finger", String.valueOf(m_iFinger));
            // The new id is reported only when the serial differs from the stored device id.
            if (!m_oAppPreferences.getDeviceId().equals(m_sGrabbaSerialNumber)) {
            	oIntent.putExtra("NewDeviceId", true);
            	oIntent.putExtra("DeviceId", m_sGrabbaSerialNumber);
            }
    
    		oIntent.putExtra("", String.valueOf(m_iFinger));
            setResult(RESULT_OK, oIntent);
            
            // The release comes before finish; the ReleaseScanner call in onDestroy then finds
            // both flags false and does nothing.
            ReleaseScanner();
            
            finish();
            iReturn = 0;
    	} catch (Exception ex) {
    		m_sLastError = "Error (doFinish): " + ex.getMessage();
    	}
        
    	return iReturn;
    }
    
    
	/**
	 * Either side button acts as OK, but only on press, after a finished capture, and while OK is
	 * enabled.
	 */
	private final GrabbaButtonListener grabbaButtonListener = new GrabbaButtonListener()
    {
    	public void grabbaRightButtonEvent(boolean depressed)
    	{
			if (depressed && m_bCaptured && m_btnOK.isEnabled()) {
				btnOK_Click(null);
			} 
    	}
    	
    	public void grabbaLeftButtonEvent(boolean depressed)
    	{
			if (depressed && m_bCaptured && m_btnOK.isEnabled()) {
				btnOK_Click(null);
			}
    	}
    };
    
	/**
	 * Disconnects matter only after the first capture started: the status is shown, Capture
	 * disabled and the capture cancelled without closing. A connect enables Capture and, if no
	 * enrolment has started yet, starts one.
	 */
	private final GrabbaConnectionListener grabbaConnectionListener = new GrabbaConnectionListener()
    {
        public void grabbaDisconnectedEvent() {
        	
        	if (m_bFirstLiveDone) {
	            setText(R.id.txtInstructions, "Status: Grabba scanner disconnected");
	            
	    		setViewEnabled(R.id.btnCapture, false);
	
	            doCancel(false);
        	}
        }
        
        public void grabbaConnectedEvent() {
	        setViewEnabled(R.id.btnCapture, true);
	        
	        if (!m_bFirstLiveDone) {
				btnCapture_Click(null);
			}
        }
    };

	private final GrabbaFingerprintListener grabbaFingerprintListener = new GrabbaFingerprintListener()
	{
		public void imageDataEvent(final byte[] data, final int format, final int width, final int height)
		{
            try {
                // The reported format replaces the requested one, and doFinish reads it.
                m_iImageType = format;
                m_oBMP = GrabbaFingerprint.getBitmapFromImageData(data, format, width, height);
                if (m_iImageType == 3) m_oWSQ = data;
                setBitmap(R.id.imgPreview, m_oBMP);
                
                getGrabbaBatteryLevel();
                
                // With auto-next on, an image arriving after a finished capture confirms it at
                // once.
                if (m_bCaptured && m_bFPCaptureAutoNext) {
    				btnOK_Click(null);
    			}
            }
            catch (GrabbaException e) {
            	setText(R.id.txtInstructions, e.toString());
			}
		}
		
		public void templateDataEvent(byte[] data, int format)
		{
		}

		private void doVibrate(long lMilliseconds) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);	   	
	       	vibrator.vibrate(lMilliseconds);
		}
		
		public void userMessageEvent(int value, int percentDone, int level, GrabbaFingerprintUserRecord info)
		{ 
			//Finger placement prompts
			if (value == 11 || value == 12 || value == 13 ) {
	            setText(R.id.txtInstructions, "Place finger");
			}
			//Capture started
			else if (value == 9) {
				if (m_bFPCaptureBeep) m_oBeeper.playSound();
				if (m_bFPCaptureVibrate) doVibrate(300);
			}
			//Image transfer progress
			else if (value == 22) {
				// At 100 the capture counts as finished: flags change, both buttons are enabled,
				// the serial is read and a low battery is reported.
				if (percentDone == 100) {
					setText(R.id.txtInstructions, "Fingerprint captured");
		            setProgress(R.id.pbProgress, percentDone);
		            m_bCaptured = true;
		            m_bLive = false;
		            
		        	setViewEnabled(R.id.btnOK, true);
		            setViewEnabled(R.id.btnCapture, true);
		            
		            getGrabbaSN();
		            
		            // The level is trusted only when the fetch returned 0; e.g. level 7 shows
		            // "Grabba battery level low - 7%".
		            if (getGrabbaBatteryLevel() == 0 && m_iGrabbaBatteryLevel < 10) {
		            	setText(R.id.txtInstructions, "Image transfer complete" + System.getProperty("line.separator") + "Grabba battery level low - " + String.valueOf(m_iGrabbaBatteryLevel) + "%");
		            }
				}
				else {
					setProgress(R.id.pbProgress, percentDone);
	                setText(R.id.txtInstructions, "Progress: " + percentDone + "%");
				}
			}
			else if (value == 23 || value == 24) {
				//This is unused
			}
			else if (value == 7) {
				setText(R.id.txtInstructions, "Please wipe the fingerprint sensor");
			}
			else if (value == 8) {
				setText(R.id.txtInstructions, "Remove finger.");
			}
			else if (value == 25) {
				// The prefix tells code 25 ("*") apart from other unhandled codes ("**") in the
				// shown message.
				setText(R.id.txtInstructions, "*" + GrabbaFingerprint.getUserMessageStringFromIndex(value));
			}
			else {
				setText(R.id.txtInstructions, "**" + GrabbaFingerprint.getUserMessageStringFromIndex(value));
			}
		}
	};

	/**
	 * Returns 0 on success, 1 with m_sLastError set; a step that throws leaves its flag false, so
	 * the next call retries it.
	 */
	private int AcquireScanner() {
		int iReturn = 1;
		
		try {
			// The flags keep a second call, as onCreate and onResume make, from attaching or
			// acquiring twice.
			if (!m_bListenersAttached) {
				Grabba.getInstance().addConnectionListener(grabbaConnectionListener);
				GrabbaFingerprint.getInstance().addEventListener(grabbaFingerprintListener);
				Grabba.getInstance().addButtonListener(grabbaButtonListener);
			}
			m_bListenersAttached = true;

			if (!m_bAcquired) Grabba.getInstance().acquireGrabba();
			m_bAcquired = true;
			
			iReturn = 0;
		}
		catch (Exception ex) {
			m_sLastError = "Error (AcquireScanner): " + ex.getMessage();
		}
		
		return iReturn;
	}
	
	/**
	 * Mirrors AcquireScanner: removes the three listeners and releases the device, each only if
	 * its flag is set.
	 */
	private int ReleaseScanner() {
		//0 = success
		//1 = error
		int iReturn = 0;
		
		try{
			if (m_bListenersAttached) {
				Grabba.getInstance().removeConnectionListener(grabbaConnectionListener);
		        GrabbaFingerprint.getInstance().removeEventListener(grabbaFingerprintListener);
		        Grabba.getInstance().removeButtonListener(grabbaButtonListener);
			}
			m_bListenersAttached = false;

			if (m_bAcquired) {
				Grabba.getInstance().releaseGrabba();	
			}
			m_bAcquired = false;

		} catch (Exception ex) {
			m_sLastError = "Error (ReleaseScanner): " + ex.getMessage();
			iReturn = 1;
		}

		return iReturn;
	}

	/**
	 * Returns 0 on success; if the device is not connected the previous serial is kept and 1
	 * returned.
	 */
	private int getGrabbaSN() {
		int iReturn = 0;
		
		try
		{
			m_sGrabbaSerialNumber = Grabba.getInstance().getSerialNumber();
		} 
		catch (GrabbaNotConnectedException e)
		{
			m_sLastError = "Grabba device not connected (or awake).  Connect device or push button on side of device to wake up and try again.";
			iReturn = 1;
		}
		
		return iReturn;
	}

	/**
	 * Returns 0 and marks the level fetched on success; on failure stores -1 and returns 1.
	 */
	private int getGrabbaBatteryLevel() {
		int iReturn = 1;
		
		try {
			m_iGrabbaBatteryLevel = Grabba.getInstance().getBatteryLevel();
			m_bGrabbaBatteryLevelFetched = true;
			iReturn = 0;
		} 
		catch (GrabbaException e) {
			m_iGrabbaBatteryLevel = -1;
			m_sLastError = "Error (getBatteryLevel): " + e.toString();
		}
		
		return iReturn;
	}

    @Override
    protected void onResume() {
		super.onResume();

        // The scanner is acquired again on every resume unless it is still held.
        AcquireScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving by the back key skips doFinish, so the scanner is released here too.
        ReleaseScanner();
    }

    @Override
    protected void onPause() {
		super.onPause();
    	
        // A running live capture is stopped; a finished one is kept for OK, e.g. after the
        // preview. The scanner itself stays acquired.
        if (m_bFirstLiveDone && m_bLive) doCancel(false);
    }

    /**
     * Creates or overwrites the file; the stream is closed in every case, and any exception
     * reaches doFinish's catch.
     */
    public void writeFile(byte[] data, String fileName) throws IOException {
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                out.write(data);
            }
    }

    /**
     * Listener and background threads call this; a view attached to a window gets the change
     * posted to its UI thread, otherwise it is set directly.
     */
    private void setText(int id, final String text)
    {
    	final View v = findViewById(id);
    	if (v != null) {
    		if (v.getHandler() == null) {
    			((TextView)v).setText(text);
    		}
    		else {
	    		v.post(new Runnable() {
	    			public void run()
	    			{
	    				if (v instanceof TextView) {
	    					((TextView) v).setText(text);
	    				}
	    				else if (v instanceof TextSwitcher) {
	    					((TextSwitcher) v).setText(text);
	    				}
	    			}
	    		});
    		}
    	}
    }

    /**
     * Enables or disables a view, posting to the UI thread when the view is attached, like
     * setText.
     */
    protected void setViewEnabled(int id, final boolean bEnabled)
    {
    	final View v = findViewById(id);
    	if (v != null) {
    		if (v.getHandler() == null) {
	    		v.setEnabled(bEnabled);
    		}
    		else {
	    		v.post(new Runnable() {
	    			public void run()
	    			{
	    				v.setEnabled(bEnabled);
	    			}
	    		});
    		}
    	}
    }

    /**
     * Sets a ProgressBar value, posting to the UI thread when the view is attached.
     */
    private void setProgress(int id, final int progress)
    {
    	final View v = findViewById(id);
    	if (v != null) {
    		if (v.getHandler() == null) {
    			((ProgressBar)v).setProgress(progress);
    		}
    		else {
	    		v.post(new Runnable() {
	    			public void run()
	    			{
	    				if (v instanceof ProgressBar) {
	    					((ProgressBar) v).setProgress(progress);
	    				}
	    			}
	    		});
    		}
    		
    	}
    }

    /**
     * Shows a bitmap in an ImageView, posting to the UI thread when the view is attached.
     */
    private void setBitmap(int id, final Bitmap bitmap)
    {
    	final ImageView iv  = findViewById(id);
    	if (iv != null) {
    		if (iv.getHandler() == null) {
    			iv.setImageBitmap(bitmap);
    		}
    		else {
	    		iv.post(new Runnable() {
	    			public void run()
	    			{
	    	            iv.setImageBitmap(bitmap);
	    			}
	    		});
    		}
    	}
    }
}
