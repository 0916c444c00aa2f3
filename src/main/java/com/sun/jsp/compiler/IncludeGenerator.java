/*
 * Checks a jsp:include element's page attribute and writes service-method code that includes that
 * page through pageContext, flushing out first when asked.
 */
package com.sun.jsp.compiler;

import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:include&gt;: flushes out when flush is true and includes the page.
 */
public class IncludeGenerator implements Generator, ServiceMethodPhase {
	String page;
	boolean flush;

	public IncludeGenerator(Hashtable attrs) throws JspException {
		page = (String) attrs.get("page");
		// Only the exact string true turns flushing on; an absent or other value leaves it off.
		flush = "true".equals(attrs.get("flush"));
		if (page == null)
			throw new JspException(Constants.getString("jsp.error.action.missing.page", "include"));
	}

	public void generate(ServletWriter out, Class phase) {
		if (flush)
			out.println("out.flush();");
		out.println("pageContext.include(" + ServletWriter.quoteString(page) + ");");
	}
}
