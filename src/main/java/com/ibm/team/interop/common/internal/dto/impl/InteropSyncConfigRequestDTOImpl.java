package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Sync Config Request DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropSyncConfigRequestDTOImpl#getProjectAreaName <em>Project Area Name</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropSyncConfigRequestDTOImpl#getExternalConnectionName <em>External Connection Name</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropSyncConfigRequestDTOImpl#getExternalManagerInfo <em>External Manager Info</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropSyncConfigRequestDTOImpl#getItemManagerId <em>Item Manager Id</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropSyncConfigRequestDTOImpl#getConnectorUserId <em>Connector User Id</em>}</li>
 * </ul>
 * </p>
 *
 */
public class InteropSyncConfigRequestDTOImpl extends VirtualImpl implements InteropSyncConfigRequestDTO{
    /**
	 * Bit flags recording which features are set.
     */
	protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getProjectAreaName()
     * @generated
     * @ordered
     */
    protected static final String PROJECT_AREA_NAME_EDEFAULT = null;
    /**
	 * The cached value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getProjectAreaName()
     * @generated
     * @ordered
     */
    protected String projectAreaName = PROJECT_AREA_NAME_EDEFAULT;
    /**
	 * This is true if the Project Area Name attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int PROJECT_AREA_NAME_ESETFLAG = 1 << 0;
    /**
	 * The default value of the '{@link #getExternalConnectionName() <em>External Connection Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getExternalConnectionName()
     * @generated
     * @ordered
     */
	protected static final String EXTERNAL_CONNECTION_NAME_EDEFAULT = null;
    /**
	 * The cached value of the '{@link #getExternalConnectionName() <em>External Connection Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getExternalConnectionName()
     * @generated
     * @ordered
     */
	protected String externalConnectionName = EXTERNAL_CONNECTION_NAME_EDEFAULT;
    /**
	 * This is true if the External Connection Name attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int EXTERNAL_CONNECTION_NAME_ESETFLAG = 1 << 1;
    /**
	 * The cached value of the '{@link #getExternalManagerInfo() <em>External Manager Info</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getExternalManagerInfo()
     * @generated
     * @ordered
     */
	protected IManagerInfoDTO externalManagerInfo;
    /**
	 * This is true if the External Manager Info containment reference has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int EXTERNAL_MANAGER_INFO_ESETFLAG = 1 << 2;
    /**
	 * The default value of the '{@link #getItemManagerId() <em>Item Manager Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getItemManagerId()
     * @generated
     * @ordered
     */
	protected static final String ITEM_MANAGER_ID_EDEFAULT = null;
    /**
	 * The cached value of the '{@link #getItemManagerId() <em>Item Manager Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getItemManagerId()
     * @generated
     * @ordered
     */
	protected String itemManagerId = ITEM_MANAGER_ID_EDEFAULT;
    /**
	 * This is true if the Item Manager Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int ITEM_MANAGER_ID_ESETFLAG = 1 << 3;
    /**
	 * The default value of the '{@link #getConnectorUserId() <em>Connector User Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getConnectorUserId()
     * @generated
     * @ordered
     */
	protected static final String CONNECTOR_USER_ID_EDEFAULT = null;
    /**
	 * The cached value of the '{@link #getConnectorUserId() <em>Connector User Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getConnectorUserId()
     * @generated
     * @ordered
     */
	protected String connectorUserId = CONNECTOR_USER_ID_EDEFAULT;
    /**
	 * This is true if the Connector User Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int CONNECTOR_USER_ID_ESETFLAG = 1 << 4;
    /**
     * <!-- begin-user-doc -->
	 * Offset between the feature ID of {@link com.ibm.team.interop.common.internal.dto.DtoPackage.Literals#INTEROP_SYNC_CONFIG_REQUEST_DTO__PROJECT_AREA_NAME} and the local feature numbering (accounts for inheritance differences)
     * <!-- end-user-doc -->
     */
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.INTEROP_SYNC_CONFIG_REQUEST_DTO.getFeatureID(DtoPackage.Literals.INTEROP_SYNC_CONFIG_REQUEST_DTO__PROJECT_AREA_NAME) - 0;

    /**
     * <!-- begin-user-doc -->
	 * Construct a new {@link InteropSyncConfigRequestDTOImpl SyncConfigRequestDTO} instance
     * <!-- end-user-doc -->
     */
	protected InteropSyncConfigRequestDTOImpl() {
	    super();
    }
	
    /**
     * <!-- begin-user-doc -->
     * Return the EClass value that corresponds to this instance.
     * <!-- end-user-doc -->
	 * @return {@link com.ibm.team.interop.common.internal.dto.DtoPackage.Literals#INTEROP_SYNC_CONFIG_REQUEST_DTO}
     * @generated
     */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.INTEROP_SYNC_CONFIG_REQUEST_DTO;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public String getProjectAreaName() {
	    return projectAreaName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void setProjectAreaName(String newProjectAreaName) {
		String oldProjectAreaName = projectAreaName;
		projectAreaName = newProjectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_NAME_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldProjectAreaName, projectAreaName, !oldProjectAreaNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void unsetProjectAreaName() {
		String oldProjectAreaName = projectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		projectAreaName = PROJECT_AREA_NAME_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_NAME_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldProjectAreaName, PROJECT_AREA_NAME_EDEFAULT, oldProjectAreaNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetProjectAreaName() {
		return (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public String getExternalConnectionName() {
	    return externalConnectionName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void setExternalConnectionName(String newExternalConnectionName) {
		String oldExternalConnectionName = externalConnectionName;
		externalConnectionName = newExternalConnectionName;
		boolean oldExternalConnectionNameESet = (ALL_FLAGS & EXTERNAL_CONNECTION_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_CONNECTION_NAME_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldExternalConnectionName, externalConnectionName, !oldExternalConnectionNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void unsetExternalConnectionName() {
		String oldExternalConnectionName = externalConnectionName;
		boolean oldExternalConnectionNameESet = (ALL_FLAGS & EXTERNAL_CONNECTION_NAME_ESETFLAG) != 0;
		externalConnectionName = EXTERNAL_CONNECTION_NAME_EDEFAULT;
		ALL_FLAGS &= ~EXTERNAL_CONNECTION_NAME_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldExternalConnectionName, EXTERNAL_CONNECTION_NAME_EDEFAULT, oldExternalConnectionNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetExternalConnectionName() {
		return (ALL_FLAGS & EXTERNAL_CONNECTION_NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public IManagerInfoDTO getExternalManagerInfo() {
	    return externalManagerInfo;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public NotificationChain basicSetExternalManagerInfo(IManagerInfoDTO newExternalManagerInfo, NotificationChain msgs) {
		NotificationChain chain = msgs;
		IManagerInfoDTO oldExternalManagerInfo = externalManagerInfo;
		externalManagerInfo = newExternalManagerInfo;
		boolean oldExternalManagerInfoESet = (ALL_FLAGS & EXTERNAL_MANAGER_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_MANAGER_INFO_ESETFLAG;
	    if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldExternalManagerInfo, newExternalManagerInfo, !oldExternalManagerInfoESet);
			if (chain == null)
				chain = notification;
			else
				chain.add(notification);
		}
		return chain;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public void setExternalManagerInfo(IManagerInfoDTO newExternalManagerInfo) {
		if (newExternalManagerInfo != externalManagerInfo) {
			NotificationChain msgs = null;
			if (externalManagerInfo != null)
				msgs = ((InternalEObject)externalManagerInfo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			if (newExternalManagerInfo != null)
				msgs = ((InternalEObject)newExternalManagerInfo).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetExternalManagerInfo(newExternalManagerInfo, msgs);
			if (msgs != null) msgs.dispatch();
		}
	    else {
			boolean oldExternalManagerInfoESet = (ALL_FLAGS & EXTERNAL_MANAGER_INFO_ESETFLAG) != 0;
			ALL_FLAGS |= EXTERNAL_MANAGER_INFO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newExternalManagerInfo, newExternalManagerInfo, !oldExternalManagerInfoESet));
		}
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public NotificationChain basicUnsetExternalManagerInfo(NotificationChain msgs) {
		NotificationChain chain = msgs;
		IManagerInfoDTO oldExternalManagerInfo = externalManagerInfo;
		externalManagerInfo = null;
		boolean oldExternalManagerInfoESet = (ALL_FLAGS & EXTERNAL_MANAGER_INFO_ESETFLAG) != 0;
		ALL_FLAGS &= ~EXTERNAL_MANAGER_INFO_ESETFLAG;
	    if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldExternalManagerInfo, null, oldExternalManagerInfoESet);
			if (chain == null)
				chain = notification;
			else
				chain.add(notification);
		}
		return chain;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void unsetExternalManagerInfo() {
		if (externalManagerInfo != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)externalManagerInfo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetExternalManagerInfo(msgs);
			if (msgs != null) msgs.dispatch();
		}
	    else {
			boolean oldExternalManagerInfoESet = (ALL_FLAGS & EXTERNAL_MANAGER_INFO_ESETFLAG) != 0;
			ALL_FLAGS &= ~EXTERNAL_MANAGER_INFO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldExternalManagerInfoESet));
		}
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetExternalManagerInfo() {
		return (ALL_FLAGS & EXTERNAL_MANAGER_INFO_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public String getItemManagerId() {
	    return itemManagerId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void setItemManagerId(String newItemManagerId) {
		String oldItemManagerId = itemManagerId;
		itemManagerId = newItemManagerId;
		boolean oldItemManagerIdESet = (ALL_FLAGS & ITEM_MANAGER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_MANAGER_ID_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldItemManagerId, itemManagerId, !oldItemManagerIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void unsetItemManagerId() {
		String oldItemManagerId = itemManagerId;
		boolean oldItemManagerIdESet = (ALL_FLAGS & ITEM_MANAGER_ID_ESETFLAG) != 0;
		itemManagerId = ITEM_MANAGER_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_MANAGER_ID_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldItemManagerId, ITEM_MANAGER_ID_EDEFAULT, oldItemManagerIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetItemManagerId() {
		return (ALL_FLAGS & ITEM_MANAGER_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public String getConnectorUserId() {
	    return connectorUserId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void setConnectorUserId(String newConnectorUserId) {
		String oldConnectorUserId = connectorUserId;
		connectorUserId = newConnectorUserId;
		boolean oldConnectorUserIdESet = (ALL_FLAGS & CONNECTOR_USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= CONNECTOR_USER_ID_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldConnectorUserId, connectorUserId, !oldConnectorUserIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public void unsetConnectorUserId() {
		String oldConnectorUserId = connectorUserId;
		boolean oldConnectorUserIdESet = (ALL_FLAGS & CONNECTOR_USER_ID_ESETFLAG) != 0;
		connectorUserId = CONNECTOR_USER_ID_EDEFAULT;
		ALL_FLAGS &= ~CONNECTOR_USER_ID_ESETFLAG;
	    if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldConnectorUserId, CONNECTOR_USER_ID_EDEFAULT, oldConnectorUserIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	public boolean isSetConnectorUserId() {
		return (ALL_FLAGS & CONNECTOR_USER_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
            case 2:
				return basicUnsetExternalManagerInfo(msgs);
        }
		return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getProjectAreaName();
			case 1:
				return getExternalConnectionName();
			case 2:
				return getExternalManagerInfo();
			case 3:
				return getItemManagerId();
			case 4:
				return getConnectorUserId();
		}
		return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setProjectAreaName((String)newValue);
				return;
			case 1:
				setExternalConnectionName((String)newValue);
				return;
			case 2:
				setExternalManagerInfo((IManagerInfoDTO)newValue);
				return;
			case 3:
				setItemManagerId((String)newValue);
				return;
			case 4:
				setConnectorUserId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetProjectAreaName();
				return;
			case 1:
				unsetExternalConnectionName();
				return;
			case 2:
				unsetExternalManagerInfo();
				return;
			case 3:
				unsetItemManagerId();
				return;
			case 4:
				unsetConnectorUserId();
				return;
		}
		super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetProjectAreaName();
			case 1:
				return isSetExternalConnectionName();
			case 2:
				return isSetExternalManagerInfo();
			case 3:
				return isSetItemManagerId();
			case 4:
				return isSetConnectorUserId();
		}
		return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == InteropSyncConfigRequestDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0:  return 0 + EOFFSET_CORRECTION;
				case 1:  return 1 + EOFFSET_CORRECTION;
				case 2:  return 2 + EOFFSET_CORRECTION;
				case 3:  return 3 + EOFFSET_CORRECTION;
				case 4:  return 4 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (projectAreaName: ");
		if ((ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0) result.append(projectAreaName); else result.append("<unset>");
		result.append(", externalConnectionName: ");
		if ((ALL_FLAGS & EXTERNAL_CONNECTION_NAME_ESETFLAG) != 0) result.append(externalConnectionName); else result.append("<unset>");
		result.append(", itemManagerId: ");
		if ((ALL_FLAGS & ITEM_MANAGER_ID_ESETFLAG) != 0) result.append(itemManagerId); else result.append("<unset>");
		result.append(", connectorUserId: ");
		if ((ALL_FLAGS & CONNECTOR_USER_ID_ESETFLAG) != 0) result.append(connectorUserId); else result.append("<unset>");
		result.append(')');
		return result.toString();
    }
}
