/*
 * An EMF model object for a dashboard bundle. It holds three strings (contributor item id,
 * dashboard URL, scope), four single references (dashboard descriptor, defaults, permissions,
 * scope item), two reference lists (viewlet definitions, item names) and two booleans. Each
 * single-valued feature records whether it has been explicitly set in the shared ALL_FLAGS bit
 * set, and the two booleans also keep their values there. Setters and unsetters update the field
 * and the flag, then send a notification tagged with the feature ID. The reflective eGet, eSet,
 * eUnset and eIsSet methods route IDs 0 to 10 to those typed accessors.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ItemNameDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class DashboardBundleDTOImpl extends EObjectImpl implements DashboardBundleDTO {
    /**
     * Bit set shared by every feature except the two lists. Bits 0 to 6 are the "set" markers for
     * the seven single-valued fields. Bits 7 and 8 are the value and set marker of
     * isDefaultDashboard, and bits 9 and 10 the same pair for isScopeArchived. Starting at 0 means
     * every feature reads as unset and both booleans read false, which matches their defaults.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Initial value of contributorItemId, and the value unsetContributorItemId restores.
     */
    protected static final String CONTRIBUTOR_ITEM_ID_EDEFAULT = "";
    protected String contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;
    protected static final int CONTRIBUTOR_ITEM_ID_ESETFLAG = 1 << 0;

    protected DashboardDescriptorDTO dashboard;
    protected static final int DASHBOARD_ESETFLAG = 1 << 1;

    protected static final String DASHBOARD_URL_EDEFAULT = "";
    protected String dashboardUrl = DASHBOARD_URL_EDEFAULT;
    protected static final int DASHBOARD_URL_ESETFLAG = 1 << 2;

    protected DashboardDefaultsDTO defaults;
    protected static final int DEFAULTS_ESETFLAG = 1 << 3;

    protected PermissionsDTO permissions;
    protected static final int PERMISSIONS_ESETFLAG = 1 << 4;

    /**
     * Unlike the other two string features, scope defaults to null, so a fresh or unset instance
     * returns null from getScope.
     */
    protected static final String SCOPE_EDEFAULT = null;
    protected String scope = SCOPE_EDEFAULT;
    protected static final int SCOPE_ESETFLAG = 1 << 5;

    /**
     * Stored as EObject even though the accessors take and return Object, so proxy resolution can
     * work on it; setScopeItem casts on entry.
     */
    protected EObject scopeItem;
    protected static final int SCOPE_ITEM_ESETFLAG = 1 << 6;

    /**
     * Created lazily by getViewletDefinitions; while it is null the feature reads as not set. The
     * list keeps its own set state, so it has no bit in ALL_FLAGS.
     */
    protected EList viewletDefinitions;

    protected static final boolean IS_DEFAULT_DASHBOARD_EDEFAULT = false;
    /**
     * Value and set state use separate bits, so setting the flag to false still marks it as
     * explicitly set, which isSetIsDefaultDashboard can then tell apart from never set.
     */
    protected static final int IS_DEFAULT_DASHBOARD_EFLAG = 1 << 7;
    protected static final int IS_DEFAULT_DASHBOARD_ESETFLAG = 1 << 8;

    protected static final boolean IS_SCOPE_ARCHIVED_EDEFAULT = false;
    protected static final int IS_SCOPE_ARCHIVED_EFLAG = 1 << 9;
    protected static final int IS_SCOPE_ARCHIVED_ESETFLAG = 1 << 10;

    protected EList itemNames;

    /**
     * Protected, so only subclasses or code in this package can instantiate it directly.
     */
    protected DashboardBundleDTOImpl() {
        super();
    }

    @Override
	protected EClass eStaticClass() {
        return DtoPackage.Literals.DASHBOARD_BUNDLE_DTO;
    }

    public String getContributorItemId() {
        return contributorItemId;
    }

    public void setContributorItemId(String newContributorItemId) {
        // The old value and the old set bit are read before the bit is raised. The notification's
        // last argument is true only when the feature was unset before, so listeners can tell a
        // first assignment from a change. Example: on a fresh object, setting "a" notifies old "",
        // new "a", with the flag true. Setting the same value again still notifies, with the flag
        // false.
        String oldContributorItemId = contributorItemId;
        contributorItemId = newContributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldContributorItemId, contributorItemId, !oldContributorItemIdESet));
    }

    public void unsetContributorItemId() {
        // The old set bit must be read before it is cleared, because the notification reports
        // whether the feature was set beforehand; unsetting an already unset feature still
        // notifies, with that argument false.
        String oldContributorItemId = contributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldContributorItemId, CONTRIBUTOR_ITEM_ID_EDEFAULT, oldContributorItemIdESet));
    }

    public boolean isSetContributorItemId() {
        // Depends only on the bit, not the value: after setContributorItemId with the default
        // value this still returns true.
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0) return true;
        return false;
    }

    public DashboardDescriptorDTO getDashboard() {
        // Lazy proxy resolution. If the stored descriptor is a proxy, eResolveProxy is asked for
        // the real object. When a different object comes back, it replaces the field, so later
        // calls skip resolution, and a RESOLVE notification is sent. If the same proxy comes back,
        // nothing changes and the proxy is returned. Resolving never touches the set bit.
        if (dashboard != null && ((EObject) dashboard).eIsProxy()) {
            InternalEObject oldDashboard = (InternalEObject) dashboard;
            dashboard = (DashboardDescriptorDTO) eResolveProxy(oldDashboard);
            if (dashboard != oldDashboard) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldDashboard, dashboard));
            }
        }
        return dashboard;
    }

    /**
     * Returns the raw field, which may still be an unresolved proxy; eGet uses it when called with
     * resolve false.
     */
    public DashboardDescriptorDTO basicGetDashboard() {
        return dashboard;
    }

    public void setDashboard(DashboardDescriptorDTO newDashboard) {
        DashboardDescriptorDTO oldDashboard = dashboard;
        dashboard = newDashboard;
        boolean oldDashboardESet = (ALL_FLAGS & DASHBOARD_ESETFLAG) != 0;
        ALL_FLAGS |= DASHBOARD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDashboard, dashboard, !oldDashboardESet));
    }

    public void unsetDashboard() {
        DashboardDescriptorDTO oldDashboard = dashboard;
        boolean oldDashboardESet = (ALL_FLAGS & DASHBOARD_ESETFLAG) != 0;
        // Reference features have no default constant; unsetting just clears them to null.
        dashboard = null;
        ALL_FLAGS &= ~DASHBOARD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDashboard, null, oldDashboardESet));
    }

    public boolean isSetDashboard() {
        if ((ALL_FLAGS & DASHBOARD_ESETFLAG) != 0) return true;
        return false;
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public void setDashboardUrl(String newDashboardUrl) {
        String oldDashboardUrl = dashboardUrl;
        dashboardUrl = newDashboardUrl;
        boolean oldDashboardUrlESet = (ALL_FLAGS & DASHBOARD_URL_ESETFLAG) != 0;
        ALL_FLAGS |= DASHBOARD_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDashboardUrl, dashboardUrl, !oldDashboardUrlESet));
    }

    public void unsetDashboardUrl() {
        String oldDashboardUrl = dashboardUrl;
        boolean oldDashboardUrlESet = (ALL_FLAGS & DASHBOARD_URL_ESETFLAG) != 0;
        dashboardUrl = DASHBOARD_URL_EDEFAULT;
        ALL_FLAGS &= ~DASHBOARD_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDashboardUrl, DASHBOARD_URL_EDEFAULT, oldDashboardUrlESet));
    }

    public boolean isSetDashboardUrl() {
        if ((ALL_FLAGS & DASHBOARD_URL_ESETFLAG) != 0) return true;
        return false;
    }

    public DashboardDefaultsDTO getDefaults() {
        // Same lazy proxy resolution as getDashboard, reported as feature 3.
        if (defaults != null && ((EObject) defaults).eIsProxy()) {
            InternalEObject oldDefaults = (InternalEObject) defaults;
            defaults = (DashboardDefaultsDTO) eResolveProxy(oldDefaults);
            if (defaults != oldDefaults) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldDefaults, defaults));
            }
        }
        return defaults;
    }

    public DashboardDefaultsDTO basicGetDefaults() {
        return defaults;
    }

    public void setDefaults(DashboardDefaultsDTO newDefaults) {
        DashboardDefaultsDTO oldDefaults = defaults;
        defaults = newDefaults;
        boolean oldDefaultsESet = (ALL_FLAGS & DEFAULTS_ESETFLAG) != 0;
        ALL_FLAGS |= DEFAULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDefaults, defaults, !oldDefaultsESet));
    }

    public void unsetDefaults() {
        DashboardDefaultsDTO oldDefaults = defaults;
        boolean oldDefaultsESet = (ALL_FLAGS & DEFAULTS_ESETFLAG) != 0;
        defaults = null;
        ALL_FLAGS &= ~DEFAULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldDefaults, null, oldDefaultsESet));
    }

    public boolean isSetDefaults() {
        if ((ALL_FLAGS & DEFAULTS_ESETFLAG) != 0) return true;
        return false;
    }

    public PermissionsDTO getPermissions() {
        // Same lazy proxy resolution as getDashboard, reported as feature 4.
        if (permissions != null && ((EObject) permissions).eIsProxy()) {
            InternalEObject oldPermissions = (InternalEObject) permissions;
            permissions = (PermissionsDTO) eResolveProxy(oldPermissions);
            if (permissions != oldPermissions) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldPermissions, permissions));
            }
        }
        return permissions;
    }

    public PermissionsDTO basicGetPermissions() {
        return permissions;
    }

    public void setPermissions(PermissionsDTO newPermissions) {
        PermissionsDTO oldPermissions = permissions;
        permissions = newPermissions;
        boolean oldPermissionsESet = (ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0;
        ALL_FLAGS |= PERMISSIONS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPermissions, permissions, !oldPermissionsESet));
    }

    public void unsetPermissions() {
        PermissionsDTO oldPermissions = permissions;
        boolean oldPermissionsESet = (ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0;
        permissions = null;
        ALL_FLAGS &= ~PERMISSIONS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldPermissions, null, oldPermissionsESet));
    }

    public boolean isSetPermissions() {
        if ((ALL_FLAGS & PERMISSIONS_ESETFLAG) != 0) return true;
        return false;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Passing null is allowed and still marks scope as set, even though null is also its default.
     */
    public void setScope(String newScope) {
        String oldScope = scope;
        scope = newScope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldScope, scope, !oldScopeESet));
    }

    public void unsetScope() {
        String oldScope = scope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        scope = SCOPE_EDEFAULT;
        ALL_FLAGS &= ~SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldScope, SCOPE_EDEFAULT, oldScopeESet));
    }

    public boolean isSetScope() {
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0) return true;
        return false;
    }

    public Object getScopeItem() {
        // No cast is needed for the proxy test here, because the field is already typed as
        // EObject.
        if (scopeItem != null && scopeItem.eIsProxy()) {
            InternalEObject oldScopeItem = (InternalEObject) scopeItem;
            scopeItem = eResolveProxy(oldScopeItem);
            if (scopeItem != oldScopeItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 6, oldScopeItem, scopeItem));
            }
        }
        return scopeItem;
    }

    public Object basicGetScopeItem() {
        return scopeItem;
    }

    public void setScopeItem(Object newScopeItem) {
        Object oldScopeItem = scopeItem;
        // Any argument that is not an EObject (or null) fails here with ClassCastException, before
        // the field or flag changes.
        scopeItem = (EObject) newScopeItem;
        boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldScopeItem, scopeItem, !oldScopeItemESet));
    }

    public void unsetScopeItem() {
        Object oldScopeItem = scopeItem;
        boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
        scopeItem = null;
        ALL_FLAGS &= ~SCOPE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldScopeItem, null, oldScopeItemESet));
    }

    public boolean isSetScopeItem() {
        if ((ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0) return true;
        return false;
    }

    public List getViewletDefinitions() {
        // The list is built on first access. It is bound to this object as feature 7, accepts only
        // ViewletDefinitionDTO elements, resolves proxies when elements are read, and sends its
        // own notifications. Calling this getter alone does not make the feature set.
        if (viewletDefinitions == null) {
            viewletDefinitions = new EObjectResolvingEList.Unsettable(ViewletDefinitionDTO.class, this, 7);
        }
        return viewletDefinitions;
    }

    public void unsetViewletDefinitions() {
        // If the list was never created it is already unset, so there is nothing to do.
        if (viewletDefinitions != null) ((InternalEList.Unsettable) viewletDefinitions).unset();
    }

    public boolean isSetViewletDefinitions() {
        if (viewletDefinitions != null && ((InternalEList.Unsettable) viewletDefinitions).isSet()) return true;
        return false;
    }

    public boolean isIsDefaultDashboard() {
        // Reads only the value bit; after unsetIsDefaultDashboard this is false, which equals the
        // default.
        if ((ALL_FLAGS & IS_DEFAULT_DASHBOARD_EFLAG) != 0) return true;
        return false;
    }

    public void setIsDefaultDashboard(boolean newIsDefaultDashboard) {
        // The old value is captured before the value bit changes, and the old set bit before it is
        // raised. Example: from ALL_FLAGS 0, setting true raises bits 7 and 8, giving 384, and
        // notifies old false, new true, with the flag true because it was previously unset.
        boolean oldIsDefaultDashboard = (ALL_FLAGS & IS_DEFAULT_DASHBOARD_EFLAG) != 0;
        if (newIsDefaultDashboard) ALL_FLAGS |= IS_DEFAULT_DASHBOARD_EFLAG;
        else ALL_FLAGS &= ~IS_DEFAULT_DASHBOARD_EFLAG;
        boolean oldIsDefaultDashboardESet = (ALL_FLAGS & IS_DEFAULT_DASHBOARD_ESETFLAG) != 0;
        ALL_FLAGS |= IS_DEFAULT_DASHBOARD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldIsDefaultDashboard, newIsDefaultDashboard, !oldIsDefaultDashboardESet));
    }

    public void unsetIsDefaultDashboard() {
        boolean oldIsDefaultDashboard = (ALL_FLAGS & IS_DEFAULT_DASHBOARD_EFLAG) != 0;
        boolean oldIsDefaultDashboardESet = (ALL_FLAGS & IS_DEFAULT_DASHBOARD_ESETFLAG) != 0;
        // Both bits are cleared, so the value returns to false, the default, and the feature reads
        // as unset.
        ALL_FLAGS &= ~IS_DEFAULT_DASHBOARD_EFLAG;
        ALL_FLAGS &= ~IS_DEFAULT_DASHBOARD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldIsDefaultDashboard, IS_DEFAULT_DASHBOARD_EDEFAULT, oldIsDefaultDashboardESet));
    }

    public boolean isSetIsDefaultDashboard() {
        if ((ALL_FLAGS & IS_DEFAULT_DASHBOARD_ESETFLAG) != 0) return true;
        return false;
    }

    public boolean isIsScopeArchived() {
        if ((ALL_FLAGS & IS_SCOPE_ARCHIVED_EFLAG) != 0) return true;
        return false;
    }

    public void setIsScopeArchived(boolean newIsScopeArchived) {
        // Same scheme as setIsDefaultDashboard with bits 9 and 10. From ALL_FLAGS 0, setting true
        // gives 1536, and notifications are tagged feature 9.
        boolean oldIsScopeArchived = (ALL_FLAGS & IS_SCOPE_ARCHIVED_EFLAG) != 0;
        if (newIsScopeArchived) ALL_FLAGS |= IS_SCOPE_ARCHIVED_EFLAG;
        else ALL_FLAGS &= ~IS_SCOPE_ARCHIVED_EFLAG;
        boolean oldIsScopeArchivedESet = (ALL_FLAGS & IS_SCOPE_ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= IS_SCOPE_ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldIsScopeArchived, newIsScopeArchived, !oldIsScopeArchivedESet));
    }

    public void unsetIsScopeArchived() {
        boolean oldIsScopeArchived = (ALL_FLAGS & IS_SCOPE_ARCHIVED_EFLAG) != 0;
        boolean oldIsScopeArchivedESet = (ALL_FLAGS & IS_SCOPE_ARCHIVED_ESETFLAG) != 0;
        // Clears the value and set bits together, so the flag reads false and unset afterwards.
        ALL_FLAGS &= ~IS_SCOPE_ARCHIVED_EFLAG;
        ALL_FLAGS &= ~IS_SCOPE_ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldIsScopeArchived, IS_SCOPE_ARCHIVED_EDEFAULT, oldIsScopeArchivedESet));
    }

    public boolean isSetIsScopeArchived() {
        if ((ALL_FLAGS & IS_SCOPE_ARCHIVED_ESETFLAG) != 0) return true;
        return false;
    }

    public List getItemNames() {
        // Built lazily like the viewlet list, bound as feature 10 and restricted to ItemNameDTO
        // elements.
        if (itemNames == null) {
            itemNames = new EObjectResolvingEList.Unsettable(ItemNameDTO.class, this, 10);
        }
        return itemNames;
    }

    public void unsetItemNames() {
        // A no-op when the list was never created, because it is already reported unset.
        if (itemNames != null) ((InternalEList.Unsettable) itemNames).unset();
    }

    public boolean isSetItemNames() {
        if (itemNames != null && ((InternalEList.Unsettable) itemNames).isSet()) return true;
        return false;
    }

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The resolve argument chooses between the proxy-resolving getters and the basicGet
        // variants for the four reference features. Booleans are boxed to the shared Boolean
        // constants, and lists are returned live, so callers can modify them in place. IDs outside
        // 0 to 10 go to the superclass.
        switch (featureID) {
            case 0:
                return getContributorItemId();
            case 1:
                if (resolve) return getDashboard();
                return basicGetDashboard();
            case 2:
                return getDashboardUrl();
            case 3:
                if (resolve) return getDefaults();
                return basicGetDefaults();
            case 4:
                if (resolve) return getPermissions();
                return basicGetPermissions();
            case 5:
                return getScope();
            case 6:
                if (resolve) return getScopeItem();
                return basicGetScopeItem();
            case 7:
                return getViewletDefinitions();
            case 8:
                return isIsDefaultDashboard() ? Boolean.TRUE : Boolean.FALSE;
            case 9:
                return isIsScopeArchived() ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return getItemNames();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
	public void eSet(int featureID, Object newValue) {
        // Each case casts newValue to the feature's type, so a value of the wrong type throws
        // ClassCastException, and a null Boolean fails when it is unboxed. The list features are
        // replaced wholesale by clearing and then adding every element of the given Collection.
        switch (featureID) {
            case 0:
                setContributorItemId((String) newValue);
                return;
            case 1:
                setDashboard((DashboardDescriptorDTO) newValue);
                return;
            case 2:
                setDashboardUrl((String) newValue);
                return;
            case 3:
                setDefaults((DashboardDefaultsDTO) newValue);
                return;
            case 4:
                setPermissions((PermissionsDTO) newValue);
                return;
            case 5:
                setScope((String) newValue);
                return;
            case 6:
                setScopeItem(newValue);
                return;
            case 7:
                // Clearing first makes the result hold exactly the supplied elements, in their
                // order, rather than appending to the old contents.
                getViewletDefinitions().clear();
                getViewletDefinitions().addAll((Collection) newValue);
                return;
            case 8:
                setIsDefaultDashboard(((Boolean) newValue).booleanValue());
                return;
            case 9:
                setIsScopeArchived(((Boolean) newValue).booleanValue());
                return;
            case 10:
                getItemNames().clear();
                getItemNames().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        // Routes each feature ID to its typed unsetter, so reflective unsets get the same default
        // restoring and notification as direct calls.
        switch (featureID) {
            case 0:
                unsetContributorItemId();
                return;
            case 1:
                unsetDashboard();
                return;
            case 2:
                unsetDashboardUrl();
                return;
            case 3:
                unsetDefaults();
                return;
            case 4:
                unsetPermissions();
                return;
            case 5:
                unsetScope();
                return;
            case 6:
                unsetScopeItem();
                return;
            case 7:
                unsetViewletDefinitions();
                return;
            case 8:
                unsetIsDefaultDashboard();
                return;
            case 9:
                unsetIsScopeArchived();
                return;
            case 10:
                unsetItemNames();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        // Reports explicit set state, not whether the value differs from its default. A
        // single-valued feature set to its default value still counts as set.
        switch (featureID) {
            case 0:
                return isSetContributorItemId();
            case 1:
                return isSetDashboard();
            case 2:
                return isSetDashboardUrl();
            case 3:
                return isSetDefaults();
            case 4:
                return isSetPermissions();
            case 5:
                return isSetScope();
            case 6:
                return isSetScopeItem();
            case 7:
                return isSetViewletDefinitions();
            case 8:
                return isSetIsDefaultDashboard();
            case 9:
                return isSetIsScopeArchived();
            case 10:
                return isSetItemNames();
        }
        return super.eIsSet(featureID);
    }

    @Override
	public String toString() {
        // A proxy prints only the superclass form, because its features are not loaded. Otherwise
        // only the five attribute features are appended; references and lists are left out, and
        // unset features print "<unset>" instead of their default. Example: a fresh object after
        // setScope("team") ends with "(contributorItemId: <unset>, dashboardUrl: <unset>, scope:
        // team, isDefaultDashboard: <unset>, isScopeArchived: <unset>)".
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (contributorItemId: ");
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0) result.append(contributorItemId); else result.append("<unset>");
        result.append(", dashboardUrl: ");
        if ((ALL_FLAGS & DASHBOARD_URL_ESETFLAG) != 0) result.append(dashboardUrl); else result.append("<unset>");
        result.append(", scope: ");
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0) result.append(scope); else result.append("<unset>");
        result.append(", isDefaultDashboard: ");
        // The boolean is printed from its value bit only when its set bit is on, so a flag
        // explicitly set to false prints "false", not "<unset>".
        if ((ALL_FLAGS & IS_DEFAULT_DASHBOARD_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_DEFAULT_DASHBOARD_EFLAG) != 0); else result.append("<unset>");
        result.append(", isScopeArchived: ");
        if ((ALL_FLAGS & IS_SCOPE_ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_SCOPE_ARCHIVED_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
