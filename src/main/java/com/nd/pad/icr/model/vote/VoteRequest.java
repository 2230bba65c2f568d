/*
 * Holds a vote command as three plain fields with getters and setters, the candidates being
 * carried in a VoteCallback value. Nothing here checks or defaults a field, so any field never set
 * stays null.
 */
package com.nd.pad.icr.model.vote;

import com.nd.pad.icr.model.playerevent.vote.VoteCallback;

/**
 * Vote command from the teacher (act 216): id, type start/stop and the candidates.
 */
public class VoteRequest {
    private String id;
    private String type;
    private VoteCallback value;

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

    public VoteCallback getValue() {
        return value;
    }

    public void setValue(VoteCallback value) {
        this.value = value;
    }
}
