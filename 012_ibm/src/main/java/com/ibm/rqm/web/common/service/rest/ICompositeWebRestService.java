package com.ibm.rqm.web.common.service.rest;

import com.ibm.rqm.web.common.web.rest.dto.BrowseInitDTO;
import com.ibm.rqm.web.common.web.rest.dto.GetArtifactDTO;
import com.ibm.rqm.web.common.web.rest.dto.OpenCreateDTO;
import com.ibm.rqm.web.common.web.rest.dto.PostExecutionStepDTO;
import com.ibm.rqm.web.common.web.rest.dto.PrepareExecutionDTO;
import com.ibm.rqm.web.common.web.rest.dto.StartExecutionDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * This REST service is to provide various dojo rich client REST APIs
 * that combine other RQM / JTS REST services functionality.
 */
public interface ICompositeWebRestService extends ITeamModelledRestService
{
	public static final String TYPE_TESTPLAN             = "TestPlan";
	public static final String TYPE_TESTCASE             = "TestCase";
	public static final String TYPE_TESTSUITE            = "TestSuite";
	public static final String TYPE_TESTSCRIPT           = "TestScript";
	public static final String TYPE_TESTDATA             = "TestData";
	public static final String TYPE_KEYWORD           = "Keyword";
	/**
	 * The values below differ from the shortened constant names. For example, TYPE_TCER holds
	 * "TestcaseExecutionRecord" and TYPE_TCRESULT holds "ExecutionResult". Compare against the
	 * string value, not the constant name.
	 */
	public static final String TYPE_TCER                 = "TestcaseExecutionRecord";
	public static final String TYPE_TSER                 = "TestSuiteExecutionRecord";
	public static final String TYPE_TCRESULT             = "ExecutionResult";
	public static final String TYPE_TSRESULT             = "ExecutionResultGroup";
	public static final String TYPE_EXESCHEDULE          = "ExecutionSchedule";
	public static final String TYPE_EXECONSOLE           = "ExecutionConsole";
	public static final String TYPE_ADAPTERCONSOLE       = "AdapterConsole";
	public static final String TYPE_SCHEDULEDJOB         = "ScheduledJobs";
	public static final String TYPE_BUILDRECORD          = "BuildRecord";
	public static final String TYPE_BUILDDEFINITION      = "BuildDefinition";

	/**
	 * Returns browse-init data.
	 * This service is to retrieve most attributes
	 * which needs to be passed to many REST service calls later on.
	 * Intended to be used for the web UI data browsing drop-down/list on the side.
	 * 
	 * In the format of:
	 * RestServiceInfo(CommonDTO.GET_BROWSE_INIT, ICompositeWebRestService.class, "getBrowseInitData"),
	 */
	final class ParamsGetBrowseInitInfo implements IParameterWrapper
	{
		public String processArea;
		public String artifactType;
		public String providerTypeId;  // optional; use null to skip it

		/**
		 * Archived items are excluded unless the caller sets this to true.
		 */
		public boolean includeArchived = false;
	}

	BrowseInitDTO getBrowseInitData (ParamsGetBrowseInitInfo params) throws TeamRepositoryException;

	/**
	 * REST service that is based on the incoming URI with servlet path including the
	 * artifact xxx id.  The artifact id is used by the swizzle service to get initial info 
	 * to load the artifact without inputting other parameters.
	 * <p>
	 * Returns open-create data.
	 * This service is to retrieve attributes including
	 * the target openApp info used to retrieve the actual open-create data
	 * for the specific artifact.
	 * Intended to be used for the web client handling of swizzle.do even handler
	 * when swizzle URL is specified for the REST service.
	 * 
	 * In the format of:
	 * RestServiceInfo(CommonDTO.GET_OPEN_CREATE_INFO, ICompositeWebRestService.class, "getOpenCreateData"),
	 */
	final class ParamsGetOpenCreateInfo implements IParameterWrapper
	{
		public String processArea;
		public String artifactType;
		public String providerTypeId;  // optional; use null to skip it
		/**
		 * Archived items are excluded by default, and the refresh and new flags start out false.
		 */
		public boolean includeArchived = false;

		/**
		 * Integer rather than int, so this can be left null.
		 */
		public Integer id;    /* the unique internal ID of the artifact item, suffix of the artifact type */
		public boolean isRefresh = false;
		public boolean isNew = false;
	}

	OpenCreateDTO getOpenCreateData (ParamsGetOpenCreateInfo params) throws TeamRepositoryException;

	final class ParamsGetArtifact implements IParameterWrapper
	{
		public String processArea;
		public String artifactType;
		public String itemId; // binary representation
		/**
		 * This is a primitive int, so a request without an id arrives as 0 rather than null. The
		 * open-create parameters use a nullable Integer id instead.
		 */
		public int id;
		public String revision;
		/**
		 * Step details are included by default and are skipped only when this is set to true.
		 */
		public boolean skipStepDetails = false;
	}

	GetArtifactDTO getArtifact (ParamsGetArtifact params) throws TeamRepositoryException;

	final class ParamsPostPrepareExecution implements IParameterWrapper
	{
		public String versionableItemId; // binary representation
		/**
		 * These are primitive booleans, so any flag the caller does not set arrives as false.
		 */
		public boolean includeArchived;
		public String ewiItemId; // binary representation
		public boolean resolveResults;
		public String processArea;
		public String projectAreaItemId;    // binary representation
		public boolean resolveTestPlanSections;
	}

	PrepareExecutionDTO postPrepareExecution (ParamsPostPrepareExecution params) throws TeamRepositoryException;

	final class ParamsPostStartExecution implements IParameterWrapper
	{
		public boolean resolveVariables;
		public String variableJson;
		public String appendVariableMap;
		public String projectAreaItemId;  // binary
		/**
		 * These two item IDs are typed UUID, while the other item IDs in this class are Strings.
		 */
		public UUID ewiItemId;            // binary
		public UUID scriptItemId;         // binary
		/**
		 * This is a separate field from scriptItemId above, because Java field names are
		 * case-sensitive. This one holds the ID as a String, while the other holds it as a UUID.
		 */
		public String scriptItemid;       // binary
		public boolean resolveStepRequirements;
		public String adapterItemId;      // binary
		public String buildRecordItemId;  // binary
		public String channelId;
		public String resultItemId;  // binary
	}

	StartExecutionDTO postStartExecution (ParamsPostStartExecution params) throws TeamRepositoryException;

	final class ParamsPostExecutionStep implements IParameterWrapper
	{
		public String executionResult;
		public String projectArea;
		public String resultElementStateTypeId;
		public String owner;
		public String machine;
		/**
		 * These are wrapper and array types, so any of them may be null when the caller leaves
		 * them out.
		 */
		public Integer[] defectIds;
		public String resultState;
		public String ewiItemId;
		public String resultStateId;
		public Integer stepIndex;
		public String stepItemId;
		public String expectedResult;
		public String comment;
		public String[] addStepAttachmentItemIds;
		public String[] removeStepAttachmentItemIds;
		public String requestId;
		public String stateId;
		public String actualResult;
		public Integer iterations;
		public Integer progress;
		public String description;
		public String compare;
	}

	PostExecutionStepDTO postExecutionStep (ParamsPostExecutionStep params) throws TeamRepositoryException;

}
