/*
 * Holds a model root with two single-valued containment references, a category history and an
 * interval history, each paired with a bit in ALL_FLAGS that records whether it has been
 * explicitly set, so "unset" is distinct from "set to null". The public setters first detach the
 * old child and attach the new one through the child's inverse hooks. They then call the basicSet
 * methods, which store the value, raise the flag and queue a notification, and dispatch the whole
 * chain once at the end. The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0
 * and 1 to these accessors, and eInverseRemove lets a detaching child clear its slot here.
 */
package com.ibm.team.workitem.rcp.ui.internal.models.impl;

import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '
 * <em><b>Work Item RCPUI Model</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.workitem.rcp.ui.internal.models.impl.WorkItemRCPUIModelImpl#getCategoryHistory
 * <em>Category History</em>}</li>
 * <li>{@link com.ibm.team.workitem.rcp.ui.internal.models.impl.WorkItemRCPUIModelImpl#getIntervalHistory
 * <em>Interval History</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class WorkItemRCPUIModelImpl extends EObjectImpl implements WorkItemRCPUIModel {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getCategoryHistory() <em>Category History</em>}' containment reference.
	 * 
	 * @see #getCategoryHistory()
	 */
	protected CategoryHistory categoryHistory;

	/**
	 * The flag representing whether the categoryHistory containment reference has been set.
	 */
	protected static final int CATEGORY_HISTORY_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getIntervalHistory() <em>Interval History</em>}' containment reference.
	 * 
	 * @see #getIntervalHistory()
	 */
	protected IntervalHistory intervalHistory;

	/**
	 * The flag representing whether the intervalHistory containment reference has been set.
	 */
	protected static final int INTERVAL_HISTORY_ESETFLAG = 2;

	protected WorkItemRCPUIModelImpl() {
		super();
	}

	/**
	 * Reflective feature IDs 0 and 1 used throughout this class are positions in the class
	 * metadata returned here, so they must stay in step with it.
	 */
	protected EClass eStaticClass() {
		return ModelsPackage.Literals.WORK_ITEM_RCPUI_MODEL;
	}

	/**
	 * Returns the value of the '<em><b>Category History</b></em>' containment reference.
	 * 
	 * @return the value of the '<em>Category History</em>' containment reference.
	 */
	@Override
	public CategoryHistory getCategoryHistory() {
		return categoryHistory;
	}

	/**
	 * Updates only this side of the containment; the caller is responsible for the child's inverse
	 * bookkeeping. The last notification argument is true only when the flag was previously clear,
	 * so listeners can tell a first-time set from a replacement.
	 */
	public NotificationChain basicSetCategoryHistory(CategoryHistory newCategoryHistory, NotificationChain msgs) {
		CategoryHistory oldCategoryHistory = categoryHistory;
		categoryHistory = newCategoryHistory;
		boolean oldCategoryHistoryESet = (ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
					0, oldCategoryHistory, newCategoryHistory,
					!oldCategoryHistoryESet);
			// A null chain is replaced by this notification; otherwise it is appended, so the
			// caller can fire every queued event with a single dispatch.
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setCategoryHistory(CategoryHistory newCategoryHistory) {
		// Compares by identity. Setting the same object again skips the inverse calls but still
		// raises the flag and fires a SET whose old and new values are equal, so the set-state
		// change is still observable.
		if (newCategoryHistory != categoryHistory) {
			NotificationChain msgs = null;
			// Passing EOPPOSITE_FEATURE_BASE minus feature ID 0 tells the child that it is
			// contained through this object's feature 0 rather than through an opposite reference.
			if (categoryHistory != null)
				msgs = ((InternalEObject) categoryHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			if (newCategoryHistory != null)
				msgs = ((InternalEObject) newCategoryHistory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			// Runs after both inverse calls so their notifications and this one travel in the same
			// chain and reach listeners together.
			msgs = basicSetCategoryHistory(newCategoryHistory, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldCategoryHistoryESet = (ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS |= CATEGORY_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET,
						0, newCategoryHistory, newCategoryHistory,
						!oldCategoryHistoryESet));
		}
	}

	public NotificationChain basicUnsetCategoryHistory(NotificationChain msgs) {
		CategoryHistory oldCategoryHistory = categoryHistory;
		categoryHistory = null;
		boolean oldCategoryHistoryESet = (ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
		// Clears only this feature's bit; for example, ALL_FLAGS of 3 becomes 2, leaving the
		// interval history flag untouched.
		ALL_FLAGS &= ~CATEGORY_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET,
					0, oldCategoryHistory, null,
					oldCategoryHistoryESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetCategoryHistory() {
		// The null branch still clears the flag and fires UNSET, so a reference that was
		// explicitly set to null can be returned to the unset state.
		if (categoryHistory != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) categoryHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			msgs = basicUnsetCategoryHistory(msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldCategoryHistoryESet = (ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS &= ~CATEGORY_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET,
						0, null, null, oldCategoryHistoryESet));
		}
	}

	@Override
	public boolean isSetCategoryHistory() {
		// Reads only the flag, not the value, so this returns true after setCategoryHistory(null)
		// and false after unsetCategoryHistory().
		if ((ALL_FLAGS & CATEGORY_HISTORY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Interval History</b></em>' containment reference.
	 * 
	 * @return the value of the '<em>Interval History</em>' containment reference.
	 */
	@Override
	public IntervalHistory getIntervalHistory() {
		return intervalHistory;
	}

	public NotificationChain basicSetIntervalHistory(IntervalHistory newIntervalHistory, NotificationChain msgs) {
		IntervalHistory oldIntervalHistory = intervalHistory;
		intervalHistory = newIntervalHistory;
		boolean oldIntervalHistoryESet = (ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
		ALL_FLAGS |= INTERVAL_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
					1, oldIntervalHistory, newIntervalHistory,
					!oldIntervalHistoryESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setIntervalHistory(IntervalHistory newIntervalHistory) {
		// Mirrors setCategoryHistory but for feature ID 1, which is why the inverse feature ID
		// below is EOPPOSITE_FEATURE_BASE minus 1.
		if (newIntervalHistory != intervalHistory) {
			NotificationChain msgs = null;
			if (intervalHistory != null)
				msgs = ((InternalEObject) intervalHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
						- 1, null, msgs);
			if (newIntervalHistory != null)
				msgs = ((InternalEObject) newIntervalHistory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE
						- 1, null, msgs);
			msgs = basicSetIntervalHistory(newIntervalHistory, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldIntervalHistoryESet = (ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS |= INTERVAL_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET,
						1, newIntervalHistory, newIntervalHistory,
						!oldIntervalHistoryESet));
		}
	}

	public NotificationChain basicUnsetIntervalHistory(NotificationChain msgs) {
		IntervalHistory oldIntervalHistory = intervalHistory;
		intervalHistory = null;
		boolean oldIntervalHistoryESet = (ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
		// Clears bit 2 only; for example, ALL_FLAGS of 3 becomes 1, keeping the category history
		// flag.
		ALL_FLAGS &= ~INTERVAL_HISTORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET,
					1, oldIntervalHistory, null,
					oldIntervalHistoryESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void unsetIntervalHistory() {
		// As with the category history, the null branch still clears the flag and notifies, so an
		// explicit null can be unset.
		if (intervalHistory != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) intervalHistory).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
					- 1, null, msgs);
			msgs = basicUnsetIntervalHistory(msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldIntervalHistoryESet = (ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0;
			ALL_FLAGS &= ~INTERVAL_HISTORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET,
						1, null, null, oldIntervalHistoryESet));
		}
	}

	@Override
	public boolean isSetIntervalHistory() {
		if ((ALL_FLAGS & INTERVAL_HISTORY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Called from the child's side when it leaves this container. It uses the basic unset variants
	 * so no call goes back to the child, which would otherwise recurse. The slot also ends up
	 * unset, not merely null.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 0:
			return basicUnsetCategoryHistory(msgs);
		case 1:
			return basicUnsetIntervalHistory(msgs);
		default:
			// Feature IDs other than 0 and 1 fall through to the inherited handling.
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	/**
	 * Both cases return the stored field directly, so the resolve and coreType arguments have no
	 * effect for these two features.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getCategoryHistory();
		case 1:
			return getIntervalHistory();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The casts mean a value of the wrong type for feature 0 or 1 fails with a ClassCastException
	 * before any state changes.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setCategoryHistory((CategoryHistory) newValue);
			return;
		case 1:
			setIntervalHistory((IntervalHistory) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Delegates to the public unset methods, so reflective unsetting performs the same inverse
	 * removal and notification as a direct call.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetCategoryHistory();
			return;
		case 1:
			unsetIntervalHistory();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit set flags rather than comparing values against null.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetCategoryHistory();
		case 1:
			return isSetIntervalHistory();
		}
		return super.eIsSet(featureID);
	}

} // WorkItemRCPUIModelImpl
