package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>String To Etl Job Data Map</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.StringToEtlJobDataMapImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.StringToEtlJobDataMapImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class StringToEtlJobDataMapImpl extends EObjectImpl implements BasicEMap.Entry
{
    /**
     * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTypedKey()
     * @generated
     * @ordered
     */
    protected static final String KEY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTypedKey()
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
    protected static final int KEY_ESETFLAG = 1 << 0;

    /**
     * The cached value of the '{@link #getTypedValue() <em>Value</em>}' reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTypedValue()
     * @generated
     * @ordered
     */
    protected IEtlJobData value;

    /**
     * The flag representing whether the value reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int VALUE_ESETFLAG = 1 << 1;

    protected StringToEtlJobDataMapImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return DtoPackage.Literals.STRING_TO_ETL_JOB_DATA_ENTRY;
    }

    public String getTypedKey()
    {
        return key;
    }

    public void setTypedKey(String newKey)
    {
        String oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
    }

    public void unsetTypedKey()
    {
        String oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    public boolean isSetTypedKey()
    {
        return (ALL_FLAGS & KEY_ESETFLAG) != 0;
    }

    public IEtlJobData getTypedValue()
    {
        return value;
    }

    public NotificationChain basicSetTypedValue(IEtlJobData newValue, NotificationChain msgs)
    {
        IEtlJobData oldValue = value;
        value = newValue;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldValue, newValue, !oldValueESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void setTypedValue(IEtlJobData newValue)
    {
        if (newValue != value)
        {
            // -2 is the opposite-feature id of the value reference (feature 1)
            NotificationChain msgs = null;
            if (value != null)
                msgs = ((InternalEObject)value).eInverseRemove(this, -2, null, msgs);
            if (newValue != null)
                msgs = ((InternalEObject)newValue).eInverseAdd(this, -2, null, msgs);
            msgs = basicSetTypedValue(newValue, msgs);
            if (msgs != null)
                msgs.dispatch();
        }
        else
        {
            boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
            ALL_FLAGS |= VALUE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 1, newValue, newValue, !oldValueESet));
        }
    }

    public NotificationChain basicUnsetTypedValue(NotificationChain msgs)
    {
        IEtlJobData oldValue = value;
        value = null;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
        {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 1, oldValue, null, oldValueESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    public void unsetTypedValue()
    {
        if (value != null)
        {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)value).eInverseRemove(this, -2, null, msgs);
            msgs = basicUnsetTypedValue(msgs);
            if (msgs != null)
                msgs.dispatch();
        }
        else
        {
            boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
            ALL_FLAGS &= ~VALUE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 1, null, null, oldValueESet));
        }
    }

    public boolean isSetTypedValue()
    {
        return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            case 1:
                return basicUnsetTypedValue(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Feature id 0 is the key, feature id 1 the value.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 0:
                return getTypedKey();
            case 1:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 0:
                setTypedKey((String)newValue);
                return;
            case 1:
                setTypedValue((IEtlJobData)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 0:
                unsetTypedKey();
                return;
            case 1:
                unsetTypedValue();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 0:
                return isSetTypedKey();
            case 1:
                return isSetTypedValue();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
            result.append(key);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * The cached hash value of this map entry
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int hash = -1;

    /**
     * Returns the hash value for this map entry.
     * The implementation is specified by the superclass' documentation.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public int getHash()
    {
        if (hash == -1)
        {
            Object theKey = getKey();
            hash = theKey == null ? 0 : theKey.hashCode();
        }
        return hash;
    }

    /**
     * Sets the cached hash value for this map entry.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setHash(int hash)
    {
        this.hash = hash;
    }

    /**
     * Returns the key for this map entry.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object getKey()
    {
        return getTypedKey();
    }

    /**
     * Sets the key of this map entry.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setKey(Object key)
    {
        setTypedKey((String)key);
    }

    /**
     * Returns the value for this map entry.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object getValue()
    {
        return getTypedValue();
    }

    /**
     * Sets the value of this map entry and returns the previous value (which may be <code>null</code>.)
     * The implementation is specified by the superclass' documentation.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object setValue(Object value)
    {
        Object oldValue = getValue();
        setTypedValue((IEtlJobData)value);
        return oldValue;
    }

    /**
     * Returns the map that contains this entry.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public EMap getEMap()
    {
        EObject container = eContainer();
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} // StringToEtlJobDataMapImpl
