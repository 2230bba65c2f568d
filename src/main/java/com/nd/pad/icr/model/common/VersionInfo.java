package com.nd.pad.icr.model.common;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The student's versions for the teacher's compatibility check: the app, each act type's
 * version by code, and the player's modules (entries of coursewareobject.json).
 */
public class VersionInfo {
    private String version;
    private Map<Integer,String> activites;
    private Map<String,Module> player;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<Integer,String> getActivites() {
        return activites;
    }

    public void setActivites(Map<Integer,String> activites) {
        this.activites = activites;
    }

    public Map<String,Module> getPlayer() {
        return player;
    }

    public void setPlayer(Map<String,Module> player) {
        this.player = player;
    }

    /** A module entry of coursewareobject.json, handed on as it is. */
    public static class Module {
        private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

        @JsonAnyGetter
        public Map<String, Object> getProperties() {
            return properties;
        }

        @JsonAnySetter
        public void setProperty(String name, Object value) {
            properties.put(name, value);
        }
    }
}
