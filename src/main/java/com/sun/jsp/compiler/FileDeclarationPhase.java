package com.sun.jsp.compiler;

/**
 * Marks a generator that writes into the file, before the class.
 */
public interface FileDeclarationPhase {
}
