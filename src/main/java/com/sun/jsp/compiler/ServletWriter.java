package com.sun.jsp.compiler;

import java.io.PrintWriter;

/**
 * Writes the source of the generated servlet, indented.
 */
public class ServletWriter {
	PrintWriter writer;
	String indent = "";
	boolean lineStart = true;

	public ServletWriter(PrintWriter writer) {
		this.writer = writer;
	}

	/**
	 * Indents the lines that follow one step more.
	 */
	public void pushIndent() {
		indent += "    ";
	}

	/**
	 * Indents the lines that follow one step less.
	 */
	public void popIndent() {
		// Four characters come off, matching what pushIndent adds; at no indent nothing changes.
		if (indent.length() > 0)
			indent = indent.substring(4);
	}

	/**
	 * Writes s, indented when it begins a line.
	 */
	public void print(String s) {
		// The indent goes out once per line, before its first text, so several prints build one
		// indented line.
		if (lineStart)
			writer.print(indent);
		writer.print(s);
		lineStart = false;
	}

	/**
	 * Writes s and ends the line.
	 */
	public void println(String s) {
		print(s);
		println();
	}

	/**
	 * Ends the line.
	 */
	public void println() {
		writer.println();
		lineStart = true;
	}

	/**
	 * s as a Java string literal.
	 */
	public static String quoteString(String s) {
		StringBuffer b = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < ' ')
				b.append(String.format("\\%03o", (int) c));
			else if (c > '~')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	/**
	 * Closes the servlet's file.
	 */
	public void close() {
		writer.close();
	}
}
