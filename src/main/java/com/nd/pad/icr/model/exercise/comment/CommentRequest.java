/*
 * Holds the fields of one comment request, whose type string picks which fields matter, and checks
 * them before sending. validateSendData and validateSendCmd each first reject a blank type. For a
 * "start" request, validateSendData then needs a positive timestamp, the target user's id and name
 * and dataMd5. For a "result" request it needs the source user's id, name and commentDataMd5,
 * while validateSendCmd only needs that id and name. Any other non-blank type passes both checks
 * unchanged, and each failure logs one warning under LOG_TAGS and returns false at the first
 * missing field.
 */
package com.nd.pad.icr.model.exercise.comment;

import com.nd.pad.icr.model.exercise.FileData;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.List;

public class CommentRequest {

    /**
     * Success value for resultCode; the SUBMIT_RESULT processor counts any code of zero or above
     * as a success, so this is not the only passing value.
     */
    public static final int RESULT_CODE_SUCCESS = 0;

    /**
     * Tags attached to every warning that the two validation methods log.
     */
    private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY, LogTag.COMMENT};

    /**
     * MD5 of the content under comment; validateSendData requires it only for the "start" type.
     */
    private String dataMd5;

    /**
     * resultCode feeds the SUBMIT_RESULT callback's success flag; commentDataSize is only stored
     * and returned here.
     */
    private int resultCode, commentDataSize;

    /**
     * Copied into the callback by the RESULT processor.
     */
    private boolean notSubmit;

    // 请求id
    private String requestId;

    // 请求类型，见 CommentRequestType
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // type = start，点评开始时间戳
    private long startTimestamp;

    // type = start，被点评学生的userid
    private String targetUserId;

    // type = start，被点评学生的username
    private String targetUserName;

    // 点评数据
    private String data;

    // type = start，是否匿名
    private boolean isAnonymous;

    // type = start 是否拒绝
    private boolean isDenied = false;

    // type = start, 拒绝原因
    private String reason;

    // type = result，点评者的userid
    private String sourceUserId;

    // type = result，点评者的username
    private String sourceUserName;
    /**
     * MD5 of the comment result; validateSendData requires it only for the "result" type, and
     * validateSendCmd does not check it.
     */
    private String commentDataMd5;

    private List<FileData> files;

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getDataMd5() {
        return dataMd5;
    }

    public void setDataMd5(String dataMd5) {
        this.dataMd5 = dataMd5;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getCommentDataMd5() {
        return commentDataMd5;
    }

    public void setCommentDataMd5(String commentDataMd5) {
        this.commentDataMd5 = commentDataMd5;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    public int getCommentDataSize() {
        return commentDataSize;
    }

    public void setCommentDataSize(int commentDataSize) {
        this.commentDataSize = commentDataSize;
    }

    public List<FileData> getFiles() {
        return files;
    }

    public void setFiles(List<FileData> files) {
        this.files = files;
    }

    public boolean isNotSubmit() {
        return notSubmit;
    }

    public void setNotSubmit(boolean notSubmit) {
        this.notSubmit = notSubmit;
    }

    public boolean getIsDenied() {
        return isDenied;
    }

    public void setIsDenied(boolean denied) {
        isDenied = denied;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Checks in a fixed order and stops at the first gap, so a request missing both id and name
     * only logs the id warning.
     */
    public boolean validateSendData() {
        if (StringUtils.isBlank(type)) {
            LogUtils.w(LOG_TAGS, "type为空");
            return false;
        }

        // Compares against the enum's request string, so the type must match "start" exactly,
        // including case.
        if (type.equals(CommentRequestType.START.getRequestType())) {
            // Catches the default 0 left when the timestamp was never set.
            if (startTimestamp <= 0) {
                LogUtils.w(LOG_TAGS, "开始时间戳小于等于0");
                return false;
            }
            if (StringUtils.isBlank(targetUserId)) {
                LogUtils.w(LOG_TAGS, "被点评者的Userid为空");
                return false;
            } else if (StringUtils.isBlank(targetUserName)) {
                LogUtils.w(LOG_TAGS, "被点评者的Username为空");
                return false;
            } else if (StringUtils.isBlank(dataMd5)) {
                LogUtils.w(LOG_TAGS, "被点评的内容的MD5值为空");
                return false;
            }
        } else if (type.equals(CommentRequestType.RESULT.getRequestType())) {
            if (StringUtils.isBlank(sourceUserId)) {
                LogUtils.w(LOG_TAGS, "点评者的Userid为空");
                return false;
            } else if (StringUtils.isBlank(sourceUserName)) {
                LogUtils.w(LOG_TAGS, "点评者的Username为空");
                return false;
            } else if (StringUtils.isBlank(commentDataMd5)) {
                LogUtils.w(LOG_TAGS, "点评的内容的MD5值为空");
                return false;
            }
        }

        // Reached by "start" and "result" requests that pass, and by every other non-blank type
        // such as "stop" or "submit", which have no field rules here.
        return true;
    }

    /**
     * A lighter check than validateSendData: "start" requests need only a non-blank type, and
     * "result" requests skip the MD5 check.
     */
    public boolean validateSendCmd() {
        if (StringUtils.isBlank(type)) {
            LogUtils.w(LOG_TAGS, "type为空");
            return false;
        }

        if (type.equals(CommentRequestType.RESULT.getRequestType())) {
            if (StringUtils.isBlank(sourceUserId)) {
                LogUtils.w(LOG_TAGS, "点评者的Userid为空");
                return false;
            } else if (StringUtils.isBlank(sourceUserName)) {
                LogUtils.w(LOG_TAGS, "点评者的Username为空");
                return false;
            }
        }

        return true;
    }
}
