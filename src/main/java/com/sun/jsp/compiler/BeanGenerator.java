/*
 * Checks the attributes of a jsp:useBean element and registers the bean with the BeanRepository
 * when built, then writes service-method code that fetches the bean from its scope through
 * pageContext and instantiates it when absent. The generated code ends inside an open if block,
 * which the BeanEndGenerator's brace closes, so the element's body runs only for a newly created
 * bean.
 */
package com.sun.jsp.compiler;

import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:useBean&gt;: declares the bean's variable, looks the bean up in
 * its scope and creates it when it is not there; what follows up to the
 * BeanEndGenerator runs only when it was created.
 */
public class BeanGenerator implements Generator, ServiceMethodPhase {
	/**
	 * The stored scope is the index here plus one, so page is 1 and session is 3.
	 */
	static final String[] scopes = { "page", "request", "session", "application" };
	String id;
	String type;
	String create;	// the class or serialized bean to instantiate
	int scope;

	public BeanGenerator(Mark start, Hashtable attrs, BeanRepository beanInfo, boolean genSession)
		throws JspException
	{
		id = (String) attrs.get("id");
		String scopeName = (String) attrs.get("scope");
		// beanName wins over class for what gets instantiated, while type falls back to class for
		// the declared variable type.
		create = (String) attrs.get("beanName");
		if (create == null)
			create = (String) attrs.get("class");
		type = (String) attrs.get("type");
		if (type == null)
			type = (String) attrs.get("class");
		if (id == null)
			throw new JspException(Constants.getString("jsp.error.usebean.missing.id"));
		if (type == null)
			throw new JspException(Constants.getString("jsp.error.usebean.missing.type", id));
		// For example, "session" has index 2 and gives 3, no scope gives page and 1, and an
		// unknown name gives -1 + 1 = 0, rejected below.
		scope = java.util.Arrays.asList(scopes).indexOf(scopeName == null ? "page" : scopeName) + 1;
		if (scope == 0)
			throw new JspException(Constants.getString("jsp.error.usebean.scope", scopeName));
		if (scope == 3 && !genSession)
			throw new JspException(Constants.getString("jsp.error.usebean.session", id));
		// Runs only after every check passes; addBean throws on a repeated id or a type it cannot
		// load.
		beanInfo.addBean(id, type);
	}

	public void generate(ServletWriter out, Class phase) {
		String name = ServletWriter.quoteString(id);
		String inScope = "PageContext." + scopes[scope - 1].toUpperCase() + "_SCOPE";
		// The flag is named per id so that two beans in one service method do not clash.
		String special = "_jspx_special" + id;
		out.println(type + " " + id + " = (" + type + ") pageContext.getAttribute(" +
			    name + ", " + inScope + ");");
		out.println("boolean " + special + " = " + id + " == null;");
		out.println("if (" + special + ") {");
		// With neither beanName nor class given, the bean must already exist in its scope.
		if (create == null) {
			out.println("    throw new java.lang.InstantiationException(" +
				    ServletWriter.quoteString("bean " + id + " not found within scope") + ");");
		} else {
			out.println("    " + id + " = (" + type + ") java.beans.Beans.instantiate(" +
				    "getClass().getClassLoader(), " + ServletWriter.quoteString(create) + ");");
			out.println("    pageContext.setAttribute(" + name + ", " + id + ", " + inScope + ");");
		}
		out.println("}");
		// Left open on purpose; everything up to the BeanEndGenerator runs only when the bean was
		// just created.
		out.println("if (" + special + ") {");
	}
}
