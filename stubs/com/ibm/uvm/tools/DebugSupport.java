/*
 * Plain stand-in for the VisualAge for Java debugger's DebugSupport, which is
 * not rebuilt: halt() does nothing, so that servlets generated with
 * ivj.version set compile and run.
 */
package com.ibm.uvm.tools;

public class DebugSupport {
	/**
	 * Returns at once here; the real one halts in the debugger.
	 */
	public static void halt() {
	}
}
