/*
 * Extends the LogEx contribution with one optional string attribute, ipAddress, reachable through
 * typed accessors and through the reflective eGet, eSet, eUnset and eIsSet overrides. Its set
 * state lives in ALL_FLAGS, which is not declared here and so is the superclass's field;
 * IP_ADDRESS_ESETFLAG must therefore stay clear of any bit the superclass uses. Reflective calls
 * shift the package feature ID by EOFFSET_CORRECTION to the local ID 23 and hand anything else to
 * the superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.ConnectionInfoContribution;
import com.ibm.team.repository.internal.tests.ConnectionInfoContributionHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ConnectionInfoContributionImpl extends LogExContributionImpl implements ConnectionInfoContribution {
	private static final long serialVersionUID = 1L;

	/**
	 * The default value for the '{@link com.ibm.team.repository.internal.tests.impl.ConnectionInfoContributionImpl#getIpAddress() <em>Ip Address</em>}' attribute.
	 * @see com.ibm.team.repository.internal.tests.impl.ConnectionInfoContributionImpl#getIpAddress()
	 */
	protected static final String IP_ADDRESS_EDEFAULT = "";

	/**
	 * The cached value of the '{@link com.ibm.team.repository.internal.tests.impl.ConnectionInfoContributionImpl#getIpAddress() <em>Ip Address</em>}' attribute.
	 * @see com.ibm.team.repository.internal.tests.impl.ConnectionInfoContributionImpl#getIpAddress()
	 */
	protected String ipAddress = IP_ADDRESS_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS that marks the ipAddress attribute as set.
	 */
	protected static final int IP_ADDRESS_ESETFLAG = 1 << 16;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.CONNECTION_INFO_CONTRIBUTION.getFeatureID(TestsPackage.Literals.CONNECTION_INFO_CONTRIBUTION__IP_ADDRESS) - 23;

	protected ConnectionInfoContributionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONNECTION_INFO_CONTRIBUTION;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Marks ipAddress as set whatever the value, null included. The notification flags an is-set
	 * change only when the bit was clear before.
	 */
	public void setIpAddress(String newIpAddress) {
		String oldIpAddress = ipAddress;
		ipAddress = newIpAddress;
		boolean oldIpAddressESet = (ALL_FLAGS & IP_ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= IP_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldIpAddress, ipAddress, !oldIpAddressESet));
	}

	/**
	 * Restores IP_ADDRESS_EDEFAULT and clears the bit. The UNSET notification carries whether the
	 * attribute had been set.
	 */
	public void unsetIpAddress() {
		String oldIpAddress = ipAddress;
		boolean oldIpAddressESet = (ALL_FLAGS & IP_ADDRESS_ESETFLAG) != 0;
		ipAddress = IP_ADDRESS_EDEFAULT;
		ALL_FLAGS &= ~IP_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldIpAddress, IP_ADDRESS_EDEFAULT, oldIpAddressESet));
	}

	public boolean isSetIpAddress() {
		if ((ALL_FLAGS & IP_ADDRESS_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For instance, if the package places ipAddress at ID 30, EOFFSET_CORRECTION is 7, and 30
		// - 7 = 23 picks getIpAddress.
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return getIpAddress();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				setIpAddress((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				unsetIpAddress();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return isSetIpAddress();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ConnectionInfoContributionHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ConnectionInfoContribution.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 23: return 23 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (ipAddress: ");
		// Prints the value only when the bit is set, so an address left at its default shows
		// <unset> rather than the default text.
		if ((ALL_FLAGS & IP_ADDRESS_ESETFLAG) != 0) result.append(ipAddress); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ConnectionInfoContributionImpl
