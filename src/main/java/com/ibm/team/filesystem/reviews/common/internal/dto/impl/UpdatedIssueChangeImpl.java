package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Updated Issue Change</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getSummaryAfter <em>Summary After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getCategoryAfter <em>Category After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#isMustFixAfter <em>Must Fix After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#isResolvedAfter <em>Resolved After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getResolvedDateAfter <em>Resolved Date After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getResolvedUserAfter <em>Resolved User After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getFileIndex <em>File Index</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getIssueIndex <em>Issue Index</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getLineAfter <em>Line After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getTagsAfter <em>Tags After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getTagsAddedAfter <em>Tags Added After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getTagsRemovedAfter <em>Tags Removed After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getDescriptionAfter <em>Description After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getResolutionAfter <em>Resolution After</em>}</li>
 *   <li>{@link com.ibm.team.filesystem.reviews.common.internal.dto.impl.UpdatedIssueChangeImpl#getTypeAfter <em>Type After</em>}</li>
 * </ul>
 * </p>
 *
 */
public class UpdatedIssueChangeImpl extends EObjectImpl implements UpdatedIssueChange {
	/**
	 * Bit field holding the boolean attribute values and the "is set" state of every feature.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSummaryAfter() <em>Summary After</em>}' attribute.
	 * @see #getSummaryAfter()
	 */
	protected static final String SUMMARY_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSummaryAfter() <em>Summary After</em>}' attribute.
	 * @see #getSummaryAfter()
	 */
	protected String summaryAfter = SUMMARY_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the summaryAfter attribute has been set.
	 */
	protected static final int SUMMARY_AFTER_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getCategoryAfter() <em>Category After</em>}' attribute.
	 * @see #getCategoryAfter()
	 */
	protected static final String CATEGORY_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCategoryAfter() <em>Category After</em>}' attribute.
	 * @see #getCategoryAfter()
	 */
	protected String categoryAfter = CATEGORY_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the categoryAfter attribute has been set.
	 */
	protected static final int CATEGORY_AFTER_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isMustFixAfter() <em>Must Fix After</em>}' attribute.
	 * @see #isMustFixAfter()
	 */
	protected static final boolean MUST_FIX_AFTER_EDEFAULT = false;

	/**
	 * The flag that represents the '{@link #isMustFixAfter() <em>Must Fix After</em>}' attribute.
	 * @see #isMustFixAfter()
	 */
	protected static final int MUST_FIX_AFTER_EFLAG = 1 << 2;

	/**
	 * The flag that represents whether the '{@link #isMustFixAfter() <em>Must Fix After</em>}' attribute has been set.
	 * @see #isMustFixAfter()
	 */
	protected static final int MUST_FIX_AFTER_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #isResolvedAfter() <em>Resolved After</em>}' attribute.
	 * @see #isResolvedAfter()
	 */
	protected static final boolean RESOLVED_AFTER_EDEFAULT = false;

	/**
	 * The flag that represents the '{@link #isResolvedAfter() <em>Resolved After</em>}' attribute.
	 * @see #isResolvedAfter()
	 */
	protected static final int RESOLVED_AFTER_EFLAG = 1 << 4;

	/**
	 * The flag that represents whether the '{@link #isResolvedAfter() <em>Resolved After</em>}' attribute has been set.
	 * @see #isResolvedAfter()
	 */
	protected static final int RESOLVED_AFTER_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getResolvedDateAfter() <em>Resolved Date After</em>}' attribute.
	 * @see #getResolvedDateAfter()
	 */
	protected static final Date RESOLVED_DATE_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResolvedDateAfter() <em>Resolved Date After</em>}' attribute.
	 * @see #getResolvedDateAfter()
	 */
	protected Date resolvedDateAfter = RESOLVED_DATE_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the resolvedDateAfter attribute has been set.
	 */
	protected static final int RESOLVED_DATE_AFTER_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getResolvedUserAfter() <em>Resolved User After</em>}' reference.
	 * @see #getResolvedUserAfter()
	 */
	protected IContributorHandle resolvedUserAfter;

	/**
	 * The flag representing whether the resolvedUserAfter reference has been set.
	 */
	protected static final int RESOLVED_USER_AFTER_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getFileIndex() <em>File Index</em>}' attribute.
	 * @see #getFileIndex()
	 */
	protected static final int FILE_INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getFileIndex() <em>File Index</em>}' attribute.
	 * @see #getFileIndex()
	 */
	protected int fileIndex = FILE_INDEX_EDEFAULT;

	/**
	 * The flag representing whether the fileIndex attribute has been set.
	 */
	protected static final int FILE_INDEX_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getIssueIndex() <em>Issue Index</em>}' attribute.
	 * @see #getIssueIndex()
	 */
	protected static final int ISSUE_INDEX_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getIssueIndex() <em>Issue Index</em>}' attribute.
	 * @see #getIssueIndex()
	 */
	protected int issueIndex = ISSUE_INDEX_EDEFAULT;

	/**
	 * The flag representing whether the issueIndex attribute has been set.
	 */
	protected static final int ISSUE_INDEX_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #getLineAfter() <em>Line After</em>}' attribute.
	 * @see #getLineAfter()
	 */
	protected static final int LINE_AFTER_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getLineAfter() <em>Line After</em>}' attribute.
	 * @see #getLineAfter()
	 */
	protected int lineAfter = LINE_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the lineAfter attribute has been set.
	 */
	protected static final int LINE_AFTER_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #getTagsAfter() <em>Tags After</em>}' attribute.
	 * @see #getTagsAfter()
	 */
	protected static final String TAGS_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTagsAfter() <em>Tags After</em>}' attribute.
	 * @see #getTagsAfter()
	 */
	protected String tagsAfter = TAGS_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the tagsAfter attribute has been set.
	 */
	protected static final int TAGS_AFTER_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getTagsAddedAfter() <em>Tags Added After</em>}' attribute.
	 * @see #getTagsAddedAfter()
	 */
	protected static final String TAGS_ADDED_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTagsAddedAfter() <em>Tags Added After</em>}' attribute.
	 * @see #getTagsAddedAfter()
	 */
	protected String tagsAddedAfter = TAGS_ADDED_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the tagsAddedAfter attribute has been set.
	 */
	protected static final int TAGS_ADDED_AFTER_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getTagsRemovedAfter() <em>Tags Removed After</em>}' attribute.
	 * @see #getTagsRemovedAfter()
	 */
	protected static final String TAGS_REMOVED_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTagsRemovedAfter() <em>Tags Removed After</em>}' attribute.
	 * @see #getTagsRemovedAfter()
	 */
	protected String tagsRemovedAfter = TAGS_REMOVED_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the tagsRemovedAfter attribute has been set.
	 */
	protected static final int TAGS_REMOVED_AFTER_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getDescriptionAfter() <em>Description After</em>}' attribute.
	 * @see #getDescriptionAfter()
	 */
	protected static final String DESCRIPTION_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescriptionAfter() <em>Description After</em>}' attribute.
	 * @see #getDescriptionAfter()
	 */
	protected String descriptionAfter = DESCRIPTION_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the descriptionAfter attribute has been set.
	 */
	protected static final int DESCRIPTION_AFTER_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getResolutionAfter() <em>Resolution After</em>}' attribute.
	 * @see #getResolutionAfter()
	 */
	protected static final String RESOLUTION_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResolutionAfter() <em>Resolution After</em>}' attribute.
	 * @see #getResolutionAfter()
	 */
	protected String resolutionAfter = RESOLUTION_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the resolutionAfter attribute has been set.
	 */
	protected static final int RESOLUTION_AFTER_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getTypeAfter() <em>Type After</em>}' attribute.
	 * @see #getTypeAfter()
	 */
	protected static final String TYPE_AFTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypeAfter() <em>Type After</em>}' attribute.
	 * @see #getTypeAfter()
	 */
	protected String typeAfter = TYPE_AFTER_EDEFAULT;

	/**
	 * The flag representing whether the typeAfter attribute has been set.
	 */
	protected static final int TYPE_AFTER_ESETFLAG = 1 << 16;

	/**
	 * Constructs a new Updated Issue Change object.
	 */
	protected UpdatedIssueChangeImpl() {
		// The constructor is protected, so only code in this package or a subclass can create
		// instances directly.
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective feature lookup for this object resolves against this class literal from
		// DtoPackage.
		return DtoPackage.Literals.UPDATED_ISSUE_CHANGE;
	}

	public String getSummaryAfter() {
		return summaryAfter;
	}

	public void setSummaryAfter(String newSummaryAfter) {
		String oldSummaryAfter = summaryAfter;
		summaryAfter = newSummaryAfter;
		// The set-state is read before the flag is raised, so the notification can report whether
		// this call turned the attribute from unset to set. Reading it afterwards would always
		// yield true.
		boolean oldSummaryAfterESet = (ALL_FLAGS & SUMMARY_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_AFTER_ESETFLAG;
		// The last argument is the set-state change flag, true only on the first set since
		// construction or since the last unset. The event fires even when the new value equals the
		// old one, because no equality check is made.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldSummaryAfter, summaryAfter, !oldSummaryAfterESet));
	}

	public void unsetSummaryAfter() {
		String oldSummaryAfter = summaryAfter;
		boolean oldSummaryAfterESet = (ALL_FLAGS & SUMMARY_AFTER_ESETFLAG) != 0;
		summaryAfter = SUMMARY_AFTER_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_AFTER_ESETFLAG;
		// For an unset, the change flag is the old set-state. Unsetting an attribute that was
		// never set still notifies, but reports no set-state change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldSummaryAfter, SUMMARY_AFTER_EDEFAULT, oldSummaryAfterESet));
	}

	public boolean isSetSummaryAfter() {
		return (ALL_FLAGS & SUMMARY_AFTER_ESETFLAG) != 0;
	}

	public String getCategoryAfter() {
		return categoryAfter;
	}

	public void setCategoryAfter(String newCategoryAfter) {
		String oldCategoryAfter = categoryAfter;
		categoryAfter = newCategoryAfter;
		boolean oldCategoryAfterESet = (ALL_FLAGS & CATEGORY_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_AFTER_ESETFLAG;
		// Feature ID 1 here must stay equal to case 1 in eGet, eSet, eUnset and eIsSet. The same
		// pairing holds for every other setter and unsetter, from 0 for summaryAfter to 14 for
		// typeAfter.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCategoryAfter, categoryAfter, !oldCategoryAfterESet));
	}

	public void unsetCategoryAfter() {
		String oldCategoryAfter = categoryAfter;
		boolean oldCategoryAfterESet = (ALL_FLAGS & CATEGORY_AFTER_ESETFLAG) != 0;
		categoryAfter = CATEGORY_AFTER_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCategoryAfter, CATEGORY_AFTER_EDEFAULT, oldCategoryAfterESet));
	}

	public boolean isSetCategoryAfter() {
		return (ALL_FLAGS & CATEGORY_AFTER_ESETFLAG) != 0;
	}

	public boolean isMustFixAfter() {
		// Only the value bit is read. An unset attribute reads as false because unsetMustFixAfter
		// clears this bit too.
		return (ALL_FLAGS & MUST_FIX_AFTER_EFLAG) != 0;
	}

	public void setMustFixAfter(boolean newMustFixAfter) {
		boolean oldMustFixAfter = (ALL_FLAGS & MUST_FIX_AFTER_EFLAG) != 0;
		// The value lives in bit 2 of ALL_FLAGS and its set-state in bit 3, so both are written.
		// For example, after setSummaryAfter("x") and then setMustFixAfter(true), ALL_FLAGS is 1 |
		// 4 | 8 = 13. A false argument clears only bit 2 and still marks the attribute as set.
		if (newMustFixAfter) ALL_FLAGS |= MUST_FIX_AFTER_EFLAG; else ALL_FLAGS &= ~MUST_FIX_AFTER_EFLAG;
		boolean oldMustFixAfterESet = (ALL_FLAGS & MUST_FIX_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= MUST_FIX_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMustFixAfter, newMustFixAfter, !oldMustFixAfterESet));
	}

	public void unsetMustFixAfter() {
		boolean oldMustFixAfter = (ALL_FLAGS & MUST_FIX_AFTER_EFLAG) != 0;
		boolean oldMustFixAfterESet = (ALL_FLAGS & MUST_FIX_AFTER_ESETFLAG) != 0;
		// Both the value bit and the set bit are cleared, so isMustFixAfter() reports the default
		// false after an unset. Clearing only bit 3 would leave a stale true behind an unset
		// attribute.
		ALL_FLAGS &= ~MUST_FIX_AFTER_EFLAG;
		ALL_FLAGS &= ~MUST_FIX_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMustFixAfter, MUST_FIX_AFTER_EDEFAULT, oldMustFixAfterESet));
	}

	public boolean isSetMustFixAfter() {
		return (ALL_FLAGS & MUST_FIX_AFTER_ESETFLAG) != 0;
	}

	public boolean isResolvedAfter() {
		return (ALL_FLAGS & RESOLVED_AFTER_EFLAG) != 0;
	}

	public void setResolvedAfter(boolean newResolvedAfter) {
		boolean oldResolvedAfter = (ALL_FLAGS & RESOLVED_AFTER_EFLAG) != 0;
		// The value goes in bit 4 and the set-state in bit 5. set(false) still raises bit 5, so
		// eIsSet can tell an explicit false from an attribute that was never set.
		if (newResolvedAfter) ALL_FLAGS |= RESOLVED_AFTER_EFLAG; else ALL_FLAGS &= ~RESOLVED_AFTER_EFLAG;
		boolean oldResolvedAfterESet = (ALL_FLAGS & RESOLVED_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLVED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldResolvedAfter, newResolvedAfter, !oldResolvedAfterESet));
	}

	public void unsetResolvedAfter() {
		boolean oldResolvedAfter = (ALL_FLAGS & RESOLVED_AFTER_EFLAG) != 0;
		boolean oldResolvedAfterESet = (ALL_FLAGS & RESOLVED_AFTER_ESETFLAG) != 0;
		// This follows the same two-bit rule as must-fix. Bit 4 and bit 5 are both cleared, so
		// isResolvedAfter() falls back to false.
		ALL_FLAGS &= ~RESOLVED_AFTER_EFLAG;
		ALL_FLAGS &= ~RESOLVED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldResolvedAfter, RESOLVED_AFTER_EDEFAULT, oldResolvedAfterESet));
	}

	public boolean isSetResolvedAfter() {
		return (ALL_FLAGS & RESOLVED_AFTER_ESETFLAG) != 0;
	}

	public Date getResolvedDateAfter() {
		return resolvedDateAfter;
	}

	public void setResolvedDateAfter(Date newResolvedDateAfter) {
		Date oldResolvedDateAfter = resolvedDateAfter;
		// The Date is stored by reference. Later mutation of the caller's Date object changes this
		// attribute without any notification.
		resolvedDateAfter = newResolvedDateAfter;
		boolean oldResolvedDateAfterESet = (ALL_FLAGS & RESOLVED_DATE_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLVED_DATE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldResolvedDateAfter, resolvedDateAfter, !oldResolvedDateAfterESet));
	}

	public void unsetResolvedDateAfter() {
		Date oldResolvedDateAfter = resolvedDateAfter;
		boolean oldResolvedDateAfterESet = (ALL_FLAGS & RESOLVED_DATE_AFTER_ESETFLAG) != 0;
		resolvedDateAfter = RESOLVED_DATE_AFTER_EDEFAULT;
		ALL_FLAGS &= ~RESOLVED_DATE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldResolvedDateAfter, RESOLVED_DATE_AFTER_EDEFAULT, oldResolvedDateAfterESet));
	}

	public boolean isSetResolvedDateAfter() {
		return (ALL_FLAGS & RESOLVED_DATE_AFTER_ESETFLAG) != 0;
	}

	public IContributorHandle getResolvedUserAfter() {
		// Proxy resolution happens lazily on read and replaces the stored field, so later reads
		// return the resolved handle. The set flag is not touched by resolution.
		if (resolvedUserAfter != null && ((EObject)resolvedUserAfter).eIsProxy()) {
			InternalEObject oldResolvedUserAfter = (InternalEObject)resolvedUserAfter;
			resolvedUserAfter = (IContributorHandle)eResolveProxy(oldResolvedUserAfter);
			// A RESOLVE event fires only when resolution produced a different object. If the same
			// proxy comes back, nothing is fired and the proxy stays stored.
			if (resolvedUserAfter != oldResolvedUserAfter) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5, oldResolvedUserAfter, resolvedUserAfter));
			}
		}
		return resolvedUserAfter;
	}

	/**
	 * This returns the stored handle without proxy resolution. eGet uses it when resolve is false.
	 */
	public IContributorHandle basicGetResolvedUserAfter() {
		return resolvedUserAfter;
	}

	public void setResolvedUserAfter(IContributorHandle newResolvedUserAfter) {
		IContributorHandle oldResolvedUserAfter = resolvedUserAfter;
		resolvedUserAfter = newResolvedUserAfter;
		boolean oldResolvedUserAfterESet = (ALL_FLAGS & RESOLVED_USER_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLVED_USER_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldResolvedUserAfter, resolvedUserAfter, !oldResolvedUserAfterESet));
	}

	public void unsetResolvedUserAfter() {
		IContributorHandle oldResolvedUserAfter = resolvedUserAfter;
		boolean oldResolvedUserAfterESet = (ALL_FLAGS & RESOLVED_USER_AFTER_ESETFLAG) != 0;
		// A reference has no default constant, so null is its unset value.
		resolvedUserAfter = null;
		ALL_FLAGS &= ~RESOLVED_USER_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldResolvedUserAfter, null, oldResolvedUserAfterESet));
	}

	public boolean isSetResolvedUserAfter() {
		return (ALL_FLAGS & RESOLVED_USER_AFTER_ESETFLAG) != 0;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(int newFileIndex) {
		// The set flag is kept apart from the value because 0 is both the default and a legal
		// index. setFileIndex(0) on a fresh object notifies with old 0, new 0 and a set-state
		// change of true.
		int oldFileIndex = fileIndex;
		fileIndex = newFileIndex;
		boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFileIndex, fileIndex, !oldFileIndexESet));
	}

	public void unsetFileIndex() {
		int oldFileIndex = fileIndex;
		boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
		fileIndex = FILE_INDEX_EDEFAULT;
		ALL_FLAGS &= ~FILE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldFileIndex, FILE_INDEX_EDEFAULT, oldFileIndexESet));
	}

	public boolean isSetFileIndex() {
		return (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
	}

	public int getIssueIndex() {
		return issueIndex;
	}

	public void setIssueIndex(int newIssueIndex) {
		int oldIssueIndex = issueIndex;
		issueIndex = newIssueIndex;
		boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= ISSUE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldIssueIndex, issueIndex, !oldIssueIndexESet));
	}

	public void unsetIssueIndex() {
		int oldIssueIndex = issueIndex;
		boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
		issueIndex = ISSUE_INDEX_EDEFAULT;
		ALL_FLAGS &= ~ISSUE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldIssueIndex, ISSUE_INDEX_EDEFAULT, oldIssueIndexESet));
	}

	public boolean isSetIssueIndex() {
		return (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
	}

	public int getLineAfter() {
		return lineAfter;
	}

	public void setLineAfter(int newLineAfter) {
		int oldLineAfter = lineAfter;
		lineAfter = newLineAfter;
		boolean oldLineAfterESet = (ALL_FLAGS & LINE_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= LINE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldLineAfter, lineAfter, !oldLineAfterESet));
	}

	public void unsetLineAfter() {
		int oldLineAfter = lineAfter;
		boolean oldLineAfterESet = (ALL_FLAGS & LINE_AFTER_ESETFLAG) != 0;
		lineAfter = LINE_AFTER_EDEFAULT;
		ALL_FLAGS &= ~LINE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldLineAfter, LINE_AFTER_EDEFAULT, oldLineAfterESet));
	}

	public boolean isSetLineAfter() {
		return (ALL_FLAGS & LINE_AFTER_ESETFLAG) != 0;
	}

	public String getTagsAfter() {
		return tagsAfter;
	}

	public void setTagsAfter(String newTagsAfter) {
		String oldTagsAfter = tagsAfter;
		tagsAfter = newTagsAfter;
		boolean oldTagsAfterESet = (ALL_FLAGS & TAGS_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= TAGS_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldTagsAfter, tagsAfter, !oldTagsAfterESet));
	}

	public void unsetTagsAfter() {
		String oldTagsAfter = tagsAfter;
		boolean oldTagsAfterESet = (ALL_FLAGS & TAGS_AFTER_ESETFLAG) != 0;
		tagsAfter = TAGS_AFTER_EDEFAULT;
		ALL_FLAGS &= ~TAGS_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldTagsAfter, TAGS_AFTER_EDEFAULT, oldTagsAfterESet));
	}

	public boolean isSetTagsAfter() {
		return (ALL_FLAGS & TAGS_AFTER_ESETFLAG) != 0;
	}

	public String getTagsAddedAfter() {
		return tagsAddedAfter;
	}

	public void setTagsAddedAfter(String newTagsAddedAfter) {
		String oldTagsAddedAfter = tagsAddedAfter;
		tagsAddedAfter = newTagsAddedAfter;
		boolean oldTagsAddedAfterESet = (ALL_FLAGS & TAGS_ADDED_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= TAGS_ADDED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldTagsAddedAfter, tagsAddedAfter, !oldTagsAddedAfterESet));
	}

	public void unsetTagsAddedAfter() {
		String oldTagsAddedAfter = tagsAddedAfter;
		boolean oldTagsAddedAfterESet = (ALL_FLAGS & TAGS_ADDED_AFTER_ESETFLAG) != 0;
		tagsAddedAfter = TAGS_ADDED_AFTER_EDEFAULT;
		ALL_FLAGS &= ~TAGS_ADDED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldTagsAddedAfter, TAGS_ADDED_AFTER_EDEFAULT, oldTagsAddedAfterESet));
	}

	public boolean isSetTagsAddedAfter() {
		return (ALL_FLAGS & TAGS_ADDED_AFTER_ESETFLAG) != 0;
	}

	public String getTagsRemovedAfter() {
		return tagsRemovedAfter;
	}

	public void setTagsRemovedAfter(String newTagsRemovedAfter) {
		String oldTagsRemovedAfter = tagsRemovedAfter;
		tagsRemovedAfter = newTagsRemovedAfter;
		boolean oldTagsRemovedAfterESet = (ALL_FLAGS & TAGS_REMOVED_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= TAGS_REMOVED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldTagsRemovedAfter, tagsRemovedAfter, !oldTagsRemovedAfterESet));
	}

	public void unsetTagsRemovedAfter() {
		String oldTagsRemovedAfter = tagsRemovedAfter;
		boolean oldTagsRemovedAfterESet = (ALL_FLAGS & TAGS_REMOVED_AFTER_ESETFLAG) != 0;
		tagsRemovedAfter = TAGS_REMOVED_AFTER_EDEFAULT;
		ALL_FLAGS &= ~TAGS_REMOVED_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldTagsRemovedAfter, TAGS_REMOVED_AFTER_EDEFAULT, oldTagsRemovedAfterESet));
	}

	public boolean isSetTagsRemovedAfter() {
		return (ALL_FLAGS & TAGS_REMOVED_AFTER_ESETFLAG) != 0;
	}

	public String getDescriptionAfter() {
		return descriptionAfter;
	}

	public void setDescriptionAfter(String newDescriptionAfter) {
		String oldDescriptionAfter = descriptionAfter;
		descriptionAfter = newDescriptionAfter;
		boolean oldDescriptionAfterESet = (ALL_FLAGS & DESCRIPTION_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldDescriptionAfter, descriptionAfter, !oldDescriptionAfterESet));
	}

	public void unsetDescriptionAfter() {
		String oldDescriptionAfter = descriptionAfter;
		boolean oldDescriptionAfterESet = (ALL_FLAGS & DESCRIPTION_AFTER_ESETFLAG) != 0;
		descriptionAfter = DESCRIPTION_AFTER_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldDescriptionAfter, DESCRIPTION_AFTER_EDEFAULT, oldDescriptionAfterESet));
	}

	public boolean isSetDescriptionAfter() {
		return (ALL_FLAGS & DESCRIPTION_AFTER_ESETFLAG) != 0;
	}

	public String getResolutionAfter() {
		return resolutionAfter;
	}

	public void setResolutionAfter(String newResolutionAfter) {
		String oldResolutionAfter = resolutionAfter;
		resolutionAfter = newResolutionAfter;
		boolean oldResolutionAfterESet = (ALL_FLAGS & RESOLUTION_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLUTION_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldResolutionAfter, resolutionAfter, !oldResolutionAfterESet));
	}

	public void unsetResolutionAfter() {
		String oldResolutionAfter = resolutionAfter;
		boolean oldResolutionAfterESet = (ALL_FLAGS & RESOLUTION_AFTER_ESETFLAG) != 0;
		resolutionAfter = RESOLUTION_AFTER_EDEFAULT;
		ALL_FLAGS &= ~RESOLUTION_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldResolutionAfter, RESOLUTION_AFTER_EDEFAULT, oldResolutionAfterESet));
	}

	public boolean isSetResolutionAfter() {
		return (ALL_FLAGS & RESOLUTION_AFTER_ESETFLAG) != 0;
	}

	public String getTypeAfter() {
		return typeAfter;
	}

	public void setTypeAfter(String newTypeAfter) {
		String oldTypeAfter = typeAfter;
		typeAfter = newTypeAfter;
		boolean oldTypeAfterESet = (ALL_FLAGS & TYPE_AFTER_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldTypeAfter, typeAfter, !oldTypeAfterESet));
	}

	public void unsetTypeAfter() {
		String oldTypeAfter = typeAfter;
		boolean oldTypeAfterESet = (ALL_FLAGS & TYPE_AFTER_ESETFLAG) != 0;
		typeAfter = TYPE_AFTER_EDEFAULT;
		ALL_FLAGS &= ~TYPE_AFTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14, oldTypeAfter, TYPE_AFTER_EDEFAULT, oldTypeAfterESet));
	}

	public boolean isSetTypeAfter() {
		return (ALL_FLAGS & TYPE_AFTER_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Case labels 0 to 14 must match the feature IDs passed in the notifications above.
		// Renumbering one place without the others routes reflective access to the wrong
		// attribute.
		switch (featureID) {
			case 0:
				return getSummaryAfter();
			case 1:
				return getCategoryAfter();
			case 2:
				// Boolean features are boxed to the shared Boolean constants.
				return isMustFixAfter() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return isResolvedAfter() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return getResolvedDateAfter();
			case 5:
				// With resolve false, the reference comes back exactly as stored, possibly still a
				// proxy.
				if (resolve) return getResolvedUserAfter();
				return basicGetResolvedUserAfter();
			case 6:
				// Int features are boxed to a new Integer on every call, so callers must compare
				// results with equals rather than ==.
				return new Integer(getFileIndex());
			case 7:
				return new Integer(getIssueIndex());
			case 8:
				return new Integer(getLineAfter());
			case 9:
				return getTagsAfter();
			case 10:
				return getTagsAddedAfter();
			case 11:
				return getTagsRemovedAfter();
			case 12:
				return getDescriptionAfter();
			case 13:
				return getResolutionAfter();
			case 14:
				return getTypeAfter();
		}
		// IDs outside 0 to 14 go to the superclass, which handles any features this class does not
		// declare itself.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Features 2, 3, 6, 7 and 8 are unboxed here, so newValue must be a non-null Boolean or
		// Integer. A null throws NullPointerException and any other type throws
		// ClassCastException. The String, Date and reference features accept null, which stores
		// null and still marks the feature as set.
		switch (featureID) {
			case 0:
				setSummaryAfter((String)newValue);
				return;
			case 1:
				setCategoryAfter((String)newValue);
				return;
			case 2:
				setMustFixAfter((Boolean)newValue);
				return;
			case 3:
				setResolvedAfter((Boolean)newValue);
				return;
			case 4:
				setResolvedDateAfter((Date)newValue);
				return;
			case 5:
				setResolvedUserAfter((IContributorHandle)newValue);
				return;
			case 6:
				setFileIndex((Integer)newValue);
				return;
			case 7:
				setIssueIndex((Integer)newValue);
				return;
			case 8:
				setLineAfter((Integer)newValue);
				return;
			case 9:
				setTagsAfter((String)newValue);
				return;
			case 10:
				setTagsAddedAfter((String)newValue);
				return;
			case 11:
				setTagsRemovedAfter((String)newValue);
				return;
			case 12:
				setDescriptionAfter((String)newValue);
				return;
			case 13:
				setResolutionAfter((String)newValue);
				return;
			case 14:
				setTypeAfter((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unset restores the default and clears the set flag. Calling eSet with the default value
		// instead leaves the feature marked as set.
		switch (featureID) {
			case 0:
				unsetSummaryAfter();
				return;
			case 1:
				unsetCategoryAfter();
				return;
			case 2:
				unsetMustFixAfter();
				return;
			case 3:
				unsetResolvedAfter();
				return;
			case 4:
				unsetResolvedDateAfter();
				return;
			case 5:
				unsetResolvedUserAfter();
				return;
			case 6:
				unsetFileIndex();
				return;
			case 7:
				unsetIssueIndex();
				return;
			case 8:
				unsetLineAfter();
				return;
			case 9:
				unsetTagsAfter();
				return;
			case 10:
				unsetTagsAddedAfter();
				return;
			case 11:
				unsetTagsRemovedAfter();
				return;
			case 12:
				unsetDescriptionAfter();
				return;
			case 13:
				unsetResolutionAfter();
				return;
			case 14:
				unsetTypeAfter();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// This answers from the set flags, not by comparing with defaults. After setFileIndex(0),
		// feature 6 reports as set even though 0 equals FILE_INDEX_EDEFAULT.
		switch (featureID) {
			case 0:
				return isSetSummaryAfter();
			case 1:
				return isSetCategoryAfter();
			case 2:
				return isSetMustFixAfter();
			case 3:
				return isSetResolvedAfter();
			case 4:
				return isSetResolvedDateAfter();
			case 5:
				return isSetResolvedUserAfter();
			case 6:
				return isSetFileIndex();
			case 7:
				return isSetIssueIndex();
			case 8:
				return isSetLineAfter();
			case 9:
				return isSetTagsAfter();
			case 10:
				return isSetTagsAddedAfter();
			case 11:
				return isSetTagsRemovedAfter();
			case 12:
				return isSetDescriptionAfter();
			case 13:
				return isSetResolutionAfter();
			case 14:
				return isSetTypeAfter();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, and no attribute is read.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (summaryAfter: ");
		// Unset attributes print as <unset> rather than their default value. A string explicitly
		// set to null prints as null, so the two states stay distinguishable.
		if ((ALL_FLAGS & SUMMARY_AFTER_ESETFLAG) != 0) result.append(summaryAfter); else result.append("<unset>");
		result.append(", categoryAfter: ");
		if ((ALL_FLAGS & CATEGORY_AFTER_ESETFLAG) != 0) result.append(categoryAfter); else result.append("<unset>");
		result.append(", mustFixAfter: ");
		// For the boolean features, the set bit decides whether a value is printed and the value
		// bit decides what is printed.
		if ((ALL_FLAGS & MUST_FIX_AFTER_ESETFLAG) != 0) result.append((ALL_FLAGS & MUST_FIX_AFTER_EFLAG) != 0); else result.append("<unset>");
		result.append(", resolvedAfter: ");
		if ((ALL_FLAGS & RESOLVED_AFTER_ESETFLAG) != 0) result.append((ALL_FLAGS & RESOLVED_AFTER_EFLAG) != 0); else result.append("<unset>");
		result.append(", resolvedDateAfter: ");
		if ((ALL_FLAGS & RESOLVED_DATE_AFTER_ESETFLAG) != 0) result.append(resolvedDateAfter); else result.append("<unset>");
		// resolvedUserAfter is a reference and is not printed, so the text goes from
		// resolvedDateAfter straight to fileIndex.
		result.append(", fileIndex: ");
		if ((ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0) result.append(fileIndex); else result.append("<unset>");
		result.append(", issueIndex: ");
		if ((ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0) result.append(issueIndex); else result.append("<unset>");
		result.append(", lineAfter: ");
		if ((ALL_FLAGS & LINE_AFTER_ESETFLAG) != 0) result.append(lineAfter); else result.append("<unset>");
		result.append(", tagsAfter: ");
		if ((ALL_FLAGS & TAGS_AFTER_ESETFLAG) != 0) result.append(tagsAfter); else result.append("<unset>");
		result.append(", tagsAddedAfter: ");
		if ((ALL_FLAGS & TAGS_ADDED_AFTER_ESETFLAG) != 0) result.append(tagsAddedAfter); else result.append("<unset>");
		result.append(", tagsRemovedAfter: ");
		if ((ALL_FLAGS & TAGS_REMOVED_AFTER_ESETFLAG) != 0) result.append(tagsRemovedAfter); else result.append("<unset>");
		result.append(", descriptionAfter: ");
		if ((ALL_FLAGS & DESCRIPTION_AFTER_ESETFLAG) != 0) result.append(descriptionAfter); else result.append("<unset>");
		result.append(", resolutionAfter: ");
		if ((ALL_FLAGS & RESOLUTION_AFTER_ESETFLAG) != 0) result.append(resolutionAfter); else result.append("<unset>");
		result.append(", typeAfter: ");
		if ((ALL_FLAGS & TYPE_AFTER_ESETFLAG) != 0) result.append(typeAfter); else result.append("<unset>");
		// The closing parenthesis matches the one opened before summaryAfter. The order of entries
		// follows the feature IDs, with ID 5 skipped.
		result.append(')');
		return result.toString();
	}

} //UpdatedIssueChangeImpl
