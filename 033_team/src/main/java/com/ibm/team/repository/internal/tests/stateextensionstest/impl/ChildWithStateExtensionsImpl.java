package com.ibm.team.repository.internal.tests.stateextensionstest.impl;

import com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions;
import com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensionsHandle;
import com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Child With State Extensions</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.stateextensionstest.impl.ChildWithStateExtensionsImpl#getSubclassName
 * <em>Subclass Name</em>}</li>
 * </ul>
 * 
 * @generated
 */
public class ChildWithStateExtensionsImpl extends ParentWithoutStateExtensionsImpl implements
    ChildWithStateExtensions {
    /**
     * The default value of the '{@link #getSubclassName() <em>Subclass Name</em>}' attribute.
     * <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getSubclassName()
     * @generated
     * @ordered
     */
    protected static final String SUBCLASS_NAME_EDEFAULT = null;

    /**
     * the cached value of the '{@link #getSubclassName() <em>Subclass Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getSubclassName()
     * @generated
     * @ordered
     */
    protected String subclassName = SUBCLASS_NAME_EDEFAULT;

    /**
     * This is true if the Subclass Name attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int SUBCLASS_NAME_ESETFLAG = 1 << 15;

    /**
     * The feature offset correction from base class
     */
    private static final int EOFFSET_CORRECTION = StateextensionstestPackage.Literals.CHILD_WITH_STATE_EXTENSIONS
                                                                                              .getFeatureID(StateextensionstestPackage.Literals.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME)
                                                  - StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ChildWithStateExtensionsImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return StateextensionstestPackage.Literals.CHILD_WITH_STATE_EXTENSIONS;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getSubclassName() {
        return subclassName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setSubclassName(String newSubclassName) {
        String oldSubclassName = subclassName;
        subclassName = newSubclassName;
        boolean oldSubclassNameESet = (ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= SUBCLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME
                                                                          + EOFFSET_CORRECTION, oldSubclassName, subclassName, !oldSubclassNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetSubclassName() {
        String oldSubclassName = subclassName;
        boolean oldSubclassNameESet = (ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0;
        subclassName = SUBCLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~SUBCLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME
                                                                            + EOFFSET_CORRECTION, oldSubclassName, SUBCLASS_NAME_EDEFAULT,
                    oldSubclassNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetSubclassName() {
        if ((ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch(featureID - EOFFSET_CORRECTION){
        case StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME:
            return getSubclassName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch(featureID - EOFFSET_CORRECTION){
        case StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME:
            setSubclassName((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
        switch(featureID - EOFFSET_CORRECTION){
        case StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME:
            unsetSubclassName();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch(featureID - EOFFSET_CORRECTION){
        case StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME:
            return isSetSubclassName();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ChildWithStateExtensionsHandle.class) {
            return -1;
        }
        if (baseClass == ChildWithStateExtensions.class) {
            switch(baseFeatureID - EOFFSET_CORRECTION){
            case StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME:
                return StateextensionstestPackage.CHILD_WITH_STATE_EXTENSIONS__SUBCLASS_NAME
                       + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (subclassName: ");
        if ((ALL_FLAGS & SUBCLASS_NAME_ESETFLAG) != 0)
            result.append(subclassName);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // ChildWithStateExtensionsImpl
