/*
 * Models a diagnostics record as an EMF object with three attributes, name, location and valid,
 * each of which can be unset separately from holding its default. The typed setters and unsetters
 * record an is-set bit in ALL_FLAGS and notify attached listeners. eGet, eSet, eUnset and eIsSet
 * route the reflective feature IDs 0, 1 and 2 to those same methods, so both paths keep the flags
 * in step. toString reads the flags directly to print "<unset>" for any attribute that is not set.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DiagnosticsDTOImpl extends EObjectImpl implements DiagnosticsDTO {

    /**
     * One bit field shared by all three attributes: bit 0 marks name as set, bit 1 marks location
     * as set, bit 2 holds the valid value itself and bit 3 marks valid as set.
     */
    protected int ALL_FLAGS = 0;


    protected DiagnosticsDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.DIAGNOSTICS_DTO;
    }

    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    protected static final int NAME_ESETFLAG = 1 << 0;

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The old set state is read before the next line raises the bit. That makes the event's
        // last argument true only on the first set after creation or after an unset; setting the
        // same value again still sends a SET event.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        // The event is built only when eNotificationRequired() is true, so an object with no
        // listeners skips the allocation.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        // The old set state is captured before clearing so the UNSET event reports whether this
        // call changed it; unsetting an already unset name still notifies, with that flag false.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    protected static final String LOCATION_EDEFAULT = null;

    protected String location = LOCATION_EDEFAULT;

    protected static final int LOCATION_ESETFLAG = 1 << 1;

    public String getLocation() {
        return location;
    }

    public void setLocation(String newLocation) {
        String oldLocation = location;
        location = newLocation;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLocation, location, !oldLocationESet));
    }

    public void unsetLocation() {
        String oldLocation = location;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        location = LOCATION_EDEFAULT;
        ALL_FLAGS &= ~LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldLocation, LOCATION_EDEFAULT, oldLocationESet));
    }

    public boolean isSetLocation() {
        return (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
    }

    protected static final boolean VALID_EDEFAULT = false;

    // The valid value itself is kept as a bit in ALL_FLAGS.
    protected static final int VALID_EFLAG = 1 << 2;

    protected static final int VALID_ESETFLAG = 1 << 3;

    public boolean isValid() {
        return (ALL_FLAGS & VALID_EFLAG) != 0;
    }

    /**
     * The value goes into bit 2 and bit 3 is raised. On a fresh object, setValid(true) turns
     * ALL_FLAGS from 0 into 12, and setValid(false) gives 8, which isSetValid still reports as
     * set.
     */
    public void setValid(boolean newValid) {
        boolean oldValid = (ALL_FLAGS & VALID_EFLAG) != 0;
        if (newValid) ALL_FLAGS |= VALID_EFLAG; else ALL_FLAGS &= ~VALID_EFLAG;
        boolean oldValidESet = (ALL_FLAGS & VALID_ESETFLAG) != 0;
        ALL_FLAGS |= VALID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldValid, newValid, !oldValidESet));
    }

    public void unsetValid() {
        boolean oldValid = (ALL_FLAGS & VALID_EFLAG) != 0;
        boolean oldValidESet = (ALL_FLAGS & VALID_ESETFLAG) != 0;
        // Both the value bit and the set bit are cleared, so afterwards isValid returns the
        // default false and isSetValid returns false.
        ALL_FLAGS &= ~VALID_EFLAG;
        ALL_FLAGS &= ~VALID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldValid, VALID_EDEFAULT, oldValidESet));
    }

    public boolean isSetValid() {
        return (ALL_FLAGS & VALID_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getName();
            case 1:
                return getLocation();
            case 2:
                // The flag bit is boxed into the shared Boolean constants for the reflective API.
                return isValid() ? Boolean.TRUE : Boolean.FALSE;
        }
        // IDs other than 0 to 2 fall through to the inherited handling.
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setName((String)newValue);
                return;
            case 1:
                setLocation((String)newValue);
                return;
            case 2:
                // Feature 2 expects a non-null Boolean, because the value is cast and then
                // unboxed.
                setValid(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetName();
                return;
            case 1:
                unsetLocation();
                return;
            case 2:
                unsetValid();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetName();
            case 1:
                return isSetLocation();
            case 2:
                return isSetValid();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited form and skips attribute values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (Name: ");
        // Testing the set bit rather than the value lets the output tell an unset name ("<unset>")
        // from one set to null ("null").
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", Location: ");
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) result.append(location); else result.append("<unset>");
        result.append(", Valid: ");
        if ((ALL_FLAGS & VALID_ESETFLAG) != 0) result.append((ALL_FLAGS & VALID_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
