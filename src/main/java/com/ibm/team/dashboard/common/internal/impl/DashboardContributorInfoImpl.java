/*
 * Holds, as an EMF model item, one contributor's information for a dashboard: a dashboard handle,
 * a contributor handle, and a contained list of viewlet contributor infos. The two handles resolve
 * proxies on read and record in ALL_FLAGS whether they were ever set, so that a set null differs
 * from unset. The list is created on first access, and its own unsettable state answers isSet. The
 * reflective eGet, eSet, eUnset, eIsSet and eInverseRemove methods subtract EOFFSET_CORRECTION
 * from the package feature ID and dispatch on local IDs 18 to 20 to the typed accessors. IDs
 * outside that range go to SimpleItemImpl.
 */
package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Dashboard Contributor Info</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl#getDashboard <em>Dashboard</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl#getContributor <em>Contributor</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardContributorInfoImpl#getViewletInfo <em>Viewlet Info</em>}</li>
 * </ul>
 * </p>
 */
public class DashboardContributorInfoImpl extends SimpleItemImpl implements DashboardContributorInfo {
    /**
     * Bit set that records whether each single-valued feature has been set. Dashboard uses bit 11
     * and Contributor uses bit 12; set methods OR a bit in and unset methods mask it out.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Dashboard reference, local feature 18. It may hold an unresolved proxy until getDashboard
     * resolves it.
     */
    protected DashboardHandle dashboard;

    /**
     * The flag representing whether the Dashboard reference has been set.
     */
    protected static final int DASHBOARD_ESETFLAG = 1 << 11;

    /**
     * Contributor reference, local feature 19. It is proxy-resolved lazily in the same way as
     * dashboard.
     */
    protected IContributorHandle contributor;

    /**
     * The flag representing whether the Contributor reference has been set.
     */
    protected static final int CONTRIBUTOR_ESETFLAG = 1 << 12;

    /**
     * Contained viewlet infos, local feature 20. It stays null until getViewletInfo first runs.
     */
    protected EList viewletInfo;

    /**
     * Shift between the package's feature IDs and the local IDs starting at 18.
     */
    private static final int EOFFSET_CORRECTION = DashboardPackage.Literals.DASHBOARD_CONTRIBUTOR_INFO.getFeatureID(DashboardPackage.Literals.DASHBOARD_CONTRIBUTOR_INFO__DASHBOARD) - 18;

    protected DashboardContributorInfoImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DashboardPackage.Literals.DASHBOARD_CONTRIBUTOR_INFO;
    }

    /**
     * Resolves a proxy dashboard in place, so later calls return the resolved object directly. The
     * RESOLVE notification is sent only when resolution produced a different object.
     */
    public DashboardHandle getDashboard() {
        if (dashboard != null && ((EObject)dashboard).eIsProxy()) {
            InternalEObject oldDashboard = (InternalEObject)dashboard;
            dashboard = (DashboardHandle)eResolveProxy(oldDashboard);
            if (dashboard != oldDashboard) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldDashboard, dashboard));
            }
        }
        return dashboard;
    }

    /**
     * Returns the stored value without proxy resolution; eGet uses this when resolve is false.
     */
    public DashboardHandle basicGetDashboard() {
        return dashboard;
    }

    /**
     * Always marks the feature as set, even for a null argument, so isSetDashboard stays true
     * after setDashboard(null).
     */
    public void setDashboard(DashboardHandle newDashboard) {
        DashboardHandle oldDashboard = dashboard;
        dashboard = newDashboard;
        boolean oldDashboardESet = (ALL_FLAGS & DASHBOARD_ESETFLAG) != 0;
        ALL_FLAGS |= DASHBOARD_ESETFLAG;
        // The last notification argument is true only when this call is the first set. That lets
        // listeners tell a change of value from a change of set state.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldDashboard, dashboard, !oldDashboardESet));
    }

    /**
     * Resets the value to null and clears the bit. The notification reports whether the feature
     * had been set beforehand, and it is still sent when nothing was set.
     */
    public void unsetDashboard() {
        DashboardHandle oldDashboard = dashboard;
        boolean oldDashboardESet = (ALL_FLAGS & DASHBOARD_ESETFLAG) != 0;
        dashboard = null;
        ALL_FLAGS &= ~DASHBOARD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldDashboard, null, oldDashboardESet));
    }

    public boolean isSetDashboard() {
        return (ALL_FLAGS & DASHBOARD_ESETFLAG) != 0;
    }

    /**
     * Resolves a proxy contributor in place, exactly as getDashboard does, with a RESOLVE
     * notification on local feature 19.
     */
    public IContributorHandle getContributor() {
        if (contributor != null && ((EObject)contributor).eIsProxy()) {
            InternalEObject oldContributor = (InternalEObject)contributor;
            contributor = (IContributorHandle)eResolveProxy(oldContributor);
            if (contributor != oldContributor) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldContributor, contributor));
            }
        }
        return contributor;
    }

    public IContributorHandle basicGetContributor() {
        return contributor;
    }

    /**
     * Like setDashboard, this sets bit 12 unconditionally and flags a set-state change only on the
     * first set.
     */
    public void setContributor(IContributorHandle newContributor) {
        IContributorHandle oldContributor = contributor;
        contributor = newContributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldContributor, contributor, !oldContributorESet));
    }

    /**
     * Clears the contributor and bit 12; the UNSET notification carries the previous set state.
     */
    public void unsetContributor() {
        IContributorHandle oldContributor = contributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        contributor = null;
        ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldContributor, null, oldContributorESet));
    }

    public boolean isSetContributor() {
        return (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
    }

    /**
     * Lazily creates an unsettable containment list that accepts only ViewletContributorInfo
     * elements. Adding an element makes this object its container, and the list tracks its own set
     * state.
     */
    public List getViewletInfo() {
        if (viewletInfo == null) {
            viewletInfo = new EObjectContainmentEList.Unsettable(ViewletContributorInfo.class, this, 20 + EOFFSET_CORRECTION);
        }
        return viewletInfo;
    }

    /**
     * Leaves the list null when it was never created, so a never-read list stays unset without
     * allocating.
     */
    public void unsetViewletInfo() {
        if (viewletInfo != null) ((InternalEList.Unsettable)viewletInfo).unset();
    }

    /**
     * A list that was never created counts as unset. A created list reports the set state it
     * tracked through adds and unsets.
     */
    public boolean isSetViewletInfo() {
        return viewletInfo != null && ((InternalEList.Unsettable)viewletInfo).isSet();
    }

    /**
     * Called when a contained viewlet info is being removed from this container from the other
     * side. It detaches the element from the list without triggering another inverse update.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return ((InternalEList)getViewletInfo()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Maps the package feature ID to a local ID. For example, if the package numbers Dashboard as
     * 20, the correction is 2, and feature 21 becomes local 19, the contributor. The resolve flag
     * chooses between get and basicGet.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                if (resolve) return getDashboard();
                return basicGetDashboard();
            case 19:
                if (resolve) return getContributor();
                return basicGetContributor();
            case 20:
                return getViewletInfo();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * For the list feature, the new collection replaces the whole contents: the list is cleared
     * first, then every element is added.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setDashboard((DashboardHandle)newValue);
                return;
            case 19:
                setContributor((IContributorHandle)newValue);
                return;
            case 20:
                getViewletInfo().clear();
                getViewletInfo().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Reflective unset; each case delegates to the typed unset method, so notifications and flags
     * stay consistent.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetDashboard();
                return;
            case 19:
                unsetContributor();
                return;
            case 20:
                unsetViewletInfo();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetDashboard();
            case 19:
                return isSetContributor();
            case 20:
                return isSetViewletInfo();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates IDs declared on an interface into this class's IDs. The handle interface
     * contributes no features, so it always yields -1. The main interface's three features keep
     * their IDs unchanged.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == DashboardContributorInfoHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == DashboardContributorInfo.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

} //DashboardContributorInfoImpl
