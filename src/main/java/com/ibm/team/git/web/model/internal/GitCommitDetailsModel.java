/*
 * Loads a commit's summary and file diffs through GitClient, wrapping each reply in a Dojo
 * Deferred that is handed back as a Promise. buildDetailsFrom needs a summary DTO, such as the one
 * buildSummaryFrom resolves with; it picks up to five displayable files by canShowCommitDetails,
 * requests their diffs, and resolves with a model holding the summary plus a map from old file
 * name to diff. buildDiffData fetches one file's diff on its own, and postCredentials sends a
 * username and password. Every failure callback turns the server's exception data into a JSError
 * with Utils.wrapTREInJSError and rejects the deferred.
 */
package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.git.web.client.internal.GitClient;
import com.ibm.team.git.web.client.internal.dtos.CommitDeltaDTO;
import com.ibm.team.git.web.client.internal.dtos.GitCommitSummaryDTO;
import com.ibm.team.git.web.client.internal.dtos.GitDiffDataArrayDTO;
import com.ibm.team.git.web.client.internal.dtos.GitDiffDataDTO;

public class GitCommitDetailsModel extends DojoObject {
	/**
	 * Cap on the files whose diffs buildDetailsFrom requests; once pathSpecs holds this many
	 * names, later deltas are skipped even if displayable.
	 */
	private static int MAX_FILES_TO_FETCH = 5;
	/**
	 * When built by buildDetailsFrom, repoKey holds the repository UUID and commitId holds
	 * dto.commitSha1.
	 */
	private String repoKey, commitId;
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private GitCommitSummaryDTO commitSummary;
	
	public String getRepoKey() {
		return repoKey;
	}

	public void setRepoKey(String repoKey) {
		this.repoKey = repoKey;
	}

	public String getCommitId() {
		return commitId;
	}

	public void setCommitId(String commitId) {
		this.commitId = commitId;
	}

	/**
	 * Keyed by old file name; starts as an empty map so lookups still work when the constructor
	 * receives no map.
	 */
	private JSMap<GitDiffDataDTO> commitFileDiffData = new JSMap<GitDiffDataDTO>();
	
	/**
	 * The default empty map is kept when commitFileDiffData is undefined or null.
	 */
	public GitCommitDetailsModel(String repoKey, String commitId, GitCommitSummaryDTO commitSummary, JSMap<GitDiffDataDTO> commitFileDiffData) {
		this.repoKey = repoKey;
		this.commitId = commitId;
		this.commitSummary = commitSummary;
		if (Undefined.isDefined(commitFileDiffData) && commitFileDiffData != null) {
			this.commitFileDiffData = commitFileDiffData;
		}
	}
	
	public GitCommitSummaryDTO getCommitSummary() {
		return commitSummary;
	}
	
	/**
	 * Pass the old file name, the key buildDetailsFrom uses; files beyond the cap or not
	 * displayable have no entry.
	 */
	public GitDiffDataDTO getCommitFileDiffData(String fileName) {
		return (GitDiffDataDTO) commitFileDiffData.get(fileName);
	}
	
	/**
	 * A temporary class used to parse incoming data.
	 */
	public static class TemporaryGitDiffDataArr extends DojoObject {
		/**
		 * Matches the reply of getDiffData, an object with a contents array; buildDiffData casts
		 * the parsed JSON to this type.
		 */
		public GitDiffDataDTO[] contents;

		public GitDiffDataDTO[] getContents() {
			return contents;
		}

		public void setContents(GitDiffDataDTO[] contents) {
			this.contents = contents;
		}
	}

	/**
	 * Sends repoUUID and commitId to getCommitSummary; the returned promise settles when either
	 * callback runs, resolving with the parsed summary or rejecting with a JSError.
	 */
	public static Promise<GitCommitSummaryDTO> buildSummaryFrom(String repoUUID, String commitId) {
		final Deferred<GitCommitSummaryDTO> deferred = new Deferred<GitCommitSummaryDTO>();
		
		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String response) {
				// The handler is typed String, so the JSON text is parsed here before resolving.
				GitCommitSummaryDTO commitSummaryDTO = (GitCommitSummaryDTO) dojo.fromJson(response);
			    deferred.resolve(commitSummaryDTO);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData data) {
				JSError err = Utils.wrapTREInJSError(data, 2);
				deferred.reject(err);
			}
		};
		
		GitClient.ParmsGetCommitSummary args = new GitClient.ParmsGetCommitSummary();
		args.repoUUID = repoUUID;
		args.commitId = commitId;
		
		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
		GitClient.getCommitSummary(handler, args);		
		return deferred;
	}
	
	/**
	 * Sends one request for up to MAX_FILES_TO_FETCH diffs and resolves with a model that keeps
	 * the passed summary dto.
	 */
	public static Promise<GitCommitDetailsModel> buildDetailsFrom(final String repoUUID, final GitCommitSummaryDTO dto) {
		// First, build the array of things to query information for
		JSArray<String> pathSpecs = new JSArray<String>();
		// Example: seven modified text files followed by one file with another status give
		// pathSpecs of the first five old names; the sixth, seventh and eighth are skipped.
		for (CommitDeltaDTO commitFileData : dto.commitDeltas) {
			if (canShowCommitDetails(commitFileData) && pathSpecs.length < MAX_FILES_TO_FETCH) {
				// The success callback keys its map by oldFile.fileName too, so
				// getCommitFileDiffData lookups match these names.
				pathSpecs.push(commitFileData.oldFile.fileName); // Only the old file name is added.
			}
		}
		
		// Now, we have the path specs including only what we want, so we can query and return.
		GitClient.ParmsGetCommitDetails args = new GitClient.ParmsGetCommitDetails(repoUUID, dto.commitSha1, (String[]) pathSpecs.toArray());
		final Deferred<GitCommitDetailsModel> deferred = new Deferred<GitCommitDetailsModel>();
		
		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String response) {
				// The reply is a JSON string holding a contents array of per-file diffs.
				GitDiffDataArrayDTO diffDataArr = (GitDiffDataArrayDTO) dojo.fromJson(response);
				
				JSMap<GitDiffDataDTO> commitFileDiffData = new JSMap<GitDiffDataDTO>();
				// A null reply or a missing contents array leaves the map empty, and the model
				// still resolves.
				if (diffDataArr != null && diffDataArr.contents != null) {
					for (GitDiffDataDTO diffData : diffDataArr.contents) {
						String fileName = diffData.commitDelta.oldFile.fileName;
						commitFileDiffData.put(fileName, diffData);
					}
				}
				
				// The model records the same repoUUID and commitSha1 that were requested.
				GitCommitDetailsModel model = new GitCommitDetailsModel(repoUUID, dto.commitSha1, dto, commitFileDiffData);
			    deferred.resolve(model);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData data) {
				JSError err = Utils.wrapTREInJSError(data, 2);
				deferred.reject(err);
			}
		};
		
		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
		GitClient.getCommitDetails(handler, args);
		return deferred;
	}
	
	/**
	 * Resolves with an empty DojoObject on success, so callers learn only whether the post
	 * succeeded.
	 */
	public static Promise<DojoObject> postCredentials(String repoUUID, String username, String password) {
		final Deferred<DojoObject> deferred = new Deferred<DojoObject>();
		
		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String response) {
			    // The response text is ignored.
			    deferred.resolve(new DojoObject());
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData data) {
				JSError err = Utils.wrapTREInJSError(data, 2);
				deferred.reject(err);
			}
		};
		
		GitClient.ParmsPostCredentials args = new GitClient.ParmsPostCredentials();
		args.username = username;
		args.password = password;
		args.repoUUID = repoUUID;
		
		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
		GitClient.postAuthParams(handler, args);
		return deferred;
	}
	
	/**
	 * Requests the diff of a single pathSpec and resolves with element 0 of the reply's contents;
	 * any further elements are ignored.
	 */
	public static Promise<GitDiffDataDTO> buildDiffData(String repoUUID, String commitId, String pathSpec) {
		final Deferred<GitDiffDataDTO> deferred = new Deferred<GitDiffDataDTO>();
		
		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String response) {
				TemporaryGitDiffDataArr diffDataArr = (TemporaryGitDiffDataArr) dojo.fromJson(response);
			    deferred.resolve(diffDataArr.getContents()[0]);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData tre) {
				JSError err = Utils.wrapTREInJSError(tre, 2);
				deferred.reject(err);
			}
		};
		
		GitClient.ParmsGetDiffData args = new GitClient.ParmsGetDiffData();
		args.repoUUID = repoUUID;
		args.commitId = commitId;
		args.pathSpec = pathSpec;
		
		ServiceResponseHandler<String> handler = new ServiceResponseHandler<String>(onSuccess, onFailure);
		GitClient.getDiffData(handler, args);
		return deferred;
	}
	
	/**
	 * Returns true only for a delta whose status is "modified", whose old and new files are both
	 * non-binary, and whose file name parsed; a modified binary file or any other status gives
	 * false.
	 */
	public static boolean canShowCommitDetails(CommitDeltaDTO commitFileData) {
		// Because && short-circuits, status must be set, while oldFile and newFile are read only
		// when status is "modified".
		if (commitFileData.status.equals("modified") && !commitFileData.oldFile.isBinary &&
				!commitFileData.newFile.isBinary && !commitFileData.fileNameParseFailure) {
			return true;
		} else
			return false;
	}
}
