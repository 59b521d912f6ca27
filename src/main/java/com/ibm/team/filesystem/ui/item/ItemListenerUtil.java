/*
 * Attaches and detaches listeners on items and copies feature values between auditable items.
 * Adapters go directly on the item's EMF object, while shared-item change listeners are registered
 * with the item manager of the item's repository. revert fetches the complete shared item and
 * merges its working copy into the given auditable, overwriting the auditable's changeable feature
 * values.
 */
package com.ibm.team.filesystem.ui.item;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ItemListenerUtil {

	/**
	 * The item must also be an EObject, or the cast throws ClassCastException.
	 */
	public static void addListener(IItem item, Adapter listener) {
		((EObject) item).eAdapters().add(listener);
	}
	
	public static void removeListener(IItem item, Adapter listener) {
		((EObject) item).eAdapters().remove(listener);
	}
	
	public static void merge(IAuditable target, IAuditable source) {
		merge((EObject) target, (EObject) source);
	}

	public static void revert(IItemManager manager, IAuditable auditable, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditable sharedItem = (IAuditable) manager.fetchCompleteItem(auditable, 0, monitor);
		IAuditable workingCopy = (IAuditable) sharedItem.getWorkingCopy();
		merge((EObject) auditable, (EObject)workingCopy);
	}

	/**
	 * Merges a copy of the source into the target.
	 * Only changeable, not derived features are merged; features unset in the
	 * source get unset in the target.
	 * 
	 * @param eTarget The object to merge into.
	 * @param eSource The object whose feature values are copied into the target.
	 */
	private static void merge(EObject eTarget, EObject eSource) {
		// Works on a copy so that contained objects assigned to the target are not moved out of
		// the caller's source.
		eSource = EcoreUtil.copy(eSource);

		for (Iterator i = eSource.eClass().getEAllStructuralFeatures().iterator(); i.hasNext();) {
			final EStructuralFeature feature = (EStructuralFeature) i.next();

			// Read-only and derived features are skipped because setting them is not allowed or
			// has no effect.
			if (feature.isChangeable() && !feature.isDerived()) {
				if (eSource.eIsSet(feature)) {
					final Object newValue = eSource.eGet(feature);
					if (eTarget.eIsSet(feature)) {
						final Object oldValue = eTarget.eGet(feature);
						// Values that are identical or equal are left alone, so adapters are not
						// notified of changes that did not happen.
						if (oldValue != newValue) {
							if (newValue == null) {
								eTarget.eSet(feature, null);
							} else if (!newValue.equals(oldValue)) {
								eTarget.eSet(feature, newValue);
							}
						}
					} else {
						eTarget.eSet(feature, newValue);
					}
				} else {
					// Unsetting only when set avoids a needless notification.
					if (eTarget.eIsSet(feature)) {
						eTarget.eUnset(feature);
					}
				}
			}
		}
	}

	/**
	 * Unlike the Adapter overload, this listens through the repository's item manager rather than
	 * on the object itself.
	 */
	public static void addListener(IItem sharedItem, ISharedItemChangeListener listener) {
		ClientRepositoryUtil.getRepository(sharedItem).itemManager()
				.addItemChangeListener(sharedItem, listener);
	}
	
	public static void removeListener(IItem sharedItem, ISharedItemChangeListener listener) {
		ClientRepositoryUtil.getRepository(sharedItem).itemManager()
				.removeItemChangeListener(sharedItem, listener);
	}
}
