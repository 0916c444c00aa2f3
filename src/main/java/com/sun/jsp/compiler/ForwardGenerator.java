/*
 * Checks a jsp:forward element's page attribute and writes service-method code that discards
 * buffered output, sets a flag, forwards through pageContext and returns.
 */
package com.sun.jsp.compiler;

import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:forward&gt;: clears the buffer, forwards to the page and returns.
 */
public class ForwardGenerator implements Generator, ServiceMethodPhase {
	String page;

	public ForwardGenerator(Hashtable attrs) throws JspException {
		page = (String) attrs.get("page");
		if (page == null)
			throw new JspException(Constants.getString("jsp.error.action.missing.page", "forward"));
	}

	public void generate(ServletWriter out, Class phase) {
		// The if (true) wrapper keeps the return from making the statements generated after it
		// unreachable, which javac rejects.
		out.println("if (true) {");
		out.println("    out.clear();");
		out.println("    _jspx_cleared_due_to_forward = true;");
		out.println("    pageContext.forward(" + ServletWriter.quoteString(page) + ");");
		out.println("    return;");
		out.println("}");
	}
}
