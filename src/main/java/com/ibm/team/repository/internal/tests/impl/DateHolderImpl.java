/*
 * Holds one Date with a default value and a set flag kept in bit 11 of ALL_FLAGS. Setting and
 * unsetting notify listeners, the reflective methods route ID 17 + EOFFSET_CORRECTION to the date,
 * and toString shows the date only while the flag is raised.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.DateHolder;
import com.ibm.team.repository.internal.tests.DateHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class DateHolderImpl extends SimpleItemImpl implements DateHolder {
    protected int ALL_FLAGS = 0;
    
    protected DateHolderImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.DATE_HOLDER;
    }

    /**
     * Parsed once through Ecore's EDate conversion from the literal text; a new holder and every
     * unsetDate refer to this same Date object.
     */
    protected static final Date DATE_EDEFAULT = (Date)EcoreFactory.eINSTANCE.createFromString(EcorePackage.eINSTANCE.getEDate(), "2000-01-02 03:04:56.789");
    protected Date date = DATE_EDEFAULT;
    protected static final int DATE_ESETFLAG = 1 << 11;

    public Date getDate() {
        return date;
    }

    /**
     * Stores the value without comparing it to the old one, so an equal or identical date still
     * raises a notification. That notification marks a set-state change only on the first set
     * since creation or since the last unset.
     */
    public void setDate(Date newDate) {
        Date oldDate = date;
        date = newDate;
        boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
        ALL_FLAGS |= DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldDate, date, !oldDateESet));
    }

    /**
     * Restores the shared default and clears the flag. The UNSET notification carries the default
     * as its new value and marks a set-state change only if the date had been set.
     */
    public void unsetDate() {
        Date oldDate = date;
        boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
        date = DATE_EDEFAULT;
        ALL_FLAGS &= ~DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldDate, DATE_EDEFAULT, oldDateESet));
    }

    /**
     * Tracks the flag, not the value, so explicitly setting the default date still counts as set.
     */
    public boolean isSetDate() {
        return (ALL_FLAGS & DATE_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getDate();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setDate((Date)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetDate();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetDate();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == DateHolderHandle.class) {
            return -1;
        }
        if (baseClass == DateHolder.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }
    
    /**
     * Proxies print only the superclass text. Otherwise the date is appended, or "<unset>" while
     * the flag is clear, even though date then holds the default.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (date: ");
        if ((ALL_FLAGS & DATE_ESETFLAG) != 0) result.append(date); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }    

    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.DATE_HOLDER.getFeatureID(TestsPackage.Literals.DATE_HOLDER__DATE) - 17;
}
