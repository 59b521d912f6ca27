/*
 * Holds one query result and tracks whether each feature is set in two ways. The four many-valued
 * features live in unsettable lists that are made on first read and keep their own is-set state,
 * while count and _trace keep theirs as bits of ALL_FLAGS. Every feature can be reached through
 * its typed accessors or reflectively by feature id 0 to 5, in the order ItemsPackageImpl creates
 * them. Setters and unsetters send a notification only when eNotificationRequired says one is
 * wanted.
 */
package com.ibm.team.apt.internal.common.rest.items.dto.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A planning query result. Its lists keep their is-set state themselves; count and trace keep theirs in ALL_FLAGS.
 */
public class ResultDTOImpl extends EObjectImpl implements ResultDTO {
	/**
	 * One bit a single-valued feature: set once the feature was given a value, even null.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Null until getReferencedItems first runs; the unset and isSet methods treat a null list as
	 * never set, so asking about it does not create it.
	 */
	protected List referencedItems;

	protected List items;

	protected List delayedItems;

	protected List descopedItems;

	protected static final int COUNT_EDEFAULT = 0;

	protected int count = COUNT_EDEFAULT;

	/**
	 * Bit 0 of ALL_FLAGS, with TRACE_ESETFLAG at bit 1: an ALL_FLAGS of 3 means both were set, and
	 * 2 means only _trace was.
	 */
	protected static final int COUNT_ESETFLAG = 1 << 0;

	protected static final String TRACE_EDEFAULT = null;

	protected String _trace = TRACE_EDEFAULT;

	protected static final int TRACE_ESETFLAG = 1 << 1;

	protected ResultDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ItemsPackage.Literals.RESULT_DTO;
	}

	public List getReferencedItems() {
		if (referencedItems == null) {
			// Feature id 0 ties the list's notifications to referencedItems, and its elements must
			// be UIItemDTO.
			referencedItems = new EObjectResolvingEList.Unsettable(UIItemDTO.class, this, 0);
		}
		return referencedItems;
	}

	public void unsetReferencedItems() {
		if (referencedItems != null)
			((InternalEList.Unsettable) referencedItems).unset();
	}

	public boolean isSetReferencedItems() {
		return referencedItems != null && ((InternalEList.Unsettable) referencedItems).isSet();
	}

	public List getItems() {
		if (items == null) {
			// A unique list of strings: adding an id that is already present leaves the list
			// unchanged, so an id appears at most once per list.
			items = new EDataTypeUniqueEList.Unsettable(String.class, this, 1);
		}
		return items;
	}

	public void unsetItems() {
		if (items != null)
			((InternalEList.Unsettable) items).unset();
	}

	public boolean isSetItems() {
		return items != null && ((InternalEList.Unsettable) items).isSet();
	}

	public List getDelayedItems() {
		if (delayedItems == null) {
			delayedItems = new EDataTypeUniqueEList.Unsettable(String.class, this, 2);
		}
		return delayedItems;
	}

	public void unsetDelayedItems() {
		if (delayedItems != null)
			((InternalEList.Unsettable) delayedItems).unset();
	}

	public boolean isSetDelayedItems() {
		return delayedItems != null && ((InternalEList.Unsettable) delayedItems).isSet();
	}

	public List getDescopedItems() {
		if (descopedItems == null) {
			descopedItems = new EDataTypeUniqueEList.Unsettable(String.class, this, 3);
		}
		return descopedItems;
	}

	public void unsetDescopedItems() {
		if (descopedItems != null)
			((InternalEList.Unsettable) descopedItems).unset();
	}

	public boolean isSetDescopedItems() {
		return descopedItems != null && ((InternalEList.Unsettable) descopedItems).isSet();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int newCount) {
		int oldCount = count;
		count = newCount;
		// The old is-set state is read before the bit is raised. The notification's last argument
		// is its negation, which is true only when this call turns an unset count into a set one.
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldCount, count, !oldCountESet));
	}

	public void unsetCount() {
		int oldCount = count;
		boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
		// After unset, getCount returns 0, the same as after setCount(0); isSetCount tells the two
		// apart by returning false here and true after setCount(0).
		count = COUNT_EDEFAULT;
		ALL_FLAGS &= ~COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldCount, COUNT_EDEFAULT, oldCountESet));
	}

	public boolean isSetCount() {
		return (ALL_FLAGS & COUNT_ESETFLAG) != 0;
	}

	public String get_trace() {
		return _trace;
	}

	public void set_trace(String new_trace) {
		String old_trace = _trace;
		_trace = new_trace;
		// set_trace(null) still raises bit 1, so a null trace counts as set.
		boolean old_traceESet = (ALL_FLAGS & TRACE_ESETFLAG) != 0;
		ALL_FLAGS |= TRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, old_trace, _trace, !old_traceESet));
	}

	public void unset_trace() {
		String old_trace = _trace;
		boolean old_traceESet = (ALL_FLAGS & TRACE_ESETFLAG) != 0;
		_trace = TRACE_EDEFAULT;
		ALL_FLAGS &= ~TRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, old_trace, TRACE_EDEFAULT, old_traceESet));
	}

	public boolean isSet_trace() {
		return (ALL_FLAGS & TRACE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getReferencedItems();
			case 1:
				return getItems();
			case 2:
				return getDelayedItems();
			case 3:
				return getDescopedItems();
			case 4:
				return Integer.valueOf(getCount());
			case 5:
				return get_trace();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the whole list: it is cleared, then filled from newValue, which must be
				// a Collection. For the string lists, a duplicate in newValue is added only once.
				getReferencedItems().clear();
				getReferencedItems().addAll((Collection) newValue);
				return;
			case 1:
				getItems().clear();
				getItems().addAll((Collection) newValue);
				return;
			case 2:
				getDelayedItems().clear();
				getDelayedItems().addAll((Collection) newValue);
				return;
			case 3:
				getDescopedItems().clear();
				getDescopedItems().addAll((Collection) newValue);
				return;
			case 4:
				// newValue must be an Integer; a null value fails on unboxing.
				setCount(((Integer) newValue).intValue());
				return;
			case 5:
				set_trace((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetReferencedItems();
				return;
			case 1:
				unsetItems();
				return;
			case 2:
				unsetDelayedItems();
				return;
			case 3:
				unsetDescopedItems();
				return;
			case 4:
				unsetCount();
				return;
			case 5:
				unset_trace();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetReferencedItems();
			case 1:
				return isSetItems();
			case 2:
				return isSetDelayedItems();
			case 3:
				return isSetDescopedItems();
			case 4:
				return isSetCount();
			case 5:
				return isSet_trace();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy())
			return super.toString();

		// Prints only count and _trace, writing <unset> where the bit is clear. For example, a
		// never-set count and a trace of "t" give " (count: <unset>, _trace: t)" after the
		// superclass text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (count: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COUNT_ESETFLAG) != 0)
			result.append(count);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", _trace: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TRACE_ESETFLAG) != 0)
			result.append(_trace);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
