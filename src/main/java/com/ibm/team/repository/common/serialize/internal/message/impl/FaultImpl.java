/*
 * Holds a fault's type, message and data as an EMF object whose three attributes can be read and
 * written either through typed getters and setters or through the generic eGet, eSet, eUnset and
 * eIsSet, keyed by MessagePackage feature ids. Each setter stores the new value and then, only if
 * something listens, sends a SET notification carrying the old and new values.
 */
package com.ibm.team.repository.common.serialize.internal.message.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.serialize.internal.message.Fault;
import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;

/**
 * A fault of the message model: the type and message of a failure, and its data.
 */
public class FaultImpl extends EObjectImpl implements Fault {

	protected String type = null;

	protected String message = null;

	protected Object data = null;

	protected FaultImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return MessagePackage.Literals.FAULT;
	}

	public String getType() {
		return type;
	}

	public void setType(String newType) {
		String oldType = type;
		type = newType;
		// The old value is kept before assignment so the notification can report both, and the
		// check skips building a notification when no adapter would receive it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.FAULT__TYPE, oldType, type));
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newMessage) {
		String oldMessage = message;
		message = newMessage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.FAULT__MESSAGE, oldMessage, message));
	}

	public Object getData() {
		return data;
	}

	public void setData(Object newData) {
		Object oldData = data;
		data = newData;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MessagePackage.FAULT__DATA, oldData, data));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MessagePackage.FAULT__TYPE:
				return getType();
			case MessagePackage.FAULT__MESSAGE:
				return getMessage();
			case MessagePackage.FAULT__DATA:
				return getData();
		}
		// Feature ids other than the three fault attributes go on to EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MessagePackage.FAULT__TYPE:
				// The cast throws ClassCastException if a non-String value is given for the type
				// or message.
				setType((String)newValue);
				return;
			case MessagePackage.FAULT__MESSAGE:
				setMessage((String)newValue);
				return;
			case MessagePackage.FAULT__DATA:
				setData(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MessagePackage.FAULT__TYPE:
				// Unsetting resets to null, the default, so eIsSet then reports false.
				setType(null);
				return;
			case MessagePackage.FAULT__MESSAGE:
				setMessage(null);
				return;
			case MessagePackage.FAULT__DATA:
				setData(null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MessagePackage.FAULT__TYPE:
				// An attribute counts as set exactly when it is non-null, so setting it to null
				// makes it look unset.
				return type != null;
			case MessagePackage.FAULT__MESSAGE:
				return message != null;
			case MessagePackage.FAULT__DATA:
				return data != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only its base form, without the attribute values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: "); //$NON-NLS-1$
		result.append(type);
		result.append(", message: "); //$NON-NLS-1$
		result.append(message);
		result.append(", data: "); //$NON-NLS-1$
		result.append(data);
		result.append(')');
		return result.toString();
	}
}
