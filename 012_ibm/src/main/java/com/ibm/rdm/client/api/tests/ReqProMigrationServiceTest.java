/*
 * End-to-end tests for a requirements-migration REST service. Each test uploads a zipped baseline
 * archive, which must return 200 with a JSON body. It then posts a migration request built from
 * that JSON, which must return 202 with a Location header, and polls that status URL until no
 * packages remain. Verification unpacks the same archive locally, reads its project structure and
 * packages, and uses the server's GUID-to-URL map to check types, roles, requirement titles and
 * trace links. Errors are collected as strings rather than failing at once. The migrated project
 * and the temporary folder are always deleted afterwards.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.util.RRCRestClientUtil;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.DescribeQueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatahandlers.ReqProBaselineDataProvider;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjStructGroup;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjStructUser;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.Project;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjectStructure;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ReqType;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ReqTypeAttr;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.Requirement;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.RqPackage;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.TraceReq;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLDocumentBuilderUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ZipArchiveProcessor;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReqProMigrationServiceTest extends ServerTestCase {


	/**
	 * Appended directly to the repository URL by getReqProMigrationURL with no separator in
	 * between.
	 */
	private static final String REQPROMIGRATION_URL = "reqpromigration";
	/**
	 * Replaced by a new handler on every getGuidMappings call, so it only holds the parse state of
	 * the most recent map request.
	 */
	private ProjGUIDMapHandler projGUIDMapHandler;
	private static final String URL_PATH_SEPARATOR = "/";
	private final String GuidsMap = "guidsmap";
	private final String MIGRATED_PROJECTS = "migratedprojects";
	private final String JTS_PROCESS_PREFIX ="http://galbenia.net/xmlns/prod/jazz/process/0.6/";
	/**
	 * Upper bound on attempts to fetch the GUID map in getGuidMappings, with 30 seconds of sleep
	 * after each non-200 reply.
	 */
	private final int maxTries=5;
	
	protected void setUp() throws Exception {
		// The flag must be assigned before super.setUp() runs, since anything the base setup does
		// with it would already have happened if it were set afterwards.
		shouldCreateProjectArea = false;
		super.setUp();
	}
	
	public ReqProMigrationServiceTest(String name) {
		super(name);
	}
	
	/**
	 * The upload response JSON carries baselineLoc, which is passed back into verification so the
	 * local unpack uses the same archive file name as the server.
	 */
	public void testMigrateBaseline() throws Exception {
		
		byte[] reqproProjArchiveByteArray = getByteArrayFromFile("data/reqpro/migration/testdata/LatestUseCasesProj.zip");
		RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		assertTrue(200 == postResourceReturnResponse.getResponseCode());
		String uploadBaselineResp = StreamUtil.readStream(postResourceReturnResponse.getStream());
		JSONObject jsonResp = getJSONResp(uploadBaselineResp);
		RestResponse submitReqproMigrationRequest = submitReqproMigrationRequest(jsonResp);
		assertTrue(202 == submitReqproMigrationRequest.getResponseCode());
		String locationOfProjectStatus = null;
		// Always true once the assert above has passed; it only guards the header lookup.
		if(202 == submitReqproMigrationRequest.getResponseCode()){
			Map<String, String> responseHeaderAttributes = submitReqproMigrationRequest.getResponseHeaders();
			locationOfProjectStatus = responseHeaderAttributes.get("Location");
		}
		assertNotNull(locationOfProjectStatus);
		waitUntilMigrationIsCompleted(locationOfProjectStatus);
		think();
		
		
		// A fresh stream over the same bytes is needed because verification re-extracts the
		// archive locally rather than reusing anything from the server.
		List<String> errors = verifyMigratedData((String) jsonResp.get("baselineLoc"), new ByteArrayInputStream(reqproProjArchiveByteArray));
		if(errors.size() != 0 ){
			fail(printErrors(errors));
		}
	}
	
	/**
	 * Batch run over every zip in a fixed local folder. Upload or submit failures are counted and
	 * skipped with continue, so one bad archive does not stop the rest.
	 */
	public void notestMigrateBaselinesInDirectory() throws Exception {
		
		File dir = new File("C:\\ReqProMigration\\TestData\\temp");
		File[] listReqProZipFiles = listReqProZipFiles(dir);
		int errorsInProjs = 0;
		int totalProjProcessed = 0;
		int exceptionErrors = 0;
		for(File file: listReqProZipFiles){
			byte[] reqproProjArchiveByteArray = getByteArrayFromFile(file.getAbsolutePath());
			totalProjProcessed++;
			RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
			if(200 != postResourceReturnResponse.getResponseCode()){
				System.out.println("Error processing the baseline" + file.getAbsolutePath());
				System.out.println("Unexpected response code received while submitting the baseline archive:"+ postResourceReturnResponse.getResponseCode());
				exceptionErrors ++;
				continue;
			}
			String uploadBaselineResp = StreamUtil.readStream(postResourceReturnResponse.getStream());
			JSONObject jsonResp = getJSONResp(uploadBaselineResp);
			RestResponse submitReqproMigrationRequest = submitReqproMigrationRequest(jsonResp);
			if(202 != submitReqproMigrationRequest.getResponseCode()){
				System.out.println("Error processing the baseline" + file.getAbsolutePath());
				System.out.println("Unexpected response code received while submitting the request to migrate project:"+ submitReqproMigrationRequest.getResponseCode());
				exceptionErrors++;
				continue;
			}
			String locationOfProjectStatus = null;
			if(202 == submitReqproMigrationRequest.getResponseCode()){
				Map<String, String> responseHeaderAttributes = submitReqproMigrationRequest.getResponseHeaders();
				locationOfProjectStatus = responseHeaderAttributes.get("Location");
			}
			assertNotNull(locationOfProjectStatus);
			waitUntilMigrationIsCompleted(locationOfProjectStatus);
			System.out.println("Done processing the baseline" + file.getAbsolutePath());
			// projGuid and integratedRRCProject come from the upload response; only the GUID is
			// used by hasErrorsInMigration to find the project.
			if(hasErrorsInMigration((String)jsonResp.get("projGuid"), (String)jsonResp.get("integratedRRCProject"))){
				errorsInProjs++;
			}
			
			think();
			// The three counters are cumulative, so each pass prints running totals rather than
			// per-archive figures.
			System.out.println("Total projects processed: "+ totalProjProcessed);
			System.out.println("Number of projects with errors in baseline or starting migration: "+ exceptionErrors);
			System.out.println("Total projects with errors in migration: "+ errorsInProjs);
			// A 30-second pause follows each archive before the next upload.
			Thread.sleep(30000);
		}
	}
	
	/**
	 * Derives the error-log URL from the migrated project's last path segment; for a project URL
	 * ending in "/_abc" it reads ".../reqpromigration/_abc_ErrorLog". Any exception is printed and
	 * the method then returns false.
	 */
	private boolean hasErrorsInMigration(String projGuid, String project) {
		boolean errors = false;
		try{
		String locationOfProject = migratedProjLoc(projGuid);
		int lastIndexOf = locationOfProject.lastIndexOf(URL_PATH_SEPARATOR);
		String projId = locationOfProject.substring(lastIndexOf+1);
		String url  = getReqProMigrationURL(repository) + URL_PATH_SEPARATOR + projId+"_ErrorLog";
		RestResponse getGuidsResp = getResourceResponse(url);		
		assertTrue(getGuidsResp.getResponseCode() == 200);
		Document xmlDoc = XMLUtil.parse(getGuidsResp.getStream(), false);
		Node errorsNode = findNodes("//RDF/ReqproMigrationLog/Errors",xmlDoc).item(0);
		// Any child under the Errors element, including a whitespace text node, counts as an
		// error.
		if(errorsNode.hasChildNodes()){
			errors = true;
			System.out.println("********** Project ===> "+ locationOfProject + " <=== has errors");
			System.out.println("********** Error log url is:"+ url);
		}
		}catch(Exception e){
			System.out.println("Exception occurred while checking the errors in a project");
			e.printStackTrace();
		}
		return errors;
	}
	
	/**
	 * Keeps only names ending in ".zip" (case-sensitive) and sorts them in reverse natural File
	 * order, which compares path strings, so later-named archives are processed first.
	 */
	private static File[] listReqProZipFiles(File reqproBaselines){
		FilenameFilter reqproZipFiles = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".zip");
			}
		};
		
		File[] files = reqproBaselines.listFiles(reqproZipFiles);
		Arrays.sort(files,Collections.reverseOrder());
		return files;
	}
	
	/**
	 * Runs verification against the archive path itself rather than a server baseline location;
	 * only the file-name part after the last "/" matters for the temp folder.
	 */
	public void xtestVerifyTheMigratedData() throws Exception {
		
		byte[] reqproProjArchiveByteArray = getByteArrayFromFile("data/reqpro/migration/testdata/LatestUseCasesProj.zip");
		String newLineChar = "\r\n";
		List<String> verifyMigratedData = verifyMigratedData("data/reqpro/migration/testdata/LatestUseCasesProj.zip", new ByteArrayInputStream(reqproProjArchiveByteArray));
		if(verifyMigratedData.size() > 0){
			StringBuffer stb = new StringBuffer();
			for(String error: verifyMigratedData){
				stb.append(error);
				stb.append(newLineChar);
			}
			fail(stb.toString());
		}
	}

	/**
	 * Returns the list of verification messages; an empty list means every checked item matched.
	 * Exceptions are printed and rethrown, but the finally block still deletes the migrated
	 * project and the temp folder.
	 */
	private List<String> verifyMigratedData(String baselineStorageLoc, InputStream is) throws Exception {
		//Extract the ReqPro XML. 
		
		ZipArchiveProcessor zipArchiveProcessor = new ZipArchiveProcessor();
		// Files are unpacked under "./reqProMigrationTemp/<zip name>", e.g. a location ending
		// "/LatestUseCasesProj.zip" gives the folder "reqProMigrationTemp/LatestUseCasesProj.zip".
		File directory = new File(".");
		File reqProMigTempDir = new File(directory,"reqProMigrationTemp");
		if(!reqProMigTempDir.exists()){
			reqProMigTempDir.mkdirs();
		}
		System.out.println("Using the path"+ reqProMigTempDir.getAbsolutePath());
		String zipFileName =  baselineStorageLoc.substring(baselineStorageLoc.lastIndexOf("/")+1);
		File reqProBaselineMigTempDir =  new File(reqProMigTempDir,zipFileName);
		if(!reqProBaselineMigTempDir.exists()){
			reqProBaselineMigTempDir.mkdirs();
		}
		// process returns the folder path that holds the extracted baseline XML; both the project
		// structure and per-package files are read from it.
		String baselineLoc = zipArchiveProcessor.process(zipFileName, reqProBaselineMigTempDir, is);
		List<String> errors = new ArrayList<String>();
		//ReqPro Baseline data provider 
		String locationOfProject = null;
		try{
		ReqProBaselineDataProvider reqproBaselineDataProvider = new ReqProBaselineDataProvider();
		ProjectStructure projStructure = reqproBaselineDataProvider.loadProjectStructure(baselineLoc);
		
		// The migrated project is found by matching the GUID in the archive's project structure
		// against the migratedprojects listing.
		locationOfProject = migratedProjLoc(projStructure.getGUID());
		assertNotNull(locationOfProject);
		assertTrue(locationOfProject.length() > 0);
		//ReqPro data validaton 
		Map<String, String> guidMappings = getGuidMappings(locationOfProject);
		ProjectSysTypesForVerification typeForVerification = new ProjectSysTypesForVerification();
		// These four URLs are the project-local types that map to well-known type URIs; link
		// checks and title lookups compare against them instead of the global URIs.
		typeForVerification.setTraceLinkTypeUrl(getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link",locationOfProject));
		typeForVerification.setDecompositionLinkTypeUrl(getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Decomposition",locationOfProject));
		typeForVerification.setTitleAttrDefUrl(getSameAsTypeUrl(DCTerms.getURI()+DC.title.getLocalName(),locationOfProject));
		typeForVerification.setPrimaryTextAttrDefUrl(getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/PrimaryText",locationOfProject));
		//verify requirement types
		verifyReqTypes(projStructure, guidMappings, typeForVerification, errors);
		
		//verify user groups
		verifyUserGroups(projStructure, guidMappings, typeForVerification, locationOfProject, errors);
		Project readPackageList = null;
		try {
			readPackageList = reqproBaselineDataProvider.readPackageList(baselineLoc);
		} catch (Exception e) {
			fail();
		}
		List<String> verifyPackagesErrors = verifyPackages(readPackageList.getProjectPkgsList(),baselineLoc,guidMappings,typeForVerification);
		errors.addAll(verifyPackagesErrors);
		
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			try{
				// Null only if the failure happened before the project location was found, in
				// which case there is nothing to delete.
				if(locationOfProject != null){
					RestMethodObject restMethodObject = new RestMethodObject();
					// Cleanup failures are swallowed so that temp-folder deletion still runs and
					// the original exception, if any, is the one seen.
					ProjectServiceClient.deleteProject(locationOfProject, repository, restMethodObject);
				}
			}catch(Exception e1){
				
			}
				
			try{
				deleteTempDir(reqProMigTempDir);
			}catch(Exception e1){
				
			}
		}
		return errors;
	}
	
	
	/**
	 * Recursive depth-first delete: children are removed before their parent, because File.delete
	 * cannot remove a non-empty directory.
	 */
	private void deleteTempDir(File reqProMigTempDir) {
		if (reqProMigTempDir.isDirectory()) {
			for (File f : reqProMigTempDir.listFiles()) {
				deleteTempDir(f);
			}
		}
		reqProMigTempDir.delete();
	}
	
	/**
	 * Re-fetches the status document every five seconds and returns only when the remainingPkgs
	 * element's text is exactly "0".
	 */
	private void waitUntilMigrationIsCompleted(
			String locationOfProjectStatus) throws Exception {
		boolean doneWithMigration = false;
		while(!doneWithMigration){
			RestResponse resourceResponse = getResourceResponse(locationOfProjectStatus);
			String remainingPkgs = findNodes("//RDF/ReqproMigrationStatus/remainingPkgs",getMigrationStatus(resourceResponse.getStream())).item(0).getTextContent();
			if(remainingPkgs.equals("0")){
				doneWithMigration = true;
			}else{
				Thread.sleep(5000);
			}		}
	}
	
	/**
	 * Scans every row of the migratedprojects query and returns the rrcProject URI of the first
	 * row whose reqproGuid literal equals projGuid, or null when none match.
	 */
	private String migratedProjLoc(String projGuid) throws Exception{
			String url =  getReqProMigrationURL(repository) + URL_PATH_SEPARATOR + MIGRATED_PROJECTS;		
			InputStream resource = getResource(url);
			QueryResultsParser qrp = new QueryResultsParser(resource);
			List<com.ibm.rdm.fronting.server.common.query.Result> results = qrp.getQueryResults().getResults();
			for (Iterator iterator = results.iterator(); iterator.hasNext();) {
				Result result = (Result) iterator.next();
				String rrcProj = result.getBindingByName("rrcProject").getUri();
				String reqproProjGuid = result.getBindingByName("reqproGuid").getLiteral().getContent();
				if(reqproProjGuid.equals(projGuid)){
					return rrcProj;
				}
			}
			return null;
   	}
	
	public void testCantMigrateTwoProjectsAtSameTime() throws Exception {
		think();
		byte[] reqproProjArchiveByteArray = getByteArrayFromFile("data/reqpro/migration/testdata/BasicProjWithProjeLevlDisc.zip");
		RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		assertTrue(200 == postResourceReturnResponse.getResponseCode());
		String uploadBaselineResp = StreamUtil.readStream(postResourceReturnResponse.getStream());
		JSONObject jsonResp = getJSONResp(uploadBaselineResp);
		RestResponse submitReqproMigrationRequest = submitReqproMigrationRequest(jsonResp);
		assertTrue(202 == submitReqproMigrationRequest.getResponseCode());
		// The same archive is uploaded again while the first migration is still running; the
		// service is expected to refuse it with 403.
		RestResponse submitReqproBaselinArchiveImmediately = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		boolean acceptedTheBaselineImmed = false;
		String failMessage = null;
		if(403 != submitReqproBaselinArchiveImmediately.getResponseCode()){
			acceptedTheBaselineImmed = true;
			failMessage = "Response from uploading the baseline archive is not 403"+"Instead it returned "+ submitReqproBaselinArchiveImmediately.getResponseCode();
		}
		String locationOfProjectStatus = null;
		if(202 == submitReqproMigrationRequest.getResponseCode()){
			Map<String, String> responseHeaderAttributes = submitReqproMigrationRequest.getResponseHeaders();
			locationOfProjectStatus = responseHeaderAttributes.get("Location");
		}
		assertNotNull(locationOfProjectStatus);
		waitUntilMigrationIsCompleted(locationOfProjectStatus);
		List<String> errors = verifyMigratedData((String) jsonResp.get("baselineLoc"), new ByteArrayInputStream(reqproProjArchiveByteArray));
		// The 403 failure is reported only after waiting and verifying, so the verification's
		// cleanup still deletes the project the first migration created.
		if(acceptedTheBaselineImmed){
			fail(failMessage);
		}
		if(errors.size() != 0 ){
			fail(printErrors(errors));
		}
	}
	
	/**
	 * A package-level baseline instead of a whole-project one must be rejected at upload with 400.
	 */
	public void testCantMigrateNonProjectBaseline() throws Exception {

		think();
		byte[] reqproProjArchiveByteArray = getByteArrayFromFile("data/reqpro/migration/testdata/BasicProjPkgBaseline.zip");
		RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		if(400 != postResourceReturnResponse.getResponseCode()){
			fail("Response from uploading the baseline archive is not 400"+
					"Insted it returned "+ postResourceReturnResponse.getResponseCode());
		}
	}
	
	public void testUploadResponseReturnsBaselineOptions() throws Exception {

		think();
		byte[] reqproProjArchiveByteArray = getByteArrayFromFile("data/reqpro/migration/testdata/BasicProj/BasicProj.zip");
		RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		if(200 != postResourceReturnResponse.getResponseCode()){
			fail("Response from uploading the baseline archive is not 200"+
					"Insted it returned "+ postResourceReturnResponse.getResponseCode());
		}
		String readStream = StreamUtil.readStream(postResourceReturnResponse.getStream());
		int start = readStream.indexOf("{");
		int end = readStream.lastIndexOf("}");
		// Keeps only the text from the first "{" to the last "}", dropping anything the response
		// wraps around the JSON.
		String jsonString = readStream.substring(start,end+1);
		Reader reader = new StringReader(jsonString);
		JSONObject jsob = JSONObject.parse(reader);
		// Key names are used exactly as the service sends them; each option must be the string
		// "true" or "false" in any letter case.
		JSONObject reqproBaselineOptions = (JSONObject)jsob.get("baslineIineOptions");
		assertNotNull(reqproBaselineOptions);
		String includesDiscs = (String) reqproBaselineOptions.get("includesDiscussions");
		assertTrue(includesDiscs != null && (includesDiscs.equalsIgnoreCase("true") || includesDiscs.equalsIgnoreCase("false")));
		String includesCPT = (String) reqproBaselineOptions.get("inlcudesCPT");
		assertTrue(includesCPT != null && (includesCPT.equalsIgnoreCase("true") || includesCPT.equalsIgnoreCase("false")));
		String includesHistory = (String) reqproBaselineOptions.get("includesHistory");
		assertTrue(includesHistory != null && (includesHistory.equalsIgnoreCase("true") || includesHistory.equalsIgnoreCase("false")));
	}
	
	/**
	 * Asks for page size 1 yet asserts the returned row count equals the reported total, so the
	 * test passes only if the service returns all rows in one reply.
	 */
	public void testCanGetStatusResultsAutopaged() throws Exception {

		think();
		String statusUrl =  getReqProMigrationURL(repository) + URL_PATH_SEPARATOR + "status?size=1";
		InputStream resource = getResource(statusUrl);
		QueryResultsParser qp = new QueryResultsParser(resource);
		int totalResults = qp.getQueryResults().getTotalResults();
		// A negative total is treated as zero so that an empty result with no reported total still
		// compares equal to a size of 0.
		if (totalResults < 0) totalResults = 0;
		int size = qp.getQueryResults().getResults().size();
		assertTrue(totalResults == size);
		
		String migratedProjectsUrl =  getReqProMigrationURL(repository) + URL_PATH_SEPARATOR + "migratedprojects?size=1";
		InputStream migratedProjectsResource = getResource(migratedProjectsUrl);
		QueryResultsParser migratedProjectsQP = new QueryResultsParser(migratedProjectsResource);
		int mpTtotalResults = migratedProjectsQP.getQueryResults().getTotalResults();
		if (mpTtotalResults  < 0) mpTtotalResults = 0;
		int mpSize = migratedProjectsQP.getQueryResults().getResults().size();
		assertTrue(mpTtotalResults == mpSize);
	}

	/**
	 * Shared flow for archive-driven tests: upload (200), submit (202 with Location), poll until
	 * done, then verify and fail with the joined error text.
	 */
	private void doMigrationTest(String baselineArchive) throws Exception {

		byte[] reqproProjArchiveByteArray = getByteArrayFromFile(baselineArchive);
		RestResponse postResourceReturnResponse = submitReqproBaselinArchive(reqproProjArchiveByteArray);
		if(200 != postResourceReturnResponse.getResponseCode()){
			fail("Response from uploading the baseline archive is not 200"+
					"Instead it returned "+ postResourceReturnResponse.getResponseCode());
		}
		String uploadBaselineResp = StreamUtil.readStream(postResourceReturnResponse.getStream());
		JSONObject jsonResp = getJSONResp(uploadBaselineResp);
		RestResponse submitReqproMigrationRequest = submitReqproMigrationRequest(jsonResp);
		assertTrue(202 == submitReqproMigrationRequest.getResponseCode());
		String locationOfProjectStatus = null;
		if(202 == submitReqproMigrationRequest.getResponseCode()){
			Map<String, String> responseHeaderAttributes = submitReqproMigrationRequest.getResponseHeaders();
			locationOfProjectStatus = responseHeaderAttributes.get("Location");
		}
		assertNotNull(locationOfProjectStatus);
		waitUntilMigrationIsCompleted(locationOfProjectStatus);
		List<String> errors = verifyMigratedData((String) jsonResp.get("baselineLoc"), new ByteArrayInputStream(reqproProjArchiveByteArray));
		if(errors.size() != 0 ){
			fail(printErrors(errors));
		}
	}
	public void testMigrateProjWithCQIntData() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/CQintegrationbaseline.zip");
	}
	
	public void testMigrateViewsWithUnsupportedSysAttrs() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/BaselineWithViewsWIthUnsupportedSysAttrs.zip");
	}
	
	public void testMigrateProjectWithGranularSecurity() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/ProjectWithAttrLevelSecurity.zip");
	}
	
	public void testMigrateProjectWithGroupWithExistingRoleName() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/GroupWithExistingRoleName.zip");
	}
	
	public void testMigrateProjectWithRootTagQuery() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/ProjectWithRootTagQueries.zip");
	}
	
	public void testMigrateRequirementsWithoutTitles() throws Exception {
		doMigrationTest("data/reqpro/migration/testdata/RequirementsWithoutTitlesOrText.zip");
	}
	

	/**
	 * Posts the bytes as a multipart attachment to ".../baselinearchive". The attachment name is
	 * always "BasicProj.zip" whatever archive is sent, and no extra form fields or headers are
	 * added.
	 */
	private RestResponse submitReqproBaselinArchive(
			byte[] reqproProjArchiveByteArray) throws Exception {
		Map<String,String> keyValuePairs = new HashMap<String,String>();
		Map<String,String> requestHeaderAttributes = new HashMap<String,String>();
		String attachmentName = "BasicProj.zip";
		return  makeHttpPostRequestWithAttachement(getReqProMigrationURL(repository) + URL_PATH_SEPARATOR +"baselinearchive", keyValuePairs, requestHeaderAttributes, attachmentName, reqproProjArchiveByteArray);
	}

	/**
	 * Slices from the first "{" to the last "}" before parsing; e.g. "<pre>{\"a\":1}</pre>" gives
	 * start 5, end 11 and the text {"a":1}. A body with no braces makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private JSONObject getJSONResp(String readStream) throws IOException {
		int start = readStream.indexOf("{");
		int end = readStream.lastIndexOf("}");
		String jsonString = readStream.substring(start,end+1);
		Reader reader = new StringReader(jsonString);
		return  JSONObject.parse(reader);
	}

	/**
	 * Adds fields to the upload-response object in place, so the caller's jsob afterwards also
	 * holds the generated names. projName gets a millisecond timestamp appended to keep repeated
	 * runs from colliding on project names.
	 */
	private RestResponse submitReqproMigrationRequest(JSONObject jsob)  throws Exception {
		String reqProProjName = (String)jsob.get("projName");
		jsob.put("reqProProjName", reqProProjName+System.currentTimeMillis());
		// currentTimeMillis is read again here, so the two names can differ if the clock ticks
		// between calls.
		jsob.put("rrmProjName", reqProProjName+System.currentTimeMillis());
		JSONArray glossaries = new JSONArray();
		jsob.put("glossaryReqTypes", glossaries);
		jsob.put("userMapping", "id");
		String migrationData = jsob.toString();
		System.out.println("migrationData"+migrationData);
		return postResourceReturnResponse(getReqProMigrationURL(repository), migrationData, HttpContentTypes.ApplicationXml.getMimeType(), null, -1);
	}
	
	/**
	 * Builds the same request keys that submitReqproMigrationRequest adds, but from explicit
	 * arguments instead of an upload response.
	 */
	private String buildJsonDataForBaselineRequest(String projName, String guid, String baselineLocation, String integratedRRCProject){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("rrmProjName", projName);
		jsonObj.put("reqProProjName", projName);
		jsonObj.put("projGuid", guid);
		jsonObj.put("userMapping", "id");
		jsonObj.put("baselineLoc", baselineLocation);
		jsonObj.put("integratedRRCProject", integratedRRCProject);
		JSONArray glossaries = new JSONArray();
		jsonObj.put("glossaryReqTypes", glossaries);
		return jsonObj.toString();
	}
	/**
	 * Plain text scan that expects the exact form "name": "value", with the value followed by a
	 * quote and comma; e.g. for {"projName": "Basic", "n": 1} it returns Basic. A value that is
	 * last in the object has no closing "," and is not matched that way.
	 */
	private String getAttrFromJsonResp(String attrName,String jsonResp){
		String attrBegin = "\""+attrName+"\": \"";
		int attrBeginIndex = jsonResp.indexOf(attrBegin);
		int attrEndIndex = jsonResp.indexOf("\",",attrBeginIndex);
		return jsonResp.substring(attrBeginIndex+attrBegin.length(),attrEndIndex);
	}
	 /**
	  * For each group except the one named "<Deleted Users>", the group GUID must map to a role
	  * URL, and each member's GUID must map to a user URL whose role assignments list that role.
	  */
	 private void verifyUserGroups(ProjectStructure projStructure,
			Map<String, String> guidMappings,
			ProjectSysTypesForVerification typeForVerification, String projUrl, List<String> errors) {
		for(ProjStructGroup projStrucGroup: projStructure.getGroups().values()){
			if(projStrucGroup.getName().equals("<Deleted Users>")){
				continue;
			}
			String roleMatchingTheGroup = guidMappings.get(projStrucGroup.getGUID());
			if(roleMatchingTheGroup == null || roleMatchingTheGroup.length() <= 0){
				 errors.add(String.format("Couldn't find the role for ReqPro user group %s", projStrucGroup.getName()));
			}
			List<ProjStructUser> users = projStrucGroup.getUsers();
			for(ProjStructUser projStructUser: users){
				
				String userUrl = guidMappings.get(projStructUser.getGUID());
				if (userUrl == null || userUrl.length() == 0 ){
					 errors.add(String.format("Couldn't find the role for ReqPro user group %s", projStructUser.getLoginName()));					
					 continue;
				}
				// The user id is the last path segment of the mapped user URL, URL-encoded in
				// UTF-8 before being placed in the members path.
				String[] segments = userUrl.split("/");
				String userId = segments[segments.length-1];
				try {
					userId = URLEncoder.encode(userId,CharSet.Utf8.getJavaCanonicalForm());
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Resulting path is "<project>/members/<id>/role-assignments".
				String userRoles = projUrl+URL_PATH_SEPARATOR+ "members"+URL_PATH_SEPARATOR+userId+URL_PATH_SEPARATOR+"role-assignments";
				RestResponse userRoleAssignmentsResp = null;
				try {
					userRoleAssignmentsResp = getResourceResponse(userRoles,-1);
				} catch (Exception e) {
					fail(e.getLocalizedMessage());
					e.printStackTrace();
				}
			  if(userRoleAssignmentsResp != null && userRoleAssignmentsResp.getResponseCode() == 200){
			    InputStream projectProcSpecXMLBytes = userRoleAssignmentsResp.getStream();
			    DocumentBuilder db = XMLDocumentBuilderUtil.getDocumentBuilder(true);
			    try {
					Document projectProcSpecDoc = db.parse(projectProcSpecXMLBytes);
					// Roles are read from role-url elements in the process namespace, which is why
					// the document builder is created namespace-aware.
					NodeList roleUrls = projectProcSpecDoc.getElementsByTagNameNS(JTS_PROCESS_PREFIX, "role-url");
					boolean roleFound = false;
					for (int i = 0; i < roleUrls.getLength(); i++) {
						Node roleUrlNode = roleUrls.item(i);
						String roleUrl = roleUrlNode.getTextContent();
						if(roleMatchingTheGroup.equals(roleUrl)){
							roleFound = true;
							break;
						}
					}
					if(!roleFound){
						 errors.add(String.format("Couldn't find the role for ReqPro user %s", projStructUser.getLoginName()));
					}
				} catch (SAXException e) {
					fail(e.getLocalizedMessage());
					e.printStackTrace();
				} catch (IOException e) {
					fail(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
					
			}
					
		}

	}

	/**
	 * Each requirement type GUID must map to a URL, and each of its attributes must map to an
	 * attribute definition URL, except those skipped below. The collected map from definition URL
	 * to original attribute is then checked against the server's type.
	 */
	private void verifyReqTypes(ProjectStructure projStructure, Map<String, String> guidMappings, ProjectSysTypesForVerification typeForVerification, List<String> errors)   {
		for(ReqType reqType:projStructure.getReqTypes()){
			
			String reqTypeUrl = guidMappings.get(reqType.getGUID());
			if(guidMappings.get(reqType.getGUID()) == null || reqTypeUrl.length() <= 0){
				errors.add(String.format("Couldn't find the Requirement type url for requirement type %s and its prefix is %s", reqType.getName(),reqType.getPrefix()));
			}
			Map<String,ReqTypeAttr> attrDefUrls = new HashMap<String,ReqTypeAttr>();
			for(String attrGUID: reqType.getAttrs()){
				ReqTypeAttr reqProAttrDef = projStructure.getReqTypeAttrForGUID(attrGUID);
				// Attributes with flags "2" and one of these three field-property strings are
				// skipped, so no mapping is required for them.
				if(reqProAttrDef.getFlags().equals("2") && (reqProAttrDef.getFieldProperties().equals("CustomType=/d(/sProgID-/sRqCustomType.URLLink)")
						|| reqProAttrDef.getFieldProperties().equals("CustomType=/d(/sProgID-/sRqReqEmailSubscribe.Application)")	|| reqProAttrDef.getFieldProperties().equals("CustomType=/d(/sProgID-/sASCQIConnector.Connector)"))){
					continue;
				}
				String attrDefUrl = guidMappings.get(attrGUID);
				if(guidMappings.get(attrGUID) == null || guidMappings.get(attrGUID).length() <= 0){
					errors.add(String.format("Couldn't find the attribute definition url for attibute %s of the requirement type %s", reqProAttrDef.getLabel(),reqType.getPrefix()));
				}
				attrDefUrls.put(attrDefUrl, reqProAttrDef);
			}
			try {
				verifyReqType(reqTypeUrl, typeForVerification,attrDefUrls,errors);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Loads the type's RDF model and, for every hasAttribute object, loads that attribute
	 * definition and reads its title. When the definition URL is in attrDefUrls, its title must
	 * start with the original label.
	 */
	private void verifyReqType(String reqTypeUrl,
			ProjectSysTypesForVerification typeForVerification, Map<String, ReqTypeAttr> attrDefUrls, List<String> errors) throws IllegalArgumentException, IOException {
		RestMethodObject rmo = createProjectContextRMO();
		Model model = BaseJenaServiceClient.getModel(reqTypeUrl,repository,rmo);
		NodeIterator listObjectsOfProperty = model.listObjectsOfProperty(RRMType.hasAttribute);
		boolean foundReqProTag = true;
		if (typeForVerification.getReqproTagAttrDefUrl() != null){
			foundReqProTag = false;
		}
		while(listObjectsOfProperty.hasNext()){
			
			String attrDefUrl = listObjectsOfProperty.nextNode().asResource().getURI();
			ReqTypeAttr reqTypeAttr = attrDefUrls.get(attrDefUrl);
			// A new request context is created for each attribute fetch rather than reusing the
			// one built for the type.
			rmo = createProjectContextRMO();
			Model attrDefModel = BaseJenaServiceClient.getModel(attrDefUrl,repository,rmo);
			Resource attrDefRes = attrDefModel.getResource(attrDefUrl);
			String attrDefTitle = attrDefRes.getProperty(RRMType.title).getLiteral().getValue().toString();
			if(reqTypeAttr != null){
				if( attrDefTitle == null || (!attrDefTitle.startsWith(reqTypeAttr.getLabel())) ){
					errors.add(NLS.bind("Attribute title {0} doesn't match(starts with) wtih {1}", attrDefTitle,reqTypeAttr.getLabel()).toString());
				}
			}
			if(!foundReqProTag && attrDefTitle.equals("Requirement Identifier")){
				typeForVerification.setReqproTagAttrDefUrl(attrDefUrl);
			}
		}
		
	}

	/**
	 * First checks that every non-root package (one with a non-blank parent ID) has a GUID
	 * mapping. Then it reads each package's own XML file and verifies its requirements.
	 */
	private List<String> verifyPackages(List<RqPackage> projectPkgsList, String baselinLoc,
			Map<String, String> guidMappings, ProjectSysTypesForVerification typeForVerification) {

		List<String> packageValidationErrors = new ArrayList<String>();
		for (RqPackage rqPackage: projectPkgsList) {
			if(rqPackage.getParentPkgID() != null && rqPackage.getParentPkgID().trim().length() > 0 ){
				String pkgUrlForGuid = guidMappings.get(rqPackage.getGUID());
				if(pkgUrlForGuid == null || pkgUrlForGuid.length() == 0 ){
					packageValidationErrors.add(NLS.bind("Couldn't find the guid mapping for the package {0}",rqPackage.getName()).toString());
				}
			}
		}
		if(packageValidationErrors.size() > 0){
			System.out.println("+++++++ ERRORS in package mappings +++++");
			printErrors(packageValidationErrors);
			System.out.println("+++++++ ERRORS in package mappings +++++");
		}
		ReqProBaselineDataProvider reqproBaselineDataProvider = new ReqProBaselineDataProvider();
		for (RqPackage RqPkg:projectPkgsList) {
			Project packageContents = null;
			try {
				String sBaseline1Loc = baselinLoc;
				// Builds "<baseline folder><separator><package GUID>.XML", adding the platform
				// separator only when the location lacks a trailing one.
				sBaseline1Loc = sBaseline1Loc.endsWith(File.separator) ? sBaseline1Loc : sBaseline1Loc + File.separator;
				sBaseline1Loc = sBaseline1Loc + RqPkg.getGUID() + ".XML";
				packageContents =  reqproBaselineDataProvider.readPackage(sBaseline1Loc);
				List<String> verifyRequirementErrors = verifyRequirements(packageContents,guidMappings,typeForVerification);
				if(verifyRequirementErrors.size() > 0){
					System.out.println("+++++++ ERRORS while verifying the requirements in package "+ "\""+ RqPkg.getName()+"\"+++++");
					printErrors(verifyRequirementErrors);
					System.out.println("+++++++ End ERRORS while verifying the requirements in package +++++");
					packageValidationErrors.addAll(verifyRequirementErrors);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				fail();
			}
		}
		//TODO verify package items too 
		return packageValidationErrors;
	}

	/**
	 * Only the first package entry in packageContents is examined, since readPackage of a single
	 * package file is expected to yield that package first. A requirement without a mapped URL
	 * produces one error, and its content and links are not checked.
	 */
	private List<String> verifyRequirements(Project packageContents, Map<String, String> guidMappings, ProjectSysTypesForVerification typeForVerification) throws Exception {
		List<String> errors = new ArrayList<String>();		
		for(Requirement pkgReq : packageContents.getProjectPkgsList().get(0).getReqsList()){
 			String reqLocation = guidMappings.get(pkgReq.getGUID());
 			if(reqLocation != null && reqLocation.length() > 0){
 				verifyRequirementContent(reqLocation,typeForVerification,pkgReq,errors);
    			//verify the trace to and from
				List<TraceReq> traceFroms = pkgReq.getTraceFrom();
				List<TraceReq> traceTos = pkgReq.getTraceTo();
				// A dot after position 0 in the tag marks a child requirement, e.g. "UC1.2" gives
				// 3. Such requirements need the link query even without trace entries, to find the
				// decomposition parent.
				int lastIndexOfDot = pkgReq.getRequirementPrefix().lastIndexOf(".");
				List<String> traceToUrls = new ArrayList<String>();
				List<String> traceFromUrls = new ArrayList<String>();
				List<String> parentUrls = new ArrayList<String>();
				if(traceFroms.size() > 0 || traceTos.size() > 0 || lastIndexOfDot > 0){
					getLinks(reqLocation,typeForVerification,traceFromUrls,traceToUrls,parentUrls);
				}
				try {
					for(TraceReq traceFromReq: traceFroms){
						if(traceFromReq.getExtProjGUID() != null){//links from other projects are skipped
							continue;
						}
						String traceFromReqGUID = traceFromReq.getReqID();
						String traceFromReqlocation = guidMappings.get(traceFromReqGUID);
						// Trace ends that have no GUID mapping are not reported here, since they
						// are already reported as unmapped requirements when their own package is
						// verified.
						if(traceFromReqlocation != null && !traceFromUrls.contains(traceFromReqlocation)){
							errors.add(NLS.bind("Couldn't find the trace from "+"\"{0}\" for the requirement {1}, verify the error log and check the errors", traceFromReq.getReqTag(), pkgReq.getRequirementPrefix()).toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					for(TraceReq traceToReq: traceTos){
						if(traceToReq.getExtProjGUID() != null){//links to other projects are skipped
							continue;
						}
						String traceToReqGUID = traceToReq.getReqID();
						String traceToReqlocation = guidMappings.get(traceToReqGUID);
						if(traceToReqlocation != null && !traceToUrls.contains(traceToReqlocation)){
							errors.add(NLS.bind("Couldn't find the trace to "+"\"{0}\" for the requirement {1}, verify the error log and check the errors", traceToReq.getReqTag(), pkgReq.getRequirementPrefix()).toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
 			}else{
 				errors.add(NLS.bind("Couldn't find the requirement url for the requirement {0}, verify the error log and check the errors", pkgReq.getRequirementPrefix()).toString());
 			}
 		}
		return errors;

	}
	
	/**
	 * Each hasAttrVal node carries a hasAttrDef and an rdf:value; the method returns the value of
	 * the first node whose definition equals attrDefUrl. It returns null when attrDefUrl is null
	 * or nothing matches.
	 */
	private String getValue(Resource r,String attrDefUrl) {
		if( attrDefUrl != null ){
			StmtIterator hasAttrValStmts = r.listProperties(RRMRequirements.hasAttrVal);
	        while (hasAttrValStmts.hasNext()) {
	            Statement nextStatement = hasAttrValStmts.nextStatement();
	            Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
	            String valueAttrDef = property.getObject().toString();
	            if(valueAttrDef.equals(attrDefUrl)){
	            	Statement propertyVal = nextStatement.getProperty(RDF.value);
	            	return propertyVal.getLiteral().getValue().toString();
	            }
			}
		}
		return null;
	}

	/**
	 * Compares the migrated title attribute with the original name. When the original name is
	 * empty, the title is instead expected to be the leading part of the original text.
	 */
	private void verifyRequirementContent(String reqUrl, ProjectSysTypesForVerification typeForVerification, Requirement pkgReq, List<String> errors)
			throws IllegalArgumentException, IOException {
		RestMethodObject rmo = createProjectContextRMO();
		Model model = BaseJenaServiceClient.getModel(reqUrl,repository,rmo);
		Resource requirement = model.getResource(reqUrl);
		String title = getValue(requirement,typeForVerification.getTitleAttrDefUrl());
		String originalTitle = pkgReq.getRequirementName();
		String originalText= pkgReq.getRequirementText();
		if(!title.equals(originalTitle)){
			if(!originalTitle.isEmpty()){
				errors.add(NLS.bind("title doesn't match original title for requirement {0}, verify the error log and check the errors", pkgReq.getRequirementPrefix()).toString());
			}else{
				// Untitled requirements get their title from the start of the text
				String titleToCompare = title.replaceAll("[^\\p{Graph}]+", " ");
				// Runs of characters outside \p{Graph} (ASCII visible characters) collapse to one
				// space on both sides. E.g. title "Log in user" and text "Log\r\n in  user
				// when..." become "Log in user" and "Log in user when...", and the first 11
				// characters match.
				String originalTextToCompare = originalText.replaceAll("[^\\p{Graph}]+", " ");
				originalTextToCompare = StringUtils.left(originalTextToCompare, titleToCompare.length());
				if(!titleToCompare.equals(originalTextToCompare)){
					errors.add(NLS.bind("incorrect title for requirement {0} that originally had no title, verify the error log and check the errors", pkgReq.getRequirementPrefix()).toString());
				}
			}
		}
	}

	/**
	 * Joins messages with CRLF and prints them when any exist; an empty list yields an empty
	 * string, which the tests never pass to fail.
	 */
	private String printErrors(List<String> errors) {
		String newLineChar = "\r\n";
		StringBuffer stb = new StringBuffer();
		if(errors.size() > 0){
			for(String error: errors){
				stb.append(error);
				stb.append(newLineChar);
			}
			System.out.println( stb.toString());
		}
		return stb.toString();
	}
	
	/**
	 * Relies on the repository URL string ending with "/" so the result reads
	 * ".../reqpromigration".
	 */
	private static String getReqProMigrationURL(Repository repository) {
		return repository.getUrlString() + REQPROMIGRATION_URL;
	}
	
	/**
	 * Queries the links service for every link that has subject as source or target. Trace links
	 * are sorted by direction: subject → object goes to traceTos, and object → subject to
	 * traceFroms. Decomposition links from subject put their object into parents. Callers pass the
	 * lists in the order froms, tos, parents.
	 */
	public void getLinks(String subject, ProjectSysTypesForVerification typeForVerification, List<String> traceFroms, List<String> traceTos, List<String> parents) throws Exception{
				
		String location  = repository.getLinksUrl();
		location = location + "?sourceOrTarget=" + URLEncoder.encode(subject,CharSet.Utf8.toString());		
		InputStream linksResp = getResource(location);
		DescribeQueryResultsParser dqrp = new DescribeQueryResultsParser(linksResp);
		List<DescribeResult> describeResults = dqrp.parse();
		
		for (DescribeResult describeResult: describeResults) {
			String subj = describeResult.getFirstDescribeEntry("subject").getValue();
			String obj = describeResult.getFirstDescribeEntry("object").getValue();
			String pred = describeResult.getFirstDescribeEntry("predicate").getValue();
			if(pred.equals(typeForVerification.getTraceLinkTypeUrl())){
				if(subj.equals(subject))
					traceTos.add(obj);
				else if(obj.equals(subject))
					traceFroms.add(subj);
			}
			if(pred.equals(typeForVerification.getDecompositionLinkTypeUrl()) ){				
				if(subj.equals(subject))
					parents.add(obj);
			}
		}
	}
	
	/**
	 * Builds a SPARQL query over reified links: with bSubject true it selects the objects of links
	 * from resourceUrl, otherwise the subjects of links to it. Both URLs are inserted verbatim
	 * inside angle brackets.
	 */
	public String getLinksResult(String resourceUrl, String linType, boolean bSubject) throws Exception{
		
		String query = null;

		if(bSubject) {
			query = "PREFIX rm: <" + XmlNamespaces.RRS30.getURL() + ">\n" +
					"PREFIX rdf: <" + XmlNamespaces.Rdf.getURL() +">\n" +
					"SELECT ?linkToObjectUrl\n" +
					"WHERE { \n" +
					"  ?link rdf:subject <" + resourceUrl + ">. \n" +
					"  ?link rdf:predicate <" + linType + ">. \n" +
					"  ?link rdf:object ?linkToObjectUrl. \n" +
					"}\n";
		} else {
			query = "PREFIX rm: <" + XmlNamespaces.RRS30.getURL() + ">\n" +
					"PREFIX rdf: <" + XmlNamespaces.Rdf.getURL() +">\n" +
					"SELECT ?linkFromUrl\n" +
					"WHERE { \n" +
					"  ?link rdf:object <" + resourceUrl + ">.\n" +
					"  ?link rdf:predicate <" + linType +  ">.\n" +
					"  ?link rdf:subject ?linkFromUrl. \n" +
					"}\n";
		}

		InputStream inputStream = getResource(buildQuery(query));
		String queryResponse = inputStreamToString(inputStream);
		return queryResponse;

    }		
	/**
	 * The expected parent tag is the prefix up to the last dot, e.g. "UC1.2.3" gives "UC1.2". The
	 * decomposition target is loaded and its tag attribute must equal that prefix.
	 */
	private void checkDecompositionLinkExists(String reqUrl, Requirement pkgReq,
			ProjectSysTypesForVerification typeForVerification) throws Exception {
		int lastIndexOfDot = pkgReq.getRequirementPrefix().lastIndexOf(".");
		String parentReqTag = null;
		String resourceUrlFromQueryResult = null;
		if(lastIndexOfDot > 0){
			parentReqTag = pkgReq.getRequirementPrefix().substring(0,lastIndexOfDot);
			String decompositionLinkResults = getLinksResult(reqUrl, typeForVerification.getDecompositionLinkTypeUrl(), true);
			resourceUrlFromQueryResult = getResourceUrlFromQueryResult(decompositionLinkResults);
			if(resourceUrlFromQueryResult == null){
				System.out.println("Couldn't find the parent requirement for req tag"+pkgReq.getRequirementPrefix()+"and its url is"+reqUrl);
			}
			RestMethodObject rmo = createProjectContextRMO();
			Model model = BaseJenaServiceClient.getModel(resourceUrlFromQueryResult,repository,rmo);
			Resource resource2 = model.getResource(resourceUrlFromQueryResult);
			String reqProTagOfParent = getReqProTagOfParent(resource2,typeForVerification);
			assertTrue(reqProTagOfParent.equals(parentReqTag));
		}
	}

	/**
	 * Returns the text of the first binding uri in the Atom-style result, or null when parsing
	 * fails or nothing matches, since both cases end in the caught exception.
	 */
	private String getResourceUrlFromQueryResult(String queryResults) {
		String resourceUrl  = null;
		try {
			Document xmlDoc = XMLUtil.parse(queryResults, false);
			resourceUrl = findNodes("//feed/entry/content/result/binding/uri",xmlDoc).item(0).getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceUrl;
	}

	/**
	 * A new XPathFactory and compiled expression are created on every call; nothing is cached
	 * between calls.
	 */
	protected NodeList findNodes(String path, Object src) throws Exception {
		XPathExpression expr = xpath(path);
		return (NodeList) expr.evaluate(src, XPathConstants.NODESET);
	}
	
	protected XPathExpression xpath(String expr) throws Exception{
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		return xpath.compile(expr);
	}

	
	/**
	 * Scans the resource's attribute values for one whose definition equals the stored tag
	 * definition URL and returns its value, or null when none matches or the URL has not been set.
	 */
	private String getReqProTagOfParent(Resource resource,
			ProjectSysTypesForVerification typeForVerification) {
		StmtIterator hasAttrValStmts = resource.listProperties(RRMRequirements.hasAttrVal);
		boolean foundReqProTag = false;
		String reqProTag = null;
        while (hasAttrValStmts.hasNext() && !foundReqProTag) {
            Statement nextStatement = hasAttrValStmts.nextStatement();
            Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
            if (property.getObject().toString().equals(typeForVerification.getReqproTagAttrDefUrl())){
            	Statement propertyVal = nextStatement.getProperty(RDF.value);
            	reqProTag = propertyVal.getLiteral().getValue().toString();
            }
		}
		return reqProTag;
	}
	
	/**
	 * Parses the RDF response, echoes it to standard output, and indexes every resource typed as a
	 * link by its URI. Duplicate URIs keep the last resource seen.
	 */
	private Map<String,Resource> transformResponseToResourceMap(RestResponse response) {
		Model responseModel = RRS30.createModel();
		responseModel.read(response.getStream(),"");
		responseModel.write(System.out, "RDF/XML-ABBREV");
		Map<String,Resource> returnedResources = new HashMap<String,Resource>();
		for (ResIterator resIter = responseModel.listResourcesWithProperty(RDF.type, RRS30.linkClass); resIter.hasNext();) {
			Resource nextRes = resIter.next();
			returnedResources.put(nextRes.getURI(), nextRes);
        }
 		return returnedResources;
	}

	/**
	 * Retries the GUID-map request up to maxTries times with 30 seconds between failures. It then
	 * SAX-parses the last response and returns null if parsing throws a SAX or IO exception.
	 */
	private Map<String, String> getGuidMappings(String locationOfProject) throws Exception {
		RestResponse getGuidsResp = null;
		int attempts = 0;
		int respCode = 500;
		while(respCode != 200 && attempts < maxTries){
			attempts++;
			Map<String,String[]> queryParams = new HashMap<String,String[]>();
			queryParams.put("resourceContext", new String[]{locationOfProject});
			String url = getReqProMigrationURL(repository) + URL_PATH_SEPARATOR + GuidsMap + RRCRestClientUtil.buildUrlQueryParameters(queryParams);		
			getGuidsResp = getResourceResponse(url,-1);		
			respCode = getGuidsResp.getResponseCode();
			if(respCode != 200){
				Thread.sleep(30000);
			}
		}
		SAXParser saxParser = null;
		
		try {
			saxParser = SAXParserUtil.getSAXParser(false,false);
			projGUIDMapHandler = new ProjGUIDMapHandler();
			saxParser.parse(getGuidsResp.getStream(), projGUIDMapHandler);
			return projGUIDMapHandler.getGuidMaps();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * SAX handler that turns every GUIDMapEntry element into one map entry from its reqproGUID
	 * attribute to its rrcUrl attribute. A repeated GUID keeps the last URL.
	 */
	public class ProjGUIDMapHandler extends DefaultHandler{
		String url; 
		String GUID;
		Map<String,String> guidMaps = new HashMap<String,String>();
		public ProjGUIDMapHandler() {
		}
		
		public Map<String, String> getGuidMaps() {
			return guidMaps;
		}

		@Override 
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
				// Matching uses the qualified name, so an element written with a namespace prefix
				// would not match this comparison.
				if(name.equals("GUIDMapEntry")){
					guidMaps.put(attributes.getValue("reqproGUID"), attributes.getValue("rrcUrl"));
				}
				

		}
	}
	
	/**
	 * Per-project holder for the resolved type and attribute-definition URLs used during
	 * verification. The tag definition URL is the only one filled in later, by verifyReqType,
	 * rather than up front in verifyMigratedData.
	 */
	private class ProjectSysTypesForVerification extends DefaultHandler {
		String traceLinkTypeUrl;
		String decompositionLinkTypeUrl;
		String titleAttrDefUrl;
		String primaryTextAttrDefUrl;
		String reqproTagAttrDefUrl;
		public String getTraceLinkTypeUrl() {
			return traceLinkTypeUrl;
		}
		public void setTraceLinkTypeUrl(String traceLinkTypeUrl) {
			this.traceLinkTypeUrl = traceLinkTypeUrl;
		}
		public String getDecompositionLinkTypeUrl() {
			return decompositionLinkTypeUrl;
		}
		public void setDecompositionLinkTypeUrl(String decompositionLinkTypeUrl) {
			this.decompositionLinkTypeUrl = decompositionLinkTypeUrl;
		}
		public String getTitleAttrDefUrl() {
			return titleAttrDefUrl;
		}
		public void setTitleAttrDefUrl(String titleAttrDefUrl) {
			this.titleAttrDefUrl = titleAttrDefUrl;
		}
		public String getPrimaryTextAttrDefUrl() {
			return primaryTextAttrDefUrl;
		}
		public void setPrimaryTextAttrDefUrl(String primaryTextAttrDefUrl) {
			this.primaryTextAttrDefUrl = primaryTextAttrDefUrl;
		}
		public String getReqproTagAttrDefUrl() {
			return reqproTagAttrDefUrl;
		}
		public void setReqproTagAttrDefUrl(String reqproTagAttrDefUrl) {
			this.reqproTagAttrDefUrl = reqproTagAttrDefUrl;
		}
	
		
	}

	/**
	 * Parses the status document, returning null after printing the stack trace if parsing fails.
	 */
	private Document getMigrationStatus(InputStream is) {
		try { 
			return XMLUtil.parse(is, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
        }
	}
}
