/*
 * Holds the settings for a connection to an external repository: name, connection info, user id,
 * password and a project area. All of them are kept as properties of the inherited JSON-backed
 * item. The setters for connection info, user id and password store EMPTY in place of null. The
 * name setter and the project area setter reject null instead. The project area is stored only as
 * a handle built from its item id.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestExternalRepositoryConnection;
import com.ibm.team.interop.client.rest.json.JSONObject;
import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;

public class RestExternalRepositoryConnection extends InteropItem implements IRestExternalRepositoryConnection {

    private static final long serialVersionUID = 4884725931385003237L;

    static final String EXTERNAL_REPOSITORY_CONNECTION_ITEM_TYPE = "com.ibm.team.interop.ExternalRepositoryConnection"; //$NON-NLS-1$
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:ExternalRepositoryConnection"; //$NON-NLS-1$

    /**
     * Keys under which each setting is stored in the item's JSON data.
     */
    private static final String NAME_PROPERTY = "name"; //$NON-NLS-1$
    private static final String CONNECTIONINFO_PROPERTY = "connectionInfo"; //$NON-NLS-1$
    private static final String USERNAME_PROPERTY = "username"; //$NON-NLS-1$
    private static final String PASSWORD_PROPERTY = "password"; //$NON-NLS-1$
    private static final String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$

    public RestExternalRepositoryConnection() {
        setItemTypeName(EXTERNAL_REPOSITORY_CONNECTION_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    public RestExternalRepositoryConnection(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getConnectionInfo() {
        return (String)get(CONNECTIONINFO_PROPERTY);
    }

    /**
     * A null argument is stored as an empty string. After setConnectionInfo(null),
     * getConnectionInfo returns "" rather than null; before any set, it returns null.
     */
    public void setConnectionInfo(String connectionInfo) {
        if (connectionInfo == null) {
            connectionInfo = EMPTY;
        }
        put(CONNECTIONINFO_PROPERTY, connectionInfo);
    }

    public String getName() {
        return (String)get(NAME_PROPERTY);
    }

    public void setName(String name) {
        // Unlike the other string settings, an empty name is rejected as well: both null and ""
        // throw.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty"); //$NON-NLS-1$
        }
        put(NAME_PROPERTY, name);
    }

    /**
     * Stored under the "password" key; this class has no matching getter.
     */
    public void setPassword(String password) {
        if (password == null) {
            password = EMPTY;
        }
        put(PASSWORD_PROPERTY, password);
    }

    public String getUserId() {
        return (String)get(USERNAME_PROPERTY);
    }

    /**
     * Stored under the "username" key, which getUserId reads back.
     */
    public void setUserId(String username) {
        if (username == null) {
            username = EMPTY;
        }
        put(USERNAME_PROPERTY, username);
    }

    public void setProjectArea(IInteropProjectAreaDTO projectArea) {
        if (projectArea == null) {
            throw new IllegalArgumentException("The projectArea argument must not be null");
        }
        // Only the item id is kept, wrapped in an InteropProjectAreaHandle. getProjectAreaHandle
        // reads it back as a JSONObject.
        InteropProjectAreaHandle handle = new InteropProjectAreaHandle(projectArea.getItemId());
        put(PROJECT_AREA_PROPERTY, handle);
    }

    JSONObject getProjectAreaHandle() {
        return (JSONObject)get(PROJECT_AREA_PROPERTY);
    }

    /**
     * Static, so it is initialised at class load, before any setter can use it, even though it is
     * declared last.
     */
    private static final String EMPTY = new String();

}
