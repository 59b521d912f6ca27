/*
 * Exercises the contributorRecords REST endpoint under the repository URI, making every HTTP call
 * as ADMIN. Each test builds request XML by binding values into a template resource, sends a
 * query, GET, POST or PUT, and checks status codes and substrings of the response body rather than
 * parsing the XML. Values read from one response, such as the record URI and etag, feed later PUT
 * requests, so tests that update must create the record first. The migration tests start an
 * application migration and write records through a helper service. They then check that the
 * endpoint still shows the pre-migration state until the migration is completed in a finally
 * block.
 */
package com.ibm.team.repository.service.jts.contributor.client.tests.internal;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.common.RestTestHelper;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.tests.IContributorSyncTestHelperService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.tests.common.service.IMigrationTestService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * This class tests the ContributorRecordUpdateRestService.
 * 
 * The service provides the ability to query for a single
 * ContributorRecordUpdate as well as to create a new
 * ContributorRecordUpdate (POST), and to update an existing
 * ContributorRecordUpdate (PUT).  Further to this the service
 * is able to handle a set of ContributorRecordUpdates.
 * 
 *
 */
public class ContributorRecordUpdateRestServiceTest extends
		AbstractAutoLoginClientTest {
	
	/**
	 * Template resource names, resolved relative to this class's package by readFileContents.
	 */
	private static final String CONTRIB_RECORD_XML_DOC  = "contribRecord.xml";
	private static final String CONTRIB_MULTI_PUT_XML_DOC  = "contribMultiPut.xml";
	private static final String HEADER_ETAG = "ETag";
	/**
	 * Ten seconds in milliseconds, subtracted from the current time to give a lower bound for
	 * "since" queries.
	 */
	private static final long TEN_SECONDS = 10000;

	/**
	 * Passes the test name through to the auto-login base test.
	 */
	public ContributorRecordUpdateRestServiceTest(String name) {
		super(name);
		
	}

	/**
	 * Queries by userId ADMIN and expects a 200 whose body carries the c, u, e and t markers and a
	 * numeric updated attribute.
	 */
	public void testSingleContributorQuery() throws Exception {
		HttpMethod method = queryForUser("ADMIN");
		verifyQueryResponse(method);
		verifyQueryUser(method.getResponseBodyAsString());
	}
		
	/**
	 * Verifies a newly-created Contributor during a migration is not visible
	 * to clients.
	 */
	public void testSingleContributorQueryCreatedDuringMigration() throws Exception {
		// A fresh random user id, so that no existing record can match the later queries.
		IContributorUserId contribId = IContributorUserId.FACTORY.create(UUID.generate().getUuidValue());
		String applicationId = UUID.generate().getUuidValue();
		
		IMigrationTestService  service = (IMigrationTestService)((TeamRepository)repo).getServiceInterface(IMigrationTestService.class);
		// From here until completeApplicationMigration, records saved by the helper service should
		// stay hidden from REST clients.
		service.startApplicationMigration(applicationId);
		// Declared outside the try so the post-migration check can use it; if the save throws, the
		// exception propagates and that check is never reached.
		IContributorRecord origRecord = null;
		try {
			IContributorRecord contributorRecord = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem(); 
			contributorRecord.setContextId(IContext.PUBLIC);		
			contributorRecord.getUserIds().add(contribId);
			contributorRecord.setName(UUID.generate().getUuidValue());
			contributorRecord.setEmailAddress(UUID.generate().getUuidValue()  + "@contrib.example");
			
			IContributorDetails contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
			contribDetails.setContextId(IContext.PUBLIC);
			
			IContributorSyncTestHelperService helperService = (IContributorSyncTestHelperService) ((TeamRepository)repo).getServiceInterface(IContributorSyncTestHelperService.class);
			// The record is written through the helper service rather than the REST endpoint, so
			// only the read side of the endpoint is under test.
			origRecord = helperService.saveContributorRecordAndDetails(contributorRecord, contribDetails);
		
			HttpMethod method = queryForUser(contribId.getUserId());
			verifyQueryResponse(method);
			String entireQueryResponse = method.getResponseBodyAsString();
			// Presence is judged by whether the record's item UUID appears anywhere in the body.
			assertFalse("query response should not contain reference to newly changed contributor record, but did.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));
		} finally {
			// Runs in finally so that a failed assertion still ends the migration and does not
			// leave later tests running inside it.
			service.completeApplicationMigration(applicationId);
		}
		// The same query after the migration must now include the record created during it.
		HttpMethod method = queryForUser(contribId.getUserId());
		verifyQueryResponse(method);
		String entireQueryResponse = method.getResponseBodyAsString();
		assertTrue("query response should contain reference to newly changed contributor record, but not did.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));

	}
	
	/**
	 * Verifies an existing contributor being updated during a migration means
	 * that clients continue to see the original record, unchanged, but after 
	 * the migration, the new record is noticed.
	 * @throws Exception
	 */
	public void testSingleContributorQueryUpdatedDuringMigration() throws Exception {
		// create an original contributor record.
		IContributorUserId contribId = IContributorUserId.FACTORY.create(UUID.generate().getUuidValue());
		// The original record is saved before the migration starts, so it must stay visible
		// throughout.
		IContributorSyncTestHelperService helperService = (IContributorSyncTestHelperService) ((TeamRepository)repo).getServiceInterface(IContributorSyncTestHelperService.class);
		
		IContributorRecord contributorRecord = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem(); 
		contributorRecord.setContextId(IContext.PUBLIC);		
		contributorRecord.getUserIds().add(contribId);
		contributorRecord.setName(UUID.generate().getUuidValue());
		contributorRecord.setEmailAddress(UUID.generate().getUuidValue()  + "@contrib.example");
		
		IContributorDetails contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
		contribDetails.setContextId(IContext.PUBLIC);
		
		IContributorRecord origRecord = helperService.saveContributorRecordAndDetails(contributorRecord, contribDetails);
		String applicationId = UUID.generate().getUuidValue();
		IMigrationTestService  service = (IMigrationTestService)((TeamRepository)repo).getServiceInterface(IMigrationTestService.class);
		// Saves made after this point produce a new state that clients should not see yet.
		service.startApplicationMigration(applicationId);
		IContributorRecord changedRecord;
		try {
			// update the contributor record.
			IContributorRecord newRecord =  (IContributorRecord) origRecord.getWorkingCopy(); 
			newRecord.setEmailAddress(UUID.generate().getUuidValue() + "@contrib.example");
			contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
			contribDetails.setContextId(IContext.PUBLIC);
			// The helper service is also given a fresh details item, matching the pairing used
			// when the record was first saved.
			changedRecord = helperService.saveContributorRecordAndDetails(newRecord, contribDetails);
		
			HttpMethod method = queryForUser(contribId.getUserId());
			verifyQueryResponse(method);
			String entireQueryResponse = method.getResponseBodyAsString();
			// During the migration the body must name the original item and original state id, and
			// must not contain the new state id.
			assertTrue("query response should contain reference the contributor created before migration, but did not.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));
			assertTrue("query response should contain reference to original state, but did not.",  entireQueryResponse.contains(origRecord.getStateId().getUuidValue()));
			assertFalse("query response should not contain reference to newly changed contributor state, but did.",  entireQueryResponse.contains(changedRecord.getStateId().getUuidValue()));
		} finally {
			service.completeApplicationMigration(applicationId);
		}
		HttpMethod method = queryForUser(contribId.getUserId());
		verifyQueryResponse(method);
		String entireQueryResponse = method.getResponseBodyAsString();
		// After completion the same query must show the changed state id, which shows the update
		// became visible.
		assertTrue("query response should contain reference the contributor created before migration, but did not.",  entireQueryResponse.contains(changedRecord.getItemId().getUuidValue()));
		assertTrue("query response should not contain reference to newly changed contributor state, but did not.",  entireQueryResponse.contains(changedRecord.getStateId().getUuidValue()));
	}

	/**
	 * A unique name per run keeps repeated runs from colliding with the endpoint's duplicate check
	 * in testDuplicatePost.
	 */
	public void testBasicContributorPost() throws Exception {
		String contribName = "testBasicContributorPost"+UUID.generate().getUuidValue();
		
		List<String> identities = new ArrayList<String>(2);
		String identity1 = UUID.generate().getUuidValue();;
		identities.add(identity1);
		
		// A null record URI leaves the recordUri attribute out, which makes this a create request.
		String data = getRecordXmlString(contribName, contribName,null, identities);
		HttpMethod method = post(data);
		// Expects 201 and each supplied identity echoed in the response.
		verifyPostResponse(method, identities);
		// Looks the record up with its name as the userId value of the query.
		verifyContribExists(contribName);
	}
	
	/**
	 * Same as the basic POST but with two identities, both of which must appear in the 201
	 * response.
	 */
	public void testTwoIdentitiesPost() throws Exception {
		String contribName = "testBasicContributorPost"+UUID.generate().getUuidValue();
		
		List<String> identities = new ArrayList<String>(2);
		String identity1 = UUID.generate().getUuidValue();;
		identities.add(identity1);
		String identity2 = UUID.generate().getUuidValue();;
		identities.add(identity2);
		
		String data = getRecordXmlString(contribName, contribName,null, identities);
		HttpMethod method = post(data);
		verifyPostResponse(method, identities);
		verifyContribExists(contribName);
	}

	public void testBasicContributorPut() throws Exception {
		String contribName = "testBasicContributorPut"+UUID.generate().getUuidValue();

		// create record
		String data = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(data);
		// The etag and URI are both read from the contributorRecord element of the creation
		// response and are needed for the PUT.
		String etag = extractETagFromResponse(method.getResponseBodyAsString());
		String recordUri = extractRecordUriFromResponse(method.getResponseBodyAsString());
		String newEmail = "updated_"+contribName;
		// Passing the record URI adds a recordUri attribute, so the body refers to the record just
		// created.
		data = getRecordXmlString(contribName, newEmail, recordUri);
		// The etag goes in an ETag header; the target URL is built from the contributor name.
		method = put(data, contribName, etag);
		verifyPutResponse(method);
		// A GET of the record URI must now contain the updated email string.
		verifyContribModified(recordUri, newEmail);
	}

	public void testAdminPut() throws Exception {
		// The admin record's URL is the service URL followed by the admin UUID.
		String adminUri = getServiceUrl() + "/" + ContributorRecord.ADMIN_UUID.getUuidValue();
		
		// get the current contents of the /admin url
		HttpMethod getMethod = get(adminUri);
		// GET responses spell the attribute eTag on a contributor element, unlike the etag on
		// contributorRecord in POST responses.
		String etag = extractETagFromGetResponse(getMethod.getResponseBodyAsString());
		String contribName = "ADMIN";
		String newEmail = "ADMIN_newEmail@b.c";
		
		List<String> identities = new ArrayList<String>(1);
		String identity1 = Contributor.ADMIN_UUID.getUuidValue();;
		identities.add(identity1);
		
		// The body carries the admin UUID as its single identity plus a hasPhoto attribute; only a
		// 200 with an update element is checked.
		String data = getRecordXmlString(contribName, newEmail, adminUri, identities, true);
		HttpMethod method = put(data, contribName, etag);
		verifyPutResponse(method);
	}
	
	/**
	 * First creates the record that the multi request will update, capturing its etag and URI.
	 */
	public void testMultiPost() throws Exception {
		String updateName = "testMultiPost_update"+UUID.generate().getUuidValue();
		String updateId = UUID.generate().getUuidValue();
		List<String> identities = new ArrayList<String>(1);
		identities.add(updateId);

		String updateData = getRecordXmlString(updateName, updateName, null, identities);
		HttpMethod method = post(updateData); 
		String etag = extractETagFromResponse(method.getResponseBodyAsString());
		String recordUri = extractRecordUriFromResponse(method.getResponseBodyAsString());
		
		String newName = "testMultiPost_new"+UUID.generate().getUuidValue();
		String newId = UUID.generate().getUuidValue();
		
		// One document describes both a new contributor and an update to the record above, in the
		// slot order listed on getMultiPutXmlString.
		String postData = getMultiPutXmlString(newName, newId, updateName, etag, recordUri, updateId);
		method = postMulti(postData); 
		// Expects 200 and exactly one update element for each of the identifiers "new" and
		// "update".
		verifyMultiPostResponse(method);
	}
	
	public void testBasicContributorGet() throws Exception {
		String contribName = "testBasicContributorGet"+UUID.generate().getUuidValue();

		// create record
		String data = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(data); 
		String recordUri = extractRecordUriFromResponse(method.getResponseBodyAsString());
		
		// The record URI returned by the POST is fetched directly and must describe exactly one
		// contributor.
		method = get(recordUri);
		verifyGetResponse(method, contribName);
	}
	
	/**
	 * Verifies a contributor being updated during a migration means that clients continue to see the 
	 * original record, unchanged, but after the migration, the new record is noticed.
	 * This verification is done via the rest services and not via the jts query engine.
	 */
	public void testContributorGetUpdatedDuringMigration() throws Exception {
		// create an original contributor record.
		IContributorUserId contribId = IContributorUserId.FACTORY.create(UUID.generate().getUuidValue());
		IContributorSyncTestHelperService helperService = (IContributorSyncTestHelperService) ((TeamRepository)repo).getServiceInterface(IContributorSyncTestHelperService.class);
		
		IContributorRecord contributorRecord = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem(); 
		contributorRecord.setContextId(IContext.PUBLIC);		
		contributorRecord.getUserIds().add(contribId);
		contributorRecord.setName(UUID.generate().getUuidValue());
		contributorRecord.setEmailAddress(UUID.generate().getUuidValue()  + "@contrib.example");
		
		IContributorDetails contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
		contribDetails.setContextId(IContext.PUBLIC);
		
		IContributorRecord origRecord = helperService.saveContributorRecordAndDetails(contributorRecord, contribDetails);
		// The record URI is built by hand from the item id, because the record was not created
		// through a REST POST.
		String recordUri =  getServiceUrl() + "/" + origRecord.getItemId().getUuidValue();
		
		String applicationId = UUID.generate().getUuidValue();
		IMigrationTestService  service = (IMigrationTestService)((TeamRepository)repo).getServiceInterface(IMigrationTestService.class);
		service.startApplicationMigration(applicationId);
		IContributorRecord changedRecord;
		try {
			// update the contributor record.
			IContributorRecord newRecord =  (IContributorRecord) origRecord.getWorkingCopy(); 
			newRecord.setEmailAddress(UUID.generate().getUuidValue() + "@contrib.example");
			contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
			contribDetails.setContextId(IContext.PUBLIC);
			changedRecord = helperService.saveContributorRecordAndDetails(newRecord, contribDetails);
		
			HttpMethod method = get(recordUri);
			// Only checks for a 200; the content checks follow.
			verifyQueryResponse(method);
			String entireQueryResponse = method.getResponseBodyAsString();
			assertTrue("get response should contain reference the contributor created before migration, but did not.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));
			assertTrue("get response should contain reference to original state, but did not.",  entireQueryResponse.contains(origRecord.getStateId().getUuidValue()));
			assertFalse("get response should not contain reference to newly changed contributor state, but did.",  entireQueryResponse.contains(changedRecord.getStateId().getUuidValue()));
		} finally {
			service.completeApplicationMigration(applicationId);
		}
		HttpMethod method = get(recordUri);
		verifyQueryResponse(method);
		String entireQueryResponse = method.getResponseBodyAsString();
		assertTrue("get response should contain reference the contributor created before migration, but did not.",  entireQueryResponse.contains(changedRecord.getItemId().getUuidValue()));
		assertTrue("get response should not contain reference to newly changed contributor state, but did not.",  entireQueryResponse.contains(changedRecord.getStateId().getUuidValue()));
		
	}

	public void testUpdatedSinceQuery() throws Exception {
		// For example, if now is 50000 ms, the bound is 40000, which precedes the record created
		// below, so the first since query must return it.
		long invalidTimestamp = System.currentTimeMillis() - TEN_SECONDS;
		String contribName = "testUpdatedSinceQuery"+UUID.generate().getUuidValue();

		// create record
		String recordXmlString = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(recordXmlString);
		String etag = extractETagFromResponse(method.getResponseBodyAsString());
		String recordUri = extractRecordUriFromResponse(method.getResponseBodyAsString());

		// An empty identity list skips the echo checks and leaves only the structural checks.
		verifyPostResponse(method, Collections.EMPTY_LIST);
	
		// verify result exists
		method = querySinceTime(new Date(invalidTimestamp));
		
		verifyQueryResponse(method);
		String entireQueryResponse = method.getResponseBodyAsString();
		// The returned timestamp is taken from the response's updated attribute and becomes the
		// bound for the later query.
		Timestamp resultTimestamp = verifyQueryUser(entireQueryResponse);
		
		String recordModifyXmlString = getRecordXmlString(contribName, "updated_"+contribName, recordUri);
		method = put(recordModifyXmlString, contribName, etag);
		verifyPutResponse(method);

		// make call
		method = querySinceTime(resultTimestamp);
		verifyQueryResponse(method);
	}
	
	public void testUpdatedSinceQueryWithDeletedContributor() throws Exception {
		long invalidTimestamp = System.currentTimeMillis() - TEN_SECONDS;
		String contribName = "testUpdatedSinceQueryWithDeletedContributor"+UUID.generate().getUuidValue();

		// create record
		String recordXmlString = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(recordXmlString);
		verifyPostResponse(method, Collections.EMPTY_LIST);
	
		// verify result exists
		method = querySinceTime(new Date(invalidTimestamp));
		String entireQueryResponse = method.getResponseBodyAsString();
		Timestamp resultTimestamp = verifyQueryUser(entireQueryResponse);
		
		IContributorSyncTestHelperService helpService = (IContributorSyncTestHelperService) ((TeamRepository)repo).getServiceInterface(IContributorSyncTestHelperService.class);
		// Deletes the contributor by name through the helper service, outside the REST endpoint.
		helpService.deleteContributor(contribName);
		
		// make call
		
		method = querySinceTime(resultTimestamp);
		entireQueryResponse = method.getResponseBodyAsString();
		// The since query must now report exactly one jfs:d entry with a u attribute.
		verifyQueryDeletedUser(entireQueryResponse);
	}
	
	/**
	 * Verifies modifications during a migration are not seen by clients.  After
	 * the migration these changes are noticed.
	 * @throws Exception
	 */
	
	
	public void testUpdatedSinceQueryDuringMigration() throws Exception{
		// The bound lies ten seconds before the save, so the record falls inside the since range
		// both during and after the migration.
		long invalidTimestamp = System.currentTimeMillis() - TEN_SECONDS;
		String applicationId = UUID.generate().getUuidValue();
		
		IMigrationTestService  service = (IMigrationTestService)((TeamRepository)repo).getServiceInterface(IMigrationTestService.class);
		service.startApplicationMigration(applicationId);
		IContributorRecord origRecord = null;
		try {
			// This record has no user ids, so it is found only by time and item id, not by userId.
			IContributorRecord contributorRecord = (IContributorRecord) IContributorRecord.ITEM_TYPE.createItem(); 
			contributorRecord.setContextId(IContext.PUBLIC);		
			contributorRecord.setName(UUID.generate().getUuidValue());
			contributorRecord.setEmailAddress(UUID.generate().getUuidValue() + "@contrib.example");
			IContributorDetails contribDetails = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem();
			contribDetails.setContextId(IContext.PUBLIC);
			
			IContributorSyncTestHelperService helperService = (IContributorSyncTestHelperService) ((TeamRepository)repo).getServiceInterface(IContributorSyncTestHelperService.class);
			origRecord = helperService.saveContributorRecordAndDetails(contributorRecord, contribDetails);
		
			HttpMethod method = querySinceTime(new Date(invalidTimestamp));
			verifyQueryResponse(method);
			String entireQueryResponse = method.getResponseBodyAsString();
			// During the migration the since query must not include the new item id.
			assertFalse("query response should not contain reference to newly changed contributor record, but did.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));
		} finally {
			service.completeApplicationMigration(applicationId);
		}
		HttpMethod method = querySinceTime(new Date(invalidTimestamp));
		verifyQueryResponse(method);
		String entireQueryResponse = method.getResponseBodyAsString();
		// After completion the same since query, with the same bound, must include the record.
		assertTrue("query response should contain reference to newly changed contributor record, but not did.",  entireQueryResponse.contains(origRecord.getItemId().getUuidValue()));
	}

	/**
	 * Posting the same body twice must give 201 then 409.
	 */
	public void testDuplicatePost() throws Exception {
		String contribName = "testDuplicatePost"+UUID.generate().getUuidValue();
		
		String data = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(data);
		verifyPostResponse(method, Collections.EMPTY_LIST);
		method = post(data);
		verifyDuplicatePostResponse(method);
	}

	public void testStalePut() throws Exception {
		String contribName = "testStalePut"+UUID.generate().getUuidValue();
		String data = getRecordXmlString(contribName, contribName, null);
		HttpMethod method = post(data);
		String etag = extractETagFromResponse(method.getResponseBodyAsString());
		String recordUri = extractRecordUriFromResponse(method.getResponseBodyAsString());

		String newEmail = "updated_"+contribName;
		data = getRecordXmlString(contribName, newEmail, recordUri);
		// The first PUT with the etag from creation succeeds and changes the record.
		method = put(data, contribName, etag);
		verifyPutResponse(method);
		// Reusing the now outdated etag must be rejected with 409.
		method = put(data, contribName, etag);
		verifyStalePutResponse(method);

	}

	// Support methods 

	private String getRecordXmlString(String contribName, String email, String recordUri) throws IOException {
		// Shortest form: no identities and no photo flag.
		return getRecordXmlString(contribName, email, recordUri, Collections.EMPTY_LIST);
	}
	
	/**
	 * Adds identities but no photo flag.
	 */
	private String getRecordXmlString(String contribName, String email, String recordUri, List<String> identities) throws IOException {
		return getRecordXmlString(contribName, email, recordUri, identities, false);
	}
	
	/**
	 * Binds four positional values into the record template: name, email, the attribute string,
	 * and the identity elements.
	 */
	private String getRecordXmlString(String contribName, String email, String recordUri, List<String> identities, boolean hasPhoto) throws IOException {
		String unformattedOutput = readFileContents(CONTRIB_RECORD_XML_DOC);
		// Stays empty when no record URI is given, so the template slot expands to nothing.
		String recordUriStr = "";
		if (recordUri != null) {
			recordUriStr = "recordUri=\"" + recordUri + "\"";
		}
		StringBuffer identitiesSB = new StringBuffer();
		// Each identity becomes its own jfs:identity element; an empty list yields an empty
		// string.
		for (String identity: identities) {
			identitiesSB.append("<jfs:identity id=\"");
			identitiesSB.append(identity);
			identitiesSB.append("\"/>");
		}
		if (hasPhoto) {
			// The photo flag shares the attribute slot, e.g. URI "u" gives recordUri="u"
			// hasPhoto="true", while a null URI gives just hasPhoto="true".
			recordUriStr += " hasPhoto=\"true\"";
		}
		String output = NLS.bind(unformattedOutput, contribName, email, recordUriStr, identitiesSB.toString());
		return output;
	}
	
	/**
	 * @return string of xml data for posting multple contribs
	 * 0:  new contrib name
	 * 1:  new contrib identi
	 * 2:  update contrib name
	 * 3:  update contrib etag
	 * 4:  update contrib uri
	 * 5:  update contrib identi
	 */
	private String getMultiPutXmlString(String newContribName, String newIdentity, String updateContribName, String etag, String recordUri, String updateIdentity) throws IOException {
		// Binds six values in the order given in the comment above; the template must use matching
		// slot numbers.
		String unformattedOutput = readFileContents(CONTRIB_MULTI_PUT_XML_DOC);
		return NLS.bind(unformattedOutput, newContribName, newIdentity, updateContribName, etag, recordUri, updateIdentity);
	}
	
	private String readFileContents(String filename) throws IOException {
		// The resource name is relative, so the file must sit beside this class in the same
		// package.
		InputStream is = this.getClass().getResourceAsStream(filename);
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// fail throws, so the return only satisfies the compiler's definite-assignment rule
			// for isr.
			fail("UTF-8 should always be supported");
			return null;
		}

		// Reads up to 1024 chars per pass and appends only the count actually read, until read
		// returns -1.
		char[] buffer = new char[1024];
		StringBuffer data = new StringBuffer(1024);
		while(true) {
			int bytesRead = isr.read(buffer,0, buffer.length);
			if (bytesRead == -1) {
				break;
			}
			data.append(buffer, 0, bytesRead);
		}
		return data.toString();
	}

	private HttpMethod queryForUser(String userName) throws Exception {
		// For example, ADMIN gives userId="ADMIN", which URL-encodes to userId%3D%22ADMIN%22.
		String unescapedQuery = "userId=\"" + userName + "\"";
		String encodedQuery = URLEncoder.encode(unescapedQuery, "UTF-8");
		return query("?query="+encodedQuery);
	}
	
	private HttpMethod querySinceTime(Date time) throws Exception {
		String xsdDateTimeStr = DateUtils.formatTimeISO8601(time);
		// Produces since>="<ISO 8601 time>"^^dateTime before URL encoding; this typed literal is
		// what the endpoint filters on.
		String unescapedQuery = "since>=\""+xsdDateTimeStr+"\"^^dateTime";
		String encodedQuery = URLEncoder.encode(unescapedQuery, "UTF-8");
		return query("?query="+encodedQuery);
	}
	
	private HttpMethod query(String query) throws Exception {
		String createUrl = getServiceUrl();
		createUrl += query;
		// Sends a bodiless GET as ADMIN to the service URL with the query string appended.
		HttpMethod method = RestTestHelper.makeRestCall("", "get", createUrl, "ADMIN");
		return method;
	}

	private HttpMethod post(String data) throws Exception {
		String createUrl = getServiceUrl();
		return post(createUrl, data);
	}
	
	private HttpMethod postMulti(String data) throws Exception {
		// Multi requests go to the /multi sub-path; otherwise they are sent exactly like a single
		// POST.
		String createUrl = getServiceUrl() + "/multi";
		return post(createUrl, data);
	}
	
	private HttpMethod post(String createUrl, String data) throws Exception {
		// The body is sent as-is and the call is made as ADMIN.
		HttpMethod method = RestTestHelper.makeRestCall(data, "POST", createUrl, "ADMIN");
		return method;
	}

	private HttpMethod get(String createUrl) throws Exception {
		// A bodiless GET as ADMIN to the given absolute URL.
		HttpMethod method = RestTestHelper.makeRestCall("", "GET", createUrl, "ADMIN");
		return method;
	}

	private HttpMethod put(String data, String contribName, String etag) throws Exception {
		String createUrl = getPutUrl(contribName);
		Map<String,String> headers = new HashMap<String,String>(1);
		// A null etag sends the PUT with no ETag header at all.
		if (etag != null) {
			headers.put(HEADER_ETAG, etag);
		}
		// Each PUT uses its own HttpClient instance, which is passed in along with the extra
		// headers.
		HttpClient client = new HttpClient();
		HttpMethod method = RestTestHelper.makeRestCall(client, data, "PUT", createUrl, "ADMIN", headers);
		return method;
	}
	
	private String getServiceUrl() {
		// No slash is inserted, so the repository URI is expected to end with one.
		String url = this.repo.getRepositoryURI();
		url += "contributorRecords";
		return url;
	}
	
	private String getPutUrl(String id) {
		// The service URL, a slash, then the given id; callers pass the contributor name here.
		return getServiceUrl() + "/" + id;
	}
	
	private void verifyQueryResponse(HttpMethod method) {
		int respCode = method.getStatusCode();
		// Only the status code is checked, 200.
		assertResponseCode(200, respCode, method);
	}
	
	private void verifyPostResponse(HttpMethod method, List<String> identities) throws IOException {
		int respCode = method.getStatusCode();
		assertResponseCode(201, respCode, method);
		String response = method.getResponseBodyAsString();
		// Each part of a create response is found by substring, without parsing the XML.
		assertTrue("Could not find contributorRecordUpdate in response", response.indexOf("contributorRecordUpdate") != -1);
		// The trailing space matches the contributorRecord element itself and not the
		// contributorRecordUpdate prefix.
		assertTrue("Could not find contributorRecord in response", response.indexOf("contributorRecord ") != -1);
		assertTrue("Could not find contributorIdentity in response", response.indexOf("contributorIdentity") != -1);
		assertTrue("Could not find contributorDetails in response", response.indexOf("contributorDetails") != -1);
		// Each supplied identity string must appear somewhere in the body.
		for (String identity: identities) {
			assertTrue("Did not see expected identity in response", response.indexOf(identity) != -1);
		}
	}

	private void verifyDuplicatePostResponse(HttpMethod method) {
		int respCode = method.getStatusCode();
		// 409 is the expected status for a duplicate create.
		assertResponseCode(409, respCode, method);
	}

	private void verifyGetResponse(HttpMethod method, String contribName) throws IOException {
		int respCode = method.getStatusCode();
		assertResponseCode(200, respCode, method);
		String response = method.getResponseBodyAsString();
		// A single closing contributor tag, userId and identity shows the GET returned exactly one
		// contributor with one identity.
		verifyOnlyOneString(response, "/jfs:contributor");
		verifyOnlyOneString(response, "/jfs:userId");
		verifyOnlyOneString(response, "jfs:identity");
		verifyAtLeastOneString(response, contribName);
		// The lastUpdated and eTag attributes must be present, but their values are not checked.
		verifyAtLeastOneString(response, "lastUpdated=\"");
		verifyAtLeastOneString(response, "eTag=\"");
	}
	
	private void verifyOnlyOneString(String st, String search) {
		int firstIndex = st.indexOf(search);
		assertTrue("Did not find " + search + " in response", firstIndex != -1);
		// The second search starts one past the first hit, so overlaps count: "aa" occurs twice in
		// "aaa", at 0 and 1, and fails.
		int nextIndex = st.indexOf(search, firstIndex+1);
		assertEquals("Found more than one " + search + " in response", -1, nextIndex);
	}

	private void verifyAtLeastOneString(String st, String search) {
		int firstIndex = st.indexOf(search);
		// Fails unless the search string occurs somewhere in the body.
		assertTrue("Did not find " + search + " in response", firstIndex != -1);
	}
	
	private void verifyPutResponse(HttpMethod method) throws IOException {
		int respCode = method.getStatusCode();
		assertResponseCode(200, respCode, method);
		String response = method.getResponseBodyAsString();
		// A 200 alone is not enough; the body must contain the closing tag of an update element.
		assertTrue(response.contains("/jfs:contributorRecordUpdate"));
	}

	private void verifyStalePutResponse(HttpMethod method) {
		int respCode = method.getStatusCode();
		// A PUT with an outdated etag must be rejected with 409.
		assertResponseCode(409, respCode, method);
	}
	
	private void verifyMultiPostResponse(HttpMethod method) throws IOException {
		int respCode = method.getStatusCode();
		assertResponseCode(200, respCode, method);
		String contents = method.getResponseBodyAsString();
		// Each identifier must occur exactly once, which confirms one result per requested change.
		verifyOnlyOneString(contents, "jfs:contributorRecordUpdate identifier=\"new\"");
		verifyOnlyOneString(contents, "jfs:contributorRecordUpdate identifier=\"update\"");
	}

	private Timestamp verifyQueryUser(String entireQueryResponse) {
		// Checks the compact query form's c element and its u, e and t attributes, then returns
		// the updated value as a Timestamp.
		verifyAtLeastOneString(entireQueryResponse, "jfs:c");
		verifyAtLeastOneString(entireQueryResponse, " u=\"");
		verifyAtLeastOneString(entireQueryResponse, " e=\"");
		verifyAtLeastOneString(entireQueryResponse, " t=\"");
		String updatedStr = extractUpdated(entireQueryResponse);
		// The attribute is read as epoch milliseconds; a non-numeric value throws
		// NumberFormatException and fails the test.
		Long updatedVal = Long.parseLong(updatedStr);
		return new Timestamp(updatedVal);
	}

	private void verifyQueryDeletedUser(String entireQueryResponse) {
		// A deleted contributor appears as a jfs:d entry, which must occur exactly once, with a u
		// attribute.
		verifyOnlyOneString(entireQueryResponse, "jfs:d");
		verifyAtLeastOneString(entireQueryResponse, " u=\"");
	}
	
	private String extractUpdated(String entireQueryResponse) {
		String updateMarker = " updated=\"";
		// Points just past the opening quote, e.g. in ' updated="12345"' it lands on 1, and the
		// closing quote search then returns "12345".
		int updateIndex = entireQueryResponse.indexOf(updateMarker) + updateMarker.length();
		int endUpdateIndex = entireQueryResponse.indexOf("\"", updateIndex+1);
		return entireQueryResponse.substring(updateIndex, endUpdateIndex);
		
	}

	private void assertResponseCode(int expected, int actual, HttpMethod method) {
		// The status text is fetched only on a mismatch, so the failure message shows the server's
		// reason.
		if (expected != actual) {
			String message = "Unexpected response code.  Message:  ";
			message += method.getStatusText();
			assertEquals(message, expected, actual);
		}
}
	
	private void verifyContribModified(String recordUri, String expectedEmail)
			throws Exception {
		HttpMethod method;
		// GETs the record and only checks that the expected email text appears somewhere in the
		// body.
		method = get(recordUri);
		String response = method.getResponseBodyAsString();
		verifyAtLeastOneString(response, expectedEmail);
	}
	
	private void verifyContribExists(String contribName) throws Exception {
		// Passes only if a userId query with this name returns a contributor entry with an updated
		// value.
		HttpMethod method = queryForUser(contribName);
		verifyQueryResponse(method);
		verifyQueryUser(method.getResponseBodyAsString());
	}
	
	private String extractETagFromResponse(String response) {
		// Reads etag from the contributorRecord element of a POST response.
		return extractAttributeFromResponse(response, "contributorRecord", "etag");
	}

	private String extractETagFromGetResponse(String response) {
		// Reads eTag from the contributor element of a GET response.
		return extractAttributeFromResponse(response, "contributor", "eTag");
	}
	
	private String extractRecordUriFromResponse(String response) {
		// Reads uri from the contributorRecord element of a POST response.
		return extractAttributeFromResponse(response, "contributorRecord", "uri");
	}
	
	private String extractAttributeFromResponse(String response, String elementName, String attribName) {
		// Finds the element name followed by a space, then the first match of the attribute name
		// after it, then the quoted text that follows, e.g. 'contributorRecord uri="x"' gives x.
		int urlIndex = response.indexOf(elementName+" ");
		if (urlIndex == -1) {
			// fail throws, so each failed search stops the test before the next indexOf runs.
			fail("failed parsing response");
		}
		int index = response.indexOf(attribName, urlIndex);
		if (index == -1) {
			fail("failed parsing response");
		}
		int startIndex = response.indexOf("\"", index);
		if (startIndex == -1) {
			fail("failed parsing response");
		}
		
		int endIndex = response.indexOf("\"", startIndex+1);
		if (endIndex == -1) {
			fail("failed parsing response");
		}

		// grab whats between the quotes (if any)
		return response.substring(startIndex+1, endIndex);
	}

}
