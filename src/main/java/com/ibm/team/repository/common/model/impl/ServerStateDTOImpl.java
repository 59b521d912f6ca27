/*
 * Holds two optional text values for the metamodel's server-state class, a state id and the
 * message of the last state change. For each value it tracks, apart from the value itself, whether
 * it was set. Typed setters and unsetters change the field, flip that feature's bit in eSetFlags
 * and, when listeners are attached, send an EMF notification. The reflective eGet, eSet, eUnset
 * and eIsSet switch on the package's feature IDs to reach those same methods and hand any other ID
 * to the superclass. toString reports a feature that was never set, or was unset, as "<unset>".
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerStateDTO;

/**
 * The ServerStateDTO of the repository metamodel, with its features kept in fields.
 */
public class ServerStateDTOImpl extends VirtualImpl implements ServerStateDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Value the feature starts with and the one unsetServerStateId restores; restoring it does not
	 * by itself make the feature unset.
	 */
	protected static final String SERVER_STATE_ID_EDEFAULT = null;

	protected String serverStateId = SERVER_STATE_ID_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags, while the message uses bit 1, so a flag word of 3 means both features
	 * are set. eSetFlags is private, so these bits cannot clash with bits a superclass keeps in
	 * its own fields.
	 */
	private static final int SERVER_STATE_ID_ESETFLAG = 1 << 0;

	protected static final String LAST_STATE_CHANGE_MESSAGE_EDEFAULT = null;

	protected String lastStateChangeMessage = LAST_STATE_CHANGE_MESSAGE_EDEFAULT;

	private static final int LAST_STATE_CHANGE_MESSAGE_ESETFLAG = 1 << 1;

	protected ServerStateDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SERVER_STATE_DTO;
	}

	public String getServerStateId() {
		return serverStateId;
	}

	public void setServerStateId(String newValue) {
		String old = serverStateId;
		serverStateId = newValue;
		// The old set state is read before the bit is raised, so the notification's last argument
		// is true only when this call turns the feature from unset to set. Setting null still
		// marks the feature set: after setServerStateId(null) on a new object, isSetServerStateId
		// returns true and toString shows "serverStateId: null".
		boolean oldESet = (eSetFlags & SERVER_STATE_ID_ESETFLAG) != 0;
		eSetFlags |= SERVER_STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID, old, serverStateId, !oldESet));
	}

	public void unsetServerStateId() {
		String old = serverStateId;
		boolean oldESet = (eSetFlags & SERVER_STATE_ID_ESETFLAG) != 0;
		// The old value and old set state are captured first so the UNSET notification can report
		// both; its last argument is true only when the feature had been set before this call.
		serverStateId = SERVER_STATE_ID_EDEFAULT;
		eSetFlags &= ~SERVER_STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID, old, SERVER_STATE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetServerStateId() {
		return (eSetFlags & SERVER_STATE_ID_ESETFLAG) != 0;
	}

	public String getLastStateChangeMessage() {
		return lastStateChangeMessage;
	}

	public void setLastStateChangeMessage(String newValue) {
		String old = lastStateChangeMessage;
		lastStateChangeMessage = newValue;
		// Same order as for the state id: old set state first, then the bit, so listeners learn
		// whether this was the first set since construction or the last unset.
		boolean oldESet = (eSetFlags & LAST_STATE_CHANGE_MESSAGE_ESETFLAG) != 0;
		eSetFlags |= LAST_STATE_CHANGE_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE, old, lastStateChangeMessage, !oldESet));
	}

	public void unsetLastStateChangeMessage() {
		String old = lastStateChangeMessage;
		boolean oldESet = (eSetFlags & LAST_STATE_CHANGE_MESSAGE_ESETFLAG) != 0;
		lastStateChangeMessage = LAST_STATE_CHANGE_MESSAGE_EDEFAULT;
		eSetFlags &= ~LAST_STATE_CHANGE_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE, old, LAST_STATE_CHANGE_MESSAGE_EDEFAULT, oldESet));
	}

	public boolean isSetLastStateChangeMessage() {
		return (eSetFlags & LAST_STATE_CHANGE_MESSAGE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// IDs not matched here belong to inherited features and are resolved by the superclass.
		switch (featureID) {
		case RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID:
			return getServerStateId();
		case RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE:
			return getLastStateChangeMessage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID:
			// The cast throws ClassCastException for a non-String value; null passes and marks the
			// feature set.
			setServerStateId((String) newValue);
			return;
		case RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE:
			setLastStateChangeMessage((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID:
			// Routed through the typed unsetter so reflective callers get the same bit clearing
			// and notification.
			unsetServerStateId();
			return;
		case RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE:
			unsetLastStateChangeMessage();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_STATE_DTO__SERVER_STATE_ID:
			return isSetServerStateId();
		case RepositoryPackage.SERVER_STATE_DTO__LAST_STATE_CHANGE_MESSAGE:
			return isSetLastStateChangeMessage();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (serverStateId: "); //$NON-NLS-1$
		// Tests the bit, not the value, so a feature explicitly set to null prints "null" while an
		// unset one prints "<unset>".
		if ((eSetFlags & SERVER_STATE_ID_ESETFLAG) != 0) result.append(serverStateId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", lastStateChangeMessage: "); //$NON-NLS-1$
		if ((eSetFlags & LAST_STATE_CHANGE_MESSAGE_ESETFLAG) != 0) result.append(lastStateChangeMessage); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
