package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.URIException;

/**
 * REST client that drives one individual project move test class on a server.
 *
 */
public class IndividualProjectMoveClient extends JSONRestServiceClient implements ProjectMoveOAuthHandler.IProjectMoveOAuthFriend {
    private static final String TEST_SERVICE = "/service/com.ibm.team.repository.tests.common.service.IIndividualProjectMoveTestService";
    private final File syncDir;
    private final String className;
    
    public IndividualProjectMoveClient(ITeamServer server, File syncFile, String testClassName) {
        // The server must be a RemoteTeamServer; any other ITeamServer fails this cast with a
        // ClassCastException.
        super(new TeamRawRestServiceClient((RemoteTeamServer)server), server.getRepositoryURL());
        this.syncDir = syncFile;
        this.className = testClassName;
    }

    @Override
    public Response post(String relativeUri, String bindValues, String... values) throws URISyntaxException, IOException, TeamRepositoryException {
        // Every request through this override is bracketed by syncLoad and syncSave, so the server
        // restores the test state from syncDir before the call and stores it back afterwards. Both
        // clients of a test are given the same directory.
        syncLoad();
        Response result = super.post(relativeUri, bindValues, values);
        syncSave();
        return result;
    }

    @Override
    public Response get(String relativeUri, String... arguments) throws URISyntaxException, TeamRepositoryException, URIException {
        // Same bracketing as post; the polling in moveProject goes through here, so each poll also
        // costs a load and a save.
        syncLoad();
        Response result = super.get(relativeUri, arguments);
        syncSave();
        return result;
    }

    private void syncSave() throws URISyntaxException, TeamRepositoryException {
        try {
            // Calls super.post, not post, because the overriding post would call syncLoad and
            // syncSave again and recurse without end.
            super.post(TEST_SERVICE + "/syncSave", "className=%s&dir=%s", className, syncDir.getAbsolutePath());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    private void syncLoad() throws URISyntaxException, TeamRepositoryException {
        try {
            super.post(TEST_SERVICE + "/syncLoad", "className=%s&dir=%s", className, syncDir.getAbsolutePath());
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Resets the test data of this test class on the server.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void reset() throws URISyntaxException, IOException, TeamRepositoryException {
        // Uses super.post, so reset runs without loading or saving the sync state.
        super.post(TEST_SERVICE + "/reset", "className=%s", className);
    }
    
    /**
     * This method will initialize the tests on this server. The repository should
     * have been reset before calling this method.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void initializeTests(String sourceUri, String targetUri) throws URISyntaxException, IOException, TeamRepositoryException {
        // Also uses super.post, so initialization is not bracketed by the sync load and save.
        super.post(TEST_SERVICE + "/initializeTests", "className=%s&sourceUri=%s&targetUri=%s", className, sourceUri, targetUri );
    }
    
    /**
     * This method creates the test data in a source server.
     * @return the project areas to move
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public String createSourceData() throws URISyntaxException, IOException, TeamRepositoryException {
    	// Goes through the overriding post, so the created data is saved to syncDir. The value is
    	// the comma separated list of project areas; the test drops tokens that do not parse as
    	// UUIDs.
    	Response response = post(TEST_SERVICE + "/createSourceData", "className=%s", className);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * This method creates the test data in a target server.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void createTargetData() throws URISyntaxException, IOException, TeamRepositoryException {
    	post(TEST_SERVICE + "/createTargetData", "className=%s", className);
    }
    
    /**
     * Installs a handler built from the other server's client on this client's transport; it must
     * be set before moveProject is called.
     */
    public void setOAuthHandler(IndividualProjectMoveClient client) {
        ((TeamRawRestServiceClient)getRestClient()).setOAuthHandler(new ProjectMoveOAuthHandler(client));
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
        
        // Polls until the status id is 2 or 4. waitFor returns no value, so the status is fetched
        // once more afterwards.
        waitFor(new IWaitCondition() {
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
        // The caller compares this against 4, which means the move completed; a final status of 2
        // ends the wait but fails that check.
        Long statusId = (Long) getJSONValue(response, "value", "id");
        return statusId;
    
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
    	Response response = post(TEST_SERVICE + "/validateSourceData", "className=%s", className);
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
    	Response response = post(TEST_SERVICE + "/validateTargetData", "className=%s&projectAreas=%s", className, projectAreasToMove);
        return (String) getJSONValue(response, "value");
    }
    
    /**
     * Clear an old project move status from the local project move table in the dbs.
     *
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void purgeProjectMoveStatus() throws URISyntaxException, IOException, TeamRepositoryException {
        // No bind values are sent. The call goes through post, so unlike reset it is wrapped by
        // the sync load and save.
        post(TEST_SERVICE + "/purgeProjectMoveStatus", null);
    }
    
}
