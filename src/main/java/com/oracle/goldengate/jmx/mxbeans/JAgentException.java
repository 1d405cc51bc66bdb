/*
 * Signals agent failures and keeps its own errorMsg beside the Throwable message; setErrorMsg
 * changes only that copy.
 */
package com.oracle.goldengate.jmx.mxbeans;

public class JAgentException extends Exception {
	
	String errorMsg;
	
	public JAgentException(String msg) {
		super(msg);
		this.errorMsg = msg;
	}
	
	public JAgentException(Exception e) {
		super(e);
		this.errorMsg = e.getMessage();
	}
	
	public JAgentException(String msg, Exception e) {
		super(msg, e);
		this.errorMsg = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
