/*
 * A checked exception; WriterAnswerHandler catches it from DataStorge.save and marks that page as
 * failed.
 */
package com.nd.pad.iclassroom.writer;

/**
 * <p>
 * 写作业模块异常类
 * </p>
 */
public class WriterException extends Exception {

	private static final long serialVersionUID = -2043414959169852185L;

	public WriterException(String message) {
		super(message);
	}

	public WriterException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
