/*
 * Stores the DataArgType that every data argument carries. It exposes it through typed accessors
 * and through the reflective feature-id methods, which subclasses extend and fall back to for ids
 * they don't handle. A change sends a SET notification when listeners require one.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * The base of the data arguments of a message: their type.
 */
public abstract class DataArgImpl extends EObjectImpl implements DataArg {

	protected static final DataArgType TYPE_EDEFAULT = DataArgType.VOID_LITERAL;
	protected DataArgType type = TYPE_EDEFAULT;

	protected DataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.DATA_ARG;
	}

	public DataArgType getType() {
		return type;
	}

	public void setType(DataArgType newValue) {
		DataArgType oldValue = type;
		// Null is never stored: it becomes VOID_LITERAL, so getType never returns null, and the
		// notification carries the stored value rather than the null passed in.
		type = newValue == null ? TYPE_EDEFAULT : newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.DATA_ARG__TYPE, oldValue, type));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.DATA_ARG__TYPE:
				return getType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.DATA_ARG__TYPE:
				setType((DataArgType)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.DATA_ARG__TYPE:
				// Unsetting restores the default rather than null, matching how setType treats
				// null.
				setType(TYPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.DATA_ARG__TYPE:
				// Compared by identity with the default, so a type explicitly set to VOID_LITERAL
				// reads as unset, exactly as after eUnset.
				return type != TYPE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}
}
