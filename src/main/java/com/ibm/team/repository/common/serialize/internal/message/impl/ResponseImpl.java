/*
 * Holds a response's result TypedObject and its Fault as two single, non-containment references.
 * Typed accessors and reflective dispatch work on the RESPONSE__ feature IDs. Getters resolve a
 * stored proxy in place when read and send a RESOLVE notification if the object changed, while the
 * basicGet variants return the field untouched. The two references are set independently, and
 * nothing here stops both from being present.
 */
package com.ibm.team.repository.common.serialize.internal.message.impl;

import com.ibm.team.repository.common.serialize.internal.message.Fault;
import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.Response;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ResponseImpl extends EObjectImpl implements Response {
	/**
	 * The cached value of the '{@link #getResult() <em>Result</em>}' reference.
	 * @see #getResult()
	 */
	protected TypedObject result = null;

	/**
	 * The cached value of the '{@link #getFault() <em>Fault</em>}' reference.
	 * @see #getFault()
	 */
	protected Fault fault = null;

	/**
	 * Protected, so code outside this package and its subclasses gets instances from
	 * MessageFactoryImpl.createResponse.
	 */
	protected ResponseImpl() {
		super();
	}

	protected EClass eStaticClass() {
		// The Response EClass orders result before fault, matching IDs 0 and 1.
		return MessagePackage.Literals.RESPONSE;
	}

	public TypedObject getResult() {
		// Resolution runs only while the stored value is still a proxy; the resolved object
		// overwrites the field, so later calls skip this.
		if (result != null && result.eIsProxy()) {
			InternalEObject oldResult = (InternalEObject)result;
			result = (TypedObject)eResolveProxy(oldResult);
			// When the proxy cannot be resolved the same object comes back, so no notification is
			// sent and the proxy is returned.
			if (result != oldResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, MessagePackage.RESPONSE__RESULT, oldResult, result));
			}
		}
		return result;
	}

	/**
	 * Skips proxy resolution and notification; eGet uses it when resolve is false.
	 */
	public TypedObject basicGetResult() {
		return result;
	}

	public void setResult(TypedObject newResult) {
		TypedObject oldResult = result;
		result = newResult;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.RESPONSE__RESULT, oldResult, result));
	}

	public Fault getFault() {
		if (fault != null && fault.eIsProxy()) {
			InternalEObject oldFault = (InternalEObject)fault;
			fault = (Fault)eResolveProxy(oldFault);
			if (fault != oldFault) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, MessagePackage.RESPONSE__FAULT, oldFault, fault));
			}
		}
		return fault;
	}

	public Fault basicGetFault() {
		return fault;
	}

	public void setFault(Fault newFault) {
		Fault oldFault = fault;
		fault = newFault;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.RESPONSE__FAULT, oldFault, fault));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MessagePackage.RESPONSE__RESULT:
				// The resolve flag picks between the resolving getter and the raw field.
				if (resolve) return getResult();
				return basicGetResult();
			case MessagePackage.RESPONSE__FAULT:
				if (resolve) return getFault();
				return basicGetFault();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MessagePackage.RESPONSE__RESULT:
				setResult((TypedObject)newValue);
				return;
			case MessagePackage.RESPONSE__FAULT:
				setFault((Fault)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MessagePackage.RESPONSE__RESULT:
				// Unsetting is the same as setting null, so it also sends a SET notification when
				// one is needed.
				setResult((TypedObject)null);
				return;
			case MessagePackage.RESPONSE__FAULT:
				setFault((Fault)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MessagePackage.RESPONSE__RESULT:
				// Only null counts as unset; an unresolved proxy in the field counts as set.
				return result != null;
			case MessagePackage.RESPONSE__FAULT:
				return fault != null;
		}
		return super.eIsSet(featureID);
	}

} //ResponseImpl
