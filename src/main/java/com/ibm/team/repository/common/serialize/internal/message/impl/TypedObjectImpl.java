package com.ibm.team.repository.common.serialize.internal.message.impl;

import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TypedObjectImpl extends EObjectImpl implements TypedObject {
	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected static final Object VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValue()
	 * @generated
	 * @ordered
	 */
	protected Object value = VALUE_EDEFAULT;

	/**
	 * The default value of the '{@link #getValueClass() <em>Value Class</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValueClass()
	 * @generated
	 * @ordered
	 */
	protected static final String VALUE_CLASS_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValueClass() <em>Value Class</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValueClass()
	 * @generated
	 * @ordered
	 */
	protected String valueClass = VALUE_CLASS_EDEFAULT;

	protected TypedObjectImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return MessagePackage.Literals.TYPED_OBJECT;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.TYPED_OBJECT__VALUE, oldValue,
					value));
	}

	public String getValueClass() {
		return valueClass;
	}

	public void setValueClass(String newValueClass) {
		String oldValueClass = valueClass;
		valueClass = newValueClass;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.TYPED_OBJECT__VALUE_CLASS,
					oldValueClass, valueClass));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MessagePackage.TYPED_OBJECT__VALUE:
				return getValue();
			case MessagePackage.TYPED_OBJECT__VALUE_CLASS:
				return getValueClass();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MessagePackage.TYPED_OBJECT__VALUE:
				setValue(newValue);
				return;
			case MessagePackage.TYPED_OBJECT__VALUE_CLASS:
				setValueClass((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MessagePackage.TYPED_OBJECT__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
			case MessagePackage.TYPED_OBJECT__VALUE_CLASS:
				setValueClass(VALUE_CLASS_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MessagePackage.TYPED_OBJECT__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
			case MessagePackage.TYPED_OBJECT__VALUE_CLASS:
				return VALUE_CLASS_EDEFAULT == null ? valueClass != null
						: !VALUE_CLASS_EDEFAULT.equals(valueClass);
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		result.append(value);
		result.append(", valueClass: ");
		result.append(valueClass);
		result.append(')');
		return result.toString();
	}

} //TypedObjectImpl
