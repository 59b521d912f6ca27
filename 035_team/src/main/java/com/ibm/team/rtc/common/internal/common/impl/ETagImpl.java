package com.ibm.team.rtc.common.internal.common.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.rtc.common.internal.common.CommonPackage;
import com.ibm.team.rtc.common.internal.common.ETag;
import com.ibm.team.rtc.common.internal.common.ETagHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>ETag</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ETagImpl extends SimpleItemImpl implements ETag {
	protected ETagImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return CommonPackage.Literals.ETAG;
	}

	/**
	 * <p>
	 * The flags representing which attributes have been set.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <p>
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_EDEFAULT = null;

	/**
	 * <p>
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected String type = TYPE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The Type flag.
	 * <!-- end-user-doc -->
	 */
	protected static final int TYPE_ESETFLAG = 1 << 11;

	/**
	 * <p>
	 * The default value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getProjectAreaId()
	 * @generated
	 * @ordered
	 */
	protected static final UUID PROJECT_AREA_ID_EDEFAULT = null;

	/**
	 * <p>
	 * The cached value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getProjectAreaId()
	 * @generated
	 * @ordered
	 */
	protected UUID projectAreaId = PROJECT_AREA_ID_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The ProjectAreaId flag.
	 * <!-- end-user-doc -->
	 */
	protected static final int PROJECT_AREA_ID_ESETFLAG = 1 << 12;

	/**
	 * <p>
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * <p>
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The Id flag.
	 * <!-- end-user-doc -->
	 */
	protected static final int ID_ESETFLAG = 1 << 13;

	/**
	 * <p>
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * <p>
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected String value = VALUE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The Value flag.
	 * <!-- end-user-doc -->
	 */
	protected static final int VALUE_ESETFLAG = 1 << 14;

	/**
	 * <p>
	 * The default value of the '{@link #getETagType() <em>ETag Type</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getETagType()
	 * @generated
	 * @ordered
	 */
	protected static final String ETAG_TYPE_EDEFAULT = "primary";

	/**
	 * <p>
	 * The cached value of the '{@link #getETagType() <em>ETag Type</em>}' attribute.
	 * </p>
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @see #getETagType()
	 * @generated
	 * @ordered
	 */
	protected String eTagType = ETAG_TYPE_EDEFAULT;

	/**
	 * <!-- begin-user-doc -->
	 * The ETagType flag.
	 * <!-- end-user-doc -->
	 */
	protected static final int ETAG_TYPE_ESETFLAG = 1 << 15;

	// Start accessors
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public String getType() {
		if (!isSetType())
			throw new IllegalStateException("Attempting to get unset feature: Type"); //$NON-NLS-1$
		return type;
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= (~TYPE_ESETFLAG);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean isSetType() {
		return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public UUID getProjectAreaId() {
		if (!isSetProjectAreaId())
			throw new IllegalStateException("Attempting to get unset feature: ProjectAreaId"); //$NON-NLS-1$
		return projectAreaId;
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void setProjectAreaId(UUID newProjectAreaId) {
		UUID oldProjectAreaId = projectAreaId;
		projectAreaId = newProjectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldProjectAreaId, projectAreaId, !oldProjectAreaIdESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void unsetProjectAreaId() {
		UUID oldProjectAreaId = projectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		projectAreaId = PROJECT_AREA_ID_EDEFAULT;
		ALL_FLAGS &= (~PROJECT_AREA_ID_ESETFLAG);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldProjectAreaId, PROJECT_AREA_ID_EDEFAULT, oldProjectAreaIdESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean isSetProjectAreaId() {
		return (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public String getId() {
		if (!isSetId())
			throw new IllegalStateException("Attempting to get unset feature: Id"); //$NON-NLS-1$
		return id;
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= (~ID_ESETFLAG);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public String getValue() {
		if (!isSetValue())
			throw new IllegalStateException("Attempting to get unset feature: Value"); //$NON-NLS-1$
		return value;
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void unsetValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= (~VALUE_ESETFLAG);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public String getETagType() {
		if (!isSetETagType())
			throw new IllegalStateException("Attempting to get unset feature: ETagType"); //$NON-NLS-1$
		return eTagType;
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void setETagType(String newETagType) {
		String oldETagType = eTagType;
		eTagType = newETagType;
		boolean oldETagTypeESet = (ALL_FLAGS & ETAG_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= ETAG_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldETagType, eTagType, !oldETagTypeESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void unsetETagType() {
		String oldETagType = eTagType;
		boolean oldETagTypeESet = (ALL_FLAGS & ETAG_TYPE_ESETFLAG) != 0;
		eTagType = ETAG_TYPE_EDEFAULT;
		ALL_FLAGS &= (~ETAG_TYPE_ESETFLAG);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldETagType, ETAG_TYPE_EDEFAULT, oldETagTypeESet));
	}
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean isSetETagType() {
		return (ALL_FLAGS & ETAG_TYPE_ESETFLAG) != 0;
	}

	// End accessors
	// Start generic getter
	private static final int EOFFSET_CORRECTION = CommonPackage.Literals.ETAG.getFeatureID(CommonPackage.Literals.ETAG__TYPE) - 18;
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return getType();
			case 19:
				return getProjectAreaId();
			case 20:
				return getId();
			case 21:
				return getValue();
			case 22:
				return getETagType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	// End generic getter
	// Start generic setter
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setType((String)newValue);
				return;
			case 19:
				setProjectAreaId((UUID)newValue);
				return;
			case 20:
				setId((String)newValue);
				return;
			case 21:
				setValue((String)newValue);
				return;
			case 22:
				setETagType((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	// End generic setter
	// Start generic unsetter
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetType();
				return;
			case 19:
				unsetProjectAreaId();
				return;
			case 20:
				unsetId();
				return;
			case 21:
				unsetValue();
				return;
			case 22:
				unsetETagType();
				return;
		}
		super.eUnset(featureID);
	}

	// End generic unsetter
	// Start generic isSet
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetType();
			case 19:
				return isSetProjectAreaId();
			case 20:
				return isSetId();
			case 21:
				return isSetValue();
			case 22:
				return isSetETagType();
		}
		return super.eIsSet(featureID);
	}

	// End generic isSet
	// Start generic featureID

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ETagHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ETag.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18:
					return 18 + EOFFSET_CORRECTION;
				case 19:
					return 19 + EOFFSET_CORRECTION;
				case 20:
					return 20 + EOFFSET_CORRECTION;
				case 21:
					return 21 + EOFFSET_CORRECTION;
				case 22:
					return 22 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	// End generic featureID

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 *
	 * @generated
	 */
    @Override
    public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			result.append(type);
		else
			result.append("<unset>");
		result.append(", projectAreaId: ");
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0)
			result.append(projectAreaId);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			result.append(value);
		else
			result.append("<unset>");
		result.append(", eTagType: ");
		if ((ALL_FLAGS & ETAG_TYPE_ESETFLAG) != 0)
			result.append(eTagType);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ETagImpl
