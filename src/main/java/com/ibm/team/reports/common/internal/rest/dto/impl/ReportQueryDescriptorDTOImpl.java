package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportQueryDescriptorDTOImpl extends EDataObjectImpl implements
		ReportQueryDescriptorDTO {
	
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getQueryUUID() <em>Query UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQueryUUID()
	 * @generated
	 * @ordered
	 */
	protected static final String QUERY_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getQueryUUID() <em>Query UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQueryUUID()
	 * @generated
	 * @ordered
	 */
	protected String queryUUID = QUERY_UUID_EDEFAULT;

	/**
	 * The flag representing whether the Query UUID attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int QUERY_UUID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReportUUID()
	 * @generated
	 * @ordered
	 */
	protected static final String REPORT_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReportUUID() <em>Report UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReportUUID()
	 * @generated
	 * @ordered
	 */
	protected String reportUUID = REPORT_UUID_EDEFAULT;

	/**
	 * The flag representing whether the Report UUID attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPORT_UUID_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFolderUUID()
	 * @generated
	 * @ordered
	 */
	protected static final String FOLDER_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getFolderUUID() <em>Folder UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFolderUUID()
	 * @generated
	 * @ordered
	 */
	protected String folderUUID = FOLDER_UUID_EDEFAULT;

	/**
	 * The flag representing whether the Folder UUID attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int FOLDER_UUID_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getParameterNames() <em>Parameter Names</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParameterNames()
	 * @generated
	 * @ordered
	 */
	protected EList parameterNames;

	/**
	 * The cached value of the '{@link #getParameterValues() <em>Parameter Values</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParameterValues()
	 * @generated
	 * @ordered
	 */
	protected EList parameterValues;

	protected ReportQueryDescriptorDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.REPORT_QUERY_DESCRIPTOR_DTO;
	}

	public String getQueryUUID() {
		return queryUUID;
	}

	public void setQueryUUID(String newQueryUUID) {
		String oldQueryUUID = queryUUID;
		queryUUID = newQueryUUID;
		boolean oldQueryUUIDESet = (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= QUERY_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldQueryUUID, queryUUID, !oldQueryUUIDESet));
	}

	public void unsetQueryUUID() {
		String oldQueryUUID = queryUUID;
		boolean oldQueryUUIDESet = (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0;
		queryUUID = QUERY_UUID_EDEFAULT;
		ALL_FLAGS &= ~QUERY_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldQueryUUID, QUERY_UUID_EDEFAULT, oldQueryUUIDESet));
	}

	public boolean isSetQueryUUID() {
		return (ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getReportUUID() {
		return reportUUID;
	}

	public void setReportUUID(String newReportUUID) {
		String oldReportUUID = reportUUID;
		reportUUID = newReportUUID;
		boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= REPORT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldReportUUID, reportUUID, !oldReportUUIDESet));
	}

	public void unsetReportUUID() {
		String oldReportUUID = reportUUID;
		boolean oldReportUUIDESet = (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
		reportUUID = REPORT_UUID_EDEFAULT;
		ALL_FLAGS &= ~REPORT_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldReportUUID, REPORT_UUID_EDEFAULT, oldReportUUIDESet));
	}

	public boolean isSetReportUUID() {
		return (ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0;
	}

	public String getFolderUUID() {
		return folderUUID;
	}

	public void setFolderUUID(String newFolderUUID) {
		String oldFolderUUID = folderUUID;
		folderUUID = newFolderUUID;
		boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= FOLDER_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFolderUUID, folderUUID, !oldFolderUUIDESet));
	}

	public void unsetFolderUUID() {
		String oldFolderUUID = folderUUID;
		boolean oldFolderUUIDESet = (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
		folderUUID = FOLDER_UUID_EDEFAULT;
		ALL_FLAGS &= ~FOLDER_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldFolderUUID, FOLDER_UUID_EDEFAULT, oldFolderUUIDESet));
	}

	public boolean isSetFolderUUID() {
		return (ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0;
	}

	public List getParameterNames() {
		if (parameterNames == null) {
			parameterNames = new EDataTypeEList.Unsettable(String.class, this, 5);
		}
		return parameterNames;
	}

	public void unsetParameterNames() {
		if (parameterNames != null) ((InternalEList.Unsettable)parameterNames).unset();
	}

	public boolean isSetParameterNames() {
		return parameterNames != null && ((InternalEList.Unsettable)parameterNames).isSet();
	}

	public List getParameterValues() {
		if (parameterValues == null) {
			parameterValues = new EDataTypeEList.Unsettable(String.class, this, 6);
		}
		return parameterValues;
	}

	public void unsetParameterValues() {
		if (parameterValues != null) ((InternalEList.Unsettable)parameterValues).unset();
	}

	public boolean isSetParameterValues() {
		return parameterValues != null && ((InternalEList.Unsettable)parameterValues).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getQueryUUID();
			case 1:
				return getName();
			case 2:
				return getDescription();
			case 3:
				return getReportUUID();
			case 4:
				return getFolderUUID();
			case 5:
				return getParameterNames();
			case 6:
				return getParameterValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setQueryUUID((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setDescription((String)newValue);
				return;
			case 3:
				setReportUUID((String)newValue);
				return;
			case 4:
				setFolderUUID((String)newValue);
				return;
			case 5:
				getParameterNames().clear();
				getParameterNames().addAll((Collection)newValue);
				return;
			case 6:
				getParameterValues().clear();
				getParameterValues().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetQueryUUID();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetDescription();
				return;
			case 3:
				unsetReportUUID();
				return;
			case 4:
				unsetFolderUUID();
				return;
			case 5:
				unsetParameterNames();
				return;
			case 6:
				unsetParameterValues();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetQueryUUID();
			case 1:
				return isSetName();
			case 2:
				return isSetDescription();
			case 3:
				return isSetReportUUID();
			case 4:
				return isSetFolderUUID();
			case 5:
				return isSetParameterNames();
			case 6:
				return isSetParameterValues();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (queryUUID: ");
		if ((ALL_FLAGS & QUERY_UUID_ESETFLAG) != 0) result.append(queryUUID); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", reportUUID: ");
		if ((ALL_FLAGS & REPORT_UUID_ESETFLAG) != 0) result.append(reportUUID); else result.append("<unset>");
		result.append(", folderUUID: ");
		if ((ALL_FLAGS & FOLDER_UUID_ESETFLAG) != 0) result.append(folderUUID); else result.append("<unset>");
		result.append(", parameterNames: ");
		result.append(parameterNames);
		result.append(", parameterValues: ");
		result.append(parameterValues);
		result.append(')');
		return result.toString();
	}

} //ReportQueryDescriptorDTOImpl
