package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Schedule Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanScheduleEntryImpl#getScanInterval <em>Scan Interval</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ScanScheduleEntryImpl extends HelperImpl
	implements ScanScheduleEntry
{

	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getScanInterval() <em>Scan Interval</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanInterval()
	 * @generated
	 * @ordered
	 */
	protected static final long SCAN_INTERVAL_EDEFAULT = 3600L;

	/**
	 * The cached value of the '{@link #getScanInterval() <em>Scan Interval</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanInterval()
	 * @generated
	 * @ordered
	 */
	protected long scanInterval = SCAN_INTERVAL_EDEFAULT;

	/**
	 * This is true if the Scan Interval attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_INTERVAL_ESETFLAG = 1 << 1;

	/**
	 * Offset between the feature IDs of the model class and the local feature number 1.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_SCHEDULE_ENTRY.getFeatureID(ScdPackage.Literals.SCAN_SCHEDULE_ENTRY__SCAN_INTERVAL) - 1;

	protected ScanScheduleEntryImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ScdPackage.Literals.SCAN_SCHEDULE_ENTRY;
    }

	public long getScanInterval() {
        return scanInterval;
    }

	public void setScanInterval(long newScanInterval) {
        long oldScanInterval = scanInterval;
        scanInterval = newScanInterval;
        boolean oldScanIntervalESet = (ALL_FLAGS & SCAN_INTERVAL_ESETFLAG) != 0;
        ALL_FLAGS |= SCAN_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldScanInterval, scanInterval, !oldScanIntervalESet));
    }

	public void unsetScanInterval() {
        long oldScanInterval = scanInterval;
        boolean oldScanIntervalESet = (ALL_FLAGS & SCAN_INTERVAL_ESETFLAG) != 0;
        scanInterval = SCAN_INTERVAL_EDEFAULT;
        ALL_FLAGS &= ~SCAN_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldScanInterval, SCAN_INTERVAL_EDEFAULT, oldScanIntervalESet));
    }

	public boolean isSetScanInterval() {
        return (ALL_FLAGS & SCAN_INTERVAL_ESETFLAG) != 0;
    }

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return new Long(getScanInterval());
        }
        return super.eGet(featureID, resolve, coreType);
    }

	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setScanInterval(((Long)newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetScanInterval();
                return;
        }
        super.eUnset(featureID);
    }

	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetScanInterval();
        }
        return super.eIsSet(featureID);
    }

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IScanScheduleEntry.class)
        {
            switch (baseFeatureID)
            {
                default: return -1;
            }
        }
        if (baseClass == ScanScheduleEntry.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 1: return 1 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	@Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (scanInterval: ");
        if ((ALL_FLAGS & SCAN_INTERVAL_ESETFLAG) != 0) result.append(scanInterval); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ScanScheduleEntryImpl
