/*
 * Adds an ordered containment list of DataArg parameters to the method and interface of a message,
 * creating the list on first access. The reflective calls handle the parameters id here and pass
 * the method and interface ids up to MessageImpl. eInverseRemove keeps the list in step when a
 * parameter is moved into another container.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A request: a call of a method of a service interface with its parameters.
 */
public class RequestImpl extends MessageImpl implements Request {

	/**
	 * Null until getParameters runs; the list keeps the parameters in the order they were added.
	 */
	protected EList parameters = null;

	protected RequestImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.REQUEST;
	}

	public EList getParameters() {
		if (parameters == null) {
			// Containment means each DataArg has one owner at a time, so adding a parameter that
			// is held elsewhere moves it into this request.
			parameters = new EObjectContainmentEList(DataArg.class, this, ServicesPackage.REQUEST__PARAMETERS);
		}
		return parameters;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ServicesPackage.REQUEST__PARAMETERS:
				// Called when a contained parameter is taken by another container; basicRemove
				// drops it from this list without calling back into the child.
				return ((InternalEList)getParameters()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.REQUEST__PARAMETERS:
				return getParameters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.REQUEST__PARAMETERS:
				// The parameters are replaced by a clear followed by an addAll of the given
				// Collection; the list instance is kept.
				getParameters().clear();
				getParameters().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.REQUEST__PARAMETERS:
				getParameters().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.REQUEST__PARAMETERS:
				// Both a never-created list and an empty list count as unset.
				return parameters != null && !parameters.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
