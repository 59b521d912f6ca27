// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

/** How one field of a bean is put in XML: its Java name, its XML name and XML type, and how often it occurs. */
public abstract class FieldDesc {

	private String fieldName;
	private QName xmlName;
	private QName xmlType;
	private boolean minOccursIs0;
	private boolean maxOccursUnbounded;

	protected FieldDesc() {
	}

	/** True for an element, false for an attribute. */
	public abstract boolean isElement();

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public QName getXmlName() {
		return xmlName;
	}

	public void setXmlName(QName xmlName) {
		this.xmlName = xmlName;
	}

	public QName getXmlType() {
		return xmlType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}

	/** Whether the field may be left out. */
	public boolean isMinOccursIs0() {
		return minOccursIs0;
	}

	public void setMinOccursIs0(boolean minOccursIs0) {
		this.minOccursIs0 = minOccursIs0;
	}

	public void setMaxOccurs(boolean maxOccursUnbounded) {
		this.maxOccursUnbounded = maxOccursUnbounded;
	}
}
