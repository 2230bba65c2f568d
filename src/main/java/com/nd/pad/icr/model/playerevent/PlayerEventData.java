package com.nd.pad.icr.model.playerevent;

/**
 * The data of a player event: type, item (the act's target id), source and the value.
 */
public class PlayerEventData<T> {
    private String type;
    private String item;
    private String source;
    private T value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
