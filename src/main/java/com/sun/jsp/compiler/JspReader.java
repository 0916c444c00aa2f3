package com.sun.jsp.compiler;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Stack;
import java.util.Vector;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * Reads a JSP page and the files it includes, keeping the position.
 */
public class JspReader {
	Vector files = new Vector();	// the chars of each file, by fileid
	Stack including = new Stack();	// where to go on in the including files
	Mark current;
	char[] chars;

	public JspReader(String file, String encoding) throws JspException {
		pushFile(file, encoding);
	}

	/**
	 * Goes on reading in file; a relative one is taken from the folder
	 * of the file being read.
	 */
	public void pushFile(String file, String encoding) throws JspException {
		File f = new File(file);
		// Only nested files resolve relative paths against the including file; the first page's
		// path is taken as given.
		if (current != null && !f.isAbsolute())
			f = new File(new File(current.file).getParentFile(), file);
		try {
			chars = new String(Files.readAllBytes(f.toPath()), encoding == null ?
				Charset.defaultCharset() : Charset.forName(encoding)).toCharArray();
		} catch (Exception e) {
			throw new JspException(Constants.getString("jsp.error.file.read", f, e), e);
		}
		// The current position is pushed only after the read succeeds, so a failed include leaves
		// the reader where it was.
		if (current != null)
			including.push(current);
		// fileid is the index into files, so getChars finds the chars of a mark's file.
		current = new Mark(f.getPath(), files.size());
		files.addElement(chars);
	}

	/**
	 * Whether input is left, going back to the including file at the
	 * end of an included one.
	 */
	public boolean hasMoreInput() {
		// This is a loop because an included file may end exactly where the file that included it
		// ends too.
		while (eof() && !including.empty()) {
			current = (Mark) including.pop();
			chars = (char[]) files.elementAt(current.fileid);
		}
		return !eof();
	}

	/**
	 * Whether the file being read is at its end.
	 */
	public boolean eof() {
		return current.cursor >= chars.length;
	}

	/**
	 * The current position.
	 */
	public Mark mark() {
		// A copy, so reading on does not move a mark that was already handed out.
		return new Mark(current);
	}

	/**
	 * The chars between two positions of one file.
	 */
	public char[] getChars(Mark start, Mark stop) {
		// Both marks must be in the same file, with stop not before start; the chars come from
		// start's file.
		char[] from = (char[]) files.elementAt(start.fileid);
		char[] result = new char[stop.cursor - start.cursor];
		System.arraycopy(from, start.cursor, result, 0, result.length);
		return result;
	}

	/**
	 * Steps over one char.
	 */
	public void next() {
		// col restarts at 0 after a newline; the newline itself counts on the line it ends.
		if (chars[current.cursor++] == '\n') {
			current.line++;
			current.col = 0;
		} else {
			current.col++;
		}
	}

	/**
	 * Whether the input goes on with s.
	 */
	public boolean peek(String s) {
		// Gives false near the end instead of reading past it.
		return current.cursor + s.length() <= chars.length &&
			new String(chars, current.cursor, s.length()).equals(s);
	}

	/**
	 * Steps over s when the input goes on with it.
	 */
	public boolean matches(String s) {
		if (!peek(s))
			return false;
		for (int i = 0; i < s.length(); i++)
			next();
		return true;
	}

	/**
	 * Steps past the next s and returns where it began, or null when
	 * the file has no more s.
	 */
	public Mark skipUntil(String s) {
		while (!eof()) {
			// Marked before matching, so the returned position is where s begins.
			Mark m = mark();
			if (matches(s))
				return m;
			next();
		}
		return null;
	}

	/**
	 * Steps over white space.
	 */
	public void skipSpaces() {
		while (!eof() && Character.isWhitespace(chars[current.cursor]))
			next();
	}

	/**
	 * Reads a name: letters, digits and _ : . -
	 */
	public String parseToken() {
		int start = current.cursor;
		while (!eof() && (Character.isLetterOrDigit(chars[current.cursor]) ||
				  "_:.-".indexOf(chars[current.cursor]) != -1))
			next();
		// Empty when the next char cannot be in a name; callers take that to mean there is no
		// name.
		return new String(chars, start, current.cursor - start);
	}
}
