package com.ibm.rdm.fronting.server.common.query;

/**
 * A literal value in a query result: its text and the URI of its datatype.
 */
public class Literal {

	private String content;
	private String datatype;

	/** @return the text of the literal */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** @return the URI of the datatype; null for a plain literal */
	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	@Override
	public String toString() {
		return content;
	}
}
