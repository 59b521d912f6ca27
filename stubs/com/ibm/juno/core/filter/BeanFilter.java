// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.filter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Says which properties of beans of class T are written and read, and in what order.
 */
public class BeanFilter<T> {

	private String[] properties;

	public String[] getProperties() {
		return properties;
	}

	protected BeanFilter<T> setProperties(String... properties) {
		this.properties = properties;
		return this;
	}

	/** The bean class the filter is for, from its type argument. */
	public Class<?> getForClass() {
		for (Class<?> c = getClass(); c != null && c != BeanFilter.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType)t).getRawType() == BeanFilter.class) {
				Type a = ((ParameterizedType)t).getActualTypeArguments()[0];
				if (a instanceof ParameterizedType)
					a = ((ParameterizedType)a).getRawType();
				return a instanceof Class ? (Class<?>)a : null;
			}
		}
		return null;
	}
}
