/*
 * Holds the results of a team data lookup: summary, description, archived flag and URLs for the
 * team's resource, roles, members, admins, owning project area and parent. Setters store each
 * value under a key prefixed with this class's canonical name, and getters read strings through
 * getStringAttribute and the flag through getBooleanAttribute. clear removes all nine keys. The
 * class has no reference id, unlike the project output.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetTeamDataTaskOutput extends AbstractTaskIO {

    /**
     * Static final keys built at class load, each being the canonical class name, a dot and the
     * suffix, for example the name followed by ".PARENT_URL".
     */
    private static final String NS = (new StringBuilder(String.valueOf(GetTeamDataTaskOutput.class.getCanonicalName()))).append(".").toString();
    private static final String SUMMARY = (new StringBuilder(String.valueOf(NS))).append("SUMMARY").toString();
    private static final String DESCRIPTION = (new StringBuilder(String.valueOf(NS))).append("DESCRIPTION").toString();
    private static final String RESOURCE_URL = (new StringBuilder(String.valueOf(NS))).append("RESOURCE_URL").toString();
    private static final String ROLES_URL = (new StringBuilder(String.valueOf(NS))).append("ROLES_URL").toString();
    private static final String MEMBERS_URL = (new StringBuilder(String.valueOf(NS))).append("MEMBERS_URL").toString();
    /**
     * The key text here ends in ADMINS_URL, while the project output uses ADMIN_URL; the differing
     * class prefixes keep the two keys apart either way.
     */
    private static final String ADMINS_URL = (new StringBuilder(String.valueOf(NS))).append("ADMINS_URL").toString();
    private static final String ARCHIVED = (new StringBuilder(String.valueOf(NS))).append("ARCHIVED").toString();
    private static final String PROJECT_AREA_URL = (new StringBuilder(String.valueOf(NS))).append("PROJECT_AREA_URL").toString();
    private static final String PARENT_URL = (new StringBuilder(String.valueOf(NS))).append("PARENT_URL").toString();
    
    public GetTeamDataTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(SUMMARY);
        removeAttribute(DESCRIPTION);
        removeAttribute(RESOURCE_URL);
        removeAttribute(ROLES_URL);
        removeAttribute(MEMBERS_URL);
        removeAttribute(ADMINS_URL);
        removeAttribute(ARCHIVED);
        removeAttribute(PROJECT_AREA_URL);
        removeAttribute(PARENT_URL);
    }

    /**
     * Returns the wrapper type; assigning a null result to a boolean throws NullPointerException
     * at the caller.
     */
    public Boolean getArchived()  {
    	return getBooleanAttribute(ARCHIVED);
    }
    
    public String getDescription() {
        return getStringAttribute(DESCRIPTION);
    }
    
    public String getMembersUrl()    {
    	return getStringAttribute(MEMBERS_URL);
    }
    
    public String getAdminsUrl()    {
    	return getStringAttribute(ADMINS_URL);
    }

    /**
     * Read back from PARENT_URL, which only setParentUrl writes in this class.
     */
    public String getParentUrl()   {
    	return getStringAttribute(PARENT_URL);
    }
    
    /**
     * Read back from PROJECT_AREA_URL, which only setProjectAreaUrl writes in this class.
     */
    public String getProjectAreaUrl()   {
    	return getStringAttribute(PROJECT_AREA_URL);
    }
   
    
    public String getResourceUrl()    {
    	return getStringAttribute(RESOURCE_URL);
    }
    
    public String getRolesUrl()    {
    	return getStringAttribute(ROLES_URL);
    }
    
    public String getSummary()    {
    	return getStringAttribute(SUMMARY);
    }
    
	public void setArchived(Boolean archived)  {
        setAttribute(ARCHIVED, archived);
		
	}
    public void setDescription(String description) {
    	setAttribute(DESCRIPTION, description);
    }
    
    public void setMembersUrl(String membersUrl)    {
        setAttribute(MEMBERS_URL, membersUrl);
    }
    
    public void setAdminsUrl(String adminsUrl)    {
        setAttribute(ADMINS_URL, adminsUrl);
    }
    
    public void setParentUrl(String parentUrl)    {
        setAttribute(PARENT_URL, parentUrl);
    }
    
    public void setProjectAreaUrl(String projectAreaUrl)    {
        setAttribute(PROJECT_AREA_URL, projectAreaUrl);
    }
    
    public void setResourceUrl(String resourceUrl)    {
        setAttribute(RESOURCE_URL, resourceUrl);
    }
	
    public void  setRolesUrl(String rolesUrl)    {
        setAttribute(ROLES_URL, rolesUrl);
    }
    
    public void setSummary(String summary)    {
        setAttribute(SUMMARY, summary);
    }
    
    
}
