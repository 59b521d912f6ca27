/*
 * Holds one row as an EMF data object whose only feature, ID 0, is a containment list of ValueDTO
 * entries. getValues creates the list lazily, and the reflective eGet, eSet, eUnset and eIsSet
 * route ID 0 to the typed accessors while other IDs go to the superclass.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.RowDTO;
import com.ibm.team.reports.common.internal.rest.dto.ValueDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RowDTOImpl extends EDataObjectImpl implements RowDTO {
	protected int ALL_FLAGS = 0;

	protected EList values;

	protected RowDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.ROW_DTO;
	}

	public List getValues() {
		if (values == null) {
			// Created on first access; as a containment list it makes this row the container of
			// each added value, and the unsettable variant records whether the feature was set.
			values = new EObjectContainmentEList.Unsettable(ValueDTO.class, this, 0);
		}
		return values;
	}

	public void unsetValues() {
		if (values != null) ((InternalEList.Unsettable)values).unset();
	}

	public boolean isSetValues() {
		// A list that was never created counts as unset.
		if (values != null && ((InternalEList.Unsettable)values).isSet()) {
			return true;
		}
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Reached when a contained value leaves this row, so it is taken out of the list
				// without an inverse notification back to it.
				return ((InternalEList)getValues()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0: {
				// Clearing first makes the elements of newValue the whole list instead of being
				// appended to the old content.
				getValues().clear();
				getValues().addAll((Collection)newValue);
				return;
			}
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetValues();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetValues();
		}
		return super.eIsSet(featureID);
	}

} //RowDTOImpl
