package com.sun.jsp.compiler;

/**
 * Marks a generator that writes into the service method.
 */
public interface ServiceMethodPhase {
}
