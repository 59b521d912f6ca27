/*
 * Function callback invoked with the event for an artifact that was saved.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.IJSFunction;

public interface IPostSaveHook<T> extends IJSFunction
{
	void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<T> artifactSavedEvent);
}
