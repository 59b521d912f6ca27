/*
 * Holds lock search criteria: lists of stream, component and versionable handles plus one
 * contributor handle. Each list is created on first access by its getter and is changed in place
 * after that. The contributor is a plain field with SET notifications. The reflective switches
 * route the four feature ids to these accessors and pass unknown ids to VirtualImpl. eIsSet treats
 * an empty or never-created list, or a null contributor, as unset.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.LockSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The LockSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 */
public class LockSearchCriteriaImpl extends VirtualImpl implements LockSearchCriteria {
	/**
	 * Stays null until getStreams runs; eIsSet reads the field directly so that a mere query does
	 * not allocate it.
	 */
	protected EList<IWorkspaceHandle> streams;

	protected EList<IComponentHandle> components;

	protected EList<IVersionableHandle> versionables;

	protected IContributorHandle contributor = null;

	protected LockSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.LOCK_SEARCH_CRITERIA;
	}

	public List<IWorkspaceHandle> getStreams() {
		if (streams == null) {
			// Created with this object and the feature id as owner, so adding or removing handles
			// notifies listeners of these criteria; the list resolves proxies on access.
			streams = new EObjectResolvingEList<IWorkspaceHandle>(IWorkspaceHandle.class, this, ScmDtoPackage.LOCK_SEARCH_CRITERIA__STREAMS);
		}
		return streams;
	}

	public List<IComponentHandle> getComponents() {
		if (components == null) {
			components = new EObjectResolvingEList<IComponentHandle>(IComponentHandle.class, this, ScmDtoPackage.LOCK_SEARCH_CRITERIA__COMPONENTS);
		}
		return components;
	}

	public List<IVersionableHandle> getVersionables() {
		if (versionables == null) {
			versionables = new EObjectResolvingEList<IVersionableHandle>(IVersionableHandle.class, this, ScmDtoPackage.LOCK_SEARCH_CRITERIA__VERSIONABLES);
		}
		return versionables;
	}

	public IContributorHandle getContributor() {
		return contributor;
	}

	public void setContributor(IContributorHandle newValue) {
		IContributorHandle old = contributor;
		contributor = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.LOCK_SEARCH_CRITERIA__CONTRIBUTOR, old, contributor));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__STREAMS:
			// Returns the live list and creates it if needed, so a reflective read can allocate
			// it.
			return getStreams();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__COMPONENTS:
			return getComponents();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__VERSIONABLES:
			return getVersionables();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__CONTRIBUTOR:
			return getContributor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__STREAMS:
			// Replacement clears and then adds, keeping the same list object; because of the
			// unchecked cast, a value that is not a collection fails with ClassCastException.
			getStreams().clear();
			getStreams().addAll((Collection<? extends IWorkspaceHandle>) newValue);
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__COMPONENTS:
			getComponents().clear();
			getComponents().addAll((Collection<? extends IComponentHandle>) newValue);
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__VERSIONABLES:
			getVersionables().clear();
			getVersionables().addAll((Collection<? extends IVersionableHandle>) newValue);
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__CONTRIBUTOR:
			setContributor((IContributorHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__STREAMS:
			// Unsetting empties the list in place; the list object remains, and eIsSet reports it
			// unset because it is empty.
			getStreams().clear();
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__COMPONENTS:
			getComponents().clear();
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__VERSIONABLES:
			getVersionables().clear();
			return;
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__CONTRIBUTOR:
			// Goes through setContributor, so listeners get a SET notice to null.
			setContributor(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__STREAMS:
			// A created list with no elements counts as unset, the same as one never created.
			return streams != null && !streams.isEmpty();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__COMPONENTS:
			return components != null && !components.isEmpty();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__VERSIONABLES:
			return versionables != null && !versionables.isEmpty();
		case ScmDtoPackage.LOCK_SEARCH_CRITERIA__CONTRIBUTOR:
			return contributor != null;
		}
		return super.eIsSet(featureID);
	}
}
