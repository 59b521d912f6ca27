/*
 * Runs an MS Project XML import after the current outermost transaction commits. notifyPostImport
 * counts the task and schedules it with the request params wrapped in an AsyncParam.
 * transactionSucceeded parses the JSON request into the parameter map the importer reads. It then
 * fetches the stored import-request item, parses its content into a DOM and runs the
 * MSPXMLImporterService phases in order. Finally it publishes a Done progress entry in the
 * distributed tasks map and deletes the request item. A static counter shared by all instances is
 * decremented by transactionFailed and in transactionSucceeded's finally block, so joinAll can
 * block until every scheduled import has finished.
 */
package com.ibm.team.tpt.internal.service.mspimport;

import com.ibm.team.foundation.common.internal.model.AsyncParam;
import com.ibm.team.foundation.common.internal.model.InternalFactory;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;
import com.ibm.team.tpt.internal.service.impex.IImpexProxyService;
import com.ibm.team.tpt.internal.service.impex.MSPXMLImporterService;
import com.ibm.team.tpt.internal.service.rest.IMSPImportRestService;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.tpt.internal.service.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.eclipse.emf.ecore.EObject;
import org.w3c.dom.Document;

public class MSPImportAsyncTask extends AbstractPostOutermostTransactionTask {

	private static final String COMPONENT_ID = "com.ibm.team.tpt.Impex"; //$NON-NLS-1$

	private static final String TASK_ID = "com.ibm.team.tpt.service.import"; //$NON-NLS-1$

	private static FoundationLog fgLogger = FoundationLog.getLog(MSPImportAsyncTask.class);
	
	/**
	 * Static, so it is shared by every instance; it is set when a request item id is found and
	 * cleared by deleteImportRequestItem.
	 */
	private static IImportRequestHandle fImportRequestHandle;

	public static void notifyPostImport(IMSPImportRestService.ImportParams params,
			ITransactionService transactionService) {

		// The count is raised before scheduling, so joinAll waits even for a task that has not
		// started yet.
		incrementTaskCount();
		AsyncParam asyncParam = InternalFactory.eINSTANCE.createAsyncParam();
		asyncParam.setParameter(params);
		// The array holds the single AsyncParam that transactionSucceeded reads back as data[0].
		transactionService.executeTaskAfterCurrentOutermostTransaction(COMPONENT_ID, TASK_ID,
				new EObject[] { (EObject) asyncParam });
	}

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public void transactionFailed(EObject[] data) {
		// When the transaction rolls back no import runs, but the count from notifyPostImport must
		// still be released or joinAll would wait forever.
		decrementTaskCount();
	}

	@SuppressWarnings("nls")
	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		IMSPImportRestService.ImportParams params = (IMSPImportRestService.ImportParams) ((AsyncParam) data[0])
				.getParameter();
		// Starts as an Init entry with zero counts, so anyone polling the job id sees an entry
		// before the import reports progress.
		ImportProgressMonitor importProgressMonitor = new ImportProgressMonitor(0, 0, 0, 0, 0, 0, false, "", //$NON-NLS-1$
				ImportProgressStates.Init);
		IImportRequest importRequest;
		try {

			IDistributedOperationService.IDistributedMap<String, ImportProgressMonitor> tasksMap = getMSPImportRestService().getTasksMap();

			// retrieve the request params
			JSONObject jsonObject = parseJSONParameter(params.jsonValue);
			// Keys match the names the importer reads, and each value is a one-element array
			// because transformDocument uses element [0].
			HashMap<String, String[]> postParams = new HashMap<String, String[]>();

			// Set user requested data into the params.

			// Set plan ID.
			String planId = (String) jsonObject.get("planId");
			// planId is the only value whose absence aborts the import; the exception is caught
			// and logged below.
			if (planId == null) {
				throw new TeamRepositoryException(Messages.getServerString("MSPImportAsyncTask.Invalid_Identifiers: planId is null")); //$NON-NLS-1$
			}
			postParams.put("Plan_ID", new String[] { planId });

			// Set plan ID in XML.
			String planIdInXML = (String) jsonObject.get("planIdInXML");
			if (planIdInXML != null) {
				postParams.put("PlanIDinXML", new String[] { planIdInXML });
			}

			// Set project area name.
			String projectAreaName = (String) jsonObject.get("projectAreaName");
			// Unlike planId, the string values from here on are stored even when missing from the
			// JSON, as a one-element array holding null.
			postParams.put("Name", new String[] { projectAreaName });

			// Set users map.
			String usersMap = (String) jsonObject.get("mspMappedUsers");
			postParams.put("userMap", new String[] { usersMap });

			// Set MappedMSPSummaryTask.
			String mspMappedSummaryTask = (String) jsonObject.get("mspMappedSummaryTask");
			postParams.put("MappedMSPSummaryTask", new String[] { mspMappedSummaryTask });

			// Set MappedMSPTask.
			String mspMappedTask = (String) jsonObject.get("mspMappedTask");
			postParams.put("MappedMSPTask", new String[] { mspMappedTask });

			// Set MSPCreateNewTasksOnly.
			Boolean mspCreateNewTasksOnly = (Boolean) jsonObject.get("mspCreateNewTasksOnly");
			// Boolean flags are passed as the strings "true" or "false".
			postParams.put("MSPCreateNewTasksOnly", new String[] { mspCreateNewTasksOnly.toString() });

			// Set MSPResolveCompletedTasks.
			Boolean mspResolveCompletedTasks = (Boolean) jsonObject.get("mspResolveCompletedTasks");
			postParams.put("MSPResolveCompletedTasks", new String[] { mspResolveCompletedTasks.toString() });

			// Set MSPSummaryTaskMappedDoneStateId.
			String mspSummaryTaskMappedDoneStateId = (String) jsonObject.get("mspSummaryTaskMappedDoneStateId");
			postParams.put("MSPSummaryTaskMappedDoneStateId", new String[] { mspSummaryTaskMappedDoneStateId });

			// Set MSPTaskMappedDoneStateId.
			String mspTaskMappedDoneStateId = (String) jsonObject.get("mspTaskMappedDoneStateId");
			postParams.put("MSPTaskMappedDoneStateId", new String[] { mspTaskMappedDoneStateId });

			// Set date range option
			String mspDateRange = (String) jsonObject.get("mspDateRange");
			postParams.put("DateRangeOption", new String[] { mspDateRange });
			
			// Set FP Locale
			String processLocale = "";
			// The locale is always an empty string here, and the INTERNAL flag below is always
			// "TRUE".
			postParams.put("FP_LOCALE", new String[] { processLocale });
			
			// Set internal call
			postParams.put("INTERNAL", new String[] { "TRUE" });

			MSPXMLImporterService importer = new MSPXMLImporterService();
			// putIfAbsent keeps any entry already registered for this job id.
			tasksMap.putIfAbsent(params.jobId, importProgressMonitor);

			// retrieve the ImportRequest Item.
			String importRequestItemId = (String) jsonObject.get("importRequestItemId");
			// If the id is missing or the item cannot be fetched, no import runs, no exception is
			// raised, and the map entry keeps its earlier value.
			if (importRequestItemId != null) {
				fImportRequestHandle = (IImportRequestHandle) IImportRequest.ITEM_TYPE.createItemHandle(UUID.valueOf(importRequestItemId), null);
				if (fImportRequestHandle != null) {
					importRequest = (IImportRequest) getRepositoryItemService().fetchItem(fImportRequestHandle, IRepositoryItemService.COMPLETE);
					if (importRequest != null) {
						IContent content = importRequest.getContent();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						getContentService().retrieveContent(content, outStream);
						// The whole stored content is copied into memory before it is parsed into
						// a DOM.
						Document doc = ImpexUtil.buildDocFromStream(new ByteArrayInputStream(outStream.toByteArray()));
						if (doc == null) {
							throw new TeamRepositoryException(Messages.getServerString("MSPImportAsyncTask.Invalid_Input: Document is null")); //$NON-NLS-1$
						}
						SecurityHelper.setCouldBeSCRFAttack(false);
						
						IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);
						// The order matters: params and the document must be set before
						// doPreImport, whose transformDocument reads both.
						importer.initializeImportProgressMonitor(params.jobId, getMSPImportRestService());
						importer.setParams(postParams);
						importer.initialize(proxyServer);
						importer.setDocument(doc);
						importer.doPreImport();
						importer.doImport();
						importer.doPostImport();
						ImportSummary importSummary = importer.getImportResults();
						// The importer's latest monitor is both the source of the final counts and
						// the expected old value for the replace below.
						importProgressMonitor = importer.getImportProgressMonitor();
						ImportProgressMonitor newImportProgressMonitor = new ImportProgressMonitor(
								importProgressMonitor.getWorkItemsCreated(), importProgressMonitor.getWorkItemsToBeCreated(),
								importProgressMonitor.getWorkItemsUpdated(), importProgressMonitor.getWorkItemsToBeUpdated(),
								importProgressMonitor.getDuplicateWorkItems(), importProgressMonitor.getAvgTimePerWorkItem(),
								importSummary.fSuccess, importSummary.fMessage, ImportProgressStates.Done);
						
						// The import has been done. We don't need to keep the ImportRequest item and we can safely
						// delete it.
						deleteImportRequestItem();
						
						// The replace takes effect only if the stored value still equals
						// importProgressMonitor; equality is by field values, not identity.
						tasksMap.replace(params.jobId, importProgressMonitor, newImportProgressMonitor);
					}
				}
			}

		} catch (TeamRepositoryException e) {
			// Only TeamRepositoryException is handled here: the request item is deleted, a failed
			// delete is logged on its own, and then the original error is logged.
			try {
				// Delete the ImportRequest item since the import process failed somehow.
				deleteImportRequestItem();
			} catch (TeamRepositoryException e1) {
				fgLogger.error(e1.getMessage(), e1);
			}
			fgLogger.error(e.getMessage(), e);
		} finally {
			// Runs on every exit path, including unchecked exceptions, so the count matches the
			// increment made in notifyPostImport.
			decrementTaskCount();
		}
	}
	
	/**
	 * This method deletes an importRequest item passed as global to this class.
	 * 
	 * @throws TeamRepositoryException
	 */
	private void deleteImportRequestItem() throws TeamRepositoryException {
		// Clearing the handle makes any later call a no-op until a new handle is set.
		if (fImportRequestHandle != null) {
			getRepositoryItemService().deleteItem(fImportRequestHandle);
			fImportRequestHandle = null;
		}
	}
	
	private JSONObject parseJSONParameter(String jsonValue) throws TeamRepositoryException {
		try {
			// A null or empty string, or a parse result that is not a valid object, falls through
			// to the exception below carrying the raw value.
			if (jsonValue != null && jsonValue.length() > 0) {
				JSONObject jsonObject = JSONObject.parse(new StringReader(jsonValue));
				if (JSONObject.isValidObject(jsonObject)) {
					return jsonObject;
				}
			}
		} catch (IOException ioException) {
			throw new TeamRepositoryException(ioException.getMessage());
		}

		throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ImportRestService.INVALID_JSON_PARAMETER"), //$NON-NLS-1$
				jsonValue));
	}
	
	private IMSPImportRestService getMSPImportRestService() {
		return getService(IMSPImportRestService.class);
	}
	
	private IContentService getContentService() {
		return getService(IContentService.class);
	}
	
	protected IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}

	/**
	 * The one-element array is the fixed lock object; because Integer is immutable, its element is
	 * replaced on each change.
	 */
	private static Integer[] fgTasks = new Integer[] { 0 };

	public static void joinAll() {
		synchronized (fgTasks) {
			try {
				// The count is rechecked after every wake-up; an interrupt ends the wait and the
				// method returns without rethrowing.
				while (fgTasks[0] > 0) {
					fgTasks.wait();
				}
			} catch (InterruptedException ex) {
			}
		}
	}

	private static void incrementTaskCount() {
		synchronized (fgTasks) {
			fgTasks[0] = fgTasks[0] + 1;
		}
	}

	private void decrementTaskCount() {
		synchronized (fgTasks) {
			fgTasks[0] = fgTasks[0] - 1;
			// Waiters are woken only when the last outstanding task finishes.
			if (fgTasks[0] == 0) {
				fgTasks.notifyAll();
			}
		}
	}
}
