package com.sun.jsp.compiler;

/**
 * Prints template text in the service method.
 */
public class CharDataGenerator extends ScriptletGenerator {
	public CharDataGenerator(char[] chars) {
		super(chars);
	}

	public void generate(ServletWriter out, Class phase) {
		// The template text is quoted into a Java literal.
		out.println("out.print(" + ServletWriter.quoteString(new String(chars)) + ");");
	}
}
