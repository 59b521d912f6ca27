/*
 * Implements the URL model object, which holds one optional string, the url, and tracks whether it
 * was explicitly set using a bit in ALL_FLAGS rather than by comparing against the null default.
 * The typed accessors update the value and the flag together and send EMF change notifications.
 * The reflective eGet, eSet, eUnset and eIsSet methods route the url feature to those accessors
 * and pass every other feature ID to HelperImpl.
 */
package com.ibm.team.repository.internal.friends.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>URL</b></em>'.
 */
public class URLImpl extends HelperImpl implements URL {
    /**
     * Bit mask holding the "is set" flags of this object's attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     */
    protected static final String URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * @see #getUrl()
     */
    protected String url = URL_EDEFAULT;

    /**
     * The flag in {@link #ALL_FLAGS} that is set if the Url attribute has been set.
     */
    protected static final int URL_ESETFLAG = 1 << 1;

    protected URLImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return FriendsPackage.Literals.URL;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String newUrl)
    {
        String oldUrl = url;
        url = newUrl;
        // The flag is read before being raised so the notification can report whether this call
        // moved the attribute from unset to set; the final argument is true only on the first set
        // after an unset.
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
    }

    public void unsetUrl()
    {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        // Setting url to null still leaves it marked set, so only this method returns it to the
        // unset state.
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
    }

    public boolean isSetUrl()
    {
        // Reports explicit setting, not the value: after setUrl(null) this returns true while
        // getUrl() returns null.
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Offset between the feature IDs of this class and the local feature numbers used in the switches below.
     */
    private static final int EOFFSET_CORRECTION = FriendsPackage.Literals.URL.getFeatureID(FriendsPackage.Literals.URL__URL) - 1;

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // EOFFSET_CORRECTION is the url feature's ID minus 1, so the url always maps to local case
        // 1; for example, if its ID is 5 the correction is 4 and 5 - 4 = 1.
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                return getUrl();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                setUrl((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                unsetUrl();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                return isSetUrl();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if (baseClass == URL.class)
        {
            // When asked about the URL interface's features, the url maps to this class's ID and
            // any other ID yields -1, which marks it as not found.
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (url: ");
        // Prints "<unset>" only when the flag is clear; an explicitly set null prints as "null".
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(url);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //URLImpl
