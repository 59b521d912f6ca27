/*
 * Parameter wrapper naming a repository by its URL string, with no check of the URL's form.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsTeamRepository implements IParameterWrapper {

	public String repositoryUrl;

	public ParmsTeamRepository() {
	}
}
