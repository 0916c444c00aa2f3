/*
 * Tests a JavaScript page, and the was.debug.enabled and ivj.version system properties, each
 * cleared in finally.
 */
package com.sun.jsp.compiler;

import static com.sun.jsp.compiler.Pages.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Pages in other languages through BSF, and the debug switches.
 */
public class ScriptingTest {
	@Test
	public void javascriptBlocksRun() throws Exception {
		translate("a.jsp", "<%@ page language=\"javascript\" %><%! function sq(n) { return n * n; } %>"
			  + "<% for (var i = 1; i < 3; i++) out.print('[' + sq(i) + ']'); %>=<%= sq(3) + 1 %>");
		// sq(1) and sq(2) print [1][4], and sq(3) + 1 gives 10.
		assertEquals("[1][4]=10", run());
	}

	@Test
	public void unknownLanguageGivesItsMessage() {
		assertTrue(error("<%@ page language='nosuch' %>").endsWith("(1,0) No scripting engine serves the language nosuch"));
	}

	@Test
	public void wasDebugLinesNameThePageAndLines() throws Exception {
		System.setProperty("was.debug.enabled", "true");
		try {
			String source = translate("a.jsp", "x\n<% int a = 1; %>\n  <%= a %>");
			assertTrue(source.contains("// ##DEBUG## a.jsp 2,2-a.jsp 2,14"));
			assertTrue(source.contains("// ##DEBUG## a.jsp 3,5-a.jsp 3,8"));
		} finally {
			System.clearProperty("was.debug.enabled");
		}
	}

	@Test
	public void visualAgeServletCompilesWithDataUnderEtc() throws Exception {
		System.setProperty("ivj.version", "4.0");
		try {
			assertTrue(translate("a.jsp", "text").contains("com.ibm.uvm.tools.DebugSupport.halt();"));
			// In this mode the data file goes under etc/.
			assertTrue(new File(dir, "etc/a_jsp.dat").isFile());
			assertEquals("text", run());
		} finally {
			System.clearProperty("ivj.version");
		}
	}
}
