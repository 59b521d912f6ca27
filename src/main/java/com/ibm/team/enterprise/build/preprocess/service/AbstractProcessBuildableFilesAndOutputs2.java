package com.ibm.team.enterprise.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * AbstractProcessBuildableFilesAndOutputs2 extends AbstractProcessBuildableFilesAndOutputs to
 * add methods used by classes implementing IProcessBuildableFilesAndOutputs2.
 * Using AbstractProcessBuildableFilesAndOutputs2 is optional.
 *
 */
public abstract class AbstractProcessBuildableFilesAndOutputs2 extends AbstractProcessBuildableFilesAndOutputs implements IProcessBuildableFilesAndOutputs2 {

	/**
	 * Provides a list of additional files to be built.
	 * @param buildRequest The IBuildRequest associated with the build.
	 * @param buildProperties The property map associated with the build.
	 * @param buildLog The build log associated with the build.
	 * @param context The extension context providing access to some helpful services and utilities.
	 * @return a List of IBuildableFileDesc2 files which should also be built.
	 */
	protected abstract List<IBuildableFileDesc2> doGetAdditionalFilesToBuild(IBuildRequest buildRequest,
			Map<String, String> buildProperties, PrintWriter buildLog,
			IBuildableFilesAndOutputsExtensionContext context) throws TeamRepositoryException;

	@Override
	public List<IBuildableFileDesc2> getAdditionalFilesToBuild(IBuildRequest buildRequest,
			Map<String, String> buildProperties, PrintWriter buildLog,
			IBuildableFilesAndOutputsExtensionContext context) throws TeamRepositoryException {
		// Passes every argument through unchanged to the subclass hook and returns its result as
		// is, including null or an empty list. Subclasses supply the behaviour in
		// doGetAdditionalFilesToBuild rather than overriding this method.
		return doGetAdditionalFilesToBuild(buildRequest, buildProperties, buildLog, context);
	}

}
