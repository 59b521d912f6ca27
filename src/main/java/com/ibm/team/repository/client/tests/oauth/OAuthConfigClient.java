/*
 * Changes the server's OAuth provider version through the server configuration REST service.
 * setOAuthVersion posts one configuration update: a JSON array holding a single name, value and
 * service-implementation entry. setOAuthProviderVersion builds an authenticated raw REST client
 * for a repository URI and calls setOAuthVersion through it.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.IOException;
import java.net.URISyntaxException;

public class OAuthConfigClient extends JSONRestServiceClient {

    public OAuthConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
        super(client, serverRootUri);
    }

    /**
     * Set the OAuth version to use.
     *
     * @param oauthVersion
     *            The oauth version. A blank or empty string is used as the default. null and the empty string have equivalent meanings.
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void setOAuthVersion(String oauthVersion) throws URISyntaxException, IOException, TeamRepositoryException {
        // Null is turned into "" so the update always carries a value, and "" is how the default
        // version is requested.
        if (oauthVersion == null) {
            oauthVersion = ""; //$NON-NLS-1$
        }

        // The entry names the property "oauth.provider.version" together with the service
        // implementation class it belongs to.
        JSONObject obj = new JSONObject();
        obj.put("name", "oauth.provider.version");
        obj.put("value", oauthVersion);
        obj.put("serviceImplementationName", "com.ibm.team.repository.service.internal.oauth.OAuthServiceProvider");

        JSONArray ary = new JSONArray();
        ary.add(obj);

        // The whole array goes as the single form field "updates", with its JSON text put in
        // through the %s template.
        post("/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates",
                "updates=%s", new String[] { ary.toString() });
    }

    /**
     * Logs in as the fixed test admin account, so the repository must have that account with the
     * rights to change configuration. The cast requires the factory to return a RemoteTeamServer
     * for the given URL.
     */
    public static void setOAuthProviderVersion(String repositoryUri, String oauthVersion) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(repositoryUri);
        teamServer.setCredentials(TEST_USER_NAME, "password");
        ITeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
        OAuthConfigClient configClient = new OAuthConfigClient(restClient, repositoryUri);
        configClient.setOAuthVersion(oauthVersion);
    }

    /**
     * Account that setOAuthProviderVersion logs in with.
     */
    private static final String TEST_USER_NAME = "TestJazzAdmin1"; //$NON-NLS-1$
}
