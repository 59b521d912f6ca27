/*
 * Implements an EMF model object that holds one unsettable list of UUID states, which rejects
 * duplicates and is created on first access. The reflective eGet, eSet, eUnset and eIsSet calls
 * subtract EOFFSET_CORRECTION from the runtime feature ID. Local feature 1 goes to the typed
 * states accessors, and any other ID goes to the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class StateListImpl extends HelperImpl implements StateList {
	protected int ALL_FLAGS = 0;

	protected EList states;

	// Shift between the runtime feature IDs and the local feature numbering
	private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.STATE_LIST
			.getFeatureID(ReviewsPackage.Literals.STATE_LIST__STATES) - 1;

	protected StateListImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.STATE_LIST;
	}

	@Override
	public List getStates() {
		// The list is built on the first call, so the field stays null until then. A new list does
		// not count as set until it is modified. The owner feature ID 1 + EOFFSET_CORRECTION lets
		// the list send its notifications as this feature.
		if (states == null) {
			states = new EDataTypeUniqueEList.Unsettable(UUID.class, this,
					1 + EOFFSET_CORRECTION);
		}
		return states;
	}

	@Override
	public void unsetStates() {
		// A list that was never created has nothing to unset and already reports itself as not
		// set.
		if (states != null)
			((InternalEList.Unsettable) states).unset();
	}

	@Override
	public boolean isSetStates() {
		if (states != null && ((InternalEList.Unsettable) states).isSet())
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For example, if the runtime ID of states were 5, the correction would be 4, so 5 - 4
		// selects case 1.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getStates();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			// Clearing first makes newValue replace the contents. The unique list then keeps a
			// single copy of any UUID that newValue repeats.
			getStates().clear();
			getStates().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetStates();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetStates();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == StateList.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				// States keeps the same local number in StateList, so the derived ID equals the
				// runtime ID. Any other StateList ID maps to -1.
				return 1 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (states: ");
		// Prints null if getStates was never called.
		result.append(states);
		result.append(')');
		return result.toString();
	}

}
