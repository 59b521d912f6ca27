/*
 * Stores four string features, scheme, entryPath, mediaPath and clashPolicy, plus the int
 * serialCounter, as an EMF model object reachable through typed accessors or the reflective eGet,
 * eSet, eUnset and eIsSet by feature ID. A separate bit in ALL_FLAGS per feature tracks whether it
 * was explicitly set, apart from its value, so a null string or a zero counter can still count as
 * set. Each setter and unset method emits a change notification, when one is required, with the
 * feature's absolute ID, old and new values and whether the set-state changed. Reflective calls
 * subtract EOFFSET_CORRECTION to reach local indexes 1 to 5 and hand other IDs to HelperImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.MemberNamingPolicy;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class MemberNamingPolicyImpl extends HelperImpl implements
		MemberNamingPolicy {
	protected static final String SCHEME_EDEFAULT = null;
	/**
	 * Bits 1 to 5 mark the five features in declaration order; bit 0 is not used by this class.
	 */
	protected static final int SCHEME_ESETFLAG = 1 << 1;
	protected static final String ENTRY_PATH_EDEFAULT = null;
	protected static final int ENTRY_PATH_ESETFLAG = 1 << 2;
	protected static final String MEDIA_PATH_EDEFAULT = null;
	protected static final int MEDIA_PATH_ESETFLAG = 1 << 3;
	protected static final String CLASH_POLICY_EDEFAULT = null;
	protected static final int CLASH_POLICY_ESETFLAG = 1 << 4;
	/**
	 * The counter's default is zero, so an unset counter and one explicitly set to 0 hold the same
	 * value and differ only in SERIAL_COUNTER_ESETFLAG.
	 */
	protected static final int SERIAL_COUNTER_EDEFAULT = 0;
	protected static final int SERIAL_COUNTER_ESETFLAG = 1 << 5;

	/**
	 * Absolute ID of scheme minus one, so scheme through serialCounter map to local indexes 1 to
	 * 5; for example, with scheme at ID 6 the correction is 5 and ID 10 selects serialCounter.
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.MEMBER_NAMING_POLICY.getFeatureID(JrsPackage.Literals.MEMBER_NAMING_POLICY__SCHEME) - 1;
	
	protected MemberNamingPolicyImpl() {
		super();
	}
	
	/**
	 * Starts at zero, so every feature begins unset; only the set and unset methods change its
	 * bits, including when reached through eSet and eUnset.
	 */
	protected int ALL_FLAGS = 0;

	protected String scheme = SCHEME_EDEFAULT;
	protected String entryPath = ENTRY_PATH_EDEFAULT;
	protected String mediaPath = MEDIA_PATH_EDEFAULT;
	protected String clashPolicy = CLASH_POLICY_EDEFAULT;
	protected int serialCounter = SERIAL_COUNTER_EDEFAULT;


	protected EClass eStaticClass() {
		return JrsPackage.Literals.MEMBER_NAMING_POLICY;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String newScheme) {
		String oldScheme = scheme;
		scheme = newScheme;
		// Reading the old bit before raising it makes the notification flag true only on the first
		// set after construction or after an unset; setting an equal value still notifies.
		boolean oldSchemeESet = (ALL_FLAGS & SCHEME_ESETFLAG) != 0;
		ALL_FLAGS |= SCHEME_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldScheme, scheme, !oldSchemeESet));
	}

	public void unsetScheme() {
		String oldScheme = scheme;
		// The notification reports a set-state change only when the feature had been set;
		// unsetting an already unset feature still notifies, with false.
		boolean oldSchemeESet = (ALL_FLAGS & SCHEME_ESETFLAG) != 0;
		scheme = SCHEME_EDEFAULT;
		ALL_FLAGS &= ~SCHEME_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldScheme, SCHEME_EDEFAULT, oldSchemeESet));
	}

	public boolean isSetScheme() {
		return (ALL_FLAGS & SCHEME_ESETFLAG) != 0;
	}

	public String getEntryPath() {
		return entryPath;
	}

	public void setEntryPath(String newEntryPath) {
		String oldEntryPath = entryPath;
		entryPath = newEntryPath;
		boolean oldEntryPathESet = (ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0;
		ALL_FLAGS |= ENTRY_PATH_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldEntryPath, entryPath, !oldEntryPathESet));
	}

	public void unsetEntryPath() {
		String oldEntryPath = entryPath;
		boolean oldEntryPathESet = (ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0;
		entryPath = ENTRY_PATH_EDEFAULT;
		ALL_FLAGS &= ~ENTRY_PATH_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldEntryPath, ENTRY_PATH_EDEFAULT, oldEntryPathESet));
	}

	public boolean isSetEntryPath() {
		return (ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String newMediaPath) {
		String oldMediaPath = mediaPath;
		mediaPath = newMediaPath;
		boolean oldMediaPathESet = (ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0;
		ALL_FLAGS |= MEDIA_PATH_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldMediaPath, mediaPath, !oldMediaPathESet));
	}

	public void unsetMediaPath() {
		String oldMediaPath = mediaPath;
		boolean oldMediaPathESet = (ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0;
		mediaPath = MEDIA_PATH_EDEFAULT;
		ALL_FLAGS &= ~MEDIA_PATH_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldMediaPath, MEDIA_PATH_EDEFAULT, oldMediaPathESet));
	}

	public boolean isSetMediaPath() {
		return (ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0;
	}

	public String getClashPolicy() {
		return clashPolicy;
	}

	public void setClashPolicy(String newClashPolicy) {
		String oldClashPolicy = clashPolicy;
		clashPolicy = newClashPolicy;
		boolean oldClashPolicyESet = (ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0;
		ALL_FLAGS |= CLASH_POLICY_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldClashPolicy, clashPolicy, !oldClashPolicyESet));
	}

	public void unsetClashPolicy() {
		String oldClashPolicy = clashPolicy;
		boolean oldClashPolicyESet = (ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0;
		clashPolicy = CLASH_POLICY_EDEFAULT;
		ALL_FLAGS &= ~CLASH_POLICY_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldClashPolicy, CLASH_POLICY_EDEFAULT, oldClashPolicyESet));
	}

	public boolean isSetClashPolicy() {
		return (ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0;
	}

	public int getSerialCounter() {
		return serialCounter;
	}

	public void setSerialCounter(int newSerialCounter) {
		int oldSerialCounter = serialCounter;
		serialCounter = newSerialCounter;
		boolean oldSerialCounterESet = (ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0;
		ALL_FLAGS |= SERIAL_COUNTER_ESETFLAG;
	
		// The old and new values are ints here, so the int-valued ENotificationImpl constructor is
		// used rather than the Object one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldSerialCounter, serialCounter, !oldSerialCounterESet));
	}

	public void unsetSerialCounter() {
		int oldSerialCounter = serialCounter;
		boolean oldSerialCounterESet = (ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0;
		// Resetting to 0 while clearing the bit makes isSetSerialCounter return false even though
		// getSerialCounter returns the same 0 an explicit set could give.
		serialCounter = SERIAL_COUNTER_EDEFAULT;
		ALL_FLAGS &= ~SERIAL_COUNTER_ESETFLAG;
	
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldSerialCounter, SERIAL_COUNTER_EDEFAULT, oldSerialCounterESet));
	}

	public boolean isSetSerialCounter() {
		return (ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// After the offset, 1 to 5 select this class's features; any other result is an inherited
		// feature handed to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getScheme();
			case 2:
				return getEntryPath();
			case 3:
				return getMediaPath();
			case 4:
				return getClashPolicy();
			case 5:
				// The int counter is boxed because eGet returns Object.
				return new Integer(getSerialCounter()) ;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setScheme((String) newValue);
				return;
			case 2:
				setEntryPath((String) newValue);
				return;
			case 3:
				setMediaPath((String) newValue);
				return;
			case 4:
				setClashPolicy((String) newValue);
				return;
			case 5:
				// The value must be an Integer: null throws NullPointerException on unboxing and
				// any other type throws ClassCastException.
				setSerialCounter(((Integer) newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetScheme();
				return;
			case 2:
				unsetEntryPath();
				return;
			case 3:
				unsetMediaPath();
				return;
			case 4:
				unsetClashPolicy();
				return;
			case 5:
				unsetSerialCounter();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetScheme();
			case 2:
				return isSetEntryPath();
			case 3:
				return isSetMediaPath();
			case 4:
				return isSetClashPolicy();
			case 5:
				return isSetSerialCounter();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == MemberNamingPolicy.class) {
			// For MemberNamingPolicy the local and class IDs coincide, so IDs 1 to 5 after the
			// offset map to themselves and any other gives -1; other base classes go to the
			// superclass.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				case 5:
					return 5 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the superclass text, without any feature values.
		if (eIsProxy())
			return super.toString();
	
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scheme: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCHEME_ESETFLAG) != 0)
			result.append(scheme);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", entryPath: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0)
			result.append(entryPath);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", mediaPath: "); //$NON-NLS-1$
		if ((ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0)
			result.append(mediaPath);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", clashPolicy: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0)
			result.append(clashPolicy);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", serialCounter: "); //$NON-NLS-1$
		// The counter is printed only when set; an unset counter shows <unset> rather than its 0
		// value.
		if ((ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0)
			result.append(serialCounter);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
