/*
 * Extends the resource implementation with one string attribute, authKey. setAuthKey and
 * unsetAuthKey update the field and keep bit 27 of the inherited ALL_FLAGS word as its set marker.
 * They notify listeners when EMF requires it. Reflective access shifts feature IDs by
 * EOFFSET_CORRECTION so authKey is local case 33; every other ID goes to ResourceImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ApplicationStorageAreaImpl extends ResourceImpl implements ApplicationStorageArea {
    protected static final String AUTH_KEY_EDEFAULT = null;

    protected String authKey = AUTH_KEY_EDEFAULT;

    /**
     * Shares the ALL_FLAGS word with ResourceImpl, so this bit must not coincide with any bit the
     * superclass uses for its own attributes.
     */
    protected static final int AUTH_KEY_ESETFLAG = 1 << 27;

    /**
     * authKey's feature ID minus 33, so featureID - EOFFSET_CORRECTION is 33 for authKey; an ID of
     * 40, for example, gives a correction of 7, and 40 - 7 = 33.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.APPLICATION_STORAGE_AREA.getFeatureID(ResourcePackage.Literals.APPLICATION_STORAGE_AREA__AUTH_KEY) - 33;

    protected ApplicationStorageAreaImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ResourcePackage.Literals.APPLICATION_STORAGE_AREA;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String newAuthKey) {
        String oldAuthKey = authKey;
        authKey = newAuthKey;
        // Captured before the flag is raised so the notification knows whether this is the first
        // set since the key was unset.
        boolean oldAuthKeyESet = (ALL_FLAGS & AUTH_KEY_ESETFLAG) != 0;
        ALL_FLAGS |= AUTH_KEY_ESETFLAG;
        if (eNotificationRequired()) {
            // The final argument is true only when authKey was previously unset, marking a change
            // in isSetAuthKey.
            eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldAuthKey, authKey, !oldAuthKeyESet));
        }
    }

    public void unsetAuthKey() {
        String oldAuthKey = authKey;
        // Old value and set state are read before clearing so the UNSET notification reports what
        // was removed.
        boolean oldAuthKeyESet = (ALL_FLAGS & AUTH_KEY_ESETFLAG) != 0;
        authKey = AUTH_KEY_EDEFAULT;
        ALL_FLAGS &= ~AUTH_KEY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldAuthKey, AUTH_KEY_EDEFAULT, oldAuthKeyESet));
        }
    }

    /**
     * Answers true for every instance of this class, with no dependence on authKey.
     */
    public boolean isApplicationStorageArea() {
        return true;
    }

    public boolean isSetAuthKey() {
        // Depends only on the flag, so setAuthKey(null) still counts as set.
        if ((ALL_FLAGS & AUTH_KEY_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 33:
            return getAuthKey();
        default:
            return super.eGet(featureID, resolve, coreType);
        }
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 33:
            // Throws ClassCastException for a non-String value; null is accepted and marks the key
            // as set.
            setAuthKey((String) newValue);
            return;
        default:
            super.eSet(featureID, newValue);
            return;
        }
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 33:
            unsetAuthKey();
            return;
        default:
            super.eUnset(featureID);
            return;
        }
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 33:
            return isSetAuthKey();
        default:
            return super.eIsSet(featureID);
        }
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The two handle interfaces and IApplicationStorageArea have no features mapped by this
        // class, so each yields -1 without consulting the superclass.
        if (baseClass == IApplicationStorageAreaHandle.class) {
            return -1;
        }
        if (baseClass == ApplicationStorageAreaHandle.class) {
            return -1;
        }
        if (baseClass == IApplicationStorageArea.class) {
            return -1;
        }
        // Only the ApplicationStorageArea interface maps its authKey ID through the offset; its
        // other IDs give -1, and any other base class is resolved by ResourceImpl.
        if (baseClass == ApplicationStorageArea.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 33:
                return 33 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        // Proxies print only the superclass form, without the authKey state.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (authKey: ");
        // Checks the flag, not the value, so a key explicitly set to null prints null while an
        // unset key prints <unset>.
        if ((ALL_FLAGS & AUTH_KEY_ESETFLAG) != 0) {
            result.append(authKey);
        } else {
            result.append("<unset>");
        }
        result.append(')');
        return result.toString();
    }
}
