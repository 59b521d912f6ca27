// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

/** A bean field that is put in XML as a child element. */
public class ElementDesc extends FieldDesc {

	public ElementDesc() {
	}

	@Override
	public boolean isElement() {
		return true;
	}
}
