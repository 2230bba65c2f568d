package com.nd.pad.icr.model.state;

/**
 * An act's answer to a class-state sync: done, failed, or done later through a
 * "ClassStateSyncProgress" message.
 */
public enum SyncStateResult {
    SUCCESS,
    FAIL,
    NEED_CALLBACK
}
