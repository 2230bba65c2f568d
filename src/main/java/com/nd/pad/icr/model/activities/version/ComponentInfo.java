package com.nd.pad.icr.model.activities.version;

/**
 * An entry of the player's component.json: the component version.
 */
public class ComponentInfo {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
