/*
 * Holds a baseline member's description string, item handle and state UUID as an EMF model object.
 * Each feature's set or unset state lives in its own bit of ALL_FLAGS rather than being inferred
 * from its value. The typed set and unset methods update the field and the bit together. When
 * notification is required, each also sends one notification telling whether the set state
 * changed. The reflective eGet, eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION from the
 * package feature ID and call those same typed methods, so both paths share one state. The item
 * reference is resolved lazily when it holds a proxy.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.FullORMBaselineMember;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Full ORM Baseline Member</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineMemberImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineMemberImpl#getItem <em>Item</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineMemberImpl#getStateId <em>State Id</em>}</li>
 * </ul>
 * </p>
 */
public class FullORMBaselineMemberImpl extends HelperImpl implements FullORMBaselineMember {
    /**
     * Bit field recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the description as set.
     */
    protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getItem() <em>Item</em>}' reference.
     * @see #getItem()
     */
    protected IAuditableHandle item;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the item as set.
     */
    protected static final int ITEM_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getStateId() <em>State Id</em>}' attribute.
     * @see #getStateId()
     */
    protected static final UUID STATE_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getStateId() <em>State Id</em>}' attribute.
     * @see #getStateId()
     */
    protected UUID stateId = STATE_ID_EDEFAULT;

    /**
     * The bit in {@link #ALL_FLAGS} that marks the state id as set.
     */
    protected static final int STATE_ID_ESETFLAG = 1 << 3;

    /**
     * Shift between the local feature numbers and the feature IDs of the package.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.FULL_ORM_BASELINE_MEMBER.getFeatureID(TestsPackage.Literals.FULL_ORM_BASELINE_MEMBER__DESCRIPTION) - 1;
    
    protected FullORMBaselineMemberImpl() {
        super();
    }

    /**
     * The EOFFSET_CORRECTION constant and the reflective switches below rely on the feature
     * numbering of the EClass returned here.
     */
    @Override
    protected EClass eStaticClass() {
        return TestsPackage.Literals.FULL_ORM_BASELINE_MEMBER;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The value is stored even when it equals the old one or is null, and the feature is always
     * marked set. For example, setDescription("") on a fresh object leaves getDescription()
     * returning "" but makes isSetDescription() true.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        // The old bit must be read before the OR below. Otherwise the notification's last
        // argument, which is true only on the first set after an unset, could not tell a first set
        // from a repeat.
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
    }

    /**
     * Restores the "" default and clears the bit. The notification's last argument reports whether
     * the feature had been set, so a second unset in a row sends false.
     */
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        // Set state depends on the bit alone. The description bit is 2, item is 4 and stateId is
        // 8. After setDescription and setStateId, ALL_FLAGS is 2|8 = 10, and 10 & 2 is nonzero.
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * If the stored handle is a proxy, it is replaced by whatever eResolveProxy returns. A RESOLVE
     * notification is sent only when a different object came back. A null or already resolved
     * handle is returned as stored.
     */
    public IAuditableHandle getItem() {
        if (item != null && ((EObject) item).eIsProxy()) {
            InternalEObject oldItem = (InternalEObject) item;
            item = (IAuditableHandle) eResolveProxy(oldItem);
            if (item != oldItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldItem, item));
            }
        }
        return item;
    }

    /**
     * Returns the stored handle without proxy resolution; eGet uses it when called with resolve
     * false.
     */
    public IAuditableHandle basicGetItem() {
        return item;
    }

    /**
     * Only replaces the reference and marks it set; the handle is not told of this object, so no
     * inverse bookkeeping happens.
     */
    public void setItem(IAuditableHandle newItem) {
        IAuditableHandle oldItem = item;
        item = newItem;
        boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
    }

    /**
     * Drops the reference to null, which is also the value of a never-set item, and clears
     * ITEM_ESETFLAG.
     */
    public void unsetItem() {
        IAuditableHandle oldItem = item;
        boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
        item = null;
        ALL_FLAGS &= ~ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
    }

    public boolean isSetItem() {
        if ((ALL_FLAGS & ITEM_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public UUID getStateId() {
        return stateId;
    }

    /**
     * A null argument is accepted and still marks the feature set, so isSetStateId() becomes true
     * although the value equals the null default.
     */
    public void setStateId(UUID newStateId) {
        UUID oldStateId = stateId;
        stateId = newStateId;
        boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldStateId, stateId, !oldStateIdESet));
    }

    /**
     * Resets stateId to the null default and clears STATE_ID_ESETFLAG. The notification flags
     * whether it had been set before.
     */
    public void unsetStateId() {
        UUID oldStateId = stateId;
        boolean oldStateIdESet = (ALL_FLAGS & STATE_ID_ESETFLAG) != 0;
        stateId = STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldStateId, STATE_ID_EDEFAULT, oldStateIdESet));
    }

    public boolean isSetStateId() {
        if ((ALL_FLAGS & STATE_ID_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction maps a package feature ID back onto local numbers 1 to 3. If
        // the description's package ID were 5, the correction would be 4, so ID 5 lands on case 1.
        // Any ID outside these cases goes to HelperImpl.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getDescription();
        case 2:
            // The caller's resolve flag chooses between resolving a proxy item and returning the
            // raw stored handle.
            if (resolve)
                return getItem();
            return basicGetItem();
        case 3:
            return getStateId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Each case casts the new value first, so a value of the wrong type throws
        // ClassCastException before any field or bit changes.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setDescription((String) newValue);
            return;
        case 2:
            setItem((IAuditableHandle) newValue);
            return;
        case 3:
            setStateId((UUID) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Reaches the same unset methods as direct calls, so the flag and notification behaviour
        // is identical.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetDescription();
            return;
        case 2:
            unsetItem();
            return;
        case 3:
            unsetStateId();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the flag bits, not whether values differ from their defaults.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetDescription();
        case 2:
            return isSetItem();
        case 3:
            return isSetStateId();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // For IDs from the FullORMBaselineMember interface, the three known features map to
        // themselves, because interface and class share one numbering. Any other ID from that
        // interface yields -1.
        if (baseClass == FullORMBaselineMember.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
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

    @Override
    public String toString() {
        // A proxy prints only the superclass text, without its feature values.
        if (eIsProxy())
            return super.toString();

        // Only description and stateId are printed, and item is left out. A clear bit prints
        // "<unset>" instead of the value, e.g. " (description: x, stateId: <unset>)".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (description: "); //$NON-NLS-1$
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", stateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & STATE_ID_ESETFLAG) != 0)
            result.append(stateId);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

}
