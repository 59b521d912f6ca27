/*
 * Handles export requests over HTTP, accepting only POST. The multipart form fields are parsed
 * into a map of export options, a required export format and an optional resource context. The
 * request's owning-context and configuration headers are filled in from those values. An
 * ExportContext holding the options is stored in the execution context under "ExportContext". Then
 * a format handler is chosen by the export format, and its export command is handed to the command
 * runner service. Two CSV settings are also read from configuration properties.
 */
package com.ibm.rdm.fronting.server.rrs.importer.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandBase;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.importer.ExportContext;
import com.ibm.rdm.fronting.server.rrs.importer.IExportService;
import com.ibm.rdm.fronting.server.rrs.importer.ImportServiceMessages;
import com.ibm.rdm.fronting.server.rrs.importer.format.FormatHandlerFactory;
import com.ibm.rdm.fronting.server.rrs.importer.format.IFormatHandler;
import com.ibm.rdm.fronting.server.rrs.importer.utils.ImportExportUtils;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.StreamingRMRestService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.eclipse.osgi.util.NLS;

public class ExportServiceInternal extends StreamingRMRestService implements IExportService {
	
	private static final String EXPORT_FORMAT_PARAM_NAME = "exportFormat";
	private static final String RESOURCE_CONTEXT_PARAM_NAME = "resourceContext";

	/**
	 * Only POST is dispatched, and it returns true afterwards; every other method throws a
	 * not-implemented RRSException instead of returning false.
	 */
	@Override
	protected boolean performService(String method, HttpRequest request, HttpResponse response) throws Exception {
		if ("POST".equalsIgnoreCase(method)) {
			InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response);
			doPostInternal(context);
			return true;
			
		}
		throw RRSException.newNotImplementedException("Not implemented");
	}
	
	/**
	 * Starts an export command for the posted form parameters
	 */
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
		// The import service's uploader parses the multipart body, so every export option comes
		// from form items and none from the query string.
		List<FileItem> items = new ImportServiceInternal.Uploader().parseRequest(context.getRequest());
		
		// Options are stored under renamed keys (form field "delimiter" becomes "delimiterStr",
		// "locale" becomes "localeParam") and reach the export command only through the
		// ExportContext built below.
		Map<String, String> params = new HashMap<String, String>();
		String exportFormat = null;
		String resourceContextParam = null;
		// Each item is tested against every known field name, and unknown fields are ignored; if a
		// field repeats, its last occurrence wins because both put and plain assignment overwrite.
		for (FileItem fileItem : items){
			if("timezone".equals(fileItem.getFieldName())){
				params.put("timezoneParam",ImportExportUtils.urlDecode(fileItem.getString()));
			}
			if("locale".equals(fileItem.getFieldName())){
				params.put("localeParam",ImportExportUtils.urlDecode(fileItem.getString()));
			}
			
			if("delimiter".equals(fileItem.getFieldName())){
				params.put("delimiterStr",ImportExportUtils.urlDecode(fileItem.getString()));
			}
			if("textDelimiter".equals(fileItem.getFieldName())){
				params.put("textDelimiterStr",ImportExportUtils.urlDecode(fileItem.getString()));
			}
			if("viewDefinition".equals(fileItem.getFieldName())){
				// Unlike the other fields, the view definition is stored exactly as posted,
				// without URL decoding.
				String viewDef = fileItem.getString();
				params.put("viewDefinitionStr", viewDef);
			}
			
			if("moduleScope".equals(fileItem.getFieldName())){
				String value = ImportExportUtils.urlDecode(fileItem.getString());
				params.put("moduleScope", value);
			}
			
			if(EXPORT_FORMAT_PARAM_NAME.equals(fileItem.getFieldName())) {
				exportFormat = ImportExportUtils.urlDecode(fileItem.getString());
			}
			if(RESOURCE_CONTEXT_PARAM_NAME.equals(fileItem.getFieldName())) {
				resourceContextParam = ImportExportUtils.urlDecode(fileItem.getString());
			}
		}
		// The export format is the only required field, and a missing one yields a bad-request
		// error naming "exportFormat"; an empty value passes this check.
		if(exportFormat == null) {
			throw RRSException.newBadRequestException(NLS.bind(
					RRSNLS.getNLS(ImportServiceMessages.class).Missing_Parameter, EXPORT_FORMAT_PARAM_NAME));
		}
		
		// Set resourceContext from incoming parameter when the header is absent.
		Header resourceContext = context.getRequest().getFirstHeader("net.galbenia.jfs.owning-context");	
		// An owning-context header already on the request takes precedence, so the form value is
		// copied into a header only when no header is present.
		if(resourceContext == null && resourceContextParam != null) { // If we received it in request body, add it to header.
			Header header = new BasicHeader("net.galbenia.jfs.owning-context", resourceContextParam);
			context.getRequest().addHeader(header);
		}
		// The configuration is taken from the Configuration-Context header first, then from the
		// query parameter oslc_config.context, then from oslc.configuration; only the first value
		// of a repeated query parameter is used.
		String globalConfiguration = null;
		if(context.getRequest().getFirstHeader("Configuration-Context") != null) {
			globalConfiguration = context.getRequest().getFirstHeader("Configuration-Context").getValue();
		}
		if(globalConfiguration == null) {
			Map<String, String[]>  urlParamsMap = RequestUtils.getQueryParameterMapFromUrl(context.getRequest().getRequestLine().getUri());
			if(urlParamsMap.containsKey("oslc_config.context")) {
				globalConfiguration = urlParamsMap.get("oslc_config.context")[0];
			} else if(urlParamsMap.containsKey("oslc.configuration")) {
				globalConfiguration = urlParamsMap.get("oslc.configuration")[0];
			} 
		}
		// If a resource context is known but no configuration was found, configuration management
		// is disabled for that context and the request is not for a baseline, then a fixed default
		// Configuration-Context header is added; globalConfiguration stays null, so the next block
		// is skipped.
		if(resourceContextParam != null && globalConfiguration == null && ! ProjectAreaService.isCMEnabled(resourceContextParam) && !context.isBaseline()) { //CM disabled, send request with latest context.
			context.getRequest().addHeader("Configuration-Context", "http://DEFAULT.GC");
		}
		// The configuration is derived only when both the resource context and the global
		// configuration are known and no vvc.configuration header is already set.
		if(resourceContextParam != null && globalConfiguration != null && context.getRequest().getFirstHeader("vvc.configuration") == null) {
			// Set configuration coming from the global configuration and the request.
			context.getConfigurationFromGlobalConfigurationandRequest(globalConfiguration, context);
		}
		// The ExportContext is stored before getExportCommand is called, so the command built from
		// the same execution context can look it up under "ExportContext".
		ExportContext exportContext = new ExportContext(context);
		exportContext.setParams(params);
		context.putObject("ExportContext", exportContext);
		
		// The handler is looked up by the decoded exportFormat value exactly as posted.
		IFormatHandler format = FormatHandlerFactory.getFormatHandler(exportFormat);
		
		ICommandRunnerService commandRunner = (ICommandRunnerService) Activator.getInstance().getService(ICommandRunnerService.class);
		RRSCommandBase command = format.getExportCommand(context); 
		
		commandRunner.runCommand(command);
	}
	
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.Export;
	}
	
	/**
	 * The sleep duration comes from the config property
	 * "com.ibm.rdm.fronting.server.csv.exportSleepDuration".
	 */
	@Override
	public long getCsvExportSleepDuration() {
		return getLongConfigProperty("com.ibm.rdm.fronting.server.csv.exportSleepDuration");
	}
	
	/**
	 * The page size comes from the config property
	 * "com.ibm.rdm.fronting.server.csv.exportPageSize".
	 */
	@Override
	public int getCsvExportPageSize() {
		return getIntegerConfigProperty("com.ibm.rdm.fronting.server.csv.exportPageSize");
	}
}
