/*
 * Runs the standalone Ant build for a performance user from workload settings rather than from
 * task arguments. run reads the ant, toolkit and script paths and the timing values from
 * baseUserState and the credentials from userState.details, then names a build definition and
 * engine after the local user instance. It asks BuildUtilities to create them and hands everything
 * to the inherited doRun, which launches ant and returns SUCCEEDED or throws.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.build.utils.BuildUtilities;

import java.io.File;

public class BuildAntScm extends BuildAnt{
	
	@Override
	public String run(String[] args) throws Exception {

		String antPath = baseUserState.getString("PATH_ANT_PKG");
		String buildToolKitPath = baseUserState.getString("PATH_BUILD_TOOLKIT_PKG");
		String buildAntScriptPath = baseUserState.getString("PATH_BUILD_ANT_DATA");
		String buildDefinitionId = null;
		String buildEngine = null;
		String compileTime = baseUserState.getString("PARM_BUILD_COMPILE_TIME");
		String testTime =baseUserState.getString("PARM_BUILD_TEST_TIME");
		String repoUrl = userState.details.repoUrl;
		String userName = userState.details.username;
		String password = userState.details.password;
		String workspace = userState.details.workspaceName;
		// Work directory for the workspace inside the user's file area.
		String workspaceDir = userState.details.rootFileArea+File.separator+workspace;
		int buildNumber = baseUserState.getLocalUserInstanceID();

		// For instance ID 7 this gives testBuild_7 and testEngine_7; the args array is never read.
		if(buildDefinitionId == null || buildDefinitionId.equals("")){
			buildDefinitionId = "testBuild_"+buildNumber;
		}
		if(buildEngine == null||buildEngine.equals("")){
			buildEngine = "testEngine_"+buildNumber;
		}
		infoLog(LogLevel.FINER, "BuildDefinition: "+ buildDefinitionId + " BuildEngine: " + buildEngine);
		// Use the build util class to create build definition.
		BuildUtilities util = new BuildUtilities(userState);
		util.createBuildDefinitions(buildEngine, buildDefinitionId, m_monitor);

		return doRun(repoUrl, userName, password, antPath, buildToolKitPath, buildAntScriptPath, "standalone-build.xml",
				buildDefinitionId,buildEngine,workspace,workspaceDir, compileTime, testTime);
	}

}
