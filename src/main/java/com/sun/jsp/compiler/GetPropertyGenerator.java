/*
 * Builds at construction one statement that prints a bean property through its read method, and
 * writes it unchanged in the service method.
 */
package com.sun.jsp.compiler;

import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * &lt;jsp:getProperty&gt;: prints a property of a declared bean.
 */
public class GetPropertyGenerator implements Generator, ServiceMethodPhase {
	String code;

	public GetPropertyGenerator(Mark start, Mark stop, Hashtable attrs, BeanRepository beanInfo)
		throws JspException
	{
		String name = (String) attrs.get("name");
		String property = (String) attrs.get("property");
		if (name == null || property == null)
			throw new JspException(Constants.getString("jsp.error.property.missing", "getProperty"));
		// getProperty throws unless the bean was declared and has a readable property of that
		// name; a getter getAge would give out.print(user.getAge());.
		code = "out.print(" + name + "." +
			beanInfo.getProperty(name, property, true).getReadMethod().getName() + "());";
	}

	public void generate(ServletWriter out, Class phase) {
		out.println(code);
	}
}
