/*
 * Holds a list of OSLCStsteGroup objects as one unsettable many-valued feature with ID 0, reached
 * through getStateGroup or reflectively through eGet and eSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStateGroups;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStsteGroup;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class OSLCStateGroupsImpl extends EObjectImpl implements
		OSLCStateGroups {
	protected int ALL_FLAGS = 0;
	/**
	 * Created on the first getStateGroup call; null means the list was never touched and so counts
	 * as unset.
	 */
	protected EList stateGroup;

	protected OSLCStateGroupsImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.OSLC_STATE_GROUPS;
	}

	public List getStateGroup() {
		if (stateGroup == null) {
			// The list checks for element type OSLCStsteGroup, resolves proxies on access and
			// records its own set state, which unsetStateGroup and isSetStateGroup read.
			stateGroup = new EObjectResolvingEList.Unsettable(
					OSLCStsteGroup.class, this,
					0);
		}
		return stateGroup;
	}

	public void unsetStateGroup() {
		// Nothing to clear if the list was never created.
		if (stateGroup != null)
			((InternalEList.Unsettable) stateGroup).unset();
	}

	public boolean isSetStateGroup() {
		return stateGroup != null
				&& ((InternalEList.Unsettable) stateGroup).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getStateGroup();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// Replaces the whole contents: clear, then add every element of the given collection.
			getStateGroup().clear();
			getStateGroup().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetStateGroup();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetStateGroup();
		}
		return super.eIsSet(featureID);
	}
}
