package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Helpers for the EMF objects of the models (items, their contents): deep copies, and merging
 * the values of one object into another of the same class.
 */
public class EMFHelper {

	private EMFHelper() {
	}

	/**
	 * @param object an EMF object, such as an item
	 * @return a deep copy of the object (its contents copied, its references to other objects kept)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		return (T) EcoreUtil.copy((EObject) object);
	}

	/**
	 * Sets the features of the target to those of the source: each changeable feature that the
	 * source has set gets the source's value (the contents of a list replace the target's), each
	 * one the source has not set is unset in the target. Contained objects move from the source to
	 * the target.
	 * 
	 * @param target the object that takes the values
	 * @param source an object of the target's class (or a subclass), that gives them
	 */
	public static void merge(EObject target, EObject source) {
		for (EStructuralFeature feature : target.eClass().getEAllStructuralFeatures()) {
			if (!feature.isChangeable() || feature.isDerived())
				continue;
			if (source.eIsSet(feature)) {
				Object value= source.eGet(feature);
				if (feature.isMany())
					value= new ArrayList<Object>((Collection<?>) value);
				target.eSet(feature, value);
			} else {
				target.eUnset(feature);
			}
		}
	}
}
