/*
 * Keeps an item's containment list of ContentHelper objects as an EMF feature with local number
 * 17, shifted by EOFFSET_CORRECTION onto the package feature ID. The list is built on first access
 * and tracks its own set state, so unset and isSet delegate to it. The reflective eGet, eSet,
 * eUnset, eIsSet and eInverseRemove route feature 17 to these methods and pass every other ID to
 * SimpleItemImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.ContentHelper;
import com.ibm.team.repository.internal.tests.HelperListWithContentHolder;
import com.ibm.team.repository.internal.tests.HelperListWithContentHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Helper List With Content Holder</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.HelperListWithContentHolderImpl#getContentHelper <em>Content Helper</em>}</li>
 * </ul>
 * </p>
 */
public class HelperListWithContentHolderImpl extends SimpleItemImpl implements HelperListWithContentHolder {
    /**
     * Bit field recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getContentHelper() <em>Content Helper</em>}' containment reference list.
     * @see #getContentHelper()
     */
    protected EList contentHelper;

    /**
     * Shift between the local feature numbers and the feature IDs of the package.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.HELPER_LIST_WITH_CONTENT_HOLDER.getFeatureID(TestsPackage.Literals.HELPER_LIST_WITH_CONTENT_HOLDER__CONTENT_HELPER) - 17;
    
    protected HelperListWithContentHolderImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return TestsPackage.Literals.HELPER_LIST_WITH_CONTENT_HOLDER;
    }

    /**
     * Creates the list lazily. As a containment list, objects added to it get this item as their
     * container. The Unsettable variant records its own set state. The package feature ID passed
     * in makes the list's notifications name the right feature.
     */
    public List getContentHelper() {
        if (contentHelper == null) {
            contentHelper = new EObjectContainmentEList.Unsettable(ContentHelper.class, this, 17 + EOFFSET_CORRECTION);
        }
        return contentHelper;
    }

    public void unsetContentHelper() {
        // With no list created yet there is nothing to clear, and isSetContentHelper already
        // reports false.
        if (contentHelper != null) ((InternalEList.Unsettable) contentHelper).unset();
    }

    public boolean isSetContentHelper() {
        // A list that exists but was never changed, or was unset, still counts as not set.
        if (contentHelper != null && ((InternalEList.Unsettable) contentHelper).isSet()) {
            return true;
        }
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            // Runs when a contained helper leaves this container, such as when it is added to
            // another container. basicRemove drops it from the list without calling back into the
            // helper.
            return ((InternalEList) getContentHelper()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            // Goes through getContentHelper, so even a reflective read creates an empty list.
            return getContentHelper();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            // Replaces the whole contents by clearing and then adding all. A null value fails in
            // addAll after the list has already been emptied.
            getContentHelper().clear();
            getContentHelper().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetContentHelper();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetContentHelper();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface contributes none of this class's features, so any feature ID from
        // it maps to -1.
        if (baseClass == HelperListWithContentHolderHandle.class) {
            return -1;
        }
        if (baseClass == HelperListWithContentHolder.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

} //HelperListWithContentHolderImpl
