// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

/**
 * What serialisers and parsers share: a bean context of their own (with its filters) and properties.
 */
public abstract class CoreApi {

	private BeanContext beanContext = new BeanContext(BeanContext.DEFAULT);
	private final ObjectMap properties = new ObjectMap();

	/** Sets a property; one whose name starts with "BeanContext." goes to the bean context as well. */
	public CoreApi setProperty(String name, Object value) {
		if (name.startsWith("BeanContext."))
			beanContext.setProperty(name, value);
		properties.put(name, value);
		return this;
	}

	public CoreApi addFilters(Class<?>... filters) {
		beanContext.addFilters(filters);
		return this;
	}

	public BeanContext getBeanContext() {
		return beanContext;
	}

	public ObjectMap getProperties() {
		return properties;
	}

	/** Takes over the bean context (a copy) and the properties of another. */
	protected void copyFrom(CoreApi o) {
		beanContext = new BeanContext(o.beanContext);
		properties.putAll(o.properties);
	}
}
