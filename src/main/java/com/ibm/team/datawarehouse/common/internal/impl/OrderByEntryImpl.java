package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.OrderByKind;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Order By Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.OrderByEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.OrderByEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class OrderByEntryImpl extends EObjectImpl implements BasicEMap.Entry{
	/**
	 * The flags representing which features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getTypedKey() <em>Key</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTypedKey()
	 * @generated
	 * @ordered
	 */
	protected IFieldDescriptor key;

	/**
	 * The flag representing whether the Key reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int KEY_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTypedValue()
	 * @generated
	 * @ordered
	 */
	protected static final OrderByKind VALUE_EDEFAULT = OrderByKind.NONE_LITERAL;

	/**
	 * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTypedValue()
	 * @generated
	 * @ordered
	 */
	protected OrderByKind value = VALUE_EDEFAULT;

	/**
	 * The flag representing whether the Value attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int VALUE_ESETFLAG = 1 << 1;

	protected OrderByEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.ORDER_BY_ENTRY;
	}

	public IFieldDescriptor getTypedKey() {
		if (key != null && ((EObject)key).eIsProxy()) {
			InternalEObject oldKey = (InternalEObject)key;
			key = (IFieldDescriptor)eResolveProxy(oldKey);
			if (key != oldKey) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldKey, key));
			}
		}
		return key;
	}

	public IFieldDescriptor basicGetTypedKey() {
		return key;
	}

	public void setTypedKey(IFieldDescriptor newKey) {
		IFieldDescriptor oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
	}

	public void unsetTypedKey() {
		IFieldDescriptor oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = null;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldKey, null, oldKeyESet));
	}

	public boolean isSetTypedKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	public OrderByKind getTypedValue() {
		return value;
	}

	public void setTypedValue(OrderByKind newValue) {
		OrderByKind oldValue = value;
		value = newValue == null ? VALUE_EDEFAULT : newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value, !oldValueESet));
	}

	public void unsetTypedValue() {
		OrderByKind oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetTypedValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getTypedKey();
				return basicGetTypedKey();
			case 1:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTypedKey((IFieldDescriptor)newValue);
				return;
			case 1:
				setTypedValue((OrderByKind)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTypedKey();
				return;
			case 1:
				unsetTypedValue();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTypedKey();
			case 1:
				return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}


	/**
	 * Cached hash code of the key; -1 until it is first computed.
	 */
	protected int hash = -1;


	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}


	public void setHash(int hash) {
		this.hash = hash;
	}


	public Object getKey() {
		return getTypedKey();
	}


	public void setKey(Object key) {
		setTypedKey((IFieldDescriptor)key);
	}


	public Object getValue() {
		return getTypedValue();
	}


	public Object setValue(Object value) {
		Object oldTypedValue = getValue();
		setTypedValue((OrderByKind)value);
		return oldTypedValue;
	}


	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

} //OrderByEntryImpl
