/*
 * Holds a list of references to DoneStatesForWorkItemTypeDTO objects as an EMF model object. The
 * list is created on first access and records on its own whether it has been set. The reflective
 * eGet, eSet, eUnset and eIsSet send this class's one feature id to the typed list accessors and
 * pass every other id to the superclass.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '
 * <em><b>Done States For Work Item Type Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.DoneStatesForWorkItemTypeResultDTOImpl#getDoneStatesForWorkItemTypes <em>Done States For Work Item Types</em>}</li>
 * </ul>
 * </p>
 */
public class DoneStatesForWorkItemTypeResultDTOImpl extends EObjectImpl implements DoneStatesForWorkItemTypeResultDTO {
	/**
	 * Bit flags recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getDoneStatesForWorkItemTypes() <em>Done States For Work Item Types</em>}' reference list.
	 * @see #getDoneStatesForWorkItemTypes()
	 */
	protected EList doneStatesForWorkItemTypes;

	protected DoneStatesForWorkItemTypeResultDTOImpl() {
		super();
	}

	/**
	 * Supplies the EClass that EMF reflection uses for this result object.
	 */
	protected EClass eStaticClass() {
		return MspimportPackage.Literals.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO;
	}

	/**
	 * Lazy creation means a new object holds no list until this getter, or eGet or eSet for this
	 * feature, is first called.
	 */
	public List getDoneStatesForWorkItemTypes() {
		if (doneStatesForWorkItemTypes == null) {
			doneStatesForWorkItemTypes = new EObjectResolvingEList.Unsettable(DoneStatesForWorkItemTypeDTO.class, this, MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES);
		}
		return doneStatesForWorkItemTypes;
	}

	public void unsetDoneStatesForWorkItemTypes() {
		// Leaves a never-created list alone, so unsetting a new object has no effect and allocates
		// nothing.
		if (doneStatesForWorkItemTypes != null) ((InternalEList.Unsettable)doneStatesForWorkItemTypes).unset();
	}

	public boolean isSetDoneStatesForWorkItemTypes() {
		// Reports false without creating the list when it has never been accessed, so checking
		// never allocates.
		return doneStatesForWorkItemTypes != null && ((InternalEList.Unsettable)doneStatesForWorkItemTypes).isSet();
	}

	/**
	 * The resolve and coreType flags are ignored for this feature; the getter's list is returned
	 * as is.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES:
				return getDoneStatesForWorkItemTypes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES:
				// Clears and refills the existing list instead of swapping it, so earlier
				// references to it stay valid; newValue must be a Collection.
				getDoneStatesForWorkItemTypes().clear();
				getDoneStatesForWorkItemTypes().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES:
				// Delegates to the typed unsetter, so nothing happens when the list has not been
				// created.
				unsetDoneStatesForWorkItemTypes();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES:
				return isSetDoneStatesForWorkItemTypes();
		}
		return super.eIsSet(featureID);
	}

} //DoneStatesForWorkItemTypeResultDTOImpl
