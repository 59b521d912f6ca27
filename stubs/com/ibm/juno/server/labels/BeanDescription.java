// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.labels;

import java.util.ArrayList;
import java.util.List;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.BeanMap;

/**
 * A bean class and its properties with their types, for pages that describe what a resource takes.
 */
public class BeanDescription {

	public String type;
	public List<BeanPropertyDescription> properties = new ArrayList<BeanPropertyDescription>();

	public BeanDescription(Class<?> c) {
		this.type = c.getName();
		if (!BeanContext.DEFAULT.isBean(c))
			return;
		Object sample;
		try {
			java.lang.reflect.Constructor<?> ct = c.getDeclaredConstructor();
			ct.setAccessible(true);
			sample = ct.newInstance();
		} catch (Exception e) {
			sample = null;
		}
		if (sample == null)
			return;
		BeanMap<Object> m = BeanContext.DEFAULT.forBean(sample);
		for (String k : m.keySet())
			properties.add(new BeanPropertyDescription(k, type(c, k)));
	}

	private static String type(Class<?> c, String name) {
		try {
			return c.getField(name).getGenericType().getTypeName();
		} catch (NoSuchFieldException e) {
			String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (String p : new String[] { "get", "is" })
				try {
					return c.getMethod(p + n).getGenericReturnType().getTypeName();
				} catch (NoSuchMethodException e2) {
					// try the next
				}
		}
		return Object.class.getName();
	}

	/** A property's name and type. */
	public static class BeanPropertyDescription {
		public String name, type;

		public BeanPropertyDescription(String name, String type) {
			this.name = name;
			this.type = type;
		}
	}

}
