/*
 * Models a SOAP envelope as a settable header and body, plus a feature map of arbitrary
 * attributes.
 */
package org.miberel.schemas.soap.envelope;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface Envelope extends EObject {
	Header getHeader();

	void setHeader(Header value);


	Body getBody();

	void setBody(Body value);


	FeatureMap getAnyAttribute();

}
