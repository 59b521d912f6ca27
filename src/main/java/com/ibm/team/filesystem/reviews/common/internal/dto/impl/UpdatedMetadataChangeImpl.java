/*
 * An EMF model object with one boolean feature, updated, that stores both the value and whether it
 * was explicitly set in one int bit field. setUpdated and unsetUpdated change those bits and send
 * SET or UNSET notifications when listeners need them. The reflective eGet, eSet, eUnset and
 * eIsSet route feature ID 0 to these methods and pass other IDs to the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class UpdatedMetadataChangeImpl extends EObjectImpl implements UpdatedMetadataChange {
    /**
     * Bit 0 holds the value and bit 1 marks it as set, so 3 means set to true, 2 means set to
     * false, and 0 means unset.
     */
    protected int ALL_FLAGS = 0;
	protected static final boolean UPDATED_EDEFAULT = false;
	protected static final int UPDATED_EFLAG = 1 << 0;
	protected static final int UPDATED_ESETFLAG = 1 << 1;

	protected UpdatedMetadataChangeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.UPDATED_METADATA_CHANGE;
	}

	public boolean isUpdated() {
		return (ALL_FLAGS & UPDATED_EFLAG) != 0;
	}

	public void setUpdated(boolean newUpdated) {
		boolean oldUpdated = (ALL_FLAGS & UPDATED_EFLAG) != 0;
		if (newUpdated) ALL_FLAGS |= UPDATED_EFLAG; else ALL_FLAGS &= ~UPDATED_EFLAG;
		// The set bit is read before it is marked, so the notification reports whether this call
		// was the first set since creation or the last unset.
		boolean oldUpdatedESet = (ALL_FLAGS & UPDATED_ESETFLAG) != 0;
		ALL_FLAGS |= UPDATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldUpdated, newUpdated, !oldUpdatedESet));
	}

	public void unsetUpdated() {
		boolean oldUpdated = (ALL_FLAGS & UPDATED_EFLAG) != 0;
		boolean oldUpdatedESet = (ALL_FLAGS & UPDATED_ESETFLAG) != 0;
		// Clearing both bits makes isUpdated return the default false and isSetUpdated return
		// false.
		ALL_FLAGS &= ~UPDATED_EFLAG;
		ALL_FLAGS &= ~UPDATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldUpdated, UPDATED_EDEFAULT, oldUpdatedESet));
	}

	public boolean isSetUpdated() {
		return (ALL_FLAGS & UPDATED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return isUpdated() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// A null newValue throws NullPointerException here, and a non-Boolean value throws
				// ClassCastException.
				setUpdated(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetUpdated();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetUpdated();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (updated: ");
		// An unset feature prints as <unset>, which tells it apart from an explicit false.
		if ((ALL_FLAGS & UPDATED_ESETFLAG) != 0) {
			result.append((ALL_FLAGS & UPDATED_EFLAG) != 0);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}

} //UpdatedMetadataChangeImpl
