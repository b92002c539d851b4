// Stand-in for the Grabba scanner SDK (a device, served by no registry): not the vendor's code.
// One simulated scanner. The set..., connect, disconnect and pressSideButton methods are its
// controls: they play the device's side for the start and the tests, and main code never calls them.
package com.grabba;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Grabba {
    private static final Grabba INSTANCE = new Grabba();

    private final List<GrabbaConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<GrabbaButtonListener> buttonListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected = true;
    private volatile boolean heldByAnotherApp = false;
    private volatile boolean acquired = false;
    private volatile String serialNumber = "GRB-000001";
    private volatile int batteryLevel = 80;

    public static Grabba getInstance() {
        return INSTANCE;
    }

    public void addConnectionListener(GrabbaConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(GrabbaConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addButtonListener(GrabbaButtonListener listener) {
        if (!buttonListeners.contains(listener)) buttonListeners.add(listener);
    }

    public void removeButtonListener(GrabbaButtonListener listener) {
        buttonListeners.remove(listener);
    }

    public void acquireGrabba() throws GrabbaException {
        if (heldByAnotherApp) throw new GrabbaException("Exclusive access is held by another application");
        acquired = true;
    }

    public void releaseGrabba() {
        acquired = false;
    }

    boolean isAcquired() {
        return acquired;
    }

    boolean isConnected() {
        return connected;
    }

    public String getSerialNumber() throws GrabbaNotConnectedException {
        if (!connected) throw new GrabbaNotConnectedException();
        return serialNumber;
    }

    public int getBatteryLevel() throws GrabbaException {
        if (!connected) throw new GrabbaNotConnectedException();
        return batteryLevel;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setHeldByAnotherApp(boolean heldByAnotherApp) {
        this.heldByAnotherApp = heldByAnotherApp;
    }

    public void connect() {
        connected = true;
        for (GrabbaConnectionListener listener : connectionListeners) listener.grabbaConnectedEvent();
    }

    public void disconnect() {
        connected = false;
        for (GrabbaConnectionListener listener : connectionListeners) listener.grabbaDisconnectedEvent();
    }

    public void pressSideButton(boolean right) {
        for (GrabbaButtonListener listener : buttonListeners) {
            if (right) listener.grabbaRightButtonEvent(true);
            else listener.grabbaLeftButtonEvent(true);
        }
    }
}
