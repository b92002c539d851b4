// Stand-in for the Grabba scanner SDK (a device, served by no registry): not the vendor's code.
package com.grabba;

public class GrabbaException extends Exception {
    public GrabbaException(String message) {
        super(message);
    }
}
