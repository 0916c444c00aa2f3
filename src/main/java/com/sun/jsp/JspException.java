package com.sun.jsp;

import javax.servlet.ServletException;

/**
 * An error in translating a JSP page, or one a generated servlet throws.
 */
public class JspException extends ServletException {
	public JspException(String message) {
		super(message);
	}

	/**
	 * rootCause is kept for getRootCause, so the cause of the failure is not lost.
	 */
	public JspException(String message, Throwable rootCause) {
		super(message, rootCause);
	}
}
