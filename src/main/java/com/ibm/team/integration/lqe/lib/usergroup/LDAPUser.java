package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user of an LDAP directory, found through the LDAP connection named by its connection id.
 * Its resource id is the value of the connection's user id attribute.
 */
public class LDAPUser extends RestResourceBase implements ILDAPUser {

    private final String ldapConnId;
    private final String distinguishedName;

    private LDAPUser(final JSONObject json) throws JSONException {
        super(json);
        this.distinguishedName = trim(json.optString("dn"));
        this.ldapConnId = trim(json.optString("ldapConnId"));
    }

    @Override
    public String getUserId() {
        return getResourceId();
    }

    @Override
    public String getDN() {
        return this.distinguishedName;
    }

    @Override
    public String getConnectionId() {
        return this.ldapConnId;
    }

    @Override
    public IResourceType getResourceType() {
        return IResourceType.LDAP_USER;
    }

    /**
     * The user id comes from the directory and is not a UUID: the id, name and connection id must
     * be present.
     */
    @Override
    public void validate() throws UserGroupException.UserGroupInvalidInputException {
        if (getName().isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_RESOURCE_NAME);
        }
        if (getResourceId().isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_RESOURCE_ID,
                    getName());
        }
        if (this.ldapConnId.isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_LDAP_CONNECTION_ID,
                    getName());
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LDAPUser) {
            LDAPUser other = (LDAPUser) o;
            return getResourceId().equals(other.getResourceId()) && this.ldapConnId.equals(other.ldapConnId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * getResourceId().hashCode() + this.ldapConnId.hashCode();
    }

    @Override
    protected JSONObject toJsonSub() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("dn", this.distinguishedName);
        json.put("ldapConnId", this.ldapConnId);
        return json;
    }

    public static ILDAPUser restoreExisting(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return new LDAPUser(json);
    }
}
