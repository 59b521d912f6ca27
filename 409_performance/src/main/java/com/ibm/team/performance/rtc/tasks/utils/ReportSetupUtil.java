/*
 * Makes sure a project area holds a shared report setup. run asks the report service for a root
 * folder, a child folder inside it, a report, and a query for that report in that child. If any of
 * these is missing, it creates a root folder, a child folder, a report whose design file is loaded
 * from a plugin directory under ROOT_BUNDLE_DIR, and a query that links them, then posts a
 * snapshot update to the report REST service. The private helpers read repo, projectArea and
 * reportManager, so they work only after run has set those fields.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.internal.service.IReportRestService;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

// Sets up shared report folders, a report (rptdesign) and a query in a project area
public class ReportSetupUtil extends RTCBaseTask {
	/**
	 * Becomes true only when every lookup in run finds an item; while it stays false, run goes on
	 * to create new items.
	 */
	private Boolean setup = false;
	private IProjectArea projectArea = null;
	ITeamRepository repo = null;
	IReportManager reportManager = null;
	IReportRestService restManager = null;
	IReportDescriptor sharedReport = null;
	IReportQueryDescriptor sharedQuery = null;
	IFolderDescriptor sharedRoot = null;
	IFolderDescriptor sharedCurrentFolder = null;
	/**
	 * Set from RTCConfiguration at the start of run; createReport builds the template path from
	 * it.
	 */
	String ROOT_BUNDLE_DIR;
	/**
	 * updateRepository appends this to the repository URI, followed by an operation name.
	 */
	final String REPORT_REST_SERVICE = "/service/com.ibm.team.reports.common.internal.service.IReportRestService";
	
	public ReportSetupUtil() {
	}
	
	public void run(ITeamRepository repository, IProjectArea project) throws Exception {
		// This is read before the null checks, so it is set even when run then throws.
		this.ROOT_BUNDLE_DIR = RTCConfiguration.getString("ROOT_BUNDLE_DIR");
		
		// Both arguments are required, because every later step goes through repo or projectArea.
		if ((repository == null) || (project == null)) {
			throw new Exception("Fatal exception, missing values");
		}
		repo = repository;
		projectArea = project;
		reportManager = (IReportManager) repo.getClientLibrary(IReportManager.class);
	    // Both this cast and the one below need the repository object to also implement
	    // IClientLibraryContext.
	    restManager = (IReportRestService) ((IClientLibraryContext) repo).getServiceInterface(IReportRestService.class);
	    
	    // Check to see if report already exists. If it all exists, then we will have already run setup
	    IReportService reportService = (IReportService) ((IClientLibraryContext) repo).getServiceInterface(IReportService.class);
		// Only the first element of each fetched array is used, so the existing setup is judged by
		// roots[0], then insideRoot[0], then reports[0].
		IFolderDescriptor[] roots = reportService.fetchRootFolderDescriptors(repo.loggedInContributor(), projectArea, null, 1);
	    if (roots.length > 0) {
	    	IFolderDescriptor[] insideRoot = reportService.fetchFolderDescriptors(repo.loggedInContributor(), projectArea, null, roots[0], 1);
	    	if (insideRoot.length > 0) {
	        	IReportDescriptor[] reports = reportService.fetchReportDescriptors(repo.loggedInContributor(), projectArea, null, null, null, 1);
	        	if (reports.length > 0) {
	        		// The query has to belong to reports[0] and sit in insideRoot[0]; a query
	        		// anywhere else counts as missing.
	        		IReportQueryDescriptor[] queries = reportService.fetchQueryDescriptors(repo.loggedInContributor(), projectArea, null, reports[0], insideRoot[0], 1);
	        		if (queries.length > 0) {
	        			System.out.println("Reports found, no setup necessary");
	        			setup = true;
	        			sharedReport = reports[0];
	        			sharedQuery = queries[0];
	        		} else {
	        			System.out.println("No query found");
	        		}
	    		} else {
	    			System.out.println("No report found");
	    		}
	    	} else {
    			System.out.println("No child found");
    		}
	    } else {
			System.out.println("No root found");
		}
		
	    
	    // The order of these steps matters: the child folder needs sharedRoot as its parent, and
	    // the query needs both the saved report and the child folder.
	    if (!setup) {
	    	System.out.println("Reports not found, creating new reports");
	    	// Create single root, with single report dir inside.
	    	sharedRoot = createFolder(null, true);
	    	sharedCurrentFolder = createFolder(sharedRoot, true);
	    	sharedReport = createReport(true);
	    	sharedQuery = createQuery(sharedReport, sharedCurrentFolder);
	    	// The snapshot update runs only after new items are created; if the setup already
	    	// exists, nothing is posted.
	    	updateRepository();
	    }
	}
	
	
	// This method uploads the "Repository Metrics" report design as a sample report
	private IReportDescriptor createReport(Boolean shared) throws Exception {
		String name = "TestReport - " + su.dateStamp();
		String description = "Generic report description...";

		// Create the report and set the basic descriptor in the report desc
		IReportDescriptor report = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem();
		report.setId(UUID.generate().getUuidValue());
		report.setName(name);
		report.setDescription(description);
		report.setup(projectArea, null, repo.loggedInContributor(), shared);
		
		// Store the report template into the report (rptDesign)
		IContentManager contentManager = repo.contentManager();
		// Gives ROOT_BUNDLE_DIR/RTC-Client-Win/jazz/client/eclipse/plugins, with the platform's
		// separator between parts.
		String templateDir = new StringBuilder(String.valueOf(ROOT_BUNDLE_DIR)).append(File.separator)
			.append("RTC-Client-Win").append(File.separator)
			.append("jazz").append(File.separator)
			.append("client").append(File.separator)
			.append("eclipse").append(File.separator)
			.append("plugins").toString();
		File finder = new File(templateDir);
		// The first entry whose name contains the prefix wins, and the path becomes
		// <plugins>/<that entry>/Repository Metrics.rptdesign. If no entry matches, the path stays
		// the plugins directory, and opening it as a file throws.
		for(File x : finder.listFiles()){
			if (x.getName().contains("com.ibm.team.examples.reports.common_")){templateDir += File.separator + x.getName() + File.separator + "Repository Metrics.rptdesign";break;}
		}
		InputStream stream = new BufferedInputStream(new FileInputStream(new File(templateDir)));
		// The design is stored as text/plain in us-ascii and put under the key
		// com.ibm.team.reports.design in the report's content map.
		IContent content = contentManager.storeContent("text/plain", "us-ascii", LineDelimiter.LINE_DELIMITER_NONE, stream, null, null);
		report.getContents().put("com.ibm.team.reports.design", content);
		
		// The report has to be saved before createQuery points a query at it.
		reportManager.saveReportDescriptor(report, null);
		
		return report;
	}
	
	// Creates a query for the given report in the given folder
	private IReportQueryDescriptor createQuery(IReportDescriptor report, IFolderDescriptor folder) throws Exception {
		String name = "Query for - " + report.getName();
		String description = "Generic query description...";

		// Create the query and set the report relationship
		IReportQueryDescriptor query = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
		query.setName(name);
		query.setDescription(description);
		query.setReport(report);
		query.setFolder(folder);
		reportManager.saveQueryDescriptor(query, false, null);
		return query;
	}
	
	/**
	 * A null parent gives a root folder: it gets the RootFolder name, and setParent receives null.
	 * Any other parent gives a ChildFolder name.
	 */
	private IFolderDescriptor createFolder(IFolderDescriptor parent, Boolean shared) throws Exception {
		String description = "Generic Folder Description.....";
		String name;
		if (parent == null) {
			name = "RootFolder - " + su.dateStamp();
		}
		else {
			name = "ChildFolder - " + su.dateStamp();
		}
		
		// Create the folder and setup
		IFolderDescriptor folder = (IFolderDescriptor) IFolderDescriptor.ITEM_TYPE.createItem();
		folder.setName(name);
		folder.setDescription(description);
		// shared is passed through from the caller; run always passes true.
		folder.setup(projectArea, null, repo.loggedInContributor(), shared);
		folder.setParent(parent);
		reportManager.saveFolderDescriptor(folder, null);
		return folder;
	}
	
	private void updateRepository() throws Exception {
		// Posts an empty body to
		// <repositoryURI>/service/...IReportRestService/updateAllSnapshotData and prints each byte
		// of the response as an int while available() reports more data.
		ITeamRawRestServiceClient restClient = repo.getRawRestServiceClient();
	    String baseUrl = repo.getRepositoryURI();
	    ITeamRawRestServiceClient.IRawRestClientConnection.Response response = null;
	    String path;
	    System.out.println("SNAPSHOT request");
	    path = baseUrl + REPORT_REST_SERVICE + "/updateAllSnapshotData";
	    URI updateSnapshot = new URI(path);
	    ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(updateSnapshot);
	    
	    try {
		    response = connection.doPost(new ByteArrayInputStream(new byte[0]), 0, null);
		    while (response.getResponseStream().available() > 0) {
		    	int status = response.getResponseStream().read();
		    	System.out.println("Response: " + status);
		    }
	    } catch(Exception e) {
	    	System.out.println(e.getLocalizedMessage());
	    	if (response != null) {
	    		System.out.println("Response: " + response.toString());
	    	}
	    }
	    
	}

}
