/*
 * Mutable holder for one query-result binding. The setters fill the data type, lexical value, URI
 * and name, and the IBinding getters return them unchanged, or null for any field never set.
 */
package com.ibm.team.process.internal.authoring.common.model;

public class Binding implements IQueryResult.IBinding {

	private String dataType;
	private String lexicalValue;
	private String uri;
	private String name;

	@Override
	public String getDatatype() {
		return dataType;
	}

	@Override
	public String getLexicalValue() {
		return lexicalValue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUri() {
		return uri;
	}

	public void setDataType(String value) {
		this.dataType = value;
	}
	
	public void setLexicalValue(String value) {
		this.lexicalValue = value;
	}

	public void setUri(String value) {
		this.uri = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
}
