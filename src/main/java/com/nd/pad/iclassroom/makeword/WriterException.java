/*
 * Checked exception carrying a message and optionally a cause; both constructors pass straight to
 * Exception.
 */
package com.nd.pad.iclassroom.makeword;

public class WriterException extends Exception {
    private static final long serialVersionUID = -2043414959169852185L;

    public WriterException(String detailMessage) {
        super(detailMessage);
    }

    public WriterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
