/*
 * Implements a model object with two optional string attributes, each of which tracks whether it
 * has been explicitly set apart from its current value. Every setter and unsetter updates one bit
 * in ALL_FLAGS and, when listeners are attached, sends an EMF notification that carries the
 * feature ID and whether the set state changed. The reflective methods eGet, eSet, eUnset and
 * eIsSet turn a feature ID into a local number (1 for name, 2 for optionalAttributeWithDefault)
 * using EOFFSET_CORRECTION. They then call the matching typed accessor and pass any other ID to
 * HelperImpl.
 */
package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.refpatterns.NoRefs;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class NoRefsImpl extends HelperImpl implements NoRefs {

    /**
     * Bitmask of which attributes have been explicitly set: value 2 marks name and value 4 marks
     * optionalAttributeWithDefault, so a fully set object holds 6.
     */
    protected int ALL_FLAGS = 0;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final int NAME_ESETFLAG = 2;
    /**
     * Both the initial value and the value that unsetOptionalAttributeWithDefault restores, so the
     * getter can return "default" while isSet is false.
     */
    protected static final String OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT = "default";
    protected String optionalAttributeWithDefault = OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT;
    protected static final int OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG = 4;
    // Shift between the local feature numbers (starting at 1) and the actual feature IDs of this class
    private static final int EOFFSET_CORRECTION = RefpatternsPackage.Literals.NO_REFS.getFeatureID(RefpatternsPackage.Literals.NO_REFS__NAME) - 1;

    protected NoRefsImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RefpatternsPackage.Literals.NO_REFS;
    }

    public String getName() {
        return name;
    }

    /**
     * There is no equality check, so assigning the current value still marks name as set and still
     * notifies; the last argument is true only when this call moves name from unset to set.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * Restores null and clears the flag; the notification's last argument reports whether the
     * attribute had been set before this call.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Reads only the flag, so after setName(null) this returns true even though the value equals
     * the default.
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getOptionalAttributeWithDefault() {
        return optionalAttributeWithDefault;
    }

    public void setOptionalAttributeWithDefault(String newOptionalAttributeWithDefault) {
        String oldOptionalAttributeWithDefault = optionalAttributeWithDefault;
        optionalAttributeWithDefault = newOptionalAttributeWithDefault;
        boolean oldOptionalAttributeWithDefaultESet = (ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0;
        ALL_FLAGS |= OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldOptionalAttributeWithDefault, optionalAttributeWithDefault, !oldOptionalAttributeWithDefaultESet));
    }

    /**
     * Resets the value to "default" rather than to null, and clears its flag so that eIsSet and
     * toString treat it as unset.
     */
    public void unsetOptionalAttributeWithDefault() {
        String oldOptionalAttributeWithDefault = optionalAttributeWithDefault;
        boolean oldOptionalAttributeWithDefaultESet = (ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0;
        optionalAttributeWithDefault = OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT;
        ALL_FLAGS &= ~OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldOptionalAttributeWithDefault, OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT, oldOptionalAttributeWithDefaultESet));
    }

    public boolean isSetOptionalAttributeWithDefault() {
        if ((ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Example: if name's feature ID is 5, EOFFSET_CORRECTION is 4, so featureID 6 gives case 2
        // and returns optionalAttributeWithDefault; IDs outside 5..6 go to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1: return getName();
        case 2: return getOptionalAttributeWithDefault();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setName((String)newValue);
            return;
        case 2:
            setOptionalAttributeWithDefault((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetName();
            return;
        case 2:
            unsetOptionalAttributeWithDefault();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetName();
        case 2:
            return isSetOptionalAttributeWithDefault();
        }
        return super.eIsSet(featureID);
    }

    /**
     * For the NoRefs interface the local IDs match this class's IDs, so the mapping is the
     * identity for the two attributes, and any other ID in that interface yields -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == NoRefs.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1: return 1 + EOFFSET_CORRECTION;
            case 2: return 2 + EOFFSET_CORRECTION;
            default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Shows "<unset>" for an attribute whose flag is clear, even when its field holds "default",
     * so the output follows the set state and not the getter.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", optionalAttributeWithDefault: ");
        if ((ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0)
            result.append(optionalAttributeWithDefault);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
