/*
 * Holds one static, shared cache of registered Git repositories along with the owner and hint
 * filters used to query them. Changing either filter, or calling refresh, reissues a recursive
 * server query with both current filter values. That query rebuilds the map keyed by repository
 * key and publishes registered_git_repositories_list_updated with the returned array.
 * Unregistering removes one entry from the map and publishes the remaining values, and any failure
 * leaves a wrapped JSError in the shared error field.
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
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.git.web.client.internal.GitClient;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;

public class GitRepositoriesBrowseModel extends DojoObject {

	/**
	 * Filters persist between calls: setting the hint text keeps the last owner ids, and vice
	 * versa.
	 */
	private static String[] ownerItemIds = null;
	private static String hintText = "";

	private static JSMap<GitRepositoryDescriptorDTO> retrievedGitRepositories = null;

	private static JSError error = null;

	public static Promise<GitRepositoryDescriptorDTO[]> setOwnerItemIds(String[] ownerItemIds) {
		GitRepositoriesBrowseModel.ownerItemIds = ownerItemIds;
		return fetchAllRegisteredGitRepositories();
	}

	public static Promise<GitRepositoryDescriptorDTO[]> setHintText(String hintText) {
		GitRepositoriesBrowseModel.hintText = hintText;
		return fetchAllRegisteredGitRepositories();
	}

	/**
	 * Each response builds a fresh map, so when requests overlap the last response to arrive
	 * decides the cache contents.
	 */
	private static Promise<GitRepositoryDescriptorDTO[]> fetchAllRegisteredGitRepositories() {
		final Deferred<GitRepositoryDescriptorDTO[]> d = new Deferred<GitRepositoryDescriptorDTO[]>();

		IServiceResponseCallback<GitRepositoryDescriptorDTO[]> onSuccess = new IServiceResponseCallback<GitRepositoryDescriptorDTO[]>() {
			@Override
			public void invoke(GitRepositoryDescriptorDTO[] data) {
				
				retrievedGitRepositories = new JSMap<GitRepositoryDescriptorDTO>();

				if (Undefined.isDefined(data)
					&& (data != null)
					&& (data.length > 0)) {

					// Entries sharing a key overwrite each other, keeping the later one in the
					// array.
					for (GitRepositoryDescriptorDTO grdDto : data) {
						retrievedGitRepositories.put(grdDto.key, grdDto);
					}
				}

				error = null;
				// Listeners receive the response array as is, not the map; an empty response still
				// publishes and resolves.
				dojo.publish("com.ibm.team.git.web.model.event.registered_git_repositories_list_updated", new Object[] {data});
				d.resolve(data);
			}
		};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				// A failed fetch drops the whole cache, not just stale entries.
				retrievedGitRepositories = null;
				error = Utils.wrapTREInJSError(data, 2);
				d.reject(error);
			}
		};

		GitClient.ParmsGetAllRegisteredGitRepositories args = new GitClient.ParmsGetAllRegisteredGitRepositories();
		args.findRecursively = true;
		args.hintText = GitRepositoriesBrowseModel.hintText;
		args.ownerItemIds = GitRepositoriesBrowseModel.ownerItemIds;

		ServiceResponseHandler<GitRepositoryDescriptorDTO[]> handler =
			new ServiceResponseHandler<GitRepositoryDescriptorDTO[]>(onSuccess, onFailure);

		GitClient.getAllRegisteredGitRepositories(handler, args);

		return d;
	}

	public static Promise<GitRepositoryDescriptorDTO[]> refresh() {
		return GitRepositoriesBrowseModel.fetchAllRegisteredGitRepositories();
	}
	
	/**
	 * Needs the cache from an earlier successful fetch, because the success callback removes from
	 * retrievedGitRepositories directly.
	 */
	public static Promise<Void> unregisterGitRepository(final String repoKey) {
		final Deferred<Void> d = new Deferred<Void>();
		
		IServiceResponseCallback<Void> onSuccess = new IServiceResponseCallback<Void>() {
			@Override
			public void invoke(Void data) {
				retrievedGitRepositories.remove(repoKey);
				// Here the payload is the map's remaining values rather than a server response, so
				// subscribers see the list without the removed key.
				dojo.publish("com.ibm.team.git.web.model.event.registered_git_repositories_list_updated", new Object[] {
					retrievedGitRepositories.values()
				});
				d.resolve(null);
			}
		};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				// A failed unregister records the error but leaves the cache unchanged.
				error = Utils.wrapTREInJSError(data, 2);
				d.reject(error);
			}
		};

		GitClient.ParmsUnregisterGitRepository args = new GitClient.ParmsUnregisterGitRepository();
		args.repoKey = repoKey;

		ServiceResponseHandler<Void> handler = new ServiceResponseHandler<Void>(onSuccess, onFailure);
		GitClient.unregisterGitRepository(handler, args);
		
		return d;
	}

}
