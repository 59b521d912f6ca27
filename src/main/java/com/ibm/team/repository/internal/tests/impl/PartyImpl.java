package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.Party;
import com.ibm.team.repository.internal.tests.PartyDetailsHandle;
import com.ibm.team.repository.internal.tests.PartyHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.IParty;
import com.ibm.team.repository.tests.common.IPartyHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Abstract Party item with two features, name and details. Each feature has its own bit in
 * ALL_FLAGS, so a feature set to its default, or to null, still counts as set. Feature IDs in the
 * switches are written as 20 for name and 21 for details, shifted by EOFFSET_CORRECTION. For
 * example, if the runtime ID of name is 23, the offset is 3, and details is expected at 24.
 */
@SuppressWarnings("all")
public abstract class PartyImpl extends AuditableImpl implements Party {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * the default value of the name attribute
     *
     * <p>The default value is <code>""</code>.</p>
     * 
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = "";

    /**
     * the value of the name attribute
     *
     * <p>The default value is <code>""</code>.</p>
     * @see #NAME_EDEFAULT
     * @see #getName()
     * @see #setName(String)
     */
    protected String name = NAME_EDEFAULT;
    /** indicates whether the value of the name attribute is set */
    protected static final int NAME_ESETFLAG = 1 << 14;

    /**
     * the value of the details reference
     *
     * @see #getDetails()
     * @see #setDetails(PartyDetailsHandle)
     */
    protected PartyDetailsHandle details;
    /** indicates whether the value of the details reference is set */
    protected static final int DETAILS_ESETFLAG = 1 << 15;
    /** difference between the runtime feature ids and the ids used in the switches below */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.PARTY.getFeatureID(TestsPackage.Literals.PARTY__NAME) - 20;

    /**
     * Constructor for PartyImpl.
     */
    protected PartyImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#getName
     */
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#setName
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // Read the set bit before raising it. The notification then marks a set-state change only
        // on the first set. Null is accepted and still counts as set.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        // Every call notifies, even when the new value equals the old one.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#setName
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        // Unsetting restores "" rather than null, so getName never returns null after unsetName.
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#isSetName
     */
    public boolean isSetName() {
        return ((ALL_FLAGS & NAME_ESETFLAG) != 0);
    }
    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#getDetails
     */
    public PartyDetailsHandle getDetails() {
        //test for proxy for non-containment features
        if (details != null && ((EObject) details).eIsProxy()) {
            // The proxy is replaced in the field itself, so resolution happens once. It does not
            // change the set bit.
            InternalEObject oldDetails = (InternalEObject)details;
            details = (PartyDetailsHandle)eResolveProxy(oldDetails);
            // RESOLVE is sent only if resolution gave a different object. An unresolvable proxy
            // comes back unchanged, with no notification.
            if (details != oldDetails) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldDetails, details));
            }
        }
        return details;
    }

    /**
     * returns the current value of the details reference without resolving proxies
     */
    public PartyDetailsHandle basicGetDetails() {
        return details;
    }
        
    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#setDetails
     */
    public void setDetails(PartyDetailsHandle newDetails) {
        PartyDetailsHandle oldDetails = details;
        details = newDetails;
        boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
        ALL_FLAGS |= DETAILS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldDetails, details, !oldDetailsESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#setDetails
     */
    public void unsetDetails() {
        PartyDetailsHandle oldDetails = details;
        boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
        details = null;
        ALL_FLAGS &= ~DETAILS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldDetails, null, oldDetailsESet));
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.repository.internal.tests.Party#setDetails
     */
    public boolean isSetDetails() {
        return ((ALL_FLAGS & DETAILS_ESETFLAG) != 0);
    }
    /**
     * {@inheritDoc}
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the offset maps the runtime ID onto the fixed case labels. IDs not handled
        // here go to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getName();
            case 21:
                // With resolve false, the raw field is returned, which may still be a proxy.
                if (resolve) return getDetails();
                return basicGetDetails();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * {@inheritDoc}
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setName((String)newValue);
                return;
            case 21:
                setDetails((PartyDetailsHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetName();
                return;
            case 21:
                unsetDetails();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetName();
            case 21:
                return isSetDetails();
        }
        return super.eIsSet(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interfaces expose none of Party's features, so any feature ID asked for
        // through them has no counterpart here.
        if (baseClass == IPartyHandle.class) {
            return -1;
        }
        if (baseClass == PartyHandle.class) {
            return -1;
        }
        if (baseClass == IParty.class) {
            return -1;
        }
        // Party's own features keep their IDs. Any other ID of that interface maps to -1.
        if (baseClass == Party.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // A proxy holds no loaded name, so only the superclass text is printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // An unset name prints as <unset> so it is not confused with the "" default.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
} //PartyImpl
