/*
 * Stores two optional string features, an email address and a user ID, on top of the party model
 * class. They are exposed through typed accessors and through the reflective feature-ID switch in
 * eGet, eSet, eUnset and eIsSet. Each feature has a value field plus a bit in the inherited
 * ALL_FLAGS mask recording whether it was explicitly set, so being unset differs from holding the
 * default. Setters and unsetters update the field and bit first, then notify only when listeners
 * are attached.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ILogContributorHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LogContributorImpl extends PartyImpl
    implements LogContributor {

    protected static final String EMAIL_ADDRESS_EDEFAULT = "";

    protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;

    /**
     * Bits 16 and 17 are the is-set markers for the two features; they share the inherited
     * ALL_FLAGS word with whatever flags the superclass keeps, so the positions must not overlap.
     */
    protected static final int EMAIL_ADDRESS_ESETFLAG = 1 << 16;

    protected static final String USER_ID_EDEFAULT = "";

    protected String userId = USER_ID_EDEFAULT;

    protected static final int USER_ID_ESETFLAG = 1 << 17;

    /**
     * Difference between the ID the EClass really assigns to emailAddress and the local number 22
     * used in the switches below. For example, if the model reports 25, the correction is 3, and
     * eGet(26) subtracts it to reach case 23 and returns the user ID; when the IDs agree it is 0.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_CONTRIBUTOR.getFeatureID(TestsPackage.Literals.LOG_CONTRIBUTOR__EMAIL_ADDRESS) - 22;

    protected LogContributorImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_CONTRIBUTOR;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String newEmailAddress) {
        String oldEmailAddress = emailAddress;
        emailAddress = newEmailAddress;
        // The old bit is read before it is raised, so the notification's last argument says
        // whether this call moved the feature from unset to set, which is true only on the first
        // set.
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldEmailAddress, emailAddress, !oldEmailAddressESet));
    }

    public void unsetEmailAddress() {
        String oldEmailAddress = emailAddress;
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        // Unset restores the default constant and clears the bit; here the notification's last
        // argument carries the previous is-set state.
        emailAddress = EMAIL_ADDRESS_EDEFAULT;
        ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldEmailAddress, EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
    }

    public boolean isSetEmailAddress() {
        if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
    }

    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
    }

    public boolean isSetUserId() {
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction maps the caller's real feature ID back to local numbering;
        // anything other than 22 or 23 falls through to the superclass's inherited features.
        switch (featureID - EOFFSET_CORRECTION) {
            case 22:
                return getEmailAddress();
            case 23:
                return getUserId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 22:
                // The cast throws ClassCastException for a non-String value; null passes the cast
                // and is stored as a set value.
                setEmailAddress((String)newValue);
                return;
            case 23:
                setUserId((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 22:
                unsetEmailAddress();
                return;
            case 23:
                unsetUserId();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 22:
                return isSetEmailAddress();
            case 23:
                return isSetUserId();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID declared on an interface into this class's ID. Both handle
     * interfaces and ILogContributor answer -1 for every ID, while LogContributor maps 22 and 23
     * to their corrected IDs and anything else to -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ILogContributorHandle.class) {
            return -1;
        }
        if (baseClass == LogContributorHandle.class) {
            return -1;
        }
        if (baseClass == ILogContributor.class) {
            return -1;
        }
        if (baseClass == LogContributor.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Proxies print only the superclass form; otherwise clear bits print as <unset>, so a feature
     * explicitly set to its default can be told apart.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (emailAddress: ");
        if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0)
            result.append(emailAddress);
        else
            result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0)
            result.append(userId);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
