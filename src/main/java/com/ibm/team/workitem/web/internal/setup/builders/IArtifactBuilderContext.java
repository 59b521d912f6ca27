/*
 * Callable function type that looks up a library instance by its class.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.lang.IJSFunction;

public interface IArtifactBuilderContext extends IJSFunction
{
	<T> T getLibrary(Class<T> library);
}
