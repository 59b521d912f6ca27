/*
 * Acts as the root container for query views: it holds QueryView objects in one containment list
 * under feature ID 0, built on first use. That list tracks its own set or unset state. The
 * reflective get, set, unset and is-set methods send ID 0 to the list accessors and pass any other
 * ID to the superclass.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.QueryView;
import com.ibm.team.workitem.rcp.core.QueryViews;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Query Views</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewsImpl#getInternalContents <em>Internal Contents</em>}</li>
 * </ul>
 * </p>
 */
public class QueryViewsImpl extends AdaptableImpl implements QueryViews {
    /**
     * The cached value of the '{@link #getInternalContents() <em>Internal Contents</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getInternalContents()
     */
    protected EList internalContents;

    protected QueryViewsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CorePackage.Literals.QUERY_VIEWS;
    }

    /**
     * The list is built on first access and then reused, so callers always get the same live list.
     * Because it is a containment list, each view added to it has this object as its container.
     */
    @Override
    public List getInternalContents() {
        if (internalContents == null) {
            internalContents = new EObjectContainmentEList.Unsettable(QueryView.class, this, 0);
        }
        return internalContents;
    }

    /**
     * Does nothing if the list was never built. Otherwise it empties the list and marks it unset.
     */
    @Override
    public void unsetInternalContents() {
        if (internalContents != null) ((InternalEList.Unsettable) internalContents).unset();
    }

    /**
     * Returns false without building the list when it does not exist yet.
     */
    @Override
    public boolean isSetInternalContents() {
        return internalContents != null && ((InternalEList.Unsettable) internalContents).isSet();
    }

    /**
     * When a contained view leaves through its container link, basicRemove takes it out of the
     * list without starting another inverse removal.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 0:
                return ((InternalEList) getInternalContents()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getInternalContents();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // The list is cleared first, so afterwards it holds exactly the given collection.
                // newValue must be a Collection, or the cast throws.
                getInternalContents().clear();
                getInternalContents().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetInternalContents();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetInternalContents();
        }
        return super.eIsSet(featureID);
    }

}
