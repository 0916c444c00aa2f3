/*
 * Each test writes pages under a fresh temporary docBase, translates them through Pages, then
 * checks the servlet source, the error message, the data file, or what the compiled servlet
 * prints. Tests that change Main's static switches set them back so later tests translate in the
 * default mode.
 */
package com.sun.jsp.compiler;

import static com.sun.jsp.compiler.Pages.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

/**
 * Pages translated by Main, compiled and run.
 */
public class TranslationTest {
	@Test
	public void scriptingElementsRunInOrder() throws Exception {
		translate("a.jsp", "<%-- hidden --%>A<%! int twice(int n) { return 2 * n; } %>"
			  + "<% for (int i = 1; i < 3; i++) { %>[<%= twice(i) %>]<% } %>\"Z\"\n");
		// twice(1) and twice(2) print [2][4]; the hidden comment leaves nothing, and the quotes
		// and final newline pass through.
		assertEquals("A[2][4]\"Z\"\n", run());
	}

	@Test
	public void pageDirectiveAttributesShow() throws Exception {
		String source = translate("a.jsp", "<%@ page language=\"java\" extends='com.sun.jsp.runtime.HttpJspBase'"
			+ " import=\"java.util.*,java.net.*\" session=\"false\" buffer=\"16k\" autoFlush=\"false\""
			+ " isThreadSafe=\"false\" info=\"Info\" errorPage=\"err.jsp\" isErrorPage=\"false\""
			+ " contentType=\"text/plain\" %><%= new ArrayList() %>");
		// buffer 16k shows as 16384 bytes, and isThreadSafe false makes the servlet a
		// SingleThreadModel.
		for (String s : new String[] { "extends com.sun.jsp.runtime.HttpJspBase", "import java.util.*;",
				"import java.net.*;", "\"err.jsp\", false, 16384, false", "SingleThreadModel",
				"return \"Info\";", "setContentType(\"text/plain\")" })
			assertTrue(s, source.contains(s));
		assertFalse(source.contains("HttpSession"));
		compile();
	}

	@Test
	public void directiveErrorsGiveTheirMessage() {
		assertTrue(error("<%@ page info='a' %>\n<%@ page info=\"b\" %>")
			   .endsWith("/bad.jsp(2,0) Page directive: info given more than once"));
		assertTrue(error("<%@ page buffer='big' %>").endsWith("invalid value for buffer"));
		assertTrue(error("<%@ page buffer='none' autoFlush='false' %>").endsWith("autoFlush=\"false\""));
		assertTrue(error("<%@ taglib uri='x' %>").endsWith("not supported"));
		assertTrue(error("x\n  <%= 1 ").endsWith("bad.jsp(2,2) Unterminated <%="));
		assertTrue(error("<%@ include file='none.jsp' %>").contains("Cannot read"));
	}

	@Test
	public void includedFilesStandInTheServlet() throws Exception {
		// b.jsp resolves beside dir/a.jsp and /top.jsp from the docBase root; top.jsp prints b,
		// declared in b.jsp, giving B|T1.
		translate("dir/a.jsp", "<%@ include file=\"b.jsp\" %>|<%@ include file='/top.jsp' %>.",
			  "dir/b.jsp", "B<% int b = 1; %>", "top.jsp", "T<%= b %>");
		assertEquals("B|T1.", run());
	}

	@Test
	public void largeFileTextComesFromTheDataFile() throws Exception {
		Main.largeFile = true;
		try {
			translate("a.jsp", "Large <%= 1 %> text");
		} finally {
			Main.largeFile = false;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "a_jsp.dat")))) {
			StringBuffer[] data = (StringBuffer[]) in.readObject();
			// The expression splits the text into two stored strings, Large and text.
			assertEquals("Large | text", data[0] + "|" + data[1]);
		}
		assertEquals("Large 1 text", run());
	}

	@Test
	public void bothErrorPageModesCompile() throws Exception {
		for (boolean mode : new boolean[] { true, false }) {
			Main.useJspDefaultErrorPage = mode;
			// Only the mode set to true puts throw new JspException into the source.
			assertEquals(mode, translate("a.jsp", "x").contains("throw new JspException"));
			compile();
		}
		Main.useJspDefaultErrorPage = false;
	}
}
