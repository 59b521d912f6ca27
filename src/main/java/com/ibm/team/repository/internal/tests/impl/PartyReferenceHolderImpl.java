package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.PartyReferenceHolder;
import com.ibm.team.repository.internal.tests.PartyReferenceHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.IPartyHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Item holding one party reference, written as feature 17 in the switches and shifted by
 * EOFFSET_CORRECTION to the runtime ID. The set state lives in bit 11 of ALL_FLAGS, so an explicit
 * null still counts as set.
 */
@SuppressWarnings("all")
public class PartyReferenceHolderImpl extends SimpleItemImpl implements PartyReferenceHolder {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * the value of the party feature
     *
     * @see #getParty()
     * @see #setParty(IPartyHandle)
     */
    protected IPartyHandle party;
    /** indicates whether the value of the party feature is set */
    protected static final int PARTY_ESETFLAG = 1 << 11;
    /** difference between the runtime feature ids and the ids used in the switches below */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.PARTY_REFERENCE_HOLDER.getFeatureID(TestsPackage.Literals.PARTY_REFERENCE_HOLDER__PARTY) - 17;

    /**
     * Constructor for PartyReferenceHolderImpl.
     */
    protected PartyReferenceHolderImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY_REFERENCE_HOLDER;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolder#getParty
     */
    public IPartyHandle getParty() {
        //test for proxy for non-containment features
        if (party != null && ((EObject) party).eIsProxy()) {
            // The resolved object replaces the proxy in the field, so later reads skip resolution.
            // The set bit is not touched.
            InternalEObject oldParty = (InternalEObject)party;
            party = (IPartyHandle)eResolveProxy(oldParty);
            // RESOLVE is sent only when resolution gave a different object. A proxy that cannot be
            // resolved stays as it is, with no notification.
            if (party != oldParty) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldParty, party));
            }
        }
        return party;
    }

    /**
     * returns the current value of the party feature without resolving proxies
     */
    public IPartyHandle basicGetParty() {
        return party;
    }
        
    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolder#setParty
     */
    public void setParty(IPartyHandle newParty) {
        IPartyHandle oldParty = party;
        party = newParty;
        // The old set bit is taken before raising it, so the notification reports a set-state
        // change only on the first set.
        boolean oldPartyESet = (ALL_FLAGS & PARTY_ESETFLAG) != 0;
        ALL_FLAGS |= PARTY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldParty, party, !oldPartyESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolder#setParty
     */
    public void unsetParty() {
        IPartyHandle oldParty = party;
        boolean oldPartyESet = (ALL_FLAGS & PARTY_ESETFLAG) != 0;
        // Unsetting clears the reference to null and the bit together. The notification's
        // set-state change is true only if the bit was on before.
        party = null;
        ALL_FLAGS &= ~PARTY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldParty, null, oldPartyESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.PartyReferenceHolder#setParty
     */
    public boolean isSetParty() {
        return ((ALL_FLAGS & PARTY_ESETFLAG) != 0);
    }
    /**
     * {@inheritDoc}
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Runtime ID minus the offset gives the fixed label 17. Other IDs belong to
        // SimpleItemImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                // With resolve false, the stored value may still be a proxy.
                if (resolve) return getParty();
                return basicGetParty();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * {@inheritDoc}
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setParty((IPartyHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetParty();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetParty();
        }
        return super.eIsSet(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface carries none of this item's features.
        if (baseClass == PartyReferenceHolderHandle.class) {
            return -1;
        }
        if (baseClass == PartyReferenceHolder.class) {
            // Only feature 17 of PartyReferenceHolder maps to itself. Other IDs of that interface
            // map to -1.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    
    
} //PartyReferenceHolderImpl
