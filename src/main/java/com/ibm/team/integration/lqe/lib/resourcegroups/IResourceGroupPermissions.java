package com.ibm.team.integration.lqe.lib.resourcegroups;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Interface defining the resource group permissions set for a specific group.
 * Identifies the list of users and/or user groups which are permitted to the
 * group, and an option to indicate inheritance of this set of permissions from
 * a parent (as identified by the IResourceGroup interface).
 *
 */
@SuppressWarnings("nls")
public interface IResourceGroupPermissions {

	/**
	 * @return version of the permission configuration.
	 */
    public long getVersion();
    /**
     * @return Are permissions inherited from parent.
     */
    public boolean getInheritPermissions();
    /**
     * Only consideres Users associated with this resourcegroup, not those associated with groups
     * @return All users associated with this resourcegroup
     */
    public Map<String, IUser> getAuthorizedUsers() ;
    /**
     * @return All authorized group ids associated with this resource group.
     */
    public Set<String> getAuthorizedUserGroupIDs();

    /**
     * @param locales  - locales to use for sorting
     * @return The SMJSON representation of this object
     * @throws JSONException
     */
    public JSONObject toJSON(Enumeration<Locale> locales) throws JSONException;
}
