/*
 * Imports a zip archive of endpoints, queries and report definitions into the reporting model,
 * then writes a result page back to the client. processRequest stores the uploaded multipart file
 * in the server import folder. execute then unzips it into a timestamped subfolder, registers the
 * files of each folder, and imports them in the order endpoints, queries, report definitions, so
 * each later kind can resolve what the earlier kinds created. Maps filled while importing
 * endpoints (sample endpoint URIs and URLs to local ones) and queries (old to new titles) are read
 * while importing queries and report definitions. Per-file outcomes collect in result maps keyed
 * by file name; writeResultPage renders them and keeps the page in the session for
 * retriveSavedResultPage.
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
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.constants.EI_Constants.BeanType;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.EndpointAddException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.exportimport.ImportResult.ImportEndptResult;
import com.ibm.team.integration.reporting.model.exportimport.ImportResult.ImportQueryResult;
import com.ibm.team.integration.reporting.model.exportimport.ImportResult.ImportRedefResult;
import com.ibm.team.integration.reporting.model.stores.BeanActionHandler;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.HtmlUtils;
import com.ibm.team.integration.reporting.model.utils.RelmQueryUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.SaferUnzipper;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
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
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Holds the state of one import run, so one instance serves one upload; its lazily created lists
 * and maps are filled as the import runs and read afterwards by the result page.
 */
public class ImportActionHandler extends BeanActionHandler {
	/**
	 * When non-null, localTest() is true: endpoints and queries are not stored, and report
	 * definitions are only collected in testImportRepDefBeans.
	 */
	private File testZipFile=null;
	/**
	 * Zip to import, set by processRequest or by the file-based constructor; executeImport reads
	 * it when not in a local test.
	 */
	private File importedZipFile=null;
	/**
	 * Holds the uploaded zip and the unzip folder; executeImport passes the whole list to
	 * FileUtils.delete on each of its exit paths after the import file has been checked.
	 */
	private List<File> tempFiles; // these temp files cannot be deleted immediately after import, the temp folder will be deleted in the end of executeImport().

	private List <ReportDefinitionBean> testImportRepDefBeans; // used for test only

	/**
	 * Filled by registerImportFiles with every regular file of the matching folder, not only .ttl
	 * files; writeResultPage shows one table row per entry.
	 */
	private List<File> endptFiles;
	private List<File> queryFiles;
	private List<File> redefFiles;

	/**
	 * Keyed by file name; getImportHelper creates the entry on first request, so the helper filled
	 * by buildImportedLocaleData is the same one importReportDefinition later receives.
	 */
	private Map<String, ReportDefinitionImportHelper> refdepFileNameImportHelperMap; // used to retain imported localized titles/descriptions
	/**
	 * Folder name that marks report definitions in both registerImportFiles and importFiles.
	 */
	private String repFolderName="reportDefinitions";
	/**
	 * Titles of existing endpoints and queries gathered by notifyExistence; ensureUniqueTitle
	 * picks new titles that avoid them.
	 */
	private Set<String> epTitles, queryTitles;
	/**
	 * Models of report definition files deferred because a referenced report is not imported yet,
	 * keyed by absolute path so each file is parsed once.
	 */
	private Map<String, Model> cachedModels;
	/**
	 * Titles of report definitions imported in this run; isReadyToImport checks subreport
	 * references against this set.
	 */
	private Set<String> importedNames;
	/**
	 * Report definition title to the URL built from its new index; replaceSubreportNamesByUrls
	 * uses it to point subreports at their imported copies.
	 */
	private Map<String, String> nameNewReportUrlMap;

	/**
	 * Created here but only handed to each ReportDefinitionImportHelper, which shares this single
	 * map.
	 */
	private Map<String, String> queryTitleToNameMap;
	/**
	 * When false, queries are stored without a metamodel, without refreshing variables, and
	 * createQuery/replaceQuery receive false.
	 */
	private boolean validateImportedQueries=true;
	/**
	 * Passed to new helpers; importReportDefinition recomputes it for each report definition
	 * before using it.
	 */
	private boolean useVarsInQueryNames=true;

	/**
	 * Each map is keyed by file name and filled by getImportResult; the ajax reply reports their
	 * sizes.
	 */
	private Map<String, ImportResult> endptResultMap, queryResultMap, redefResultMap;
	private MessageUtilForJsp messageBundleUtil;	
	private ImportResultFields importResultFields;
	/**
	 * sampleEpToLocalEpMap maps a sample endpoint resource URI to "endpoint/<index>";
	 * sampleEpUrlToRealEpUrlMap maps an endpoint location URL to the local URL for SERVICE
	 * rewriting; importOptionMap holds importOptions.properties.
	 */
	private Map <String, String> sampleEpToLocalEpMap, sampleEpUrlToRealEpUrlMap, importOptionMap;
	/**
	 * Set true only by executeRelmImport; then a query whose title already exists is reused
	 * instead of renamed, unless overwrite is on.
	 */
	private boolean reuseExistingQuery = false; 
	
	public ImportActionHandler(ServletContext context, HttpServletRequest request,
			HttpServletResponse response) {
		super(context, request, response);
	}

	/**
	 * Imports a zip already on disk with a given overwrite choice; imported queries are not
	 * validated and variables in query names start disabled.
	 */
	public ImportActionHandler(ServletContext context,
			HttpServletRequest request, HttpServletResponse response,
			File importFile, boolean overwrite) {
		super(context, request, response);
		importedZipFile = importFile;
		overwriteBit = overwrite;
		validateImportedQueries=false;
		useVarsInQueryNames=false;
	}

	// local test: imports the given zip file without a servlet context
	public ImportActionHandler(File testZipFile) {
		super(null, null, null);
		this.testZipFile=testZipFile;
	}
	
	/**
	 * True exactly when the test constructor supplied a zip file.
	 */
	private boolean localTest() {
		if(this.testZipFile!=null)
			return true;
		return false;
	}
	
	/**
	 * Returns the map read by buildImportOptionMap, or a new empty map if none was read.
	 */
	private Map <String, String> getImportOptionMap() {
		if(this.importOptionMap==null) {
			this.importOptionMap = new HashMap<String, String>();
		}
		return this.importOptionMap;
	}
	
	/**
	 * Replaces any earlier option map with the key/value pairs read from the given properties file
	 * path.
	 */
	private void buildImportOptionMap(File importOptionFile) {
		this.importOptionMap = FileUtils.getPropertyMap(importOptionFile.getAbsolutePath());
	}
	
	private boolean getReuseExistingQuery() {
		return this.reuseExistingQuery;
	}
	
	/**
	 * Set by the file-based constructor or by an "overwrite" form field; when true, an existing
	 * query or report definition with the same title is replaced if the caller created it.
	 */
	private boolean overwriteBit=false;
	/**
	 * Original query title to its renamed title; each report definition helper receives it so
	 * references follow renamed queries.
	 */
	private Map<String, String> queryOldNewTitleMap;

	private boolean getOverwrite() {
		return overwriteBit;
	}	

	/**
	 * Created on first use from the current request, so message lookups follow that request.
	 */
	private MessageUtilForJsp getMesUtil() {
		if(this.messageBundleUtil==null) {
			messageBundleUtil = new MessageUtilForJsp(getRequest());
		}
		return messageBundleUtil;
	}
	
	private ImportResultFields getImportResultFields() {
		if(this.importResultFields == null) {
			this.importResultFields = new ImportResultFields(getMesUtil());
		}
		return this.importResultFields;
	}
	
	/**
	 * Session attribute name prefixed with the class name so it cannot clash with other
	 * attributes.
	 */
	private static final String SAVED_RESULT_PAGE_ATTR = ImportActionHandler.class.getName() + ".savedResultPage";
	/**
	 * Rewrites the page last stored by writeToResponse; with no session or no stored string it
	 * writes an empty body, and any exception ends the call silently, with the writer still closed
	 * in finally.
	 */
	public void retriveSavedResultPage() {
		getResponse().setContentType("text/html;charset=UTF-8");
		PrintWriter writer = null;
		try {
			writer = getResponse().getWriter();
			HttpSession session = getRequest().getSession(false);
			// getSession(false) avoids creating a session just to find nothing stored.
			Object savedResultPage = session == null ? null : session.getAttribute(SAVED_RESULT_PAGE_ATTR);
			writer.print(savedResultPage instanceof String ? (String) savedResultPage : "");
			return;
		} catch (Exception e) {
			return;
		} finally {
		    if(writer != null){
		    	writer.close();
		    }
		}
	}

	@Override
	public void execute() {
		this.execute_();
	}
	
	/**
	 * Runs the import, then rebuilds the tag cache, and always writes the result page, even when
	 * the import threw; failures of either part are only logged.
	 */
	private void execute_() {
		try {
			executeImport();
			// The tag cache is invalidated and then reloaded so tags carried by imported queries
			// appear in the tag list.
			this.getModel2().invalidateTags();
			this.getModel2().getAllTags(); // initialize
			// Debug output is switched on only for the single overwrite message and switched off
			// again right after.
			FileUtils.debugServer=true;
			FileUtils.debug("overwrite: "+getOverwrite());
			FileUtils.debugServer=false;
		} catch (Exception e) {
			if(this.localTest())
				e.printStackTrace();
			this.getLogger().error("", e);
		}
		
		try {
			this.writeResultPage();
		} catch (Exception e) {
			this.getLogger().error("", e);
		}
	}

	/**
	 * Answers an ajax submit with one summary message, and any other submit with an HTML page
	 * holding one table per kind of imported file.
	 */
	protected void writeResultPage() throws IOException {
		// Each reply carries a freshly generated CSRF nonce in its header.
		this.getResponse().addHeader("CSRF_KEY", NonceList24
				.generateCSRFNonce());

		StringBuffer sb = new StringBuffer();

		String submitType = this.getRequest().getHeader("submit-type");

        // The "submit-type" header chooses the short reply; it stops here without building tables.
        if (submitType != null && submitType.equalsIgnoreCase("ajax")) {
			String msg = "";
			if (this.getErrors().isEmpty()) {
				// The three counts are result map sizes, i.e. files that got a result entry, not
				// successful imports; e.g. 2 endpoint files, 5 queries and 3 reports give "2",
				// "5", "3".
				msg = SGSMessages.getClientString(
						SGSMessages.WebUI_ImportReports_Results_Ok, this
								.getRequest(), new Object[] {
								Integer.toString(getEndptResultMap().size()),
								Integer.toString(getQueryResultMap().size()),
								Integer.toString(getRedefResultMap().size()) });
			} else {
				msg = getMesUtil().getString("WebUI_ReportDefinition_Import_CompleteWithError");
				// The error text is URI-encoded so it can travel in a response header.
				this.getResponse().setHeader("errMsg", Utils.encodeURIComponent(msg));
			}
			sb.append(msg);
            writeToResponse(sb);
            return;
        }

		// The heading reports success only when no error at all was added during the run.
		String ok = getMesUtil().getString("WebUI_ReportDefinition_Import_CompleteNoError");
		String notOk = getMesUtil().getString("WebUI_ReportDefinition_Import_CompleteWithError");
		String str = this.getErrors().isEmpty() ? ok : notOk;
		HtmlUtils.writeHeader(sb, str);
		
		str = getMesUtil().getString("WebUI_ReportDefinition_Import_Endpoints");
		HtmlUtils.writeH2(sb, str);
		List<Map<String, String>> valueMapRows = new ArrayList<Map<String, String>>();
		// Rows come from the registered file lists, so a file that was never imported still gets a
		// row with a fresh, empty result.
		for(File file: this.getEndptFiles()) {
			ImportResult result = getImportResult(file, BeanType.Endpoint);
			Map<String, String> map = result.getFieldValueMap();
			valueMapRows.add(map);
		}
		// A result built with a null file name serves only to supply the column fields of the
		// table.
		ImportEndptResult e = new ImportEndptResult(null, getImportResultFields());
		HtmlUtils.writeTable(sb, e.getFields(), valueMapRows);

		str = getMesUtil().getString("WebUI_ReportDefinition_Import_Queries");
		HtmlUtils.writeH2(sb, str);
		valueMapRows = new ArrayList<Map<String, String>>();
		for(File file: this.getQueryFiles()) {
			ImportResult result = getImportResult(file, BeanType.Query);
			Map<String, String> map = result.getFieldValueMap();
			valueMapRows.add(map);
		}
		ImportQueryResult q = new ImportQueryResult(null, getImportResultFields());
		HtmlUtils.writeTable(sb, q.getFields(), valueMapRows);

		str = getMesUtil().getString("WebUI_ReportDefinition_Import_ReportDefinitons");
		HtmlUtils.writeH2(sb, str);
		valueMapRows = new ArrayList<Map<String, String>>();
		for(File file: this.getRedefFiles()) {
			ImportResult result = getImportResult(file, BeanType.Reportdefinition);
			Map<String, String> map = result.getFieldValueMap();
			valueMapRows.add(map);
		}
		ImportRedefResult r = new ImportRedefResult(null, getImportResultFields());
		HtmlUtils.writeTable(sb, r.getFields(), valueMapRows);

		HtmlUtils.writeFooter(sb);
		
        writeToResponse(sb);
	}
	
	/**
	 * Counts the report definition results marked ok; deferred or failed files are not counted.
	 */
	public int getNumReportsImported() {
		int numReports = 0;
		for(ImportResult result: getRedefResultMap().values()) {
			if(result.isOk()) numReports++;
		}
		return numReports;
	}

	/**
	 * Keeps the page in the session, creating one if needed, before printing it, so
	 * retriveSavedResultPage can serve it again.
	 */
	private void writeToResponse(StringBuffer sb)
			throws IOException {
		getResponse().setContentType("text/html;charset=UTF-8");
		PrintWriter writer = getResponse().getWriter();
		try {
			String savedResultPage = sb.toString();
			getRequest().getSession(true).setAttribute(SAVED_RESULT_PAGE_ATTR, savedResultPage);
			writer.print(savedResultPage);
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Unzips the chosen archive, converts any sample.sparql or custom.sparql query files, checks
	 * the required folders, then registers and imports each folder in order; every failure adds an
	 * error and returns.
	 */
	private void executeImport() {
		File zipFile = null;
		try {
			// A local test reads the test zip; otherwise the file saved by processRequest or
			// passed to the constructor.
			zipFile = this.localTest()?this.testZipFile:importedZipFile;
		} catch(Exception e) {
			String msg = "Failed to upload the import file - exception: "+e;
			this.addError(msg);
			getLogger().error(msg, e);
			return;
		}
		
		// A missing or zero-length file stops the import before any temp folder is created.
		if (zipFile== null || !zipFile.exists() || zipFile.length()==0) {
			String msg = "Failed to upload the import file";
			this.addError(msg);
			getLogger().error(msg);
			return;
		}
		
		// The folder name is the current time in hexadecimal milliseconds, e.g. 1000 ms gives
		// "3e8".
		String timeStamp = Long.toHexString(Calendar.getInstance().getTimeInMillis());
		File importUnzipFolder = new File(this.getServerImportFolder(), timeStamp);
		importUnzipFolder.mkdirs();
		// Registered as temp so it is deleted together with the uploaded zip.
		this.getTempFiles().add(importUnzipFolder);
		// unzip has already added the error message when it returns false.
		boolean unzipped = unzip(zipFile, importUnzipFolder);
		if(!unzipped) {
			FileUtils.delete(this.getTempFiles());
			return;
		}
		
		// Existing local data sources must be mapped before any query is imported, so queries
		// naming the fixed sample endpoints resolve.
		findExistingEndpoints();
		
		File epFolder = new File (importUnzipFolder, "endpoints");
		// queries exported from RELM
	    Set<File> relmFiles = new HashSet<File>();
		// The presence of either query file triggers conversion before the queries and
		// reportDefinitions folders are checked and listed.
		File sampleQueryFile = new File (importUnzipFolder, "sample.sparql");
		if(sampleQueryFile.exists())
			relmFiles.add(sampleQueryFile);
		File customeQueryFile = new File (importUnzipFolder, "custom.sparql");
		if(customeQueryFile.exists())
	    	relmFiles.add(customeQueryFile);
	    if (relmFiles.size()>0){
	    	try { 
				// E.g. "18f3a_sample.zip" gives start 6 and end 12, so the tag is "sample"; an
				// empty tag such as from "x_.zip" falls back to the whole file name.
				String tag = zipFile.getName(); // tag: the part between the first '_' and the extension
				int start = tag.indexOf('_')+ 1;
				int end = Math.max(0, tag.lastIndexOf('.'));
				tag = tag.substring(start, end);
				tag = tag.length()>0?tag:zipFile.getName();
				executeRelmImport(tag, importUnzipFolder, relmFiles);
	    	} catch(Exception e) {
	    		String msg = "Failed to upload the import file - exception: "+e;
	    		this.addError(msg);
	    		getLogger().error(msg, e);
	    	}
	    }

		File qsDir = new File (importUnzipFolder, "queries");
		File redefsDir = new File (importUnzipFolder, "reportDefinitions");
		// Both queries and reportDefinitions folders must exist; endpoints may be absent.
		if(!redefsDir.exists() || !qsDir.exists()) {		// the endpoints folder is optional
			String msg = SGSMessages.getClientString("UnzipErrorInvalidDirs", getLocale(), new Object[0]);
			this.addError(msg);
			getLogger().error(msg);
			FileUtils.delete(this.getTempFiles());
			return;
		}
		// Options are read only after the folder check has passed.
		File importOptionFile = new File(importUnzipFolder, "importOptions.properties");
		buildImportOptionMap(importOptionFile);
		
		// Order matters: endpoints fill the endpoint maps that queries read, and queries fill the
		// title map that report definitions read.
		ArrayList<File> fileFolders = new ArrayList<File>(3);
		if(epFolder.exists()) 
			fileFolders.add(epFolder);
		fileFolders.add(qsDir);
		fileFolders.add(redefsDir);
		
		// All folders are registered before any import so the result page lists every file even if
		// importing one kind stops early.
		for(int i=0; i<fileFolders.size(); i++)
			registerImportFiles(fileFolders.get(i));
		
		for(int i=0; i<fileFolders.size(); i++)
			importFiles(fileFolders.get(i));

		FileUtils.delete(this.getTempFiles());
	}

	/**
	 * Returns true only when both the zip and the target folder exist and SaferUnzipper finishes;
	 * an IOException adds a generic message, while an IllegalStateException adds the
	 * UnzipErrorSecurityIncident message with its detail.
	 */
	private boolean unzip(File srcZipFile, File tgtDir) {
		if(srcZipFile.exists() && tgtDir.exists() && tgtDir.isDirectory()) {
    		try {
    			// Canonical paths are passed, and existing files in the target are replaced.
    			SaferUnzipper unzipper = new SaferUnzipper(srcZipFile
    					.getCanonicalPath(), tgtDir.getCanonicalPath(),
    					SaferUnzipper.OverwriteOption.REPLACE, getLogger(),
    					getLocale());
    			unzipper.unzip();
        		return true;
    		} catch(IOException e) {
    			this.addError(this.getCheckLog4DetailsString());
    			getLogger().error(e.getMessage());
    		} catch(IllegalStateException e) {
    			String msg = SGSMessages.getClientString(
    					"UnzipErrorSecurityIncident", getLocale(),
    					new Object[] { e.getMessage() });
    			this.addError(msg);
    			getLogger().error(msg);
    		}
    	}
		return false; // only return true if we successfully unzipped something
	}
	
	/**
	 * Converts the given query files with a helper rooted at the unzip folder and tagged with the
	 * derived tag; each file is added separately so one failing file does not stop the others.
	 */
	private void executeRelmImport(String tag, File installFolder, Set<File> queryFiles) throws ModelHandleException {
		// Set before conversion so every later query whose title already exists reuses that query
		// when overwrite is off.
		reuseExistingQuery = true;
		RelmQueryImportHelper relmQueryImportHelper = new RelmQueryImportHelper(installFolder, tag);
		for (File queryFile : queryFiles) {
			try {
				relmQueryImportHelper.addFile(queryFile);
			} catch (Exception e){
				String msg = "Failed to upload the import file - exception: "+e;
				this.addError(msg);
				getLogger().error(msg, e);
			} 
		}
		try {
			relmQueryImportHelper.createImportFiles();
		} catch (Exception e){
			String msg = "Failed to upload the import file - exception: "+e;
			this.addError(msg);
			getLogger().error(msg, e);
		} 
	}

	/**
	 * Parses a multipart upload, keeps the first file item under the import working folder, reads
	 * the overwrite flag, and returns the "csrf_key" form value, or null if absent.
	 */
	public String processRequest() throws Exception {
		HttpServletRequest request = this.getRequest();
		String key=null;
		// A non-multipart request returns null without touching importedZipFile.
		if (ServletFileUpload.isMultipartContent(request) == false) {
			return key; 
		}
		File importedFile=null;

		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
		List fileItems = servletFileUpload.parseRequest(request);
		Iterator<?> i = fileItems.iterator();
		while (i.hasNext()) {
			FileItem item = (FileItem) i.next();
			if (item.isFormField()) {
				if ("csrf_key".equals(item.getFieldName()))
					key = item.getString();
				if ("overwrite".equals(item.getFieldName())) {
					String itemString = item.getString();
					// Both "on" from a checkbox and any case of "true" switch overwrite on; other
					// values leave it as it was.
					if("on".equalsIgnoreCase(itemString)
							|| Boolean.parseBoolean(itemString))
						overwriteBit = true;
				}
				continue;
			}
			// Later file items are skipped, but form fields after the first file are still read.
			if (importedFile!=null) continue; // allowing only one file
		    // The timestamp prefix keeps uploads apart, e.g. "3e8_export.zip".
		    String timeStamp = Long.toHexString(Calendar.getInstance().getTimeInMillis());
			String itemName = item.getName();
			if (itemName != null)
				itemName = new File(itemName).getName(); // drop any directory part of the client file name
			String fileName = timeStamp +"_"+ itemName;
			File importWorkingFolder = new File(this.getServerImportFolder());
			if(!importWorkingFolder.exists()) {
				if(!importWorkingFolder.mkdirs()) {
					getLogger().error("Failed to create import working folder.");
					// importedZipFile stays unchanged when the working folder cannot be created.
					return null;
				}
			}
			importedFile = new File(importWorkingFolder, fileName);
			try {
				importedFile.getCanonicalPath(); // use this line to test something is wrong with this file
			} catch(IOException e) {
				// A name whose canonical path cannot be resolved is replaced by a fixed default
				// file name.
				fileName = timeStamp +"_"+"uploaded4Import.zip"; // given a name defaultly
				importedFile = new File(importWorkingFolder, fileName);				
			}
			
			item.write(importedFile);
		}
		
		// With no file item importedZipFile becomes null, and executeImport then reports a failed
		// upload.
		this.importedZipFile =  importedFile;
		this.getTempFiles().add(this.importedZipFile);
		return key;
	}
	
	/**
	 * Adds each regular file of a known folder to that kind's list; a folder with any other name
	 * is ignored.
	 */
	private void registerImportFiles(File container) {
		List<File> files = null;
		if ("endpoints".equals(container.getName()))
			files = getEndptFiles();
		else if ("queries".equals(container.getName())) {
			files = getQueryFiles();	
		}
		else if (repFolderName.equals(container.getName())) {
			files = getRedefFiles();
		}
		else
			return;

		for(File file : container.listFiles()) {
			if(!file.exists() || !file.isFile()) continue;
			files.add(file);
		}
	}
	
	/**
	 * Maps endpoint predicate URIs to request parameter names; the two arrays are paired by
	 * position.
	 */
	private Map<String, String> getPropStrParaNameMap0() {
		Map<String, String>  map = new HashMap<String, String>();
		String[] propStrs = new String[] {
				"http://galbenia.net/ns/reporting/sparqlgateway#sparqlEndpointLocation",
				"http://purl.org/dc/terms/title",
				"http://purl.org/dc/terms/description"
		};
		String[] paraNames = new String[]{
				"endpointURL",
				"title",
				"description"
		};
		for(int i=0; i<propStrs.length; i++) {
			map.put(propStrs[i], paraNames[i]);
		}
		return map;
	}

	/**
	 * Maps query predicate URIs to request parameter names by position; dc:subject values become
	 * "tags[]" entries.
	 */
	private Map<String, String> getPropStrParaNameMap1() {
		Map<String, String>  map = new HashMap<String, String>();
		String[] propStrs = new String[] {
				"http://galbenia.net/ns/reporting/sparqlgateway#sparqlQuery",
				"http://galbenia.net/ns/reporting/sparqlgateway#sqlQuery",
				"http://galbenia.net/ns/reporting/sparqlgateway#queriesEndpoint",
				"http://purl.org/dc/terms/title",
				"http://purl.org/dc/terms/description",
				"http://purl.org/dc/terms/subject",
				"http://galbenia.net/ns/reporting/sparqlgateway#resultsLabel",
				"http://galbenia.net/ns/reporting/sparqlgateway#resultLabel",
				"http://galbenia.net/ns/reporting/sparqlgateway#sparqlTemplate",
				"http://galbenia.net/ns/reporting/sparqlgateway#sqlTemplate",
				"http://galbenia.net/ns/reporting/sparqlgateway#isTemplate",
				"http://galbenia.net/ns/reporting/sparqlgateway#queryBuilderOutput"
		};
		String[] paraNames = new String[]{
				"query",
				"sqlQuery",
				"endpointURL",
				"title",
				"description",
				"tags[]",
				"resultsLabel",
				"resultLabel",
				"sparqlTemplated",
				"sqlTemplated",
				"isTemplated",
				"qbOutput"
		};
		for(int i=0; i<propStrs.length; i++) {
			map.put(propStrs[i], paraNames[i]);
		}
		return map;
	}
	
	
// REMARK: by allowing this method, you can extend the number of properties (of type 0-to-1 data) by changing getPropStrParaNameMap2() accordingly.
	private Map<String, String> getPropStrParaNameMap2() {
		Map<String, String>  map = new HashMap<String, String>();
		String[] propStrs = new String[] {
		};
		String[] paraNames = new String[]{
		};
		for(int i=0; i<propStrs.length; i++) {
			map.put(propStrs[i], paraNames[i]);
		}
		return map;
	}
	
	/**
	 * Chooses the kind and the predicate-to-parameter map from the folder name, then imports its
	 * files; any other folder is ignored.
	 */
	private void importFiles(File container) {
		BeanType beanType = null;
		Map<String, String> propStrParaNameMap = null;

		if ("endpoints".equals(container.getName())) {
			beanType = BeanType.Endpoint;
			propStrParaNameMap = getPropStrParaNameMap0();
		}
		else if ("queries".equals(container.getName())) {
			beanType = BeanType.Query;
			propStrParaNameMap = getPropStrParaNameMap1();
		}
		else if (repFolderName.equals(container.getName())) {
			beanType = BeanType.Reportdefinition;
			propStrParaNameMap = getPropStrParaNameMap2();
			// Localized titles and descriptions are gathered into the helpers before any report
			// definition is imported.
			buildImportedLocaleData(container);
		}
		else 
			return;
		importFiles(container.listFiles(), beanType, propStrParaNameMap);
	}
	
	/**
	 * Imports each .ttl file, deferring report definitions whose subreports are not imported yet,
	 * then retries the deferred ones in another pass.
	 */
	private void importFiles(File []listFiles, BeanType beanType, Map<String, String> propStrParaNameMap) {
		List<File> delayedFiles = new ArrayList<File>();
		for(File file : listFiles) {
			// Only .ttl files pass, so the format chosen below is always TURTLE.
			if(!file.exists() || !file.getName().endsWith(".ttl")) continue;
			ImportResult result = getImportResult (file, beanType);
			Map<String, String[]> parameters = new HashMap<String, String[]>();
			String format = ServletConstants.RDF_DATA_FORMAT;
			if (file.getName().endsWith(".ttl"))
				format = "TURTLE";

			// Removing the cached model keeps only still-deferred models in the cache after this
			// pass.
			Model model=getCachedModels().remove(file.getAbsolutePath());;
			if(model==null) {
				// The base URI resolves relative URIs in the file.
				model = FileUtils.readModel(file.getAbsolutePath(), "http://sample.com/SPARQL_Gateway/reportdefinition/1", format);
			}
			// A deferred model stays cached so the next pass does not parse the file again.
			if(!isReadyToImport(model, beanType)) {
				getCachedModels().put(file.getAbsolutePath(), model);
				delayedFiles.add(file);			
			}	
			else {
				try {
					int index = importFile(beanType, propStrParaNameMap,
							parameters, model, result);
					// Only a non-negative index marks the file ok; local tests and refused imports
					// return -1.
					if (index >= 0) {
						result.setOk(true);
					}
					// record imported report names so reports referencing them can be imported
					if (BeanType.Reportdefinition == beanType) {
						getImportedNames().add(result.getTitle());
					}
				} catch (Exception e) {
					this.addError(this.getCheckLog4DetailsString());
					getLogger().error(
							"Import file " + file.getName(), e);
					result.addError(this.getCheckLog4DetailsString());
				}
			}
		}
		// Retries stop when a pass made no progress, e.g. a pass over 2 files that defers both
		// reports the unresolved reference and ends.
		if(!delayedFiles.isEmpty()) {
			if(delayedFiles.size()>=listFiles.length) {
				String msg = "Some sub-report reference cannot be resolved in import";
				this.addError(msg);
				getLogger().error(msg);
				return;
			}
			importFiles(delayedFiles.toArray(new File[0]), beanType, propStrParaNameMap);
		}
	}

	/**
	 * Filled by importFile for report definitions and read by replaceSubreportNamesByUrls.
	 */
	private Map<String, String> getNameNewReportUrlMap() {
		if (nameNewReportUrlMap==null)
			nameNewReportUrlMap = new HashMap<String, String>();
		return nameNewReportUrlMap;
	}

	private Map<String, String> getQueryTitleToNameMap() {
		if (queryTitleToNameMap==null)
			queryTitleToNameMap=new HashMap<String, String>();
		return queryTitleToNameMap;
	}
	
	private Set<String> getImportedNames() {
		if (importedNames==null)
			importedNames = new HashSet<String>();
		return importedNames;
	}
	
	/**
	 * Only report definitions wait; one is ready when every report name it references has already
	 * been imported, which includes the case of no references.
	 */
	private boolean isReadyToImport(Model model, BeanType beanType) {
		if(BeanType.Reportdefinition != beanType)
			return true;
		
		Set<String> referencedNames = ReportDefinitionBean.getReferencedReportNames(model, null);
		for (String name : referencedNames) {
			if (!getImportedNames().contains(name)) {
				return false;
			}
		}
		return true;
	}

	private Map<String, Model> getCachedModels() {
		if(cachedModels==null)
			cachedModels = new HashMap<String, Model>();
		return cachedModels;
	}

	/**
	 * Builds localized data for each .ttl file from the folder via that file's helper; in a local
	 * test the data is dumped with console debug on, then the flag is restored.
	 */
	private void buildImportedLocaleData(File reportDefinitonsFolder) {
		for(File file : reportDefinitonsFolder.listFiles()) {
			if(!file.exists() || !file.getName().endsWith(".ttl")) continue;
			ReportDefinitionImportHelper importHelper = this.getImportHelper(file.getName());
			ImportedLocalizedData data = importHelper.buildImportedLocaleData(reportDefinitonsFolder, file.getName());
			if(this.localTest()) {
				boolean oldFlag = FileUtils.debugConsole;
				FileUtils.debugConsole=true;
				data.debugDump();
				FileUtils.debugConsole=oldFlag;
			}
		}
	}
	
	/**
	 * Dispatches by kind; for report definitions it also records title to URL, even when the index
	 * is -1.
	 */
	private int importFile(BeanType beanType, Map<String, String> propStrParaNameMap, Map<String, String[]> parameters, Model model, ImportResult result) throws Exception {
		if(beanType == BeanType.Endpoint) {
			return importEndpoint(propStrParaNameMap, parameters, model, (ImportEndptResult) result);
		} else if (beanType == BeanType.Query) {
			return importQuery(propStrParaNameMap, parameters, model, (ImportQueryResult) result);
		} else if (beanType == BeanType.Reportdefinition) {
			int ix = importReportDefinition(parameters, model, (ImportRedefResult)result);
			getNameNewReportUrlMap().put(result.getTitle(), SR_Utils.indexToReportDefinitionUrl(ix));
			return ix; 
		}
		return -1;
	}

	private String getCheckLog4DetailsString() {
		return getMesUtil().getString("Redirect_error.useraction");
	}
	
	/**
	 * Maps the fixed sample endpoint URIs to local data sources so queries exported against them
	 * bind without importing endpoints; a ModelHandleException leaves the map as filled so far.
	 */
	private void findExistingEndpoints() {
		try {
			EndpointBean dwDataSource = null;
			EndpointBean lqeDataSource = null;
			EndpointBean lqeConfigDataSource = null;
			ListBean dataSourceList = getModel2().getEndpointList(null);
			EndpointBean[] dataSources = (EndpointBean[]) dataSourceList.getMembers();
			for(EndpointBean dsEntry : dataSources) {
				EndpointBean dataSource = getModel2().getEndpoint(dsEntry.getIndex());
				if(dataSource == null) {
					continue;
				}
				String dsType = dataSource.getDataSourceType();
				if ("ds.sparql.lqe".equals(dsType)) {
					// A configuration-aware source is chosen only while none is chosen and only if
					// ConfigurationUtil finds its non-configuration counterpart, which then
					// replaces the plain choice.
					if ((dataSource.isConfigurationAware())&&(lqeConfigDataSource == null)) {
						EndpointBean nonConfigDataSource = ConfigurationUtil.getDataSourceForNoConfiguration(dataSource);
						if(nonConfigDataSource != null) {
							lqeConfigDataSource = dataSource;
							lqeDataSource = nonConfigDataSource;	
						}					
					} else if (lqeDataSource == null) {
						lqeDataSource = dataSource;					
					}
				} else if (("ds.sql.dw".equals(dsType))&&(dwDataSource == null)) {
					dwDataSource = dataSource;
				}
			}
			if(lqeDataSource != null) {
				// E.g. a data source with index 4 maps to "endpoint/4".
				String realUri = "endpoint/" + lqeDataSource.getIndex();
				this.getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/LQE", realUri);
			}
			if(lqeConfigDataSource != null) {
				String realUri = "endpoint/" + lqeConfigDataSource.getIndex();
				this.getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/LQE-CONFIG", realUri);
			}
			if(dwDataSource != null) {
				String realUri = "endpoint/" + dwDataSource.getIndex();
				this.getSampleEpToLocalEpMap().put("http://sample.com/SPARQL_Gateway/endpoint/DW-SQL", realUri);
			}
		} catch (ModelHandleException e) {
		}
	}

	/**
	 * Reads the queriesEndpoint resource of the query subject, maps its URI through
	 * sampleEpToLocalEpMap and loads that endpoint; it returns null for a literal value, an
	 * unmapped URI or a failed lookup.
	 */
	private EndpointBean extractEndpoint(Model model, ImportQueryResult result) {
		final Resource query = FileUtils.getSubject(model, GW.Query);
        EndpointBean endpoint = null;
        
        if(query != null){
            final Property pEndpoint = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "queriesEndpoint");
            RDFNode queryObjectValue = query.getProperty(pEndpoint) == null ?
                                null : query.getProperty(pEndpoint).getObject();

            if (queryObjectValue instanceof Resource){
            	String sampleEpUri = ((Resource) queryObjectValue).getURI(); // e.g. <http://sample.com/SPARQL_Gateway/endpoint/LQE>
            	String localEpUri = sampleEpUri==null?null:this.getSampleEpToLocalEpMap().get(sampleEpUri);
            	if(localEpUri==null) {
            		return null; 
            	}
            	try {
            		endpoint = getModel2().getEndpoint(Utils.urlToIndex(localEpUri));
        		} catch(Exception e) {
        			endpoint = null;
        		}
            }
        }
        return endpoint;		
	}

	/**
	 * Reuses an existing endpoint with the same title, otherwise creates one if the user is an
	 * endpoint administrator, then records how the archive's endpoint maps to the local one.
	 */
	private int importEndpoint(Map<String, String> propStrParaNameMap, Map<String, String[]> parameters,
			Model model, ImportEndptResult result) throws EndpointAddException, ModelHandleException {
		addParas(propStrParaNameMap, parameters, model);
		// A local test stops after building parameters and returns -1.
		if(this.localTest()) {
			return -1;
		}

		int index=-1;
		String realUrl=null;
		
		String title = FileUtils.getParaValue(parameters, "title");
		if( title!=null) {
			result.setTitle(title);
			// Titles are compared exactly; a matching endpoint is reused whatever the overwrite
			// flag says.
			for (IndividualResourceBean bean : getEndpointBeans()){
				if(title.equals(bean.getTitle())) { 
					result.setExisting(true);
					index = bean.getIndex();
					realUrl = ((EndpointBean) bean).getEndpointURL(); 
					break;
				}	
			}
		}

		if (index==-1) {
			if(!this.isAdminUser()) {
				this.addError(this.getCheckLog4DetailsString());
				result.addError(this.getCheckLog4DetailsString());
				this
						.getLogger()
						.error(
								"Failed to import endpoint because the user"
										+ this.getOwnerURL()
										+ " is not an endpoint administrator user.");
				return -1;
			}
			// The new title avoids titles gathered by notifyExistence.
			this.ensureUniqueTitle(parameters, getEpTitles());
			EndpointBean tempBean = Utils.paramToEndpointBean(parameters,
					-1, this.getOwnerURL());
			index = this.getModel2().createEndpoint(tempBean);

			//Notify metamodel 
			IMetaModelManager metamodelManager = (IMetaModelManager) getServletContext().getAttribute("metamodel");
			if(metamodelManager != null) {    	
		    	if(DataSourceTypeRegistry.isSparqlLqeDataSource(tempBean) ||
			       		DataSourceTypeRegistry.isSqlDwDataSource(tempBean)) {    	
			    	RequestDispatcher rd =  getServletContext().getNamedDispatcher("AppContainerServlet");
					IMetamodelServletResponse blankResponse = metamodelManager.createMetamodelServletResponse(null);
					String[] paramValue = new String[1];
					paramValue[0] = tempBean.getEndpointURL();
					getRequest().getParameterMap().put("endpointURL", paramValue);
					getRequest().getParameterMap().put("add", new String[] {Boolean.toString(true)});
					
					try {
						rd.forward(getRequest(), blankResponse);
					} catch (Exception e) {
						this.getLogger().error("", e);
					}

		    	}
			}	
			
			realUrl = tempBean.getEndpointURL();
		}
		// attempt to retrieve the original endpoint URL in endpoint file loaded
		String sampleUrl=null;
		// Maps the archive's endpoint resource URI to "endpoint/<index>", e.g. index 7 gives
		// "endpoint/7", so queries in this archive resolve it.
		final Resource subject = FileUtils.getSubject(model, GW.Endpoint);
			if(subject != null){
				// try to obtain the original sample endpoint identification 
	            final String sampleUri = subject.toString();
	            String realUri = "endpoint/" + index;
	            this.getSampleEpToLocalEpMap().put(sampleUri, realUri);
	            
	            final Property p = new PropertyImpl("http://galbenia.net/ns/reporting/sparqlgateway#", "sparqlEndpointLocation");
	            // getPropertyResourceValue returns only resource values, so a literal location
	            // records no URL mapping.
	            Object object = subject.getPropertyResourceValue(p);
	            if(object != null) {
	            	sampleUrl = object.toString();
	            }
	            if(sampleUrl != null) {
	            	this.getSampleEpUrlToRealEpUrlMap().put(sampleUrl, realUrl);
	            }
			}
		return index;
	}

	
    /**
     * For every statement whose predicate is in the map, adds its object value under the mapped
     * parameter name.
     */
    @SuppressWarnings("rawtypes")
	private void addParas(Map<String, String> propStrParaNameMap, Map<String, String[]> parameters, Model model) {
        StmtIterator iter = model.listStatements();
        while (iter.hasNext()){
            Statement statement = (Statement) iter.next();
			Property p = statement.getPredicate();
            RDFNode o = statement.getObject();
            String propStr = p.toString();
            String paraName = propStrParaNameMap.get(propStr);
            if(paraName != null)
            if(addPara(parameters, o, propStr, paraName)) ;
        }
    }
    
    private Map<String, String> getQueryOldNewTitleMap() {
    	if(this.queryOldNewTitleMap==null) {
    		this.queryOldNewTitleMap = new HashMap<String, String> ();    		
    	}
    	return this.queryOldNewTitleMap;
    }

    /**
     * Resolves the query's endpoint, builds request parameters from the model, settles title
     * clashes, rewrites the query text, then replaces or creates the query and returns its index,
     * or -1.
     */
    protected int importQuery(Map<String, String> propStrParaNameMap, Map<String, String[]> parameters,
			Model model, ImportQueryResult result) throws SGGeneralException {
		if(this.localTest()) {
			return -1;
		}

		int existingIx = -1;
		EndpointBean endpoint = extractEndpoint(model, result);
		// A query whose endpoint cannot be resolved is refused.
		if (endpoint == null) {
			String msg = getCheckLog4DetailsString(); 
			this.addError(msg);
			result.addError(msg);
			this.getLogger().error("Failed to import query because its endpont cannot be found.");
			return -1;
		}
		if(!RelmQueryUtils.isImportFromRelm(model)) // not imported from RELM
			FileUtils.populateQueryParaMapFromModel(parameters, model, endpoint);
		addParas(propStrParaNameMap, parameters, model);
		String isTemplateString = FileUtils.getParaValue(parameters, "isTemplated");	
		// An isTemplated value that is not true is removed, so the parameter is present only for
		// templates.
		if(isTemplateString !=null && !Boolean.parseBoolean(isTemplateString)) parameters.remove("isTemplated");

		boolean ensureUniqueTitleCalled = false;
		String title = FileUtils.getParaValue(parameters, "title");
		// On a title clash: with overwrite the existing query is replaced if the caller created
		// it; without overwrite it is reused when reuseExistingQuery is set, or else renamed and
		// the rename recorded.
		if(title!=null) {
			result.setTitle(title);
			for (IndividualResourceBean bean : this.getQueryBeans()){
				if(title.equals(bean.getTitle())) { 
					result.setExisting(true);
					if(getOverwrite()) {
						existingIx = bean.getIndex();
						if(!canOverwrite(bean)) {
							String msg = getCheckLog4DetailsString();
							this.addError(msg);
							result.addError(msg);
							getLogger().error("Failed to import query - not authorized to overwrite an existing query, name: "+bean.getTitle()+", index: "+existingIx);
							return -1;
						}
					} 
					else {        
						if (this.getReuseExistingQuery()){
							return bean.getIndex();
						}
						String newTitle = ensureUniqueTitle(parameters, this.getQueryTitles()); 
						this.getQueryOldNewTitleMap().put(title, newTitle);
						ensureUniqueTitleCalled = true;
					}
					break;
				}	
			}
		}

		// The query is attached to the resolved local endpoint whatever the archive named.
		FileUtils.addPara(parameters, "endpointURL", "endpoint/" + endpoint.getIndex());
		boolean isTemplate = "true".equalsIgnoreCase(FileUtils.getParaValue(parameters, "isTemplated"));
		boolean isSparqlQuery = DataSourceTypeRegistry.isSparqlDataSource(endpoint); 
		// SPARQL endpoints use the "query" and "sparqlTemplated" parameters, others "sqlQuery" and
		// "sqlTemplated"; a template's text is copied into the query parameter.
		String templateAttr = isSparqlQuery?"sparqlTemplated":"sqlTemplated";
		String queryAttr = isSparqlQuery?"query":"sqlQuery";
		if(isTemplate) {
			String tQueryString = FileUtils.getParaValue(parameters, templateAttr);
			FileUtils.addPara(parameters, queryAttr, tQueryString);
		}
		String queryString = FileUtils.getParaValue(parameters, queryAttr);
		String newQueryString = queryString;

		// Only SPARQL text has its SERVICE endpoints rewritten.
		if (isSparqlQuery) {
			newQueryString = this.replacServiceEndpoints(queryString, isTemplate);
		}
		
		if (!queryString.equals(newQueryString))
			FileUtils.addPara(parameters, queryAttr, newQueryString); 

		if(parameters.get("qbOutput")!=null) {
			String queryBuilderOutput = parameters.get("qbOutput")[0];
			// Builder output marked as manually edited also receives the rewritten text as
			// "queryString".
			if(queryBuilderOutput.contains("\"manualEdit\":\"true\"")) {
				FileUtils.addPara(parameters, "queryString", newQueryString); 
			}
		}
		
		// Without validation no metamodel is passed and variables are never refreshed; templates
		// never refresh variables either.
		IMetaModelManager metamodel = this.validateImportedQueries()?(IMetaModelManager)getServletContext().getAttribute("metamodel"):null;
		
		boolean refreshVariables = this.validateImportedQueries()?(!isTemplate):false;
		
		// Overwrite keeps the existing index.
		if (existingIx!=-1) {
			QueryBean tempBean = Utils.paramToQueryBean(parameters, getModel2(), 
								existingIx, this.getOwnerURL(), 
								refreshVariables, metamodel,
								getLocale());
			this.getModel2().replaceQuery(tempBean, this.validateImportedQueries());
			return existingIx;
		}
		
		// Renaming happens here unless the clash branch already renamed the title.
		if (!ensureUniqueTitleCalled) ensureUniqueTitle(parameters, this.getQueryTitles());
		
		QueryBean tempBean = Utils.paramToQueryBean(parameters, getModel2(), 
								-1, this.getOwnerURL(), 
								refreshVariables, metamodel, 
								getLocale());
		return this.getModel2().createQuery(tempBean, this.validateImportedQueries());
	}

	protected boolean validateImportedQueries() {
		return this.validateImportedQueries;
	}

	protected boolean useVarsInQueryNames() {
		return this.useVarsInQueryNames;
	}
	
	/**
	 * Rewrites SERVICE endpoint URLs through sampleEpUrlToRealEpUrlMap; templates use
	 * replaceServiceEndpoints and other queries the PureJena variant.
	 */
	public String replacServiceEndpoints(String queryStr, boolean isTemplate) {
		FileUtils.ReplaceServiceEPContext context = new FileUtils.ReplaceServiceEPContext(){
			@Override
			public String getNewUri(String oldUri) {
				return ImportActionHandler.this.getSampleEpUrlToRealEpUrlMap().get(oldUri);
			}			
		};
		queryStr = isTemplate?FileUtils.replaceServiceEndpoints(queryStr, context):FileUtils.replaceServiceEndpointsPureJena(queryStr, context);
		return queryStr;
	}
	
	
	/**
	 * Serializes the model into a "turtle" parameter, builds the bean with its helper, points
	 * subreports at imported URLs, then replaces an existing definition or creates a new one and
	 * returns its index.
	 */
	protected int importReportDefinition(Map<String, String[]> parameters,	Model model, ImportRedefResult result) throws ModelHandleException, ReportDefinitionIOException, InfoInsufficientException, UnsupportedEncodingException{
		// use variables in query names only if some report query name contains '?'
		this.useVarsInQueryNames = false;
		ResIterator iter = model.listResourcesWithProperty(SparqlReporting.reportQueryName);
		while(iter.hasNext()) { // for each subreport node
			Resource res = iter.next();
			String queryName = res.getProperty(SparqlReporting.reportQueryName).getObject().toString();
			if (queryName.indexOf('?') > 0) {
				this.useVarsInQueryNames = true; // once happened, honor it and stick to it
			}
		} // end of while
		
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// The model is written as Turtle and decoded as UTF-8.
			model.write(out, "TURTLE");
			final String turtle = out.toString("UTF-8");
			FileUtils.addPara(parameters, "turtle", turtle);
		}finally {
			if(out!=null){
				try{out.close();}catch(Exception e){}
			}
		}		
		
		// The helper receives the old-to-new query titles so references follow renamed queries.
		ReportDefinitionImportHelper importHelper = getImportHelper(result.getFileName());
		if(importHelper != null) {
			importHelper.setQueryOldNewTitleMap(this.getQueryOldNewTitleMap());
			importHelper.setUseVarsInQueryName(this.useVarsInQueryNames);
		}
		if(this.localTest()) {
			// In a local test the bean is only kept for inspection and nothing is stored.
			ReportDefinitionBean bean = new ReportDefinitionBean(parameters.get("turtle")[0]);
			bean.setImportHelper(importHelper);
			this.getTestImportRepDefBeans().add(bean);
			return -1;
		}
		final ReportDefinitionBean repDefBean = SR_Utils.paramToReportDefinitionBean(parameters,
				-1, this.getOwnerURL(), this.getModel2(), importHelper, this.getRequest());
		// Subreport names resolve to definitions imported earlier in this run, which the deferral
		// in importFiles guarantees.
		repDefBean.replaceSubreportNamesByUrls(this.getNameNewReportUrlMap());
		String title = repDefBean.getTitle();
		result.setTitle(title);
		// With overwrite, the first definition with the same title is replaced at its index if the
		// caller created it; with no match, a new one is created below.
		if(getOverwrite()) {
			for (IndividualResourceBean bean : this.getReportDefinitionBeans()){
				if (title.equals(bean.getTitle())) {
					result.setExisting(true);
					int existingIx = bean.getIndex();
					if (!canOverwrite(bean)) {
						String msg = getCheckLog4DetailsString();
						this.addError(msg);
						result.addError(msg);
						this.getLogger().error(
								"Failed to import report definition - not authorized to overwrite an existing report definition, name: "
										+ bean.getTitle() + ", index: "
										+ existingIx);
						return -1;
					}
					repDefBean.replaceReportDefinitionURL(SR_Utils.indexToReportDefinitionUrl(existingIx));
					final Resource subject = FileUtils.getSubject(
							repDefBean.getReportDefinitionModel(),
							SparqlReporting.ReportDefinition);
					if (subject != null) {
						// The archive's created and creator values are dropped before replacing.
						subject.removeAll(DCTerms.created);
						subject.removeAll(DCTerms.creator);
					}
					TDBReportDefinitionResourceOperations.replaceReportDefinition(this.getModel2(), this.getServletContext(), repDefBean);
					return existingIx;					
				}	
			}		
		}else {
			// Without overwrite a clashing title is renamed and a new definition is created.
			for (IndividualResourceBean bean : this.getReportDefinitionBeans()){
				if (title.equals(bean.getTitle())) {
					result.setExisting(true);
					ensureUniqueTitle(repDefBean); 
					break;
				}	
			}
		}
		// New definitions get the current owner as creator.
		repDefBean.setCreatorProperties(this.getOwnerURL());			
		TDBReportDefinitionResourceOperations.createReportDefinition(this.getModel2(), this.getServletContext(), repDefBean);
		int ix = repDefBean.getIndex();				
		return ix;
	}

	/**
	 * Only the creator of a resource may overwrite it.
	 */
	protected boolean canOverwrite(IndividualResourceBean bean) {
		return this.getOwnerURL().equals(bean.getCreator());		
	}
	
	/**
	 * A literal contributes its value's string form, without language tag or datatype; any other
	 * node its string form; it always returns true.
	 */
	private boolean addPara(Map<String, String[]> parameters, RDFNode o,	String propString, String paraName) {
		String value;
		if (o instanceof Literal){
		    value = o.toString();
		    value = ((Literal)o).getValue().toString();
		}
		else
			value= o.toString();
		FileUtils.addPara(parameters, paraName, value);
		return true;
	}

	private List<File> getEndptFiles(){
		if(this.endptFiles==null)
			this.endptFiles= new ArrayList<File>();	
		return endptFiles;
	}

	private List<File> getQueryFiles(){
		if(this.queryFiles==null)
			this.queryFiles= new ArrayList<File>();	
		return queryFiles;
	}
	private List<File> getRedefFiles(){
		if(this.redefFiles==null)
			this.redefFiles= new ArrayList<File>();	
		return redefFiles;
 	}

	private Map<String, ImportResult> getEndptResultMap() {
		if(this.endptResultMap==null) {
			this.endptResultMap= new HashMap<String, ImportResult>();	
		}
		return endptResultMap;
	}
	
	protected Map<String, ImportResult> getQueryResultMap() {
		if(this.queryResultMap==null) {
			this.queryResultMap= new HashMap<String, ImportResult>();	
		}
		return queryResultMap;
	}

	protected Map<String, ImportResult> getRedefResultMap() {
		if(this.redefResultMap==null) {
			this.redefResultMap= new HashMap<String, ImportResult>();	
		}
		return redefResultMap;
	}

 	/**
 	 * Returns the result for this file name and kind, creating it on first use; an unknown kind
 	 * gets null, and files of one kind with the same name share a result.
 	 */
 	private ImportResult getImportResult (File file, BeanType beanType) {
 		Map<String, ImportResult> map = null;
 		
 		if(beanType==BeanType.Endpoint)
 			map =	getEndptResultMap();
 		else if (beanType == BeanType.Query)
 			map =	getQueryResultMap();
 		else if (beanType == BeanType.Reportdefinition)
 			map =	getRedefResultMap();
 		
 		if (map==null) return null;
 		
 		ImportResult result = map.get(file.getName());
 		if (result == null) {
 			result = ImportResult.newImportResult(file.getName(), beanType, getImportResultFields());
 			map.put(file.getName(), result);
 		}
 		return result;	
 	}

 	private Map <String, String> getSampleEpToLocalEpMap() {
		if(this.sampleEpToLocalEpMap == null)
			this.sampleEpToLocalEpMap = new HashMap<String, String>();
		return this.sampleEpToLocalEpMap;
	}
 	
 	private Map <String, String> getSampleEpUrlToRealEpUrlMap() {
		if(this.sampleEpUrlToRealEpUrlMap == null)
			this.sampleEpUrlToRealEpUrlMap = new HashMap<String, String>();
		return this.sampleEpUrlToRealEpUrlMap;
	}

	public List <ReportDefinitionBean> getTestImportRepDefBeans() {
		if(this.testImportRepDefBeans==null)
			this.testImportRepDefBeans = new ArrayList <ReportDefinitionBean>();
		return this.testImportRepDefBeans;
	}

	/**
	 * One helper per file name, created with the useVarsInQueryNames value current at creation.
	 */
	private ReportDefinitionImportHelper getImportHelper(String refdepFileName) {
		if(refdepFileNameImportHelperMap==null)
			refdepFileNameImportHelperMap = new HashMap<String, ReportDefinitionImportHelper>();
		ReportDefinitionImportHelper importHelper = refdepFileNameImportHelperMap.get(refdepFileName);
		if (importHelper == null){
			importHelper = new ReportDefinitionImportHelper(this.getQueryTitleToNameMap(), this.useVarsInQueryNames());
			refdepFileNameImportHelperMap.put(refdepFileName, importHelper)	;
		}
		return importHelper;
	}

	public List<File> getTempFiles() {
		if(this.tempFiles==null)
			this.tempFiles = new ArrayList<File>();
		return this.tempFiles;
	}

	private Set<String> getEpTitles() {
		if( this.epTitles == null)
			this.epTitles = new HashSet<String>();
		return this.epTitles;
	}

	private Set<String> getQueryTitles() {
		if( this.queryTitles == null)
			this.queryTitles = new HashSet<String>();
		return this.queryTitles;
	}

	@Override
	protected void notifyExistence(ResourceBean existingBean) {
		String title = existingBean.getTitle();
		if(existingBean instanceof EndpointBean)
			this.getEpTitles().add(title);
		else if (existingBean instanceof QueryBean)
			this.getQueryTitles().add(title);
	}

	/**
	 * Returns the title unchanged when absent; otherwise it stores and returns a title that
	 * StringUtils.getUniqueTitle makes distinct from the set, without adding it to the set.
	 */
	private String ensureUniqueTitle(Map<String, String[]> parameters,
			Set<String> titleSet) {
		String title = FileUtils.getParaValue(parameters, "title");
		if(title==null) return title;
		String newTitle = StringUtils.getUniqueTitle(titleSet, title);
		if(!title.equals(newTitle))
			FileUtils.addPara(parameters, "title", newTitle);
		return newTitle;
	}
	
	/**
	 * Collects titles of existing report definitions for the locale's language, then renames the
	 * title literal in that language or, if none matches, the untagged one.
	 */
	private void ensureUniqueTitle(ReportDefinitionBean repDefBean) {
		ReportDefinitionListBean listBean = null;
		try {
			listBean = TDBReportDefinitionResourceOperations.getReportDefinitionList(this.getModel2(), this.getServletContext(), this.getLocale().getLanguage());
		} catch (ModelHandleException e) {
			this.getLogger().error(e);
		}
		Set<String> titleSet = new HashSet<String>();
		for(ResourceBean rBean : listBean.getMembers())
			titleSet.add(rBean.getTitle());
		final Model model = repDefBean.getReportDefinitionModel();
		Resource repdefRes = FileUtils.getSubject(model, SparqlReporting.ReportDefinition);
        Statement defaulStatement = null;
        StmtIterator iter = repdefRes.listProperties(DCTerms.title);
        while (iter.hasNext()) {
            Statement statement = (Statement) iter
                    .next();
            RDFNode obj = statement.getObject();
            Literal literal = (obj instanceof Literal) ? (Literal) obj : null;
            if(literal == null)
            	continue;
        	// If several untagged titles exist, the last one seen is used.
        	if(literal.getLanguage().isEmpty())
        		defaulStatement = statement;
        	if(this.getLocale().getLanguage().equals(literal.getLanguage())) {
    			replaceTitle(model, repdefRes, titleSet, statement);
    			return;            
            }
        }
		replaceTitle(model, repdefRes, titleSet, defaulStatement);
	}

	/**
	 * Adds a unique title literal with the same language, then removes the old statement; the
	 * statement must hold a literal.
	 */
	private void replaceTitle(final Model model, Resource repdefRes,
			Set<String> titleSet, Statement statement) {
		Literal literal = (Literal)statement.getObject();
		String valueLang = literal.getLanguage();
		String originalTitle = literal.getString();
		String newTitle = StringUtils.getUniqueTitle(titleSet, originalTitle);
		final Literal newLiteral = valueLang.isEmpty()? model.createLiteral(newTitle)
				: model.createLiteral(newTitle,valueLang);
		repdefRes.addProperty(DCTerms.title, newLiteral);
		statement.remove();           	
	}
	
	
}
