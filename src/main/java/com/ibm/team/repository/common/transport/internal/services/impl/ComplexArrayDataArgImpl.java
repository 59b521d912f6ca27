/*
 * Holds an array argument as two EMF lists that are created on first use: model objects in values,
 * and Integer positions in indices. The reflective eGet, eSet, eUnset and eIsSet route these two
 * feature ids to the lists. They pass every other id to DataArgImpl, which handles the type
 * feature.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument holding an array of model objects, with the indices of its null elements.
 */
public class ComplexArrayDataArgImpl extends DataArgImpl implements ComplexArrayDataArg {

	protected EList values = null;
	protected EList indices = null;

	protected ComplexArrayDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.COMPLEX_ARRAY_DATA_ARG;
	}

	/**
	 * Created on first call; an EObjectResolvingEList is a non-containment list, so adding an
	 * object leaves it in its current container, and proxies are resolved when read.
	 */
	public EList getValues() {
		if (values == null) {
			values = new EObjectResolvingEList(EObject.class, this, ServicesPackage.COMPLEX_ARRAY_DATA_ARG__VALUES);
		}
		return values;
	}

	public EList getIndices() {
		// EDataTypeEList holds plain Integer values rather than object references; like values, it
		// is created on first call.
		if (indices == null) {
			indices = new EDataTypeEList(Integer.class, this, ServicesPackage.COMPLEX_ARRAY_DATA_ARG__INDICES);
		}
		return indices;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__VALUES:
				return getValues();
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__INDICES:
				return getIndices();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__VALUES:
				getValues().clear();
				// Replaces the whole content by clearing first and then adding all; newValue must
				// be a Collection, otherwise the cast throws ClassCastException.
				getValues().addAll((Collection)newValue);
				return;
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__INDICES:
				getIndices().clear();
				getIndices().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__VALUES:
				getValues().clear();
				return;
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__INDICES:
				getIndices().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__VALUES:
				// Reads the field rather than calling getValues, so asking does not create the
				// list; a created but empty list counts as unset, the same state eUnset leaves.
				return values != null && !values.isEmpty();
			case ServicesPackage.COMPLEX_ARRAY_DATA_ARG__INDICES:
				return indices != null && !indices.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
