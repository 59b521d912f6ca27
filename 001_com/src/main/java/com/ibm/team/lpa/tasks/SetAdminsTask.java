/*
 * Adds the requested administrators to a team area with a single PUT. runTask returns at once when
 * no admin ids are given. Otherwise it picks the service segment: the input's persistence URI when
 * non-empty, else the default constant. It then builds the team-area roles collection URI and one
 * user URI per id, and passes them to addAdmins. addAdmins sends a JSON array with one entry per
 * admin, using the input's HttpContext. Any status other than 200, and any I/O or parsing failure,
 * becomes a TaskException.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class SetAdminsTask extends AbstractTask {

    /**
     * Client used for the PUT; supplied by the caller.
     */
    private HttpClient fHttpClient;

    public SetAdminsTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }

    @Override
    protected void runTask(IExecutionContext parentContext) throws TaskException {
        SetAdminsTaskInput params = (SetAdminsTaskInput) parentContext.getTaskInput(getId());

        // Confirm the user specified the administrator ids
        Set<String> adminIds = params.getAdminUserIds();
        // An empty admin set ends the task with no request sent.
        if (CollectionUtil.isEmpty(adminIds)) {
            return;
        }

        HttpContext adminContext = params.getHttpContext();

        // Setup the PMP service segment.
        String pmpServiceSegment = CommonServicesConstants.PMP_SERVICE_SEGMENT;
        // The override applies only to a non-empty string; otherwise the default segment stays.
        if (!StringUtil.isEmpty(params.getPersistencePMPUri())) {
            pmpServiceSegment = params.getPersistencePMPUri();
        }

        try {
            // Collect roles collection URI for team area
            URI teamAreaRolesCollectionUri = new URI(pmpServiceSegment + "/resources/" + IJazzServicesConstants.RESOURCES_SEGMENT + //$NON-NLS-1$ 
                    IProcessConstants.TEAM_AREA_DOT +
                    "itemId/roles"); //$NON-NLS-1$

            // The iteration order of this HashSet sets the order of entries in the request body,
            // which need not match the order of adminIds.
            Set<URI> adminUris = new HashSet<URI>();
            for (String adminId : adminIds) {
                adminUris.add(URIUtil.createURI(pmpServiceSegment + "/users/" + adminId));//$NON-NLS-1$
            }
            // Update teamArea
            addAdmins(teamAreaRolesCollectionUri, adminUris, adminContext, parentContext);
        } catch (URISyntaxException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * All admins go into the body of one PUT, so a single status decides success for the whole
     * set.
     */
    private void addAdmins(URI adminCollectionUri, final Set<URI> addedAdmins, HttpContext adminContext, IExecutionContext parentContext)
        throws TaskException {

        // Create admin addition
        HttpEntityEnclosingRequest request = null;
        try {

            request = new BasicHttpEntityEnclosingRequest(HttpMethod.PUT, adminCollectionUri.toASCIIString(), HttpVersion.HTTP_1_1);

            JSONArray requestBodyJson = new JSONArray();
            for (URI adminUri : addedAdmins) {
                JSONObject ownerCollectionJson = new JSONObject();
                // Only LOCATION and READ_ONLY carry values; the identity fields are sent as
                // explicit JSON nulls.
                ownerCollectionJson.put(IJazzServicesConstants.UUID, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.ITEM_ID, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.ARTIFACT_ID, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.ARTIFACT_VERSION_ID, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.ARTIFACT_VERSION_KIND, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.LOCATION, adminUri.toASCIIString());
                ownerCollectionJson.put(IJazzServicesConstants.NAME, JSONNull.getInstance());
                ownerCollectionJson.put(IJazzServicesConstants.READ_ONLY, Boolean.FALSE);
                requestBodyJson.add(ownerCollectionJson);
            }

            // The host is read back from the request line, which holds the absolute ASCII form of
            // the collection URI. A relative URI makes new URL throw MalformedURLException, which
            // the IOException branch below catches.
            URL url = new URL(request.getRequestLine().getUri());
            HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

            Log.log(IMessageKey.INFO, IMessageKey.INFO_MSG_SET_AREA_ADMIN);
            // The JSON text of the array is encoded as UTF-8 and set as the request body.
            request.setEntity(new StringEntity(requestBodyJson.toString(), HTTP.UTF_8));
            HttpResponse response = fHttpClient.execute(httpHostTarget, request, adminContext);

            int responseCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; any other status, other 2xx codes included, fails.
            if (responseCode != HttpStatus.SC_OK) {
                // The error body is parsed and the result dropped; the thrown message comes from
                // the server string key, not from the body.
                HttpResponseUtil.getContentAsJSON(response.getEntity(), null);
                throw new TaskException(Messages.getServerString(IMessageKey.CP_SET_ADMIN_TASK_ASSIGN_ADMIN_ERROR));
            }

        } catch (ClientProtocolException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (CommonServicesUtilityException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext parentContext) {
        return parentContext.getTaskInput(getId(), SetAdminsTaskInput.class);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext parentContext) {
        return parentContext.getTaskOutput(getId(), SetAdminsTaskOutput.class);
    }

}
