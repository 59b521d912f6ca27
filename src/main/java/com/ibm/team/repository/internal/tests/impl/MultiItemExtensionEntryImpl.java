package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Multi Item Extension Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.MultiItemExtensionEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.MultiItemExtensionEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class MultiItemExtensionEntryImpl extends HelperImpl implements BasicEMap.Entry {
	/**
     * All Flags
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTypedKey <em>Key</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypedKey
     * @generated
     * @ordered
     */
    protected static final String KEY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypedKey <em>Key</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model attribute.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getTypedKey
     * @generated
     * @ordered
     */
    protected String key = KEY_EDEFAULT;

    /**
     * The flag representing whether the key attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int KEY_ESETFLAG = 2;

    /**
     * The cached value of the '{@link #getTypedValue <em>Value</em>}' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model attribute.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getTypedValue
     * @generated
     * @ordered
     */
    protected EList value;

    protected MultiItemExtensionEntryImpl() {
    }
    
    /**
	 * Correction to convert a feature ID from the current class feature IDs
	 * to the combined List of the super and current class
	 * depends on the ordering of the features in the model
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.MULTI_ITEM_EXTENSION_ENTRY
			.getFeatureID(TestsPackage.Literals.MULTI_ITEM_EXTENSION_ENTRY__KEY) - 1;
    
    /**
     * <!-- begin-user-doc -->
     * This method must be overriden in subclasses
     * to avoid any initialization/memory overhead
     * when instantiating the class.
     * The code above is often is used to avoid this,
     * but EMF supports multiple inheritance and you
     * must assume that someone else may make this call.
     * <!-- end-user-doc -->
     * @return the meta object for this class
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return TestsPackage.Literals.MULTI_ITEM_EXTENSION_ENTRY;
    }

    public String getTypedKey() {
        return key;
    }

    public void setTypedKey(String newKey) {
        String oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    public void unsetTypedKey() {
        String oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    public boolean isSetTypedKey() {
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    public List getTypedValue() {
        if (value == null) {
            value = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 2 + EOFFSET_CORRECTION);
        }
        return value;
    }

    public void unsetTypedValue() {
        if (value != null) ((InternalEList.Unsettable)value).unset();
    }

    public boolean isSetTypedValue() {
        if (value != null && ((InternalEList.Unsettable)value).isSet()) return true;        return false;
    }

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getTypedKey();
            case 2:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setTypedKey((String)newValue);
                return;
            case 2:
                getTypedValue().clear();
                getTypedValue().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetTypedKey();
                return;
            case 2:
                unsetTypedValue();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetTypedKey();
            case 2:
                return isSetTypedValue();
        }
        return super.eIsSet(featureID);
    }
    
    @Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == Map.Entry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: "); //$NON-NLS-1$
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

	protected int hash = -1;

	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public Object getKey() {
		return getTypedKey();
	}

	public void setKey(Object key) {
		setTypedKey((String)key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	public Object setValue(Object value) {
		Object oldValue = getValue();
		getTypedValue().clear();
		getTypedValue().addAll((Collection)value);
		return oldValue;
	}

	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

} //MultiItemExtensionEntryImpl
