/*
 * Holds a list of IContent objects in an EMF containment list that remembers whether it was set,
 * and creates the list only on first request. The reflective eGet, eSet, eUnset, eIsSet and
 * eInverseRemove route feature ID 17 + EOFFSET_CORRECTION to that list and pass other IDs to
 * SimpleItemImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.ContentListHolder;
import com.ibm.team.repository.internal.tests.ContentListHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ContentListHolderImpl extends SimpleItemImpl implements ContentListHolder {
    protected int ALL_FLAGS = 0;
    
    protected ContentListHolderImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.CONTENT_LIST_HOLDER;
    }

    protected EList content;

    /**
     * Creates the list on first call, so eGet, eSet and eInverseRemove allocate it too. The list
     * gets this holder and its feature ID, which it uses to send its own notifications and to
     * become the container of each added element.
     */
    public List getContent() {
        if (content == null) {
            content = new EObjectContainmentEList.Unsettable(IContent.class, this, 17 + EOFFSET_CORRECTION);
        }
        return content;
    }

    /**
     * Does nothing when the list was never created; otherwise the list empties itself and drops
     * its set state.
     */
    public void unsetContent() {
        if (content != null) ((InternalEList.Unsettable)content).unset();
    }

    /**
     * A never-created list counts as unset, and checking does not create it.
     */
    public boolean isSetContent() {
        return content != null && ((InternalEList.Unsettable)content).isSet();
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                // basicRemove takes otherEnd out of the list without calling back into it, because
                // the element is already leaving this holder.
                return ((InternalEList)getContent()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getContent();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                // Replaces the whole contents: it clears the list, then adds every element of
                // newValue, which must be a Collection or the cast fails.
                getContent().clear();
                getContent().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetContent();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetContent();
        }
        return super.eIsSet(featureID);
    }
            
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContentListHolderHandle.class) {
            return -1;
        }
        if (baseClass == ContentListHolder.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }    

    /**
     * Aligns the literal 17 with the package's feature ID for CONTENT_LIST_HOLDER__CONTENT, so 17
     * + EOFFSET_CORRECTION always equals that ID.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.CONTENT_LIST_HOLDER.getFeatureID(TestsPackage.Literals.CONTENT_LIST_HOLDER__CONTENT) - 17;

}
