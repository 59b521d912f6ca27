/*
 * Batches file load requests for one repository, with a ParmsContext that resolves their paths.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsLoadFiles implements IParameterWrapper {

	public ParmsContext pathResolver;
	public String repositoryUrl;
	public ParmsLoadFileRequest[] toLoad;

	public ParmsLoadFiles() {
	}
}
