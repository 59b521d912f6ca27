/*
 * Implements an item holding one Timestamp attribute, ts, on top of SimpleItemImpl. The typed
 * accessors keep the value and its set bit in ALL_FLAGS in step, and send EMF notifications when
 * listeners exist. Reflective calls subtract EOFFSET_CORRECTION from the feature ID, handle local
 * ID 17 through the typed accessors, and pass every other ID to SimpleItemImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.TimestampHolder;
import com.ibm.team.repository.internal.tests.TimestampHolderHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class TimestampHolderImpl extends SimpleItemImpl implements TimestampHolder {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTs() <em>Ts</em>}' attribute.
	 */
	protected static final Timestamp TS_EDEFAULT = (Timestamp) RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "2000-01-02 03:04:56.789");

	/**
	 * The cached value of the '{@link #getTs() <em>Ts</em>}' attribute.
	 */
	protected Timestamp ts = TS_EDEFAULT;

	/**
	 * The flag representing whether the Ts attribute has been set.
	 */
	protected static final int TS_ESETFLAG = 1 << 11;

	// Shift between the generated feature IDs and the IDs at runtime.
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.TIMESTAMP_HOLDER.getFeatureID(TestsPackage.Literals.TIMESTAMP_HOLDER__TS) - 17;

	protected TimestampHolderImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TestsPackage.Literals.TIMESTAMP_HOLDER;
	}

	public Timestamp getTs() {
		return ts;
	}

	/**
	 * The old set bit is read before the bit is raised, so the notification tells listeners
	 * whether this call moved ts from unset to set. Passing null or TS_EDEFAULT still counts as
	 * set.
	 */
	public void setTs(Timestamp newTs) {
		Timestamp oldTs = ts;
		ts = newTs;
		boolean oldTsESet = (ALL_FLAGS & TS_ESETFLAG) != 0;
		ALL_FLAGS |= TS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldTs, ts, !oldTsESet));
		}
	}

	/**
	 * Restores TS_EDEFAULT and clears bit 11. The notification's last argument is true only if ts
	 * was set before, so a second unset in a row carries false.
	 */
	public void unsetTs() {
		Timestamp oldTs = ts;
		boolean oldTsESet = (ALL_FLAGS & TS_ESETFLAG) != 0;
		ts = TS_EDEFAULT;
		ALL_FLAGS &= ~TS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldTs, TS_EDEFAULT, oldTsESet));
		}
	}

	/**
	 * Answers from the flag alone and never compares ts with TS_EDEFAULT.
	 */
	public boolean isSetTs() {
		if ((ALL_FLAGS & TS_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: if the runtime ID of ts is 20, the correction is 3, so eGet(20) lands on case
		// 17 and returns getTs().
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getTs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setTs((Timestamp) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetTs();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetTs();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface declares no features here, so every ID maps to -1. For
		// TimestampHolder, local ID 17 maps back to its runtime ID.
		if (baseClass == TimestampHolderHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == TimestampHolder.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (ts: ");
		// Chooses by the set bit, so a default value that was never set prints as <unset>.
		if ((ALL_FLAGS & TS_ESETFLAG) != 0)
			result.append(ts);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TimestampHolderImpl
