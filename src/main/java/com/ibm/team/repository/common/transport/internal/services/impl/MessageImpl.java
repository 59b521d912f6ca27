/*
 * Holds two nullable strings, the method and the interface, as EMF features of a message. Each
 * typed setter stores the value and, only when adapters are listening, sends a SET notification
 * carrying the old and new values. The reflective eGet, eSet, eUnset and eIsSet switch on the
 * ServicesPackage feature ids and route those ids to the typed accessors. Any other id goes to
 * EObjectImpl, and RequestImpl and ResponseImpl reach this class through their own super calls.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.transport.internal.services.Message;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A message of the services protocol: the interface and method it is about.
 */
public class MessageImpl extends EObjectImpl implements Message {

	protected String method = null;
	protected String interface_ = null;

	protected MessageImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.MESSAGE;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String newValue) {
		String oldValue = method;
		method = newValue;
		// The event is built only when eNotificationRequired reports listeners, so a plain set
		// allocates nothing; oldValue is captured before the assignment so listeners see both
		// values.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.MESSAGE__METHOD, oldValue, method));
	}

	public String getInterface() {
		return interface_;
	}

	public void setInterface(String newValue) {
		String oldValue = interface_;
		interface_ = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.MESSAGE__INTERFACE, oldValue, interface_));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.MESSAGE__METHOD:
				return getMethod();
			case ServicesPackage.MESSAGE__INTERFACE:
				return getInterface();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.MESSAGE__METHOD:
				// The cast runs before setMethod, so a value that is not a String throws
				// ClassCastException and leaves the field unchanged.
				setMethod((String)newValue);
				return;
			case ServicesPackage.MESSAGE__INTERFACE:
				setInterface((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.MESSAGE__METHOD:
				// Unsetting is setting null, so after setMethod(null) eIsSet reports false, the
				// same as if the method had never been set.
				setMethod(null);
				return;
			case ServicesPackage.MESSAGE__INTERFACE:
				setInterface(null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.MESSAGE__METHOD:
				return method != null;
			case ServicesPackage.MESSAGE__INTERFACE:
				return interface_ != null;
		}
		return super.eIsSet(featureID);
	}
}
