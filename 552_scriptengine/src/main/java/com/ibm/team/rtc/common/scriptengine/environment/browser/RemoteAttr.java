/*
 * Wraps a DOM attribute and forwards each call to the delegate Attr. getOwnerElement is the only
 * method that returns a node, and it passes that node through wrap, so callers get a wrapper.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class RemoteAttr extends RemoteNode<Attr> implements Attr {

	public RemoteAttr(Attr node,
			RemoteNodeWrapFactory wrapFactory,
			IDocumentDeltaBuilderProvider builderProvider) {
		super(node, wrapFactory, builderProvider);
	}

	public String getName() {
		return fDelegate.getName();
	}

	public Element getOwnerElement() {
		return wrap(fDelegate.getOwnerElement());
	}

	public TypeInfo getSchemaTypeInfo() {
		return fDelegate.getSchemaTypeInfo();
	}

	public boolean getSpecified() {
		return fDelegate.getSpecified();
	}

	public String getValue() {
		return fDelegate.getValue();
	}

	public boolean isId() {
		return fDelegate.isId();
	}

	public void setValue(String value) throws DOMException {
		// Writes the value straight to the delegate attribute.
		fDelegate.setValue(value);
	}

}
