package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 *
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Corrupt Configuration Report</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.CorruptConfigurationReportImpl#getConfigurationId <em>Configuration Id</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.CorruptConfigurationReportImpl#getDeletedVersionables <em>Deleted Versionables</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class CorruptConfigurationReportImpl extends EObjectImpl implements CorruptConfigurationReport {
	/**
	 * The cached value of the '{@link #getConfigurationId() <em>Configuration Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConfigurationId()
	 * @generated
	 * @ordered
	 */
	protected UUID configurationId = CONFIGURATION_ID_EDEFAULT;

	/**
	 * The flag representing whether the Configuration Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONFIGURATION_ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getConfigurationId() <em>Configuration Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConfigurationId()
	 * @generated
	 * @ordered
	 */
	protected static final UUID CONFIGURATION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeletedVersionables() <em>Deleted Versionables</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDeletedVersionables()
	 * @generated
	 * @ordered
	 */
	protected EList deletedVersionables;

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	protected CorruptConfigurationReportImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.CORRUPT_CONFIGURATION_REPORT;
	}

	public UUID getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(UUID newConfigurationId) {
		UUID oldConfigurationId = configurationId;
		configurationId = newConfigurationId;
		boolean oldConfigurationIdESet = (ALL_FLAGS & CONFIGURATION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldConfigurationId, configurationId, !oldConfigurationIdESet));
	}

	public void unsetConfigurationId() {
		UUID oldConfigurationId = configurationId;
		boolean oldConfigurationIdESet = (ALL_FLAGS & CONFIGURATION_ID_ESETFLAG) != 0;
		configurationId = CONFIGURATION_ID_EDEFAULT;
		ALL_FLAGS &= ~CONFIGURATION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldConfigurationId, CONFIGURATION_ID_EDEFAULT, oldConfigurationIdESet));
	}

	public boolean isSetConfigurationId() {
		if ((ALL_FLAGS & CONFIGURATION_ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public List getDeletedVersionables() {
		if (deletedVersionables == null) {
			deletedVersionables = new EObjectResolvingEList.Unsettable(IUnmanagedItemHandle.class, this, 1);
		}
		return deletedVersionables;
	}

	public void unsetDeletedVersionables() {
		if (deletedVersionables != null)
			((InternalEList.Unsettable)deletedVersionables).unset();
	}

	public boolean isSetDeletedVersionables() {
		if (deletedVersionables != null) return ((InternalEList.Unsettable)deletedVersionables).isSet();
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getConfigurationId();
			case 1:
				return getDeletedVersionables();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setConfigurationId((UUID)newValue);
				return;
			case 1:
				getDeletedVersionables().clear();
				getDeletedVersionables().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetConfigurationId();
				return;
			case 1:
				unsetDeletedVersionables();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetConfigurationId();
			case 1:
				return isSetDeletedVersionables();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (configurationId: ");
		if ((ALL_FLAGS & CONFIGURATION_ID_ESETFLAG) != 0) result.append(configurationId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Get the list of dangling handles referenced or used by this configuration.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public List<IUnmanagedItemHandle> getDanglingHandles() {
		return getDeletedVersionables();
	}

}
