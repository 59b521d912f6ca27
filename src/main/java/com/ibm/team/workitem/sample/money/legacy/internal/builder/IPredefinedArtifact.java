package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

/**
 * Preregistered artifact descriptor. Used by the builders to know how to generate
 * a reference for the built artifact.
 * 
 */
public interface IPredefinedArtifact<T> extends IArtifactIdentifier<T> {

    /**
     * Builders use this as the item's name.
     */
    String getName();

	/**
	 * Tells whether the given artifact is the one this descriptor stands for.
	 */
	boolean isInstance(T artifact);

}
