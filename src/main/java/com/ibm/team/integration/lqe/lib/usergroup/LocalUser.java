package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user known only to LQE. Its resource id is the user id.
 */
public class LocalUser extends RestResourceBase implements IUser {

    private LocalUser(final JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String getUserId() {
        return getResourceId();
    }

    @Override
    public IResourceType getResourceType() {
        return IResourceType.LOCAL_USER;
    }

    /**
     * A user id is a name chosen by the user's directory, not a generated UUID: only its presence
     * and the name's are checked.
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
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LocalUser) {
            return getResourceId().equals(((LocalUser) o).getResourceId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getResourceId().hashCode();
    }

    @Override
    protected JSONObject toJsonSub() throws JSONException {
        return new JSONObject();
    }

    public static IUser restoreExisting(final JSONObject json) throws JSONException,
            UserGroupException.UserGroupInvalidInputException {
        return new LocalUser(json);
    }
}
