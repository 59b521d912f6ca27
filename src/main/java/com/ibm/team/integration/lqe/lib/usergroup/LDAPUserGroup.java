/*
 * Represents a user group held in an LDAP directory. It is identified locally by a resource id and
 * tied to a directory entry by its distinguished name and the id of the LDAP connection used to
 * reach it. Instances are built only from JSON: createNew stamps a fresh id into the given object
 * and then reads it exactly as restoreExisting does. Equality uses the resource id alone.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LDAPUserGroup extends RestResourceBase implements ILDAPUserGroup {

    private final String ldapConnId;
    private final String distinguishedName;

    private LDAPUserGroup(final JSONObject json) throws JSONException {
        super(json);
        // The base reads name and description with optString, but dn and ldapConnId are read here
        // with getString, and trim turns null into an empty string.
        this.distinguishedName = trim(json.getString("dn"));
        this.ldapConnId = trim(json.getString("ldapConnId"));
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
        return IResourceType.LDAP_GROUP;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LDAPUserGroup) {
            LDAPUserGroup other = (LDAPUserGroup) o;
            return getResourceId().equals(other.getResourceId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getResourceId().hashCode();
    }

    @Override
    protected JSONObject toJsonSub() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("dn", this.distinguishedName);
        json.put("ldapConnId", this.ldapConnId);
        return json;
    }

    public static ILDAPUserGroup createNew(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return restoreExisting(assignResourceId(json));
    }

    public static ILDAPUserGroup restoreExisting(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return new LDAPUserGroup(json);
    }

    @Override
    public void validate() throws UserGroupException.UserGroupInvalidInputException {
        super.validate();
        // These checks run after the base checks for a name and a UUID id, so the first failure
        // found is the one reported. Blank values count as missing because they were trimmed.
        if (distinguishedName.isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_GROUP_DN, getName());
        }
        if (ldapConnId.isEmpty()) {
            throw new UserGroupException.UserGroupInvalidInputException(Messages.MsgKey.MISSING_LDAP_CONNECTION_ID,
                    getName());
        }
    }
}
