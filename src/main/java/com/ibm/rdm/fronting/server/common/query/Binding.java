package com.ibm.rdm.fronting.server.common.query;

/**
 * The value that a query result binds to one of the query's variables: a resource (URI), a
 * literal, or a blank node.
 */
public class Binding {

	/**
	 * The kinds of value.
	 */
	public enum BINDING_TYPE {
		URI, LITERAL, BNODE
	}

	private String name;
	private String uri;
	private Literal literal;
	private String bnode;
	private BINDING_TYPE bindingType;

	/** @return the name of the variable */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the URI of a resource value; null for other values */
	public String getUri() {
		return uri;
	}

	/** Makes the value the resource with the URI. */
	public void setUri(String uri) {
		this.uri = uri;
		this.literal = null;
		this.bnode = null;
		this.bindingType = BINDING_TYPE.URI;
	}

	/** @return a literal value; null for other values */
	public Literal getLiteral() {
		return literal;
	}

	/** Makes the value the literal. */
	public void setLiteral(Literal literal) {
		this.literal = literal;
		this.uri = null;
		this.bnode = null;
		this.bindingType = BINDING_TYPE.LITERAL;
	}

	/** @return the label of a blank node value; null for other values */
	public String getBnode() {
		return bnode;
	}

	/** Makes the value the blank node with the label. */
	public void setBnode(String bnode) {
		this.bnode = bnode;
		this.uri = null;
		this.literal = null;
		this.bindingType = BINDING_TYPE.BNODE;
	}

	/** @return the kind of the value; null where none is set */
	public BINDING_TYPE getBindingType() {
		return bindingType;
	}

	/** Sets the kind of the value (which the setters of the values also set). */
	public void setBindingType(BINDING_TYPE bindingType) {
		this.bindingType = bindingType;
	}

	@Override
	public String toString() {
		return name + "=" + (uri != null ? uri : literal != null ? literal.getContent() : bnode); //$NON-NLS-1$
	}
}
