/*
 * Implements a UI item transfer object that adds one feature to the inherited UI item: an
 * unsettable list of unique strings, created on first access. The reflective eGet, eSet, eUnset
 * and eIsSet methods subtract EOFFSET_CORRECTION from the incoming feature ID. They handle local
 * index 7 through the typed accessors and pass every other ID to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.UIItemCollectionDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class UIItemCollectionDTOImpl extends UIItemDTOImpl implements
		UIItemCollectionDTO {
	protected int ALL_FLAGS = 0;

	protected EList items;

	// Shift between the generated feature IDs and the IDs actually registered in the package
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.UI_ITEM_COLLECTION_DTO
			.getFeatureID(RestPackage.Literals.UI_ITEM_COLLECTION_DTO__ITEMS)
			- 7;

	protected UIItemCollectionDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.UI_ITEM_COLLECTION_DTO;
	}

	/**
	 * Creates the list on the first call and registers it under the corrected feature ID, so list
	 * changes report that ID. For example, if the package gives items ID 10, the correction is 3
	 * and the list uses 10. Because it is a unique list, equal strings are not stored twice.
	 */
	public List getItems() {
		if (items == null) {
			items = new EDataTypeUniqueEList.Unsettable(String.class, this,
					7 + EOFFSET_CORRECTION);
		}
		return items;
	}

	public void unsetItems() {
		if (items != null)
			((InternalEList.Unsettable) items).unset();
	}

	/**
	 * A list that was never created counts as unset; otherwise the list itself tracks its set
	 * state.
	 */
	public boolean isSetItems() {
		if (items != null)
			return ((InternalEList.Unsettable) items).isSet();
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return getItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			// The cast runs after clear, so a value that is not a Collection empties the list
			// before the ClassCastException is thrown.
			getItems().clear();
			getItems().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			unsetItems();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return isSetItems();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == UIItemCollectionDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 7:
				return 7 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (items: ");
		result.append(items);
		result.append(')');
		return result.toString();
	}

} //UIItemCollectionDTOImpl
