package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLsHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class JPISimpleItemWithTwoURLsImpl extends SimpleItemImpl implements JPISimpleItemWithTwoURLs {
    /**
     * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of '{@link #getUri1() <em>Uri1</em>}' attribute.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #getUri1()
     * @generated
     * @ordered
     */
    protected static final String URI1_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getUri1() <em>Uri1</em>}' attribute.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #getUri1()
     * @generated
     * @ordered
     */
    protected String uri1 = URI1_EDEFAULT;

    /**
     * The flag representing whether the Uri1 attribute has been set.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #isSetUri1()
     * @see #getUri1()
     * @see #setUri1(String)
     * @see #unsetUri1()
     * @generated
     * @ordered
     */
    protected static final int URI1_ESETFLAG = 1 << 11;

    /**
     * The default value of '{@link #getUri2() <em>Uri2</em>}' attribute.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #getUri2()
     * @generated
     * @ordered
     */
    protected static final String URI2_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getUri2() <em>Uri2</em>}' attribute.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #getUri2()
     * @generated
     * @ordered
     */
    protected String uri2 = URI2_EDEFAULT;

    /**
     * The flag representing whether the Uri2 attribute has been set.
     * <!-- begin-model-doc -->
     * <!-- end-model-doc -->
     * @see #isSetUri2()
     * @see #getUri2()
     * @see #setUri2(String)
     * @see #unsetUri2()
     * @generated
     * @ordered
     */
    protected static final int URI2_ESETFLAG = 1 << 12;

    /**
     * Shift between the runtime feature IDs of this class and the static IDs 17 (uri1) and 18 (uri2) used below.
     */
    private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_TWO_UR_LS.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_TWO_UR_LS__URI1) - 17;

    protected JPISimpleItemWithTwoURLsImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_TWO_UR_LS;
    }

    public String getUri1() {
        return uri1;
    }

    public void setUri1(String newUri1) {
        String oldUri1 = uri1;
        uri1 = newUri1;
        boolean oldUri1ESet = (ALL_FLAGS & URI1_ESETFLAG) != 0;
        ALL_FLAGS |= URI1_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri1, uri1, !oldUri1ESet));
    }

    public void unsetUri1() {
        String oldUri1 = uri1;
        boolean oldUri1ESet = (ALL_FLAGS & URI1_ESETFLAG) != 0;
        uri1 = URI1_EDEFAULT;
        ALL_FLAGS &= ~URI1_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldUri1, URI1_EDEFAULT, oldUri1ESet));
    }

    public boolean isSetUri1() {
        if ((ALL_FLAGS & URI1_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getUri2() {
        return uri2;
    }

    public void setUri2(String newUri2) {
        String oldUri2 = uri2;
        uri2 = newUri2;
        boolean oldUri2ESet = (ALL_FLAGS & URI2_ESETFLAG) != 0;
        ALL_FLAGS |= URI2_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldUri2, uri2, !oldUri2ESet));
    }

    public void unsetUri2() {
        String oldUri2 = uri2;
        boolean oldUri2ESet = (ALL_FLAGS & URI2_ESETFLAG) != 0;
        uri2 = URI2_EDEFAULT;
        ALL_FLAGS &= ~URI2_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldUri2, URI2_EDEFAULT, oldUri2ESet));
    }

    public boolean isSetUri2() {
        if ((ALL_FLAGS & URI2_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getUri1();
        case 18:
            return getUri2();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            setUri1((String)newValue);
            return;
        case 18:
            setUri2((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetUri1();
            return;
        case 18:
            unsetUri2();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetUri1();
        case 18:
            return isSetUri2();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == JPISimpleItemWithTwoURLsHandle.class) {
            return -1;
        }
        if (baseClass == JPISimpleItemWithTwoURLs.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17: return 17 + EOFFSET_CORRECTION;
            case 18: return 18 + EOFFSET_CORRECTION;
            default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (uri1: "); //$NON-NLS-1$
        if ((ALL_FLAGS & URI1_ESETFLAG) != 0)
            result.append(uri1);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", uri2: "); //$NON-NLS-1$
        if ((ALL_FLAGS & URI2_ESETFLAG) != 0)
            result.append(uri2);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //JPISimpleItemWithTwoURLsImpl
