/*
 * Implements the first helper level, a node that owns an unsettable containment list of Level2
 * children created on demand. Each reflective method subtracts EOFFSET_CORRECTION from the
 * incoming feature ID, treats case 1 as the collection and passes every other ID to HelperImpl.
 * For that to work, the runtime metadata and this switch must agree on where the collection sits.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level1;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level2;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class Level1Impl extends HelperImpl implements Level1 {

	private static final long serialVersionUID = 1L;

	protected int ALL_FLAGS = 0;

	protected EList collection;

	/**
	 * Takes the collection's ID from the live metadata and subtracts its constant position, 1. If
	 * the metadata reports 1, the correction is 0. If it reports 3, the correction is 2, so a
	 * featureID of 3 still reaches case 1.
	 */
	private static final int EOFFSET_CORRECTION = NestedhelperlistsPackage.Literals.LEVEL1
			.getFeatureID(NestedhelperlistsPackage.Literals.LEVEL1__COLLECTION)
			- 1;

	protected Level1Impl() {
		super();
	}

	protected EClass eStaticClass() {
		return NestedhelperlistsPackage.Literals.LEVEL1;
	}

	/**
	 * Builds the list on the first call, with this object as owner and the corrected feature ID,
	 * so each added Level2 takes this node as its container. Only reading the list does not mark
	 * the feature as set.
	 */
	public List getCollection() {
		if (collection == null) {
			collection = new EObjectContainmentEList.Unsettable(Level2.class,
					this, 1 + EOFFSET_CORRECTION);
		}
		return collection;
	}

	/**
	 * Does nothing when the list was never built; otherwise the list empties itself and clears its
	 * set flag.
	 */
	public void unsetCollection() {
		if (collection != null)
			((InternalEList.Unsettable) collection).unset();
	}

	public boolean isSetCollection() {
		if (collection != null
				&& ((InternalEList.Unsettable) collection).isSet()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called when a contained Level2 leaves through another path; basicRemove takes it out of the
	 * list and adds its notifications to msgs.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return ((InternalEList) getCollection()).basicRemove(otherEnd, msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getCollection();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	/**
	 * Clearing first makes this a replace rather than an append. newValue must be a Collection, or
	 * the cast fails.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			getCollection().clear();
			getCollection().addAll((Collection) newValue);
			return;
		default:
			super.eSet(featureID, newValue);
			return;
		}
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetCollection();
			return;
		default:
			super.eUnset(featureID);
			return;
		}
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetCollection();
		default:
			return super.eIsSet(featureID);
		}
	}

	/**
	 * Maps a feature ID counted relative to the Level1 interface onto this class's ID. Any other
	 * ID in that interface returns -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Level1.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
