/*
 * Tests a build REST service over HTTP. Each test first builds server state through the team build
 * and content services: a build result, optional stored content, and contributions attached to the
 * result. It then requests JSON or raw content from URIs built from the saved items' UUIDs and
 * checks the reply against those items. Most tests read the shared fDefinition field as the build
 * definition that results belong to or that is queried. Contributions must be added with
 * addBuildResultContributions and then read back with getBuildResultContributions, because only
 * the saved copies carry the ids that the URI helpers and JSON lookups use.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.tests.helper.URLHelper;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Removes every "team/" from the helper URL to get the server root. Later tests append a
     * relative contentUri returned by the service directly to this value, so it must end where
     * that path begins.
     */
    private static final String REPOSITORY_ADDRESS = URLHelper.getURL().replace("team/", "");

    /**
     * Definition that the tests attach results to and query by UUID; nothing in this class assigns
     * it, so it must be set before any test runs.
     */
    private IBuildDefinition fDefinition;

    /**
     * The URI is the definition base path plus the definition's item UUID. The JSON "id" must
     * equal the definition's own id, not its UUID.
     */
    public void testGetBuildDefinition() throws Exception {
        String uri = getUri("build/definition") + "/" + fDefinition.getItemId().getUuidValue();
        JSONObject jsonObject = getJsonObject(uri);

        assertEquals(fDefinition.getId(), jsonObject.get("id"));
    }

    /**
     * A freshly generated UUID matches no stored definition, so the service must answer 404
     * instead of returning an empty object.
     */
    public void testGetBuildDefinitionNotFound() throws Exception {
        String uri = getUri("build/definition") + "/" + UUID.generate().getUuidValue();
        HttpURLConnection connection = get(uri);

        assertEquals(404, connection.getResponseCode());
    }
    
    /**
     * The result is marked COMPLETED with status ERROR before it is saved. The status record for
     * the definition should then report ERROR as its last completed status and nest the definition
     * itself under "buildDefinition".
     */
    public void testGetBuildDefinitionWithStatus() throws Exception {
        IBuildResult fResult1 = createBuildResultWithLabel(getTestName() + "1", fDefinition);
        setBuildState(fResult1, BuildState.COMPLETED);
        fResult1.setStatus(BuildStatus.ERROR);
        fResult1 = save(fResult1);
        String uri = getUri("build/definitionstatusrecord/" + fDefinition.getItemId().getUuidValue());
        JSONObject jsonObject = getJsonObject(uri);
        // Calls toString on the JSON value, so a missing key would throw here before the null
        // checks below are reached.
        String statusRecord_lastCompleted = jsonObject.get("lastCompletedBuildStatus").toString();
        JSONObject jsonObjects = (JSONObject) jsonObject.get("buildDefinition");
        assertNotNull(jsonObject);
        assertNotNull(statusRecord_lastCompleted);
        assertNotNull(jsonObjects);
        assertEquals(fDefinition.getId(), jsonObjects.get("id"));
        assertEquals("ERROR", statusRecord_lastCompleted ); 
    }

    /**
     * Attaches two log contributions and one link contribution, then queries with a filter for the
     * log type only. Exactly the two logs must come back, each wrapped with its result id and a
     * content URI.
     */
    public void testGetBuildResultContributions() throws Exception {
        final String content = "sample text";
        // Each call stores the same text as a separate content item, so each log contribution has
        // its own content to point at.
        IContent content1 = storeTextContent(content);
        IContent content2 = storeTextContent(content);

        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setComponentName("core");
        contribution1.setLabel("a build log");
        contribution1.setStatus(BuildStatus.OK);
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");
        contribution1.setExtendedContributionData(content1);
        
        IBuildResultContribution contribution2 = BuildItemFactory.createBuildResultContribution();
        contribution2.setComponentName("ui");
        contribution2.setLabel("another build log");
        contribution2.setStatus(BuildStatus.WARNING);
        contribution2.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution2.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build2.log");
        contribution2.setExtendedContributionData(content2);

        IBuildResultContribution contribution3 = BuildItemFactory.createBuildResultContribution();
        // The link has no data or file name, only a URL property; the type filter below should
        // leave it out.
        contribution3.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        contribution3.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, "http://www.vendor.example");
                
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        contributions.add(contribution2);
        contributions.add(contribution3);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        // Saving first gives the result an item id and a stored state, which
        // addBuildResultContributions needs before it can attach anything.
        result = save(result);
        
        
        ITeamBuildService service = getService(ITeamBuildService.class);
        // The service returns the updated result. Reassigning it keeps later state, status and
        // UUID checks tied to the stored copy instead of the stale local one.
        result = (IBuildResult)service.addBuildResultContributions(result, contributions.toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();
        
        //now there are 3 contributions in the result including the link 
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);
        // The local contributions are replaced by the saved ones, which carry item ids. Indexes 0
        // to 2 assume the service keeps the order in which the contributions were added.
        contribution1 = savedContributions[0];
        contribution2 = savedContributions[1];
        contribution3 = savedContributions[2];
        
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "contributions";
        
        //query by a single filter
        uri += "?type=" + IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID; 
        JSONObject jsonObject = getJsonObject(uri);
        assertNotNull(jsonObject);

        JSONObject buildResultObject = (JSONObject) jsonObject.get("buildResult");
        assertNotNull(buildResultObject);
        assertEquals(result.getItemId().getUuidValue(), buildResultObject.get("itemId"));
        // The enum names are compared with the JSON strings, so the service is expected to
        // serialize state and status by name.
        assertEquals(result.getState().name(), buildResultObject.get("buildState"));
        assertEquals(result.getStatus().name(), buildResultObject.get("buildStatus"));
        assertEquals(result.getLabel(), buildResultObject.get("label"));
        
        // there are two log contributions
        JSONArray contributionsArray = (JSONArray) jsonObject.get("contributions");
        assertNotNull(contributionsArray);
        // Three contributions were saved, but the link is filtered out: 3 minus 1 gives 2.
        assertEquals(2, contributionsArray.size()); 
        
        // Finds the JSON entry that matches this saved contribution. Order in the array is not
        // relied on, and a null result means the contribution is missing.
        JSONObject contributionDTO = getContributionFromJsonArray(contributionsArray, contribution1);
        assertNotNull(contributionDTO);
        assertEquals(result.getItemId().getUuidValue(), (String)contributionDTO.get("buildResultItemId"));
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution1), (String)contributionDTO.get("contentUri"));
        JSONObject contribution = (JSONObject)contributionDTO.get("contribution");
        verifyLogContribution(result, "build.log", content, contribution);
        
        contributionDTO = getContributionFromJsonArray(contributionsArray, contribution2);
        assertNotNull(contributionDTO);
        assertEquals(result.getItemId().getUuidValue(), (String)contributionDTO.get("buildResultItemId"));
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution2), (String)contributionDTO.get("contentUri"));
        contribution = (JSONObject)contributionDTO.get("contribution");
        verifyLogContribution(result, "build2.log", content, contribution);
    }
    
    /**
     * Stores a string as UTF-8 plain text and returns the content handle. Hashing reads the stream
     * to its end, so reset() rewinds the byte array stream to its start before the same stream is
     * stored. The length passed is the character count. It equals the UTF-8 byte count only for
     * single-byte text such as the ASCII "sample text" (11) used by these tests.
     */
    private IContent storeTextContent(String content) throws IOException, TeamRepositoryException {
        IContentService contentSvc = getService(IContentService.class);
        ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
        HashCode hashcode = HashCode.createHashCode(is);
        is.reset();
        return contentSvc.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, is, content.length(), null, hashcode);
    }
    
    /**
     * A result with no contributions must still return the result summary and an empty, non-null
     * "contributions" array for a filtered query.
     */
    public void testGetBuildResultContributionsNone() throws Exception {
        
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        
        
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "contributions";
       
        //query by a single filter
        uri += "?type=" + IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID; 
        JSONObject jsonObject = getJsonObject(uri);
        assertNotNull(jsonObject);

        JSONObject buildResultObject = (JSONObject) jsonObject.get("buildResult");
        assertNotNull(buildResultObject);
        assertEquals(result.getItemId().getUuidValue(), buildResultObject.get("itemId"));
        assertEquals(result.getState().name(), buildResultObject.get("buildState"));
        assertEquals(result.getStatus().name(), buildResultObject.get("buildStatus"));
        assertEquals(result.getLabel(), buildResultObject.get("label"));
        
        // there are no log contributions
        JSONArray contributionsArray = (JSONArray) jsonObject.get("contributions");
        assertNotNull(contributionsArray);
        assertEquals(0, contributionsArray.size());                  
    }
    
    /**
     * Querying contributions with no type parameter must fail with 501, and the error body must
     * contain the localized message for key "TeamBuildRestService.1".
     */
    public void testGetBuildResultContributionsNoTypes() throws Exception {
        
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        
        
        String uri = getUri("build/result") + "/" + result.getItemId().getUuidValue() + "/" + "contributions";
       
        
        //fail because no types of contributions were requested  
        HttpURLConnection connection = get(uri); 
        assertEquals(501, connection.getResponseCode());
        // Reads the error body rather than the normal stream, since a 501 response carries its
        // text there.
        String errorMessage = getResponseErrorContents(connection);
        assertTrue(errorMessage, errorMessage.contains(Messages.getClientString("TeamBuildRestService.1")));
    }
    
    /**
     * Fetches one contribution by its own URI and checks the wrapper fields. It then follows the
     * content id in the contribution data to download the stored text and compare it with the
     * original.
     */
    public void testGetBuildResultContribution() throws Exception {
        String content = "sample text";
        IContent content1 = storeTextContent(content);

        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");
        contribution1.setExtendedContributionData(content1);
        
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        

        ITeamBuildService service = getService(ITeamBuildService.class);
        result = (IBuildResult)service.addBuildResultContributions(result, contributions.toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();
        
        //now there is one contribution in the result 
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);        
        contribution1 = savedContributions[0];
        
        String uri = getContributionURI(result, contribution1);
        
        JSONObject jsonObject = getJsonObject(uri);
        
        String buildResultItemId = (String) jsonObject.get("buildResultItemId");
        assertEquals(result.getItemId().getUuidValue(), buildResultItemId);
        
        String contentUri = (String)jsonObject.get("contentUri");
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution1), contentUri);
        
        JSONObject contributionObject =  (JSONObject)jsonObject.get("contribution");
        assertEquals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, contributionObject.get("extendedContributionTypeId"));

        JSONArray properties = (JSONArray)contributionObject.get("extendedContributionProperties");
        // Two properties come back although only the file name was set, and the file name is
        // expected at index 0.
        assertEquals(2, properties.size());
        
        JSONObject propertyObject = (JSONObject)properties.get(0);
        assertEquals(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, propertyObject.get("name"));
        assertEquals("build.log", propertyObject.get("value"));
        
        JSONObject dataObject =  (JSONObject)contributionObject.get("extendedContributionData");
        String contentId = (String)dataObject.get("contentId");
        // The content is fetched by its raw content id here, unlike the contentUri path used in
        // the tests that follow.
        uri = getContentUri(contentId);
        
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        // A 100-char buffer is enough for the 11-char sample. The single read() call assumes the
        // whole body arrives at once, and the buffer text is printed if the count differs.
        char[] buffer = new char[100];
        int read = reader.read(buffer);  
        
        assertEquals(String.valueOf(buffer), content.length(), read);
        assertEquals(content, String.valueOf(buffer, 0, content.length()));        
    }

    /**
     * Downloads log text through the contentUri from the contribution JSON. It checks that the
     * response is plain text in UTF-8, sent as an attachment, and that its length and body match
     * the stored text.
     */
    public void testGetBuildResultContributionContentText() throws Exception {
        String sampleText = "sample text";
        IContent content = storeTextContent(sampleText);
        
        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");
        contribution1.setExtendedContributionData(content);
        
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);

        ITeamBuildService service = getService(ITeamBuildService.class);
        result = (IBuildResult)service.addBuildResultContributions(result, contributions.toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();

        //now there is one contribution in the result 
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);        
        contribution1 = savedContributions[0];
        
        String uri = getContributionURI(result, contribution1);
        
        JSONObject jsonObject = getJsonObject(uri);
        
        String contentUri = (String)jsonObject.get("contentUri");
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution1), contentUri);
        
        // contentUri is a path relative to the server root, so it is appended to
        // REPOSITORY_ADDRESS instead of going through getUri.
        uri = REPOSITORY_ADDRESS + contentUri;
        
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertContentType("text/plain", "UTF-8", connection);
        // Compares the header with the byte length, for example 11 for "sample text". The value is
        // parsed as an int, so a missing header fails with an exception.
        assertEquals(sampleText.getBytes().length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));

        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
        char[] buffer = new char[100];
        int read = reader.read(buffer);  
        
        assertEquals(String.valueOf(buffer), sampleText.length(), read);
        assertEquals(sampleText, String.valueOf(buffer, 0, sampleText.length()));
    }
    
    /**
     * Splits the Content-Type header at ';'. For "text/plain; charset=UTF-8" the first token is
     * "text/plain", and the second, once trimmed and stripped of its 8-char "charset=" prefix, is
     * "UTF-8". The charset is compared ignoring case. If the header has no ';', the second
     * nextToken throws and the test errors.
     */
    private void assertContentType(String expectedContentType, String expectedCharset, HttpURLConnection connection) {
        String contentType = connection.getHeaderField("Content-Type");
        StringTokenizer tokenizer = new StringTokenizer(contentType, ";");
        String actualContentType = tokenizer.nextToken();
        assertEquals(expectedContentType, actualContentType);
        String charset = tokenizer.nextToken().trim();
        if (charset.startsWith("charset=")) {
            charset = charset.substring(8);
        }
        
        assertTrue(expectedCharset.equalsIgnoreCase(charset));
    }
    
    /**
     * Stores a binary zip with no charset and checks that the download returns the exact type,
     * length and byte count. The file is opened three times because hashing, byte counting and
     * storing each use up the stream.
     */
    public void testGetBuildResultContributionContentZip() throws Exception {
        File testDataFile = getPluginFile("com.ibm.team.build.service.tests", "testdata/rest/test.zip");
        
        IContentService contentSvc = getService(IContentService.class);
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(testDataFile));
        HashCode hashcode = HashCode.createHashCode(is);
        is.close();
        int length = 0;
        is = new BufferedInputStream(new FileInputStream(testDataFile));
        // Counts the bytes one at a time, so the length passed to storeContent3 is the exact file
        // size.
        while (is.read() != -1) {
            length++;
        }
        is.close();
        is = new BufferedInputStream(new FileInputStream(testDataFile));
        

        // A null charset marks the content as binary, which is why the Content-Type checked below
        // has no charset part.
        IContent content = contentSvc.storeContent3("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, is, length, null, hashcode);
        
        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "test.zip");
        contribution1.setExtendedContributionData(content);
        
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);
        

        ITeamBuildService service = getService(ITeamBuildService.class);
        result = (IBuildResult)service.addBuildResultContributions(result, contributions.toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();
        
        //now there is one contribution in the result 
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);        
        contribution1 = savedContributions[0];
        
        String uri = getContributionURI(result, contribution1);
        
        JSONObject jsonObject = getJsonObject(uri);
        
        String contentUri = (String)jsonObject.get("contentUri");
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution1), contentUri);
        
        uri = REPOSITORY_ADDRESS + contentUri;
        
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        // An exact match is used here, unlike assertContentType, so any charset suffix on binary
        // content would fail the test.
        assertEquals("application/unknown", connection.getHeaderField("Content-Type"));
        assertEquals(length, Integer.parseInt(connection.getHeaderField("Content-Length")));
        assertEquals("attachment", connection.getHeaderField("Content-Disposition"));

        InputStream responseStream = connection.getInputStream();
        int responseLength = 0;
        // Counts the body bytes so the bytes actually sent can be compared with the stored length,
        // not just the header.
        while(responseStream.read() != -1) {
            responseLength++;
        }
        assertEquals(length, responseLength);
    }

    /**
     * Builds a valid contribution and content URI, then requests that URI with "missing" appended.
     * The changed path matches no content, so the server must answer 404.
     */
    public void testGetBuildResultContributionContentNotFound() throws Exception {
        String sampleText = "sample text";
        IContent content = storeTextContent(sampleText);
        
        IBuildResultContribution contribution1 = BuildItemFactory.createBuildResultContribution();
        contribution1.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        contribution1.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, "build.log");
        contribution1.setExtendedContributionData(content);
        
        List<IBuildResultContribution> contributions = new LinkedList<IBuildResultContribution>();
        contributions.add(contribution1);
        IBuildResult result = BuildItemFactory.createBuildResult();
        result.setLabel(getTestName());
        result.setBuildDefinition(fDefinition);
        result.setStatus(BuildStatus.WARNING);
        result = save(result);

        ITeamBuildService service = getService(ITeamBuildService.class);
        result = (IBuildResult)service.addBuildResultContributions(result, contributions.toArray(new IBuildResultContribution[contributions.size()]), IBuildResult.PROPERTIES_COMPLETE).getFirstClientItem();

        //now there is one contribution in the result 
        IBuildResultContribution[] savedContributions = getBuildResultContributions(result);        
        contribution1 = savedContributions[0];
        
        String uri = getContributionURI(result, contribution1);
        
        JSONObject jsonObject = getJsonObject(uri);
        
        String contentUri = (String)jsonObject.get("contentUri");
        assertEquals(getContentUriForFileContribution(result.getItemId().getUuidValue(), contribution1), contentUri);
        
        // Only the last segment changes, so the request still reaches the content handler but
        // names nothing stored.
        uri = REPOSITORY_ADDRESS + contentUri + "missing";
        
        HttpURLConnection connection = get(uri);
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());       
    }
}
