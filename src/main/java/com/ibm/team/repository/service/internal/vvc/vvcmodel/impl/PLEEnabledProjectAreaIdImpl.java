package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.PLEEnablementState;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>PLE Enabled Project Area Id</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#getProjectAreaId <em>Project Area Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#getEnablementState <em>Enablement State</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PLEEnabledProjectAreaIdImpl extends SimpleItemImpl implements PLEEnabledProjectAreaId {
	/**
	 * The cached model of all isSet flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectAreaId()
	 * @generated
	 * @ordered
	 */
	protected static final UUID PROJECT_AREA_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectAreaId()
	 * @generated
	 * @ordered
	 */
	protected UUID projectAreaId = PROJECT_AREA_ID_EDEFAULT;

	/**
	 * The flag representing whether the Project Area Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ID_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getEnablementState() <em>Enablement State</em>}' attribute:
	 * the model's default literal, optInFull.
	 * @see #getEnablementState()
	 * @ordered
	 */
	protected static final PLEEnablementState ENABLEMENT_STATE_EDEFAULT = PLEEnablementState.OPT_IN_FULL_LITERAL;

	/**
	 * The cached value of the '{@link #getEnablementState() <em>Enablement State</em>}' attribute.
	 * @see #getEnablementState()
	 * @ordered
	 */
	protected PLEEnablementState enablementState = ENABLEMENT_STATE_EDEFAULT;

	/**
	 * The flag representing whether the Enablement State attribute has been set.
	 * @ordered
	 */
	protected static final int ENABLEMENT_STATE_ESETFLAG = 1 << 12;

	/**
	 * The offset correction constant.
	 * <!-- begin-user-doc -->
	 * Used for internal reflection services.
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#eGet(int, boolean, boolean)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#eSet(int, java.lang.Object)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#eUnset(int)
	 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.PLEEnabledProjectAreaIdImpl#eIsSet(int)
	 * @generated NOT
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.PLE_ENABLED_PROJECT_AREA_ID.getFeatureID(VvcmodelPackage.Literals.PLE_ENABLED_PROJECT_AREA_ID__PROJECT_AREA_ID) - 17;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected PLEEnabledProjectAreaIdImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.PLE_ENABLED_PROJECT_AREA_ID;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public UUID getProjectAreaId() {
		return projectAreaId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setProjectAreaId(UUID newProjectAreaId) {
		UUID oldProjectAreaId = projectAreaId;
		projectAreaId = newProjectAreaId;
		boolean oldProjectAreaIdESet_ = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldProjectAreaId, projectAreaId, !oldProjectAreaIdESet_));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetProjectAreaId() {
		UUID oldProjectAreaId = projectAreaId;
		boolean oldProjectAreaIdESet_ = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		projectAreaId = PROJECT_AREA_ID_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldProjectAreaId, PROJECT_AREA_ID_EDEFAULT, oldProjectAreaIdESet_));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetProjectAreaId() {
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0) { return true; }
		return false;
	}

	public PLEEnablementState getEnablementState() {
		return enablementState;
	}

	public void setEnablementState(PLEEnablementState newEnablementState) {
		PLEEnablementState oldEnablementState = enablementState;
		enablementState = newEnablementState == null ? ENABLEMENT_STATE_EDEFAULT : newEnablementState;
		boolean oldEnablementStateESet_ = (ALL_FLAGS & ENABLEMENT_STATE_ESETFLAG) != 0;
		ALL_FLAGS |= ENABLEMENT_STATE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldEnablementState, enablementState, !oldEnablementStateESet_));
		}
	}

	public void unsetEnablementState() {
		PLEEnablementState oldEnablementState = enablementState;
		boolean oldEnablementStateESet_ = (ALL_FLAGS & ENABLEMENT_STATE_ESETFLAG) != 0;
		enablementState = ENABLEMENT_STATE_EDEFAULT;
		ALL_FLAGS &= ~ENABLEMENT_STATE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldEnablementState, ENABLEMENT_STATE_EDEFAULT, oldEnablementStateESet_));
		}
	}

	public boolean isSetEnablementState() {
		if ((ALL_FLAGS & ENABLEMENT_STATE_ESETFLAG) != 0) { return true; }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getProjectAreaId();
			case 18:
				return getEnablementState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setProjectAreaId((UUID)newValue);
				return;
			case 18:
				setEnablementState((PLEEnablementState)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetProjectAreaId();
				return;
			case 18:
				unsetEnablementState();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetProjectAreaId();
			case 18:
				return isSetEnablementState();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == PLEEnabledProjectAreaIdHandle.class) {
			return -1;
		}
		if (baseClass == PLEEnabledProjectAreaId.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (projectAreaId: ");
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0) result.append(projectAreaId); else result.append("<unset>");
		result.append(", enablementState: ");
		if ((ALL_FLAGS & ENABLEMENT_STATE_ESETFLAG) != 0) result.append(enablementState); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // PLEEnabledProjectAreaIdImpl
