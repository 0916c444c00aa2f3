package com.sun.jsp.compiler;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import com.sun.jsp.runtime.JspLoader;

/**
 * Test helper: translates pages with Main, compiles the servlet with
 * javax.tools and runs it on a mocked JSP runtime.
 */
class Pages {
	static File dir;
	static File java;
	static Map<String, Object> attributes = new HashMap<>();
	static PageContext pageContext;
	static JspWriter out;

	/**
	 * Writes the files (name, text, ...) under a new docBase and
	 * translates the first; returns the servlet's source.
	 */
	static String translate(String... files) throws Exception {
		// Each translation gets a fresh directory and empty attributes, so no files, servlet or
		// session beans of an earlier page carry over.
		dir = Files.createTempDirectory("jsp").toFile();
		attributes.clear();
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(dir, files[i]);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), files[i + 1]);
		}
		java = Main.compile(new File(dir, files[0]).getPath(), dir.getPath(), "", dir.getPath(),
				    new JspLoader(Pages.class.getClassLoader(), "UTF-8", false));
		return Files.readString(java.toPath());
	}

	/**
	 * The message of the error translating the page.
	 */
	static String error(String page) {
		try {
			translate("bad.jsp", page);
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError("no error for " + page);
	}

	/**
	 * Compiles the servlet last translated and loads it.
	 */
	static Class<?> compile() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// A failed javac run fails the test with the compiler's messages as the assertion text.
		assertEquals(err.toString(), 0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, err,
			"-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), java.getPath()));
		// The class is loaded by the file's bare name, so the servlet must be in no package; a new
		// loader per call picks up the newly compiled class.
		return new URLClassLoader(new java.net.URL[] { dir.toURI().toURL() }, Pages.class.getClassLoader())
			.loadClass(java.getName().replace(".java", ""));
	}

	/**
	 * Runs the servlet with the request parameters (name, value, ...);
	 * returns what it printed.
	 */
	static String run(String... params) throws Exception {
		StringBuilder printed = new StringBuilder();
		// Every print call appends its first argument; other calls such as clear or flush just
		// answer defaults, so text cleared before a forward still shows in the result.
		out = mock(JspWriter.class, call -> {
			if (call.getMethod().getName().startsWith("print"))
				printed.append(call.getArguments()[0]);
			return RETURNS_DEFAULTS.answer(call);
		});
		pageContext = mock(PageContext.class);
		when(pageContext.getOut()).thenReturn(out);
		// Attributes are keyed by scope number then name, e.g. a session bean s at scope 3 is
		// "3s".
		when(pageContext.getAttribute(anyString(), anyInt()))
			.then(call -> attributes.get("" + call.getArgument(1) + call.getArgument(0)));
		doAnswer(call -> attributes.put("" + call.getArgument(2) + call.getArgument(0), call.getArgument(1)))
			.when(pageContext).setAttribute(anyString(), any(), anyInt());
		// Scopes 1 and 2 are page and request and go each run; session (3) and application (4)
		// stay, as for another request in the same session.
		attributes.keySet().removeIf(key -> key.charAt(0) < '3');	// page and request scope
		JspFactory factory = mock(JspFactory.class);
		when(factory.getPageContext(any(), any(), any(), any(), anyBoolean(), anyInt(), anyBoolean()))
			.thenReturn(pageContext);
		// The default factory is static, so each run replaces the one before.
		JspFactory.setDefaultFactory(factory);
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Parameters not given here return null, as a missing request parameter does.
		for (int i = 0; i < params.length; i += 2)
			when(request.getParameter(params[i])).thenReturn(params[i + 1]);
		// Each run compiles and loads the servlet anew, so init runs on a new instance every time.
		Servlet servlet = (Servlet) compile().getDeclaredConstructor().newInstance();
		servlet.init(mock(ServletConfig.class));
		servlet.service(request, mock(HttpServletResponse.class));
		return printed.toString();
	}
}
