package com.sun.jsp.runtime;

/**
 * The class loader bean classes load through; it also carries the
 * encoding pages are read in and the JSP-source debug switch.
 */
public class JspLoader extends ClassLoader {
	static boolean isJspSrcDebug;
	String fileEncoding;

	public JspLoader(ClassLoader parent, String fileEncoding, boolean jspSrcDebug) {
		super(parent);
		this.fileEncoding = fileEncoding;
		// The switch is static, so each new loader sets it for every page, not only its own.
		isJspSrcDebug = jspSrcDebug;
	}

	/**
	 * The encoding JSP pages and their includes are read in.
	 */
	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * Whether servlets carry debug lines of the JSP source.
	 */
	public static boolean getIsJspSrcDebug() {
		return isJspSrcDebug;
	}
}
