package com.sun.jsp.compiler;

/**
 * Marks a generator that writes into the class body.
 */
public interface ClassDeclarationPhase {
}
