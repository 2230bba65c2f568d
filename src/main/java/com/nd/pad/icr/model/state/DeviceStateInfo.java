package com.nd.pad.icr.model.state;

/**
 * Device state reported to the teacher: battery percent and free storage in MB.
 */
public class DeviceStateInfo {
    private int energy;
    private int diskFreeSpace;

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getDiskFreeSpace() {
        return diskFreeSpace;
    }

    public void setDiskFreeSpace(int diskFreeSpace) {
        this.diskFreeSpace = diskFreeSpace;
    }
}
