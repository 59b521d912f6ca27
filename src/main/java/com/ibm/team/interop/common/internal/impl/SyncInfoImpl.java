/*
 * Holds a sync record with two features, a timestamp lastSearchTime and a boolean disabled, each
 * tracked as explicitly set or unset apart from its value. Both set-state bits and the disabled
 * value live in the int ALL_FLAGS, while the timestamp has its own field. Typed setters and
 * unsetters change state and, when listeners are attached, send an EMF notification. The
 * reflective eGet, eSet, eUnset and eIsSet shift a numeric feature ID by EOFFSET_CORRECTION to
 * reach those accessors, and pass any other ID to the superclass.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SyncInfoImpl extends SimpleItemImpl implements SyncInfo {
	/**
	 * Bit field for this class: bit 11 marks lastSearchTime as set, bit 12 holds the disabled
	 * value and bit 13 marks disabled as set.
	 */
	protected int ALL_FLAGS = 0;

	protected SyncInfoImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InteropPackage.Literals.SYNC_INFO;
	}
	protected static final Timestamp LAST_SEARCH_TIME_EDEFAULT = null;

	protected Timestamp lastSearchTime = LAST_SEARCH_TIME_EDEFAULT;

	protected static final int LAST_SEARCH_TIME_ESETFLAG = 1 << 11;

	public Timestamp getLastSearchTime() {
		return lastSearchTime;
	}

	public void setLastSearchTime(Timestamp newLastSearchTime) {
		Timestamp oldLastSearchTime = lastSearchTime;
		lastSearchTime = newLastSearchTime;
		// The set bit is read before it is raised so the notification can report whether this call
		// moved the feature from unset to set; setting null still counts as set.
		boolean oldLastSearchTimeESet = (ALL_FLAGS & LAST_SEARCH_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_SEARCH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldLastSearchTime, lastSearchTime, !oldLastSearchTimeESet));
	}

	public void unsetLastSearchTime() {
		Timestamp oldLastSearchTime = lastSearchTime;
		boolean oldLastSearchTimeESet = (ALL_FLAGS & LAST_SEARCH_TIME_ESETFLAG) != 0;
		// Unset restores the null default and clears the set bit; the notification's last argument
		// is true only if the feature had been set.
		lastSearchTime = LAST_SEARCH_TIME_EDEFAULT;
		ALL_FLAGS &= ~LAST_SEARCH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldLastSearchTime, LAST_SEARCH_TIME_EDEFAULT, oldLastSearchTimeESet));
	}

	public boolean isSetLastSearchTime() {
		if ((ALL_FLAGS & LAST_SEARCH_TIME_ESETFLAG) != 0) return true;
		return false;
	}

	protected static final boolean DISABLED_EDEFAULT = false;

	protected static final int DISABLED_EFLAG = 1 << 12;

	protected static final int DISABLED_ESETFLAG = 1 << 13;

	public boolean isDisabled() {
		if ((ALL_FLAGS & DISABLED_EFLAG) != 0) return true;
		return false;
	}

	public void setDisabled(boolean newDisabled) {
		boolean oldDisabled = (ALL_FLAGS & DISABLED_EFLAG) != 0;
		// Only bit 12 carries the value, so a fresh object reads false; e.g. setDisabled(true) on
		// a fresh object leaves ALL_FLAGS at 4096 | 8192 = 12288.
		if (newDisabled) ALL_FLAGS |= DISABLED_EFLAG;
		else ALL_FLAGS &= ~DISABLED_EFLAG;
		boolean oldDisabledESet = (ALL_FLAGS & DISABLED_ESETFLAG) != 0;
		ALL_FLAGS |= DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldDisabled, newDisabled, !oldDisabledESet));
	}

	public void unsetDisabled() {
		boolean oldDisabled = (ALL_FLAGS & DISABLED_EFLAG) != 0;
		boolean oldDisabledESet = (ALL_FLAGS & DISABLED_ESETFLAG) != 0;
		// Clearing the value bit makes isDisabled return the false default after unset.
		ALL_FLAGS &= ~DISABLED_EFLAG;
		ALL_FLAGS &= ~DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldDisabled, DISABLED_EDEFAULT, oldDisabledESet));
	}

	public boolean isSetDisabled() {
		if ((ALL_FLAGS & DISABLED_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Shifts the local IDs 17 and 18 onto the package's real feature IDs; e.g. if the package
	 * gives lastSearchTime ID 20, the correction is 3 and ID 21 reaches case 18, disabled.
	 */
	private static final int EOFFSET_CORRECTION = InteropPackage.Literals.SYNC_INFO.getFeatureID(InteropPackage.Literals.SYNC_INFO__LAST_SEARCH_TIME) - 17;

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getLastSearchTime();
			case 18:
				return isDisabled() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setLastSearchTime((Timestamp)newValue);
				return;
			case 18:
				// newValue must be a non-null Boolean, since it is cast and unboxed.
				setDisabled(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetLastSearchTime();
				return;
			case 18:
				unsetDisabled();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetLastSearchTime();
			case 18:
				return isSetDisabled();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// No feature of this class maps to a SyncInfoHandle feature, so every ID yields -1.
		if (baseClass == SyncInfoHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == SyncInfo.class) {
			// SyncInfo IDs 17 and 18, after correction, map to the same ID in this class; any
			// other SyncInfo ID yields -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				case 18:
					return 18 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass text; otherwise unset features show as <unset> rather
		// than their default.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (lastSearchTime: ");
		if ((ALL_FLAGS & LAST_SEARCH_TIME_ESETFLAG) != 0) result.append(lastSearchTime);
		else result.append("<unset>");
		result.append(", disabled: ");
		if ((ALL_FLAGS & DISABLED_ESETFLAG) != 0) result.append((ALL_FLAGS & DISABLED_EFLAG) != 0);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SyncInfoImpl
