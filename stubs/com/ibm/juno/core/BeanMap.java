// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A bean seen as a map of its property names to its property values, read as they are asked for.
 */
public class BeanMap<T> extends AbstractMap<String,Object> {

	private final T bean;
	private final Map<String,BeanContext.Property> properties;

	BeanMap(T bean, Map<String,BeanContext.Property> properties) {
		this.bean = bean;
		this.properties = properties;
	}

	public T getBean() {
		return bean;
	}

	@Override
	public Object get(Object key) {
		BeanContext.Property p = properties.get(key);
		return p == null ? null : p.get(bean);
	}

	@Override
	public Set<String> keySet() {
		return new LinkedHashSet<String>(properties.keySet());
	}

	@Override
	public Set<Map.Entry<String,Object>> entrySet() {
		Map<String,Object> m = new LinkedHashMap<String,Object>();
		for (String k : properties.keySet())
			m.put(k, get(k));
		return m.entrySet();
	}
}
