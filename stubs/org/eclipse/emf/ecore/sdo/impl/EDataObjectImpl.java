// Stand-in for EMF's SDO bridge (org.eclipse.emf.ecore.sdo.impl; no registry serves it): the base class of generated data objects.
package org.eclipse.emf.ecore.sdo.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.sdo.EDataObject;

/**
 * Base class of the generated data-object classes: an EObjectImpl (notification, containment,
 * proxies and the reflective eGet/eSet/eIsSet/eUnset that the generated classes extend) that is
 * typed as a data object. It adds no flags of its own, so subclasses number theirs from bit 0.
 */
public class EDataObjectImpl extends EObjectImpl implements EDataObject {

	protected EDataObjectImpl() {
		super();
	}
}
