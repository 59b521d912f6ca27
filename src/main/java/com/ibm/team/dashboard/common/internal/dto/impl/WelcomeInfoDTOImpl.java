package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.WelcomeInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Welcome Info DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.WelcomeInfoDTOImpl#getScopeItemId <em>Scope Item Id</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.WelcomeInfoDTOImpl#getScopeItemName <em>Scope Item Name</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.WelcomeInfoDTOImpl#getPermissions <em>Permissions</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WelcomeInfoDTOImpl extends EDataObjectImpl implements WelcomeInfoDTO {
	/**
	 * The bit field recording which features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getScopeItemId() <em>Scope Item Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScopeItemId()
	 * @generated
	 * @ordered
	 */
	protected static final String SCOPE_ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScopeItemId() <em>Scope Item Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScopeItemId()
	 * @generated
	 * @ordered
	 */
	protected String scopeItemId = SCOPE_ITEM_ID_EDEFAULT;

	/**
	 * The flag representing whether the Scope Item Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCOPE_ITEM_ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getScopeItemName() <em>Scope Item Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScopeItemName()
	 * @generated
	 * @ordered
	 */
	protected static final String SCOPE_ITEM_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScopeItemName() <em>Scope Item Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScopeItemName()
	 * @generated
	 * @ordered
	 */
	protected String scopeItemName = SCOPE_ITEM_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Scope Item Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCOPE_ITEM_NAME_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getPermissions() <em>Permissions</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPermissions()
	 * @generated
	 * @ordered
	 */
	protected PermissionsDTO permissions;

	/**
	 * The flag representing whether the Permissions reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PERMISSIONS_ESETFLAG = 1 << 2;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected WelcomeInfoDTOImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.WELCOME_INFO_DTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getScopeItemId() {
		return scopeItemId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setScopeItemId(String newScopeItemId) {
		String oldScopeItemId = scopeItemId;
		scopeItemId = newScopeItemId;
		boolean oldScopeItemIdESet = (ALL_FLAGS & SCOPE_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID, oldScopeItemId, scopeItemId, !oldScopeItemIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetScopeItemId() {
		String oldScopeItemId = scopeItemId;
		boolean oldScopeItemIdESet = (ALL_FLAGS & SCOPE_ITEM_ID_ESETFLAG) != 0;
		scopeItemId = SCOPE_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~SCOPE_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID, oldScopeItemId, SCOPE_ITEM_ID_EDEFAULT, oldScopeItemIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetScopeItemId() {
		return (ALL_FLAGS & SCOPE_ITEM_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getScopeItemName() {
		return scopeItemName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setScopeItemName(String newScopeItemName) {
		String oldScopeItemName = scopeItemName;
		scopeItemName = newScopeItemName;
		boolean oldScopeItemNameESet = (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_ITEM_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME, oldScopeItemName, scopeItemName, !oldScopeItemNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetScopeItemName() {
		String oldScopeItemName = scopeItemName;
		boolean oldScopeItemNameESet = (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
		scopeItemName = SCOPE_ITEM_NAME_EDEFAULT;
		ALL_FLAGS &= ~SCOPE_ITEM_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME, oldScopeItemName, SCOPE_ITEM_NAME_EDEFAULT, oldScopeItemNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetScopeItemName() {
		return (ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PermissionsDTO getPermissions() {
		if (permissions != null && ((EObject)permissions).eIsProxy()) {
			InternalEObject oldPermissions = (InternalEObject)permissions;
			permissions = (PermissionsDTO)eResolveProxy(oldPermissions);
			if (permissions != oldPermissions) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.WELCOME_INFO_DTO__PERMISSIONS, oldPermissions, permissions));
			}
		}
		return permissions;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PermissionsDTO basicGetPermissions() {
		return permissions;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPermissions(PermissionsDTO newPermissions) {
		PermissionsDTO oldPermissions = permissions;
		permissions = newPermissions;
		boolean oldPermissionsESet = (ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0;
		ALL_FLAGS |= PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.WELCOME_INFO_DTO__PERMISSIONS, oldPermissions, permissions, !oldPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPermissions() {
		PermissionsDTO oldPermissions = permissions;
		boolean oldPermissionsESet = (ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0;
		permissions = null;
		ALL_FLAGS &= ~PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.WELCOME_INFO_DTO__PERMISSIONS, oldPermissions, null, oldPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPermissions() {
		return (ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID:
				return getScopeItemId();
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME:
				return getScopeItemName();
			case DtoPackage.WELCOME_INFO_DTO__PERMISSIONS:
				if (resolve) return getPermissions();
				return basicGetPermissions();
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
		switch (featureID) {
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID:
				setScopeItemId((String)newValue);
				return;
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME:
				setScopeItemName((String)newValue);
				return;
			case DtoPackage.WELCOME_INFO_DTO__PERMISSIONS:
				setPermissions((PermissionsDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID:
				unsetScopeItemId();
				return;
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME:
				unsetScopeItemName();
				return;
			case DtoPackage.WELCOME_INFO_DTO__PERMISSIONS:
				unsetPermissions();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_ID:
				return isSetScopeItemId();
			case DtoPackage.WELCOME_INFO_DTO__SCOPE_ITEM_NAME:
				return isSetScopeItemName();
			case DtoPackage.WELCOME_INFO_DTO__PERMISSIONS:
				return isSetPermissions();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scopeItemId: ");
		if ((ALL_FLAGS & SCOPE_ITEM_ID_ESETFLAG) != 0) result.append(scopeItemId); else result.append("<unset>");
		result.append(", scopeItemName: ");
		if ((ALL_FLAGS & SCOPE_ITEM_NAME_ESETFLAG) != 0) result.append(scopeItemName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //WelcomeInfoDTOImpl
