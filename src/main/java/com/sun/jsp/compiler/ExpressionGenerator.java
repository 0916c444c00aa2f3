package com.sun.jsp.compiler;

/**
 * Prints the value of an expression in the service method.
 */
public class ExpressionGenerator extends ScriptletGenerator {
	public ExpressionGenerator(char[] chars) {
		super(chars);
	}

	public void generate(ServletWriter out, Class phase) {
		// Inserted unquoted, so it must be a single Java expression.
		out.println("out.print(" + new String(chars) + ");");
	}
}
