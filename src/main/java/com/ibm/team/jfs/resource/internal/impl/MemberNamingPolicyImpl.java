/*
 * Holds four strings (scheme, entryPath, mediaPath and clashPolicy) and one int, serialCounter, as
 * an EMF-style model object on HelperImpl. Each field's is-set state is one bit in ALL_FLAGS,
 * which is kept apart from the value, so a field explicitly set to null or 0 still counts as set.
 * Setters and unset methods update the value and its bit and, when listeners need it, send a SET
 * or UNSET notification. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION to get a local index from 1 to 5 and route to those accessors; any other ID
 * goes to HelperImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.MemberNamingPolicy;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class MemberNamingPolicyImpl extends HelperImpl implements MemberNamingPolicy {

	/**
	 * The scheme feature ID minus one, so local index 1 is scheme through to 5 for serialCounter.
	 * For example, if scheme had feature ID 10, the correction would be 9, and serialCounter's
	 * feature ID would be 14. This relies on the five features having consecutive IDs in declared
	 * order.
	 */
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.MEMBER_NAMING_POLICY.getFeatureID(ResourcePackage.Literals.MEMBER_NAMING_POLICY__SCHEME) - 1;

	protected MemberNamingPolicyImpl() {
    }

    protected EClass eStaticClass() {
		return ResourcePackage.Literals.MEMBER_NAMING_POLICY;
    }

    /**
     * Bits 1 to 5 record whether scheme, entryPath, mediaPath, clashPolicy and serialCounter are
     * set. Only the setters and unset methods change it.
     */
    protected int ALL_FLAGS = 0;

	protected static final String SCHEME_EDEFAULT = null;
    protected String scheme = SCHEME_EDEFAULT;
    protected static final int SCHEME_ESETFLAG = 1 << 1;

	public String getScheme() {
        return scheme;
    }

    /**
     * Captures the old value and old flag before changing either, so the notification carries the
     * prior state. The same value set twice still notifies, since nothing compares old and new.
     */
    public void setScheme(String newScheme) {
        String oldScheme = scheme;
        scheme = newScheme;
        boolean oldSchemeESet = (ALL_FLAGS & SCHEME_ESETFLAG) != 0;
        ALL_FLAGS |= SCHEME_ESETFLAG;
        // The final argument is true only if this call flipped scheme from unset to set. The
        // notification is skipped entirely when nothing listens.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldScheme, scheme, !oldSchemeESet));
    }

    /**
     * Resets to the null default and clears bit 1. The UNSET event's flag is true only when scheme
     * had actually been set.
     */
    public void unsetScheme() {
        String oldScheme = scheme;
        boolean oldSchemeESet = (ALL_FLAGS & SCHEME_ESETFLAG) != 0;
        scheme = SCHEME_EDEFAULT;
        ALL_FLAGS &= ~SCHEME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldScheme, SCHEME_EDEFAULT, oldSchemeESet));
    }

    /**
     * Reads only the bit, so a scheme explicitly set to null still reports true here.
     */
    public boolean isSetScheme() {
        if ((ALL_FLAGS & SCHEME_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String ENTRY_PATH_EDEFAULT = null;
    protected String entryPath = ENTRY_PATH_EDEFAULT;
    protected static final int ENTRY_PATH_ESETFLAG = 1 << 2;

	public String getEntryPath() {
        return entryPath;
    }

    /**
     * Follows the same pattern as scheme, using local index 2 and bit 1 << 2.
     */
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
        if ((ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String MEDIA_PATH_EDEFAULT = null;
    protected String mediaPath = MEDIA_PATH_EDEFAULT;
    protected static final int MEDIA_PATH_ESETFLAG = 1 << 3;

	public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Follows the same pattern, using local index 3 and bit 1 << 3.
     */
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
        if ((ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String CLASH_POLICY_EDEFAULT = null;
    protected String clashPolicy = CLASH_POLICY_EDEFAULT;
    protected static final int CLASH_POLICY_ESETFLAG = 1 << 4;

	public String getClashPolicy() {
        return clashPolicy;
    }

    /**
     * Follows the same pattern, using local index 4 and bit 1 << 4.
     */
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
        if ((ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0)
            return true;
        return false;
    }

	protected static final int SERIAL_COUNTER_EDEFAULT = 0;

    protected int serialCounter = SERIAL_COUNTER_EDEFAULT;
    protected static final int SERIAL_COUNTER_ESETFLAG = 1 << 5;

	public int getSerialCounter() {
        return serialCounter;
    }

    /**
     * Accepts any int, including negative ones, with no range check. Example: setSerialCounter(0)
     * keeps the value at 0 but sets bit 5, so isSetSerialCounter becomes true and toString prints
     * 0 instead of "<unset>".
     */
    public void setSerialCounter(int newSerialCounter) {
        int oldSerialCounter = serialCounter;
        serialCounter = newSerialCounter;
        boolean oldSerialCounterESet = (ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0;
        ALL_FLAGS |= SERIAL_COUNTER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldSerialCounter, serialCounter, !oldSerialCounterESet));
    }

    /**
     * Puts the counter back to 0 and clears bit 5; the UNSET notification reports the counter's
     * value before the reset.
     */
    public void unsetSerialCounter() {
        int oldSerialCounter = serialCounter;
        boolean oldSerialCounterESet = (ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0;
        serialCounter = SERIAL_COUNTER_EDEFAULT;
        ALL_FLAGS &= ~SERIAL_COUNTER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldSerialCounter, SERIAL_COUNTER_EDEFAULT, oldSerialCounterESet));
    }

    public boolean isSetSerialCounter() {
        if ((ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The switch value is the local index, so IDs from another class's range fall through to
     * HelperImpl. serialCounter is boxed into an Integer.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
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
                return new Integer(getSerialCounter());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * String features take a String or null. serialCounter needs a non-null Integer, or the cast
     * or intValue throws.
     */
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
                setSerialCounter(((Integer) newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the matching unset method, so reflective callers get the same flag clearing
     * and notification as direct callers.
     */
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

    /**
     * Reports the flag bit, not whether the value differs from its default.
     */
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

    /**
     * Maps MemberNamingPolicy feature IDs to themselves for local indices 1 to 5. An ID outside
     * that range returns -1 instead of reaching the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == MemberNamingPolicy.class) {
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

    /**
     * A proxy returns only the inherited text. Otherwise every field appears in declared order,
     * showing "<unset>" when its bit is clear, and a set null string shows as "null".
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (scheme: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SCHEME_ESETFLAG) != 0) result.append(scheme); else result.append("<unset>");
        result.append(", entryPath: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ENTRY_PATH_ESETFLAG) != 0) result.append(entryPath); else result.append("<unset>");
        result.append(", mediaPath: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MEDIA_PATH_ESETFLAG) != 0) result.append(mediaPath); else result.append("<unset>");
        result.append(", clashPolicy: "); //$NON-NLS-1$
        if ((ALL_FLAGS & CLASH_POLICY_ESETFLAG) != 0) result.append(clashPolicy); else result.append("<unset>");
        result.append(", serialCounter: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SERIAL_COUNTER_ESETFLAG) != 0) result.append(serialCounter);
        else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
