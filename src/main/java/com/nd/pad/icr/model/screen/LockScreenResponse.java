package com.nd.pad.icr.model.screen;

/**
 * Lock screen state for the screens: 0 locked, otherwise unlocked.
 */
public class LockScreenResponse {
    private int lock;

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }
}
