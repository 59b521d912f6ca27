/*
 * Holds three values for a plan-mode record: an owner string, a scope string and an ok flag. These
 * sit on top of the features of PlanMode2DTOImpl and are reachable through typed accessors and
 * through the EMF reflective methods. Whether each value was ever set is kept as a bit in the
 * inherited ALL_FLAGS word, so a null or false set explicitly can be told apart from one never
 * given. The reflective eGet, eSet, eUnset and eIsSet shift a runtime feature id by
 * EOFFSET_CORRECTION onto local numbers 17 to 19 and pass any other id to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.SharedPlanModeDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SharedPlanModeDTOImpl extends PlanMode2DTOImpl implements SharedPlanModeDTO {
    protected SharedPlanModeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.SHARED_PLAN_MODE_DTO;
    }
    
    protected static final String OWNER_EDEFAULT = null;
    protected String owner = OWNER_EDEFAULT;
    /**
     * Bit 13 of ALL_FLAGS records that owner has been set, and bits 14 to 16 serve scope and isOk,
     * so another feature here would need a bit not yet taken.
     */
    protected static final int OWNER_ESETFLAG = 1 << 13;
    public String getOwner() {
        return owner;
    }
    public void setOwner(String newOwner) {
        String oldOwner = owner;
        owner = newOwner;
        // The old set state is read before the bit is turned on, so the notification's last
        // argument is true only when this call is the first to set owner.
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
    }
    public void unsetOwner() {
        String oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        // Writes null back and clears bit 13, so isSetOwner turns false and toString prints
        // "<unset>" even though the value matches a null a caller could set.
        owner = OWNER_EDEFAULT;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldOwner, OWNER_EDEFAULT, oldOwnerESet));
    }
    public boolean isSetOwner() {
        return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
    }
    protected static final String SCOPE_EDEFAULT = null;
    protected String scope = SCOPE_EDEFAULT;
    protected static final int SCOPE_ESETFLAG = 1 << 14;
    public String getScope() {
        return scope;
    }
    public void setScope(String newScope) {
        String oldScope = scope;
        scope = newScope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldScope, scope, !oldScopeESet));
    }
    public void unsetScope() {
        String oldScope = scope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        scope = SCOPE_EDEFAULT;
        ALL_FLAGS &= ~SCOPE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldScope, SCOPE_EDEFAULT, oldScopeESet));
    }
    public boolean isSetScope() {
        return (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
    }
    protected static final boolean IS_OK_EDEFAULT = false;
    /**
     * isOk keeps no field of its own: bit 15 holds its value and bit 16 whether it was set, so a
     * false set by a caller and a never-set false differ only in bit 16.
     */
    protected static final int IS_OK_EFLAG = 1 << 15;
    protected static final int IS_OK_ESETFLAG = 1 << 16;
    public boolean isIsOk() {
        return (ALL_FLAGS & IS_OK_EFLAG) != 0;
    }
    public void setIsOk(boolean newIsOk) {
        boolean oldIsOk = (ALL_FLAGS & IS_OK_EFLAG) != 0;
        if (newIsOk) ALL_FLAGS |= IS_OK_EFLAG; else ALL_FLAGS &= ~IS_OK_EFLAG;
        boolean oldIsOkESet = (ALL_FLAGS & IS_OK_ESETFLAG) != 0;
        ALL_FLAGS |= IS_OK_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldIsOk, newIsOk, !oldIsOkESet));
    }
    public void unsetIsOk() {
        boolean oldIsOk = (ALL_FLAGS & IS_OK_EFLAG) != 0;
        boolean oldIsOkESet = (ALL_FLAGS & IS_OK_ESETFLAG) != 0;
        // Clearing both bits returns the value to the default false and marks it unset in one
        // step.
        ALL_FLAGS &= ~IS_OK_EFLAG;
        ALL_FLAGS &= ~IS_OK_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldIsOk, IS_OK_EDEFAULT, oldIsOkESet));
    }
    public boolean isSetIsOk() {
        return (ALL_FLAGS & IS_OK_ESETFLAG) != 0;
    }
    // Shift between the local feature numbers below and the runtime feature ids of this class
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.SHARED_PLAN_MODE_DTO.getFeatureID(RestPackage.Literals.SHARED_PLAN_MODE_DTO__OWNER) - 17;
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the offset turns the runtime id into the local number; for example, if
        // owner's runtime id is 20, the offset is 3, and id 21 becomes 18, which returns scope.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17: return getOwner();
            case 18: return getScope();
            case 19: return isIsOk() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17: setOwner((String)newValue); return;
            case 18: setScope((String)newValue); return;
            // Unboxing the cast value means a null argument throws NullPointerException and a
            // value that is not a Boolean throws ClassCastException.
            case 19: setIsOk((Boolean)newValue); return;
        }
        super.eSet(featureID, newValue);
    }
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17: unsetOwner(); return;
            case 18: unsetScope(); return;
            case 19: unsetIsOk(); return;
        }
        super.eUnset(featureID);
    }
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17: return isSetOwner();
            case 18: return isSetScope();
            case 19: return isSetIsOk();
        }
        return super.eIsSet(featureID);
    }
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Only ids given in terms of the SharedPlanModeDTO interface are translated here; ids of
        // any other class or interface go to the superclass.
        if (baseClass == SharedPlanModeDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                // Both numberings share the same offset, so an in-range id comes back unchanged,
                // and any other id of this interface yields -1.
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }
    @Override
    public String toString() {
        // A proxy prints only the superclass form, without the feature values below.
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (owner: ");
        // Unset features print as "<unset>" rather than their default, giving for example "
        // (owner: x, scope: <unset>, isOk: false)" after the superclass text.
        if ((ALL_FLAGS & OWNER_ESETFLAG) != 0) result.append(owner); else result.append("<unset>");
        result.append(", scope: ");
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0) result.append(scope); else result.append("<unset>");
        result.append(", isOk: ");
        if ((ALL_FLAGS & IS_OK_ESETFLAG) != 0) result.append(isIsOk()); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
