/*
 * Stores an allocation bucket's four values in fields and tracks, in one int of bit flags, whether
 * each was explicitly set. Each setter and unsetter saves the old value and old flag, changes the
 * field and flag, then sends an EMF change notification when one is required. The generic eGet,
 * eSet, eUnset and eIsSet calls map RestPackage feature IDs 0 to 3 onto the typed methods, and
 * toString reports each value or <unset> from the same flags.
 */
package com.ibm.team.tpt.internal.common.rest.dto.impl;

import com.ibm.team.tpt.internal.common.rest.dto.AllocationBucket;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class AllocationBucketImpl extends EObjectImpl implements AllocationBucket {
    /**
     * Bit flags for set state: bit 0 is hours available, bit 1 start date, bit 2 end date, bit 3
     * percent allocation; for example 0b1001 means hours and percent are set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Defaults that unset restores; a null field can come from either the default or an explicit
     * set, so only the flags tell these apart.
     */
    protected static final String HOURS_AVAILABLE_EDEFAULT = null;

    protected String hoursAvailable = HOURS_AVAILABLE_EDEFAULT;

    protected static final int HOURS_AVAILABLE_ESETFLAG = 1 << 0;

    protected static final Date START_DATE_EDEFAULT = null;

    protected Date startDate = START_DATE_EDEFAULT;

    protected static final int START_DATE_ESETFLAG = 1 << 1;

    protected static final Date END_DATE_EDEFAULT = null;

    protected Date endDate = END_DATE_EDEFAULT;

    protected static final int END_DATE_ESETFLAG = 1 << 2;

    /**
     * An unset percent allocation reads as 0, the same as an explicit setPercentAllocation(0);
     * callers who need the difference must use isSetPercentAllocation.
     */
    protected static final int PERCENT_ALLOCATION_EDEFAULT = 0;

    protected int percentAllocation = PERCENT_ALLOCATION_EDEFAULT;

    protected static final int PERCENT_ALLOCATION_ESETFLAG = 1 << 3;

    /**
     * Protected, so only this package and subclasses can construct it.
     */
    protected AllocationBucketImpl() {
        super();
    }

    /**
     * Returns the static metadata class, taken from RestPackage.Literals.
     */
    protected EClass eStaticClass() {
        return RestPackage.Literals.ALLOCATION_BUCKET;
    }

    public String getHoursAvailable() {
        return hoursAvailable;
    }

    /**
     * The old flag is read before the bit is raised, and the last notification argument is true
     * only when this call moves the field from unset to set. Example: on a new object
     * setHoursAvailable("8") sends true, and a later setHoursAvailable("6") sends false. Setting
     * null still marks the field set.
     */
    public void setHoursAvailable(String newHoursAvailable) {
        String oldHoursAvailable = hoursAvailable;
        hoursAvailable = newHoursAvailable;
        boolean oldHoursAvailableESet = (ALL_FLAGS & HOURS_AVAILABLE_ESETFLAG) != 0;
        ALL_FLAGS |= HOURS_AVAILABLE_ESETFLAG;
        // The notification is built only when eNotificationRequired reports that listeners need
        // it; with none attached the field still changes but nothing is sent.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE, oldHoursAvailable, hoursAvailable,
                    !oldHoursAvailableESet));
    }

    /**
     * Restores the null default and clears bit 0; the notification's last argument is the old
     * flag, so unsetting an already unset field reports no change of set state.
     */
    public void unsetHoursAvailable() {
        String oldHoursAvailable = hoursAvailable;
        boolean oldHoursAvailableESet = (ALL_FLAGS & HOURS_AVAILABLE_ESETFLAG) != 0;
        hoursAvailable = HOURS_AVAILABLE_EDEFAULT;
        ALL_FLAGS &= ~HOURS_AVAILABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE, oldHoursAvailable,
                    HOURS_AVAILABLE_EDEFAULT, oldHoursAvailableESet));
    }

    public boolean isSetHoursAvailable() {
        if ((ALL_FLAGS & HOURS_AVAILABLE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Returns the stored Date itself, so changing that object changes this bucket without any
     * notification.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Same set pattern using bit 1; the given Date reference is stored as is.
     */
    public void setStartDate(Date newStartDate) {
        Date oldStartDate = startDate;
        startDate = newStartDate;
        boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
        ALL_FLAGS |= START_DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.ALLOCATION_BUCKET__START_DATE, oldStartDate, startDate, !oldStartDateESet));
    }

    /**
     * Resets to null and clears bit 1; as with hours, the last notification argument is the old
     * flag.
     */
    public void unsetStartDate() {
        Date oldStartDate = startDate;
        boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
        startDate = START_DATE_EDEFAULT;
        ALL_FLAGS &= ~START_DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.ALLOCATION_BUCKET__START_DATE, oldStartDate, START_DATE_EDEFAULT,
                    oldStartDateESet));
    }

    public boolean isSetStartDate() {
        if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Bit 2 marks the end date as set; a null Date still counts as set.
     */
    public void setEndDate(Date newEndDate) {
        Date oldEndDate = endDate;
        endDate = newEndDate;
        boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
        ALL_FLAGS |= END_DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.ALLOCATION_BUCKET__END_DATE, oldEndDate, endDate, !oldEndDateESet));
    }

    public void unsetEndDate() {
        Date oldEndDate = endDate;
        boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
        endDate = END_DATE_EDEFAULT;
        ALL_FLAGS &= ~END_DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.ALLOCATION_BUCKET__END_DATE, oldEndDate, END_DATE_EDEFAULT, oldEndDateESet));
    }

    public boolean isSetEndDate() {
        if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public int getPercentAllocation() {
        return percentAllocation;
    }

    /**
     * Uses bit 3, and the old and new int values go straight into the notification; any int is
     * stored, including negatives or values over 100.
     */
    public void setPercentAllocation(int newPercentAllocation) {
        int oldPercentAllocation = percentAllocation;
        percentAllocation = newPercentAllocation;
        boolean oldPercentAllocationESet = (ALL_FLAGS & PERCENT_ALLOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= PERCENT_ALLOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION, oldPercentAllocation, percentAllocation,
                    !oldPercentAllocationESet));
    }

    /**
     * Resets to 0 and clears bit 3, so afterwards getPercentAllocation returns 0 and
     * isSetPercentAllocation returns false.
     */
    public void unsetPercentAllocation() {
        int oldPercentAllocation = percentAllocation;
        boolean oldPercentAllocationESet = (ALL_FLAGS & PERCENT_ALLOCATION_ESETFLAG) != 0;
        percentAllocation = PERCENT_ALLOCATION_EDEFAULT;
        ALL_FLAGS &= ~PERCENT_ALLOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION, oldPercentAllocation,
                    PERCENT_ALLOCATION_EDEFAULT, oldPercentAllocationESet));
    }

    public boolean isSetPercentAllocation() {
        if ((ALL_FLAGS & PERCENT_ALLOCATION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Dispatches a RestPackage feature ID to the typed getter, and the int percent is boxed as an
     * Integer; resolve and coreType play no part here. IDs outside 0 to 3 go to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE:
            return getHoursAvailable();
        case RestPackage.ALLOCATION_BUCKET__START_DATE:
            return getStartDate();
        case RestPackage.ALLOCATION_BUCKET__END_DATE:
            return getEndDate();
        case RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION:
            return new Integer(getPercentAllocation());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to the feature's type, so a wrong type throws ClassCastException and a null
     * percent value throws NullPointerException on intValue(). Each case calls the typed setter,
     * which marks the field set and notifies.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE:
            setHoursAvailable((String) newValue);
            return;
        case RestPackage.ALLOCATION_BUCKET__START_DATE:
            setStartDate((Date) newValue);
            return;
        case RestPackage.ALLOCATION_BUCKET__END_DATE:
            setEndDate((Date) newValue);
            return;
        case RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION:
            setPercentAllocation(((Integer) newValue).intValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Unsets through the typed methods, so flags and notifications match direct calls.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE:
            unsetHoursAvailable();
            return;
        case RestPackage.ALLOCATION_BUCKET__START_DATE:
            unsetStartDate();
            return;
        case RestPackage.ALLOCATION_BUCKET__END_DATE:
            unsetEndDate();
            return;
        case RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION:
            unsetPercentAllocation();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the flag bits, not from the values, so a field set to null or 0 still reports
     * true.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case RestPackage.ALLOCATION_BUCKET__HOURS_AVAILABLE:
            return isSetHoursAvailable();
        case RestPackage.ALLOCATION_BUCKET__START_DATE:
            return isSetStartDate();
        case RestPackage.ALLOCATION_BUCKET__END_DATE:
            return isSetEndDate();
        case RestPackage.ALLOCATION_BUCKET__PERCENT_ALLOCATION:
            return isSetPercentAllocation();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy prints only the superclass text. Otherwise each field prints its value when its bit
     * is set and <unset> when not; after only setPercentAllocation(50) the tail reads
     * (hoursAvailable: <unset>, startDate: <unset>, endDate: <unset>, percentAllocation: 50). A
     * field explicitly set to null prints null.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (hoursAvailable: ");
        if ((ALL_FLAGS & HOURS_AVAILABLE_ESETFLAG) != 0)
            result.append(hoursAvailable);
        else
            result.append("<unset>");
        result.append(", startDate: ");
        if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0)
            result.append(startDate);
        else
            result.append("<unset>");
        result.append(", endDate: ");
        if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0)
            result.append(endDate);
        else
            result.append("<unset>");
        result.append(", percentAllocation: ");
        if ((ALL_FLAGS & PERCENT_ALLOCATION_ESETFLAG) != 0)
            result.append(percentAllocation);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
