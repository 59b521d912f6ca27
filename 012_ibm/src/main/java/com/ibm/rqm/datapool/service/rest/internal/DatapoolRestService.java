/*
 * Serves datapools over REST, both reading them and writing them. getDatapools looks a datapool up
 * by linked script, item id, external id or name, or returns every one in a project area;
 * datapoolToDTO then fills each DatapoolDTO with variables, CSV records and categories as the
 * ParamsGetDatapool flags ask. postDatapool creates or updates a datapool: it checks permission,
 * builds variables from the attached CSV header or from explicit colon-separated specs, and saves
 * through the datapool service, and save wraps it for transactions. The other methods manage
 * script and step links, archiving, data-file deletion and search. The tracer exists only between
 * activate and deactivate, so the traced methods need activation first.
 */
package com.ibm.rqm.datapool.service.rest.internal;

import com.ibm.logging.icl.Level;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.rest.doc.transaction.TransactionItem;
import com.ibm.rqm.common.service.IPagedSearchService;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.ITransactionStatus;
import com.ibm.rqm.common.service.save.TransactionStatus;
import com.ibm.rqm.common.service.util.ContributorDTOManager;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolHandle;
import com.ibm.rqm.datapool.common.IDatapoolSuggestedType;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.model.DatapoolFactory;
import com.ibm.rqm.datapool.common.service.IDatapoolService;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.common.web.rest.dto.CellDTO;
import com.ibm.rqm.datapool.common.web.rest.dto.DataDTO;
import com.ibm.rqm.datapool.common.web.rest.dto.DatapoolDTO;
import com.ibm.rqm.datapool.common.web.rest.dto.RecordDTO;
import com.ibm.rqm.datapool.common.web.rest.dto.RestFactory;
import com.ibm.rqm.datapool.common.web.rest.dto.VariableDTO;
import com.ibm.rqm.datapool.service.util.CSVParser;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.IManualExecutionScriptRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryDTO;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.planning.service.internal.rest.TestArtifactRestCommon;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/**
 * Datapool REST service implementation.
 */
public class DatapoolRestService extends TestArtifactRestCommon implements IDatapoolRestService,
		ISaveParticipant<IDatapoolRestService.ParamsPostDatapool> {
	
	/**
	 * Used by the traced methods; it is null before activate and after deactivate, so calling one
	 * of those methods outside that window fails on the first logger call.
	 */
	private ITracer logger;
	/**
	 * Passed as the class argument to the trace calls so that entries are grouped under this
	 * class.
	 */
	private static final Class<DatapoolRestService> CLAZZ = DatapoolRestService.class;
	
	@Override
	protected void activate() {
		super.activate();
		// The only place the tracer is assigned.
		logger = RlmTracer.getTracer("com.ibm.rqm.datapool.service"); //$NON-NLS-1$
	}
	
	@Override
	protected void deactivate() {
		// Cleared before the superclass shuts down, so no trace call can reach a half-deactivated
		// service.
		logger = null;
		super.deactivate();
	}
	
	/**
	 * Returns null rather than an empty array when nothing matches, because dtos is assigned only
	 * when getDatapools found at least one datapool; getVariableValues relies on that null check.
	 */
	public DatapoolDTO[] getDatapoolDTOs(ParamsGetDatapool paramsGetDatapool) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "getDatapoolDTOs"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "getDatapoolDTOs", Util.paramsToString(paramsGetDatapool)); //$NON-NLS-1$
		}
		IDatapool[] datapools = getDatapools(paramsGetDatapool);
		DatapoolDTO[] dtos = null;
		if (datapools != null && datapools.length > 0) { 
			dtos = toDTOs(datapools, paramsGetDatapool);
		}
		logger.traceExit(CLAZZ, "getDatapoolDTOs"); //$NON-NLS-1$
		return dtos;
	}
	
	/**
	 * Converts each datapool in input order with the same params; unlike getDatapoolDTOs, a null
	 * or empty input yields an empty array, not null.
	 */
	public DatapoolDTO[] toDTOs(IDatapool[] datapools, ParamsGetDatapool params) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "toDTOs"); //$NON-NLS-1$
    	if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "toDTOs", Util.paramsToString(datapools, params)); //$NON-NLS-1$
		}
		if (datapools != null && datapools.length != 0) {
			List<DatapoolDTO> dtos = new ArrayList<DatapoolDTO>();
			for (IDatapool datapool : datapools) {
				DatapoolDTO datapoolDTO = datapoolToDTO(datapool, params);
				dtos.add(datapoolDTO);
			}
			logger.traceExit(CLAZZ, "toDTOs"); //$NON-NLS-1$
			return dtos.toArray(new DatapoolDTO[dtos.size()]);
		} else {
			logger.trace(CLAZZ, "toDTOs", Util.paramsToString(datapools, params)); //$NON-NLS-1$
			return new DatapoolDTO[0];
		}
	}

	/**
	 * Creates a DatapoolDTO from the domain object
	 */
	@SuppressWarnings("nls")
	private DatapoolDTO datapoolToDTO(IDatapool datapool, ParamsGetDatapool params) throws TeamRepositoryException {
		// Fetched once and reused for the contributor lookup, the script state fetch and the
		// recursive variable search below.
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		logger.traceEntry(CLAZZ, "datapoolToDTO"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "datapoolToDTO", Util.paramsToString(datapool, params));
		}
		IProjectAreaHandle projectArea = datapool.getProjectArea();
		DatapoolDTO datapoolDTO = RestFactory.eINSTANCE.createDatapoolDTO();
		datapoolDTO.setItemId(datapool.getItemId().getUuidValue());
		// A print request needs only the item id, so the DTO carries nothing else.
		if (params.isPrintCmd) {
			return datapoolDTO; // Only the UUID is needed. Skip rest of the processing.
		}
		datapoolDTO.setName(datapool.getName());
		datapoolDTO.setId(datapool.getExternalId());

		// Stored as epoch milliseconds in decimal, so a modified time 1000 ms after the epoch
		// becomes "1000".
		if (datapool.modified() != null) {
			datapoolDTO.setModified(Long.toString(datapool.modified().getTime()));
		}
		IContributorHandle modifiedBy = datapool.getModifiedBy();
		// The contributor is resolved only for archived or purged datapools, so an active
		// datapool's DTO has no modifiedBy.
		if (modifiedBy != null && (datapool.isArchived() || datapool.isPurged())) {
			IContributor contributor = (IContributor)rSvc.fetchItem(datapool.getModifiedBy(), null);
			datapoolDTO.setModifiedBy(ContributorDTOManager.getInstance().getContributorDTO(contributor));
		}
		datapoolDTO.setArchived(datapool.isArchived());
		datapoolDTO.setPurged(datapool.isPurged());
		// If purged, return early since most of the props are not expected
		if (datapool.isPurged()) {
			return datapoolDTO;
		}
		datapoolDTO.setDescription(datapool.getDescription());
		datapoolDTO.setStateId(datapool.getStateId().getUuidValue());
		// Only the attachment's metadata is copied here; if the attachment is gone, the error is
		// traced and the DTO simply has no data attachment.
		if (datapool.getData() != null) {
			try {
				IAttachment csvAttachment = (IAttachment) getItemService().fetchItem(datapool.getData(), null);
				DataDTO dataDTO = parseDataFile(csvAttachment);
				datapoolDTO.setDataAttachment(dataDTO);
			} catch (ItemNotFoundException e) {
				logger.trace(CLAZZ, "datapoolToDTO", "There is an issue with " + datapoolDTO.getName() + ". Among the possibilities: it may be missing or data within may be corrupt.", e);
			}
		}

		// This filter runs only when all three conditions hold. If the linked script's steps
		// reference no datapool variable, the DTO is returned without columns, variables, records
		// or categories. If the script lookup does not return exactly one versioned script,
		// processing continues as if no filter applied.
		if (params.isIterationRequired && params.linkedTestScriptUUID != null && params.linkedTestScriptStateUUID != null) {
			// Get requested linked test script
			IManualExecutionScriptRestService.ParamsGetExecutionScripts paramsGetScript = new IManualExecutionScriptRestService.ParamsGetExecutionScripts();
			paramsGetScript.itemId = params.linkedTestScriptUUID;
			paramsGetScript.projectAreaItemId = datapool.getProjectArea().getItemId().getUuidValue();
			boolean includeRecords = false;
			IVersionedExecutionScript[] vScripts = ((IManualExecutionScriptRestService) getService(IManualExecutionScriptRestService.class)).getExecutionScripts(paramsGetScript);
			if (vScripts != null && vScripts.length == 1) {
				IVersionedExecutionScript vScript = vScripts[0];
				// Pairs the versioned script's execution script item id with the requested state
				// UUID, so the fetch below reads that historic state rather than the current one.
				IExecutionScriptHandle scriptStateH = (IExecutionScriptHandle) IManualExecutionScript.ITEM_TYPE.createItemHandle(vScript.getExecutionScript().getItemId(),
						UUID.valueOf(params.linkedTestScriptStateUUID));
				IExecutionScript script = (IExecutionScript) rSvc.fetchState(scriptStateH, null);
				if (script instanceof IManualExecutionScript) {
					// Finds the step lookup for that script at the versioned state, which lists
					// the script's execution elements.
					IManualExecutionScriptStepLookup lookup = (IManualExecutionScriptStepLookup) ((IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class))
									.findScriptStepLookupByScript_StateId((IManualExecutionScriptHandle) script.getWorkingCopy(), vScript.getVersionStateId()).getWorkingCopy();
					if (getDatapoolVariablesFromElements(lookup.getElement2Helpers(), params.processArea, rSvc)) {
						includeRecords = true;
					}
				} 
				// Also reached when the fetched script is not a manual script, which likewise ends
				// with the trimmed DTO.
				if (!includeRecords) {
					logger.traceExit(CLAZZ, "datapoolToDTO");
					return datapoolDTO;
				}
			}
		}
		
		// For example, 3 variables with showRowNumber give 4 columns, the first being the
		// synthetic row-number column.
		datapoolDTO.setNumOfColumns(datapool.getVariables().size());
		if (params.showRowNumber) {
			datapoolDTO.setNumOfColumns(datapoolDTO.getNumOfColumns() + 1);
			
			// Add a fake column entry for the row number column
			VariableDTO variableDTO = RestFactory.eINSTANCE.createVariableDTO();
			variableDTO.setName(Messages.getClientString("RowNumber")); //$NON-NLS-1$
			variableDTO.setSuggestedType("1"); //$NON-NLS-1$
			datapoolDTO.getVariables().add(variableDTO);
		}
		
		// Each handle costs one repository fetch in variableToDTO.
		for (IDatapoolVariableHandle variableHandle : datapool.getVariables()) {
			datapoolDTO.getVariables().add(variableToDTO(variableHandle));
		}

		// Records are read only on request, because this downloads and parses the whole CSV
		// content.
		if (params.isDataRequired && datapool.getData() != null) {
			List<RecordDTO> records = extractData(datapool, params);
			datapoolDTO.getRecords().addAll(records);
		}
		
		// The datapool's collections are treated as category handles and resolved through the
		// category REST service.
		ICategoryHandle[] categoryHandles = (ICategoryHandle[]) datapool.getCollections().toArray(new ICategoryHandle[datapool.getCollections().size()]);
		CategoryDTO[] categoryDTOs = categoriesToDTO(categoryHandles, (ICategoryRestService) getService(ICategoryRestService.class), (ITestArtifactCommon) getService(IDatapoolService.class), datapool, projectArea);
		datapoolDTO.getCategories().addAll(Arrays.asList(categoryDTOs));
		logger.traceExit(CLAZZ, "datapoolToDTO"); //$NON-NLS-1$
		return datapoolDTO;
	}

	/**
	 * Returns true as soon as any element, directly or through keywords, has a linked datapool
	 * variable, and stops scanning there. A keyword element is followed to its default versioned
	 * script; if that is a manual script, its steps are searched recursively. A keyword is skipped
	 * when it no longer exists, has no default script, points at a non-manual script, or has no
	 * variable below it. A plain step counts when getDatapoolVaribles finds variables linked to
	 * it. An empty list yields false. projectAreaUUID is only passed down the recursion.
	 */
	private boolean getDatapoolVariablesFromElements(List<IExecutionElement2Helper> elementHelpers, String projectAreaUUID, IRepositoryItemService rSvc) throws TeamRepositoryException {
		IExecutionElement2Service ee2svr = (IExecutionElement2Service) getService(IExecutionElement2Service.class);
		IManualExecutionScriptStepLookupService lookupSvr = (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class);
	
		boolean returnVal = false;
		for (IExecutionElement2Helper element2Helper : elementHelpers) {
			IItemHandle itemH = ee2svr.getExecutionElement2(element2Helper).getKeyword();
			if (itemH != null) {
				// IExecutionElement2 is a Keyword
				IKeywordHandle keyH = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(itemH.getItemId(), null);
				if (!rSvc.itemExists(keyH)) {
					continue;
				}
				IKeyword keyword =(IKeyword) rSvc.fetchItem(keyH, null);
				IVersionedExecutionScriptHandle vesh = keyword.getVDefaultScript();
				if (vesh == null) {
					continue;
				}
				IVersionedExecutionScript ves = (IVersionedExecutionScript) rSvc.fetchItem(vesh, null);
				IExecutionScriptHandle esh = ves.getExecutionScript();
				if (!(esh instanceof IManualExecutionScriptHandle)) {
					continue;
				}
				// Fetched with the element profile because only the working-copy handle is needed
				// to find the step lookup.
				IManualExecutionScript mes = (IManualExecutionScript) getItemService().fetchItem(esh, IManualExecutionScript.ELEMENT_PROFILE);
				IManualExecutionScriptStepLookup lookup = (IManualExecutionScriptStepLookup) lookupSvr
							.findScriptStepLookupByScript_StateId((IManualExecutionScriptHandle) mes.getWorkingCopy(), ves.getVersionStateId()).getWorkingCopy();
				List<IExecutionElement2Helper> elem2helpers = lookup.getElement2Helpers();
				// A keyword counts only if its own script's steps, searched the same way, contain
				// a linked variable.
				if (!getDatapoolVariablesFromElements(elem2helpers, projectAreaUUID, rSvc)) {
					continue;
				}
			} else {
				// IExecutionElement2 is a planning step
				ParamsGetDatapoolVarible paramsGetDatapoolVarible = new ParamsGetDatapoolVarible();
				// Variables are found through executionElement links whose source is this step's
				// item id.
				paramsGetDatapoolVarible.linkedExecutionElementUUID = ee2svr.getExecutionElement2(element2Helper).getItemId().getUuidValue();
				IDatapoolVariable[] variables = getDatapoolVaribles(paramsGetDatapoolVarible);
				if (variables == null || variables.length <= 0) {
					continue;
				}
			}
			// Reached only when the element did not hit a continue, meaning it has at least one
			// linked variable.
			returnVal = true;
			break;
		}
	
		return returnVal;
	}

	/**
	 * Reads every CSV row into a RecordDTO that has one cell per datapool variable, in variable
	 * order. A short row is padded with empty strings, and columns beyond the variable count are
	 * dropped; for example, variables a,b,c and the row "x,y" give cells x, y and "". With
	 * variableItemId set, only rows whose cell in that variable's column equals variableValue,
	 * ignoring case, are kept. Any exception while reading ends extraction and returns the records
	 * gathered so far.
	 */
	private List<RecordDTO> extractData(IDatapool datapool, ParamsGetDatapool param) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "extractData"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "extractData", Util.paramsToString(datapool)); //$NON-NLS-1$
		}
		try {
			List<RecordDTO> records = new ArrayList<RecordDTO>();
			IAttachment attachment = null;
			try {
				attachment = getAttachmentService().getAttachment(datapool.getData().getItemId());
				String[][] csvArray = parseCSV(attachment);
				// Starts at -1 so that the header row gets number 0 and the first data row gets 1
				// in the row-number cell.
				int j = -1;
				
				List<IDatapoolVariableHandle> variables = datapool.getVariables();
				// Becomes the variable's position in the datapool's variable list, which is used
				// directly as the CSV column index.
				int variableColumn = -1;
				if (param.variableItemId != null) {
					for (int i = 0; i < variables.size(); i++) {
						if (variables.get(i).getItemId().getUuidValue().equals(param.variableItemId)) {
							variableColumn = i;
							break;
						}
					}
				}
				// An item id that matches none of this datapool's variables gives an empty result
				// rather than unfiltered rows.
				if (param.variableItemId != null && variableColumn == -1) {
					return records;
				}
				
				for (String[] csvRecord : csvArray) {
					j++;
					// The header row goes through the same test and survives only if its cell
					// matches the value. A row shorter than variableColumn+1 throws here, and the
					// catch below then ends the loop.
					if (param.variableItemId != null && (!csvRecord[variableColumn].toLowerCase().equals(param.variableValue.toLowerCase()))) {
						// If not empty then filter by value that matches the column number within the record
						continue;
					}
					RecordDTO recordDTO = RestFactory.eINSTANCE.createRecordDTO();
					if (param.showRowNumber) {
						CellDTO rowNumberDTO = RestFactory.eINSTANCE.createCellDTO();
						rowNumberDTO.setValue(new Integer(j).toString());
						recordDTO.getCells().add(rowNumberDTO);
					}
					for (int cellIndex = 0; cellIndex < variables.size(); cellIndex++) {
						CellDTO cellDTO = RestFactory.eINSTANCE.createCellDTO();
						if (cellIndex < csvRecord.length) {
							cellDTO.setValue(csvRecord[cellIndex]); // Set the value from the record
						} else {
							cellDTO.setValue(""); // If row has less elements than the number of columns, just set empty string
						}
						recordDTO.getCells().add(cellDTO);
					}
					records.add(recordDTO);
				}
				
				// For example, an unfiltered CSV with a header and 2 data rows gives 3 records,
				// and this removes the first, leaving 2. A filtered result is left alone because
				// the header is already absent unless it matched.
				if (records.size() > 0 && param.variableItemId == null) { // Do not discard the first row if datapool values were request by Variable itemID
					records.remove(0); // Ignore first row which is variable names/headers
				}
				return records;
			} catch (ItemNotFoundException e) {
			} catch (Exception e) {
			}
			return records;
		} finally {
			logger.traceExit(CLAZZ, "extractData"); //$NON-NLS-1$
		}
	}

	/**
	 * Turns an <code>IAttachment</code> file into a csv array
	 */
	private String[][] parseCSV(IAttachment attachment) throws Exception {
		// Copies the attachment content into a temporary file and parses that file with CSVParser.
		// Callers treat row 0 as the header row. The temporary file is deleted in the outer
		// finally block, even when retrieval or parsing fails.
		logger.traceEntry(CLAZZ, "parseCSV"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "parseCSV", Util.paramsToString(attachment)); //$NON-NLS-1$
		}
		File tempFile = File.createTempFile("datapool", System.currentTimeMillis() + ""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The output stream is closed before the input stream opens, so all the content is
			// written to the file before parsing starts.
			FileOutputStream outputStream = new FileOutputStream(tempFile);
			try {
				getContentService().retrieveContent(attachment.getContent(), outputStream);
			} finally {
				outputStream.close();
			}
			FileInputStream inputStream = new FileInputStream(tempFile);
			String[][] csvArray;
			try {
				csvArray = CSVParser.csv2Array(inputStream);
			} finally {
				inputStream.close();
			}
			logger.traceExit(CLAZZ, "parseCSV"); //$NON-NLS-1$
			return csvArray;
		} finally {
			tempFile.delete();
		}
	}

	/**
	 * Turns an attachment file into the DTO
	 */
	private DataDTO parseDataFile(IAttachment csvAttachment) {
		// Builds the DTO from attachment metadata only, without reading the content; size is the
		// content's raw length.
		logger.traceEntry(CLAZZ, "parseDataFile"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "parseDataFile", Util.paramsToString(csvAttachment)); //$NON-NLS-1$
		}
		DataDTO dataDTO = RestFactory.eINSTANCE.createDataDTO();
		dataDTO.setId(csvAttachment.getId());
		dataDTO.setFileName(csvAttachment.getName());
		dataDTO.setSize(csvAttachment.getContent().getRawLength());
		dataDTO.setUuid(csvAttachment.getItemId().getUuidValue());
		logger.traceExit(CLAZZ, "parseDataFile"); //$NON-NLS-1$
		return dataDTO;
	}

	/**
	 * Constructs a DTO for a given Variable Handle.
	 */
	private VariableDTO variableToDTO(IDatapoolVariableHandle variableHandle) throws TeamRepositoryException {
		// Fetches the full variable item and copies its fields; the suggested type integer becomes
		// a decimal string, so code 2 becomes "2".
		logger.traceEntry(CLAZZ, "variableToDTO"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "variableToDTO", Util.paramsToString(variableHandle)); //$NON-NLS-1$
		}
		IDatapoolVariable variable = (IDatapoolVariable) getItemService().fetchItem(variableHandle, null);
		VariableDTO variableDTO = RestFactory.eINSTANCE.createVariableDTO();
		variableDTO.setItemId(variable.getItemId().getUuidValue());
		variableDTO.setId(variable.getExternalId());
		variableDTO.setName(variable.getName());
		variableDTO.setSuggestedType(variable.getSuggestedType().getSuggestedType() + ""); //$NON-NLS-1$
		variableDTO.setDescription(variable.getDescription());
		logger.traceExit(CLAZZ, "variableToDTO"); //$NON-NLS-1$
		return variableDTO;
	}

	/**
	 * Update the category of a Datapool
	 */
	public void postBulkChangeDatapool(ParamsPostBulkChangeDatapool args) throws TeamRepositoryException {
		// Each id runs through postDatapool in turn as a bulk update that carries only categories
		// and the process area, and each datapool is saved by its own call. An exception stops the
		// loop and leaves the rest unprocessed.
		IDatapool[] dps = new IDatapool[args.dpItemIds.length];
		for (int i = 0; i < args.dpItemIds.length; i++) {
			ParamsPostDatapool paramsPost = new ParamsPostDatapool();
			paramsPost.itemId = args.dpItemIds[i];
			paramsPost.isBulkUpdate = true;
			
			paramsPost.categories = args.categories;
			paramsPost.sortableCategories = args.sortableCategories;
			paramsPost.categoryTypeIds = args.categoryTypeIds;
		
			paramsPost.processArea = args.processArea;
			
			dps[i] = postDatapool(paramsPost);
		}
	}
	
	
	/**
	 * Creates or updates a Datapool with the given value.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IDatapool postDatapool(ParamsPostDatapool params) throws TeamRepositoryException {
		// First resolves an existing datapool through getDatapools, where item id takes precedence
		// over external id, and external id over name. Then it applies the name, description and
		// project area, the attachment-derived variables or the explicit variables, and the
		// categories, in that order, and saves. Variables are saved one by one before the datapool
		// itself.
		logger.traceEntry(CLAZZ, "postDatapool"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postDatapool", Util.paramsToString(params)); //$NON-NLS-1$
		}
		
		//check whether the datapool UUID, external ID or name exists in db or not
		ParamsGetDatapool paramsGetDatapool = new ParamsGetDatapool();
		paramsGetDatapool.itemId = params.itemId;
		paramsGetDatapool.stateId = params.stateId;
		paramsGetDatapool.id = params.externalId;
		paramsGetDatapool.name = params.name;
		paramsGetDatapool.processArea = params.processArea;
		IDatapool[] datapools = getDatapools(paramsGetDatapool);
		IDatapool datapool = null;

		IProjectAreaHandle projectArea = createProjectAreaHandle(params.processArea);
		// Existing datapool, then retrieve it
		if (datapools != null && datapools.length == 1) {
			datapool = datapools[0];
		}

		if (datapool != null) {
			((IPermissionService)getService(IPermissionService.class)).assertPermissionProcessArea(params.processArea, "com.ibm.rqm.datapool.datapool.save", "edit"); //$NON-NLS-1$ //$NON-NLS-2$
			// A working copy is needed because the fetched item cannot be modified directly.
			datapool = (IDatapool) datapool.getWorkingCopy();
		} else {
			((IPermissionService)getService(IPermissionService.class)).assertPermissionProcessArea(params.processArea, "com.ibm.rqm.datapool.datapool.save", "create"); //$NON-NLS-1$ //$NON-NLS-2$
			datapool = (IDatapool) IDatapool.ITEM_TYPE.createItem();
		}
		// Set default external id (item UUID) if it is not set
		datapool.setExternalId(params.externalId != null ? params.externalId : datapool.getItemId().getUuidValue());
		
		// Set name
		if (RestUtils.isParameterSet(params.name)) {
			datapool.setName(params.name);
		}

		// Set description	
		if (RestUtils.isParameterSet(params.description)) {
			datapool.setDescription(params.description);
		}
		
		// Set process area
		datapool.setProjectArea(projectArea);

		// If there is an attachment, check if it should be saved against the datapool; overwrite existing one if needed
		if (params.attachmentId != null) {
			IAttachment attachment = null;

			// attachment may not exist yet
			try {
				attachment = getAttachmentService().getAttachment(UUID.valueOf(params.attachmentId));
			} catch (ItemNotFoundException e) {
			}

			IAttachmentHandle data = datapool.getData();
			// datapool.getData() is either not set or does not match the attachmentID (ie: different file attached)
			if ((data == null || !data.getItemId().getUuidValue().equals(params.attachmentId)) && attachment != null) {
				// Parse the CSV to validate the file format
				String[][] csvArray = null;
				try {
					csvArray = parseCSV(attachment);
				} catch (IOException e) {
					logger.trace(CLAZZ, "postDatapool", e.getMessage()); //$NON-NLS-1$
					throw new TeamRepositoryException(e.getMessage());
				} catch (SecurityException e) {
					logger.trace(CLAZZ, "postDatapool", e.getMessage()); //$NON-NLS-1$
					throw new TeamRepositoryException(e.getMessage());
				} catch (Exception e) {
					String msg = Messages.getClientString("Datapool_DatapoolRestService_1"); //$NON-NLS-1$
					logger.trace(CLAZZ, "postDatapool", msg); //$NON-NLS-1$
					throw new TeamRepositoryException(msg);
				}

				// Header cells become variables only when no explicit variables were sent. "Age:1"
				// gives the name Age with type parsed from "1". "City" gives the name City with
				// "STRING" passed to parseVariableType, which sets a value only for "0" to "3". A
				// cell with zero or more than two tokens, such as "" or "a:b:c", aborts with an
				// error.
				if (csvArray.length > 0 && params.variablesJsonString == null && params.variables == null) {
					// Check if the variables have been provided explicitly. If not,
					// create variables from CSV

					List<IDatapoolVariableHandle> variables = datapool.getVariables();
					List<IDatapoolVariableHandle> newVariables = new ArrayList<IDatapoolVariableHandle>();
					// Get the names of all variables from the CSV
					for (String variable : csvArray[0]) {
						StringTokenizer tokenizer = new StringTokenizer(variable, ":"); //$NON-NLS-1$
						if (tokenizer.countTokens() == 2) {
							String name = tokenizer.nextToken().trim();
							IDatapoolSuggestedType type = parseVariableType(tokenizer.nextToken().trim());
							
							//find and set existing variable else create new one and set.
							IDatapoolVariable datapoolVariable = findDatapoolVariable(variables, name);
							if (datapoolVariable == null) {
								datapoolVariable = (IDatapoolVariable) IDatapoolVariable.ITEM_TYPE
										.createItem();
								datapoolVariable.setName(name);
								datapoolVariable.setSuggestedType(type);
								datapoolVariable
										.setExternalId(datapool.getExternalId() + "_" + name); //$NON-NLS-1$
								datapoolVariable.setProjectArea(projectArea);
								newVariables.add((IDatapoolVariableHandle) getDatapoolService()
										.saveDatapoolVariable(datapoolVariable).getItemHandle());	
							} else {
								((List) newVariables).add(datapoolVariable);
							}
						} else if (tokenizer.countTokens() == 1) {
							String name = tokenizer.nextToken().trim();
							IDatapoolSuggestedType type = parseVariableType("STRING"); //$NON-NLS-1$
							
							//find and set existing variable else create new one and set.
							IDatapoolVariable datapoolVariable = findDatapoolVariable(variables, name);
							if (datapoolVariable == null) {
								datapoolVariable = (IDatapoolVariable) IDatapoolVariable.ITEM_TYPE
										.createItem();
								datapoolVariable.setName(name);
								datapoolVariable.setSuggestedType(type);
								datapoolVariable
										.setExternalId(datapool.getExternalId() + "_" + name); //$NON-NLS-1$
								datapoolVariable.setProjectArea(projectArea);
								newVariables.add((IDatapoolVariableHandle) getDatapoolService()
										.saveDatapoolVariable(datapoolVariable).getItemHandle());
							} else {
								((List) newVariables).add(datapoolVariable);
							}
						} else {
							throw new TeamRepositoryException(
									Messages.getClientString("Datapool_DatapoolRestService_4")); //$NON-NLS-1$
						}
					}
					// The variable list is replaced in header order, so existing variables missing
					// from the header are dropped from the datapool.
					datapool.getVariables().clear();
					datapool.getVariables().addAll(newVariables);
				}
				// The new attachment is linked only after its header has been processed without
				// error.
				datapool.setData((IAttachmentHandle) attachment.getItemHandle());
			}
		}

		// Set variables
		if (params.variablesJsonString != null || params.variables != null) {
			String[] variables = null;
			if (params.variablesJsonString != null) {
				try {
					JSONArray variablesJson = JSONArray.parse(new StringReader(params.variablesJsonString));
					variables = (String[]) variablesJson.toArray(new String[variablesJson.size()]);
				} catch (IOException e) {
					throw new TeamRepositoryException(Messages.getClientString("Datapool_DatapoolRestService_2")); //$NON-NLS-1$
				}
			}

			// When both forms are supplied, the array wins over the JSON string.
			if (params.variables != null) {
				// Override variablesJson with variables
				variables = params.variables;
			}
			if (variables != null) {		
				List<IDatapoolVariableHandle> oldVariables = datapool.getVariables();
				List<IDatapoolVariableHandle> newVariables = new ArrayList<IDatapoolVariableHandle>();
				for (String variable : variables) {
					IDatapoolVariable datapoolVariable = null;
					StringTokenizer tokenizer = new StringTokenizer(variable, ":"); //$NON-NLS-1$
					if (5 != tokenizer.countTokens()) {
						throw new TeamRepositoryException(Messages.getClientString("Datapool_DatapoolRestService_2")); //$NON-NLS-1$
					}
					String id = tokenizer.nextToken();
					String name = tokenizer.nextToken();
					// With an external id, any variable holding that id is reused through its
					// working copy, even one outside this datapool; otherwise a new variable is
					// created with that id. A name is mandatory in either case.
					if (id != null && !id.equals("NONE")) { //$NON-NLS-1$
						IDatapoolVariable existVariable = getDatapoolService().findDatapoolVariableByExternalId(id);
						if (existVariable != null) {
							datapoolVariable =  (IDatapoolVariable) existVariable.getWorkingCopy();
						} else {
							datapoolVariable = (IDatapoolVariable) IDatapoolVariable.ITEM_TYPE.createItem();
							datapoolVariable.setExternalId(id);
						}
						if (name != null && !name.equals("NONE")) { //$NON-NLS-1$
							datapoolVariable.setName(name);
						} else {
							// This is the unchecked java.security exception, not a
							// TeamRepositoryException.
							throw new InvalidParameterException(Messages.getClientString("DatapoolInvalidVariableParameter")); //$NON-NLS-1$
						}
					} else {
						// Without an external id, the name is matched, ignoring case, against the
						// datapool's current variables, and the external id is always set to
						// "<datapool external id>_<name>"; for example, "NONE:Age:1:NONE:x" gives
						// an external id ending in "_Age".
						if (name != null && !name.equals("NONE")) { //$NON-NLS-1$
							IDatapoolVariable existVariable = findDatapoolVariable(oldVariables, name);
							if (existVariable != null) {
								datapoolVariable =  (IDatapoolVariable) existVariable.getWorkingCopy();
							} else {
								datapoolVariable = (IDatapoolVariable) IDatapoolVariable.ITEM_TYPE.createItem();
							}
							datapoolVariable.setExternalId(datapool.getExternalId() + "_" + name); //$NON-NLS-1$
							datapoolVariable.setName(name);
						} else {
							throw new InvalidParameterException(Messages.getClientString("DatapoolInvalidVariableParameter")); //$NON-NLS-1$
						}
					}

					// A NONE type or description leaves the variable's existing value, or the new
					// item's default, in place.
					String token = tokenizer.nextToken();
					if (token != null && !token.equals("NONE")) { //$NON-NLS-1$
						datapoolVariable.setSuggestedType(parseVariableType(token));
					}
					token = tokenizer.nextToken();
					if (token != null && !token.equals("NONE")) { //$NON-NLS-1$
						datapoolVariable.setDescription(token);
					}
					// Target Project Area
					datapoolVariable.setProjectArea(projectArea);

					// Save and add to list
					newVariables.add((IDatapoolVariableHandle) getDatapoolService().saveDatapoolVariable(datapoolVariable).getItemHandle());
					
				}
				// The old list is replaced wholesale in input order; variables left out of the
				// input are detached from the datapool.
				datapool.getVariables().clear();
				datapool.getVariables().addAll(newVariables);
			}
		}

		IColumnMappingService columnMapper = (IColumnMappingService)getService(IColumnMappingService.class);
		// When categories are given, a bulk update changes only the category types listed in
		// categoryTypeIds and does nothing when none are given, while a normal update replaces the
		// whole collection. Without categories, a normal update must already satisfy the required
		// categories, and a bulk update skips that check.
		if (null != params.categories) {
			// If bulk changing categories, use the updateCategoriesCollectionNEW
			if (params.isBulkUpdate) {
				if(RestUtils.isParameterSet(params.categoryTypeIds)) { // Prevent updating categories collection unless something was passed in
					columnMapper.updateCategoriesCollectionNEW(datapool, IColumnMappingService.ArtifactType.DATAPOOL, projectArea, params.categoryTypeIds, params.categories, params.sortableCategories);
				}
			} else {
				// use the old replace categories collection if not doing bulk category updates
				columnMapper.replaceCategoriesCollectionNEW(datapool, IColumnMappingService.ArtifactType.DATAPOOL, projectArea, params.categories, params.sortableCategories);
			}
		} else {
			if  (!params.isBulkUpdate) { // don't check for required categories if a bulk update
				columnMapper.assertRequiredCategoriesAreSet(datapool, IColumnMappingService.ArtifactType.DATAPOOL, projectArea);
			}
		}
		
		// The saved instance is returned, and save builds its transaction status from it.
		datapool = getDatapoolService().saveDatapool(datapool); // save and return the saved datapool
		logger.traceExit(CLAZZ, "postDatapool"); //$NON-NLS-1$
		return datapool;
	}

	/**
	 * Attempts to return an <code>IDatapoolVariable</code> with the provided <code>name</code> within a list of <code>IDatapoolVariableHandle</code>. If nothing matching the <code>name</code>
	 * was found, <code>null</code> will be returned
	 */
	private IDatapoolVariable findDatapoolVariable(List<IDatapoolVariableHandle> variables, String name) throws TeamRepositoryException {
		// Fetches each handle in list order and returns the first variable whose name matches
		// ignoring case, so "age" finds "Age". This costs one fetch per handle until a match. The
		// result is the fetched item rather than a working copy.
		for (IDatapoolVariableHandle vh : variables) {
			IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IDatapoolVariable variable = (IDatapoolVariable) rSvc.fetchItem(vh, null);
			String variableName = variable.getName();
			if (variableName.equalsIgnoreCase(name)) {
				return variable; 
			}
		}
		return null;
	}

	/**
	 * parse an <code>IDatapoolSuggestedType</code> from a String
	 */
	private IDatapoolSuggestedType parseVariableType(String type) {
		// Creates a new suggested-type object and sets its code only for the exact strings "0",
		// "1", "2" or "3". Any other input, including " 1" with a space, leaves the factory
		// default; the header path trims tokens before calling this.
		logger.traceEntry(CLAZZ, "parseVariableType"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "parseVariableType", Util.paramsToString(type)); //$NON-NLS-1$
		}
		IDatapoolSuggestedType variableType = DatapoolFactory.eINSTANCE.createDatapoolSuggestedType();
		if (type.equals(0 + "")) { //$NON-NLS-1$
			variableType.setSuggestedType(0);
		} else if (type.equals(1 + "")) { //$NON-NLS-1$
			variableType.setSuggestedType(1);
		} else if (type.equals(3 + "")) { //$NON-NLS-1$
			variableType.setSuggestedType(3);
		} else if (type.equals(2 + "")) { //$NON-NLS-1$
			variableType.setSuggestedType(2);
		}
		logger.traceExit(CLAZZ, "parseVariableType"); //$NON-NLS-1$
		return variableType;
	}

	/**
	 * Gets the <code>IDatapoolService</code> datapool service.
	 */
	protected IDatapoolService getDatapoolService() {
		// This and the getters below look the service up on every call instead of caching it.
		return (IDatapoolService) getService(IDatapoolService.class);
	}

	/**
	 * Gets and returns the <code>IAttachmentRestService</code>
	 */
	protected IAttachmentRestService getAttachmentService() {
		return (IAttachmentRestService) getService(IAttachmentRestService.class);
	}

	/**
	 * Gets and returns the <code>IContentService</code>
	 */
	protected IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}

	/**
	 * Gets and returns <code>IRepositoryItemService</code>
	 */
	protected IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	protected ILinkService getLinkService() {
		return (ILinkService) getService(ILinkService.class);
	}
	

	/**
	 * Return an array of IDatapools based on the provided parameter.
	 */
	public IDatapool[] getDatapools(ParamsGetDatapool paramsGetDatapool) throws TeamRepositoryException {
		// Uses exactly one lookup, in this precedence: linked test script, item id (optionally a
		// specific state), external id, name, and finally all datapools in the project area. A
		// failed item-id, external-id or name lookup leaves the result null. The project area
		// handle stays null when no process area was given and is passed as null to the service
		// lookups.
		logger.traceEntry(CLAZZ, "getDatapools"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "getDatapools", Util.paramsToString(paramsGetDatapool)); //$NON-NLS-1$
		}
		IDatapool[] results = null;
		IProjectAreaHandle projectArea = null;
		if (paramsGetDatapool.processArea != null) {
			projectArea = createProjectAreaHandle(paramsGetDatapool.processArea);
		}
		if (paramsGetDatapool.linkedTestScriptUUID != null) {
			List<IItem> items = findTargetItemsByLink(IManualExecutionScript.ITEM_TYPE,
					paramsGetDatapool.linkedTestScriptUUID, paramsGetDatapool.linkedTestScriptStateUUID,
					"com.ibm.rqm.datapool.linkType.executionScript"); //$NON-NLS-1$
			// Each link target was fetched complete and is stored into an IDatapool array.
			results = items.toArray(new IDatapool[items.size()]);
		} else if (paramsGetDatapool.itemId != null) {
			// get by ITEMID and STATEID
			IDatapoolHandle handle = (IDatapoolHandle) getItemHandle(IDatapool.ITEM_TYPE, paramsGetDatapool.itemId, paramsGetDatapool.stateId);
			IDatapool datapool = null;
			// A set state id reads that historic state; otherwise the current state is read.
			if (RestUtils.isParameterSet(paramsGetDatapool.stateId)) {
				datapool = (IDatapool) getItemService().fetchState(handle, IRepositoryItemService.COMPLETE);
			} else {
				datapool = (IDatapool) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
			}
			// Archived datapools are dropped unless includeArchived is set; only this branch
			// applies that flag.
			if (datapool !=null && (paramsGetDatapool.includeArchived || !datapool.isArchived())) {
				results = new IDatapool[]{datapool};
			}
		} else if (paramsGetDatapool.id != null) {
			// get by datapool id (ExternalId)
			IDatapool datapool = getDatapoolService().findDatapoolByExternalId(	projectArea, paramsGetDatapool.id, false);
			if (datapool != null) {
				results = new IDatapool[] { datapool };
			}
			
		} else if (paramsGetDatapool.name != null) {
			// get by datapool name
			IDatapool datapool = getDatapoolService().findDatapoolByName(projectArea, paramsGetDatapool.name, false);
			if (datapool != null) {
				results = new IDatapool[] { datapool };
			}
			
		} else {
			// Find All
			results = getDatapoolService().findAllDatapools(projectArea, false);
		}
		logger.traceExit(CLAZZ, "getDatapools"); //$NON-NLS-1$
		return results;
	}

	/**
	 * Return a list of IItem given a source item UUID and a link type.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<IItem> findTargetItemsByLink(IItemType itemType, String sourceItemUUID, String sourceItemStateUUID,
			String linkType) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "findTargetItemsByLink"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "findTargetItemsByLink", Util.paramsToString(itemType, sourceItemUUID, sourceItemStateUUID, linkType)); //$NON-NLS-1$
		}
		// The state UUID is optional; without it the handle addresses the source's current state.
		IItemHandle itemHandle = itemType.createItemHandle(UUID.valueOf(sourceItemUUID), (sourceItemStateUUID != null) ? UUID.valueOf(sourceItemStateUUID) : null);
		IReference sourceRef = IReferenceFactory.INSTANCE.createReferenceToItem(itemHandle);
		// Targets are resolved and fetched completely, one at a time, in the order the link
		// service returns the links.
		ILink[] links = (ILink[]) getLinkService().findAuditableLinksByNamesBySource(
				new String[] { linkType }, sourceRef);
		List<IItem> items = new ArrayList<IItem>();
		for (ILink link : links) {
			IItemHandle handle = (IItemHandle) link.getTargetRef().resolve();
			IItem item = getItemService().fetchItem(handle,	IRepositoryItemService.COMPLETE);
			items.add(item);
		}

		logger.traceExit(CLAZZ, "findTargetItemsByLink"); //$NON-NLS-1$
		return items;
	}

	/**
	 * Runs postDatapool, then renders the saved datapool with a fresh ParamsGetDatapool, so the
	 * returned DTO reflects that class's default flags rather than the caller's request.
	 */
	@Override
	public ITransactionStatus save(TransactionItem item, ParamsPostDatapool wrapper)
			throws TeamRepositoryException {
		// Transaction Service
		logger.traceEntry(CLAZZ, "save"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "save", Util.paramsToString(item, wrapper)); //$NON-NLS-1$
		}
		IDatapool result = postDatapool(wrapper);
		ParamsGetDatapool param = new ParamsGetDatapool();
		ITransactionStatus status = new TransactionStatus(
				Status.OK_STATUS,
				result.getItemId(),
				(EObject) datapoolToDTO(result, param));
		logger.traceExit(CLAZZ, "save"); //$NON-NLS-1$
		return status;
	}

	/**
	 * Intentionally does nothing when a link is added.
	 */
	public void linkAdded(IReference source) throws TeamRepositoryException {
	}

	/**
	 * Create a link between an execution script and a datapool.
	 */
	public void postDatapoolLink(ParamsDatapoolLink params) throws TeamRepositoryException { 
		// Keeps a script linked to at most the requested datapool. Every executionScript link from
		// the script to a different datapool is deleted, or every link when dataItemUUID is null.
		// A new link is created only if something was deleted or no link existed. For example, if
		// the script is linked to A and B is requested, the A link is deleted and a B link is
		// created; requesting A again changes nothing and records no audit event.
		logger.traceEntry(CLAZZ, "postDatapoolLink"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postDatapoolLink", Util.paramsToString(params)); //$NON-NLS-1$
		}
		if (params.execItemUUID != null){
			IItemHandle sourceItem = IManualExecutionScript.ITEM_TYPE.createItemHandle(UUID.valueOf(params.execItemUUID), (params.execItemStateUUID != null) ? UUID.valueOf(params.execItemStateUUID) : null);
			IItemReference source = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
			boolean removed = false;
			boolean added = false;
			IDatapool oldDatapool = null;
			IDatapool newDatapool = null;
			ILink[] links = (ILink[]) getLinkService().findAuditableLinksByNamesBySource(new String[] { "com.ibm.rqm.datapool.linkType.executionScript" }, source); //$NON-NLS-1$
			for (ILink link : links){
				// remove link
				IDatapoolHandle dpHandle = (IDatapoolHandle)link.getTargetRef().resolve();
				// Only the name is fetched, because it is used only in the audit message; after
				// the loop, oldDatapool holds the last link's target.
				oldDatapool = (IDatapool)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(dpHandle, IDatapool.NAME_PROFILE);
				if (params.dataItemUUID == null || !params.dataItemUUID.equals(oldDatapool.getItemId().getUuidValue())){
					getLinkService().deleteAuditableLink(link);
					removed = true;
				}
			}
			if (params.dataItemUUID != null && (removed || oldDatapool == null)) {
				IItemHandle targetItem = IDatapool.ITEM_TYPE.createItemHandle(UUID.valueOf(params.dataItemUUID), (params.dataItemStateUUID != null) ? UUID.valueOf(params.dataItemStateUUID) : null);
				IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem);
				ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.rqm.datapool.linkType.executionScript", source, target); //$NON-NLS-1$
				getLinkService().saveAuditableLinkInTxn(link);
				newDatapool = (IDatapool)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem((IDatapoolHandle)targetItem, IDatapool.NAME_PROFILE);
				added = true;
			} 
	
			// Audit events are attached to the versioned script only when its id is given, one
			// event for a removal and one for an addition.
			if (RestUtils.isParameterSet(params.scriptVersionableItemId)) {
				IVersionedExecutionScriptHandle vScriptHandle = (IVersionedExecutionScriptHandle)IVersionedExecutionScript.ITEM_TYPE.createItemHandle(UUID.valueOf(params.scriptVersionableItemId), null);
				if (removed) {
					((IAuditEventService)getService(IAuditEventService.class)).createEvent(vScriptHandle, Messages.getClientString("Datapool_DatapoolRestService_5", new Object[]{oldDatapool.getName()} )); //$NON-NLS-1$
				}		
				if (added) {
					((IAuditEventService)getService(IAuditEventService.class)).createEvent(vScriptHandle, Messages.getClientString("Datapool_DatapoolRestService_6", new Object[]{newDatapool.getName()})); //$NON-NLS-1$
				}
			}
		} 
		logger.traceExit(CLAZZ, "postDatapoolLink"); //$NON-NLS-1$
	}

	/**
	 * Create a link between an execution element and a variable.
	 */
	public void postDatapoolVariableLink(ParamsDatapoolLink params) throws TeamRepositoryException {
		// Creates one executionElement link from the element to the variable, and only when both
		// ids are present. Existing links are not removed here; postDatapoolVariableLink2 clears
		// them first.
		logger.traceEntry(CLAZZ, "postDatapoolVariableLink"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postDatapoolVariableLink", Util.paramsToString(params)); //$NON-NLS-1$
		}
		if (params.dataItemUUID !=null && params.execItemUUID != null) {
			IItemHandle sourceItem = IExecutionElement2.ITEM_TYPE.createItemHandle(UUID.valueOf(params.execItemUUID), null);
			IItemReference source = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
			IItemHandle targetItem = IDatapoolVariable.ITEM_TYPE.createItemHandle(UUID.valueOf(params.dataItemUUID), null);
			IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem);
			ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.rqm.datapool.linkType.executionElement", source, target); //$NON-NLS-1$
			getLinkService().saveAuditableLinkInTxn(link);
		} 
		logger.traceExit(CLAZZ, "postDatapoolVariableLink"); //$NON-NLS-1$
	}

	/**
	 * get all IDatapoolVariable base on the params
	 */
	public IDatapoolVariable[] getDatapoolVaribles(ParamsGetDatapoolVarible params) throws TeamRepositoryException {
		// Applies up to three lookups in order: link, then external id, then item id. Each later
		// lookup that succeeds replaces the earlier result. The result is null when no criterion
		// is set or nothing is found; the link lookup alone can yield an empty array.
		logger.traceEntry(CLAZZ, "getDatapoolVaribles"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "getDatapoolVaribles", Util.paramsToString(params)); //$NON-NLS-1$
		}
		IDatapoolVariable[] results = null;
		if (params.linkedExecutionElementUUID != null) {
			List<IItem> items = findTargetItemsByLink(
					IExecutionElement2.ITEM_TYPE,
					params.linkedExecutionElementUUID, null, "com.ibm.rqm.datapool.linkType.executionElement"); //$NON-NLS-1$
			results = items.toArray(new IDatapoolVariable[items.size()]);
		}
		if (params.externalId != null){
			IDatapoolVariable variable = getDatapoolService().findDatapoolVariableByExternalId(params.externalId);
			if (variable != null) {
				results = new IDatapoolVariable[]{variable};
			}
		}
		if (params.variableItemUUID != null) {
			IDatapoolVariable variable = getDatapoolService().findDatapoolVariableByItemId(params.variableItemUUID);
			if (variable != null) {
				results = new IDatapoolVariable[]{variable};
			}
		}
		logger.traceExit(CLAZZ, "getDatapoolVaribles"); //$NON-NLS-1$
		return results;
	}
	
	/** 
	 * Returns an array of record values for the given variable item id
	 */
	public String[] getVariableValues(ParamsGetVariableValue params)
			throws TeamRepositoryException {
		// Finds the single variable, then the datapool that holds it, then reads that datapool
		// with its data. The result is the variable's cell from every record, the header having
		// already been removed. If the variable's item id is not among the DTO variables, the
		// index stays 0 and the first column is returned. A variable lookup that is not unique
		// gives an empty array, and a datapool read with no DTOs gives null.
		logger.traceEntry(CLAZZ, "getVariableValues"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "getVariableValues", Util.paramsToString(params)); //$NON-NLS-1$
		}
		String[] result = null;
		assert (params.variableItemId == null);

		//Find Datapool by variable
		ParamsGetDatapoolVarible paramsGetDatapoolVarible = new ParamsGetDatapoolVarible();
		paramsGetDatapoolVarible.variableItemUUID = params.variableItemId;
		paramsGetDatapoolVarible.externalId = params.externalId;
		IDatapoolVariable[] variables = getDatapoolVaribles(paramsGetDatapoolVarible);
		if (variables != null && variables.length == 1) {
			IDatapoolVariable variable = variables[0];
			IDatapool datapool = getDatapoolService()
					.findDatapoolByVariableItem(
							variable.getItemHandle(), true);
			ParamsGetDatapool paramsGetDatapool = new ParamsGetDatapool();
			paramsGetDatapool.isDataRequired = true;
			paramsGetDatapool.itemId = datapool.getItemId().getUuidValue();
			DatapoolDTO[] dtos = getDatapoolDTOs(paramsGetDatapool);
			if (dtos != null && dtos.length > 0) {
				DatapoolDTO dto = dtos[0];
				int index = 0;
				for (int i = 0; i < dto.getVariables().size(); i++) {
					VariableDTO vDTO = (VariableDTO) dto.getVariables().get(i);
					if (vDTO.getItemId().equals(params.variableItemId)) {
						index = i;
						break;
					}
				}
				// One value per record, taken from the matched column position.
				result = new String[dto.getRecords().size()];
				int index2 = 0;
				for (Object obj : dto.getRecords()) {
					RecordDTO recordDTO = (RecordDTO) obj;
					result[index2++] = ((CellDTO) recordDTO.getCells().get(index))
							.getValue();
				}
			}
		} else {
			result = new String[0];
		}

		logger.traceExit(CLAZZ, "getVariableValues"); //$NON-NLS-1$
		return result;
	}
	
	
	/**
	 * create a link between an execution step and a variable
	 */
	@SuppressWarnings("nls")
	public void postDatapoolVariableLink2(ParamsDatapoolLink2 params)
			throws TeamRepositoryException {
		// Expects a JSON array of objects such as [{"stepItemId":"S","variables":["V1","V2"]}].
		// For each step with an id, all of its executionElement links are deleted first, then one
		// link is created per listed variable, so S ends with exactly the links S to V1 and S to
		// V2. Steps without an id are skipped, and malformed JSON becomes a localized
		// TeamRepositoryException.
		logger.traceEntry(CLAZZ, "postDatapoolVariableLink2"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postDatapoolVariableLink2", Util.paramsToString(params)); //$NON-NLS-1$
		}
		try {
			if (params.jsonString != null) {
				JSONArray stepArray = null;
				try {
					stepArray = JSONArray.parse(new StringReader(params.jsonString));
				} catch (IOException e) {
					logger.trace(getClass(), "postDatapoolVariableLink2", e.getMessage(), e);
					throw new TeamRepositoryException(
							Messages.getClientString("Datapool_DatapoolRestService_3", new Object[]{e.getMessage()}));
				}
				for (Object aStep : stepArray) {
					JSONObject aStepJson = (JSONObject) aStep;
					String stepItemId = (String) aStepJson.get("stepItemId");
					JSONArray variableArray = (JSONArray) aStepJson.get("variables");
					if (stepItemId != null) {
						IItemHandle sourceItem = IExecutionElement2.ITEM_TYPE.createItemHandle(UUID.valueOf(stepItemId), null);
						IItemReference source = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
						// clear existing links for this step
						ILink[] links = (ILink[]) getLinkService().findAuditableLinksByNamesBySource(new String[] { "com.ibm.rqm.datapool.linkType.executionElement" }, source);
						for (ILink link : links) {
							getLinkService().deleteAuditableLink(link);
						}
						for (Object variable : variableArray) {
							String variableItemId = (String) variable;
							ParamsDatapoolLink params2 = new ParamsDatapoolLink();
							params2.dataItemUUID = variableItemId;
							params2.execItemUUID = stepItemId;
							postDatapoolVariableLink(params2);
						}
					} // stepItemUUID != null
				} // for aStep
			} // jsonString != null
		} finally  {
			logger.traceExit(CLAZZ, "postDatapoolVariableLink2"); //$NON-NLS-1$
		}
	}
	

	/**
	 * Returns the count of how may of the given datapools are associated with
	 * any execution script.
	 */
	public int getAssociatedScripts(ParamsGetDatapoolReferences params)
			throws TeamRepositoryException {
		// Counts datapools, not links: for ids A, B and C, where A has two incoming script links
		// and C has one, the result is 2.
		int count = 0;
		for (UUID dpItemId : params.itemIds) {
			IItemHandle targetItem = IDatapool.ITEM_TYPE.createItemHandle(dpItemId, null);
			IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem);
			ILink[] links = (ILink[]) getLinkService().findAuditableLinksByNamesByTarget(new String[] { "com.ibm.rqm.datapool.linkType.executionScript" }, target); //$NON-NLS-1$
			if (links.length > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Archive or un-archive a datapool
	 */
	public void postArchiveDatapool(ParamsArchive params)
			throws TeamRepositoryException {
		// The archive permission is checked before the item id is inspected. The item is saved,
		// and an audit event recorded, only when the requested flag differs from its current
		// state. Archiving also removes the datapool from the index; un-archiving here does not
		// add it back.
		logger.traceEntry(CLAZZ, "postArchiveDatapool"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postArchiveDatapool", Util.paramsToString(params)); //$NON-NLS-1$
		}
		((IPermissionService)getService(IPermissionService.class)).assertPermissionProcessArea(params.processArea, "com.ibm.rqm.datapool.datapool.save", "archive"); //$NON-NLS-1$ //$NON-NLS-2$
		if (RestUtils.isParameterSet(params.itemId)) {
			IDatapool datapool = (IDatapool) getItemService()
					.fetchItem(getItemHandle(IDatapool.ITEM_TYPE,
							params.itemId, params.stateId),
							IRepositoryItemService.COMPLETE);
			if (params.archive != datapool.isArchived()) {
				datapool = (IDatapool) datapool.getWorkingCopy();
				datapool.setArchived(params.archive);
				getItemService().saveItemInTxn(datapool);
				
				((IAuditEventService) getService(IAuditEventService.class))
						.createItemArchivedEvent(
								datapool, datapool.getName());
				if (params.archive) {
					removeFromIndex(datapool);
				}
			}
		}
		logger.traceExit(CLAZZ, "postArchiveDatapool"); //$NON-NLS-1$
	}

	
	/**
	 * Delete data file
	 */
	public void postDeleteDataFile(ParamsDeleteFile params)
			throws TeamRepositoryException {
		// Deletes the attachment by its UUID; any datapool that references it is not changed here.
		logger.traceEntry(CLAZZ, "postDeleteDataFile"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "postDeleteDataFile", Util.paramsToString(params)); //$NON-NLS-1$
		}
		if (RestUtils.isParameterSet(params.dataItemUUID)) {
			UUID itemId = UUID.valueOf(params.dataItemUUID);
			IAttachmentHandle attachment = ((IAttachmentRestService) getService(IAttachmentRestService.class)).getAttachment(itemId);
			((IAttachmentRestService) getService(IAttachmentRestService.class)).delete(attachment);
		}
		logger.traceExit(CLAZZ, "postDeleteDataFile"); //$NON-NLS-1$
	}
	
	/**
	 * Returns a <code>IPredicate</code> that contains filters based on
	 * search parameters
	 */
	public IPredicate buildQueryPredicate(IQuery searchQuery,
			ArrayList<Object> queryParamList,
			IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException {
		// A project area is required. Blank text, time and user filters become null before they
		// reach the datapool service, and empty category entries are removed first. The trace
		// entries use the name getSearchDatapools.
		logger.traceEntry(CLAZZ, "getSearchDatapools"); //$NON-NLS-1$
		if (logger.isEnabled(Level.FINE)) {
			logger.trace(CLAZZ, "getSearchDatapools", Util.paramsToString(params)); //$NON-NLS-1$
		}
		if (!RestUtils.isParameterSet(params.projectArea)) {
			throw new TeamRepositoryException(
					Messages.getClientString("Datapool_DatapoolRestService_7")); //$NON-NLS-1$
		}
		IProjectAreaHandle paHandle = createProjectAreaHandle(params.projectArea);
		String name = RestUtils.isParameterSet(params.name) ? params.name : null;
		String description = RestUtils.isParameterSet(params.description) ? params.description : null;
		String[] categories = RestUtils.removeEmptyElements(params.categories);
		Long modifiedFrom = (RestUtils.isParameterSet(params.modifiedFrom) ? params.modifiedFrom : null);
		Long modifiedTo = (RestUtils.isParameterSet(params.modifiedTo) ? params.modifiedTo : null);
		String modifiedBy = (RestUtils.isParameterSet(params.modifiedBy) ? params.modifiedBy : null);
		logger.traceExit(CLAZZ, "getSearchDatapools"); //$NON-NLS-1$
		return getDatapoolService().getDatapoolFilterPredicate(searchQuery, 
					queryParamList, paHandle, 
					params.includeArchived, params.isArchived, params.isPurged, 
					name, description, categories, modifiedFrom, modifiedTo, modifiedBy);
	}
	
	/**
	 * Returns a <code>List</code> of <code>DatapoolDTO</code>s of search results
	 */
	public List<?> toSearchResultsDTO(List<IItemHandle> results,
			IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException {
		/*
		 * note: paramsGetDatapool.variableItemId is ignored
		 */
		ParamsGetDatapool paramsGetDatapool = new ParamsGetDatapool();
		// Only includeArchived, the project area and the print flag are carried over. Each handle
		// must be a full IDatapool at runtime for the array copy to succeed.
		paramsGetDatapool.includeArchived = params.includeArchived;
		paramsGetDatapool.processArea = params.projectArea;
		paramsGetDatapool.isPrintCmd = params.isPrintCmd;
		
		return Arrays.asList(toDTOs(results.toArray(new IDatapool[results.size()]), paramsGetDatapool));
	}
	
	/**
	 * Returns an <code>IPagedSearchService</code> from the datapool service
	 */
	public IPagedSearchService getPagedSearchService() {
		// The datapool service also serves as the paged search service that runs the predicate
		// built above.
		return getDatapoolService();
	}
}
