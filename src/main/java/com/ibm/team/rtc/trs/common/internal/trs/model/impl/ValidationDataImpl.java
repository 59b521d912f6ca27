/*
 * Abstract base for validation data that refers to a validation entry by UUID. The UUID is one EMF
 * feature with its own set bit. setEntry and unsetEntry change it and notify listeners. Reflective
 * calls reach it by feature ID after subtracting EOFFSET_CORRECTION, and other IDs go to
 * HelperImpl. getValidationEntry turns the stored UUID into a new ValidationEntryHandle on each
 * call.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.IValidationEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsFactory;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public abstract class ValidationDataImpl extends HelperImpl implements ValidationData {

	protected int ALL_FLAGS = 0;
	protected static final UUID ENTRY_EDEFAULT = null;
	protected UUID entry = ENTRY_EDEFAULT;
	protected static final int ENTRY_ESETFLAG = 1 << 1;
	/**
	 * Feature ID of entry minus 1, so featureID - EOFFSET_CORRECTION is 1 only for entry and 1 +
	 * EOFFSET_CORRECTION rebuilds the real ID.
	 */
	private final static int EOFFSET_CORRECTION = TrsPackage.Literals.VALIDATION_DATA.getFeatureID(TrsPackage.Literals.VALIDATION_DATA__ENTRY) - 1;

	protected ValidationDataImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TrsPackage.Literals.VALIDATION_DATA;
	}

	public UUID getEntry() {
		return entry;
	}

	/**
	 * Returns null when entry is null, whether it is unset or was set to null. Otherwise it
	 * returns a freshly created handle whose item ID is the UUID, so two calls give distinct
	 * handles with the same item ID.
	 */
	public IValidationEntryHandle getValidationEntry() {
		UUID entryId = getEntry();
		if (entryId != null) {
			ValidationEntryHandle entryHandle = TrsFactory.eINSTANCE.createValidationEntryHandle();
			entryHandle.setItemId(entryId);
			return entryHandle;
		}
		return null;
	}

	public void setEntry(UUID newEntry) {
		UUID oldEntry = entry;
		entry = newEntry;
		// The old bit is read before it is set, so the SET notification flags a set-state change
		// only on the first set.
		boolean oldEntryESet = (ALL_FLAGS & ENTRY_ESETFLAG) != 0;
		ALL_FLAGS |= ENTRY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldEntry, entry, !oldEntryESet));
	}

	/**
	 * Restores the null default and clears the bit; the UNSET notification flags a change only if
	 * entry was set before.
	 */
	public void unsetEntry() {
		UUID oldEntry = entry;
		boolean oldEntryESet = (ALL_FLAGS & ENTRY_ESETFLAG) != 0;
		entry = ENTRY_EDEFAULT;
		ALL_FLAGS &= ~ENTRY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldEntry, ENTRY_EDEFAULT, oldEntryESet));
	}

	public boolean isSetEntry() {
		if ((ALL_FLAGS & ENTRY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getEntry();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			// A value that is not a UUID makes the cast throw before entry or its bit changes.
			setEntry((UUID)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetEntry();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetEntry();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * IValidationData maps to -1; ValidationData's entry keeps its ID, and other ValidationData
	 * IDs give -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IValidationData.class) {
			return -1;
		}
		if (baseClass == ValidationData.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Prints <unset> when the bit is clear; otherwise it prints the UUID, or null if entry was set
	 * to null.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (entry: ");
		if ((ALL_FLAGS & ENTRY_ESETFLAG) != 0)
			result.append(entry);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
