/*
 * Starts two asynchronous lookups at once, one for the current contributor and one for a project
 * area, and joins them into a single promise. The project area is found by item id when one is
 * given and otherwise by name. Each lookup wraps a callback-style ServiceResponseHandler call in a
 * Deferred that is resolved on success. On failure, the shared _onFailure factory rejects it with
 * a JSError built from the server message. The fetched contributor is also published as a global
 * dojo object, and the project area is set into the application context once it arrives.
 */
package com.ibm.team.calm.foundation.web.internal.calmdialogs;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.calm.foundation.web.client.ContributorClient;
import com.ibm.team.calm.foundation.web.client.ContributorClient.Contributor;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsGetAllProjectAreas;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsUUID;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProjectAreaDTO;

/**
 * The CalmDialogContext is used to initialize the project area and the current
 * contributor for the dialogs.
 */
public class CalmDialogContext extends DojoObject {
	/**
	 * Both requests are sent before either finishes. projectName is consulted only when
	 * projectItemId is null, so a non-null id wins even if a name is also passed.
	 */
	public static Promise<Object[]> initialize(String projectItemId, String projectName) {
		Promise<Contributor> contributorDeferred = _initContributor();
		Promise<ProjectAreaDTO> projectAreaDeferred;
		if (projectItemId != null) {
			projectAreaDeferred = _initProjectAreaId(projectItemId);
		} else {
			projectAreaDeferred = _initProjectAreaName(projectName);
		}
		// set context AFTER ProjectArea has been initialized
		projectAreaDeferred.then(new Promise.IDeferredHandler<ProjectAreaDTO>() {
			@Override
			public ProjectAreaDTO handle(ProjectAreaDTO projectArea) {
				// The handler returns the area unchanged. The chain made by then is not kept,
				// because the joined promise below listens to projectAreaDeferred itself.
				context.set(projectArea);
				return projectArea;
			}
		});

		// Array order fixes the result positions: index 0 holds the project area and index 1 the
		// contributor. The joined promise rejects if either lookup is rejected.
		return Promise.all(new Promise[] { projectAreaDeferred, contributorDeferred });
	}

	/**
	 * fetch user profile
	 */
	private static Deferred<Contributor> _initContributor() {
		// init contributor
		final Deferred<Contributor> result = new Deferred<Contributor>();
		ServiceResponseHandler.IServiceResponseCallback<Contributor> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Contributor>() {
			public void invoke(Contributor contributor) {
				// publish the authenticated contributor globally
				dojo.setObject(
						"com.ibm.team.repository.web.client.internal.AUTHENTICATED_CONTRIBUTOR",
						contributor);
				// Resolved only after the global is set, so any handler chained on this promise
				// finds the contributor already published.
				result.resolve(contributor);
			}
		};
		// Server errors reach the same Deferred through _onFailure and become a rejection instead
		// of a resolved value.
		ServiceResponseHandler<Contributor> handler = new ServiceResponseHandler<Contributor>(onSuccess, _onFailure(result));
		ContributorClient.getCurrentContributor(handler);
		return result;

	}

	/**
	 * use project id to identify content project
	 * 
	 * @param uuid
	 *            the item id of the project area
	 */
	private static Promise<ProjectAreaDTO> _initProjectAreaId(String uuid) {
		// Turns the callback-based getProjectAreaByUUID call into a promise that is resolved with
		// the returned DTO.
		final Deferred<ProjectAreaDTO> result = new Deferred<ProjectAreaDTO>();
		ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO>() {
			public void invoke(ProjectAreaDTO project) {
				result.resolve(project);
			}
		};

		ParmsUUID params = new ParmsUUID();
		params.uuid = uuid;

		ServiceResponseHandler<ProjectAreaDTO> handler = new ServiceResponseHandler<ProjectAreaDTO>(
				onSuccess, _onFailure(result));

		ProcessClient.getProjectAreaByUUID(handler, params);

		return result;
	}

	/**
	 * if project id is not available, use project name to identify content
	 * project
	 * 
	 * @param projectAreaName
	 *            the name of the project area
	 */
	private static Promise<ProjectAreaDTO> _initProjectAreaName(
			String projectAreaName) {
		final Deferred<ProjectAreaDTO> result = new Deferred<ProjectAreaDTO>();
		ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]>() {
			public void invoke(ProjectAreaDTO[] projects) {
				// Only the first element of the returned list is used. When the server returns
				// more than one area, every entry after index 0 is ignored.
				result.resolve(projects[0]);
			}
		};

		ParmsGetAllProjectAreas params = new ParmsGetAllProjectAreas();
		params.nameFilter = projectAreaName;

		ServiceResponseHandler<ProjectAreaDTO[]> handler = new ServiceResponseHandler<ProjectAreaDTO[]>(
				onSuccess, _onFailure(result));

		ProcessClient.getAllProjectAreas(handler, params);

		return result;
	}

	/**
	 * Builds a failure callback bound to one Deferred. The wildcard type lets this one factory
	 * serve both the contributor lookup and the project area lookups.
	 */
	private static ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure(
			final Deferred<?> result) {
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData exceptionData) {
				// Only the server's message text is carried into the JSError, and the other fields
				// of exceptionData are dropped.
				result.reject(new JSError(exceptionData.message));
			}
		};
		return onFailure;
	}
}
