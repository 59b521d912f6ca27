/*
 * Holds a process area handle as its one feature. The getter, the setter and the reflective
 * feature-ID calls all read or write the single field, and listeners are told of each set. A null
 * field means unset, since nothing else records whether the feature was assigned.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ProcessAreaScope of the scm data transfer metamodel, with its processArea kept in a field.
 */
public class ProcessAreaScopeImpl extends VirtualImpl implements ProcessAreaScope {
	protected IProcessAreaHandle processArea = null;

	protected ProcessAreaScopeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.PROCESS_AREA_SCOPE;
	}

	public IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	/**
	 * Notifies with the old and new handle but no set-state flag; assigning the same handle again
	 * still sends a notification.
	 */
	public void setProcessArea(IProcessAreaHandle newValue) {
		IProcessAreaHandle old = processArea;
		processArea = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.PROCESS_AREA_SCOPE__PROCESS_AREA, old, processArea));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.PROCESS_AREA_SCOPE__PROCESS_AREA:
			return getProcessArea();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.PROCESS_AREA_SCOPE__PROCESS_AREA:
			setProcessArea((IProcessAreaHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.PROCESS_AREA_SCOPE__PROCESS_AREA:
			// Unsetting is a set to null, so listeners receive a SET notification whose new value
			// is null.
			setProcessArea(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.PROCESS_AREA_SCOPE__PROCESS_AREA:
			// Any non-null handle counts as set.
			return processArea != null;
		}
		return super.eIsSet(featureID);
	}
}
