/*
 * Function callback, adapt, that receives an artifact save event.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.IJSFunction;

public interface IPreSaveHook<T> extends IJSFunction
{
	void adapt(AbstractArtifactBuilder.ArtifactSavedEvent<T> artifactSavedEvent);
}
