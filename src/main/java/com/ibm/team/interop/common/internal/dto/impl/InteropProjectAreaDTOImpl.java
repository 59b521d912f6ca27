package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Area DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropProjectAreaDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropProjectAreaDTOImpl#getItemId <em>Item Id</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.dto.impl.InteropProjectAreaDTOImpl#isConfigured <em>Configured</em>}</li>
 * </ul>
 * </p>
 *
 */
public class InteropProjectAreaDTOImpl extends VirtualImpl implements InteropProjectAreaDTO {
    /**
     * Bit flags recording which attributes are set, and the value of the Configured attribute.
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;
    /**
     * This is true if the Name attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 0;
    /**
     * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getItemId()
     * @generated
     * @ordered
     */
    protected static final String ITEM_ID_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getItemId()
     * @generated
     * @ordered
     */
    protected String itemId = ITEM_ID_EDEFAULT;
    /**
     * This is true if the Item Id attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int ITEM_ID_ESETFLAG = 1 << 1;
    /**
     * The default value of the '{@link #isConfigured() <em>Configured</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isConfigured()
     * @generated
     * @ordered
     */
    protected static final boolean CONFIGURED_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isConfigured() <em>Configured</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isConfigured()
     * @generated
     * @ordered
     */
    protected static final int CONFIGURED_EFLAG = 1 << 2;
    /**
     * This is true if the Configured attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int CONFIGURED_ESETFLAG = 1 << 3;

    /**
     * <!-- begin-user-doc -->
     * Offset between the feature ID of {@link com.ibm.team.interop.common.internal.dto.DtoPackage.Literals#INTEROP_PROJECT_AREA_DTO__NAME} and the local feature numbering (accounts for inheritance differences)
     * <!-- end-user-doc -->
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.INTEROP_PROJECT_AREA_DTO.getFeatureID(DtoPackage.Literals.INTEROP_PROJECT_AREA_DTO__NAME) - 0;

    /**
     * <!-- begin-user-doc -->
     * Construct a new {@link InteropProjectAreaDTOImpl ProjectAreaDTO} instance
     * <!-- end-user-doc -->
     */
    protected InteropProjectAreaDTOImpl() {
	    super();
    }
	
    /**
     * <!-- begin-user-doc -->
     * Return the EClass value that corresponds to this instance.
     * <!-- end-user-doc -->
     * @return {@link com.ibm.team.interop.common.internal.dto.DtoPackage.Literals#INTEROP_PROJECT_AREA_DTO}
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
		return DtoPackage.Literals.INTEROP_PROJECT_AREA_DTO;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
    public String getName() {
	    return name;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setName(String newName) {
	    String oldName = name;
	    name = newName;
	    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
	    ALL_FLAGS |= NAME_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetName() {
	    String oldName = name;
	    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
	    name = NAME_EDEFAULT;
	    ALL_FLAGS &= ~NAME_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetName() {
	    return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
    public String getItemId() {
	    return itemId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setItemId(String newItemId) {
	    String oldItemId = itemId;
	    itemId = newItemId;
	    boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	    ALL_FLAGS |= ITEM_ID_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldItemId, itemId, !oldItemIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetItemId() {
	    String oldItemId = itemId;
	    boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
	    itemId = ITEM_ID_EDEFAULT;
	    ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetItemId() {
	    return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isConfigured() {
	    return (ALL_FLAGS & CONFIGURED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setConfigured(boolean newConfigured) {
	    boolean oldConfigured = (ALL_FLAGS & CONFIGURED_EFLAG) != 0;
	    ALL_FLAGS = newConfigured ? ALL_FLAGS | CONFIGURED_EFLAG : ALL_FLAGS & ~CONFIGURED_EFLAG;
	    boolean oldConfiguredESet = (ALL_FLAGS & CONFIGURED_ESETFLAG) != 0;
	    ALL_FLAGS |= CONFIGURED_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldConfigured, newConfigured, !oldConfiguredESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetConfigured() {
	    boolean oldConfigured = (ALL_FLAGS & CONFIGURED_EFLAG) != 0;
	    boolean oldConfiguredESet = (ALL_FLAGS & CONFIGURED_ESETFLAG) != 0;
	    ALL_FLAGS &= ~CONFIGURED_EFLAG;
	    ALL_FLAGS &= ~CONFIGURED_ESETFLAG;
	    if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldConfigured, CONFIGURED_EDEFAULT, oldConfiguredESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetConfigured() {
	    return (ALL_FLAGS & CONFIGURED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
	    switch (featureID - EOFFSET_CORRECTION) {
		    case 0:
			    return getName();
		    case 1:
			    return getItemId();
		    case 2:
			    return isConfigured() ? Boolean.TRUE : Boolean.FALSE;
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
			    setName((String)newValue);
			    return;
		    case 1:
			    setItemId((String)newValue);
			    return;
		    case 2:
			    setConfigured(((Boolean)newValue).booleanValue());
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
			    unsetName();
			    return;
		    case 1:
			    unsetItemId();
			    return;
		    case 2:
			    unsetConfigured();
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
			    return isSetName();
		    case 1:
			    return isSetItemId();
		    case 2:
			    return isSetConfigured();
	    }
	    return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
	    if (baseClass == IInteropProjectAreaDTO.class) {
		    return -1;
	    }
	    if (baseClass == InteropProjectAreaDTO.class) {
		    switch (baseFeatureID - EOFFSET_CORRECTION) {
			    case 0:  return 0 + EOFFSET_CORRECTION;
			    case 1:  return 1 + EOFFSET_CORRECTION;
			    case 2:  return 2 + EOFFSET_CORRECTION;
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
	    if (eIsProxy())
		    return super.toString();

	    StringBuffer result = new StringBuffer(super.toString());
	    result.append(" (name: ");
	    if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
		    result.append(name);
	    else
		    result.append("<unset>");
	    result.append(", itemId: ");
	    if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0)
		    result.append(itemId);
	    else
		    result.append("<unset>");
	    result.append(", configured: ");
	    if ((ALL_FLAGS & CONFIGURED_ESETFLAG) != 0)
		    result.append((ALL_FLAGS & CONFIGURED_EFLAG) != 0);
	    else
		    result.append("<unset>");
	    result.append(')');
	    return result.toString();
    }
}
