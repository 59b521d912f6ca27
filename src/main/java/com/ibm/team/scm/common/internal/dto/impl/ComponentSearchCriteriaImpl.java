/*
 * Holds the search criteria for components. Apart from the owner list, each feature keeps a
 * separate set or unset state as one bit of eSetFlags, so a feature set to its default or to null
 * still counts as set. The owner list is created on first access as an unsettable EMF list, which
 * tracks its own set state. The name filter and date range are held by containment. Their setters
 * detach the old child with eInverseRemove and attach the new one with eInverseAdd, then record
 * the value with the basicSet method. All resulting notifications are gathered into one chain and
 * dispatched once. The name and date helpers at the end return this so calls can be chained.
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
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ComponentSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 */
public class ComponentSearchCriteriaImpl extends VirtualImpl implements ComponentSearchCriteria {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Null until getFilterByOwnerOptional first creates it; the unset and isSet methods handle the
	 * null case.
	 */
	protected EList<IAuditableHandle> filterByOwnerOptional;

	protected static final NameFilter OPTIONAL_NAME_FILTER_EDEFAULT = null;

	protected NameFilter optionalNameFilter = OPTIONAL_NAME_FILTER_EDEFAULT;

	/**
	 * The three flags are the bits 1, 2 and 4. For example, eSetFlags = 5 means the name filter
	 * and oldestFirst are set while the date range is not.
	 */
	private static final int OPTIONAL_NAME_FILTER_ESETFLAG = 1 << 0;

	protected static final DateRange OPTIONAL_DATE_RANGE_EDEFAULT = null;

	protected DateRange optionalDateRange = OPTIONAL_DATE_RANGE_EDEFAULT;

	private static final int OPTIONAL_DATE_RANGE_ESETFLAG = 1 << 1;

	protected static final boolean OLDEST_FIRST_EDEFAULT = false;

	protected boolean oldestFirst = OLDEST_FIRST_EDEFAULT;

	private static final int OLDEST_FIRST_ESETFLAG = 1 << 2;

	protected ComponentSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.COMPONENT_SEARCH_CRITERIA;
	}

	public List<IAuditableHandle> getFilterByOwnerOptional() {
		if (filterByOwnerOptional == null) {
			// An Unsettable list keeps its own set state, which is why this feature has no bit in
			// eSetFlags.
			filterByOwnerOptional = new EObjectResolvingEList.Unsettable<IAuditableHandle>(IAuditableHandle.class, this, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		}
		return filterByOwnerOptional;
	}

	public void unsetFilterByOwnerOptional() {
		// A list that was never created is already unset, so there is nothing to do.
		if (filterByOwnerOptional != null) ((InternalEList.Unsettable<?>) filterByOwnerOptional).unset();
	}

	public boolean isSetFilterByOwnerOptional() {
		return filterByOwnerOptional != null && ((InternalEList.Unsettable<?>) filterByOwnerOptional).isSet();
	}

	public NameFilter getOptionalNameFilter() {
		return optionalNameFilter;
	}

	/**
	 * Stores the value and sets the flag without calling into either child, so callers must do the
	 * inverse handshake first. The final constructor argument reports whether the set state
	 * changed, which here means the feature was unset before.
	 */
	public NotificationChain basicSetOptionalNameFilter(NameFilter newValue, NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		optionalNameFilter = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, newValue, !oldESet);
			// The first notification becomes the chain itself, and later ones are appended to it.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setOptionalNameFilter(NameFilter newValue) {
		// Compares by identity. Passing the current object, including null when already null,
		// skips the containment handshake. It only marks the feature set and sends a SET
		// notification with equal old and new values.
		if (newValue != optionalNameFilter) {
			NotificationChain msgs = null;
			// The old child is detached before the new one is attached, and the value is recorded
			// after both. When filter A is replaced by B, the chain holds A's removal, B's
			// addition and this SET, and is dispatched only once the state is consistent.
			if (optionalNameFilter != null)
				msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, msgs);
			msgs = basicSetOptionalNameFilter(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetOptionalNameFilter(NotificationChain msgs) {
		NameFilter old = optionalNameFilter;
		// Clears both the value and the set bit. For UNSET, the final notification argument is
		// true only when the feature had been set.
		optionalNameFilter = null;
		boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetOptionalNameFilter() {
		// With a child present, the detach and the clear share one chain. Without one, only the
		// set bit is cleared and notified.
		if (optionalNameFilter != null) {
			NotificationChain msgs = ((InternalEObject) optionalNameFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null);
			msgs = basicUnsetOptionalNameFilter(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_NAME_FILTER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER, null, null, oldESet));
		}
	}

	public boolean isSetOptionalNameFilter() {
		// Reads the flag, not the value, so after setOptionalNameFilter(null) this returns true
		// while the getter returns null.
		return (eSetFlags & OPTIONAL_NAME_FILTER_ESETFLAG) != 0;
	}

	public DateRange getOptionalDateRange() {
		return optionalDateRange;
	}

	public NotificationChain basicSetOptionalDateRange(DateRange newValue, NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = newValue;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setOptionalDateRange(DateRange newValue) {
		if (newValue != optionalDateRange) {
			NotificationChain msgs = null;
			if (optionalDateRange != null)
				msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, msgs);
			msgs = basicSetOptionalDateRange(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags |= OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetOptionalDateRange(NotificationChain msgs) {
		DateRange old = optionalDateRange;
		optionalDateRange = null;
		boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
		eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetOptionalDateRange() {
		if (optionalDateRange != null) {
			NotificationChain msgs = ((InternalEObject) optionalDateRange).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null);
			msgs = basicUnsetOptionalDateRange(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
			eSetFlags &= ~OPTIONAL_DATE_RANGE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE, null, null, oldESet));
		}
	}

	public boolean isSetOptionalDateRange() {
		return (eSetFlags & OPTIONAL_DATE_RANGE_ESETFLAG) != 0;
	}

	public boolean isOldestFirst() {
		return oldestFirst;
	}

	public void setOldestFirst(boolean newValue) {
		boolean old = oldestFirst;
		oldestFirst = newValue;
		// Setting false still marks the feature set, so toString then prints false instead of
		// <unset>.
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		eSetFlags |= OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST, old, oldestFirst, !oldESet));
	}

	public void unsetOldestFirst() {
		boolean old = oldestFirst;
		boolean oldESet = (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
		// Restores the default false and clears the bit, telling listeners whether the feature had
		// been set.
		oldestFirst = OLDEST_FIRST_EDEFAULT;
		eSetFlags &= ~OLDEST_FIRST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST, old, OLDEST_FIRST_EDEFAULT, oldESet));
	}

	public boolean isSetOldestFirst() {
		return (eSetFlags & OLDEST_FIRST_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called for a contained child when it detaches itself. It clears the field and bit
		// through the basicUnset method, which does not call back into the child, so the two sides
		// do not loop.
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return basicUnsetOptionalNameFilter(msgs);
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return basicUnsetOptionalDateRange(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			return getFilterByOwnerOptional();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return getOptionalNameFilter();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return getOptionalDateRange();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST:
			// The boolean is autoboxed to return it as Object.
			return isOldestFirst();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			// Replaces the whole list contents; newValue must be a collection of owner handles.
			getFilterByOwnerOptional().clear();
			getFilterByOwnerOptional().addAll((Collection<? extends IAuditableHandle>) newValue);
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			setOptionalNameFilter((NameFilter) newValue);
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			setOptionalDateRange((DateRange) newValue);
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST:
			setOldestFirst(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			unsetFilterByOwnerOptional();
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			unsetOptionalNameFilter();
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			unsetOptionalDateRange();
			return;
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST:
			unsetOldestFirst();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL:
			return isSetFilterByOwnerOptional();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER:
			return isSetOptionalNameFilter();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE:
			return isSetOptionalDateRange();
		case ScmDtoPackage.COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST:
			return isSetOldestFirst();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies fall back to the inherited text. Otherwise only oldestFirst is printed, shown as
		// <unset> while its bit is clear.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (oldestFirst: "); //$NON-NLS-1$
		if ((eSetFlags & OLDEST_FIRST_ESETFLAG) != 0) result.append(oldestFirst); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	public IComponentSearchCriteria setExactName(String name) {
		// Each name helper replaces the whole name filter, so only the last of setExactName,
		// setPartialName and setPartialNameIgnoreCase called takes effect. The helpers differ only
		// in the two flags passed to CriteriaFilters.newNameFilter.
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, true, false));
		return this;
	}

	public IComponentSearchCriteria setPartialName(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, false));
		return this;
	}

	public String getPartialName() {
		// Passes the current filter, which may be null, to CriteriaFilters.patternOf with the same
		// flag pair that setPartialName uses.
		return CriteriaFilters.patternOf(optionalNameFilter, false, false);
	}

	public IComponentSearchCriteria setPartialNameIgnoreCase(String name) {
		setOptionalNameFilter(CriteriaFilters.newNameFilter(name, false, true));
		return this;
	}

	public IComponentSearchCriteria setModifiedBeforeOptional(Date date) {
		// A date range is created only when none is held; an existing one keeps its start and only
		// its end is replaced.
		if (optionalDateRange == null) {
			setOptionalDateRange(ScmDtoFactory.eINSTANCE.createDateRange());
		}
		// The date is converted by its millisecond value, so a date at 1500 ms becomes
		// Timestamp(1500). A null date clears only the end, and the range object and its set bit
		// stay.
		optionalDateRange.setEnd(date == null ? null : new Timestamp(date.getTime()));
		return this;
	}
}
