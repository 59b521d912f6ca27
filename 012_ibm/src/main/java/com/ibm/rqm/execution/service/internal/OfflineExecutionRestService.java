/*
 * Handles a POST that names test execution records and answers with files for running them
 * offline. The JSON "offlineData" request parameter is parsed into entries. Each entry is run
 * through the execution record service's post-execute call to get its result DTO. That result is
 * packed into an in-memory .rqms zip holding the marshalled result XML, attachments, inline
 * images, an attachment name map and ter.properties. With one entry the .rqms itself is the
 * response. With several, each .rqms is nested in an outer zip, plus a name mapping file when some
 * names were replaced. The service handles live in static fields set by activate and cleared by
 * deactivate, so the static helpers only work between those two calls.
 */
package com.ibm.rqm.execution.service.internal;

import com.ibm.rqm.common.service.http.MarshalResponseWrapper;
import com.ibm.rqm.common.service.http.util.HTTPUtil;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.execution.common.service.IOfflineExecutionRestService;
import com.ibm.rqm.execution.common.service.rest.ITestcaseExecutionRecordRestService;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionElementResultDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultDTO;
import com.ibm.rqm.execution.service.ExecutionConstants;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.web.rest.dto.UIItemDTO;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class OfflineExecutionRestService extends TeamRawService implements
		IOfflineExecutionRestService, ExecutionConstants {

	/**
	 * Static so the static helpers below can reach them without an instance; they are null before
	 * activate and after deactivate.
	 */
	private static IIntegrationService integrationService;
	private static IRepositoryItemService rSvc;
	private static IContentService contentSvc;
	private static ITestcaseExecutionRecordRestService terRestSvc;
	private static ICustomAttributeRestService customAttrSvc;

	/**
	 * Entry name of the marshalled result XML inside every .rqms.
	 */
	private static final String ERFILENAME = "ExecutionResult.xml"; //$NON-NLS-1$
	private static final String ZIPFILENAMEPREFIX = "OfflineData_"; //$NON-NLS-1$
	private static final String ZIPFILEEXTENSION = ".rqms"; //$NON-NLS-1$
	private static final String PROP_FILENAME = "ter.properties"; //$NON-NLS-1$
	/**
	 * Entry inside each .rqms listing attachment UUID=original name, one per line.
	 */
	private static final String ATTACHMENT_FILENAME_MAP = "attachmentname.map"; //$NON-NLS-1$
	/**
	 * Written only into the outer zip, and only when at least one .rqms name was replaced by an
	 * ASCII-only one.
	 */
	private static final String TER_MAPPING_FILENAME = "ter_mapping.txt";
	/**
	 * CRLF separator used by ter.properties, the attachment map and the TER mapping file.
	 */
	private static final String NEWLINE = "\r\n"; //$NON-NLS-1$
	/**
	 * Key prefixes of ter.properties; each is followed directly by its value, giving key=value
	 * lines.
	 */
	private static final String RESULT_URL = "execution.executionresult.url="; //$NON-NLS-1$
	private static final String RESULTN_NAME = "execution.executionresult.name="; //$NON-NLS-1$
	private static final String TESTCASE_NAME = "execution.testcase.name="; //$NON-NLS-1$
	private static final String TESTSCRIPT_NAME = "execution.testscript.name="; //$NON-NLS-1$
	private static final String TESTPLAN_NAME = "execution.testplan.name="; //$NON-NLS-1$
	private static final String TESTPHASE_NAME = "execution.testphase.name="; //$NON-NLS-1$
	private static final String CONF_NAME = "execution.configuration.name="; //$NON-NLS-1$
	private static final String TESTDATA_NAME = "execution.testdata.name="; //$NON-NLS-1$
	private static final String EXECUTION_MODIFIED = "execution.modified="; //$NON-NLS-1$
	/**
	 * Base key for custom attribute lines; addTERPropertiesFile appends an index, e.g.
	 * execution.executionresult.customattribute0=.
	 */
	private static final String CUSTOM_ATTRIBUTE_BASE = "execution.executionresult.customattribute"; //$NON-NLS-1$
	/**
	 * The trailing slash makes these zip directory entries; attachment files are stored under them
	 * by prefixing the same string.
	 */
	private static final String INLINE_IMAGES_FOLDER = "inlineimages/"; //$NON-NLS-1$
	private static final String ATTACHMENTS_FOLDER = "attachments/"; //$NON-NLS-1$

	private static final String MULTI_OFFLINE_ZIPNAME = "OfflineExecution.zip";

	/**
	 * Request parameter carrying the JSON; the keys below are read from that JSON.
	 */
	private static final String OFFLINE_DATA = "offlineData";
	
	private static final String PROJECT_ITEMID = "projectAreaItemId";

	private static final String EXECUTABLES = "executables";
	private static final String TER_ITEMID = "terItemId";

	private static final String SCRIPT_ITEMID = "scriptItemId";

	/**
	 * Parsed form of the whole request: one project area shared by all entries.
	 */
	private class ExecutionParams {
		UUID projectAreaItemId;
		ExecutionEntry[] entries;
	}

	/**
	 * One executable; datapoolRows stays null when the JSON has no "datapoolRows", and
	 * autoResultsJson stays null when the key is absent.
	 */
	private class ExecutionEntry {
		UUID terItemId;
		UUID scriptItemId;
		int[] datapoolRows;
		String autoResultsJson;
	}

	/**
	 * Fills the shared static service handles; must run before any request is handled.
	 */
	@Override
	public void activate() {
		integrationService = (IIntegrationService) getService(IIntegrationService.class);
		rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		contentSvc = (IContentService) getService(IContentService.class);
		terRestSvc = (ITestcaseExecutionRecordRestService) getService(ITestcaseExecutionRecordRestService.class);
		customAttrSvc = (ICustomAttributeRestService) getService(ICustomAttributeRestService.class);
	}

	@Override
	public void deactivate() {
		rSvc = null;
		contentSvc = null;
		terRestSvc = null;
		integrationService = null;
		customAttrSvc = null;
	}

	/**
	 * A TeamRepositoryException is logged and turned into a 500 with its message; an IOException
	 * propagates to the caller unchanged.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			handleOfflineExecution(request, response);
		} catch (TeamRepositoryException e) {
			LogUtils.error("com.ibm.rqm.execution.service", e, "OFFLINE_EXEC_REST_SVC_ERROR", new Object[] { e.getMessage() });
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	private void handleOfflineExecution(HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException,
			IOException {
		ExecutionParams allParams = unmarshallExecutionParams(request);
		// With no executables nothing is written, so the client gets an empty response rather than
		// a file.
		if (allParams.entries == null || allParams.entries.length == 0) {
			return;
		}

		ByteArrayOutputStream bytesOut = null;
		ZipOutputStream zipOut = null;

		Log log = getLog();

		// The outer zip exists only for more than one entry; a null zipOut later selects
		// single-file mode.
		if (allParams.entries.length > 1) {
			bytesOut = new ByteArrayOutputStream();
			zipOut = new ZipOutputStream(bytesOut);
		}


		IProjectAreaHandle projectAreaH = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
				.createItemHandle(allParams.projectAreaItemId, null);
		// Maps a base .rqms name to the last index suffix used. Three results named A become
		// OfflineData_A.rqms, OfflineData_A_1.rqms and OfflineData_A_2.rqms.
		Map<String, Integer> rqmsFileNames = new HashMap<String, Integer>();
		// Replaced ASCII file name to the real result name, used to build the mapping file.
		Map<String, String> fileEntries = new HashMap<String, String>();
		for (ExecutionEntry params : allParams.entries) {
			if (params.terItemId == null)
				continue;
			ExecutionDTO executionDto = getResultDTO(terRestSvc,
					allParams.projectAreaItemId, params);
			
			ByteArrayOutputStream rqmsEntry = createRqmsEntry(projectAreaH,
					params, executionDto, log);
			
			
			String rqmsFileName = ZIPFILENAMEPREFIX + executionDto.getResult().getName()+ZIPFILEEXTENSION;
			
			//check if multiple entries exists and if so, then assign a Index count to the filename
			if((rqmsFileNames.size()>0)  && rqmsFileNames.containsKey(rqmsFileName)){
				
				int fileIndex = rqmsFileNames.get(rqmsFileName);
				fileIndex++;
				rqmsFileNames.put(rqmsFileName, fileIndex);
				rqmsFileName = ZIPFILENAMEPREFIX + executionDto.getResult().getName()+"_"+fileIndex+ZIPFILEEXTENSION;
			}
			else{
				rqmsFileNames.put(rqmsFileName, 0);
			}

			// Single-entry mode: the first built .rqms is sent and the method ends, so later
			// entries and the outer zip are never reached.
			if (zipOut == null) {
				//Only one ter offline data was selected. So return the RQMS file in the response
				constructResponse(rqmsFileName, request, response, rqmsEntry);
				return;
			}

			
			//use the TER id in the file name when the TER name contains non-ASCII characters
			if (!ExecutionRestServiceUtil.isAscii(rqmsFileName)) {
				rqmsFileName = ZIPFILENAMEPREFIX + "TER"+executionDto.getResult().getEwiId()+ ZIPFILEEXTENSION;
				if(log.isDebugEnabled())
					log.debug("TER name contains Unicode characters. Using the filename :"+rqmsFileName);
				fileEntries.put(rqmsFileName, executionDto.getResult().getName());
			}

			// Each .rqms is stored as a nested zip file inside the outer zip.
			zipOut.putNextEntry(new ZipEntry(rqmsFileName));

			zipOut.write(rqmsEntry.toByteArray());
			zipOut.closeEntry();
		}

		if(!fileEntries.isEmpty()){
			if(log.isDebugEnabled())
				log.debug("Some TER names contains Unicode characters. Adding the file "+TER_MAPPING_FILENAME+" to the zip to provide mappings between the actual names and the TER");
			// The mapping file is added after all .rqms entries.
			addTERMappingFile(zipOut, fileEntries);
		}
		
		// Closing writes the outer zip's central directory, which must happen before bytesOut is
		// read.
		zipOut.close();
		constructResponse(MULTI_OFFLINE_ZIPNAME, request, response, bytesOut);
	}
	/**
	 * Builds one complete .rqms in memory, in this order: result XML, the attachments/ and
	 * inlineimages/ folders, inline images, attachments, the name map, then ter.properties. The
	 * stream is closed before returning, so the returned buffer holds a finished zip.
	 */
	private static ByteArrayOutputStream createRqmsEntry(
			IProjectAreaHandle projectAreaH, ExecutionEntry params,
			ExecutionDTO executionDto, final Log log)
			throws TeamRepositoryException, IOException {
		// Create the sub-zip
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		ZipOutputStream rqmsOut = new ZipOutputStream(bytesOut);

		ExecutionResultDTO resultDto = executionDto.getResult();
		Map<String, String[]> queryParam = new HashMap<String, String[]>(1);
		// The offline=true query parameter goes into the result URI; that same URI string is later
		// written as the result URL in ter.properties.
		queryParam.put("offline", new String[] { "true" });
		IIntegrationServiceURI resultUri = integrationService
				.createInternalIdURI(projectAreaH, "executionresult",
						resultDto.getId(), queryParam);
		String xml = getResourceXML(resultUri, log);
		rqmsOut.putNextEntry(new ZipEntry(ERFILENAME));

		// The XML is stored UTF-8 encoded; its length in bytes is what the debug message reports.
		byte[] theBytes = xml.getBytes("UTF-8"); //$NON-NLS-1$
		rqmsOut.write(theBytes);
		rqmsOut.closeEntry();

		if (log.isDebugEnabled()) {
			final String logMessage = MessageFormat.format(
					Messages.getString("OfflineExecutionRestService.0"), //$NON-NLS-1$
					new Object[] {
							ERFILENAME,
							Integer.valueOf(theBytes != null ? theBytes.length : 0),
							resultDto.getName() });
			log.debug(logMessage);
		}

		// Attachments
		// Add the attachments/ folder
		rqmsOut.putNextEntry(new ZipEntry(ATTACHMENTS_FOLDER));
		rqmsOut.closeEntry();

		// The set removes duplicate inline images across elements. The map is keyed by attachment
		// UUID, so an attachment listed on both the result and a step is stored once, and the last
		// name seen wins.
		Set<UUID> inlineImageSet = new HashSet<UUID>();
		Map<UUID, String> attachmentNameMap = new HashMap<UUID, String>();
		List<UIItemDTO> resultAttachments = resultDto.getAttachments();
		for (UIItemDTO attachDto : resultAttachments) {
			attachmentNameMap.put(UUID.valueOf(attachDto.getItemId()),
					attachDto.getName());
		}

		// Add the inline images directory
		rqmsOut.putNextEntry(new ZipEntry(INLINE_IMAGES_FOLDER));
		rqmsOut.closeEntry();

		// And the elements attachments
		List<ExecutionElementResultDTO> elements = resultDto.getElementResults();
		for (ExecutionElementResultDTO element : elements) {
			List<UUID> inlineImages = element.getInlineImages();
			inlineImageSet.addAll(inlineImages);

			List<UIItemDTO> attachments = element.getAttachments();
			for (UIItemDTO stepAttachDto : attachments)
				attachmentNameMap.put(
						UUID.valueOf(stepAttachDto.getItemId()),
						stepAttachDto.getName());

			List<UIItemDTO> stepAttachments = element.getStepAttachments();
			for (UIItemDTO stepAttachDto : stepAttachments)
				attachmentNameMap.put(
						UUID.valueOf(stepAttachDto.getItemId()),
						stepAttachDto.getName());
		}

		// Inline images are stored under inlineimages/ but are not added to the name map; only
		// entries of attachmentNameMap are listed there.
		for (UUID inlineUuid : inlineImageSet)
			addAttachment(contentSvc, rSvc, rqmsOut, inlineUuid,
					INLINE_IMAGES_FOLDER);

		for (UUID inlineUuid : attachmentNameMap.keySet())
			addAttachment(contentSvc, rSvc, rqmsOut, inlineUuid,
					ATTACHMENTS_FOLDER);

		// Written even when there are no attachments, giving an empty map entry.
		addAttachmentItemIdMapFile(rqmsOut, attachmentNameMap);

		inlineImageSet.clear();
		attachmentNameMap.clear();

		// Create the ter.properties
		addTERPropertiesFile(rqmsOut, resultDto, resultUri.toString(),
				projectAreaH);
		// Close finishes the inner zip; bytesOut is only a valid archive after this.
		rqmsOut.flush();
		rqmsOut.close();
		return bytesOut;
	}


	/**
	 * Requests a post-execute result with inline images and the result resolved, flagged as
	 * offline, for the given record, script, datapool rows and automation results JSON. The
	 * parameter terRestSvc shadows the static field; the caller passes the static one.
	 */
	private ExecutionDTO getResultDTO(
			ITestcaseExecutionRecordRestService terRestSvc,
			UUID projectAreaItemId, ExecutionEntry params)
			throws TeamRepositoryException {
		ITestcaseExecutionRecordRestService.ParametersPostExecute execParam = new ITestcaseExecutionRecordRestService.ParametersPostExecute();
		execParam.ewiItemId = params.terItemId;
		execParam.scriptItemid = params.scriptItemId;
		execParam.projectArea = projectAreaItemId.getUuidValue();
		execParam.resolveInlineImages = true;
		execParam.resolveResult = true;
		execParam.datapoolRows = params.datapoolRows;
		execParam.autoResultsJson = params.autoResultsJson;
		execParam.isOfflineExecution = true;
		
		return terRestSvc.postExecuteDTO(execParam);
	}


	/**
	 * No null checks are made on offlineData, projectAreaItemId, executables, terItemId or
	 * scriptItemId, so each must be present. Each datapool row is cast to String before parsing,
	 * so rows must arrive as strings: ["1","3"] becomes {1, 3}.
	 */
	private final ExecutionParams unmarshallExecutionParams(
			HttpServletRequest request) throws IOException,
			IllegalArgumentException {
		ExecutionParams params = new ExecutionParams();
		String jsonString = request.getParameter(OFFLINE_DATA);

		JSONObject object = (JSONObject) JSONObject
				.parse(new StringReader(jsonString));
		params.projectAreaItemId = UUID.valueOf(object.get(
				PROJECT_ITEMID).toString());

		JSONArray executables = (JSONArray) object.get(EXECUTABLES);
		// The array is sized to the JSON array and filled in the same order, so entries keeps the
		// client's order.
		params.entries = new ExecutionEntry[executables.size()];
		int index = 0;

		for (Object execObject : executables) {
			JSONObject jsonExecObj = (JSONObject) execObject;
			ExecutionEntry execParam = new ExecutionEntry();

			execParam.terItemId = UUID.valueOf(jsonExecObj.get(TER_ITEMID)
					.toString());
			execParam.scriptItemId = UUID.valueOf(jsonExecObj.get(
					SCRIPT_ITEMID).toString());
			JSONArray jsonDatapoolRows = (JSONArray) jsonExecObj
					.get("datapoolRows");

			if (jsonDatapoolRows != null) {
				execParam.datapoolRows = new int[jsonDatapoolRows.size()];

				for (int i = 0; i < jsonDatapoolRows.size(); i++) {
					execParam.datapoolRows[i] = Integer
							.parseInt((String) jsonDatapoolRows.get(i));
				}
			}
			if (jsonExecObj.containsKey("autoResultsJson"))
				execParam.autoResultsJson = jsonExecObj.get("autoResultsJson")
						.toString();
			params.entries[index++] = execParam;
		}
		return params;
	}

	/**
	 * Marshals the resource at uri through the integration service into a buffering response
	 * wrapper, using a wrapper of the current request. The non-greedy regex removes each XML
	 * declaration, so <?xml version="1.0"?><a/> becomes <a/>, letting the text be stored without
	 * its own header. An IOException is logged with the URI path and rethrown as
	 * TeamRepositoryException.
	 */
	public static final String getResourceXML(IIntegrationServiceURI uri,
			Log log) throws TeamRepositoryException {

		HttpServletRequestWrapper request = new HttpServletRequestWrapper(
				TeamServiceContext.getCurrent().getHttpServletRequest());

		MarshalResponseWrapper response = new MarshalResponseWrapper();
		try {
			integrationService.marshal(uri, request, response);
			String xml = response.getResponseContent();
			return xml.replaceAll("<\\?xml.*?\\?>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			LogUtils.error("com.ibm.rqm.execution.service", e, "OFFLINE_EXEC_REST_SVC_ERROR2", new Object[] { uri.getPath() });
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * The name is URL-encoded as UTF-8, then each + is turned back into a space, so "My Run.zip"
	 * keeps its space. Firefox gets the filename* form with a UTF-8 charset; other browsers get
	 * plain filename. The whole buffer is copied to an array first so Content-Length can be set
	 * before the body is written.
	 */
	private static final void constructResponse(String zipFileName,
			HttpServletRequest request, HttpServletResponse response,
			ByteArrayOutputStream bytesOut) throws IOException {
		String fileName = URLEncoder.encode(zipFileName, "UTF-8").replaceAll(
				"\\+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		response.setContentType("application/zip"); //$NON-NLS-1$
		if (HTTPUtil.isFirefox(request)) {
			response.setHeader("Content-Disposition",
					"attachment; filename*=\"UTF-8\'en-us\'" + fileName + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			response.setHeader("Content-disposition", //$NON-NLS-1$
					"attachment; filename=\"" + fileName + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		byte[] bytes = bytesOut.toByteArray();
		response.setContentLength(bytes.length);

		response.getOutputStream().write(bytes);
		response.getOutputStream().flush();
	}

	/**
	 * Loads the attachment item, then names its entry folder + UUID + extension. The extension is
	 * taken from the last period of the stored name, so "log.tar.gz" gives ".gz" and a name
	 * without a period gives no extension. The content is fully buffered in memory before it is
	 * written to the zip.
	 */
	private static final void addAttachment(IContentService contentSvc,
			IRepositoryItemService rSvc, ZipOutputStream zipOut,
			UUID attachmentItemId, String parentFolder)
			throws TeamRepositoryException, IOException {
		IAttachmentHandle attachmentH = (IAttachmentHandle) IAttachment.ITEM_TYPE
				.createItemHandle(attachmentItemId, null);
		IAttachment attachment = (IAttachment) rSvc.fetchItem(attachmentH,
				null);
		IContent content = attachment.getContent();
		String name = attachment.getName();
		int periodIndex = name.lastIndexOf("."); //$NON-NLS-1$
		String extension = (periodIndex != -1) ? name.substring(periodIndex)
				: null;

		String fileName = null;
		if (extension != null)
			fileName = parentFolder + attachmentItemId.getUuidValue() + extension;
		else
			fileName = parentFolder + attachmentItemId.getUuidValue();

		zipOut.putNextEntry(new ZipEntry(fileName));
		ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
		contentSvc.retrieveContent(content, fileStream);

		zipOut.write(fileStream.toByteArray());
		zipOut.closeEntry();
	}

	/**
	 * Builds the properties text in a fixed key order with CRLF between lines and no trailing
	 * newline. The custom attribute lines follow execution.modified only when the project defines
	 * any. The whole text is written as UTF-8.
	 */
	private static final void addTERPropertiesFile(ZipOutputStream zipOut,
			ExecutionResultDTO resultDto, String resultUrl,
			IProjectAreaHandle projectAreaH) throws IOException,
			TeamRepositoryException {
		StringBuilder terProp = new StringBuilder(RESULT_URL); // $NON-NLS-1$
		terProp.append( resultUrl );
		terProp.append( NEWLINE )
				.append( RESULTN_NAME )
				.append( resultDto.getName() );
		terProp.append( NEWLINE )
				.append( TESTCASE_NAME )
				.append( resultDto.getTestCase().getName() );
		terProp.append( NEWLINE )
				.append( TESTSCRIPT_NAME )
				.append( resultDto.getScriptName() );
		terProp.append( NEWLINE )
				.append( TESTPLAN_NAME )
				.append( resultDto.getTestPlanName() );
		terProp.append( NEWLINE )
				.append( TESTPHASE_NAME )
				.append( resultDto.getPhaseName() );
		terProp.append( NEWLINE )
				.append( CONF_NAME )
				.append( resultDto.getConfigurationName() );
		terProp.append( NEWLINE )
				.append( TESTDATA_NAME )
				.append( resultDto.getDatapoolName() );
		terProp.append( NEWLINE )
				.append( EXECUTION_MODIFIED )
				.append( resultDto.getModified() );

		String customAttributeMetadata = getERCustomeAttributeMetadata(projectAreaH);
		if (customAttributeMetadata != null) {
			terProp.append(NEWLINE).append(customAttributeMetadata);
		}

		zipOut.putNextEntry( new ZipEntry( PROP_FILENAME ) );
		zipOut.write(terProp.toString().getBytes( "UTF-8" ) ); //$NON-NLS-1$
		zipOut.closeEntry();
	}

	/**
	 * Asks for the project area's custom attributes in the test case result scope. Each becomes
	 * base+index=type:required:identifier:name, with required as 1 or 0; a second, required
	 * attribute gives ...customattribute1=<type>:1:<id>:<name>. Lines are CRLF-separated with none
	 * after the last. Returns null when there are none, so the caller adds nothing.
	 */
	private static final String getERCustomeAttributeMetadata(
			IProjectAreaHandle projectAreaH) throws TeamRepositoryException {
		StringBuffer metadata = null;
		ICustomAttributeRestService.ParamsGetCustomAttributes getParms = new ICustomAttributeRestService.ParamsGetCustomAttributes();
		getParms.processAreaUUID = projectAreaH.getItemId();
		getParms.scope = ItemScope.TESTCASE_RESULT_LITERAL.getName();
		ICustomAttribute[] erCustomAttributes = customAttrSvc.getCustomAttributes(getParms);
		if (erCustomAttributes.length > 0) {
			metadata = new StringBuffer();
			for (int i = 0; i < erCustomAttributes.length; i++) {
				ICustomAttribute attribute = erCustomAttributes[i];
				metadata.append(CUSTOM_ATTRIBUTE_BASE).append(i).append("=");
				metadata.append(attribute.getType().getName()).append(":");
				metadata.append(attribute.isRequired() ? 1 : 0).append(":");
				metadata.append(attribute.getIdentifier()).append(":");
				metadata.append(attribute.getName());
				if (i < erCustomAttributes.length - 1) {
					metadata.append("\r\n");
				}
			}
		}
		return (metadata != null) ? metadata.toString() : null;
	}

	/**
	 * One uuid=name line per attachment, each ending in CRLF; getBytes() here uses the platform
	 * default charset.
	 */
	private static final void addAttachmentItemIdMapFile(
			ZipOutputStream zipOut, Map<UUID, String> attachmentNameMap)
			throws IOException {
		StringBuilder attachmentFileNameMap = new StringBuilder();
		for (UUID attachmentId : attachmentNameMap.keySet()) {
			String fileName = attachmentNameMap.get(attachmentId);
			attachmentFileNameMap.append(attachmentId.getUuidValue())
					.append("=").append(fileName).append(NEWLINE);
		}
		zipOut.putNextEntry(new ZipEntry(ATTACHMENT_FILENAME_MAP));
		zipOut.write(attachmentFileNameMap.toString().getBytes());
		zipOut.closeEntry();
	}
	
	/**
	 * Writes a header line followed by an empty line, then one file->name line per replaced entry,
	 * each preceded by CRLF. Returns without writing when the zip stream or the map is null.
	 */
	private static final void addTERMappingFile(ZipOutputStream zipOut, Map<String, String> fileEntries) throws IOException {
		if(zipOut == null || fileEntries == null){
			return ;
		}
		StringBuilder terProp = new StringBuilder();
		terProp.append("RQMS FileName -> TER Name")
			   .append( NEWLINE );
		for(String key : fileEntries.keySet()){
			terProp.append( NEWLINE ).append(key).append("->").append(fileEntries.get(key));
		}
		
		zipOut.putNextEntry( new ZipEntry( TER_MAPPING_FILENAME ) );
		zipOut.write(terProp.toString().getBytes( "UTF-8" ) ); //$NON-NLS-1$
		zipOut.closeEntry();
	}
	
}
