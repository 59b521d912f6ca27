/*
 * Represents one map entry that pairs a UUID key with a contained MapOfFileIdToStateList value,
 * exposed to EMF maps through the BasicEMap.Entry methods. The typed getters and setters do the
 * work, and getKey, setKey, getValue, setValue and the reflective eGet, eSet, eUnset and eIsSet
 * overrides route to them after shifting feature IDs by EOFFSET_CORRECTION. Bits in ALL_FLAGS
 * record whether the key and the value are set, separately from their values, so an explicitly
 * stored null still counts as set. Containment of the value is kept in step through eInverseAdd
 * and eInverseRemove, and the entry's hash is cached from the key.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ReviewerToFileIdMapEntryImpl extends HelperImpl implements BasicEMap.Entry {
    /**
     * Bit field shared by key and value, holding the bits 1 << 1 for the key and 1 << 2 for the
     * value.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * @see #getTypedKey()
     */
    protected static final UUID KEY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     * @see #getTypedKey()
     */
    protected UUID key = KEY_EDEFAULT;

    /**
     * The flag representing whether the Key attribute has been set.
     */
    protected static final int KEY_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getTypedValue() <em>Value</em>}' containment reference.
     * @see #getTypedValue()
     */
    protected MapOfFileIdToStateList value;

    /**
     * The flag representing whether the Value containment reference has been set.
     */
    protected static final int VALUE_ESETFLAG = 1 << 2;

    /**
     * Shift between the local feature numbers and the actual feature IDs, which follow the inherited features.
     */
    private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.REVIEWER_TO_FILE_ID_MAP_ENTRY.getFeatureID(ReviewsPackage.Literals.REVIEWER_TO_FILE_ID_MAP_ENTRY__KEY) - 1;

    protected ReviewerToFileIdMapEntryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReviewsPackage.Literals.REVIEWER_TO_FILE_ID_MAP_ENTRY;
    }

    public UUID getTypedKey() {
        return key;
    }

    /**
     * Always marks the key set, even when it is null; the notification flags a set-state change
     * only when the key was unset before.
     */
    public void setTypedKey(UUID newKey) {
        UUID oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    /**
     * Restores the null default and clears the set bit; the notification reports a set-state
     * change only if the key had been set.
     */
    public void unsetTypedKey() {
        UUID oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    public boolean isSetTypedKey() {
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)return true;
        return false;
    }

    public MapOfFileIdToStateList getTypedValue() {
        return value;
    }

    /**
     * Stores the value and sets its bit without touching the value's container. The SET
     * notification is added to msgs, or becomes the chain when msgs is null, so the caller
     * dispatches it; setTypedValue calls this after the inverse calls.
     */
    public NotificationChain basicSetTypedValue(MapOfFileIdToStateList newValue, NotificationChain msgs) {
        MapOfFileIdToStateList oldValue = value;
        value = newValue;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, newValue, !oldValueESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * When the value changes, the old value is detached and the new one attached before the field
     * changes, and all gathered notifications are dispatched once at the end. Passing the same
     * value again only marks it set and sends a SET notification whose old and new values are
     * equal.
     */
    public void setTypedValue(MapOfFileIdToStateList newValue) {
        if (newValue != value) {
            NotificationChain msgs = null;
            if (value != null)
                msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            if (newValue != null)
                msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicSetTypedValue(newValue, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
            ALL_FLAGS |= VALUE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newValue, newValue, !oldValueESet));
        }
    }

    /**
     * Clears the field and the set bit and chains the UNSET notification onto msgs for the caller
     * to dispatch; it does not itself detach the old value from this container.
     */
    public NotificationChain basicUnsetTypedValue(NotificationChain msgs) {
        MapOfFileIdToStateList oldValue = value;
        value = null;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, null, oldValueESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * With a value present, detaches it first and then unsets; with none, only the set bit is
     * cleared and an UNSET notification carrying null values is sent.
     */
    public void unsetTypedValue() {
        if (value != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetTypedValue(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
            ALL_FLAGS &= ~VALUE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldValueESet));
        }
    }

    public boolean isSetTypedValue() {
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)return true;
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 2:
                // Called back during containment changes on the value, for example when it is
                // moved to another container; this entry's value then becomes unset, not just
                // null.
                return basicUnsetTypedValue(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // If the key's actual feature ID were 5, EOFFSET_CORRECTION would be 4, so ID 5 gives case
        // 1 (key), ID 6 gives case 2 (value), and any other ID goes to the superclass.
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
                setTypedKey((UUID)newValue);
                return;
            case 2:
                setTypedValue((MapOfFileIdToStateList)newValue);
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

    @SuppressWarnings("rawtypes")
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Translates the key and value features of Map.Entry into this class's IDs; other
        // Map.Entry numbers give -1, and other classes go to the superclass.
        if (baseClass == Map.Entry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // Proxies print only the default form; otherwise the key, or <unset>, is appended, and the
        // value is never printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * The cached hash code
     */
    protected int hash = -1;

    /**
     * Computes the hash from the key on the first call that finds -1 and keeps it until setHash; a
     * null key hashes to 0. For a key whose hashCode is 42, the first call stores 42 and later
     * calls return it without calling hashCode again.
     */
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

    @Override
    public Object getKey() {
        return getTypedKey();
    }

    @Override
    public void setKey(Object key) {
        // A key that is not a UUID fails the cast with ClassCastException.
        setTypedKey((UUID)key);
    }

    @Override
    public Object getValue() {
        return getTypedValue();
    }

    @Override
    public Object setValue(Object value) {
        // The previous value is read before setTypedValue, which may detach it, and is then
        // returned; a value that is not a MapOfFileIdToStateList fails the cast.
        Object oldValue = getValue();
        setTypedValue((MapOfFileIdToStateList)value);
        return oldValue;
    }

    public EMap getEMap() {
        // Finds the EMap that holds this entry by reading the container's containment feature;
        // returns null when the entry has no container.
        EObject container = eContainer();
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} //ReviewerToFileIdMapEntryImpl
