/*
 * Immutable singly linked chain of EMF structural features, where feature is the head and tail is
 * the rest of the path, or null at the end.
 */
package com.ibm.team.repository.service.internal.repair;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A linked list of structural features, used to track a path of features.
 */
public final class FeaturePath {
	
	public final EStructuralFeature feature;
	public final FeaturePath tail;
	
	public FeaturePath(EStructuralFeature feature, FeaturePath tail) {
		this.feature = feature;
		this.tail = tail;
	}
	
	/**
	 * Copies every node along the chain recursively and leaves this path unchanged; for a.b,
	 * append(c) builds new nodes a, b and c, giving a.b.c while a.b stays intact.
	 */
	public FeaturePath append(EStructuralFeature feature) {
		if (tail == null) {
			FeaturePath newTail = new FeaturePath(feature, null);
			return new FeaturePath(this.feature, newTail);
		}
		FeaturePath newTail = tail.append(feature);
		return new FeaturePath(this.feature, newTail);
	}
	
	/**
	 * Joins feature names with dots from head to tail, for example a.b.c.
	 */
	public String toString() {
		String result = feature.getName();
		if (tail != null) {
			result += '.' + tail.toString();
		}
		return result;
	}
	
}
