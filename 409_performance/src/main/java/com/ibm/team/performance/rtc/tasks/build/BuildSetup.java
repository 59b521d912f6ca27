package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.build.utils.BuildUtilities;
import com.ibm.team.performance.rtc.tasks.scm.Setup;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

import java.io.File;
import java.net.InetAddress;

/**
 * Prepares a user for the build tasks: SCM setup, a loaded workspace, build clients, and a build
 * definition and engine on the server.
 */
public class BuildSetup extends Setup {
	
	@Override
	protected void customSetup() throws Exception {
		
		//Same with Setup SCM workload, get SCM part ready.
		super.customSetup();
		
		// First, setup the SCM parts for the build.
		ICreateFileAreaChangesTask task = userState.getChangesTask();
		String workspaceName = task.generateWorkspaceName(userState.details.username);

		task.createWorkspaceFromStreamAndLoad(workspaceName, RTCConfiguration.getString("SCM_COMPONENT_STABLE"), false);
		
		// get the build client object from team repository
		if(userState.buildClient == null){
			// Clients are kept in userState and created only when absent, so a repeated setup
			// reuses them.
			userState.buildClient = ClientFactory
					.getTeamBuildClient(userState.teamRepository);
		}
		
		// get the build request client object from team repository
		if(userState.buildRequestClient == null){
			userState.buildRequestClient = ClientFactory
					.getTeamBuildRequestClient(userState.teamRepository);
		}
		
		// get the build record client object from team repository
		userState.teamRepository
				.getClientLibrary(ITeamBuildRecordClient.class);
		
		// set build data dir.
		userState.buildDataDir = RTCConfiguration.getString("ROOT_BUNDLE_DIR")+File.separator+"BuildAntScript"+File.separator+"data";
		
		/*
		 * Generate the build definition ID and build engine ID if they are not set,
		 * using the local IP address and the user instance ID.
		 */
		String buildDefinitionID = userState.BuildDefinitionID;
		String buildEngine = userState.BuildEngineID;
		InetAddress host = InetAddress.getLocalHost();
		// Host address plus local instance ID, as "<address>_2", keeps the names apart across
		// machines and users.
		String buildNumber = host.getHostAddress()+"_"+baseUserState.getLocalUserInstanceID();
		// if build definition ID wasn't set, then auto generate one.
		if(buildDefinitionID == null || buildDefinitionID.equals("")){
			buildDefinitionID = "testBuild_"+buildNumber;
			// Stored back so later tasks such as BuildStartTeamBuild and BuildEngineCheckRequests
			// look up the same IDs.
			userState.BuildDefinitionID = buildDefinitionID;
		}
		// if build engine ID wasn't set, then auto generate one.
		if(buildEngine == null||buildEngine.equals("")){
			buildEngine = "testEngine_"+buildNumber;
			userState.BuildEngineID = buildEngine;
		}
		infoLog(LogLevel.FINE, "BuildDefinition: "+ buildDefinitionID + " BuildEngine: " + buildEngine);
		// Use the build util class to create build definition.
		BuildUtilities util = new BuildUtilities(userState);
		util.createBuildDefinitions(buildEngine, buildDefinitionID, m_monitor);
		
	}
}
