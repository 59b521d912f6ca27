/*
 * Holds one model object as a single non-containment reference that may be a proxy. getValue
 * resolves a proxy on read, stores the result and sends a RESOLVE notification. basicGetValue
 * returns the stored reference untouched. The reflective methods map the value feature to these
 * accessors and defer other ids to DataArgImpl.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument holding one model object.
 */
public class ComplexDataArgImpl extends DataArgImpl implements ComplexDataArg {

	protected EObject value = null;

	protected ComplexDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.COMPLEX_DATA_ARG;
	}

	public EObject getValue() {
		// Resolution is tried only for a proxy; if eResolveProxy hands back the same proxy because
		// it cannot be resolved, nothing is sent and the proxy is returned.
		if (value != null && value.eIsProxy()) {
			InternalEObject oldValue = (InternalEObject)value;
			value = eResolveProxy(oldValue);
			if (value != oldValue) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ServicesPackage.COMPLEX_DATA_ARG__VALUE, oldValue, value));
			}
		}
		return value;
	}

	public EObject basicGetValue() {
		return value;
	}

	public void setValue(EObject newValue) {
		EObject oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.COMPLEX_DATA_ARG__VALUE, oldValue, value));
	}

	/**
	 * Gives the same result as getValue, proxy resolution included.
	 */
	public EObject getValue_2() {
		return getValue();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_DATA_ARG__VALUE:
				// With resolve false the stored reference is returned as is, so a caller can see
				// an unresolved proxy.
				if (resolve) return getValue();
				return basicGetValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_DATA_ARG__VALUE:
				setValue((EObject)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_DATA_ARG__VALUE:
				setValue((EObject)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.COMPLEX_DATA_ARG__VALUE:
				// Reads the field directly, so an unresolved proxy still counts as set.
				return value != null;
		}
		return super.eIsSet(featureID);
	}
}
