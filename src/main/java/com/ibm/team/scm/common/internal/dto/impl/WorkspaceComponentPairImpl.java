/*
 * Holds a workspace handle and a component handle as one EMF data object, with both features
 * starting out null. The typed setters notify listeners only when some are attached, and each
 * notification carries the old and new value. The reflective methods eGet, eSet, eUnset and eIsSet
 * route the two feature IDs to the typed accessors and pass any other ID to the superclass.
 * Unsetting a feature writes null, and a feature counts as set only while it is non-null.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;

/**
 * The WorkspaceComponentPair of the scm data transfer metamodel, with its workspace and component
 * kept in fields.
 */
public class WorkspaceComponentPairImpl extends VirtualImpl implements WorkspaceComponentPair {
	/**
	 * Null until setWorkspace or eSet stores a handle, and eIsSet reports this feature as unset
	 * while it stays null.
	 */
	protected IWorkspaceHandle workspace = null;

	protected IComponentHandle component = null;

	protected WorkspaceComponentPairImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.WORKSPACE_COMPONENT_PAIR;
	}

	public IWorkspaceHandle getWorkspace() {
		return workspace;
	}

	/**
	 * The previous value is captured before the assignment so that the notification can report
	 * both the old and the new handle.
	 */
	public void setWorkspace(IWorkspaceHandle newValue) {
		IWorkspaceHandle old = workspace;
		workspace = newValue;
		// A notification object is built only when eNotificationRequired says a listener is
		// attached, so an object with no listeners pays nothing for the change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__WORKSPACE, old, workspace));
	}

	public IComponentHandle getComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newValue) {
		IComponentHandle old = component;
		component = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__COMPONENT, old, component));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__WORKSPACE:
			return getWorkspace();
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__COMPONENT:
			return getComponent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__WORKSPACE:
			setWorkspace((IWorkspaceHandle) newValue);
			return;
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__COMPONENT:
			setComponent((IComponentHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unset is carried out as a set to null, which also sends a SET notification rather than an
	 * UNSET one.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__WORKSPACE:
			setWorkspace(null);
			return;
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__COMPONENT:
			setComponent(null);
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Set-ness is derived from the value alone, so calling setWorkspace(null) leaves the feature
	 * reporting unset, just as eUnset does.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__WORKSPACE:
			return workspace != null;
		case ScmDtoPackage.WORKSPACE_COMPONENT_PAIR__COMPONENT:
			return component != null;
		}
		return super.eIsSet(featureID);
	}
}
