package com.sun.jsp.compiler;

import java.util.Hashtable;

import com.sun.jsp.JspException;

/**
 * What the Parser calls for each part of a JSP page.
 */
public interface ParseEventListener {
	/** Called before the page's first element. */
	void beginPageProcessing() throws JspException;

	/** Called after the page's last element. */
	void endPageProcessing() throws JspException;

	/** &lt;%-- --%&gt; */
	void handleComment(Mark start, Mark stop) throws JspException;

	/** &lt;%@ directive attr="value" %&gt; */
	void handleDirective(String directive, Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;%! %&gt;, start and stop around the code */
	void handleDeclaration(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;%= %&gt;, start and stop around the code */
	void handleExpression(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;% %&gt;, start and stop around the code */
	void handleScriptlet(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** Template text. */
	void handleCharData(char[] chars, Mark start) throws JspException;

	/** &lt;jsp:useBean&gt; */
	void handleBean(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;/jsp:useBean&gt;, or the end of &lt;jsp:useBean/&gt; */
	void handleBeanEnd(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;jsp:getProperty/&gt; */
	void handleGetProperty(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;jsp:setProperty/&gt; */
	void handleSetProperty(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;jsp:forward/&gt; */
	void handleForward(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;jsp:include/&gt; */
	void handleInclude(Mark start, Mark stop, Hashtable attrs) throws JspException;

	/** &lt;jsp:plugin&gt;, with its params and fallback text */
	void handlePlugin(Mark start, Mark stop, Hashtable attrs, Hashtable param, String fallback)
		throws JspException;
}
