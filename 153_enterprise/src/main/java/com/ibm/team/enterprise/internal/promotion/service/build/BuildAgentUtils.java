package com.ibm.team.enterprise.internal.promotion.service.build;

import com.ibm.rational.brinonix.buildagent.internal.common.helper.BuildConfigurationHelper;
import com.ibm.rational.brinonix.buildagent.internal.service.AgentSocketClient;
import com.ibm.rational.brinonix.buildagent.internal.service.Messages;
import com.ibm.rational.brinonix.buildagent.internal.service.util.AgentProtocolHandler;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.internal.service.PasswordHelper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class with common code for sending commands to the local build agent.
 */
public class BuildAgentUtils {
	
	/**
	 * Sends a BuildAgentCmdBlock block to the local build agent and outputs results to the log.
	 * 
	 * @param buildCmdBlock  the command to send to the local build agent.
	 * @param agentClient AgentSocketClient client connection to the agent, may be null to create a new one.
	 * @param defaultFilePermission  default permissions on files sent to the agent.
	 * @param buildResult the current build result.
	 * @param buildService {@link IInternalTeamBuildService}
	 * @param repositoryItemService {@link IRepositoryItemService} 
	 * @param logWriter  {@link PrintWriter} the print writer for the current build log.
	 * @param logger  Log
	 * @return BuildStatus of agent operation, may be null if there is no build request or build engine.
	 * @throws Exception
	 */
	public static BuildStatus sendCmdBlock(BuildAgentCmdBlock buildCmdBlock, 
			AgentSocketClient agentClient, String defaultFilePermission,  
			IBuildResult buildResult, IInternalTeamBuildService buildService,
			IRepositoryItemService repositoryItemService, PrintWriter logWriter, Log logger) 
					throws Exception {
		
		// All three services are required, otherwise IllegalArgumentException is thrown. A result
		// with no requests, or a request or engine that cannot be fetched, returns null.
		if (buildResult != null && buildService != null && repositoryItemService != null) {
			List<?> requests =  buildResult.getBuildRequests();
			if (requests == null || requests.isEmpty()) {
				return null; // nothing to do
			} else {
				// Only the first build request of the result is used.
				IBuildRequestHandle requestHandler = (IBuildRequestHandle)requests.get(0);
				IBuildRequest buildRequest =  (IBuildRequest)repositoryItemService.fetchItem(
						requestHandler, new String[] { 
								IBuildRequest.PROPERTY_HANDLER, IBuildRequest.PROPERTY_BUILD_DEFINITION_INSTANCE, 
								IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR});
               if (buildRequest == null) {
                  return null;
               }
               

				IBuildEngineHandle engineHandle = buildRequest.getHandler();
				
				IBuildEngine engine = (IBuildEngine) repositoryItemService.fetchItem(engineHandle, IBuildEngine.PROPERTIES_COMPLETE);
                if (engine == null) {
                   return null;
                }
				Map<String,String> buildProperties = collectBuildProperties(buildRequest, buildResult, engine, repositoryItemService);
				
				AgentSocketClient agentSocketClient = agentClient;
				
				// Check if we were handed an AgentSocketClient (can be passed by hacky 3rd party code 
				// to permit efficient calling of multiple commands that reuse the same socket) 

													
				IBuildConfigurationElement agentCE = engine.getConfigurationElement("com.ibm.rational.brinonix.buildagent");
				
				if (agentCE == null) {
					// Thrown to the caller before the try block, so it is never reported as an
					// ERROR status.
					throw new IllegalArgumentException(NLS.bind("Build engine \"{0}\" is missing the required Build Agent configuration.",engine.getId()));
				}
				String agentUserId = buildProperties.get("com.ibm.rational.brinonix.buildagent.userid");
				String agentPassword = buildProperties.get("com.ibm.rational.brinonix.buildagent.password");
				
				// if the agent userid is not supplied in special request parameter, use the credentials configured in the build engine
				if (agentUserId == null || agentUserId.isEmpty() ) {
					agentUserId = BuildConfigurationHelper.getUserid(agentCE);
					agentPassword = getAgentPassword(engine, agentCE, buildService);
				}
				
				if (agentSocketClient == null) {
					
					String agentHostName = BuildConfigurationHelper.getHostname(agentCE);
					int agentPort = BuildConfigurationHelper.getPortAsInt(agentCE); 
					// check if we should use secure connection to the agent
					boolean agentIsSecure = BuildConfigurationHelper.isSecure(agentCE);
					String agentSecureConnectProtocol = BuildConfigurationHelper.getSecureConnectProtocol(agentCE);	
										
					String agentFileEncoding = "7.1.0";
					agentSocketClient = new AgentSocketClient( agentHostName, agentPort,
									agentFileEncoding,agentIsSecure,agentSecureConnectProtocol, logger);
					agentSocketClient.setDefaultFilePermission(defaultFilePermission);
				} 
				BuildStatus status = BuildStatus.OK;
				try { 
					// Default read timeout. A "readTimeout" property replaces it only if it parses
					// as an integer. Integer.valueOf also throws NumberFormatException for a null
					// value, so 300 is kept in that case.
					int readTimeout = 300;
					if (buildProperties.containsKey("readTimeout")) {
						try {
							readTimeout = Integer.valueOf(buildProperties.get("readTimeout"));
						} catch (NumberFormatException nfe) {
							// do nothing, use back off default
						}
					}
					
					StringBuffer msg = new StringBuffer();
					if (agentSocketClient.connectWithVersionCheck(msg, readTimeout)) {
						
						// Checked after connecting but before starting the activity or running the
						// block. An abandoned or deleted build stops here with
						// OperationCanceledException.
						checkAbandonedOrDeleted(buildResult, repositoryItemService);
						
						if (buildCmdBlock.getActivity() != null) {
							startActivity(buildResult, buildCmdBlock.getActivity(), buildService);
						}
									
						// The block's own timeout overrides readTimeout only when it is a positive
						// integer.
						int timeout = getTimeout(buildCmdBlock, readTimeout);
						agentSocketClient.setTimeOut(timeout);
						List<String> response = new ArrayList<String>();
						boolean execOk =  agentSocketClient.execBlock(response, agentUserId, agentPassword, 
												buildCmdBlock, buildProperties);
					
						response = AgentProtocolHandler.ProcessProtocol(response);
										
						printToBuildLog(response, logWriter );
										
						// A failed execution counts as an error only while the build is still
						// active. A build abandoned or deleted during the run keeps status OK.
						if (!execOk) {
							// we may have been abandoned or deleted while waiting for build agent to complete.
							// suppress error reporting.
							if (!isAbandonedOrDeleted(buildResult, repositoryItemService)) {
								status = BuildStatus.ERROR;
							}
						}
					} else {
						// A failed connect or version check is not thrown. The message it filled
						// in goes to the build log and ERROR is returned.
						status = BuildStatus.ERROR;
						printToBuildLog(msg.toString(), logWriter );
					}
				} catch (OperationCanceledException e) {
					// This must come before the generic catch. Otherwise a cancellation from
					// checkAbandonedOrDeleted would be turned into an ERROR status instead of
					// reaching the caller.
					throw e;
				}catch (Exception e) {		
					// Any other failure, including from startActivity or the agent exchange,
					// becomes ERROR with the exception text in the build log rather than being
					// thrown.
					status = BuildStatus.ERROR;
					printToBuildLog(e.toString(), logWriter);
				} finally {
					try {
						// Runs on every path, including for a client passed in by the caller, so
						// that socket is closed when this call ends. An IOException here is only
						// logged, so the status is still returned.
						agentSocketClient.disconnect();
					} catch (IOException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
				return status;
			} 
		} else {
			throw new IllegalArgumentException(Messages.getServerString("BuildAgentRequestService.6"));
		}
	}
	
	
	/**
	 * Collects the properties sent to the build agent.
	 * 
	 * @param buildRequest the current build request.
	 * @param buildResult the current build result.
	 * @param buildEngine the build engine handling the request.
	 * @param repositoryItemService the current item service.
	 * @return the collected build properties.
	 * @throws TeamRepositoryException
	 */
	private static Map<String, String> collectBuildProperties(IBuildRequest buildRequest,
			IBuildResult buildResult, IBuildEngine buildEngine,
			IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
		// Order matters here because a later put overwrites an earlier one. The special properties
		// go in first, then engine properties, then build definition properties. So if the engine
		// sets readTimeout=600 and the definition sets 900, the agent gets 900.
		Map<String, String> properties = new HashMap<String, String>();
		
		// Set the build result, engine and request UUIDs
		properties.put("buildResultUUID", buildResult.getItemId().getUuidValue());	
		properties.put("engineUUID", buildEngine.getItemId().getUuidValue());
		properties.put("requestUUID", buildRequest.getItemId().getUuidValue());

		// add the build definition ID as a special property
		properties.put("buildDefinitionId", buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
				
		// add the engine ID as a special property
		properties.put("buildEngineId", buildEngine.getId());
		
		// Set the build engine agent host name 
		IBuildConfigurationElement buildAgentConfigurationElement = buildEngine.getConfigurationElement("com.ibm.rational.brinonix.buildagent");
		if(buildAgentConfigurationElement != null) {
			IConfigurationProperty buildAgentHostNameProperty = buildAgentConfigurationElement.getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname");
			if(buildAgentHostNameProperty != null) {
				properties.put("buildEngineHostName", buildAgentHostNameProperty.getValue() );
			}
		}
		
		// Set the build requester user id 
		try {
			// If the contributor is not found or permission is denied, buildRequesterUserId is
			// left out of the map.
			IContributor contributor = (IContributor) repositoryItemService
					.fetchItem(buildRequest.getInitiatingContributor(),
							new String[] { IContributor.USERID_PROPERTY });
			properties.put("buildRequesterUserId", contributor.getUserId());
		} catch (ItemNotFoundException e) {
			// Missing contributor not an issue, skip user id and continue
		} catch (PermissionDeniedException pde) {
			// Permission denied, skip the user id and continue
		}
		
		// Set the special flag for personal builds
		if (buildResult.isPersonalBuild()) {
			// Only set when true. For a non-personal build the key is absent, not "false".
			properties.put("personalBuild", "true");
		}
		
		// read in the build engine and request properties after setting some of the special properties 
		// above, so that the build engine or build definition configuration wins out if had attempted to use
		// any of the above properties themselves.
		for ( Object object : buildEngine.getProperties()){
			IBuildProperty property = (IBuildProperty)object;
			properties.put(property.getName(), property.getValue());
		}
		
		for ( Object object : buildRequest.getBuildDefinitionInstance().getProperties()){
			IBuildProperty property = (IBuildProperty)object;
			properties.put(property.getName(), property.getValue());
		}
		
		return properties;
	}
	
	
	/**
	 * Gets the obfuscated agent password configured in the build engine.
	 * 
	 * @param target the build engine.
	 * @param targetCE the build agent configuration element of the engine.
	 * @param buildService the build service used to fetch the secret password.
	 * @return the obfuscated password, or null if none is configured.
	 * @throws Exception
	 */
	private static String getAgentPassword(IBuildEngine target,
			IBuildConfigurationElement targetCE, IInternalTeamBuildService buildService)
			throws Exception {
		String password = BuildConfigurationHelper.getUnobfuscatedPassword(targetCE);
		if (PasswordHelper.isDummyPassword(password)) {
			// the password in the engine is faked for build requester, explicitly get the real password now on the server side
			String secretPassword = buildService.getSecret(target, "com.ibm.rational.brinonix.buildagent.password");
			if (secretPassword != null) {
				password = secretPassword;
			}
		}
		if (password != null) {
			password = ObfuscationHelper.encryptString((password));	
		}		
		return password;
	}
	
	
	/**
	 * Starts a build activity for the build result.
	 * 
	 * @param buildResultHandle the current build result.
	 * @param activityLabel the label of the activity.
	 * @param buildService the build service.
	 * @return the started activity id, or null if it could not be started.
	 * @throws Exception
	 */
	private static IBuildActivityId startActivity(IBuildResultHandle buildResultHandle, String activityLabel, IInternalTeamBuildService buildService) 
			throws Exception {
		try {
			// Returns null when the build is in the wrong state or the result no longer exists.
			// Any other exception propagates to the caller.
			return buildService.startBuildActivityWithoutProcess(buildResultHandle, activityLabel, null, true);
		} catch (TeamBuildStateException e) {
			// ignore and continue
		} catch (ItemNotFoundException e) {
			// build result is abandoned or deleted
		} catch (Exception e) {
			throw e;
		}
		return null;
	}

	/**
	 * Check whether the build has been abandoned or deleted and throw an OperationCanceledException to indicate the build has been abandoned / removed.
	 * 
	 * @param buildResultHandle the current build result.
	 * @param itemService the current item service.
	 * @throws TeamRepositoryException if the item cannot be fetched, except ItemNotFoundException.
	 * @throws OperationCanceledException if the build has been abandoned or removed.
	 */
	private static void checkAbandonedOrDeleted( IBuildResultHandle buildResultHandle, IRepositoryItemService itemService ) 
			throws TeamRepositoryException, OperationCanceledException {
		try {
			// A build found abandoned, or deleted between checks, is reported the same way, as
			// OperationCanceledException.
			if (isAbandonedOrDeleted(buildResultHandle, itemService)) {
				throw new OperationCanceledException();
			}
		} catch (ItemNotFoundException e){
			// build result is deleted, stop processing and return
			throw new OperationCanceledException();
		} 
	}
	
	/**
	 * Determine if the build is abandoned or deleted
	 * 
	 * @param buildResultHandle {@link IBuildResultHandle} the current build result handle.
	 * @param itemService {@link IRepositoryItemService} the current item service.
	 * @return <code>true</code> if the build result is abandoned or deleted, 
	 * <code>false</code> otherwise.
	 * @throws TeamRepositoryException if the build result cannot be fetched, except ItemNotFoundException.
	 */
	private static boolean isAbandonedOrDeleted( IBuildResultHandle buildResultHandle, IRepositoryItemService itemService ) 
			throws TeamRepositoryException {
		try {
			IBuildResult buildResult = (IBuildResult) itemService.fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);
			// An INCOMPLETE state is taken to mean the build was abandoned.
			if (buildResult.getState() == BuildState.INCOMPLETE) {
				return true;
			}
		} catch (ItemNotFoundException e){
			// build result is deleted
			return true;
		}
		return false;
	}
	
	/**
	 * Get the timeout value from the command / block or use the defaultTimeout if not available.
	 * 
	 * @param buildCmdBlock the current build command.
	 * @param defaultTimeout the default timeout.
	 * @return the timeout from the build command / block or 
	 * the default timeout if the build command / block timeout is not valid.
	 */
	private static int getTimeout(BuildAgentCmdBlock buildCmdBlock, int defaultTimeout ) {
		// Non-positive or unparsable values fall back to the default. For example, "600" gives
		// 600, while "0", "-5" or "abc" give defaultTimeout.
		if (buildCmdBlock.getTimeOut() != null) {
			try {
				int timeout = Integer.parseInt(buildCmdBlock.getTimeOut());
				if (timeout > 0) {
					return timeout;
				} else {
					return defaultTimeout;
				}
			} catch (NumberFormatException e) {
				return defaultTimeout;
			}					
		}
		return defaultTimeout;
	}
	
	/**
	 * Prints the messages to the build log.
	 * 
	 * @param messages the messages to print.
	 * @param log the build log writer.
	 */
	protected static synchronized void printToBuildLog(List<String> messages, PrintWriter log) {
		// Both overloads are static synchronized and so share the class lock. The lines of one
		// list are written without other calls' output interleaved.
		if (log != null && messages != null) {
			
			for (Iterator<?> it = messages.iterator(); it.hasNext();) {
				log.println( (String)it.next() );
							
			}
		}
	}
	
	/**
	 * Prints the message to the build log.
	 * 
	 * @param message the message to print.
	 * @param log the build log writer.
	 */
	protected static synchronized void printToBuildLog(String message,  PrintWriter log) {
		if (log != null) {
			log.println(message);
		}
	}
}
