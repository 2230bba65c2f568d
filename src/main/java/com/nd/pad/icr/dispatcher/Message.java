package com.nd.pad.icr.dispatcher;

/**
 * Internal message between the acts and the screens: a type (see MessageType), a unique id, JSON
 * properties and optional binary buffers.
 */
public class Message {
    private String id;
    private String type;
    private String properties;
    private byte[][] buffer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public byte[][] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[][] buffer) {
        this.buffer = buffer;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", type=" + type + ", properties=" + properties + ", buffers="
                + (buffer == null ? 0 : buffer.length) + "}";
    }
}
