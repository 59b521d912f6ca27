package org.miberel.schemas.soap.envelope.impl;

import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * Reflective access to the feature maps of the envelope model, as EMF's reflective API expects
 * it: the map itself for the core type, its wrapper otherwise; a set replaces the whole content.
 */
final class FeatureMaps {

	private FeatureMaps() {
		// static helpers only
	}

	static Object get(FeatureMap featureMap, boolean coreType) {
		if (coreType) {
			return featureMap;
		}
		return ((FeatureMap.Internal) featureMap).getWrapper();
	}

	static void set(FeatureMap featureMap, Object newValue) {
		((FeatureMap.Internal) featureMap).set(newValue);
	}
}
