package com.ibm.team.jrs.service.accesscontrol.internal;

/**
 * One Attribute of a subject, resource or action in an access request: its AttributeId, DataType
 * and Issuer, and the text of its AttributeValue, as {@link AccessRequestHandler} reads them.
 */
public class AccessRequestAttribute {

	private String id;
	private String dataType;
	private String issuer;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
