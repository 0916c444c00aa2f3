package com.sun.jsp.compiler;

/**
 * Writes a declaration into the class body.
 */
public class DeclarationGenerator implements Generator, ClassDeclarationPhase {
	char[] chars;

	public DeclarationGenerator(char[] chars) {
		this.chars = chars;
	}

	public void generate(ServletWriter out, Class phase) {
		// Written unchanged, so it must be valid Java in a class body.
		out.println(new String(chars));
	}
}
