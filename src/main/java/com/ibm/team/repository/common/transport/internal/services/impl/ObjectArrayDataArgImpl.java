/*
 * Holds an ordered list of nested DataArg objects as a containment feature, so array arguments can
 * contain further arrays. The list is created on the first getDataArgs call, and the reflective
 * accessors all go through that getter. eInverseRemove lets the list drop a child when that child
 * is moved into another container.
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
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * A data argument holding an array of data arguments.
 */
public class ObjectArrayDataArgImpl extends DataArgImpl implements ObjectArrayDataArg {

	/**
	 * Stays null until getDataArgs is first called; eIsSet reads the field directly so that
	 * testing it does not create the list.
	 */
	protected EList dataArgs = null;

	protected ObjectArrayDataArgImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.OBJECT_ARRAY_DATA_ARG;
	}

	public EList getDataArgs() {
		if (dataArgs == null) {
			// A containment list owned by this object: adding a DataArg here makes this its
			// container, and changes notify under the OBJECT_ARRAY_DATA_ARG__DATA_ARGS id.
			dataArgs = new EObjectContainmentEList(DataArg.class, this, ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS);
		}
		return dataArgs;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS:
				// EMF calls this when a contained child leaves for another owner; basicRemove
				// takes the child out of the list without starting the inverse step again.
				return ((InternalEList)getDataArgs()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS:
				return getDataArgs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS:
				// The contents are replaced in place by a clear and then an addAll, so the list
				// object that callers got earlier from getDataArgs stays the same instance.
				getDataArgs().clear();
				getDataArgs().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS:
				getDataArgs().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.OBJECT_ARRAY_DATA_ARG__DATA_ARGS:
				// A list that was never created and a created but empty list both count as unset,
				// so eUnset, which clears the list, makes this false.
				return dataArgs != null && !dataArgs.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
