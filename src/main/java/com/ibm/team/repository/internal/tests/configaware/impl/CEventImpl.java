package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.configaware.CEvent;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Rating;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Implementation of CEvent. Name, Date and Event Id each record "has been set" in their own bit of
 * ALL_FLAGS, so an attribute explicitly set to null can be told apart from one never set. People
 * and Ratings keep that state inside their lists instead.
 */
public class CEventImpl extends HelperImpl implements CEvent
{
    /**
     * Bit flags recording which attributes have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Name</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Name</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set.
     */
    protected static final int NAME_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getDate() <em>Date</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Date</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getDate()
     */
    protected static final Date DATE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDate() <em>Date</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Date</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getDate()
     */
    protected Date date = DATE_EDEFAULT;

    /**
     * The flag representing whether the Date attribute has been set.
     */
    protected static final int DATE_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getEventId() <em>Event Id</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Event Id</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getEventId()
     */
    protected static final String EVENT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEventId() <em>Event Id</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Event Id</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getEventId()
     */
    protected String eventId = EVENT_ID_EDEFAULT;

    /**
     * The flag representing whether the Event Id attribute has been set.
     */
    protected static final int EVENT_ID_ESETFLAG = 1 << 3;

    /**
     * The cached value of the '{@link #getPeople() <em>People</em>}' attribute list.
     * <p>
     * If the meaning of the '<em>People</em>' attribute list isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getPeople()
     */
    protected EList<CPersonHandle> people;

    /**
     * The cached value of the '{@link #getRatings() <em>Ratings</em>}' containment reference list.
     * <p>
     * If the meaning of the '<em>Ratings</em>' containment reference list isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getRatings()
     */
    protected EList<Rating> ratings;

    // Shift between the local feature numbers used below and the package's feature IDs.
    private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CEVENT.getFeatureID(ConfigawarePackage.Literals.CEVENT__NAME) - 1;

    protected CEventImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return ConfigawarePackage.Literals.CEVENT;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        String oldName = name;
        name = newName;
        // The old flag is read before it is raised. The notification can then report a set-state
        // change only when the attribute was unset before this call.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        // Feature ID 1 + EOFFSET_CORRECTION is exactly the package ID of CEVENT__NAME, because the
        // correction was computed as that ID minus 1.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName()
    {
        String oldName = name;
        // This is read before the bit is cleared, so unsetting an attribute that was never set
        // reports no set-state change.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * This is true even after setName(null), because only unsetName clears the bit.
     */
    public boolean isSetName()
    {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date newDate)
    {
        Date oldDate = date;
        date = newDate;
        boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
        ALL_FLAGS |= DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldDate, date, !oldDateESet));
    }

    public void unsetDate()
    {
        Date oldDate = date;
        boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
        date = DATE_EDEFAULT;
        ALL_FLAGS &= ~DATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldDate, DATE_EDEFAULT, oldDateESet));
    }

    public boolean isSetDate()
    {
        if ((ALL_FLAGS & DATE_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String newEventId)
    {
        String oldEventId = eventId;
        eventId = newEventId;
        boolean oldEventIdESet = (ALL_FLAGS & EVENT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= EVENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldEventId, eventId, !oldEventIdESet));
    }

    public void unsetEventId()
    {
        String oldEventId = eventId;
        boolean oldEventIdESet = (ALL_FLAGS & EVENT_ID_ESETFLAG) != 0;
        eventId = EVENT_ID_EDEFAULT;
        ALL_FLAGS &= ~EVENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldEventId, EVENT_ID_EDEFAULT, oldEventIdESet));
    }

    public boolean isSetEventId()
    {
        if ((ALL_FLAGS & EVENT_ID_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public List<CPersonHandle> getPeople()
    {
        if (people == null)
        {
            // The list is created on first access. Its Unsettable form tracks its own set state,
            // which isSetPeople reads. As a resolving, non-containment list it only refers to the
            // handles and does not own them.
            people = new EObjectResolvingEList.Unsettable<CPersonHandle>(CPersonHandle.class, this, 4 + EOFFSET_CORRECTION);
        }
        return people;
    }

    public void unsetPeople()
    {
        // If the list was never created, nothing was ever set, so there is nothing to unset.
        if (people != null)
            ((InternalEList.Unsettable<?>) people).unset();
    }

    public boolean isSetPeople()
    {
        if (people != null && ((InternalEList.Unsettable<?>) people).isSet())
            return true;
        else
            return false;
    }

    public List<Rating> getRatings()
    {
        if (ratings == null)
        {
            // This is a containment list, so adding a Rating makes this event its container.
            ratings = new EObjectContainmentEList.Unsettable<Rating>(Rating.class, this, 5 + EOFFSET_CORRECTION);
        }
        return ratings;
    }

    public void unsetRatings()
    {
        if (ratings != null)
            ((InternalEList.Unsettable<?>) ratings).unset();
    }

    public boolean isSetRatings()
    {
        if (ratings != null && ((InternalEList.Unsettable<?>) ratings).isSet())
            return true;
        else
            return false;
    }

    /**
     * This is called when a contained Rating is detached from this event, for example when it
     * moves to another container. Ratings is the only containment feature here; all other IDs go
     * to the superclass.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
    {
        // Subtracting EOFFSET_CORRECTION turns the package feature ID back into the local numbers
        // 1 to 5. This relies on Date, Event Id, People and Ratings following Name consecutively
        // in the package's numbering. For example, if Name has package ID 7, the correction is 6
        // and Ratings is 11.
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 5:
                return ((InternalEList<?>) getRatings()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                return getName();
            case 2:
                return getDate();
            case 3:
                return getEventId();
            case 4:
                return getPeople();
            case 5:
                return getRatings();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                setName((String) newValue);
                return;
            case 2:
                setDate((Date) newValue);
                return;
            case 3:
                setEventId((String) newValue);
                return;
            case 4:
                // This replaces the whole contents. newValue must be a Collection of the right
                // element type. If it is this same live list, clear() empties it first and nothing
                // is added back.
                getPeople().clear();
                getPeople().addAll((Collection<? extends CPersonHandle>) newValue);
                return;
            case 5:
                // Clearing a containment list detaches every current Rating from this event before
                // the new ones are added.
                getRatings().clear();
                getRatings().addAll((Collection<? extends Rating>) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                unsetName();
                return;
            case 2:
                unsetDate();
                return;
            case 3:
                unsetEventId();
                return;
            case 4:
                unsetPeople();
                return;
            case 5:
                unsetRatings();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 1:
                return isSetName();
            case 2:
                return isSetDate();
            case 3:
                return isSetEventId();
            case 4:
                return isSetPeople();
            case 5:
                return isSetRatings();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        // CEvent features keep the same IDs in this class, and unknown CEvent IDs give -1. Other
        // base classes are resolved by the superclass.
        if (baseClass == CEvent.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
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
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString()
    {
        // A proxy has no loaded attribute values, so only the superclass text is shown.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // An unset attribute prints as "<unset>" rather than its null default. People and Ratings
        // are not printed.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", date: ");
        if ((ALL_FLAGS & DATE_ESETFLAG) != 0)
            result.append(date);
        else
            result.append("<unset>");
        result.append(", eventId: ");
        if ((ALL_FLAGS & EVENT_ID_ESETFLAG) != 0)
            result.append(eventId);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // CEventImpl
