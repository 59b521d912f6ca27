/*
 * Holds one group entry with three string attributes, state, resolution and id, as an EMF object
 * with feature IDs 0, 1 and 2. Each attribute keeps its own set bit in ALL_FLAGS, so a value set
 * to null is told apart from one never set. Typed setters and unsetters update the field and its
 * bit and notify listeners, and eGet, eSet, eUnset and eIsSet dispatch by feature ID to the same
 * methods.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStsteGroup;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class OSLCStsteGroupImpl extends EObjectImpl implements
		OSLCStsteGroup {
	/**
	 * Bits 0, 1 and 2 record whether state, resolution and id were set; setting state and then id
	 * on a fresh object gives 1 | 4 = 5.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * All three attributes default to null, which each unset method restores.
	 */
	protected static final String STATE_EDEFAULT = null;

	protected String state = STATE_EDEFAULT;

	protected static final int STATE_ESETFLAG = 1 << 0;

	protected static final String RESOLUTION_EDEFAULT = null;

	protected String resolution = RESOLUTION_EDEFAULT;

	protected static final int RESOLUTION_ESETFLAG = 1 << 1;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 2;

	protected OSLCStsteGroupImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.OSLC_STSTE_GROUP;
	}

	public String getState() {
		return state;
	}

	public void setState(String newState) {
		String oldState = state;
		state = newState;
		// The old set state is read before the bit is raised, so the notification's last argument
		// is true only on the first set.
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		// Raised even when newState is null, so isSetState stays true until unsetState.
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldState, state,
					!oldStateESet));
	}

	public void unsetState() {
		String oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		// Back to the null default with the bit cleared; listeners learn of a set-state change
		// only if state was set before.
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0, oldState,
					STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState() {
		return (ALL_FLAGS & STATE_ESETFLAG) != 0;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String newResolution) {
		String oldResolution = resolution;
		resolution = newResolution;
		// Same pattern as setState, with bit 1 and feature ID 1.
		boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldResolution,
					resolution, !oldResolutionESet));
	}

	public void unsetResolution() {
		String oldResolution = resolution;
		boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
		resolution = RESOLUTION_EDEFAULT;
		ALL_FLAGS &= ~RESOLUTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldResolution,
					RESOLUTION_EDEFAULT, oldResolutionESet));
	}

	public boolean isSetResolution() {
		return (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Same pattern as setState, with bit 2 and feature ID 2.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2, oldId, ID_EDEFAULT,
					oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Any ID other than 0 to 2 goes to the superclass.
		switch (featureID) {
		case 0:
			return getState();
		case 1:
			return getResolution();
		case 2:
			return getId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Values are cast to String, so a non-String value throws ClassCastException.
		switch (featureID) {
		case 0:
			setState((String) newValue);
			return;
		case 1:
			setResolution((String) newValue);
			return;
		case 2:
			setId((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetState();
			return;
		case 1:
			unsetResolution();
			return;
		case 2:
			unsetId();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// True for an attribute set to null, since only the set bits are checked.
		switch (featureID) {
		case 0:
			return isSetState();
		case 1:
			return isSetResolution();
		case 2:
			return isSetId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text; otherwise each attribute shows its value, or
		// <unset> when its bit is clear.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			result.append(state);
		else
			result.append("<unset>");
		result.append(", resolution: ");
		if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0)
			result.append(resolution);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
