/*
 * Holds one optional href string as an EMF model object and tracks separately whether it was ever
 * set, so an explicit null differs from an unset value. setHref, unsetHref and isSetHref change
 * the field and the HREF_ESETFLAG bit of ALL_FLAGS together, and send a notification when
 * listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods map the runtime feature
 * ID to local number 1 and route it to those accessors. Any other ID goes to HelperImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * This is an Ancestor.
 *
 */
public class AncestorImpl extends HelperImpl implements Ancestor {

    /**
     * Set-state bit word; HREF_ESETFLAG is the only bit this class reads or writes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getHref() <em>Href</em>}' attribute.
     */
    protected static final String HREF_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHref() <em>Href</em>}' attribute.
     */
    protected String href = HREF_EDEFAULT;

    protected static final int HREF_ESETFLAG = 1 << 1;

    /*
     * Offset between the local feature numbers and the runtime feature IDs.
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.ANCESTOR.getFeatureID(JrsPackage.Literals.ANCESTOR__HREF) - 1;

    protected AncestorImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.ANCESTOR;
    }

    public String getHref() {
        return href;
    }

    /**
     * Marks href set even when the value is unchanged or null; the notification's last argument is
     * true only when this call moved href from unset to set.
     */
    public void setHref(String newHref) {
        String oldHref = href;
        href = newHref;
        boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
        ALL_FLAGS |= HREF_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldHref, href, !oldHrefESet));
        }
    }

    /**
     * Restores the null default and clears the bit; the notification's last argument is true only
     * if href had been set before this call.
     */
    public void unsetHref() {
        String oldHref = href;
        boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
        href = HREF_EDEFAULT;
        ALL_FLAGS &= ~HREF_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldHref, HREF_EDEFAULT, oldHrefESet));
        }
    }

    public boolean isSetHref() {
        if ((ALL_FLAGS & HREF_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Subtracting EOFFSET_CORRECTION gives local number 1 exactly for href; for example, if the
     * package gives href ID 3, the correction is 2 and 3 - 2 = 1.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getHref();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setHref((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetHref();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetHref();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
        // Through Ancestor, href's ID maps to the same runtime ID here, and any other ID yields
        // -1.
        if (baseClass == Ancestor.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Dumps additional information about this object's internals.
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (href: ");
        // Tests the bit rather than the field, so an href explicitly set to null prints as null,
        // while one never set prints <unset>.
        if ((ALL_FLAGS & HREF_ESETFLAG) != 0) {
            result.append(href);
        } else {
            result.append("<unset>");
        }
        result.append(')');
        return result.toString();
    }

}
