/*
 * Holds three optional attributes, userId, name and archived, on top of the RepoItemImpl state,
 * and tracks for each whether it was explicitly set, apart from its value. Each setter, unsetter
 * and isSet check works on one bit of the inherited ALL_FLAGS word; setters and unsetters then
 * send a change notification when eNotificationRequired says listeners need one. The generic eGet,
 * eSet, eUnset and eIsSet entry points turn an incoming feature ID back into local numbers 3 to 5
 * with EOFFSET_CORRECTION and route it to the typed methods, handing any other ID to the
 * superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExternalUserDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ExternalUserDTOImpl extends RepoItemImpl implements ExternalUserDTO {

    /**
     * A null default plus a separate set bit lets the code tell a never-set attribute from one set
     * to null.
     */
    protected static final String  USER_ID_EDEFAULT  = null;
    protected String               userId           = USER_ID_EDEFAULT;
    /**
     * This class uses bits 3 to 5 of ALL_FLAGS for its three attributes; ALL_FLAGS itself is not
     * declared in this class.
     */
    protected static final int     USER_ID_ESETFLAG = 1 << 3;

    protected static final String  NAME_EDEFAULT = null;
    protected String               name         = NAME_EDEFAULT;
    protected static final int     NAME_ESETFLAG = 1 << 4;

    protected static final Boolean ARCHIVED_EDEFAULT = null;
    protected Boolean              archived          = ARCHIVED_EDEFAULT;
    protected static final int     ARCHIVED_ESETFLAG = 1 << 5;

    /**
     * Maps the local numbering, in which userId is 3, onto the feature ID the class metadata
     * reports for userId. For example, if that ID is 10 the correction is 7 and 3 + 7 = 10. Every
     * switch below assumes name and archived take the next two IDs.
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.EXTERNAL_USER_DTO
            .getFeatureID(DtoPackage.Literals.EXTERNAL_USER_DTO__USER_ID)
            - 3;

    protected ExternalUserDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.EXTERNAL_USER_DTO;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String newUserId) {
        // The old value and the old set bit are read before the write so the notification can
        // carry both. Its last argument is true only when userId goes from unset to set, so a
        // second set sends false.
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
    }

    @Override
    public void unsetUserId() {
        // The old bit is read before it is cleared. The UNSET notification's last argument is true
        // only if userId was set before, so unsetting twice sends true and then false.
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
    }

    @Override
    public boolean isSetUserId() {
        // This tests the flag, not the value: it is true after setUserId(null) and false after
        // unsetUserId.
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        // Follows the same read, write, flag and notify order as setUserId, using bit 4 and local
        // ID 4.
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    @Override
    public void unsetName() {
        // Mirrors unsetUserId for bit 4; name returns to its null default.
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    @Override
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public Boolean getArchived() {
        return archived;
    }

    @Override
    public void setArchived(Boolean newArchived) {
        // Follows the same pattern with bit 5 and local ID 5; a null Boolean still marks archived
        // as set.
        Boolean oldArchived = archived;
        archived = newArchived;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldArchived, archived, !oldArchivedESet));
    }

    @Override
    public void unsetArchived() {
        Boolean oldArchived = archived;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        archived = ARCHIVED_EDEFAULT;
        ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT,
                    oldArchivedESet));
    }

    @Override
    public boolean isSetArchived() {
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction restores the local ID. With a correction of 7, ID 12 becomes
        // 5 and returns archived.
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                return getUserId();
            case 4:
                return getName();
            case 5:
                return getArchived();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Each cast happens before the typed setter runs, so a value of the wrong type throws
        // ClassCastException and leaves the field and its bit unchanged.
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                setUserId((String)newValue);
                return;
            case 4:
                setName((String)newValue);
                return;
            case 5:
                setArchived((Boolean)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Uses the same translation as eGet and ends in the typed unset methods, which reset the
        // value and clear its bit.
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                unsetUserId();
                return;
            case 4:
                unsetName();
                return;
            case 5:
                unsetArchived();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bits, not whether the values are non-null.
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                return isSetUserId();
            case 4:
                return isSetName();
            case 5:
                return isSetArchived();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Maps an ID given relative to ExternalUserDTO onto this class's ID. The three known IDs
        // map to themselves, any other ID for that interface yields -1, and other base classes are
        // resolved by the superclass.
        if (baseClass == ExternalUserDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 3:
                    return 3 + EOFFSET_CORRECTION;
                case 4:
                    return 4 + EOFFSET_CORRECTION;
                case 5:
                    return 5 + EOFFSET_CORRECTION;
            }
            return -1;
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // For a proxy, only the superclass text is printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (userId: ");
        // Unset attributes print as <unset> rather than their value, so after setName(null) the
        // text shows name: null, while after unsetName it shows name: <unset>.
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0)
            result.append(userId);
        else
            result.append("<unset>");

        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");

        result.append(", archived: ");
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
            result.append(archived);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
