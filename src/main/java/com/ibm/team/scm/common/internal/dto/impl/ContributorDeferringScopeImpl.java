/*
 * Holds one auditable handle, the scope, behind a plain getter and setter, and routes EMF's
 * reflective feature access for that feature id to them, passing any other id on to VirtualImpl.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.ContributorDeferringScope;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ContributorDeferringScope of the scm data transfer metamodel, with its scope kept in a field.
 */
public class ContributorDeferringScopeImpl extends VirtualImpl implements ContributorDeferringScope {
	/**
	 * Null means unset: eIsSet reports the feature set exactly when this field is non-null, and
	 * eUnset stores null.
	 */
	protected IAuditableHandle scope = null;

	protected ContributorDeferringScopeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.CONTRIBUTOR_DEFERRING_SCOPE;
	}

	public IAuditableHandle getScope() {
		return scope;
	}

	public void setScope(IAuditableHandle newValue) {
		IAuditableHandle old = scope;
		scope = newValue;
		// A SET notice with the old and new value goes out only when eNotificationRequired says
		// some adapter is listening; the field changes either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE__SCOPE, old, scope));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE__SCOPE:
			return getScope();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE__SCOPE:
			// A value that is not an IAuditableHandle fails here with ClassCastException.
			setScope((IAuditableHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE__SCOPE:
			setScope(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.CONTRIBUTOR_DEFERRING_SCOPE__SCOPE:
			return scope != null;
		}
		return super.eIsSet(featureID);
	}
}
