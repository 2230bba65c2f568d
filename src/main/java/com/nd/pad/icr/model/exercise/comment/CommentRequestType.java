/*
 * Maps each comment request type string to a player event type string and to a processor that
 * builds a CommentCallback from a CommentRequest. A caller resolves the type with getByType, then
 * uses getProcessor().processRequest to build the callback, and getPlayerEventType to get the
 * event name. The "start" and "result" processors copy the request's fields for their type, and
 * SUBMIT_RESULT turns the result code into a success flag. STOP returns null, and the other
 * processors return an empty callback.
 */
package com.nd.pad.icr.model.exercise.comment;

import com.nd.pad.icr.model.playerevent.exercise.CommentCallback;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;

import java.util.List;

public enum CommentRequestType {

    /**
     * Copies the start-time fields, including anonymity and denial with its reason, and ignores
     * the file list.
     */
    START("start", "start", new ICommentRequestProcessor() {

        @Override
        public CommentCallback processRequest(
                CommentRequest commentRequest,
                List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            commentCallback.setStartTimestamp(commentRequest.getStartTimestamp());
            commentCallback.setTargetUserId(commentRequest.getTargetUserId());
            commentCallback.setTargetUserName(commentRequest.getTargetUserName());
            commentCallback.setAnonymous(commentRequest.getIsAnonymous());
            commentCallback.setData(commentRequest.getData());
            commentCallback.setIsDenied(commentRequest.getIsDenied());
            commentCallback.setReason(commentRequest.getReason());

            return commentCallback;
        }


    }),
    /**
     * Produces no callback at all, unlike the empty callbacks returned by other types.
     */
    STOP("stop", "stop", new ICommentRequestProcessor() {
        // 停止点评
        @Override
        public CommentCallback processRequest(CommentRequest commentRequest,
                                              List<FileDataDescription> fileDesList) {
            return null;
        }
    }),
    /**
     * Request string "result" maps to event "getResult"; the request's data goes into the
     * callback's commentData, and the file descriptions come from the caller, not from the
     * request.
     */
    RESULT("result", "getResult", new ICommentRequestProcessor() {
        // 获取点评结果
        @Override
        public CommentCallback processRequest(
                CommentRequest commentRequest,
                List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            commentCallback.setSourceUserId(commentRequest.getSourceUserId());
            commentCallback.setSourceUserName(commentRequest.getSourceUserName());
            commentCallback.setCommentData(commentRequest.getData());
            commentCallback.setNotSubmit(commentRequest.isNotSubmit());
            commentCallback.setFiles(fileDesList);

            return commentCallback;
        }
    }),
    /**
     * Shares event type "submit" with SUBMIT, so the event name alone cannot tell the two apart.
     */
    SUBMIT_RESULT("submit_result", "submit", new ICommentRequestProcessor() {

        @Override
        public CommentCallback processRequest(CommentRequest commentRequest,
                                              List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            commentCallback.setRequestId(commentRequest.getRequestId());
            commentCallback.setResultCode(commentRequest.getResultCode());
            // For example, code 0 gives true and code -1 gives false, while the raw code is also
            // passed on.
            if (commentRequest.getResultCode() >= 0) {
                commentCallback.setResult(true);
            } else {
                commentCallback.setResult(false);
            }

            return commentCallback;
        }
    }),
    /**
     * Returns a new callback with no fields copied from the request.
     */
    GET_COMMENT("get_comment", "get_comment", new ICommentRequestProcessor() {

        @Override
        public CommentCallback processRequest(CommentRequest commentRequest,
                                              List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            return commentCallback;
        }
    }),

    SUBMIT("submit", "submit", new ICommentRequestProcessor() {

        @Override
        public CommentCallback processRequest(CommentRequest commentRequest,
                                              List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            return commentCallback;
        }
    }),

    SUBMIT_PENDING("submit_pending", "submit_pending", new ICommentRequestProcessor() {

        @Override
        public CommentCallback processRequest(CommentRequest commentRequest,
                                              List<FileDataDescription> fileDesList) {
            CommentCallback commentCallback = new CommentCallback();
            return commentCallback;
        }
    });

    /**
     * The first argument is the key that getByType and CommentRequest's validation compare
     * against; the second is only returned by getPlayerEventType.
     */
    CommentRequestType(String type, String playEventType, ICommentRequestProcessor processor) {
        this.requestType = type;
        this.playerEventType = playEventType;
        this.processor = processor;
    }

    private String requestType, playerEventType;
    private ICommentRequestProcessor processor;

    /**
     * Linear search over values() on the request string only, so getByType("submit") returns
     * SUBMIT, getByType("getResult") returns null, and null or an unknown string also returns
     * null.
     */
    public static CommentRequestType getByType(String type) {
        if (type != null) {
            for (CommentRequestType cmdType : CommentRequestType.values()) {
                if (cmdType.getRequestType().equals(type)) {
                    return cmdType;
                }
            }
        } else {
            return null;
        }

        return null;
    }


    public String getRequestType() {
        return requestType;
    }

    public ICommentRequestProcessor getProcessor() {
        return processor;
    }

    public String getPlayerEventType() {
        return playerEventType;
    }
}
