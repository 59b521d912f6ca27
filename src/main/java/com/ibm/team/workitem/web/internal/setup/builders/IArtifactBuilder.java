/*
 * Builds an artifact from a build context and saves it, reporting the result asynchronously.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;

public interface IArtifactBuilder<T>
{
	void save(IAsyncCallback<T> saveCallback) throws TeamRepositoryException;

	T build(BuildContext buildContext);
}
