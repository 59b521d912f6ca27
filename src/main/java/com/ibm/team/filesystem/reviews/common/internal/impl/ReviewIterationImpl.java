package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewIteration;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.sql.Timestamp;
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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Review Iteration</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getIterationSubmitTime <em>Iteration Submit Time</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getSubmitTimestamp <em>Submit Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getIterationDoneTime <em>Iteration Done Time</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getDoneTimestamp <em>Done Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getIterationNumber <em>Iteration Number</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#isActive <em>Active</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getSubmitComment <em>Submit Comment</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getChangeSets <em>Change Sets</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewIterationImpl#getReviewerRecords <em>Reviewer Records</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ReviewIterationImpl extends HelperImpl implements ReviewIteration {
	/**
     * Bit flags recording which attributes have been set, and the value
     * of the active attribute.
     * @generated
     */
    protected int ALL_FLAGS = 0;

	/**
     * The default value of the '{@link #getIterationSubmitTime() <em>Iteration Submit Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationSubmitTime()
     * @generated
     * @ordered
     */
	protected static final Date ITERATION_SUBMIT_TIME_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getIterationSubmitTime() <em>Iteration Submit Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationSubmitTime()
     * @generated
     * @ordered
     */
	protected Date iterationSubmitTime = ITERATION_SUBMIT_TIME_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getIterationSubmitTime() <em>Iteration Submit Time</em>}' attribute has been set.
     * @see #unsetIterationSubmitTime()
     * @see #isSetIterationSubmitTime()
     * @see #iterationSubmitTime
     * @generated
     * @ordered
     */
    protected static final int ITERATION_SUBMIT_TIME_ESETFLAG = 2;

	/**
     * The default value of the '{@link #getSubmitTimestamp() <em>Submit Timestamp</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubmitTimestamp()
     * @generated
     * @ordered
     */
	protected static final Timestamp SUBMIT_TIMESTAMP_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getSubmitTimestamp() <em>Submit Timestamp</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubmitTimestamp()
     * @generated
     * @ordered
     */
	protected Timestamp submitTimestamp = SUBMIT_TIMESTAMP_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getSubmitTimestamp() <em>Submit Timestamp</em>}' attribute has been set.
     * @see #unsetSubmitTimestamp()
     * @see #isSetSubmitTimestamp()
     * @see #submitTimestamp
     * @generated
     * @ordered
     */
    protected static final int SUBMIT_TIMESTAMP_ESETFLAG = 4;

	/**
     * The default value of the '{@link #getIterationDoneTime() <em>Iteration Done Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationDoneTime()
     * @generated
     * @ordered
     */
	protected static final Date ITERATION_DONE_TIME_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getIterationDoneTime() <em>Iteration Done Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationDoneTime()
     * @generated
     * @ordered
     */
	protected Date iterationDoneTime = ITERATION_DONE_TIME_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getIterationDoneTime() <em>Iteration Done Time</em>}' attribute has been set.
     * @see #unsetIterationDoneTime()
     * @see #isSetIterationDoneTime()
     * @see #iterationDoneTime
     * @generated
     * @ordered
     */
    protected static final int ITERATION_DONE_TIME_ESETFLAG = 8;

	/**
     * The default value of the '{@link #getDoneTimestamp() <em>Done Timestamp</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDoneTimestamp()
     * @generated
     * @ordered
     */
	protected static final Timestamp DONE_TIMESTAMP_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getDoneTimestamp() <em>Done Timestamp</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDoneTimestamp()
     * @generated
     * @ordered
     */
	protected Timestamp doneTimestamp = DONE_TIMESTAMP_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getDoneTimestamp() <em>Done Timestamp</em>}' attribute has been set.
     * @see #unsetDoneTimestamp()
     * @see #isSetDoneTimestamp()
     * @see #doneTimestamp
     * @generated
     * @ordered
     */
    protected static final int DONE_TIMESTAMP_ESETFLAG = 16;

	/**
     * The default value of the '{@link #getIterationNumber() <em>Iteration Number</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationNumber()
     * @generated
     * @ordered
     */
	protected static final int ITERATION_NUMBER_EDEFAULT = 0;

	/**
     * The cached value of the '{@link #getIterationNumber() <em>Iteration Number</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getIterationNumber()
     * @generated
     * @ordered
     */
	protected int iterationNumber = ITERATION_NUMBER_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getIterationNumber() <em>Iteration Number</em>}' attribute has been set.
     * @see #unsetIterationNumber()
     * @see #isSetIterationNumber()
     * @see #iterationNumber
     * @generated
     * @ordered
     */
    protected static final int ITERATION_NUMBER_ESETFLAG = 32;

	/**
     * The default value of the '{@link #isActive() <em>Active</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isActive()
     * @generated
     * @ordered
     */
	protected static final boolean ACTIVE_EDEFAULT = false;

	/**
     * The flag representing the value of the '{@link #isActive() <em>Active</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isActive()
     * @generated
     * @ordered
     */
	protected static final int ACTIVE_EFLAG = 1 << 6;

	/**
     * The flag used to record whether the '{@link #isActive() <em>Active</em>}' attribute has been set.
     * @see #unsetActive()
     * @see #isSetActive()
     * @see #isActive()
     * @see #setActive(boolean)
     * @generated
     * @ordered
     */
    protected static final int ACTIVE_ESETFLAG = 1 << 7;

	/**
     * The default value of the '{@link #getSubmitComment() <em>Submit Comment</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubmitComment()
     * @generated
     * @ordered
     */
	protected static final String SUBMIT_COMMENT_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getSubmitComment() <em>Submit Comment</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSubmitComment()
     * @generated
     * @ordered
     */
	protected String submitComment = SUBMIT_COMMENT_EDEFAULT;

	/**
     * The flag used to record whether the '{@link #getSubmitComment() <em>Submit Comment</em>}' attribute has been set.
     * @see #unsetSubmitComment()
     * @see #isSetSubmitComment()
     * @see #submitComment
     * @generated
     * @ordered
     */
    protected static final int SUBMIT_COMMENT_ESETFLAG = 1 << 8;

	/**
     * The cached value of the '{@link #getChangeSets() <em>Change Sets</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getChangeSets()
     * @generated
     * @ordered
     */
	protected EList changeSets;

	/**
     * The cached value of the '{@link #getReviewerRecords() <em>Reviewer Records</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReviewerRecords()
     * @generated
     * @ordered
     */
	protected EList reviewerRecords;

	/**
     * Offset between this class's feature IDs and the local feature
     * numbers used in the switches below.
     * @generated
     */
    private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.REVIEW_ITERATION.getFeatureID(ReviewsPackage.Literals.REVIEW_ITERATION__ITERATION_SUBMIT_TIME) - 1;

	protected ReviewIterationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.REVIEW_ITERATION;
	}

	public Date getIterationSubmitTime() {
		// Falls back to the submit timestamp when no iteration submit time is set
		if (iterationSubmitTime == null) {
			return getSubmitTime();	
		}
		return iterationSubmitTime;
	}

	public void setIterationSubmitTime(Date newIterationSubmitTime) {
		Date oldIterationSubmitTime = iterationSubmitTime;
		iterationSubmitTime = newIterationSubmitTime;
		boolean oldIterationSubmitTimeESet = (ALL_FLAGS & ITERATION_SUBMIT_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= ITERATION_SUBMIT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldIterationSubmitTime, iterationSubmitTime, !oldIterationSubmitTimeESet));
	}

	public void unsetIterationSubmitTime() {
		Date oldIterationSubmitTime = iterationSubmitTime;
		boolean oldIterationSubmitTimeESet = (ALL_FLAGS & ITERATION_SUBMIT_TIME_ESETFLAG) != 0;
		iterationSubmitTime = ITERATION_SUBMIT_TIME_EDEFAULT;
		ALL_FLAGS &= ~ITERATION_SUBMIT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldIterationSubmitTime, ITERATION_SUBMIT_TIME_EDEFAULT, oldIterationSubmitTimeESet));
	}

	public boolean isSetIterationSubmitTime() {
		if ((ALL_FLAGS & ITERATION_SUBMIT_TIME_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public Timestamp getSubmitTimestamp() {
		return submitTimestamp;
	}

	public Timestamp getSubmitTime() {
		if (submitTimestamp != null) {
			return getSubmitTimestamp();
		}
		
		if (iterationSubmitTime != null) {
			return new Timestamp(iterationSubmitTime.getTime());
		}
		
		return null;
	}

	public void setSubmitTimestamp(Timestamp newSubmitTimestamp) {
		Timestamp oldSubmitTimestamp = submitTimestamp;
		submitTimestamp = newSubmitTimestamp;
		boolean oldSubmitTimestampESet = (ALL_FLAGS & SUBMIT_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= SUBMIT_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldSubmitTimestamp, submitTimestamp, !oldSubmitTimestampESet));
	}

	public void setSubmitTime(Timestamp timestamp) {
		setSubmitTimestamp(timestamp);
	}

	public void unsetSubmitTimestamp() {
		Timestamp oldSubmitTimestamp = submitTimestamp;
		boolean oldSubmitTimestampESet = (ALL_FLAGS & SUBMIT_TIMESTAMP_ESETFLAG) != 0;
		submitTimestamp = SUBMIT_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~SUBMIT_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldSubmitTimestamp, SUBMIT_TIMESTAMP_EDEFAULT, oldSubmitTimestampESet));
	}

	public boolean isSetSubmitTimestamp() {
		if ((ALL_FLAGS & SUBMIT_TIMESTAMP_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public Date getIterationDoneTime() {
		// Falls back to the done timestamp when no iteration done time is set
		if (iterationDoneTime == null) {
			return getDoneTime();
		}
		return iterationDoneTime;
	}

	public void setIterationDoneTime(Date newIterationDoneTime) {
		Date oldIterationDoneTime = iterationDoneTime;
		iterationDoneTime = newIterationDoneTime;
		boolean oldIterationDoneTimeESet = (ALL_FLAGS & ITERATION_DONE_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= ITERATION_DONE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldIterationDoneTime, iterationDoneTime, !oldIterationDoneTimeESet));
	}

	public void unsetIterationDoneTime() {
		Date oldIterationDoneTime = iterationDoneTime;
		boolean oldIterationDoneTimeESet = (ALL_FLAGS & ITERATION_DONE_TIME_ESETFLAG) != 0;
		iterationDoneTime = ITERATION_DONE_TIME_EDEFAULT;
		ALL_FLAGS &= ~ITERATION_DONE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldIterationDoneTime, ITERATION_DONE_TIME_EDEFAULT, oldIterationDoneTimeESet));
	}

	public boolean isSetIterationDoneTime() {
		if ((ALL_FLAGS & ITERATION_DONE_TIME_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public Timestamp getDoneTimestamp() {
		return doneTimestamp;
	}

	public Timestamp getDoneTime() {
		if (doneTimestamp != null) {
			return getDoneTimestamp();
		}
		
		if (iterationDoneTime != null) {
			return new Timestamp(iterationDoneTime.getTime());
		}
		
		return null;
	}

	public void setDoneTimestamp(Timestamp newDoneTimestamp) {
		Timestamp oldDoneTimestamp = doneTimestamp;
		doneTimestamp = newDoneTimestamp;
		boolean oldDoneTimestampESet = (ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= DONE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldDoneTimestamp, doneTimestamp, !oldDoneTimestampESet));
	}

	public void setDoneTime(Timestamp time) {
		setDoneTimestamp(time);
	}

	public void unsetDoneTimestamp() {
		Timestamp oldDoneTimestamp = doneTimestamp;
		boolean oldDoneTimestampESet = (ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0;
		doneTimestamp = DONE_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~DONE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldDoneTimestamp, DONE_TIMESTAMP_EDEFAULT, oldDoneTimestampESet));
	}

	public boolean isSetDoneTimestamp() {
		if ((ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public int getIterationNumber() {
		return iterationNumber;
	}

	public void setIterationNumber(int newIterationNumber) {
		int oldIterationNumber = iterationNumber;
		iterationNumber = newIterationNumber;
		boolean oldIterationNumberESet = (ALL_FLAGS & ITERATION_NUMBER_ESETFLAG) != 0;
		ALL_FLAGS |= ITERATION_NUMBER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldIterationNumber, iterationNumber, !oldIterationNumberESet));
	}

	public void unsetIterationNumber() {
		int oldIterationNumber = iterationNumber;
		boolean oldIterationNumberESet = (ALL_FLAGS & ITERATION_NUMBER_ESETFLAG) != 0;
		iterationNumber = ITERATION_NUMBER_EDEFAULT;
		ALL_FLAGS &= ~ITERATION_NUMBER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldIterationNumber, ITERATION_NUMBER_EDEFAULT, oldIterationNumberESet));
	}

	public boolean isSetIterationNumber() {
		if ((ALL_FLAGS & ITERATION_NUMBER_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public boolean isActive() {
		if ((ALL_FLAGS & ACTIVE_EFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public void setActive(boolean newActive) {
		boolean oldActive = (ALL_FLAGS & ACTIVE_EFLAG) != 0;
		if (newActive) ALL_FLAGS |= ACTIVE_EFLAG; else ALL_FLAGS &= ~ACTIVE_EFLAG;
		boolean oldActiveESet = (ALL_FLAGS & ACTIVE_ESETFLAG) != 0;
		ALL_FLAGS |= ACTIVE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldActive, newActive, !oldActiveESet));
	}

	public void unsetActive() {
		boolean oldActive = (ALL_FLAGS & ACTIVE_EFLAG) != 0;
		boolean oldActiveESet = (ALL_FLAGS & ACTIVE_ESETFLAG) != 0;
		ALL_FLAGS &= ~ACTIVE_EFLAG;
		ALL_FLAGS &= ~ACTIVE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldActive, ACTIVE_EDEFAULT, oldActiveESet));
	}

	public boolean isSetActive() {
		if ((ALL_FLAGS & ACTIVE_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public String getSubmitComment() {
		return submitComment;
	}

	public void setSubmitComment(String newSubmitComment) {
		String oldSubmitComment = submitComment;
		submitComment = newSubmitComment;
		boolean oldSubmitCommentESet = (ALL_FLAGS & SUBMIT_COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= SUBMIT_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldSubmitComment, submitComment, !oldSubmitCommentESet));
	}

	public void unsetSubmitComment() {
		String oldSubmitComment = submitComment;
		boolean oldSubmitCommentESet = (ALL_FLAGS & SUBMIT_COMMENT_ESETFLAG) != 0;
		submitComment = SUBMIT_COMMENT_EDEFAULT;
		ALL_FLAGS &= ~SUBMIT_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldSubmitComment, SUBMIT_COMMENT_EDEFAULT, oldSubmitCommentESet));
	}

	public boolean isSetSubmitComment() {
		if ((ALL_FLAGS & SUBMIT_COMMENT_ESETFLAG) != 0) { 
			return true;
		} else { 
			return false; 
		}
	}

	public List getChangeSets() {
		if (changeSets == null) {
			changeSets = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 8 + EOFFSET_CORRECTION);
		}
		return changeSets;
	}

	public void unsetChangeSets() {
		if (changeSets != null) ((InternalEList.Unsettable)changeSets).unset();
	}

	public boolean isSetChangeSets() {
		if (changeSets != null) return ((InternalEList.Unsettable)changeSets).isSet();
		return false;
	}

	public List getReviewerRecords() {
		if (reviewerRecords == null) {
			reviewerRecords = new EObjectContainmentEList.Unsettable(IReviewerRecord.class, this, 9 + EOFFSET_CORRECTION);
		}
		return reviewerRecords;
	}

	public void unsetReviewerRecords() {
		if (reviewerRecords != null) ((InternalEList.Unsettable)reviewerRecords).unset();
	}

	public boolean isSetReviewerRecords() {
		if (reviewerRecords != null) return ((InternalEList.Unsettable)reviewerRecords).isSet();
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 9:
				return ((InternalEList)getReviewerRecords()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getIterationSubmitTime();
			case 2:
				return getSubmitTimestamp();
			case 3:
				return getIterationDoneTime();
			case 4:
				return getDoneTimestamp();
			case 5:
				return new Integer(getIterationNumber());
			case 6:
				return isActive() ? Boolean.TRUE : Boolean.FALSE;
			case 7:
				return getSubmitComment();
			case 8:
				return getChangeSets();
			case 9:
				return getReviewerRecords();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setIterationSubmitTime((Date)newValue);
				return;
			case 2:
				setSubmitTimestamp((Timestamp)newValue);
				return;
			case 3:
				setIterationDoneTime((Date)newValue);
				return;
			case 4:
				setDoneTimestamp((Timestamp)newValue);
				return;
			case 5:
				setIterationNumber(((Integer)newValue).intValue());
				return;
			case 6:
				setActive(((Boolean)newValue).booleanValue());
				return;
			case 7:
				setSubmitComment((String)newValue);
				return;
			case 8:
				getChangeSets().clear();
				getChangeSets().addAll((Collection)newValue);
				return;
			case 9:
				getReviewerRecords().clear();
				getReviewerRecords().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetIterationSubmitTime();
				return;
			case 2:
				unsetSubmitTimestamp();
				return;
			case 3:
				unsetIterationDoneTime();
				return;
			case 4:
				unsetDoneTimestamp();
				return;
			case 5:
				unsetIterationNumber();
				return;
			case 6:
				unsetActive();
				return;
			case 7:
				unsetSubmitComment();
				return;
			case 8:
				unsetChangeSets();
				return;
			case 9:
				unsetReviewerRecords();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetIterationSubmitTime();
			case 2:
				return isSetSubmitTimestamp();
			case 3:
				return isSetIterationDoneTime();
			case 4:
				return isSetDoneTimestamp();
			case 5:
				return isSetIterationNumber();
			case 6:
				return isSetActive();
			case 7:
				return isSetSubmitComment();
			case 8:
				return isSetChangeSets();
			case 9:
				return isSetReviewerRecords();
		}
		return super.eIsSet(featureID);
	}

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IReviewIteration.class) {
            return -1;
        }
        if (baseClass == ReviewIteration.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                case 5: return 5 + EOFFSET_CORRECTION;
                case 6: return 6 + EOFFSET_CORRECTION;
                case 7: return 7 + EOFFSET_CORRECTION;
                case 8: return 8 + EOFFSET_CORRECTION;
                case 9: return 9 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (iterationSubmitTime: ");
		if ((ALL_FLAGS & ITERATION_SUBMIT_TIME_ESETFLAG) != 0)
	    	result.append(iterationSubmitTime);
		else
			result.append("<unset>");
		result.append(", submitTimestamp: ");
		if ((ALL_FLAGS & SUBMIT_TIMESTAMP_ESETFLAG) != 0)
	    	result.append(submitTimestamp);
		else
			result.append("<unset>");
		result.append(", iterationDoneTime: ");
		if ((ALL_FLAGS & ITERATION_DONE_TIME_ESETFLAG) != 0)
	    	result.append(iterationDoneTime);
		else
			result.append("<unset>");
		result.append(", doneTimestamp: ");
		if ((ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0)
	    	result.append(doneTimestamp);
		else
			result.append("<unset>");
		result.append(", iterationNumber: ");
		if ((ALL_FLAGS & ITERATION_NUMBER_ESETFLAG) != 0)
	    	result.append(iterationNumber);
		else
			result.append("<unset>");
		result.append(", active: ");
		if ((ALL_FLAGS & ACTIVE_ESETFLAG) != 0)
	    	result.append((ALL_FLAGS & ACTIVE_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", submitComment: ");
		if ((ALL_FLAGS & SUBMIT_COMMENT_ESETFLAG) != 0)
	    	result.append(submitComment);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ReviewIterationImpl
