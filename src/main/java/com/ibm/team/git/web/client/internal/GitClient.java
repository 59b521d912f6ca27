/*
 * Static client calls for the Git web UI: each builds a ServiceRequest from a service URI, a
 * method name and a parameter object, then passes it to TeamServerClient.invokeService with the
 * caller's response handler. Every method returns void, so results and errors reach the caller
 * only through that handler. Registration calls share the private InvokeGitRegistrationRestService
 * helper and the registration service; commit summary, commit details and file diff calls go to
 * the resource service, and credentials go to the credentials service. The nested Parms classes
 * are plain holders whose public fields carry each call's arguments.
 */
package com.ibm.team.git.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;

public class GitClient extends DojoObject {

	/**
	 * Target of every registration call; only InvokeGitRegistrationRestService uses it here.
	 */
	public static final String REGISTRATION_SERVICE_URI = "com.ibm.team.git.common.internal.IGitRepositoryRegistrationRestService";
	/**
	 * Target of getCommitDetails, getCommitSummary and getDiffData.
	 */
	public static final String RESOURCE_REST_SERVICE_URI = "com.ibm.team.git.common.internal.resource.IGitModeledResourceRestService";
	/**
	 * Target of postAuthParams only.
	 */
	public static final String CREDENTIALS_REST_SERVICE_URI = "com.ibm.team.git.common.internal.resource.IGitCredentialsRestService";
	/**
	 * Each is passed unchanged as the ServiceRequest method name by the public method of the same
	 * name below.
	 */
	public static final String COMMIT_DETAILS_METHOD_NAME = "getCommitDetails";
	public static final String COMMIT_SUMMARY_METHOD_NAME = "getCommitSummary";
	public static final String POST_AUTH_METHOD_NAME = "postAuthParams";
	
	/**
	 * Each private name is used by exactly one method in this class; the five registration names
	 * all go through InvokeGitRegistrationRestService.
	 */
	private static final String FILE_DIFF_DATA_METHOD_NAME = "getFileDiffData";
	private static final String REGISTER_GIT_REPOSITORY_METHOD_NAME = "postRegisterGitRepository";
	private static final String GET_REGISTERED_GIT_REPOSITORY_METHOD_NAME = "getRegisteredGitRepository";
	private static final String UNREGISTER_GIT_REPOSITORY_METHOD_NAME = "postUnregisterGitRepository";
	private static final String GET_ALL_REGISTERED_GIT_REPOSITORIES_METHOD_NAME = "getAllRegisteredGitRepositories";
	private static final String UPDATE_REGISTERED_GIT_REPOSITORY_METHOD_NAME = "postUpdateRegisteredGitRepository";

	/**
	 * Arguments for registerGitRepository; string fields start null and ownerPresent starts true
	 * until the caller sets them.
	 */
	public static class ParmsRegisterGitRepository {
		public String name = null;
		public String url = null;
		public String ownerItemId = null;
		public String description = null;
		public String currentPAItemId = null; // the current process area
		public String secretKey = null;
		public boolean ownerPresent = true;
		
	}
	
	/**
	 * Registers a repository; on success the handler receives a GitRepositoryDescriptorDTO.
	 */
	public static void registerGitRepository(ServiceResponseHandler<GitRepositoryDescriptorDTO> responseHandler, ParmsRegisterGitRepository args) {
		InvokeGitRegistrationRestService(responseHandler, REGISTER_GIT_REPOSITORY_METHOD_NAME, args);
	}
	
	public static class ParmsGetRegisteredGitRepository {
		public String repoKey = null;
	}
	
	/**
	 * Looks up one registered repository by repoKey.
	 */
	public static void getRegisteredRepository(ServiceResponseHandler<GitRepositoryDescriptorDTO> responseHandler, ParmsGetRegisteredGitRepository args) {
		InvokeGitRegistrationRestService(responseHandler, GET_REGISTERED_GIT_REPOSITORY_METHOD_NAME, args);
	}
	
	public static class ParmsUnregisterGitRepository {
		public String repoKey = null;
	}
	
	/**
	 * The handler is typed Void, so this call delivers no result payload, only success or failure.
	 */
	public static void unregisterGitRepository(ServiceResponseHandler<Void> responseHandler, ParmsUnregisterGitRepository args) {
		InvokeGitRegistrationRestService(responseHandler, UNREGISTER_GIT_REPOSITORY_METHOD_NAME, args);
	}
	
	/**
	 * ownerItemIds takes several owner ids at once; findRecursively starts false and hintText
	 * starts null.
	 */
	public static class ParmsGetAllRegisteredGitRepositories {
		public String[] ownerItemIds = null;
		public String hintText = null;
		public boolean findRecursively = false;
	}
	
	/**
	 * Unlike the other registration calls, the handler receives an array of descriptors.
	 */
	public static void getAllRegisteredGitRepositories(ServiceResponseHandler<GitRepositoryDescriptorDTO[]> responseHandler, ParmsGetAllRegisteredGitRepositories args) {
		InvokeGitRegistrationRestService(responseHandler, GET_ALL_REGISTERED_GIT_REPOSITORIES_METHOD_NAME, args);
	}
	
	/**
	 * Arguments for updateRegisteredGitRepository; repoKey picks the repository and the three
	 * String[] fields carry ref names, ref descriptions and team area ids.
	 */
	public static class ParmsUpdateRegisteredGitRepository {
		public String repoKey = null;
		public String name = null;
		public String description = null;
		public String url = null;
		public String ownerItemId = null;
		public boolean ownerPresent = true;
		public String secretKey = null;
		public String configurationData = null; // pass this value around, we don't interpret it.
		public String[] refName = null;
		public String[] refDescription = null;
		public String[] teamAreaItemId = null;
	}
	
	public static class ParmsGetCommitSummary {
		public String repoUUID = null;
		public String commitId = null;
	}
	
	/**
	 * There is no no-argument constructor, so callers must supply all three values;
	 * buildDetailsFrom fills pathSpecs with old file names.
	 */
	public static class ParmsGetCommitDetails {
		public String repoUUID = null;
		public String commitId = null;
		public String[] pathSpecs = null;
		
		public ParmsGetCommitDetails(String repoUUID, String commitId, String[] pathSpecs) {
			this.repoUUID = repoUUID;
			this.commitId = commitId;
			this.pathSpecs = pathSpecs;
		}
	}
	
	public static class ParmsPostCredentials { // To be paired with IGitCredentialsRestService
		public String repoUUID = null;
		public String username = null;
		public String password = null;
	}
	
	/**
	 * Takes a single pathSpec, unlike ParmsGetCommitDetails, which takes an array.
	 */
	public static class ParmsGetDiffData {
		public String repoUUID = null;
		public String commitId = null;
		public String pathSpec = null;
	}
	
	public static void updateRegisteredGitRepository(ServiceResponseHandler<GitRepositoryDescriptorDTO> responseHandler, ParmsUpdateRegisteredGitRepository args) {
		InvokeGitRegistrationRestService(responseHandler, UPDATE_REGISTERED_GIT_REPOSITORY_METHOD_NAME, args);
	}
	
	/**
	 * Shared sender for the registration service; method is typed Object and cast to String, which
	 * holds because every caller in this class passes one of the String name constants.
	 */
	private static void InvokeGitRegistrationRestService(ServiceResponseHandler<?> responseHandler, Object method, Object args) {
		ServiceRequest sr = new ServiceRequest(REGISTRATION_SERVICE_URI, (String) method, args);
		TeamServerClient.invokeService(sr, responseHandler);
	}
	
	/**
	 * The handler receives the raw reply as a String, which GitCommitDetailsModel.buildDetailsFrom
	 * parses as JSON.
	 */
	public static void getCommitDetails(ServiceResponseHandler<String> responseHandler, ParmsGetCommitDetails args) {
		ServiceRequest sr = new ServiceRequest(RESOURCE_REST_SERVICE_URI, COMMIT_DETAILS_METHOD_NAME, args);
		TeamServerClient.invokeService(sr, responseHandler);
	}
	
	/**
	 * Also delivers a String, which buildSummaryFrom parses into a GitCommitSummaryDTO.
	 */
	public static void getCommitSummary(ServiceResponseHandler<String> responseHandler, ParmsGetCommitSummary args) {
		ServiceRequest sr = new ServiceRequest(RESOURCE_REST_SERVICE_URI, COMMIT_SUMMARY_METHOD_NAME, args);
		TeamServerClient.invokeService(sr, responseHandler);
	}
	
	/**
	 * Sends repoUUID, username and password to the credentials service.
	 */
	public static void postAuthParams(ServiceResponseHandler<String> responseHandler, ParmsPostCredentials args) {
		ServiceRequest sr = new ServiceRequest(CREDENTIALS_REST_SERVICE_URI, POST_AUTH_METHOD_NAME, args);
		TeamServerClient.invokeService(sr, responseHandler);
	}
	
	/**
	 * Requests one file's diff; buildDiffData parses the String reply.
	 */
	public static void getDiffData(ServiceResponseHandler<String> responseHandler, ParmsGetDiffData args) {
		ServiceRequest sr = new ServiceRequest(RESOURCE_REST_SERVICE_URI, FILE_DIFF_DATA_METHOD_NAME, args);
		TeamServerClient.invokeService(sr, responseHandler);
	}
}
