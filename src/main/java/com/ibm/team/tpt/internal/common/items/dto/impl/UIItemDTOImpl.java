package com.ibm.team.tpt.internal.common.items.dto.impl;

import com.ibm.team.tpt.internal.common.items.dto.ItemsPackage;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>UI Item DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl#getLabel <em>Label</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl#getDefault <em>Default</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl#getItemId <em>Item Id</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class UIItemDTOImpl extends EObjectImpl implements UIItemDTO {
	/**
	 * The bit flags recording which attributes have been set.
	 * @generated NOT
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getLabel() <em>Label</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getLabel()
	 * @generated
	 * @ordered
	 */
	protected static final String LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getLabel()
	 * @generated
	 * @ordered
	 */
	protected String label = LABEL_EDEFAULT;
	/**
	 * The flag representing whether the Label attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int LABEL_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDefault() <em>Default</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDefault()
	 * @generated
	 * @ordered
	 */
	protected static final String DEFAULT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDefault() <em>Default</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDefault()
	 * @generated
	 * @ordered
	 */
	protected String default_ = DEFAULT_EDEFAULT;
	/**
	 * The flag representing whether the Default attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int DEFAULT_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getItemId()
	 * @generated
	 * @ordered
	 */
	protected static final String ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #getItemId()
	 * @generated
	 * @ordered
	 */
	protected String itemId = ITEM_ID_EDEFAULT;
	/**
	 * The flag representing whether the Item Id attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int ITEM_ID_ESETFLAG = 1 << 2;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected UIItemDTOImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ItemsPackage.Literals.UI_ITEM_DTO;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ItemsPackage.UI_ITEM_DTO__LABEL, oldLabel, label, !oldLabelESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ItemsPackage.UI_ITEM_DTO__LABEL, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetLabel() {
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getDefault() {
		return default_;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setDefault(String newDefault) {
		String oldDefault = default_;
		default_ = newDefault;
		boolean oldDefaultESet = (ALL_FLAGS & DEFAULT_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ItemsPackage.UI_ITEM_DTO__DEFAULT, oldDefault, default_, !oldDefaultESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetDefault() {
		String oldDefault = default_;
		boolean oldDefaultESet = (ALL_FLAGS & DEFAULT_ESETFLAG) != 0;
		default_ = DEFAULT_EDEFAULT;
		ALL_FLAGS &= ~DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ItemsPackage.UI_ITEM_DTO__DEFAULT, oldDefault, DEFAULT_EDEFAULT, oldDefaultESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetDefault() {
		if ((ALL_FLAGS & DEFAULT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Item Id</em>' attribute.
	 * @see #isSetItemId()
	 * @see #unsetItemId()
	 * @see #setItemId(String)
	 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#getUIItemDTO_ItemId()
	 * @model unsettable="true" required="true"
	 * @generated NOT
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setItemId(String newItemId) {
		String oldItemId = itemId;
		itemId = newItemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ItemsPackage.UI_ITEM_DTO__ITEM_ID, oldItemId, itemId, !oldItemIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetItemId() {
		String oldItemId = itemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemId = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ItemsPackage.UI_ITEM_DTO__ITEM_ID, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetItemId() {
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ItemsPackage.UI_ITEM_DTO__LABEL:
				return getLabel();
			case ItemsPackage.UI_ITEM_DTO__DEFAULT:
				return getDefault();
			case ItemsPackage.UI_ITEM_DTO__ITEM_ID:
				return getItemId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ItemsPackage.UI_ITEM_DTO__LABEL:
				setLabel((String)newValue);
				return;
			case ItemsPackage.UI_ITEM_DTO__DEFAULT:
				setDefault((String)newValue);
				return;
			case ItemsPackage.UI_ITEM_DTO__ITEM_ID:
				setItemId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ItemsPackage.UI_ITEM_DTO__LABEL:
				unsetLabel();
				return;
			case ItemsPackage.UI_ITEM_DTO__DEFAULT:
				unsetDefault();
				return;
			case ItemsPackage.UI_ITEM_DTO__ITEM_ID:
				unsetItemId();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ItemsPackage.UI_ITEM_DTO__LABEL:
				return isSetLabel();
			case ItemsPackage.UI_ITEM_DTO__DEFAULT:
				return isSetDefault();
			case ItemsPackage.UI_ITEM_DTO__ITEM_ID:
				return isSetItemId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @override
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label);
		else result.append("<unset>");
		result.append(", default: ");
		if ((ALL_FLAGS & DEFAULT_ESETFLAG) != 0) result.append(default_);
		else result.append("<unset>");
		result.append(", itemId: ");
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UIItemDTOImpl
