package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Role Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleInfoDTOImpl#getRoleDTOs <em>Role DT Os</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleInfoDTOImpl#getRoleAssignmentDTOs <em>Role Assignment DT Os</em>}</li>
 * </ul>
 * </p>
 */
public class RoleInfoDTOImpl extends EObjectImpl implements RoleInfoDTO {
	// Bit flags recording which attributes have been set.
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getRoleDTOs() <em>Role DT Os</em>}' reference list.
	 * @see #getRoleDTOs()
	 */
	protected EList roleDTOs;

	/**
	 * The cached value of the '{@link #getRoleAssignmentDTOs() <em>Role Assignment DT Os</em>}' reference list.
	 * @see #getRoleAssignmentDTOs()
	 */
	protected EList roleAssignmentDTOs;

	protected RoleInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.ROLE_INFO_DTO;
	}

	/**
	 * Created on first read, so a list that was never read stays null. Feature ID 0 passed to the
	 * list must match case 0 in the reflective switches below.
	 */
	public List getRoleDTOs() {
		if (roleDTOs == null) {
			roleDTOs = new EObjectResolvingEList.Unsettable(RoleDTO.class, this, 0);
		}
		return roleDTOs;
	}

	public void unsetRoleDTOs() {
		// A list that was never created has nothing to unset, and this call does not create one.
		if (roleDTOs != null) ((InternalEList.Unsettable)roleDTOs).unset();
	}

	public boolean isSetRoleDTOs() {
		// A list that was never created counts as unset. Otherwise the Unsettable list tracks set
		// state apart from its contents, so an emptied list can still report set.
		if (roleDTOs != null) return ((InternalEList.Unsettable)roleDTOs).isSet();
		return false;
	}

	public List getRoleAssignmentDTOs() {
		if (roleAssignmentDTOs == null) {
			roleAssignmentDTOs = new EObjectResolvingEList.Unsettable(RoleAssignmentDTO.class, this, 1);
		}
		return roleAssignmentDTOs;
	}

	public void unsetRoleAssignmentDTOs() {
		if (roleAssignmentDTOs != null) ((InternalEList.Unsettable)roleAssignmentDTOs).unset();
	}

	public boolean isSetRoleAssignmentDTOs() {
		if (roleAssignmentDTOs != null) return ((InternalEList.Unsettable)roleAssignmentDTOs).isSet();
		return false;
	}

	/**
	 * IDs 0 and 1 are this class's two lists; any other ID goes to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getRoleDTOs();
			case 1:
				return getRoleAssignmentDTOs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the whole contents. The list is cleared before newValue is cast, so a
				// non-Collection value throws ClassCastException with the list already empty.
				getRoleDTOs().clear();
				getRoleDTOs().addAll((Collection)newValue);
				return;
			case 1:
				getRoleAssignmentDTOs().clear();
				getRoleAssignmentDTOs().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetRoleDTOs();
				return;
			case 1:
				unsetRoleAssignmentDTOs();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetRoleDTOs();
			case 1:
				return isSetRoleAssignmentDTOs();
		}
		return super.eIsSet(featureID);
	}

} //RoleInfoDTOImpl
