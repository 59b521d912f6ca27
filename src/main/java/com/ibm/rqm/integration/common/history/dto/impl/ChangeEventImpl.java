/*
 * Implements the change-event model object with three optional attributes, name, event type and
 * event, each held in a field plus one bit of ALL_FLAGS recording whether it was explicitly set.
 * Typed setters and unsetters update value and bit together and, when listeners are attached, send
 * a SET or UNSET notification. The reflective eGet, eSet, eUnset and eIsSet route feature ids to
 * those methods through EOFFSET_CORRECTION, passing other ids to HelperImpl.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeEvent;
import com.ibm.rqm.integration.common.history.dto.ChangeEventType;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ChangeEventImpl extends HelperImpl implements ChangeEvent {
	
	/**
	 * One bit per attribute; a cleared bit means the attribute holds its default because it was
	 * never set or was unset.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Event type defaults to ADDED_LITERAL rather than null, so getEventType returns a literal
	 * even before any set.
	 */
	protected static final ChangeEventType EVENT_TYPE_EDEFAULT = ChangeEventType.ADDED_LITERAL;
	
	protected ChangeEventType eventType = EVENT_TYPE_EDEFAULT;

	protected static final int EVENT_TYPE_ESETFLAG = 1 << 2;

	protected static final String EVENT_EDEFAULT = null;

	protected String event = EVENT_EDEFAULT;

	protected static final int EVENT_ESETFLAG = 1 << 3;

	protected ChangeEventImpl() {
		super();
	}
	
	/**
	 * Shift between the local numbers 1 to 3 used in the switches and the real feature ids of the
	 * CHANGE_EVENT class; if the class reports name at id 1 the correction is 0, and if it
	 * reported 5 it would be 4, so id 5 still reaches case 1. Reading it loads
	 * HistoryPackage.Literals and so runs HistoryPackageImpl.init.
	 */
	private static final int EOFFSET_CORRECTION = HistoryPackage.Literals.CHANGE_EVENT
			.getFeatureID(HistoryPackage.Literals.CHANGE_EVENT__NAME)
			- 1;
	
	protected EClass eStaticClass() {
		return HistoryPackage.Literals.CHANGE_EVENT;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old value and old bit are read before the bit is raised, so the notification's last
		// argument is true only when this call moves name from unset to set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		// Passing the old bit tells listeners whether the set state changed; unsetting an already
		// unset name still notifies, with false.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName,
				NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return(ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	
	public ChangeEventType getEventType() {
		return eventType;
	}

	public void setEventType(ChangeEventType newEventType) {
		ChangeEventType oldEventType = eventType;
		// A null argument is replaced by the default but the bit is still raised, so
		// isSetEventType then returns true with eventType ADDED_LITERAL.
		eventType = newEventType == null ? EVENT_TYPE_EDEFAULT : newEventType;
		boolean oldEventTypeESet = (ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= EVENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldEventType, eventType, !oldEventTypeESet));
	}

	public void unsetEventType() {
		ChangeEventType oldEventType = eventType;
		boolean oldEventTypeESet = (ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0;
		eventType = EVENT_TYPE_EDEFAULT;
		ALL_FLAGS &= ~EVENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldEventType,
				EVENT_TYPE_EDEFAULT, oldEventTypeESet));
	}

	public boolean isSetEventType() {
		return(ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String newEvent) {
		String oldEvent = event;
		event = newEvent;
		boolean oldEventESet = (ALL_FLAGS & EVENT_ESETFLAG) != 0;
		ALL_FLAGS |= EVENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(
				new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldEvent, event, !oldEventESet));
	}

	public void unsetEvent() {
		String oldEvent = event;
		boolean oldEventESet = (ALL_FLAGS & EVENT_ESETFLAG) != 0;
		event = EVENT_EDEFAULT;
		ALL_FLAGS &= ~EVENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldEvent,
				EVENT_EDEFAULT, oldEventESet));
	}

	public boolean isSetEvent() {
		return(ALL_FLAGS & EVENT_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the correction maps the real id to 1, 2 or 3; any other id, such as the
		// inherited internal id, falls through to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getEventType();
			case 3:
				return getEvent();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setEventType((ChangeEventType)newValue);
				return;
			case 3:
				setEvent((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetEventType();
				return;
			case 3:
				unsetEvent();
				return;
		}
		super.eUnset(featureID);
	}
	
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetEventType();
			case 3:
				return isSetEvent();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Only ids relative to the ChangeEvent interface are translated, unknown ones yielding -1;
		// other base classes go to the superclass.
		if (baseClass == ChangeEvent.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case HistoryPackage.CHANGE_EVENT__NAME:
					return HistoryPackage.CHANGE_EVENT__NAME + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_EVENT__EVENT_TYPE:
					return HistoryPackage.CHANGE_EVENT__EVENT_TYPE + EOFFSET_CORRECTION;
				case HistoryPackage.CHANGE_EVENT__EVENT:
					return HistoryPackage.CHANGE_EVENT__EVENT + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (name: ");
		// The bit, not the value, decides the output, so a name explicitly set to null prints as
		// null while one never set prints as <unset>.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", eventType: ");
		if ((ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0)
			result.append(eventType);
		else
			result.append("<unset>");
		result.append(", event: ");
		if ((ALL_FLAGS & EVENT_ESETFLAG) != 0)
			result.append(event);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
