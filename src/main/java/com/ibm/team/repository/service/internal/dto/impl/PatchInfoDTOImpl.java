/*
 * Holds an optional parent version string for a patch record as an EMF feature, on top of the
 * fields inherited from ProductInfoDTOImpl. The typed accessors keep the value and its bit in the
 * inherited ALL_FLAGS word in step, and send SET or UNSET notifications when listeners need them.
 * The reflective eGet, eSet, eUnset and eIsSet methods send this feature's ID to those accessors
 * and pass every other ID to the superclass. IDs are matched through EOFFSET_CORRECTION, so the
 * local index 6 lines up with whatever ID the package gives parentVersion.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PatchInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class PatchInfoDTOImpl extends ProductInfoDTOImpl implements PatchInfoDTO {

    protected static final String PARENT_VERSION_EDEFAULT = null;

    protected String parentVersion = PARENT_VERSION_EDEFAULT;

    /**
     * Bit 5 of the inherited ALL_FLAGS word records whether parentVersion was set explicitly, so
     * it must not share a bit with any flag the superclass keeps there.
     */
    protected static final int PARENT_VERSION_ESETFLAG = 1 << 5;

    // Shift between the local feature index (6) and the feature ID the package actually assigns.
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.PATCH_INFO_DTO.getFeatureID(DtoPackage.Literals.PATCH_INFO_DTO__PARENT_VERSION) - 6;

	protected PatchInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.PATCH_INFO_DTO;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    /**
     * Marks the feature set even when the new value is null, so a null set here differs from
     * unsetParentVersion. The notification's last argument is true only on the first set after
     * being unset.
     */
    public void setParentVersion(String newParentVersion) {
        String oldParentVersion = parentVersion;
        parentVersion = newParentVersion;
        boolean oldParentVersionESet = (ALL_FLAGS & PARENT_VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= PARENT_VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldParentVersion, parentVersion, !oldParentVersionESet));
    }

    public void unsetParentVersion() {
        String oldParentVersion = parentVersion;
        boolean oldParentVersionESet = (ALL_FLAGS & PARENT_VERSION_ESETFLAG) != 0;
        parentVersion = PARENT_VERSION_EDEFAULT;
        ALL_FLAGS &= ~PARENT_VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldParentVersion, PARENT_VERSION_EDEFAULT, oldParentVersionESet));
    }

    public boolean isSetParentVersion() {
        if ((ALL_FLAGS & PARENT_VERSION_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Example: if the package gives parentVersion ID 9, EOFFSET_CORRECTION is 3 and 9 - 3 hits
        // case 6. Any other ID falls through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 6:
                return getParentVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 6:
                setParentVersion((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 6:
                unsetParentVersion();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 6:
                return isSetParentVersion();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // For IDs seen through the PatchInfoDTO interface, only the parentVersion ID maps to
        // itself, and any other ID from that interface yields -1.
        if (baseClass == PatchInfoDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 6: return 6 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (parentVersion: ");
        // Tests the set bit rather than null, so an explicit null prints as null and a never-set
        // value prints <unset>.
        if ((ALL_FLAGS & PARENT_VERSION_ESETFLAG) != 0)
            result.append(parentVersion);
        else
        	result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
