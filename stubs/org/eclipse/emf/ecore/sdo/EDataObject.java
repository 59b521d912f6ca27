// Stand-in for EMF's SDO bridge (org.eclipse.emf.ecore.sdo; no registry serves it): a modelled object that is also a data object.
package org.eclipse.emf.ecore.sdo;

import org.eclipse.emf.ecore.EObject;

/**
 * A data object that is an EMF object: its properties are the structural features of its class,
 * reached through the reflective EObject methods (eGet, eSet, eIsSet, eUnset).
 */
public interface EDataObject extends EObject {
}
