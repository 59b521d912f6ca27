/*
 * Stores the outcome of a scan as an EMF item: a status string defaulting to "OK", start and
 * finish times defaulting to -1, and a reference to a scan result handle. Each feature pairs a
 * field with a bit in ALL_FLAGS recording whether it was explicitly set, and unset restores the
 * default and clears that bit. The reflective eGet, eSet, eUnset and eIsSet switches map feature
 * IDs onto these accessors, and getStatus and setStatus convert between the stored string and the
 * ScanStatus enum by constant name.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LastScanResultImpl extends SimpleItemImpl implements LastScanResult{

	protected LastScanResultImpl(){
		super();

	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.LAST_SCAN_RESULT;
	}	
	
	protected int ALL_FLAGS = 0;

	protected static final String SCAN_STATUS_EDEFAULT = "OK";
	protected String scanStatus = SCAN_STATUS_EDEFAULT;
	protected static final int SCAN_STATUS_ESETFLAG = 1 << 11;

	public String getScanStatus() {
		return scanStatus;
	}

	/**
	 * The event's last argument is true only when this call moves the feature from unset to set,
	 * so a repeated set reports no set-state change.
	 */
	public void setScanStatus(String newScanStatus) {
		String oldScanStatus = scanStatus;
		scanStatus = newScanStatus;
		boolean oldScanStatusESet = (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldScanStatus, scanStatus, !oldScanStatusESet));
	}

	public void unsetScanStatus() {
		String oldScanStatus = scanStatus;
		boolean oldScanStatusESet = (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
		// Unset restores "OK", not null, so getScanStatus afterwards still returns "OK" while
		// isSetScanStatus returns false.
		scanStatus = SCAN_STATUS_EDEFAULT;
		ALL_FLAGS &= ~SCAN_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldScanStatus, SCAN_STATUS_EDEFAULT, oldScanStatusESet));
	}

	public boolean isSetScanStatus() {
		return (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
	}

	/**
	 * -1 marks a time that was never recorded; unsetScanFinishTime writes it back.
	 */
	protected static final long SCAN_FINISH_TIME_EDEFAULT = -1L;
	protected long scanFinishTime = SCAN_FINISH_TIME_EDEFAULT;
	protected static final int SCAN_FINISH_TIME_ESETFLAG = 1 << 12;

	public long getScanFinishTime() {
		return scanFinishTime;
	}

	public void setScanFinishTime(long newScanFinishTime) {
		long oldScanFinishTime = scanFinishTime;
		scanFinishTime = newScanFinishTime;
		boolean oldScanFinishTimeESet = (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_FINISH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldScanFinishTime, scanFinishTime, !oldScanFinishTimeESet));
	}

	public void unsetScanFinishTime() {
		long oldScanFinishTime = scanFinishTime;
		boolean oldScanFinishTimeESet = (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
		scanFinishTime = SCAN_FINISH_TIME_EDEFAULT;
		ALL_FLAGS &= ~SCAN_FINISH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldScanFinishTime, SCAN_FINISH_TIME_EDEFAULT, oldScanFinishTimeESet));
	}

	public boolean isSetScanFinishTime() {
		return (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
	}

	/**
	 * Same -1 sentinel as the finish time, restored by unsetScanStartTime.
	 */
	protected static final long SCAN_START_TIME_EDEFAULT = -1L;

	protected long scanStartTime = SCAN_START_TIME_EDEFAULT;
	protected static final int SCAN_START_TIME_ESETFLAG = 1 << 13;

	public long getScanStartTime() {
		return scanStartTime;
	}

	public void setScanStartTime(long newScanStartTime) {
		long oldScanStartTime = scanStartTime;
		scanStartTime = newScanStartTime;
		boolean oldScanStartTimeESet = (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldScanStartTime, scanStartTime, !oldScanStartTimeESet));
	}

	public void unsetScanStartTime() {
		long oldScanStartTime = scanStartTime;
		boolean oldScanStartTimeESet = (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
		scanStartTime = SCAN_START_TIME_EDEFAULT;
		ALL_FLAGS &= ~SCAN_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldScanStartTime, SCAN_START_TIME_EDEFAULT, oldScanStartTimeESet));
	}

	public boolean isSetScanStartTime() {
		return (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
	}

	protected IScanResultHandle scanResult;

	protected static final int SCAN_RESULT_ESETFLAG = 1 << 14;

	/**
	 * Local numbers 17 to 20 are shifted onto the package's real IDs: if the package reported 30
	 * for scanStatus, the offset is 13, so ID 31 reaches case 18 (finish time) and ID 33 case 20
	 * (scan result). Being static, it is initialised before any instance exists, so its place
	 * after the code that reads it does not matter.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.LAST_SCAN_RESULT.getFeatureID(ScdPackage.Literals.LAST_SCAN_RESULT__SCAN_STATUS) - 17;

	public IScanResultHandle getScanResult() {
		// A proxy handle is resolved on first access and the result replaces the field, with a
		// RESOLVE event only when the object actually changed.
		if (scanResult != null && ((EObject) scanResult).eIsProxy()) {
			InternalEObject oldScanResult = (InternalEObject) scanResult;
			scanResult = (IScanResultHandle) eResolveProxy(oldScanResult);
			if (scanResult != oldScanResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldScanResult, scanResult));				
			}
		}
		return scanResult;
	}

	public IScanResultHandle basicGetScanResult() {
		return scanResult;
	}

	public void setScanResult(IScanResultHandle newScanResult) {
		IScanResultHandle oldScanResult = scanResult;
		scanResult = newScanResult;
		boolean oldScanResultESet = (ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldScanResult, scanResult, !oldScanResultESet));
	}

	public void unsetScanResult() {
		IScanResultHandle oldScanResult = scanResult;
		boolean oldScanResultESet = (ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0;
		// Unlike the scalar features, unset leaves the reference null, which is also its starting
		// value.
		scanResult = null;
		ALL_FLAGS &= ~SCAN_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldScanResult, null, oldScanResultESet));
	}

	public boolean isSetScanResult() {
		return (ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0;
	}

	/**
	 * The long times are boxed as Long; with resolve false the scan result comes back as stored,
	 * possibly a proxy, and IDs outside 17 to 20 after the offset go to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getScanStatus();
			case 18:
				return new Long(getScanFinishTime());
			case 19:
				return new Long(getScanStartTime());
			case 20:
				if (resolve) return getScanResult();
				return basicGetScanResult();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue must match the feature's type, a String, a Long or an IScanResultHandle; another
	 * type throws ClassCastException and a null Long throws NullPointerException on unboxing.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setScanStatus((String)newValue);
				return;
			case 18:
				setScanFinishTime(((Long)newValue).longValue());
				return;
			case 19:
				setScanStartTime(((Long)newValue).longValue());
				return;
			case 20:
				setScanResult((IScanResultHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetScanStatus();
				return;
			case 18:
				unsetScanFinishTime();
				return;
			case 19:
				unsetScanStartTime();
				return;
			case 20:
				unsetScanResult();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetScanStatus();
			case 18:
				return isSetScanFinishTime();
			case 19:
				return isSetScanStartTime();
			case 20:
				return isSetScanResult();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Interfaces contributing no features numbered here yield -1; features of LastScanResult map
	 * to themselves because both sides share the offset, and any other class is passed up.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ILastScanResultHandle.class) {
			return -1;
		}
		if (baseClass == LastScanResultHandle.class) {
			return -1;
		}
		if (baseClass == ILastScanResult.class) {
			return -1;
		}
		if (baseClass == LastScanResult.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy returns the inherited text alone; otherwise each scalar feature prints its value
		// or "<unset>" by its flag, so an explicit "OK" differs from the default, and the scan
		// result is left out.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scanStatus: ");
		if ((ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0) result.append(scanStatus); else result.append("<unset>");
		result.append(", scanFinishTime: ");
		if ((ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0) result.append(scanFinishTime); else result.append("<unset>");
		result.append(", scanStartTime: ");
		if ((ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0) result.append(scanStartTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	public ScanStatus getStatus() {
		try{
			// Converts by enum constant name, the form setStatus stores; a null status string ends
			// in the caught NullPointerException and yields null.
			return  ScanStatus.valueOf(getScanStatus());
		}catch (NullPointerException e) {
			return null;
		}
	}

	public void setStatus(ScanStatus status) {
		// Null is rejected through Eclipse's Assert, so this path only stores a constant name that
		// getStatus can turn back into the enum.
		Assert.isNotNull(status);
		setScanStatus(status.name());
	}

}
