/*
 * Implements the Dashboard EMF item, holding a process area handle, a scope enum, a scope item
 * handle, role and title strings, and a contained list of viewlet pages. Each single-valued
 * feature keeps an is-set bit in ALL_FLAGS, from bit 11 for process area up to bit 15 for title.
 * Setters raise the bit and unsetters clear it while restoring the default. The two handle getters
 * resolve proxies in place and announce the change. The reflective methods shift the package
 * feature ID by EOFFSET_CORRECTION and dispatch local IDs 18 to 23 to the typed accessors.
 * toString uses the same bits to print "<unset>" for attributes never set.
 */
package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.repository.common.IItemHandle;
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
 * An implementation of the model object '<em><b>Dashboard</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getProcessArea <em>Process Area</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getScope <em>Scope</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getScopeItem <em>Scope Item</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getRole <em>Role</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.DashboardImpl#getViewletPages <em>Viewlet Pages</em>}</li>
 * </ul>
 * </p>
 */
public class DashboardImpl extends SimpleItemImpl implements Dashboard {
    /**
     * Per-instance is-set bits: process area 11, scope 12, scope item 13, role 14 and title 15.
     * They let null or default values be told apart from values never assigned.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Process area reference, local feature 18. It may be a proxy until getProcessArea resolves
     * it.
     */
    protected IItemHandle processArea;

    /**
     * The flag representing whether the Process Area reference has been set.
     */
    protected static final int PROCESS_AREA_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getScope() <em>Scope</em>}' attribute.
     * @see #getScope()
     */
    protected static final Scope SCOPE_EDEFAULT = Scope.CONTRIBUTOR_LITERAL;

    /**
     * Starts at CONTRIBUTOR_LITERAL and is never null, because setScope and unsetScope both fall
     * back to that default.
     */
    protected Scope scope = SCOPE_EDEFAULT;

    /**
     * The flag representing whether the Scope attribute has been set.
     */
    protected static final int SCOPE_ESETFLAG = 1 << 12;

    protected IItemHandle scopeItem;

    /**
     * The flag representing whether the Scope Item reference has been set.
     */
    protected static final int SCOPE_ITEM_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getRole() <em>Role</em>}' attribute.
     * @see #getRole()
     */
    protected static final String ROLE_EDEFAULT = null;

    /**
     * Role attribute, local feature 21, null by default. A null role can still count as set.
     */
    protected String role = ROLE_EDEFAULT;

    /**
     * The flag representing whether the Role attribute has been set.
     */
    protected static final int ROLE_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * Title attribute, local feature 22, null by default. Its set state is independent of its
     * value.
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * The flag representing whether the Title attribute has been set.
     */
    protected static final int TITLE_ESETFLAG = 1 << 15;

    /**
     * Contained viewlet pages, local feature 23, created on first access.
     */
    protected EList viewletPages;

    /**
     * Shift between the package's feature IDs and the local IDs starting at 18.
     */
    private static final int EOFFSET_CORRECTION = DashboardPackage.Literals.DASHBOARD.getFeatureID(DashboardPackage.Literals.DASHBOARD__PROCESS_AREA) - 18;

    protected DashboardImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DashboardPackage.Literals.DASHBOARD;
    }

    /**
     * Replaces a proxy with its resolved object so the next call skips resolution. RESOLVE is sent
     * only if resolution returned a different object.
     */
    public IItemHandle getProcessArea() {
        if (processArea != null && ((EObject)processArea).eIsProxy()) {
            InternalEObject oldProcessArea = (InternalEObject)processArea;
            processArea = (IItemHandle)eResolveProxy(oldProcessArea);
            if (processArea != oldProcessArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldProcessArea, processArea));
            }
        }
        return processArea;
    }

    public IItemHandle basicGetProcessArea() {
        return processArea;
    }

    /**
     * Records the set state before raising bit 11, so the notification can flag the first set (old
     * bit clear) as a set-state change.
     */
    public void setProcessArea(IItemHandle newProcessArea) {
        IItemHandle oldProcessArea = processArea;
        processArea = newProcessArea;
        boolean oldProcessAreaESet = (ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldProcessArea, processArea, !oldProcessAreaESet));
    }

    /**
     * Clears the value and bit 11 and reports the previous set state. Calling it on a never-set
     * feature still notifies, with false.
     */
    public void unsetProcessArea() {
        IItemHandle oldProcessArea = processArea;
        boolean oldProcessAreaESet = (ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0;
        processArea = null;
        ALL_FLAGS &= ~PROCESS_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldProcessArea, null, oldProcessAreaESet));
    }

    public boolean isSetProcessArea() {
        return (ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * Null is not stored: setScope(null) puts back CONTRIBUTOR_LITERAL but still marks scope as
     * set. Afterwards isSetScope is true even though the value equals the default.
     */
    public void setScope(Scope newScope) {
        Scope oldScope = scope;
        scope = newScope == null ? SCOPE_EDEFAULT : newScope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldScope, scope, !oldScopeESet));
    }

    /**
     * Restores the default rather than null and clears bit 12. The UNSET notification carries
     * SCOPE_EDEFAULT as the new value.
     */
    public void unsetScope() {
        Scope oldScope = scope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        scope = SCOPE_EDEFAULT;
        ALL_FLAGS &= ~SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldScope, SCOPE_EDEFAULT, oldScopeESet));
    }

    public boolean isSetScope() {
        return (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
    }

    /**
     * Same in-place proxy resolution as getProcessArea, reported on local feature 20.
     */
    public IItemHandle getScopeItem() {
        if (scopeItem != null && ((EObject)scopeItem).eIsProxy()) {
            InternalEObject oldScopeItem = (InternalEObject)scopeItem;
            scopeItem = (IItemHandle)eResolveProxy(oldScopeItem);
            if (scopeItem != oldScopeItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldScopeItem, scopeItem));
            }
        }
        return scopeItem;
    }

    public IItemHandle basicGetScopeItem() {
        return scopeItem;
    }

    /**
     * Marks scope item as set even for null, so unsetScopeItem is the only way back to the unset
     * state.
     */
    public void setScopeItem(IItemHandle newScopeItem) {
        IItemHandle oldScopeItem = scopeItem;
        scopeItem = newScopeItem;
        boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldScopeItem, scopeItem, !oldScopeItemESet));
    }

    public void unsetScopeItem() {
        IItemHandle oldScopeItem = scopeItem;
        boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
        scopeItem = null;
        ALL_FLAGS &= ~SCOPE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldScopeItem, null, oldScopeItemESet));
    }

    public boolean isSetScopeItem() {
        return (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
    }

    public String getRole() {
        return role;
    }

    /**
     * Stores the string as given, null included, and raises bit 14. After setRole(null), toString
     * prints "null", not "<unset>".
     */
    public void setRole(String newRole) {
        String oldRole = role;
        role = newRole;
        boolean oldRoleESet = (ALL_FLAGS & ROLE_ESETFLAG) != 0;
        ALL_FLAGS |= ROLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldRole, role, !oldRoleESet));
    }

    /**
     * Restores the null default and clears bit 14, noting in the notification whether role had
     * been set.
     */
    public void unsetRole() {
        String oldRole = role;
        boolean oldRoleESet = (ALL_FLAGS & ROLE_ESETFLAG) != 0;
        role = ROLE_EDEFAULT;
        ALL_FLAGS &= ~ROLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldRole, ROLE_EDEFAULT, oldRoleESet));
    }

    public boolean isSetRole() {
        return (ALL_FLAGS & ROLE_ESETFLAG) != 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same pattern as setRole on bit 15 and local feature 22.
     */
    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
    }

    /**
     * Clears the title back to null and drops bit 15.
     */
    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    public boolean isSetTitle() {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    /**
     * Lazily builds an unsettable containment list typed to ViewletPage. Pages added here get this
     * dashboard as their container.
     */
    public List getViewletPages() {
        if (viewletPages == null) {
            viewletPages = new EObjectContainmentEList.Unsettable(ViewletPage.class, this, 23 + EOFFSET_CORRECTION);
        }
        return viewletPages;
    }

    /**
     * A list never created is already unset, so nothing is allocated.
     */
    public void unsetViewletPages() {
        if (viewletPages != null) ((InternalEList.Unsettable)viewletPages).unset();
    }

    /**
     * False until the list exists and has recorded a set, for example through an add.
     */
    public boolean isSetViewletPages() {
        return viewletPages != null && ((InternalEList.Unsettable)viewletPages).isSet();
    }

    /**
     * Detaches a contained page from the list without another inverse notification when the page
     * leaves this container. Other features fall through to SimpleItemImpl.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 23:
                return ((InternalEList)getViewletPages()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Subtracting the correction turns package IDs into local 18 to 23. For example, with a
     * correction of 5, feature 26 maps to 21, the role. Only the two handle features honour
     * resolve; attributes and the list are returned as stored.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                if (resolve) return getProcessArea();
                return basicGetProcessArea();
            case 19:
                return getScope();
            case 20:
                if (resolve) return getScopeItem();
                return basicGetScopeItem();
            case 21:
                return getRole();
            case 22:
                return getTitle();
            case 23:
                return getViewletPages();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to each feature's type, so a wrong type fails with a ClassCastException
     * before any state changes.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setProcessArea((IItemHandle)newValue);
                return;
            case 19:
                setScope((Scope)newValue);
                return;
            case 20:
                setScopeItem((IItemHandle)newValue);
                return;
            case 21:
                setRole((String)newValue);
                return;
            case 22:
                setTitle((String)newValue);
                return;
            case 23:
                // Replaces the contents in two steps, clearing first and then adding every element
                // of the given collection.
                getViewletPages().clear();
                getViewletPages().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Reflective unset, which routes to the typed unset methods so that defaults, flags and
     * notifications match direct calls.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetProcessArea();
                return;
            case 19:
                unsetScope();
                return;
            case 20:
                unsetScopeItem();
                return;
            case 21:
                unsetRole();
                return;
            case 22:
                unsetTitle();
                return;
            case 23:
                unsetViewletPages();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Each feature's set state comes from its ALL_FLAGS bit, except the list, which asks the list
     * itself.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetProcessArea();
            case 19:
                return isSetScope();
            case 20:
                return isSetScopeItem();
            case 21:
                return isSetRole();
            case 22:
                return isSetTitle();
            case 23:
                return isSetViewletPages();
        }
        return super.eIsSet(featureID);
    }

    /**
     * The handle interface declares no features, so it always maps to -1. Dashboard's six features
     * map to the same IDs. Other classes go to the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == DashboardHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == Dashboard.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text, since its attributes are not loaded.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (scope: ");
        // Each attribute prints its value only when its bit is set, so an explicit null prints
        // "null" and a never-set one prints "<unset>". For example, an untouched dashboard prints
        // " (scope: <unset>, role: <unset>, title: <unset>)".
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0)
            result.append(scope);
        else
            result.append("<unset>");
        result.append(", role: ");
        if ((ALL_FLAGS & ROLE_ESETFLAG) != 0)
            result.append(role);
        else
            result.append("<unset>");
        result.append(", title: ");
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
            result.append(title);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //DashboardImpl
