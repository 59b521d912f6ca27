/*
 * Starts server-side imports of plan XML, reports their progress, and supplies the lookup data an
 * import wizard needs. postMSPImport generates a job id inside a transaction and passes the
 * parameters to MSPImportAsyncTask. Each job's progress monitor is stored in a distributed map
 * keyed by that id: activate creates the map, putProgressMonitorInTasksMap and updateTasksMap
 * write it, and getImportProgress reads it. Other methods read an uploaded import request through
 * an XSL stylesheet to extract resources, a task count and a plan id. They also list done states
 * for two work item types, match external resource names to repository contributors, and delete
 * import requests older than a day. fTasksMap stays null until activate runs, so every map-based
 * call depends on activation having happened first.
 */
package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.util.SerializeableSerializer;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;
import com.ibm.team.tpt.internal.common.Impex.model.query.BaseImportRequestQueryModel;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportFactory;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;
import com.ibm.team.tpt.internal.service.mspimport.ImportProgressMonitor;
import com.ibm.team.tpt.internal.service.mspimport.ImportProgressStates;
import com.ibm.team.tpt.internal.service.mspimport.MSPImportAsyncTask;
import com.ibm.team.tpt.internal.service.util.AuditablesHelper;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.xml.transform.Transformer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class MSPImportRestService extends AbstractService implements IMSPImportRestService {
	
	/**
	 * Maps a job id to the progress monitor of its import; the map name is built from this class's
	 * name, so every instance of this service refers to the same named map.
	 */
	private IDistributedOperationService.IDistributedMap<String /* JobId */, ImportProgressMonitor> fTasksMap;
	/**
	 * Caps the contributors returned when the caller gives no page size; with 120 matching names
	 * the result reports a count of 120 but holds only 50 elements.
	 */
	private static final int DEFAULT_PAGE_SIZE = 50;
	
	private ITransactionService getTransactionService() {
		return (ITransactionService)getService(ITransactionService.class);
	}

	/**
	 * The serializer is built with this class's class loader so ImportProgressMonitor values can
	 * be turned back into objects when read from the distributed map. A failure is rethrown
	 * unchecked, which makes activation itself fail.
	 */
	protected void activate() {
		try {
			fTasksMap = getDistributedOperationService().getStringKeyedMap(this.getClass().getName() + "MSPImportTasks",
					new SerializeableSerializer(this.getClass().getClassLoader()));
			
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * The job id is created inside the transaction and written into params before
	 * notifyPostImport. This means the asynchronous task sees the same id that is returned to the
	 * caller as the task id. The local named transactionId holds that job id.
	 */
	public ImportResultDTO postMSPImport(final ImportParams params) throws TeamRepositoryException {
		String transactionId = null;
		ImportResultDTO importResultDTO = MspimportFactory.eINSTANCE.createImportResultDTO();
		transactionId = (String) getTransactionService().runInTransaction(false,
			new ITransactionRunnable<Object>() {
				
				public String run() throws TeamRepositoryException {
					params.jobId = UUID.randomUUID().toString();
					MSPImportAsyncTask.notifyPostImport(params, getTransactionService());
					return params.jobId;
				}
			});
		
		importResultDTO.setTaskId(transactionId);
		return importResultDTO;
	}
	
	/**
	 * An unknown job id, or a monitor whose state is still null, yields an empty DTO. Init reports
	 * only the state, while Creating, Updating and Done copy every counter. Any other state copies
	 * only the average time per work item and sets no state id.
	 */
	public ImportProgressDTO getImportProgress(final ImportParams importProgressParams) throws TeamRepositoryException {
		ImportProgressDTO importProgressDTO = MspimportFactory.eINSTANCE.createImportProgressDTO();
		
		ImportProgressMonitor importProgressMonitor = fTasksMap.get(importProgressParams.jobId);
		if (importProgressMonitor != null && importProgressMonitor.getProgressState() != null) {
			switch (importProgressMonitor.getProgressState()) {
			case Init:
				importProgressDTO.setProgressState(ImportProgressStates.Init.getIdentifier());
				break;
			case Creating:
				updateImportProgressDTO(importProgressDTO, importProgressMonitor, ImportProgressStates.Creating.getIdentifier());
				break;
			case Updating:
				updateImportProgressDTO(importProgressDTO, importProgressMonitor, ImportProgressStates.Updating.getIdentifier());
				break;
			case Done:
				updateImportProgressDTO(importProgressDTO, importProgressMonitor, ImportProgressStates.Done.getIdentifier());
				break;
			default:
				importProgressDTO.setAvgTimePerWorkItem(importProgressMonitor.getAvgTimePerWorkItem());
			}
		}
		return importProgressDTO;
	}
	
	/**
	 * After this runs, map-based methods have no map to use until activate runs again.
	 */
	protected void deactivate() {
		fTasksMap = null;
	}
	
	/**
	 * Copies all counters, the summary messages and the success flag from the monitor, then tags
	 * the DTO with the given state identifier.
	 */
	private void updateImportProgressDTO(ImportProgressDTO importProgressDTO, ImportProgressMonitor importProgressMonitor, String stateId) {
		importProgressDTO.setWorkItemsCreated(importProgressMonitor.getWorkItemsCreated());
		importProgressDTO.setWorkItemsToBeCreated(importProgressMonitor.getWorkItemsToBeCreated());
		importProgressDTO.setWorkItemsUpdated(importProgressMonitor.getWorkItemsUpdated());
		importProgressDTO.setWorkItemsToBeUpdated(importProgressMonitor.getWorkItemsToBeUpdated());
		importProgressDTO.setDuplicateWorkItems(importProgressMonitor.getDuplicateWorkItems());
		importProgressDTO.setAvgTimePerWorkItem(importProgressMonitor.getAvgTimePerWorkItem());
		importProgressDTO.setSummaryMessage(importProgressMonitor.getMessages());
		importProgressDTO.setIsSuccessful(importProgressMonitor.isSuccessful());
		importProgressDTO.setProgressState(stateId);
	}

	private IDistributedOperationService getDistributedOperationService(){
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}
	
	/**
	 * Returns the live distributed map itself, so changes made through it are seen by
	 * getImportProgress.
	 */
	public IDistributedOperationService.IDistributedMap<String /* TaskID */, ImportProgressMonitor> getTasksMap() {
		return fTasksMap;
	}
	
	/**
	 * putIfAbsent keeps whatever monitor is already stored for the job id; a second put for the
	 * same id does not overwrite it.
	 */
	public void putProgressMonitorInTasksMap(String jobId, ImportProgressMonitor importProgressMonitor) throws TeamRepositoryException {
		fTasksMap.putIfAbsent(jobId, importProgressMonitor);
	}
	
	/**
	 * The value just read is passed to replace as the expected old value. If no entry exists yet,
	 * that expected value is null.
	 */
	public void updateTasksMap(String jobId, ImportProgressMonitor importProgressMonitor) throws TeamRepositoryException {
		ImportProgressMonitor oldImportProgressMonitor = fTasksMap.get(jobId);
		fTasksMap.replace(jobId, oldImportProgressMonitor, importProgressMonitor);
	}
	
	/**
	 * The result always holds two entries in a fixed order: the summary task type's done states
	 * first, then the task type's.
	 */
	public DoneStatesForWorkItemTypeResultDTO getDoneStatesForWorkItemType(DoneStatesForWorkItemTypeParams params) throws TeamRepositoryException {
		DoneStatesForWorkItemTypeResultDTO doneStatesForWorkItemTypeResultDTO = MspimportFactory.eINSTANCE.createDoneStatesForWorkItemTypeResultDTO();
		List<DoneStatesForWorkItemTypeDTO> doneStatesForWorkItemTypeDTOs = new ArrayList<>();
		DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO1 = getDoneStatesForWorkItemTypeDTO(params.workItemTypeIdSummaryTask, params.projectAreaId);
		doneStatesForWorkItemTypeDTOs.add(doneStatesForWorkItemTypeDTO1);
		DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO2 = getDoneStatesForWorkItemTypeDTO(params.workItemTypeIdTask, params.projectAreaId);
		doneStatesForWorkItemTypeDTOs.add(doneStatesForWorkItemTypeDTO2);
		
		doneStatesForWorkItemTypeResultDTO.getDoneStatesForWorkItemTypes().addAll(doneStatesForWorkItemTypeDTOs);
		return doneStatesForWorkItemTypeResultDTO;
	}

	/**
	 * Resolves the project area with a full profile and fetches the workflow of the given type
	 * there. The done-state group is then turned into one name/identifier pair per state, ordered
	 * by state id.
	 */
	private DoneStatesForWorkItemTypeDTO getDoneStatesForWorkItemTypeDTO(String workItemTypeId, String projectAreaId) throws TeamRepositoryException {
		DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO = MspimportFactory.eINSTANCE.createDoneStatesForWorkItemTypeDTO();
		IProjectAreaHandle projectAreaHandle = getProjectArea(projectAreaId);
		IProjectArea projectArea = resolveIItemHandle(projectAreaHandle, ResourceProfile.createFullProfile(projectAreaHandle.getItemType()));
		IWorkflowInfo workflowInfo = getWorkItemServer().getWorkflow(workItemTypeId, projectArea, null);
		doneStatesForWorkItemTypeDTO.setWorkItemTypeId(workItemTypeId);
		
		// state group 2 holds the done states
		Identifier<IState>[] doneStates = workflowInfo.getStateIds(2);
		// The ordering is by string comparison, so ids "s10" and "s3" come out as "s10", "s3".
		doneStates = getSorted(doneStates, workflowInfo);
		List<DoneStatesDTO> doneStatesDTOs = new ArrayList<>();
		for (Identifier<IState> doneState : doneStates) { 
			DoneStatesDTO doneStatesDTO = MspimportFactory.eINSTANCE.createDoneStatesDTO();
			doneStatesDTO.setName(workflowInfo.getStateName(doneState));
			doneStatesDTO.setIdentifier(doneState.getStringIdentifier());
			doneStatesDTOs.add(doneStatesDTO);
	    }
		doneStatesForWorkItemTypeDTO.getDoneStates().addAll(doneStatesDTOs);
		return doneStatesForWorkItemTypeDTO;
	}
	
	/**
	 * Returns an empty DTO when no import request id is given, the item cannot be fetched, or the
	 * stylesheet cannot be turned into a transformer. Otherwise the request's content is loaded
	 * fully into memory, parsed, and transformed before its elements are read.
	 */
	public XMLDataMappingDTO getXMLDataForImport(ExtractXMLDataForImportParams params) throws TeamRepositoryException {
		XMLDataMappingDTO xmlDataMapping = MspimportFactory.eINSTANCE.createXMLDataMappingDTO();
		try {
			if (params.importRequestItemId != null) {
				com.ibm.team.repository.common.UUID uuid = com.ibm.team.repository.common.UUID.valueOf(params.importRequestItemId);
				IImportRequestHandle importRequestHandle = (IImportRequestHandle) IImportRequest.ITEM_TYPE.createItemHandle(uuid, null);
				if (importRequestHandle != null) {
					IImportRequest importRequest = (IImportRequest) getRepoItemService().fetchItem(importRequestHandle, IRepositoryItemService.COMPLETE);
					if (importRequest != null) {
						IContent content = importRequest.getContent();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						// The whole content is buffered in a byte array because the document
						// builder needs an input stream to parse from.
						getContentService().retrieveContent(content, outStream);
						Document doc = ImpexUtil.buildDocFromStream(new ByteArrayInputStream(outStream.toByteArray()));
						// The stylesheet is read from the com.ibm.team.tpt.common bundle. Passing
						// false to FileLocator.openStream means no path variables are substituted
						// in the given path.
						InputStream is = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.common"), new Path("schema/extractXMLDataForImportWizard.xsl"), false);
						Transformer transformer = ImpexUtil.createTransformer(is);
						if (transformer != null) {
							// Every lookup below reads doc after this call, so the elements it
							// finds are those left in doc by transformDoc.
							ImpexUtil.transformDoc(doc, transformer);
							NodeList resources = doc.getElementsByTagName("Resources");
							if (resources != null && resources.getLength() > 0) {
								// Each child of the first Resources element is one resource. Its
								// first child holds the user UID text and its second holds the
								// user ID text, so each resource element is expected to have at
								// least these two children. An empty child leaves that field
								// unset.
								for (int i = 0; i < resources.item(0).getChildNodes().getLength(); i++) {
									ResourceMappingDTO resourceMapping = MspimportFactory.eINSTANCE.createResourceMappingDTO();
									Node userUIDNode = resources.item(0).getChildNodes().item(i).getChildNodes().item(0);
									if (userUIDNode.getChildNodes().getLength() > 0) {
										String userUID = userUIDNode.getChildNodes().item(0).getNodeValue();
										resourceMapping.setUserUID(userUID);
									}
									Node userIDNode = resources.item(0).getChildNodes().item(i).getChildNodes().item(1);
									if (userIDNode.getChildNodes().getLength() > 0) {
										String userID = userIDNode.getChildNodes().item(0).getNodeValue();
										resourceMapping.setUserID(userID);
									}
									
									xmlDataMapping.getResources().add(resourceMapping);
								}
							}
							
							NodeList tasks = doc.getElementsByTagName("Tasks");
							if (tasks != null && tasks.getLength() > 0) {
								Node tasksNode = tasks.item(0);
								if (tasksNode != null && tasksNode.getChildNodes() != null) {
									// Counts the children of the first Tasks element as work
									// items. A Tasks element holding PlanIDinXML followed by 12
									// tasks has 13 children, which gives a count of 12.
									int noOfWorkItems = tasksNode.getChildNodes().getLength();
									if ("PlanIDinXML".equals(tasksNode.getChildNodes().item(0).getLocalName())) {
										--noOfWorkItems; // decrement it by one as it includes PlanIDinXML element
									}
									xmlDataMapping.setWorkItemsCount(noOfWorkItems);
								}
							}
							
							// Extract planIDinXML
							NodeList planNodeList = doc.getElementsByTagName("PlanIDinXML");
							// Only the first PlanIDinXML element in the document is used, and its
							// complete text content becomes the plan id.
							if (planNodeList != null && planNodeList.item(0) != null) {
								String planIDinXML = planNodeList.item(0).getTextContent();
								xmlDataMapping.setPlanIdInXML(planIDinXML);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Wraps I/O failures from reading the content, opening the stylesheet or parsing into
			// the checked repository exception.
			throw new TeamRepositoryException(e);
		}
		
		return xmlDataMapping;
	}

	public ContributorResultDTO getContributors(GetContributorsParams params) throws TeamRepositoryException {
		return performUserSearch(params);
	}

	/**
	 * Deletes every import request whose modified date is strictly before this moment minus one
	 * day. For example, a run at 10:00 removes requests last modified before 10:00 on the previous
	 * day. All results of the query are visited, page by page, through ItemQueryResults.
	 */
	public void deleteStaleImportRequestItems() throws TeamRepositoryException {
		BaseImportRequestQueryModel.ImportRequestQueryModel model = BaseImportRequestQueryModel.ImportRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		
		Calendar now  = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -1);
		IPredicate datePredicate = model.modified()._lt(now.getTime());
		query.filter(datePredicate);
		IQueryService queryService = (IQueryService)getService(IQueryService.class);

		ItemQueryResults<IImportRequestHandle> iter = new ItemQueryResults<IImportRequestHandle>(queryService, query, new Object[0]);
		while (iter.hasNext()) {
			// The item fetched for the query handle is itself used as a handle for a second
			// complete fetch, and the result of that second fetch is what gets deleted.
			IImportRequestHandle importRequestHandle = (IImportRequestHandle)getRepoItemService().fetchItem(iter.next(), IRepositoryItemService.COMPLETE);
			IImportRequest importRequest = (IImportRequest) getRepoItemService().fetchItem(importRequestHandle, IRepositoryItemService.COMPLETE);
			getRepoItemService().deleteItem(importRequest);
		}
	}
	
	/**
	 * Sorts the given array in place by each state's string identifier and returns that same
	 * array.
	 */
	private static Identifier<IState>[] getSorted(Identifier<IState>[] stateIds, IWorkflowInfo workflowInfo) {
		Arrays.sort(stateIds, new Comparator<Identifier<IState>>() {
			public int compare(Identifier<IState> o1, Identifier<IState> o2) {
			  return o1.getStringIdentifier().compareTo(o2.getStringIdentifier());
			}
		});
		return stateIds;
	}
	
	/**
	 * Resolves the item referenced by the given handle from the repository. 
	 * If no specific resource profile is provided a small profile is used per default.
	 * @param <T> the expected type of the item
	 * @param handle the handle of the item to resolve
	 * @param profile the resource profile, optional
	 * @return the fetched item or <code>null</code> if no item was found 
	 * @throws TeamRepositoryException if something went wrong
	 */
	@SuppressWarnings("unchecked")
	private <T extends IItemHandle> T resolveIItemHandle(IItemHandle handle, ResourceProfile<T> profile) throws TeamRepositoryException {
		if (profile == null) {
			profile = ResourceProfile.<T>createSmallProfile(handle.getItemType());
		}
		// Only the properties named by the profile for this item type are requested, so the
		// returned item is loaded with just those properties.
		Collection<String> properties = AuditablesHelper.getProperties(profile, handle.getItemType());
		T item = (T) getRepoItemService().fetchItem(handle, properties.toArray(new String[properties.size()]));
		if (item != null) {
			// Marks the fetched item protected before it is handed to the caller.
			item.protect();
		}
		return item;
	}
	
	/**
	 * Parses the id into a repository UUID and queries project areas whose item id equals it. If
	 * nothing matches, runQuery returns an empty list and get(0) throws IndexOutOfBoundsException.
	 */
	private IProjectAreaHandle getProjectArea(String projectAreaId) throws TeamRepositoryException {
		com.ibm.team.repository.common.UUID uuid = com.ibm.team.repository.common.UUID.valueOf(projectAreaId);
		BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQueryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(projectAreaQueryModel);
		IPredicate predicate = projectAreaQueryModel.itemId()._eq(itemQuery.newUUIDArg());
		itemQuery.filter(predicate);
		// A page size of -1 makes runQuery fall back to its default of 512.
		List<IItemHandle> returnedList = runQuery(itemQuery, new Object[] {uuid}, -1);
		return (IProjectAreaHandle) returnedList.get(0);
	}
	
	/**
	 * Collects handles from every page of the query into the list of the first page. For example,
	 * 1100 hits at 512 per page arrive as pages of 512, 512 and 76. An empty result is replaced by
	 * Collections.emptyList(), which is immutable.
	 */
	private List<IItemHandle> runQuery(IItemQuery itemQuery, Object[] parameters, int pageSize) throws TeamRepositoryException {
		// Use a default page size of 512 when none is given.
		if (pageSize <= 0)
			pageSize = 512;
		
		IItemQueryPage page = getQueryService().queryItems(itemQuery, parameters, pageSize);
		List<IItemHandle> queriedItemHandlesList = page.getItemHandles();

		while (page.hasNext()) {
			page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
			// Inserting at the current size appends each later page's handles after those already
			// collected, keeping query order.
			queriedItemHandlesList.addAll(queriedItemHandlesList.size(), page.getItemHandles());
		}

		if (queriedItemHandlesList.isEmpty()) {
			queriedItemHandlesList = Collections.emptyList();
		}

		return queriedItemHandlesList;
	}
	
	/**
	 * Looks up contributors whose name is one of the external resource names in the JSON. The
	 * result's count is the total number of matches, while elements holds at most one page of
	 * them. When the JSON yields no names, the DTO comes back without a count or elements.
	 */
	private ContributorResultDTO performUserSearch(GetContributorsParams params) throws TeamRepositoryException {
		ContributorResultDTO resultSet = MspimportFactory.eINSTANCE.createContributorResultDTO();
		// get the list of external user names from the JSON value
		List<String> userNameList = getExternalResources(params.jsonValue);
		
		if (userNameList.size() > 0) {
			BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(contributorQueryModel);
			query.select(contributorQueryModel.itemId());
			List<String> argList = new ArrayList<String>();
			// Data queries here go through the server query service, while runQuery pages item
			// handles through IQueryService.
			IServerQueryService queryService = getServerQueryService();
			List<IStringInputArg> iStringInputArgs = new ArrayList<IStringInputArg>();
			// Creates one string placeholder per name, so the IN predicate has exactly as many
			// placeholders as argList has values, and in the same order.
			for (int i = 0; i < userNameList.size(); i++) {
				iStringInputArgs.add(query.newStringArg());
			}
			
			IPredicate userNamePredicate = contributorQueryModel.name()._in(iStringInputArgs.toArray(new IStringInputArg[iStringInputArgs.size()]));
			argList.addAll(userNameList);
			query.filter(userNamePredicate);
			IDataQueryResult contributorQueryResult = queryService.queryData(query, argList.toArray());
			IDataRow[] contributorData = contributorQueryResult.toDataRowArray();

			resultSet.setCount(contributorData.length);
			// With a pageSize of 20 and 35 matching contributors, the count is 35 and 20 elements
			// are returned. A pageSize of zero or less returns no elements.
			int pageSize = params.pageSize == null ? DEFAULT_PAGE_SIZE : params.pageSize;
			int endIndex = Math.min(pageSize, contributorData.length);
			for (int dataIndex = 0; dataIndex < endIndex; dataIndex++) {				
				IDataRow row = contributorData[dataIndex];
				com.ibm.team.repository.common.UUID contributorItemId = row.getUUID(0);
				
				IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorItemId, null);
				// Each contributor is fetched completely and one at a time, in the order of the
				// query rows.
				IContributor currentContributor = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
				ContributorDTO contribDTO = contribToDTO(currentContributor);
				List<ContributorDTO> list = resultSet.getElements();
				list.add(contribDTO);
			}
			return resultSet;
		}
		return resultSet;
	}
	
	/**
	 * Expects an object of the form {"externalResources":[{"name":...},...]} and returns the names
	 * in array order. A null or empty string, an invalid object, or a missing externalResources
	 * key yields an empty list. An entry without a name adds null.
	 */
	private ArrayList<String> getExternalResources(String jsonValue) throws TeamRepositoryException {
		ArrayList<String> extResources = new ArrayList<String>();
		if (jsonValue != null && jsonValue.length() > 0) {
			try {
				JSONObject jsonObject = JSONObject.parse(new StringReader(
						jsonValue));
				if (JSONObject.isValidObject(jsonObject)) {
					JSONArray resources = (JSONArray)getParameter(jsonObject, "externalResources");
					if (resources != null) {
						for (Object resource : resources) {
							JSONObject json = (JSONObject) resource;
							String name = (String) getParameter(json, "name");
							extResources.add(name);
						}
						return extResources;
					}
				}
			} catch (IOException e) {
				// Only the message of the parse failure is carried into the repository exception.
				throw new TeamRepositoryException(e.getMessage());
			}

		}
		return extResources;
	}
	
	/**
	 * Returns null rather than looking up a field when the object itself is null.
	 */
	private Object getParameter(JSONObject json, String field) {
		return json != null ? json.get(field) : null;
	}
	
	/**
	 * Copies the display fields of the contributor. Its item id and state id are stored as UUID
	 * strings.
	 */
	private ContributorDTO contribToDTO(IContributor contrib) throws TeamRepositoryException {
		ContributorDTO contribDTO = MspimportFactory.eINSTANCE.createContributorDTO();
		contribDTO.setName(contrib.getName());
		contribDTO.setEmailAddress(contrib.getEmailAddress());
		contribDTO.setUserId(contrib.getUserId());
		contribDTO.setItemId(contrib.getItemId().getUuidValue());
		contribDTO.setStateId(contrib.getStateId().getUuidValue());
		contribDTO.setArchived(contrib.isArchived());
		return contribDTO;
	}
	/**
	 * Each helper looks up its service again on every call instead of caching it.
	 */
	private IRepositoryItemService getRepoItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}
	
	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}
	
	private IWorkItemServer getWorkItemServer() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}

	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}
	
}
