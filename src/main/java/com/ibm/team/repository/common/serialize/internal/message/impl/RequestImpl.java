/*
 * Holds a request's interface and method strings and its list of TypedObject parameters. They are
 * reached through typed accessors and through eGet, eSet, eUnset and eIsSet, which switch on the
 * REQUEST__ feature IDs and pass any other ID to the superclass. Setters send a SET notification
 * only when a listener needs one, and the parameter list is built lazily on first use.
 */
package com.ibm.team.repository.common.serialize.internal.message.impl;

import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.Request;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

public class RequestImpl extends EObjectImpl implements Request {
	/**
	 * The default value of the '{@link #getInterface() <em>Interface</em>}' attribute.
	 * @see #getInterface()
	 */
	protected static final String INTERFACE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getInterface() <em>Interface</em>}' attribute.
	 * @see #getInterface()
	 */
	protected String interface_ = INTERFACE_EDEFAULT;

	/**
	 * The default value of the '{@link #getMethod() <em>Method</em>}' attribute.
	 * @see #getMethod()
	 */
	protected static final String METHOD_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMethod() <em>Method</em>}' attribute.
	 * @see #getMethod()
	 */
	protected String method = METHOD_EDEFAULT;

	/**
	 * The cached value of the '{@link #getParameters() <em>Parameters</em>}' reference list.
	 * @see #getParameters()
	 */
	protected EList parameters = null;

	/**
	 * Protected, so code outside this package and its subclasses gets instances from
	 * MessageFactoryImpl.createRequest.
	 */
	protected RequestImpl() {
		super();
	}

	protected EClass eStaticClass() {
		// The Request EClass orders its features interface, method, parameters, matching IDs 0, 1,
		// 2 used in the switches below.
		return MessagePackage.Literals.REQUEST;
	}

	public String getInterface() {
		return interface_;
	}

	public void setInterface(String newInterface) {
		// The old value is kept before assignment so the notification can carry both old and new
		// values.
		String oldInterface = interface_;
		interface_ = newInterface;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.REQUEST__INTERFACE, oldInterface, interface_));
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String newMethod) {
		String oldMethod = method;
		method = newMethod;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.REQUEST__METHOD, oldMethod, method));
	}

	public EList getParameters() {
		if (parameters == null) {
			// A non-containment list that resolves proxies on access; it is tagged with
			// REQUEST__PARAMETERS so its changes notify under that feature.
			parameters = new EObjectResolvingEList(TypedObject.class, this, MessagePackage.REQUEST__PARAMETERS);
		}
		return parameters;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MessagePackage.REQUEST__INTERFACE:
				return getInterface();
			case MessagePackage.REQUEST__METHOD:
				return getMethod();
			case MessagePackage.REQUEST__PARAMETERS:
				// Returns the live list, so reflective callers can change the parameters in place.
				return getParameters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MessagePackage.REQUEST__INTERFACE:
				setInterface((String)newValue);
				return;
			case MessagePackage.REQUEST__METHOD:
				setMethod((String)newValue);
				return;
			case MessagePackage.REQUEST__PARAMETERS:
				// Replaces the contents rather than merging: old entries are removed, then every
				// element of the given Collection is added; a value that is not a Collection fails
				// the cast.
				getParameters().clear();
				getParameters().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MessagePackage.REQUEST__INTERFACE:
				setInterface(INTERFACE_EDEFAULT);
				return;
			case MessagePackage.REQUEST__METHOD:
				setMethod(METHOD_EDEFAULT);
				return;
			case MessagePackage.REQUEST__PARAMETERS:
				// The list is emptied, not set to null, which is enough for eIsSet to report
				// false.
				getParameters().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MessagePackage.REQUEST__INTERFACE:
				// With a null default this is just a non-null test, so an empty string counts as
				// set.
				return INTERFACE_EDEFAULT == null ? interface_ != null : !INTERFACE_EDEFAULT.equals(interface_);
			case MessagePackage.REQUEST__METHOD:
				return METHOD_EDEFAULT == null ? method != null : !METHOD_EDEFAULT.equals(method);
			case MessagePackage.REQUEST__PARAMETERS:
				// A list never created and an empty list both count as unset.
				return parameters != null && !parameters.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass form, without field values.
		if (eIsProxy()) return super.toString();

		// Yields text like "... (interface: null, method: foo)"; parameters are not printed.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (interface: ");
		result.append(interface_);
		result.append(", method: ");
		result.append(method);
		result.append(')');
		return result.toString();
	}

} //RequestImpl
