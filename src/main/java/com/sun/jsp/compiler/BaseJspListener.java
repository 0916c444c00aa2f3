package com.sun.jsp.compiler;

/**
 * A parse event listener reading from a JspReader and writing a servlet.
 */
public abstract class BaseJspListener implements ParseEventListener {
	protected JspReader reader;
	protected ServletWriter writer;

	/**
	 * Subclasses share the reader the Parser reads and the writer the servlet goes to.
	 */
	protected BaseJspListener(JspReader reader, ServletWriter writer) {
		this.reader = reader;
		this.writer = writer;
	}
}
