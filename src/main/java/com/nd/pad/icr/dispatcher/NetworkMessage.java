package com.nd.pad.icr.dispatcher;

import com.nd.pad.icr.utils.IcrJsonUtils;

/**
 * A message to or from the teacher's machine: the act type code, the teacher's activity id, JSON
 * properties, data blocks and an extra int (see NetworkMessageConvertor for the wire form).
 */
public class NetworkMessage {
    private int activityType;
    private String activityId;
    private String properties;
    private int blockCount;
    private byte[][] data;
    private int extra;

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public byte[][] getData() {
        return data;
    }

    public void setData(byte[][] data) {
        this.data = data;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * The properties JSON read as the given type; null when there are none or they don't parse.
     */
    public <T> T getPropertiesObject(Class<T> clazz) {
        if (properties == null || clazz == null) {
            return null;
        }
        return IcrJsonUtils.createFromJson(properties, clazz);
    }

    @Override
    public String toString() {
        return "NetworkMessage{activityType=" + activityType + ", activityId=" + activityId
                + ", properties=" + properties + ", blockCount=" + blockCount + ", extra=" + extra + "}";
    }
}
