/*
 * Holds a group of report parameters as an EMF object whose own feature, ID 2, is a containment
 * list of IReportParameter objects. getParameters creates the list lazily. The unset, is-set and
 * reflective methods all act through that list and pass other feature IDs to the superclass.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportParameterGroupDTOImpl extends ReportBaseParameterDTOImpl implements ReportParameterGroupDTO {
    protected EList parameters;

    protected ReportParameterGroupDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.REPORT_PARAMETER_GROUP_DTO;
    }

    /**
     * Built on first call, so callers may rely on a non-null result. Adding a parameter makes this
     * group its container, and the Unsettable list tracks the is-set state read by
     * isSetParameters.
     */
    public List getParameters() {
        if (parameters == null) {
            parameters = new EObjectContainmentEList.Unsettable(IReportParameter.class, this, 2);
        }
        return parameters;
    }

    /**
     * Does nothing while the list was never created, since an absent list already counts as unset.
     */
    public void unsetParameters() {
        if (parameters != null) ((InternalEList.Unsettable)parameters).unset();
    }

    public boolean isSetParameters() {
        return parameters != null && ((InternalEList.Unsettable)parameters).isSet();
    }

    /**
     * Runs when a contained parameter is detached from this group from its side. basicRemove drops
     * it without starting another inverse update.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 2:
                return ((InternalEList)getParameters()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 2:
                return getParameters();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces the contents by clearing, then adding all of newValue, which must be a Collection.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 2:
                getParameters().clear();
                getParameters().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 2:
                unsetParameters();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 2:
                return isSetParameters();
        }
        return super.eIsSet(featureID);
    }

}
