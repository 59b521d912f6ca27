/*
 * Imports a zip archive of endpoints, queries and report definitions into the model and reports
 * the outcome to the browser. processRequest reads the multipart upload, saves the first file part
 * into the server import folder and reads the csrf_key and overwrite form fields. execute then
 * unzips the archive into a timestamped folder and maps fixed sample endpoint URIs to endpoints
 * that already exist. It then imports the endpoints, queries and reportDefinitions folders in that
 * order, because each later step resolves references through maps filled by the step before it.
 * Report definitions that refer to other reports not yet imported are postponed and retried.
 * Outcomes are gathered per title into an HTML explanation inside a JSON or error response, and
 * the temporary files are deleted.
 */
package com.ibm.team.integration.reporting.model.exportimport;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.MessageUtilForJsp;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.constants.EI_Constants;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.BeanActionHandler;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.SaferUnzipper;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Holds the per-request import state: lists of found files, lookup maps between sample and local
 * endpoints, query title renames, the names of report definitions imported so far and the results.
 * One instance serves one import run, because none of these collections is reset between runs.
 */
public class ImportActionHandler extends BeanActionHandler {
	/**
	 * Form field name; processRequest sets overwriteBit when this field's value is "on" (checkbox
	 * style) or parses as true.
	 */
	private static final String overwrite = "overwrite";
	
	/**
	 * Each list holds only the regular files of its folder, appended by registerImportFiles
	 * through the lazy getters below.
	 */
	private List<File> endptFiles;
	private List<File> queryFiles;
	private List<File> redefFiles;
	
	/**
	 * Keyed by result title, or else by file name. addResult keeps only the first result per key,
	 * and writeResponse, getNumReportsImported and getNumErrors all read this map.
	 */
	private Map<String, ImportResult> importResults;
	
	//service endpoint sample URI to local URI
	private Map<String, String> sampleEpToLocalEpMap;
	//service endpoint sample URL to local URL
	private Map<String, String> sampleEpUrlToRealEpUrlMap;

	//mock data for test
	private File testZipFile = null;
	
	//import file uploaded as the import operation proceeds
	private File importedZipFile = null;
	
	//files or folders temporarily created or copied in the import processing, they will be deleted when the processing is done
	private List<File> tempFiles;
	
	//report definition beans created based on uploaded files locally for test only
	private List<ReportDefinitionBean> testImportRepDefBeans;
	
	//name of the report definition folder in the unzipped import file
	private String repFolderName = "reportDefinitions";
	
	//report definition file name to its import helper
	private Map<String, ReportDefinitionImportHelper> refdepFileNameImportHelperMap;
	
	/**
	 * Used for request-driven imports: processRequest must run first, so that importedZipFile and
	 * overwriteBit are set before execute.
	 */
	public ImportActionHandler(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		super(servletContext, request, response);
	}
	
	/**
	 * Used with an archive that is already on disk. Turning validation off makes importQuery pass
	 * no metamodel and never refresh query variables.
	 */
	public ImportActionHandler(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response, File importedZipFile, boolean overwrite) {
		super(servletContext, request, response);	
		this.importedZipFile = importedZipFile;
		overwriteBit = overwrite;
		
		//skip query validation and variable query names
		validateImportedQueries = false;
		useVarsInQueryNames = false;
	}
	
	/*
	 * for test
	 */
	public ImportActionHandler(File testZipFile) {
		// With null servlet objects, localTest() is true. Endpoint and query imports then stop
		// after parameter extraction, and report definitions are collected in
		// testImportRepDefBeans instead of being stored.
		super(null, null, null);
		this.testZipFile = testZipFile;
	}
	
	/**
	 * Test mode is decided only by whether the test archive was given.
	 */
	private boolean localTest() {
		if (testZipFile != null) {
			return true;
		}
		return false;
	}
	
	//titles of existing endpoints
	private Set<String> epTitles;
	
	//titles of existing queries
	private Set<String> queryTitles;
	
	//models of postponed files, removed when the import of the model is done
	private Map<String, Model> cachedModels;
	
	//titles of report definitions imported so far
	private Set<String> importedNames;
	
	/*
	 * report name to new report URL map
	 * 
	 * used to replace subreport references by the URLs of the imported report definitions
	 */
	private Map<String, String> nameNewReportUrlMap;
	
	//query title to query name, shared by the report definition import helpers
	private Map<String, String> queryTitleToNameMap;
	
	/**
	 * When false, importQuery passes a null metamodel to the bean conversion, sets
	 * refreshVariables to false and hands false to createQuery and replaceQuery.
	 */
	private boolean validateImportedQueries = true;
	
	//whether report definitions refer to queries by variable names
	private boolean useVarsInQueryNames = true;
	
	/**
	 * Set to true only by executeRelmImport; after that, a query whose title already exists
	 * returns the existing index instead of creating a renamed copy.
	 */
	private boolean reuseExistingQuery = false;
	
	private boolean getReuseExistingQuery() {
		return reuseExistingQuery;
	}
	//if this bit is false, new copy is created with different name
	private boolean overwriteBit = false;
	private boolean getOverwrite() {
		return overwriteBit;
	}

	private Map<String, String> queryOldNewTitleMap; //maps original query title to its new unique title

	private MessageUtilForJsp messageBundleUtil;
	/**
	 * Created on first use from the current request, then shared by every message lookup in this
	 * handler.
	 */
	private MessageUtilForJsp getMesUtil() {
		if (messageBundleUtil == null) {
			messageBundleUtil = new MessageUtilForJsp(getRequest());
		}
		return messageBundleUtil;
	}

	@Override
	public void execute() {
		execute_();
	}
	
	/**
	 * Exceptions from the import are logged and swallowed, so writeResponse still runs and the
	 * client always gets an answer built from whatever results were recorded.
	 */
	private void execute_() {
		try {
			executeImport();
		
			// Tags are invalidated and then read again through getAllTags after the import has
			// changed the model.
			getModel2().invalidateTags();
			getModel2().getAllTags();
			
			// The server debug flag is turned on only around this single message and reset right
			// after it.
			FileUtils.debugServer = true;
			FileUtils.debug("overwrite: " +getOverwrite());
			FileUtils.debugServer = false;			
		} catch (Exception e) {
			if (localTest()) {
				e.printStackTrace();
			}
			getLogger().error("", e);
		}
		
		// Kept in its own try so a failure while writing is logged instead of escaping execute.
		try {
			writeResponse();
		} catch (Exception e) {
			getLogger().error("", e);
		}
	}
	
	/**
	 * Only failures and report definition outcomes are recorded as results. An archive whose
	 * endpoints and queries all import without error, and which has no report definitions,
	 * therefore also ends in the invalid zip message here.
	 */
	protected void writeResponse() throws IOException {
		if (getImportResults().isEmpty()) {
			//error message
            HttpServletErrHandler.addErrorForAlertSection(getRequest(), getResponse(), 
            		ErrorMsgWithCode.getClientExceptionMsg("Setup_InvalidImportZipFile", getRequest()), "Setup_InvalidImportZipFile");
            return;
		}
		
		
		
		// Successful titles are joined with ", ", for example "Report A, Report B". Each failed
		// result becomes one table row from its field values.
		StringBuffer reportsImportedSuccessfully = new StringBuffer();
		List<List<String>> valueMapRows = new ArrayList<List<String>>();
		for (Iterator<ImportResult> iterator = getImportResults().values().iterator(); iterator.hasNext();) {
			ImportResult result = iterator.next();
			if (result.isOk()) {
				if (reportsImportedSuccessfully.length() != 0) {
					reportsImportedSuccessfully.append(", ");
				}
				// Titles come from the imported files and are written into HTML, so they are
				// escaped first.
				reportsImportedSuccessfully.append(escapeHtml(result.getTitle()));
			} else {
				valueMapRows.add(result.getFieldValues());
			}
		}
		
			// The explanation HTML has a paragraph of successful reports followed by a table of
			// failed ones; either part is left out when it is empty.
			StringBuffer sb = new StringBuffer();
			if (reportsImportedSuccessfully.length() != 0) {
				//append reports imported successfully
				sb.append("<p>"+getMesUtil().getString("WebUI_ReportDefinition_Import_ReportsImportedSuccessfully")+"</p>");
				sb.append("<p>"+ reportsImportedSuccessfully.toString()+"</p>");
			}
			if (!valueMapRows.isEmpty()) {
				sb.append("<p>");
				sb.append(getMesUtil().getString("WebUI_ReportDefinition_Import_ReportsWithErrors1"));
				sb.append("<br>");
				sb.append(getMesUtil().getString("WebUI_ReportDefinition_Import_ReportsWithErrors2"));
				sb.append("<br>");
				sb.append(getMesUtil().getString("WebUI_ReportDefinition_Import_ReportsWithErrors3"));
				sb.append("<p>");
				
				//append reports imported with errors as a table
				sb.append("<table style='width:100%;padding:5px'>");
				for (List<String> rowValues : valueMapRows) {
					sb.append("<tr>");
					for (String value : rowValues) {
						// Every cell is escaped, because the error values may hold file names,
						// titles or exception text.
						String td = "<td>"+ escapeHtml(value) +"</td>";
						sb.append(td);
					}
					sb.append("</tr>");
				}
				sb.append("</table>");			
			}
		
		// Success means no failed result at all. Then a 200 JSON body carries succMsg and the HTML
		// explanation; any failure sends the same HTML as the detail of an error alert instead.
		if (valueMapRows.isEmpty()) {
			//succeed
            getResponse().setStatus(HttpServletResponse.SC_OK);
            getResponse().setContentType("application/json;charset=UTF-8");
            // A new CSRF nonce is issued with each successful response.
            getResponse().addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
			
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("succMsg", getMesUtil().getString("WebUI_ReportDefinition_Import_CompleteNoError"));
			jsonObject.put("explanation", sb.toString());
			getResponse().getWriter().write(jsonObject.toString());
		} else {
			HttpServletErrHandler.addErrorForAlertSection(getRequest(), getResponse(), getMesUtil().getString("WebUI_ReportDefinition_Import_CompleteWithError"), sb.toString(), "");
		}			
	}
	
	/**
	 * Escapes the five HTML-significant characters and returns null for null. Example: "a<b & 'c'"
	 * becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '&': escaped.append("&amp;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Runs the whole import of one archive: it checks the file, unzips it, maps endpoints,
	 * converts the sample.sparql/custom.sparql files, then registers and imports the folders, and
	 * finally deletes the temporary files.
	 */
	private void executeImport() {
		File zipFile = null;
		try {
			// The test archive takes precedence over the uploaded one.
			zipFile = localTest() ? testZipFile : importedZipFile;
		} catch (Exception e) {
			String msg = "Failed to upload the import file - exception: " + e;
			getLogger().error(msg, e);
			return;
		}
		// A missing or empty archive stops the import with only a log entry, so no result is
		// recorded and writeResponse sends the invalid zip message.
		if (zipFile == null || (!zipFile.exists()) || zipFile.length() == 0) {
			//error message
            String msg = "Failed to upload the import file";
			getLogger().error(msg);
			return;
		}
		
    	//unzip the uploaded/exported file
		String timeStamp = Long.toHexString(Calendar.getInstance().getTimeInMillis());
		File importUnzipFolder = new File(getServerImportFolder(), timeStamp);
		importUnzipFolder.mkdirs();
		// Registered so the extracted tree is deleted together with the uploaded archive at the
		// end.
		getTempFiles().add(importUnzipFolder);
		
		// On unzip failure all temporary files are deleted at once, including the uploaded archive
		// added by processRequest.
		if (!unzip(zipFile, importUnzipFolder)) {
			FileUtils.delete(getTempFiles());
			return;
		}
		// Must run before any query import, because extractEndpoint resolves sample endpoint URIs
		// only through the map filled here and in importEndpoint.
		findExistingEndpoints();
		
		//collect all possible folders
		File endpointFolderFile = new File(importUnzipFolder, "endpoints");
		
		Set<File> queryFiles = new HashSet<File>();
		File relmSampleQueryFile = new File(importUnzipFolder, "sample.sparql");
		if (relmSampleQueryFile.exists()) {
			//support RELM query files
			queryFiles.add(relmSampleQueryFile);
		}
		File relmCustomQueryFile = new File(importUnzipFolder, "custom.sparql");
		if (relmCustomQueryFile.exists()) {
			//support RELM query files
			queryFiles.add(relmCustomQueryFile);
		}
		if (!queryFiles.isEmpty()) {
			/*
			 * import RELM query files, tagged with the part of the zip file name
			 * between the first '_' and the last '.'
			 */
			try {
				// The tag is the text between the first '_' and the last '.'. For
				// "18b2f_sample.zip", start is 6 and end is 12, which gives "sample". Without a
				// '_', start is 0, so "reports.zip" gives "reports". An empty result falls back to
				// the whole file name, and any exception is caught below so the main import still
				// goes on.
				String zipFileName = zipFile.getName();
				int start = zipFileName.indexOf('_')+1;
				int end = Math.max(0, zipFileName.lastIndexOf('.'));
				String tag = zipFileName.substring(start, end);
				tag = tag.length() > 0 ? tag : zipFileName;
				executeRelmImport(tag, importUnzipFolder, queryFiles);
			} catch (Exception e) {
				String msg = "Failed to upload the import file - exception: " + e;
				getLogger().error(msg, e);				
			}
		}
		
		File queryFolderFile = new File(importUnzipFolder, "queries");
		File reportDefinitionFolderFile = new File(importUnzipFolder, repFolderName);
		// The queries and report definition folders are both required, but the endpoints folder is
		// optional; a missing required folder ends the run without results.
		if (!reportDefinitionFolderFile.exists() || !queryFolderFile.exists()) {
			String msg = SGSMessages.getClientString("UnzipErrorInvalidDirs", getLocale());
			getLogger().error(msg);
			
			FileUtils.delete(getTempFiles());
			return;
		}
		
		// The order endpoints, queries, report definitions is needed: queries find their endpoint
		// through maps filled by endpoint import, and report definitions use the query rename map
		// filled by query import.
		ArrayList<File> fileFolders = new ArrayList<File>(3);
		if (endpointFolderFile.exists()) {
			fileFolders.add(endpointFolderFile);
		}
		fileFolders.add(queryFolderFile);
		fileFolders.add(reportDefinitionFolderFile);
		
		//register files for processing the dependency among them
		for (int i = 0; i < fileFolders.size(); i++) {
			registerImportFiles(fileFolders.get(i));
		}
		
	    //endpoints, queries and report definitions
		for (int i = 0; i < fileFolders.size(); i++) {
			importFiles(fileFolders.get(i));
		}
			
		//delete files from the import folder
		FileUtils.delete(getTempFiles());
	}
	
	/**
	 * Returns false when the archive is missing or the target is not an existing directory. The
	 * IllegalStateException from SaferUnzipper is logged with the UnzipErrorSecurityIncident
	 * client message. Entries that already exist are replaced.
	 */
	private boolean unzip(File srcZipFile, File tgtDir) {
		if (srcZipFile.exists() && tgtDir.exists() && tgtDir.isDirectory()) {
	     	try {
				SaferUnzipper unzipper = new SaferUnzipper(srcZipFile.getCanonicalPath(), tgtDir.getCanonicalPath(),
						 													SaferUnzipper.OverwriteOption.REPLACE, getLogger(), getLocale());
				unzipper.unzip();
				return true;
	     	} catch (IOException e) {
	     		getLogger().error(e.getMessage());
				return false;
			} catch (IllegalStateException i) {
				String msg = SGSMessages.getClientString("UnzipErrorSecurityIncident", getLocale(), i.getMessage());
				getLogger().error(msg);
				return false;
			}
		} else	{
			return false;
		}
	}
	
	private void executeRelmImport(String tag, File importUnzipFolder, Set<File> queryFiles) throws ModelHandleException {
		// Stays true for the rest of this handler's run, so every later query whose title already
		// exists is reused when overwrite is off, not only the converted ones.
		reuseExistingQuery = true;
		
		RelmQueryImportHelper relmQueryImportHelper = new RelmQueryImportHelper(importUnzipFolder, tag);
		for (Iterator<File> iterator = queryFiles.iterator(); iterator.hasNext();) {
			File queryFile = iterator.next();
			try {
				relmQueryImportHelper.addFile(queryFile);
			} catch (Exception e) {
				String msg = "Failed to upload the import file - exception: " + e;
				getLogger().error(msg, e);	
			}
		}
		
		try {
			relmQueryImportHelper.createImportFiles();			
		}catch (Exception e) {
			String msg = "Failed to upload the import file - exception: " + e;
			getLogger().error(msg, e);	
		}
	}
	
	/**
	 * Returns the csrf_key form value, or null when the request is not multipart or the working
	 * folder cannot be created. Only the first file part is saved. Form fields are still read
	 * after it, so csrf_key and overwrite may come before or after the file.
	 */
	public String processRequest() throws Exception {
		HttpServletRequest request = getRequest();
		
		String key = null;
		if (!ServletFileUpload.isMultipartContent(request)) {
			return null;
		}
		
		File importedFile = null;
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
		List fileItems = servletFileUpload.parseRequest(request);
		Iterator<?> iterator = fileItems.iterator();
		
		while (iterator.hasNext()) {
			FileItem item = (FileItem) iterator.next();
			if (item.isFormField()) {
				if ("csrf_key".equals(item.getFieldName())) {
					key = item.getString();
				}
				if (overwrite.equals(item.getFieldName())) {
					final String itemString = item.getString();
					// parseBoolean ignores case, so "true", "TRUE" and "on" all turn overwrite on;
					// any other value leaves the current setting.
					if (("on".equalsIgnoreCase(itemString) || Boolean.parseBoolean(itemString))) {
						overwriteBit = true;						
					}
				}
					
			} else if (importedFile != null) {
				//only one file will be handled
				continue;
			} else {
				String timeStamp = Long.toHexString(Calendar.getInstance().getTimeInMillis());
				// The saved name is the hex timestamp, then '_', then the client's file name;
				// executeImport later derives the query tag from the part after that first '_'.
				String fileName = timeStamp+ "_" + item.getName();

				File importWorkingFolder = new File(getServerImportFolder());
				if (!importWorkingFolder.exists() && !importWorkingFolder.mkdirs()) {
					getLogger().error("Failed to create import working folder.");
					return null;
				}
				importedFile = new File(importWorkingFolder, fileName);
				try {
					String canonicalPath = importedFile.getCanonicalPath();
					// When the client's name resolves outside the working folder, for example
					// "../x.zip", a fixed name inside the folder is used instead. The trailing
					// separator keeps a sibling folder that shares the prefix from passing.
					if (!canonicalPath.startsWith(importWorkingFolder.getCanonicalPath() + File.separator)) {
						//keep the uploaded file inside the working folder
						fileName = timeStamp + "_uploaded4Import" + ".zip";
						importedFile = new File(importWorkingFolder, fileName);
					}
				} catch (IOException e) {
					// If the canonical path cannot be resolved, the fixed name is used as well.
					fileName = timeStamp + "_uploaded4Import" + ".zip";
					importedFile = new File(importWorkingFolder, fileName);
				}
				item.write(importedFile);
			}
		}
		// Stays null when the request had no file part, in which case executeImport logs the
		// upload failure and records no result.
		importedZipFile = importedFile;
		
		//will be deleted when import is done
		getTempFiles().add(importedZipFile);
		return key;
	}
	
	/*
	 * register files/models as an initial step for the import, 
	 * where each entity is handled based on which type it belongs to (endpoint, query or report definition)
	 */
	private void registerImportFiles(File container) {
		List<File> files = null;
		// The folder name alone decides which list receives the files; any other folder is
		// ignored.
		if ("endpoints".equals(container.getName())) {
			files = getEndptFiles();			
		} else if ("queries".equals(container.getName())) {
			files = getQueryFiles();
		} else if (repFolderName.equals(container.getName())){
			files = getRedefFiles();
		} else {
			return;
		}
		
		//register all files
		for (File file: container.listFiles()) {
			// Only regular files are registered; subdirectories are skipped.
			if (file.exists() && file.isFile()) {
				files.add(file);
			}
		}		
	}

	//maps endpoint property URIs to request parameter names
	private Map<String, String> getPropStrParaNameMap0() {
		Map<String, String> map = new HashMap<String, String>();
		// The two arrays are paired by position, so a property added to one array needs its
		// parameter name at the same index of the other.
		String[] propStrs = {"http://galbenia.net/ns/reporting/sparqlgateway#sparqlEndpointLocation", 
				"http://purl.org/dc/terms/title", "http://purl.org/dc/terms/description" };
		String[] paraNames = new String[] {"endpointURL", "title", "description" };
		for (int i = 0; i < propStrs.length; i++) {
			map.put(propStrs[i], paraNames[i]);
		}
		return map;
	}
	
	//maps query property URIs to request parameter names
	private Map<String, String> getPropStrParaNameMap1() {
		Map<String, String> map = new HashMap<String, String>();
		// Twelve property URIs are paired with twelve parameter names; dc:subject maps to
		// "tags[]", and each template flag keeps its own parameter name.
		String[] propStrs = {"http://galbenia.net/ns/reporting/sparqlgateway#sparqlQuery", 
				"http://galbenia.net/ns/reporting/sparqlgateway#sqlQuery",
				"http://galbenia.net/ns/reporting/sparqlgateway#queriesEndpoint", 
				"http://purl.org/dc/terms/title", "http://purl.org/dc/terms/description", 
				"http://purl.org/dc/terms/subject",
				"http://galbenia.net/ns/reporting/sparqlgateway#resultsLabel", 
				"http://galbenia.net/ns/reporting/sparqlgateway#resultLabel",
				"http://galbenia.net/ns/reporting/sparqlgateway#sparqlTemplate", 
				"http://galbenia.net/ns/reporting/sparqlgateway#sqlTemplate",
				"http://galbenia.net/ns/reporting/sparqlgateway#isTemplate",
				"http://galbenia.net/ns/reporting/sparqlgateway#queryBuilderOutput" };
		String[] paraNames = new String[] {"query", "sqlQuery", 
										  "endpointURL", "title", 
										  "description", "tags[]", 
										  "resultsLabel", "resultLabel",
										  "sparqlTemplated", "sqlTemplated",
										  "isTemplated",
										  "qbOutput" };
		for (int i = 0; i < propStrs.length; i++) {
			map.put(propStrs[i], paraNames[i]);
		}
		return map;
	}

	private Map<String, String> getPropStrParaNameMap2() {
		// Returned empty because report definitions take their parameters from their serialized
		// Turtle model in importReportDefinition, not from mapped properties.
		Map<String, String> map = new HashMap<String, String>();
		//report definition processing is handled separately
		return map;
	}
	
	private void importFiles(File container) {
		// The folder name picks both the bean type and the property map. For report definitions,
		// localized data is built for every .ttl file before any of them is imported.
		EI_Constants.BeanType beanType = null;
		Map<String, String> propStrParaNameMap = null;
		if ("endpoints".equals(container.getName())) {
			beanType = EI_Constants.BeanType.Endpoint;
			propStrParaNameMap = getPropStrParaNameMap0();
		} else if ("queries".equals(container.getName())) {
			beanType = EI_Constants.BeanType.Query;
			propStrParaNameMap = getPropStrParaNameMap1();
		} else if (repFolderName.equals(container.getName())) {
			beanType = EI_Constants.BeanType.Reportdefinition;
			propStrParaNameMap = getPropStrParaNameMap2();
			
			//prepare data, such as file contents, for all report definition imports
			buildImportedLocaleData(container);
		} else {
			return;
		}		
		
		importFiles(container.listFiles(), beanType, propStrParaNameMap);
	}
	
	private void importFiles(File[] listFiles, 
			EI_Constants.BeanType beanType, Map<String, String> propStrParaNameMap) {
		List<File> delayedFiles = new ArrayList<File>();
		for (File file: listFiles) {
			if (file.exists() && file.getName().endsWith(".ttl")) {
				Map<String, String[]> parameters = new HashMap<String, String[]>();
				String format = ServletConstants.RDF_DATA_FORMAT;
				if (file.getName().endsWith(".ttl")) {
					format = "TURTLE";
				}
				// A postponed file's model is kept in the cache and reused on the next pass
				// instead of being parsed again. Removing it here means the cache holds only files
				// that are still waiting.
				Model model = getCachedModels().remove(file.getAbsolutePath());
				if (model == null) {
					// The fixed base URI resolves relative IRIs when the file is read.
					model = FileUtils.readModel(file.getAbsolutePath(), "http://sample.com/SPARQL_Gateway/reportdefinition/1" , format);
				}
				
				//handle dependency among report definitions - 
				//cycles are not resolved
				if (!isReadyToImport(model, beanType)) {
					getCachedModels().put(file.getAbsolutePath(), model);
					
					//postpone its import
					delayedFiles.add(file);
					continue;
				}
				
				ImportResult result = new ImportResult(file.getName(), getMesUtil());
				try {
					// importFile returns an index of zero or more on success, and -1 on failure or
					// in test mode.
					int index = importFile(beanType, propStrParaNameMap, parameters, model, result);
					if (index >= 0) {
						result.setOk(true);
					}
					if (EI_Constants.BeanType.Reportdefinition == beanType) {
						//record the raw title to handle the dependency among report definitions 
						getImportedNames().add(result.getTitle());
					}
				} catch (SqlParseException e) {
					result.setError(getMesUtil().getString("Import_Error_SqlSyntaxErrorException"));
					getLogger().error("Import failed for file "+ file.getName() +" " + getMesUtil().getString("Import_Error_SqlSyntaxErrorException"));
				} catch (SparqlParseException e) {
					result.setError(getMesUtil().getString("Import_Error_SparqlSyntaxErrorException"));
					getLogger().error("Import failed for file "+ file.getName() +" " + getMesUtil().getString("Import_Error_SparqlSyntaxErrorException"));
				} catch (Exception e) {
					result.setError(e.getLocalizedMessage());
					getLogger().error("Import failed for file "+ file.getName(), e);
				}
				// Successful endpoints and queries are not recorded; failures of any type and
				// every report definition outcome are.
				if (!result.isOk()) {
					addResult(result);
				} else if (EI_Constants.BeanType.Reportdefinition == beanType){
					addResult(result);
				}
			}
		}
		//delayed report definitions wait for dependent report definitions
		if (!delayedFiles.isEmpty()) {
			// When a pass postpones every file it was given, no progress is possible and the retry
			// stops.
			if (delayedFiles.size() >= listFiles.length) {
				String msg = "Some sub-report reference cannot be resolved in import";
				getLogger().error(msg);
				return;
			}
			importFiles(delayedFiles.toArray(new File[] {}), beanType, propStrParaNameMap);
		}
	}
	
	//new name and report URL
	private Map<String, String> getNameNewReportUrlMap() {
		if (nameNewReportUrlMap == null) {
			nameNewReportUrlMap = new HashMap<String, String>();
		}
		return nameNewReportUrlMap;
	}
	
	private Map<String, String> getQueryTitleToNameMap() {
		if (queryTitleToNameMap == null) {
			queryTitleToNameMap = new HashMap<String, String>();
		}
		return queryTitleToNameMap;
	}
	
	private Set<String> getImportedNames() {
		if (importedNames == null) {
			importedNames = new HashSet<String>();
		}
		return importedNames;
	}
	
	/**
	 * A report definition is ready only when every report name it refers to is already in
	 * importedNames; other bean types are always ready.
	 */
	private boolean isReadyToImport(Model model, EI_Constants.BeanType beanType) {
		if (EI_Constants.BeanType.Reportdefinition != beanType) {
			//dependency checking is on report definitions
			return true;
		}
				
		Set<String> referencedNames = ReportDefinitionBean.getReferencedReportNames(model, null);
		for (String name : referencedNames) {
			if (!getImportedNames().contains(name)) {
				return false;
			}
		}
		return true;
	}
	
	private Map<String, Model> getCachedModels() {
		if (cachedModels == null) {
			cachedModels = new HashMap<String,Model>();
		}
		return cachedModels;
	}

	/**
	 * Creates the per-file import helpers before any report is imported. importReportDefinition
	 * later finds the same helper by file name through getImportHelper.
	 */
	private void buildImportedLocaleData(File reportDefinitonsFolder) {
		//prepare data for all report definitions
		for (File file: reportDefinitonsFolder.listFiles()) {
			if (file.exists() && file.getName().endsWith(".ttl")) {
				ReportDefinitionImportHelper importHelper = getImportHelper(file.getName());
				ImportedLocalizedData data = importHelper.buildImportedLocaleData(reportDefinitonsFolder, file.getName());
				if (localTest()) {
					boolean oldFlag = FileUtils.debugConsole;
					FileUtils.debugConsole = true;
					data.debugDump();
					FileUtils.debugConsole = oldFlag;					
				}
			}
		}		
	}
	
	private int importFile(EI_Constants.BeanType beanType, Map<String, String> propStrParaNameMap,
			Map<String, String[]> parameters, Model model, ImportResult result) throws Exception {
		if (beanType == EI_Constants.BeanType.Endpoint) {
			return importEndpoint(propStrParaNameMap, parameters, model, result);
		} else if (beanType == EI_Constants.BeanType.Query) {
			return importQuery(propStrParaNameMap, parameters, model, result);		
		} else if (beanType == EI_Constants.BeanType.Reportdefinition) {
			//remember the URL of the new report definition for subreport references
			int ix = importReportDefinition(parameters, model, result);
			// The new report URL is stored under the report's title, and later reports use it
			// through replaceSubreportNamesByUrls. The ordering in importFiles makes sure that
			// referenced reports were handled first.
			getNameNewReportUrlMap().put(result.getTitle(), SR_Utils.indexToReportDefinitionUrl(ix));
			return ix;
		}
		return -1;
	}
	
	/*
	 * endpoint sample URIs are used in query creation,
	 * here the purpose is to find endpoints which are required by the imported ones
	 */
	private void findExistingEndpoints() {
		try {
			EndpointBean dwDataSource = null;
			EndpointBean lqeDataSource = null;
			EndpointBean lqeConfigDataSource = null;
			ListBean dataSourceList = getModel2().getEndpointList(null);
			EndpointBean[] dataSources = (EndpointBean[]) dataSourceList.getMembers();
			for (EndpointBean dsEntry: dataSources) {
				// Each list entry is loaded again by its index; entries that load as null are
				// skipped.
				EndpointBean dataSource = getModel2().getEndpoint(dsEntry.getIndex());
				if (dataSource == null) {
					continue;
				}
				
				String dsType = dataSource.getDataSourceType();
				if ("ds.sparql.lqe".equals(dsType)) {
					if (dataSource.isConfigurationAware() && lqeConfigDataSource == null) {
						EndpointBean nonConfigDataSource = ConfigurationUtil.getDataSourceForNoConfiguration(dataSource);
						if (nonConfigDataSource != null) {
							lqeConfigDataSource = dataSource;
							lqeDataSource = nonConfigDataSource;
						}
					} else if (lqeDataSource == null) {
						lqeDataSource = dataSource;
					}
				} else if ("ds.sql.dw".equals(dsType)) {
					if (dwDataSource == null) {
						dwDataSource = dataSource;
					}
				}
			}
			if (lqeDataSource != null) {
				String realUri = new StringBuilder("endpoint/").append(lqeDataSource.getIndex()).toString();
				getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/LQE", realUri);
			}
			if (lqeConfigDataSource != null) {
				String realUri = new StringBuilder("endpoint/").append(lqeConfigDataSource.getIndex()).toString();
				getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/LQE-CONFIG", realUri);
			}
			if (dwDataSource != null) {
				String realUri = new StringBuilder("endpoint/").append(dwDataSource.getIndex()).toString();
				getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/DW-SQL", realUri);
			}
		} catch (ModelHandleException e) {
			//ignore
		}
	}
	
	private EndpointBean extractEndpoint(Model model, ImportResult result) {
		// Returns null when the model has no query subject, when the queriesEndpoint value is not
		// a resource, when its URI is unmapped, or when the local lookup throws.
		Resource query = FileUtils.getSubject(model, GW.Query);
		EndpointBean endpoint = null;
        if (query != null) {
            Property pEndpoint = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "queriesEndpoint");
            RDFNode queryObjectValue = null == query.getProperty(pEndpoint) ? null : query.getProperty(pEndpoint).getObject();
            if (queryObjectValue instanceof  Resource) {
	            String sampleEpUri = ((Resource)queryObjectValue).getURI();
	            String localEpUri = null == sampleEpUri ? null : getSampleEpToLocalEpMap().get(sampleEpUri);
	            if (null == localEpUri) {
	            	return null;
	            }
	            try {
					endpoint = getModel2().getEndpoint(Utils.urlToIndex(localEpUri));
				} catch (Exception e) {
					endpoint = null;
				}
        	}
        }
		return endpoint;
	}

	private int importEndpoint(Map<String, String> propStrParaNameMap, 
			Map<String, String[]> parameters, Model model, ImportResult result) throws EndpointAddException, ModelHandleException {
		
		addParas(propStrParaNameMap, parameters, model);
		// Test mode stops after the parameters are built, so no endpoint is looked up or created.
		if (localTest()) {
			return -1;
		}
		
		int index = -1;
		String realUrl = null;
		
		//is it a file of an existing endpoint?
		String title = FileUtils.getParaValue(parameters, "title");
        if (title != null) {
        	result.setTitle(title);
 			// The first existing endpoint with an equal title wins, and its index and URL are
 			// taken over.
 			for (IndividualResourceBean bean : getEndpointBeans()) {
          		if (title.equals(bean.getTitle())) {
           			result.setExisting(true);
           			index = bean.getIndex();
           			realUrl = ((EndpointBean)bean).getEndpointURL();
            		break;
          		}
          	}
        }
		if (index == -1) {
			/*
			 * only admin users can create endpoints
			 */
			if (!isAdminUser()) {
    			// A missing endpoint that cannot be created fails the file; any query that needs
    			// it then fails too, because no mapping is recorded.
    			result.setError(getMesUtil().getString("Import_Error_UserIsNotAdmin", new String[] {getOwnerURL()}));
    			getLogger().error(getMesUtil().getString("Import_Error_UserIsNotAdmin", new String[] {getOwnerURL()}));
    			return -1;
			}
			
			//ensure the endpoint has a unique title
			ensureUniqueTitle(parameters, getEpTitles());
			 
			EndpointBean tempBean = Utils.paramToEndpointBean(parameters, -1, getOwnerURL());
			// For SPARQL and SQL data source types, the new endpoint is then passed to the
			// AppContainerServlet dispatcher with a blank metamodel response, so the metamodel
			// side learns of it.
			index = getModel2().createEndpoint(tempBean);
			IMetaModelManager metamodelManager = (IMetaModelManager)getServletContext().getAttribute("metamodel");    
			if (metamodelManager != null && 
				(DataSourceTypeRegistry.isSparqlLqeDataSource(tempBean) || DataSourceTypeRegistry.isSqlDwDataSource(tempBean))) {
				
				RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");  
				IMetamodelServletResponse blankResponse =  metamodelManager.createMetamodelServletResponse(null);  
				
				String [] paramValue = new String[]{tempBean.getEndpointURL()};  
				// The forwarded request carries the endpoint URL and add=true through its
				// parameter map.
				getRequest().getParameterMap().put("endpointURL", paramValue);  
				getRequest().getParameterMap().put("add", new String[]{Boolean.toString(true)});
				
				try {  
				   // A failed forward is only logged; the endpoint stays created and its index is
				   // still returned.
				   rd.forward(getRequest(), blankResponse);
				} 
				catch(Exception e) {  
				   getLogger().error("", e); 
				}  
			}
			realUrl = tempBean.getEndpointURL();
		}
		
		//register the mapping between the sample URL and real URL, which is used in query import
		String sampleUrl = null;
		Resource subject = FileUtils.getSubject(model, GW.Endpoint);
		if (subject != null) {
			// For a URI resource toString gives the URI, which matches the sample URI stored in
			// query files.
			String sampleUri = subject.toString();
			String realUri = new StringBuilder("endpoint/").append(index).toString();
            getSampleEpToLocalEpMap().put(sampleUri, realUri);
            
            //sample URL
            Property p = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "sparqlEndpointLocation");
            // getPropertyResourceValue returns only resource values, so a location given as a
            // literal leaves sampleUrl null and records no URL mapping.
            Object object = subject.getPropertyResourceValue(p);
            if (object != null) {
            	sampleUrl = object.toString();
            }
            if (sampleUrl != null) {
            	getSampleEpUrlToRealEpUrlMap().put(sampleUrl, realUrl);
            }
		}
		return index;
	}
	
	private void addParas(Map<String, String> propStrParaNameMap,
			Map<String, String[]> parameters, Model model) {
		StmtIterator iter = model.listStatements();
		while (iter.hasNext()) {
		    Statement statement = iter.nextStatement(); 
		    Property p = statement.getPredicate();
		    RDFNode o = statement.getObject();
		    
		    String propStr = p.toString();
		    String paraName = propStrParaNameMap.get(propStr);
		    if (paraName != null) {
			    addPara(parameters, o, propStr, paraName);			    	
		    }
		}
	}
	
	private Map<String, String> getQueryOldNewTitleMap(){
		if (queryOldNewTitleMap == null) {
			queryOldNewTitleMap = new HashMap<String,String>();
		}
		return queryOldNewTitleMap;
	}

	protected int importQuery(Map<String, String> propStrParaNameMap, 
			Map<String, String[]> parameters, Model model, ImportResult result) throws SGGeneralException {
		if (localTest()) {
			return -1;
		}
		
		int existingIx = -1;
		
		//which endpoint the query belongs to
		EndpointBean endpoint = extractEndpoint(model, result);
		// Without a resolved endpoint the query fails, because both the endpoint URL and the
		// SPARQL or SQL choice depend on it.
		if (endpoint == null) {
			result.setError(getMesUtil().getString("Import_Error_EndpointCannotBeFound"));
			getLogger().error("Cannot find endpoint for query in file "+ result.getFileName());
			return -1;
		}
		// Models that are not from the converted sample files are first expanded through
		// populateQueryParaMapFromModel; the mapped properties are added after that.
		if (!RelmQueryUtils.isImportFromRelm(model)) {
			//populate query parameters from the model
			FileUtils.populateQueryParaMapFromModel(parameters, model, endpoint);
		}
		
		addParas(propStrParaNameMap, parameters, model);
		String isTemplateString = FileUtils.getParaValue(parameters, "isTemplated");
		// An explicit false value is removed, so only a true value leads to the template path
		// below.
		if (isTemplateString != null && !Boolean.parseBoolean(isTemplateString)) {
			//drop an isTemplated parameter with false value
			parameters.remove("isTemplated");
		}
		
		//whether a query with the same title exists
		boolean ensureUniqueTitleCalled = false;
		String title = FileUtils.getParaValue(parameters, "title");
        if (title != null) {
        	result.setTitle(title);
 			
 			// The first existing query with an equal title decides the outcome. With overwrite,
 			// only its creator may replace it. Without overwrite, it is reused when
 			// reuseExistingQuery is set; otherwise the copy gets a unique title, and old to new
 			// title is recorded so report definitions can follow the rename.
 			for (IndividualResourceBean bean : getQueryBeans()) {
          		if (title.equals(bean.getTitle())) {
           			result.setExisting(true);
           			if (getOverwrite()) {           			
	           			 //overwrite
	            		existingIx = bean.getIndex();
	            		
	        			//check if the current user is the creator of the query
	        			if (!canOverwrite(bean)) {
	            			result.setError(getMesUtil().getString("Import_Error_CannotOverwriteReport"));
	            			getLogger().error("Failed to import query - not authorized to overwrite an existing query, name: " 
	            					+ bean.getTitle() +", index: "+ existingIx);
	            			return -1;
	        			}
           			} else {
           				if (getReuseExistingQuery()) {
           					return bean.getIndex();			
           				}
           				//create a separate copy
	 					String newTitle = ensureUniqueTitle(parameters, getQueryTitles());
	 					getQueryOldNewTitleMap().put(title, newTitle);
	 					ensureUniqueTitleCalled = true;
           			}
            		break;
          		}
          	}
        }
        
        // Replaces whatever endpointURL came from the file with the local "endpoint/<index>".
        FileUtils.addPara(parameters, "endpointURL", new StringBuilder("endpoint/").append(endpoint.getIndex()).toString());
        
        boolean isTemplate = "true".equalsIgnoreCase(FileUtils.getParaValue(parameters, "isTemplated"));
        boolean isSparqlQuery = DataSourceTypeRegistry.isSparqlDataSource(endpoint);
        String templateAttr = isSparqlQuery ? "sparqlTemplated" : "sqlTemplated";
        String queryAttr = isSparqlQuery ? "query" : "sqlQuery";
        
        // For a template, the template text becomes the query text under the attribute that
        // matches the endpoint's language.
        if (isTemplate) {
        	String tQueryString = FileUtils.getParaValue(parameters, templateAttr);
        	FileUtils.addPara(parameters, queryAttr, tQueryString);
        }

		String queryString = FileUtils.getParaValue(parameters, queryAttr);
        String newQueryString = queryString;
        if (isSparqlQuery){
        	// SERVICE URLs are rewritten through the sample URL to real URL map. Templates use the
        	// text-based replacement and plain queries the Jena-based one.
        	newQueryString = replaceServiceEndpoints(queryString, isTemplate);
        }  
        if (!queryString.equals(newQueryString)) {
			FileUtils.addPara(parameters, queryAttr, newQueryString);        	
        }
        if (parameters.get("qbOutput") != null) {
        	String queryBuilderOutput = parameters.get("qbOutput")[0];
        	// When the query builder output marks a manual edit, the rewritten text is also stored
        	// as queryString.
        	if (queryBuilderOutput.contains("\"manualEdit\":\"true\"")) {
        		FileUtils.addPara(parameters, "queryString", newQueryString);
        	}
        }
        
		// With validation on, the metamodel is passed and variables are refreshed for non-template
		// queries only, because a template already carries its variables.
		IMetaModelManager metamodel = validateImportedQueries() ? (IMetaModelManager)getServletContext().getAttribute("metamodel") : null;
	
		//refresh queries and the query variables if it is not a template query,
		//for a template query, its query variables are available.
		boolean refreshVariables = validateImportedQueries() ? !isTemplate : false;

		
		// Overwrite keeps the existing index and title, so no unique title is forced here.
		if (existingIx != -1) {
			/*
			 * replace the existing query
			 */
			QueryBean tempBean = Utils.paramToQueryBean(parameters, getModel2(), existingIx, 
					getOwnerURL(), refreshVariables, metamodel, getLocale());
			getModel2().replaceQuery(tempBean, validateImportedQueries());
			return existingIx; 
		}
		
		/*
		 * ensure the query has a unique title, unless it is an overwrite
		 */	
		if (!ensureUniqueTitleCalled) {
			ensureUniqueTitle(parameters, getQueryTitles());
		}
		QueryBean tempBean = null;
		try {
			tempBean = Utils.paramToQueryBean(parameters, getModel2(), -1, 
					getOwnerURL(), refreshVariables, metamodel, getLocale());
		} catch (Exception e) {
			result.setError(e.getLocalizedMessage());
			getLogger().error("Import failed for file "+ result.getFileName(), e);
			return -1;
		}
		/*
		 * create the query
		 */
		return getModel2().createQuery(tempBean, validateImportedQueries());
	}
	
	protected boolean validateImportedQueries() {
		return validateImportedQueries;
	}
	
	protected boolean useVarsInQueryNames() {
		return useVarsInQueryNames;
	}
	
	private String replaceServiceEndpoints(String queryStr, boolean isTemplate) {
		// Looks up each SERVICE URL found in the query in the map filled by importEndpoint.
		FileUtils.ReplaceServiceEPContext context = new FileUtils.ReplaceServiceEPContext() {
			
			@Override
			public String getNewUri(String oldUri) {
				return getSampleEpUrlToRealEpUrlMap().get(oldUri);
			}
		};
		
		return isTemplate ? FileUtils.replaceServiceEndpoints(queryStr, context)
				: FileUtils.replaceServiceEndpointsPureJena(queryStr, context);
	}
	
	protected int importReportDefinition(Map<String, String[]> parameters, Model model, ImportResult result) 
			throws ModelHandleException, ReportDefinitionIOException, InfoInsufficientException, UnsupportedEncodingException {
		/*
		 * decide whether to use variable constants for query names
		 */
		useVarsInQueryNames = false;
		ResIterator iter = model.listResourcesWithProperty(SparqlReporting.reportQueryName);
		while (iter.hasNext()) {
			Resource res = iter.nextResource();
			String queryName = res.getProperty(SparqlReporting.reportQueryName).getObject().toString();
			if (queryName.indexOf('?') > 0) {
				//contains variables, and thus uses variable constants
				useVarsInQueryNames = true;
				break;
			}
		}
				
		String title = null;
		ByteArrayOutputStream out = null;
		try {
			// The whole model is passed to the bean conversion as one UTF-8 Turtle string in the
			// "turtle" parameter; the stream is closed in finally.
			out = new ByteArrayOutputStream();
			model.write(out, "TURTLE"); 
			String turtle = out.toString("UTF-8");
	
			FileUtils.addPara(parameters, "turtle", turtle);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}			
		}
		
		//configure the import helper of the file
		ReportDefinitionImportHelper importHelper = getImportHelper(result.getFileName());
		if (importHelper != null) {
			importHelper.setQueryOldNewTitleMap(getQueryOldNewTitleMap());
			importHelper.setUseVarsInQueryName(useVarsInQueryNames);
		}
		
		// In test mode the bean is built straight from the Turtle and kept in memory, and nothing
		// is stored.
		if (localTest()) {
			ReportDefinitionBean bean = new ReportDefinitionBean(parameters.get("turtle")[0]);
			bean.setImportHelper(importHelper);
			getTestImportRepDefBeans().add(bean);
			
			return -1;
		} 
		ReportDefinitionBean repDefBean = SR_Utils.paramToReportDefinitionBean(parameters, -1, getOwnerURL(), getModel2(), importHelper, getRequest());
		
		//replace subreport names by the URLs of the imported report definitions
		repDefBean.replaceSubreportNamesByUrls(getNameNewReportUrlMap());
		
		title = repDefBean.getTitle();
    	result.setTitle(title);
    	
    	// A non-blank query name error means a referenced query was not found; the report fails
    	// before anything is stored.
    	if (repDefBean.getQueryNameError() != null && repDefBean.getQueryNameError().trim().length() > 0) {
    		//missing query
			result.setError(getMesUtil().getString("Import_Error_MissingQuery", new String[] {repDefBean.getQueryNameError()}));
			getLogger().error("Cannot find query for report in file "+ result.getFileName() + " " +repDefBean.getQueryNameError());
            return -1;
    	}
    	  	
      	// With overwrite, the first report with an equal title is replaced at its own index, and
      	// only its creator may do so. The imported model's created and creator statements are
      	// removed before the replacement is stored.
      	if (getOverwrite()) {
      		 for (IndividualResourceBean bean : getReportDefinitionBeans()) {
       			if (title.equals(bean.getTitle())) {
        			result.setExisting(true);
         			//overwrite
          			int existingIx = bean.getIndex();
          			
          			//check if the current user is the creator of the report definition
        			if (!canOverwrite(bean)) {
            			result.setError(getMesUtil().getString("Import_Error_CannotOverwriteReport"));
            			getLogger().error("Failed to import report definition - not authorized to overwrite an existing report definition, name: " 
            					+ bean.getTitle() +", index: "+ existingIx);
            			return -1;
        			}
        			
        			//update the report definition
        			repDefBean.replaceReportDefinitionURL(SR_Utils.indexToReportDefinitionUrl(existingIx));
        			
        			//remove the creation properties
        			Resource subject = FileUtils.getSubject(repDefBean.getReportDefinitionModel(), SparqlReporting.ReportDefinition);
        			if (subject != null) {
        				subject.removeAll(DCTerms.created);
        				subject.removeAll(DCTerms.creator);
        			}
        			TDBReportDefinitionResourceOperations.replaceReportDefinition(getModel2(), getServletContext(), repDefBean);
        			return existingIx;
         		}
           	}
      		//or else, create it
           	repDefBean.setCreatorProperties(getOwnerURL());
        	TDBReportDefinitionResourceOperations.createReportDefinition(getModel2(), getServletContext(), repDefBean);
    		int index = repDefBean.getIndex();
    		return index;             
        } else {		
        	/*
        	 * no overwrite, and thus to create a new one with different title,
        	 * which otherwise may actually overwrite an existing one with the same title
        	 */
        	for (IndividualResourceBean bean : getReportDefinitionBeans()) {
       			if (title.equals(bean.getTitle())) {
       	    		result.setExisting(true);
       				ensureUniqueTitle(repDefBean);
       				break;
       			}
       		}
        	//create it
           	repDefBean.setCreatorProperties(getOwnerURL());
        	TDBReportDefinitionResourceOperations.createReportDefinition(getModel2(), getServletContext(), repDefBean);
    		int index = repDefBean.getIndex();
    		return index;             
        }
    }
	
	/*
	 * is the user allowed to overwrite the bean?
	 */
	protected boolean canOverwrite(IndividualResourceBean bean) {
	    // Only the owner who created a query or report definition may overwrite it.
	    return getOwnerURL().equals(bean.getCreator());
	}
	
	private boolean addPara(Map<String, String[]> parameters, RDFNode o,
			String propString, String paraName) {
		// Literals contribute their value, so a typed "true" boolean becomes "true". Resources
		// contribute their URI through toString.
		String value = o.toString();
		if (o instanceof Literal) {
    		value = ((Literal)o).getValue().toString();
    	}
		FileUtils.addPara(parameters, paraName, value);
		return true;
	}
	
	private List<File> getEndptFiles() {
		if (endptFiles == null) {
			endptFiles = new ArrayList<File>();
		}
		return endptFiles;
	}
	
	private List<File> getQueryFiles() {
		if (queryFiles == null) {
			queryFiles = new ArrayList<File>();
		}
		return queryFiles;
	}
	
	private List<File> getRedefFiles() {
		if (redefFiles == null) {
			redefFiles = new ArrayList<File>();
		}
		return redefFiles;
	}
	
	private Map<String, ImportResult> getImportResults() {
		if (importResults == null) {
			importResults = new HashMap<String, ImportResult>();
		}
		return importResults;
	}
	
	private void addResult(ImportResult result) {
		// Two files that share a title produce one entry; the first result stays and later ones
		// are dropped from the response and the counts.
		String key = result.getTitle() != null ? result.getTitle() : result.getFileName();
		if (importResults == null) {
			importResults = new HashMap<String, ImportResult>();
		}
		if (!importResults.containsKey(key)) {
			importResults.put(key, result);			
		}
	}
	
	public int getNumReportsImported() {
		// Counts results marked OK; successful endpoints and queries are never recorded, so they
		// are not counted.
		int numReports = 0;
		for (Iterator<ImportResult> iterator = getImportResults().values().iterator(); iterator.hasNext();) {
			ImportResult result = iterator.next();
			if (result.isOk()) {
				numReports++;
			}
		}
		return numReports;
	}
	
	public int getNumErrors() {
		// Counts every recorded result that is not OK, whatever its bean type.
		int numErrors = 0;
		for (Iterator<ImportResult> iterator = getImportResults().values().iterator(); iterator.hasNext();) {
			ImportResult result = iterator.next();
			if (!result.isOk()) {
				numErrors++;
			}
		}
		return numErrors;
	}
	
	/**
	 * Sample endpoint URI to "endpoint/<index>", filled by findExistingEndpoints and
	 * importEndpoint and read by extractEndpoint.
	 */
	private Map<String, String> getSampleEpToLocalEpMap() {
		if (sampleEpToLocalEpMap == null) {
			sampleEpToLocalEpMap = new HashMap<String, String>();
		}
		return sampleEpToLocalEpMap;
	}
	
	/**
	 * Sample endpoint location URL to real endpoint URL, filled by importEndpoint and read when
	 * SERVICE endpoints are rewritten.
	 */
	private Map<String, String> getSampleEpUrlToRealEpUrlMap() {
		if (sampleEpUrlToRealEpUrlMap == null) {
			sampleEpUrlToRealEpUrlMap = new HashMap<String, String>();
		}
		return sampleEpUrlToRealEpUrlMap;
	}
		
	
	/**
	 * Filled only in test mode by importReportDefinition.
	 */
	public List<ReportDefinitionBean> getTestImportRepDefBeans() {
		if (testImportRepDefBeans == null) {
			testImportRepDefBeans = new ArrayList<ReportDefinitionBean>();
		}
		return testImportRepDefBeans;
	}
	
	/**
	 * One helper per report file name, created with the shared query title map and the variable
	 * name flag as it stands at creation time.
	 */
	private ReportDefinitionImportHelper getImportHelper(String refdepFileName) {
		if (refdepFileNameImportHelperMap == null) {
			refdepFileNameImportHelperMap = new HashMap<String, ReportDefinitionImportHelper>();
		}
		ReportDefinitionImportHelper importHelper = refdepFileNameImportHelperMap.get(refdepFileName);
		if (importHelper == null) {
			importHelper = new ReportDefinitionImportHelper(getQueryTitleToNameMap(), useVarsInQueryNames());
			refdepFileNameImportHelperMap.put(refdepFileName, importHelper);
		}
		return importHelper;
	}
	
	/**
	 * Public, so the caller can add or delete files that belong to the same import run.
	 */
	public List<File> getTempFiles() {
		if (tempFiles == null) {
			tempFiles = new ArrayList<File>();
		}
		return tempFiles;
	}
	
	private Set<String> getEpTitles() {
		if (epTitles == null) {
			epTitles = new HashSet<String>();
		}
		return epTitles;
	}
	
	private Set<String> getQueryTitles() {
		if (queryTitles == null) {
			queryTitles = new HashSet<String>();
		}
		return queryTitles;
	}
	
	/*
	 * collect titles of existing endpoints and queries
	 */
	@Override
	protected void notifyExistence(ResourceBean existingBean) {
		String title = existingBean.getTitle();
		if (existingBean instanceof EndpointBean) {
			getEpTitles().add(title);
		} else if (existingBean instanceof QueryBean) {
			getQueryTitles().add(title);
		}
	}
	
	/**
	 * Returns null without a title. The parameter is rewritten only when StringUtils returns a
	 * different title, and the returned title is what importQuery records as the rename.
	 */
	private String ensureUniqueTitle(Map<String, String[]> parameters, Set<String> titleSet) {
		String title = FileUtils.getParaValue(parameters, "title");
		if (title == null) {
			return title;
		}
		String newTitle = StringUtils.getUniqueTitle(titleSet, title);
		if (!title.equals(newTitle)) {
			FileUtils.addPara(parameters, "title", newTitle);
		}
		return newTitle;
	}
	
	/**
	 * Builds the set of every existing report title, then renames the title literal in the request
	 * locale's language. Failing that, it renames the last title literal without a language tag.
	 */
	private void ensureUniqueTitle(ReportDefinitionBean repDefBean) {
		ReportDefinitionListBean listBean = null;
		try {
			listBean = TDBReportDefinitionResourceOperations.getReportDefinitionList(getModel2(), getServletContext(), getLocale().getLanguage());
		} catch (ModelHandleException e) {
			getLogger().error(e);
		}
		
		Set<String> titleSet = new HashSet<String>();
		for (ResourceBean rBean: listBean.getMembers()) {
			titleSet.add(rBean.getTitle());				
		}
		
		//replace the title in the current locale, or else the title without language
		Model model = repDefBean.getReportDefinitionModel();
		Resource repdefRes = FileUtils.getSubject(model, SparqlReporting.ReportDefinition);
		Statement defaulStatement = null;
		// Non-literal titles are skipped, and a literal in the locale's language is renamed at
		// once.
		StmtIterator iter = repdefRes.listProperties(DCTerms.title);
		while (iter.hasNext()) {
			Statement statement = iter.next();
			RDFNode obj = statement.getObject();
			Literal literal = obj instanceof Literal ? (Literal) obj : null;
			if (literal == null) {
				continue;
			}
			if (literal.getLanguage().isEmpty()) {
				defaulStatement = statement;
			}
		    
			if (getLocale().getLanguage().equals(literal.getLanguage())) {
				replaceTitle(model, repdefRes, titleSet, statement);
				return;
			}
		}
		//locale not found, use default statement
		replaceTitle(model, repdefRes, titleSet, defaulStatement);
	}


	private void replaceTitle(Model model, Resource repdefRes, Set<String> titleSet, Statement statement) {
		Literal literal = (Literal) statement.getObject();
		String valueLang = literal.getLanguage();
		String originalTitle = literal.getString();
		
		String newTitle = StringUtils.getUniqueTitle(titleSet, originalTitle);
		Literal newLiteral = valueLang.isEmpty() ? model.createLiteral(newTitle)
				: model.createLiteral(newTitle, valueLang);
		repdefRes.addProperty(DCTerms.title, newLiteral);
		statement.remove();
	}
}
