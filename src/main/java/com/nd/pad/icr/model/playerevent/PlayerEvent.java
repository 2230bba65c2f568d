package com.nd.pad.icr.model.playerevent;

/**
 * An event between the acts and the H5 player: its name, the page and the event data JSON
 * (a PlayerEventData).
 */
public class PlayerEvent {
    private String eventName;
    private String pageName;
    private String eventData;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        return "PlayerEvent{eventName=" + eventName + ", pageName=" + pageName + ", eventData=" + eventData + "}";
    }
}
