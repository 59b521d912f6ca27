/*
 * Holds one review issue as an EMF model object with twenty-two features: text fields, two boolean
 * flags, dates and timestamps, contributor and versionable handles, a contained list of issue
 * events and a list of work item UUIDs. Each feature has get, set, unset and isSet methods. Set
 * and unset record whether the feature was explicitly set in the shared ALL_FLAGS bitmask and,
 * when listeners are attached, send an EMF notification. The reflective eGet, eSet, eUnset and
 * eIsSet subtract EOFFSET_CORRECTION from the incoming feature ID and dispatch to those accessors,
 * passing other IDs to the superclass. The date getters fall back to the matching timestamp
 * fields.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class IssueImpl extends HelperImpl implements Issue
{
/**
 * Bitmask shared by every feature below: each *_ESETFLAG bit records that its feature was
 * explicitly set, and the two *_EFLAG bits hold the mustFix and resolved values themselves. The
 * flags are distinct powers of two from 2 up to 4194304, so none overlap; for example, after
 * setCategory and setMustFix(true) on a fresh object the mask is 2 | 8 | 16 = 26.
 */
protected int ALL_FLAGS = 0;

/**
 * Each *_EDEFAULT constant is both the field's initial value and what the matching unset method
 * restores, and unset notifications report it as the new value.
 */
protected static final String CATEGORY_EDEFAULT = null;

protected String category = CATEGORY_EDEFAULT;

protected static final int CATEGORY_ESETFLAG = 2;

protected static final String SUMMARY_EDEFAULT = null;

protected String summary = SUMMARY_EDEFAULT;

protected static final int SUMMARY_ESETFLAG = 4;

/**
 * Stays null until getIssueChanges first creates it, so unsetIssueChanges and isSetIssueChanges
 * must check for null before casting.
 */
protected EList issueChanges;

/**
 * Boolean features have no field: the value lives in MUST_FIX_EFLAG and the set state in
 * MUST_FIX_ESETFLAG, so the two can disagree; after setMustFix(false) the value is false yet the
 * feature counts as set.
 */
protected static final boolean MUST_FIX_EDEFAULT = false;

protected static final int MUST_FIX_EFLAG = 8;

protected static final int MUST_FIX_ESETFLAG = 16;

protected static final boolean RESOLVED_EDEFAULT = false;

protected static final int RESOLVED_EFLAG = 32;

protected static final int RESOLVED_ESETFLAG = 64;

protected static final Date RESOLVED_DATE_EDEFAULT = null;

protected Date resolvedDate = RESOLVED_DATE_EDEFAULT;

protected static final int RESOLVED_DATE_ESETFLAG = 128;

protected static final Timestamp RESOLVED_TIMESTAMP_EDEFAULT = null;

protected Timestamp resolvedTimestamp = RESOLVED_TIMESTAMP_EDEFAULT;

protected static final int RESOLVED_TIMESTAMP_ESETFLAG = 256;

/**
 * Has no default constant, may hold an unresolved proxy that getResolvedUser replaces on read, and
 * unsetResolvedUser clears it to null.
 */
protected IContributorHandle resolvedUser;

protected static final int RESOLVED_USER_ESETFLAG = 512;

protected IContributorHandle author;

protected static final int AUTHOR_ESETFLAG = 1024;

protected IVersionableHandle versionable;

protected static final int VERSIONABLE_ESETFLAG = 2048;

protected static final int LINE_NUMBER_EDEFAULT = 0;

protected int lineNumber = LINE_NUMBER_EDEFAULT;

protected static final int LINE_NUMBER_ESETFLAG = 4096;

protected static final long STATE_EDEFAULT = 0L;

protected long state = STATE_EDEFAULT;

protected static final int STATE_ESETFLAG = 8192;

protected static final UUID ISSUE_ID_EDEFAULT = null;

protected UUID issueId = ISSUE_ID_EDEFAULT;

protected static final int ISSUE_ID_ESETFLAG = 16384;

protected static final int ISSUE_NUMBER_EDEFAULT = 0;

protected int issueNumber = ISSUE_NUMBER_EDEFAULT;

protected static final int ISSUE_NUMBER_ESETFLAG = 32768;

protected static final Date CREATION_DATE_EDEFAULT = null;

protected Date creationDate = CREATION_DATE_EDEFAULT;

protected static final int CREATION_DATE_ESETFLAG = 65536;

protected static final Timestamp CREATION_TIMESTAMP_EDEFAULT = null;

protected Timestamp creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;

protected static final int CREATION_TIMESTAMP_ESETFLAG = 131072;

/**
 * Created on first read by getAssociatedWorkItems; toString prints this field directly, so it
 * shows null if the getter was never called.
 */
protected EList associatedWorkItems;

protected static final UUID RAISED_ON_CHANGE_SET_ID_EDEFAULT = null;

protected UUID raisedOnChangeSetId = RAISED_ON_CHANGE_SET_ID_EDEFAULT;

protected static final int RAISED_ON_CHANGE_SET_ID_ESETFLAG = 262144;

protected static final String TAGS_EDEFAULT = null;

protected String tags = TAGS_EDEFAULT;

protected static final int TAGS_ESETFLAG = 524288;

/**
 * Unlike category, summary and tags, description, resolution and issueType default to a non-null
 * string, so their getters return non-null after construction or unset unless null is set
 * explicitly.
 */
protected static final String DESCRIPTION_EDEFAULT = "";

protected String description = DESCRIPTION_EDEFAULT;

protected static final int DESCRIPTION_ESETFLAG = 1048576;

protected static final String RESOLUTION_EDEFAULT = "";

protected String resolution = RESOLUTION_EDEFAULT;

protected static final int RESOLUTION_ESETFLAG = 2097152;

protected static final String ISSUE_TYPE_EDEFAULT = "";

protected String issueType = ISSUE_TYPE_EDEFAULT;

protected static final int ISSUE_TYPE_ESETFLAG = 4194304;

// Feature IDs below are relative: 1 is the category feature of this class
private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.ISSUE.getFeatureID(ReviewsPackage.Literals.ISSUE__CATEGORY) - 1;

/**
 * All fields start at their *_EDEFAULT values and ALL_FLAGS at 0, so no feature counts as set and
 * both lists are still null.
 */
protected IssueImpl()
{
	super();
}

/**
 * Ties this object to the ISSUE metaclass, which EOFFSET_CORRECTION also reads to locate the
 * category feature.
 */
protected EClass eStaticClass()
{
	return ReviewsPackage.Literals.ISSUE;
}

@Override
public String getCategory()
{
	return category;
}

@Override
public void setCategory(String newCategory)
{
	// Pattern shared by every single-valued setter: keep the old value, store the new one, note
	// whether the feature was already set, then mark it set. The notification's last argument is
	// true only when the set state changes, that is, on the first set. There is no equality check,
	// so storing the same value again still notifies.
	String oldCategory = category;
	category = newCategory;
	boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	ALL_FLAGS |= CATEGORY_ESETFLAG;
	// eNotificationRequired guards the allocation, so no notification object is built when no
	// adapters are listening.
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldCategory, category, !oldCategoryESet));
}

@Override
public void unsetCategory()
{
	// The old value and old set state are read before the reset so the UNSET notification can
	// report them. Its last argument is true only if the feature had been set, so a second unset
	// in a row reports no set-state change.
	String oldCategory = category;
	boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	category = CATEGORY_EDEFAULT;
	ALL_FLAGS &= ~CATEGORY_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
}

@Override
public boolean isSetCategory()
{
	// Reports only the explicit-set bit, not the value: after setCategory(null) this is true
	// although getCategory returns null, just as it does by default.
	if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public String getSummary()
{
	return summary;
}

@Override
public void setSummary(String newSummary)
{
	String oldSummary = summary;
	summary = newSummary;
	boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
	ALL_FLAGS |= SUMMARY_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldSummary, summary, !oldSummaryESet));
}

@Override
public void unsetSummary()
{
	String oldSummary = summary;
	boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
	summary = SUMMARY_EDEFAULT;
	ALL_FLAGS &= ~SUMMARY_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
}

@Override
public boolean isSetSummary()
{
	if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public List getIssueChanges()
{
	if (issueChanges == null)
	{
		// A containment list, so an IssueEvent added here gets this issue as its container and
		// leaves any previous one. The Unsettable variant tracks its own set state, and creating
		// the list here does not by itself mark it set.
		issueChanges = new EObjectContainmentEList.Unsettable(IssueEvent.class, this, 3 + EOFFSET_CORRECTION);
	}
	return issueChanges;
}

@Override
public void unsetIssueChanges()
{
	// A list that was never created is already unset; otherwise unset() empties the list and marks
	// it unset.
	if (issueChanges != null)
		((InternalEList.Unsettable)issueChanges).unset();
}

@Override
public boolean isSetIssueChanges()
{
	// A null list means getIssueChanges was never called, which counts as unset.
	if ((issueChanges != null) && ((InternalEList.Unsettable)issueChanges).isSet())
		return true;
	return false;
}

@Override
public boolean isMustFix()
{
	if ((ALL_FLAGS & MUST_FIX_EFLAG) != 0)
		return true;
	return false;
}

@Override
public void setMustFix(boolean newMustFix)
{
	// The old value is read from the flag before it is overwritten, then the value bit and the set
	// bit are updated separately; on a fresh object setMustFix(false) takes ALL_FLAGS from 0 to 16
	// and leaves MUST_FIX_EFLAG clear.
	boolean oldMustFix = (ALL_FLAGS & MUST_FIX_EFLAG) != 0;
	if (newMustFix)
		ALL_FLAGS |= MUST_FIX_EFLAG;
	else
		ALL_FLAGS &= ~MUST_FIX_EFLAG;
	boolean oldMustFixESet = (ALL_FLAGS & MUST_FIX_ESETFLAG) != 0;
	ALL_FLAGS |= MUST_FIX_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldMustFix, newMustFix, !oldMustFixESet));
}

@Override
public void unsetMustFix()
{
	boolean oldMustFix = (ALL_FLAGS & MUST_FIX_EFLAG) != 0;
	boolean oldMustFixESet = (ALL_FLAGS & MUST_FIX_ESETFLAG) != 0;
	// Clears both the value bit and the set bit, restoring false; the notification reports
	// MUST_FIX_EDEFAULT as the new value.
	ALL_FLAGS &= ~MUST_FIX_EFLAG;
	ALL_FLAGS &= ~MUST_FIX_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldMustFix, MUST_FIX_EDEFAULT, oldMustFixESet));
}

@Override
public boolean isSetMustFix()
{
	if ((ALL_FLAGS & MUST_FIX_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public boolean isResolved()
{
	if ((ALL_FLAGS & RESOLVED_EFLAG) != 0)
		return true;
	return false;
}

@Override
public void setResolved(boolean newResolved)
{
	// Uses the same two-bit scheme as mustFix with bits 32 and 64; it does not touch resolvedDate,
	// resolvedTimestamp or resolvedUser, which callers set on their own.
	boolean oldResolved = (ALL_FLAGS & RESOLVED_EFLAG) != 0;
	if (newResolved)
		ALL_FLAGS |= RESOLVED_EFLAG;
	else
		ALL_FLAGS &= ~RESOLVED_EFLAG;
	boolean oldResolvedESet = (ALL_FLAGS & RESOLVED_ESETFLAG) != 0;
	ALL_FLAGS |= RESOLVED_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldResolved, newResolved, !oldResolvedESet));
}

@Override
public void unsetResolved()
{
	boolean oldResolved = (ALL_FLAGS & RESOLVED_EFLAG) != 0;
	boolean oldResolvedESet = (ALL_FLAGS & RESOLVED_ESETFLAG) != 0;
	ALL_FLAGS &= ~RESOLVED_EFLAG;
	ALL_FLAGS &= ~RESOLVED_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldResolved, RESOLVED_EDEFAULT, oldResolvedESet));
}

@Override
public boolean isSetResolved()
{
	if ((ALL_FLAGS & RESOLVED_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public Date getResolvedDate()
{
    // When no date is stored, this falls back to getResolvedTime, which then returns
    // resolvedTimestamp (a Timestamp is a Date) or null. This does not recurse, because
    // getResolvedTime reads the fields directly. For example, with resolvedDate null and
    // resolvedTimestamp holding t, this returns that same t. eGet for relative ID 6 goes through
    // here and sees the fallback, while toString prints the raw field.
    if(resolvedDate == null) {
        return getResolvedTime();
    }
	return resolvedDate;
}

@Override
public void setResolvedDate(Date newResolvedDate)
{
	Date oldResolvedDate = resolvedDate;
	// Only resolvedDate changes and resolvedTimestamp keeps its value, so when both are set
	// getResolvedTime prefers the timestamp while getResolvedDate prefers the date.
	resolvedDate = newResolvedDate;
	boolean oldResolvedDateESet = (ALL_FLAGS & RESOLVED_DATE_ESETFLAG) != 0;
	ALL_FLAGS |= RESOLVED_DATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldResolvedDate, resolvedDate, !oldResolvedDateESet));
}

@Override
public void unsetResolvedDate()
{
	Date oldResolvedDate = resolvedDate;
	boolean oldResolvedDateESet = (ALL_FLAGS & RESOLVED_DATE_ESETFLAG) != 0;
	resolvedDate = RESOLVED_DATE_EDEFAULT;
	ALL_FLAGS &= ~RESOLVED_DATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldResolvedDate, RESOLVED_DATE_EDEFAULT, oldResolvedDateESet));
}

@Override
public boolean isSetResolvedDate()
{
	if ((ALL_FLAGS & RESOLVED_DATE_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public Timestamp getResolvedTimestamp()
{
	// Returns the raw field with no fallback to resolvedDate, unlike getResolvedTime; eGet for
	// relative ID 7 uses this one.
	return resolvedTimestamp;
}

@Override
public Timestamp getResolvedTime()
{
    // Prefers the stored timestamp. Otherwise it converts resolvedDate by its millisecond value
    // into a new Timestamp, so each call returns a fresh object. Returns null only when both
    // fields are null.
    if(resolvedTimestamp != null) {
        return getResolvedTimestamp();
    }
    if(resolvedDate != null) {
        return new Timestamp(resolvedDate.getTime());
    }
    return null;
}

@Override
public void setResolvedTimestamp(Timestamp newResolvedTimestamp)
{
	Timestamp oldResolvedTimestamp = resolvedTimestamp;
	resolvedTimestamp = newResolvedTimestamp;
	boolean oldResolvedTimestampESet = (ALL_FLAGS & RESOLVED_TIMESTAMP_ESETFLAG) != 0;
	ALL_FLAGS |= RESOLVED_TIMESTAMP_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldResolvedTimestamp, resolvedTimestamp, !oldResolvedTimestampESet));
}

@Override
public void setResolvedTime(Timestamp t)
{
    // Writes only the timestamp field, so it marks resolvedTimestamp as set and notifies with that
    // feature's ID; resolvedDate is left unchanged.
    setResolvedTimestamp(t);
}

@Override
public void unsetResolvedTimestamp()
{
	Timestamp oldResolvedTimestamp = resolvedTimestamp;
	boolean oldResolvedTimestampESet = (ALL_FLAGS & RESOLVED_TIMESTAMP_ESETFLAG) != 0;
	resolvedTimestamp = RESOLVED_TIMESTAMP_EDEFAULT;
	ALL_FLAGS &= ~RESOLVED_TIMESTAMP_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldResolvedTimestamp, RESOLVED_TIMESTAMP_EDEFAULT, oldResolvedTimestampESet));
}

@Override
public boolean isSetResolvedTimestamp()
{
	if ((ALL_FLAGS & RESOLVED_TIMESTAMP_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public IContributorHandle getResolvedUser()
{
	// Resolves lazily: if the stored handle is an EMF proxy, eResolveProxy tries to load its
	// target. The field is replaced with the result, and a RESOLVE notification is sent only if a
	// different object came back. If resolution fails, the same proxy is kept and returned.
	if (resolvedUser != null && ((EObject)resolvedUser).eIsProxy())
	{
		InternalEObject oldResolvedUser = (InternalEObject)resolvedUser;
		resolvedUser = (IContributorHandle)eResolveProxy(oldResolvedUser);
		if (resolvedUser != oldResolvedUser)
		{
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8 + EOFFSET_CORRECTION, oldResolvedUser, resolvedUser));
		}
	}
	return resolvedUser;
}

/**
 * Returns the field without resolving, so a proxy comes back as is; eGet uses this when called
 * with resolve set to false.
 */
public IContributorHandle basicGetResolvedUser()
{
	return resolvedUser;
}

@Override
public void setResolvedUser(IContributorHandle newResolvedUser)
{
	IContributorHandle oldResolvedUser = resolvedUser;
	resolvedUser = newResolvedUser;
	boolean oldResolvedUserESet = (ALL_FLAGS & RESOLVED_USER_ESETFLAG) != 0;
	ALL_FLAGS |= RESOLVED_USER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldResolvedUser, resolvedUser, !oldResolvedUserESet));
}

@Override
public void unsetResolvedUser()
{
	IContributorHandle oldResolvedUser = resolvedUser;
	boolean oldResolvedUserESet = (ALL_FLAGS & RESOLVED_USER_ESETFLAG) != 0;
	// References have no default constant, so the field is cleared to null and its set bit
	// dropped.
	resolvedUser = null;
	ALL_FLAGS &= ~RESOLVED_USER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldResolvedUser, null, oldResolvedUserESet));
}

@Override
public boolean isSetResolvedUser()
{
	if ((ALL_FLAGS & RESOLVED_USER_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public IContributorHandle getAuthor()
{
	// Same proxy handling as getResolvedUser, notifying under relative ID 9.
	if (author != null && ((EObject)author).eIsProxy())
	{
		InternalEObject oldAuthor = (InternalEObject)author;
		author = (IContributorHandle)eResolveProxy(oldAuthor);
		if (author != oldAuthor)
		{
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 9 + EOFFSET_CORRECTION, oldAuthor, author));
		}
	}
	return author;
}

public IContributorHandle basicGetAuthor()
{
	return author;
}

@Override
public void setAuthor(IContributorHandle newAuthor)
{
	IContributorHandle oldAuthor = author;
	author = newAuthor;
	boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
	ALL_FLAGS |= AUTHOR_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldAuthor, author, !oldAuthorESet));
}

@Override
public void unsetAuthor()
{
	IContributorHandle oldAuthor = author;
	boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
	author = null;
	ALL_FLAGS &= ~AUTHOR_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldAuthor, null, oldAuthorESet));
}

@Override
public boolean isSetAuthor()
{
	if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public IVersionableHandle getVersionable()
{
	// Same proxy handling as getResolvedUser, notifying under relative ID 10.
	if (versionable != null && ((EObject)versionable).eIsProxy())
	{
		InternalEObject oldVersionable = (InternalEObject)versionable;
		versionable = (IVersionableHandle)eResolveProxy(oldVersionable);
		if (versionable != oldVersionable)
		{
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 10 + EOFFSET_CORRECTION, oldVersionable, versionable));
		}
	}
	return versionable;
}

public IVersionableHandle basicGetVersionable()
{
	return versionable;
}

@Override
public void setVersionable(IVersionableHandle newVersionable)
{
	IVersionableHandle oldVersionable = versionable;
	versionable = newVersionable;
	boolean oldVersionableESet = (ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0;
	ALL_FLAGS |= VERSIONABLE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldVersionable, versionable, !oldVersionableESet));
}

@Override
public void unsetVersionable()
{
	IVersionableHandle oldVersionable = versionable;
	boolean oldVersionableESet = (ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0;
	versionable = null;
	ALL_FLAGS &= ~VERSIONABLE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldVersionable, null, oldVersionableESet));
}

@Override
public boolean isSetVersionable()
{
	if ((ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public int getLineNumber()
{
	return lineNumber;
}

@Override
public void setLineNumber(int newLineNumber)
{
	int oldLineNumber = lineNumber;
	// Any int is accepted, including zero and negatives; since 0 is also the default,
	// isSetLineNumber is the only way to tell an explicit 0 from none.
	lineNumber = newLineNumber;
	boolean oldLineNumberESet = (ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0;
	ALL_FLAGS |= LINE_NUMBER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldLineNumber, lineNumber, !oldLineNumberESet));
}

@Override
public void unsetLineNumber()
{
	int oldLineNumber = lineNumber;
	boolean oldLineNumberESet = (ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0;
	lineNumber = LINE_NUMBER_EDEFAULT;
	ALL_FLAGS &= ~LINE_NUMBER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldLineNumber, LINE_NUMBER_EDEFAULT, oldLineNumberESet));
}

@Override
public boolean isSetLineNumber()
{
	if ((ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public long getState()
{
	return state;
}

@Override
public void setState(long newState)
{
	long oldState = state;
	// state is a plain long with no range check, and its bits are not interpreted anywhere in this
	// class.
	state = newState;
	boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
	ALL_FLAGS |= STATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
}

@Override
public void unsetState()
{
	long oldState = state;
	boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
	state = STATE_EDEFAULT;
	ALL_FLAGS &= ~STATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
}

@Override
public boolean isSetState()
{
	if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public UUID getIssueId()
{
	return issueId;
}

@Override
public void setIssueId(UUID newIssueId)
{
	UUID oldIssueId = issueId;
	// The UUID is stored as given; null is accepted and still marks the feature as set.
	issueId = newIssueId;
	boolean oldIssueIdESet = (ALL_FLAGS & ISSUE_ID_ESETFLAG) != 0;
	ALL_FLAGS |= ISSUE_ID_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 13 + EOFFSET_CORRECTION, oldIssueId, issueId, !oldIssueIdESet));
}

@Override
public void unsetIssueId()
{
	UUID oldIssueId = issueId;
	boolean oldIssueIdESet = (ALL_FLAGS & ISSUE_ID_ESETFLAG) != 0;
	issueId = ISSUE_ID_EDEFAULT;
	ALL_FLAGS &= ~ISSUE_ID_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 13 + EOFFSET_CORRECTION, oldIssueId, ISSUE_ID_EDEFAULT, oldIssueIdESet));
}

@Override
public boolean isSetIssueId()
{
	if ((ALL_FLAGS & ISSUE_ID_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public int getIssueNumber()
{
	return issueNumber;
}

@Override
public void setIssueNumber(int newIssueNumber)
{
	int oldIssueNumber = issueNumber;
	// As with lineNumber, 0 is both the default and a valid value, so only the set bit tells them
	// apart.
	issueNumber = newIssueNumber;
	boolean oldIssueNumberESet = (ALL_FLAGS & ISSUE_NUMBER_ESETFLAG) != 0;
	ALL_FLAGS |= ISSUE_NUMBER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 14 + EOFFSET_CORRECTION, oldIssueNumber, issueNumber, !oldIssueNumberESet));
}

@Override
public void unsetIssueNumber()
{
	int oldIssueNumber = issueNumber;
	boolean oldIssueNumberESet = (ALL_FLAGS & ISSUE_NUMBER_ESETFLAG) != 0;
	issueNumber = ISSUE_NUMBER_EDEFAULT;
	ALL_FLAGS &= ~ISSUE_NUMBER_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 14 + EOFFSET_CORRECTION, oldIssueNumber, ISSUE_NUMBER_EDEFAULT, oldIssueNumberESet));
}

@Override
public boolean isSetIssueNumber()
{
	if ((ALL_FLAGS & ISSUE_NUMBER_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public Date getCreationDate()
{
    // Same fallback as getResolvedDate: when creationDate is null, the result comes from
    // creationTimestamp through getCreationTime, or is null if that is also null.
    if(creationDate == null) {
        return getCreationTime();
    }
	return creationDate;
}

@Override
public void setCreationDate(Date newCreationDate)
{
	Date oldCreationDate = creationDate;
	creationDate = newCreationDate;
	boolean oldCreationDateESet = (ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0;
	ALL_FLAGS |= CREATION_DATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 15 + EOFFSET_CORRECTION, oldCreationDate, creationDate, !oldCreationDateESet));
}

@Override
public void unsetCreationDate()
{
	Date oldCreationDate = creationDate;
	boolean oldCreationDateESet = (ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0;
	creationDate = CREATION_DATE_EDEFAULT;
	ALL_FLAGS &= ~CREATION_DATE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 15 + EOFFSET_CORRECTION, oldCreationDate, CREATION_DATE_EDEFAULT, oldCreationDateESet));
}

@Override
public boolean isSetCreationDate()
{
	if ((ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public Timestamp getCreationTimestamp()
{
	return creationTimestamp;
}

@Override
public Timestamp getCreationTime()
{
    // The timestamp takes precedence over the date; a stored creationDate is converted through
    // getTime() into a new Timestamp with the same millisecond value.
    if(creationTimestamp != null) {
        return getCreationTimestamp();
    }
    if(creationDate != null) {
        return new Timestamp(creationDate.getTime());
    }
    return null;
}

@Override
public void setCreationTimestamp(Timestamp newCreationTimestamp)
{
	Timestamp oldCreationTimestamp = creationTimestamp;
	creationTimestamp = newCreationTimestamp;
	boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
	ALL_FLAGS |= CREATION_TIMESTAMP_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 16 + EOFFSET_CORRECTION, oldCreationTimestamp, creationTimestamp, !oldCreationTimestampESet));
}

@Override
public void setCreationTime(Timestamp time)
{
    // Writes only creationTimestamp, marking that feature set; creationDate is left unchanged.
    setCreationTimestamp(time);
}

@Override
public void unsetCreationTimestamp()
{
	Timestamp oldCreationTimestamp = creationTimestamp;
	boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
	creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;
	ALL_FLAGS &= ~CREATION_TIMESTAMP_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 16 + EOFFSET_CORRECTION, oldCreationTimestamp, CREATION_TIMESTAMP_EDEFAULT, oldCreationTimestampESet));
}

@Override
public boolean isSetCreationTimestamp()
{
	if ((ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public List getAssociatedWorkItems()
{
	if (associatedWorkItems == null)
	{
		// A unique list of UUID data values, so adding a UUID equal to one already present is
		// ignored and the list never holds duplicates. Like issueChanges, it is created on first
		// read without counting as set.
		associatedWorkItems = new EDataTypeUniqueEList.Unsettable(UUID.class, this, 17 + EOFFSET_CORRECTION);
	}
	return associatedWorkItems;
}

@Override
public void unsetAssociatedWorkItems()
{
	// A list that was never created is already unset; otherwise unset() empties the list and marks
	// it unset.
	if (associatedWorkItems != null)
		((InternalEList.Unsettable)associatedWorkItems).unset();
}

@Override
public boolean isSetAssociatedWorkItems()
{
	if ((associatedWorkItems != null) && ((InternalEList.Unsettable)associatedWorkItems).isSet())
		return true;
	return false;
}

@Override
public UUID getRaisedOnChangeSetId()
{
	return raisedOnChangeSetId;
}

@Override
public void setRaisedOnChangeSetId(UUID newRaisedOnChangeSetId)
{
	UUID oldRaisedOnChangeSetId = raisedOnChangeSetId;
	// null is accepted, is stored as is, and still marks the feature as set.
	raisedOnChangeSetId = newRaisedOnChangeSetId;
	boolean oldRaisedOnChangeSetIdESet = (ALL_FLAGS & RAISED_ON_CHANGE_SET_ID_ESETFLAG) != 0;
	ALL_FLAGS |= RAISED_ON_CHANGE_SET_ID_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldRaisedOnChangeSetId, raisedOnChangeSetId, !oldRaisedOnChangeSetIdESet));
}

@Override
public void unsetRaisedOnChangeSetId()
{
	UUID oldRaisedOnChangeSetId = raisedOnChangeSetId;
	boolean oldRaisedOnChangeSetIdESet = (ALL_FLAGS & RAISED_ON_CHANGE_SET_ID_ESETFLAG) != 0;
	raisedOnChangeSetId = RAISED_ON_CHANGE_SET_ID_EDEFAULT;
	ALL_FLAGS &= ~RAISED_ON_CHANGE_SET_ID_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldRaisedOnChangeSetId, RAISED_ON_CHANGE_SET_ID_EDEFAULT, oldRaisedOnChangeSetIdESet));
}

@Override
public boolean isSetRaisedOnChangeSetId()
{
	if ((ALL_FLAGS & RAISED_ON_CHANGE_SET_ID_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public String getTags()
{
	return tags;
}

@Override
public List<String> getIssueTags()
{
	// The local tags hides the field, which is read through getTags(). Null or empty tags yield an
	// empty modifiable list. Otherwise the string is split on commas without trimming: "a,b" gives
	// [a, b], "a, b" keeps the leading space of " b", and "a,," gives [a] because split drops
	// trailing empty strings. The split result comes from Arrays.asList, so it is fixed-size and
	// rejects add or remove.
	List<String> tags = new ArrayList<String>();
	if (this.getTags() != null && this.getTags().length() > 0)
		tags = Arrays.asList(this.getTags().split(","));

	return tags;

}

@Override
public void setTags(String newTags)
{
	// Stores the comma-separated string as given; nothing is split or validated here, since
	// getIssueTags does that on read.
	String oldTags = tags;
	tags = newTags;
	boolean oldTagsESet = (ALL_FLAGS & TAGS_ESETFLAG) != 0;
	ALL_FLAGS |= TAGS_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldTags, tags, !oldTagsESet));
}

@Override
public void setIssueTags(List<String> tags)
{
	// Joins the list with a comma through StringUtils and stores it through setTags, so it marks
	// tags as set and notifies. A null list stores an empty string instead of unsetting, so
	// isSetTags becomes true and getIssueTags then returns an empty list.
	if (tags != null)
		this.setTags(StringUtils.join(tags, ","));
	else
		this.setTags("");
}

@Override
public void unsetTags()
{
	String oldTags = tags;
	boolean oldTagsESet = (ALL_FLAGS & TAGS_ESETFLAG) != 0;
	tags = TAGS_EDEFAULT;
	ALL_FLAGS &= ~TAGS_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldTags, TAGS_EDEFAULT, oldTagsESet));
}

@Override
public boolean isSetTags()
{
	if ((ALL_FLAGS & TAGS_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public String getDescription()
{
	return description;
}

@Override
public void setDescription(String newDescription)
{
	String oldDescription = description;
	// null is stored as is, replacing the non-null default; unsetDescription brings the default
	// back.
	description = newDescription;
	boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	ALL_FLAGS |= DESCRIPTION_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
}

@Override
public void unsetDescription()
{
	String oldDescription = description;
	boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	description = DESCRIPTION_EDEFAULT;
	ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
}

@Override
public boolean isSetDescription()
{
	if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public String getResolution()
{
	return resolution;
}

@Override
public void setResolution(String newResolution)
{
	String oldResolution = resolution;
	resolution = newResolution;
	boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
	ALL_FLAGS |= RESOLUTION_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldResolution, resolution, !oldResolutionESet));
}

@Override
public void unsetResolution()
{
	String oldResolution = resolution;
	boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
	resolution = RESOLUTION_EDEFAULT;
	ALL_FLAGS &= ~RESOLUTION_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldResolution, RESOLUTION_EDEFAULT, oldResolutionESet));
}

@Override
public boolean isSetResolution()
{
	if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public String getIssueType()
{
	return issueType;
}

@Override
public void setIssueType(String newIssueType)
{
	String oldIssueType = issueType;
	issueType = newIssueType;
	boolean oldIssueTypeESet = (ALL_FLAGS & ISSUE_TYPE_ESETFLAG) != 0;
	ALL_FLAGS |= ISSUE_TYPE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldIssueType, issueType, !oldIssueTypeESet));
}

@Override
public void unsetIssueType()
{
	String oldIssueType = issueType;
	boolean oldIssueTypeESet = (ALL_FLAGS & ISSUE_TYPE_ESETFLAG) != 0;
	issueType = ISSUE_TYPE_EDEFAULT;
	ALL_FLAGS &= ~ISSUE_TYPE_ESETFLAG;
	if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldIssueType, ISSUE_TYPE_EDEFAULT, oldIssueTypeESet));
}

@Override
public boolean isSetIssueType()
{
	if ((ALL_FLAGS & ISSUE_TYPE_ESETFLAG) != 0)
		return true;
	return false;
}

@Override
public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
{
	// Called when a contained object is detached from this issue. For relative ID 3, the
	// IssueEvent is removed from issueChanges with basicRemove, which updates the list without
	// triggering another inverse update. Other IDs go to the superclass.
	switch (featureID - EOFFSET_CORRECTION)
	{
		case 3:
			return ((InternalEList)getIssueChanges()).basicRemove(otherEnd, msgs);
	}
	return super.eInverseRemove(otherEnd, featureID, msgs);
}

@Override
public Object eGet(int featureID, boolean resolve, boolean coreType)
{
	// Converts the absolute feature ID to the relative one. If, say, the package puts category at
	// absolute ID 20, EOFFSET_CORRECTION is 19 and an incoming 25 maps to 6, resolvedDate.
	// Primitive features are boxed. For the three reference features, resolve chooses between the
	// resolving getter and the basic one.
	switch (featureID - EOFFSET_CORRECTION)
	{
		case 1:
			return getCategory();
		case 2:
			return getSummary();
		case 3:
			return getIssueChanges();
		case 4:
			return isMustFix() ? Boolean.TRUE : Boolean.FALSE;
		case 5:
			return isResolved() ? Boolean.TRUE : Boolean.FALSE;
		case 6:
			return getResolvedDate();
		case 7:
			return getResolvedTimestamp();
		case 8:
			if (resolve) return getResolvedUser();
			return basicGetResolvedUser();
		case 9:
			if (resolve) return getAuthor();
			return basicGetAuthor();
		case 10:
			if (resolve) return getVersionable();
			return basicGetVersionable();
		case 11:
			return new Integer(getLineNumber());
		case 12:
			return new Long(getState());
		case 13:
			return getIssueId();
		case 14:
			return new Integer(getIssueNumber());
		case 15:
			return getCreationDate();
		case 16:
			return getCreationTimestamp();
		case 17:
			return getAssociatedWorkItems();
		case 18:
			return getRaisedOnChangeSetId();
		case 19:
			return getTags();
		case 20:
			return getDescription();
		case 21:
			return getResolution();
		case 22:
			return getIssueType();
	}
	// IDs outside the relative range 1 to 22, such as features declared by supertypes, are handled
	// by the superclass.
	return super.eGet(featureID, resolve, coreType);
}

@Override
public void eSet(int featureID, Object newValue)
{
	// newValue is cast to the feature's type, so a value of the wrong type throws
	// ClassCastException; for the primitive features 4, 5, 11, 12 and 14, a null value throws
	// NullPointerException when it is unboxed.
	switch (featureID - EOFFSET_CORRECTION)
	{
		case 1:
			setCategory((String)newValue);
			return;
		case 2:
			setSummary((String)newValue);
			return;
		case 3:
			// Many-valued features are replaced, not merged: the list is cleared, then every
			// element of the collection is added, and a null collection fails in addAll. Clearing
			// issueChanges detaches the old events from this issue, and the new events are moved
			// into it as their container.
			getIssueChanges().clear();
			getIssueChanges().addAll((Collection)newValue);
			return;
		case 4:
			setMustFix((Boolean)newValue);
			return;
		case 5:
			setResolved((Boolean)newValue);
			return;
		case 6:
			setResolvedDate((Date)newValue);
			return;
		case 7:
			setResolvedTimestamp((Timestamp)newValue);
			return;
		case 8:
			setResolvedUser((IContributorHandle)newValue);
			return;
		case 9:
			setAuthor((IContributorHandle)newValue);
			return;
		case 10:
			setVersionable((IVersionableHandle)newValue);
			return;
		case 11:
			setLineNumber((Integer)newValue);
			return;
		case 12:
			setState((Long)newValue);
			return;
		case 13:
			setIssueId((UUID)newValue);
			return;
		case 14:
			setIssueNumber((Integer)newValue);
			return;
		case 15:
			setCreationDate((Date)newValue);
			return;
		case 16:
			setCreationTimestamp((Timestamp)newValue);
			return;
		case 17:
			getAssociatedWorkItems().clear();
			// Because the list is unique, a UUID that appears twice in the new collection ends up
			// in the list only once.
			getAssociatedWorkItems().addAll((Collection)newValue);
			return;
		case 18:
			setRaisedOnChangeSetId((UUID)newValue);
			return;
		case 19:
			setTags((String)newValue);
			return;
		case 20:
			setDescription((String)newValue);
			return;
		case 21:
			setResolution((String)newValue);
			return;
		case 22:
			setIssueType((String)newValue);
			return;
	}
	super.eSet(featureID, newValue);
}

@Override
public void eUnset(int featureID)
{
	// Each relative ID maps to its unset method, which restores the default and clears the set
	// bit; for the two lists, anything happens only if the list already exists.
	switch (featureID - EOFFSET_CORRECTION)
	{
		case 1:
			unsetCategory();
			return;
		case 2:
			unsetSummary();
			return;
		case 3:
			unsetIssueChanges();
			return;
		case 4:
			unsetMustFix();
			return;
		case 5:
			unsetResolved();
			return;
		case 6:
			unsetResolvedDate();
			return;
		case 7:
			unsetResolvedTimestamp();
			return;
		case 8:
			unsetResolvedUser();
			return;
		case 9:
			unsetAuthor();
			return;
		case 10:
			unsetVersionable();
			return;
		case 11:
			unsetLineNumber();
			return;
		case 12:
			unsetState();
			return;
		case 13:
			unsetIssueId();
			return;
		case 14:
			unsetIssueNumber();
			return;
		case 15:
			unsetCreationDate();
			return;
		case 16:
			unsetCreationTimestamp();
			return;
		case 17:
			unsetAssociatedWorkItems();
			return;
		case 18:
			unsetRaisedOnChangeSetId();
			return;
		case 19:
			unsetTags();
			return;
		case 20:
			unsetDescription();
			return;
		case 21:
			unsetResolution();
			return;
		case 22:
			unsetIssueType();
			return;
	}
	super.eUnset(featureID);
}

@Override
public boolean eIsSet(int featureID)
{
	// Answers from the explicit-set bits instead of comparing values with their defaults, so a
	// feature set to its default value still reports true.
	switch (featureID - EOFFSET_CORRECTION)
	{
		case 1:
			return isSetCategory();
		case 2:
			return isSetSummary();
		case 3:
			return isSetIssueChanges();
		case 4:
			return isSetMustFix();
		case 5:
			return isSetResolved();
		case 6:
			return isSetResolvedDate();
		case 7:
			return isSetResolvedTimestamp();
		case 8:
			return isSetResolvedUser();
		case 9:
			return isSetAuthor();
		case 10:
			return isSetVersionable();
		case 11:
			return isSetLineNumber();
		case 12:
			return isSetState();
		case 13:
			return isSetIssueId();
		case 14:
			return isSetIssueNumber();
		case 15:
			return isSetCreationDate();
		case 16:
			return isSetCreationTimestamp();
		case 17:
			return isSetAssociatedWorkItems();
		case 18:
			return isSetRaisedOnChangeSetId();
		case 19:
			return isSetTags();
		case 20:
			return isSetDescription();
		case 21:
			return isSetResolution();
		case 22:
			return isSetIssueType();
	}
	return super.eIsSet(featureID);
}

@Override
public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
{
	// Maps a feature ID from a supertype's numbering into this class's numbering. For IIssue there
	// are no mapped features here, so every ID gives -1.
	if (baseClass == IIssue.class)
	{
		switch (baseFeatureID)
		{
			default: return -1;
		}
	}
	if (baseClass == Issue.class)
	{
		// For Issue the mapping is the identity within the 22 relative slots, since
		// EOFFSET_CORRECTION is subtracted and then added back, and anything outside 1 to 22 gives
		// -1; with a correction of 19, 21 maps to 21 while 42 maps to -1.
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
			case 10: return 10 + EOFFSET_CORRECTION;
			case 11: return 11 + EOFFSET_CORRECTION;
			case 12: return 12 + EOFFSET_CORRECTION;
			case 13: return 13 + EOFFSET_CORRECTION;
			case 14: return 14 + EOFFSET_CORRECTION;
			case 15: return 15 + EOFFSET_CORRECTION;
			case 16: return 16 + EOFFSET_CORRECTION;
			case 17: return 17 + EOFFSET_CORRECTION;
			case 18: return 18 + EOFFSET_CORRECTION;
			case 19: return 19 + EOFFSET_CORRECTION;
			case 20: return 20 + EOFFSET_CORRECTION;
			case 21: return 21 + EOFFSET_CORRECTION;
			case 22: return 22 + EOFFSET_CORRECTION;
			default: return -1;
		}
	}
	return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
}

@Override
public String toString()
{
	// A proxy prints only the superclass text, so it shows no feature values.
	if (eIsProxy()) return super.toString();

	// Each single-valued attribute prints its field or <unset>, depending on its set bit, so a
	// value explicitly set to null prints null while an untouched one prints <unset>. The
	// references resolvedUser, author and versionable and the issueChanges list are not printed,
	// and the date fields print raw without the timestamp fallback.
	StringBuffer result = new StringBuffer(super.toString());
	result.append(" (category: ");
	if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category); else result.append("<unset>");
	result.append(", summary: ");
	if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
	result.append(", mustFix: ");
	// The boolean is taken from the value bit and printed only when the set bit is on.
	if ((ALL_FLAGS & MUST_FIX_ESETFLAG) != 0) result.append((ALL_FLAGS & MUST_FIX_EFLAG) != 0); else result.append("<unset>");
	result.append(", resolved: ");
	if ((ALL_FLAGS & RESOLVED_ESETFLAG) != 0) result.append((ALL_FLAGS & RESOLVED_EFLAG) != 0); else result.append("<unset>");
	result.append(", resolvedDate: ");
	if ((ALL_FLAGS & RESOLVED_DATE_ESETFLAG) != 0) result.append(resolvedDate); else result.append("<unset>");
	result.append(", resolvedTimestamp: ");
	if ((ALL_FLAGS & RESOLVED_TIMESTAMP_ESETFLAG) != 0) result.append(resolvedTimestamp); else result.append("<unset>");
	result.append(", lineNumber: ");
	if ((ALL_FLAGS & LINE_NUMBER_ESETFLAG) != 0) result.append(lineNumber); else result.append("<unset>");
	result.append(", state: ");
	if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
	result.append(", issueId: ");
	if ((ALL_FLAGS & ISSUE_ID_ESETFLAG) != 0) result.append(issueId); else result.append("<unset>");
	result.append(", issueNumber: ");
	if ((ALL_FLAGS & ISSUE_NUMBER_ESETFLAG) != 0) result.append(issueNumber); else result.append("<unset>");
	result.append(", creationDate: ");
	if ((ALL_FLAGS & CREATION_DATE_ESETFLAG) != 0) result.append(creationDate); else result.append("<unset>");
	result.append(", creationTimestamp: ");
	if ((ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0) result.append(creationTimestamp); else result.append("<unset>");
	result.append(", associatedWorkItems: ");
	// This has no set check and prints null if getAssociatedWorkItems was never called.
	result.append(associatedWorkItems);
	result.append(", raisedOnChangeSetId: ");
	if ((ALL_FLAGS & RAISED_ON_CHANGE_SET_ID_ESETFLAG) != 0) result.append(raisedOnChangeSetId); else result.append("<unset>");
	result.append(", tags: ");
	if ((ALL_FLAGS & TAGS_ESETFLAG) != 0) result.append(tags); else result.append("<unset>");
	result.append(", description: ");
	if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
	result.append(", resolution: ");
	if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0) result.append(resolution); else result.append("<unset>");
	result.append(", issueType: ");
	if ((ALL_FLAGS & ISSUE_TYPE_ESETFLAG) != 0) result.append(issueType); else result.append("<unset>");
	result.append(')');
	return result.toString();
}

}
