/*
 * Keeps a bookmobile's single driver person reference with an ALL_FLAGS bit that tracks explicit
 * setting apart from the value, so null can be a set value. Typed accessors update that bit and
 * send EMF notifications when adapters listen. The reflective eGet, eSet, eUnset and eIsSet
 * methods translate package feature IDs to the local label 20. Every other ID passes to the
 * auditable base.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.configaware.Bookmobile;
import com.ibm.team.repository.internal.tests.configaware.BookmobileHandle;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class BookmobileImpl extends AuditableImpl implements Bookmobile
{

    protected int ALL_FLAGS = 0;
    protected CPersonHandle driver;
    protected static final int DRIVER_ESETFLAG = 16384;
    /**
     * Shift between local label 20 and the driver's real package feature ID. For example, if the
     * package reports 23, the correction is 3: notifications use 20 + 3 = 23, and eGet(23)
     * switches on 23 - 3 = 20.
     */
    private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.BOOKMOBILE.getFeatureID(ConfigawarePackage.Literals.BOOKMOBILE__DRIVER) - 20;

    protected BookmobileImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.BOOKMOBILE;
    }

    public CPersonHandle getDriver()  {
        // A proxy driver is resolved on a typed read, and the result replaces the field. Event
        // type 9 is EMF's RESOLVE, sent only when resolution produced a different object.
        if (driver != null && ((EObject)driver).eIsProxy()) {
            InternalEObject oldDriver = (InternalEObject)driver;
            driver = (CPersonHandle)eResolveProxy(oldDriver);
            if (driver != oldDriver) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, 9, 20 + EOFFSET_CORRECTION, oldDriver, driver));
            }
        }
        return driver;
    }

    public CPersonHandle basicGetDriver()  {
        return driver;
    }

    public void setDriver(CPersonHandle newDriver)  {
        CPersonHandle oldDriver = driver;
        driver = newDriver;
        // Read before the bit is forced on, so the SET notification (type 1) flags a set-state
        // change only on the first unset-to-set transition. Storing null still counts as set.
        boolean oldDriverESet = (ALL_FLAGS & 16384) != 0;
        ALL_FLAGS |= 16384;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 1, 20 + EOFFSET_CORRECTION, oldDriver, driver, !oldDriverESet));
    }

    public void unsetDriver()  {
        CPersonHandle oldDriver = driver;
        boolean oldDriverESet = (ALL_FLAGS & 16384) != 0;
        driver = null;
        // Clears bit 0x4000 through its complement. The UNSET notification (type 2) reports a
        // set-state change only if the driver had been set.
        ALL_FLAGS &= -16385;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, 2, 20 + EOFFSET_CORRECTION, oldDriver, null, oldDriverESet));
    }

    public boolean isSetDriver()  {
        if ((ALL_FLAGS & 16384) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 20: 
            if (resolve)
                return getDriver();
            return basicGetDriver();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 20: 
            setDriver((CPersonHandle)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 20: 
            unsetDriver();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)  {
        switch(featureID - EOFFSET_CORRECTION) {
        case 20: 
            return isSetDriver();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)  {
        if (baseClass == BookmobileHandle.class)
            return -1;
        if (baseClass == Bookmobile.class)
            switch(baseFeatureID - EOFFSET_CORRECTION) {
            case 20: 
                return 20 + EOFFSET_CORRECTION;
            default: 
                return -1;
            }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

}
