/*
 * Holds a subject ID, predicate and object as three string features, and records for each whether
 * it has been explicitly set, so a null value and a never-set value can be told apart. Typed
 * setters and unsetters update the value and a bit in ALL_FLAGS, then send an EMF change
 * notification when one is required. The reflective eGet, eSet, eUnset and eIsSet turn EMF feature
 * IDs into local indexes 1 to 3 through EOFFSET_CORRECTION and delegate to the typed methods,
 * passing any other ID to HelperImpl. toString reports each feature from the same flags.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.StringTriple;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StringTripleImpl extends HelperImpl
        implements StringTriple {
    /**
     * Bit set of explicitly set features: bit 1 for subjectId, bit 2 for predicate and bit 3 for
     * object. A fresh instance therefore starts with all three unset.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default is null, so after unsetSubjectId only the flag tells an explicitly set null
     * apart from an unset value.
     */
    protected static final String SUBJECT_ID_EDEFAULT = null;

    protected String subjectId = SUBJECT_ID_EDEFAULT;

    protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

    protected static final String PREDICATE_EDEFAULT = null;

    protected String predicate = PREDICATE_EDEFAULT;

    protected static final int PREDICATE_ESETFLAG = 1 << 2;

    protected static final String OBJECT_EDEFAULT = null;

    protected String object = OBJECT_EDEFAULT;

    protected static final int OBJECT_ESETFLAG = 1 << 3;

    /**
     * Offset from local indexes to EMF feature IDs: subjectId's ID in STRING_TRIPLE minus 1, so
     * local index 1 is subjectId. The cases for 2 and 3 rely on predicate and object having the
     * next two IDs. For example, if subjectId's ID were 7, the correction is 6, so eGet(8)
     * computes 8 - 6 = 2 and returns the predicate.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.STRING_TRIPLE
            .getFeatureID(ResourcePackage.Literals.STRING_TRIPLE__SUBJECT_ID)
            - 1;

    protected StringTripleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ResourcePackage.Literals.STRING_TRIPLE;
    }

    public String getSubjectId() {
        return subjectId;
    }

    /**
     * Reads the old flag before setting it, so the notification's last argument is true only for
     * the first set after creation or after an unset. The flag is set even when the new value is
     * null or equals the old one.
     */
    public void setSubjectId(String newSubjectId) {
        String oldSubjectId = subjectId;
        subjectId = newSubjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
        // Builds a notification only when eNotificationRequired reports a listener, so objects
        // nobody observes skip the allocation.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1
                    + EOFFSET_CORRECTION, oldSubjectId, subjectId,
                    !oldSubjectIdESet));
    }

    /**
     * Captures the old value and flag before clearing them, so listeners receive the prior value
     * and whether it had been set. Unsetting a feature that is already unset still notifies, with
     * false as that flag.
     */
    public void unsetSubjectId() {
        String oldSubjectId = subjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        subjectId = SUBJECT_ID_EDEFAULT;
        ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1
                    + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT,
                    oldSubjectIdESet));
    }

    public boolean isSetSubjectId() {
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getPredicate() {
        return predicate;
    }

    /**
     * Same pattern as setSubjectId, using bit 2 and local index 2.
     */
    public void setPredicate(String newPredicate) {
        String oldPredicate = predicate;
        predicate = newPredicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        ALL_FLAGS |= PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2
                    + EOFFSET_CORRECTION, oldPredicate, predicate,
                    !oldPredicateESet));
    }

    public void unsetPredicate() {
        String oldPredicate = predicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        predicate = PREDICATE_EDEFAULT;
        ALL_FLAGS &= ~PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2
                    + EOFFSET_CORRECTION, oldPredicate, PREDICATE_EDEFAULT,
                    oldPredicateESet));
    }

    public boolean isSetPredicate() {
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getObject() {
        return object;
    }

    /**
     * Same pattern as setSubjectId, using bit 3 and local index 3.
     */
    public void setObject(String newObject) {
        String oldObject = object;
        object = newObject;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        ALL_FLAGS |= OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3
                    + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
    }

    public void unsetObject() {
        String oldObject = object;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        object = OBJECT_EDEFAULT;
        ALL_FLAGS &= ~OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3
                    + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT,
                    oldObjectESet));
    }

    public boolean isSetObject() {
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction makes this class's features 1 to 3. Any other result,
        // including IDs of inherited features, falls through to HelperImpl.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getSubjectId();
        case 2:
            return getPredicate();
        case 3:
            return getObject();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to String, so a non-String value for these features throws
     * ClassCastException. A null goes through the typed setter and marks the feature as set.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setSubjectId((String) newValue);
            return;
        case 2:
            setPredicate((String) newValue);
            return;
        case 3:
            setObject((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each case resets the feature to its null default and clears its flag through the typed
        // unset, which also notifies.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetSubjectId();
            return;
        case 2:
            unsetPredicate();
            return;
        case 3:
            unsetObject();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the flag, not the value, so a feature explicitly set to null reports true.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetSubjectId();
        case 2:
            return isSetPredicate();
        case 3:
            return isSetObject();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID numbered for the StringTriple interface to this class's ID. Both use the
     * same offset here, so corrected IDs 1 to 3 map to themselves, and any other StringTriple ID
     * returns -1. Other base classes go to HelperImpl.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == StringTriple.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            case 3:
                return 3 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // Proxies keep the inherited form, since their features hold no loaded values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subjectId: ");
        // Prints <unset> only when the flag is clear, so after setSubjectId(null) the text reads
        // subjectId: null instead.
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
            result.append(subjectId);
        else
            result.append("<unset>");
        result.append(", predicate: ");
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
            result.append(predicate);
        else
            result.append("<unset>");
        result.append(", object: ");
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
            result.append(object);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
