package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user of the Jazz Team Server. Its resource id is the user's JTS user id.
 */
public class JtsUser extends RestResourceBase implements IUser {

    private JtsUser(final JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String getUserId() {
        return getResourceId();
    }

    @Override
    public IResourceType getResourceType() {
        return IResourceType.JTS_USER;
    }

    /**
     * A JTS user id is not a UUID: only its presence and the name's are checked.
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
        if (o instanceof JtsUser) {
            return getResourceId().equals(((JtsUser) o).getResourceId());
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
        return new JtsUser(json);
    }
}
