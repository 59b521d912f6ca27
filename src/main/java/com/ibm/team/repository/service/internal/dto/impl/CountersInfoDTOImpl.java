package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.CounterGroupDTO;
import com.ibm.team.repository.service.internal.dto.CountersInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Counters Info DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.CountersInfoDTOImpl#getGroups <em>Groups</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */

public class CountersInfoDTOImpl extends EObjectImpl implements CountersInfoDTO {
	/**
	 * Bit flags for set attributes; the groups list tracks its own set state.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getGroups() <em>Groups</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGroups()
	 * @generated
	 * @ordered
	 */
	protected EList groups;

	protected CountersInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COUNTERS_INFO_DTO;
	}

	public List getGroups() {
		if (groups == null) {
			groups = new EObjectResolvingEList.Unsettable(CounterGroupDTO.class, this, DtoPackage.COUNTERS_INFO_DTO__GROUPS);
		}
		return groups;
	}

	public void unsetGroups() {
		if (groups != null) ((InternalEList.Unsettable)groups).unset();
	}

	public boolean isSetGroups() {
		return groups != null && ((InternalEList.Unsettable)groups).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.COUNTERS_INFO_DTO__GROUPS:
				return getGroups();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.COUNTERS_INFO_DTO__GROUPS:
				getGroups().clear();
				getGroups().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTERS_INFO_DTO__GROUPS:
				unsetGroups();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.COUNTERS_INFO_DTO__GROUPS:
				return isSetGroups();
		}
		return super.eIsSet(featureID);
	}

} //CountersInfoDTOImpl
