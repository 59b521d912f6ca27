package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemsProgressDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Items Progress DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemsProgressDTOImpl#getWorkItems <em>Work Items</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemsProgressDTOImpl extends EObjectImpl implements WorkItemsProgressDTO {
	/**
	 * The cached value of the '{@link #getWorkItems() <em>Work Items</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkItems()
	 * @generated
	 * @ordered
	 */
	protected EList workItems;

	/**
	 * Bit flags holding the set states of the attributes.
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	protected WorkItemsProgressDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.WORK_ITEMS_PROGRESS_DTO;
	}

	public List getWorkItems() {
		if (workItems == null) {
			workItems = new EObjectResolvingEList.Unsettable(WorkItemProgressDTO.class, this,
					0);
		}
		return workItems;
	}

	public void unsetWorkItems() {
		if (workItems != null)
			((InternalEList.Unsettable) workItems).unset();
	}

	public boolean isSetWorkItems() {
		if (workItems != null && ((InternalEList.Unsettable) workItems).isSet()) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getWorkItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			getWorkItems().clear();
			getWorkItems().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetWorkItems();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetWorkItems();
		}
		return super.eIsSet(featureID);
	}

}
