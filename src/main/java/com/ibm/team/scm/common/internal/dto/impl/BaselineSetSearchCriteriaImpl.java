/*
 * Holds the criteria for a search of baseline sets as an EMF object: an optional owner workspace,
 * a process area, a name filter, a modification date range and an ordering flag, with a fluent API
 * that writes through the notifying setters. Workspace and process area are plain references that
 * count as set only while non-null. The name filter and date range are contained children whose
 * setters move the container link and queue notifications in a chain dispatched after the change.
 * Name filter, date range and ordering keep their set state in eSetFlags, read by eIsSet, eUnset
 * and toString.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The BaselineSetSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 */
public class BaselineSetSearchCriteriaImpl extends VirtualImpl implements BaselineSetSearchCriteria {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Null means no owner workspace; setOwnerWorkspaceOptional and getOwnerWorkspaceOptional write
	 * and read this same field.
	 */
	protected IWorkspaceHandle optionalWorkspace = null;

	/**
	 * Typed as an auditable handle; setProcessArea stores a process area handle here.
	 */
	protected IAuditableHandle optionalProcessArea = null;

	protected static final NameFilter OPTIONAL_NAME_FILTER_EDEFAULT = null;

	protected NameFilter optionalNameFilter = OPTIONAL_NAME_FILTER_EDEFAULT;

	private static final int OPTIONAL_NAME_FILTER_ESETFLAG = 1 << 0;

	protected static final DateRange OPTIONAL_DATE_RANGE_EDEFAULT = null;

	protected DateRange optionalDateRange = OPTIONAL_DATE_RANGE_EDEFAULT;

	/**
	 * Bit 2 of eSetFlags; with all three optional features set the flags hold 1 | 2 | 4 = 7.
	 */
	private static final int OPTIONAL_DATE_RANGE_ESETFLAG = 1 << 1;

	protected static final boolean OLDEST_FIRST_EDEFAULT = false;

	protected boolean oldestFirst = OLDEST_FIRST_EDEFAULT;

	private static final int OLDEST_FIRST_ESETFLAG = 1 << 2;

	protected BaselineSetSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.BASELINE_SET_SEARCH_CRITERIA;
	}

	public IWorkspaceHandle getOptionalWorkspace() {
		return optionalWorkspace;
	}

	/**
	 * No set flag: the event is sent only when adapters listen, and null stands for unset.
	 */
	public void setOptionalWorkspace(IWorkspaceHandle newValue) {
		IWorkspaceHandle old = optionalWorkspace;
		optionalWorkspace = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE, old, optionalWorkspace));
	}

	public IAuditableHandle getOptionalProcessArea() {
		return optionalProcessArea;
	}

	public void setOptionalProcessArea(IAuditableHandle newValue) {
		IAuditableHandle old = optionalProcessArea;
		optionalProcessArea = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA, old, optionalProcessArea));
	}

	public NameFilter getOptionalNameFilter() {
		return optionalNameFilter;
	}

	/**
	 * Changes field and flag but leaves the child's container link alone; setOptionalNameFilter
	 * calls it after moving the link. The last notification argument is true only on the step from
	 * unset to set.
	 */
	public NotificationChain basicSetOptionalNameFilter(NameFilter newValue, NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		optionalNameFilter = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setOptionalNameFilter(NameFilter newValue) {
		// A different filter, by identity, is detached from the old one and attached to the new
		// one before the field changes, and all queued events are dispatched together at the end.
		if (newValue != optionalNameFilter) {
			NotificationChain msgs = null;
			if (optionalNameFilter != null)
				msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			msgs = basicSetOptionalNameFilter(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Setting the same filter twice moves no link; the second call only sets the bit and
			// sends a SET with equal old and new values.
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears field and flag without calling the child; used by eInverseRemove when the filter has
	 * already left this container.
	 */
	public NotificationChain basicUnsetOptionalNameFilter(NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		optionalNameFilter = null;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetOptionalNameFilter() {
		// A present filter is detached before clearing; with no filter only the bit is cleared,
		// and an UNSET event still goes out when adapters listen.
		if (optionalNameFilter != null) {
			NotificationChain msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null);
			msgs = basicUnsetOptionalNameFilter(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null, oldESet));
		}
	}

	public boolean isSetOptionalNameFilter() {
		return (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
	}

	public DateRange getOptionalDateRange() {
		return optionalDateRange;
	}

	/**
	 * Same pattern as the name filter on bit 2: the field and flag change while the container link
	 * is left to the caller.
	 */
	public NotificationChain basicSetOptionalDateRange(DateRange newValue, NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setOptionalDateRange(DateRange newValue) {
		// Identity check as for the name filter; replacing the range detaches the old one, so it
		// no longer has this object as its container.
		if (newValue != optionalDateRange) {
			NotificationChain msgs = null;
			if (optionalDateRange != null)
				msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			msgs = basicSetOptionalDateRange(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetOptionalDateRange(NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = null;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetOptionalDateRange() {
		if (optionalDateRange != null) {
			NotificationChain msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null);
			msgs = basicUnsetOptionalDateRange(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null, oldESet));
		}
	}

	public boolean isSetOptionalDateRange() {
		return (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
	}

	public boolean isOldestFirst() {
		return oldestFirst;
	}

	/**
	 * Only the flag tells an explicit false from the untouched default, since a primitive has no
	 * null.
	 */
	public void setOldestFirst(boolean newValue) {
		boolean old = oldestFirst;
		oldestFirst = newValue;
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		eSetFlags |= OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST, old, oldestFirst, !oldESet));
	}

	/**
	 * Restores false and clears the bit; the event reports whether the feature had been set.
	 */
	public void unsetOldestFirst() {
		boolean old = oldestFirst;
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		oldestFirst = OLDEST_FIRST_EDEFAULT;
		eSetFlags &= ~OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST, old, OLDEST_FIRST_EDEFAULT, oldESet));
	}

	public boolean isSetOldestFirst() {
		return (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
	}

	/**
	 * Called when a contained filter or range leaves this object from its side; the basic unset
	 * clears field and flag without calling the child back.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return basicUnsetOptionalNameFilter(msgs);
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return basicUnsetOptionalDateRange(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE:
			return getOptionalWorkspace();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA:
			return getOptionalProcessArea();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return getOptionalNameFilter();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return getOptionalDateRange();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			return isOldestFirst();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write routed to the typed setters, so each feature keeps its notifications and
	 * flags; unknown ids go to the superclass.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE:
			setOptionalWorkspace((IWorkspaceHandle) newValue);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA:
			setOptionalProcessArea((IAuditableHandle) newValue);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			setOptionalNameFilter((NameFilter) newValue);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			setOptionalDateRange((DateRange) newValue);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			// newValue must be a non-null Boolean, or unboxing fails.
			setOldestFirst(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE:
			// Workspace and process area have no unset state, so unsetting stores null.
			setOptionalWorkspace(null);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA:
			setOptionalProcessArea(null);
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			unsetOptionalNameFilter();
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			unsetOptionalDateRange();
			return;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			unsetOldestFirst();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE:
			// Set means non-null for the two plain references.
			return optionalWorkspace != null;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA:
			return optionalProcessArea != null;
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return isSetOptionalNameFilter();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return isSetOptionalDateRange();
		case ScmDtoPackage.BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST:
			return isSetOldestFirst();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (oldestFirst: "); //$NON-NLS-1$
		// Shows <unset> when the bit is clear, even though the field then holds false.
		if ((eSetFlags & OLDEST_FIRST_ESETFLAG) != 0) result.append(oldestFirst); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * The boolean pair given to CriteriaFilters.newNameFilter picks the kind: exact is (true,
	 * false), partial (false, false), partial ignoring case (false, true); each setter replaces
	 * the earlier filter.
	 */
	public IBaselineSetSearchCriteria setExactName(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, true, false));
		return this;
	}

	/**
	 * Reads the pattern back with the same pair used to build an exact filter, through
	 * CriteriaFilters.patternOf.
	 */
	public String getExactName() {
		return CriteriaFilters.patternOf(optionalNameFilter, true, false);
	}

	public IBaselineSetSearchCriteria setPartialName(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, false));
		return this;
	}

	public IBaselineSetSearchCriteria setPartialNameIgnoreCase(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, true));
		return this;
	}

	/**
	 * Uses the pair of the case-ignoring partial filter, matching setPartialNameIgnoreCase.
	 */
	public String getPartialNameIgnoreCase() {
		return CriteriaFilters.patternOf(optionalNameFilter, false, true);
	}

	/**
	 * Stores into optionalWorkspace through the notifying setter and returns this for chaining.
	 */
	public IBaselineSetSearchCriteria setOwnerWorkspaceOptional(IWorkspaceHandle workspace) {
		setOptionalWorkspace(workspace);
		return this;
	}

	public IWorkspaceHandle getOwnerWorkspaceOptional() {
		return optionalWorkspace;
	}

	/**
	 * Stores the process area in the auditable handle field through the notifying setter.
	 */
	public IBaselineSetSearchCriteria setProcessArea(IProcessAreaHandle processArea) {
		setOptionalProcessArea(processArea);
		return this;
	}

	/**
	 * Makes an empty range on first use through setOptionalDateRange, which contains it and sets
	 * bit 2; both date setters then fill that one object.
	 */
	private DateRange dateRange() {
		if (optionalDateRange == null) {
			setOptionalDateRange(ScmDtoFactory.eINSTANCE.createDateRange());
		}
		return optionalDateRange;
	}

	public IBaselineSetSearchCriteria setModifiedAfterOptional(Date date) {
		// Copies the Date into a Timestamp with the same milliseconds; a null date still creates
		// the range, so the range counts as set.
		dateRange().setStart(date == null ? null : new Timestamp(date.getTime()));
		return this;
	}

	/**
	 * Fills the end of the range whose start setModifiedAfterOptional fills, so the two calls can
	 * come in either order.
	 */
	public IBaselineSetSearchCriteria setModifiedBeforeOptional(Date date) {
		dateRange().setEnd(date == null ? null : new Timestamp(date.getTime()));
		return this;
	}
}
