/*
 * Keeps two lists of plain data values, strings in values and integers in indices, each created on
 * first access with this object as its owner. The reflective eGet, eSet, eUnset and eIsSet
 * dispatch on the two feature ids and pass any other id to DataArgImpl. Nothing here ties the two
 * lists together, so keeping them consistent is up to whoever fills them.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeEList;

import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument holding an array of primitive values as strings, with the indices of its null elements.
 */
public class PrimitiveArrayDataArgImpl extends DataArgImpl implements PrimitiveArrayDataArg {

	/**
	 * Null until getValues runs; an EDataTypeEList holds plain values rather than contained
	 * objects, so unlike the object array this class needs no eInverseRemove.
	 */
	protected EList values = null;
	protected EList indices = null;

	protected PrimitiveArrayDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.PRIMITIVE_ARRAY_DATA_ARG;
	}

	public EList getValues() {
		if (values == null) {
			// Changes to this list are reported to listeners under the
			// PRIMITIVE_ARRAY_DATA_ARG__VALUES id, with this object as the notifier.
			values = new EDataTypeEList(String.class, this, ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__VALUES);
		}
		return values;
	}

	public EList getIndices() {
		if (indices == null) {
			// Indices are held as boxed Integers, so adding an int autoboxes; changes notify under
			// the PRIMITIVE_ARRAY_DATA_ARG__INDICES id.
			indices = new EDataTypeEList(Integer.class, this, ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__INDICES);
		}
		return indices;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__VALUES:
				return getValues();
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__INDICES:
				return getIndices();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__VALUES:
				getValues().clear();
				// The elements of the given Collection are copied in their iteration order, and
				// the existing list instance is kept.
				getValues().addAll((Collection)newValue);
				return;
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__INDICES:
				getIndices().clear();
				getIndices().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__VALUES:
				getValues().clear();
				return;
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__INDICES:
				getIndices().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__VALUES:
				// A values list that getValues created but left empty reports unset, the same as a
				// null field.
				return values != null && !values.isEmpty();
			case ServicesPackage.PRIMITIVE_ARRAY_DATA_ARG__INDICES:
				return indices != null && !indices.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
