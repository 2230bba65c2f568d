package com.nd.pad.icr.network.adhoc;

/**
 * The broadcast being handed on: the md5 of its data (to drop repeats) and the uuid of its
 * delivery.
 */
public class BroadcastMessage {
    private String dataMd5;
    private String uuid;

    public String getDataMd5() {
        return dataMd5;
    }

    public void setDataMd5(String dataMd5) {
        this.dataMd5 = dataMd5;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
