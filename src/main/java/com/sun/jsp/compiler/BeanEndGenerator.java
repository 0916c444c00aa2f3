package com.sun.jsp.compiler;

/**
 * Closes what a BeanGenerator opened.
 */
public class BeanEndGenerator implements Generator, ServiceMethodPhase {
	public void generate(ServletWriter out, Class phase) {
		// Closes the if that BeanGenerator leaves open.
		out.println("}");
	}
}
