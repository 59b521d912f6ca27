/*
 * Implements the Ancestor model object as an EMF helper with one string attribute, href. setHref
 * and unsetHref update the field and keep a bit in ALL_FLAGS recording whether href was explicitly
 * set. They also send an EMF notification when listeners need one. The reflective eGet, eSet,
 * eUnset and eIsSet shift the incoming feature ID by EOFFSET_CORRECTION, so href matches local
 * case 1 and every other ID passes to HelperImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.Ancestor;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class AncestorImpl extends HelperImpl implements Ancestor {
    /** All flags of the model element. */
    protected int ALL_FLAGS = 0;

    protected static final String HREF_EDEFAULT = null;

    /** The string state. */
    protected String href = HREF_EDEFAULT;

    /** The flag representing whether the 'Set' method has been invoked. */
    protected static final int HREF_ESETFLAG = 1 << 1;

    /**
     * href's feature ID in the ANCESTOR class minus 1, so featureID - EOFFSET_CORRECTION is 1 for
     * href; for instance an ID of 5 gives a correction of 4, and eGet(5) reaches case 1.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.ANCESTOR.getFeatureID(ResourcePackage.Literals.ANCESTOR__HREF) - 1;

    protected AncestorImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ResourcePackage.Literals.ANCESTOR;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String newHref) {
        String oldHref = href;
        href = newHref;
        // Read before the flag is raised so the notification can report whether this call changed
        // the set state.
        boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
        ALL_FLAGS |= HREF_ESETFLAG;
        if (eNotificationRequired()) {
            // The last argument is true only when href was unset before, marking this SET as also
            // changing isSetHref from false to true.
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldHref, href, !oldHrefESet));
        }
    }

    public void unsetHref() {
        String oldHref = href;
        // Old value and flag are captured before being cleared so the UNSET notification can carry
        // them.
        boolean oldHrefESet = (ALL_FLAGS & HREF_ESETFLAG) != 0;
        href = HREF_EDEFAULT;
        ALL_FLAGS &= ~HREF_ESETFLAG;
        if (eNotificationRequired()) {
            // Reports a set-state change only if href had been set; unsetting an already-unset
            // href still notifies, but with that argument false.
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldHref, HREF_EDEFAULT, oldHrefESet));
        }
    }

    public boolean isSetHref() {
        // Set state comes from the flag, not the value, so setHref(null) still makes this true.
        if ((ALL_FLAGS & HREF_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getHref();
        default:
            return super.eGet(featureID, resolve, coreType);
        }
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            // The cast throws ClassCastException for a non-String value; null passes through and
            // counts as an explicit set.
            setHref((String) newValue);
            return;
        default:
            super.eSet(featureID, newValue);
            return;
        }
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetHref();
            return;
        default:
            super.eUnset(featureID);
            return;
        }
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetHref();
        default:
            return super.eIsSet(featureID);
        }
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // IDs are translated with the same offset only for the Ancestor interface; any other
        // Ancestor feature gives -1, and other base classes are resolved by the superclass.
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

    public String toString() {
        // Proxies print only the superclass form, without the href state.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (href: ");
        // Tests the flag rather than href, so an explicitly set null prints null while an unset
        // href prints <unset>.
        if ((ALL_FLAGS & HREF_ESETFLAG) != 0) {
            result.append(href);
        } else {
            result.append("<unset>");
        }
        result.append(')');
        return result.toString();
    }
}
