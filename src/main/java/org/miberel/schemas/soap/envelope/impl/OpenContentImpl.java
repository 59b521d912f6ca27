package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * Base of the header and the fault detail, which hold any elements and any attributes of other
 * schemas: feature 0 is the feature map of the elements, feature 1 that of the attributes.
 */
public abstract class OpenContentImpl extends EnvelopeObjectImpl {

	/** The feature ID of the elements, the same in Header and Detail. */
	protected static final int ANY = 0;

	/** The feature ID of the attributes, the same in Header and Detail. */
	protected static final int ANY_ATTRIBUTE = 1;

	protected FeatureMap any;

	protected FeatureMap anyAttribute;

	protected OpenContentImpl() {
		super();
	}

	public FeatureMap getAny() {
		if (any == null) {
			any = new BasicFeatureMap(this, ANY);
		}
		return any;
	}

	public FeatureMap getAnyAttribute() {
		if (anyAttribute == null) {
			anyAttribute = new BasicFeatureMap(this, ANY_ATTRIBUTE);
		}
		return anyAttribute;
	}

	/**
	 * These objects hold no single-valued containment.
	 */
	@Override
	protected EObject store(int featureID, EObject newValue) {
		throw new IllegalArgumentException(String.valueOf(featureID));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ANY:
			return FeatureMaps.get(getAny(), coreType);
		case ANY_ATTRIBUTE:
			return FeatureMaps.get(getAnyAttribute(), coreType);
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ANY:
			FeatureMaps.set(getAny(), newValue);
			return;
		case ANY_ATTRIBUTE:
			FeatureMaps.set(getAnyAttribute(), newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ANY:
			getAny().clear();
			return;
		case ANY_ATTRIBUTE:
			getAnyAttribute().clear();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ANY:
			return any != null && !any.isEmpty();
		case ANY_ATTRIBUTE:
			return anyAttribute != null && !anyAttribute.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
