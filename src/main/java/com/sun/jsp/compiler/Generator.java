package com.sun.jsp.compiler;

import com.sun.jsp.JspException;

/**
 * Writes one part of a servlet, in the phases whose interfaces it implements.
 */
public interface Generator {
	/**
	 * Writes this part for phase.
	 */
	void generate(ServletWriter out, Class phase) throws JspException;

	/**
	 * Whether the source position goes around this part in phase.
	 */
	default boolean generateCoordinates(Class phase) {
		// By default a part is wrapped in its source position in every phase.
		return true;
	}
}
