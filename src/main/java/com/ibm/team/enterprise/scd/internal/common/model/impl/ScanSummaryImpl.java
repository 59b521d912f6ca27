/*
 * Holds five scan counters (files processed, scanned, skipped and deleted, plus components
 * processed) as an EMF model object, and tracks for each one whether it has been explicitly set.
 * Each counter has a getter, a setter, an unset method and an isSet query. Setters and unset
 * methods change one bit in ALL_FLAGS and, when listeners need it, send a notification with the
 * old and new values. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from the incoming feature ID and send local numbers 1 to 5 to those
 * accessors; any other ID goes to HelperImpl. toString shows unset counters as "<unset>" rather
 * than their default values.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ScanSummaryImpl extends HelperImpl implements ScanSummary {
	/**
	 * Bit set recording which counters have been explicitly set, with one bit per counter from
	 * 1<<1 to 1<<5. The bit, not the field value, decides isSet, so a counter set to its default
	 * value still counts as set.
	 */
	protected int ALL_FLAGS=0;
	/**
	 * The two "processed" counters default to -1, while scanned, skipped and deleted default to 0.
	 * Unset writes these defaults back, so a getter alone cannot tell an unset counter from one
	 * explicitly set to the same value.
	 */
	protected static final long NUMBER_FILES_PROCESSED_EDEFAULT = -1L;
	protected long numberFilesProcessed = NUMBER_FILES_PROCESSED_EDEFAULT;
	protected static final int NUMBER_FILES_PROCESSED_ESETFLAG = 1<<1;
	protected static final long NUMBER_FILES_SCANNED_EDEFAULT = 0L;
	protected long numberFilesScanned = NUMBER_FILES_SCANNED_EDEFAULT;
	protected static final int NUMBER_FILES_SCANNED_ESETFLAG = 1<<2;
	protected static final long NUMBER_FILES_SKIPPED_EDEFAULT = 0L;
	protected long numberFilesSkipped = NUMBER_FILES_SKIPPED_EDEFAULT;
	protected static final int NUMBER_FILES_SKIPPED_ESETFLAG = 1<<3;
	protected static final long NUMBER_FILES_DELETED_EDEFAULT = 0L;
	protected long numberFilesDeleted = NUMBER_FILES_DELETED_EDEFAULT;
	protected static final int NUMBER_FILES_DELETED_ESETFLAG = 1<<4;
	protected static final int NUMBER_COMPONENTS_PROCESSED_EDEFAULT = -1;
	protected int numberComponentsProcessed = NUMBER_COMPONENTS_PROCESSED_EDEFAULT;
	protected static final int NUMBER_COMPONENTS_PROCESSED_ESETFLAG = 1<<5;
	/**
	 * Protected, so instances come from ScdFactoryImpl.createScanSummary or from subclasses; every
	 * counter starts at its default with no flag bit set.
	 */
	protected ScanSummaryImpl() {
		super();
	}
	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_SUMMARY;
	}
	// Shifts this class's local feature numbers (1..5) to the actual feature IDs
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_SUMMARY.getFeatureID(ScdPackage.Literals.SCAN_SUMMARY__NUMBER_FILES_PROCESSED) - 1;
	public long getNumberFilesProcessed() {
		return numberFilesProcessed;
	}
	/**
	 * Stores the new value, then reads the old flag bit before setting it, so the notification can
	 * report whether this call turned an unset counter into a set one. The last ENotificationImpl
	 * argument is true only on that first set.
	 */
	public void setNumberFilesProcessed(long newNumberFilesProcessed) {
		long oldNumberFilesProcessed = numberFilesProcessed;
		numberFilesProcessed = newNumberFilesProcessed;
		boolean oldNumberFilesProcessedESet = (ALL_FLAGS & NUMBER_FILES_PROCESSED_ESETFLAG) != 0;
		ALL_FLAGS |= NUMBER_FILES_PROCESSED_ESETFLAG;
		// The notification object is built only when eNotificationRequired reports that it will be
		// delivered, so updates with no listeners allocate nothing.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,  1 + EOFFSET_CORRECTION, oldNumberFilesProcessed, numberFilesProcessed, !oldNumberFilesProcessedESet));
	}
	/**
	 * Restores the default -1 and clears the bit. The UNSET notification's last argument is the
	 * previous flag, so it is true only if the counter had been set; calling this on an already
	 * unset counter still notifies, with that argument false.
	 */
	public void unsetNumberFilesProcessed() {
		long oldNumberFilesProcessed = numberFilesProcessed;
		boolean oldNumberFilesProcessedESet = (ALL_FLAGS & NUMBER_FILES_PROCESSED_ESETFLAG) != 0;
		numberFilesProcessed = NUMBER_FILES_PROCESSED_EDEFAULT;
		ALL_FLAGS &= ~NUMBER_FILES_PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,  1 + EOFFSET_CORRECTION, oldNumberFilesProcessed, NUMBER_FILES_PROCESSED_EDEFAULT, oldNumberFilesProcessedESet));
	}
	/**
	 * Reads only the flag bit: after setNumberFilesProcessed(-1) this returns true even though the
	 * getter shows the default value.
	 */
	public boolean isSetNumberFilesProcessed() {
		if ((ALL_FLAGS& NUMBER_FILES_PROCESSED_ESETFLAG) != 0)
			return true;
		return false;
	}
	public long getNumberFilesScanned() {
		return numberFilesScanned;
	}
	/**
	 * Same pattern as setNumberFilesProcessed, using bit 1<<2 and local feature number 2.
	 */
	public void setNumberFilesScanned(long newNumberFilesScanned) {
		long oldNumberFilesScanned = numberFilesScanned;
		numberFilesScanned = newNumberFilesScanned;
		boolean oldNumberFilesScannedESet = (ALL_FLAGS & NUMBER_FILES_SCANNED_ESETFLAG) != 0;
		ALL_FLAGS |= NUMBER_FILES_SCANNED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,  2 + EOFFSET_CORRECTION, oldNumberFilesScanned, numberFilesScanned, !oldNumberFilesScannedESet));
	}
	/**
	 * Resets to 0, not -1, and clears bit 1<<2.
	 */
	public void unsetNumberFilesScanned() {
		long oldNumberFilesScanned = numberFilesScanned;
		boolean oldNumberFilesScannedESet = (ALL_FLAGS & NUMBER_FILES_SCANNED_ESETFLAG) != 0;
		numberFilesScanned = NUMBER_FILES_SCANNED_EDEFAULT;
		ALL_FLAGS &= ~NUMBER_FILES_SCANNED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,  2 + EOFFSET_CORRECTION, oldNumberFilesScanned, NUMBER_FILES_SCANNED_EDEFAULT, oldNumberFilesScannedESet));
	}
	public boolean isSetNumberFilesScanned() {
		if ((ALL_FLAGS& NUMBER_FILES_SCANNED_ESETFLAG) != 0)
			return true;
		return false;
	}
	public long getNumberFilesSkipped() {
		return numberFilesSkipped;
	}
	/**
	 * Local feature number 3 with bit 1<<3; flag and notification handling match the other
	 * setters.
	 */
	public void setNumberFilesSkipped(long newNumberFilesSkipped) {
		long oldNumberFilesSkipped = numberFilesSkipped;
		numberFilesSkipped = newNumberFilesSkipped;
		boolean oldNumberFilesSkippedESet = (ALL_FLAGS & NUMBER_FILES_SKIPPED_ESETFLAG) != 0;
		ALL_FLAGS |= NUMBER_FILES_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,  3 + EOFFSET_CORRECTION, oldNumberFilesSkipped, numberFilesSkipped, !oldNumberFilesSkippedESet));
	}
	public void unsetNumberFilesSkipped() {
		long oldNumberFilesSkipped = numberFilesSkipped;
		boolean oldNumberFilesSkippedESet = (ALL_FLAGS & NUMBER_FILES_SKIPPED_ESETFLAG) != 0;
		numberFilesSkipped = NUMBER_FILES_SKIPPED_EDEFAULT;
		ALL_FLAGS &= ~NUMBER_FILES_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,  3 + EOFFSET_CORRECTION, oldNumberFilesSkipped, NUMBER_FILES_SKIPPED_EDEFAULT, oldNumberFilesSkippedESet));
	}
	public boolean isSetNumberFilesSkipped() {
		if ((ALL_FLAGS& NUMBER_FILES_SKIPPED_ESETFLAG) != 0)
			return true;
		return false;
	}
	public long getNumberFilesDeleted() {
		return numberFilesDeleted;
	}
	/**
	 * Local feature number 4 with bit 1<<4.
	 */
	public void setNumberFilesDeleted(long newNumberFilesDeleted) {
		long oldNumberFilesDeleted = numberFilesDeleted;
		numberFilesDeleted = newNumberFilesDeleted;
		boolean oldNumberFilesDeletedESet = (ALL_FLAGS & NUMBER_FILES_DELETED_ESETFLAG) != 0;
		ALL_FLAGS |= NUMBER_FILES_DELETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,  4 + EOFFSET_CORRECTION, oldNumberFilesDeleted, numberFilesDeleted, !oldNumberFilesDeletedESet));
	}
	public void unsetNumberFilesDeleted() {
		long oldNumberFilesDeleted = numberFilesDeleted;
		boolean oldNumberFilesDeletedESet = (ALL_FLAGS & NUMBER_FILES_DELETED_ESETFLAG) != 0;
		numberFilesDeleted = NUMBER_FILES_DELETED_EDEFAULT;
		ALL_FLAGS &= ~NUMBER_FILES_DELETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,  4 + EOFFSET_CORRECTION, oldNumberFilesDeleted, NUMBER_FILES_DELETED_EDEFAULT, oldNumberFilesDeletedESet));
	}
	public boolean isSetNumberFilesDeleted() {
		if ((ALL_FLAGS& NUMBER_FILES_DELETED_ESETFLAG) != 0)
			return true;
		return false;
	}
	public int getNumberComponentsProcessed() {
		return numberComponentsProcessed;
	}
	/**
	 * The only counter held as an int, so its notification carries int old and new values and eSet
	 * expects an Integer rather than a Long.
	 */
	public void setNumberComponentsProcessed(int newNumberComponentsProcessed) {
		int oldNumberComponentsProcessed = numberComponentsProcessed;
		numberComponentsProcessed = newNumberComponentsProcessed;
		boolean oldNumberComponentsProcessedESet = (ALL_FLAGS & NUMBER_COMPONENTS_PROCESSED_ESETFLAG) != 0;
		ALL_FLAGS |= NUMBER_COMPONENTS_PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,  5 + EOFFSET_CORRECTION, oldNumberComponentsProcessed, numberComponentsProcessed, !oldNumberComponentsProcessedESet));
	}
	/**
	 * Resets to -1 and clears bit 1<<5.
	 */
	public void unsetNumberComponentsProcessed() {
		int oldNumberComponentsProcessed = numberComponentsProcessed;
		boolean oldNumberComponentsProcessedESet = (ALL_FLAGS & NUMBER_COMPONENTS_PROCESSED_ESETFLAG) != 0;
		numberComponentsProcessed = NUMBER_COMPONENTS_PROCESSED_EDEFAULT;
		ALL_FLAGS &= ~NUMBER_COMPONENTS_PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,  5 + EOFFSET_CORRECTION, oldNumberComponentsProcessed, NUMBER_COMPONENTS_PROCESSED_EDEFAULT, oldNumberComponentsProcessedESet));
	}
	public boolean isSetNumberComponentsProcessed() {
		if ((ALL_FLAGS& NUMBER_COMPONENTS_PROCESSED_ESETFLAG) != 0)
			return true;
		return false;
	}
	/**
	 * Boxes the counter for the reflective API; resolve and coreType make no difference for these
	 * five features. For example, with a correction of 6, featureID 10 gives case 4 and returns
	 * the deleted count.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return new Long(getNumberFilesProcessed());
			case 2:
				return new Long(getNumberFilesScanned());
			case 3:
				return new Long(getNumberFilesSkipped());
			case 4:
				return new Long(getNumberFilesDeleted());
			case 5:
				return new Integer(getNumberComponentsProcessed());
		}
		return super.eGet(featureID, resolve, coreType);
	}
	/**
	 * Casts newValue to Long for features 1 to 4 and to Integer for feature 5. A null value
	 * therefore throws NullPointerException, and the other boxed type throws ClassCastException.
	 * On success the setter records the flag and notifies.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setNumberFilesProcessed(((Long)newValue).longValue());
				return;
			case 2:
				setNumberFilesScanned(((Long)newValue).longValue());
				return;
			case 3:
				setNumberFilesSkipped(((Long)newValue).longValue());
				return;
			case 4:
				setNumberFilesDeleted(((Long)newValue).longValue());
				return;
			case 5:
				setNumberComponentsProcessed(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}
	/**
	 * Routes to the matching unset method, which restores the default, clears the flag and
	 * notifies.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetNumberFilesProcessed();
				return;
			case 2:
				unsetNumberFilesScanned();
				return;
			case 3:
				unsetNumberFilesSkipped();
				return;
			case 4:
				unsetNumberFilesDeleted();
				return;
			case 5:
				unsetNumberComponentsProcessed();
				return;
		}
		super.eUnset(featureID);
	}
	/**
	 * Answers from the flag bits, not by comparing values against their defaults.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetNumberFilesProcessed();
			case 2:
				return isSetNumberFilesScanned();
			case 3:
				return isSetNumberFilesSkipped();
			case 4:
				return isSetNumberFilesDeleted();
			case 5:
				return isSetNumberComponentsProcessed();
		}
		return super.eIsSet(featureID);
	}
	/**
	 * Maps a feature ID declared on ScanSummary to this class's ID. Because the same correction
	 * applies on both sides, each ID in range maps to itself, and anything outside 1 to 5 after
	 * correction gives -1. IScanSummary contributes no features here, so it always yields -1.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IScanSummary.class) {
			return -1;
		}
		if (baseClass == ScanSummary.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	/**
	 * A proxy prints only the inherited form. Otherwise each counter appears by name with its
	 * value when its flag is set, or "<unset>" when it is not, e.g. " (numberFilesProcessed: 12,
	 * numberFilesScanned: <unset>, ...)".
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (numberFilesProcessed: ");
		if ((ALL_FLAGS& NUMBER_FILES_PROCESSED_ESETFLAG) != 0)
			result.append(numberFilesProcessed);
		else
			result.append("<unset>");
		result.append(", numberFilesScanned: ");
		if ((ALL_FLAGS& NUMBER_FILES_SCANNED_ESETFLAG) != 0)
			result.append(numberFilesScanned);
		else
			result.append("<unset>");
		result.append(", numberFilesSkipped: ");
		if ((ALL_FLAGS& NUMBER_FILES_SKIPPED_ESETFLAG) != 0)
			result.append(numberFilesSkipped);
		else
			result.append("<unset>");
		result.append(", numberFilesDeleted: ");
		if ((ALL_FLAGS& NUMBER_FILES_DELETED_ESETFLAG) != 0)
			result.append(numberFilesDeleted);
		else
			result.append("<unset>");
		result.append(", numberComponentsProcessed: ");
		if ((ALL_FLAGS& NUMBER_COMPONENTS_PROCESSED_ESETFLAG) != 0)
			result.append(numberComponentsProcessed);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //ScanSummaryImpl
