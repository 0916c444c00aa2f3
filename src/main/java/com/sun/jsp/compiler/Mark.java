package com.sun.jsp.compiler;

/**
 * A position in a JSP file: line and column count from 0.
 */
public class Mark {
	String file;
	int fileid;
	int cursor;
	int line;
	int col;

	Mark(String file, int fileid) {
		this.file = file;
		this.fileid = fileid;
	}

	/**
	 * A copy, so moving one mark leaves the other where it was.
	 */
	public Mark(Mark other) {
		this.file = other.file;
		this.fileid = other.fileid;
		this.cursor = other.cursor;
		this.line = other.line;
		this.col = other.col;
	}

	/**
	 * The file's path.
	 */
	public String getFile() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public int getCol() {
		return col;
	}

	/**
	 * The position without the file: (line,col), the line counted from 1.
	 */
	public String toShortString() {
		return "(" + (line + 1) + "," + col + ")";
	}

	/**
	 * The file and the position: file(line,col).
	 */
	public String toString() {
		return file + toShortString();
	}
}
