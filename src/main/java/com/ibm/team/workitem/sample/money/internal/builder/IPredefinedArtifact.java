/*
 * Identifier for a known sample artifact that can tell whether an item is that artifact.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

public interface IPredefinedArtifact<T> extends IArtifactIdentifier<T> {
	public boolean isInstance(T artifact);
	public String getName();
}
