package com.sun.jsp.compiler;

/**
 * Marks a generator that writes into _jspx_init().
 */
public interface InitMethodPhase {
}
