/*
 * Describes a user-group resource with an id, a name, a description and a kind, which can be
 * validated and turned into JSON or JSON bytes. Its version can be read through HasVersionInfo and
 * set from outside.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A user-group resource served over REST and stored as JSON.
 */
public interface IRestResource extends HasVersionInfo {

    public String getResourceId();

    public String getName();

    public String getDescription();

    public IResourceType getResourceType();

    public void setVersionInfo(VersionInfo vInfo);

    public void validate() throws UserGroupException.UserGroupInvalidInputException;

    public JSONObject toJson() throws JSONException;

    public byte[] toJsonBytes() throws JSONException;
}
