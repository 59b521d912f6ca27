package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SocialPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>List Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListEntryImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListEntryImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListEntryImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListEntryImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListEntryImpl#getChildEntries <em>Child Entries</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ListEntryImpl extends HelperImpl implements ListEntry {
    /**
     * All settable flags.
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     * @generated
     * @ordered
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     * @generated
     * @ordered
     */
    protected String id = ID_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getId() <em>Id</em>}' attribute has been set since it was last unset.
     * @see #getId()
     * @generated
     * @ordered
     */
    protected static final int ID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * @see #getTitle()
     * @generated
     * @ordered
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * @see #getTitle()
     * @generated
     * @ordered
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getTitle() <em>Title</em>}' attribute has been set since it was last unset.
     * @see #getTitle()
     * @generated
     * @ordered
     */
    protected static final int TITLE_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     * @generated
     * @ordered
     */
    protected static final String URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     * @generated
     * @ordered
     */
    protected String url = URL_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getUrl() <em>Url</em>}' attribute has been set since it was last unset.
     * @see #getUrl()
     * @generated
     * @ordered
     */
    protected static final int URL_ESETFLAG = 1 << 3;

    /**
     * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference list.
     * @see #getProperties()
     * @generated
     * @ordered
     */
    protected EList properties;

    /**
     * The cached value of the '{@link #getChildEntries() <em>Child Entries</em>}' containment reference list.
     * @see #getChildEntries()
     * @generated
     * @ordered
     */
    protected EList childEntries;

    /**
     * This is correction need because of this class extends Helper.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.LIST_ENTRY.getFeatureID(SocialPackage.Literals.LIST_ENTRY__ID) - 1;

    protected ListEntryImpl() {
        // Nothing to do
    }

    protected EClass eStaticClass() {
        return SocialPackage.Literals.LIST_ENTRY;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldId, id,
                    !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldId,
                    ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION,
                    oldTitle, title, !oldTitleESet));
    }

    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION,
                    oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    public boolean isSetTitle() {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String newUrl) {
        String oldUrl = url;
        url = newUrl;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldUrl,
                    url, !oldUrlESet));
    }

    public void unsetUrl() {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldUrl,
                    URL_EDEFAULT, oldUrlESet));
    }

    public boolean isSetUrl() {
        return (ALL_FLAGS & URL_ESETFLAG) != 0;
    }

    public List getProperties() {
        if (properties == null) {
            properties = new EObjectContainmentEList.Unsettable(Property.class, this, 4 + EOFFSET_CORRECTION);
        }
        return properties;
    }

    public void unsetProperties() {
        if (properties != null)
            ((InternalEList.Unsettable)properties).unset();
    }

    public boolean isSetProperties() {
        return properties != null && ((InternalEList.Unsettable)properties).isSet();
    }

    public List getChildEntries() {
        if (childEntries == null) {
            childEntries = new EObjectContainmentEList.Unsettable(ListEntry.class, this, 5 + EOFFSET_CORRECTION);
        }
        return childEntries;
    }

    public void unsetChildEntries() {
        if (childEntries != null)
            ((InternalEList.Unsettable)childEntries).unset();
    }

    public boolean isSetChildEntries() {
        return childEntries != null && ((InternalEList.Unsettable)childEntries).isSet();
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 4:
                return ((InternalEList)getProperties()).basicRemove(otherEnd, msgs);
            case 5:
                return ((InternalEList)getChildEntries()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getId();
            case 2:
                return getTitle();
            case 3:
                return getUrl();
            case 4:
                return getProperties();
            case 5:
                return getChildEntries();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setId((String)newValue);
                return;
            case 2:
                setTitle((String)newValue);
                return;
            case 3:
                setUrl((String)newValue);
                return;
            case 4:
                getProperties().clear();
                getProperties().addAll((Collection)newValue);
                return;
            case 5:
                getChildEntries().clear();
                getChildEntries().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetId();
                return;
            case 2:
                unsetTitle();
                return;
            case 3:
                unsetUrl();
                return;
            case 4:
                unsetProperties();
                return;
            case 5:
                unsetChildEntries();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetId();
            case 2:
                return isSetTitle();
            case 3:
                return isSetUrl();
            case 4:
                return isSetProperties();
            case 5:
                return isSetChildEntries();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ListEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                case 5: return 5 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", title: ");
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
        result.append(", url: ");
        if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ListEntryImpl
