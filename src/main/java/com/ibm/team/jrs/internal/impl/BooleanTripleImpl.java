package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
* <!-- begin-user-doc -->
 *  * A RDF triple whose value is a Boolean.
* <!-- end-user-doc -->
* <p>
* The following features are implemented:
* <ul>
*   <li>{@link com.ibm.team.jrs.internal.impl.BooleanTripleImpl#getSubjectId <em>Subject Id</em>}</li>
*   <li>{@link com.ibm.team.jrs.internal.impl.BooleanTripleImpl#getPredicate <em>Predicate</em>}</li>
*   <li>{@link com.ibm.team.jrs.internal.impl.BooleanTripleImpl#isObject <em>Object</em>}</li>
* </ul>
* </p>
*
*/
public class BooleanTripleImpl extends HelperImpl implements BooleanTriple {

    /**
     * An array of bit flags to represent the value of boolean attributes and the state of all features.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubjectId()
     * @ordered
     */
    protected static final String SUBJECT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSubjectId() <em>Subject Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubjectId()
     * @ordered
     */
    protected String subjectId = SUBJECT_ID_EDEFAULT;

    /**
     * This is true if the Subject Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
    protected static final int SUBJECT_ID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPredicate()
     * @ordered
     */
    protected static final String PREDICATE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPredicate() <em>Predicate</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPredicate()
     * @ordered
     */
    protected String predicate = PREDICATE_EDEFAULT;

    /**
     * This is true if the Predicate attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
    protected static final int PREDICATE_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #isObject() <em>Object</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isObject()
     * @ordered
     */
    protected static final boolean OBJECT_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isObject() <em>Object</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isObject()
     * @ordered
     */
    protected static final int OBJECT_EFLAG = 1 << 3;

    /**
     * This is true if the Object attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
    protected static final int OBJECT_ESETFLAG = 1 << 4;

    /**
     * This is the offset correction for the first new feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.BOOLEAN_TRIPLE.getFeatureID(JrsPackage.Literals.BOOLEAN_TRIPLE__SUBJECT_ID) - 1;

    protected BooleanTripleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return JrsPackage.Literals.BOOLEAN_TRIPLE;
    }

    public String getSubjectId() {
        return subjectId;
    }

    /**
     * Always marks the feature set, even for null or an unchanged value; the last notification
     * argument is true only on the first set.
     */
    public void setSubjectId(String newSubjectId) {
        String oldSubjectId = subjectId;
        subjectId = newSubjectId;
        boolean oldSubjectIdESet = (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= SUBJECT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSubjectId, subjectId, !oldSubjectIdESet));
    }

    /**
     * Restores the null default and clears the set bit, so isSetSubjectId turns false even if the
     * value was already null. The notification says whether it had been set.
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
        return (ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0;
    }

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
        return (ALL_FLAGS & PREDICATE_ESETFLAG) != 0;
    }

    /**
     * The value lives in OBJECT_EFLAG, apart from OBJECT_ESETFLAG. An unset triple reads as false,
     * the default, and only isSetObject tells a stored false from never set.
     */
    public boolean isObject() {
        return (ALL_FLAGS & OBJECT_EFLAG) != 0;
    }

    public void setObject(boolean newObject) {
        // The old value must be read before the bit changes below, or the notification would
        // report the new value as the old one.
        boolean oldObject = (ALL_FLAGS & OBJECT_EFLAG) != 0;
        if (newObject) ALL_FLAGS |= OBJECT_EFLAG; else ALL_FLAGS &= ~OBJECT_EFLAG;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        ALL_FLAGS |= OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldObject, newObject, !oldObjectESet));
    }

    /**
     * Clears both the value bit and the set bit, which returns the triple to the false default.
     */
    public void unsetObject() {
        boolean oldObject = (ALL_FLAGS & OBJECT_EFLAG) != 0;
        boolean oldObjectESet = (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
        ALL_FLAGS &= ~OBJECT_EFLAG;
        ALL_FLAGS &= ~OBJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldObject, OBJECT_EDEFAULT, oldObjectESet));
    }

    public boolean isSetObject() {
        return (ALL_FLAGS & OBJECT_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Case labels 1 to 3 stay fixed while the package IDs may shift. If subjectId's package ID
        // were 5, the correction would be 4 and 5 - 4 gives case 1. Any other ID goes to the
        // superclass.
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                return getSubjectId();
            case 2:
                return getPredicate();
            case 3:
                return isObject() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                setSubjectId((String) newValue);
                return;
            case 2:
                setPredicate((String) newValue);
                return;
            case 3:
                // A null value throws NullPointerException on unboxing, and a non-Boolean throws
                // ClassCastException. Unsetting goes through eUnset, not a null here.
                setObject(((Boolean) newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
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
        switch(featureID - EOFFSET_CORRECTION) {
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
     * Both sides use the same correction, so features 1 to 3 map to themselves. Any other
     * BooleanTriple ID gives -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == BooleanTriple.class) {
            switch(baseFeatureID - EOFFSET_CORRECTION) {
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

    public String toString() {
        // A proxy prints only the superclass form, without feature values.
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subjectId: ");
        // Prints <unset> whenever the set bit is clear, whatever the stored value is.
        if ((ALL_FLAGS & SUBJECT_ID_ESETFLAG) != 0) result.append(subjectId); else result.append("<unset>");
        result.append(", predicate: ");
        if ((ALL_FLAGS & PREDICATE_ESETFLAG) != 0) result.append(predicate); else result.append("<unset>");
        result.append(", object: ");
        // The object value appears only once set; an unset triple shows <unset>, not false.
        if ((ALL_FLAGS & OBJECT_ESETFLAG) != 0) result.append((ALL_FLAGS & OBJECT_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //BooleanTripleImpl
