package com.ibm.team.workitem.common.internal;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads the properties of model objects (items and their contents) by name, for properties that
 * a model may or may not have.
 */
public class PropertyUtil {

	private PropertyUtil() {
	}

	/**
	 * @param object a model object
	 * @param name the name of a property
	 * @return the feature of that name of the object's class, or <code>null</code> when it has
	 *         none (or the object is no model object)
	 */
	public static EStructuralFeature getFeature(Object object, String name) {
		if (!(object instanceof EObject))
			return null;
		return ((EObject) object).eClass().getEStructuralFeature(name);
	}

	/**
	 * @param object a model object
	 * @param name the name of a property
	 * @return the value of the property, or <code>null</code> when the object has no such property
	 */
	public static Object get(Object object, String name) {
		EStructuralFeature feature= getFeature(object, name);
		return feature != null ? ((EObject) object).eGet(feature) : null;
	}
}
