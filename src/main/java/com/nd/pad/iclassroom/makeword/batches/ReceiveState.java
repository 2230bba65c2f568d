/*
 * Answer states paired with the lowercase strings used in status messages. get matches a string
 * exactly and case-sensitively, and returns null for an unknown or null status.
 */
package com.nd.pad.iclassroom.makeword.batches;

public enum ReceiveState {
    INCOMPLETE("incomplete"),
    WRITING("writing"),
    COMMITTED("committed"),
    MODIFYING("modifying"),
    RECEIVING("receiving");

    private ReceiveState(String s) {
        state = s;
    }

    public static ReceiveState get(String status) {
        ReceiveState[] states = values();
        for (ReceiveState state : states)
            if (state.state.equals(status))
                return state;
        return null;
    }

    public String getState() {
        return state;
    }

    private String state;
}
