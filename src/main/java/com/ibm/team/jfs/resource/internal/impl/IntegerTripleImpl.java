/*
 * Holds two strings and one int (subjectId, predicate and object) as an EMF-style model object
 * built on HelperImpl. Each field has a getter, a setter, an unset method and an is-set test.
 * Whether a field is set is kept as one bit per field in the shared ALL_FLAGS mask, not read from
 * the value. The reflective eGet, eSet, eUnset and eIsSet methods turn a package feature ID into a
 * local index from 1 to 3 and call those same accessors, so both paths keep the flags and change
 * notifications in step.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.IntegerTriple;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class IntegerTripleImpl extends HelperImpl implements IntegerTriple {

	/**
	 * Converts local indices to package feature IDs: it is the subjectId feature ID minus one, so
	 * index 1 is subjectId, 2 is predicate and 3 is object. For example, if subjectId has feature
	 * ID 7, the correction is 6 and object is 9. This layout relies on the three features having
	 * consecutive IDs in that order.
	 */
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.INTEGER_TRIPLE.getFeatureID(ResourcePackage.Literals.INTEGER_TRIPLE__SUBJECT_ID) - 1;

	protected IntegerTripleImpl() {
    }

    protected EClass eStaticClass() {
		return ResourcePackage.Literals.INTEGER_TRIPLE;
    }

    /**
     * Bit mask of is-set states: bit 1 is subjectId, bit 2 is predicate and bit 3 is object. A set
     * bit means the field was assigned since creation or since its last unset, even if it was
     * assigned null or 0.
     */
    protected int ALL_FLAGS = 0;

	protected static final String SUBJECT_ID_EDEFAULT = null;
    protected String subjectId = SUBJECT_ID_EDEFAULT;
    protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

	public String getSubjectId() {
        return subjectId;
    }

    /**
     * The old value and old flag are read before they are overwritten so the notification can
     * report the prior state. There is no equality check, so setting the same value again still
     * sends a notification.
     */
    public void setSubjectId(String newSubjectId) {
        String oldSubjectId = subjectId;
        subjectId = newSubjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
        // The last argument is true only when this call moved the field from unset to set. The
        // event object is built only when a listener needs it.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubjectId, subjectId, !oldSubjectIdESet));
    }

    /**
     * Restores the null default and clears the bit, which is how isSetSubjectId tells an explicit
     * null apart from a field never assigned.
     */
    public void unsetSubjectId() {
        String oldSubjectId = subjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        subjectId = SUBJECT_ID_EDEFAULT;
        ALL_FLAGS &= ~SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSubjectId, SUBJECT_ID_EDEFAULT, oldSubjectIdESet));
    }

    public boolean isSetSubjectId() {
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String PREDICATE_EDEFAULT = null;
    protected String predicate = PREDICATE_EDEFAULT;
    protected static final int PREDICATE_ESETFLAG = 1 << 2;

	public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String newPredicate) {
        String oldPredicate = predicate;
        predicate = newPredicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        ALL_FLAGS |= PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldPredicate, predicate, !oldPredicateESet));
    }

    public void unsetPredicate() {
        String oldPredicate = predicate;
        boolean oldPredicateESet = (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
        predicate = PREDICATE_EDEFAULT;
        ALL_FLAGS &= ~PREDICATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldPredicate, PREDICATE_EDEFAULT, oldPredicateESet));
    }

    public boolean isSetPredicate() {
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0)
            return true;
        return false;
    }

	protected static final int OBJECT_EDEFAULT = 0;

    protected int object = OBJECT_EDEFAULT;
    protected static final int OBJECT_ESETFLAG = 1 << 3;

	public int getObject() {
        return object;
    }

    /**
     * Example: setObject(0) leaves object at its default of 0, but isSetObject returns true until
     * unsetObject clears bit 3.
     */
    public void setObject(int newObject) {
        int oldObject = object;
        object = newObject;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        ALL_FLAGS |= OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, object, !oldObjectESet));
    }

    public void unsetObject() {
        int oldObject = object;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        object = OBJECT_EDEFAULT;
        ALL_FLAGS &= ~OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
    }

    public boolean isSetObject() {
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Feature IDs outside the three local indices are passed to HelperImpl. The int object is
     * boxed because the reflective API returns an Object.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getSubjectId();
            case 2:
                return getPredicate();
            case 3:
                return new Integer(getObject());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * newValue must match the feature's type; for object it must be a non-null Integer, or the
     * cast or intValue throws.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setSubjectId((String) newValue);
                return;
            case 2:
                setPredicate((String) newValue);
                return;
            case 3:
                setObject(((Integer) newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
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
     * When the base class is IntegerTriple, local IDs 1 to 3 map to themselves, and any other ID
     * yields -1 instead of going to the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IntegerTriple.class) {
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

    /**
     * A proxy prints only the inherited form. Otherwise a field whose bit is clear shows
     * "<unset>", and a set null string prints as "null".
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subjectId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) result.append(subjectId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", predicate: "); //$NON-NLS-1$
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) result.append(predicate); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", object: "); //$NON-NLS-1$
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) result.append(object); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

}
