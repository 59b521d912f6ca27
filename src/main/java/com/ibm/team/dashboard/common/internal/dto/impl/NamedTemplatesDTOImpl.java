/*
 * Wraps one containment list of named templates as an EMF model object under feature ID 0. The
 * list is created on first access and tracks its own set state, so ALL_FLAGS carries no bits here.
 * The reflective methods and eInverseRemove all route to that list.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class NamedTemplatesDTOImpl extends EObjectImpl implements NamedTemplatesDTO {
	
	protected int ALL_FLAGS = 0;

	protected EList namedTemplates;
	
	protected NamedTemplatesDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.NAMED_TEMPLATES_DTO;
	}

	public List getNamedTemplates() {
		if (namedTemplates == null) {
			// As a containment list, adding a template makes this object its container and takes
			// the template out of any previous container.
			namedTemplates = new EObjectContainmentEList.Unsettable(NamedTemplateDTO.class, this, 0);
		}
		return namedTemplates;
	}

	public void unsetNamedTemplates() {
		if (namedTemplates != null) ((InternalEList.Unsettable)namedTemplates).unset();
	}

	public boolean isSetNamedTemplates() {
		// A never-created list reads as not set without being allocated, and after
		// unsetNamedTemplates it also reads as not set.
		if (namedTemplates != null) return ((InternalEList.Unsettable)namedTemplates).isSet();
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList)getNamedTemplates()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getNamedTemplates();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the contents in place by clearing and then adding each element of the
				// collection, keeping the same list instance.
				getNamedTemplates().clear();
				getNamedTemplates().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetNamedTemplates();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetNamedTemplates();
		}
		return super.eIsSet(featureID);
	}

}
