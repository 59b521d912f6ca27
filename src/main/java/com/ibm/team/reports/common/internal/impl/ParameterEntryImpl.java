package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ParameterEntryImpl extends HelperImpl implements BasicEMap.Entry {
    /**
     * The flags representing whether the attributes are set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypedKey()
     * @generated
     * @ordered
     */
    protected static final String KEY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypedKey()
     * @generated
     * @ordered
     */
    protected String key = KEY_EDEFAULT;

    /**
     * The flag representing whether the key attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetTypedKey()
     * @generated
     * @ordered
     */
    protected static final int KEY_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypedValue()
     * @generated
     * @ordered
     */
    protected static final String VALUE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypedValue()
     * @generated
     * @ordered
     */
    protected String value = VALUE_EDEFAULT;

    /**
     * The flag representing whether the value attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetTypedValue()
     * @generated
     * @ordered
     */
    protected static final int VALUE_ESETFLAG = 1 << 2;

    private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.PARAMETER_ENTRY.getFeatureID(ReportsPackage.Literals.PARAMETER_ENTRY__KEY)
	    - 1;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ParameterEntryImpl() {
	super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
	return ReportsPackage.Literals.PARAMETER_ENTRY;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getTypedKey() {
	return key;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setTypedKey(String newKey) {
	String oldKey = key;
	key = newKey;
	boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
	ALL_FLAGS |= KEY_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetTypedKey() {
	String oldKey = key;
	boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
	key = KEY_EDEFAULT;
	ALL_FLAGS &= ~KEY_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT,
		    oldKeyESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetTypedKey() {
	if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
	    return true;
	return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getTypedValue() {
	return value;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setTypedValue(String newValue) {
	String oldValue = value;
	value = newValue;
	boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	ALL_FLAGS |= VALUE_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value,
		    !oldValueESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetTypedValue() {
	String oldValue = value;
	boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	value = VALUE_EDEFAULT;
	ALL_FLAGS &= ~VALUE_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT,
		    oldValueESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetTypedValue() {
	if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
	    return true;
	return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 1:
	    return getTypedKey();
	case 2:
	    return getTypedValue();
	default:
	    return super.eGet(featureID, resolve, coreType);
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 1:
	    setTypedKey((String) newValue);
	    return;
	case 2:
	    setTypedValue((String) newValue);
	    return;
	default:
	    super.eSet(featureID, newValue);
	    return;
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 1:
	    unsetTypedKey();
	    return;
	case 2:
	    unsetTypedValue();
	    return;
	default:
	    super.eUnset(featureID);
	    return;
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 1:
	    return isSetTypedKey();
	case 2:
	    return isSetTypedValue();
	default:
	    return super.eIsSet(featureID);
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
	if (baseClass == Map.Entry.class) {
	    switch (baseFeatureID - EOFFSET_CORRECTION) {
	    case 1:
		return 1 + EOFFSET_CORRECTION;
	    case 2:
		return 2 + EOFFSET_CORRECTION;
	    default:
		return -1;
	    }
	}
	return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String toString() {
	if (eIsProxy())
	    return super.toString();

	StringBuffer result = new StringBuffer(super.toString());
	result.append(" (key: ");
	if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
	    result.append(key);
	else
	    result.append("<unset>");
	result.append(", value: ");
	if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
	    result.append(value);
	else
	    result.append("<unset>");
	result.append(')');
	return result.toString();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int hash = -1;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int getHash() {
	if (hash == -1) {
	    Object theKey = getKey();
	    hash = (theKey == null ? 0 : theKey.hashCode());
	}
	return hash;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setHash(int hash) {
	this.hash = hash;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object getKey() {
	return getTypedKey();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setKey(Object key) {
	setTypedKey((String) key);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object getValue() {
	return getTypedValue();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object setValue(Object value) {
	Object oldValue = getValue();
	setTypedValue((String) value);
	return oldValue;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EMap getEMap() {
	EObject container = eContainer();
	return container == null ? null : (EMap) container.eGet(eContainmentFeature());
    }

}
