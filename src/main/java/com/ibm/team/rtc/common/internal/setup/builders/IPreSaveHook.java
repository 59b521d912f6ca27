/*
 * Receives an artifact event from a builder's adapt step during build.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

public interface IPreSaveHook<T> {
	public void adapt(AbstractArtifactBuilder.ArtifactSavedEvent<T> artifactSavedEvent);
}
