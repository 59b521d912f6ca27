package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Issue Event</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getComment <em>Comment</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getDateModified <em>Date Modified</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getModifiedTimestamp <em>Modified Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getAuthor <em>Author</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getEventType <em>Event Type</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.IssueEventImpl#getVersionableStateAtCreationTime <em>Versionable State At Creation Time</em>}</li>
 * </ul>
 *
 * @generated
 */
public class IssueEventImpl extends HelperImpl implements IssueEvent {
	/**
     * @generated This field/method will be replaced during code generation 
	 */
    protected int ALL_FLAGS = 0;

    /**
	 * The default value of the '{@link #getComment() <em>Comment</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComment()
	 * @generated
	 * @ordered
	 */
	protected static final String COMMENT_EDEFAULT = null;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected String comment = COMMENT_EDEFAULT;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int COMMENT_ESETFLAG = 1 << 1;

				/**
	 * The default value of the '{@link #getDateModified() <em>Date Modified</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDateModified()
	 * @generated
	 * @ordered
	 */
	protected static final Date DATE_MODIFIED_EDEFAULT = null;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected Date dateModified = DATE_MODIFIED_EDEFAULT;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int DATE_MODIFIED_ESETFLAG = 1 << 2;

				/**
	 * The default value of the '{@link #getModifiedTimestamp() <em>Modified Timestamp</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getModifiedTimestamp()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp MODIFIED_TIMESTAMP_EDEFAULT = null;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected Timestamp modifiedTimestamp = MODIFIED_TIMESTAMP_EDEFAULT;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int MODIFIED_TIMESTAMP_ESETFLAG = 1 << 3;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected IContributorHandle author;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int AUTHOR_ESETFLAG = 1 << 4;

				/**
	 * The default value of the '{@link #getEventType() <em>Event Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEventType()
	 * @generated
	 * @ordered
	 */
	protected static final int EVENT_TYPE_EDEFAULT = 0;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected int eventType = EVENT_TYPE_EDEFAULT;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int EVENT_TYPE_ESETFLAG = 1 << 5;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected IVersionableHandle versionableStateAtCreationTime;

				/**
     * @generated This field/method will be replaced during code generation 
	 */
	protected static final int VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG = 1 << 6;

				private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.ISSUE_EVENT.getFeatureID(ReviewsPackage.Literals.ISSUE_EVENT__COMMENT) - 1;

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected IssueEventImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.ISSUE_EVENT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setComment(String newComment) {
		String oldComment = comment;
		comment = newComment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldComment, comment, !oldCommentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetComment() {
		String oldComment = comment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		comment = COMMENT_EDEFAULT;
		ALL_FLAGS &= ~COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldComment, COMMENT_EDEFAULT, oldCommentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetComment() {
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0)
			return true;
		return false;
	}

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public Date getDateModified() {
        if (dateModified == null) { // fall back to the modified timestamp
            return getModifiedTime();
        }
        return dateModified;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDateModified(Date newDateModified) {
		Date oldDateModified = dateModified;
		dateModified = newDateModified;
		boolean oldDateModifiedESet = (ALL_FLAGS & DATE_MODIFIED_ESETFLAG) != 0;
		ALL_FLAGS |= DATE_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldDateModified, dateModified, !oldDateModifiedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDateModified() {
		Date oldDateModified = dateModified;
		boolean oldDateModifiedESet = (ALL_FLAGS & DATE_MODIFIED_ESETFLAG) != 0;
		dateModified = DATE_MODIFIED_EDEFAULT;
		ALL_FLAGS &= ~DATE_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldDateModified, DATE_MODIFIED_EDEFAULT, oldDateModifiedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDateModified() {
		if ((ALL_FLAGS & DATE_MODIFIED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getModifiedTimestamp() {
		return modifiedTimestamp;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setModifiedTimestamp(Timestamp newModifiedTimestamp) {
		Timestamp oldModifiedTimestamp = modifiedTimestamp;
		modifiedTimestamp = newModifiedTimestamp;
		boolean oldModifiedTimestampESet = (ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldModifiedTimestamp, modifiedTimestamp, !oldModifiedTimestampESet));
	}

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public Timestamp getModifiedTime() {
        if (modifiedTimestamp != null) {
            return getModifiedTimestamp();
        }
        if (dateModified != null) {
            return new Timestamp(dateModified.getTime());
        }
        return null;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setModifiedTime(Timestamp time) {
        setModifiedTimestamp(time);
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetModifiedTimestamp() {
		Timestamp oldModifiedTimestamp = modifiedTimestamp;
		boolean oldModifiedTimestampESet = (ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		modifiedTimestamp = MODIFIED_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldModifiedTimestamp, MODIFIED_TIMESTAMP_EDEFAULT, oldModifiedTimestampESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetModifiedTimestamp() {
		if ((ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0)
			return true;
		return false;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle getAuthor() {
		if (author != null && ((EObject)author).eIsProxy()) {
			InternalEObject oldAuthor = (InternalEObject)author;
			author = (IContributorHandle)eResolveProxy(oldAuthor);
			if (author != oldAuthor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4 + EOFFSET_CORRECTION, oldAuthor, author));
			}
		}
		return author;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle basicGetAuthor() {
		return author;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setAuthor(IContributorHandle newAuthor) {
		IContributorHandle oldAuthor = author;
		author = newAuthor;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldAuthor, author, !oldAuthorESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAuthor() {
		IContributorHandle oldAuthor = author;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		author = null;
		ALL_FLAGS &= ~AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldAuthor, null, oldAuthorESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAuthor() {
		if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0)
			return true;
		return false;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getEventType() {
		return eventType;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setEventType(int newEventType) {
		int oldEventType = eventType;
		eventType = newEventType;
		boolean oldEventTypeESet = (ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= EVENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldEventType, eventType, !oldEventTypeESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetEventType() {
		int oldEventType = eventType;
		boolean oldEventTypeESet = (ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0;
		eventType = EVENT_TYPE_EDEFAULT;
		ALL_FLAGS &= ~EVENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldEventType, EVENT_TYPE_EDEFAULT, oldEventTypeESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetEventType() {
		if ((ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IVersionableHandle getVersionableStateAtCreationTime() {
		if (versionableStateAtCreationTime != null && ((EObject)versionableStateAtCreationTime).eIsProxy()) {
			InternalEObject oldVersionableStateAtCreationTime = (InternalEObject)versionableStateAtCreationTime;
			versionableStateAtCreationTime = (IVersionableHandle)eResolveProxy(oldVersionableStateAtCreationTime);
			if (versionableStateAtCreationTime != oldVersionableStateAtCreationTime) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 6 + EOFFSET_CORRECTION, oldVersionableStateAtCreationTime, versionableStateAtCreationTime));
			}
		}
		return versionableStateAtCreationTime;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IVersionableHandle basicGetVersionableStateAtCreationTime() {
		return versionableStateAtCreationTime;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setVersionableStateAtCreationTime(IVersionableHandle newVersionableStateAtCreationTime) {
		IVersionableHandle oldVersionableStateAtCreationTime = versionableStateAtCreationTime;
		versionableStateAtCreationTime = newVersionableStateAtCreationTime;
		boolean oldVersionableStateAtCreationTimeESet = (ALL_FLAGS & VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldVersionableStateAtCreationTime, versionableStateAtCreationTime, !oldVersionableStateAtCreationTimeESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetVersionableStateAtCreationTime() {
		IVersionableHandle oldVersionableStateAtCreationTime = versionableStateAtCreationTime;
		boolean oldVersionableStateAtCreationTimeESet = (ALL_FLAGS & VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG) != 0;
		versionableStateAtCreationTime = null;
		ALL_FLAGS &= ~VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldVersionableStateAtCreationTime, null, oldVersionableStateAtCreationTimeESet));
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetVersionableStateAtCreationTime() {
		if ((ALL_FLAGS & VERSIONABLE_STATE_AT_CREATION_TIME_ESETFLAG) != 0)
			return true;
		return false;
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getComment();
			case 2:
				return getDateModified();
			case 3:
				return getModifiedTimestamp();
			case 4:
				if (resolve) return getAuthor();
				return basicGetAuthor();
			case 5:
				return new Integer(getEventType());
			case 6:
				if (resolve) return getVersionableStateAtCreationTime();
				return basicGetVersionableStateAtCreationTime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setComment((String)newValue);
				return;
			case 2:
				setDateModified((Date)newValue);
				return;
			case 3:
				setModifiedTimestamp((Timestamp)newValue);
				return;
			case 4:
				setAuthor((IContributorHandle)newValue);
				return;
			case 5:
				setEventType(((Integer)newValue).intValue());
				return;
			case 6:
				setVersionableStateAtCreationTime((IVersionableHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetComment();
				return;
			case 2:
				unsetDateModified();
				return;
			case 3:
				unsetModifiedTimestamp();
				return;
			case 4:
				unsetAuthor();
				return;
			case 5:
				unsetEventType();
				return;
			case 6:
				unsetVersionableStateAtCreationTime();
				return;
		}
		super.eUnset(featureID);
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetComment();
			case 2:
				return isSetDateModified();
			case 3:
				return isSetModifiedTimestamp();
			case 4:
				return isSetAuthor();
			case 5:
				return isSetEventType();
			case 6:
				return isSetVersionableStateAtCreationTime();
		}
		return super.eIsSet(featureID);
	}

				/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IssueEvent.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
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
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (comment: ");
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0) result.append(comment); else result.append("<unset>");
		result.append(", dateModified: ");
		if ((ALL_FLAGS & DATE_MODIFIED_ESETFLAG) != 0) result.append(dateModified); else result.append("<unset>");
		result.append(", modifiedTimestamp: ");
		if ((ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0) result.append(modifiedTimestamp); else result.append("<unset>");
		result.append(", eventType: ");
		if ((ALL_FLAGS & EVENT_TYPE_ESETFLAG) != 0) result.append(eventType); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //IssueEventImpl
