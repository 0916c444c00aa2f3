/*
 * Builds, when the tag is parsed, the Java statements for one setProperty and keeps them as text;
 * generate later prints them into the service method. Each statement converts a String, either a
 * quoted value or a request parameter, to the property's type through the wrapper class's
 * valueOf(String).
 */
package com.sun.jsp.compiler;

import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:setProperty&gt;: sets a property of a declared bean from a value,
 * from a request parameter, or, for property="*", from every request
 * parameter that names a property.
 */
public class SetPropertyGenerator implements Generator, ServiceMethodPhase {
	/**
	 * Generated statements joined by newlines; it stays empty when property="*" finds nothing to
	 * set, and generate then prints one blank line.
	 */
	String code = "";

	public SetPropertyGenerator(Mark start, Mark stop, Hashtable attrs, BeanRepository beanInfo)
		throws JspException
	{
		String name = (String) attrs.get("name");
		String property = (String) attrs.get("property");
		String param = (String) attrs.get("param");
		String value = (String) attrs.get("value");
		if (name == null || property == null)
			throw new JspException(Constants.getString("jsp.error.property.missing", "setProperty"));
		if (property.equals("*")) {
			PropertyDescriptor[] properties = beanInfo.getProperties(name);
			for (int i = 0; i < properties.length; i++) {
				try {
					// Read-only properties are skipped, and a type with no valueOf(String) makes
					// set throw, so that property is left out instead of failing the page.
					if (properties[i].getWriteMethod() != null)
						code += fromParam(name, properties[i], properties[i].getName());
				} catch (JspException e) {
					// a property no parameter can be converted to
				}
			}
		} else {
			PropertyDescriptor pd = beanInfo.getProperty(name, property, false);
			if (value == null)
				code = fromParam(name, pd, param == null ? property : param);
			else
				code = set(name, pd, ServletWriter.quoteString(value));
		}
	}

	public void generate(ServletWriter out, Class phase) {
		// Splitting lets ServletWriter indent every line, including the if body that fromParam
		// indents four spaces more.
		String[] lines = code.split("\n");
		for (int i = 0; i < lines.length; i++)
			out.println(lines[i]);
	}

	String fromParam(String name, PropertyDescriptor pd, String param) throws JspException {
		return "_value = request.getParameter(" + ServletWriter.quoteString(param) + ");\n" +
			"if (_value != null)\n    " + set(name, pd, "_value") + "\n";
	}

	/**
	 * The statement setting the property to the String s, converted to its type.
	 */
	String set(String name, PropertyDescriptor pd, String s) throws JspException {
		Class type = pd.getPropertyType();
		// wrap turns a primitive into its wrapper, int to Integer, and leaves a reference type as
		// it is; so value='7' on p's int age gives p.setAge(Integer.valueOf("7"));.
		Class wrapper = MethodType.methodType(type).wrap().returnType();
		if (type != String.class && type != Object.class) {
			try {
				wrapper.getMethod("valueOf", String.class);
			} catch (NoSuchMethodException e) {
				throw new JspException(Constants.getString("jsp.error.property.type",
					pd.getName(), type.getName()));
			}
			s = wrapper.getName() + ".valueOf(" + s + ")";
		}
		return name + "." + pd.getWriteMethod().getName() + "(" + s + ");";
	}
}
