package com.nortatec.android.mobileidgrabba;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the short beep that marks the start of a capture.
 */
public class PlaySound {

    private ToneGenerator m_oTone;

    public void playSound() {
        // Made on first use, so that creating this object as a field costs nothing.
        if (m_oTone == null) m_oTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        m_oTone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }
}
