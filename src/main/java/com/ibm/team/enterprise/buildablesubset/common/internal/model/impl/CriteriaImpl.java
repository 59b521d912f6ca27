/*
 * Holds an EMF model object whose one local feature is a containment list of IHelper references,
 * and routes the reflective eGet, eSet, eUnset, eIsSet and eInverseRemove calls onto that list.
 * Each reflective method subtracts EOFFSET_CORRECTION so that local case 1 is the references
 * feature, and passes any other ID to HelperImpl. The list is created on first access, so a list
 * that was never created counts as unset.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CriteriaImpl extends HelperImpl implements Criteria
{
	protected EList references;
	/**
	 * The offset correction for this class
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.CRITERIA.getFeatureID(ModelPackage.Literals.CRITERIA__REFERENCES) - 1;
	/**
	 * Flags to a single integer for all the primitive fields
	 */
	protected int ALL_FLAGS = 0;
	protected CriteriaImpl()
	{
		super();
	}
	protected EClass eStaticClass() {
		return ModelPackage.Literals.CRITERIA;
	}

	public List getReferences()
	{
		if (references == null) {
			// The unsettable list remembers whether it was ever set, even when it is empty, and
			// tags its containment notifications with the references feature ID.
			references = new EObjectContainmentEList.Unsettable(IHelper.class, this, 1 + EOFFSET_CORRECTION);
		}
		return references;
	}
	public void unsetReferences()
	{
		// A list that was never created is left alone, so unsetting does not force it into
		// existence.
		if (references != null) ((InternalEList.Unsettable)references).unset();
	}
	public boolean isSetReferences()
	{
		return references != null && ((InternalEList.Unsettable)references).isSet();
	}

	public NotificationChain eInverseRemove(
		InternalEObject otherEnd,
		int featureID,
		NotificationChain msgs) {
		// Example: if the package gives REFERENCES feature ID 7, EOFFSET_CORRECTION is 6 and 7 - 6
		// selects case 1.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				// Reached when a contained reference leaves this container from the other side;
				// basicRemove drops it without calling back into otherEnd.
				return ((InternalEList) getReferences()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return getReferences();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				// Replaces the whole list by clearing it first and then adding every element of
				// newValue, which must be a Collection or the cast fails.
				getReferences().clear();
				getReferences().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				unsetReferences();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1 :
				return isSetReferences();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// ICriteria maps to no local feature here, so -1; for Criteria, local ID 1 maps to this
		// class's references ID and any other ID gives -1.
		if (baseClass == ICriteria.class) {
			return -1;
		}
		if (baseClass == Criteria.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1 :
					return 1 + EOFFSET_CORRECTION;
				default :
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
