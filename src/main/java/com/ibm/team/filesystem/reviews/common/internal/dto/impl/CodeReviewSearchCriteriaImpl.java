/*
 * Stores six query values (an author and a reviewer contributor handle, two lists of status id
 * strings, a creation timestamp and a resolution-state string) as an EMF object that tracks, apart
 * from each value, whether it was explicitly set. The typed setters and unsetters for the four
 * single-valued features flip bits in the shared int ALL_FLAGS and send SET or UNSET notifications
 * tagged with a feature number. The two lists track their own set state instead. The reflective
 * eGet, eSet, eUnset and eIsSet route feature numbers 0 to 5 to the typed methods, so those
 * numbers must match the ones used in notifications and list constructors.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * 
 * The default implementation of the model object '<em><b>Code Review Search Criteria</b></em>'.
 * 
 */
public class CodeReviewSearchCriteriaImpl extends EObjectImpl implements CodeReviewSearchCriteria {
	// Bit flags recording which features have been explicitly set.
	protected int ALL_FLAGS = 0;

	/**
	 * May hold an unresolved proxy until getAuthor runs. Its set state is bit 0 of ALL_FLAGS, so
	 * an explicit null still counts as set.
	 */
	protected IContributorHandle author;
	protected static final int AUTHOR_ESETFLAG = 1 << 0;
	/**
	 * Created lazily by the getter; null means never touched. Set state lives inside the list,
	 * which is why only four bits of ALL_FLAGS are used.
	 */
	protected EList codeReviewStatusIds;
	protected IContributorHandle reviewer;
	protected static final int REVIEWER_ESETFLAG = 1 << 1;
	protected EList reviewerStatusIds;
	/**
	 * unsetCreatedAfter restores this null default, so after setCreatedAfter(null) the field looks
	 * the same as unset and only the flag tells them apart.
	 */
	protected static final Timestamp CREATED_AFTER_EDEFAULT = null;
	protected Timestamp createdAfter = CREATED_AFTER_EDEFAULT;
	protected static final int CREATED_AFTER_ESETFLAG = 1 << 2;
	protected static final String WORK_ITEM_RESOLUTION_STATE_EDEFAULT = null;
	protected String workItemResolutionState = WORK_ITEM_RESOLUTION_STATE_EDEFAULT;
	protected static final int WORK_ITEM_RESOLUTION_STATE_ESETFLAG = 1 << 3;

	/**
	 * Protected, so callers cannot construct this directly; DtoFactory declares a create method
	 * for this type.
	 */
	protected CodeReviewSearchCriteriaImpl() {
    }

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.CODE_REVIEW_SEARCH_CRITERIA;
	}

	@Override
	public IContributorHandle getAuthor() {
		// A proxy is swapped for its resolved object. A RESOLVE event with feature 0 fires only if
		// the reference actually changed, so a proxy that stays unresolved is returned silently.
		if (author != null && ((EObject) author).eIsProxy()) {
			InternalEObject oldAuthor = (InternalEObject) author;
			author = (IContributorHandle) eResolveProxy(oldAuthor);
			if (author != oldAuthor) {
				if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldAuthor, author));
                }
			}
		}
		return author;
	}

	/**
	 * Returns the stored reference without resolving; eGet uses this when its resolve argument is
	 * false.
	 */
	public IContributorHandle basicGetAuthor() {
		return author;
	}

	@Override
	public void setAuthor(IContributorHandle newAuthor) {
		IContributorHandle oldAuthor = author;
		author = newAuthor;
		// The old flag is read before the bit is set, so the last notification argument is true
		// only on the first set since creation or the last unset.
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAuthor, author, !oldAuthorESet));
        }
	}

	@Override
	public void unsetAuthor() {
		IContributorHandle oldAuthor = author;
		// The previous flag is captured before clearing, so the UNSET event reports whether there
		// was anything to unset.
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		author = null;
		ALL_FLAGS &= ~AUTHOR_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAuthor, null, oldAuthorESet));
        }
	}

	@Override
	public boolean isSetAuthor() {
		if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0) {
			return true;
        }
		return false;
	}

	@Override
	public List getCodeReviewStatusIds() {
		if (codeReviewStatusIds == null) {
            // Feature number 1 matches case 1 in eGet and eSet, so list change events carry the
            // same ID that reflective access uses.
            codeReviewStatusIds = new EDataTypeUniqueEList.Unsettable(String.class, this, 1);
        }
		return codeReviewStatusIds;
	}

	@Override
	public void unsetCodeReviewStatusIds() {
		// A list never created has nothing to unset, and isSet already reports false.
		if (codeReviewStatusIds != null) {
            ((InternalEList.Unsettable)codeReviewStatusIds).unset();
        }
	}

	@Override
	public boolean isSetCodeReviewStatusIds() {
		// The null test comes first, so querying set state never creates the list.
		if (codeReviewStatusIds != null && ((InternalEList.Unsettable)codeReviewStatusIds).isSet()) {
			return true;
        }
		return false;
	}

	@Override
	public IContributorHandle getReviewer() {
		if (reviewer != null && ((EObject) reviewer).eIsProxy()) {
			InternalEObject oldReviewer = (InternalEObject) reviewer;
			reviewer = (IContributorHandle) eResolveProxy(oldReviewer);
			if (reviewer != oldReviewer) {
				if (eNotificationRequired()) {
                    // Reviewer events use feature 2, not 0, matching its case in the reflective
                    // switches.
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldReviewer, reviewer));
                }
			}
		}
		return reviewer;
	}

	public IContributorHandle basicGetReviewer() {
		return reviewer;
	}

	@Override
	public void setReviewer(IContributorHandle newReviewer) {
		IContributorHandle oldReviewer = reviewer;
		reviewer = newReviewer;
		boolean oldReviewerESet = (ALL_FLAGS & REVIEWER_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEWER_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldReviewer, reviewer, !oldReviewerESet));
        }
	}

	@Override
	public void unsetReviewer() {
		IContributorHandle oldReviewer = reviewer;
		boolean oldReviewerESet = (ALL_FLAGS & REVIEWER_ESETFLAG) != 0;
		reviewer = null;
		ALL_FLAGS &= ~REVIEWER_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldReviewer, null, oldReviewerESet));
        }
	}

	@Override
	public boolean isSetReviewer() {
		if ((ALL_FLAGS & REVIEWER_ESETFLAG) != 0) {
			return true;
        }
		return false;
	}

	@Override
	public List getReviewerStatusIds() {
		if (reviewerStatusIds == null) {
            // Feature number 3 ties this list's events to case 3 of the reflective methods.
            reviewerStatusIds = new EDataTypeUniqueEList.Unsettable(String.class, this, 3);
        }
		return reviewerStatusIds;
	}

	@Override
	public void unsetReviewerStatusIds() {
		if (reviewerStatusIds != null) {
            ((InternalEList.Unsettable)reviewerStatusIds).unset();
        }
	}

	@Override
	public boolean isSetReviewerStatusIds() {
		if (reviewerStatusIds != null && ((InternalEList.Unsettable)reviewerStatusIds).isSet()) {
			return true;
        }
		return false;
	}

	@Override
	public Timestamp getCreatedAfter() {
		// Plain attribute with no proxy resolution, unlike the two contributor references.
		return createdAfter;
	}

	@Override
	public void setCreatedAfter(Timestamp newCreatedAfter) {
		Timestamp oldCreatedAfter = createdAfter;
		createdAfter = newCreatedAfter;
		// Example: on a fresh object ALL_FLAGS is 0, so the old flag is false; OR-ing in 1 << 2
		// makes ALL_FLAGS 4, and the event marks this as a first set.
		boolean oldCreatedAfterESet = (ALL_FLAGS & CREATED_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= CREATED_AFTER_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldCreatedAfter, createdAfter, !oldCreatedAfterESet));
        }
	}

	@Override
	public void unsetCreatedAfter() {
		Timestamp oldCreatedAfter = createdAfter;
		boolean oldCreatedAfterESet = (ALL_FLAGS & CREATED_AFTER_ESETFLAG) != 0;
		// Resets to the default rather than leaving the old timestamp, so getCreatedAfter returns
		// null after an unset.
		createdAfter = CREATED_AFTER_EDEFAULT;
		ALL_FLAGS &= ~CREATED_AFTER_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldCreatedAfter, CREATED_AFTER_EDEFAULT, oldCreatedAfterESet));
        }
	}

	@Override
	public boolean isSetCreatedAfter() {
		if ((ALL_FLAGS & CREATED_AFTER_ESETFLAG) != 0) {
			return true;
        }
		return false;
	}

	@Override
	public String getWorkItemResolutionState() {
		return workItemResolutionState;
	}

	@Override
	public void setWorkItemResolutionState(String newWorkItemResolutionState) {
		String oldWorkItemResolutionState = workItemResolutionState;
		workItemResolutionState = newWorkItemResolutionState;
		// Uses bit 1 << 3, value 8; with all four flags set ALL_FLAGS is 15.
		boolean oldWorkItemResolutionStateESet = (ALL_FLAGS & WORK_ITEM_RESOLUTION_STATE_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_ITEM_RESOLUTION_STATE_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldWorkItemResolutionState, workItemResolutionState, !oldWorkItemResolutionStateESet));
        }
	}

	@Override
	public void unsetWorkItemResolutionState() {
		String oldWorkItemResolutionState = workItemResolutionState;
		boolean oldWorkItemResolutionStateESet = (ALL_FLAGS & WORK_ITEM_RESOLUTION_STATE_ESETFLAG) != 0;
		workItemResolutionState = WORK_ITEM_RESOLUTION_STATE_EDEFAULT;
		ALL_FLAGS &= ~WORK_ITEM_RESOLUTION_STATE_ESETFLAG;
		if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldWorkItemResolutionState, WORK_ITEM_RESOLUTION_STATE_EDEFAULT, oldWorkItemResolutionStateESet));
        }
	}

	@Override
	public boolean isSetWorkItemResolutionState() {
		if ((ALL_FLAGS & WORK_ITEM_RESOLUTION_STATE_ESETFLAG) != 0) {
			return true;
        }
		return false;
	}

	/**
	 * When resolve is false the author and reviewer come back unresolved, possibly as proxies. The
	 * list cases always return a live list, creating it if needed. Numbers outside 0 to 5 go to
	 * the superclass.
	 */
	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			if (resolve) {
                return getAuthor();
            }
			return basicGetAuthor();
		case 1:
			return getCodeReviewStatusIds();
		case 2:
			if (resolve) {
                return getReviewer();
            }
			return basicGetReviewer();
		case 3:
			return getReviewerStatusIds();
		case 4:
			return getCreatedAfter();
		case 5:
			return getWorkItemResolutionState();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
    public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setAuthor((IContributorHandle)newValue);
			return;
		case 1:
			// Replaces the list contents in place rather than swapping the list object, so any
			// holder of the list sees the new values.
			getCodeReviewStatusIds().clear();
			getCodeReviewStatusIds().addAll((Collection)newValue);
			return;
		case 2:
			setReviewer((IContributorHandle)newValue);
			return;
		case 3:
			getReviewerStatusIds().clear();
			getReviewerStatusIds().addAll((Collection)newValue);
			return;
		case 4:
			setCreatedAfter((Timestamp)newValue);
			return;
		case 5:
			setWorkItemResolutionState((String)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
    public void eUnset(int featureID) {
		// Each case delegates to the typed unsetter so flags and notifications stay the same as
		// with direct calls.
		switch (featureID) {
		case 0:
			unsetAuthor();
			return;
		case 1:
			unsetCodeReviewStatusIds();
			return;
		case 2:
			unsetReviewer();
			return;
		case 3:
			unsetReviewerStatusIds();
			return;
		case 4:
			unsetCreatedAfter();
			return;
		case 5:
			unsetWorkItemResolutionState();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
    public boolean eIsSet(int featureID) {
		// Answers from the same flags and list state that the typed isSet methods read.
		switch (featureID) {
		case 0:
			return isSetAuthor();
		case 1:
			return isSetCodeReviewStatusIds();
		case 2:
			return isSetReviewer();
		case 3:
			return isSetReviewerStatusIds();
		case 4:
			return isSetCreatedAfter();
		case 5:
			return isSetWorkItemResolutionState();
		}
		return super.eIsSet(featureID);
	}

	@Override
    public String toString() {
		// A proxy prints only the superclass form, without reading its feature values.
		if (eIsProxy()) {
            return super.toString();
        }

		StringBuffer result = new StringBuffer(super.toString());
		// Lists are appended as-is and print "null" if never created. The two attributes print
		// "<unset>" when their flag is clear, so setWorkItemResolutionState(null) prints "null"
		// but unsetWorkItemResolutionState prints "<unset>".
		result.append(" (codeReviewStatusIds: ");
		result.append(codeReviewStatusIds);
		result.append(", reviewerStatusIds: ");
		result.append(reviewerStatusIds);
		result.append(", createdAfter: ");
		if ((ALL_FLAGS & CREATED_AFTER_ESETFLAG) != 0) {
            result.append(createdAfter);
        }
		else {
            result.append("<unset>");
        }
		result.append(", workItemResolutionState: ");
		if ((ALL_FLAGS & WORK_ITEM_RESOLUTION_STATE_ESETFLAG) != 0) {
            result.append(workItemResolutionState);
        }
		else {
            result.append("<unset>");
        }
		result.append(')');
		return result.toString();
	}

}
