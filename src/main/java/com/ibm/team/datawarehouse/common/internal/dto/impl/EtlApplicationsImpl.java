/*
 * Holds a list of application data objects as the only containment feature of an EMF object. The
 * list is created on first access and can be unset. The reflective methods route feature ID 0 to
 * it, so a reflective set replaces the contents and a reflective unset clears the set state.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class EtlApplicationsImpl extends EObjectImpl implements EtlApplications {

    protected int ALL_FLAGS = 0;

    protected EtlApplicationsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ETL_APPLICATIONS;
    }

    /**
     * Stays null until first accessed, and isSetApplicationData reports that as not set.
     */
    protected EList applicationData;

    public List getApplicationData() {
        if (applicationData == null) {
            // A containment list typed to IEtlApplicationData and bound as feature 0. Each added
            // element gets this object as its container and is removed from any previous
            // container.
            applicationData = new EObjectContainmentEList.Unsettable(IEtlApplicationData.class, this, 0);
        }
        return applicationData;
    }

    public void unsetApplicationData() {
        if (applicationData != null) ((InternalEList.Unsettable)applicationData).unset();
    }

    public boolean isSetApplicationData() {
        return applicationData != null && ((InternalEList.Unsettable)applicationData).isSet();
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 0:
                // Called when a contained element moves to another container; basicRemove drops it
                // here without triggering the inverse update again.
                return ((InternalEList)getApplicationData()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getApplicationData();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // Clearing first makes the call a full replacement; newValue must be a Collection,
                // because it is cast to one.
                getApplicationData().clear();
                getApplicationData().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetApplicationData();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetApplicationData();
        }
        return super.eIsSet(featureID);
    }

}
