package com.sun.jsp.compiler;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Hashtable;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * The beans a page declares, by id, with their classes.
 */
public class BeanRepository {
	ClassLoader loader;
	Hashtable beans = new Hashtable();

	public BeanRepository(ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * Declares bean id of the class type, loaded through the loader.
	 */
	public void addBean(String id, String type) throws JspException {
		// An id may be declared only once per page, since it becomes a local variable.
		if (beans.containsKey(id))
			throw new JspException(Constants.getString("jsp.error.usebean.duplicate", id));
		try {
			// false: the class is loaded but not initialized while translating.
			beans.put(id, Class.forName(type, false, loader));
		} catch (ClassNotFoundException e) {
			throw new JspException(Constants.getString("jsp.error.bean.class", type), e);
		}
	}

	/**
	 * The properties of the declared bean id.
	 */
	public PropertyDescriptor[] getProperties(String id) throws JspException {
		Class type = (Class) beans.get(id);
		if (type == null)
			throw new JspException(Constants.getString("jsp.error.bean.undeclared", id));
		try {
			return Introspector.getBeanInfo(type).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new JspException(e.getMessage(), e);
		}
	}

	/**
	 * The property of bean id named property, with its read method when
	 * read is true and its write method otherwise.
	 */
	public PropertyDescriptor getProperty(String id, String property, boolean read)
		throws JspException
	{
		PropertyDescriptor[] properties = getProperties(id);
		for (int i = 0; i < properties.length; i++) {
			PropertyDescriptor pd = properties[i];
			// A property with only the other accessor does not count, so a write-only property is
			// not found for reading.
			if (pd.getName().equals(property) &&
			    (read ? pd.getReadMethod() : pd.getWriteMethod()) != null)
				return pd;
		}
		throw new JspException(Constants.getString("jsp.error.bean.property", id, property));
	}
}
