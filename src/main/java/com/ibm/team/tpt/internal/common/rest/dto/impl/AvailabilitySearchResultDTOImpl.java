/*
 * Keeps a search result's availability details in one list that is created on first access. Unset
 * and isSet defer to the list's own set state, and the generic eGet, eSet, eUnset and eIsSet calls
 * route feature ID 0 to these methods.
 */
package com.ibm.team.tpt.internal.common.rest.dto.impl;

import com.ibm.team.tpt.internal.common.rest.dto.AvailabilitySearchResultDTO;
import com.ibm.team.tpt.internal.common.rest.dto.ContributorAvailabilityDetails;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class AvailabilitySearchResultDTOImpl extends EObjectImpl implements AvailabilitySearchResultDTO {
    protected int ALL_FLAGS = 0;

    /**
     * Null until getAvailabilityDetails first runs; unset and isSet treat null as nothing to clear
     * and as not set.
     */
    protected EList availabilityDetails;

    protected AvailabilitySearchResultDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestPackage.Literals.AVAILABILITY_SEARCH_RESULT_DTO;
    }

    /**
     * Creates the list on the first call, typed to ContributorAvailabilityDetails and bound to
     * this object and feature ID 0 so list changes raise notifications from this object; later
     * calls return the same list.
     */
    public List getAvailabilityDetails() {
        if (availabilityDetails == null) {
            availabilityDetails = new EObjectResolvingEList.Unsettable(ContributorAvailabilityDetails.class, this,
                    RestPackage.AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS);
        }
        return availabilityDetails;
    }

    /**
     * A list never created has nothing to unset, so this call then does nothing.
     */
    public void unsetAvailabilityDetails() {
        if (availabilityDetails != null)
            ((InternalEList.Unsettable) availabilityDetails).unset();
    }

    public boolean isSetAvailabilityDetails() {
        if (availabilityDetails != null && ((InternalEList.Unsettable) availabilityDetails).isSet())
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestPackage.AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS:
            return getAvailabilityDetails();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces the contents: the list is cleared, then filled from newValue, which must be a
     * Collection. Both getAvailabilityDetails calls create the list first if needed, and an empty
     * collection leaves the list empty.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestPackage.AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS:
            getAvailabilityDetails().clear();
            getAvailabilityDetails().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
        case RestPackage.AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS:
            unsetAvailabilityDetails();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestPackage.AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS:
            return isSetAvailabilityDetails();
        }
        return super.eIsSet(featureID);
    }
}
