/*
 * Holds four optional string attributes on top of the auditable base: street, city, state and zip.
 * Each attribute is unsettable, so "never set" is kept apart from "set to null". Every setter and
 * unsetter records the old value and old set bit, updates the field and its bit in ALL_FLAGS, and
 * then notifies listeners with the feature's real ID. The reflective eGet, eSet, eUnset and eIsSet
 * overrides subtract EOFFSET_CORRECTION from the incoming ID and dispatch local numbers 20 to 23
 * to the typed accessors. They pass every other ID to AuditableImpl, and toString reads the same
 * bits to print each field or <unset>.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.readaccess.Address;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class AddressImpl extends AuditableImpl implements Address {
    /**
     * Is-set bits for the four attributes. A setter turns its bit on even when the new value is
     * null, and only the matching unsetter turns it off.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Null default used at construction and restored by unsetStreet. Because it is null, only the
     * ESETFLAG bit can tell an unset street from one explicitly set to null; city, state and zip
     * follow the same scheme.
     */
    protected static final String STREET_EDEFAULT = null;

    protected String street = STREET_EDEFAULT;

    /**
     * Street's bit in ALL_FLAGS. City, state and zip use the next three bits, 1 << 15 to 1 << 17,
     * so each field's set state changes independently.
     */
    protected static final int STREET_ESETFLAG = 1 << 14;

    protected static final String CITY_EDEFAULT = null;

    protected String city = CITY_EDEFAULT;

    protected static final int CITY_ESETFLAG = 1 << 15;

    protected static final String STATE_EDEFAULT = null;

    protected String state = STATE_EDEFAULT;

    protected static final int STATE_ESETFLAG = 1 << 16;

    protected static final String ZIP_EDEFAULT = null;

    protected String zip = ZIP_EDEFAULT;

    protected static final int ZIP_ESETFLAG = 1 << 17;

    // Shift between the local feature numbers (20..23) and the actual feature IDs of the ADDRESS class.
    private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.ADDRESS.getFeatureID(ReadaccessPackage.Literals.ADDRESS__STREET)
            - 20;

    /**
     * Protected, so only this package and subclasses can construct it. Every field starts at its
     * null default with its bit clear.
     */
    protected AddressImpl() {
        super();
    }

    /**
     * Tells the reflective layer that instances belong to ADDRESS, the class whose feature IDs
     * EOFFSET_CORRECTION is computed from.
     */
    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.ADDRESS;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The old value and old bit are read before the write because the notification must report
     * both. The last ENotificationImpl argument is true only on the first set, telling listeners
     * the set state changed. Writing an equal value again still sends a SET event, since nothing
     * is compared.
     */
    public void setStreet(String newStreet) {
        String oldStreet = street;
        street = newStreet;
        boolean oldStreetESet = (ALL_FLAGS & STREET_ESETFLAG) != 0;
        ALL_FLAGS |= STREET_ESETFLAG;
        if (eNotificationRequired()) {
            // 20 + EOFFSET_CORRECTION is street's real feature ID in ADDRESS. For example, if that
            // ID were 25 the correction is 5, and city's events use 21 + 5 = 26.
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION,
                    oldStreet, street, !oldStreetESet));
        }
    }

    /**
     * Restores the null default and clears the bit. The event's last argument is the old bit, so
     * unsetting an already unset street still notifies but reports no set-state change.
     */
    public void unsetStreet() {
        String oldStreet = street;
        boolean oldStreetESet = (ALL_FLAGS & STREET_ESETFLAG) != 0;
        street = STREET_EDEFAULT;
        ALL_FLAGS &= ~STREET_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION,
                    oldStreet, STREET_EDEFAULT, oldStreetESet));
        }
    }

    /**
     * Reads only the bit, so after setStreet(null) this returns true even though getStreet()
     * returns null.
     */
    public boolean isSetStreet() {
        if ((ALL_FLAGS & STREET_ESETFLAG) != 0) return true;
        return false;
    }

    public String getCity() {
        return city;
    }

    /**
     * Same pattern as the street accessors, using CITY_ESETFLAG and local number 21; state and zip
     * follow with 22 and 23.
     */
    public void setCity(String newCity) {
        String oldCity = city;
        city = newCity;
        boolean oldCityESet = (ALL_FLAGS & CITY_ESETFLAG) != 0;
        ALL_FLAGS |= CITY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION,
                    oldCity, city, !oldCityESet));
        }
    }

    public void unsetCity() {
        String oldCity = city;
        boolean oldCityESet = (ALL_FLAGS & CITY_ESETFLAG) != 0;
        city = CITY_EDEFAULT;
        ALL_FLAGS &= ~CITY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION,
                    oldCity, CITY_EDEFAULT, oldCityESet));
        }
    }

    public boolean isSetCity() {
        if ((ALL_FLAGS & CITY_ESETFLAG) != 0) return true;
        return false;
    }

    public String getState() {
        return state;
    }

    public void setState(String newState) {
        String oldState = state;
        state = newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION,
                    oldState, state, !oldStateESet));
        }
    }

    public void unsetState() {
        String oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION,
                    oldState, STATE_EDEFAULT, oldStateESet));
        }
    }

    public boolean isSetState() {
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) return true;
        return false;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String newZip) {
        String oldZip = zip;
        zip = newZip;
        boolean oldZipESet = (ALL_FLAGS & ZIP_ESETFLAG) != 0;
        ALL_FLAGS |= ZIP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION,
                    oldZip, zip, !oldZipESet));
        }
    }

    public void unsetZip() {
        String oldZip = zip;
        boolean oldZipESet = (ALL_FLAGS & ZIP_ESETFLAG) != 0;
        zip = ZIP_EDEFAULT;
        ALL_FLAGS &= ~ZIP_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION,
                    oldZip, ZIP_EDEFAULT, oldZipESet));
        }
    }

    public boolean isSetZip() {
        if ((ALL_FLAGS & ZIP_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Subtracting the correction turns a real ID back into a local number; street's ID gives 20.
     * resolve and coreType play no part for these plain strings, and an ID outside 20..23 falls
     * through to the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getStreet();
            case 21:
                return getCity();
            case 22:
                return getState();
            case 23:
                return getZip();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The cast throws ClassCastException for a non-String value before any field changes. Null
     * passes the cast and marks the field as set.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setStreet((String)newValue);
                return;
            case 21:
                setCity((String)newValue);
                return;
            case 22:
                setState((String)newValue);
                return;
            case 23:
                setZip((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Goes through the typed unsetters, so reflective callers reset the field to null, clear its
     * bit and trigger the same UNSET notifications.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetStreet();
                return;
            case 21:
                unsetCity();
                return;
            case 22:
                unsetState();
                return;
            case 23:
                unsetZip();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the ESETFLAG bits, not the values, so a field explicitly set to null counts as
     * set.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetStreet();
            case 21:
                return isSetCity();
            case 22:
                return isSetState();
            case 23:
                return isSetZip();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Converts an ID seen through an implemented interface into this class's ID. Any ID through
     * AddressHandle gives -1. An Address ID whose local number is 20..23 maps to itself, and any
     * other Address ID gives -1. Other interfaces are left to the superclass.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == AddressHandle.class) {
            return -1;
        }
        if (baseClass == Address.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text. Otherwise each attribute prints its value when its
     * bit is set and <unset> when clear, so a field set to null prints null. For example, street
     * set to Main and nothing else ends with (street: Main, city: <unset>, state: <unset>, zip:
     * <unset>).
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (street: ");
        if ((ALL_FLAGS & STREET_ESETFLAG) != 0) result.append(street); else result.append("<unset>");
        result.append(", city: ");
        if ((ALL_FLAGS & CITY_ESETFLAG) != 0) result.append(city); else result.append("<unset>");
        result.append(", state: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
        result.append(", zip: ");
        if ((ALL_FLAGS & ZIP_ESETFLAG) != 0) result.append(zip); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
