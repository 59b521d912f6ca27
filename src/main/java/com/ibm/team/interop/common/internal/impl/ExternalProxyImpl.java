/*
 * Holds the synchronization bookkeeping for one external proxy as an EMF object: a reference to a
 * sync rule, a reference to an external state, the last sync status and direction, an error
 * string, four state IDs recorded at the last incoming and outgoing syncs, the sync rule state ID,
 * and a cycle count. Every feature is unsettable, so each one keeps a value plus a bit in
 * ALL_FLAGS that tracks whether it has been explicitly set. Typed setters and unsetters update the
 * value and the bit, then fire an EMF notification. The reflective eGet, eSet, eUnset and eIsSet
 * methods route feature IDs to those typed methods after subtracting EOFFSET_CORRECTION.
 * Higher-level helpers build state-specific or item-only handles by combining a stored reference
 * with a recorded state ID.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncStatus;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.io.Serializable;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Adds the interop sync features to the auditable base item; serialVersionUID pins the serialized
 * form of this Serializable class.
 */
public class ExternalProxyImpl extends AuditableImpl implements ExternalProxy, Serializable {
    private static final long serialVersionUID = 4802167430766537512L;

    /**
     * Bit set of explicitly-set features for this class: bits 14 through 24 are the *_ESETFLAG
     * constants below, one per feature, so isSet, unset and toString can tell an explicit value
     * from a default.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Reference to the sync rule; it may hold an unresolved EMF proxy until getSyncRule resolves
     * it.
     */
    protected ISyncRuleHandle syncRule;

    /**
     * Each *_ESETFLAG is a distinct single bit, so OR-ing sets one feature's flag and AND-ing with
     * its complement clears it without touching the others.
     */
    protected static final int SYNC_RULE_ESETFLAG = 1 << 14;

    /**
     * The enum defaults are applied both at construction and whenever the setter receives null or
     * the feature is unset, so the enum fields are never left null by this class's own methods.
     */
    protected static final SyncStatus LAST_SYNC_STATUS_EDEFAULT = SyncStatus.UNINITIALIZED_LITERAL;

    protected SyncStatus lastSyncStatus = LAST_SYNC_STATUS_EDEFAULT;

    protected static final int LAST_SYNC_STATUS_ESETFLAG = 1 << 15;

    protected static final SyncDirection LAST_SYNC_DIRECTION_EDEFAULT = SyncDirection.NONE_LITERAL;

    protected SyncDirection lastSyncDirection = LAST_SYNC_DIRECTION_EDEFAULT;

    protected static final int LAST_SYNC_DIRECTION_ESETFLAG = 1 << 16;

    protected IExternalStateHandle externalState;

    protected static final int EXTERNAL_STATE_ESETFLAG = 1 << 17;

    /**
     * Unlike the enum setters, setLastErrorString stores null as given; only unsetLastErrorString
     * restores this default.
     */
    protected static final String LAST_ERROR_STRING_EDEFAULT = ""; //$NON-NLS-1$

    protected String lastErrorString = LAST_ERROR_STRING_EDEFAULT;

    protected static final int LAST_ERROR_STRING_ESETFLAG = 1 << 18;

    /**
     * The UUID fields default to null, so null plus a cleared flag means unset, while null plus a
     * set flag means someone explicitly set null.
     */
    protected static final UUID LAST_SYNCED_IN_ITEM_STATE_ID_EDEFAULT = null;

    protected UUID lastSyncedInItemStateId = LAST_SYNCED_IN_ITEM_STATE_ID_EDEFAULT;

    protected static final int LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG = 1 << 19;

    protected static final UUID LAST_SYNCED_IN_EXTERNAL_STATE_ID_EDEFAULT = null;

    protected UUID lastSyncedInExternalStateId = LAST_SYNCED_IN_EXTERNAL_STATE_ID_EDEFAULT;

    protected static final int LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG = 1 << 20;

    protected static final UUID LAST_SYNCED_OUT_ITEM_STATE_ID_EDEFAULT = null;

    protected UUID lastSyncedOutItemStateId = LAST_SYNCED_OUT_ITEM_STATE_ID_EDEFAULT;

    protected static final int LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG = 1 << 21;

    protected static final UUID LAST_SYNCED_OUT_EXTERNAL_STATE_ID_EDEFAULT = null;

    protected UUID lastSyncedOutExternalStateId = LAST_SYNCED_OUT_EXTERNAL_STATE_ID_EDEFAULT;

    protected static final int LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG = 1 << 22;

    protected static final UUID LAST_SYNC_RULE_STATE_ID_EDEFAULT = null;

    protected UUID lastSyncRuleStateId = LAST_SYNC_RULE_STATE_ID_EDEFAULT;

    protected static final int LAST_SYNC_RULE_STATE_ID_ESETFLAG = 1 << 23;

    /**
     * Setting the count to 0 still marks it as set, even though 0 equals this default.
     */
    protected static final int CYCLE_COUNT_EDEFAULT = 0;

    protected int cycleCount = CYCLE_COUNT_EDEFAULT;

    protected static final int CYCLE_COUNT_ESETFLAG = 1 << 24;

    /**
     * Shifts this class's feature IDs so the switch cases can use fixed numbers 20 to 30. For
     * example, if the package reports feature ID 25 for the sync rule, the correction is 5, and an
     * incoming ID of 25 becomes case 20 while 26 becomes case 21.
     */
    private static final int EOFFSET_CORRECTION = InteropPackage.Literals.EXTERNAL_PROXY.getFeatureID(InteropPackage.Literals.EXTERNAL_PROXY__SYNC_RULE)
        - 20;

    /**
     * Protected, so instances are expected to come from the EMF factory rather than direct
     * construction.
     */
    protected ExternalProxyImpl() {
    }

    /**
     * Tells EMF which metaclass describes this object, and so which features eClass() lists in
     * isModified and copyModifiedProperties.
     */
    @Override
    protected EClass eStaticClass() {
        return InteropPackage.Literals.EXTERNAL_PROXY;
    }

    @Override
    public ISyncRuleHandle getSyncRule() {
        // Resolution happens lazily on first read: if the stored reference is an EMF proxy,
        // eResolveProxy looks up the real object, and the resolved result replaces the field so
        // later reads skip the lookup.
        if (syncRule != null && ((EObject)syncRule).eIsProxy()) {
            InternalEObject oldSyncRule = (InternalEObject)syncRule;
            syncRule = (ISyncRuleHandle)eResolveProxy(oldSyncRule);
            // A RESOLVE notification is sent only when resolution actually produced a different
            // object; if the proxy could not be resolved, eResolveProxy hands back the same
            // instance and listeners hear nothing.
            if (syncRule != oldSyncRule) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldSyncRule, syncRule));
            }
        }
        return syncRule;
    }

    /**
     * Returns the stored reference without resolving it; eGet uses this when called with resolve
     * false, so callers may get an unresolved proxy.
     */
    public ISyncRuleHandle basicGetSyncRule() {
        return syncRule;
    }

    @Override
    public void setSyncRule(ISyncRuleHandle newSyncRule) {
        ISyncRuleHandle oldSyncRule = syncRule;
        syncRule = newSyncRule;
        // The old flag state has to be read before the bit is set. The notification's last
        // argument, !oldSyncRuleESet, is true exactly when this call turns the feature from unset
        // to set.
        boolean oldSyncRuleESet = (ALL_FLAGS & SYNC_RULE_ESETFLAG) != 0;
        ALL_FLAGS |= SYNC_RULE_ESETFLAG;
        // Notifications are built only when eNotificationRequired reports listeners or delivery is
        // on, avoiding allocation on the common path; the field and flag change either way.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldSyncRule, syncRule, !oldSyncRuleESet));
    }

    /**
     * Clears both the reference and its flag; the UNSET notification's last argument is true only
     * if the feature had been set before this call.
     */
    @Override
    public void unsetSyncRule() {
        ISyncRuleHandle oldSyncRule = syncRule;
        boolean oldSyncRuleESet = (ALL_FLAGS & SYNC_RULE_ESETFLAG) != 0;
        // The old value and flag are captured on the two lines above before clearing, so the
        // notification can report what was removed.
        syncRule = null;
        ALL_FLAGS &= ~SYNC_RULE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldSyncRule, null, oldSyncRuleESet));
    }

    /**
     * Reports the flag, not the value: a sync rule explicitly set to null still counts as set.
     */
    @Override
    public boolean isSetSyncRule() {
        return (ALL_FLAGS & SYNC_RULE_ESETFLAG) != 0;
    }

    @Override
    public SyncStatus getLastSyncStatus() {
        return lastSyncStatus;
    }

    @Override
    public void setLastSyncStatus(SyncStatus newLastSyncStatus) {
        SyncStatus oldLastSyncStatus = lastSyncStatus;
        // A null argument is replaced by UNINITIALIZED_LITERAL, so getLastSyncStatus does not
        // return null after this call and getSynchronizationStatus can call getLiteral on the
        // result.
        lastSyncStatus = newLastSyncStatus == null ? LAST_SYNC_STATUS_EDEFAULT : newLastSyncStatus;
        boolean oldLastSyncStatusESet = (ALL_FLAGS & LAST_SYNC_STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNC_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldLastSyncStatus, lastSyncStatus, !oldLastSyncStatusESet));
    }

    /**
     * Restores the default status and clears the flag; toString will then print <unset> for this
     * field.
     */
    @Override
    public void unsetLastSyncStatus() {
        SyncStatus oldLastSyncStatus = lastSyncStatus;
        boolean oldLastSyncStatusESet = (ALL_FLAGS & LAST_SYNC_STATUS_ESETFLAG) != 0;
        lastSyncStatus = LAST_SYNC_STATUS_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNC_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldLastSyncStatus, LAST_SYNC_STATUS_EDEFAULT, oldLastSyncStatusESet));
    }

    @Override
    public boolean isSetLastSyncStatus() {
        return (ALL_FLAGS & LAST_SYNC_STATUS_ESETFLAG) != 0;
    }

    @Override
    public SyncDirection getLastSyncDirection() {
        return lastSyncDirection;
    }

    @Override
    public void setLastSyncDirection(SyncDirection newLastSyncDirection) {
        SyncDirection oldLastSyncDirection = lastSyncDirection;
        // Same null-to-default rule as the status setter, with NONE_LITERAL as the fallback;
        // getLastSynchronizationDirection relies on a non-null value here.
        lastSyncDirection = newLastSyncDirection == null ? LAST_SYNC_DIRECTION_EDEFAULT : newLastSyncDirection;
        boolean oldLastSyncDirectionESet = (ALL_FLAGS & LAST_SYNC_DIRECTION_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNC_DIRECTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldLastSyncDirection, lastSyncDirection, !oldLastSyncDirectionESet));
    }

    /**
     * Resets the direction to NONE_LITERAL and clears its flag, notifying with the default as the
     * new value.
     */
    @Override
    public void unsetLastSyncDirection() {
        SyncDirection oldLastSyncDirection = lastSyncDirection;
        boolean oldLastSyncDirectionESet = (ALL_FLAGS & LAST_SYNC_DIRECTION_ESETFLAG) != 0;
        lastSyncDirection = LAST_SYNC_DIRECTION_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNC_DIRECTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldLastSyncDirection, LAST_SYNC_DIRECTION_EDEFAULT, oldLastSyncDirectionESet));
    }

    @Override
    public boolean isSetLastSyncDirection() {
        return (ALL_FLAGS & LAST_SYNC_DIRECTION_ESETFLAG) != 0;
    }

    /**
     * Reflective read. The corrected ID selects one of this class's eleven features, and any other
     * ID is handed to the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 20:
            // For the two reference features, resolve chooses between the proxy-resolving getter
            // and the raw basicGet variant.
            if (resolve) return getSyncRule();
            return basicGetSyncRule();
        case 21:
            return getLastSyncStatus();
        case 22:
            return getLastSyncDirection();
        case 23:
            if (resolve) return getExternalState();
            return basicGetExternalState();
        case 24:
            return getLastErrorString();
        case 25:
            return getLastSyncedInItemStateId();
        case 26:
            return getLastSyncedInExternalStateId();
        case 27:
            return getLastSyncedOutItemStateId();
        case 28:
            return getLastSyncedOutExternalStateId();
        case 29:
            return getLastSyncRuleStateId();
        case 30:
            // The int cycle count is boxed, because reflective reads return Object.
            return new Integer(getCycleCount());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Reflective write, which casts newValue to the feature's type. A value of the wrong type
     * throws ClassCastException, and unknown IDs fall through to the superclass.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 20:
            setSyncRule((ISyncRuleHandle)newValue);
            return;
        case 21:
            setLastSyncStatus((SyncStatus)newValue);
            return;
        case 22:
            setLastSyncDirection((SyncDirection)newValue);
            return;
        case 23:
            setExternalState((IExternalStateHandle)newValue);
            return;
        case 24:
            setLastErrorString((String)newValue);
            return;
        case 25:
            setLastSyncedInItemStateId((UUID)newValue);
            return;
        case 26:
            setLastSyncedInExternalStateId((UUID)newValue);
            return;
        case 27:
            setLastSyncedOutItemStateId((UUID)newValue);
            return;
        case 28:
            setLastSyncedOutExternalStateId((UUID)newValue);
            return;
        case 29:
            setLastSyncRuleStateId((UUID)newValue);
            return;
        case 30:
            // A null value here throws NullPointerException when it is unboxed, so reflective
            // callers cannot set the cycle count to null.
            setCycleCount(((Integer)newValue).intValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Reflective unset; each case resets the value to its default and clears the matching ESETFLAG
     * bit through the typed unsetter.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 20:
            unsetSyncRule();
            return;
        case 21:
            unsetLastSyncStatus();
            return;
        case 22:
            unsetLastSyncDirection();
            return;
        case 23:
            unsetExternalState();
            return;
        case 24:
            unsetLastErrorString();
            return;
        case 25:
            unsetLastSyncedInItemStateId();
            return;
        case 26:
            unsetLastSyncedInExternalStateId();
            return;
        case 27:
            unsetLastSyncedOutItemStateId();
            return;
        case 28:
            unsetLastSyncedOutExternalStateId();
            return;
        case 29:
            unsetLastSyncRuleStateId();
            return;
        case 30:
            unsetCycleCount();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reflective isSet. It reports the ALL_FLAGS bit rather than comparing with defaults, which is
     * what isModified and copyModifiedProperties depend on.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 20:
            return isSetSyncRule();
        case 21:
            return isSetLastSyncStatus();
        case 22:
            return isSetLastSyncDirection();
        case 23:
            return isSetExternalState();
        case 24:
            return isSetLastErrorString();
        case 25:
            return isSetLastSyncedInItemStateId();
        case 26:
            return isSetLastSyncedInExternalStateId();
        case 27:
            return isSetLastSyncedOutItemStateId();
        case 28:
            return isSetLastSyncedOutExternalStateId();
        case 29:
            return isSetLastSyncRuleStateId();
        case 30:
            return isSetCycleCount();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID expressed relative to an interface or superclass onto this class's feature
     * IDs, and returns -1 when the feature does not belong to that base.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
        // IExternalProxyHandle, ExternalProxyHandle and IExternalProxy each have only a default
        // branch, so every feature ID asked about for them maps to -1.
        if (baseClass == IExternalProxyHandle.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        if (baseClass == ExternalProxyHandle.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        if (baseClass == IExternalProxy.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        // For ExternalProxy the IDs are already this class's numbering, so each ID in the
        // corrected range 20 to 30 comes back unchanged, and anything else maps to -1.
        if (baseClass == ExternalProxy.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 20:
                return 20 + EOFFSET_CORRECTION;
            case 21:
                return 21 + EOFFSET_CORRECTION;
            case 22:
                return 22 + EOFFSET_CORRECTION;
            case 23:
                return 23 + EOFFSET_CORRECTION;
            case 24:
                return 24 + EOFFSET_CORRECTION;
            case 25:
                return 25 + EOFFSET_CORRECTION;
            case 26:
                return 26 + EOFFSET_CORRECTION;
            case 27:
                return 27 + EOFFSET_CORRECTION;
            case 28:
                return 28 + EOFFSET_CORRECTION;
            case 29:
                return 29 + EOFFSET_CORRECTION;
            case 30:
                return 30 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        // Bases not matched above go to the superclass's mapping.
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // An unresolved proxy prints only the superclass form, since its own fields carry no
        // loaded data.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (lastSyncStatus: "); //$NON-NLS-1$
        // Each attribute prints either its value or <unset> according to its flag. The two
        // references, syncRule and externalState, are left out of the output.
        if ((ALL_FLAGS & LAST_SYNC_STATUS_ESETFLAG) != 0) result.append(lastSyncStatus); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncDirection: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNC_DIRECTION_ESETFLAG) != 0) result.append(lastSyncDirection); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastErrorString: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_ERROR_STRING_ESETFLAG) != 0) result.append(lastErrorString); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncedInItemStateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG) != 0) result.append(lastSyncedInItemStateId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncedInExternalStateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG) != 0) result.append(lastSyncedInExternalStateId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncedOutItemStateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG) != 0) result.append(lastSyncedOutItemStateId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncedOutExternalStateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG) != 0) result.append(lastSyncedOutExternalStateId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", lastSyncRuleStateId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LAST_SYNC_RULE_STATE_ID_ESETFLAG) != 0) result.append(lastSyncRuleStateId); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", cycleCount: "); //$NON-NLS-1$
        if ((ALL_FLAGS & CYCLE_COUNT_ESETFLAG) != 0) result.append(cycleCount); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

    /**
     * Same lazy proxy resolution and RESOLVE notification as getSyncRule, applied to the external
     * state reference.
     */
    @Override
    public IExternalStateHandle getExternalState() {
        if (externalState != null && ((EObject)externalState).eIsProxy()) {
            InternalEObject oldExternalState = (InternalEObject)externalState;
            externalState = (IExternalStateHandle)eResolveProxy(oldExternalState);
            if (externalState != oldExternalState) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldExternalState, externalState));
            }
        }
        return externalState;
    }

    /**
     * Raw access that never resolves proxies; eGet uses it when resolve is false.
     */
    public IExternalStateHandle basicGetExternalState() {
        return externalState;
    }

    /**
     * Marks the external state as set even when newExternalState is null, and notifies with the
     * old and new references.
     */
    @Override
    public void setExternalState(IExternalStateHandle newExternalState) {
        IExternalStateHandle oldExternalState = externalState;
        externalState = newExternalState;
        boolean oldExternalStateESet = (ALL_FLAGS & EXTERNAL_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= EXTERNAL_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldExternalState, externalState, !oldExternalStateESet));
    }

    /**
     * Clears the reference to null and clears its flag, so isSetExternalState becomes false.
     */
    @Override
    public void unsetExternalState() {
        IExternalStateHandle oldExternalState = externalState;
        boolean oldExternalStateESet = (ALL_FLAGS & EXTERNAL_STATE_ESETFLAG) != 0;
        externalState = null;
        ALL_FLAGS &= ~EXTERNAL_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldExternalState, null, oldExternalStateESet));
    }

    @Override
    public boolean isSetExternalState() {
        return (ALL_FLAGS & EXTERNAL_STATE_ESETFLAG) != 0;
    }

    @Override
    public String getLastErrorString() {
        return lastErrorString;
    }

    /**
     * Stores the argument as given, including null, and marks the error string as set.
     */
    @Override
    public void setLastErrorString(String newLastErrorString) {
        String oldLastErrorString = lastErrorString;
        lastErrorString = newLastErrorString;
        boolean oldLastErrorStringESet = (ALL_FLAGS & LAST_ERROR_STRING_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_ERROR_STRING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldLastErrorString, lastErrorString, !oldLastErrorStringESet));
    }

    /**
     * Puts LAST_ERROR_STRING_EDEFAULT back and clears the flag, so toString prints <unset> instead
     * of the stored text.
     */
    @Override
    public void unsetLastErrorString() {
        String oldLastErrorString = lastErrorString;
        boolean oldLastErrorStringESet = (ALL_FLAGS & LAST_ERROR_STRING_ESETFLAG) != 0;
        lastErrorString = LAST_ERROR_STRING_EDEFAULT;
        ALL_FLAGS &= ~LAST_ERROR_STRING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldLastErrorString, LAST_ERROR_STRING_EDEFAULT, oldLastErrorStringESet));
    }

    @Override
    public boolean isSetLastErrorString() {
        return (ALL_FLAGS & LAST_ERROR_STRING_ESETFLAG) != 0;
    }

    @Override
    public UUID getLastSyncedInItemStateId() {
        return lastSyncedInItemStateId;
    }

    /**
     * Stores the incoming-item state ID and sets its flag; passing null still leaves the feature
     * marked as set.
     */
    @Override
    public void setLastSyncedInItemStateId(UUID newLastSyncedInItemStateId) {
        UUID oldLastSyncedInItemStateId = lastSyncedInItemStateId;
        lastSyncedInItemStateId = newLastSyncedInItemStateId;
        boolean oldLastSyncedInItemStateIdESet = (ALL_FLAGS & LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldLastSyncedInItemStateId, lastSyncedInItemStateId, !oldLastSyncedInItemStateIdESet));
    }

    /**
     * Resets the ID to null and clears the flag, distinguishing this from an explicit set to null.
     */
    @Override
    public void unsetLastSyncedInItemStateId() {
        UUID oldLastSyncedInItemStateId = lastSyncedInItemStateId;
        boolean oldLastSyncedInItemStateIdESet = (ALL_FLAGS & LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG) != 0;
        lastSyncedInItemStateId = LAST_SYNCED_IN_ITEM_STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldLastSyncedInItemStateId, LAST_SYNCED_IN_ITEM_STATE_ID_EDEFAULT, oldLastSyncedInItemStateIdESet));
    }

    @Override
    public boolean isSetLastSyncedInItemStateId() {
        return (ALL_FLAGS & LAST_SYNCED_IN_ITEM_STATE_ID_ESETFLAG) != 0;
    }

    @Override
    public UUID getLastSyncedInExternalStateId() {
        return lastSyncedInExternalStateId;
    }

    /**
     * Records the external state ID from the last incoming sync;
     * getLastSyncedInExternalStateHandle combines this ID with the external state reference.
     */
    @Override
    public void setLastSyncedInExternalStateId(UUID newLastSyncedInExternalStateId) {
        UUID oldLastSyncedInExternalStateId = lastSyncedInExternalStateId;
        lastSyncedInExternalStateId = newLastSyncedInExternalStateId;
        boolean oldLastSyncedInExternalStateIdESet = (ALL_FLAGS & LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldLastSyncedInExternalStateId, lastSyncedInExternalStateId, !oldLastSyncedInExternalStateIdESet));
    }

    @Override
    public void unsetLastSyncedInExternalStateId() {
        UUID oldLastSyncedInExternalStateId = lastSyncedInExternalStateId;
        boolean oldLastSyncedInExternalStateIdESet = (ALL_FLAGS & LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG) != 0;
        lastSyncedInExternalStateId = LAST_SYNCED_IN_EXTERNAL_STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldLastSyncedInExternalStateId, LAST_SYNCED_IN_EXTERNAL_STATE_ID_EDEFAULT, oldLastSyncedInExternalStateIdESet));
    }

    @Override
    public boolean isSetLastSyncedInExternalStateId() {
        return (ALL_FLAGS & LAST_SYNCED_IN_EXTERNAL_STATE_ID_ESETFLAG) != 0;
    }

    @Override
    public UUID getLastSyncedOutItemStateId() {
        return lastSyncedOutItemStateId;
    }

    /**
     * Outgoing counterpart of the incoming-item state ID, with the same set and unset rules.
     */
    @Override
    public void setLastSyncedOutItemStateId(UUID newLastSyncedOutItemStateId) {
        UUID oldLastSyncedOutItemStateId = lastSyncedOutItemStateId;
        lastSyncedOutItemStateId = newLastSyncedOutItemStateId;
        boolean oldLastSyncedOutItemStateIdESet = (ALL_FLAGS & LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldLastSyncedOutItemStateId, lastSyncedOutItemStateId, !oldLastSyncedOutItemStateIdESet));
    }

    @Override
    public void unsetLastSyncedOutItemStateId() {
        UUID oldLastSyncedOutItemStateId = lastSyncedOutItemStateId;
        boolean oldLastSyncedOutItemStateIdESet = (ALL_FLAGS & LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG) != 0;
        lastSyncedOutItemStateId = LAST_SYNCED_OUT_ITEM_STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldLastSyncedOutItemStateId, LAST_SYNCED_OUT_ITEM_STATE_ID_EDEFAULT, oldLastSyncedOutItemStateIdESet));
    }

    @Override
    public boolean isSetLastSyncedOutItemStateId() {
        return (ALL_FLAGS & LAST_SYNCED_OUT_ITEM_STATE_ID_ESETFLAG) != 0;
    }

    @Override
    public UUID getLastSyncedOutExternalStateId() {
        return lastSyncedOutExternalStateId;
    }

    /**
     * Records the external state ID from the last outgoing sync;
     * getLastSyncedOutExternalStateHandle reads it back.
     */
    @Override
    public void setLastSyncedOutExternalStateId(UUID newLastSyncedOutExternalStateId) {
        UUID oldLastSyncedOutExternalStateId = lastSyncedOutExternalStateId;
        lastSyncedOutExternalStateId = newLastSyncedOutExternalStateId;
        boolean oldLastSyncedOutExternalStateIdESet = (ALL_FLAGS & LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldLastSyncedOutExternalStateId, lastSyncedOutExternalStateId, !oldLastSyncedOutExternalStateIdESet));
    }

    @Override
    public void unsetLastSyncedOutExternalStateId() {
        UUID oldLastSyncedOutExternalStateId = lastSyncedOutExternalStateId;
        boolean oldLastSyncedOutExternalStateIdESet = (ALL_FLAGS & LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG) != 0;
        lastSyncedOutExternalStateId = LAST_SYNCED_OUT_EXTERNAL_STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldLastSyncedOutExternalStateId, LAST_SYNCED_OUT_EXTERNAL_STATE_ID_EDEFAULT, oldLastSyncedOutExternalStateIdESet));
    }

    @Override
    public boolean isSetLastSyncedOutExternalStateId() {
        return (ALL_FLAGS & LAST_SYNCED_OUT_EXTERNAL_STATE_ID_ESETFLAG) != 0;
    }

    @Override
    public UUID getLastSyncRuleStateId() {
        return lastSyncRuleStateId;
    }

    /**
     * Records the sync rule state ID; getSyncRuleHandle uses it to build a handle pinned to that
     * state.
     */
    @Override
    public void setLastSyncRuleStateId(UUID newLastSyncRuleStateId) {
        UUID oldLastSyncRuleStateId = lastSyncRuleStateId;
        lastSyncRuleStateId = newLastSyncRuleStateId;
        boolean oldLastSyncRuleStateIdESet = (ALL_FLAGS & LAST_SYNC_RULE_STATE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_SYNC_RULE_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldLastSyncRuleStateId, lastSyncRuleStateId, !oldLastSyncRuleStateIdESet));
    }

    @Override
    public void unsetLastSyncRuleStateId() {
        UUID oldLastSyncRuleStateId = lastSyncRuleStateId;
        boolean oldLastSyncRuleStateIdESet = (ALL_FLAGS & LAST_SYNC_RULE_STATE_ID_ESETFLAG) != 0;
        lastSyncRuleStateId = LAST_SYNC_RULE_STATE_ID_EDEFAULT;
        ALL_FLAGS &= ~LAST_SYNC_RULE_STATE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldLastSyncRuleStateId, LAST_SYNC_RULE_STATE_ID_EDEFAULT, oldLastSyncRuleStateIdESet));
    }

    @Override
    public boolean isSetLastSyncRuleStateId() {
        return (ALL_FLAGS & LAST_SYNC_RULE_STATE_ID_ESETFLAG) != 0;
    }

    @Override
    public int getCycleCount() {
        return cycleCount;
    }

    /**
     * Any int, including 0 or a negative value, is stored unchanged and marks the count as set.
     */
    @Override
    public void setCycleCount(int newCycleCount) {
        int oldCycleCount = cycleCount;
        cycleCount = newCycleCount;
        boolean oldCycleCountESet = (ALL_FLAGS & CYCLE_COUNT_ESETFLAG) != 0;
        ALL_FLAGS |= CYCLE_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldCycleCount, cycleCount, !oldCycleCountESet));
    }

    /**
     * Returns the count to 0 and clears its flag; the notification reports old and default values
     * as ints.
     */
    @Override
    public void unsetCycleCount() {
        int oldCycleCount = cycleCount;
        boolean oldCycleCountESet = (ALL_FLAGS & CYCLE_COUNT_ESETFLAG) != 0;
        cycleCount = CYCLE_COUNT_EDEFAULT;
        ALL_FLAGS &= ~CYCLE_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldCycleCount, CYCLE_COUNT_EDEFAULT, oldCycleCountESet));
    }

    @Override
    public boolean isSetCycleCount() {
        return (ALL_FLAGS & CYCLE_COUNT_ESETFLAG) != 0;
    }

    /**
     * Reports true as soon as any feature listed by eClass().getEStructuralFeatures() has its set
     * flag on, which counts explicit sets regardless of value.
     */
    @Override
    public boolean isModified() {
        for (EStructuralFeature feature : eClass().getEStructuralFeatures()) {
            if (eIsSet(feature)) {
                return true;
            }
        }
        // If none of those features is set, the answer is whether the feature with ID 8 is set.
        return eIsSet(8);
    }

    /**
     * For each feature that is set on this object, replaces this object's value with the given
     * proxy's value, read with proxy resolution on. Features not set here are not touched. The
     * argument must be an ExternalProxyImpl, or the cast throws ClassCastException.
     */
    @Override
    public void copyModifiedProperties(ExternalProxy proxy) {
        for (EStructuralFeature feature : eClass().getEStructuralFeatures()) {
            if (eIsSet(feature)) {
                eSet(feature, ((ExternalProxyImpl)proxy).eGet(feature, true, false));
            }
        }
    }

    /**
     * Converts by literal name: the SyncStatus literal must match a SynchronizationStatus constant
     * exactly, or valueOf throws IllegalArgumentException.
     */
    @Override
    public SynchronizationStatus getSynchronizationStatus() {
        return SynchronizationStatus.valueOf(getLastSyncStatus().getLiteral());
    }

    /**
     * Looks the status up by constant name; if getByName yields null, setLastSyncStatus stores
     * UNINITIALIZED_LITERAL instead. A null status throws NullPointerException when name() is
     * called.
     */
    @Override
    public void setSynchronizationStatus(SynchronizationStatus status) {
        setLastSyncStatus(SyncStatus.getByName(status.name()));
    }

    /**
     * Name-based conversion like getSynchronizationStatus; a direction literal without a matching
     * constant makes valueOf throw IllegalArgumentException.
     */
    @Override
    public SynchronizationDirection getLastSynchronizationDirection() {
        return SynchronizationDirection.valueOf(getLastSyncDirection().getLiteral());
    }

    /**
     * Returns a handle that names only the item, not any particular state of it.
     */
    @Override
    public IExternalStateHandle getExternalStateItemHandle() {
        IExternalStateHandle handle = getExternalState();

        // A stored handle that carries a state ID is replaced by a fresh handle with the same item
        // ID and a null state ID; a null or stateless handle is returned as it is.
        if (handle != null && handle.hasStateId()) {
            return (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(handle.getItemId(), null);
        }

        return handle;
    }

    /**
     * Rebuilds the handle for the external state as it was at the last incoming sync.
     */
    @Override
    public IExternalStateHandle getLastSyncedInExternalStateHandle() {
        IExternalStateHandle handle = getExternalState();
        UUID externalStateId = getLastSyncedInExternalStateId();

        // Either piece missing means there is no recorded incoming state, so the result is null
        // rather than a partial handle.
        if (handle == null || externalStateId == null)
            return null;

        // When the stored handle already names the recorded state, it is reused rather than
        // allocating an equal copy.
        if (externalStateId.equals(handle.getStateId()))
            return handle;

        // Otherwise a new handle combines the stored item ID with the recorded state ID. For
        // example, an item handle with state S2 and a recorded ID S1 yields a handle for that item
        // at S1.
        return (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(handle.getItemId(), externalStateId);
    }

    /**
     * Mirror of the incoming version, using the ID recorded at the last outgoing sync; the null,
     * reuse and rebuild cases are the same.
     */
    @Override
    public IExternalStateHandle getLastSyncedOutExternalStateHandle() {
        IExternalStateHandle handle = getExternalState();
        UUID externalStateId = getLastSyncedOutExternalStateId();

        if (handle == null || externalStateId == null)
            return null;

        if (externalStateId.equals(handle.getStateId()))
            return handle;

        return (IExternalStateHandle)IExternalState.ITEM_TYPE.createItemHandle(handle.getItemId(), externalStateId);
    }

    /**
     * Requires a state-specific handle. A null handle throws NullPointerException when hasStateId
     * is called, and a stateless one throws IllegalArgumentException, in both cases before any
     * field changes.
     */
    @Override
    public void setLastSyncedInExternalStateHandle(IExternalStateHandle handle) {
        if (!handle.hasStateId())
            throw new IllegalArgumentException("handle must have a state ID");

        // The handle becomes the external state reference first, and then its state ID is
        // recorded. Each step fires its own notification, so listeners see the reference change
        // before the ID change.
        setExternalState(handle);
        setLastSyncedInExternalStateId(handle.getStateId());
    }

    /**
     * Outgoing counterpart: the same state-ID requirement, with the ID stored in the outgoing
     * external state field.
     */
    @Override
    public void setLastSyncedOutExternalStateHandle(IExternalStateHandle handle) {
        if (!handle.hasStateId())
            throw new IllegalArgumentException("handle must have a state ID");

        setExternalState(handle);
        setLastSyncedOutExternalStateId(handle.getStateId());
    }

    /**
     * Builds a sync rule handle pinned to the recorded rule state where one applies.
     */
    @Override
    public ISyncRuleHandle getSyncRuleHandle() {
        ISyncRuleHandle handle = getSyncRule();
        UUID syncRuleStateId = getLastSyncRuleStateId();

        // With no rule reference there is nothing to build from, regardless of any recorded state
        // ID.
        if (handle == null)
            return null;

        // The stored handle is reused only when neither it nor the record carries a state ID.
        if (syncRuleStateId == null && !handle.hasStateId())
            return handle;

        // In every other case a new handle is built from the item ID and the recorded ID. This
        // yields an item-only handle when the stored handle has a state but no ID was recorded,
        // and a state-specific handle otherwise.
        return (ISyncRuleHandle)ISyncRule.ITEM_TYPE.createItemHandle(handle.getItemId(), syncRuleStateId);
    }

    /**
     * Accepts only a state-specific handle, storing it as the rule and recording its state ID. A
     * stateless handle throws IllegalArgumentException before anything changes.
     */
    @Override
    public void setSyncRuleHandle(ISyncRuleHandle handle) {
        if (!handle.hasStateId())
            throw new IllegalArgumentException("handle must have a state ID");

        setSyncRule(handle);
        setLastSyncRuleStateId(handle.getStateId());
    }


    /**
     * Name of the extension that stores a hint about the ID of the external entity we are dealing with.
     */
    private static final String EXTERNAL_ID_HINT_EXTENSION_NAME = "com.ibm.team.interop.ExternalProxy.externIdHint";

    /**
     * The hint is not a modeled feature: it is kept as a string extension under
     * EXTERNAL_ID_HINT_EXTENSION_NAME, so it is not reported by eIsSet or copied by
     * copyModifiedProperties.
     */
    @Override
    public void setExternalIdHint(String idHint) {
        setStringExtension(EXTERNAL_ID_HINT_EXTENSION_NAME, idHint);
    }

    /**
     * Reads the same extension key that setExternalIdHint writes.
     */
    @Override
    public String getExternalIdHint() {
        return getStringExtension(EXTERNAL_ID_HINT_EXTENSION_NAME);
    }
}
