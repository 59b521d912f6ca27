/*
 * Represents a contributor as an EMF object on top of UIItemDTOImpl, holding a photo URL, user ID,
 * email address and an archived flag, each with get, set, unset and isSet methods. Every setter
 * stores the value, raises a bit in ALL_FLAGS that marks it as set and sends a SET notification if
 * listeners need one. Every unsetter restores the default, clears the bit and sends UNSET. The
 * reflective eGet, eSet, eUnset and eIsSet reach these four features through local numbers 7 to
 * 10, shifted by EOFFSET_CORRECTION so the same code works whatever feature IDs the model assigns.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ContributorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ContributorDTOImpl extends UIItemDTOImpl implements ContributorDTO {
    /**
     * Bit field holding the set marker of each string feature, plus both the value and the set
     * marker of archived.
     */
    protected int ALL_FLAGS;

    protected static final String PHOTO_URL_EDEFAULT = null;

    protected String photoURL;

    /**
     * Bit marking photoURL as explicitly set; a null passed to setPhotoURL still counts as set,
     * which only isSetPhotoURL can tell apart from the default.
     */
    protected static final int PHOTO_URL_ESETFLAG = 128;

    protected static final String USER_ID_EDEFAULT = null;

    protected String userId;

    protected static final int USER_ID_ESETFLAG = 256;

    protected static final String EMAIL_ADDRESS_EDEFAULT = null;

    protected String emailAddress;

    protected static final int EMAIL_ADDRESS_ESETFLAG = 512;

    protected static final boolean ARCHIVED_EDEFAULT = false;

    /**
     * Archived has no field of its own: this bit holds its value and ARCHIVED_ESETFLAG records
     * whether it was set, so unset must clear both.
     */
    protected static final int ARCHIVED_EFLAG = 1024;

    protected static final int ARCHIVED_ESETFLAG = 2048;

    /**
     * Starts every string feature at its null default; archived needs no line here because
     * ALL_FLAGS starts at zero.
     */
    protected ContributorDTOImpl() {
        super();
        photoURL = PHOTO_URL_EDEFAULT;
        userId = USER_ID_EDEFAULT;
        emailAddress = EMAIL_ADDRESS_EDEFAULT;
    }

    protected EClass eStaticClass() {
        return RestPackage.Literals.CONTRIBUTOR_DTO;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String newPhotoURL) {
        String oldPhotoURL = photoURL;
        photoURL = newPhotoURL;
        boolean oldPhotoURLESet = (ALL_FLAGS & PHOTO_URL_ESETFLAG) != 0;
        ALL_FLAGS |= PHOTO_URL_ESETFLAG;
        // The notification feature ID is the local number plus the correction, matching the ID the
        // model gives photoURL; the last argument is true only when this call made the feature
        // set.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldPhotoURL, photoURL, !oldPhotoURLESet));
    }

    public void unsetPhotoURL() {
        String oldPhotoURL = photoURL;
        boolean oldPhotoURLESet = (ALL_FLAGS & PHOTO_URL_ESETFLAG) != 0;
        photoURL = PHOTO_URL_EDEFAULT;
        ALL_FLAGS &= ~PHOTO_URL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldPhotoURL, PHOTO_URL_EDEFAULT, oldPhotoURLESet));
    }

    public boolean isSetPhotoURL() {
        return (ALL_FLAGS & PHOTO_URL_ESETFLAG) != 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
    }

    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
    }

    public boolean isSetUserId() {
        return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String newEmailAddress) {
        String oldEmailAddress = emailAddress;
        emailAddress = newEmailAddress;
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldEmailAddress, emailAddress, !oldEmailAddressESet));
    }

    public void unsetEmailAddress() {
        String oldEmailAddress = emailAddress;
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        emailAddress = EMAIL_ADDRESS_EDEFAULT;
        ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldEmailAddress, EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
    }

    public boolean isSetEmailAddress() {
        return (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
    }

    public boolean isArchived() {
        return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
    }

    public void setArchived(boolean newArchived) {
        // The previous value is read from the bit before it is overwritten, so the notification
        // can carry both old and new values.
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG;
        else ALL_FLAGS &= ~ARCHIVED_EFLAG;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
    }

    public void unsetArchived() {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        // Clearing the value bit returns archived to its false default, so isArchived reads false
        // after unset.
        ALL_FLAGS &= ~ARCHIVED_EFLAG;
        ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
    }

    public boolean isSetArchived() {
        return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction maps a model feature ID onto the local numbers. For example,
        // if the model gives photoURL ID 12, the correction is 5 and ID 12 becomes case 7. Any
        // other ID falls through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return getPhotoURL();
            case 8:
                return getUserId();
            case 9:
                return getEmailAddress();
            case 10:
                return isArchived() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                setPhotoURL((String)newValue);
                return;
            case 8:
                setUserId((String)newValue);
                return;
            case 9:
                setEmailAddress((String)newValue);
                return;
            case 10:
                // Unboxes the Boolean, so a null value throws NullPointerException instead of
                // unsetting the feature.
                setArchived((Boolean)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                unsetPhotoURL();
                return;
            case 8:
                unsetUserId();
                return;
            case 9:
                unsetEmailAddress();
                return;
            case 10:
                unsetArchived();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return isSetPhotoURL();
            case 8:
                return isSetUserId();
            case 9:
                return isSetEmailAddress();
            case 10:
                return isSetArchived();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Real feature ID of photoURL minus its local number 7, fixed when the class is initialised;
     * the switches treat the next three IDs as userId, emailAddress and archived.
     */
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.CONTRIBUTOR_DTO.getFeatureID(RestPackage.Literals.CONTRIBUTOR_DTO__PHOTO_URL) - 7;

    /**
     * For IDs given relative to ContributorDTO, returns the same ID for the four local features
     * and -1 for any other; IDs for other base classes are handled by the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContributorDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 7: return 7 + EOFFSET_CORRECTION;
                case 8: return 8 + EOFFSET_CORRECTION;
                case 9: return 9 + EOFFSET_CORRECTION;
                case 10: return 10 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (photoURL: ");
        // Each value prints only when its set bit is raised, so a feature set to null prints null
        // while an untouched one prints <unset>.
        if ((ALL_FLAGS & PHOTO_URL_ESETFLAG) != 0) result.append(photoURL); else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
        result.append(", emailAddress: ");
        if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>");
        result.append(", archived: ");
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
