/*
 * Tracks one version check as plain settable fields: an int status, a remark, the callback to
 * notify and the VersionInfoResponse once one is set.
 */
package com.nd.pad.icr.model.common;

import com.nd.pad.icr.model.activities.version.VersionInfoResponse;

public class VersionInfoDetail {

    /**
     * Status codes for the status field. A new object starts at 0, STATUS_CHECKING, because int
     * fields default to zero. Nothing here restricts status to these four values.
     */
    public static final int STATUS_CHECKING = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FINISH = 3;

    private int status;
    private String remark;
    private VersionInfoCallback callback;
    private VersionInfoResponse versionInfoResponse;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public VersionInfoCallback getCallback() {
        return callback;
    }

    public void setCallback(VersionInfoCallback callback) {
        this.callback = callback;
    }

    public VersionInfoResponse getVersionInfoResponse() {
        return versionInfoResponse;
    }

    public void setVersionInfoResponse(VersionInfoResponse versionInfoResponse) {
        this.versionInfoResponse = versionInfoResponse;
    }
}
