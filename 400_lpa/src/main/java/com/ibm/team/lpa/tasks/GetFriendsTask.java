/*
 * Records which friend servers a server knows. It gives AbstractGETTask the friends URI with
 * includeInternal=true and the input's HTTP context. Its handleResponse adds each friend's root
 * services URL to a map in GetFriendsTaskOutput, keyed by the input's own root services URI. The
 * map and the per-key set are reused when already present, so runs against several servers
 * accumulate in one map rather than replacing it.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.GetFriendsTaskInput;
import com.ibm.team.lpa.tasks.io.GetFriendsTaskOutput;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class GetFriendsTask extends AbstractGETTask {
    private static final String ROOT_SERVICES_URL = "rootServicesURL"; //$NON-NLS-1$

    /**
     * Create task to execute a GET request against a Jazz REST Service
     */
    public GetFriendsTask(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext context) throws TaskException {
        try {
            GetFriendsTaskInput input = new GetFriendsTaskInput(context);
            // The query string is fixed; URLEncoder leaves "true" as is, giving
            // ?includeInternal=true.
            String queryString = "?includeInternal=" + URLEncoder.encode(Boolean.TRUE.toString(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            return URI.create(input.getGetFriendsUri().toString() + queryString);
        } catch(UnsupportedEncodingException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void handleResponse(JSONObject response, IExecutionContext context) {
        GetFriendsTaskInput input = new GetFriendsTaskInput(context);
        GetFriendsTaskOutput output = new GetFriendsTaskOutput(context);
        Map<URI, Set<URI>> map = output.getFriendsRootservice();
        // The map is created and stored only when the output has none yet; an existing map is
        // extended in place.
        if (map == null) {
            map = new HashMap<URI, Set<URI>>();
            output.setFriendsRootservice(map);
        }
        
        // The per-server set is likewise created on first use, so a second response for the same
        // root services URI adds to the earlier set.
        Set<URI> friendsRootservice = map.get(input.getRootServicesUri());
        if (friendsRootservice == null) {
            friendsRootservice = new HashSet<URI>();
            map.put(input.getRootServicesUri(), friendsRootservice);
        }

        JSONObject body = (JSONObject)response.get("soapenv:Body"); //$NON-NLS-1$
        JSONObject responseObj = (JSONObject)body.get("response"); //$NON-NLS-1$
        JSONObject returnValue = (JSONObject)responseObj.get("returnValue"); //$NON-NLS-1$
        JSONArray values = (JSONArray)returnValue.get("values"); //$NON-NLS-1$
        
        // With no values array, the map still gains an empty set for this server.
        if (values != null) {
            for (int i=0;i < values.size();i++) {
                JSONObject friend = (JSONObject)values.get(i);
                String rootServicesUri = (String)friend.get(ROOT_SERVICES_URL);
                // Entries are URIs in a HashSet, so a friend listed twice appears once; each
                // rootServicesURL must be a valid URI string, or URI.create throws
                // IllegalArgumentException.
                friendsRootservice.add(URI.create(rootServicesUri));
            }
        }
    }

    @Override
    protected HttpContext getHttpContext(IExecutionContext context) {
        return new GetFriendsTaskInput(context).getHttpContext();
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetFriendsTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return null;
    }
}
