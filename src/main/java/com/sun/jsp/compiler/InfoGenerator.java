/*
 * Writes a getServletInfo method into the class body that returns the page's info, quoted as a
 * Java literal.
 */
package com.sun.jsp.compiler;

/**
 * Writes getServletInfo(), returning the page's info.
 */
public class InfoGenerator implements Generator, ClassDeclarationPhase {
	String info;

	public InfoGenerator(String info) {
		this.info = info;
	}

	public void generate(ServletWriter out, Class phase) {
		out.println("public String getServletInfo() {");
		out.println("    return " + ServletWriter.quoteString(info) + ";");
		out.println("}");
	}
}
