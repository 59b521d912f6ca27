package com.ibm.team.repository.common.serialize.internal;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Object graph visitor info class
 */
public class ObjectGraphVisitorInfo {
	/** The object being visited */
	public Object object;
	/** The container of the object */
	public Object container;
	/** The feature being set on the container object */
	public EStructuralFeature structuralFeature;
	/** The index into the feature list */
	public int index = -1;
}
