/*
 * Implements an EMF model object with a single reference, a scan configuration handle, whose
 * explicit assignment is tracked by SCAN_CONFIGURATION_ESETFLAG in ALL_FLAGS. getScanConfiguration
 * resolves a proxy handle in place and announces the replacement, while basicGetScanConfiguration
 * returns the stored object untouched. The setter and the unset method update the field and the
 * bit and notify listeners. The reflective methods route the one feature ID, after subtracting
 * EOFFSET_CORRECTION, to these typed methods.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestParams;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestParams;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Request Params</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanRequestParamsImpl#getScanConfiguration <em>Scan Configuration</em>}</li>
 * </ul>
 * </p>
 *
 */


public class ScanRequestParamsImpl extends HelperImpl implements ScanRequestParams {
	/**
	 * The cached value of the '{@link #getScanConfiguration() <em>Scan Configuration</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected IScanConfigurationHandle scanConfiguration;

	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Bit 1 (value 2) of ALL_FLAGS records whether the scan configuration has been assigned.
	 */
	protected static final int SCAN_CONFIGURATION_ESETFLAG = 1 << 1;

	protected ScanRequestParamsImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_REQUEST_PARAMS;
	}

	@Override
	public IScanConfigurationHandle getScanConfiguration() {
		// Only a non-null proxy triggers resolution. The resolved object replaces the field, so
		// later calls skip the lookup, and a RESOLVE notification goes out only when resolution
		// returned a different object.
		if (scanConfiguration != null && ((EObject)scanConfiguration).eIsProxy()) {
			InternalEObject oldScanConfiguration = (InternalEObject)scanConfiguration;
			scanConfiguration = (IScanConfigurationHandle)eResolveProxy(oldScanConfiguration);
			if (scanConfiguration != oldScanConfiguration) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration));
			}
		}
		return scanConfiguration;
	}

	/**
	 * Returns the field as stored, possibly an unresolved proxy, without notifying anyone.
	 */
	public IScanConfigurationHandle basicGetScanConfiguration() {
		return scanConfiguration;
	}

	@Override
	public void setScanConfiguration(IScanConfigurationHandle newScanConfiguration) {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		// There is no equality check, so reassigning the same handle still notifies; the
		// set-change flag is true only when the reference was previously unset.
		// setScanConfiguration(null) leaves the bit set, so isSetScanConfiguration stays true
		// while the getter returns null.
		scanConfiguration = newScanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration, !oldScanConfigurationESet));
	}

	@Override
	public void unsetScanConfiguration() {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		// Unlike setScanConfiguration(null), this also clears the set bit, so
		// isSetScanConfiguration returns false afterwards.
		scanConfiguration = null;
		ALL_FLAGS &= ~SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldScanConfiguration, null, oldScanConfigurationESet));
	}

	@Override
	public boolean isSetScanConfiguration() {
		return (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// resolve picks between the proxy-resolving getter and the raw field.
				if (resolve) return getScanConfiguration();
				return basicGetScanConfiguration();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// newValue is cast to IScanConfigurationHandle, so a value of another type throws
				// ClassCastException.
				setScanConfiguration((IScanConfigurationHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetScanConfiguration();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetScanConfiguration();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// References made through IScanRequestParams map to -1, ScanRequestParams feature 1 keeps
		// its ID, and other base classes go to the superclass.
		if (baseClass == IScanRequestParams.class) {
			return -1;
		}
		if (baseClass == ScanRequestParams.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * The scan configuration feature's ID minus one, so that ID lands on case 1 in every switch.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_REQUEST_PARAMS.getFeatureID(ScdPackage.Literals.SCAN_REQUEST_PARAMS__SCAN_CONFIGURATION) - 1;
} //ScanRequestParamsImpl
