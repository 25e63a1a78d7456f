/*
 * Exception carrying an HTTP status code and description as public final fields, with a message
 * composed from both plus an optional reason.
 */
package com.melnenix.android.cnr.exception;

/**
 * Represents a generic error with HTTP STATUS code descriptions
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 6261347884101396378L;

	public final int statusCode;
	public final String statusDescription;

	public HttpStatusException(int statusCode, String description) {
		super(composeExceptionMessage(statusCode, description, null));
		this.statusCode = statusCode;
		this.statusDescription = description;
	}

	public HttpStatusException(int statusCode, String description,
			String reason) {
		super(composeExceptionMessage(statusCode, description, reason));
		this.statusCode = statusCode;
		this.statusDescription = description;
	}

	/**
	 * Example: 503 with "Service Unavailable" gives "503: Service Unavailable", and adding reason
	 * "busy" gives "503: Service Unavailable (busy)"; the reason lives only in the message.
	 */
	private static String composeExceptionMessage(int statusCode,
			String description, String reason) {
		String msg;
		if (reason != null) {
			msg = String.format("%s: %s (%s)", statusCode, description, reason);
		} else {
			msg = String.format("%s: %s", statusCode, description);
		}
		return msg;
	}

}
