/*
 * Holds an indexing schedule as an EMF model object with twelve attributes: an int interval, hour
 * and minute, seven weekday booleans, an enabled flag and a source-change flag. The three ints
 * live in their own fields, while every boolean value and every attribute's is-set state are bits
 * packed into the one ALL_FLAGS int. Each attribute has get, set, unset and isSet methods that
 * change those bits and send an EMF notification only when eNotificationRequired reports
 * listeners. The reflective eGet, eSet, eUnset and eIsSet shift a feature ID by EOFFSET_CORRECTION
 * onto those accessors and pass any other ID to HelperImpl. The local-time hour methods store the
 * request hour as GMT and convert it through the JVM default zone's whole-hour raw offset.
 */
package com.ibm.teamz.supa.admin.internal.common.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.teamz.supa.admin.common.model.IIndexingSchedule;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.IndexingSchedule;

import java.util.TimeZone;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Every attribute follows one pattern: a value, either an int field or an EFLAG bit, plus an
 * ESETFLAG bit. A setter turns the set bit on even when the new value equals the default, so isSet
 * tells an explicit 0 or false apart from never set. Only the matching unset method, directly or
 * through eUnset, turns the set bit off again.
 */
public class IndexingScheduleImpl extends HelperImpl implements IndexingSchedule {

    /**
     * Bit field shared by all twelve attributes: bits 1 to 3 hold the is-set state of the three
     * int attributes, and bits 4 to 21 hold, in pairs, the value and then the is-set state of each
     * of the nine boolean attributes; Monday, for example, uses bit 4 for its value and bit 5 for
     * set. It starts at 0, so a new object reads every boolean as false and every attribute as
     * unset. Any new constant must take a bit no other constant uses.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getIndexingInterval() <em>Indexing Interval</em>}' attribute.
     * @see #getIndexingInterval()
     */
    protected static final int INDEXING_INTERVAL_EDEFAULT = 0;
    /**
     * The cached value of the '{@link #getIndexingInterval() <em>Indexing Interval</em>}' attribute.
     * @see #getIndexingInterval()
     */
    protected int indexingInterval = INDEXING_INTERVAL_EDEFAULT;
    /**
     * This is true if the Indexing Interval attribute has been set.
     */
    protected static final int INDEXING_INTERVAL_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getIndexRequestHour() <em>Index Request Hour</em>}' attribute.
     * @see #getIndexRequestHour()
     */
    protected static final int INDEX_REQUEST_HOUR_EDEFAULT = 0;
    /**
     * The cached value of the '{@link #getIndexRequestHour() <em>Index Request Hour</em>}' attribute.
     * @see #getIndexRequestHour()
     */
    protected int indexRequestHour = INDEX_REQUEST_HOUR_EDEFAULT;
    /**
     * This is true if the Index Request Hour attribute has been set.
     */
    protected static final int INDEX_REQUEST_HOUR_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getIndexRequestMinute() <em>Index Request Minute</em>}' attribute.
     * @see #getIndexRequestMinute()
     */
    protected static final int INDEX_REQUEST_MINUTE_EDEFAULT = 0;
    /**
     * The cached value of the '{@link #getIndexRequestMinute() <em>Index Request Minute</em>}' attribute.
     * @see #getIndexRequestMinute()
     */
    protected int indexRequestMinute = INDEX_REQUEST_MINUTE_EDEFAULT;
    /**
     * This is true if the Index Request Minute attribute has been set.
     */
    protected static final int INDEX_REQUEST_MINUTE_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #isIndexRequestOnMonday() <em>Index Request On Monday</em>}' attribute.
     * @see #isIndexRequestOnMonday()
     */
    protected static final boolean INDEX_REQUEST_ON_MONDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnMonday() <em>Index Request On Monday</em>}' attribute.
     * @see #isIndexRequestOnMonday()
     */
    protected static final int INDEX_REQUEST_ON_MONDAY_EFLAG = 1 << 4;

    /**
     * This is true if the Index Request On Monday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_MONDAY_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #isIndexRequestOnTuesday() <em>Index Request On Tuesday</em>}' attribute.
     * @see #isIndexRequestOnTuesday()
     */
    protected static final boolean INDEX_REQUEST_ON_TUESDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnTuesday() <em>Index Request On Tuesday</em>}' attribute.
     * @see #isIndexRequestOnTuesday()
     */
    protected static final int INDEX_REQUEST_ON_TUESDAY_EFLAG = 1 << 6;

    /**
     * This is true if the Index Request On Tuesday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_TUESDAY_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #isIndexRequestOnWednesday() <em>Index Request On Wednesday</em>}' attribute.
     * @see #isIndexRequestOnWednesday()
     */
    protected static final boolean INDEX_REQUEST_ON_WEDNESDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnWednesday() <em>Index Request On Wednesday</em>}' attribute.
     * @see #isIndexRequestOnWednesday()
     */
    protected static final int INDEX_REQUEST_ON_WEDNESDAY_EFLAG = 1 << 8;

    /**
     * This is true if the Index Request On Wednesday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #isIndexRequestOnThursday() <em>Index Request On Thursday</em>}' attribute.
     * @see #isIndexRequestOnThursday()
     */
    protected static final boolean INDEX_REQUEST_ON_THURSDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnThursday() <em>Index Request On Thursday</em>}' attribute.
     * @see #isIndexRequestOnThursday()
     */
    protected static final int INDEX_REQUEST_ON_THURSDAY_EFLAG = 1 << 10;

    /**
     * This is true if the Index Request On Thursday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_THURSDAY_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #isIndexRequestOnFriday() <em>Index Request On Friday</em>}' attribute.
     * @see #isIndexRequestOnFriday()
     */
    protected static final boolean INDEX_REQUEST_ON_FRIDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnFriday() <em>Index Request On Friday</em>}' attribute.
     * @see #isIndexRequestOnFriday()
     */
    protected static final int INDEX_REQUEST_ON_FRIDAY_EFLAG = 1 << 12;

    /**
     * This is true if the Index Request On Friday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_FRIDAY_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #isIndexRequestOnSaturday() <em>Index Request On Saturday</em>}' attribute.
     * @see #isIndexRequestOnSaturday()
     */
    protected static final boolean INDEX_REQUEST_ON_SATURDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnSaturday() <em>Index Request On Saturday</em>}' attribute.
     * @see #isIndexRequestOnSaturday()
     */
    protected static final int INDEX_REQUEST_ON_SATURDAY_EFLAG = 1 << 14;

    /**
     * This is true if the Index Request On Saturday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_SATURDAY_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #isIndexRequestOnSunday() <em>Index Request On Sunday</em>}' attribute.
     * @see #isIndexRequestOnSunday()
     */
    protected static final boolean INDEX_REQUEST_ON_SUNDAY_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIndexRequestOnSunday() <em>Index Request On Sunday</em>}' attribute.
     * @see #isIndexRequestOnSunday()
     */
    protected static final int INDEX_REQUEST_ON_SUNDAY_EFLAG = 1 << 16;

    /**
     * This is true if the Index Request On Sunday attribute has been set.
     */
    protected static final int INDEX_REQUEST_ON_SUNDAY_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #isScheduleEnabled() <em>Schedule Enabled</em>}' attribute.
     * @see #isScheduleEnabled()
     */
    protected static final boolean SCHEDULE_ENABLED_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isScheduleEnabled() <em>Schedule Enabled</em>}' attribute.
     * @see #isScheduleEnabled()
     */
    protected static final int SCHEDULE_ENABLED_EFLAG = 1 << 18;

    /**
     * This is true if the Schedule Enabled attribute has been set.
     */
    protected static final int SCHEDULE_ENABLED_ESETFLAG = 1 << 19;

    /**
     * The default value of the '{@link #isInexingOnSourceChange() <em>Indexing On Source Change</em>}' attribute.
     * @see #isInexingOnSourceChange()
     */
    protected static final boolean INEXING_ON_SOURCE_CHANGE_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isInexingOnSourceChange() <em>Indexing On Source Change</em>}' attribute.
     * @see #isInexingOnSourceChange()
     */
    protected static final int INEXING_ON_SOURCE_CHANGE_EFLAG = 1 << 20;

    /**
     * This is true if the Indexing On Source Change attribute has been set.
     */
    protected static final int INEXING_ON_SOURCE_CHANGE_ESETFLAG = 1 << 21;

    /**
     * Shift between this class's feature IDs and the local numbers 1 to 12 used in every switch
     * below: it is the feature ID of the indexing interval minus one, so that attribute maps to 1.
     * For example, if the interval had feature ID 5, the correction would be 4 and feature ID 6
     * would map to case 2, the request hour. The switches rely on the twelve attributes having
     * consecutive feature IDs in the order the cases list them.
     */
    private static final int EOFFSET_CORRECTION = AdminPackage.Literals.INDEXING_SCHEDULE
            .getFeatureID(AdminPackage.Literals.INDEXING_SCHEDULE__INDEXING_INTERVAL) -
            1;

    /**
     * Leaves every attribute unset and at its default: the int fields at 0 and ALL_FLAGS at 0,
     * which reads every boolean as false.
     */
    protected IndexingScheduleImpl() {
        super();
    }

    /**
     * Gives EMF the metaclass of this object; the feature IDs handled by the reflective methods
     * below are the IDs that this EClass assigns.
     */
    protected EClass eStaticClass() {
        return AdminPackage.Literals.INDEXING_SCHEDULE;
    }

    /**
     * Returns the stored value whether or not it was set; an unset interval reads as 0, so a
     * caller that must tell the two apart asks isSetIndexingInterval.
     */
    public int getIndexingInterval() {
        return indexingInterval;
    }

    /**
     * Stores the value with no range check, marks the attribute set and, only when
     * eNotificationRequired is true, sends a SET notification for local feature 1 with the old and
     * new values. The old is-set state is read before the flag is turned on, so the last argument
     * reports whether this call moved the attribute from unset to set; reading it after would
     * always see it set. Setting 0 on a new object still marks the attribute set.
     */
    public void setIndexingInterval(int newIndexingInterval) {
        int oldIndexingInterval = indexingInterval;
        indexingInterval = newIndexingInterval;
        boolean oldIndexingIntervalESet = (ALL_FLAGS & INDEXING_INTERVAL_ESETFLAG) != 0;

        ALL_FLAGS |= INDEXING_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldIndexingInterval, indexingInterval, !oldIndexingIntervalESet));
    }

    /**
     * Captures the old value and set state first, then resets the interval to 0 and clears its set
     * bit. The UNSET notification's last argument is the old set state, so it reports a change
     * only if the attribute had been set.
     */
    public void unsetIndexingInterval() {
        int oldIndexingInterval = indexingInterval;
        boolean oldIndexingIntervalESet = (ALL_FLAGS & INDEXING_INTERVAL_ESETFLAG) != 0;

        indexingInterval = INDEXING_INTERVAL_EDEFAULT;
        ALL_FLAGS &= ~INDEXING_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldIndexingInterval, INDEXING_INTERVAL_EDEFAULT, oldIndexingIntervalESet));
    }

    /**
     * Looks only at the set bit, not at the value, so an interval explicitly set to 0 answers
     * true.
     */
    public boolean isSetIndexingInterval() {
        if ((ALL_FLAGS & INDEXING_INTERVAL_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The hour as stored; setIndexRequestHourLocalTime stores a GMT hour here, while this getter
     * and its setter pass the value through unchanged.
     */
    public int getIndexRequestHour() {
        return indexRequestHour;
    }

    /**
     * Same steps as setIndexingInterval for local feature 2, using set bit 2. Any int is accepted
     * here, but getIndexRequestHourLocalTime throws IllegalArgumentException for a stored value
     * outside 0 to 23.
     */
    public void setIndexRequestHour(int newIndexRequestHour) {
        int oldIndexRequestHour = indexRequestHour;
        indexRequestHour = newIndexRequestHour;
        boolean oldIndexRequestHourESet = (ALL_FLAGS & INDEX_REQUEST_HOUR_ESETFLAG) != 0;

        ALL_FLAGS |= INDEX_REQUEST_HOUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldIndexRequestHour, indexRequestHour, !oldIndexRequestHourESet));
    }

    /**
     * Puts the hour back to 0 and clears set bit 2; afterwards getIndexRequestHourLocalTime
     * converts 0 GMT rather than reporting anything unset.
     */
    public void unsetIndexRequestHour() {
        int oldIndexRequestHour = indexRequestHour;
        boolean oldIndexRequestHourESet = (ALL_FLAGS & INDEX_REQUEST_HOUR_ESETFLAG) != 0;

        indexRequestHour = INDEX_REQUEST_HOUR_EDEFAULT;
        ALL_FLAGS &= ~INDEX_REQUEST_HOUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldIndexRequestHour, INDEX_REQUEST_HOUR_EDEFAULT, oldIndexRequestHourESet));
    }

    /**
     * True only while set bit 2 is on.
     */
    public boolean isSetIndexRequestHour() {
        if ((ALL_FLAGS & INDEX_REQUEST_HOUR_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The minute is stored and returned as given; no time-zone conversion applies to it in this
     * class.
     */
    public int getIndexRequestMinute() {
        return indexRequestMinute;
    }

    /**
     * Same steps as the other int setters for local feature 3 and set bit 3; no check against a 0
     * to 59 range.
     */
    public void setIndexRequestMinute(int newIndexRequestMinute) {
        int oldIndexRequestMinute = indexRequestMinute;
        indexRequestMinute = newIndexRequestMinute;
        boolean oldIndexRequestMinuteESet = (ALL_FLAGS & INDEX_REQUEST_MINUTE_ESETFLAG) != 0;

        ALL_FLAGS |= INDEX_REQUEST_MINUTE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldIndexRequestMinute, indexRequestMinute, !oldIndexRequestMinuteESet));
    }

    /**
     * Resets the minute to 0 and clears set bit 3, reporting the old value and old set state.
     */
    public void unsetIndexRequestMinute() {
        int oldIndexRequestMinute = indexRequestMinute;
        boolean oldIndexRequestMinuteESet = (ALL_FLAGS & INDEX_REQUEST_MINUTE_ESETFLAG) != 0;

        indexRequestMinute = INDEX_REQUEST_MINUTE_EDEFAULT;
        ALL_FLAGS &= ~INDEX_REQUEST_MINUTE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldIndexRequestMinute, INDEX_REQUEST_MINUTE_EDEFAULT, oldIndexRequestMinuteESet));
    }

    /**
     * True only while set bit 3 is on.
     */
    public boolean isSetIndexRequestMinute() {
        if ((ALL_FLAGS & INDEX_REQUEST_MINUTE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Boolean values have no field of their own: the value is the EFLAG bit in ALL_FLAGS, here bit
     * 4.
     */
    public boolean isIndexRequestOnMonday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Reads the old value before writing bit 4, then reads and sets the set bit 5, so the
     * notification for local feature 4 carries the previous value and whether the attribute was
     * unset before. The new value passed on is the argument itself, which matches the bit just
     * written from it. Setting the same value again still marks the attribute set and still
     * notifies.
     */
    public void setIndexRequestOnMonday(boolean newIndexRequestOnMonday) {
        boolean oldIndexRequestOnMonday = (ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_EFLAG) != 0;
        if (newIndexRequestOnMonday)
            ALL_FLAGS |= INDEX_REQUEST_ON_MONDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_MONDAY_EFLAG;

        boolean oldIndexRequestOnMondayESet = (ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_MONDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldIndexRequestOnMonday, newIndexRequestOnMonday, !oldIndexRequestOnMondayESet));
    }

    /**
     * Clears both bit 4 and bit 5; clearing the value bit restores
     * INDEX_REQUEST_ON_MONDAY_EDEFAULT, which is false. Old value and set state are read first so
     * the UNSET notification can report them.
     */
    public void unsetIndexRequestOnMonday() {
        boolean oldIndexRequestOnMonday = (ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_EFLAG) != 0;
        boolean oldIndexRequestOnMondayESet = (ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_MONDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_MONDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldIndexRequestOnMonday, INDEX_REQUEST_ON_MONDAY_EDEFAULT, oldIndexRequestOnMondayESet));
    }

    /**
     * Reads set bit 5 only.
     */
    public boolean isSetIndexRequestOnMonday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 6.
     */
    public boolean isIndexRequestOnTuesday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 6, set bit 7 and local feature 5.
     */
    public void setIndexRequestOnTuesday(boolean newIndexRequestOnTuesday) {
        boolean oldIndexRequestOnTuesday = (ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_EFLAG) != 0;
        if (newIndexRequestOnTuesday)
            ALL_FLAGS |= INDEX_REQUEST_ON_TUESDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_TUESDAY_EFLAG;

        boolean oldIndexRequestOnTuesdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_TUESDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldIndexRequestOnTuesday, newIndexRequestOnTuesday, !oldIndexRequestOnTuesdayESet));
    }

    /**
     * Clears bits 6 and 7 after capturing them for the UNSET notification on local feature 5.
     */
    public void unsetIndexRequestOnTuesday() {
        boolean oldIndexRequestOnTuesday = (ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_EFLAG) != 0;
        boolean oldIndexRequestOnTuesdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_TUESDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_TUESDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldIndexRequestOnTuesday, INDEX_REQUEST_ON_TUESDAY_EDEFAULT, oldIndexRequestOnTuesdayESet));
    }

    /**
     * Reads set bit 7 only.
     */
    public boolean isSetIndexRequestOnTuesday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 8.
     */
    public boolean isIndexRequestOnWednesday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 8, set bit 9 and local feature 6.
     */
    public void setIndexRequestOnWednesday(boolean newIndexRequestOnWednesday) {
        boolean oldIndexRequestOnWednesday = (ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_EFLAG) != 0;
        if (newIndexRequestOnWednesday)
            ALL_FLAGS |= INDEX_REQUEST_ON_WEDNESDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_WEDNESDAY_EFLAG;

        boolean oldIndexRequestOnWednesdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldIndexRequestOnWednesday, newIndexRequestOnWednesday, !oldIndexRequestOnWednesdayESet));
    }

    /**
     * Clears bits 8 and 9 after capturing them for the UNSET notification on local feature 6.
     */
    public void unsetIndexRequestOnWednesday() {
        boolean oldIndexRequestOnWednesday = (ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_EFLAG) != 0;
        boolean oldIndexRequestOnWednesdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_WEDNESDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldIndexRequestOnWednesday, INDEX_REQUEST_ON_WEDNESDAY_EDEFAULT, oldIndexRequestOnWednesdayESet));
    }

    /**
     * Reads set bit 9 only.
     */
    public boolean isSetIndexRequestOnWednesday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 10.
     */
    public boolean isIndexRequestOnThursday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 10, set bit 11 and local feature 7.
     */
    public void setIndexRequestOnThursday(boolean newIndexRequestOnThursday) {
        boolean oldIndexRequestOnThursday = (ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_EFLAG) != 0;
        if (newIndexRequestOnThursday)
            ALL_FLAGS |= INDEX_REQUEST_ON_THURSDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_THURSDAY_EFLAG;

        boolean oldIndexRequestOnThursdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_THURSDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldIndexRequestOnThursday, newIndexRequestOnThursday, !oldIndexRequestOnThursdayESet));
    }

    /**
     * Clears bits 10 and 11 after capturing them for the UNSET notification on local feature 7.
     */
    public void unsetIndexRequestOnThursday() {
        boolean oldIndexRequestOnThursday = (ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_EFLAG) != 0;
        boolean oldIndexRequestOnThursdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_THURSDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_THURSDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldIndexRequestOnThursday, INDEX_REQUEST_ON_THURSDAY_EDEFAULT, oldIndexRequestOnThursdayESet));
    }

    /**
     * Reads set bit 11 only.
     */
    public boolean isSetIndexRequestOnThursday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 12.
     */
    public boolean isIndexRequestOnFriday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 12, set bit 13 and local feature 8.
     */
    public void setIndexRequestOnFriday(boolean newIndexRequestOnFriday) {
        boolean oldIndexRequestOnFriday = (ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_EFLAG) != 0;
        if (newIndexRequestOnFriday)
            ALL_FLAGS |= INDEX_REQUEST_ON_FRIDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_FRIDAY_EFLAG;

        boolean oldIndexRequestOnFridayESet = (ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_FRIDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldIndexRequestOnFriday, newIndexRequestOnFriday, !oldIndexRequestOnFridayESet));
    }

    /**
     * Clears bits 12 and 13 after capturing them for the UNSET notification on local feature 8.
     */
    public void unsetIndexRequestOnFriday() {
        boolean oldIndexRequestOnFriday = (ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_EFLAG) != 0;
        boolean oldIndexRequestOnFridayESet = (ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_FRIDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_FRIDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldIndexRequestOnFriday, INDEX_REQUEST_ON_FRIDAY_EDEFAULT, oldIndexRequestOnFridayESet));
    }

    /**
     * Reads set bit 13 only.
     */
    public boolean isSetIndexRequestOnFriday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 14.
     */
    public boolean isIndexRequestOnSaturday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 14, set bit 15 and local feature 9.
     */
    public void setIndexRequestOnSaturday(boolean newIndexRequestOnSaturday) {
        boolean oldIndexRequestOnSaturday = (ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_EFLAG) != 0;
        if (newIndexRequestOnSaturday)
            ALL_FLAGS |= INDEX_REQUEST_ON_SATURDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_SATURDAY_EFLAG;

        boolean oldIndexRequestOnSaturdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_SATURDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldIndexRequestOnSaturday, newIndexRequestOnSaturday, !oldIndexRequestOnSaturdayESet));
    }

    /**
     * Clears bits 14 and 15 after capturing them for the UNSET notification on local feature 9.
     */
    public void unsetIndexRequestOnSaturday() {
        boolean oldIndexRequestOnSaturday = (ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_EFLAG) != 0;
        boolean oldIndexRequestOnSaturdayESet = (ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_SATURDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_SATURDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldIndexRequestOnSaturday, INDEX_REQUEST_ON_SATURDAY_EDEFAULT, oldIndexRequestOnSaturdayESet));
    }

    /**
     * Reads set bit 15 only.
     */
    public boolean isSetIndexRequestOnSaturday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 16.
     */
    public boolean isIndexRequestOnSunday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the Monday setter, with value bit 16, set bit 17 and local feature 10.
     */
    public void setIndexRequestOnSunday(boolean newIndexRequestOnSunday) {
        boolean oldIndexRequestOnSunday = (ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_EFLAG) != 0;
        if (newIndexRequestOnSunday)
            ALL_FLAGS |= INDEX_REQUEST_ON_SUNDAY_EFLAG;
        else
            ALL_FLAGS &= ~INDEX_REQUEST_ON_SUNDAY_EFLAG;

        boolean oldIndexRequestOnSundayESet = (ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_ESETFLAG) != 0;
        ALL_FLAGS |= INDEX_REQUEST_ON_SUNDAY_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldIndexRequestOnSunday, newIndexRequestOnSunday, !oldIndexRequestOnSundayESet));
    }

    /**
     * Clears bits 16 and 17 after capturing them for the UNSET notification on local feature 10.
     */
    public void unsetIndexRequestOnSunday() {
        boolean oldIndexRequestOnSunday = (ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_EFLAG) != 0;
        boolean oldIndexRequestOnSundayESet = (ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_ESETFLAG) != 0;

        ALL_FLAGS &= ~INDEX_REQUEST_ON_SUNDAY_EFLAG;
        ALL_FLAGS &= ~INDEX_REQUEST_ON_SUNDAY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldIndexRequestOnSunday, INDEX_REQUEST_ON_SUNDAY_EDEFAULT, oldIndexRequestOnSundayESet));
    }

    /**
     * Reads set bit 17 only.
     */
    public boolean isSetIndexRequestOnSunday() {
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 18; a new or unset object reads false.
     */
    public boolean isScheduleEnabled() {
        if ((ALL_FLAGS & SCHEDULE_ENABLED_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the weekday setters, with value bit 18, set bit 19 and local feature 11.
     */
    public void setScheduleEnabled(boolean newScheduleEnabled) {
        boolean oldScheduleEnabled = (ALL_FLAGS & SCHEDULE_ENABLED_EFLAG) != 0;
        if (newScheduleEnabled)
            ALL_FLAGS |= SCHEDULE_ENABLED_EFLAG;
        else
            ALL_FLAGS &= ~SCHEDULE_ENABLED_EFLAG;

        boolean oldScheduleEnabledESet = (ALL_FLAGS & SCHEDULE_ENABLED_ESETFLAG) != 0;
        ALL_FLAGS |= SCHEDULE_ENABLED_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldScheduleEnabled, newScheduleEnabled, !oldScheduleEnabledESet));
    }

    /**
     * Clears bits 18 and 19, restoring SCHEDULE_ENABLED_EDEFAULT, after capturing both for the
     * UNSET notification on local feature 11.
     */
    public void unsetScheduleEnabled() {
        boolean oldScheduleEnabled = (ALL_FLAGS & SCHEDULE_ENABLED_EFLAG) != 0;
        boolean oldScheduleEnabledESet = (ALL_FLAGS & SCHEDULE_ENABLED_ESETFLAG) != 0;

        ALL_FLAGS &= ~SCHEDULE_ENABLED_EFLAG;
        ALL_FLAGS &= ~SCHEDULE_ENABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldScheduleEnabled, SCHEDULE_ENABLED_EDEFAULT, oldScheduleEnabledESet));
    }

    /**
     * Reads set bit 19 only.
     */
    public boolean isSetScheduleEnabled() {
        if ((ALL_FLAGS & SCHEDULE_ENABLED_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Value bit 20, the highest value bit in use.
     */
    public boolean isInexingOnSourceChange() {
        if ((ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same order as the weekday setters, with value bit 20, set bit 21 and local feature 12, the
     * last attribute in every switch.
     */
    public void setInexingOnSourceChange(boolean newInexingOnSourceChange) {
        boolean oldInexingOnSourceChange = (ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_EFLAG) != 0;
        if (newInexingOnSourceChange)
            ALL_FLAGS |= INEXING_ON_SOURCE_CHANGE_EFLAG;
        else
            ALL_FLAGS &= ~INEXING_ON_SOURCE_CHANGE_EFLAG;

        boolean oldInexingOnSourceChangeESet = (ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_ESETFLAG) != 0;
        ALL_FLAGS |= INEXING_ON_SOURCE_CHANGE_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, oldInexingOnSourceChange, newInexingOnSourceChange,
                    !oldInexingOnSourceChangeESet));
    }

    /**
     * Clears bits 20 and 21 after capturing them for the UNSET notification on local feature 12.
     */
    public void unsetInexingOnSourceChange() {
        boolean oldInexingOnSourceChange = (ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_EFLAG) != 0;
        boolean oldInexingOnSourceChangeESet = (ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_ESETFLAG) != 0;

        ALL_FLAGS &= ~INEXING_ON_SOURCE_CHANGE_EFLAG;
        ALL_FLAGS &= ~INEXING_ON_SOURCE_CHANGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, oldInexingOnSourceChange, INEXING_ON_SOURCE_CHANGE_EDEFAULT, oldInexingOnSourceChangeESet));
    }

    /**
     * Reads set bit 21 only.
     */
    public boolean isSetInexingOnSourceChange() {
        if ((ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Subtracts EOFFSET_CORRECTION and dispatches local numbers 1 to 12 to the typed getters;
     * resolve and coreType are only used by the superclass fallback. The int attributes come back
     * as a new Integer on each call and the booleans as the shared Boolean constants, so callers
     * comparing results must use equals rather than ==.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Adding an attribute means adding a matching case here, in eSet, eUnset, eIsSet and
        // eDerivedStructuralFeatureID, with the same local number in each.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return new Integer(getIndexingInterval());
        case 2:
            return new Integer(getIndexRequestHour());
        case 3:
            return new Integer(getIndexRequestMinute());
        case 4:
            return isIndexRequestOnMonday() ? Boolean.TRUE : Boolean.FALSE;
        case 5:
            return isIndexRequestOnTuesday() ? Boolean.TRUE : Boolean.FALSE;
        case 6:
            return isIndexRequestOnWednesday() ? Boolean.TRUE : Boolean.FALSE;
        case 7:
            return isIndexRequestOnThursday() ? Boolean.TRUE : Boolean.FALSE;
        case 8:
            return isIndexRequestOnFriday() ? Boolean.TRUE : Boolean.FALSE;
        case 9:
            return isIndexRequestOnSaturday() ? Boolean.TRUE : Boolean.FALSE;
        case 10:
            return isIndexRequestOnSunday() ? Boolean.TRUE : Boolean.FALSE;
        case 11:
            return isScheduleEnabled() ? Boolean.TRUE : Boolean.FALSE;
        case 12:
            return isInexingOnSourceChange() ? Boolean.TRUE : Boolean.FALSE;
        }
        // Any ID outside 1 to 12 after the shift, including features this class inherits, is
        // answered by HelperImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Unboxes newValue with a cast chosen by the local number: Integer for 1 to 3, Boolean for 4
     * to 12. A value of the other type throws ClassCastException and null throws
     * NullPointerException before any state changes. Each case returns, so only IDs this class
     * does not handle reach the superclass.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setIndexingInterval(((Integer) newValue).intValue());
            return;
        case 2:
            setIndexRequestHour(((Integer) newValue).intValue());
            return;
        case 3:
            setIndexRequestMinute(((Integer) newValue).intValue());
            return;
        case 4:
            setIndexRequestOnMonday(((Boolean) newValue).booleanValue());
            return;
        case 5:
            setIndexRequestOnTuesday(((Boolean) newValue).booleanValue());
            return;
        case 6:
            setIndexRequestOnWednesday(((Boolean) newValue).booleanValue());
            return;
        case 7:
            setIndexRequestOnThursday(((Boolean) newValue).booleanValue());
            return;
        case 8:
            setIndexRequestOnFriday(((Boolean) newValue).booleanValue());
            return;
        case 9:
            setIndexRequestOnSaturday(((Boolean) newValue).booleanValue());
            return;
        case 10:
            setIndexRequestOnSunday(((Boolean) newValue).booleanValue());
            return;
        case 11:
            setScheduleEnabled(((Boolean) newValue).booleanValue());
            return;
        case 12:
            setInexingOnSourceChange(((Boolean) newValue).booleanValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Routes to the typed unset methods, each of which restores the default, clears the set bit
     * and may notify; other IDs go to the superclass.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetIndexingInterval();
            return;
        case 2:
            unsetIndexRequestHour();
            return;
        case 3:
            unsetIndexRequestMinute();
            return;
        case 4:
            unsetIndexRequestOnMonday();
            return;
        case 5:
            unsetIndexRequestOnTuesday();
            return;
        case 6:
            unsetIndexRequestOnWednesday();
            return;
        case 7:
            unsetIndexRequestOnThursday();
            return;
        case 8:
            unsetIndexRequestOnFriday();
            return;
        case 9:
            unsetIndexRequestOnSaturday();
            return;
        case 10:
            unsetIndexRequestOnSunday();
            return;
        case 11:
            unsetScheduleEnabled();
            return;
        case 12:
            unsetInexingOnSourceChange();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits rather than comparing values with defaults, so an attribute
     * explicitly set to 0 or false reports true here and false after an unset.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetIndexingInterval();
        case 2:
            return isSetIndexRequestHour();
        case 3:
            return isSetIndexRequestMinute();
        case 4:
            return isSetIndexRequestOnMonday();
        case 5:
            return isSetIndexRequestOnTuesday();
        case 6:
            return isSetIndexRequestOnWednesday();
        case 7:
            return isSetIndexRequestOnThursday();
        case 8:
            return isSetIndexRequestOnFriday();
        case 9:
            return isSetIndexRequestOnSaturday();
        case 10:
            return isSetIndexRequestOnSunday();
        case 11:
            return isSetScheduleEnabled();
        case 12:
            return isSetInexingOnSourceChange();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID declared on an interface type to this class's own feature ID.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // IIndexingSchedule is answered with -1 for every ID, the EMF value for no matching
        // feature.
        if (baseClass == IIndexingSchedule.class) {
            return -1;
        }
        // For IndexingSchedule an ID whose local number is 1 to 12 comes back unchanged, since the
        // interface and this class number those features alike; for example 3 + EOFFSET_CORRECTION
        // returns 3 + EOFFSET_CORRECTION.
        if (baseClass == IndexingSchedule.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            case 3:
                return 3 + EOFFSET_CORRECTION;
            case 4:
                return 4 + EOFFSET_CORRECTION;
            case 5:
                return 5 + EOFFSET_CORRECTION;
            case 6:
                return 6 + EOFFSET_CORRECTION;
            case 7:
                return 7 + EOFFSET_CORRECTION;
            case 8:
                return 8 + EOFFSET_CORRECTION;
            case 9:
                return 9 + EOFFSET_CORRECTION;
            case 10:
                return 10 + EOFFSET_CORRECTION;
            case 11:
                return 11 + EOFFSET_CORRECTION;
            case 12:
                return 12 + EOFFSET_CORRECTION;
            // Any other ID on IndexingSchedule has no counterpart here.
            default:
                return -1;
            }
        }
        // Classes other than the two interfaces are left to HelperImpl.
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text. Otherwise the superclass text is followed by each
     * attribute in the order of its local number, written as <unset> when its set bit is clear; a
     * new object whose interval was set to 30 prints indexingInterval: 30 and <unset> for the
     * other eleven.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (indexingInterval: ");
        // The int attributes print their field only when the set bit is on.
        if ((ALL_FLAGS & INDEXING_INTERVAL_ESETFLAG) != 0)
            result.append(indexingInterval);
        else
            result.append("<unset>");
        result.append(", indexRequestHour: ");
        if ((ALL_FLAGS & INDEX_REQUEST_HOUR_ESETFLAG) != 0)
            result.append(indexRequestHour);
        else
            result.append("<unset>");
        result.append(", indexRequestMinute: ");
        if ((ALL_FLAGS & INDEX_REQUEST_MINUTE_ESETFLAG) != 0)
            result.append(indexRequestMinute);
        else
            result.append("<unset>");
        // The boolean attributes print their value bit as true or false, and only when their set
        // bit is on.
        result.append(", indexRequestOnMonday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_MONDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnTuesday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_TUESDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnWednesday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_WEDNESDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnThursday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_THURSDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnFriday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_FRIDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnSaturday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_SATURDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", indexRequestOnSunday: ");
        if ((ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INDEX_REQUEST_ON_SUNDAY_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", scheduleEnabled: ");
        if ((ALL_FLAGS & SCHEDULE_ENABLED_ESETFLAG) != 0)
            result.append((ALL_FLAGS & SCHEDULE_ENABLED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", inexingOnSourceChange: ");
        if ((ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_ESETFLAG) != 0)
            result.append((ALL_FLAGS & INEXING_ON_SOURCE_CHANGE_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
    /**
     * Reads the stored hour as GMT and shifts it by the raw offset of the JVM's default time zone,
     * so processes with different default zones get different hours from the same stored value.
     * Throws IllegalArgumentException if the stored hour lies outside 0 to 23.
     */
    public int getIndexRequestHourLocalTime() {
        return convertGmtToLocalHour(getIndexRequestHour(), TimeZone.getDefault());
    }
    
    /**
     * Converts a local hour in the default zone to GMT before storing it through
     * setIndexRequestHour, so the field holds a GMT hour and the usual SET notification fires. The
     * range check happens in the conversion, so an hour outside 0 to 23 throws before anything is
     * stored or notified.
     */
    public void setIndexRequestHourLocalTime(int hour) {
        int gmtHour = convertLocalHourToGmt(hour, TimeZone.getDefault());
        setIndexRequestHour(gmtHour);
    }

    /**
     * Subtracts the zone's whole-hour raw offset from a local hour and wraps the result into 0 to
     * 23. getRawOffset excludes daylight saving, so the result does not change between summer and
     * winter. Example with a raw offset of minus five hours: local 20 gives 20 - (-5) = 25, which
     * wraps to 1.
     */
    public int convertLocalHourToGmt( int localHour, TimeZone timeZone )
    {
        if( ( localHour < 0 ) || ( localHour > 23 ) )
        {
            throw new IllegalArgumentException( "Invalid hour \"{0}\" specified." ); //$NON-NLS-1$
        }
        // 1000 * 60 * 60 is the number of milliseconds per hour; integer division drops any
        // fraction toward zero, so an offset of +5:30 counts as 5 and -3:30 as -3.
        int localOffset = timeZone.getRawOffset() / ( 1000 * 60 * 60 );
        int gmt = localHour - localOffset;
        return getHourWithin24HourRange(gmt);
    }

    /**
     * Inverse of convertLocalHourToGmt, with the same range check and whole-hour offset, adding
     * the offset instead of subtracting it. Example with a raw offset of minus five hours: GMT 1
     * gives 1 + (-5) = -4, which wraps to 20 and round-trips the example above; with +9, GMT 20
     * gives 29, which wraps to 5.
     */
    public int convertGmtToLocalHour( int gmtHour, TimeZone timeZone )
    {
        if( gmtHour < 0 || gmtHour > 23 )
        {
            throw new IllegalArgumentException( "Invalid hour \"{0}\" specified." ); //$NON-NLS-1$
        }
        // Same truncating division as in convertLocalHourToGmt, so both directions use the same
        // whole-hour offset and a round trip returns the starting hour.
        int localOffset = timeZone.getRawOffset() / (1000 * 60 * 60);
        int localHour = gmtHour + localOffset;
        return getHourWithin24HourRange(localHour);
    }

    /**
     * Wraps an hour into 0 to 23: values above 23 take the remainder by 24 and negative values get
     * 24 added once. For a checked hour shifted by an offset of fewer than 24 whole hours, the
     * input lies between -23 and 46, where one step is enough: -4 becomes 20, 25 becomes 1 and 46
     * becomes 22.
     */
    private static int getHourWithin24HourRange( int hour )
    {
        if( hour > 23 )
        {
            return hour % 24;
        }
        else if( hour < 0 )
        {
            return hour + 24;
        }

        // Values already in 0 to 23 pass through unchanged.
        return hour;
    }

} //IndexingScheduleImpl
