/*
 * parse() loops over the JspReader and dispatches each element, chosen by its opening characters,
 * to a ParseEventListener callback, with begin and end calls around the loop. Scripting elements
 * pass the marks around their code, while template text runs up to the next <%, <jsp: or </jsp:.
 * The beans stack pairs jsp:useBean open and close tags across elements. An error in one element
 * is rethrown with the mark where that element began.
 */
package com.sun.jsp.compiler;

import java.util.Hashtable;
import java.util.Stack;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * Reads a JSP 1.0 page and calls a ParseEventListener for each of its parts.
 */
public class Parser {
	JspReader reader;
	ParseEventListener listener;
	/**
	 * Pushed by a non-empty jsp:useBean and popped by its end tag; anything left at the end is
	 * unclosed.
	 */
	Stack beans = new Stack();	// where the open jsp:useBean elements began

	public Parser(JspReader reader, ParseEventListener listener) {
		this.reader = reader;
		this.listener = listener;
	}

	/**
	 * Parses the page and the files it includes; an error names the
	 * position of the element it is in.
	 */
	public void parse() throws JspException {
		listener.beginPageProcessing();
		// hasMoreInput returns to the including file when an included one ends, so a file pushed
		// during an element is read before the rest.
		while (reader.hasMoreInput()) {
			Mark start = reader.mark();
			try {
				parseElement(start);
			} catch (JspException e) {
				// Prefixes the position, such as page.jsp(3,5), and keeps the original as cause.
				throw new JspException(start + " " + e.getMessage(), e);
			}
		}
		if (!beans.empty())
			throw new JspException(beans.peek() + " " + unterminated("<jsp:useBean").getMessage());
		listener.endPageProcessing();
	}

	void parseElement(Mark start) throws JspException {
		// Order matters: matches consumes input, so the longer openers must be tried before <%,
		// which would otherwise take all of them.
		if (reader.matches("<%--")) {
			listener.handleComment(start, until("--%>", "<%--"));
		} else if (reader.matches("<%@")) {
			reader.skipSpaces();
			String directive = reader.parseToken();
			Hashtable attrs = parseAttributes();
			if (!reader.matches("%>"))
				throw unterminated("<%@");
			listener.handleDirective(directive, start, reader.mark(), attrs);
		} else if (reader.matches("<%!")) {
			Mark code = reader.mark();
			listener.handleDeclaration(code, until("%>", "<%!"), null);
		} else if (reader.matches("<%=")) {
			Mark code = reader.mark();
			listener.handleExpression(code, until("%>", "<%="), null);
		} else if (reader.matches("<%")) {
			Mark code = reader.mark();
			listener.handleScriptlet(code, until("%>", "<%"), null);
		} else if (reader.matches("</jsp:useBean>")) {
			if (beans.empty())
				throw new JspException(Constants.getString("jsp.error.usebean.end"));
			beans.pop();
			listener.handleBeanEnd(start, reader.mark(), null);
		} else if (reader.matches("<jsp:")) {
			parseAction(start);
		} else {
			// The do-while consumes at least one char, so a < that opens nothing still advances
			// and becomes text.
			do
				reader.next();
			while (!reader.eof() && !reader.peek("<%") && !reader.peek("<jsp:") &&
			       !reader.peek("</jsp:"));
			listener.handleCharData(reader.getChars(start, reader.mark()), start);
		}
	}

	void parseAction(Mark start) throws JspException {
		String tag = reader.parseToken();
		Hashtable attrs = parseAttributes();
		// /> is tried before >, telling an empty tag from an opening one.
		boolean empty = reader.matches("/>");
		if (!empty && !reader.matches(">"))
			throw unterminated("<jsp:" + tag);
		Mark stop = reader.mark();
		if (tag.equals("useBean")) {
			listener.handleBean(start, stop, attrs);
			// An empty useBean gets its end event at once; otherwise its start waits on the stack.
			if (empty)
				listener.handleBeanEnd(start, stop, null);
			else
				beans.push(start);
		} else if (tag.equals("plugin")) {
			Hashtable params = null;
			String fallback = null;
			// A plugin body may hold jsp:params and jsp:fallback between whitespace; anything else
			// is an error, and a later one replaces an earlier one.
			while (!empty && !next("</jsp:plugin>")) {
				if (reader.matches("<jsp:params>")) {
					params = new Hashtable();
					while (!next("</jsp:params>")) {
						Hashtable param = reader.matches("<jsp:param") ? parseAttributes() : null;
						if (param == null || !reader.matches("/>") ||
						    param.get("name") == null || param.get("value") == null)
							throw new JspException(Constants.getString("jsp.error.plugin.param"));
						params.put(param.get("name"), param.get("value"));
					}
				} else if (reader.matches("<jsp:fallback>")) {
					Mark text = reader.mark();
					fallback = new String(reader.getChars(text, until("</jsp:fallback>", "<jsp:fallback>")));
				} else {
					throw unterminated("<jsp:plugin");
				}
			}
			listener.handlePlugin(start, reader.mark(), attrs, params, fallback);
		} else if (!empty) {
			throw unterminated("<jsp:" + tag);
		} else if (tag.equals("getProperty")) {
			listener.handleGetProperty(start, stop, attrs);
		} else if (tag.equals("setProperty")) {
			listener.handleSetProperty(start, stop, attrs);
		} else if (tag.equals("forward")) {
			listener.handleForward(start, stop, attrs);
		} else if (tag.equals("include")) {
			listener.handleInclude(start, stop, attrs);
		} else {
			throw new JspException(Constants.getString("jsp.error.bad.action", tag));
		}
	}

	/**
	 * Reads name="value" or name='value' pairs up to the end of a tag.
	 */
	Hashtable parseAttributes() throws JspException {
		Hashtable attrs = new Hashtable();
		while (true) {
			reader.skipSpaces();
			String name = reader.parseToken();
			// An empty token ends the list, leaving the reader at whatever closes the tag.
			if (name.length() == 0)
				return attrs;
			reader.skipSpaces();
			String quote = null;
			if (reader.matches("=")) {
				reader.skipSpaces();
				quote = reader.matches("\"") ? "\"" : reader.matches("'") ? "'" : null;
			}
			if (quote == null)
				throw new JspException(Constants.getString("jsp.error.attr.value", name));
			Mark value = reader.mark();
			// The value runs to the next matching quote with no escape, and a repeated name keeps
			// its last value.
			attrs.put(name, new String(reader.getChars(value, until(quote, name))));
		}
	}

	boolean next(String s) {
		reader.skipSpaces();
		return reader.matches(s);
	}

	/**
	 * Returns the mark where end begins, already stepped past, so getChars up to it excludes the
	 * terminator.
	 */
	Mark until(String end, String open) throws JspException {
		Mark stop = reader.skipUntil(end);
		if (stop == null)
			throw unterminated(open);
		return stop;
	}

	JspException unterminated(String open) {
		return new JspException(Constants.getString("jsp.error.unterminated", open));
	}
}
