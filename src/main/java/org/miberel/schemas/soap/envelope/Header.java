/*
 * Exposes a SOAP header's arbitrary child elements and its attributes as two feature maps.
 */
package org.miberel.schemas.soap.envelope;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface Header extends EObject {
	FeatureMap getAny();

	FeatureMap getAnyAttribute();

}
