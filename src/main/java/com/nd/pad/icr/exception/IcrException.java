/*
 * A checked exception that pairs an ErrorCode with the exception that caused it.
 */
package com.nd.pad.icr.exception;

public class IcrException extends  Exception {
	private static final long serialVersionUID = -9076648334471806948L;

	private Exception exception;
	
    private ErrorCode errorCode;
    
    public IcrException(ErrorCode errorCode, Exception orgException){
    	super(orgException);
    	this.exception = orgException;
    	this.errorCode = errorCode;
    }
    
    public ErrorCode getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String getMessage(){
	    return exception.getMessage();
	}
}
