/*
 * Loads a project area's attributes from the work item service once and hands out a shared
 * Deferred for them. The static fetchAttributes goes through the single STORE instance, whose map
 * keeps one Deferred per project area id. The first call creates and stores that Deferred before
 * starting the request, so later calls get the same one even before the response arrives. The
 * service callbacks then resolve it with Attribute objects built from the returned DTOs, or reject
 * it with a JSError made from the error data.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;

public class WorkItemAttributesStore extends DojoObject{

	public static Deferred<Attribute[]> fetchAttributes(String projectAreaId, String projectAreaConfigrationStateId) {
		return STORE._fetchAttributes(projectAreaId, projectAreaConfigrationStateId);
		
	}
	private WorkItemAttributesStore() {
		
	}
	
	/**
	 * The key is the project area id alone, so a later call with a different configuration state
	 * id gets the Deferred from the first call; a rejected Deferred also stays in the map and is
	 * returned again.
	 */
	private JSMap<Deferred<Attribute[]>> _attributesPerProject= new JSMap<Deferred<Attribute[]>>();
	
	public Deferred<Attribute[]> _fetchAttributes(String projectAreaId, String projectAreaConfigrationStateId) {
		Deferred<Attribute[]> deferred= (Deferred<Attribute[]>) this._attributesPerProject.get(projectAreaId);
		if(deferred==null) {
			deferred= new Deferred<Attribute[]>();
			this._attributesPerProject.put(projectAreaId, deferred);
			_loadAttributes(projectAreaId, projectAreaConfigrationStateId, deferred);
		}
		return deferred;
	}
	private void _loadAttributes(String projectAreaId, String projectAreaConfigrationStateId, final Deferred<Attribute[]> deferred) {
		ServiceResponseHandler.IServiceResponseCallback<AttributeDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<AttributeDTO[]>() {
			@Override
			public void invoke(AttributeDTO[] result) {
				onAttributeDTOFetchSuccess(result, deferred);
			}
		};
		
 		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				onAttributesDTOFetchFailed(result, deferred);
			}
		};
		WorkItemClient.ParmsGetAttributes parameters = new WorkItemClient.ParmsGetAttributes();
		parameters.projectAreaItemId = projectAreaId;
		// The configuration state id is sent only when one is given; otherwise the parameter keeps
		// its default.
		if (projectAreaConfigrationStateId != null) {
			parameters.projectAreaConfigurationStateId = projectAreaConfigrationStateId;
		}
		WorkItemClient.getAttributes(new ServiceResponseHandler(onSuccess, onFailure), parameters);

	}
	

	
	
	protected void onAttributeDTOFetchSuccess(AttributeDTO[] result, Deferred<Attribute[]> deferred) {
			JSArray<Attribute> attributes=JSArray.create();

			// A null result resolves the Deferred with an empty array rather than failing.
			if(result!=null) {
				for(int i=0;i<result.length;i++) {
					attributes.push(new Attribute(result[i]));
				}
			}
			deferred.resolve((Attribute[]) attributes.toArray(), true);
	}
	
	protected void onAttributesDTOFetchFailed(TeamRepositoryExceptionData result, Deferred<Attribute[]> deferred) {
		deferred.reject(new JSError(result), true);
	}
	/**
	 * This is created during class initialisation, so it exists before fetchAttributes can run.
	 */
	private static WorkItemAttributesStore STORE= new WorkItemAttributesStore();

}
