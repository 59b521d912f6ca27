/*
 * Test helpers for a REST service that serves build results, build definitions and contributions.
 * Requests are sent with `HttpURLConnection` against `REPOSITORY_ADDRESS`, carry a fixed user-id
 * header, and are answered with JSON that is parsed into `JSONObject` or `JSONArray` and then
 * searched by item id, nested build result id or contribution internal id. Other helpers create
 * and save build results, compile problems and JUnit contributions through `BuildItemFactory`, and
 * build SCM workspaces whose cleanup depends on the shared `fAllWorkspaces` list. `fResult` and
 * `fDefinition` must be assigned before the JUnit and workspace helpers run, because those helpers
 * read them directly.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.tests.helper.URLHelper;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.service.rest.TeamBuildRestService;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

// Helpers that build REST requests and URIs, parse and read responses, and create and
// look up build results, contributions, compile problems and workspaces for the tests.
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {

    /**
     * Each workspace created by `setupWorkspaceWithChangeInFlowTarget` is appended here so
     * `deleteAllWorkspaces` can remove it; the list must exist before that helper runs, since
     * `add` is called without a null check.
     */
    private List<IWorkspaceHandle> fAllWorkspaces ;
    /**
     * Build result that every JUnit suite contribution and test class created here is attached to.
     */
    private IBuildResult fResult ;
    /**
     * Its modifying contributor becomes the owner of the components and workspaces made in
     * `setupWorkspaceWithChangeInFlowTarget`.
     */
    private IBuildDefinition fDefinition ;
    private static final String REPOSITORY_ADDRESS = URLHelper.getURL().replace("team/", "");

    private HttpURLConnection get(String uri)
            throws IOException {
        // JSON is the default Accept type for single-object requests.
        return get(uri, HttpUtil.MediaType.JSON);
    }

    /**
     * `connect` sends the request with the user-id, Accept and UTF-8 charset headers; callers then
     * read `getResponseCode` before the body.
     */
    private HttpURLConnection get(String uri, HttpUtil.MediaType mediaType)
            throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
        connection.addRequestProperty("Accept", mediaType.toString());
        connection.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        connection.setDoInput(true);
        connection.connect();
        return connection;
    }

    private JSONObject getJsonObject(HttpURLConnection connection)
            throws IOException {
        // No charset is given, so the body is decoded with the platform default;
        // `HttpURLConnection.getInputStream` throws `IOException` for error status codes, so call
        // this only after a success code.
        JSONObject obj = JSONObject.parse(new InputStreamReader(connection.getInputStream()));
        return obj;
    }

    /**
     * The body is handed over raw; the Content-Type header is built from the given type and
     * encoding by `HttpUtil.contentTypeHeader`.
     */
    private HttpURLConnection post(String uri, byte[] content, String contentType, String encoding)
            throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
        connection.addRequestProperty("Content-Type", HttpUtil.contentTypeHeader(contentType, encoding));
        connection.setDoOutput(true);
        // `getOutputStream` opens the connection, so every request property must be set before
        // this line; the later `connect` call then has no further effect.
        connection.getOutputStream().write(content);
        connection.connect();
        return connection;

    }

    /**
     * Same request as `get(uri)` with JSON, kept separate for collection URIs.
     */
    private HttpURLConnection getCollection(String uri)
            throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
        connection.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        connection.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        connection.setDoInput(true);
        connection.connect();
        return connection;
    }

    private JSONArray getJsonArray(HttpURLConnection connection)
            throws IOException {
        // Expects the body to be a JSON array; any other top-level value fails to parse.
        JSONArray obj = JSONArray.parse(new InputStreamReader(connection.getInputStream()));
        return obj;
    }

    private JSONArray getJsonArray(String uri)
            throws IOException {
        // Logs the request, then asserts status 200, so an error status fails the test before any
        // parsing starts.
        System.out.println("GET " + uri);
        HttpURLConnection get_connection = getCollection(uri);
        assertEquals(200, get_connection.getResponseCode());
        JSONArray array = getJsonArray(get_connection);
        return array;

    }

    private JSONObject getJsonObject(String uri)
            throws IOException {
        System.out.println("GET " + uri);
        HttpURLConnection get_connection = get(uri);
        assertEquals(200, get_connection.getResponseCode());
        JSONObject obj = getJsonObject(get_connection);
        return obj;

    }

    private HttpURLConnection put(String uri, JSONObject dto)
            throws IOException {
        // No If-Match header is sent, so the update is unconditional.
        return put(uri, dto, null);
    }

    /**
     * A non-null `eTag` is sent as If-Match using its UUID string, which makes the PUT conditional
     * on the server's current state of the item; `dto` is serialized as the JSON body.
     */
    private HttpURLConnection put(String uri, JSONObject dto, UUID eTag)
            throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        if(eTag!=null){
            connection.setRequestProperty("If-Match", eTag.getUuidValue());
        }
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
        connection.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        connection.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        connection.addRequestProperty("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),
                HttpUtil.CharsetEncoding.UTF8.toString()));
        connection.setDoOutput(true);
        // Opening the output stream connects, so the headers above must stay before it.
        OutputStream os = connection.getOutputStream();
        dto.serialize(new OutputStreamWriter(os));
        connection.connect();
        return connection;

    }

    /**
     * Sends no body; the headers mirror those of `put`.
     */
    private HttpURLConnection delete(String uri)
            throws IOException {
        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
        connection.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        connection.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        connection.addRequestProperty("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(),
                HttpUtil.CharsetEncoding.UTF8.toString()));
        connection.connect();
        return connection;
    }

    /**
     * Prints the stream to stdout in chunks of up to 256 bytes until `read` returns -1; each chunk
     * is decoded on its own with the default charset.
     */
    private void dumpResponse(InputStream is)
            throws IOException {
        byte buffer[] = new byte[256];
        int length = is.read(buffer);
        while (length != -1) {
            System.out.print(new String(buffer, 0, length));
            length = is.read(buffer);
        }
    }

    /**
     * Gives REPOSITORY_ADDRESS + "resource/itemOid/" + type name + "/" + id, addressing one item
     * by type and id.
     */
    private String getItemUri(IItemType itemType, String id){
        return REPOSITORY_ADDRESS + "resource/itemOid" + "/" +  itemType.getName() + "/" + id;
    }

    /* Returns the URI for a collection of items of a given type*/
    private String getItemCollectionUri(String itemName) {
        // A collection URI has no id segment, only the item name after "resource/itemCol/".
        return REPOSITORY_ADDRESS + "resource/itemCol" + "/" + itemName;
    }

    private String getUri(String path) {
        // Virtual resources such as "build/result" live under "resource/virtual/";
        // `getContributionURI` builds on this.
        return REPOSITORY_ADDRESS + "resource/virtual" + "/" + path;
    }

    private String getContentUri(String contentid) {
        // Addresses stored content by its content id through the content REST service path.
        return REPOSITORY_ADDRESS + "service/com.ibm.team.repository.common.internal.IContentRestService/content" + "/" + contentid;
    }

    private String getContentUri(byte content[])
            throws IOException {
        // Content is addressed by hash instead of id: the hash is computed over the given bytes,
        // so equal byte arrays always give the same URI.
        return REPOSITORY_ADDRESS + "service/com.ibm.team.repository.common.internal.IContentRestService/content" + "?hashcode=" +
                HashCode.createHashCode(new ByteArrayInputStream(content)).getValue();
    }

    /* getResponseErrorContents is called when an expected error occures from the service side. */
    private String getResponseErrorContents(HttpURLConnection connection)
            throws IOException {
        // `getErrorStream` may return null when there is no error body; `getResponseBody` then
        // returns an empty string.
        return getResponseBody(connection, connection.getErrorStream());
    }

    private String getResponseBody(HttpURLConnection connection)
            throws IOException {
        return getResponseBody(connection, connection.getInputStream());
    }

    /**
     * A null stream gives "". Otherwise the Content-Encoding header, if present, is used as the
     * charset name, and an unsupported name throws `UnsupportedEncodingException`. The body is
     * read in chunks of up to 5000 chars, and the stream is closed in `finally` even if reading
     * fails.
     */
    private String getResponseBody(HttpURLConnection connection, InputStream entity)
            throws IOException {
        StringBuilder builder = new StringBuilder();
        if (entity == null) {
            return builder.toString();
        }
        try {
            String contentEncoding = connection.getContentEncoding();
            Reader r = null;
            if (contentEncoding == null) {
                r = new InputStreamReader(entity);
            } else {
                r = new InputStreamReader(entity, contentEncoding);
            }
            char bytes[] = new char[5000];
            int len = r.read(bytes);
            while (len != -1) {
                builder.append(bytes, 0, len);
                len = r.read(bytes);
            }
            return builder.toString();
        } finally {
            entity.close();
        }
    }

    /**
     * Linear scan that returns the first element whose "itemId" equals `id`, or null if none does.
     * Every element must be a `JSONObject`, or the cast throws, and `id` must be non-null.
     */
    private JSONObject getItem(JSONArray array, String id) {
        for(Object o : array){
            JSONObject obj = (JSONObject) o;
            String itemId = (String) obj.get("itemId");
            if(itemId!=null&&id.equals(itemId)){
                return obj;
            }

        }
        return null;
    }

    /**
     * Matches on the nested "buildResult" object's "itemId"; elements without a "buildResult" are
     * skipped, and null is returned when nothing matches.
     */
    private JSONObject getResultRecord(JSONArray array, String id) {
        for(Object o : array){
            JSONObject obj = (JSONObject) o;
            JSONObject buildResObj = (JSONObject) obj.get("buildResult");
            if(buildResObj!=null){
                String resultId = (String) buildResObj.get("itemId");
                if(resultId!=null&&id.equals(resultId)){
                    return obj;
                }
            }

        }
        return null;
    }

    /**
     * Each element must carry a "contribution" object or the assertion fails. Matching compares
     * that object's "internalId" with the contribution's internal UUID string, taken from
     * `getInternalId`.
     */
    private JSONObject getContributionFromJsonArray(JSONArray array, IBuildResultContribution contribution) {
        String internalId = getInternalId(contribution);
        for(Object o : array){
            JSONObject obj = (JSONObject) o;
            JSONObject contributionObj = (JSONObject) obj.get("contribution");
            assertNotNull(contributionObj);
            String id = (String) contributionObj.get("internalId");
            if(id!=null&&internalId.equals(id)){
                return obj;
            }
        }
        return null;
    }

    /**
     * Checks that the object is a log contribution with exactly two properties, the first being
     * the file name, and then downloads its content by content id.
     */
    private void verifyLogContribution(IBuildResult result, String fileName, String content, JSONObject contributionObj)
            throws IOException {
        assertEquals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID,
                contributionObj.get("extendedContributionTypeId"));

        JSONArray properties = (JSONArray) contributionObj.get("extendedContributionProperties");
        assertEquals(2, properties.size());

        //verify the file name
        JSONObject property1 = (JSONObject) properties.get(0);
        assertEquals(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, property1.get("name"));
        assertEquals(fileName, property1.get("value"));

        //verify the content
        JSONObject data = (JSONObject) contributionObj.get("extendedContributionData");
        String contentId = (String) data.get("contentId");

        String contentUri = getContentUri(contentId);
        HttpURLConnection contentConnection = get(contentUri);
        assertEquals(200, contentConnection.getResponseCode());

        // Only one read of at most 100 chars is compared, so the expected content must be no
        // longer than 100 characters and must arrive in that single read.
        InputStreamReader is = new InputStreamReader(contentConnection.getInputStream());
        char buff[] = new char[100];
        int len = is.read(buff);
        // The length check comes first and uses the raw buffer as its failure message; the text
        // check then looks only at the first `content.length()` chars.
        assertEquals(String.valueOf(buff), content.length(), len);
        assertEquals(content, String.valueOf(buff, 0, content.length()));
    }


    /**
     * Return the URL of a contribution
     * @param result
     * @param contribution
     * @return the URL
     */
    private String getContentUri(IBuildResult result, IBuildResultContribution contribution) {
        // An explicit URL property wins over any file-based path.
        String url = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
        if(url!=null){
            return url;
        }
        return getContentUriForFileContribution(result.getItemId().getUuidValue(),
                contribution);
    }

    /**
     * Returns a path relative to REPOSITORY_ADDRESS. For result "R", internal id "C" and file
     * "log.txt" it gives "resource/virtual/build/result/R/contribution/C/log.txt". Without a
     * file-name property it returns "".
     */
    private String getContentUriForFileContribution(String resultId, IBuildResultContribution contribution) {
        String url = "";
        String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
        if(fileName!=null){
            return "resource/virtual/build/result/" + resultId
                    + "/contribution/" + getInternalId(contribution) + "/" + fileName;
        }
        return url;
    }

    private ITeamBuildService getBuildService() {
        // The build service under test, taken from the test host's registry.
        return (ITeamBuildService) getTestHostService().getServiceToTest(ITeamBuildService.class);
    }

    private IContentService getMockContentService(){
        // Content service stub: `retrieveContent` always throws a `TeamRepositoryException`
        // carrying the test name, so any code that streams content through it fails. Every other
        // method returns null or does nothing.
        return new IContentService() {
            @Override
            public void retrieveContent(IContent content, OutputStream outputStream) throws TeamRepositoryException {
                throw new TeamRepositoryException(getTestName());
            }

            public TeamContent get(String id) throws IOException, TeamRepositoryException {
                return null;
            }

            public String getTemporaryDirectoryPath() {
                return null;
            }

            public IContent storeContent(String contentType, String characterEncoding, InputStream is, long expectedLength) {
                return null;
            }

            public IContent storeContent2(String contentType, String characterEncoding, InputStream is, long expectedLength, UUID previousId) throws TeamRepositoryException {
                return null;
            }

            @Override
            public IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream is, long expectedLength, UUID previousId, HashCode hashCode) throws TeamRepositoryException {
                return null;
            }

            public IContent storeText(String contentType, String text, UUID previousId) throws TeamRepositoryException {
                return null;
            }

            public LineDelimiter getPlatformLineDelimiter() {
                return null;
            }

            public void getWithReceiver(String id, IDirectWritingContentService.ITeamContentReceiver receiver) throws IOException, TeamRepositoryException {

            }

            public void put(TeamContent content) throws IOException, TeamRepositoryException {

            }
        };
    }

    /**
     * Sets the state, links the definition and saves; the saved copy returned by `save` is the one
     * later calls must use.
     */
    private IBuildResult createBuildResultWithState(BuildState state, IBuildDefinition buildDef)
            throws Exception {
        IBuildResult result = BuildItemFactory.createBuildResult();
        setBuildState(result, state);
        result.setBuildDefinition(buildDef);
        result = save(result);
        return result;
    }

    /**
     * JSON numbers are parsed as `Long`. The cast to int wraps values outside the int range, a
     * non-Long value throws `ClassCastException`, and a missing key throws `NullPointerException`
     * on unboxing.
     */
    private int getInt(JSONObject json, String key) {
        long testNum = (Long)json.get(key);
        int finalNum = (int)testNum;
        return finalNum;
    }

    private ICompileProblem createCompileProblem(boolean isError) {
        ICompileProblem problem = BuildItemFactory.createCompileProblem();
        problem.setLineNumber(22);
        problem.setMessageText("compile problem");
        problem.setSourceText("for ever create compile problems");
        problem.setSourceStart(2);
        problem.setSourceEnd(10);
        if(isError)
            problem.setProblemType(CompileProblemType.ERROR);
        else
            problem.setProblemType(CompileProblemType.WARNING);
        return problem;
    }

    /**
     * Counts are set only when `numTests` is positive, so `(0, 3, 1)` leaves all three counts at
     * their defaults. The `add` suffix keeps class names distinct when several suites are created
     * in one test, and the saved copy is returned.
     */
    private IJUnitTestSuiteContribution createNewIJUnitTestSuiteContribution(int numTests, int numFailures, int numErrors, String add)
            throws Exception {
        IJUnitTestSuiteContribution test = BuildItemFactory.createJUnitTestSuiteContribution();
        test.setBuildResult(fResult);
        if(numTests> 0) {
            test.setErrorCount(numErrors);
            test.setFailureCount(numFailures);
            test.setTestCount(numTests);
        }
        test.setTestSuiteClassName(getTestName() + add);
        test = (IJUnitTestSuiteContribution) save(test);
        return test;
    }

    /**
     * Mirrors the suite helper for a single test class, with the same rule that counts are set
     * only when `numTests` is positive.
     */
    private IJUnitTestClass createNewIJUnitTestSuiteClass(int numTests, int numFailures, int numErrors, String add)
            throws Exception {
        IJUnitTestClass test = BuildItemFactory.createJUnitTestClass();
        test.setBuildResult(fResult);
        if(numTests> 0) {
            test.setErrorCount(numErrors);
            test.setFailureCount(numFailures);
            test.setTestCount(numTests);
        }
        test.setClassName(getTestName() + add);
        test = (IJUnitTestClass) save(test);
        return test;
    }

    /**
     * The contribution is not saved here. `isJUnit` picks both the cast and the type id, so
     * `content` must be of the matching type or the cast throws `ClassCastException`.
     */
    private IBuildResultContribution createNewIBuildResultContribution(String add, Object content, boolean isJUnit) {
        IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
        buildResultContribution.setComponentName(getTestName() + add);
        if(isJUnit){
            buildResultContribution.setExtendedContribution((IJUnitTestSuiteContribution)content);
            buildResultContribution.setExtendedContributionTypeId(IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        } else {
            buildResultContribution.setExtendedContribution((ICompileContribution)content);
            buildResultContribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        }
        return buildResultContribution;
    }


    /**
     * For result "R" and internal id "C" this gives REPOSITORY_ADDRESS +
     * "resource/virtual/build/result/R/contribution/C".
     */
    private String getContributionURI(IBuildResult result, IBuildResultContribution contribution) {
        return getUri("build/result") + "/" +result.getItemId().getUuidValue() + "/" + "contribution" + "/" + getInternalId(contribution);
    }

    private String getInternalId(IBuildResultContribution contribution){
        // Casts to the internal model class to reach the internal id; any other implementation
        // throws `ClassCastException`.
        return ((BuildResultContribution) contribution).getInternalId().getUuidValue() ;
    }

    //setup a workspace, move the flow target to a stream and create an outgoing change
    private IWorkspaceHandle setupWorkspaceWithChangeInFlowTarget(String wsName, String componentName) throws TeamRepositoryException{
        //create a component using team scm
        IScmService scmService = (IScmService) getTestHostService().getServiceToTest(IScmService.class);
        // The component is owned by the definition's modifier, so `fDefinition` must be set before
        // this call.
        IComponent comp = scmService.createComponent(componentName, fDefinition.getModifiedBy(), null, null);

        // The stream workspace is recorded right away, so cleanup covers it even if a later step
        // throws.
        IWorkspaceHandle stream_ws = scmService.createWorkspace(fDefinition.getModifiedBy(), wsName + "_stream", "Rest test stream", null, null, null, null, null, null).getWorkspace();
        fAllWorkspaces.add(stream_ws);

        // The stream must hold the component before the change set is created in it.
        scmService.updateComponents(stream_ws, null, IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(comp, false)), false, null, null, null);

        IWorkspaceHandle stream_ws_defualtFlowTarget = stream_ws;
        // The new workspace takes `stream_ws` in two argument positions;
        // `stream_ws_defualtFlowTarget` is only another reference to the stream.
        IWorkspaceHandle ws = scmService.createWorkspace(fDefinition.getModifiedBy(), wsName, "Rest test", stream_ws, null, stream_ws_defualtFlowTarget, null, null, null).getWorkspace();
        fAllWorkspaces.add(ws);

        //outgoing change
        scmService.createChangeSet(stream_ws, comp, "change set for a delta", true, null, null, null);
        // The change set is created in the stream, not in the returned workspace.
        return ws;
    }

    //cleanup: delete the workspaces
    private void deleteAllWorkspaces(List<IWorkspaceHandle> workspaces){
        // A null list is ignored. A failed delete is printed and skipped so the remaining
        // workspaces are still deleted, and the list is cleared afterwards so a second call does
        // not retry.
        if(workspaces!=null) {
            IScmService scmService = (IScmService) getTestHostService().getServiceToTest(IScmService.class);
            for (IWorkspaceHandle workspace : workspaces) {
                try {
                    // An empty synchronization-times array is passed with each delete.
                    scmService.deleteWorkspace(workspace, new ISynchronizationTimes[0], null);
                } catch (TeamRepositoryException e) {
                    e.printStackTrace();
                }
            }
            workspaces.clear();
        }
    }

     private ICrudService getMockCrudService(){
        ICrudService crudService = null;
        try {
            // Looks up the `ICrudService` extension registered for `TeamBuildRestService`; a
            // registry failure is printed and null is returned, so callers must handle null.
            crudService = (ICrudService) getTestHostService().getExtensionServiceToTest(ICrudService.class, TeamBuildRestService.class);
        } catch (TeamServiceRegistryException e) {
            e.printStackTrace();
        }
        return crudService;
    }

}
