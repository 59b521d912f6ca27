package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SocialPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Property</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.PropertyImpl#getKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.PropertyImpl#getValues <em>Values</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PropertyImpl extends HelperImpl implements Property {
    /**
     * All settable flags.
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getKey() <em>Key</em>}' attribute.
     * @see #getKey()
     * @generated
     * @ordered
     */
    protected static final String KEY_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getKey() <em>Key</em>}' attribute.
     * @see #getKey()
     * @generated
     * @ordered
     */
    protected String key = KEY_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getKey() <em>Key</em>}' attribute has been set since it was last unset.
     * @see #getKey()
     * @generated
     * @ordered
     */
    protected static final int KEY_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getValues() <em>Values</em>}' attribute list.
     * @see #getValues()
     * @generated
     * @ordered
     */
    protected EList values;

    /**
     * This is correction need because of this class extends Helper.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.PROPERTY.getFeatureID(SocialPackage.Literals.PROPERTY__KEY) - 1;

    protected PropertyImpl() {
        // Nothing to do
    }

    protected EClass eStaticClass() {
        return SocialPackage.Literals.PROPERTY;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String newKey) {
        String oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    public void unsetKey() {
        String oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    public boolean isSetKey() {
        return (ALL_FLAGS & KEY_ESETFLAG) != 0;
    }

    public List getValues() {
        if (values == null) {
            values = new EDataTypeUniqueEList.Unsettable(String.class, this, 2 + EOFFSET_CORRECTION);
        }
        return values;
    }

    public void unsetValues() {
        if (values != null)
            ((InternalEList.Unsettable)values).unset();
    }

    public boolean isSetValues() {
        return values != null && ((InternalEList.Unsettable)values).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getKey();
            case 2:
                return getValues();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setKey((String)newValue);
                return;
            case 2:
                getValues().clear();
                getValues().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetKey();
                return;
            case 2:
                unsetValues();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetKey();
            case 2:
                return isSetValues();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == Property.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
        result.append(", values: ");
        result.append(values);
        result.append(')');
        return result.toString();
    }

} //PropertyImpl
