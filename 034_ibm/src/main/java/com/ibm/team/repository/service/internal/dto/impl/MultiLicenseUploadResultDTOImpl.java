/*
 * Holds a list of license upload results as an EMF model object, reachable through a typed getter
 * and through EMF's reflective eGet, eSet, eUnset and eIsSet calls. Each reflective call subtracts
 * EOFFSET_CORRECTION from the incoming feature ID, so local index 1 always selects the licenses
 * list and any other ID goes to HelperImpl. The list is created lazily and is unsettable, so an
 * empty list and one never set stay distinct.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class MultiLicenseUploadResultDTOImpl extends HelperImpl implements MultiLicenseUploadResultDTO {
    protected int ALL_FLAGS = 0;
    protected EList               licenses;
    /**
     * Feature ID of licenses minus one; if the metaclass gave licenses ID 4, this would be 3, and
     * 4 - 3 = 1 selects case 1 in the switches below.
     */
    private static final int      EOFFSET_CORRECTION                          = DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO
                                                                                      .getFeatureID(DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO__LICENSES) - 1;

    protected MultiLicenseUploadResultDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO;
    }

    @SuppressWarnings("unchecked")
	public List getLicenses() {
        if (licenses == null) {
            // The list resolves proxies on access and is owned by this object under feature ID 1 +
            // EOFFSET_CORRECTION, so its changes notify against that feature.
            licenses = (EList)new EObjectResolvingEList.Unsettable(LicenseUploadResultDTO.class, this, 1 + EOFFSET_CORRECTION);
        }
        return licenses;
    }

    public void unsetLicenses() {
        // A list that was never created has nothing to unset, and isSetLicenses already reports
        // false for it.
        if (licenses != null)
            ((InternalEList.Unsettable)licenses).unset();
    }

    public boolean isSetLicenses() {
        if (licenses != null && ((InternalEList.Unsettable)licenses).isSet())
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getLicenses();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                // Clears first so the list ends up holding exactly the given elements instead of
                // adding them to the old ones.
                getLicenses().clear();
                getLicenses().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetLicenses();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetLicenses();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Translates IDs given relative to the MultiLicenseUploadResultDTO interface; licenses
        // maps to itself and any other ID there yields -1.
        if (baseClass == MultiLicenseUploadResultDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

}
