/*
 * Stores two integers, from and till, as a model object with a set flag for each in ALL_FLAGS, so
 * an explicit 0 can be told apart from a value never set. Setters and unsetters update the field
 * and its flag and then notify listeners. The reflective eGet, eSet, eUnset and eIsSet map feature
 * IDs to them, boxing and unboxing the ints. Nothing here relates from to till or checks their
 * range.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Marker</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl#getFrom <em>From</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl#getTill <em>Till</em>}</li>
 * </ul>
 * </p>
 */
public class MarkerImpl extends EObjectImpl implements Marker {
    /**
     * Bit flags recording which attributes have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getFrom() <em>From</em>}' attribute.
     * @see #getFrom()
     */
    protected static final int FROM_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getFrom() <em>From</em>}' attribute.
     * @see #getFrom()
     */
    protected int from = FROM_EDEFAULT;

    /**
     * The flag representing whether the From attribute has been set.
     */
    protected static final int FROM_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getTill() <em>Till</em>}' attribute.
     * @see #getTill()
     */
    protected static final int TILL_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getTill() <em>Till</em>}' attribute.
     * @see #getTill()
     */
    protected int till = TILL_EDEFAULT;

    /**
     * The flag representing whether the Till attribute has been set.
     */
    protected static final int TILL_ESETFLAG = 1 << 1;

    /**
     * Protected. Instances come from DtosFactoryImpl.createMarker or from the reflective create.
     */
    protected MarkerImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtosPackage.Literals.MARKER;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int newFrom) {
        int oldFrom = from;
        from = newFrom;
        // Read before setting so the notification says whether this call first set from. With
        // ALL_FLAGS at 0, setFrom(5) sends old 0, new 5 and true, and leaves ALL_FLAGS at 1.
        boolean oldFromESet = (ALL_FLAGS & FROM_ESETFLAG) != 0;
        ALL_FLAGS |= FROM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.MARKER__FROM, oldFrom, from, !oldFromESet));
    }

    public void unsetFrom() {
        int oldFrom = from;
        boolean oldFromESet = (ALL_FLAGS & FROM_ESETFLAG) != 0;
        // Resets from to 0 and clears bit 0. isSetFrom then returns false, even though getFrom
        // returns 0 just as it would after setFrom(0).
        from = FROM_EDEFAULT;
        ALL_FLAGS &= ~FROM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.MARKER__FROM, oldFrom, FROM_EDEFAULT, oldFromESet));
    }

    /**
     * Use this, not getFrom() == 0, to tell whether from was given.
     */
    public boolean isSetFrom() {
        return (ALL_FLAGS & FROM_ESETFLAG) != 0;
    }

    public int getTill() {
        return till;
    }

    public void setTill(int newTill) {
        int oldTill = till;
        till = newTill;
        // Bit 1 is worth 2, so after both are set ALL_FLAGS is 3.
        boolean oldTillESet = (ALL_FLAGS & TILL_ESETFLAG) != 0;
        ALL_FLAGS |= TILL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.MARKER__TILL, oldTill, till, !oldTillESet));
    }

    public void unsetTill() {
        int oldTill = till;
        boolean oldTillESet = (ALL_FLAGS & TILL_ESETFLAG) != 0;
        till = TILL_EDEFAULT;
        ALL_FLAGS &= ~TILL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.MARKER__TILL, oldTill, TILL_EDEFAULT, oldTillESet));
    }

    public boolean isSetTill() {
        return (ALL_FLAGS & TILL_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtosPackage.MARKER__FROM:
                // Boxed because the reflective API returns Object.
                return new Integer(getFrom());
            case DtosPackage.MARKER__TILL:
                return new Integer(getTill());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case DtosPackage.MARKER__FROM:
                // A null value throws NullPointerException here, and a non-Integer value throws
                // ClassCastException.
                setFrom(((Integer)newValue).intValue());
                return;
            case DtosPackage.MARKER__TILL:
                setTill(((Integer)newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case DtosPackage.MARKER__FROM:
                unsetFrom();
                return;
            case DtosPackage.MARKER__TILL:
                unsetTill();
                return;
        }
        // Feature IDs other than these two go to EObjectImpl.
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtosPackage.MARKER__FROM:
                return isSetFrom();
            case DtosPackage.MARKER__TILL:
                return isSetTill();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (from: ");
        // The set flag decides the text. setFrom(0) prints from: 0, while a from never set prints
        // from: <unset>.
        if ((ALL_FLAGS & FROM_ESETFLAG) != 0) result.append(from); else result.append("<unset>");
        result.append(", till: ");
        if ((ALL_FLAGS & TILL_ESETFLAG) != 0) result.append(till); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //MarkerImpl
