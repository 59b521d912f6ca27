/*
 * Carries one repository id, null until set, for guessing a repository URI.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGuessRepositoryURI implements IParameterWrapper {

	public String repositoryId;

	public ParmsGuessRepositoryURI() {
	}
}
