/*
 * Adds one contained DataArg, the return value, to the message and keeps EMF's containment link in
 * step on both sides. setReturnValue detaches the old child and attaches the new one through
 * eInverseRemove and eInverseAdd. It gathers their notifications in one chain and dispatches that
 * chain once. basicSetReturnValue only swaps the field and adds its own notification, and
 * eInverseRemove calls it when the child side leaves.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.Response;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A response: the value a called method returned.
 */
public class ResponseImpl extends MessageImpl implements Response {

	/**
	 * Null when no value is held; eIsSet reports set exactly when this is not null.
	 */
	protected DataArg returnValue = null;

	protected ResponseImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.RESPONSE;
	}

	public DataArg getReturnValue() {
		return returnValue;
	}

	/**
	 * Leaves the container links alone, so callers must update them. It returns the chain, or
	 * starts one from its own notification when msgs is null, so the caller chooses when to
	 * dispatch.
	 */
	public NotificationChain basicSetReturnValue(DataArg newValue, NotificationChain msgs) {
		DataArg oldValue = returnValue;
		returnValue = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ServicesPackage.RESPONSE__RETURN_VALUE, oldValue, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setReturnValue(DataArg newValue) {
		// Setting the same object skips all link work, yet a touch notification whose old and new
		// values are equal still goes out when anyone listens.
		if (newValue != returnValue) {
			NotificationChain msgs = null;
			if (returnValue != null)
				msgs = ((InternalEObject)returnValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ServicesPackage.RESPONSE__RETURN_VALUE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ServicesPackage.RESPONSE__RETURN_VALUE, null, msgs);
			// The field is written after both link steps, so their notifications and this one are
			// all in msgs and go out in a single dispatch.
			msgs = basicSetReturnValue(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.RESPONSE__RETURN_VALUE, newValue, newValue));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ServicesPackage.RESPONSE__RETURN_VALUE:
				// Reached when the child leaves for another container; only this side's field is
				// cleared, because the child is already handling its own side.
				return basicSetReturnValue(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.RESPONSE__RETURN_VALUE:
				return getReturnValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.RESPONSE__RETURN_VALUE:
				setReturnValue((DataArg)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.RESPONSE__RETURN_VALUE:
				// Unsetting goes through the full setter, so the old child is detached and
				// listeners hear a SET to null.
				setReturnValue((DataArg)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.RESPONSE__RETURN_VALUE:
				return returnValue != null;
		}
		return super.eIsSet(featureID);
	}
}
