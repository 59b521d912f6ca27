/*
 * Updates a team area's member list through the server's members collection. runTask turns the
 * input's existing and new user ids into user URIs under the default service segment and sends
 * them all in one PUT via addMembers. If removed ids are given, it then deletes each of those
 * members one by one via removeMembers. Both add and remove fail the task on any status other than
 * 200. mapRoleIdsToUris reads a role collection into a map from role id to role URI. updateRoles
 * posts one role assignment per member and role, and fetches that map itself when given null.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class SetMembersTask extends AbstractTask {

    /**
     * Client that executes every add, delete, role read and role update; supplied by the caller.
     */
    private HttpClient fHttpClient;
    private ClientExecutionContext fContext;

    public SetMembersTask(HttpClient httpClient, ClientExecutionContext context) {
        super();
        fHttpClient = httpClient;
        fContext = context;
    }

    @Override
    public void runTask(IExecutionContext parentContext) throws TaskException {
        SetMembersTaskInput params = (SetMembersTaskInput) parentContext.getTaskInput(getId());

        HttpContext adminContext = params.getHttpContext();

        // The default segment is always used here; this method reads no override from the input.
        String pmpServiceSegment = CommonServicesConstants.PMP_SERVICE_SEGMENT;
        try {
            // Members collection URI for the team area
            URI projectAreaMembershipCollectionUri = new URI(pmpServiceSegment + "/resources/" + //$NON-NLS-1$
                    IJazzServicesConstants.RESOURCES_SEGMENT + IProcessConstants.TEAM_AREA_DOT + "itemId/members"); //$NON-NLS-1$ 

            // Existing and new users land in one set, so an id given in both places is sent once.
            Set<URI> memberUris = new HashSet<URI>();
            // Add existing user id to memberUris
            Set<String> existingUserIds = params.getExistingUserIds();
            // An empty existing set adds nothing here, leaving only the new users.
            if (!CollectionUtil.isEmpty(existingUserIds)) {
                for (String existingUserId : existingUserIds) {
                    URI existingURI = URIUtil.createURI(pmpServiceSegment + "/users/" + existingUserId); //$NON-NLS-1$
                    memberUris.add(existingURI);
                }
            }

            // Add the new users to memberUris
            Map<String, String> userIdsToBecreated = params.getNewUserIds();
            if (!CollectionUtil.isEmpty(userIdsToBecreated)) {
                // Only the keys of the new-user map are read; its values are not used in this
                // class.
                Set<String> userIds = userIdsToBecreated.keySet();
                for (String userId : userIds) {
                    URI userUri = URIUtil.createURI(pmpServiceSegment + "/users/" + userId); //$NON-NLS-1$
                    // A null URI from createURI is dropped rather than sent.
                    if (userUri != null) {
                        memberUris.add(userUri);
                    }
                }
            }

            // Add new members to teamArea
            addMembers(projectAreaMembershipCollectionUri, memberUris, adminContext, parentContext);

            // Remove any members
            Set<String> removedUserIds = params.getRemovedUserIds();
            // Removal comes after the add PUT. An id listed both as new and as removed therefore
            // ends up deleted, and a failed add stops the task before any deletion.
            if (!CollectionUtil.isEmpty(removedUserIds)) {
                Set<URI> removeUserUris = new HashSet<URI>();
                for (String removedUserId : removedUserIds) {
                    URI removedUserURI = URIUtil.createURI(pmpServiceSegment + "/users/" + removedUserId); //$NON-NLS-1$
                    removeUserUris.add(removedUserURI);
                }
                removeMembers(projectAreaMembershipCollectionUri, removeUserUris, adminContext, parentContext);
            }

        } catch (URISyntaxException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * Sends every member URI in one PUT to the members collection; an empty set still sends an
     * empty array. Any status other than 200 throws after the error body is read as JSON.
     */
    private void addMembers(URI membersCollectionUri, final Set<URI> addedMembers,
            HttpContext adminContext, IExecutionContext parentContext)
        throws TaskException {

        // Create member addition
        HttpEntityEnclosingRequest request = null;
        try {
            request = new BasicHttpEntityEnclosingRequest(HttpMethod.PUT, membersCollectionUri.toASCIIString(), HttpVersion.HTTP_1_1);

            JSONArray requestBodyJson = new JSONArray();
            // The iteration order of the HashSet sets the order of body entries.
            for (URI memberUri : addedMembers) {
                JSONObject memberCollectionJson = new JSONObject();
                memberCollectionJson.put(IJazzServicesConstants.UUID, JSONNull.getInstance());
                memberCollectionJson.put(IJazzServicesConstants.ITEM_ID, JSONNull.getInstance());
                memberCollectionJson.put(IJazzServicesConstants.ARTIFACT_ID, JSONNull.getInstance());
                memberCollectionJson.put(IJazzServicesConstants.ARTIFACT_VERSION_ID, JSONNull.getInstance());
                memberCollectionJson.put(IJazzServicesConstants.ARTIFACT_VERSION_KIND, JSONNull.getInstance());
                // Only LOCATION and READ_ONLY carry values; the identity fields are explicit JSON
                // nulls.
                memberCollectionJson.put(IJazzServicesConstants.LOCATION, memberUri.toASCIIString());
                memberCollectionJson.put(IJazzServicesConstants.NAME, JSONNull.getInstance());
                memberCollectionJson.put(IJazzServicesConstants.READ_ONLY, Boolean.FALSE);
                requestBodyJson.add(memberCollectionJson);
            }

            // Host and port are read back from the absolute request URI. A relative one makes new
            // URL throw MalformedURLException, which the IOException branch catches.
            URL url = new URL(request.getRequestLine().getUri());
            HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

            Log.log(IMessageKey.INFO, IMessageKey.INFO_MSG_SET_AREA_MEMBERS);
            request.setEntity(new StringEntity(requestBodyJson.toString(), HTTP.UTF_8));
            HttpResponse response = fHttpClient.execute(httpHostTarget, request, adminContext);

            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode != HttpStatus.SC_OK) {
                // The parsed error body is dropped; the message comes from the server string key.
                HttpResponseUtil.getContentAsJSON(response.getEntity(), null);
                throw new TaskException(Messages.getServerString(ILogMessages.SET_MEMBER_TASK_ADD_MEMBER_ERROR));
            }
        } catch (ClientProtocolException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (CommonServicesUtilityException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * Sends one DELETE per member, each addressed under the members collection by the last path
     * segment of the member's user URI. The loop stops at the first status other than 200, and
     * members deleted before that point stay deleted.
     */
    private void removeMembers(URI membersCollectionUri, final Set<URI> removedMembers,
            HttpContext adminContext, IExecutionContext parentContext)
        throws TaskException {

        try {
            for (URI removedMember : removedMembers) {
                // The membership entry of a user is addressed by the user id within the members collection
                String userPath = removedMember.getPath();
                // Example: a user URI whose path ends in /users/u1 gives the members collection
                // URI plus "/u1". With no '/' in the path, lastIndexOf returns -1 and the whole
                // path is appended.
                String membershipUri = membersCollectionUri.toASCIIString() + "/" + userPath.substring(userPath.lastIndexOf('/') + 1); //$NON-NLS-1$

                HttpRequest removeMemberRequest = new BasicHttpRequest(HttpMethod.DELETE, membershipUri, HttpVersion.HTTP_1_1);

                URL url = new URL(removeMemberRequest.getRequestLine().getUri());
                HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

                HttpResponse removeMemberResponse = fHttpClient.execute(httpHostTarget, removeMemberRequest, adminContext);

                int responseCode = removeMemberResponse.getStatusLine().getStatusCode();
                if (responseCode != HttpStatus.SC_OK) {
                    HttpResponseUtil.getContentAsJSON(removeMemberResponse.getEntity(), null);
                    throw new TaskException(Messages.getServerString(ILogMessages.SET_MEMBER_TASK_REMOVE_MEMBER_ERROR));
                }
            }

        } catch (ClientProtocolException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (CommonServicesUtilityException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * GETs the role collection with the query requests=itemId and builds a map from each role's ID
     * to its LOCATION URI. A later role with the same ID replaces an earlier one in the map.
     */
    private Map<String, URI> mapRoleIdsToUris(URI rolesCollectionUri, HttpContext adminContext)
        throws TaskException {
        HttpRequest readAvailableRolesRequest = null;
        try {
            // Request available roles for team area, replacing '{0}' with 'itemId'
            final String ROLES_QUERY = "requests={0}"; //$NON-NLS-1$
            String queryString = MessageFormat.format(ROLES_QUERY, new Object[] { "itemId" }); //$NON-NLS-1$
            // The query is joined with '?', which assumes rolesCollectionUri carries no query of
            // its own.
            readAvailableRolesRequest = new BasicHttpRequest(HttpMethod.GET, rolesCollectionUri.toASCIIString() + "?" + queryString, //$NON-NLS-1$ 
                    HttpVersion.HTTP_1_1);

            URL url = new URL(readAvailableRolesRequest.getRequestLine().getUri());
            HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

            Log.log(IMessageKey.INFO, IMessageKey.INFO_MSG_REQUEST_AVAILABLE_ROLES);
            HttpResponse readAvailableRolesResponse = fHttpClient.execute(httpHostTarget, readAvailableRolesRequest, adminContext);

            // Collect the available roles
            JSONObject responseJson = HttpResponseUtil.getContentAsJSON(readAvailableRolesResponse.getEntity(), null);
            Map<String, URI> roleNameMap = new HashMap<String, URI>();

            // The RESOURCE value must be a JSON array of objects, each holding ID and LOCATION
            // strings.
            JSONArray roles = (JSONArray) responseJson.get(IJazzServicesConstants.RESOURCE);
            for (Object o : roles) {
                final JSONObject roleJson = (JSONObject) o;
                final String roleId = JSONAccessorUtils.getStringValue(roleJson, IJazzServicesConstants.ID);
                final String roleUriString = JSONAccessorUtils.getStringValue(roleJson, IJazzServicesConstants.LOCATION);
                // URI.create throws the unchecked IllegalArgumentException on a malformed
                // location, and none of the catch clauses below handle it.
                roleNameMap.put(roleId, URI.create(roleUriString));
            }
            return roleNameMap;
        } catch (ClientProtocolException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (CommonServicesUtilityException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    /**
     * For each member in roleIdMap and each role id in that member's set, POSTs a SET action to
     * the role's URI. A null roleIdToUriMap is replaced by a map fetched with mapRoleIdsToUris, so
     * the role read happens once per call rather than once per role.
     */
    private void updateRoles(URI membersCollectionUri, Map<URI, Set<String>> roleIdMap, Map<String, URI> roleIdToUriMap, HttpContext adminContext, IExecutionContext parentContext)
        throws TaskException {

        try {
            if (roleIdToUriMap == null) {
                roleIdToUriMap = mapRoleIdsToUris(membersCollectionUri, adminContext);
            }

            // Update roles for each user
            for (URI memberUri : roleIdMap.keySet()) {
                Set<String> roleIds = roleIdMap.get(memberUri);

                // Assign each role to the member with a POST to the role URI
                JSONArray subjectId = new JSONArray();
                subjectId.add(memberUri.toASCIIString());
                for (String roleId : roleIds) {
                    // getFragment returns null for a URI without a '#' part, and that shows as
                    // "null" in this log text.
                    String readableRole = memberUri.getFragment() + " -> " + roleId; //$NON-NLS-1$

                    // Create role update
                    HttpEntityEnclosingRequest submitRequest = new BasicHttpEntityEnclosingRequest(HttpMethod.POST, roleIdToUriMap.get(roleId).toASCIIString(), HttpVersion.HTTP_1_1);

                    JSONObject updateRolesJson = new JSONObject();
                    updateRolesJson.put(IJazzServicesConstants.ACTION, IJazzServicesConstants.SET);
                    updateRolesJson.put(IJazzServicesConstants.SUBJECT_ID, subjectId);
                    // SUBJECT_ROLE holds a list built from the member URI's fragment.
                    updateRolesJson.put(IJazzServicesConstants.SUBJECT_ROLE, CollectionUtil.buildListFrom(memberUri.getFragment()));
                    updateRolesJson.put(IJazzServicesConstants.UUID, JSONNull.getInstance());
                    updateRolesJson.put(IJazzServicesConstants.ITEM_ID, JSONNull.getInstance());
                    updateRolesJson.put(IJazzServicesConstants.ARTIFACT_ID, JSONNull.getInstance());
                    updateRolesJson.put(IJazzServicesConstants.ARTIFACT_VERSION_ID, JSONNull.getInstance());
                    updateRolesJson.put(IJazzServicesConstants.ARTIFACT_VERSION_KIND, JSONNull.getInstance());
                    updateRolesJson.put(IJazzServicesConstants.LOCATION, JSONNull.getInstance());

                    URL url = new URL(submitRequest.getRequestLine().getUri());
                    HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

                    Log.log(IMessageKey.INFO, IMessageKey.INFO_MSG_SUBMIT_NEW_ROLE, new String[] { readableRole });
                    submitRequest.setEntity(new StringEntity(updateRolesJson.toString(), HTTP.UTF_8));
                    HttpResponse submitResponse = fHttpClient.execute(httpHostTarget, submitRequest, adminContext);

                    int responseCode = submitResponse.getStatusLine().getStatusCode();
                    // A status other than 200 throws only when the response has an entity. Such a
                    // reply with no entity lets the loop continue.
                    if (responseCode != HttpStatus.SC_OK && submitResponse.getEntity() != null) {
                        // The body is read as a string and discarded before the exception is
                        // thrown.
                        HttpResponseUtil.getContentAsString(submitResponse.getEntity());
                        throw new TaskException(Messages.getServerString(ILogMessages.SET_MEMBER_TASK_ASSIGN_ROLE_ERROR));
                    }
                }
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
        return parentContext.getTaskInput(getId(), SetMembersTaskInput.class);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext parentContext) {
        return parentContext.getTaskOutput(getId(), SetMembersTaskOutput.class);
    }

}
