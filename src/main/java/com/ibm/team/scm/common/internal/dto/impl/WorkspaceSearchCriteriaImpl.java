/*
 * Holds the criteria for a workspace search as an EMF data object: a workspace kind, a list of
 * owner handles, a name filter, an owner-name filter, a name-union flag, a modification date
 * range, a flow filter and an oldest-first flag. Every single-valued feature keeps its own bit in
 * eSetFlags, so a feature that was explicitly set to its default can be told apart from one that
 * was never set. The four object-valued features go through eInverseRemove on the old value and
 * eInverseAdd on the new one, then through a basicSet or basicUnset method, and the notifications
 * gathered along the way are dispatched together at the end. The reflective eGet, eSet, eUnset and
 * eIsSet methods route to those typed methods. The chainable methods at the end build filters
 * through CriteriaFilters and ScmDtoFactory and return this, so that calls can be strung together.
 */
package com.ibm.team.scm.common.internal.dto.impl;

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
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;

/**
 * The WorkspaceSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 */
public class WorkspaceSearchCriteriaImpl extends VirtualImpl implements WorkspaceSearchCriteria {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * The kind starts out as BOTH_LITERAL and goes back to it on unset, so getKind never reveals
	 * whether a kind was chosen; isSetKind answers that question instead.
	 */
	protected static final WorkspaceEnum KIND_EDEFAULT = WorkspaceEnum.BOTH_LITERAL;

	protected WorkspaceEnum kind = KIND_EDEFAULT;

	/**
	 * The set bits take the values 1, 2, 4, 8, 16, 32 and 64 in declaration order. For example,
	 * setting the kind and then nameUnion leaves eSetFlags at 1 | 8 = 9.
	 */
	private static final int KIND_ESETFLAG = 1 << 0;

	/**
	 * The list is created lazily by getFilterByOwnerOptional, and while it is still null the
	 * feature counts as unset.
	 */
	protected EList<IAuditableHandle> filterByOwnerOptional;

	protected static final NameFilter OPTIONAL_NAME_FILTER_EDEFAULT = null;

	protected NameFilter optionalNameFilter = OPTIONAL_NAME_FILTER_EDEFAULT;

	private static final int OPTIONAL_NAME_FILTER_ESETFLAG = 1 << 1;

	protected static final NameFilter OPTIONAL_OWNER_NAME_FILTER_EDEFAULT = null;

	protected NameFilter optionalOwnerNameFilter = OPTIONAL_OWNER_NAME_FILTER_EDEFAULT;

	private static final int OPTIONAL_OWNER_NAME_FILTER_ESETFLAG = 1 << 2;

	protected static final boolean NAME_UNION_EDEFAULT = false;

	protected boolean nameUnion = NAME_UNION_EDEFAULT;

	private static final int NAME_UNION_ESETFLAG = 1 << 3;

	protected static final DateRange OPTIONAL_DATE_RANGE_EDEFAULT = null;

	protected DateRange optionalDateRange = OPTIONAL_DATE_RANGE_EDEFAULT;

	private static final int OPTIONAL_DATE_RANGE_ESETFLAG = 1 << 4;

	protected static final FlowFilter OPTIONAL_FLOW_FILTER_EDEFAULT = null;

	protected FlowFilter optionalFlowFilter = OPTIONAL_FLOW_FILTER_EDEFAULT;

	private static final int OPTIONAL_FLOW_FILTER_ESETFLAG = 1 << 5;

	protected static final boolean OLDEST_FIRST_EDEFAULT = false;

	protected boolean oldestFirst = OLDEST_FIRST_EDEFAULT;

	private static final int OLDEST_FIRST_ESETFLAG = 1 << 6;

	protected WorkspaceSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.WORKSPACE_SEARCH_CRITERIA;
	}

	public WorkspaceEnum getKind() {
		return kind;
	}

	/**
	 * The last constructor argument of the notification is true only when this call turns the
	 * feature from unset to set, so a second setKind call reports a plain value change.
	 */
	public void setKind(WorkspaceEnum newValue) {
		WorkspaceEnum old = kind;
		kind = newValue;
		// The old bit is read before the |= that follows; if the two steps were swapped, every
		// notification would claim that the feature had already been set.
		boolean oldESet = (eSetFlags & KIND_ESETFLAG) != 0;
		eSetFlags |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND, old, kind, !oldESet));
	}

	/**
	 * The old value and the old bit are both captured before the reset, so the UNSET notification
	 * can report what was there and whether it had been set.
	 */
	public void unsetKind() {
		WorkspaceEnum old = kind;
		boolean oldESet = (eSetFlags & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		eSetFlags &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND, old, KIND_EDEFAULT, oldESet));
	}

	public boolean isSetKind() {
		return (eSetFlags & KIND_ESETFLAG) != 0;
	}

	/**
	 * The list is built on first access and bound to this object and to the feature ID, so that
	 * changes made through it notify on this object's behalf.
	 */
	public List<IAuditableHandle> getFilterByOwnerOptional() {
		if (filterByOwnerOptional == null) {
			filterByOwnerOptional = new EObjectResolvingEList.Unsettable<IAuditableHandle>(IAuditableHandle.class, this, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		}
		return filterByOwnerOptional;
	}

	/**
	 * A list that was never created is already unset, so there is nothing to clear.
	 */
	public void unsetFilterByOwnerOptional() {
		if (filterByOwnerOptional != null) ((InternalEList.Unsettable<?>) filterByOwnerOptional).unset();
	}

	public boolean isSetFilterByOwnerOptional() {
		return filterByOwnerOptional != null && ((InternalEList.Unsettable<?>) filterByOwnerOptional).isSet();
	}

	public NameFilter getOptionalNameFilter() {
		return optionalNameFilter;
	}

	/**
	 * Updates only this side: it stores the value, sets the bit and appends a SET notification to
	 * msgs, or starts a chain when msgs is null. It makes no inverse call and dispatches nothing,
	 * so the caller must dispatch the returned chain.
	 */
	public NotificationChain basicSetOptionalNameFilter(NameFilter newValue, NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		optionalNameFilter = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When the value really changes, the old filter is detached first and then the new one is
	 * attached, and only after that is the field written. All of the resulting notifications go
	 * out in one dispatch.
	 */
	public void setOptionalNameFilter(NameFilter newValue) {
		// This is an identity comparison, so a filter that is equal to the current one but is a
		// different object still goes through detach and attach.
		if (newValue != optionalNameFilter) {
			NotificationChain msgs = null;
			if (optionalNameFilter != null)
				msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			msgs = basicSetOptionalNameFilter(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the field to null and drops its bit without any inverse call. eInverseRemove calls
	 * this method when the filter detaches from its side.
	 */
	public NotificationChain basicUnsetOptionalNameFilter(NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		optionalNameFilter = null;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With a filter present, it is detached first and the resulting chain is then extended by
	 * basicUnsetOptionalNameFilter. With no filter present, only the bit is cleared and an UNSET
	 * notification with null values is sent.
	 */
	public void unsetOptionalNameFilter() {
		if (optionalNameFilter != null) {
			NotificationChain msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null);
			msgs = basicUnsetOptionalNameFilter(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null, oldESet));
		}
	}

	/**
	 * Reports the bit, not the value, so after setOptionalNameFilter(null) this method returns
	 * true even though the getter returns null.
	 */
	public boolean isSetOptionalNameFilter() {
		return (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
	}

	public NameFilter getOptionalOwnerNameFilter() {
		return optionalOwnerNameFilter;
	}

	/**
	 * Follows the same steps as basicSetOptionalNameFilter, but for the owner-name filter and its
	 * own bit, 4.
	 */
	public NotificationChain basicSetOptionalOwnerNameFilter(NameFilter newValue, NotificationChain msgs) {
		NameFilter old = optionalOwnerNameFilter;
		optionalOwnerNameFilter = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_OWNER_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_OWNER_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches the old owner-name filter, attaches the new one and then stores it, dispatching all
	 * of the notifications together. Setting the same object again only sets the bit.
	 */
	public void setOptionalOwnerNameFilter(NameFilter newValue) {
		if (newValue != optionalOwnerNameFilter) {
			NotificationChain msgs = null;
			if (optionalOwnerNameFilter != null)
				msgs = ((InternalEObject) optionalOwnerNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, null, msgs);
			msgs = basicSetOptionalOwnerNameFilter(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_OWNER_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_OWNER_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the owner-name filter and its bit without any inverse call, and is reached from
	 * eInverseRemove as well as from the unset method.
	 */
	public NotificationChain basicUnsetOptionalOwnerNameFilter(NotificationChain msgs) {
		NameFilter old = optionalOwnerNameFilter;
		optionalOwnerNameFilter = null;
		boolean oldESet = (eSetFlags & OPTIONAL_OWNER_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_OWNER_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches a present owner-name filter before clearing it. With no filter present, only the
	 * bit is cleared.
	 */
	public void unsetOptionalOwnerNameFilter() {
		if (optionalOwnerNameFilter != null) {
			NotificationChain msgs = ((InternalEObject) optionalOwnerNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, null, null);
			msgs = basicUnsetOptionalOwnerNameFilter(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_OWNER_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_OWNER_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER, null, null, oldESet));
		}
	}

	public boolean isSetOptionalOwnerNameFilter() {
		return (eSetFlags & OPTIONAL_OWNER_NAME_FILTER_ESETFLAG) != 0;
	}

	public boolean isNameUnion() {
		return nameUnion;
	}

	public void setNameUnion(boolean newValue) {
		boolean old = nameUnion;
		nameUnion = newValue;
		boolean oldESet = (eSetFlags & NAME_UNION_ESETFLAG) != 0;
		eSetFlags |= NAME_UNION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION, old, nameUnion, !oldESet));
	}

	public void unsetNameUnion() {
		boolean old = nameUnion;
		boolean oldESet = (eSetFlags & NAME_UNION_ESETFLAG) != 0;
		nameUnion = NAME_UNION_EDEFAULT;
		eSetFlags &= ~NAME_UNION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION, old, NAME_UNION_EDEFAULT, oldESet));
	}

	public boolean isSetNameUnion() {
		return (eSetFlags & NAME_UNION_ESETFLAG) != 0;
	}

	public DateRange getOptionalDateRange() {
		return optionalDateRange;
	}

	/**
	 * Stores the date range and sets bit 16, appending the notification to the chain for the
	 * caller to dispatch.
	 */
	public NotificationChain basicSetOptionalDateRange(DateRange newValue, NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches the old date range, attaches the new one and stores it, with the same identity
	 * check as the name filter setter. dateRange() creates the range through this method.
	 */
	public void setOptionalDateRange(DateRange newValue) {
		if (newValue != optionalDateRange) {
			NotificationChain msgs = null;
			if (optionalDateRange != null)
				msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			msgs = basicSetOptionalDateRange(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the date range and its bit without an inverse call, so it can serve eInverseRemove.
	 */
	public NotificationChain basicUnsetOptionalDateRange(NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = null;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches a present range before clearing it, after which the next date setter starts over
	 * with a fresh, empty range.
	 */
	public void unsetOptionalDateRange() {
		if (optionalDateRange != null) {
			NotificationChain msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null);
			msgs = basicUnsetOptionalDateRange(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null, oldESet));
		}
	}

	public boolean isSetOptionalDateRange() {
		return (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
	}

	public FlowFilter getOptionalFlowFilter() {
		return optionalFlowFilter;
	}

	/**
	 * Stores the flow filter and sets bit 32, appending the notification to the chain for the
	 * caller to dispatch.
	 */
	public NotificationChain basicSetOptionalFlowFilter(FlowFilter newValue, NotificationChain msgs) {
		FlowFilter old = optionalFlowFilter;
		optionalFlowFilter = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_FLOW_FILTER_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_FLOW_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches the old flow filter and attaches the new one before storing it. setFlowFilter
	 * builds a new filter on every call, so this method always takes the replacing branch there.
	 */
	public void setOptionalFlowFilter(FlowFilter newValue) {
		if (newValue != optionalFlowFilter) {
			NotificationChain msgs = null;
			if (optionalFlowFilter != null)
				msgs = ((InternalEObject) optionalFlowFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, null, msgs);
			msgs = basicSetOptionalFlowFilter(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_FLOW_FILTER_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_FLOW_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the flow filter and its bit without an inverse call.
	 */
	public NotificationChain basicUnsetOptionalFlowFilter(NotificationChain msgs) {
		FlowFilter old = optionalFlowFilter;
		optionalFlowFilter = null;
		boolean oldESet = (eSetFlags & OPTIONAL_FLOW_FILTER_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_FLOW_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With no flow filter present, only the bit is cleared; setFlowFilter(null, ...) comes here.
	 */
	public void unsetOptionalFlowFilter() {
		if (optionalFlowFilter != null) {
			NotificationChain msgs = ((InternalEObject) optionalFlowFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, null, null);
			msgs = basicUnsetOptionalFlowFilter(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_FLOW_FILTER_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_FLOW_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER, null, null, oldESet));
		}
	}

	public boolean isSetOptionalFlowFilter() {
		return (eSetFlags & OPTIONAL_FLOW_FILTER_ESETFLAG) != 0;
	}

	public boolean isOldestFirst() {
		return oldestFirst;
	}

	/**
	 * Unlike the other typed setters, this one returns this so that it can be chained with the
	 * convenience setters.
	 */
	public IWorkspaceSearchCriteria setOldestFirst(boolean newValue) {
		boolean old = oldestFirst;
		oldestFirst = newValue;
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		eSetFlags |= OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST, old, oldestFirst, !oldESet));
		return this;
	}

	/**
	 * Puts false back and clears bit 64, and isOldestFirst then returns false whether the flag was
	 * set to false or never set.
	 */
	public void unsetOldestFirst() {
		boolean old = oldestFirst;
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		oldestFirst = OLDEST_FIRST_EDEFAULT;
		eSetFlags &= ~OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST, old, OLDEST_FIRST_EDEFAULT, oldESet));
	}

	public boolean isSetOldestFirst() {
		return (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
	}

	/**
	 * Called when one of the four object-valued features loses its object from the other side. The
	 * matching basicUnset method clears this side and returns the chain, without calling back into
	 * the object that started the removal.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return basicUnsetOptionalNameFilter(msgs);
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER:
			return basicUnsetOptionalOwnerNameFilter(msgs);
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return basicUnsetOptionalDateRange(msgs);
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER:
			return basicUnsetOptionalFlowFilter(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * The two boolean features are returned boxed, while the owner list is returned live and is
	 * created if it does not exist yet.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND:
			return getKind();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			return getFilterByOwnerOptional();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return getOptionalNameFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER:
			return getOptionalOwnerNameFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION:
			return isNameUnion();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return getOptionalDateRange();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER:
			return getOptionalFlowFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST:
			return isOldestFirst();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The casts assume the value type of each feature. A null value for either boolean feature
	 * fails on unboxing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND:
			setKind((WorkspaceEnum) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			// The owner list is replaced by clearing it and then adding the new collection, so the
			// list keeps its identity for anyone who already holds it.
			getFilterByOwnerOptional().clear();
			getFilterByOwnerOptional().addAll((Collection<? extends IAuditableHandle>) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			setOptionalNameFilter((NameFilter) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER:
			setOptionalOwnerNameFilter((NameFilter) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION:
			setNameUnion(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			setOptionalDateRange((DateRange) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER:
			setOptionalFlowFilter((FlowFilter) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST:
			setOldestFirst(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each ID goes to its typed unset method, so the inverse detaching and the bit clearing happen
	 * exactly as they do in a direct call.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND:
			unsetKind();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			unsetFilterByOwnerOptional();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			unsetOptionalNameFilter();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER:
			unsetOptionalOwnerNameFilter();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION:
			unsetNameUnion();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			unsetOptionalDateRange();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER:
			unsetOptionalFlowFilter();
			return;
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST:
			unsetOldestFirst();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Each answer comes from the bit or the list state, not from comparing the value with its
	 * default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__KIND:
			return isSetKind();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			return isSetFilterByOwnerOptional();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return isSetOptionalNameFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER:
			return isSetOptionalOwnerNameFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__NAME_UNION:
			return isSetNameUnion();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return isSetOptionalDateRange();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER:
			return isSetOptionalFlowFilter();
		case ScmDtoPackage.WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST:
			return isSetOldestFirst();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Only the kind, nameUnion and oldestFirst attributes are printed, and each one is shown as
	 * <unset> when its bit is clear. For example, after setKind alone the output ends with (kind:
	 * followed by the kind, then nameUnion: <unset>, oldestFirst: <unset>).
	 */
	@Override
	public String toString() {
		// A proxy prints only the superclass text, since its fields have not been loaded.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (kind: "); //$NON-NLS-1$
		if ((eSetFlags & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", nameUnion: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_UNION_ESETFLAG) != 0) result.append(nameUnion); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", oldestFirst: "); //$NON-NLS-1$
		if ((eSetFlags & OLDEST_FIRST_ESETFLAG) != 0) result.append(oldestFirst); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * The number is mapped through WorkspaceEnum.get, and a number with no literal throws
	 * IllegalArgumentException before anything is changed.
	 */
	public IWorkspaceSearchCriteria setKind(int kind) {
		WorkspaceEnum literal = WorkspaceEnum.get(kind);
		if (literal == null) {
			throw new IllegalArgumentException("Unknown workspace kind " + kind); //$NON-NLS-1$
		}
		setKind(literal);
		return this;
	}

	/**
	 * Returns the numeric value of the current kind, which is the default's value when no kind was
	 * set.
	 */
	public int getWorkspaceKind() {
		return getKind().getValue();
	}

	/**
	 * Replaces the whole name filter, so exact, partial and ignore-case names do not combine and
	 * the last call wins. For example, setExactName followed by setPartialName leaves only the
	 * partial filter in place.
	 */
	public IWorkspaceSearchCriteria setExactName(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, true, false));
		return this;
	}

	/**
	 * Passes the same two flags that setExactName used to build the filter, true and false, so it
	 * reads back what that setter stored.
	 */
	public String getExactName() {
		return CriteriaFilters.patternOf(optionalNameFilter, true, false);
	}

	/**
	 * Uses flags false and false, which takes the third combination alongside exact and
	 * ignore-case.
	 */
	public IWorkspaceSearchCriteria setPartialName(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, false));
		return this;
	}

	public IWorkspaceSearchCriteria setPartialNameIgnoreCase(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, true));
		return this;
	}

	/**
	 * Passes false and true to match the flags of setPartialNameIgnoreCase.
	 */
	public String getPartialNameIgnoreCase() {
		return CriteriaFilters.patternOf(optionalNameFilter, false, true);
	}

	/**
	 * Replaces the whole owner-name filter, so the three owner-name setters overwrite one another
	 * in the same way as the name setters.
	 */
	public IWorkspaceSearchCriteria setExactOwnerName(String name) {
		setOptionalOwnerNameFilter(CriteriaFilters.newNameFilter(name, true, false));
		return this;
	}

	public IWorkspaceSearchCriteria setPartialOwnerName(String name) {
		setOptionalOwnerNameFilter(CriteriaFilters.newNameFilter(name, false, false));
		return this;
	}

	public IWorkspaceSearchCriteria setPartialOwnerNameIgnoreCase(String name) {
		setOptionalOwnerNameFilter(CriteriaFilters.newNameFilter(name, false, true));
		return this;
	}

	/**
	 * Only sets the flag and returns this. How the two name filters are combined is left to the
	 * code that reads the criteria.
	 */
	public IWorkspaceSearchCriteria setRequireNameFilterUnion(boolean union) {
		setNameUnion(union);
		return this;
	}

	/**
	 * Shares one date range with setModifiedAfterOptional, so the two calls fill the two ends of
	 * the same range. The Date is copied into a Timestamp with the same millisecond value, and
	 * null clears only this end while the range stays set.
	 */
	public IWorkspaceSearchCriteria setModifiedBeforeOptional(Date date) {
		dateRange().setEnd(date == null ? null : new Timestamp(date.getTime()));
		return this;
	}

	/**
	 * Writes the start of the shared range in the same way as the end, creating the range first if
	 * there is none.
	 */
	public IWorkspaceSearchCriteria setModifiedAfterOptional(Date date) {
		dateRange().setStart(date == null ? null : new Timestamp(date.getTime()));
		return this;
	}

	/**
	 * A null workspace unsets the flow filter and ignores flowFlags. Otherwise a new filter
	 * holding the target and the flags replaces any earlier one.
	 */
	public IWorkspaceSearchCriteria setFlowFilter(IWorkspaceHandle workspace, int flowFlags) {
		if (workspace == null) {
			unsetOptionalFlowFilter();
		} else {
			FlowFilter filter = ScmDtoFactory.eINSTANCE.createFlowFilter();
			filter.setTarget(workspace);
			filter.setFlowKind(flowFlags);
			setOptionalFlowFilter(filter);
		}
		return this;
	}

	/**
	 * @return the range of modification times, made the first time one end is set
	 */
	private DateRange dateRange() {
		// Creates the range on first use through setOptionalDateRange, so that the inverse add,
		// the set bit and the notification all happen as they would for a direct set.
		if (optionalDateRange == null) {
			setOptionalDateRange(ScmDtoFactory.eINSTANCE.createDateRange());
		}
		return optionalDateRange;
	}
}
