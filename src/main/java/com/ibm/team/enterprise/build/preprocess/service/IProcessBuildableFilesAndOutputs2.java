package com.ibm.team.enterprise.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * Adds two hooks to IProcessBuildableFilesAndOutputs: one supplies extra files to build for a
 * request, and one receives the result after the build completes.
 */
public interface IProcessBuildableFilesAndOutputs2 extends
		IProcessBuildableFilesAndOutputs {
	
	/**
	 * @param buildRequest					build request
	 * @param properties					build properties
	 * @param output						output writer
	 * @param extensionContext				extension context
	 * @return	the additional files to be built
	 * @throws TeamRepositoryException
	 */
	public List<IBuildableFileDesc2> getAdditionalFilesToBuild(IBuildRequest buildRequest,
		Map<String,String> properties,
		PrintWriter output,
		IBuildableFilesAndOutputsExtensionContext extensionContext) throws TeamRepositoryException;
	
	/**
	 * Receives the finished build's result together with its properties and the extension context.
	 */
	public void processBuildCompleted(IBuildResult buildResult,
			Map<String, String> properties,
			IBuildableFilesAndOutputsExtensionContext extensionContext) throws TeamRepositoryException;
}
