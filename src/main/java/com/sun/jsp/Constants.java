package com.sun.jsp;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Constants and messages of the JSP compiler.
 */
public class Constants {
	/**
	 * The imports every generated servlet needs.
	 */
	public static final String[] standardImports = {
		"javax.servlet.*", "javax.servlet.http.*", "javax.servlet.jsp.*",
		"java.io.*", "com.sun.jsp.runtime.*", "com.sun.jsp.JspException"
	};

	/**
	 * Loaded once, with the class; a missing bundle makes every getString call fail.
	 */
	static ResourceBundle messages = ResourceBundle.getBundle("com.sun.jsp.messages");

	/**
	 * Returns the message under key, with args put in its {0}, {1}...
	 */
	public static String getString(String key, Object... args) {
		// MessageFormat treats a single quote as an escape, so messages must double it to show
		// one.
		return MessageFormat.format(messages.getString(key), args);
	}
}
