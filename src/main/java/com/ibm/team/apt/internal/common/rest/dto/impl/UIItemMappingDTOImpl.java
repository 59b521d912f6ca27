/*
 * Implements a UI item transfer object that adds one feature to the inherited UI item: an
 * unsettable list of MappingEntryDTO references at local index 7, created on first access.
 * Reflective get, set, unset and is-set calls shift the incoming feature ID by EOFFSET_CORRECTION.
 * They handle index 7 through the typed accessors and hand every other ID to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class UIItemMappingDTOImpl extends UIItemDTOImpl implements
		UIItemMappingDTO {
	protected int ALL_FLAGS = 0;

	protected EList mappings;

	// Shift between the generated feature IDs and the IDs actually registered in the package
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.UI_ITEM_MAPPING_DTO
			.getFeatureID(RestPackage.Literals.UI_ITEM_MAPPING_DTO__MAPPINGS)
			- 7;

	protected UIItemMappingDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.UI_ITEM_MAPPING_DTO;
	}

	public List getMappings() {
		if (mappings == null) {
			// The list resolves proxy references when elements are read and does not contain its
			// entries. It reports changes under the corrected ID, which equals the package's ID
			// for mappings.
			mappings = new EObjectResolvingEList.Unsettable(
					MappingEntryDTO.class,
					this,
					7 + EOFFSET_CORRECTION);
		}
		return mappings;
	}

	public void unsetMappings() {
		// Does nothing when the list was never created, since it is then already unset.
		if (mappings != null)
			((InternalEList.Unsettable) mappings).unset();
	}

	public boolean isSetMappings() {
		if (mappings != null)
			return ((InternalEList.Unsettable) mappings).isSet();
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return getMappings();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			getMappings().clear();
			getMappings().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			unsetMappings();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return isSetMappings();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Maps the interface's feature ID to this class's ID; any other ID of this interface
		// yields -1, and other base classes go to the superclass.
		if (baseClass == UIItemMappingDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 7:
				return 7 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //UIItemMappingDTOImpl
