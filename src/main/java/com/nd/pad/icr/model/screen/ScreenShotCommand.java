package com.nd.pad.icr.model.screen;

/**
 * Screen push command from the teacher; type "cancel" ends the push.
 */
public class ScreenShotCommand {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
