/*
 * Holds history provider data: an owned workspace and component pair plus a baseline handle and a
 * change history handle. The pair is held as a containment, so setting it detaches the old pair
 * from this object and attaches the new one before the field changes. All notices that result are
 * gathered in one chain and sent together. eInverseRemove clears the field when the pair is taken
 * away from its own side. Baseline and change history are plain fields with SET notifications, and
 * the reflective switches route all three feature ids here, passing others to VirtualImpl.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;

/**
 * The HistoryProvider of the scm data transfer metamodel: the workspace and component pair (owned),
 * the baseline and the change history, kept in fields.
 */
public class HistoryProviderImpl extends VirtualImpl implements HistoryProvider {
	/**
	 * Owned by this object; change it through setWorkspaceComponentPair so that the pair's
	 * container link stays in step with this field.
	 */
	protected WorkspaceComponentPair workspaceComponentPair = null;

	protected IBaselineHandle baseline = null;

	protected ChangeHistoryHandle changeHistory = null;

	protected HistoryProviderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.HISTORY_PROVIDER;
	}

	public WorkspaceComponentPair getWorkspaceComponentPair() {
		return workspaceComponentPair;
	}

	/**
	 * Only swaps the field and queues a SET notice on msgs, using the notice itself as the chain
	 * when msgs is null; it leaves the pair's container link alone, so outside the inverse
	 * protocol use setWorkspaceComponentPair.
	 */
	public NotificationChain basicSetWorkspaceComponentPair(WorkspaceComponentPair newValue, NotificationChain msgs) {
		WorkspaceComponentPair old = workspaceComponentPair;
		workspaceComponentPair = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR, old, newValue);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setWorkspaceComponentPair(WorkspaceComponentPair newValue) {
		// Identity comparison: only a different object triggers the detach and attach steps.
		if (newValue != workspaceComponentPair) {
			NotificationChain msgs = null;
			// The old pair is told to drop this object as its container; the offset below
			// EOPPOSITE_FEATURE_BASE marks a containment that has no opposite reference on the
			// pair's side.
			if (workspaceComponentPair != null)
				msgs = ((InternalEObject) workspaceComponentPair).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR, null, msgs);
			// Attaching the new pair also removes it from any earlier container, and those notices
			// join the same chain.
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR, null, msgs);
			msgs = basicSetWorkspaceComponentPair(newValue, msgs);
			// Dispatching once, after all steps, lets listeners see the whole move rather than a
			// half-finished state.
			if (msgs != null) msgs.dispatch();
		} else if (eNotificationRequired()) {
			// Setting the same pair again changes nothing but still sends a SET notice with equal
			// old and new values.
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR, newValue, newValue));
		}
	}

	public boolean isSetWorkspaceComponentPair() {
		return workspaceComponentPair != null;
	}

	public IBaselineHandle getBaseline() {
		return baseline;
	}

	public void setBaseline(IBaselineHandle newValue) {
		IBaselineHandle old = baseline;
		baseline = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.HISTORY_PROVIDER__BASELINE, old, baseline));
	}

	public boolean isSetBaseline() {
		return baseline != null;
	}

	public ChangeHistoryHandle getChangeHistory() {
		return changeHistory;
	}

	public void setChangeHistory(ChangeHistoryHandle newValue) {
		ChangeHistoryHandle old = changeHistory;
		changeHistory = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.HISTORY_PROVIDER__CHANGE_HISTORY, old, changeHistory));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR:
			// Reached when the pair is removed from this container from its own side; clearing
			// only the field avoids calling back into the pair.
			return basicSetWorkspaceComponentPair(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR:
			return getWorkspaceComponentPair();
		case ScmDtoPackage.HISTORY_PROVIDER__BASELINE:
			return getBaseline();
		case ScmDtoPackage.HISTORY_PROVIDER__CHANGE_HISTORY:
			return getChangeHistory();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR:
			setWorkspaceComponentPair((WorkspaceComponentPair) newValue);
			return;
		case ScmDtoPackage.HISTORY_PROVIDER__BASELINE:
			setBaseline((IBaselineHandle) newValue);
			return;
		case ScmDtoPackage.HISTORY_PROVIDER__CHANGE_HISTORY:
			setChangeHistory((ChangeHistoryHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR:
			setWorkspaceComponentPair(null);
			return;
		case ScmDtoPackage.HISTORY_PROVIDER__BASELINE:
			setBaseline(null);
			return;
		case ScmDtoPackage.HISTORY_PROVIDER__CHANGE_HISTORY:
			setChangeHistory(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR:
			return workspaceComponentPair != null;
		case ScmDtoPackage.HISTORY_PROVIDER__BASELINE:
			return baseline != null;
		case ScmDtoPackage.HISTORY_PROVIDER__CHANGE_HISTORY:
			return changeHistory != null;
		}
		return super.eIsSet(featureID);
	}
}
