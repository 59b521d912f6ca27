package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.ContentType;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
* <!-- begin-user-doc -->
 *  * Definition of a content type
* <!-- end-user-doc -->
* <p>
* The following features are implemented:
* <ul>
*   <li>{@link com.ibm.team.jrs.internal.impl.ContentTypeImpl#getName <em>Name</em>}</li>
* </ul>
* </p>
*
*/
public class ContentTypeImpl extends HelperImpl implements ContentType {

    /**
     * An array of bit flags to represent the value of boolean attributes and the state of all features.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * This is true if the Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * This is the offset correction for the first new feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.CONTENT_TYPE.getFeatureID(JrsPackage.Literals.CONTENT_TYPE__NAME) - 1;

    protected ContentTypeImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return JrsPackage.Literals.CONTENT_TYPE;
    }

    public String getName() {
        return name;
    }

    /**
     * Always marks the name as set, even for null or an unchanged value. The last notification
     * argument is true only on the first set.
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
     * Restores the null default and clears the set bit, so isSetName turns false even if the name
     * was already null. The notification says whether it had been set.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The correction maps the package ID for name onto label 1. If the package reports 4, the
        // correction is 3, and 4 - 3 gives case 1. Other IDs go to the superclass.
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                return getName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                // A value that is not a String throws ClassCastException.
                setName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetName();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetName();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Only the name feature maps, onto itself. Other ContentType IDs give -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContentType.class) {
            switch(baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // Prints <unset> whenever the set bit is clear, even if a name value is stored.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ContentTypeImpl
