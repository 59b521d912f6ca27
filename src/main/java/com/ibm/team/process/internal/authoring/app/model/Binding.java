/*
 * Holds one named value of a query result: its name, a resource URI, a lexical value and its data
 * type, all plain strings filled by setters and read back through IQueryResult.IBinding.
 */
package com.ibm.team.process.internal.authoring.app.model;

public class Binding implements IQueryResult.IBinding {
	private String name;
	private String lexicalValue;
	private String uri;
	private String dataType;

	public String getDatatype() {
		return dataType;
	}

	public String getLexicalValue() {
		return lexicalValue;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setLexicalValue(String lexicalValue) {
		this.lexicalValue = lexicalValue;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setName(String name) {
		this.name = name;
	}

}
