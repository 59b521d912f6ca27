package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Site Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteInfoImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteInfoImpl#getLists <em>Lists</em>}</li>
 * </ul>
 *
 */
public class SocialSiteInfoImpl extends HelperImpl implements
        SocialSiteInfo {
    /**
     * Bit flags recording which features have been set:
     * <ul>
     * <li>{@link #URL_ESETFLAG} - set flag of the '{@link #getUrl() <em>Url</em>}' attribute.</li>
     * </ul>
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected static final String URL_EDEFAULT = null;

    /**
      * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected String url = URL_EDEFAULT;

    /**
      * The flag used to denote a value of the feature '{@link #getUrl() <em>Url</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected static final int URL_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getLists() <em>Lists</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getLists()
     * @ordered
     */
    protected EList lists;

    /**
     * Difference between the package's feature IDs and the local feature numbers used in this class.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.SOCIAL_SITE_INFO
            .getFeatureID(SocialPackage.Literals.SOCIAL_SITE_INFO__URL) - 1;

    protected SocialSiteInfoImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return SocialPackage.Literals.SOCIAL_SITE_INFO;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Marks Url as set even for null, and reports whether this call changed the set state.
     */
    public void setUrl(final String newUrl) {
        String oldUrl = this.url;
        this.url = newUrl;
        boolean oldUrlESet = (this.ALL_FLAGS & URL_ESETFLAG) != 0;
        this.ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1 + EOFFSET_CORRECTION,
                    oldUrl, this.url, !oldUrlESet));
        }
    }

    /**
     * Restores null and clears bit 1. The notification's isSet-change marker is true only if Url
     * was set before.
     */
    public void unsetUrl() {
        String oldUrl = this.url;
        boolean oldUrlESet = (this.ALL_FLAGS & URL_ESETFLAG) != 0;
        this.url = URL_EDEFAULT;
        this.ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1 + EOFFSET_CORRECTION,
                    oldUrl, URL_EDEFAULT, oldUrlESet));
        }
    }

    public boolean isSetUrl() {
        if ((this.ALL_FLAGS & URL_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Creates the list on first access, so a never-read instance holds no list object. Elements
     * must be ListDescriptor, and proxies are resolved when read from the list.
     */
    @SuppressWarnings("unchecked")
    public List getLists() {
        if (this.lists == null) {
            this.lists = new EObjectResolvingEList.Unsettable(
                    ListDescriptor.class, this,
                    2 + EOFFSET_CORRECTION);
        }
        return this.lists;
    }

    /**
     * A list that was never created is already unset, so there is nothing to do.
     */
    public void unsetLists() {
        if (this.lists != null) {
            ((InternalEList.Unsettable) this.lists).unset();
        }
    }

    public boolean isSetLists() {
        // False until the list exists and has been marked set by a change.
        return this.lists != null && ((InternalEList.Unsettable) this.lists).isSet();
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve,
            final boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getUrl();
            case 2:
                return getLists();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setUrl((String) newValue);
                return;
            // Replaces the contents. Clear first, then add all elements of the given collection,
            // so existing entries do not remain.
            case 2:
                getLists().clear();
                getLists().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(final int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetUrl();
                return;
            case 2:
                unsetLists();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetUrl();
            case 2:
                return isSetLists();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(final int baseFeatureID,
            final Class baseClass) {
        // Only SocialSiteInfo shares IDs with this class. IDs other than its two features map to
        // -1.
        if (baseClass == SocialSiteInfo.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                case 2:
                    return 2 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // For a proxy only the superclass text is returned. The Lists contents are never printed.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (url: ");
        if ((this.ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(this.url);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //SocialSiteInfoImpl
