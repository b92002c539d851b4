// Stand-in for the Grabba scanner SDK (a device, served by no registry): not the vendor's code.
package com.grabba;

public interface GrabbaButtonListener {
    void grabbaRightButtonEvent(boolean depressed);

    void grabbaLeftButtonEvent(boolean depressed);
}
