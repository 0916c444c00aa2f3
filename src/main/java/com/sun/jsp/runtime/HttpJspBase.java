package com.sun.jsp.runtime;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * The class generated servlets extend.
 */
public abstract class HttpJspBase extends HttpServlet implements HttpJspPage {
	/**
	 * Initializes the servlet, then the page.
	 */
	public void init(ServletConfig config) throws ServletException {
		// super.init stores the config first, so jspInit can already use getServletConfig().
		super.init(config);
		jspInit();
	}

	/**
	 * Destroys the page.
	 */
	public void destroy() {
		jspDestroy();
	}

	/**
	 * Serves a request through _jspService.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Every HTTP method goes to _jspService; overriding this method means doGet and the like
		// are never reached.
		_jspService(request, response);
	}

	/**
	 * Called when the page is initialized.
	 */
	public void jspInit() {
	}

	/**
	 * Called when the page is destroyed.
	 */
	public void jspDestroy() {
	}
}
