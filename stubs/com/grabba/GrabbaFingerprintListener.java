// Stand-in for the Grabba scanner SDK (a device, served by no registry): not the vendor's code.
package com.grabba;

public interface GrabbaFingerprintListener {
    void imageDataEvent(byte[] data, int format, int width, int height);

    void templateDataEvent(byte[] data, int format);

    void userMessageEvent(int value, int percentDone, int level, GrabbaFingerprintUserRecord info);
}
