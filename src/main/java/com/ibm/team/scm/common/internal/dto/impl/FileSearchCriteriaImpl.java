/*
 * Holds file search criteria: a name pattern, a case-sensitivity switch, a workspace handle as
 * context and a list of component handles. The single-valued features use plain fields and send
 * SET notifications, and the component list is created on first access. The reflective switches
 * map each feature id to these accessors and pass unknown ids on to VirtualImpl. Set state is
 * judged from the values themselves rather than from flags.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.FileSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The FileSearchCriteria of the scm data transfer metamodel, with its features kept in fields.
 */
public class FileSearchCriteriaImpl extends VirtualImpl implements FileSearchCriteria {
	protected String namePattern = null;

	/**
	 * False doubles as the unset state: eUnset stores false and eIsSet returns the flag itself, so
	 * criteria with case sensitivity explicitly switched off still report the feature unset.
	 */
	protected boolean caseSensitive = false;

	protected IWorkspaceHandle contextHandle = null;

	/**
	 * Null until getComponents first runs; code in this class that must not create the list, such
	 * as eIsSet, checks the field directly.
	 */
	protected EList<IComponentHandle> components;

	protected FileSearchCriteriaImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.FILE_SEARCH_CRITERIA;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public void setNamePattern(String newValue) {
		String old = namePattern;
		namePattern = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.FILE_SEARCH_CRITERIA__NAME_PATTERN, old, namePattern));
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean newValue) {
		boolean old = caseSensitive;
		caseSensitive = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.FILE_SEARCH_CRITERIA__CASE_SENSITIVE, old, caseSensitive));
	}

	public IWorkspaceHandle getContextHandle() {
		return contextHandle;
	}

	public void setContextHandle(IWorkspaceHandle newValue) {
		IWorkspaceHandle old = contextHandle;
		contextHandle = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.FILE_SEARCH_CRITERIA__CONTEXT_HANDLE, old, contextHandle));
	}

	public List<IComponentHandle> getComponents() {
		if (components == null) {
			// The list resolves proxies on access, and it is given this object and the feature id
			// so that changes to it notify listeners of these criteria under that feature.
			components = new EObjectResolvingEList<IComponentHandle>(IComponentHandle.class, this, ScmDtoPackage.FILE_SEARCH_CRITERIA__COMPONENTS);
		}
		return components;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__NAME_PATTERN:
			return getNamePattern();
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CASE_SENSITIVE:
			// The primitive is boxed because the reflective API returns Object.
			return Boolean.valueOf(isCaseSensitive());
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CONTEXT_HANDLE:
			return getContextHandle();
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__COMPONENTS:
			return getComponents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__NAME_PATTERN:
			setNamePattern((String) newValue);
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CASE_SENSITIVE:
			// Unboxing a null newValue throws NullPointerException, so reflective callers must
			// pass a Boolean.
			setCaseSensitive(((Boolean) newValue).booleanValue());
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CONTEXT_HANDLE:
			setContextHandle((IWorkspaceHandle) newValue);
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__COMPONENTS:
			// Replacing means clearing and then adding all, so the list object is kept and
			// existing references to it see the new contents; a value that is not a collection
			// fails at the cast.
			getComponents().clear();
			getComponents().addAll((Collection<? extends IComponentHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__NAME_PATTERN:
			setNamePattern(null);
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CASE_SENSITIVE:
			setCaseSensitive(false);
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CONTEXT_HANDLE:
			setContextHandle(null);
			return;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__COMPONENTS:
			// The list is emptied, not discarded, which is enough for eIsSet to report it unset.
			getComponents().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__NAME_PATTERN:
			return namePattern != null;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CASE_SENSITIVE:
			return caseSensitive;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__CONTEXT_HANDLE:
			return contextHandle != null;
		case ScmDtoPackage.FILE_SEARCH_CRITERIA__COMPONENTS:
			// A list that exists but is empty counts as unset, so clearing it has the same effect
			// as never touching it.
			return components != null && !components.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
