/*
 * Holds a view definition made of an id, type, name, filter, scope, url, a map of additional
 * filters, a personal flag and a reference to a Status. Every feature is unsettable, so each one
 * tracks whether it has been set apart from its value. For the attributes and the status
 * reference, that state lives in bits of one int, ALL_FLAGS, which also stores the personal value
 * itself; the filter map tracks its own set state. Each setter and unsetter updates the value and
 * its bit, and then, only when listeners require it, sends one notification with the old value,
 * the new value and the prior set state. Reflective eGet, eSet, eUnset and eIsSet dispatch
 * ModelPackage feature IDs to these typed methods and pass unknown IDs to the superclass.
 */
package com.ibm.team.qp.views.services.model.impl;

import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>View Descriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getFilter <em>Filter</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getScope <em>Scope</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getAdditionalFilters <em>Additional Filters</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#isPersonal <em>Personal</em>}</li>
 *   <li>{@link com.ibm.team.qp.views.services.model.impl.ViewDescriptorImpl#getStatus <em>Status</em>}</li>
 * </ul>
 * </p>
 */
public class ViewDescriptorImpl extends EObjectImpl implements ViewDescriptor {
    /**
     * Bit flags holding the Personal value and recording which of the unsettable features have
     * been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * 
     * @see #getId()
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * 
     * @see #getId()
     */
    protected String id = ID_EDEFAULT;

    /**
     * The flag representing whether the Id attribute has been set.
     */
    protected static final int ID_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getType() <em>Type</em>}' attribute.
     * 
     * @see #getType()
     */
    protected static final ViewType TYPE_EDEFAULT = ViewType.MYWORK_LITERAL;

    /**
     * The flag representing whether the Type attribute has been set.
     */
    protected static final int TYPE_ESETFLAG = 2;

    /**
     * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
     * 
     * @see #getType()
     */
    protected ViewType type = TYPE_EDEFAULT;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The flag representing whether the Name attribute has been set.
     */
    protected static final int NAME_ESETFLAG = 4;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getFilter() <em>Filter</em>}' attribute.
     * 
     * @see #getFilter()
     */
    protected static final String FILTER_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFilter() <em>Filter</em>}' attribute.
     * 
     * @see #getFilter()
     */
    protected String filter = FILTER_EDEFAULT;

    /**
     * The flag representing whether the Filter attribute has been set.
     */
    protected static final int FILTER_ESETFLAG = 8;

    /**
     * The default value of the '{@link #getScope() <em>Scope</em>}' attribute.
     * 
     * @see #getScope()
     */
    protected static final ViewScope SCOPE_EDEFAULT = ViewScope.PERSONAL_LITERAL;

    /**
     * The flag representing whether the Scope attribute has been set.
     */
    protected static final int SCOPE_ESETFLAG = 16;

    /**
     * The cached value of the '{@link #getScope() <em>Scope</em>}' attribute.
     * 
     * @see #getScope()
     */
    protected ViewScope scope = SCOPE_EDEFAULT;

    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * 
     * @see #getUrl()
     */
    protected static final String URL_EDEFAULT = null;

    /**
     * The flag representing whether the Url attribute has been set.
     */
    protected static final int URL_ESETFLAG = 32;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * 
     * @see #getUrl()
     */
    protected String url = URL_EDEFAULT;

    /**
     * The cached value of the '{@link #getAdditionalFilters() <em>Additional Filters</em>}' map,
     * created lazily.
     * 
     * @see #getAdditionalFilters()
     */
    protected EMap additionalFilters;

    /**
     * The default value of the '{@link #isPersonal() <em>Personal</em>}' attribute.
     * 
     * @see #isPersonal()
     */
    protected static final boolean PERSONAL_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isPersonal() <em>Personal</em>}' attribute.
     * 
     * @see #isPersonal()
     */
    protected static final int PERSONAL_EFLAG = 1 << 6;

    /**
     * The flag representing whether the Personal attribute has been set.
     */
    protected static final int PERSONAL_ESETFLAG = 1 << 7;

    /**
     * The cached value of the '{@link #getStatus() <em>Status</em>}' reference.
     * 
     * @see #getStatus()
     */
    protected Status status;

    /**
     * The flag representing whether the Status reference has been set.
     */
    protected static final int STATUS_ESETFLAG = 1 << 8;

    /**
     * A new instance has every set bit clear and personal false. Type starts at MYWORK_LITERAL,
     * scope at PERSONAL_LITERAL, the string attributes and status at null, and the filter map is
     * not created until first requested.
     */
    protected ViewDescriptorImpl() {
        super();
    }

    /**
     * Returns the metaclass through which the reflective methods map VIEW_DESCRIPTOR feature IDs
     * to features.
     */
    protected EClass eStaticClass() {
        return ModelPackage.Literals.VIEW_DESCRIPTOR;
    }

    public String getId() {
        return id;
    }

    /**
     * Null is stored as is and still raises bit 1. The same rule holds for name, filter and url,
     * so isSetId can be true while getId returns null.
     */
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        // Read before the bit is raised so the notification's last argument is true only on the
        // first set after creation or unset.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__ID, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__ID, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    public ViewType getType() {
        return type;
    }

    /**
     * A null argument becomes MYWORK_LITERAL, so type is never null; the call still raises bit 2,
     * so setType(null) leaves isSetType true.
     */
    public void setType(ViewType newType) {
        ViewType oldType = type;
        type = newType == null ? TYPE_EDEFAULT : newType;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__TYPE, oldType, type, !oldTypeESet));
    }

    /**
     * Value and bit are independent: after this call getType returns MYWORK_LITERAL and isSetType
     * returns false.
     */
    public void unsetType() {
        ViewType oldType = type;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        type = TYPE_EDEFAULT;
        ALL_FLAGS &= ~TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__TYPE, oldType, TYPE_EDEFAULT, oldTypeESet));
    }

    public boolean isSetType() {
        return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Name follows the same pattern as id, with bit 4; a null name is stored and counts as set.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__NAME, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__NAME, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Uses bit 8. This single string is separate from the additional-filters map; the two are set
     * and unset independently.
     */
    public void setFilter(String newFilter) {
        String oldFilter = filter;
        filter = newFilter;
        boolean oldFilterESet = (ALL_FLAGS & FILTER_ESETFLAG) != 0;
        ALL_FLAGS |= FILTER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__FILTER, oldFilter, filter, !oldFilterESet));
    }

    /**
     * Clears only the filter string and bit 8 and leaves the additional-filters map as it is.
     */
    public void unsetFilter() {
        String oldFilter = filter;
        boolean oldFilterESet = (ALL_FLAGS & FILTER_ESETFLAG) != 0;
        filter = FILTER_EDEFAULT;
        ALL_FLAGS &= ~FILTER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__FILTER, oldFilter, FILTER_EDEFAULT,
                    oldFilterESet));
    }

    public boolean isSetFilter() {
        return (ALL_FLAGS & FILTER_ESETFLAG) != 0;
    }

    public ViewScope getScope() {
        return scope;
    }

    /**
     * A null argument becomes PERSONAL_LITERAL, so scope is never null. Scope and the personal
     * boolean are separate features with separate bits.
     */
    public void setScope(ViewScope newScope) {
        ViewScope oldScope = scope;
        scope = newScope == null ? SCOPE_EDEFAULT : newScope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__SCOPE, oldScope, scope, !oldScopeESet));
    }

    /**
     * After this call getScope still returns PERSONAL_LITERAL, but bit 16 is clear, so isSetScope
     * is false.
     */
    public void unsetScope() {
        ViewScope oldScope = scope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        scope = SCOPE_EDEFAULT;
        ALL_FLAGS &= ~SCOPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__SCOPE, oldScope, SCOPE_EDEFAULT, oldScopeESet));
    }

    public boolean isSetScope() {
        return (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Uses bit 32, the last of the six attribute set bits (1, 2, 4, 8, 16, 32) that precede the
     * personal bits.
     */
    public void setUrl(String newUrl) {
        String oldUrl = url;
        url = newUrl;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__URL, oldUrl, url, !oldUrlESet));
    }

    public void unsetUrl() {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__URL, oldUrl, URL_EDEFAULT, oldUrlESet));
    }

    public boolean isSetUrl() {
        return (ALL_FLAGS & URL_ESETFLAG) != 0;
    }

    /**
     * The map is created on first call, including calls made from eGet, eSet and eInverseRemove,
     * so any reflective access brings it into being. Later calls reuse the same instance.
     */
    public Map getAdditionalFilters() {
        if (additionalFilters == null) {
            // The entry class ENTRY, created as EntryImpl, the owner and the feature ID are passed
            // so that changes to the entries are reported through this object. The Unsettable
            // variant also keeps its own set state, which is why no bit in ALL_FLAGS stands for
            // this feature.
            additionalFilters = new EcoreEMap.Unsettable(ModelPackage.Literals.ENTRY, EntryImpl.class,
                    this, ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS);
        }
        // Returns the java.util.Map view of the EMap, so puts and removes on it change the
        // underlying entry list.
        return additionalFilters.map();
    }

    /**
     * When the map was never created there is nothing to clear, and this call does not create it.
     */
    public void unsetAdditionalFilters() {
        if (additionalFilters != null)
            ((InternalEList.Unsettable) additionalFilters).unset();
    }

    /**
     * A map that was never created counts as unset, and the null check keeps this query from
     * creating one.
     */
    public boolean isSetAdditionalFilters() {
        return additionalFilters != null && ((InternalEList.Unsettable) additionalFilters).isSet();
    }

    /**
     * The value has no field of its own: it is bit 64 of ALL_FLAGS.
     */
    public boolean isPersonal() {
        return (ALL_FLAGS & PERSONAL_EFLAG) != 0;
    }

    public void setPersonal(boolean newPersonal) {
        // The old value is read before the bit changes so the notification can report it.
        boolean oldPersonal = (ALL_FLAGS & PERSONAL_EFLAG) != 0;
        if (newPersonal)
            ALL_FLAGS |= PERSONAL_EFLAG;
        else
            ALL_FLAGS &= ~PERSONAL_EFLAG;
        // The set bit, 128, is separate from the value bit, 64. Starting from ALL_FLAGS 0,
        // setPersonal(false) leaves bit 64 clear but raises 128, giving 128, so isPersonal is
        // false while isSetPersonal is true; setPersonal(true) then gives 192.
        boolean oldPersonalESet = (ALL_FLAGS & PERSONAL_ESETFLAG) != 0;
        ALL_FLAGS |= PERSONAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__PERSONAL, oldPersonal, newPersonal,
                    !oldPersonalESet));
    }

    /**
     * Clears both the value bit and the set bit, so isPersonal returns PERSONAL_EDEFAULT, false,
     * afterwards.
     */
    public void unsetPersonal() {
        boolean oldPersonal = (ALL_FLAGS & PERSONAL_EFLAG) != 0;
        boolean oldPersonalESet = (ALL_FLAGS & PERSONAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~PERSONAL_EFLAG;
        ALL_FLAGS &= ~PERSONAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__PERSONAL, oldPersonal, PERSONAL_EDEFAULT,
                    oldPersonalESet));
    }

    public boolean isSetPersonal() {
        return (ALL_FLAGS & PERSONAL_ESETFLAG) != 0;
    }

    /**
     * When the stored reference is a proxy, it is resolved on read and the resolved object
     * replaces it in the field, so later calls return the resolved object directly.
     */
    public Status getStatus() {
        if (status != null && ((EObject) status).eIsProxy()) {
            InternalEObject oldStatus = (InternalEObject) status;
            // eResolveProxy returns the proxy itself when it cannot be resolved, in which case the
            // field keeps the proxy.
            status = (Status) eResolveProxy(oldStatus);
            // A RESOLVE notification goes out only when resolution produced a different object. It
            // does not touch the set bit.
            if (status != oldStatus) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            ModelPackage.VIEW_DESCRIPTOR__STATUS, oldStatus, status));
            }
        }
        return status;
    }

    /**
     * Returns whatever is stored, possibly an unresolved proxy, without resolving it; eGet uses it
     * when resolve is false.
     */
    public Status basicGetStatus() {
        return status;
    }

    /**
     * Stores the argument as given, proxy or null, without resolving it, and raises bit 256;
     * setStatus(null) therefore leaves isSetStatus true.
     */
    public void setStatus(Status newStatus) {
        Status oldStatus = status;
        status = newStatus;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    ModelPackage.VIEW_DESCRIPTOR__STATUS, oldStatus, status, !oldStatusESet));
    }

    /**
     * Clears the reference and bit 256. Status has no default constant, so null is used both as
     * the new value and in the notification.
     */
    public void unsetStatus() {
        Status oldStatus = status;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        status = null;
        ALL_FLAGS &= ~STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    ModelPackage.VIEW_DESCRIPTOR__STATUS, oldStatus, null, oldStatusESet));
    }

    public boolean isSetStatus() {
        return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
    }

    /**
     * Only the additional-filters feature is handled here. The entry list is reached through the
     * map view's eMap(), and basicRemove removes the given entry, adding any notification to msgs.
     * Every other feature ID goes to the superclass.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
            NotificationChain msgs) {
        switch (featureID) {
        case ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS:
            return ((InternalEList) ((EMap.InternalMapView) getAdditionalFilters()).eMap())
                    .basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case ModelPackage.VIEW_DESCRIPTOR__ID:
            return getId();
        case ModelPackage.VIEW_DESCRIPTOR__TYPE:
            return getType();
        case ModelPackage.VIEW_DESCRIPTOR__NAME:
            return getName();
        case ModelPackage.VIEW_DESCRIPTOR__FILTER:
            return getFilter();
        case ModelPackage.VIEW_DESCRIPTOR__SCOPE:
            return getScope();
        case ModelPackage.VIEW_DESCRIPTOR__URL:
            return getUrl();
        case ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS:
            // With coreType true the caller gets the EMap of entry objects; otherwise it gets the
            // java.util.Map view. Both calls create the map if it does not exist yet.
            if (coreType)
                return ((EMap.InternalMapView) getAdditionalFilters()).eMap();
            else
                return getAdditionalFilters();
        case ModelPackage.VIEW_DESCRIPTOR__PERSONAL:
            // The bit is boxed as Boolean.TRUE or Boolean.FALSE.
            return isPersonal() ? Boolean.TRUE : Boolean.FALSE;
        case ModelPackage.VIEW_DESCRIPTOR__STATUS:
            // With resolve false a stored proxy is returned unresolved and the field stays as it
            // is.
            if (resolve)
                return getStatus();
            return basicGetStatus();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Each case casts newValue to the feature's type before calling the typed setter, so a value
     * of the wrong type throws ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case ModelPackage.VIEW_DESCRIPTOR__ID:
            setId((String) newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__TYPE:
            setType((ViewType) newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__NAME:
            setName((String) newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__FILTER:
            setFilter((String) newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__SCOPE:
            setScope((ViewScope) newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__URL:
            setUrl((String) newValue);
            return;
        // The map is created first if needed, and set on the EMap's Setting then replaces its
        // entries with newValue.
        case ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS:
            ((EStructuralFeature.Setting) ((EMap.InternalMapView) getAdditionalFilters()).eMap())
                    .set(newValue);
            return;
        case ModelPackage.VIEW_DESCRIPTOR__PERSONAL:
            // Unboxing a null value throws NullPointerException, so the personal flag cannot be
            // set reflectively to null.
            setPersonal(((Boolean) newValue).booleanValue());
            return;
        case ModelPackage.VIEW_DESCRIPTOR__STATUS:
            setStatus((Status) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the typed unsetter, so reflective unsets also clear the matching bit and
     * send the UNSET notification.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case ModelPackage.VIEW_DESCRIPTOR__ID:
            unsetId();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__TYPE:
            unsetType();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__NAME:
            unsetName();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__FILTER:
            unsetFilter();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__SCOPE:
            unsetScope();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__URL:
            unsetUrl();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS:
            unsetAdditionalFilters();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__PERSONAL:
            unsetPersonal();
            return;
        case ModelPackage.VIEW_DESCRIPTOR__STATUS:
            unsetStatus();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Every answer comes from a set bit or, for additional filters, from the map's own set state,
     * never from comparing a value with its default.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case ModelPackage.VIEW_DESCRIPTOR__ID:
            return isSetId();
        case ModelPackage.VIEW_DESCRIPTOR__TYPE:
            return isSetType();
        case ModelPackage.VIEW_DESCRIPTOR__NAME:
            return isSetName();
        case ModelPackage.VIEW_DESCRIPTOR__FILTER:
            return isSetFilter();
        case ModelPackage.VIEW_DESCRIPTOR__SCOPE:
            return isSetScope();
        case ModelPackage.VIEW_DESCRIPTOR__URL:
            return isSetUrl();
        case ModelPackage.VIEW_DESCRIPTOR__ADDITIONAL_FILTERS:
            return isSetAdditionalFilters();
        case ModelPackage.VIEW_DESCRIPTOR__PERSONAL:
            return isSetPersonal();
        case ModelPackage.VIEW_DESCRIPTOR__STATUS:
            return isSetStatus();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Only the seven attributes are printed; the additional-filters map and the status reference
     * are left out.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>");
        result.append(", type: ");
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
            result.append(type);
        else
            result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", filter: ");
        if ((ALL_FLAGS & FILTER_ESETFLAG) != 0)
            result.append(filter);
        else
            result.append("<unset>");
        result.append(", scope: ");
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0)
            result.append(scope);
        else
            result.append("<unset>");
        result.append(", url: ");
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(url);
        else
            result.append("<unset>");
        result.append(", personal: ");
        // The value bit is printed only when the set bit is present, so a never-set personal flag
        // shows <unset> rather than false.
        if ((ALL_FLAGS & PERSONAL_ESETFLAG) != 0)
            result.append((ALL_FLAGS & PERSONAL_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ViewDescriptorImpl
