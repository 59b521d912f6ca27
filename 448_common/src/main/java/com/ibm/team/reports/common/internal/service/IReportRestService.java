/*
 * Declares the contract of a remote service over report, query and folder descriptors, report
 * rendering, parameter values, and data-warehouse snapshots and ETL jobs. Each method takes either
 * no argument or exactly one nested wrapper whose public fields carry its inputs. A caller builds
 * the wrapper, sets its fields and passes it to the matching method. Several wrappers serve more
 * than one method, such as a get and a post variant or a call and its OnNode counterpart, so a
 * field added to one wrapper reaches all of those methods. Results come back as DTO arrays, single
 * DTOs, strings or booleans, and every method except getParameterValueLabels declares
 * TeamRepositoryException.
 */
package com.ibm.team.reports.common.internal.service;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;
import com.ibm.team.process.internal.common.rest.ProcessAreaDTO;
import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Nested types in an interface are implicitly public and static, so every wrapper below is
 * reachable as IReportRestService.ParamsX by callers and implementations alike.
 */
public interface IReportRestService extends ITeamModelledRestService {
	
	/**
	 * Used only by getQueryDescriptors; it carries folderUUID alongside the owner and project-area
	 * UUIDs, and filter is a free string whose matching rule lies with the implementation.
	 */
	static final class ParamsGetQueryDescriptors implements IParameterWrapper {
		public String ownerUUID;
		public String projectAreaUUID;
		public String folderUUID;
		/**
		 * An int field defaults to 0, so a caller who never sets flags sends 0 rather than an
		 * absent value; this type gives the bits no meaning.
		 */
		public int flags;
		/**
		 * The explicit false matches Java's default for a boolean field, so leaving it unset and
		 * setting it to false produce the same request.
		 */
		public boolean sortByName = false;
		public String filter;
	}
	
	/**
	 * Used only by getReportDescriptors; same shape as ParamsGetQueryDescriptors without
	 * folderUUID and with a parameters array added.
	 */
	static final class ParamsGetReportDescriptors implements IParameterWrapper {
		public String ownerUUID;
		public String projectAreaUUID;
		public int flags;
		/**
		 * Unlike the render wrappers there is no companion value array here; how these entries are
		 * read is left to the implementation.
		 */
		public String [] parameters;
		public boolean sortByName = false;
		public String filter;
	}

	/**
	 * Carries project area, report and query UUIDs together; getReportDescriptor is the only
	 * method that takes it.
	 */
	static final class ParamsGetReportDescriptor implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
		public String queryUUID;
	}

	static final class ParamsGetQueryDescriptor implements IParameterWrapper {
		public String queryUUID;
	}

	/**
	 * Used only by getRootFolderDescriptors; getSystemRootFolderDescriptors takes no wrapper at
	 * all, so it receives no owner, project area or flags.
	 */
	static final class ParamsGetRootFolderDescriptors implements IParameterWrapper {
		public String ownerUUID;
		public String projectAreaUUID;
		public int flags;
	}
	
	/**
	 * Adds parentUUID and currentUser to the owner, project-area and flags fields of
	 * ParamsGetRootFolderDescriptors; both booleans read as false when unset.
	 */
	static final class ParamsGetFolderDescriptors implements IParameterWrapper {
		public String ownerUUID;
		public String projectAreaUUID;
		public String parentUUID;
		public int flags;
		public boolean sortByName = false;
		public boolean currentUser = false;
	}
	
	static final class ParamsGetFolderDescriptor implements IParameterWrapper {
		public String folderUUID;
	}

	/**
	 * Used only by getParameters, which returns IReportBaseParameter[]; all three UUIDs are plain
	 * Strings that may be left null, and nothing here requires any one of them.
	 */
	static final class ParamsGetParameters implements IParameterWrapper {
		public String projectAreaUUID;
		public String queryUUID;
		public String reportUUID;
	}
	
	/**
	 * The only wrapper consumed by getParameterValueLabels, which declares no checked exception,
	 * so a TeamRepositoryException cannot propagate from that call; only unchecked exceptions can.
	 */
	static final class ParamsGetParameterValueLabels implements IParameterWrapper {
		public String [] values;
	}
	
	/**
	 * Shared by getRenderedReport and postRenderReport, so both receive the same field set and
	 * both return a String.
	 */
	static final class ParamsGetRenderedReport implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
		public String queryUUID;
		/**
		 * Parameter names and values travel as two separate arrays rather than a map; nothing in
		 * this type ties them together or checks their lengths, so any pairing by position rests
		 * on the code that reads them.
		 */
		public String [] parameterName;
		public String [] parameterValue;
		public boolean showArchived;
		/**
		 * Primitive booleans cannot be null, so showArchived, getCached and rcpCall each arrive as
		 * false when a caller does not set them.
		 */
		public boolean getCached;
		public String urlPrefix;
		public String serverURL;
		/**
		 * requestId and reportUUID exist only on this wrapper; ParamsGetRenderedQuery otherwise
		 * has the same fields.
		 */
		public String requestId;
		public boolean rcpCall;
	}
	
	/**
	 * Shared by getRenderedQuery and postRenderQuery, both returning a String.
	 */
	static final class ParamsGetRenderedQuery implements IParameterWrapper {
		public String projectAreaUUID;
		public String queryUUID;
		public String [] parameterName;
		public String [] parameterValue;
		public boolean showArchived;
		public boolean getCached;
		public String urlPrefix;
		public String serverURL;
		public boolean rcpCall;
	}
	
	/**
	 * Locates the report by bundle and path strings instead of UUIDs and has no projectAreaUUID,
	 * getCached or rcpCall field; shared by getRenderedReportFromBundle and
	 * postRenderReportFromBundle.
	 */
	static final class ParamsGetRenderedReportFromBundle implements IParameterWrapper {
		public String bundle;
		public String path;
		public String [] parameterName;
		public String [] parameterValue;
		public boolean showArchived;
		public String urlPrefix;
		public String serverURL;
	}
	
	/**
	 * Shared by getParameterValues and postComputeParameterValues, both returning
	 * IReportParameterValues; parameter names the single parameter the request is about.
	 */
	static final class ParamsGetParameterValues implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
		public String queryUUID;
		public String parameter;
		public boolean showArchived;
		public String filter;
		/**
		 * Existing parameter names and values again come as two separate arrays with no length
		 * check in this type.
		 */
		public String [] existingParameterNames;
		public String [] existingParameterValues;
	}
	
	/**
	 * Used only by getParameterGroupValues; a group is named by groupName within the given project
	 * area, report and query.
	 */
	static final class ParamsGetParameterGroupValues implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
		public String queryUUID;
		public String groupName;
		public boolean showArchived;
	}

	/**
	 * One snapshot name shared by getSnapshotDescriptor, postPingRemoteSnapshot and
	 * postCreateSnapshotSchema.
	 */
	static final class ParamsSnapshotName implements IParameterWrapper {
		public String snapshotName;
	}
	
	/**
	 * Used only by postUpdateSnapshotData; delta and overrideDisabled read as false when not set.
	 */
	static final class ParamsUpdateSnapshot implements IParameterWrapper {
		public String snapshotName;
		public boolean delta;
		public boolean overrideDisabled;
	}
	
	/**
	 * precedence is a String, not a number, so any parsing or ordering happens in the
	 * implementation of postUpdateSnapshotsDataByPrecedence.
	 */
	static final class ParamsSnapshotPrecedence implements IParameterWrapper {
		public String precedence;
	}
	
	/**
	 * Used only by getRegisteredFriendsForApplicationType, which returns a String array.
	 */
	static final class ParamsApplicationType implements IParameterWrapper {
		public String type;
	}

	/**
	 * recordCount is a primitive long, so an unset count arrives as 0 rather than null; the same
	 * holds for the export and import wrappers below.
	 */
	static final class ParamsExportAllSnapshotData implements IParameterWrapper {
		public String filePath;
		public long recordCount;
	}
	
	/**
	 * Adds snapshotName to the fields of ParamsExportAllSnapshotData, naming the snapshot for
	 * postExportSnapshotData.
	 */
	static final class ParamsExportSnapshotData implements IParameterWrapper {
		public String snapshotName;
		public String filePath;
		public long recordCount;
	}
	
	/**
	 * Same fields as ParamsExportAllSnapshotData; consumed by postImportSnapshotData.
	 */
	static final class ParamsImportSnapshotData implements IParameterWrapper {
		public String filePath;
		public long recordCount;
	}
	
	/**
	 * Used only by postSaveQueryDescriptor, which returns a String; query, report, folder and
	 * project-area UUIDs all travel together with the query's parameters as two arrays.
	 */
	static final class ParamsSaveQueryDescriptor implements IParameterWrapper {
		public String queryUUID;
		public String name;
		public String description;
		public String projectAreaUUID;
		public String reportUUID;
		public String folderUUID;
		public String [] parameterName;
		public String [] parameterValue;
		/**
		 * These four booleans default to false; sharedIfNullFolder also appears on the move and
		 * copy wrappers, each of which pairs it with a folderUUID.
		 */
		public boolean sharedIfNullFolder;
		public boolean keepInTempStorage;
		public boolean ignoreParameters;
		public boolean makeRoot;
	}
	
	/**
	 * Used only by postSaveMissingReportDescriptors; ParamsGetMissingSharedReportDescriptors
	 * carries the same processAreaUUID and sourceProjectAreaUUID pair without reportIds.
	 */
	static final class ParamsSaveMissingReportDescriptors implements IParameterWrapper {
		public String [] reportIds;
		public String processAreaUUID;
		public String sourceProjectAreaUUID;
	}
	
	/**
	 * Used only by postSaveReportDescriptor, which returns a String; besides identity and sharing
	 * fields it describes one design file and a set of resources through parallel-named arrays.
	 */
	static final class ParamsSaveReportDescriptor implements IParameterWrapper {
		public String reportUUID;
		public String reportId;
		public String name;
		public String description;
		public String projectAreaUUID;
		public boolean shared;
		public boolean supportsDataCaching;
		public String processAreaUUID;
		public String designLocation;
		/**
		 * Boxed Long, unlike the primitive recordCount fields elsewhere, so designSize and
		 * designChecksum can be null when unset.
		 */
		public Long designSize;
		public String designContentType;
		public Long designChecksum;
		public String designFileExtension;
		/**
		 * This type does not check that resources, resourcesLocation, resourcesSize,
		 * resourcesContentType and resourcesChecksum have equal lengths, and the Long[] arrays may
		 * hold null entries.
		 */
		public String[] resources;
		public String[] oldResources;		
		public String[] resourcesLocation;	
		public Long[] resourcesSize;		
		public String[] resourcesContentType;		
		public Long[] resourcesChecksum;			
	}
	
	static final class ParamsDeleteFolderDescriptor implements IParameterWrapper {
		public String folderUUID;
	}
	
	static final class ParamsDeleteReportDescriptor implements IParameterWrapper {
		public String reportUUID;
	}
	
	/**
	 * Used only by postDeleteQueryDescriptor; onlyIfInTempStorage reads as false when not set.
	 */
	static final class ParamsDeleteQueryDescriptor implements IParameterWrapper {
		public String queryUUID;
		public boolean onlyIfInTempStorage;
	}
	
	static final class ParamsRenameQueryDescriptor implements IParameterWrapper {
		public String queryUUID;
		public String name;
	}
	
	static final class ParamsRenameFolderDescriptor implements IParameterWrapper {
		public String folderUUID;
		public String name;
	}

	/**
	 * Single-report form for postResetReportDescriptor; ParamsResetReportDescriptors carries the
	 * same project area with a reportUUIDs array for postResetReportDescriptors.
	 */
	static final class ParamsResetReportDescriptor implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
	}

	static final class ParamsSetDefaultReportDescriptor implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportUUID;
	}
	
	/**
	 * Used only by postSaveFolderDescriptor, which returns a String; shared and makeRoot read as
	 * false when unset.
	 */
	static final class ParamsSaveFolderDescriptor implements IParameterWrapper {
		public String folderUUID;
		public String name;
		public String description;
		public String parentUUID;
		public boolean shared;
		public String processAreaUUID;
		public boolean makeRoot;
	}
	
	/**
	 * getDefaultQueryDescriptor receives contributorUUID with projectAreaUUID, while
	 * postSetDefaultQueryDescriptor takes only a queryUUID through
	 * ParamsSetDefaultQueryDescriptor.
	 */
	static final class ParamsGetDefaultQueryDescriptor implements IParameterWrapper {
		public String contributorUUID;
		public String projectAreaUUID;
	}
	
	static final class ParamsGetDefaultReportDescriptor implements IParameterWrapper {
		public String projectAreaUUID;
	}
	
	static final class ParamsSetDefaultQueryDescriptor implements IParameterWrapper {
		public String queryUUID;
	}
	
	/**
	 * The report is named here by reportId, not reportUUID; getDoesReportDescriptorExist returns a
	 * boolean.
	 */
	static final class ParamsDoesReportDescriptorExist implements IParameterWrapper {
		public String projectAreaUUID;
		public String reportId;
	}
	
	/**
	 * Also keyed by reportId; getContainingProjectAreaItemIds returns a String array.
	 */
	static final class ParamsGetProjectAreaItemIds implements IParameterWrapper {
		public String reportId;
	}
	
	/**
	 * Used only by postSaveQueryParameters, which returns a String; names and values again arrive
	 * in two separate arrays.
	 */
	static final class ParamsSaveQueryParameters implements IParameterWrapper {
		public String queryUUID;
		public String reportUUID;
		public String [] parameterName;
		public String [] parameterValue;
	}
	
	static final class ParamsGetProcessAreaByUUID implements IParameterWrapper {
		public String uuid;
	}

	static final class ParamsGetMissingSharedReportDescriptors implements IParameterWrapper {
		public String processAreaUUID;
		public String sourceProjectAreaUUID;
	}

	/**
	 * Shared by getSnapshotDescriptors and getSnapshotDescriptorsOnNode; flags reads as 0 when
	 * unset.
	 */
	static final class ParamsGetSnapshotDescriptors implements IParameterWrapper {
		public int flags;
	}

	/**
	 * size is a primitive int, so an unset value arrives as 0; used only by getEtlJobHistory.
	 */
	static final class ParamsEtlJobHistorySize implements IParameterWrapper {
		public int size;
	}

	/**
	 * Used only by postUpdateSomeSnapshotData; as with the other flags fields, an unset value is
	 * 0.
	 */
	static final class ParamsUpdateSomeSnapshots implements IParameterWrapper {
		public int flags;
	}

	/**
	 * url is a plain String passed to getRepoRootIdForTarget, which returns a String.
	 */
	static final class ParamsGetRepoRootIdForTarget implements IParameterWrapper {
		public String url;
	}
	
	/**
	 * Each batch wrapper from here on carries an array of UUIDs; the move and copy ones add a
	 * single folderUUID and a sharedIfNullFolder that defaults to false.
	 */
	static final class ParamsPostDeleteQueryDescriptors implements IParameterWrapper {
		public String[] queryUUIDs;
	}
	
	static final class ParamsPostMoveQueryDescriptors implements IParameterWrapper {
		public String[] queryUUIDs;
		public String folderUUID;
		public boolean sharedIfNullFolder;
	}
	
	static final class ParamsPostCopyQueryDescriptors implements IParameterWrapper {
		public String[] queryUUIDs;
		public String folderUUID;
		public boolean sharedIfNullFolder;
	}

	/**
	 * Folder batch wrappers mirror the query ones, with folderUUIDs as an array kept separate from
	 * the single folderUUID field.
	 */
	static final class ParamsPostDeleteFolderDescriptors implements IParameterWrapper {
		public String[] folderUUIDs;
	}

	static final class ParamsPostMoveFolderDescriptors implements IParameterWrapper {
		public String[] folderUUIDs;
		public String folderUUID;
		public boolean sharedIfNullFolder;
	}

	static final class ParamsPostCopyFolderDescriptors implements IParameterWrapper {
		public String[] folderUUIDs;
		public String folderUUID;
		public boolean sharedIfNullFolder;
	}

	static final class ParamsPostDeleteReportDescriptors implements IParameterWrapper {
		public String[] reportUUIDs;	
	}

	static final class ParamsResetReportDescriptors implements IParameterWrapper {
		public String projectAreaUUID;
		public String[] reportUUIDs;
	}
	
	/**
	 * Used only by getCustomParams, which returns a CustomParamsDTO.
	 */
	static final class ParamsGetCustomParams implements IParameterWrapper {
		public String reportUUID;
		public String projectAreaUUID;
		public String queryUUID;
	}

	/**
	 * jobUUID is shared by postCancelReportTask and postCancelReportTaskOnNode, both returning a
	 * boolean.
	 */
	static final class ParamsCancelReportTaskParams implements IParameterWrapper {
		public String jobUUID;
	}

	/**
	 * Shared by getRunningReportTasks and getRunningReportTasksOnNode; the requester is given as
	 * requestingUserId rather than a UUID field.
	 */
	static final class ParamsGetRunningReportTaskParams implements IParameterWrapper {
		public String projectAreaUUID;
		public String requestingUserId;
		
	}
	
	/**
	 * The no-argument getters through getCanSeeReports take no input, so any difference in their
	 * answers comes from state held by the implementation.
	 */
	boolean getCanDeployQuery() throws TeamRepositoryException;
	
	boolean getCanManageFolder() throws TeamRepositoryException;
	
	String getDataWarehouseProvider() throws TeamRepositoryException; 
	
	boolean getIsDataWarehouseJobsEnabled() throws TeamRepositoryException;
	
	boolean getIsReadOnlyModeEnabled() throws TeamRepositoryException;
	
	boolean getShowArchived() throws TeamRepositoryException; 
	
	String getXdcAuthType() throws TeamRepositoryException;
	
	boolean getCanSeeReports() throws TeamRepositoryException;

	
	
	/**
	 * Single-item lookups take a wrapper holding only identifying fields, while the list lookups
	 * below return arrays of the same DTO types.
	 */
	ReportQueryDescriptorDTO getQueryDescriptor(ParamsGetQueryDescriptor params) throws TeamRepositoryException;
	
	ReportQueryDescriptorDTO[] getQueryDescriptors(ParamsGetQueryDescriptors params) throws TeamRepositoryException;
	
	ReportDescriptorDTO[] getReportDescriptors(ParamsGetReportDescriptors params) throws TeamRepositoryException;
	
	ReportDescriptorDTO getReportDescriptor(ParamsGetReportDescriptor params) throws TeamRepositoryException;
	
	FolderDescriptorDTO[] getRootFolderDescriptors(ParamsGetRootFolderDescriptors params) throws TeamRepositoryException;
	
	FolderDescriptorDTO[] getSystemRootFolderDescriptors() throws TeamRepositoryException;
	
	FolderDescriptorDTO[] getFolderDescriptors(ParamsGetFolderDescriptors params) throws TeamRepositoryException;
	
	FolderDescriptorDTO getFolderDescriptor(ParamsGetFolderDescriptor params) throws TeamRepositoryException;
	
	ReportDescriptorDTO[] getMissingSharedReportDescriptors(ParamsGetMissingSharedReportDescriptors params) throws TeamRepositoryException;
	
	IReportBaseParameter[] getParameters(ParamsGetParameters params) throws TeamRepositoryException;
	
	/**
	 * getRenderedReport and postRenderReport take the same wrapper and both return a String, so
	 * moving a caller between them needs no change to how the wrapper is built.
	 */
	String getRenderedReport(ParamsGetRenderedReport params) throws TeamRepositoryException;
	
	CustomParamsDTO getCustomParams(ParamsGetCustomParams params) throws TeamRepositoryException;
	
	String postRenderReport(ParamsGetRenderedReport params) throws TeamRepositoryException;
	
	String getRenderedQuery(ParamsGetRenderedQuery params) throws TeamRepositoryException;
	
	String getRenderedReportFromBundle(ParamsGetRenderedReportFromBundle params) throws TeamRepositoryException;	
	
	IReportParameterValues getParameterValues(ParamsGetParameterValues params) throws TeamRepositoryException;
	
	IReportParameterGroupValues getParameterGroupValues(ParamsGetParameterGroupValues params) throws TeamRepositoryException;
	
	/**
	 * The only method without throws TeamRepositoryException; an implementation cannot throw that
	 * checked exception from it.
	 */
	String [] getParameterValueLabels(ParamsGetParameterValueLabels params);
	
	boolean getShouldHideLegacy() throws TeamRepositoryException;
	
	String [] getAllSnapshotNames() throws TeamRepositoryException;
	
	EtlJobDTO[] getEtlJobHistory(ParamsEtlJobHistorySize params) throws TeamRepositoryException;
	
	String [] getRegisteredFriendsForApplicationType(ParamsApplicationType params) throws TeamRepositoryException;
	
	ISnapshotDescriptor getSnapshotDescriptor(ParamsSnapshotName params) throws TeamRepositoryException;
	
	ReportQueryDescriptorDTO getDefaultQueryDescriptor(ParamsGetDefaultQueryDescriptor params) throws TeamRepositoryException;
	
	ReportDescriptorDTO getDefaultReportDescriptor(ParamsGetDefaultReportDescriptor params) throws TeamRepositoryException;
	
	boolean getIsDWAdmin() throws TeamRepositoryException;
	
	boolean getDoesReportDescriptorExist(ParamsDoesReportDescriptorExist params) throws TeamRepositoryException;
	
	String [] getContainingProjectAreaItemIds(ParamsGetProjectAreaItemIds params) throws TeamRepositoryException;
	
	String getRepositoryRootItemId() throws TeamRepositoryException;
	
	String getRepoRootIdForTarget(ParamsGetRepoRootIdForTarget params) throws TeamRepositoryException;
	
	ProcessAreaDTO getProcessAreaByUUID(ParamsGetProcessAreaByUUID params) throws TeamRepositoryException;
	
	String [] getSnapshotSchedulingDefaults() throws TeamRepositoryException;
	
	StatusDTO getDataWarehouseInitializationStatus() throws TeamRepositoryException;
	
	String getApplicationEtlData() throws TeamRepositoryException;

	String getAllApplicationEtlData() throws TeamRepositoryException;
	
	DiagnosticsDTO[] getPerformDataWarehouseDiagnostics() throws TeamRepositoryException;
	
	/**
	 * Here and in the next three pairs, each OnNode method shares its parameter and return types
	 * with the method just before it.
	 */
	SnapshotDescriptorDTO[] getSnapshotDescriptors(ParamsGetSnapshotDescriptors params) throws TeamRepositoryException;

	SnapshotDescriptorDTO[] getSnapshotDescriptorsOnNode(ParamsGetSnapshotDescriptors params) throws TeamRepositoryException;

	EtlJobDTO[] getRunningEtlJobs() throws TeamRepositoryException;

	EtlJobDTO[] getRunningEtlJobsOnNode() throws TeamRepositoryException;
	
	ReportRenderJobDTO[] getRunningReportTasks(ParamsGetRunningReportTaskParams params) throws TeamRepositoryException;

	ReportRenderJobDTO[] getRunningReportTasksOnNode(ParamsGetRunningReportTaskParams params) throws TeamRepositoryException;
	
	boolean getAreEtlsCurrentlyExecuting() throws TeamRepositoryException;

	boolean getAreEtlsCurrentlyExecutingOnNode() throws TeamRepositoryException;

	String postRenderQuery(ParamsGetRenderedQuery params) throws TeamRepositoryException;
	
	String postRenderReportFromBundle(ParamsGetRenderedReportFromBundle params) throws TeamRepositoryException;
	
	/**
	 * Takes the same wrapper and returns the same type as getParameterValues.
	 */
	IReportParameterValues postComputeParameterValues(ParamsGetParameterValues params) throws TeamRepositoryException;
	
	boolean postCancelReportTask(ParamsCancelReportTaskParams params) throws TeamRepositoryException;
	
	boolean postCancelReportTaskOnNode(ParamsCancelReportTaskParams params) throws TeamRepositoryException;

	/**
	 * The snapshot update calls return void, so failure can surface only as an exception.
	 */
	void postUpdateAllSnapshotData() throws TeamRepositoryException;
	
	void postUpdateAllRemoteSnapshotData() throws TeamRepositoryException;
	
	void postUpdateSomeSnapshotData(ParamsUpdateSomeSnapshots params) throws TeamRepositoryException;
	
	void postUpdateSnapshotData(ParamsUpdateSnapshot params) throws TeamRepositoryException;
	
	void postUpdateSnapshotsDataByPrecedence(ParamsSnapshotPrecedence params) throws TeamRepositoryException;
	
	boolean postPingRemoteSnapshot(ParamsSnapshotName params) throws TeamRepositoryException;
	
	void postExportAllSnapshotData(ParamsExportAllSnapshotData params) throws TeamRepositoryException;
	
	void postExportSnapshotData(ParamsExportSnapshotData params) throws TeamRepositoryException;
	
	void postImportSnapshotData(ParamsImportSnapshotData params) throws TeamRepositoryException;
	
	/**
	 * Returns a boolean, unlike the void schema and access calls after it.
	 */
	boolean postInitializeDataWarehouse() throws TeamRepositoryException; 
	
	void postGrantReadAccess() throws TeamRepositoryException;
	
	void postCreateAllSnapshotSchemas() throws TeamRepositoryException;
	
	void postCreateSnapshotSchema(ParamsSnapshotName params) throws TeamRepositoryException;
	
	void postDeleteFolderDescriptor(ParamsDeleteFolderDescriptor params) throws TeamRepositoryException;
	
	void postDeleteQueryDescriptor(ParamsDeleteQueryDescriptor params) throws TeamRepositoryException;
	
	void postDeleteReportDescriptor(ParamsDeleteReportDescriptor params) throws TeamRepositoryException;
	
	void postRenameFolderDescriptor(ParamsRenameFolderDescriptor params) throws TeamRepositoryException;
	
	void postRenameQueryDescriptor(ParamsRenameQueryDescriptor params) throws TeamRepositoryException;
	
	void postResetReportDescriptor(ParamsResetReportDescriptor params) throws TeamRepositoryException;
	
	/**
	 * The three save methods return a String, while the delete, rename and reset methods above
	 * return void.
	 */
	String postSaveQueryDescriptor(ParamsSaveQueryDescriptor params) throws TeamRepositoryException;
	
	String postSaveFolderDescriptor(ParamsSaveFolderDescriptor params) throws TeamRepositoryException;
	
	String postSaveReportDescriptor(ParamsSaveReportDescriptor params) throws TeamRepositoryException;
		
	void postSaveMissingReportDescriptors(ParamsSaveMissingReportDescriptors params) throws TeamRepositoryException;
		
	void postSetDefaultReportDescriptor(ParamsSetDefaultReportDescriptor params) throws TeamRepositoryException;
	
	void postFlushParameterValues() throws TeamRepositoryException;
	
	void postSetDefaultQueryDescriptor(ParamsSetDefaultQueryDescriptor params) throws TeamRepositoryException;
	
	/**
	 * Like the save methods it returns a String, built from the ParamsSaveQueryParameters fields.
	 */
	String postSaveQueryParameters(ParamsSaveQueryParameters params) throws TeamRepositoryException;	
	
	/**
	 * Every batch operation from here down returns void and takes an array of UUIDs rather than a
	 * single one.
	 */
	void postDeleteQueryDescriptors(ParamsPostDeleteQueryDescriptors params) throws TeamRepositoryException;
	
	void postMoveQueryDescriptors(ParamsPostMoveQueryDescriptors params) throws TeamRepositoryException;
	
	void postCopyQueryDescriptors(ParamsPostCopyQueryDescriptors params) throws TeamRepositoryException;
	
	void postDeleteFolderDescriptors(ParamsPostDeleteFolderDescriptors params) throws TeamRepositoryException;

	void postMoveFolderDescriptors(ParamsPostMoveFolderDescriptors params) throws TeamRepositoryException;

	void postCopyFolderDescriptors(ParamsPostCopyFolderDescriptors params) throws TeamRepositoryException;
	
	void postDeleteReportDescriptors(ParamsPostDeleteReportDescriptors params) throws TeamRepositoryException;

	/**
	 * Batch counterpart of postResetReportDescriptor, taking one project area and many report
	 * UUIDs.
	 */
	void postResetReportDescriptors(ParamsResetReportDescriptors params) throws TeamRepositoryException;

}
