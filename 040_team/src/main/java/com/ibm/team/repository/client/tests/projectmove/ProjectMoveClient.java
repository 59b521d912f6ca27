package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.CrossTeamServerClient;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.URIException;

/**
 * ProjectMoveClient
 *
 */
public class ProjectMoveClient extends CrossTeamServerClient implements ProjectMoveOAuthHandler.IProjectMoveOAuthFriend {
    private final File syncDir;
    
    public ProjectMoveClient(ITeamServer server, String targetUri, File syncFile) {
        super(server, targetUri);
        this.syncDir = syncFile;
    }

    @Override
    public Response post(String relativeUri, String bindValues, String... values) throws URISyntaxException, IOException, TeamRepositoryException {
        // Bracketed like IndividualProjectMoveClient, but the sync state is identified only by the
        // directory; no class name is sent.
        syncLoad();
        Response result = super.post(relativeUri, bindValues, values);
        syncSave();
        return result;
    }

    @Override
    public Response get(String relativeUri, String... arguments) throws URISyntaxException, TeamRepositoryException, URIException {
        syncLoad();
        Response result = super.get(relativeUri, arguments);
        syncSave();
        return result;
    }

    private void syncSave() throws URISyntaxException, TeamRepositoryException {
        try {
            // Calls super.post so the overriding post does not call syncLoad and syncSave again
            // and recurse.
            super.post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/syncSave", "dir=%s", syncDir.getAbsolutePath());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    private void syncLoad() throws URISyntaxException, TeamRepositoryException {
        try {
            super.post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/syncLoad", "dir=%s", syncDir.getAbsolutePath());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Asks the server to rebuild the test database. If a rebuild was started, waits until it
     * has finished, printing progressChar while waiting.
     * @param progressChar
     * @throws IOException
     * @throws URISyntaxException
     * @throws TeamRepositoryException
     * @throws InterruptedException 
     */
    public void initializeDatabase(final char progressChar) throws TeamServiceException, URISyntaxException, IOException, TeamRepositoryException, InterruptedException {
        // Uses super.post so the rebuild request is not wrapped by the sync load and save. The
        // flag travels in the URI, so no bind values are sent.
        Response response = super.post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/initalizeDatabase" + "?forceRebuild=true", null);
        String value = (String) getJSONValue(response, "value");
        // parseBoolean gives false for null or for any value other than "true" ignoring case; then
        // no rebuild was started and nothing is waited for.
        if (Boolean.parseBoolean(value)) {
            waitFor(new JSONRestServiceClient.IWaitCondition() {
                public boolean isDone() throws URISyntaxException, TeamRepositoryException, IOException {
                    // The qualified ProjectMoveClient.super is needed inside the anonymous class
                    // to reach the inherited get and skip the sync bracketing of this class's get.
                    Response statusReponse = ProjectMoveClient.super.get("/service/com.ibm.team.repository.service.internal.IDatabaseCreationProgressRestService/creationStatus");
                    Long code = (Long) getJSONValue(statusReponse, "value", "id"); 
                    System.out.print(progressChar);
                    if (code.longValue() != 4L) {
                        return true;
                    }
                    return false;
                }
            });
            System.out.print("[done " + progressChar + "]");
        }
    }
    
    /**
     * This method will reply hello to the client.
     * @return the server's reply
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public String sayHello() throws URISyntaxException, IOException, TeamRepositoryException {
    	Response response = post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/sayHello", null);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * Resets the project move test data on the server.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void reset() throws URISyntaxException, IOException, TeamRepositoryException {
        // Uses super.post, so reset neither loads nor saves the sync state.
        super.post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/reset", null);
    }
    
    /**
     * This method will initialize the tests on this server. The repository should
     * have been reset before calling this method.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void initializeTests(String sourceUri, String targetUri) throws URISyntaxException, IOException, TeamRepositoryException {
        // Also goes through super.post, without the sync load and save.
        super.post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/initializeTests", "sourceUri=%s&targetUri=%s", sourceUri, targetUri );
    }
    
    /**
     * This method creates the test data in a source server.
     * @return the project areas to move
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public String createSourceData() throws URISyntaxException, IOException, TeamRepositoryException {
    	// Returns the comma separated project areas that moveProject and validateTargetData take.
    	Response response = post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/createSourceData", null);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * This method creates the test data in a target server.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void createTargetData() throws URISyntaxException, IOException, TeamRepositoryException {
    	post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/createTargetData", null);
    }
    
    /**
     * This method will compare the data in the source repository with what has been created during the creation
     * phase to ensure that project move has moved the data.
     * 
     * @return "true" or error message
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public String validateSourceData() throws URISyntaxException, IOException, TeamRepositoryException {
    	Response response = post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/validateSourceData", null);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * This method will compare the data in the target repository with what has been created during the creation
     * phase to ensure that project move has correctly moved the expected data.
     * 
     * @return "true" or error message
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public String validateTargetData(String projectAreasToMove) throws URISyntaxException, IOException, TeamRepositoryException {
    	Response response = post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/validateTargetData", "projectAreas=%s", projectAreasToMove);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * Request to ping another repository.
     */
    public void pingRequest(String targetHttpPort, String targetHTTPSPort, String targetRepository) throws IOException, URISyntaxException, TeamRepositoryException {
        // Both ports are sent as strings exactly as given.
        post("/service/com.ibm.team.repository.tests.common.service.IProjectMoveTestService/pingRequest", "httpPort=%s&httpsPort=%s&targetRepositoryURL=%s", targetHttpPort, targetHTTPSPort, targetRepository);
    }

    @Override
    public ITeamRawRestServiceClient getOAuthRestClient() {
        return getRestClient();
    }
    
    /**
     * @param projectAreasToMove : comma separated list of uuids of the project areas to move
     * @param targetRepository : the URI of the target repository
     * @return the final project move status id; 4 means the move completed successfully
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     * @throws InterruptedException
     */
    public long moveProject(String projectAreasToMove, String targetRepository) throws URISyntaxException, IOException, TeamRepositoryException, InterruptedException {
    	Response response = null;
        final String PROJECTMOVE_URI = "/service/com.ibm.team.projectmove.service.IProjectMoveRestService";
        // The response to moveProjects is not read; completion is judged only from the progress
        // service.
        response = post(PROJECTMOVE_URI+"/moveProjects","projectAreas=%s&targetRepository=%s", projectAreasToMove, targetRepository);

        System.out.print("\nWaiting for project move to complete...");
        
        // Polls until the status id is 2 or 4. Each poll goes through the overriding get and so
        // also loads and saves the sync state. waitFor returns no value, so the status is fetched
        // once more afterwards.
        waitFor(new JSONRestServiceClient.IWaitCondition() {
            public boolean isDone() throws URISyntaxException, TeamRepositoryException, IOException {
                Response statusReponse = get("/service/com.ibm.team.projectmove.service.IProjectMoveProgressRestService/projectMoveStatus");
                Long statusId = (Long) getJSONValue(statusReponse, "value", "id");
                System.out.print(".");
                // the move has finished once the status is 2 or 4
                if(statusId.longValue() == 2L || statusId.longValue() == 4L){
                    return true;
                }
                return false;
            }
        });   
        System.out.println("[ok]");
        
        response = get("/service/com.ibm.team.projectmove.service.IProjectMoveProgressRestService/projectMoveStatus");
        // 4 means the move completed successfully; 2 also ends the wait but is returned as is for
        // the caller to check.
        Long statusId = (Long) getJSONValue(response, "value", "id");
        return statusId;
    
    }
    
    /**
     * Only starts the analysis; the response is not read and nothing is waited for.
     */
    public void analyzeProject(String projectAreasToMove, String targetRepository) throws URISyntaxException, IOException, TeamRepositoryException {
        final String PROJECTMOVE_URI = "/service/com.ibm.team.projectmove.service.IProjectMoveRestService";
        post(PROJECTMOVE_URI+"/analyzeProjectsToMove","projectAreas=%s&targetRepository=%s", projectAreasToMove, targetRepository);
    }
    
    /**
     * Asks the server to throw an exception with the given message.
     * 
     * @param message
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void throwRemoteException(String message) throws URISyntaxException, IOException, TeamRepositoryException {
        // Posts to a different test service than the rest of this class, and is wrapped by the
        // sync load and save like any other post.
        post("/service/com.ibm.team.repository.tests.common.service.IRestDeserializationTestService" + "/throwSomething", "message=%s", message);
    }
}
