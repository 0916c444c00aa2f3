/*
 * Validates a jsp:plugin element's attributes and builds, once at construction, the whole HTML
 * fragment: an OBJECT tag with PARAM children, then inside a COMMENT an EMBED tag carrying the
 * same values as attributes, then the fallback text in NOEMBED. generate only prints that fragment
 * as one quoted string in the service method.
 */
package com.sun.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:plugin&gt;: prints the OBJECT and EMBED markup that runs an applet
 * or bean in the Java Plug-in, with its params and fallback text.
 */
public class PluginGenerator implements Generator, ServiceMethodPhase {
	/**
	 * Each of these, when present, is copied as-is onto both the OBJECT and the EMBED tag.
	 */
	static final String[] htmlAttrs = { "align", "height", "width", "hspace", "vspace", "name" };
	String markup;

	public PluginGenerator(Hashtable attrs, Hashtable params, String fallback) throws JspException {
		String type = (String) attrs.get("type");
		if (!"bean".equals(type) && !"applet".equals(type))
			throw new JspException(Constants.getString("jsp.error.plugin.type", type));
		if (attrs.get("code") == null || attrs.get("codebase") == null)
			throw new JspException(Constants.getString("jsp.error.plugin.missing"));
		// For example, type applet with no jreversion gives application/x-java-applet;version=1.1.
		String mime = "application/x-java-" + type + ";version=" +
			get(attrs, "jreversion", "1.1");
		String html = "";
		for (int i = 0; i < htmlAttrs.length; i++)
			if (attrs.get(htmlAttrs[i]) != null)
				html += " " + htmlAttrs[i] + "=\"" + attrs.get(htmlAttrs[i]) + "\"";
		// code, codebase, archive and the MIME type are put after the user params, so they
		// override a param of the same name.
		Hashtable all = new Hashtable();
		if (params != null)
			all.putAll(params);
		all.put("java_code", attrs.get("code"));
		all.put("java_codebase", attrs.get("codebase"));
		if (attrs.get("archive") != null)
			all.put("java_archive", attrs.get("archive"));
		all.put("type", mime);
		String object = "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"" + html +
			" codebase=\"" + get(attrs, "iepluginurl",
			"http://java.sun.com/products/plugin/1.1/jinstall-11-win32.cab#Version=1,1,0,0") + "\">\n";
		String embed = "<EMBED" + html + " pluginspage=\"" + get(attrs, "nspluginurl",
			"http://java.sun.com/products/plugin/1.1/plugin-install.html") + "\"";
		// Hashtable keys come in no set order, so the order of params in the markup may vary, but
		// OBJECT and EMBED follow the same loop.
		for (Enumeration e = all.keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			object += "<PARAM name=\"" + name + "\" value=\"" + all.get(name) + "\">\n";
			embed += " " + name + "=\"" + all.get(name) + "\"";
		}
		markup = object + "<COMMENT>\n" + embed + ">\n<NOEMBED></COMMENT>\n" +
			(fallback == null ? "" : fallback) + "\n</NOEMBED></EMBED>\n</OBJECT>\n";
	}

	static String get(Hashtable attrs, String name, String otherwise) {
		return attrs.get(name) == null ? otherwise : (String) attrs.get(name);
	}

	public void generate(ServletWriter out, Class phase) {
		out.println("out.print(" + ServletWriter.quoteString(markup) + ");");
	}
}
