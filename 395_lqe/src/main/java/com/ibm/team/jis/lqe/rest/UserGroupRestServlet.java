package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupException;
import com.ibm.team.integration.lqe.lib.usergroup.HasVersionInfo;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPConnection;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPConnection.ITestResults;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPConnectionStore;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPUserGroup;
import com.ibm.team.integration.lqe.lib.usergroup.IResourceType;
import com.ibm.team.integration.lqe.lib.usergroup.IRestResource;
import com.ibm.team.integration.lqe.lib.usergroup.IUser;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroup;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserSearchService;
import com.ibm.team.integration.lqe.lib.usergroup.IUserSearchService.SearchMode;
import com.ibm.team.integration.lqe.lib.usergroup.LDAPConnection;
import com.ibm.team.integration.lqe.lib.usergroup.LDAPUserGroup;
import com.ibm.team.integration.lqe.lib.usergroup.RestSet;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupForbiddenException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupLdapException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupUtil;
import com.ibm.team.integration.lqe.lib.usergroup.UserQuery;
import com.ibm.team.integration.lqe.lib.usergroup.VersionInfo;
import com.ibm.team.integration.lqe.lib.usergroup.event.IEvent;
import com.ibm.team.integration.lqe.lib.utils.ObjectComparator;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.http.HttpConstants.HttpMethod;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Provides a RESTful API for {@link IUserGroup}s and LDAP connections: create, read, update and delete. The
 * membership of LDAP-based groups cannot be modified.
 * <p>
 * Uses the HTTP ETag header for version info. Updates and deletes require the associated ETag as the If-Match value.
 * <ul>
 * <li>Get all groups: {@code GET groups}</li>
 * <li>Create new group: {@code POST groups} (group JSON sent as request body).</li>
 * <li>Test LDAP group: {@code POST groups/test}</li>
 * <li>Get group by ID: {@code GET groups/<group-id>}</li>
 * <li>Update group by ID: {@code PUT groups/<group-id>}</li>
 * <li>Delete group by ID: {@code DELETE groups/<group-id>}</li>
 * <li>Get group members by ID: {@code GET groups/<group-id>/members}</li>
 * <li>Set group members by ID: {@code PUT groups/<group-id>/members}</li>
 * <li>Get IDs of groups that user is a member of: {@code GET users/<user-id>/member-of}</li>
 * <li>Search for users: {@code POST users/search}</li>
 * <li>Get user search mode: {@code GET users/search/mode}</li>
 * <li>Get all LDAP connections: {@code GET ldap}</li>
 * <li>Create new LDAP connection: {@code POST ldap}</li>
 * <li>Test LDAP connection: {@code POST ldap/test}</li>
 * <li>Get current primary LDAP connection: {@code GET ldap/primary}</li>
 * <li>Set current primary LDAP connection: {@code POST ldap/primary}</li>
 * <li>Get LDAP connection by ID: {@code GET ldap/<ldap-id>}</li>
 * <li>Update LDAP connection by ID: {@code PUT ldap/<ldap-id>}</li>
 * <li>Delete LDAP connection by ID: {@code DELETE ldap/<ldap-id>}</li>
 * </ul>
 * </p>
 */
public class UserGroupRestServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    private static final Pattern ALL_GROUPS_PATTERN = Pattern.compile("^groups$");
    private static final Pattern SPECIFIC_GROUP_PATTERN = Pattern.compile("^groups/([^/]+)$");
    private static final Pattern TEST_GROUP_PATTERN = Pattern.compile("^groups/test$");
    private static final Pattern GROUP_MEMBERS_PATTERN = Pattern.compile("^groups/([^/]+)/members$");

    private static final Pattern USER_MEMBER_OF_PATTERN = Pattern.compile("^users/([^/]+)/member-of$");
    private static final Pattern USER_SEARCH_PATTERN = Pattern.compile("^users/search$");
    private static final Pattern USER_SEARCH_MODE_PATTERN = Pattern.compile("^users/search/mode$");

    private static final Pattern ALL_LDAP_CONNECTIONS_PATTERN = Pattern.compile("^ldap$");
    private static final Pattern TEST_LDAP_CONNECTION_PATTERN = Pattern.compile("^ldap/test$");
    private static final Pattern SPECIFIC_LDAP_CONNECTION_PATTERN = Pattern.compile("^ldap/([^/]+)$");
    private static final Pattern PRIMARY_LDAP_CONNECTION_PATTERN = Pattern.compile("^ldap/primary$");

    private static final Pattern VERSION_PATTERN = Pattern.compile(".*version=([0-9]+); .*");
    private static final String FORWARD_SLASH = "/";
    private static final String JSON_HREF_KEY = "_href";

    private final static String APPLICATION_JSON_UTF8 = ContentType.APPLICATION_JSON.toString();

    private static final Log logger = LogFactory.getLog(UserGroupRestServlet.class);
    private static final Map<IResourceType, String> restTypeToPathMap = new HashMap<IResourceType, String>();

    // Maintain mapping of resource type to API segment (see {@link #constructResourceHref})
    static {
        restTypeToPathMap.put(IResourceType.LOCAL_GROUP, "groups");
        restTypeToPathMap.put(IResourceType.LDAP_GROUP, "groups");
        restTypeToPathMap.put(IResourceType.LDAP_USER, "users");
        restTypeToPathMap.put(IResourceType.LOCAL_USER, "users");
        restTypeToPathMap.put(IResourceType.LDAP_CONNECTION, "ldap");
    }

    /** {@inheritDoc} */
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, false);
    }

    /** {@inheritDoc} */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, true);
    }

    private void handleHeadOrGet(HttpServletRequest request, HttpServletResponse response, boolean writeBody)
            throws IOException {
        try {
            // Validate request
            if (!RestUtils.verifyAcceptsJson(request)) {
                error(HttpServletResponse.SC_NOT_ACCEPTABLE, request, response,
                        "AbstractJsonServlet.NotAcceptable");
                return;
            }

            String pathInfo = getPathInfo(request);
            if (logger.isTraceEnabled()) {
                logger.trace(new StringBuilder("UserGroupRestServlet: GET/HEAD: ").append(pathInfo).toString());
            }

            // Dispatch request
            Matcher matcher;
            if ((matcher = ALL_GROUPS_PATTERN.matcher(pathInfo)).matches()) {
                handleGetAllGroups(request, response, writeBody);
            } else if ((matcher = SPECIFIC_GROUP_PATTERN.matcher(pathInfo)).matches()) {
                String groupId = matcher.group(1);
                handleGetGroupById(groupId, request, response, writeBody);
            } else if ((matcher = GROUP_MEMBERS_PATTERN.matcher(pathInfo)).matches()) {
                String groupId = matcher.group(1);
                handleGetUsersInGroup(groupId, request, response, writeBody);
            } else if ((matcher = USER_MEMBER_OF_PATTERN.matcher(pathInfo)).matches()) {
                String userId = matcher.group(1);
                handleGetGroupsUserBelongsTo(userId, request, response, writeBody);
            } else if (USER_SEARCH_MODE_PATTERN.matcher(pathInfo).matches()) {
                handleGetUserSearchMode(request, response, writeBody);
            } else if ((matcher = ALL_LDAP_CONNECTIONS_PATTERN.matcher(pathInfo)).matches()) {
                handleGetAllLDAPConnections(request, response, writeBody);
            } else if ((matcher = PRIMARY_LDAP_CONNECTION_PATTERN.matcher(pathInfo)).matches()) {
                handleGetPrimaryLDAPConnection(request, response, writeBody);
            } else if ((matcher = SPECIFIC_LDAP_CONNECTION_PATTERN.matcher(pathInfo)).matches()) {
                String connId = matcher.group(1);
                handleGetLDAPConnectionById(connId, request, response, writeBody);
            } else {
                error(HttpServletResponse.SC_NOT_FOUND, request, response,
                        "AbstractJsonServlet.ResourceNotFound");
                return;
            }
        } catch (UserGroupResourceNotFoundException ex) {
            error(HttpServletResponse.SC_NOT_FOUND, request, response, ex);
        } catch (UserGroupStorageException ex) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, ex);
        } catch (UserGroupInvalidInputException ex) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, ex);
        } catch (JSONException ex) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response, ex);
        } catch (IOException ex) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, ex);
        }
    }

    /**
     * Gets a list of all groups.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupInvalidInputException
     */
    private void handleGetAllGroups(HttpServletRequest request, HttpServletResponse response, boolean writeBody)
            throws UserGroupStorageException, JSONException, IOException, UserGroupInvalidInputException {
        // Get all groups
        RestSet<IUserGroup> allGroups = getUserGroupStore().getAllGroups();
        // Localize built-in "Everyone Else" group
        utilLocalizeEveryoneGroup(allGroups.resources(), request);
        // Send response
        Comparator<IUserGroup> groupComp = new NameComparator<IUserGroup>(request.getLocales());
        sendResources(allGroups, groupComp, request, response, writeBody);
    }

    /**
     * Get group by ID.
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if group does not exist
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupInvalidInputException
     */
    private void handleGetGroupById(String groupId, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws UserGroupStorageException, JSONException, IOException,
            UserGroupResourceNotFoundException, UserGroupInvalidInputException {
        IUserGroupStore groupStore = getUserGroupStore();
        // Get group
        IUserGroup group = groupStore.getGroupById(groupId);
        if (utilIsEveryoneGroup(group)) {
            group = utilLocalizeEveryoneGroup(group, request);
        }
        // Send response
        sendResource(group, request, response, writeBody);
    }

    /**
     * Gets a list of all LDAP connections.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     */
    private void handleGetAllLDAPConnections(HttpServletRequest request, HttpServletResponse response, boolean writeBody)
            throws UserGroupStorageException, JSONException, IOException {
        // Get all connections
        RestSet<ILDAPConnection> allConns = getLDAPConnectionStore().getAllConnections();
        // Send response
        Comparator<ILDAPConnection> connComp = new NameComparator<ILDAPConnection>(request.getLocales());
        sendResources(allConns, connComp, request, response, writeBody);
    }

    /**
     * Gets LDAP connection by ID.
     * 
     * @param connId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if connection does not exist
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     */
    private void handleGetLDAPConnectionById(String connId, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws UserGroupStorageException, JSONException, IOException,
            UserGroupResourceNotFoundException {

        // Get connection
        ILDAPConnection conn = getLDAPConnectionStore().getConnectionById(connId);
        ((LDAPConnection) conn).obscurePassword(true);

        // Send response
        sendResource(conn, request, response, writeBody);
    }

    /**
     * Gets current primary LDAP connection ID, or an empty JSON object if no primary connection is set.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     */
    private void handleGetPrimaryLDAPConnection(HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws UserGroupStorageException, JSONException, IOException {
        // Get primary connection
        String primaryConnId = getLDAPConnectionStore().getPrimaryConnection();

        // Send response
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(APPLICATION_JSON_UTF8);
        if (!writeBody) {
            return;
        }
        JSONObject json = new JSONObject();
        if (primaryConnId != null) {
            json.put("id", primaryConnId);
        } // else write empty JSON object
        json.write(response.getWriter());
    }

    /**
     * Handle get list of users in group (returned by group ID).
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if group does not exist
     */
    private void handleGetUsersInGroup(String groupId, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws JSONException, IOException, UserGroupStorageException,
            UserGroupResourceNotFoundException {
        IUserGroupStore groupStore = getUserGroupStore();
        // Get all members
        RestSet<IUser> members = groupStore.getUsersInGroup(groupId);
        // Send response
        Comparator<IUser> userComp = new UserComparator(request.getLocales());
        sendResources(members, userComp, request, response, writeBody);
    }

    /**
     * Get list of groups that user is a member of, by user ID.
     * 
     * @param userId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws JSONException
     *             thrown if response cannot be constructed and written to {@code response}
     * @throws IOException
     *             thrown by {@code response}
     */
    private void handleGetGroupsUserBelongsTo(String userId, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws UserGroupStorageException, JSONException, IOException {
        RestSet<String> members = getUserGroupStore().getGroupsUserBelongsTo(userId);

        // Send response
        sendResourceIds(members, request, response, writeBody);
    }

    /**
     * Get current User Search mode.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws IOException
     *             thrown by {@code response}
     * @throws JSONException
     */
    private void handleGetUserSearchMode(HttpServletRequest request, HttpServletResponse response, boolean writeBody)
            throws UserGroupStorageException, JSONException, IOException {
        // Check search settings
        JSONObject modeJson = new JSONObject();
        SearchMode mode = getUserSearchMode();
        modeJson.put("searchMode", mode.name());
        if (mode == SearchMode.LDAP) {
            modeJson.put("ldapConnId", getLDAPConnectionStore().getPrimaryConnection());
        }

        // Send response
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(APPLICATION_JSON_UTF8);
        if (!writeBody) {
            return;
        }
        modeJson.write(response.getWriter());
    }

    /**
     * Create new group in system.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupDuplicateKeyException
     *             thrown if new group's name or DN is a duplicate
     * @throws UserGroupInvalidInputException
     *             thrown if new group fails validation
     * @throws UserGroupResourceNotFoundException
     *             thrown if referenced LDAP connection does not exist
     * @throws UserGroupLdapException
     *             if LDAP error occurs
     */
    private void handlePostGroup(HttpServletRequest request, HttpServletResponse response) throws JSONException,
            IOException, UserGroupStorageException, UserGroupDuplicateKeyException, UserGroupInvalidInputException,
            UserGroupResourceNotFoundException, UserGroupLdapException {
        // Create new group
        JSONObject jsonGroup = new JSONObject(request.getInputStream());
        IUserGroup group;

        // Check LDAP first
        if (UserGroupUtil.isLdapResource(jsonGroup)) {
            String connId = jsonGroup.getString("ldapConnId").trim();
            String groupDN = jsonGroup.getString("dn").trim();

            ILDAPConnection ldapConn = getLDAPConnectionStore().getConnectionById(connId);
            group = ldapConn.getGroupByDN(groupDN);

            if (jsonGroup.containsKey("description")) {
                // Override description received from LDAP
                String desc = jsonGroup.getString("description");
                jsonGroup = group.toJson().put("description", desc);
                group = LDAPUserGroup.restoreExisting(jsonGroup);
            } // else use description received from LDAP

            group = getUserGroupStore().addGroup(group);
            restartLdapSynchronizer();
        } else {
            // Local group
            group = UserGroupUtil.createNewGroup(jsonGroup);
            group.validate();

            group = getUserGroupStore().addGroup(group);
        }

        // Send response
        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Location", constructResourceLocation(group, request));
        maybeSetETagHeader(group, request, response);
    }

    /**
     * Create new LDAP connection.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupDuplicateKeyException
     *             thrown if new connection's name is a duplicate
     * @throws UserGroupInvalidInputException
     *             thrown if new connection fails validation
     */
    private void handlePostLDAPConnection(HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupStorageException, UserGroupDuplicateKeyException,
            UserGroupInvalidInputException {
        // Create new LDAP connection
        JSONObject jsonConn = new JSONObject(request.getInputStream());
        ILDAPConnection conn = LDAPConnection.createNew(jsonConn);
        conn.validate();
        conn = getLDAPConnectionStore().addConnection(conn);

        // Send response
        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Location", constructResourceLocation(conn, request));
        maybeSetETagHeader(conn, request, response);
    }

    /**
     * Set or unset primary LDAP connection ID.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if requested connection is not found (only when setting connection)
     * @throws IOException
     *             thrown by {@code response}
     */
    private void handlePostPrimaryLDAPConnection(HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupStorageException, UserGroupResourceNotFoundException {

        // Check request body, if any
        JSONObject json = new JSONObject(request.getInputStream());
        String primaryConnId = json.optString("id");

        // Set or unset primary connection
        ILDAPConnectionStore connStore = getLDAPConnectionStore();

        if (primaryConnId == null || primaryConnId.isEmpty()) {
            // Unset primary connection
            connStore.setPrimaryConnection(null);
        } else {
            // Validate connection
            connStore.getConnectionById(primaryConnId); // throws if not found
            // Set new primary connection
            connStore.setPrimaryConnection(primaryConnId);
        }

        // Send response
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Test the specified connection. If a stored connection {@code id} is given and {@code authPassword} is the
     * obscured placeholder, the stored LDAP password is used.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if connection does not exist
     * @throws UserGroupInvalidInputException
     */
    private void handleTestLDAPConnection(HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupStorageException, UserGroupResourceNotFoundException,
            UserGroupInvalidInputException {

        // Get connection to be tested
        JSONObject jsonConn = new JSONObject(request.getInputStream());
        String connId = jsonConn.optString("id", "");
        ILDAPConnection conn;

        if (!connId.isEmpty()) {
            // Get stored connection to supply the stored password
            ILDAPConnection storedConn = getLDAPConnectionStore().getConnectionById(connId);
            // Get connection from request body, replacing stored password if necessary
            maybePatchLdapPassword(storedConn, jsonConn);
            conn = LDAPConnection.restoreExisting(jsonConn);
        } else {
            // Create new connection from request body
            conn = LDAPConnection.createNew(jsonConn);
            conn.validate();
        }

        ITestResults results = conn.testConnection();

        // Send response
        response.setContentType(APPLICATION_JSON_UTF8);
        Enumeration<Locale> clientLocales = ClientMessages.getLocales(request);
        results.toJson(clientLocales).write(response.getWriter());
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Test the specified LDAP group DN.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupInvalidInputException
     * @throws UserGroupStorageException
     * @throws UserGroupResourceNotFoundException
     */
    private void handleTestLDAPGroup(HttpServletRequest request, HttpServletResponse response) throws JSONException,
            IOException, UserGroupInvalidInputException, UserGroupStorageException, UserGroupResourceNotFoundException {

        // Get group to be tested
        JSONObject json = new JSONObject(request.getInputStream());
        ILDAPUserGroup group = LDAPUserGroup.createNew(json);
        if (group.getDN().isEmpty()) {
            throw new JSONException(Messages.getClientString("UserGroupServlet.missing.LDAP.group.DN",
                    request.getLocales()));
        }
        if (group.getConnectionId().isEmpty()) {
            throw new JSONException(Messages.getClientString("UserGroupServlet.missing.LDAP.connection.id",
                    request.getLocales()));
        }

        ILDAPConnection conn = getLDAPConnectionStore().getConnectionById(group.getConnectionId());
        ITestResults results = conn.testGroup(group);

        // Send response
        response.setContentType(APPLICATION_JSON_UTF8);
        Enumeration<Locale> clientLocales = ClientMessages.getLocales(request);
        results.toJson(clientLocales).write(response.getWriter());
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Search for set of matching users.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupLdapException
     * @throws UserGroupResourceNotFoundException
     * @throws UserGroupStorageException
     */
    private void handleUserSearch(HttpServletRequest request, HttpServletResponse response)
            throws UserGroupStorageException, UserGroupResourceNotFoundException, JSONException, IOException,
            UserGroupLdapException {

        // Get search parameters
        JSONObject searchJson = new JSONObject(request.getInputStream());
        UserQuery query = utilUserQueryFromJson(searchJson);

        // Get results based on current mode
        Set<IUser> results;
        switch (getUserSearchMode()) {
        case LDAP:
            ILDAPConnectionStore connStore = getLDAPConnectionStore();
            String primaryConnId = connStore.getPrimaryConnection();
            ILDAPConnection ldapConn = connStore.getConnectionById(primaryConnId);
            results = ldapConn.executeUserQuery(query);
            break;

        case JTS:
            results = getJtsUserSearchService().executeUserQuery(query);
            break;

        default:
            // Neither JTS nor LDAP is available
            error(HttpServletResponse.SC_CONFLICT, request, response, "UserGroupServlet.no.ldap.connections");
            return;
        }

        // Send response
        Comparator<IUser> userComp = new UserComparator(request.getLocales());
        RestSet<IUser> rresults = new RestSet<IUser>(results, null);
        sendResources(rresults, userComp, request, response, true);
    }

    /**
     * Update LDAP connection with given ID.
     * 
     * @param connId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupResourceNotFoundException
     *             thrown if connection does not exist
     * @throws UserGroupStaleDataException
     *             thrown if version specified in If-Match header does not match the version of the resource
     * @throws UserGroupInvalidInputException
     */
    private void handlePutLDAPConnection(String connId, HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupInvalidInputException, UserGroupStorageException,
            UserGroupResourceNotFoundException, UserGroupStaleDataException {

        long currentVersion = parseIfMatchHeader(request);
        if (currentVersion < 0) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response,
                    "AbstractJsonServlet.MissingOrInvalidIfMatch");
            return;
        }
        // Updating primary connection is done with POST, not PUT
        ILDAPConnectionStore connStore = getLDAPConnectionStore();
        ILDAPConnection conn = connStore.getConnectionById(connId);

        // Update connection attributes
        JSONObject jsonConn = new JSONObject(request.getInputStream());
        if (utilInjectResourceId(connId, jsonConn, request, response) != HttpServletResponse.SC_OK) {
            return;
        }

        // Patch stored password if necessary
        maybePatchLdapPassword(conn, jsonConn);
        conn = LDAPConnection.restoreExisting(jsonConn);
        conn.validate();

        conn = connStore.updateConnection(conn, currentVersion);

        maybeSetETagHeader(conn, request, response);
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * If specified password is obscured (JSON value is eight '*' chars), replace with stored value.
     * 
     * @param conn
     *            stored connection
     * @param requestJson
     *            JSON received in request
     * @throws JSONException
     */
    private void maybePatchLdapPassword(ILDAPConnection conn, JSONObject requestJson) throws JSONException {
        String passwd = requestJson.optString("authPassword");
        if ("********".equals(passwd)) {
            requestJson.put("authPassword", conn.getAuthPassword());
        }
    }

    /**
     * Update group by ID.
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupInvalidInputException
     *             thrown if updated group fails validation
     * @throws UserGroupResourceNotFoundException
     *             thrown if group (or referenced LDAP connection) does not exist
     * @throws UserGroupStaleDataException
     *             thrown if version specified in If-Match header does not match the resource version
     * @throws UserGroupForbiddenException
     */
    private void handlePutGroup(String groupId, HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupInvalidInputException, UserGroupStorageException,
            UserGroupResourceNotFoundException, UserGroupStaleDataException, UserGroupForbiddenException {

        long currentVersion = parseIfMatchHeader(request);
        if (currentVersion < 0) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response,
                    "AbstractJsonServlet.MissingOrInvalidIfMatch");
            return;
        }

        // Verify that the group exists
        IUserGroupStore groupStore = getUserGroupStore();
        groupStore.getGroupById(groupId);

        // Update group attributes
        JSONObject jsonGroup = new JSONObject(request.getInputStream());
        if (utilInjectResourceId(groupId, jsonGroup, request, response) != HttpServletResponse.SC_OK) {
            return;
        }

        IUserGroup group = UserGroupUtil.restoreExistingGroup(jsonGroup);
        group.validate();

        if (group instanceof ILDAPUserGroup) {
            ILDAPUserGroup ldapGroup = (ILDAPUserGroup) group;
            // Verify that stored connection id exists
            getLDAPConnectionStore().getConnectionById(ldapGroup.getConnectionId());
        }

        group = groupStore.updateGroup(group, currentVersion);

        maybeSetETagHeader(group, request, response);
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Inject stored resource ID into JSON, checking for conflict if JSON already specifies ID.
     * 
     * @param id
     *            stored resource ID
     * @param json
     *            JSON received in request
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @return {@link HttpServletResponse#SC_OK} if injected successfully, or {@link HttpServletResponse#SC_CONFLICT}
     *         if conflict found
     * @throws JSONException
     *             thrown by {@code json}
     * @throws IOException
     */
    private int utilInjectResourceId(String id, JSONObject json, HttpServletRequest request,
            HttpServletResponse response) throws JSONException, IOException {
        if (json.containsKey("id")) {
            String jsonId = json.getString("id").trim();
            if (!jsonId.equals(id)) {
                error(HttpServletResponse.SC_CONFLICT, request, response, "UserGroupServlet.resource.id.mismatch");
                return HttpServletResponse.SC_CONFLICT;
            }
        } else {
            json.put("id", id);
        }
        return HttpServletResponse.SC_OK;
    }

    /** {@inheritDoc} */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            // Validate request
            if (!RestUtils.verifyContentType(request)) {
                error(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, request, response,
                        "AbstractJsonServlet.UnsupportedMediaType");
                return;
            }

            String pathInfo = getPathInfo(request);
            if (logger.isTraceEnabled()) {
                logger.trace(new StringBuilder("UserGroupRestServlet: POST: ").append(pathInfo).toString());
            }

            // Dispatch request
            if (ALL_GROUPS_PATTERN.matcher(pathInfo).matches()) {
                handlePostGroup(request, response);
            } else if (ALL_LDAP_CONNECTIONS_PATTERN.matcher(pathInfo).matches()) {
                handlePostLDAPConnection(request, response);
            } else if (TEST_LDAP_CONNECTION_PATTERN.matcher(pathInfo).matches()) {
                handleTestLDAPConnection(request, response);
            } else if (PRIMARY_LDAP_CONNECTION_PATTERN.matcher(pathInfo).matches()) {
                handlePostPrimaryLDAPConnection(request, response);
            } else if (TEST_GROUP_PATTERN.matcher(pathInfo).matches()) {
                handleTestLDAPGroup(request, response);
            } else if (USER_SEARCH_PATTERN.matcher(pathInfo).matches()) {
                handleUserSearch(request, response);
            } else {
                error(HttpServletResponse.SC_NOT_FOUND, request, response, "AbstractJsonServlet.ResourceNotFound");
                return;
            }
        } catch (UserGroupDuplicateKeyException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        } catch (UserGroupStorageException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (JSONException e) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response, e);
        } catch (IOException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (UserGroupResourceNotFoundException ex) {
            error(HttpServletResponse.SC_NOT_FOUND, request, response, ex);
        } catch (UserGroupInvalidInputException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        } catch (UserGroupLdapException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            // Validate request
            if (!RestUtils.verifyContentType(request)) {
                error(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, request, response,
                        "AbstractJsonServlet.UnsupportedMediaType");
                return;
            }

            String pathInfo = getPathInfo(request);
            if (logger.isTraceEnabled()) {
                logger.trace(new StringBuilder("UserGroupRestServlet: PUT: ").append(pathInfo).toString());
            }

            // Dispatch request
            Matcher matcher;
            if ((matcher = GROUP_MEMBERS_PATTERN.matcher(pathInfo)).matches()) {
                String groupId = matcher.group(1);
                handlePutUsersInGroup(groupId, request, response);
            } else if ((matcher = SPECIFIC_LDAP_CONNECTION_PATTERN.matcher(pathInfo)).matches()) {
                String connId = matcher.group(1);
                handlePutLDAPConnection(connId, request, response);
            } else if ((matcher = SPECIFIC_GROUP_PATTERN.matcher(pathInfo)).matches()) {
                String groupId = matcher.group(1);
                handlePutGroup(groupId, request, response);
            } else {
                error(HttpServletResponse.SC_NOT_FOUND, request, response, "AbstractJsonServlet.ResourceNotFound");
                return;
            }
        } catch (UserGroupResourceNotFoundException ex) {
            error(HttpServletResponse.SC_NOT_FOUND, request, response, ex);
        } catch (JSONException e) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response, e);
        } catch (UserGroupStaleDataException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        } catch (UserGroupStorageException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (IOException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (UserGroupInvalidInputException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        } catch (UserGroupForbiddenException e) {
            error(HttpServletResponse.SC_FORBIDDEN, request, response, e);
        }
    }

    /**
     * Set entire list of group members
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws JSONException
     *             thrown if request body cannot be parsed
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupStaleDataException
     *             thrown if version specified in If-Match header does not match the resource version
     * @throws UserGroupResourceNotFoundException
     *             thrown if group does not exist
     * @throws UserGroupForbiddenException
     * @throws UserGroupInvalidInputException
     */
    private void handlePutUsersInGroup(String groupId, HttpServletRequest request, HttpServletResponse response)
            throws JSONException, IOException, UserGroupStorageException, UserGroupStaleDataException,
            UserGroupResourceNotFoundException, UserGroupForbiddenException, UserGroupInvalidInputException {
        // Validate request
        long currentVersion = parseIfMatchHeader(request);
        if (currentVersion < 0) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response,
                    "AbstractJsonServlet.MissingOrInvalidIfMatch");
            return;
        }

        // Prevent modifying the membership of an LDAP group
        IUserGroup group = getUserGroupStore().getGroupById(groupId);
        if (group instanceof ILDAPUserGroup) {
            error(HttpServletResponse.SC_FORBIDDEN, request, response,
                    "UserGroupServlet.cant.modify.members.of.ldap.group", group.getName());
            return;
        }

        // Update the group membership
        Set<IUser> newMembers = UserGroupUtil.jsonStreamToUsers(request.getInputStream());
        VersionInfo vInfo = getUserGroupStore().setUsersInGroup(groupId, newMembers, currentVersion);

        // Send response
        setETagHeader(vInfo, request, response);
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /* DELETE methods */

    /**
     * Delete the specified group or LDAP connection.
     */
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            String pathInfo = getPathInfo(request);
            if (logger.isTraceEnabled()) {
                logger.trace(new StringBuilder("UserGroupRestServlet: DELETE: ").append(pathInfo).toString());
            }

            // Dispatch request
            Matcher matcher;
            if ((matcher = SPECIFIC_GROUP_PATTERN.matcher(pathInfo)).matches()) {
                String groupId = matcher.group(1);
                handleDeleteGroup(groupId, request, response);
            } else if ((matcher = SPECIFIC_LDAP_CONNECTION_PATTERN.matcher(pathInfo)).matches()) {
                String connId = matcher.group(1);
                handleDeleteLDAPConnection(connId, request, response);
            } else {
                error(HttpServletResponse.SC_NOT_FOUND, request, response, "AbstractJsonServlet.ResourceNotFound");
                return;
            }
        } catch (UserGroupResourceNotFoundException e) {
            error(HttpServletResponse.SC_NOT_FOUND, request, response, e);
        } catch (UserGroupStaleDataException e) {
            error(HttpServletResponse.SC_CONFLICT, request, response, e);
        } catch (UserGroupStorageException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (IOException e) {
            error(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, response, e);
        } catch (UserGroupForbiddenException e) {
            error(HttpServletResponse.SC_FORBIDDEN, request, response, e);
        }
    }

    /**
     * Delete group with given ID.
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupStaleDataException
     *             thrown if version specified in If-Match header does not match the resource version
     * @throws UserGroupResourceNotFoundException
     *             thrown if group does not exist
     * @throws UserGroupForbiddenException
     */
    private void handleDeleteGroup(String groupId, HttpServletRequest request, HttpServletResponse response)
            throws IOException, UserGroupStorageException, UserGroupResourceNotFoundException,
            UserGroupStaleDataException, UserGroupForbiddenException {

        long currentVersion = parseIfMatchHeader(request);
        if (currentVersion < 0) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response,
                    "AbstractJsonServlet.MissingOrInvalidIfMatch");
            return;
        }

        // Remove group from RGP permissions; stop if that fails
        if (removeGroupReferences(groupId, request, response) != HttpServletResponse.SC_OK) {
            return;
        }

        // Remove group from store
        getUserGroupStore().removeGroup(groupId, currentVersion);

        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Delete LDAP connection with given ID.
     * 
     * @param connId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws IOException
     *             thrown by {@code response}
     * @throws UserGroupStorageException
     *             thrown by storage layer
     * @throws UserGroupStaleDataException
     *             thrown if version specified in If-Match header does not match the resource version
     * @throws UserGroupResourceNotFoundException
     *             thrown if connection does not exist
     * @throws UserGroupForbiddenException
     */
    private void handleDeleteLDAPConnection(String connId, HttpServletRequest request, HttpServletResponse response)
            throws IOException, UserGroupStorageException, UserGroupResourceNotFoundException,
            UserGroupStaleDataException, UserGroupForbiddenException {
        // Validate request
        long currentVersion = parseIfMatchHeader(request);
        if (currentVersion < 0) {
            error(HttpServletResponse.SC_BAD_REQUEST, request, response,
                    "AbstractJsonServlet.MissingOrInvalidIfMatch");
            return;
        }

        // Remove RGP and group references, if any
        if (removeLdapConnectionReferences(connId, request, response) != HttpServletResponse.SC_OK) {
            return;
        }

        // Delete connection
        getLDAPConnectionStore().removeConnection(connId, currentVersion);

        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Remove group references from RGP permissions.
     * 
     * @param groupId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws IOException
     *             thrown if writing error to {@code response}
     * @return {@link HttpServletResponse#SC_OK} if references were removed, or {@link HttpServletResponse#SC_CONFLICT}
     *         if removing them failed
     */
    private int removeGroupReferences(String groupId, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Remove group from RGP permissions
        try {
            getResourceGroupPermissionsStore().removeUserGroupFromPermissions(groupId);
        } catch (ResourceGroupException e) {
            return error(HttpServletResponse.SC_CONFLICT, request, response,
                    "UserGroupServlet.error.removing.rgp.references");
        }
        return HttpServletResponse.SC_OK;
    }

    /**
     * Remove LDAP connection references from RGP permissions and the user group store, including references to LDAP
     * groups that use the connection.
     * 
     * @param connId
     *            resource ID
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws UserGroupStaleDataException
     * @throws UserGroupResourceNotFoundException
     * @throws IOException
     * @throws UserGroupStorageException
     * @throws UserGroupForbiddenException
     * @return {@link HttpServletResponse#SC_OK} if references were removed, or {@link HttpServletResponse#SC_CONFLICT}
     *         if removing them failed
     */
    private int removeLdapConnectionReferences(String connId, HttpServletRequest request, HttpServletResponse response)
            throws UserGroupStorageException, IOException, UserGroupResourceNotFoundException,
            UserGroupStaleDataException, UserGroupForbiddenException {

        // Remove RGP references to each LDAP group of this connection
        for (IUserGroup group : getUserGroupStore().getAllGroups().resources()) {
            if (group instanceof ILDAPUserGroup) {
                ILDAPUserGroup ldapGroup = (ILDAPUserGroup) group;
                int status;
                if (ldapGroup.getConnectionId().equals(connId)
                        && ((status = removeGroupReferences(group.getResourceId(), request, response)) != HttpServletResponse.SC_OK)) {
                    return status;
                }
            } // else ignore non-LDAP groups
        }

        // Remove user id references and ldapConnId from rgp permissions
        try {
            IResourceGroupPermissionsStore rgpStore = getResourceGroupPermissionsStore();
            rgpStore.removeUsersFromPermissions("ldapConnId", connId);

        } catch (ResourceGroupException e) {
            return error(HttpServletResponse.SC_CONFLICT, request, response,
                    "UserGroupServlet.error.removing.rgp.references");
        }
        // Remove connection reference from user store
        getUserGroupStore().removeLdapConnectionReferences(connId);

        return HttpServletResponse.SC_OK;
    }

    /* Helper methods */

    /**
     * Get path info associated with request after chomping leading and trailing '/' characters.
     */
    private String getPathInfo(HttpServletRequest request) {
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            return "";
        }

        // Strip leading and trailing slashes
        if (pathInfo.startsWith(FORWARD_SLASH)) {
            pathInfo = pathInfo.substring(1);
        }
        if (pathInfo.endsWith(FORWARD_SLASH)) {
            pathInfo = pathInfo.substring(0, pathInfo.length() - 1);
        }
        return pathInfo;
    }

    /**
     * Sends response header and writes single resource as response body if requested.
     * 
     * @param resource
     *            resource to write
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws JSONException
     *             thrown if resource cannot be written to {@code response} as JSON object
     * @throws IOException
     *             thrown by {@code response}
     */
    private void sendResource(IRestResource resource, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws JSONException, IOException {

        // If resource version matches etag in request header, send "not modified" and return
        if (handleIfNoneMatchHeader(resource, request, response)) {
            return;
        }

        // Send response header
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(APPLICATION_JSON_UTF8);
        maybeSetETagHeader(resource, request, response);
        if (!writeBody) {
            return;
        }

        // Write response body
        JSONObject json = toJsonWithHRef(resource, request);
        json.write(response.getWriter());
    }

    /**
     * Convert resource to JSON and add HREF property.
     * 
     * @param resource
     *            resource to convert to JSON
     * @param request
     *            servlet request
     * @throws JSONException
     *             thrown if problem converting response body
     */
    private JSONObject toJsonWithHRef(IRestResource resource, HttpServletRequest request) throws JSONException {
        String typePath = restTypeToPathMap.get(resource.getResourceType());
        String href = constructResourceHref(resource.getResourceId(), typePath, request);
        return resource.toJson().put(JSON_HREF_KEY, href);
    }

    /**
     * Sends response header and sorted list of resources as response body if requested.
     * 
     * @param resources
     *            result set containing resources to be written
     * @param comp
     *            resource comparator for sorting
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws JSONException
     *             thrown if resource cannot be written to {@code response} as JSON object
     * @throws IOException
     *             thrown by {@code response}
     */
    private <T extends IRestResource> void sendResources(RestSet<T> resources, Comparator<T> comp,
            HttpServletRequest request, HttpServletResponse response, boolean writeBody) throws JSONException,
            IOException {

        // If resource set version matches etag in request header, send "not modified" and return
        if (handleIfNoneMatchHeader(resources, request, response)) {
            return;
        }

        // Send response header
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(APPLICATION_JSON_UTF8);
        maybeSetETagHeader(resources, request, response);
        if (!writeBody) {
            return;
        }

        // Write response body
        List<T> list = new ArrayList<T>(resources.resources());
        Collections.sort(list, comp);

        JSONArray jsonArray = new JSONArray();
        for (IRestResource res : list) {
            jsonArray.add(toJsonWithHRef(res, request));
        }
        jsonArray.write(response.getWriter());
    }

    /**
     * Sends response header and list of resource IDs as response body if requested.
     * 
     * @param ids
     *            list of resource IDs
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param writeBody
     *            true to write the response body; false if HEAD request
     * @throws JSONException
     *             if problem writing response body
     * @throws IOException
     *             thrown by {@code response}
     */
    private void sendResourceIds(RestSet<String> ids, HttpServletRequest request, HttpServletResponse response,
            boolean writeBody) throws JSONException, IOException {
        // If resource version matches etag in request header, send "not modified" and return
        if (handleIfNoneMatchHeader(ids, request, response)) {
            return;
        }

        // Send response header
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(APPLICATION_JSON_UTF8);
        maybeSetETagHeader(ids, request, response);
        if (!writeBody) {
            return;
        }
        // Write response body
        UserGroupUtil.idsToJsonStream(ids.resources(), response.getWriter());
    }

    /**
     * Construct resource href as {@code /<context-path>/<servlet-path>/<resource-path>/<resource-id>}.
     */
    private String constructResourceHref(String resourceId, String resourceRestSegment, HttpServletRequest request) {

        String ctxPath = trim(getServletContext().getContextPath());
        String servletPath = trim(request.getServletPath());

        return String.format("/%s/%s/%s/%s", ctxPath, servletPath, resourceRestSegment, resourceId);
    }

    /**
     * Trims leading and trailing slashes from a path segment; returns null if the segment is null or empty.
     */
    private String trim(String seg) {
        if (seg == null) {
            return null;
        }
        while (seg.startsWith(FORWARD_SLASH)) {
            seg = seg.substring(1);
        }
        while (seg.endsWith(FORWARD_SLASH)) {
            seg = seg.substring(0, seg.length() - 1);
        }
        return seg.isEmpty() ? null : seg;
    }

    /**
     * Set Etag if resource has VersionInfo (i.e. is not brand new).
     */
    private void maybeSetETagHeader(HasVersionInfo resource, HttpServletRequest request, HttpServletResponse response) {
        VersionInfo vInfo = resource.getVersionInfo();
        if (vInfo != null) {
            setETagHeader(vInfo, request, response);
        }
    }

    private void setETagHeader(VersionInfo vInfo, HttpServletRequest request, HttpServletResponse response) {
        if (vInfo == null) {
            throw new IllegalArgumentException("null version info");
        }
        String eTag = constructEtag(vInfo);
        response.setHeader("ETag", eTag);
    }

    /**
     * If {@code If-None-Match} header is specified, checks it against the resource ETag; returns true if a match was
     * found and the response has been handled.
     */
    private boolean handleIfNoneMatchHeader(HasVersionInfo resource, HttpServletRequest request,
            HttpServletResponse response) {
        String ifNoneMatch = request.getHeader("If-None-Match");
        if (ifNoneMatch == null) {
            return false;
        }

        VersionInfo vInfo = resource.getVersionInfo();
        String etag = constructEtag(vInfo);
        Timestamp lastModified = vInfo == null ? new Timestamp(0L) : vInfo.getLastModified();

        return RestUtils.setEtagIfMatchFound(ifNoneMatch, response, lastModified, etag);
    }

    /**
     * Constructs weak ETag header value for version info, with opaque data represented as
     * {@code "version=<version>; <contentType>"}.
     * 
     * @param vInfo
     *            version info, or null for version 0
     * @return ETag in form {@code W/"version=<version>; <content-type>"}
     */
    String constructEtag(VersionInfo vInfo) {
        String contentType = APPLICATION_JSON_UTF8;
        long version = vInfo == null ? 0 : vInfo.getVersion();
        String eTag = String.format("version=%d; %s", version, contentType);
        return String.format("W/\"%s\"", eTag);
    }

    /**
     * Parse version from the {@code If-Match} header ETag.
     * 
     * @param request
     *            servlet request
     * @return version, or -1 if {@code If-Match} header is missing or invalid
     */
    private long parseIfMatchHeader(HttpServletRequest request) {
        String eTag = request.getHeader("If-Match");
        Matcher matcher;
        if (eTag == null || !(matcher = VERSION_PATTERN.matcher(eTag)).matches()) {
            return -1L;
        }

        return Long.valueOf(matcher.group(1));
    }

    private String constructResourceLocation(IRestResource resource, HttpServletRequest request) {
        return request.getRequestURL().append(FORWARD_SLASH).append(resource.getResourceId()).toString();
    }

    /**
     * Changes the localized display name of the new built-in "Everyone Else" group.
     */
    private void utilLocalizeEveryoneGroup(Set<IUserGroup> groups, HttpServletRequest request) throws JSONException,
            UserGroupInvalidInputException {
        IUserGroup everyone = null;
        for (IUserGroup group : groups) {
            if (utilIsEveryoneGroup(group)) {
                everyone = group;
                break;
            }
        }

        if (everyone != null) {
            // Replace non-localized group with localized
            groups.remove(everyone);
            groups.add(utilLocalizeEveryoneGroup(everyone, request));
        }
    }

    /**
     * Changes the localized display name of the new built-in "Everyone Else" group.
     */
    private IUserGroup utilLocalizeEveryoneGroup(IUserGroup group, HttpServletRequest request) throws JSONException,
            UserGroupInvalidInputException {
        if (!utilIsEveryoneGroup(group)) {
            throw new IllegalArgumentException("must be everyone group");
        }
        String localizedName = Messages.getClientString("UserGroupServlet.built.in.everyone.group.name",
                request.getLocales());
        String localizedDesc = Messages.getClientString("UserGroupServlet.built.in.everyone.group.description",
                request.getLocales());

        JSONObject json = group.toJson();
        json.put("name", localizedName);
        json.put("description", localizedDesc);

        return UserGroupUtil.restoreExistingGroup(json);
    }

    private boolean utilIsEveryoneGroup(IUserGroup group) {
        return group.getResourceId().equals("588cf039-77bd-35b0-a8d5-1d1fab3f513d");
    }

    private SearchMode getUserSearchMode() throws UserGroupStorageException {
        // JTS search takes precedence over the primary LDAP connection
        if (getJtsUserSearchService() != null) {
            return SearchMode.JTS;
        }
        String primaryConnId = getLDAPConnectionStore().getPrimaryConnection();
        if (primaryConnId != null) {
            return SearchMode.LDAP;
        }
        return SearchMode.MANUAL;
    }

    private UserQuery utilUserQueryFromJson(JSONObject searchJson) throws JSONException {
        IAppConfig lqeConfig = getAppConfig();

        String searchPattern = searchJson.getString("userPattern");

        // Get user search options, using app config values by default
        int timeoutSecs = searchJson.optInt("searchTimeout");
        if (timeoutSecs <= 0) {
            timeoutSecs = lqeConfig.getUserSearchTimeoutSecs();
        }

        int maxResults = searchJson.optInt("searchMaxResults");
        if (maxResults <= 0) {
            maxResults = lqeConfig.getUserSearchMaxResults();
        }

        UserQuery query = new UserQuery();
        query.setUserPattern(searchPattern);
        query.setMaxResults(maxResults);
        query.setTimeoutSecs(timeoutSecs);
        return query;
    }

    /**
     * Posts the event that restarts the user/group synchronizer.
     */
    private void restartLdapSynchronizer() throws IOException {
        IEvent synchRestartEvent = (IEvent) getServletContext().getAttribute("lqe.userGroupSynchronizer.restart.event");
        synchRestartEvent.post();
    }

    private IAppConfig getAppConfig() throws JSONException {
        IKVStoreReader<ConfigStoreId> kvReader = SCUtil.lookupReaderByName(getServletContext(), StoreIdFactory.Config);
        return ConfigUtil.getAppConfig(kvReader);
    }

    /* Wired service methods */

    private IUserGroupStore getUserGroupStore() {
        return (IUserGroupStore) getServletContext().getAttribute("lqe.userGroupStore");
    }

    private ILDAPConnectionStore getLDAPConnectionStore() {
        return (ILDAPConnectionStore) getServletContext().getAttribute("lqe.ldapConnectionStore");
    }

    private IUserSearchService getJtsUserSearchService() {
        return (IUserSearchService) getServletContext().getAttribute("lqe.userSearchService");
    }

    private IResourceGroupPermissionsStore getResourceGroupPermissionsStore() {
        return (IResourceGroupPermissionsStore) getServletContext().getAttribute("lqe.rgpStore");
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { HttpMethod.DELETE.name(), HttpMethod.GET.name(), HttpMethod.POST.name(),
                HttpMethod.PUT.name() };
    }

    /** log error message and write to response */
    private int error(int status, HttpServletRequest request, HttpServletResponse response, String msgKey,
            Object... args) throws IOException {
        String message = Messages.getClientString(msgKey, request);

        message = MessageFormat.format(message, args);

        logger.trace(message);
        HttpErrorWriter.writeErrorPlainText(request, response, status, null, message, null, null);
        return status;
    }

    /** log error message and write to response */
    private int error(int status, HttpServletRequest request, HttpServletResponse response, Exception e)
            throws IOException {
        String message;
        if (e instanceof UserGroupException) {
            Enumeration<Locale> locales = ClientMessages.getLocales(request);
            message = ((UserGroupException) e).getLocalizedMessage(locales);
        } else {
            message = e.getLocalizedMessage();
        }

        logger.trace(message);
        HttpErrorWriter.writeErrorPlainText(request, response, status, null, message, null, null);
        return status;
    }

    /**
     * Compares two {@link IRestResource}s based on their {@link IRestResource#getName() names}.
     */
    public class NameComparator<T extends IRestResource> extends ObjectComparator<T> {

        public NameComparator(Enumeration<Locale> locales) {
            super(locales);
        }

        @Override
        public String getPrimaryKey(T resource) {
            return resource.getName();
        }
    }

    /**
     * Compares two {@link IUser}s based on their {@link IUser#getName() names} and {@link IUser#getUserId() user IDs}.
     */
    public class UserComparator extends NameComparator<IUser> {
        public UserComparator(Enumeration<Locale> locales) {
            super(locales);
        }

        @Override
        public String getSecondaryKey(IUser resource) {
            return resource.getUserId();
        }
    }
}
