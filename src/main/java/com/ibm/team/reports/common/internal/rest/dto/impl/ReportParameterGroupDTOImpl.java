package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportParameterGroupDTOImpl extends EDataObjectImpl implements
		ReportParameterGroupDTO {
	
	protected int ALL_FLAGS = 0;
	
	/**
	 * The default value of the '{@link #getGroupName() <em>Group Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGroupName()
	 * @generated
	 * @ordered
	 */
	protected static final String GROUP_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getGroupName() <em>Group Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGroupName()
	 * @generated
	 * @ordered
	 */
	protected String groupName = GROUP_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Group Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int GROUP_NAME_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getParameters() <em>Parameters</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParameters()
	 * @generated
	 * @ordered
	 */
	protected EList parameters;

	protected ReportParameterGroupDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.REPORT_PARAMETER_GROUP_DTO;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String newGroupName) {
		String oldGroupName = groupName;
		groupName = newGroupName;
		boolean oldGroupNameESet = (ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldGroupName, groupName, !oldGroupNameESet));
	}

	public void unsetGroupName() {
		String oldGroupName = groupName;
		boolean oldGroupNameESet = (ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0;
		groupName = GROUP_NAME_EDEFAULT;
		ALL_FLAGS &= ~GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldGroupName, GROUP_NAME_EDEFAULT, oldGroupNameESet));
	}

	public boolean isSetGroupName() {
		return (ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0;
	}

	public List getParameters() {
		if (parameters == null) {
			parameters = new EObjectContainmentEList.Unsettable(ReportParameterDTO.class, this, 1);
		}
		return parameters;
	}

	public void unsetParameters() {
		if (parameters != null) ((InternalEList.Unsettable)parameters).unset();
	}

	public boolean isSetParameters() {
		return parameters != null && ((InternalEList.Unsettable)parameters).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				return ((InternalEList)getParameters()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getGroupName();
			case 1:
				return getParameters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setGroupName((String)newValue);
				return;
			case 1:
				getParameters().clear();
				getParameters().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetGroupName();
				return;
			case 1:
				unsetParameters();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetGroupName();
			case 1:
				return isSetParameters();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (groupName: ");
		if ((ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0) result.append(groupName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
