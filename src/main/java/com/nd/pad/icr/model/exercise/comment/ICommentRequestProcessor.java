/*
 * Builds the CommentCallback for one request type. Each CommentRequestType constant carries its
 * own implementation of this interface.
 */
package com.nd.pad.icr.model.exercise.comment;

import com.nd.pad.icr.model.playerevent.exercise.CommentCallback;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;

import java.util.List;

public interface ICommentRequestProcessor {

    /**
     * May return null, as the STOP implementation does, and implementations may ignore either
     * argument.
     */
    CommentCallback processRequest(CommentRequest commentRequest, List<FileDataDescription> fileDesList);

}
