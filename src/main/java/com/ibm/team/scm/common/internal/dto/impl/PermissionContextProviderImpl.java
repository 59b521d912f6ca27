/*
 * Holds one reference, readContext, to an auditable handle. The setter stores it and notifies
 * listeners, and the reflective feature-ID calls route to the field. Null stands for unset: no
 * separate bit records assignment, so unsetting writes null and eIsSet tests for non-null.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.PermissionContextProvider;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The PermissionContextProvider of the scm data transfer metamodel, with its readContext kept in a field.
 */
public class PermissionContextProviderImpl extends VirtualImpl implements PermissionContextProvider {
	protected IAuditableHandle readContext = null;

	protected PermissionContextProviderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.PERMISSION_CONTEXT_PROVIDER;
	}

	public IAuditableHandle getReadContext() {
		return readContext;
	}

	/**
	 * The notification carries no set-state flag, unlike NameFilterImpl's setters, because
	 * set-ness follows from the value alone.
	 */
	public void setReadContext(IAuditableHandle newValue) {
		IAuditableHandle old = readContext;
		readContext = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT, old, readContext));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT:
			return getReadContext();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT:
			setReadContext((IAuditableHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT:
			// Goes through the setter, so listeners see a SET to null rather than an UNSET.
			setReadContext(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT:
			// setReadContext(null) therefore makes this false, the same as never setting it.
			return readContext != null;
		}
		return super.eIsSet(featureID);
	}
}
