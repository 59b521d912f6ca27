/*
 * Holds an ordered list of OSLCTypeBinding references as an EMF model object, and creates that
 * list lazily on first access through getTypeBinding. The list is an unsettable, proxy-resolving
 * EMF list tied to this object as feature 0, so the list itself tracks whether the feature is set
 * rather than a flag. The reflective eGet, eSet, eUnset and eIsSet route feature 0 to the typed
 * methods.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypeBinding;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypes;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class OSLCTypesImpl extends EObjectImpl implements OSLCTypes {
    protected OSLCTypesImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.OSLC_TYPES;
    }

    /**
     * Stays null until the first read or reflective set, so an object that never touched the list
     * reports the feature as unset without allocating one.
     */
    protected EList typeBinding;

    public List getTypeBinding() {
        if (typeBinding == null) {
            typeBinding = new EObjectResolvingEList.Unsettable(OSLCTypeBinding.class, this, 0);
        }
        return typeBinding;
    }

    public void unsetTypeBinding() {
        // With no list yet there is nothing to unset, so the call does nothing.
        if (typeBinding != null)
            ((InternalEList.Unsettable) typeBinding).unset();
    }

    public boolean isSetTypeBinding() {
        // Checks for null first so the query never creates the list as a side effect.
        return typeBinding != null && ((InternalEList.Unsettable) typeBinding).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0 :
                return getTypeBinding();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0 :
                // Clearing before adding leaves the list holding exactly the given elements in
                // their order, replacing rather than appending; newValue must be a Collection.
                getTypeBinding().clear();
                getTypeBinding().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0 :
                unsetTypeBinding();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0 :
                return isSetTypeBinding();
        }
        return super.eIsSet(featureID);
    }

    protected int ALL_FLAGS = 0;
}
