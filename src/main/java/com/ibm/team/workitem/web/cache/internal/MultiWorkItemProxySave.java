/*
 * Saves several work item proxies in one batched request and reports the result once through one
 * of three callbacks. Each proxy builds its post arguments from a MultiSaveArgs whose own success
 * callback does nothing. Those arguments are kept in a map keyed by item id so the batch response
 * can be matched back to each proxy. If the report's severity is 2 or lower, every proxy is
 * updated from its returned DTO and onSuccess then runs. Otherwise onFailed gets the report, and a
 * service error reaches onError as an exception.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.MultiOperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

@SuppressWarnings("unused")
public class MultiWorkItemProxySave extends DojoObject {
	private MultiWorkItemProxySave() {
	}
	
	public static interface IMultiSaveSuccessCallback extends IJSFunction {
		public void invoke();
	}
	
	public static interface IMultiSaveFailedCallback extends IJSFunction {
		public void invoke(MultiOperationReportDTO errorReport);
	}
	
	public static interface IMultiSaveErrorCallback extends IJSFunction {
		public void invoke(Exception exception);
	}	
	

	public static void saveWorkItems(final JSArray<WorkItemProxy> toSave, final IMultiSaveSuccessCallback onSuccess, 
									 final IMultiSaveFailedCallback onFailed, final IMultiSaveErrorCallback onError){
		// Filled while mapping the proxies below and read back in the completion callback, so it
		// must be complete before the response arrives.
		final JSMap<WorkItemProxyClient.SaveArgs> saveArgMap = new JSMap<WorkItemProxyClient.SaveArgs>();
		
		WorkItemProxyClient.PostWorkItemAppArgs[] saveArgsN = dojo.map(toSave.toArray(),new dojo.Mapper<WorkItemProxy, WorkItemProxyClient.PostWorkItemAppArgs>(){

			@Override
			public WorkItemProxyClient.PostWorkItemAppArgs map(WorkItemProxy proxy, int index,
					WorkItemProxy[] array) {
				final WorkItemProxyClient.MultiSaveArgs saveArgs = new WorkItemProxyClient.MultiSaveArgs();
				saveArgs.onSuccess = new WorkItemProxyClient.ISaveSuccessCallback(){
					@Override
					public void invoke(Object resultParameters) {
						// completion is handled once for the whole batch
					}};
					
					// With applyDelta set, each proxy is asked to post a delta rather than a full
					// item.
					saveArgs.applyDelta = true;
					saveArgMap.put(proxy.getItemId(), saveArgs);
					
				// dojo.map keeps input order, so saveArgsN lines up with toSave.
				return proxy._getSaveAppArgs(saveArgs);
			}});
		ServiceResponseHandler.IServiceResponseCallback<MultiOperationReportDTO> multiSaveComplete = new ServiceResponseHandler.IServiceResponseCallback<MultiOperationReportDTO>(){

			@Override
			public void invoke(MultiOperationReportDTO result) {						
				// A severity of 2 or below counts as success; any higher value passes the whole
				// report to onFailed, and no proxy is updated.
				if(result.severity <= 2){
					// the save went through
					JSMap<WorkItemDTO> dtos = new JSMap<WorkItemDTO>();
					// The returned DTOs are indexed by item id, so each proxy finds its own
					// regardless of response order.
					for(WorkItemDTO workItemDTO: result.workItems){
						dtos.put(workItemDTO.itemId, workItemDTO);
					}

					for(WorkItemProxy proxy: toSave.toArray()){
						WorkItemDTO workItemDTO = dtos.get(proxy.getItemId());
						
						assert (workItemDTO != null);
						WorkItemProxyClient.SaveArgs saveArgs = saveArgMap.get(proxy.getItemId());
						assert (saveArgs != null);
						// Each proxy gets its new DTO with the same args it was saved with, then
						// drops its retained state.
						proxy._storeWorkItemCompleted(workItemDTO, saveArgs);
			            proxy.clearRetainedState(true);
					}
					onSuccess.invoke();

					
				}else{
					// failed
					onFailed.invoke(result);
				}
			}};
			
			// This handles the service error path, as opposed to a failure report, and converts
			// the error data into an exception.
			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> multiSaveFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				@Override
				public void invoke(TeamRepositoryExceptionData result) {
					onError.invoke(
							TeamRepositoryExceptionFactory.INSTANCE.createException(result));
				}};

		// Both handlers are built before the one batched post is sent.
		WorkItemClient.postWorkItemN(new ServiceResponseHandler<MultiOperationReportDTO>(multiSaveComplete, multiSaveFailure), saveArgsN);		
	}
}
