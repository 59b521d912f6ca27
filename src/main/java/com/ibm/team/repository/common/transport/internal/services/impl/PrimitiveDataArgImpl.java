/*
 * Stores one string value as a single EMF attribute. Its setter notifies listeners, and the
 * reflective accessors are keyed by PRIMITIVE_DATA_ARG__VALUE. getValue_2 reads the same field
 * through getValue.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument holding one primitive value as a string.
 */
public class PrimitiveDataArgImpl extends DataArgImpl implements PrimitiveDataArg {

	/**
	 * Null means unset: eIsSet tests this field, and eUnset writes null into it through setValue.
	 */
	protected String value = null;

	protected PrimitiveDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.PRIMITIVE_DATA_ARG;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		// The old value is captured before the write, so the notification reports the change from
		// the old string to the new one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.PRIMITIVE_DATA_ARG__VALUE, oldValue, value));
	}

	/**
	 * This delegates to getValue and so always returns the same string; the reflective switches
	 * below have no feature id for it.
	 */
	public String getValue_2() {
		return getValue();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_DATA_ARG__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_DATA_ARG__VALUE:
				// A value that is not a String fails this cast with ClassCastException before
				// setValue runs.
				setValue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_DATA_ARG__VALUE:
				setValue(null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.PRIMITIVE_DATA_ARG__VALUE:
				return value != null;
		}
		return super.eIsSet(featureID);
	}
}
