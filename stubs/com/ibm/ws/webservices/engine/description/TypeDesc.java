// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import java.util.ArrayList;
import java.util.List;

/** Describes how a bean class is put in XML: its fields in order, and named options. */
public class TypeDesc {

	private final Class javaClass;
	private final List<FieldDesc> fields = new ArrayList<FieldDesc>();
	private final Options options = new Options();

	public TypeDesc(Class javaClass) {
		this.javaClass = javaClass;
	}

	public void setOption(String name, Object value) {
		options.set(name, value);
	}

	public synchronized void addFieldDesc(FieldDesc field) {
		fields.add(field);
	}

	/** The fields in the order they were added. */
	public synchronized FieldDesc[] getFields() {
		return fields.toArray(new FieldDesc[fields.size()]);
	}

}
