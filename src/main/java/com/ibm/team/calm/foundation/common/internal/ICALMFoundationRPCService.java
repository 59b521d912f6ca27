/*
 * Service contract with one remote call that looks up an ILocalProjectLink for a project area by a
 * string key, failing with TeamRepositoryException.
 */
package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ICALMFoundationRPCService {

	public ILocalProjectLink getLocalProjectLink(IProjectAreaHandle projectArea, String key) throws TeamRepositoryException;

}
