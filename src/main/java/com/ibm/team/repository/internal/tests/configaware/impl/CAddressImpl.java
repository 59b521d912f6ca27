/*
 * Holds a configuration-aware address's street, city, state and zip strings. Each has its own
 * ALL_FLAGS bit, so a feature explicitly set to null is told apart from one never set. Typed
 * setters, unsetters and isSet checks keep those bits and send EMF notifications. The reflective
 * eGet, eSet, eUnset and eIsSet switches map package feature IDs onto local labels 20 to 23, and
 * hand every other ID to the configuration-aware auditable base. toString reads the same bits to
 * print <unset>.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableImpl;
import com.ibm.team.repository.internal.tests.configaware.CAddress;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CAddressImpl extends ConfigurationAwareAuditableImpl implements CAddress
{

    /**
     * Explicit-set markers: bits 0x4000, 0x8000, 0x10000 and 0x20000 belong to street, city, state
     * and zip in that order.
     */
    protected int ALL_FLAGS = 0;
    protected static final String STREET_EDEFAULT = null;
    protected String street = STREET_EDEFAULT;
    protected static final int STREET_ESETFLAG = 16384;
    protected static final String CITY_EDEFAULT = null;
    protected String city = CITY_EDEFAULT;
    protected static final int CITY_ESETFLAG = 32768;
    protected static final String STATE_EDEFAULT = null;
    protected String state = STATE_EDEFAULT;
    protected static final int STATE_ESETFLAG = 65536;
    protected static final String ZIP_EDEFAULT = null;
    protected String zip = ZIP_EDEFAULT;
    protected static final int ZIP_ESETFLAG = 131072;
    /**
     * Offset from the local labels to the package's real IDs, anchored on street as label 20, with
     * city, state and zip taken to follow consecutively. For example, if street's package ID is
     * 25, the correction is 5 and zip resolves to 23 + 5 = 28.
     */
    private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CADDRESS.getFeatureID(ConfigawarePackage.Literals.CADDRESS__STREET) - 20;

    protected CAddressImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.CADDRESS;
    }

    public String getStreet()  {
        return street;
    }

    public void setStreet(String newStreet)  {
        String oldStreet = street;
        street = newStreet;
        // Captured before the bit is forced on, so the SET notification (type 1) flags a set-state
        // change only when street goes from unset to set. Storing null still marks it set.
        boolean oldStreetESet = (ALL_FLAGS & 16384) != 0;
        ALL_FLAGS |= 16384;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 20 + EOFFSET_CORRECTION, oldStreet, street, !oldStreetESet));
    }

    public void unsetStreet()  {
        String oldStreet = street;
        boolean oldStreetESet = (ALL_FLAGS & 16384) != 0;
        // Restores the null default and clears bit 0x4000 through its complement -16385. The UNSET
        // notification (type 2) reports a set-state change only if street had been set.
        street = STREET_EDEFAULT;
        ALL_FLAGS &= -16385;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 20 + EOFFSET_CORRECTION, oldStreet, STREET_EDEFAULT, oldStreetESet));
    }

    /**
     * Answers from the flag alone, so a street set to null still reports true.
     */
    public boolean isSetStreet()  {
        if ((ALL_FLAGS & 16384) != 0)
            return true;
        return false;
    }

    public String getCity()  {
        return city;
    }

    /**
     * Same pattern as street, using bit 0x8000 and label 21 plus the correction.
     */
    public void setCity(String newCity)  {
        String oldCity = city;
        city = newCity;
        boolean oldCityESet = (ALL_FLAGS & 32768) != 0;
        ALL_FLAGS |= 32768;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 21 + EOFFSET_CORRECTION, oldCity, city, !oldCityESet));
    }

    public void unsetCity()  {
        String oldCity = city;
        boolean oldCityESet = (ALL_FLAGS & 32768) != 0;
        city = CITY_EDEFAULT;
        ALL_FLAGS &= -32769;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 21 + EOFFSET_CORRECTION, oldCity, CITY_EDEFAULT, oldCityESet));
    }

    public boolean isSetCity()  {
        if ((ALL_FLAGS & 32768) != 0)
            return true;
        return false;
    }

    public String getState()  {
        return state;
    }

    /**
     * Same pattern, using bit 0x10000 and label 22 plus the correction.
     */
    public void setState(String newState)  {
        String oldState = state;
        state = newState;
        boolean oldStateESet = (ALL_FLAGS & 65536) != 0;
        ALL_FLAGS |= 65536;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 22 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
    }

    public void unsetState()  {
        String oldState = state;
        boolean oldStateESet = (ALL_FLAGS & 65536) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= -65537;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 22 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
    }

    public boolean isSetState()  {
        if ((ALL_FLAGS & 65536) != 0)
            return true;
        return false;
    }

    public String getZip()  {
        return zip;
    }

    /**
     * Same pattern, using bit 0x20000 and label 23 plus the correction.
     */
    public void setZip(String newZip)  {
        String oldZip = zip;
        zip = newZip;
        boolean oldZipESet = (ALL_FLAGS & 131072) != 0;
        ALL_FLAGS |= 131072;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 23 + EOFFSET_CORRECTION, oldZip, zip, !oldZipESet));
    }

    public void unsetZip()  {
        String oldZip = zip;
        boolean oldZipESet = (ALL_FLAGS & 131072) != 0;
        zip = ZIP_EDEFAULT;
        ALL_FLAGS &= -131073;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 23 + EOFFSET_CORRECTION, oldZip, ZIP_EDEFAULT, oldZipESet));
    }

    public boolean isSetZip()  {
        if ((ALL_FLAGS & 131072) != 0)
            return true;
        return false;
    }

    /**
     * Each label returns its plain string field directly, so resolve and coreType matter only for
     * IDs passed on to the base class.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)  {
        switch(featureID - EOFFSET_CORRECTION) {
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
     * A value that is not a String for labels 20 to 23 makes the cast throw ClassCastException
     * before any field or flag changes.
     */
    public void eSet(int featureID, Object newValue)  {
        switch(featureID - EOFFSET_CORRECTION) {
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

    public void eUnset(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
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

    public boolean eIsSet(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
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
     * Translates an ID defined on an interface into this class's ID. The handle interface
     * contributes none of these features, so it gets -1. IDs from the CAddress interface map to
     * themselves. Other interfaces defer to the base.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)  {
        if (baseClass == CAddressHandle.class)
            return -1;
        if (baseClass == CAddress.class)
            switch(baseFeatureID - EOFFSET_CORRECTION) {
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
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the base description. Otherwise each feature shows its value, or <unset>
     * when its flag is clear. After only setStreet("Main"), the suffix is " (street: Main, city:
     * <unset>, state: <unset>, zip: <unset>)".
     */
    public String toString()  {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (street: ");
        if ((ALL_FLAGS & 0x4000) != 0)
            result.append(street);
        else
            result.append("<unset>");
        result.append(", city: ");
        if ((ALL_FLAGS & 0x8000) != 0)
            result.append(city);
        else
            result.append("<unset>");
        result.append(", state: ");
        if ((ALL_FLAGS & 0x10000) != 0)
            result.append(state);
        else
            result.append("<unset>");
        result.append(", zip: ");
        if ((ALL_FLAGS & 0x20000) != 0)
            result.append(zip);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
