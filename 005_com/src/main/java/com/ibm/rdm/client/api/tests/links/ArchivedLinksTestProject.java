/*
 * Drives one requirements project on a test server through the archived-links scenario: it creates
 * a secondary project, posts requirements, adds CLM-type links to them by a GET, edit and PUT
 * cycle, and counts, lists, deletes, baselines or restores those links. It also reads the Archived
 * Links service (status, list and deoptin paths) to check that deleted links were stored and later
 * brought back, polling every 250 ms until a time budget runs out. OslcResource carries a fetched
 * RDF model and its ETag from get to put. RequirementCreator posts new requirements,
 * ClmLinksHelper adds link statements to a model, and LinksInConfiguration pairs expected link
 * URIs with the configuration to search. Requests run in the project's default configuration
 * unless a configuration URI is passed, and failures surface as JUnit assertions.
 */
package com.ibm.rdm.client.api.tests.links;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.rdm.client.api.HTTP;
import com.ibm.rdm.client.api.IRequirementsRepository;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCWriter;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.DescribeQueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.derivedlinks.internal.DerivedLinksRestService;
import com.ibm.team.jfs.app.http.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Each instance owns one newly created project; the number given to the constructor only changes
 * the label used in log output, with 0 meaning no number is shown.
 */
@SuppressWarnings("nls")
public class ArchivedLinksTestProject {

	
	//=========================================================================================
	//===                                                                                   ===
	//===                                   C L A S S                                       ===
	//===                                                                                   ===
	//=========================================================================================	

	protected static final List<String> LIST_ClmLinkTypes = DerivedLinksRestService.restrictedOSLCLinkTypes;
	
	/**
	 * Three of these four properties are rdfs:member. Each name marks the role that predicate
	 * plays: in the status service's pointer-project list, in the storage resource list, or as a
	 * link member of one storage resource.
	 */
	protected static final Property PROPERTY_PointerProjectListMember =
			RDFS.member;
	
	protected static final Property PROPERTY_StorageResourcesListMember =
			RDFS.member;
	
	/**
	 * Points from a storage resource to the project whose links it holds;
	 * verifyAllLinksAreBackedUp skips storage resources whose value differs from this project's
	 * URL.
	 */
	protected static final Property PROPERTY_StorageResourceProject =
			RRMHistory.projectProperty;
	
	protected static final Property PROPERTY_StorageResourceMember =
			RDFS.member;
	
	/**
	 * Path segments that buildArchivedLinksUrl appends after the service name; only the deoptin
	 * call also adds the projectURI query parameter.
	 */
	private static final String SERVICEPATH_ArchivedLinks_Status = "status";  //$NON-NLS-1$
	
	private static final String SERVICEPATH_ArchivedLinks_List = "list";  //$NON-NLS-1$
	
	private static final String SERVICEPATH_ArchivedLinks_DeOptIn = "deoptin";  //$NON-NLS-1$
	
	/**
	 * Polling interval in milliseconds. Together with CHECK_SleepsInSecond it turns a wait in
	 * seconds into a sleep count; for example, 5 s gives 20 sleeps of 250 ms.
	 */
	private static final int CHECK_SleepTime = 250;
	
	private static final int CHECK_SleepsInSecond = 4;
	
	/**
	 * Used as the base URI when parsing RDF, as the content type of the empty deoptin PUT, and as
	 * the requirement's empty text.
	 */
	private static final String STRING_Empty = "";  //$NON-NLS-1$
	
	/**
	 * Charset name passed to URLEncoder.encode and String.getBytes.
	 */
	protected static final String CHARSET_UTF8 = CharSet.Utf8.getJavaNioCanonicalForm();
	
	
	//=========================================================================================
	//===                                                                                   ===
	//===                              I N S T A N C E   R E F E R E N C E S                ===
	//===                                                                                   ===
	//=========================================================================================

	private final ServerTestCase testCase;
	
	/**
	 * Secondary project made by the constructor; all URLs, queries and deletions are scoped to it
	 * and its repository.
	 */
	private final Project project;
	
	/**
	 * Default configuration of the project, fetched once; it is the configuration context of every
	 * request unless a method takes another one.
	 */
	private final String sConfigurationUri;
	
	private final ClmLinksHelper clmLinksHelper;
	
	private final RequirementCreator requirementCreator;
	
	/**
	 * Label appended to log blocks: either the quoted project name, or "#n, " followed by the
	 * quoted name.
	 */
	private final String sProjectName4Log;
	
	
	//=========================================================================================
	//===                                                                                   ===
	//===                              C R E A T I O N                                      ===
	//===                                                                                   ===
	//=========================================================================================

	protected ArchivedLinksTestProject(ServerTestCase testCase, int nProjectNo) throws Exception {
		this.testCase = testCase;
		// Each instance creates a new project on the server, so any exception from the server
		// aborts construction.
		this.project = this.testCase.createSecondaryProject();
		this.sConfigurationUri = ServerSetupTestCase.getDefaultConfiguration(
				this.project.getRepository(), this.project.getUrl());
		this.clmLinksHelper = new ClmLinksHelper(LIST_ClmLinkTypes);
		// Must come after the configuration lookup, because the creator resolves the project's
		// type system and requirement type URLs in that configuration.
		this.requirementCreator = new RequirementCreator(this.project, this.sConfigurationUri);
		//
		if (nProjectNo == 0) {
			// Single project in our test
			this.sProjectName4Log = new StringBuilder().
					append("\"").  //$NON-NLS-1$
					append(this.project.getName()).
					append("\"").  //$NON-NLS-1$
					toString();
		} else {
			// #1, #2 project
			this.sProjectName4Log = new StringBuilder().
					append("#"). //$NON-NLS-1$
					append(Integer.toString(nProjectNo)).
					append(", "). //$NON-NLS-1$
					append("\"").  //$NON-NLS-1$
					append(this.project.getName()).
					append("\"").  //$NON-NLS-1$
					toString();
		}
		// The plain name and the URL are logged once here, so later log lines can show only the
		// short label.
		logDetails(1, "New project created: %s, <%s>",  //$NON-NLS-1$
				this.sProjectName4Log, this.project.getUrl());
	}

	
	/**
	 * Single-project form; it passes 0 so the log label holds only the quoted name.
	 */
	protected ArchivedLinksTestProject(ServerTestCase testCase) throws Exception {
		this(testCase, 0);
	}
	

	//=========================================================================================
	//===                                                                                   ===
	//===                              U T I L I T Y                                        ===
	//===                                                                                   ===
	//=========================================================================================

	protected List<String> createRequirements(int nAmount) throws Exception {
		logDetails(1, "- Creating %d requirements", nAmount); //$NON-NLS-1$
		// Returns URIs in creation order. The loop index is passed so each name and progress
		// marker differs; an amount of 0 gives an empty list, and a negative amount makes the
		// ArrayList constructor throw.
		ArrayList<String> liUris = new ArrayList<String>(nAmount);
		for (int nCount = 0; nCount < nAmount; nCount++) {
			String sUri = this.requirementCreator.create(nCount);
			liUris.add(sUri);
		}
		return liUris;
	}
	
	/**
	 * Each requirement is fetched fresh so its ETag is current, gets its links added to the local
	 * model, and is then PUT back with If-Match. Every requirement gets nLinksPerRequirement
	 * links, spread round-robin over the link types.
	 */
	protected void createLinksInRequirements(List<String> liRequirementUris, int nLinksPerRequirement) throws Exception {
		for (String sRequirementUrl : liRequirementUris) {
			// - Retrieve Requirement
			OslcResource oslcRequirement = OslcResource.get(this.project.getRepository(), sRequirementUrl);
			// - Add links to requirement
			this.clmLinksHelper.addLinks(nLinksPerRequirement, oslcRequirement);
			// - Update requirement
			oslcRequirement.put();
		}
	}

	/**
	 * Unlike createLinksInRequirements, the number of links varies per requirement. The helper's
	 * mask advances once per requirement, so with three link types the requirements get the
	 * subsets for masks 1, 2, 3 up to 7 and then wrap back to 1. Returns the total added; for
	 * example, masks 1, 2 and 3 add 1 + 1 + 2 = 4.
	 */
	protected int createRandomLinksInRequirements(List<String> liRequirementUris) throws Exception {
		int nLinksAdded = 0;
		for (String sRequirementUrl : liRequirementUris) {
			// - Retrieve Requirement
			OslcResource oslcRequirement = OslcResource.get(this.project.getRepository(), sRequirementUrl);
			// - Add links to requirement
			nLinksAdded += this.clmLinksHelper.addRandomLinks(oslcRequirement);
			// - Update requirement
			oslcRequirement.put();
		}
		return nLinksAdded;
	}
	
	/**
	 * Counts distinct CLM-type links in the repository's links container with a SPARQL COUNT query
	 * sent in the default configuration; the binding name read back must equal the alias built
	 * into the query.
	 */
	protected int countLinks() throws Exception {
		String sFieldName_Count = "count"; //$NON-NLS-1$
		String sSparqlQuery = buildLinkCountSparqlQuery(sFieldName_Count);
		String sSparqlQueryUrl = buildSparqlQueryUrl(sSparqlQuery);
		RestResponse response = ServerTestCase.getResourceResponse(sSparqlQueryUrl, this.sConfigurationUri);
		InputStream iStream = response.getStream();
		QueryResultsParser queryResParser = new QueryResultsParser(iStream);
		QueryResults queryResults = queryResParser.getQueryResults();
		List<Result> liQueryResults = queryResults.getResults();
		iStream.close();
		// An aggregate query without grouping yields a single row, so only the first row is read,
		// and an empty or missing result fails the test.
		Assert.assertFalse(liQueryResults == null || liQueryResults.isEmpty());
		Result result = liQueryResults.get(0);
		// The literal content is read as a decimal integer; a non-numeric value throws
		// NumberFormatException.
		int nCount = Integer.parseInt(result.getBindingByName(sFieldName_Count).getLiteral().getContent());
		return nCount;
	}

	protected List<String> retrieveLinks(List<String> liRequirementUris) throws Exception {
		// Uses the project's default configuration.
		return retrieveLinks(liRequirementUris, sConfigurationUri);
	}
	
	/**
	 * Queries the links service once per requirement, with that requirement as source, and
	 * collects the URI of each described link. Results from all requirements are appended in order
	 * without removing duplicates, so a link returned for two sources appears twice.
	 */
	protected List<String> retrieveLinks(List<String> liRequirementUris,
			String configurationUri) throws Exception {
		ArrayList<String> liLinkUris = new ArrayList<String>();
		for (String sRequirementUrl : liRequirementUris) {
			logDetails(1, "- Getting links from resource <%s>", sRequirementUrl); //$NON-NLS-1$
			String sLinksQueryUrl = buildLinksQueryUrl(sRequirementUrl);
			RestResponse response = ServerTestCase.getResourceResponse(sLinksQueryUrl, configurationUri);
			InputStream iStream = response.getStream();
			DescribeQueryResultsParser  descResParser = new DescribeQueryResultsParser(iStream);
			List<DescribeResult> liResults = descResParser.parse();
			for (DescribeResult describeResult : liResults) {
				String sLinkUri = describeResult.getAboutResourceURL();
				liLinkUris.add(sLinkUri);
				logDetails(2, "Link <%s>", sLinkUri);  //$NON-NLS-1$
				// Subject, predicate and object are read only for detailed logging and are not
				// part of the returned list.
				if (ArchivedLinksTest.LOG_includeAllDetails) {
					String sSubject = describeResult.getFirstDescribeEntry(RDF.subject.getLocalName()).getValue();
					String sPredicate = describeResult.getFirstDescribeEntry(RDF.predicate.getLocalName()).getValue();
					String sObject = describeResult.getFirstDescribeEntry(RDF.object.getLocalName()).getValue();
					logDetails(4, "{ <%s> <%s> <%s> . }", sSubject, sPredicate, sObject);  //$NON-NLS-1$
				}
			}
			// The stream is closed only after parsing; an exception while parsing leaves it open
			// and ends the whole loop.
			iStream.close();
		}
		return liLinkUris;
	}
	
	/**
	 * Deletes each link in the default configuration, one request per URI; an exception from
	 * deleteResource ends the loop and leaves the remaining links in place.
	 */
	protected void deleteLinks(List<String> liLinkUris) throws Exception {
		logDetails(1, "- Deleting links"); //$NON-NLS-1$
		for (String sUri : liLinkUris) {
			logDetails(2, "<%s>", sUri); //$NON-NLS-1$
			this.testCase.deleteResource(sUri, this.project.getRepository(), this.project.getUrl(),
					this.sConfigurationUri);
		}
	}
	
	/**
	 * Same loop as deleteLinks, but for requirement resources.
	 */
	protected void deleteRequirements(List<String> liRequirementUris) throws Exception {
		logDetails(1, "- Deleting resources"); //$NON-NLS-1$
		for (String sUri : liRequirementUris) {
			logDetails(2, "<%s>", sUri);  //$NON-NLS-1$
			this.testCase.deleteResource(sUri, this.project.getRepository(), this.project.getUrl(),
					this.sConfigurationUri);
		}
	}
	
	/**
	 * Creates a child configuration of the default one named "<project name>.Baseline-<n>", for
	 * example "P.Baseline-2" for n = 2, and asserts that a non-empty URI came back.
	 */
	protected String createBaseline(int nBaselineNum) throws Exception {
		String sFullTitle = new StringBuilder().
				append(this.project.getName()).
				append(".Baseline-"). //$NON-NLS-1$
				append(Integer.toString(nBaselineNum)).
				toString();
		logDetails(1, "- Creating baseline \"%s\"", sFullTitle);  //$NON-NLS-1$
		String sBaselineUri = ServerSetupTestCase.createChildConfiguration(
				this.project.getRepository(),	this.sConfigurationUri, sFullTitle, true);
		Assert.assertFalse(sBaselineUri == null || sBaselineUri.isEmpty());
		logDetails(2, "Baseline created <%s>", sBaselineUri); //$NON-NLS-1$
		return sBaselineUri;
	}
	
	/**
	 * Turns on configuration management for the project; the default configuration URI held by
	 * this object was fetched earlier and is not re-read here.
	 */
	protected void enableCm() throws Exception {
		logDetails(1, "- Enabling CM for project \"<%s>\"", this.project.getName()); //$NON-NLS-1$
		ServerSetupTestCase.enableConfigurations(this.project.getRepository(), this.project.getUrl());
	}
	
	/**
	 * Lists every resource in the Archived Links storage, with no project filter;
	 * calculateMembersDeltaAgainst compares two such snapshots.
	 */
	protected Model getBackupResourceList() throws Exception {
		String sServiceUrl = buildArchivedLinksUrl(SERVICEPATH_ArchivedLinks_List, false);
		logDetails(1, "- Getting the list of resources in the Archived Links storage at <%s>", //$NON-NLS-1$
				sServiceUrl);
		return getResourceModel(sServiceUrl);
	}
	
	/**
	 * Takes a snapshot made by getBackupResourceList before an action, fetches a fresh listing,
	 * and returns the storage resources present now but absent from the snapshot, in the order of
	 * the new listing. For example, before {A, B} and after {A, B, C} gives [C]; resources that
	 * disappeared are not reported.
	 */
	protected List<String> calculateMembersDeltaAgainst(Model modelBefore) throws Exception {
		// Capture resource URLs which have been before
		HashSet<String> setResourceUrls_Before = new HashSet<String>();
		StmtIterator iteratorResources = modelBefore.listStatements(null, PROPERTY_StorageResourcesListMember, (RDFNode)null);
		while (iteratorResources.hasNext()) {
			// Statement.getResource expects each member object to be a resource and throws if it
			// is a literal.
			setResourceUrls_Before.add(iteratorResources.next().getResource().getURI());
		}
		// Collect resource Urls which are not in our "before snapshot
		ArrayList<String> liNewResourceUris = new ArrayList<String>();
		Model modelAfter = getBackupResourceList();
		StmtIterator iteratorResources1 = modelAfter.listStatements(null, PROPERTY_StorageResourcesListMember, (RDFNode)null);
		this.logDetails(1, "- Matching previous and current lists of resources in the Archived Links storage");
		while (iteratorResources1.hasNext()) {
			String sUri = iteratorResources1.next().getResource().getURI();
			if (!setResourceUrls_Before.contains(sUri)) {
				liNewResourceUris.add(sUri);
			}
		}
		// The new resources are logged only in detailed mode; the returned list is the same either
		// way.
		if (ArchivedLinksTest.LOG_includeAllDetails) {
			if (!liNewResourceUris.isEmpty()) {
				logDetails(2, "New storage resources:");  //$NON-NLS-1$
				for (String sUri : liNewResourceUris) {
					logDetails(3, "<%s>", sUri);  //$NON-NLS-1$
				}
			} else {
				logDetails(2, "No new storage resources");  //$NON-NLS-1$
			}
		}
		return liNewResourceUris;
	}
	
	/**
	 * Asks the deoptin service to bring this project's archived links back. It sends a PUT with an
	 * empty body, empty content type and no extra headers, and any status other than 200 fails the
	 * test.
	 */
	protected void restoreLinksFromStorage() throws Exception {
		String sServiceUrl = buildArchivedLinksUrl(SERVICEPATH_ArchivedLinks_DeOptIn, true);
		logDetails(1, "- Restoring links in project");  //$NON-NLS-1$
		RRCRestClient client = new RRCRestClient(false);
		InputStream iStream = new ByteArrayInputStream(new byte[0]);
		RestResponse response = client.performPut(this.project.getRepository(), sServiceUrl, iStream, STRING_Empty, null);
		Assert.assertEquals(200, response.getResponseCode());
	}
	
	/**
	 * Polls the status service until its model has no pointer-project members, and returns the
	 * elapsed milliseconds. When the wait is 0 or less, it makes a single check and returns 0.
	 */
	protected long verifyEmptyRemovalStatus(int nWaitTime_Seconds) throws Exception {
		String sServiceUrl = buildArchivedLinksUrl(SERVICEPATH_ArchivedLinks_Status, false);
		long nTimeStart = System.currentTimeMillis();
		logDetails(1, "- Verifying the Archived Links storage status at <%s>", //$NON-NLS-1$
				sServiceUrl);
		// Check removal status periodically until success
		int nAllowedSleeps = nWaitTime_Seconds * CHECK_SleepsInSecond;
		while (true) {
			Model model = getResourceModel(sServiceUrl);
			ResIterator iterator = model.listResourcesWithProperty(PROPERTY_PointerProjectListMember);
			// A wait of zero or less turns the method into one assertion that no pointer-project
			// member is listed.
			if (nWaitTime_Seconds <= 0) {
				// Unconditional check, which fails (blocks on "assert") if the status has not arrived.
				Assert.assertFalse("Unexpected CLM backlink removal activity detected",  //$NON-NLS-1$
						iterator.hasNext());
				// No exceptions until now => no errors.
				// Wait time is not used.
				return 0;
			} else if (!iterator.hasNext()) {
				// Status has arrived - stop waiting
				long nTimeTotal = System.currentTimeMillis() - nTimeStart;
				return nTimeTotal;
			} else {
				// Status has not arrived, but waiting time is allowed - continue waiting
				Assert.assertTrue("CLM backlink removal takes more time than expected", nAllowedSleeps-- > 0);  //$NON-NLS-1$
				Thread.sleep(CHECK_SleepTime);
			}
		}
	}
	
	/**
	 * Checks that every expected link URI is a member of a storage resource owned by this project;
	 * storage resources of other projects are skipped. Each member found is removed from
	 * liLinkUris, so the caller's list shrinks as links match. A member that is not in the list,
	 * or was already removed by an earlier match, fails the test at once.
	 */
	protected void verifyAllLinksAreBackedUp(List<String> liStorageResourceUris, List<String> liLinkUris) throws Exception {
		for (String sStorageResourceUri : liStorageResourceUris) {
			// Retrieve storage resource
			logDetails(1, "- Processing storage resource at <%s>", sStorageResourceUri);  //$NON-NLS-1$
			Model modelResource = getResourceModel(sStorageResourceUri);
			Resource resourceMain = modelResource.getResource(sStorageResourceUri);
			// Select only resources of target Project pointer lists
			String sResourceProjectUri = resourceMain.getRequiredProperty(PROPERTY_StorageResourceProject).getResource().getURI();
			if (this.project.getUrl().equals(sResourceProjectUri)) {
				if (ArchivedLinksTest.LOG_includeAllDetails) {
					logDetails(2, "Belongs to the current project <%s>", sResourceProjectUri);  //$NON-NLS-1$
				}
				// Process links from this pointer list resource
				StmtIterator iteratorLinks = resourceMain.listProperties(PROPERTY_StorageResourceMember);
				while (iteratorLinks.hasNext()) {
					String sLinkUri = iteratorLinks.next().getResource().getURI();
					if (ArchivedLinksTest.LOG_includeAllDetails) {
						logDetails(2, "Contains link <%s>", sLinkUri);  //$NON-NLS-1$
					}
					// Amongst possible PUTs of CLM data can be duplicated links. Use not equality but
					// remove from the "not found" list.
					Assert.assertTrue ("The storage resource contains an unexpected link",  //$NON-NLS-1$
							liLinkUris.remove(sLinkUri));
				}
			} else {
				if (ArchivedLinksTest.LOG_includeAllDetails) {
					logDetails(2, "Belongs to a different project <%s>", sResourceProjectUri);  //$NON-NLS-1$
				}
			}
		}
		// Report links which are not found, if any
		if (!liLinkUris.isEmpty()) {
			logDetails(1, "- Links, missing in the storage");  //$NON-NLS-1$
			for (String sUrl : liLinkUris) {
				logDetails(2, "<%s>", sUrl);  //$NON-NLS-1$
			}
		}
		// This check will stop test if some of the expected links were not found in the storage
		Assert.assertTrue ("Not all link are parts of the storage",  //$NON-NLS-1$
				liLinkUris.isEmpty());
		
	}
	
	/**
	 * Polls each configuration's link query until every expected link is found. Found URIs are
	 * removed from the lists held by the LinksInConfiguration objects, so those lists are
	 * consumed. A configuration whose list is already empty is not queried again. With a wait of 2
	 * seconds there are 8 sleeps of 250 ms; after the last one, the remaining links are logged per
	 * configuration and the test fails.
	 */
	protected void verifyAllLinksAreRestored(List<LinksInConfiguration> liLinkInConfigUrls, int nWaitTime_Seconds) throws Exception {
		this.logDetails(1, "- Verifying all Links are restored"); //$NON-NLS-1$
		int nAllowedSleeps = nWaitTime_Seconds * CHECK_SleepsInSecond;
		while (true) {
			boolean bThereAreLinksToCheck = false;
			for (LinksInConfiguration linksInConfig : liLinkInConfigUrls) {
				List<String> liLinkUris = linksInConfig.getLinkUris();
				if (!liLinkUris.isEmpty()) {
					String sConfigurationUriToQuery = linksInConfig.getConfigurationUri();
					// A null configuration URI stands for the project's default configuration.
					if (sConfigurationUriToQuery == null) {
						sConfigurationUriToQuery = this.sConfigurationUri;
					}
					if (ArchivedLinksTest.LOG_includeAllDetails) {
						this.logDetails(2, "Checking configuration: <%s>", sConfigurationUriToQuery); //$NON-NLS-1$
					}
					// Null means the query returned no rows, which is treated as no link found yet
					// in that configuration.
					List<String> liLinkUri_Existing = retrieveAllLinks(sConfigurationUriToQuery);
					if (liLinkUri_Existing != null) {
						for (String sUri : liLinkUri_Existing) {
							if (liLinkUris.remove(sUri)) {
								this.logDetails(2, "Found link: <%s> in <%s>", sUri, sConfigurationUriToQuery); //$NON-NLS-1$
							}
						}
					}
					// Only configurations that still have missing links after this round keep the
					// loop going.
					bThereAreLinksToCheck = bThereAreLinksToCheck || !liLinkUris.isEmpty();
				}
			}
			// False when every list is empty, including when all lists were empty from the start,
			// in which case the method returns after one pass with no query.
			if (bThereAreLinksToCheck) {
				// - Wait and check again
				if (nAllowedSleeps-- > 0) {
					Thread.sleep(CHECK_SleepTime);
					continue;
				} else {
					// Break the loop if links have not arrived and we have nowhere to wait for them
					break;
				}
			}
			// There are no more missing links in any configuration...
			// - Success
			return;
		}
		// Report links which are not found
		this.logDetails(1, "- Missing links:"); //$NON-NLS-1$
		for (LinksInConfiguration linksInConfig : liLinkInConfigUrls) {
			List<String> liLinkUris = linksInConfig.getLinkUris();
			if (!liLinkUris.isEmpty()) {
				logDetails(2, "Configuration: <%s>", linksInConfig.getConfigurationUri()); //$NON-NLS-1$
				for (String sUri : liLinkUris) {
					logDetails(3, "Link: <%s>", sUri);  //$NON-NLS-1$
				}
			}
		}
		// - Fail test as some links are missing
		Assert.fail("There are unrestored links");  //$NON-NLS-1$
	}

	/**
	 * Fetches a URL in the default configuration, requires status 200 and parses the body as RDF;
	 * used for the status, list and storage-resource reads.
	 */
	private Model getResourceModel(String sUrl) throws Exception {
		RestResponse response = ServerTestCase.getResourceResponse(sUrl, this.sConfigurationUri);
		Assert.assertEquals(200, response.getResponseCode());
		Model model = OslcResource.readModel(response);
		return model;
	}

	/**
	 * Runs the link SPARQL query in the given configuration and returns each row's linkUri
	 * binding. It returns null rather than an empty list when there are no rows.
	 */
	private List<String> retrieveAllLinks(String sConfigurationUriToQuery) throws Exception {
		String sFieldName_linkUri = "linkUri"; //$NON-NLS-1$
		String sSparqlQuery = buildLinkSparqlQuery(sFieldName_linkUri);
		String sSparqlQueryUrl = buildSparqlQueryUrl(sSparqlQuery);
		RestResponse response = ServerTestCase.getResourceResponse(sSparqlQueryUrl, sConfigurationUriToQuery);
		InputStream iStream = response.getStream();
		QueryResultsParser queryResParser = new QueryResultsParser(iStream);
		QueryResults queryResults = queryResParser.getQueryResults();
		List<Result> liQueryResults = queryResults.getResults();
		iStream.close();
		Assert.assertFalse(
			liQueryResults == null);
		ArrayList<String> liLinkUris = null;
		for (Result result : liQueryResults) {
			if (liLinkUris == null) {
				liLinkUris = new ArrayList<String>();
			}
			// getUri assumes the binding holds a URI node, as the query selects link resources.
			liLinkUris.add(result.getBindingByName(sFieldName_linkUri).getUri());
		}
		return liLinkUris;
	}
	
	/**
	 * Builds a SPARQL query that counts distinct links whose predicate is declared owl:sameAs one
	 * of the CLM link types, that are typed with the RRS30 link class, and that are part of the
	 * repository's links container. The VALUES block lists every entry of LIST_ClmLinkTypes; with
	 * an empty list it matches nothing and the count is 0.
	 */
	private String buildLinkCountSparqlQuery(String sFieldName) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("PREFIX rdf: <").append(XmlNamespaces.Rdf.getURL()).append("> \n"); //$NON-NLS-1$ //$NON-NLS-2$
		strBuilder.append("PREFIX rm: <").append(XmlNamespaces.RRS30.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("PREFIX dcterms: <").append(XmlNamespaces.DcTerms.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("PREFIX owl: <").append(XmlNamespaces.OWL.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		
		strBuilder.append("SELECT ( COUNT(DISTINCT ?linkUri) as ?").append(sFieldName).append(" )\n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("WHERE { \n");  //$NON-NLS-1$
		strBuilder.append("?linkUri rdf:predicate ?linkType .\n");  //$NON-NLS-1$
		strBuilder.append("?linkType owl:sameAs ?wellKnownLinkType .\n");  //$NON-NLS-1$
		strBuilder.append("VALUES ?wellKnownLinkType {");  //$NON-NLS-1$
		for (String sLinkType : LIST_ClmLinkTypes) {
			strBuilder.append(" <").append(sLinkType).append(">");  //$NON-NLS-1$  //$NON-NLS-2$
		}
		strBuilder.append(" }\n");  //$NON-NLS-1$
		strBuilder.append("?linkUri rdf:type rm:").append(RRS30.linkClass.getLocalName()).append(" .\n");  //$NON-NLS-1$  //$NON-NLS-2$
		strBuilder.append("?linkUri dcterms:isPartOf <");  //$NON-NLS-1$
		strBuilder.append(this.project.getRepository().getLinksUrl());
		strBuilder.append("> .\n");  //$NON-NLS-1$
		strBuilder.append("}");  //$NON-NLS-1$
		return strBuilder.toString();
	}


	/**
	 * Same pattern as buildLinkCountSparqlQuery, but it selects each link URI under the given
	 * variable name instead of counting, so the caller must read the binding by that same name.
	 */
	private String buildLinkSparqlQuery(String sFieldName) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("PREFIX rdf: <").append(XmlNamespaces.Rdf.getURL()).append("> \n"); //$NON-NLS-1$ //$NON-NLS-2$
		strBuilder.append("PREFIX rm: <").append(XmlNamespaces.RRS30.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("PREFIX dcterms: <").append(XmlNamespaces.DcTerms.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("PREFIX owl: <").append(XmlNamespaces.OWL.getURL()).append("> \n");  //$NON-NLS-2$  //$NON-NLS-3$
		
		strBuilder.append("SELECT ?").append(sFieldName).append("\n");  //$NON-NLS-2$  //$NON-NLS-3$
		strBuilder.append("WHERE { \n");  //$NON-NLS-1$
		strBuilder.append("?").append(sFieldName);  //$NON-NLS-1$
		strBuilder.append(" rdf:predicate ?linkType .\n");  //$NON-NLS-1$
		strBuilder.append("?linkType owl:sameAs ?wellKnownLinkType .\n");  //$NON-NLS-1$
		strBuilder.append("VALUES ?wellKnownLinkType {");  //$NON-NLS-1$
		for (String sLinkType : LIST_ClmLinkTypes) {
			strBuilder.append(" <").append(sLinkType).append(">");  //$NON-NLS-1$  //$NON-NLS-2$
		}
		strBuilder.append(" }\n");  //$NON-NLS-1$
		strBuilder.append("?").append(sFieldName);  //$NON-NLS-1$
		strBuilder.append(" rdf:type rm:").append(RRS30.linkClass.getLocalName()).append(" .\n");  //$NON-NLS-1$  //$NON-NLS-2$
		strBuilder.append("?").append(sFieldName);  //$NON-NLS-1$
		strBuilder.append(" dcterms:isPartOf <");  //$NON-NLS-1$
		strBuilder.append(this.project.getRepository().getLinksUrl());
		strBuilder.append("> .\n");  //$NON-NLS-1$
		strBuilder.append("}");  //$NON-NLS-1$
		return strBuilder.toString();
	}


	/**
	 * Example: path "deoptin" with the flag set gives <rm URL>/<ArchivedLinks service
	 * name>/deoptin?projectURI=<form-encoded project URL>.
	 */
	private String buildArchivedLinksUrl(String sPath, boolean bIncludeProjectUri) throws Exception {
		StringBuilder strBuilder = new StringBuilder(this.project.getRepository().getRmUrl());
		strBuilder.append("/");  //$NON-NLS-1$
		strBuilder.append(RRCConstants.Service.ArchivedLinks.getName());
		strBuilder.append("/");  //$NON-NLS-1$
		strBuilder.append(sPath);
		if (bIncludeProjectUri) {
			strBuilder.append("?projectURI=");  //$NON-NLS-1$
			strBuilder.append(URLEncoder.encode(this.project.getUrl(), CHARSET_UTF8));
		}
		return strBuilder.toString();
	}

	private String buildLinksQueryUrl(String sRequirementUrl) throws Exception {
		// Sample url:
		// https://localhost:9444/rm/links?source=https%3A%2F%2Flocalhost%3A9444%2Frm%2Fprojects%2F2980f010-59ee-45b7-8f33-16c594ca2228%2Frequirements%2F_263WQFJfEee0aJrnQMrTMw
		StringBuilder strBuilder = new StringBuilder(this.project.getRepository().getLinksUrl());
		strBuilder.append("?");  //$NON-NLS-1$
		strBuilder.append("source");  //$NON-NLS-1$
		strBuilder.append("=");  //$NON-NLS-1$
		// The requirement URL is form-encoded, so its ':' and '/' characters stay inside the
		// single source value.
		strBuilder.append(URLEncoder.encode(sRequirementUrl, CHARSET_UTF8));
		return strBuilder.toString();
	}
	
	/**
	 * Both the query text and the project URL are form-encoded, so spaces become '+' and newlines
	 * become %0A; the project URL is sent as the context parameter.
	 */
	private String buildSparqlQueryUrl(String sSparqlQuery) throws Exception {
		// based on https://localhost:9444/rm/query?query=SPARQL&context=project_url
		StringBuffer strBuilder = new StringBuffer();
		strBuilder.append(this.project.getRepository().getSparqlQueryUrl());
		strBuilder.append("?query="); //$NON-NLS-1$
		strBuilder.append(URLEncoder.encode(sSparqlQuery, CHARSET_UTF8));
		strBuilder.append("&context="); //$NON-NLS-1$
		strBuilder.append(URLEncoder.encode(this.project.getUrl(), CHARSET_UTF8));
		return strBuilder.toString();
	}

	/**
	 * Writes a block to standard error with an ISO-8601 timestamp, the test class and test name,
	 * the message and the project label. The message goes through String.format only when
	 * arguments are given, so a message without arguments is printed as is, even if it contains
	 * '%'.
	 */
	protected void log(String sMessage, Object... arroArgs) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("\n"); //$NON-NLS-1$
		strBuilder.append(DateUtil.formatTimeISO8601(new Date()));
		strBuilder.append(" ["); //$NON-NLS-1$
		strBuilder.append(this.testCase.getClass().getSimpleName());
		strBuilder.append("."); //$NON-NLS-1$
		strBuilder.append(this.testCase.getName());
		strBuilder.append("] ................\n*\t"); //$NON-NLS-1$
		if (arroArgs != null && arroArgs.length > 0) {
			strBuilder.append(String.format(sMessage, arroArgs));
		} else {
			strBuilder.append(sMessage);
		}
		strBuilder.append("\n\t\t\t(Project: "); //$NON-NLS-1$
		strBuilder.append(this.sProjectName4Log);
		strBuilder.append(")"); //$NON-NLS-1$
		strBuilder.append("\n"); //$NON-NLS-1$
		System.err.println(strBuilder.toString());		
	}
	
	/**
	 * Static, and also called from the nested static helper classes. It prints the message
	 * indented by nIndent tabs, with the same rule as log: the message is formatted only when
	 * arguments are given.
	 */
	protected static void logDetails(int nIndent, String sMessage, Object... arroArgs) {
		StringBuilder strBuilder = new StringBuilder();
		for (int nIndentCount = 0; nIndentCount < nIndent; nIndentCount++) {
			strBuilder.append("\t"); //$NON-NLS-1$
		}
		if (arroArgs != null && arroArgs.length > 0) {
			strBuilder.append(String.format(sMessage, arroArgs));
		} else {
			strBuilder.append(sMessage);
		}
		System.err.println(strBuilder.toString());		
	}
	
	
	//=========================================================================================
	//===                                                                                   ===
	//===                                  C L A S S   O S L C   R E S O U R C E            ===
	//===                                                                                   ===
	//=========================================================================================
	
	private static final class OslcResource {
		
		private static final String HTTPCONTENT_RdfXml = HttpContentTypes.RdfXml.getMimeType();
		
		private static final String HEADERVALUE_OslcCoreVersion_20 = "2.0"; //$NON-NLS-1$
		
		
		/**
		 * Holds one resource as fetched by get: its repository, URI, parsed model and ETag. The
		 * model is edited in place and written back by put.
		 */
		private final IRequirementsRepository repository;
		
		private final String sUri;
		
		private final Model model;
		
	    /**
	     * ETag from the GET response; put sends it as If-Match so the update targets the fetched
	     * version.
	     */
	    private final String sETag;
		
		
		/**
		 * Parses the response body into a model prepared by OSLCModel, using an empty base URI and
		 * Jena's default RDF/XML syntax, then closes the stream. getResourceModel also uses it.
		 */
		protected static Model readModel(RestResponse response) throws Exception {
			InputStream iStream = response.getStream();
			Model model = OSLCModel.initialiseRRMModel();
			model.read(iStream, STRING_Empty);
			iStream.close();
			return model;
		}
		
		/**
		 * Sends a GET with the OSLC 2.0 header and an RDF/XML Accept header, asserts status 200
		 * and an RDF/XML Content-Type, then parses the body and keeps the response ETag.
		 */
		protected static OslcResource get(IRequirementsRepository repositoryOfResource, String sUri) throws Exception {
			Map<String, String> mapHeaders = buildOslcRequestHeaders(HTTP.Method.GET, null);
			RRCRestClient client = new RRCRestClient(false);
			RestResponse response = client.performGet(repositoryOfResource, sUri, mapHeaders);
			int responseCode = response.getResponseCode();
			Assert.assertEquals(200, responseCode);
			if (responseCode == 200) {
				Map<String, String> mapHeaders1 = response.getResponseHeaders();
				String sContentType = mapHeaders1.get("Content-Type"); //$NON-NLS-1$
				Assert.assertNotNull(sContentType);
				// startsWith lets a Content-Type with parameters, such as a charset suffix, still
				// pass.
				Assert.assertTrue(sContentType.startsWith(HTTPCONTENT_RdfXml));
			}
			Model model = readModel(response);
			return new OslcResource(repositoryOfResource, sUri, model,
					response.getETag());
		}
		
		
		private OslcResource(IRequirementsRepository repositoryOfResource, String sUri,
				Model model, String sETag) {
			this.repository = repositoryOfResource;
			this.sUri = sUri;
			this.model = model;
			this.sETag = sETag;
		}

		public String getUri() {
			return this.sUri;
		}
		
		protected Model getModel() {
			return this.model;
		}
		
		/**
		 * Serializes the whole model as RDF/XML in UTF-8 and PUTs it to the same URI with
		 * Content-Type and, when an ETag was kept, If-Match. Any status other than 200 fails the
		 * test.
		 */
		@SuppressWarnings("boxing")
		protected RestResponse put() throws Exception {
			// - Transform model into a string
			OSLCWriter modelRdfWriter = new OSLCWriter(this.model);
			modelRdfWriter.setOutputFormat("RDF/XML"); //$NON-NLS-1$
			String sModelRdf = modelRdfWriter.writeModel();
			// - Put model back into the repository
			InputStream iStream = new ByteArrayInputStream(sModelRdf.getBytes(CHARSET_UTF8));
			RRCRestClient client = new RRCRestClient(false);
			Map<String, String> mapHeaders = buildOslcRequestHeaders(HTTP.Method.PUT, this.sETag);
			RestResponse response = client.performPut(this.repository, this.sUri, iStream,
					HTTPCONTENT_RdfXml, mapHeaders);
			Assert.assertEquals(200, response.getResponseCode());
			return response;
		}


		/**
		 * Every method gets the OSLC version header. GET also gets Accept, while PUT and POST get
		 * Content-Type, and If-Match is added only when an ETag is given; any other method gets
		 * just the version header and the optional If-Match.
		 */
		private static Map<String, String> buildOslcRequestHeaders(HTTP.Method method, String sETag) {
			Map<String, String> mapHeaders = new HashMap<String, String>();
			mapHeaders.put("OSLC-Core-Version", HEADERVALUE_OslcCoreVersion_20); //$NON-NLS-1$
			if (HTTP.Method.GET.equals(method)) {
				mapHeaders.put("Accept", HTTPCONTENT_RdfXml); //$NON-NLS-1$
			} else if (HTTP.Method.PUT.equals(method) || HTTP.Method.POST.equals(method)) {
				mapHeaders.put("Content-Type", HTTPCONTENT_RdfXml); //$NON-NLS-1$
			}
			if (sETag != null) {
				mapHeaders.put("If-Match", sETag); //$NON-NLS-1$
			}
			return mapHeaders;
		}
	}
	
	
	//=========================================================================================
	//===                                                                                   ===
	//===                                  C L A S S   R E Q U I R E M E N T   C R E A T O R  ===
	//===                                                                                   ===
	//=========================================================================================
	
	private static final class RequirementCreator {
		
		/**
		 * Requirement names look like ArchivedLinks_TEST_<current millis>_<index>.
		 */
		private static final String PREFIX_ResourceName = "ArchivedLinks_TEST_"; //$NON-NLS-1$
		
		private final Project project;
		
		private final String sConfigurationUri;
		
		private final RequirementServiceTest requirementService;
		
		private final TestProjectTypeSystem typeSystem;
		
		private final String sUrl_ArtifactFormat;
		
		private final String sUrl_RequirementType;
		
		
		/**
		 * Resolves the type system, the artifact format URL and the requirement type URL once in
		 * the project's configuration, so each create call reuses them.
		 */
		protected RequirementCreator(Project project, String sConfigurationUri) throws Exception {
			this.project = project;
			this.sConfigurationUri = sConfigurationUri;
			this.requirementService = new RequirementServiceTest();
			this.typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(
					this.project.getRepository(), this.project.getUrl(), this.sConfigurationUri);
			this.sUrl_ArtifactFormat = RequirementServiceTest.getPredefinedFormatRequirementTypeUrl(
					this.project.getRepository(), this.project.getUrl(), this.sConfigurationUri);
			this.sUrl_RequirementType = RequirementServiceTest.getPredefinedRequirementTypeUrl(
					this.project.getUrl(), this.sConfigurationUri);
		}
		
		/**
		 * Builds an example artifact model with the generated name and empty text, posts it
		 * expecting status 201, and returns the new requirement's URI.
		 */
		protected String create(int nCount) throws Exception {
			String sRequirementName = generateRequirementName(nCount);
			Model modelArtifact = RequirementServiceTest.createExampleArtifactModel(
				this.sUrl_ArtifactFormat, this.sUrl_RequirementType, sRequirementName, STRING_Empty,
				null, null, this.project.getRepository(), this.project.getUrl(),
				this.sConfigurationUri, this.typeSystem);
			// Prints a 1-based progress marker without a newline; for example, "\t\t#1: " for
			// index 0.
			System.err.print(new StringBuilder().
					append("\t\t#"). //$NON-NLS-1$
					append(Integer.toString(nCount+1)).
					append(": "). //$NON-NLS-1$
					toString());
			String sUri = this.requirementService.postRequirement(modelArtifact, this.project.getUrl(),
					this.sConfigurationUri, 201);
			return sUri;
		}
		
		/**
		 * The current time in milliseconds plus the index keeps names apart within one batch and
		 * across batches created at different times.
		 */
		private static String generateRequirementName(int nCount) {
			StringBuilder strBuilder = new StringBuilder(PREFIX_ResourceName);
			strBuilder.append(System.currentTimeMillis()).append("_").append(nCount); //$NON-NLS-1$
			return strBuilder.toString();
		}
	}

	
	//=========================================================================================
	//===                                                                                   ===
	//===                                  C L A S S   L I N K S                            ===
	//===                                                                                   ===
	//=========================================================================================
	
	private static final class ClmLinksHelper {
		
		/**
		 * Link targets are made-up URIs under this base; this code never fetches them.
		 */
		private static final String URI_Target = "https://www.example.com/resource/"; //$NON-NLS-1$
	
		/**
		 * Shared model used only as a factory for Property objects; link statements go into each
		 * requirement's own model.
		 */
		private static final Model model = ModelFactory.createDefaultModel();
		
		
		/**
		 * One property per configured link type, in the order of the list given to the
		 * constructor; bit i of a mask selects entry i.
		 */
		private final Property[] arrproprLinkTypes;
		
		/**
		 * All-ones mask with one bit per link type, 2^n - 1; for example, 4 types give 15.
		 */
		private final long nRandomLinkMask_All;
		
		/**
		 * Last mask used by addRandomLinks. It is kept between calls so each requirement gets the
		 * next subset of link types.
		 */
		private long nRandomLinkMask_Current;
		
		
		protected ClmLinksHelper(List<String> liOslcLinkTypes) {
			this.arrproprLinkTypes = new Property[liOslcLinkTypes.size()];
			int nIndexLinkTypes = 0;
			for (String sOslcLinkType : liOslcLinkTypes) {
				this.arrproprLinkTypes[nIndexLinkTypes++] = model.createProperty(sOslcLinkType);
			}
			this.nRandomLinkMask_All = Math.round(Math.pow(2d, this.arrproprLinkTypes.length)) - 1;
			this.nRandomLinkMask_Current = 0;
		}
		
		
		/**
		 * Adds nAmount links by cycling through the link types. With 3 types and nAmount 5, the
		 * types used are 1, 2, 3, 1, 2 and the targets are numbered 1 to 5; the inner break stops
		 * mid-cycle once the count is reached, and nAmount 0 adds nothing.
		 */
		protected void addLinks(int nAmount, OslcResource oslcRequirement) {
			logDetails(1, "- Adding links to resource <%s>", oslcRequirement.getUri());  //$NON-NLS-1$
			// Retrieve the "subject" node
			Resource resourceRequirement = oslcRequirement.getModel().getResource(oslcRequirement.getUri());
			// Add links 
			int nLinksAdded = 0;
			while (nLinksAdded < nAmount) {
				for (Property propertyLinkType : this.arrproprLinkTypes) {
					// Create the "target" node
					Resource resourceTarget = oslcRequirement.getModel().createResource(generateTargetUrl(++nLinksAdded));
					// Add properties to the "subject" node
					resourceRequirement.addProperty(propertyLinkType, resourceTarget);
					if (ArchivedLinksTest.LOG_includeAllDetails) {
						logDetails(2,
								"Link added, Type: <%s>, Target: <%s>",  //$NON-NLS-1$
								propertyLinkType.getURI(), resourceTarget.getURI());
					}
					if (nLinksAdded >= nAmount) {
						break;
					}
				}
			}
		}
		
		/**
		 * Steps the mask to the next value, wrapping from the all-ones value back to 1 so the
		 * empty subset is skipped, then adds one link for each type whose bit is set. For example,
		 * mask 5 (binary 101) adds links of the first and third types and returns 2.
		 */
		protected int addRandomLinks(OslcResource oslcRequirement) {
			int nLinksAdded = 0;
			this.nRandomLinkMask_Current++;
			if (nRandomLinkMask_Current > this.nRandomLinkMask_All) {
				this.nRandomLinkMask_Current = 1L;
			}
			logDetails(1, "- Adding random links to resource <%s>", oslcRequirement.getUri());  //$NON-NLS-1$
			// Retrieve the "subject" node
			Resource resourceRequirement = oslcRequirement.getModel().getResource(oslcRequirement.getUri());
			// Add links
			int nLinkMask = 1;
			for (Property propertyLinkType : this.arrproprLinkTypes) {
				if ((nLinkMask & this.nRandomLinkMask_Current) > 0L) {
					// Create the "target" node
					Resource resourceTarget = oslcRequirement.getModel().createResource(generateTargetUrl(++nLinksAdded));
					// Add properties to the "subject" node
					resourceRequirement.addProperty(propertyLinkType, resourceTarget);
					if (ArchivedLinksTest.LOG_includeAllDetails) {
						logDetails(2,
								"Link added, Type: <%s>, Target: <%s>",  //$NON-NLS-1$
								propertyLinkType.getURI(), resourceTarget.getURI());
					}
				}
				// Moves to the bit of the next link type: 1, 2, 4 and so on.
				nLinkMask *= 2;
			}
			return nLinksAdded;
		}
		
		/**
		 * The target URI is the base, then the current millis, a slash and the link number, for
		 * example <base><millis>/3.
		 */
		private static String generateTargetUrl(int nNumber) {
			StringBuilder strBuilder = new StringBuilder(URI_Target);
			strBuilder.append(System.currentTimeMillis()).append("/").append(nNumber); //$NON-NLS-1$
			return strBuilder.toString();
		}
	}
	

	//=========================================================================================
	//===                                                                                   ===
	//===                               C L A S S   L I N K S   I N   C O N F I G U R A T I O N                         ===
	//===                                                                                   ===
	//=========================================================================================

	protected static final class LinksInConfiguration {
		
		/**
		 * Configuration in which to look for these links; null means the project's default
		 * configuration.
		 */
		private final String sConfigurationUri;
		
		/**
		 * Held by reference. verifyAllLinksAreRestored removes found URIs from it, so after a
		 * successful check it is empty.
		 */
		private final List<String> liLinkUris;
		
		
		/**
		 * The list is stored as given, not copied, so the caller sees the removals made during
		 * verification.
		 */
		protected LinksInConfiguration(String sConfigurationUri, List<String> liLinkUris) {
			this.sConfigurationUri = sConfigurationUri;
			this.liLinkUris = liLinkUris;
		}

		protected String getConfigurationUri() {
			return this.sConfigurationUri;
		}
		
		protected List<String> getLinkUris() {
			return this.liLinkUris;
		}
	}
}
