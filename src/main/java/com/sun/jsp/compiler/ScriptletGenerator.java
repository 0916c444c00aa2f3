package com.sun.jsp.compiler;

/**
 * Writes a scriptlet into the service method.
 */
public class ScriptletGenerator implements Generator, ServiceMethodPhase {
	char[] chars;

	/**
	 * The text is written as given; newlines inside it get no indent, only its first line does.
	 */
	public ScriptletGenerator(char[] chars) {
		this.chars = chars;
	}

	public void generate(ServletWriter out, Class phase) {
		out.println(new String(chars));
	}
}
