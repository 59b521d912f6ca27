/*
 * Receives each artifact event a builder fires after building or saving.
 */
package com.ibm.team.rtc.common.internal.setup.builders;

public interface IPostSaveHook<T> {
	public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<T> artifactSavedEvent);
}
