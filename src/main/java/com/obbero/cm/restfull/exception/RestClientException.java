/*
 * Carries a status beside the message, so a caller can tell an unreachable server from an error
 * reply.
 */
package com.obbero.cm.restfull.exception;

/**
 * Thrown by NetworkConnection when the server can't be reached (status -1) or answers with a
 * status outside 2xx (that status).
 */
public class RestClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 when the cause constructor is used, which marks a connection failure.
	 */
	private int mErrorStatus = -1;

	public RestClientException(String message, int errorStatus) {
		super(message);
		mErrorStatus = errorStatus;
	}

	public RestClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorStatus() {
		return mErrorStatus;
	}
}
