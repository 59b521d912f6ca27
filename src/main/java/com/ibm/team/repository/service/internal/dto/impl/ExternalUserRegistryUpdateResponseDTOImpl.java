/*
 * Carries three UUID values, an old contributor state, a new contributor state and a contributor,
 * each with its own set bit, so a never-set value can be told apart from one set to null. The
 * class extends EObjectImpl directly and keeps its own ALL_FLAGS word, using bits 0 to 2 and fixed
 * feature IDs 0 to 2 with no offset. Each typed setter and unsetter updates the value and its bit,
 * then notifies when eNotificationRequired says listeners need it. The generic eGet, eSet, eUnset
 * and eIsSet methods route IDs 0 to 2 to those typed methods and hand any other ID to EObjectImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExternalUserRegistryUpdateResponseDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ExternalUserRegistryUpdateResponseDTOImpl extends EObjectImpl
        implements ExternalUserRegistryUpdateResponseDTO {

    /**
     * Holds the set flags: bit 0 for the old state, bit 1 for the new state and bit 2 for the
     * contributor. It starts at 0, so each attribute begins unset.
     */
    protected int                ALL_FLAGS                    = 0;

    /**
     * A null default combined with the set bit distinguishes never set from set to null.
     */
    protected static final UUID  OLD_CONTRIBUTOR_STATE_EDEFAULT  = null;
    protected UUID               oldContributorState              = OLD_CONTRIBUTOR_STATE_EDEFAULT;
    protected static final int   OLD_CONTRIBUTOR_STATE_ESETFLAG = 1 << 0;

    protected static final UUID  NEW_CONTRIBUTOR_STATE_EDEFAULT  = null;
    protected UUID               newContributorState              = NEW_CONTRIBUTOR_STATE_EDEFAULT;
    protected static final int   NEW_CONTRIBUTOR_STATE_ESETFLAG = 1 << 1;

    protected static final UUID CONTRIBUTOR_EDEFAULT  = null;
    protected UUID              contributor              = CONTRIBUTOR_EDEFAULT;
    protected static final int  CONTRIBUTOR_ESETFLAG = 1 << 2;

    protected ExternalUserRegistryUpdateResponseDTOImpl() {
        super();
    }

    /**
     * Names the metadata class whose features are numbered 0 to 2, matching the literal IDs passed
     * to the notifications and switches below.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.EXTERNAL_USER_REGISTRY_UPDATE_RESPONSE_DTO;
    }

    @Override
    public UUID getOldContributorState() {
        return oldContributorState;
    }

    @Override
    public void setOldContributorState(UUID newOldContributorState) {
        // The old value and the old bit are read before the write so the notification can report
        // both. Its last argument is true only when the attribute goes from unset to set: the
        // first call sends true and a second call sends false.
        UUID oldOldContributorState = oldContributorState;
        oldContributorState = newOldContributorState;
        boolean oldOldContributorStateESet = (ALL_FLAGS & OLD_CONTRIBUTOR_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= OLD_CONTRIBUTOR_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldOldContributorState, oldContributorState,
                    !oldOldContributorStateESet));
    }

    @Override
    public void unsetOldContributorState() {
        // The old bit is read before it is cleared. The UNSET notification's last argument is true
        // only if the attribute was set, so a second unset sends false.
        UUID oldOldContributorState = oldContributorState;
        boolean oldOldContributorStateESet = (ALL_FLAGS & OLD_CONTRIBUTOR_STATE_ESETFLAG) != 0;
        oldContributorState = OLD_CONTRIBUTOR_STATE_EDEFAULT;
        ALL_FLAGS &= ~OLD_CONTRIBUTOR_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldOldContributorState, OLD_CONTRIBUTOR_STATE_EDEFAULT,
                    oldOldContributorStateESet));
    }

    @Override
    public boolean isSetOldContributorState() {
        // This tests the bit only, so setOldContributorState(null) makes it true even though the
        // value is null.
        if ((ALL_FLAGS & OLD_CONTRIBUTOR_STATE_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public UUID getNewContributorState() {
        return newContributorState;
    }

    @Override
    public void setNewContributorState(UUID newNewContributorState) {
        // Uses the same order as setOldContributorState, with bit 1 and feature ID 1.
        UUID oldNewContributorState = newContributorState;
        newContributorState = newNewContributorState;
        boolean oldNewContributorStateESet = (ALL_FLAGS & NEW_CONTRIBUTOR_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= NEW_CONTRIBUTOR_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldNewContributorState, newContributorState,
                    !oldNewContributorStateESet));
    }

    @Override
    public void unsetNewContributorState() {
        // Mirrors unsetOldContributorState for bit 1 and feature ID 1.
        UUID oldNewContributorState = newContributorState;
        boolean oldNewContributorStateESet = (ALL_FLAGS & NEW_CONTRIBUTOR_STATE_ESETFLAG) != 0;
        newContributorState = NEW_CONTRIBUTOR_STATE_EDEFAULT;
        ALL_FLAGS &= ~NEW_CONTRIBUTOR_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldNewContributorState, NEW_CONTRIBUTOR_STATE_EDEFAULT,
                    oldNewContributorStateESet));
    }

    @Override
    public boolean isSetNewContributorState() {
        if ((ALL_FLAGS & NEW_CONTRIBUTOR_STATE_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public UUID getContributor() {
        return contributor;
    }

    @Override
    public void setContributor(UUID newContributor) {
        // Uses the same order again, with bit 2 and feature ID 2.
        UUID oldContributor = contributor;
        contributor = newContributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldContributor, contributor, !oldContributorESet));
    }

    @Override
    public void unsetContributor() {
        UUID oldContributor = contributor;
        // Mirrors the other unsetters for bit 2 and feature ID 2; contributor returns to null.
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        contributor = CONTRIBUTOR_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldContributor, CONTRIBUTOR_EDEFAULT,
                    oldContributorESet));
    }

    @Override
    public boolean isSetContributor() {
        if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0) return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // IDs 0 to 2 are this class's own features; any other ID goes to EObjectImpl.
        switch (featureID) {
            case 0:
                return getOldContributorState();
            case 1:
                return getNewContributorState();
            case 2:
                return getContributor();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Casts newValue to UUID before calling the setter, so a non-UUID value throws
        // ClassCastException before any field changes. A null value passes the cast and marks the
        // attribute set.
        switch (featureID) {
            case 0:
                setOldContributorState((UUID)newValue);
                return;
            case 1:
                setNewContributorState((UUID)newValue);
                return;
            case 2:
                setContributor((UUID)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Routes to the typed unset methods, which reset the value to null and clear its bit.
        switch (featureID) {
            case 0:
                unsetOldContributorState();
                return;
            case 1:
                unsetNewContributorState();
                return;
            case 2:
                unsetContributor();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bits, not whether the values are non-null.
        switch (featureID) {
            case 0:
                return isSetOldContributorState();
            case 1:
                return isSetNewContributorState();
            case 2:
                return isSetContributor();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // For a proxy, only the superclass text is printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (oldContributorState: ");
        // Unset attributes print as <unset>, while a UUID set to null prints as null. After only
        // setOldContributorState(null), the text ends with (oldContributorState: null,
        // newContributorState: <unset>, contributor: <unset>).
        if ((ALL_FLAGS & OLD_CONTRIBUTOR_STATE_ESETFLAG) != 0)
            result.append(oldContributorState);
        else
            result.append("<unset>");

        result.append(", newContributorState: ");
        if ((ALL_FLAGS & NEW_CONTRIBUTOR_STATE_ESETFLAG) != 0)
            result.append(newContributorState);
        else
            result.append("<unset>");

        result.append(", contributor: ");
        if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0)
            result.append(contributor);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
