/*
 * Holds a pair of optional strings, an identifier and a name, as an EMF object that notifies
 * listeners when either changes. Each string has its own set mark in ALL_FLAGS, bit 0 for the
 * identifier and bit 1 for the name. A value set to null therefore still counts as set, while an
 * unset one returns to the null default. The reflective methods route feature ID 0 to the
 * identifier methods and 1 to the name methods, and other IDs go to the inherited handling.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DoneStatesDTOImpl extends EObjectImpl implements DoneStatesDTO {
	
	protected DoneStatesDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MspimportPackage.Literals.DONE_STATES_DTO;
	}
	
	/**
	 * With both strings set the mask is 1 + 2 = 3; unsetting the name then leaves 1.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String IDENTIFIER_EDEFAULT = null;
	protected String identifier = IDENTIFIER_EDEFAULT;
	protected static final int IDENTIFIER_ESETFLAG = 1 << 0;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 1;


	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public void setIdentifier(String newIdentifier) {
		String oldIdentifier = identifier;
		identifier = newIdentifier;
		// The mark is read before it is set, so the notification reports true only when this call
		// turns the identifier from unset to set.
		boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
		ALL_FLAGS |= IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldIdentifier, identifier, !oldIdentifierESet));
	}

	@Override
	public void unsetIdentifier() {
		String oldIdentifier = identifier;
		// The mark is read before it is cleared so the UNSET notification can say whether the
		// identifier had been set; unsetting twice still notifies, reporting no change the second
		// time.
		boolean oldIdentifierESet = (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
		identifier = IDENTIFIER_EDEFAULT;
		ALL_FLAGS &= ~IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldIdentifier, IDENTIFIER_EDEFAULT, oldIdentifierESet));
	}

	@Override
	public boolean isSetIdentifier() {
		return (ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getIdentifier();
			case 1:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// newValue is cast to String, so a value of another type throws
				// ClassCastException.
				setIdentifier((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetIdentifier();
				return;
			case 1:
				unsetName();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetIdentifier();
			case 1:
				return isSetName();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (identifier: ");
		// Unset strings print as <unset>, while a string set to null prints as null.
		if ((ALL_FLAGS & IDENTIFIER_ESETFLAG) != 0) result.append(identifier); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
