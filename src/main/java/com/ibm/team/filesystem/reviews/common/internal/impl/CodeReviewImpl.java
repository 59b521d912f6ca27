/*
 * Holds a code review as an EMF model object: the change sets under review, the target workspace
 * and work item, issue groups, review iterations, events, per-reviewer records of viewed file
 * states, the author, a status id, and creation and close times. Each feature has a typed getter
 * with unset and isSet methods. Single-valued features also have setters and record whether they
 * were set in bits of ALL_FLAGS, while list and map features are created lazily as Unsettable EMF
 * collections that track their own set state. The reflective eGet, eSet, eUnset, eIsSet and
 * eInverseRemove switches turn package feature IDs into local numbers 21 to 35 through
 * EOFFSET_CORRECTION, dispatch to the typed methods, and hand any other ID to AuditableImpl.
 * markVersionableStateViewed builds the nested reviewer, file and state entries on demand and may
 * only run on a working copy, while isVersionableStateViewed only reads them.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.CodeReview;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Code Review</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getChangeSets <em>Change Sets</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getTargetWorkspace <em>Target Workspace</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getVersionableIssues <em>Versionable Issues</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getGeneralIssues <em>General Issues</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getWorkItem <em>Work Item</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getReviewerViewedFileStates <em>Reviewer Viewed File States</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getReviewerViewedFiles <em>Reviewer Viewed Files</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getCreationDate <em>Creation Date</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getCreationTimestamp <em>Creation Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getAuthor <em>Author</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getReviewStatusId <em>Review Status Id</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getReviewIterations <em>Review Iterations</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getCodeReviewEvents <em>Code Review Events</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getReviewCloseTime <em>Review Close Time</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.impl.CodeReviewImpl#getCloseTimestamp <em>Close Timestamp</em>}</li>
 * </ul>
 * </p>
 */
public class CodeReviewImpl extends AuditableImpl
	implements CodeReview
{
	/**
	 * Retrieves if the specified file state has been viewed by specified reviewer
	 */
	public boolean isVersionableStateViewed(IContributorHandle contrib, UUID versionableId, UUID stateID) {
		
		// The outer map is keyed by the reviewer's item UUID rather than the handle object, so two
		// handles with the same item id find the same entry.
		Map fileStatesByReviewer = getReviewerViewedFileStates();
		// A reviewer with no entry has viewed nothing; unlike markVersionableStateViewed this path
		// adds no entries and has no working-copy check.
		MapOfFileIdToStateList statesByFile = (MapOfFileIdToStateList) fileStatesByReviewer.get(contrib.getItemId());
		
		if (statesByFile == null) {
			return false;
		}
		
		// The second level maps the versionable's UUID to the list of state UUIDs this reviewer
		// has viewed.
		StateList states = (StateList) statesByFile.getFileIdToStateList().get(versionableId);
		if (states == null) {
			return false;
		}
		// Membership uses the list's contains, so a state counts as viewed only when an equal UUID
		// is in this reviewer's list for this file.
		return states.getStates().contains(stateID);
	}

	/**
	 * marks the specified reviewer has viewed specified file state while
	 * performing the review
	 * 
	 * returns true if this state was unviewed before
	 *
	 * @param contrib
	 * @param versionableId
	 * @param stateId
	 * 
	 * @return true if the state had not been viewed before
	 */
	public boolean markVersionableStateViewed(IContributorHandle contrib, UUID versionableId, UUID stateId) {
		// Writes are refused on anything but a working copy; the throw happens before the maps are
		// touched, so a failed call leaves no empty entries behind.
		if (!isWorkingCopy()) {
			throw new IllegalStateException("Must be called on a working copy"); //$NON-NLS-1$
		}
		
		// Each missing level is created and inserted before descending, so the first call for a
		// reviewer and file builds both the reviewer entry and the file's state list.
		Map fileStatesByReviewer = getReviewerViewedFileStates();
		MapOfFileIdToStateList statesByFile = (MapOfFileIdToStateList) fileStatesByReviewer.get(contrib.getItemId());
		
		if (statesByFile == null) {
			statesByFile = ReviewsFactory.eINSTANCE.createMapOfFileIdToStateList();
			// Inserting through the Map view writes into the reviewerViewedFileStates EMap held by
			// this review, so the new entry is part of the model from here on.
			fileStatesByReviewer.put(contrib.getItemId(), statesByFile);
		} 
		// Same get-or-create step one level down, keyed by the versionable's UUID.
		StateList states = (StateList) statesByFile.getFileIdToStateList().get(versionableId);
		if (states == null) {
			states = ReviewsFactory.eINSTANCE.createStateList();
			statesByFile.getFileIdToStateList().put(versionableId, states);
		}
		// A state already in the list is not added again, so a second mark of the same state
		// returns false and leaves the list unchanged.
		if (states.getStates().contains(stateId)) {
			return false;
		}
		// After this append the next call for the same state returns false and
		// isVersionableStateViewed returns true, for this reviewer only.
		states.getStates().add(stateId);
		return true;
	}

	/**
	 * Bit flags recording which unsettable features of this class have been set.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getChangeSets() <em>Change Sets</em>}' reference list.
	 * @see #getChangeSets()
	 */
	protected EList changeSets;

	/**
	 * The cached value of the '{@link #getTargetWorkspace() <em>Target Workspace</em>}' reference.
	 * @see #getTargetWorkspace()
	 */
	protected IWorkspaceHandle targetWorkspace;

	/**
	 * The flag representing whether the target workspace reference has been set.
	 * @see #getTargetWorkspace()
	 */
	protected static final int TARGET_WORKSPACE_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getVersionableIssues() <em>Versionable Issues</em>}' containment reference list.
	 * @see #getVersionableIssues()
	 */
	protected EList versionableIssues;

	/**
	 * The cached value of the '{@link #getGeneralIssues() <em>General Issues</em>}' containment reference list.
	 * @see #getGeneralIssues()
	 */
	protected EList generalIssues;

	/**
	 * The cached value of the '{@link #getWorkItem() <em>Work Item</em>}' reference.
	 * @see #getWorkItem()
	 */
	protected IItemHandle workItem;

	/**
	 * The flag representing whether the work item reference has been set.
	 * @see #getWorkItem()
	 */
	protected static final int WORK_ITEM_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getReviewerViewedFileStates() <em>Reviewer Viewed File States</em>}' map.
	 * @see #getReviewerViewedFileStates()
	 */
	protected EMap reviewerViewedFileStates;

	/**
	 * The cached value of the '{@link #getReviewerViewedFiles() <em>Reviewer Viewed Files</em>}' map.
	 * @see #getReviewerViewedFiles()
	 */
	protected EMap reviewerViewedFiles;

	/**
	 * The default value of the '{@link #getCreationDate() <em>Creation Date</em>}' attribute.
	 * @see #getCreationDate()
	 */
	protected static final Date CREATION_DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationDate() <em>Creation Date</em>}' attribute.
	 * @see #getCreationDate()
	 */
	protected Date creationDate = CREATION_DATE_EDEFAULT;

	/**
	 * The flag representing whether the creation date attribute has been set.
	 * @see #getCreationDate()
	 */
	protected static final int CREATION_DATE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getCreationTimestamp() <em>Creation Timestamp</em>}' attribute.
	 * @see #getCreationTimestamp()
	 */
	protected static final Timestamp CREATION_TIMESTAMP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationTimestamp() <em>Creation Timestamp</em>}' attribute.
	 * @see #getCreationTimestamp()
	 */
	protected Timestamp creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;

	/**
	 * The flag representing whether the creation timestamp attribute has been set.
	 * @see #getCreationTimestamp()
	 */
	protected static final int CREATION_TIMESTAMP_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getAuthor() <em>Author</em>}' reference.
	 * @see #getAuthor()
	 */
	protected IContributorHandle author;

	/**
	 * The flag representing whether the author reference has been set.
	 * @see #getAuthor()
	 */
	protected static final int AUTHOR_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #getReviewStatusId() <em>Review Status Id</em>}' attribute.
	 * @see #getReviewStatusId()
	 */
	protected static final String REVIEW_STATUS_ID_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getReviewStatusId() <em>Review Status Id</em>}' attribute.
	 * @see #getReviewStatusId()
	 */
	protected String reviewStatusId = REVIEW_STATUS_ID_EDEFAULT;

	/**
	 * The flag representing whether the review status id attribute has been set.
	 * @see #getReviewStatusId()
	 */
	protected static final int REVIEW_STATUS_ID_ESETFLAG = 1 << 19;

	/**
	 * The cached value of the '{@link #getReviewIterations() <em>Review Iterations</em>}' containment reference list.
	 * @see #getReviewIterations()
	 */
	protected EList reviewIterations;

	/**
	 * The cached value of the '{@link #getCodeReviewEvents() <em>Code Review Events</em>}' containment reference list.
	 * @see #getCodeReviewEvents()
	 */
	protected EList codeReviewEvents;

	/**
	 * The default value of the '{@link #getReviewCloseTime() <em>Review Close Time</em>}' attribute.
	 * @see #getReviewCloseTime()
	 */
	protected static final Date REVIEW_CLOSE_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReviewCloseTime() <em>Review Close Time</em>}' attribute.
	 * @see #getReviewCloseTime()
	 */
	protected Date reviewCloseTime = REVIEW_CLOSE_TIME_EDEFAULT;

	/**
	 * The flag representing whether the review close time attribute has been set.
	 * @see #getReviewCloseTime()
	 */
	protected static final int REVIEW_CLOSE_TIME_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getCloseTimestamp() <em>Close Timestamp</em>}' attribute.
	 * @see #getCloseTimestamp()
	 */
	protected static final Timestamp CLOSE_TIMESTAMP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCloseTimestamp() <em>Close Timestamp</em>}' attribute.
	 * @see #getCloseTimestamp()
	 */
	protected Timestamp closeTimestamp = CLOSE_TIMESTAMP_EDEFAULT;

	/**
	 * The flag representing whether the close timestamp attribute has been set.
	 * @see #getCloseTimestamp()
	 */
	protected static final int CLOSE_TIMESTAMP_ESETFLAG = 1 << 21;

	/**
	 * Offset between the package's feature IDs for this class and the local
	 * numbering used in the switch statements below (which starts at 21).
	 */
	private static final int EOFFSET_CORRECTION =
		     ReviewsPackage.Literals.CODE_REVIEW
			.getFeatureID(ReviewsPackage.Literals.CODE_REVIEW__CHANGE_SETS)
		-
			21;
	
	/**
	 * Protected, so only subclasses and code in this package can construct it; fields start at
	 * their EDEFAULT values and every list or map cache starts null.
	 */
	protected CodeReviewImpl() {
		super();
	}

	/**
	 * Tells EMF which EClass describes this object; the feature IDs dispatched in the reflective
	 * methods below are that class's IDs.
	 */
	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.CODE_REVIEW;
	}

	/**
	 * Created on first read, so an untouched review holds no list object; the resolving list
	 * resolves proxies on access, and the Unsettable variant remembers whether the feature was
	 * set, which emptiness alone cannot show.
	 */
	public List getChangeSets() {
		if (changeSets == null) {
			// Local number 21 plus the offset gives the package's ID for this feature, which the
			// list reports in its notifications.
			changeSets = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 21 + EOFFSET_CORRECTION);
		}
		return changeSets;
	}

	/**
	 * A list that was never created is already unset, so nothing is done while the cache is null.
	 */
	public void unsetChangeSets() {
		if (changeSets != null) ((InternalEList.Unsettable)changeSets).unset();
	}

	/**
	 * A null cache means nothing was ever added, so the feature reads as unset without the list
	 * being created.
	 */
	public boolean isSetChangeSets() {
		if (changeSets != null) return ((InternalEList.Unsettable)changeSets).isSet();
		return false;
	}

	public IWorkspaceHandle getTargetWorkspace() {
		// A proxy is resolved on each resolving read until resolution succeeds; the result
		// replaces the proxy in the field so later reads skip the lookup.
		if (targetWorkspace != null && ((EObject)targetWorkspace).eIsProxy()) {
			InternalEObject oldTargetWorkspace = (InternalEObject)targetWorkspace;
			targetWorkspace = (IWorkspaceHandle)eResolveProxy(oldTargetWorkspace);
			// A RESOLVE notification goes out only when resolution produced a different object; an
			// unresolvable proxy comes back unchanged from eResolveProxy and nothing is sent.
			if (targetWorkspace != oldTargetWorkspace) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldTargetWorkspace, targetWorkspace));
			}
		}
		return targetWorkspace;
	}

	/**
	 * Returns the stored reference without resolving it, which eGet uses when called with resolve
	 * false.
	 */
	public IWorkspaceHandle basicGetTargetWorkspace() {
		return targetWorkspace;
	}

	/**
	 * Setting null still marks the feature as set: the flag records that the setter ran, not the
	 * value, so isSetTargetWorkspace stays true until unsetTargetWorkspace.
	 */
	public void setTargetWorkspace(IWorkspaceHandle newTargetWorkspace) {
		IWorkspaceHandle oldTargetWorkspace = targetWorkspace;
		targetWorkspace = newTargetWorkspace;
		// The previous flag is read before it is raised, so the notification's last argument is
		// true only for the first set since construction or since the last unset.
		boolean oldTargetWorkspaceESet = (ALL_FLAGS & TARGET_WORKSPACE_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTargetWorkspace, targetWorkspace, !oldTargetWorkspaceESet));
	}

	/**
	 * Unlike setting null, this clears the flag; the UNSET notification's last argument tells
	 * listeners whether the feature had been set before this call.
	 */
	public void unsetTargetWorkspace() {
		IWorkspaceHandle oldTargetWorkspace = targetWorkspace;
		boolean oldTargetWorkspaceESet = (ALL_FLAGS & TARGET_WORKSPACE_ESETFLAG) != 0;
		targetWorkspace = null;
		ALL_FLAGS &= ~TARGET_WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTargetWorkspace, null, oldTargetWorkspaceESet));
	}

	/**
	 * Reads only the flag bit, so a target workspace set to null still counts as set.
	 */
	public boolean isSetTargetWorkspace() {
		return (ALL_FLAGS & TARGET_WORKSPACE_ESETFLAG) != 0;
	}

	/**
	 * Containment list: adding a group makes this review its container, and detaching one from
	 * here goes through eInverseRemove case 23.
	 */
	public List getVersionableIssues() {
		if (versionableIssues == null) {
			versionableIssues = new EObjectContainmentEList.Unsettable(IVersionableIssueGroup.class, this, 23 + EOFFSET_CORRECTION);
		}
		return versionableIssues;
	}

	public void unsetVersionableIssues() {
		if (versionableIssues != null) ((InternalEList.Unsettable)versionableIssues).unset();
	}

	public boolean isSetVersionableIssues() {
		if (versionableIssues != null) return ((InternalEList.Unsettable)versionableIssues).isSet();
		return false;
	}

	/**
	 * Same lazy containment pattern as the versionable issues, holding general issues under local
	 * feature 24.
	 */
	public List getGeneralIssues() {
		if (generalIssues == null) {
			generalIssues = new EObjectContainmentEList.Unsettable(IIssue.class, this, 24 + EOFFSET_CORRECTION);
		}
		return generalIssues;
	}

	public void unsetGeneralIssues() {
		if (generalIssues != null) ((InternalEList.Unsettable)generalIssues).unset();
	}

	public boolean isSetGeneralIssues() {
		if (generalIssues != null) return ((InternalEList.Unsettable)generalIssues).isSet();
		return false;
	}

	/**
	 * Resolves and caches a proxy work item exactly like getTargetWorkspace, notifying under local
	 * feature 25.
	 */
	public IItemHandle getWorkItem() {
		if (workItem != null && ((EObject)workItem).eIsProxy()) {
			InternalEObject oldWorkItem = (InternalEObject)workItem;
			workItem = (IItemHandle)eResolveProxy(oldWorkItem);
			if (workItem != oldWorkItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldWorkItem, workItem));
			}
		}
		return workItem;
	}

	public IItemHandle basicGetWorkItem() {
		return workItem;
	}

	/**
	 * Same flag handling as setTargetWorkspace, using WORK_ITEM_ESETFLAG, so null also counts as
	 * set.
	 */
	public void setWorkItem(IItemHandle newWorkItem) {
		IItemHandle oldWorkItem = workItem;
		workItem = newWorkItem;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldWorkItem, workItem, !oldWorkItemESet));
	}

	/**
	 * Clears the field and the flag together; listeners learn from the last argument whether a
	 * work item had been set.
	 */
	public void unsetWorkItem() {
		IItemHandle oldWorkItem = workItem;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		workItem = null;
		ALL_FLAGS &= ~WORK_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldWorkItem, null, oldWorkItemESet));
	}

	public boolean isSetWorkItem() {
		return (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
	}

	/**
	 * Callers get the java.util.Map view from map() while the EMap stays in the field; eGet with
	 * coreType true and eSet reach the EMap itself.
	 */
	public Map getReviewerViewedFileStates() {
		if (reviewerViewedFileStates == null) {
			// Entries are ReviewerToFileIdMapEntryImpl objects; the viewed-state methods above
			// store a reviewer UUID key with a MapOfFileIdToStateList value in each.
			reviewerViewedFileStates = new EcoreEMap.Unsettable(ReviewsPackage.Literals.REVIEWER_TO_FILE_ID_MAP_ENTRY, ReviewerToFileIdMapEntryImpl.class, this, 26 + EOFFSET_CORRECTION);
		}
		return reviewerViewedFileStates.map();
	}

	public void unsetReviewerViewedFileStates() {
		if (reviewerViewedFileStates != null) ((InternalEList.Unsettable)reviewerViewedFileStates).unset();
	}

	public boolean isSetReviewerViewedFileStates() {
		if (reviewerViewedFileStates != null) return ((InternalEList.Unsettable)reviewerViewedFileStates).isSet();
		return false;
	}

	/**
	 * A separate per-reviewer map with its own entry class under local feature 27; the
	 * viewed-state methods in this class neither read nor write it.
	 */
	public Map getReviewerViewedFiles() {
		if (reviewerViewedFiles == null) {
			reviewerViewedFiles = new EcoreEMap.Unsettable(ReviewsPackage.Literals.REVIEWER_TO_FILE_STATES_MAP_ENTRY, ReviewerToFileStatesMapEntryImpl.class, this, 27 + EOFFSET_CORRECTION);
		}
		return reviewerViewedFiles.map();
	}

	public void unsetReviewerViewedFiles() {
		if (reviewerViewedFiles != null) ((InternalEList.Unsettable)reviewerViewedFiles).unset();
	}

	public boolean isSetReviewerViewedFiles() {
		if (reviewerViewedFiles != null) return ((InternalEList.Unsettable)reviewerViewedFiles).isSet();
		return false;
	}

	/**
	 * Falls back to the creation timestamp when no creation date is stored.
	 */
	public Date getCreationDate() {
		// Since creationDate is null on this path, getCreationTime returns the creation timestamp
		// or null; for example a review with only creationTimestamp set returns that Timestamp
		// here while isSetCreationDate stays false.
		if (creationDate == null) {
			return getCreationTime();
		}
		return creationDate;
	}

	/**
	 * Writes only creationDate and leaves creationTimestamp alone, so the two can disagree, and
	 * getCreationTime will still prefer the timestamp.
	 */
	public void setCreationDate(Date newCreationDate) {
		Date oldCreationDate = creationDate;
		creationDate = newCreationDate;
		boolean oldCreationDateESet = (ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldCreationDate, creationDate, !oldCreationDateESet));
	}

	public void unsetCreationDate() {
		Date oldCreationDate = creationDate;
		boolean oldCreationDateESet = (ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0;
		// Restores the null default, after which getCreationDate falls through to the timestamp
		// again.
		creationDate = CREATION_DATE_EDEFAULT;
		ALL_FLAGS &= ~CREATION_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldCreationDate, CREATION_DATE_EDEFAULT, oldCreationDateESet));
	}

	public boolean isSetCreationDate() {
		return (ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0;
	}

	/**
	 * Raw field read with no fallback, unlike getCreationTime.
	 */
	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Prefers the stored timestamp and otherwise converts the stored date; for example, with
	 * creationTimestamp null and creationDate at epoch millisecond 1000 it returns new
	 * Timestamp(1000), a fresh object on each call.
	 */
	public Timestamp getCreationTime() {
		if (creationTimestamp != null) {
			return getCreationTimestamp();
		} else if (creationDate != null) {
			return new Timestamp(creationDate.getTime());
		}
		// Neither value stored, so the result is null, which getCreationDate then returns as well.
		return null;
	}

	/**
	 * Same preference order for closing: closeTimestamp first, then a new Timestamp built from
	 * reviewCloseTime's milliseconds, otherwise null.
	 */
	public Timestamp getCloseTime() {
		if (closeTimestamp != null) {
			return getCloseTimestamp();
		} else if (reviewCloseTime != null) {
			return new Timestamp(reviewCloseTime.getTime());
		}
		return null;
	}

	/**
	 * Also reached through setCreationTime; writing here changes what getCreationTime returns even
	 * when a creationDate is stored.
	 */
	public void setCreationTimestamp(Timestamp newCreationTimestamp) {
		Timestamp oldCreationTimestamp = creationTimestamp;
		creationTimestamp = newCreationTimestamp;
		boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldCreationTimestamp, creationTimestamp, !oldCreationTimestampESet));
	}
	
	/**
	 * Writes only the timestamp feature, so a creationDate set earlier keeps winning in
	 * getCreationDate, which checks the date field first.
	 */
	public void setCreationTime(Timestamp creationTime) {
		setCreationTimestamp(creationTime);
	}

	/**
	 * After this, getCreationTime falls back to a stored creationDate if there is one.
	 */
	public void unsetCreationTimestamp() {
		Timestamp oldCreationTimestamp = creationTimestamp;
		boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
		creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldCreationTimestamp, CREATION_TIMESTAMP_EDEFAULT, oldCreationTimestampESet));
	}

	public boolean isSetCreationTimestamp() {
		return (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
	}

	/**
	 * Resolves and caches a proxy author like the other single references, notifying under local
	 * feature 30.
	 */
	public IContributorHandle getAuthor() {
		if (author != null && ((EObject)author).eIsProxy()) {
			InternalEObject oldAuthor = (InternalEObject)author;
			author = (IContributorHandle)eResolveProxy(oldAuthor);
			if (author != oldAuthor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 30 + EOFFSET_CORRECTION, oldAuthor, author));
			}
		}
		return author;
	}

	public IContributorHandle basicGetAuthor() {
		return author;
	}

	/**
	 * The flag is raised even for a null author, so isSetAuthor reports whether setAuthor ran
	 * since the last unset.
	 */
	public void setAuthor(IContributorHandle newAuthor) {
		IContributorHandle oldAuthor = author;
		author = newAuthor;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldAuthor, author, !oldAuthorESet));
	}

	public void unsetAuthor() {
		IContributorHandle oldAuthor = author;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		author = null;
		ALL_FLAGS &= ~AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldAuthor, null, oldAuthorESet));
	}

	public boolean isSetAuthor() {
		return (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
	}

	/**
	 * Before any set this is REVIEW_STATUS_ID_EDEFAULT rather than null.
	 */
	public String getReviewStatusId() {
		return reviewStatusId;
	}

	/**
	 * A null argument is stored and counts as set; only unsetReviewStatusId restores the default
	 * and clears the flag.
	 */
	public void setReviewStatusId(String newReviewStatusId) {
		String oldReviewStatusId = reviewStatusId;
		reviewStatusId = newReviewStatusId;
		boolean oldReviewStatusIdESet = (ALL_FLAGS & REVIEW_STATUS_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEW_STATUS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldReviewStatusId, reviewStatusId, !oldReviewStatusIdESet));
	}

	public void unsetReviewStatusId() {
		String oldReviewStatusId = reviewStatusId;
		boolean oldReviewStatusIdESet = (ALL_FLAGS & REVIEW_STATUS_ID_ESETFLAG) != 0;
		reviewStatusId = REVIEW_STATUS_ID_EDEFAULT;
		ALL_FLAGS &= ~REVIEW_STATUS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldReviewStatusId, REVIEW_STATUS_ID_EDEFAULT, oldReviewStatusIdESet));
	}

	public boolean isSetReviewStatusId() {
		return (ALL_FLAGS & REVIEW_STATUS_ID_ESETFLAG) != 0;
	}

	/**
	 * Contained review iterations under local feature 32, created lazily like the issue lists.
	 */
	public List getReviewIterations() {
		if (reviewIterations == null) {
			reviewIterations = new EObjectContainmentEList.Unsettable(IReviewIteration.class, this, 32 + EOFFSET_CORRECTION);
		}
		return reviewIterations;
	}

	public void unsetReviewIterations() {
		if (reviewIterations != null) ((InternalEList.Unsettable)reviewIterations).unset();
	}

	public boolean isSetReviewIterations() {
		if (reviewIterations != null) return ((InternalEList.Unsettable)reviewIterations).isSet();
		return false;
	}

	/**
	 * Contained review events under local feature 33, created lazily; removal through a container
	 * move goes via eInverseRemove case 33.
	 */
	public List getCodeReviewEvents() {
		if (codeReviewEvents == null) {
			codeReviewEvents = new EObjectContainmentEList.Unsettable(ICodeReviewEvent.class, this, 33 + EOFFSET_CORRECTION);
		}
		return codeReviewEvents;
	}

	public void unsetCodeReviewEvents() {
		if (codeReviewEvents != null) ((InternalEList.Unsettable)codeReviewEvents).unset();
	}

	public boolean isSetCodeReviewEvents() {
		if (codeReviewEvents != null) return ((InternalEList.Unsettable)codeReviewEvents).isSet();
		return false;
	}

	/**
	 * Falls back to the close timestamp when no close time is stored.
	 */
	public Date getReviewCloseTime() {
		// With no stored close time this yields getCloseTime's result, which on this path is
		// closeTimestamp or null; a review closed only through setCloseTime returns that timestamp
		// here while isSetReviewCloseTime stays false.
		if (reviewCloseTime == null) {
			return getCloseTime();
		}
		return reviewCloseTime;
	}

	/**
	 * Writes only reviewCloseTime and leaves closeTimestamp untouched, so getCloseTime still
	 * prefers a stored timestamp.
	 */
	public void setReviewCloseTime(Date newReviewCloseTime) {
		Date oldReviewCloseTime = reviewCloseTime;
		reviewCloseTime = newReviewCloseTime;
		boolean oldReviewCloseTimeESet = (ALL_FLAGS & REVIEW_CLOSE_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= REVIEW_CLOSE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldReviewCloseTime, reviewCloseTime, !oldReviewCloseTimeESet));
	}

	public void unsetReviewCloseTime() {
		Date oldReviewCloseTime = reviewCloseTime;
		boolean oldReviewCloseTimeESet = (ALL_FLAGS & REVIEW_CLOSE_TIME_ESETFLAG) != 0;
		reviewCloseTime = REVIEW_CLOSE_TIME_EDEFAULT;
		ALL_FLAGS &= ~REVIEW_CLOSE_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldReviewCloseTime, REVIEW_CLOSE_TIME_EDEFAULT, oldReviewCloseTimeESet));
	}

	public boolean isSetReviewCloseTime() {
		return (ALL_FLAGS & REVIEW_CLOSE_TIME_ESETFLAG) != 0;
	}

	/**
	 * Raw field read; getCloseTime adds the fallback to reviewCloseTime.
	 */
	public Timestamp getCloseTimestamp() {
		return closeTimestamp;
	}

	public void setCloseTimestamp(Timestamp newCloseTimestamp) {
		Timestamp oldCloseTimestamp = closeTimestamp;
		closeTimestamp = newCloseTimestamp;
		boolean oldCloseTimestampESet = (ALL_FLAGS & CLOSE_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= CLOSE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 35 + EOFFSET_CORRECTION, oldCloseTimestamp, closeTimestamp, !oldCloseTimestampESet));
	}
	
	/**
	 * Writes only closeTimestamp, so getReviewCloseTime keeps returning a stored reviewCloseTime
	 * first.
	 */
	public void setCloseTime(Timestamp closeTime) {
		setCloseTimestamp(closeTime);
	}

	/**
	 * After this, getCloseTime falls back to reviewCloseTime if one is stored.
	 */
	public void unsetCloseTimestamp() {
		Timestamp oldCloseTimestamp = closeTimestamp;
		boolean oldCloseTimestampESet = (ALL_FLAGS & CLOSE_TIMESTAMP_ESETFLAG) != 0;
		closeTimestamp = CLOSE_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~CLOSE_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 35 + EOFFSET_CORRECTION, oldCloseTimestamp, CLOSE_TIMESTAMP_EDEFAULT, oldCloseTimestampESet));
	}

	public boolean isSetCloseTimestamp() {
		return (ALL_FLAGS & CLOSE_TIMESTAMP_ESETFLAG) != 0;
	}

	/**
	 * Called by EMF when a contained object is detached from this review; only the containment
	 * features (local 23, 24, 26, 27, 32 and 33) appear, since the other features here are handled
	 * without inverse bookkeeping.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Subtracting the offset turns the package's feature ID back into the local number; with
		// an offset of 4, for example, package ID 27 lands on case 23.
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return ((InternalEList)getVersionableIssues()).basicRemove(otherEnd, msgs);
			case 24:
				return ((InternalEList)getGeneralIssues()).basicRemove(otherEnd, msgs);
			case 26:
				// Map features remove the entry from the backing EMap reached through the map
				// view, because the Map view itself has no basicRemove.
				return ((InternalEList)((EMap.InternalMapView)getReviewerViewedFileStates()).eMap()).basicRemove(otherEnd, msgs);
			case 27:
				return ((InternalEList)((EMap.InternalMapView)getReviewerViewedFiles()).eMap()).basicRemove(otherEnd, msgs);
			case 32:
				return ((InternalEList)getReviewIterations()).basicRemove(otherEnd, msgs);
			case 33:
				return ((InternalEList)getCodeReviewEvents()).basicRemove(otherEnd, msgs);
		}
		// Any other ID belongs to an inherited feature and is handled by AuditableImpl.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Each case delegates to the typed getter, so fallbacks, lazy creation and proxy resolution
	 * behave the same as direct calls.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getChangeSets();
			case 22:
				// With resolve false the stored reference, possibly a proxy, is returned without
				// resolving it or sending RESOLVE.
				if (resolve) return getTargetWorkspace();
				return basicGetTargetWorkspace();
			case 23:
				return getVersionableIssues();
			case 24:
				return getGeneralIssues();
			case 25:
				if (resolve) return getWorkItem();
				return basicGetWorkItem();
			case 26:
				// coreType true hands back the EMap of entry objects; false gives the
				// java.util.Map view that the typed getter returns.
				if (coreType) return ((EMap.InternalMapView)getReviewerViewedFileStates()).eMap();
				else return getReviewerViewedFileStates();
			case 27:
				if (coreType) return ((EMap.InternalMapView)getReviewerViewedFiles()).eMap();
				else return getReviewerViewedFiles();
			case 28:
				// Goes through the fallback, so it can return the creation timestamp even when
				// eIsSet reports this feature unset.
				return getCreationDate();
			case 29:
				return getCreationTimestamp();
			case 30:
				if (resolve) return getAuthor();
				return basicGetAuthor();
			case 31:
				return getReviewStatusId();
			case 32:
				return getReviewIterations();
			case 33:
				return getCodeReviewEvents();
			case 34:
				return getReviewCloseTime();
			case 35:
				return getCloseTimestamp();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * List features are replaced wholesale by clearing and then adding every element of newValue,
	 * which must be a Collection or the cast throws ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				// Clearing first makes the result the new contents rather than a merge with the
				// old ones.
				getChangeSets().clear();
				getChangeSets().addAll((Collection)newValue);
				return;
			case 22:
				setTargetWorkspace((IWorkspaceHandle)newValue);
				return;
			case 23:
				getVersionableIssues().clear();
				getVersionableIssues().addAll((Collection)newValue);
				return;
			case 24:
				getGeneralIssues().clear();
				getGeneralIssues().addAll((Collection)newValue);
				return;
			case 25:
				setWorkItem((IItemHandle)newValue);
				return;
			// Map features are replaced as a whole through the EMap's EStructuralFeature.Setting
			// interface instead of entry by entry.
			case 26:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getReviewerViewedFileStates()).eMap()).set(newValue);
				return;
			case 27:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getReviewerViewedFiles()).eMap()).set(newValue);
				return;
			case 28:
				setCreationDate((Date)newValue);
				return;
			case 29:
				setCreationTimestamp((Timestamp)newValue);
				return;
			case 30:
				setAuthor((IContributorHandle)newValue);
				return;
			case 31:
				setReviewStatusId((String)newValue);
				return;
			case 32:
				getReviewIterations().clear();
				getReviewIterations().addAll((Collection)newValue);
				return;
			case 33:
				getCodeReviewEvents().clear();
				getCodeReviewEvents().addAll((Collection)newValue);
				return;
			case 34:
				setReviewCloseTime((Date)newValue);
				return;
			case 35:
				setCloseTimestamp((Timestamp)newValue);
				return;
		}
		// Unknown local numbers fall through to AuditableImpl.
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the typed unset method, so flags, notifications and list set state match
	 * direct calls.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetChangeSets();
				return;
			case 22:
				unsetTargetWorkspace();
				return;
			case 23:
				unsetVersionableIssues();
				return;
			case 24:
				unsetGeneralIssues();
				return;
			case 25:
				unsetWorkItem();
				return;
			case 26:
				unsetReviewerViewedFileStates();
				return;
			case 27:
				unsetReviewerViewedFiles();
				return;
			case 28:
				unsetCreationDate();
				return;
			case 29:
				unsetCreationTimestamp();
				return;
			case 30:
				unsetAuthor();
				return;
			case 31:
				unsetReviewStatusId();
				return;
			case 32:
				unsetReviewIterations();
				return;
			case 33:
				unsetCodeReviewEvents();
				return;
			case 34:
				unsetReviewCloseTime();
				return;
			case 35:
				unsetCloseTimestamp();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Single features answer from their ALL_FLAGS bit, list and map features from their Unsettable
	 * state, and a list never created reads as unset.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetChangeSets();
			case 22:
				return isSetTargetWorkspace();
			case 23:
				return isSetVersionableIssues();
			case 24:
				return isSetGeneralIssues();
			case 25:
				return isSetWorkItem();
			case 26:
				return isSetReviewerViewedFileStates();
			case 27:
				return isSetReviewerViewedFiles();
			case 28:
				return isSetCreationDate();
			case 29:
				return isSetCreationTimestamp();
			case 30:
				return isSetAuthor();
			case 31:
				return isSetReviewStatusId();
			case 32:
				return isSetReviewIterations();
			case 33:
				return isSetCodeReviewEvents();
			case 34:
				return isSetReviewCloseTime();
			case 35:
				return isSetCloseTimestamp();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID from a supertype's numbering to this class's; a result of -1 tells EMF
	 * this class has no matching feature for that supertype.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ICodeReviewHandle.class) {
			return -1;
		}
		if (baseClass == CodeReviewHandle.class) {
			return -1;
		}
		if (baseClass == ICodeReview.class) {
			return -1;
		}
		// CodeReview shares this class's numbering, so each ID whose local number is 21 to 35
		// comes back unchanged: baseFeatureID minus the offset, plus the offset again.
		if (baseClass == CodeReview.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21:
					return 21 + EOFFSET_CORRECTION;
				case 22:
					return 22 + EOFFSET_CORRECTION;
				case 23:
					return 23 + EOFFSET_CORRECTION;
				case 24:
					return 24 + EOFFSET_CORRECTION;
				case 25:
					return 25 + EOFFSET_CORRECTION;
				case 26:
					return 26 + EOFFSET_CORRECTION;
				case 27:
					return 27 + EOFFSET_CORRECTION;
				case 28:
					return 28 + EOFFSET_CORRECTION;
				case 29:
					return 29 + EOFFSET_CORRECTION;
				case 30:
					return 30 + EOFFSET_CORRECTION;
				case 31:
					return 31 + EOFFSET_CORRECTION;
				case 32:
					return 32 + EOFFSET_CORRECTION;
				case 33:
					return 33 + EOFFSET_CORRECTION;
				case 34:
					return 34 + EOFFSET_CORRECTION;
				case 35:
					return 35 + EOFFSET_CORRECTION;
				// IDs outside local 21 to 35 are not CodeReview features in this class.
				default:
					return -1;
			}
		}
		// Any other base class is resolved by the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Only the five attribute features are printed; references, lists and maps are left out of the
	 * text.
	 */
	public String toString() {
		// A proxy prints only the superclass form and skips the attribute fields.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (creationDate: "); //$NON-NLS-1$
		// Printing follows the flag rather than the field, so an attribute set to null prints null
		// while one never set prints <unset>.
		if ((ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0) result.append(creationDate); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", creationTimestamp: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0) result.append(creationTimestamp); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", reviewStatusId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REVIEW_STATUS_ID_ESETFLAG) != 0) result.append(reviewStatusId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", reviewCloseTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REVIEW_CLOSE_TIME_ESETFLAG) != 0) result.append(reviewCloseTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", closeTimestamp: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CLOSE_TIMESTAMP_ESETFLAG) != 0) result.append(closeTimestamp); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //CodeReviewImpl
