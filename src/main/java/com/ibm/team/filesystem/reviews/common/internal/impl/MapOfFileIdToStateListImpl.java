/*
 * Holds a single map feature whose entries are FileIdToStatesListImpl objects, kept in an
 * unsettable EcoreEMap that this object owns and creates on first use. Callers reach it as a plain
 * java.util.Map through getFileIdToStateList. The reflective eGet, eSet, eUnset, eIsSet and
 * eInverseRemove overrides shift the feature ID by EOFFSET_CORRECTION and then reach the same
 * backing EMap. Typed and reflective access therefore always share one instance.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class MapOfFileIdToStateListImpl extends HelperImpl implements MapOfFileIdToStateList {
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getFileIdToStateList() <em>File Id To State List</em>}' map.
     * @see #getFileIdToStateList()
     */
    protected EMap fileIdToStateList;

    protected MapOfFileIdToStateListImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReviewsPackage.Literals.MAP_OF_FILE_ID_TO_STATE_LIST;
    }

    /**
     * Builds the backing map on the first call, so a plain read, even through eGet, creates an
     * empty map. The returned Map is a view, and changes made through it update the EMap's entry
     * list.
     */
    public Map getFileIdToStateList() {
        if (fileIdToStateList == null) {
            // The feature ID passed is the map feature's actual ID, local number 1 shifted by
            // EOFFSET_CORRECTION, so the map's notifications and inverse operations name the right
            // feature.
            fileIdToStateList = new EcoreEMap.Unsettable(ReviewsPackage.Literals.FILE_ID_TO_STATES_LIST, FileIdToStatesListImpl.class, this, 1 + EOFFSET_CORRECTION);
        }
        return fileIdToStateList.map();
    }

    /**
     * If the map was never created there is nothing to unset, and isSetFileIdToStateList already
     * reports false; otherwise the map is emptied and marked unset.
     */
    public void unsetFileIdToStateList() {
        if (fileIdToStateList != null) ((InternalEList.Unsettable)fileIdToStateList).unset();
    }

    public boolean isSetFileIdToStateList() {
        // Set means the map exists and has been written since the last unset; a map created only
        // by a read is not counted as set.
        if ((fileIdToStateList != null) && ((InternalEList.Unsettable)fileIdToStateList).isSet())return true;
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Subtracting EOFFSET_CORRECTION turns the actual feature ID into the local number used by
        // the switch; any other ID falls through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                // Drops the entry from the backing entry list with basicRemove, which does not
                // call back into the entry, and chains any notification onto msgs.
                return ((InternalEList)((EMap.InternalMapView)getFileIdToStateList()).eMap()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                // coreType callers get the EMap of entry objects; other callers get the
                // java.util.Map view over it.
                if (coreType) return ((EMap.InternalMapView)getFileIdToStateList()).eMap();
                else return getFileIdToStateList();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            // Hands the new value to the EMap's Setting, which replaces the current entries with
            // the given ones.
            case 1:
                ((EStructuralFeature.Setting)((EMap.InternalMapView)getFileIdToStateList()).eMap()).set(newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetFileIdToStateList();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetFileIdToStateList();
        }
        return super.eIsSet(featureID);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == MapOfFileIdToStateList.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                // Only local feature 1 exists for MapOfFileIdToStateList, and it maps to its
                // actual ID here; any other number yields -1.
                case 1: return 1 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Shift between the local feature numbers and the actual feature IDs, which follow the inherited features.
     */
    private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.MAP_OF_FILE_ID_TO_STATE_LIST.getFeatureID(ReviewsPackage.Literals.MAP_OF_FILE_ID_TO_STATE_LIST__FILE_ID_TO_STATE_LIST) - 1;

} //MapOfFileIdToStateListImpl
