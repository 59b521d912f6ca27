/*
 * Holds one contributor's availability record as an EMF object: six single-valued attributes and a
 * list of AllocationBucket references. Each attribute setter stores the value, turns on that
 * attribute's bit in ALL_FLAGS and, when listeners are attached, sends a change notification. Each
 * unset restores the null default and clears the bit, so an attribute explicitly set to null is
 * told apart from one never set. The reflective eGet, eSet, eUnset and eIsSet map feature numbers
 * 0 to 6 onto these accessors. The same numbers appear in the notifications and in the list's
 * constructor, so all of them must stay aligned when a feature is added or reordered.
 */
package com.ibm.team.tpt.internal.common.rest.dto.impl;

import com.ibm.team.tpt.internal.common.rest.dto.AllocationBucket;
import com.ibm.team.tpt.internal.common.rest.dto.ContributorAvailabilityDetails;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Contributor Availability Details</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getFinishDate <em>Finish Date</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getContributorItemId <em>Contributor Item Id</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getContributorUserId <em>Contributor User Id</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getContributorName <em>Contributor Name</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getContributorHandle <em>Contributor Handle</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getContributorPhotoURI <em>Contributor Photo URI</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.rest.dto.impl.ContributorAvailabilityDetailsImpl#getAllocationDetails <em>Allocation Details</em>}</li>
 * </ul>
 */
public class ContributorAvailabilityDetailsImpl extends EObjectImpl implements ContributorAvailabilityDetails {
    /**
     * Bit set recording which attributes have been explicitly set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getFinishDate() <em>Finish Date</em>}' attribute.
     * @see #getFinishDate()
     */
    protected static final Date FINISH_DATE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFinishDate() <em>Finish Date</em>}' attribute.
     * @see #getFinishDate()
     */
    protected Date finishDate = FINISH_DATE_EDEFAULT;

    /**
     * The flag representing whether the finishDate attribute has been set.
     */
    protected static final int FINISH_DATE_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getContributorItemId() <em>Contributor Item Id</em>}' attribute.
     * @see #getContributorItemId()
     */
    protected static final String CONTRIBUTOR_ITEM_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorItemId() <em>Contributor Item Id</em>}' attribute.
     * @see #getContributorItemId()
     */
    protected String contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;

    /**
     * The flag representing whether the contributorItemId attribute has been set.
     */
    protected static final int CONTRIBUTOR_ITEM_ID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getContributorUserId() <em>Contributor User Id</em>}' attribute.
     * @see #getContributorUserId()
     */
    protected static final String CONTRIBUTOR_USER_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorUserId() <em>Contributor User Id</em>}' attribute.
     * @see #getContributorUserId()
     */
    protected String contributorUserId = CONTRIBUTOR_USER_ID_EDEFAULT;

    /**
     * The flag representing whether the contributorUserId attribute has been set.
     */
    protected static final int CONTRIBUTOR_USER_ID_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getContributorName() <em>Contributor Name</em>}' attribute.
     * @see #getContributorName()
     */
    protected static final String CONTRIBUTOR_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorName() <em>Contributor Name</em>}' attribute.
     * @see #getContributorName()
     */
    protected String contributorName = CONTRIBUTOR_NAME_EDEFAULT;

    /**
     * The flag representing whether the contributorName attribute has been set.
     */
    protected static final int CONTRIBUTOR_NAME_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getContributorHandle() <em>Contributor Handle</em>}' attribute.
     * @see #getContributorHandle()
     */
    protected static final String CONTRIBUTOR_HANDLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorHandle() <em>Contributor Handle</em>}' attribute.
     * @see #getContributorHandle()
     */
    protected String contributorHandle = CONTRIBUTOR_HANDLE_EDEFAULT;

    /**
     * The flag representing whether the contributorHandle attribute has been set.
     */
    protected static final int CONTRIBUTOR_HANDLE_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getContributorPhotoURI() <em>Contributor Photo URI</em>}' attribute.
     * @see #getContributorPhotoURI()
     */
    protected static final String CONTRIBUTOR_PHOTO_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorPhotoURI() <em>Contributor Photo URI</em>}' attribute.
     * @see #getContributorPhotoURI()
     */
    protected String contributorPhotoURI = CONTRIBUTOR_PHOTO_URI_EDEFAULT;

    /**
     * The flag representing whether the contributorPhotoURI attribute has been set.
     */
    protected static final int CONTRIBUTOR_PHOTO_URI_ESETFLAG = 1 << 5;

    /**
     * The cached value of the '{@link #getAllocationDetails() <em>Allocation Details</em>}' reference list.
     * @see #getAllocationDetails()
     */
    protected EList allocationDetails;

    /**
     * All attributes start unset with null values, and the allocation list is not created until
     * first asked for. The shown factory builds instances through this protected constructor.
     */
    protected ContributorAvailabilityDetailsImpl() {
        super();
    }

    /**
     * Returns the RestPackage metaclass literal that EMF uses as this object's class when no other
     * class has been assigned.
     */
    protected EClass eStaticClass() {
        return RestPackage.Literals.CONTRIBUTOR_AVAILABILITY_DETAILS;
    }

    @Override
    public Date getFinishDate() {
        return finishDate;
    }

    @Override
    public void setFinishDate(Date newFinishDate) {
        // The previous value is kept so the notification can report both old and new values.
        Date oldFinishDate = finishDate;
        finishDate = newFinishDate;
        // The bit is read before it is turned on below, and the notification's last argument is
        // its negation. It is therefore true only for the first set after construction or after an
        // unset, telling listeners the set state changed.
        boolean oldFinishDateESet = (ALL_FLAGS & FINISH_DATE_ESETFLAG) != 0;
        // Setting null still turns the bit on. After setFinishDate(null), isSetFinishDate() is
        // true while getFinishDate() is null. From ALL_FLAGS 0 this step gives 1.
        ALL_FLAGS |= FINISH_DATE_ESETFLAG;
        // The notification object is built only when listeners need it, so plain setters allocate
        // nothing extra.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFinishDate, finishDate, !oldFinishDateESet));
    }

    @Override
    public void unsetFinishDate() {
        // Both the old value and the old set state are captured before the reset, because the next
        // two lines overwrite them.
        Date oldFinishDate = finishDate;
        boolean oldFinishDateESet = (ALL_FLAGS & FINISH_DATE_ESETFLAG) != 0;
        finishDate = FINISH_DATE_EDEFAULT;
        // Only this bit is cleared. If finishDate (1) and contributorName (8) were set, ALL_FLAGS
        // goes from 9 to 8 and the name stays set.
        ALL_FLAGS &= ~(FINISH_DATE_ESETFLAG);
        // The last argument is the old set state, so unsetting an attribute that was already unset
        // reports no change of set state.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFinishDate, FINISH_DATE_EDEFAULT, oldFinishDateESet));
    }

    /**
     * Answers from the bit alone, never from the value, so an explicit null counts as set.
     */
    @Override
    public boolean isSetFinishDate() {
        if ((ALL_FLAGS & FINISH_DATE_ESETFLAG) != 0) return true;
        else return false;
    }

    @Override
    public String getContributorItemId() {
        return contributorItemId;
    }

    /**
     * Follows the setFinishDate pattern with bit 1 << 1 (value 2) and feature number 1.
     */
    @Override
    public void setContributorItemId(String newContributorItemId) {
        String oldContributorItemId = contributorItemId;
        contributorItemId = newContributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldContributorItemId, contributorItemId, !oldContributorItemIdESet));
    }

    /**
     * Follows the unsetFinishDate pattern for bit 2 and feature number 1, leaving other bits
     * untouched.
     */
    @Override
    public void unsetContributorItemId() {
        String oldContributorItemId = contributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~(CONTRIBUTOR_ITEM_ID_ESETFLAG);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldContributorItemId, CONTRIBUTOR_ITEM_ID_EDEFAULT, oldContributorItemIdESet));
    }

    @Override
    public boolean isSetContributorItemId() {
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0) return true;
        else return false;
    }

    @Override
    public String getContributorUserId() {
        return contributorUserId;
    }

    /**
     * Follows the setFinishDate pattern with bit 1 << 2 (value 4) and feature number 2.
     */
    @Override
    public void setContributorUserId(String newContributorUserId) {
        String oldContributorUserId = contributorUserId;
        contributorUserId = newContributorUserId;
        boolean oldContributorUserIdESet = (ALL_FLAGS & CONTRIBUTOR_USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldContributorUserId, contributorUserId, !oldContributorUserIdESet));
    }

    /**
     * Follows the unsetFinishDate pattern for bit 4 and feature number 2.
     */
    @Override
    public void unsetContributorUserId() {
        String oldContributorUserId = contributorUserId;
        boolean oldContributorUserIdESet = (ALL_FLAGS & CONTRIBUTOR_USER_ID_ESETFLAG) != 0;
        contributorUserId = CONTRIBUTOR_USER_ID_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldContributorUserId, CONTRIBUTOR_USER_ID_EDEFAULT, oldContributorUserIdESet));
    }

    @Override
    public boolean isSetContributorUserId() {
        if ((ALL_FLAGS & CONTRIBUTOR_USER_ID_ESETFLAG) != 0) return true;
        else return false;
    }

    @Override
    public String getContributorName() {
        return contributorName;
    }

    /**
     * Follows the setFinishDate pattern with bit 1 << 3 (value 8) and feature number 3. From
     * ALL_FLAGS 1 it gives 9.
     */
    @Override
    public void setContributorName(String newContributorName) {
        String oldContributorName = contributorName;
        contributorName = newContributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldContributorName, contributorName, !oldContributorNameESet));
    }

    /**
     * Follows the unsetFinishDate pattern for bit 8 and feature number 3.
     */
    @Override
    public void unsetContributorName() {
        String oldContributorName = contributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        contributorName = CONTRIBUTOR_NAME_EDEFAULT;
        ALL_FLAGS &= ~(CONTRIBUTOR_NAME_ESETFLAG);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldContributorName, CONTRIBUTOR_NAME_EDEFAULT, oldContributorNameESet));
    }

    @Override
    public boolean isSetContributorName() {
        if ((ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0) return true;
        else return false;
    }

    @Override
    public String getContributorHandle() {
        return contributorHandle;
    }

    /**
     * Follows the setFinishDate pattern with bit 1 << 4 (value 16) and feature number 4.
     */
    @Override
    public void setContributorHandle(String newContributorHandle) {
        String oldContributorHandle = contributorHandle;
        contributorHandle = newContributorHandle;
        boolean oldContributorHandleESet = (ALL_FLAGS & CONTRIBUTOR_HANDLE_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_HANDLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldContributorHandle, contributorHandle, !oldContributorHandleESet));
    }

    /**
     * Follows the unsetFinishDate pattern for bit 16 and feature number 4.
     */
    @Override
    public void unsetContributorHandle() {
        String oldContributorHandle = contributorHandle;
        boolean oldContributorHandleESet = (ALL_FLAGS & CONTRIBUTOR_HANDLE_ESETFLAG) != 0;
        contributorHandle = CONTRIBUTOR_HANDLE_EDEFAULT;
        ALL_FLAGS &= ~(CONTRIBUTOR_HANDLE_ESETFLAG);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldContributorHandle, CONTRIBUTOR_HANDLE_EDEFAULT, oldContributorHandleESet));
    }

    @Override
    public boolean isSetContributorHandle() {
        if ((ALL_FLAGS & CONTRIBUTOR_HANDLE_ESETFLAG) != 0) return true;
        else return false;
    }

    @Override
    public String getContributorPhotoURI() {
        return contributorPhotoURI;
    }

    /**
     * Follows the setFinishDate pattern with bit 1 << 5 (value 32) and feature number 5. With all
     * six attributes set, ALL_FLAGS is 63.
     */
    @Override
    public void setContributorPhotoURI(String newContributorPhotoURI) {
        String oldContributorPhotoURI = contributorPhotoURI;
        contributorPhotoURI = newContributorPhotoURI;
        boolean oldContributorPhotoURIESet = (ALL_FLAGS & CONTRIBUTOR_PHOTO_URI_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_PHOTO_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldContributorPhotoURI, contributorPhotoURI, !oldContributorPhotoURIESet));
    }

    /**
     * Follows the unsetFinishDate pattern for bit 32 and feature number 5.
     */
    @Override
    public void unsetContributorPhotoURI() {
        String oldContributorPhotoURI = contributorPhotoURI;
        boolean oldContributorPhotoURIESet = (ALL_FLAGS & CONTRIBUTOR_PHOTO_URI_ESETFLAG) != 0;
        contributorPhotoURI = CONTRIBUTOR_PHOTO_URI_EDEFAULT;
        ALL_FLAGS &= ~(CONTRIBUTOR_PHOTO_URI_ESETFLAG);
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldContributorPhotoURI, CONTRIBUTOR_PHOTO_URI_EDEFAULT, oldContributorPhotoURIESet));
    }

    @Override
    public boolean isSetContributorPhotoURI() {
        if ((ALL_FLAGS & CONTRIBUTOR_PHOTO_URI_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * Creates the list on first call and returns the same object every time after, so callers edit
     * the stored list directly. The unsettable list keeps its own set state, so this feature has
     * no bit in ALL_FLAGS.
     */
    @Override
    public List getAllocationDetails() {
        if (allocationDetails == null) {
            // Feature number 6 and this owner are passed in so the list can tie its changes to
            // this object.
            allocationDetails = new EObjectResolvingEList.Unsettable(AllocationBucket.class, this, 6);
        }
        return allocationDetails;
    }

    @Override
    public void unsetAllocationDetails() {
        // When the list was never created there is nothing to unset. Skipping it avoids creating a
        // list just to empty it.
        if (allocationDetails != null) ((InternalEList.Unsettable)allocationDetails).unset();
    }

    @Override
    public boolean isSetAllocationDetails() {
        // Checks without forcing the list into existence; a list that was never created counts as
        // not set.
        if (allocationDetails != null) return ((InternalEList.Unsettable)allocationDetails).isSet();
        return false;
    }

    /**
     * For features 0 to 6, resolve and coreType are ignored and the getter answers. Case 6 creates
     * the allocation list if it does not exist yet.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getFinishDate();
            case 1:
                return getContributorItemId();
            case 2:
                return getContributorUserId();
            case 3:
                return getContributorName();
            case 4:
                return getContributorHandle();
            case 5:
                return getContributorPhotoURI();
            case 6:
                return getAllocationDetails();
        }
        // Any other feature number is handled by EObjectImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setFinishDate((Date)newValue);
                return;
            case 1:
                setContributorItemId((String)newValue);
                return;
            case 2:
                setContributorUserId((String)newValue);
                return;
            case 3:
                setContributorName((String)newValue);
                return;
            case 4:
                setContributorHandle((String)newValue);
                return;
            case 5:
                setContributorPhotoURI((String)newValue);
                return;
            case 6:
                // The existing list object is emptied and refilled rather than replaced, so anyone
                // holding the list from getAllocationDetails sees the new contents.
                getAllocationDetails().clear();
                getAllocationDetails().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case delegates to the matching unset method, so flags and notifications behave as in
     * direct calls.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetFinishDate();
                return;
            case 1:
                unsetContributorItemId();
                return;
            case 2:
                unsetContributorUserId();
                return;
            case 3:
                unsetContributorName();
                return;
            case 4:
                unsetContributorHandle();
                return;
            case 5:
                unsetContributorPhotoURI();
                return;
            case 6:
                unsetAllocationDetails();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits and the list's own state rather than by comparing values with
     * defaults, so an attribute explicitly set to null reports true.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetFinishDate();
            case 1:
                return isSetContributorItemId();
            case 2:
                return isSetContributorUserId();
            case 3:
                return isSetContributorName();
            case 4:
                return isSetContributorHandle();
            case 5:
                return isSetContributorPhotoURI();
            case 6:
                return isSetAllocationDetails();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass form, without attribute values.
        if (eIsProxy()) return super.toString();

        // The superclass text is followed by each attribute in feature order, for example "
        // (finishDate: <unset>, contributorItemId: null, ...)".
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (finishDate: ");
        // The flag is tested instead of the value, so an unset attribute prints "<unset>" and one
        // explicitly set to null prints "null".
        if ((ALL_FLAGS & FINISH_DATE_ESETFLAG) != 0) result.append(finishDate); else result.append("<unset>");
        result.append(", contributorItemId: ");
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0) result.append(contributorItemId); else result.append("<unset>");
        result.append(", contributorUserId: ");
        if ((ALL_FLAGS & CONTRIBUTOR_USER_ID_ESETFLAG) != 0) result.append(contributorUserId); else result.append("<unset>");
        result.append(", contributorName: ");
        if ((ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0) result.append(contributorName); else result.append("<unset>");
        result.append(", contributorHandle: ");
        if ((ALL_FLAGS & CONTRIBUTOR_HANDLE_ESETFLAG) != 0) result.append(contributorHandle); else result.append("<unset>");
        result.append(", contributorPhotoURI: ");
        if ((ALL_FLAGS & CONTRIBUTOR_PHOTO_URI_ESETFLAG) != 0) result.append(contributorPhotoURI); else result.append("<unset>");
        // The allocation list is not included in the text.
        result.append(')');
        return result.toString();
    }

}
