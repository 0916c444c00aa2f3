package com.sun.jsp;

/**
 * Thrown by a generated servlet that has no error page, when
 * Main.useJspDefaultErrorPage is off.
 */
public class JspWithNoErrorPageException extends JspException {
	public JspWithNoErrorPageException(String jspFile, Throwable rootCause) {
		// The page's file is the message, so it names the page that failed.
		super(jspFile, rootCause);
	}
}
