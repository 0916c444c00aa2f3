/*
 * Each test translates a page through Pages, runs it on the mocked runtime, and checks what it
 * printed, the order of calls on the writer and page context, or the end of the error message.
 * Session beans outlive a run, since run drops only page and request attributes.
 */
package com.sun.jsp.compiler;

import static com.sun.jsp.compiler.Pages.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import org.junit.Test;
import org.mockito.InOrder;

/**
 * The jsp: actions, translated, compiled and run.
 */
public class ActionsTest {
	/**
	 * Person supplies the name and age properties these pages set and print.
	 */
	static final String person = "class='com.sun.jsp.compiler.Person'";

	@Test
	public void beanPropertiesAreSetAndPrinted() throws Exception {
		translate("a.jsp", "<jsp:useBean id='p' " + person + "/><jsp:useBean id=\"s\" scope=\"session\" "
			+ person + " />\n<jsp:setProperty name='p' property='name' value='Ann'/>"
			+ "<jsp:setProperty name='p' property='age' value='7'/><jsp:setProperty name='s' property='*'/>"
			+ "<jsp:setProperty name='p' property='age' param='years'/><jsp:setProperty name='p' property='name'/>"
			+ "<jsp:getProperty name='p' property='name'/> <jsp:getProperty name='p' property='age'/> "
			+ "<jsp:getProperty name='s' property='name'/> <jsp:getProperty name='s' property='age'/>");
		// First run: p gets Ann and 7, s takes Bob and 40 from the parameters, the missing years
		// leaves p at 7, and the name parameter replaces Ann with Bob; the leading newline is the
		// template text after the useBean tags.
		assertEquals("\nBob 7 Bob 40", run("name", "Bob", "age", "40"));
		// Second run: p is a new page bean, so it gets Ann, then 9 from years, while s keeps Bob
		// and 40 from the session.
		assertEquals("\nAnn 9 Bob 40", run("years", "9"));
	}

	@Test
	public void beanBodyRunsOnlyWhenCreated() throws Exception {
		translate("a.jsp", "<jsp:useBean id='s' scope='session' " + person + ">new</jsp:useBean>.");
		assertEquals("new.", run());
		// The session bean exists from the first run, so its body is skipped and only the dot
		// prints.
		assertEquals(".", run());
	}

	@Test
	public void beanErrorsGiveTheirMessage() {
		String declared = "<jsp:useBean id='p' " + person + "/>\n";
		for (String[] page : new String[][] {
				{ "<jsp:useBean " + person + "/>", "(1,0) jsp:useBean: no id attribute" },
				{ "<jsp:useBean id='p'/>", "neither class nor type given" },
				{ declared + " <jsp:useBean id='p' " + person + "/>", "(2,1) jsp:useBean: the id p is used twice" },
				{ "<%@ page session='false' %><jsp:useBean id='p' scope='session' " + person + "/>",
				  "session scope on a page with session=\"false\"" },
				{ "<jsp:useBean id='p' scope='global' " + person + "/>", "unknown scope global" },
				{ "<jsp:useBean id='p' class='No'/>", "Cannot load the bean class No" },
				{ "<jsp:useBean id='p' " + person + ">", "(1,0) Unterminated <jsp:useBean" },
				{ "<jsp:getProperty name='q' property='name'/>", "No bean q is declared" },
				{ declared + "<jsp:getProperty name='p' property='size'/>", "(2,0) Bean p has no property size" },
				{ declared + "<jsp:setProperty name='p' property='class' value='x'/>", "has no property class" } })
			assertTrue(page[0], error(page[0]).endsWith(page[1]));
	}

	@Test
	public void forwardWritesNothingMore() throws Exception {
		translate("a.jsp", "before<jsp:forward page=\"next.jsp\"/>after");
		assertEquals("before", run());
		InOrder order = inOrder(out, pageContext);
		// The mocked clear discards nothing, so before stays captured; the checks are that clear
		// precedes forward and that after never prints.
		order.verify(out).clear();
		order.verify(pageContext).forward("next.jsp");
		verify(out, never()).close();
	}

	@Test
	public void includeFlushesAndIncludesInPlace() throws Exception {
		translate("a.jsp", "before<jsp:include page='other.jsp' flush='true'/>after");
		assertEquals("beforeafter", run());
		InOrder order = inOrder(out, pageContext);
		order.verify(out).print("before");
		order.verify(out).flush();
		order.verify(pageContext).include("other.jsp");
		order.verify(out).print("after");
	}

	@Test
	public void pluginMarkupCarriesAttributesParamsAndFallback() throws Exception {
		translate("a.jsp", "<jsp:plugin type='applet' code='Clock.class' codebase='/applets' align='left'"
			+ " archive='clock.jar' height='50' width='60' hspace='1' vspace='2' name='clock' jreversion='1.2'"
			+ " nspluginurl='http://ns/' iepluginurl='http://ie/'>\n <jsp:params>"
			+ " <jsp:param name='tz' value='UTC'/><jsp:param name=\"mode\" value=\"24h\" /> </jsp:params>\n"
			+ " <jsp:fallback>No Java</jsp:fallback></jsp:plugin>");
		String html = run();
		// The IE URL becomes the codebase, the Netscape URL the pluginspage, jreversion goes into
		// the MIME type, and the fallback sits inside NOEMBED.
		for (String s : new String[] { "<OBJECT classid=", "<EMBED", "codebase=\"http://ie/\"",
				"pluginspage=\"http://ns/\"", " align=\"left\"", " height=\"50\"", " width=\"60\"",
				" hspace=\"1\"", " vspace=\"2\"", " name=\"clock\"", "value=\"Clock.class\"",
				" java_codebase=\"/applets\"", " java_archive=\"clock.jar\"",
				"application/x-java-applet;version=1.2", "<PARAM name=\"tz\" value=\"UTC\">",
				" mode=\"24h\"", "<NOEMBED></COMMENT>\nNo Java\n</NOEMBED>" })
			assertTrue(s, html.contains(s));
	}

	@Test
	public void actionErrorsGiveTheirMessage() {
		assertTrue(error("<jsp:forward/>").endsWith("(1,0) jsp:forward: no page attribute"));
		assertTrue(error("<jsp:include flush='true'/>").endsWith("jsp:include: no page attribute"));
		assertTrue(error("<jsp:plugin type='applet' codebase='/'></jsp:plugin>")
			   .endsWith("code and codebase are required"));
		// A type other than applet or bean is reported as not that value.
		assertTrue(error("<jsp:plugin type='app' code='C' codebase='/'/>").endsWith("not app"));
		assertTrue(error("<jsp:plugin type='bean' code='C' codebase='/'><jsp:params>x")
			   .endsWith("jsp:params takes only <jsp:param name=\"...\" value=\"...\"/>"));
	}
}
