package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Reviewer Record</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getReviewerStartTime <em>Reviewer Start Time</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getStartTimestamp <em>Start Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getReviewerDoneTime <em>Reviewer Done Time</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getDoneTimestamp <em>Done Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getReviewerSuppliedDuration <em>Reviewer Supplied Duration</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getDoneComment <em>Done Comment</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getReviewerStatusId <em>Reviewer Status Id</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.ReviewerRecordImpl#getReviewer <em>Reviewer</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ReviewerRecordImpl extends HelperImpl implements ReviewerRecord 
{
	/**
	 * The cached value of all the flags
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getReviewerStartTime() <em>Reviewer Start Time</em>}' attribute.
	 * @see #getReviewerStartTime()
	 * @generated
	 * @ordered
	 */
	protected static final Date REVIEWER_START_TIME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getReviewerStartTime() <em>Reviewer Start Time</em>}' attribute.
	 * @see #getReviewerStartTime()
	 * @generated
	 * @ordered
	 */
	protected Date reviewerStartTime = REVIEWER_START_TIME_EDEFAULT;
	/**
	 * The flag representing whether the reviewer start time attribute has been set.
	 * @generated
	 */
	protected static final int REVIEWER_START_TIME_ESETFLAG = 1 << 1;
	/**
	 * The default value of the '{@link #getStartTimestamp() <em>Start Timestamp</em>}' attribute.
	 * @see #getStartTimestamp()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp START_TIMESTAMP_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getStartTimestamp() <em>Start Timestamp</em>}' attribute.
	 * @see #getStartTimestamp()
	 * @generated
	 * @ordered
	 */
	protected Timestamp startTimestamp = START_TIMESTAMP_EDEFAULT;

	/**
	 * The flag representing whether the start timestamp attribute has been set.
	 * @generated
	 */
	protected static final int START_TIMESTAMP_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getReviewerDoneTime() <em>Reviewer Done Time</em>}' attribute.
	 * @see #getReviewerDoneTime()
	 * @generated
	 * @ordered
	 */
	protected static final Date REVIEWER_DONE_TIME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getReviewerDoneTime() <em>Reviewer Done Time</em>}' attribute.
	 * @see #getReviewerDoneTime()
	 * @generated
	 * @ordered
	 */
	protected Date reviewerDoneTime = REVIEWER_DONE_TIME_EDEFAULT;
	/**
	 * The flag representing whether the reviewer done time attribute has been set.
	 * @generated
	 */
	protected static final int REVIEWER_DONE_TIME_ESETFLAG = 1 << 3;
	/**
	 * The default value of the '{@link #getDoneTimestamp() <em>Done Timestamp</em>}' attribute.
	 * @see #getDoneTimestamp()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp DONE_TIMESTAMP_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getDoneTimestamp() <em>Done Timestamp</em>}' attribute.
	 * @see #getDoneTimestamp()
	 * @generated
	 * @ordered
	 */
	protected Timestamp doneTimestamp = DONE_TIMESTAMP_EDEFAULT;

	/**
	 * The flag representing whether the done timestamp attribute has been set.
	 * @generated
	 */
	protected static final int DONE_TIMESTAMP_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getReviewerSuppliedDuration() <em>Reviewer Supplied Duration</em>}' attribute.
	 * @see #getReviewerSuppliedDuration()
	 * @generated
	 * @ordered
	 */
	protected static final int REVIEWER_SUPPLIED_DURATION_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getReviewerSuppliedDuration() <em>Reviewer Supplied Duration</em>}' attribute.
	 * @see #getReviewerSuppliedDuration()
	 * @generated
	 * @ordered
	 */
	protected int reviewerSuppliedDuration = REVIEWER_SUPPLIED_DURATION_EDEFAULT;

	/**
	 * The flag representing whether the reviewer supplied duration attribute has been set.
	 * @generated
	 */
	protected static final int REVIEWER_SUPPLIED_DURATION_ESETFLAG = 1 << 5;
	/**
	 * The default value of the '{@link #getDoneComment() <em>Done Comment</em>}' attribute.
	 * @see #getDoneComment()
	 * @generated
	 * @ordered
	 */
	protected static final String DONE_COMMENT_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getDoneComment() <em>Done Comment</em>}' attribute.
	 * @see #getDoneComment()
	 * @generated
	 * @ordered
	 */
	protected String doneComment = DONE_COMMENT_EDEFAULT;
	/**
	 * The flag representing whether the done comment attribute has been set.
	 * @generated
	 */
	protected static final int DONE_COMMENT_ESETFLAG = 1 << 6;
	/**
	 * The default value of the '{@link #getReviewerStatusId() <em>Reviewer Status Id</em>}' attribute.
	 * @see #getReviewerStatusId()
	 * @generated
	 * @ordered
	 */
	protected static final String REVIEWER_STATUS_ID_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getReviewerStatusId() <em>Reviewer Status Id</em>}' attribute.
	 * @see #getReviewerStatusId()
	 * @generated
	 * @ordered
	 */
	protected String reviewerStatusId = REVIEWER_STATUS_ID_EDEFAULT;
	/**
	 * The flag representing whether the reviewer status id attribute has been set.
	 * @generated
	 */
	protected static final int REVIEWER_STATUS_ID_ESETFLAG = 1 << 7;
	/**
	 * The cached value of the '{@link #getReviewer() <em>Reviewer</em>}' reference.
	 * @see #getReviewer()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle reviewer;
	
	/**
	 * The flag representing whether the reviewer reference has been set.
	 * @generated
	 */
	protected static final int REVIEWER_ESETFLAG = 1 << 8;

	/**
	 * The offset of the first correction for the features in this class to match their indices in the EMF API. 
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.REVIEWER_RECORD.getFeatureID(ReviewsPackage.Literals.REVIEWER_RECORD__REVIEWER_START_TIME) - 1;

	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ReviewerRecordImpl() 
	{
		super();
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() 
	{
		return ReviewsPackage.Literals.REVIEWER_RECORD;
	}


	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Date getReviewerStartTime() {
		if (reviewerStartTime == null) {
			//If reviewerStartTime is null, then return the value in the start timestamp
			return getStartTime();
		}
		return reviewerStartTime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReviewerStartTime(Date newReviewerStartTime) 
	{		
		Date oldReviewerStartTime = reviewerStartTime;
		reviewerStartTime = newReviewerStartTime;
		boolean oldReviewerStartTimeESet = (ALL_FLAGS & REVIEWER_START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldReviewerStartTime, reviewerStartTime, !oldReviewerStartTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReviewerStartTime() {
		Date oldReviewerStartTime = reviewerStartTime;
		boolean oldReviewerStartTimeESet = (ALL_FLAGS & REVIEWER_START_TIME_ESETFLAG) != 0;
		reviewerStartTime = REVIEWER_START_TIME_EDEFAULT;
		ALL_FLAGS &= ~REVIEWER_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldReviewerStartTime, REVIEWER_START_TIME_EDEFAULT, oldReviewerStartTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReviewerStartTime() 
	{
		if ((ALL_FLAGS & REVIEWER_START_TIME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getStartTimestamp() 
	{
		return startTimestamp;
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * Falls back to the reviewerStartTime if the startTimestamp is null,
	 * and returns null if both are null.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Timestamp getStartTime() 
	{
		if(startTimestamp != null) {
			return getStartTimestamp();
		} else if(reviewerStartTime != null) {
			return new Timestamp(reviewerStartTime.getTime());
		} else {
			return null;
		}
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setStartTimestamp(Timestamp newStartTimestamp) 
	{
		Timestamp oldStartTimestamp = startTimestamp;
		startTimestamp = newStartTimestamp;
		boolean oldStartTimestampESet = (ALL_FLAGS & START_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= START_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldStartTimestamp, startTimestamp, !oldStartTimestampESet));
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * Same as {@link #setStartTimestamp(Timestamp)}.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setStartTime(Timestamp timestamp) 
	{
		setStartTimestamp(timestamp);
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetStartTimestamp() 
	{
		Timestamp oldStartTimestamp = startTimestamp;
		boolean oldStartTimestampESet = (ALL_FLAGS & START_TIMESTAMP_ESETFLAG) != 0;
		startTimestamp = START_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~START_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldStartTimestamp, START_TIMESTAMP_EDEFAULT, oldStartTimestampESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetStartTimestamp() 
	{
		if ((ALL_FLAGS & START_TIMESTAMP_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Date getReviewerDoneTime() {
		if (reviewerDoneTime == null) {
			//If reviewerDoneTime is null, then return the value in the done timestamp
			return getDoneTime();
		}
		return reviewerDoneTime;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReviewerDoneTime(Date newReviewerDoneTime) 
	{
		Date oldReviewerDoneTime = reviewerDoneTime;
		reviewerDoneTime = newReviewerDoneTime;
		boolean oldReviewerDoneTimeESet = (ALL_FLAGS & REVIEWER_DONE_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_DONE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldReviewerDoneTime, reviewerDoneTime, !oldReviewerDoneTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReviewerDoneTime() {
		Date oldReviewerDoneTime = reviewerDoneTime;
		boolean oldReviewerDoneTimeESet = (ALL_FLAGS & REVIEWER_DONE_TIME_ESETFLAG) != 0;
		reviewerDoneTime = REVIEWER_DONE_TIME_EDEFAULT;
		ALL_FLAGS &= ~REVIEWER_DONE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldReviewerDoneTime, REVIEWER_DONE_TIME_EDEFAULT, oldReviewerDoneTimeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReviewerDoneTime() 
	{
		if ((ALL_FLAGS & REVIEWER_DONE_TIME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getDoneTimestamp() 
	{
		return doneTimestamp;
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * Falls back to the reviewerDoneTime if the doneTimestamp is null,
	 * and returns null if both are null.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Timestamp getDoneTime() 
	{
		if(doneTimestamp != null) {
			return getDoneTimestamp();
		} else if(reviewerDoneTime != null) {
			return new Timestamp(reviewerDoneTime.getTime());
		} else {
			return null;
		}
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDoneTimestamp(Timestamp newDoneTimestamp) 
	{
		Timestamp oldDoneTimestamp = doneTimestamp;
		doneTimestamp = newDoneTimestamp;
		boolean oldDoneTimestampESet = (ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= DONE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldDoneTimestamp, doneTimestamp, !oldDoneTimestampESet));
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * Same as {@link #setDoneTimestamp(Timestamp)}.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setDoneTime(Timestamp timestamp) 
	{
		setDoneTimestamp(timestamp);
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDoneTimestamp() 
	{
		Timestamp oldDoneTimestamp = doneTimestamp;
		boolean oldDoneTimestampESet = (ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0;
		doneTimestamp = DONE_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~DONE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldDoneTimestamp, DONE_TIMESTAMP_EDEFAULT, oldDoneTimestampESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDoneTimestamp() 
	{
		if ((ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getReviewerSuppliedDuration() 
	{
		return reviewerSuppliedDuration;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReviewerSuppliedDuration(int newReviewerSuppliedDuration) 
	{
		int oldReviewerSuppliedDuration = reviewerSuppliedDuration;
		reviewerSuppliedDuration = newReviewerSuppliedDuration;
		boolean oldReviewerSuppliedDurationESet = (ALL_FLAGS & REVIEWER_SUPPLIED_DURATION_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_SUPPLIED_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldReviewerSuppliedDuration, reviewerSuppliedDuration, !oldReviewerSuppliedDurationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReviewerSuppliedDuration() 
	{
		int oldReviewerSuppliedDuration = reviewerSuppliedDuration;
		boolean oldReviewerSuppliedDurationESet = (ALL_FLAGS & REVIEWER_SUPPLIED_DURATION_ESETFLAG) != 0;
		reviewerSuppliedDuration = REVIEWER_SUPPLIED_DURATION_EDEFAULT;
		ALL_FLAGS &= ~REVIEWER_SUPPLIED_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldReviewerSuppliedDuration, REVIEWER_SUPPLIED_DURATION_EDEFAULT, oldReviewerSuppliedDurationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReviewerSuppliedDuration() 
	{
		if ((ALL_FLAGS & REVIEWER_SUPPLIED_DURATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getDoneComment() 
	{
		return doneComment;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDoneComment(String newDoneComment) 
	{
		String oldDoneComment = doneComment;
		doneComment = newDoneComment;
		boolean oldDoneCommentESet = (ALL_FLAGS & DONE_COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= DONE_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldDoneComment, doneComment, !oldDoneCommentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDoneComment() 
	{
		String oldDoneComment = doneComment;
		boolean oldDoneCommentESet = (ALL_FLAGS & DONE_COMMENT_ESETFLAG) != 0;
		doneComment = DONE_COMMENT_EDEFAULT;
		ALL_FLAGS &= ~DONE_COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldDoneComment, DONE_COMMENT_EDEFAULT, oldDoneCommentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDoneComment() 
	{
		if ((ALL_FLAGS & DONE_COMMENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getReviewerStatusId() 
	{
		return reviewerStatusId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReviewerStatusId(String newReviewerStatusId) 
	{
		String oldReviewerStatusId = reviewerStatusId;
		reviewerStatusId = newReviewerStatusId;
		boolean oldReviewerStatusIdESet = (ALL_FLAGS & REVIEWER_STATUS_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_STATUS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldReviewerStatusId, reviewerStatusId, !oldReviewerStatusIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReviewerStatusId() 
	{
		String oldReviewerStatusId = reviewerStatusId;
		boolean oldReviewerStatusIdESet = (ALL_FLAGS & REVIEWER_STATUS_ID_ESETFLAG) != 0;
		reviewerStatusId = REVIEWER_STATUS_ID_EDEFAULT;
		ALL_FLAGS &= ~REVIEWER_STATUS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldReviewerStatusId, REVIEWER_STATUS_ID_EDEFAULT, oldReviewerStatusIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReviewerStatusId() 
	{
		if ((ALL_FLAGS & REVIEWER_STATUS_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle getReviewer() 
	{
		if (reviewer != null && ((EObject) reviewer).eIsProxy()) {
			InternalEObject oldReviewer = (InternalEObject) reviewer;
			reviewer = (IContributorHandle) eResolveProxy(oldReviewer);
			if (reviewer != oldReviewer) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8 + EOFFSET_CORRECTION, oldReviewer, reviewer));
			}
		}
		return reviewer;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle basicGetReviewer() 
	{
		return reviewer;
	}


	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReviewer(IContributorHandle newReviewer) 
	{
		IContributorHandle oldReviewer = reviewer;
		reviewer = newReviewer;
		boolean oldReviewerESet = (ALL_FLAGS & REVIEWER_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldReviewer, reviewer, !oldReviewerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReviewer() {
		IContributorHandle oldReviewer = reviewer;
		boolean oldReviewerESet = (ALL_FLAGS & REVIEWER_ESETFLAG) != 0;
		reviewer = null;
		ALL_FLAGS &= ~REVIEWER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldReviewer, null, oldReviewerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReviewer() {
		if ((ALL_FLAGS & REVIEWER_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) 
	{
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getReviewerStartTime();
			case 2:
				return getStartTimestamp();
			case 3:
				return getReviewerDoneTime();
			case 4:
				return getDoneTimestamp();
			case 5:
				return new Integer(getReviewerSuppliedDuration());
			case 6:
				return getDoneComment();
			case 7:
				return getReviewerStatusId();
			case 8:
				if (resolve) return getReviewer();
				return basicGetReviewer();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) 
	{
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setReviewerStartTime((Date)newValue);
				return;
			case 2:
				setStartTimestamp((Timestamp)newValue);
				return;
			case 3:
				setReviewerDoneTime((Date)newValue);
				return;
			case 4:
				setDoneTimestamp((Timestamp)newValue);
				return;
			case 5:
				setReviewerSuppliedDuration(((Integer)newValue).intValue());
				return;
			case 6:
				setDoneComment((String)newValue);
				return;
			case 7:
				setReviewerStatusId((String)newValue);
				return;
			case 8:
				setReviewer((IContributorHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) 
	{
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetReviewerStartTime();
				return;
			case 2:
				unsetStartTimestamp();
				return;
			case 3:
				unsetReviewerDoneTime();
				return;
			case 4:
				unsetDoneTimestamp();
				return;
			case 5:
				unsetReviewerSuppliedDuration();
				return;
			case 6:
				unsetDoneComment();
				return;
			case 7:
				unsetReviewerStatusId();
				return;
			case 8:
				unsetReviewer();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) 
	{
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetReviewerStartTime();
			case 2:
				return isSetStartTimestamp();
			case 3:
				return isSetReviewerDoneTime();
			case 4:
				return isSetDoneTimestamp();
			case 5:
				return isSetReviewerSuppliedDuration();
			case 6:
				return isSetDoneComment();
			case 7:
				return isSetReviewerStatusId();
			case 8:
				return isSetReviewer();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) 
	{
		if (baseClass == IReviewerRecord.class) {
			return -1;
		}
		if (baseClass == ReviewerRecord.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() 
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (reviewerStartTime: ");
		if ((ALL_FLAGS & REVIEWER_START_TIME_ESETFLAG) != 0) result.append(reviewerStartTime); else result.append("<unset>");
		result.append(", startTimestamp: ");
		if ((ALL_FLAGS & START_TIMESTAMP_ESETFLAG) != 0) result.append(startTimestamp); else result.append("<unset>");
		result.append(", reviewerDoneTime: ");
		if ((ALL_FLAGS & REVIEWER_DONE_TIME_ESETFLAG) != 0) result.append(reviewerDoneTime); else result.append("<unset>");
		result.append(", doneTimestamp: ");
		if ((ALL_FLAGS & DONE_TIMESTAMP_ESETFLAG) != 0) result.append(doneTimestamp); else result.append("<unset>");
		result.append(", reviewerSuppliedDuration: ");
		if ((ALL_FLAGS & REVIEWER_SUPPLIED_DURATION_ESETFLAG) != 0) result.append(reviewerSuppliedDuration); else result.append("<unset>");
		result.append(", doneComment: ");
		if ((ALL_FLAGS & DONE_COMMENT_ESETFLAG) != 0) result.append(doneComment); else result.append("<unset>");
		result.append(", reviewerStatusId: ");
		if ((ALL_FLAGS & REVIEWER_STATUS_ID_ESETFLAG) != 0) result.append(reviewerStatusId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
