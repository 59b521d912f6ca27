/*
 * Loads and caches one WorkItemTypesModel per project area. The static fetchConfigurationData goes
 * through a single shared store, which returns the cached Deferred for the project area id or
 * creates one, stores it and starts a request for the four configuration data sets.
 * CallBackHandler parses the returned JSON into the matching configuration objects, builds the
 * model and resolves the Deferred, or rejects it with the server error.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

/**
 * The store responsible for retrieving the work item types, workflow,
 * workflow binding and providers configuration data of a project area.
 * 
 */
public class WorkItemTypesModelStore extends DojoObject {

	private static WorkItemTypesModelStore STORE = new WorkItemTypesModelStore();	

	/**
	 * The Deferred is stored before loading starts, so callers asking again while the request is
	 * pending get the same Deferred; a rejected one stays in the map, so later calls see the same
	 * failure.
	 */
	private JSMap<Deferred<WorkItemTypesModel>> _typesModelPerProjectArea = new JSMap<Deferred<WorkItemTypesModel>>();
	
	public static Deferred<WorkItemTypesModel> fetchConfigurationData(ProcessInfo processInfo) {
		return STORE._fetchConfigurationData(processInfo);
	}
	
	private WorkItemTypesModelStore() {
		
	}
	
	public Deferred<WorkItemTypesModel> _fetchConfigurationData(ProcessInfo processInfo) {
		
		Deferred<WorkItemTypesModel> deferred = _typesModelPerProjectArea.get(processInfo.getProjectAreaId());
		if (deferred == null) {
			deferred = new Deferred<WorkItemTypesModel>();
			_typesModelPerProjectArea.put(processInfo.getProjectAreaId(), deferred);
			
			_loadConfigurationData(processInfo, deferred);
		}
		
		return deferred;		
	}

	private void _loadConfigurationData(ProcessInfo processInfo, Deferred<WorkItemTypesModel> deferred) {
		
		CallBackHandler callback = new CallBackHandler(deferred, processInfo.getProjectAreaId());

		// Requests exactly the four configuration ids the success handler knows how to parse.
		String[] configurationIds = (String[]) JSArrays.create();
		JSArrays.push(configurationIds, "com.ibm.team.workitem.configuration.workItemTypes", //$NON-NLS-1$
				new String[] { "com.ibm.team.workitem.configuration.workflow", "com.ibm.team.workitem.configuration.workflowBinding", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.team.workitem.configuration.providers" }); //$NON-NLS-1$
		// The handler methods are passed by name, so they must keep the names _onReceivingSuccess
		// and _onReceivingError.
		processInfo.getConfigurationDataList(configurationIds, callback, "_onReceivingSuccess", "_onReceivingError"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	private static class CallBackHandler extends DojoObject {
		
		Deferred<WorkItemTypesModel> _deferred = null;
		String _projectAreaId = null;

		public CallBackHandler(Deferred<WorkItemTypesModel> deferred, String projectAreaId) {
			_deferred = deferred;
			_projectAreaId = projectAreaId;
		}

		/**
		 * Each entry is matched by configuration id and its JSON content parsed into the
		 * corresponding type; unknown ids are ignored, and a set missing from the result leaves
		 * its parameter field null, which the model's initializers check for.
		 */
		protected void _onReceivingSuccess(final ProcessInfo.ConfigurationData[] result) {
			
			WorkItemTypesModel.WorkItemTypesModelParam param = new WorkItemTypesModel.WorkItemTypesModelParam();
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					if (result[i].configurationDataId.equals("com.ibm.team.workitem.configuration.workItemTypes")) { //$NON-NLS-1$
						param.workItemTypesConfiguration = (WorkItemTypesConfiguration) dojo.fromJson(result[i].configurationDataContent);
					} else if (result[i].configurationDataId.equals("com.ibm.team.workitem.configuration.workflow")) { //$NON-NLS-1$
						param.workflowConfiguration = (WorkflowConfiguration) dojo.fromJson(result[i].configurationDataContent);
					} else if (result[i].configurationDataId.equals("com.ibm.team.workitem.configuration.workflowBinding")) { //$NON-NLS-1$
						param.workflowBindingConfiguration = (WorkflowBindingConfiguration) dojo.fromJson(result[i].configurationDataContent);
					} else if (result[i].configurationDataId.equals("com.ibm.team.workitem.configuration.providers")) { //$NON-NLS-1$
						param.providersConfiguration = (ProvidersConfiguration) dojo.fromJson(result[i].configurationDataContent);
					}
				}
			}
			
			// The project area id comes from the request, not the result, and the model needs it
			// for icon URLs and the attribute fetch.
			param.projectAreaId = _projectAreaId;
			
			WorkItemTypesModel typesModel = new WorkItemTypesModel(param);

			_deferred.resolve(typesModel, true);
		}
		
		protected void _onReceivingError(final TeamRepositoryExceptionData result) {
			_deferred.reject(new JSError(result), true);
		}
	}
}
