/*
 * Implements an EMF helper object describing a list: a string id, name and list view URL, a
 * boolean requiring search parameters, and two lazily created reference lists of ViewDescriptor
 * and SearchMethod objects. The string and boolean features keep their set state as bits in
 * ALL_FLAGS. The boolean's value is itself a bit there rather than a field, while the two lists
 * track their own set state. Typed accessors notify listeners with local IDs 1 to 6 plus a
 * correction taken from SocialPackage. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract that correction to dispatch back to them, and hand other IDs to HelperImpl.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 *
 * An implementation of the model object '<em><b>List Descriptor</b></em>'.
 *
 */
public class ListDescriptorImpl extends HelperImpl implements ListDescriptor {
    /**
     * Bits 1 to 5 of this integer are used here: set flags for id, name,
     * requires-search-parameters and list view URL, plus bit 3, which holds the boolean value
     * itself.
     */
    protected int ALL_FLAGS = 0;

    /**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
    protected static final String ID_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
    protected String id = ID_EDEFAULT;

    /**
	 * The flag representing whether the Id attribute has been set.
	 */
    protected static final int ID_ESETFLAG = 1 << 1;

    /**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
    protected static final String NAME_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 */
    protected String name = NAME_EDEFAULT;

    /**
	 * The flag representing whether the Name attribute has been set.
	 */
    protected static final int NAME_ESETFLAG = 1 << 2;

    /**
	 * The cached value of the '{@link #getViews() <em>Views</em>}' reference list.
	 */
    protected EList views;

    /**
	 * The cached value of the '{@link #getSearchMethods() <em>Search Methods</em>}' reference list.
	 */
    protected EList searchMethods;

    /**
	 * The default value of the '{@link #isRequiresSearchParameters() <em>Requires Search Parameters</em>}' attribute.
	 */
    protected static final boolean REQUIRES_SEARCH_PARAMETERS_EDEFAULT = false;

    /**
	 * The flag representing the value of the '{@link #isRequiresSearchParameters() <em>Requires Search Parameters</em>}' attribute.
	 */
    protected static final int REQUIRES_SEARCH_PARAMETERS_EFLAG = 1 << 3;

    /**
	 * The flag representing whether the Requires Search Parameters attribute has been set.
	 */
    protected static final int REQUIRES_SEARCH_PARAMETERS_ESETFLAG = 1 << 4;

    /**
	 * The default value of the '{@link #getListViewUrl() <em>List View Url</em>}' attribute.
	 */
    protected static final String LIST_VIEW_URL_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getListViewUrl() <em>List View Url</em>}' attribute.
	 */
    protected String listViewUrl = LIST_VIEW_URL_EDEFAULT;

    /**
	 * The flag representing whether the List View Url attribute has been set.
	 */
    protected static final int LIST_VIEW_URL_ESETFLAG = 1 << 5;

    /**
	 * Correction applied to this class's local feature IDs to get the actual feature IDs.
	 */
    private static final int FEATURE_AND_OPERATION_OFFSET_CORRECTION = (SocialPackage.Literals.LIST_DESCRIPTOR.getFeatureID(SocialPackage.Literals.LIST_DESCRIPTOR__ID) - 1);

    /**
     * Construct the implementation of the model object '<em><b>List Descriptor</b></em>'.
     */
    protected ListDescriptorImpl() {
        // Protected, so only subclasses and code in this package can call it.
        super();
    }

    /**
     * Returns the package's ListDescriptor class, which EMF uses to find this object's features
     * and their IDs.
     */
    @Override
    protected EClass eStaticClass() {
        return SocialPackage.Literals.LIST_DESCRIPTOR;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        // The previous set flag is read before the bit is turned on, so the notification's last
        // argument is true only on the first set; setting the same value again still notifies.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldId, id, !oldIdESet));
    }

    /**
     * Restores the null default and clears the set bit; the notification reports a set-state
     * change only if id had been set.
     */
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }

    /**
     * Answers from the bit, so setId(null) still reads as set.
     */
    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * Creates the list on first call, bound to this object and to feature ID 3 plus the
     * correction, so changes made through it notify for the views feature; merely calling this
     * creates the list without marking it set.
     */
    public List getViews() {
        if (views == null) {
            views = new EObjectResolvingEList.Unsettable(ViewDescriptor.class, this, 3 + FEATURE_AND_OPERATION_OFFSET_CORRECTION);
        }
        return views;
    }

    /**
     * Does nothing if the list was never created, since it cannot have been set.
     */
    public void unsetViews() {
        if (views != null)
            ((InternalEList.Unsettable)views).unset();
    }

    /**
     * False while the list has not been created; after that, the list's own set state decides, so
     * an emptied list can still count as set.
     */
    public boolean isSetViews() {
        return views != null && ((InternalEList.Unsettable)views).isSet();
    }

    /**
     * Same lazy creation as getViews, here for SearchMethod elements under feature ID 4 plus the
     * correction.
     */
    public List getSearchMethods() {
        if (searchMethods == null) {
            searchMethods = new EObjectResolvingEList.Unsettable(SearchMethod.class, this, 4 + FEATURE_AND_OPERATION_OFFSET_CORRECTION);
        }
        return searchMethods;
    }

    public void unsetSearchMethods() {
        if (searchMethods != null)
            ((InternalEList.Unsettable)searchMethods).unset();
    }

    public boolean isSetSearchMethods() {
        return searchMethods != null && ((InternalEList.Unsettable)searchMethods).isSet();
    }

    /**
     * The value lives in bit 3 of ALL_FLAGS rather than in a field, so it reads false until set
     * and again after unset.
     */
    public boolean isRequiresSearchParameters() {
        return (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_EFLAG) != 0;
    }

    public void setRequiresSearchParameters(boolean newRequiresSearchParameters) {
        // The old value is read from the bit before it is overwritten so the notification can
        // carry both the old and new values.
        boolean oldRequiresSearchParameters = (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_EFLAG) != 0;
        if (newRequiresSearchParameters) ALL_FLAGS |= REQUIRES_SEARCH_PARAMETERS_EFLAG; else ALL_FLAGS &= ~REQUIRES_SEARCH_PARAMETERS_EFLAG;
        boolean oldRequiresSearchParametersESet = (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_ESETFLAG) != 0;
        ALL_FLAGS |= REQUIRES_SEARCH_PARAMETERS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldRequiresSearchParameters, newRequiresSearchParameters, !oldRequiresSearchParametersESet));
    }

    public void unsetRequiresSearchParameters() {
        boolean oldRequiresSearchParameters = (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_EFLAG) != 0;
        boolean oldRequiresSearchParametersESet = (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_ESETFLAG) != 0;
        // Clearing the value bit restores the false default; clearing the set bit makes
        // isSetRequiresSearchParameters return false.
        ALL_FLAGS &= ~REQUIRES_SEARCH_PARAMETERS_EFLAG;
        ALL_FLAGS &= ~REQUIRES_SEARCH_PARAMETERS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldRequiresSearchParameters, REQUIRES_SEARCH_PARAMETERS_EDEFAULT, oldRequiresSearchParametersESet));
    }

    public boolean isSetRequiresSearchParameters() {
        return (ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_ESETFLAG) != 0;
    }

    public String getListViewUrl() {
        return listViewUrl;
    }

    public void setListViewUrl(String newListViewUrl) {
        String oldListViewUrl = listViewUrl;
        listViewUrl = newListViewUrl;
        boolean oldListViewUrlESet = (ALL_FLAGS & LIST_VIEW_URL_ESETFLAG) != 0;
        ALL_FLAGS |= LIST_VIEW_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldListViewUrl, listViewUrl, !oldListViewUrlESet));
    }

    public void unsetListViewUrl() {
        String oldListViewUrl = listViewUrl;
        boolean oldListViewUrlESet = (ALL_FLAGS & LIST_VIEW_URL_ESETFLAG) != 0;
        listViewUrl = LIST_VIEW_URL_EDEFAULT;
        ALL_FLAGS &= ~LIST_VIEW_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldListViewUrl, LIST_VIEW_URL_EDEFAULT, oldListViewUrlESet));
    }

    public boolean isSetListViewUrl() {
        return (ALL_FLAGS & LIST_VIEW_URL_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction gives the local ID; for example, if the package numbers id as
        // 7, the correction is 6 and featureID 11 selects case 5.
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 1:
                return getId();
            case 2:
                return getName();
            case 3:
                return getViews();
            case 4:
                return getSearchMethods();
            case 5:
                // The boolean is boxed to the shared Boolean constants because eGet returns
                // Object.
                return isRequiresSearchParameters() ? Boolean.TRUE : Boolean.FALSE;
            case 6:
                return getListViewUrl();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 1:
                setId((String)newValue);
                return;
            case 2:
                setName((String)newValue);
                return;
            // Replaces the whole content: the list is cleared and then filled from newValue, which
            // must be a Collection.
            case 3:
                getViews().clear();
                getViews().addAll((Collection)newValue);
                return;
            case 4:
                getSearchMethods().clear();
                getSearchMethods().addAll((Collection)newValue);
                return;
            case 5:
                // newValue must be a Boolean; unboxing a null value throws NullPointerException.
                setRequiresSearchParameters(((Boolean)newValue).booleanValue());
                return;
            case 6:
                setListViewUrl((String)newValue);
                return;
        }
        // Unmatched IDs are inherited features handled by HelperImpl.
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each case restores its default and clears its set state through the typed unset method.
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 1:
                unsetId();
                return;
            case 2:
                unsetName();
                return;
            case 3:
                unsetViews();
                return;
            case 4:
                unsetSearchMethods();
                return;
            case 5:
                unsetRequiresSearchParameters();
                return;
            case 6:
                unsetListViewUrl();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports set state, not whether the value differs from its default.
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 1:
                return isSetId();
            case 2:
                return isSetName();
            case 3:
                return isSetViews();
            case 4:
                return isSetSearchMethods();
            case 5:
                return isSetRequiresSearchParameters();
            case 6:
                return isSetListViewUrl();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a ListDescriptor-relative feature ID onto this class's IDs; IDs 1 to 6 map to
     * themselves, and any other ID from that interface gives -1.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ListDescriptor.class) {
            switch (baseFeatureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
                case 1: return 1 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 2: return 2 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 3: return 3 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 4: return 4 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 5: return 5 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 6: return 6 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                default: return -1;
            }
        }
        // Other interfaces are left to HelperImpl.
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass text, without attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: "); //$NON-NLS-1$

        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", name: "); //$NON-NLS-1$

        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", requiresSearchParameters: "); //$NON-NLS-1$

        // When set, the boolean is read straight from its bit and printed as true or false; the
        // two lists are not printed.
        if ((ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_ESETFLAG) != 0)
            result.append((ALL_FLAGS & REQUIRES_SEARCH_PARAMETERS_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", listViewUrl: "); //$NON-NLS-1$

        // Prints "<unset>" only when the bit is off; after setListViewUrl(null) the bit is on, and
        // StringBuffer appends the text null.
        if ((ALL_FLAGS & LIST_VIEW_URL_ESETFLAG) != 0)
            result.append(listViewUrl);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
}
