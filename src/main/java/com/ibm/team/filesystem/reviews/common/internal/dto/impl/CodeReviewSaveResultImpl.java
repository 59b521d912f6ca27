package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService.IAddedComment;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService.IAddedIssue;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService.IUpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService.IUpdatedMetadataChange;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CodeReviewSaveResultImpl extends EObjectImpl implements CodeReviewSaveResult {
	/**
	 * Bit flags holding the save succeeded value and the "is set" state of the single-valued features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The feature id for the '<em><b>New State</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NEW_STATE_FEATURE_ID = 0;

	/**
	 * The feature id for the '<em><b>Save Succeeded</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SAVE_SUCCEEDED_FEATURE_ID = 1;

	/**
	 * The feature id for the '<em><b>Validation Problems</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int VALIDATION_PROBLEMS_FEATURE_ID = 2;

	/**
	 * The feature id for the '<em><b>Collisions</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COLLISIONS_FEATURE_ID = 3;

	/**
	 * The feature id for the '<em><b>Added Comments New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_COMMENTS_NEW_FEATURE_ID = 4;

	/**
	 * The feature id for the '<em><b>Added Comments Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_COMMENTS_SINCE_FEATURE_ID = 5;

	/**
	 * The feature id for the '<em><b>Added Issues New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_ISSUES_NEW_FEATURE_ID = 6;

	/**
	 * The feature id for the '<em><b>Added Issues Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_ISSUES_SINCE_FEATURE_ID = 7;

	/**
	 * The feature id for the '<em><b>Added General Issue Comments Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID = 8;

	/**
	 * The feature id for the '<em><b>Added General Issue Comments New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID = 9;

	/**
	 * The feature id for the '<em><b>Added General Issues Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID = 10;

	/**
	 * The feature id for the '<em><b>Added General Issues New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDED_GENERAL_ISSUES_NEW_FEATURE_ID = 11;

	/**
	 * The feature id for the '<em><b>Changed Metadata Since</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_METADATA_SINCE_FEATURE_ID = 12;

	/**
	 * The feature id for the '<em><b>Changed Metadata New</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_METADATA_NEW_FEATURE_ID = 13;

	/**
	 * The feature id for the '<em><b>Changed Issues Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_ISSUES_SINCE_FEATURE_ID = 14;

	/**
	 * The feature id for the '<em><b>Changed Issues New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_ISSUES_NEW_FEATURE_ID = 15;

	/**
	 * The feature id for the '<em><b>Changed General Issues Since</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID = 16;

	/**
	 * The feature id for the '<em><b>Changed General Issues New</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID = 17;

	/**
	 * The cached value of the '{@link #getNewState() <em>New State</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNewState()
	 * @generated
	 * @ordered
	 */
	protected ICodeReview newState;

	/**
	 * The flag representing whether the New State reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NEW_STATE_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #isSaveSucceeded() <em>Save Succeeded</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSaveSucceeded()
	 * @generated
	 * @ordered
	 */
	protected static final boolean SAVE_SUCCEEDED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isSaveSucceeded() <em>Save Succeeded</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSaveSucceeded()
	 * @generated
	 * @ordered
	 */
	protected static final int SAVE_SUCCEEDED_EFLAG = 2;

	/**
	 * The flag representing whether the Save Succeeded attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SAVE_SUCCEEDED_ESETFLAG = 4;

	/**
	 * The cached value of the '{@link #getValidationProblems() <em>Validation Problems</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValidationProblems()
	 * @generated
	 * @ordered
	 */
	protected EList validationProblems;

	/**
	 * The cached value of the '{@link #getCollisions() <em>Collisions</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCollisions()
	 * @generated
	 * @ordered
	 */
	protected EList collisions;

	/**
	 * The cached value of the '{@link #getAddedCommentsNew() <em>Added Comments New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedCommentsNew()
	 * @generated
	 * @ordered
	 */
	protected EList addedCommentsNew;

	/**
	 * The cached value of the '{@link #getAddedCommentsSince() <em>Added Comments Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedCommentsSince()
	 * @generated
	 * @ordered
	 */
	protected EList addedCommentsSince;

	/**
	 * The cached value of the '{@link #getAddedIssuesNew() <em>Added Issues New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedIssuesNew()
	 * @generated
	 * @ordered
	 */
	protected EList addedIssuesNew;

	/**
	 * The cached value of the '{@link #getAddedIssuesSince() <em>Added Issues Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedIssuesSince()
	 * @generated
	 * @ordered
	 */
	protected EList addedIssuesSince;

	/**
	 * The cached value of the '{@link #getAddedGeneralIssueCommentsSince() <em>Added General Issue Comments Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedGeneralIssueCommentsSince()
	 * @generated
	 * @ordered
	 */
	protected EList addedGeneralIssueCommentsSince;

	/**
	 * The cached value of the '{@link #getAddedGeneralIssueCommentsNew() <em>Added General Issue Comments New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedGeneralIssueCommentsNew()
	 * @generated
	 * @ordered
	 */
	protected EList addedGeneralIssueCommentsNew;

	/**
	 * The cached value of the '{@link #getAddedGeneralIssuesSince() <em>Added General Issues Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedGeneralIssuesSince()
	 * @generated
	 * @ordered
	 */
	protected EList addedGeneralIssuesSince;

	/**
	 * The cached value of the '{@link #getAddedGeneralIssuesNew() <em>Added General Issues New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddedGeneralIssuesNew()
	 * @generated
	 * @ordered
	 */
	protected EList addedGeneralIssuesNew;

	/**
	 * The cached value of the '{@link #getChangedMetadataSince() <em>Changed Metadata Since</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedMetadataSince()
	 * @generated
	 * @ordered
	 */
	protected IUpdatedMetadataChange changedMetadataSince;

	/**
	 * The flag representing whether the Changed Metadata Since reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_METADATA_SINCE_ESETFLAG = 8;

	/**
	 * The cached value of the '{@link #getChangedMetadataNew() <em>Changed Metadata New</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedMetadataNew()
	 * @generated
	 * @ordered
	 */
	protected IUpdatedMetadataChange changedMetadataNew;

	/**
	 * The flag representing whether the Changed Metadata New reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGED_METADATA_NEW_ESETFLAG = 16;

	/**
	 * The cached value of the '{@link #getChangedIssuesSince() <em>Changed Issues Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedIssuesSince()
	 * @generated
	 * @ordered
	 */
	protected EList changedIssuesSince;

	/**
	 * The cached value of the '{@link #getChangedIssuesNew() <em>Changed Issues New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedIssuesNew()
	 * @generated
	 * @ordered
	 */
	protected EList changedIssuesNew;

	/**
	 * The cached value of the '{@link #getChangedGeneralIssuesSince() <em>Changed General Issues Since</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedGeneralIssuesSince()
	 * @generated
	 * @ordered
	 */
	protected EList changedGeneralIssuesSince;

	/**
	 * The cached value of the '{@link #getChangedGeneralIssuesNew() <em>Changed General Issues New</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangedGeneralIssuesNew()
	 * @generated
	 * @ordered
	 */
	protected EList changedGeneralIssuesNew;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CodeReviewSaveResultImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.CODE_REVIEW_SAVE_RESULT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ICodeReview getNewState() {
		if (newState != null && ((EObject)newState).eIsProxy()) {
			InternalEObject oldNewState = (InternalEObject)newState;
			newState = (ICodeReview)eResolveProxy(oldNewState);
			if (newState != oldNewState) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, NEW_STATE_FEATURE_ID, oldNewState, newState));
			}
		}
		return newState;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ICodeReview basicGetNewState() {
		return newState;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setNewState(ICodeReview newNewState) {
		ICodeReview oldNewState = newState;
		newState = newNewState;
		boolean oldNewStateESet = (ALL_FLAGS & 1) != 0;
		ALL_FLAGS |= 1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, NEW_STATE_FEATURE_ID, oldNewState, newState, !oldNewStateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetNewState() {
		ICodeReview oldNewState = newState;
		boolean oldNewStateESet = (ALL_FLAGS & 1) != 0;
		newState = null;
		ALL_FLAGS &= ~1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, NEW_STATE_FEATURE_ID, oldNewState, null, oldNewStateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetNewState() {
		if ((ALL_FLAGS & 1) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSaveSucceeded() {
		if ((ALL_FLAGS & 2) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setSaveSucceeded(boolean newSaveSucceeded) {
		boolean oldSaveSucceeded = (ALL_FLAGS & 2) != 0;
		if (newSaveSucceeded) ALL_FLAGS |= 2; else ALL_FLAGS &= ~2;
		boolean oldSaveSucceededESet = (ALL_FLAGS & 4) != 0;
		ALL_FLAGS |= 4;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SAVE_SUCCEEDED_FEATURE_ID, oldSaveSucceeded, newSaveSucceeded, !oldSaveSucceededESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSaveSucceeded() {
		boolean oldSaveSucceeded = (ALL_FLAGS & 2) != 0;
		boolean oldSaveSucceededESet = (ALL_FLAGS & 4) != 0;
		ALL_FLAGS &= ~2;
		ALL_FLAGS &= ~4;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, SAVE_SUCCEEDED_FEATURE_ID, oldSaveSucceeded, SAVE_SUCCEEDED_EDEFAULT, oldSaveSucceededESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSaveSucceeded() {
		if ((ALL_FLAGS & 4) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getValidationProblems() {
		if (validationProblems == null) {
			validationProblems = new EObjectResolvingEList.Unsettable(CodeReviewSaveValidationFailure.class, this, VALIDATION_PROBLEMS_FEATURE_ID);
		}
		return validationProblems;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetValidationProblems() {
		if (validationProblems != null) ((InternalEList.Unsettable)validationProblems).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetValidationProblems() {
		if (validationProblems != null) return ((InternalEList.Unsettable)validationProblems).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getCollisions() {
		if (collisions == null) {
			collisions = new EObjectResolvingEList.Unsettable(CodeReviewUpdateCollision.class, this, COLLISIONS_FEATURE_ID);
		}
		return collisions;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCollisions() {
		if (collisions != null) ((InternalEList.Unsettable)collisions).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCollisions() {
		if (collisions != null) return ((InternalEList.Unsettable)collisions).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedCommentsNew() {
		if (addedCommentsNew == null) {
			addedCommentsNew = new EObjectResolvingEList.Unsettable(IAddedComment.class, this, ADDED_COMMENTS_NEW_FEATURE_ID);
		}
		return addedCommentsNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedCommentsNew() {
		if (addedCommentsNew != null) ((InternalEList.Unsettable)addedCommentsNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedCommentsNew() {
		if (addedCommentsNew != null) return ((InternalEList.Unsettable)addedCommentsNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedCommentsSince() {
		if (addedCommentsSince == null) {
			addedCommentsSince = new EObjectResolvingEList.Unsettable(IAddedComment.class, this, ADDED_COMMENTS_SINCE_FEATURE_ID);
		}
		return addedCommentsSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedCommentsSince() {
		if (addedCommentsSince != null) ((InternalEList.Unsettable)addedCommentsSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedCommentsSince() {
		if (addedCommentsSince != null) return ((InternalEList.Unsettable)addedCommentsSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedIssuesNew() {
		if (addedIssuesNew == null) {
			addedIssuesNew = new EObjectResolvingEList.Unsettable(IAddedIssue.class, this, ADDED_ISSUES_NEW_FEATURE_ID);
		}
		return addedIssuesNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedIssuesNew() {
		if (addedIssuesNew != null) ((InternalEList.Unsettable)addedIssuesNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedIssuesNew() {
		if (addedIssuesNew != null) return ((InternalEList.Unsettable)addedIssuesNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedIssuesSince() {
		if (addedIssuesSince == null) {
			addedIssuesSince = new EObjectResolvingEList.Unsettable(IAddedIssue.class, this, ADDED_ISSUES_SINCE_FEATURE_ID);
		}
		return addedIssuesSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedIssuesSince() {
		if (addedIssuesSince != null) ((InternalEList.Unsettable)addedIssuesSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedIssuesSince() {
		if (addedIssuesSince != null) return ((InternalEList.Unsettable)addedIssuesSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedGeneralIssueCommentsSince() {
		if (addedGeneralIssueCommentsSince == null) {
			addedGeneralIssueCommentsSince = new EObjectResolvingEList.Unsettable(IAddedComment.class, this, ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID);
		}
		return addedGeneralIssueCommentsSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedGeneralIssueCommentsSince() {
		if (addedGeneralIssueCommentsSince != null) ((InternalEList.Unsettable)addedGeneralIssueCommentsSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedGeneralIssueCommentsSince() {
		if (addedGeneralIssueCommentsSince != null) return ((InternalEList.Unsettable)addedGeneralIssueCommentsSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedGeneralIssueCommentsNew() {
		if (addedGeneralIssueCommentsNew == null) {
			addedGeneralIssueCommentsNew = new EObjectResolvingEList.Unsettable(IAddedComment.class, this, ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID);
		}
		return addedGeneralIssueCommentsNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedGeneralIssueCommentsNew() {
		if (addedGeneralIssueCommentsNew != null) ((InternalEList.Unsettable)addedGeneralIssueCommentsNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedGeneralIssueCommentsNew() {
		if (addedGeneralIssueCommentsNew != null) return ((InternalEList.Unsettable)addedGeneralIssueCommentsNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedGeneralIssuesSince() {
		if (addedGeneralIssuesSince == null) {
			addedGeneralIssuesSince = new EObjectResolvingEList.Unsettable(IIssue.class, this, ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID);
		}
		return addedGeneralIssuesSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedGeneralIssuesSince() {
		if (addedGeneralIssuesSince != null) ((InternalEList.Unsettable)addedGeneralIssuesSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedGeneralIssuesSince() {
		if (addedGeneralIssuesSince != null) return ((InternalEList.Unsettable)addedGeneralIssuesSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getAddedGeneralIssuesNew() {
		if (addedGeneralIssuesNew == null) {
			addedGeneralIssuesNew = new EObjectResolvingEList.Unsettable(IIssue.class, this, ADDED_GENERAL_ISSUES_NEW_FEATURE_ID);
		}
		return addedGeneralIssuesNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddedGeneralIssuesNew() {
		if (addedGeneralIssuesNew != null) ((InternalEList.Unsettable)addedGeneralIssuesNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddedGeneralIssuesNew() {
		if (addedGeneralIssuesNew != null) return ((InternalEList.Unsettable)addedGeneralIssuesNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IUpdatedMetadataChange getChangedMetadataSince() {
		if (changedMetadataSince != null && ((EObject)changedMetadataSince).eIsProxy()) {
			InternalEObject oldChangedMetadataSince = (InternalEObject)changedMetadataSince;
			changedMetadataSince = (IUpdatedMetadataChange)eResolveProxy(oldChangedMetadataSince);
			if (changedMetadataSince != oldChangedMetadataSince) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, CHANGED_METADATA_SINCE_FEATURE_ID, oldChangedMetadataSince, changedMetadataSince));
			}
		}
		return changedMetadataSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IUpdatedMetadataChange basicGetChangedMetadataSince() {
		return changedMetadataSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setChangedMetadataSince(IUpdatedMetadataChange newChangedMetadataSince) {
		IUpdatedMetadataChange oldChangedMetadataSince = changedMetadataSince;
		changedMetadataSince = newChangedMetadataSince;
		boolean oldChangedMetadataSinceESet = (ALL_FLAGS & 8) != 0;
		ALL_FLAGS |= 8;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CHANGED_METADATA_SINCE_FEATURE_ID, oldChangedMetadataSince, changedMetadataSince, !oldChangedMetadataSinceESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedMetadataSince() {
		IUpdatedMetadataChange oldChangedMetadataSince = changedMetadataSince;
		boolean oldChangedMetadataSinceESet = (ALL_FLAGS & 8) != 0;
		changedMetadataSince = null;
		ALL_FLAGS &= ~8;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, CHANGED_METADATA_SINCE_FEATURE_ID, oldChangedMetadataSince, null, oldChangedMetadataSinceESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedMetadataSince() {
		if ((ALL_FLAGS & 8) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IUpdatedMetadataChange getChangedMetadataNew() {
		if (changedMetadataNew != null && ((EObject)changedMetadataNew).eIsProxy()) {
			InternalEObject oldChangedMetadataNew = (InternalEObject)changedMetadataNew;
			changedMetadataNew = (IUpdatedMetadataChange)eResolveProxy(oldChangedMetadataNew);
			if (changedMetadataNew != oldChangedMetadataNew) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, CHANGED_METADATA_NEW_FEATURE_ID, oldChangedMetadataNew, changedMetadataNew));
			}
		}
		return changedMetadataNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IUpdatedMetadataChange basicGetChangedMetadataNew() {
		return changedMetadataNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setChangedMetadataNew(IUpdatedMetadataChange newChangedMetadataNew) {
		IUpdatedMetadataChange oldChangedMetadataNew = changedMetadataNew;
		changedMetadataNew = newChangedMetadataNew;
		boolean oldChangedMetadataNewESet = (ALL_FLAGS & 16) != 0;
		ALL_FLAGS |= 16;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, CHANGED_METADATA_NEW_FEATURE_ID, oldChangedMetadataNew, changedMetadataNew, !oldChangedMetadataNewESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedMetadataNew() {
		IUpdatedMetadataChange oldChangedMetadataNew = changedMetadataNew;
		boolean oldChangedMetadataNewESet = (ALL_FLAGS & 16) != 0;
		changedMetadataNew = null;
		ALL_FLAGS &= ~16;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, CHANGED_METADATA_NEW_FEATURE_ID, oldChangedMetadataNew, null, oldChangedMetadataNewESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedMetadataNew() {
		if ((ALL_FLAGS & 16) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getChangedIssuesSince() {
		if (changedIssuesSince == null) {
			changedIssuesSince = new EObjectResolvingEList.Unsettable(IUpdatedIssueChange.class, this, CHANGED_ISSUES_SINCE_FEATURE_ID);
		}
		return changedIssuesSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedIssuesSince() {
		if (changedIssuesSince != null) ((InternalEList.Unsettable)changedIssuesSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedIssuesSince() {
		if (changedIssuesSince != null) return ((InternalEList.Unsettable)changedIssuesSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getChangedIssuesNew() {
		if (changedIssuesNew == null) {
			changedIssuesNew = new EObjectResolvingEList.Unsettable(IUpdatedIssueChange.class, this, CHANGED_ISSUES_NEW_FEATURE_ID);
		}
		return changedIssuesNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedIssuesNew() {
		if (changedIssuesNew != null) ((InternalEList.Unsettable)changedIssuesNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedIssuesNew() {
		if (changedIssuesNew != null) return ((InternalEList.Unsettable)changedIssuesNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getChangedGeneralIssuesSince() {
		if (changedGeneralIssuesSince == null) {
			changedGeneralIssuesSince = new EObjectResolvingEList.Unsettable(IUpdatedIssueChange.class, this, CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID);
		}
		return changedGeneralIssuesSince;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedGeneralIssuesSince() {
		if (changedGeneralIssuesSince != null) ((InternalEList.Unsettable)changedGeneralIssuesSince).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedGeneralIssuesSince() {
		if (changedGeneralIssuesSince != null) return ((InternalEList.Unsettable)changedGeneralIssuesSince).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getChangedGeneralIssuesNew() {
		if (changedGeneralIssuesNew == null) {
			changedGeneralIssuesNew = new EObjectResolvingEList.Unsettable(IUpdatedIssueChange.class, this, CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID);
		}
		return changedGeneralIssuesNew;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangedGeneralIssuesNew() {
		if (changedGeneralIssuesNew != null) ((InternalEList.Unsettable)changedGeneralIssuesNew).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangedGeneralIssuesNew() {
		if (changedGeneralIssuesNew != null) return ((InternalEList.Unsettable)changedGeneralIssuesNew).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case NEW_STATE_FEATURE_ID:
				if (resolve) return getNewState();
				return basicGetNewState();
			case SAVE_SUCCEEDED_FEATURE_ID:
				return isSaveSucceeded() ? Boolean.TRUE : Boolean.FALSE;
			case VALIDATION_PROBLEMS_FEATURE_ID:
				return getValidationProblems();
			case COLLISIONS_FEATURE_ID:
				return getCollisions();
			case ADDED_COMMENTS_NEW_FEATURE_ID:
				return getAddedCommentsNew();
			case ADDED_COMMENTS_SINCE_FEATURE_ID:
				return getAddedCommentsSince();
			case ADDED_ISSUES_NEW_FEATURE_ID:
				return getAddedIssuesNew();
			case ADDED_ISSUES_SINCE_FEATURE_ID:
				return getAddedIssuesSince();
			case ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID:
				return getAddedGeneralIssueCommentsSince();
			case ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID:
				return getAddedGeneralIssueCommentsNew();
			case ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				return getAddedGeneralIssuesSince();
			case ADDED_GENERAL_ISSUES_NEW_FEATURE_ID:
				return getAddedGeneralIssuesNew();
			case CHANGED_METADATA_SINCE_FEATURE_ID:
				if (resolve) return getChangedMetadataSince();
				return basicGetChangedMetadataSince();
			case CHANGED_METADATA_NEW_FEATURE_ID:
				if (resolve) return getChangedMetadataNew();
				return basicGetChangedMetadataNew();
			case CHANGED_ISSUES_SINCE_FEATURE_ID:
				return getChangedIssuesSince();
			case CHANGED_ISSUES_NEW_FEATURE_ID:
				return getChangedIssuesNew();
			case CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				return getChangedGeneralIssuesSince();
			case CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID:
				return getChangedGeneralIssuesNew();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case NEW_STATE_FEATURE_ID:
				setNewState((ICodeReview)newValue);
				return;
			case SAVE_SUCCEEDED_FEATURE_ID:
				setSaveSucceeded(((Boolean)newValue).booleanValue());
				return;
			case VALIDATION_PROBLEMS_FEATURE_ID:
				getValidationProblems().clear();
				getValidationProblems().addAll((Collection)newValue);
				return;
			case COLLISIONS_FEATURE_ID:
				getCollisions().clear();
				getCollisions().addAll((Collection)newValue);
				return;
			case ADDED_COMMENTS_NEW_FEATURE_ID:
				getAddedCommentsNew().clear();
				getAddedCommentsNew().addAll((Collection)newValue);
				return;
			case ADDED_COMMENTS_SINCE_FEATURE_ID:
				getAddedCommentsSince().clear();
				getAddedCommentsSince().addAll((Collection)newValue);
				return;
			case ADDED_ISSUES_NEW_FEATURE_ID:
				getAddedIssuesNew().clear();
				getAddedIssuesNew().addAll((Collection)newValue);
				return;
			case ADDED_ISSUES_SINCE_FEATURE_ID:
				getAddedIssuesSince().clear();
				getAddedIssuesSince().addAll((Collection)newValue);
				return;
			case ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID:
				getAddedGeneralIssueCommentsSince().clear();
				getAddedGeneralIssueCommentsSince().addAll((Collection)newValue);
				return;
			case ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID:
				getAddedGeneralIssueCommentsNew().clear();
				getAddedGeneralIssueCommentsNew().addAll((Collection)newValue);
				return;
			case ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				getAddedGeneralIssuesSince().clear();
				getAddedGeneralIssuesSince().addAll((Collection)newValue);
				return;
			case ADDED_GENERAL_ISSUES_NEW_FEATURE_ID:
				getAddedGeneralIssuesNew().clear();
				getAddedGeneralIssuesNew().addAll((Collection)newValue);
				return;
			case CHANGED_METADATA_SINCE_FEATURE_ID:
				setChangedMetadataSince((IUpdatedMetadataChange)newValue);
				return;
			case CHANGED_METADATA_NEW_FEATURE_ID:
				setChangedMetadataNew((IUpdatedMetadataChange)newValue);
				return;
			case CHANGED_ISSUES_SINCE_FEATURE_ID:
				getChangedIssuesSince().clear();
				getChangedIssuesSince().addAll((Collection)newValue);
				return;
			case CHANGED_ISSUES_NEW_FEATURE_ID:
				getChangedIssuesNew().clear();
				getChangedIssuesNew().addAll((Collection)newValue);
				return;
			case CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				getChangedGeneralIssuesSince().clear();
				getChangedGeneralIssuesSince().addAll((Collection)newValue);
				return;
			case CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID:
				getChangedGeneralIssuesNew().clear();
				getChangedGeneralIssuesNew().addAll((Collection)newValue);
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
		switch (featureID) {
			case NEW_STATE_FEATURE_ID:
				unsetNewState();
				return;
			case SAVE_SUCCEEDED_FEATURE_ID:
				unsetSaveSucceeded();
				return;
			case VALIDATION_PROBLEMS_FEATURE_ID:
				unsetValidationProblems();
				return;
			case COLLISIONS_FEATURE_ID:
				unsetCollisions();
				return;
			case ADDED_COMMENTS_NEW_FEATURE_ID:
				unsetAddedCommentsNew();
				return;
			case ADDED_COMMENTS_SINCE_FEATURE_ID:
				unsetAddedCommentsSince();
				return;
			case ADDED_ISSUES_NEW_FEATURE_ID:
				unsetAddedIssuesNew();
				return;
			case ADDED_ISSUES_SINCE_FEATURE_ID:
				unsetAddedIssuesSince();
				return;
			case ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID:
				unsetAddedGeneralIssueCommentsSince();
				return;
			case ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID:
				unsetAddedGeneralIssueCommentsNew();
				return;
			case ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				unsetAddedGeneralIssuesSince();
				return;
			case ADDED_GENERAL_ISSUES_NEW_FEATURE_ID:
				unsetAddedGeneralIssuesNew();
				return;
			case CHANGED_METADATA_SINCE_FEATURE_ID:
				unsetChangedMetadataSince();
				return;
			case CHANGED_METADATA_NEW_FEATURE_ID:
				unsetChangedMetadataNew();
				return;
			case CHANGED_ISSUES_SINCE_FEATURE_ID:
				unsetChangedIssuesSince();
				return;
			case CHANGED_ISSUES_NEW_FEATURE_ID:
				unsetChangedIssuesNew();
				return;
			case CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				unsetChangedGeneralIssuesSince();
				return;
			case CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID:
				unsetChangedGeneralIssuesNew();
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
		switch (featureID) {
			case NEW_STATE_FEATURE_ID:
				return isSetNewState();
			case SAVE_SUCCEEDED_FEATURE_ID:
				return isSetSaveSucceeded();
			case VALIDATION_PROBLEMS_FEATURE_ID:
				return isSetValidationProblems();
			case COLLISIONS_FEATURE_ID:
				return isSetCollisions();
			case ADDED_COMMENTS_NEW_FEATURE_ID:
				return isSetAddedCommentsNew();
			case ADDED_COMMENTS_SINCE_FEATURE_ID:
				return isSetAddedCommentsSince();
			case ADDED_ISSUES_NEW_FEATURE_ID:
				return isSetAddedIssuesNew();
			case ADDED_ISSUES_SINCE_FEATURE_ID:
				return isSetAddedIssuesSince();
			case ADDED_GENERAL_ISSUE_COMMENTS_SINCE_FEATURE_ID:
				return isSetAddedGeneralIssueCommentsSince();
			case ADDED_GENERAL_ISSUE_COMMENTS_NEW_FEATURE_ID:
				return isSetAddedGeneralIssueCommentsNew();
			case ADDED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				return isSetAddedGeneralIssuesSince();
			case ADDED_GENERAL_ISSUES_NEW_FEATURE_ID:
				return isSetAddedGeneralIssuesNew();
			case CHANGED_METADATA_SINCE_FEATURE_ID:
				return isSetChangedMetadataSince();
			case CHANGED_METADATA_NEW_FEATURE_ID:
				return isSetChangedMetadataNew();
			case CHANGED_ISSUES_SINCE_FEATURE_ID:
				return isSetChangedIssuesSince();
			case CHANGED_ISSUES_NEW_FEATURE_ID:
				return isSetChangedIssuesNew();
			case CHANGED_GENERAL_ISSUES_SINCE_FEATURE_ID:
				return isSetChangedGeneralIssuesSince();
			case CHANGED_GENERAL_ISSUES_NEW_FEATURE_ID:
				return isSetChangedGeneralIssuesNew();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (saveSucceeded: ");
		if ((ALL_FLAGS & 4) != 0) result.append((ALL_FLAGS & 2) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CodeReviewSaveResultImpl
