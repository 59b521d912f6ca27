/*
 * Tests a build REST service over HTTP against a live repository. Each test stores build items
 * through the inherited save helpers, builds a request URI from getUri plus item UUIDs, path
 * segments and query arguments, and then checks the JSON that getJsonObject returns or the status
 * code of a raw connection from get. The fields fDefinition, fDefinition2 and fEngine are shared
 * by many tests. Tests that change the engine save it, query, and then save the earlier setting
 * back so that later tests start from the same engine state. The private helpers at the end check
 * item/name JSON arrays, build arrays of URI entries, and send JSON bodies by POST.
 */
package com.ibm.team.build.internal.service.rest.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The inherited test case supplies getUri, getItemUri, getJsonObject, get, save, getBuildService
 * and the item-creation helpers that every test here relies on.
 */
public class TeamBuildRestServiceTests extends AbstractBuildRemoteServiceTestCase {
    /**
     * The request-check tests expect a check on this definition to return SUCCESS with no error
     * codes when the engine is left as the other tests restore it, so this is the baseline
     * definition they change around.
     */
    private IBuildDefinition fDefinition;
    /**
     * The request-check test expects a check on this definition to return ERROR with
     * NO_SUPPORT_ENGINES and nothing else.
     */
    private IBuildDefinition fDefinition2;
    /**
     * Several tests change this engine and save it again, replacing the field with the saved copy
     * each time, so the field always holds the latest stored state.
     */
    private IBuildEngine fEngine;

    /**
     * Attaches a snapshot contribution to one build result, saves a second result for the same
     * definition, and expects build/previousSnapshot/<second result UUID> to return the
     * contribution that was attached to the first.
     */
    public void testGetPreviousSnapshotContribution() throws Exception {
        int startTime = 1;
        
        // The contribution is built in memory here and only stored on the server by
        // addBuildResultContributions below.
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot");        
        // A handle is made from a freshly generated UUID, so the test can later match the returned
        // itemId against a value that no other item can have.
        IBaselineSetHandle snapshotHandle = (IBaselineSetHandle)IBaselineSet.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        contribution.setExtendedContribution(snapshotHandle);
        
        // The earlier result must be saved before contributions are added, because
        // addBuildResultContributions is given the saved copy returned by save.
        IBuildResult previousResult = createBuildResultWithLabel(getTestName(), fDefinition);
        previousResult.setBuildStartTime(startTime);
        previousResult = save(previousResult);
        
        getBuildService().addBuildResultContributions(previousResult, new IBuildResultContribution[] {contribution}, null);
        
        // This second result uses the same definition as the first, because the endpoint is given
        // only this result's UUID and the first result is reached through it.
        IBuildResult currentResult = createBuildResultWithLabel(getTestName(), fDefinition);
        currentResult.setBuildStartTime(startTime++);
        currentResult = (IBuildResult)save(currentResult);
        // The URI takes the form <service base>/build/previousSnapshot/<UUID of the current
        // result>.
        String uri = getUri("build/previousSnapshot");
        uri += "/" + currentResult.getItemId().getUuidValue();
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        // The response nests the contribution under "contribution", and the snapshot handle under
        // "extendedContribution" within it, so each level is checked for null before the next one
        // is read.
        JSONObject resultContribution = (JSONObject)jsonResult.get("contribution");
        assertNotNull(resultContribution);
        JSONObject snapshot = (JSONObject)resultContribution.get("extendedContribution");
        assertNotNull(snapshot);
        assertEquals(snapshotHandle.getItemId().getUuidValue(), snapshot.get("itemId"));
        Object typeId = resultContribution.get("extendedContributionTypeId");
        assertEquals("buildSnapshot", typeId);
        
    }
    
    /**
     * Baseline case: with the shared engine as restored, the check on fDefinition must report
     * SUCCESS with an empty errorCodes array, which is an array of size 0 and not null.
     */
    public void testGetRequestCheckingResult() throws Exception {
        String definitionItemId = fDefinition.getItemId().getUuidValue();
        // Every request-check URI has the form <base>/build/definition/<definition
        // UUID>/requestcheck, with an optional isPersonalBuild query argument.
        String uri = getUri("build/definition");
        uri += "/" + definitionItemId;
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);

        assertEquals((String)jsonResult.get("checkingResult"), "SUCCESS");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(0, errorCodes.size());
    }
    
    public void testGetRequestCheckingResultWithNoSupportEngine() throws Exception {
        String uri = getUri("build/definition");
        uri += "/" + fDefinition2.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        // ERROR is the result level for a definition that no engine supports; the other checks
        // here yield WARNING at most.
        assertEquals((String)jsonResult.get("checkingResult"), "ERROR");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("NO_SUPPORT_ENGINES", (String)errorCodes.get(0));
    }
    
    /**
     * Turning request processing off on the only engine expected to support fDefinition must give
     * ERROR with NO_ENGINES_SUPPORT_REQUESTS.
     */
    public void testGetRequestCheckingResultWithNoEngineSupportRequests() throws Exception {
        // An item is changed through a working copy and then saved; save returns the stored copy,
        // which replaces the field.
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setRequestProcessingEnabled(false);
        fEngine = (IBuildEngine)save(fEngine);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "ERROR");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("NO_ENGINES_SUPPORT_REQUESTS", (String)errorCodes.get(0));
        
        // Re-enables request processing so that later tests, which expect SUCCESS or
        // engine-specific warnings, see the engine as it was.
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setRequestProcessingEnabled(true);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * A monitoring threshold of 1 on the engine is expected to make the check report the engine as
     * not processing, which is a WARNING and not an ERROR.
     */
    public void testGetRequestCheckingResultWithEngineNotProcessing() throws Exception {
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(1);
        fEngine = (IBuildEngine)save(fEngine);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("ENGINES_NOT_PROCESSING", (String)errorCodes.get(0));
        
        // Sets the threshold back to 0, the value the other tests expect, so that
        // ENGINES_NOT_PROCESSING does not show up in their results.
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(0);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * A result for fDefinition that is saved in the IN_PROGRESS state must make the check warn
     * with BUILD_ALREADY_IN_PROGRESS.
     */
    public void testGetRequestCheckingResultWithBuilInProgress() throws Exception {
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        // The state is set through the inherited setBuildState helper, and the result is saved
        // only afterwards, so the server sees it as in progress.
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("BUILD_ALREADY_IN_PROGRESS", (String)errorCodes.get(0));
    }
    
    /**
     * Same as the in-progress case, but a NOT_STARTED result stands for a queued request and must
     * give REQUEST_ALREADY_IN_QUEUE.
     */
    public void testGetRequestCheckingResultWithRequestAlreadyInQueue() throws Exception {
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        setBuildState(buildResult, BuildState.NOT_STARTED);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("REQUEST_ALREADY_IN_QUEUE", (String)errorCodes.get(0));
    }
    
    /**
     * With two warnings at once, the codes must come back in a fixed order: the engine code first,
     * then the build-state code.
     */
    public void testGetRequestCheckingResultWithEngineNotProcessingAndInProgress() throws Exception {
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(1);
        fEngine = (IBuildEngine)save(fEngine);
        
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(2, errorCodes.size());
        // Index 0 holds the engine warning and index 1 holds the build warning, so reordering the
        // checks on the server would break this assertion.
        assertEquals("ENGINES_NOT_PROCESSING", (String)errorCodes.get(0));
        assertEquals("BUILD_ALREADY_IN_PROGRESS", (String)errorCodes.get(1));
        
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(0);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * The queued version of the combined case, where NOT_STARTED pairs REQUEST_ALREADY_IN_QUEUE
     * with the engine warning in second place.
     */
    public void testGetRequestCheckingResultWithEngineNotProcessingAndInQueue() throws Exception {
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(1);
        fEngine = (IBuildEngine)save(fEngine);
        
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        setBuildState(buildResult, BuildState.NOT_STARTED);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(2, errorCodes.size());
        assertEquals("ENGINES_NOT_PROCESSING", (String)errorCodes.get(0));
        assertEquals("REQUEST_ALREADY_IN_QUEUE", (String)errorCodes.get(1));
        
        
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(0);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * Adding isPersonalBuild=true must drop the in-progress warning, leaving only
     * ENGINES_NOT_PROCESSING even though an IN_PROGRESS result exists.
     */
    public void testGetRequestCheckingResultWithPersonalBuildAndEngineNotProcessingAndInProgress() throws Exception {
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(1);
        fEngine = (IBuildEngine)save(fEngine);
        
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        setBuildState(buildResult, BuildState.IN_PROGRESS);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        uri += "?" + "isPersonalBuild";
        uri += "=" + true;
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        // One code instead of the two seen without the query argument shows that personal builds
        // skip the build-state check.
        assertEquals(1, errorCodes.size());
        assertEquals("ENGINES_NOT_PROCESSING", (String)errorCodes.get(0));
        
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(0);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * The queued version of the personal-build case: the NOT_STARTED result must also be ignored,
     * so only the engine warning is left.
     */
    public void testGetRequestCheckingResultWithPersonalBuildAndEngineNotProcessingAndInQueue() throws Exception {
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(1);
        fEngine = (IBuildEngine)save(fEngine);
        
        IBuildResult buildResult = BuildItemFactory.createBuildResult();
        buildResult.setLabel(getTestName());
        buildResult.setBuildDefinition(fDefinition);        
        buildResult.setStatus(BuildStatus.WARNING);
        setBuildState(buildResult, BuildState.NOT_STARTED);
        buildResult = (IBuildResult)save(buildResult);
        
        String uri = getUri("build/definition");
        uri += "/" + fDefinition.getItemId().getUuidValue();
        uri += "/requestcheck";
        uri += "?" + "isPersonalBuild";
        uri += "=" + true;
        
        JSONObject jsonResult = getJsonObject(uri);
        assertNotNull(jsonResult);
        
        assertEquals((String)jsonResult.get("checkingResult"), "WARNING");
        
        JSONArray errorCodes = (JSONArray)jsonResult.get("errorCodes");
        assertNotNull(errorCodes);
        assertEquals(1, errorCodes.size());
        assertEquals("ENGINES_NOT_PROCESSING", (String)errorCodes.get(0));
        
        fEngine = (IBuildEngine)fEngine.getWorkingCopy();
        fEngine.setMonitoringThreshold(0);
        fEngine = (IBuildEngine)save(fEngine);
    }
    
    /**
     * Checks that a JSON array of {"name", "item"} objects holds an entry named expectedName whose
     * item itemId equals the UUID of expectedObjectHandle; on a miss the test fails and lists
     * every name it saw.
     */
    private void verifyItemInItemNamePairs(JSONArray jsonArray, IItemHandle expectedObjectHandle, String expectedName) {
        JSONObject item;
        String name;
        String foundNames = "";
        // Any element that is not a JSONObject makes the cast below throw a ClassCastException
        // instead of failing the assertion.
        Iterator iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            item = (JSONObject) object;
            // The names are gathered as the loop runs, so the failure message can show what was
            // present; for an empty array it shows no names at all.
            name = (String) item.get("name");
            /* look for a name match and then check the item id of that entry */
            foundNames += " " + name;
            // Only the first entry with a matching name is checked, so a later duplicate with the
            // right itemId cannot save a wrong first match.
            if (expectedName.equals(name)) {
                JSONObject handle = (JSONObject) item.get("item");
                assertEquals("handle uuid does not match for " + expectedName, expectedObjectHandle.getItemId().getUuidValue(), handle.get("itemId"));
                return; /* all is well */
            }
        }
        // The loop is left only by the return above, so reaching this line means that no entry had
        // the expected name.
        fail(expectedName + " not found in result. Found only " + foundNames);
    }
    
    /**
     * Queries build/incomingchanges by workspaceUUID, by definition id and by definitionUUID,
     * expecting changes to be found, then expects 404 for unknown workspaces and definitions and
     * for a definition whose workspace does not exist.
     */
    public void testIncomingChanges() throws Exception {
        /* set up a workspace with a change in its flow target */
        IWorkspaceHandle ws = setupWorkspaceWithChangeInFlowTarget("testIncomingChanges", "testIncomingChangesComponent");
        /* set the build def to pick up that workspace */
        IBuildDefinition definition = createBuildDefinition("testIncomingChanges", getProcessArea());
        // The definition finds its workspace only through this property, whose value is the
        // workspace UUID, so the definition lookups below go to the same workspace.
        IBuildProperty workspaceProperty = com.ibm.team.build.common.BuildItemFactory.createBuildProperty();
        workspaceProperty.setName("team.scm.workspaceUUID");
        workspaceProperty.setValue(ws.getItemId().getUuidValue());
        definition.getProperties().add(workspaceProperty);
        /* save the build def */
        save(definition);
        /* get incoming changes for that workspace*/
        String uri = getUri("build/incomingchanges");
        // The query text is built in args and appended to a fresh getUri result, so each section
        // starts from a base URI without earlier arguments.
        String args = "";
        
        // By workspace
        args += "?";
         args += "workspaceUUID";
         args += "=";
         args += ws.getItemId().getUuidValue();
         uri += args;
         JSONObject jsonResult = getJsonObject(uri);
         assertNotNull(jsonResult);
         // changes is TRUE because the setup put a change in the flow target, and
         // remoteFlowTargetSkipped is expected to be FALSE for this workspace.
         assertEquals(Boolean.TRUE, jsonResult.get("changes"));
         assertEquals(Boolean.FALSE, jsonResult.get("remoteFlowTargetSkipped"));

         // A lookup by workspace returns the workspace as "item", while the lookups by definition
         // below return the definition.
         JSONObject item = (JSONObject)jsonResult.get("item");
         assertEquals((Object)ws.getItemId().getUuidValue(), item.get("itemId"));
         
         // By build definition id
         uri = getUri("build/incomingchanges");
         // Both args and uri are reset here, since uri still carries the workspaceUUID query from
         // the lookup above.
         args = "";
         args += "?";
         args += "definition";
         args += "=";
         args += definition.getId();
         uri += args;
         jsonResult = getJsonObject(uri);
         assertNotNull(jsonResult);
         assertEquals(Boolean.TRUE, jsonResult.get("changes"));
         assertEquals(Boolean.FALSE, jsonResult.get("remoteFlowTargetSkipped"));
         
         item = (JSONObject)jsonResult.get("item");
         assertEquals((Object)definition.getItemId().getUuidValue(), item.get("itemId")); 
         
         // By build definition UUID
         uri = getUri("build/incomingchanges");
         args = "";
         args += "?";
         args += "definitionUUID";
         args += "=";
         args += definition.getItemId().getUuidValue();
         uri += args;
         jsonResult = getJsonObject(uri);
         assertNotNull(jsonResult);
         assertEquals(Boolean.TRUE, jsonResult.get("changes"));
         assertEquals(Boolean.FALSE, jsonResult.get("remoteFlowTargetSkipped"));
         
         item = (JSONObject)jsonResult.get("item");
         assertEquals((Object)definition.getItemId().getUuidValue(), item.get("itemId"));
         
         
         // By build definition UUID that doesn't exist
         uri = getUri("build/incomingchanges");
         // A newly generated UUID matches no stored definition, so the service must answer with
         // HTTP 404 instead of JSON.
         args = "";
         args += "?";
         args += "definitionUUID";
         args += "=";
         args += UUID.generate().getUuidValue();
         uri += args;
         // get returns the raw connection, so the status code can be read without parsing a body.
         HttpURLConnection conn = get(uri);
         assertEquals(HttpURLConnection.HTTP_NOT_FOUND, conn.getResponseCode());
         
         // By build definition id that doesn't exist
         uri = getUri("build/incomingchanges");
         args = "";
         args += "?";
         args += "definition";
         args += "=";
         args += "Idontexist";
         args += UUID.generate().getUuidValue();
         uri += args;
         conn = get(uri);
         assertEquals(HttpURLConnection.HTTP_NOT_FOUND, conn.getResponseCode());
         
         // By workspace that doesn't exist
         uri = getUri("build/incomingchanges");
         // Same 404 check for a workspaceUUID that names no workspace.
         args = "";
         
          args += "?";
          args += "workspaceUUID";
          args += "=";
          args += UUID.generate().getUuidValue();
          uri += args;
          conn = get(uri);
          assertEquals(HttpURLConnection.HTTP_NOT_FOUND, conn.getResponseCode());

         // Bad workspace
         /* set the build def to pick up a workspace that doesn't exist */
         IBuildDefinition definition2 = createBuildDefinition("testIncomingChangesBadWorkspace", getProcessArea());
         // The second definition points to a workspace UUID that was never created, so the
         // definition exists but its workspace cannot be found.
         workspaceProperty = com.ibm.team.build.common.BuildItemFactory.createBuildProperty();
         workspaceProperty.setName("team.scm.workspaceUUID");
         workspaceProperty.setValue(UUID.generate().getUuidValue());
         definition2.getProperties().add(workspaceProperty);
         /* save the build def */
         save(definition2);
         // Asks by definition UUID; the definition exists, yet a 404 is expected because its
         // workspace does not.
         uri = getUri("build/incomingchanges");
         args = "";
         
         args += "?";
          args += "definitionUUID";
          args += "=";
          args += definition2.getItemId().getUuidValue();
          uri += args;
          conn = get(uri);
          assertEquals(HttpURLConnection.HTTP_NOT_FOUND, conn.getResponseCode());
          
          // Asks by definition id for the same definition, which must give the same 404 as the
          // UUID lookup.
          uri = getUri("build/incomingchanges");
          args = "";
          
           args += "?";
           args += "definition";
           args += "=";
           args += definition2.getId();
           uri += args;
           conn = get(uri);
           assertEquals(HttpURLConnection.HTTP_NOT_FOUND, conn.getResponseCode());
    }
    
    /**
     * Builds a JSON array with one {"uri": ...} object for each handle, in the order given; no
     * handles gives an empty array.
     */
    private JSONArray getHandles(boolean viaDefinitionUris, IItemHandle... handles) {
        JSONArray json = new JSONArray();
        
        for (IItemHandle handle : handles) {
            JSONObject entry = new JSONObject();
            
            String uri;
            if (viaDefinitionUris) {
                // Definition URIs need a build definition, so any other handle type throws
                // IllegalArgumentException before anything is added to the array.
                if (!(handle instanceof IBuildDefinitionHandle)) {
                    throw new IllegalArgumentException();
                }
                
                // For a definition with UUID X, the entry becomes getUri("build/definition") +
                // "/X".
                uri = getUri("build/definition") + "/" + handle.getItemId().getUuidValue();
            } else {
                // Any other handle takes its URI from getItemUri, built from the item type and the
                // UUID.
                uri = getItemUri(handle.getItemType(), handle.getItemId().getUuidValue());
            }
            
            entry.put("uri", uri);
            json.add(entry);
        }
        return json;
    }
    
    /**
     * Opens a POST connection to location with JSON request headers, writes the serialized input
     * as the body when input is given, and returns the connection with the response still unread,
     * for the caller to check.
     */
    private HttpURLConnection post(String location, JSONObject input) throws IOException {
        URL url = new URL(location);
        
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        // The request is sent as the ADMIN user through this header.
        connection.setRequestProperty("X-com-ibm-team-userid", "ADMIN"); //$NON-NLS-1$
        connection.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString()); //$NON-NLS-1$
        connection.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$
        // The Content-Type pairs the JSON media type with UTF-8, the same as the Accept and
        // Accept-Charset headers above.
        connection.addRequestProperty("Content-Type", HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString())); //$NON-NLS-1$
        // Output must be enabled before getOutputStream is called, or HttpURLConnection does not
        // allow a request body.
        connection.setDoOutput(true);
        
        // When input is null no body is written, and the request goes out with only its headers.
        if (input != null) {
            OutputStreamWriter output = new OutputStreamWriter(connection.getOutputStream());
            input.serialize(output);
            output.close();
        }
        
        // If getOutputStream was called above, the connection is already open and connect has no
        // further effect; otherwise this call opens it.
        connection.connect();
        return connection;
    }

}
