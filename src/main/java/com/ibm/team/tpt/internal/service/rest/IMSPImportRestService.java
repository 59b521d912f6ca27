/*
 * Declares the modelled REST service for MSP project import, built on ITeamModelledRestService.
 * Each request method takes one IParameterWrapper class nested here, and JSON_FIELDS supplies the
 * key names for JSON payloads. Import progress is held as ImportProgressMonitor values in a
 * distributed map keyed by a String job id, which the put and update methods write to.
 */
package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;
import com.ibm.team.tpt.internal.service.mspimport.ImportProgressMonitor;

/**
 * Modeled rest service API for MSP project Import.
 * 
 */
public interface IMSPImportRestService extends ITeamModelledRestService {
	
	/**
	 * Holds only String constants used as JSON key names; like every class nested in an interface
	 * it is implicitly public and static.
	 */
	final class JSON_FIELDS {
		public static final String PLAN_ID = "planId";
		public static final String PLAN_ID_IN_XML = "planIdInXML";
		public static final String PROJECT_AREA_NAME = "projectAreaName";
		
		public static final String MSP_MAPPED_SUMMARY_TASK = "mspMappedSummaryTask";
		public static final String MSP_MAPPED_TASK = "mspMappedTask";
		public static final String MSP_CREATE_NEW_TASKS_ONLY = "mspCreateNewTasksOnly";
		public static final String MSP_RESOLVE_COMPLETED_TASKS = "mspResolveCompletedTasks";
		/**
		 * The done-state keys come in a summary-task and task pair, matching the two work item
		 * type ids in DoneStatesForWorkItemTypeParams.
		 */
		public static final String MSP_SUMMARY_TASK_MAPPED_DONE_STATE_ID = "mspSummaryTaskMappedDoneStateId";
		public static final String MSP_TASK_MAPPED_DONE_STATE_ID = "mspTaskMappedDoneStateId";
		public static final String MSP_MAPPED_USERS = "mspMappedUsers";
		public static final String MSP_DATE_RANGE = "mspDateRange";
		public static final String EXT_RESOURCES = "externalResources";
		
		public static final String NAME = "name";
		
		public static final String IMPORT_REQUEST_ITEM_ID = "importRequestItemId";
	}
	
	/**
	 * Query wrapper class
	 */
	final class ImportParams implements IParameterWrapper {
		
		/**
		 * JSON value passed in the POST body.
		 */
		public String jsonValue;
		
		/**
		 * A String, the same type as the keys of the map returned by getTasksMap.
		 */
		public String jobId;
	}

	/**
	 * Query wrapper class
	 */
	final class ExtractXMLDataForImportParams implements IParameterWrapper {

		/**
		 * item id of the entry
		 */
		public String importRequestItemId;		
	}
	
	final class GetContributorsParams implements IParameterWrapper {
		
		public String jsonValue;
		
		/**
		 * A boxed Integer, so a request may leave it null.
		 */
		public Integer pageSize;
	}
	
	final class DoneStatesForWorkItemTypeParams implements IParameterWrapper {
		
		public String workItemTypeIdSummaryTask;
		
		public String workItemTypeIdTask;
		
		public String projectAreaId;
	}
	
	
	/**
	 * postMSPImport and getImportProgress take the same ImportParams wrapper, so both can carry
	 * jsonValue and jobId.
	 */
	ImportResultDTO postMSPImport(ImportParams params) throws TeamRepositoryException;
	
	ImportProgressDTO getImportProgress(ImportParams params) throws TeamRepositoryException;

	/**
	 * Maps a String job id to its ImportProgressMonitor.
	 */
	IDistributedOperationService.IDistributedMap<String, ImportProgressMonitor> getTasksMap();

	void putProgressMonitorInTasksMap(String jobId, ImportProgressMonitor monitor)
			throws TeamRepositoryException;

	/**
	 * Takes the same job id and monitor pair as putProgressMonitorInTasksMap.
	 */
	void updateTasksMap(String jobId, ImportProgressMonitor monitor)
			throws TeamRepositoryException;

	DoneStatesForWorkItemTypeResultDTO getDoneStatesForWorkItemType(DoneStatesForWorkItemTypeParams params)
			throws TeamRepositoryException;  
	
	XMLDataMappingDTO getXMLDataForImport(ExtractXMLDataForImportParams params) throws TeamRepositoryException;

	ContributorResultDTO getContributors(GetContributorsParams params) throws TeamRepositoryException;

	/**
	 * Takes no parameters, so the items it selects are decided inside the implementation.
	 */
	void deleteStaleImportRequestItems() throws TeamRepositoryException;
}
