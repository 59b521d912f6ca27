/*
 * Represents one map entry that pairs a UUID key with a list of IVersionableHandle references,
 * which are not contained and are resolved when read. Key handling, set-state tracking, hashing
 * and the reflective switches follow the same pattern as an entry with a single value, but here
 * the value is an unsettable list that getTypedValue creates on first use. Writes through eSet and
 * setValue replace the list's contents in place rather than the list object, so anyone holding the
 * list sees the new elements.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;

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

public class ReviewerToFileStatesMapEntryImpl extends HelperImpl implements BasicEMap.Entry {
    /**
     * Only KEY_ESETFLAG is kept here; the value's set state lives inside the unsettable list.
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
     * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute list.
     * @see #getTypedValue()
     */
    protected EList value;

    /**
     * Shift between the local feature numbers and the actual feature IDs, which follow the inherited features.
     */
    private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.REVIEWER_TO_FILE_STATES_MAP_ENTRY.getFeatureID(ReviewsPackage.Literals.REVIEWER_TO_FILE_STATES_MAP_ENTRY__KEY) - 1;

    protected ReviewerToFileStatesMapEntryImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReviewsPackage.Literals.REVIEWER_TO_FILE_STATES_MAP_ENTRY;
    }

    public UUID getTypedKey() {
        return key;
    }

    public void setTypedKey(UUID newKey) {
        UUID oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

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

    /**
     * Creates the list on first access, even from a plain read, bound to this object under the
     * value's actual feature ID.
     */
    public List getTypedValue() {
        if (value == null) {
            value = new EObjectResolvingEList.Unsettable(IVersionableHandle.class, this, 2 + EOFFSET_CORRECTION);
        }
        return value;
    }

    /**
     * Nothing to do when the list was never created, since it then already counts as unset;
     * otherwise the list is emptied and marked unset.
     */
    public void unsetTypedValue() {
        if (value != null) ((InternalEList.Unsettable)value).unset();
    }

    public boolean isSetTypedValue() {
        // A list created only by a read and never changed is not counted as set.
        if ((value != null) && ((InternalEList.Unsettable)value).isSet())return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // After subtracting EOFFSET_CORRECTION, 1 is the key and 2 is the value list; if the key's
        // actual ID were 3, the list would be ID 4.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getTypedKey();
            case 2:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setTypedKey((UUID)newValue);
                return;
            case 2:
                // Clearing before addAll makes this a replacement, not an append; a newValue that
                // is not a Collection fails the cast after the list has already been cleared.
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

    @SuppressWarnings("rawtypes")
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Maps the key and value features of Map.Entry to this class's IDs, and any other
        // Map.Entry number to -1.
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
        // Only the key, or <unset>, is appended for non-proxies; the value list is not printed.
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
     * -1 means not yet computed and a null key gives 0; once stored, the hash stays until setHash
     * overwrites it.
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
        setTypedKey((UUID)key);
    }

    @Override
    public Object getValue() {
        return getTypedValue();
    }

    @Override
    public Object setValue(Object value) {
        Object oldValue = getValue();
        // Replaces the contents in place, so the list object stays the one owned by this entry; a
        // value that is not a Collection fails the cast.
        getTypedValue().clear();
        getTypedValue().addAll((Collection)value);
        return oldValue;
    }

    public EMap getEMap() {
        // Returns null when the entry has no container; otherwise returns the container's value
        // for the feature that holds this entry, cast to EMap.
        EObject container = eContainer();
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} //ReviewerToFileStatesMapEntryImpl
