// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.serializer;

import java.lang.reflect.Method;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.ObjectMap;

/**
 * What one serialisation runs with: the bean context, the properties, and the Java method whose
 * result is being written (when a REST call is being answered).
 */
public class SerializerContext {

	private final BeanContext beanContext;
	private final ObjectMap properties;
	private final Method javaMethod;

	public SerializerContext(BeanContext beanContext, ObjectMap properties, Method javaMethod) {
		this.beanContext = beanContext;
		this.properties = properties;
		this.javaMethod = javaMethod;
	}

	public BeanContext getBeanContext() {
		return beanContext;
	}

	public ObjectMap getProperties() {
		return properties;
	}

	public Method getJavaMethod() {
		return javaMethod;
	}

	/** A property as a boolean, or the default when it is not set. */
	public boolean getBoolean(String name, boolean def) {
		Object o = properties.get(name);
		return o == null ? def : Boolean.valueOf(o.toString());
	}

	public String getString(String name) {
		return properties.getString(name);
	}
}
