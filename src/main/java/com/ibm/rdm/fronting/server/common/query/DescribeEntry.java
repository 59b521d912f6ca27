package com.ibm.rdm.fronting.server.common.query;

/**
 * One property value of a described resource: the property (local name and namespace) and the
 * value, with what kind of value it is.
 */
public class DescribeEntry {

	/**
	 * The kinds of value.
	 */
	public enum BINDING_TYPE {
		/** A resource with a URI; the value is the URI. */
		URI,
		/** A literal; the value is its lexical form. */
		LITERAL,
		/** A blank node; the value is its label, as in {@link DescribeResult#getAboutResourceURL()}. */
		NODE
	}

	private String name;
	private String namespace;
	private String value;
	private BINDING_TYPE bindingType;
	private String datatype;

	/** @return the local name of the property */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the namespace of the property */
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/** @return the value: a URI, the lexical form of a literal, or the label of a blank node */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public BINDING_TYPE getBindingType() {
		return bindingType;
	}

	public void setBindingType(BINDING_TYPE bindingType) {
		this.bindingType = bindingType;
	}

	/** @return the URI of the datatype of a literal value; null for others and plain literals */
	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	@Override
	public String toString() {
		return namespace + name + "=" + value; //$NON-NLS-1$
	}
}
