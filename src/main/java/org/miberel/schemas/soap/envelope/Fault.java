/*
 * Models a SOAP fault with a qualified fault code, a fault string, a detail, and a map of extra
 * named objects that has no setter.
 */
package org.miberel.schemas.soap.envelope;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

public interface Fault extends EObject {
	QName getFaultcode();

	void setFaultcode(QName value);


	String getFaultstring();

	void setFaultstring(String value);


	Detail getDetail();

	void setDetail(Detail value);

	public EMap<String, EObject> getExtraData();
}
