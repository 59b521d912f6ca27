/*
 * Holds the results of a project data lookup: a reference id, summary, description, archived flag
 * and URLs for the project's resource, roles, links, members and admins. A producer fills it
 * through the setters and a consumer reads it through the getters. Every value goes through the
 * inherited attribute methods under a key prefixed with this class's canonical name. Strings come
 * back through getStringAttribute and the flag through getBooleanAttribute, and clear removes all
 * nine keys so the object can be filled again.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetProjectDataTaskOutput extends AbstractTaskIO {

    /**
     * Unlike the input classes, the keys here are static final and computed when the class is
     * loaded, so they exist before any instance is built.
     */
    private static final String NS = (new StringBuilder(String.valueOf(GetProjectDataTaskOutput.class.getCanonicalName()))).append(".").toString();
    
    private static final String REF_ID = (new StringBuilder(String.valueOf(NS))).append( "REF_ID" ).toString();

    private static final String SUMMARY = (new StringBuilder(String.valueOf(NS))).append("SUMMARY").toString();
    private static final String DESCRIPTION = (new StringBuilder(String.valueOf(NS))).append("DESCRIPTION").toString();
    private static final String RESOURCE_URL = (new StringBuilder(String.valueOf(NS))).append("RESOURCE_URL").toString();
    private static final String ROLES_URL = (new StringBuilder(String.valueOf(NS))).append("ROLES_URL").toString();
    private static final String LINKS_URL = (new StringBuilder(String.valueOf(NS))).append("LINKS_URL").toString();
    private static final String MEMBERS_URL = (new StringBuilder(String.valueOf(NS))).append("MEMBERS_URL").toString();
    /**
     * The field is named ADMINS_URL but the key text ends in ADMIN_URL; code that looks the value
     * up by its full key string has to use that spelling.
     */
    private static final String ADMINS_URL = (new StringBuilder(String.valueOf(NS))).append("ADMIN_URL").toString();
    private static final String ARCHIVED = (new StringBuilder(String.valueOf(NS))).append("ARCHIVED").toString();
    
    public GetProjectDataTaskOutput(IExecutionContext context) {
        super(context);
    }

    /**
     * Removes each of the nine keys declared above, including REF_ID, so values from an earlier
     * run cannot be read back after a refill.
     */
    @Override
    public void clear() {
        removeAttribute(REF_ID);
       
        removeAttribute(SUMMARY);
        removeAttribute(DESCRIPTION);
        removeAttribute(RESOURCE_URL);
        removeAttribute(ROLES_URL);
        removeAttribute(LINKS_URL);
        removeAttribute(MEMBERS_URL);
        removeAttribute(ADMINS_URL);
        removeAttribute(ARCHIVED);
        
    }

    public String getRefId() {
        return getStringAttribute(REF_ID);
    }
    /**
     * Returns the wrapper type, so no unboxing happens here; a caller that assigns the result to a
     * boolean gets a NullPointerException if it is null.
     */
    public Boolean getArchived()  {
    	return getBooleanAttribute(ARCHIVED);
    }
    
    public String getDescription() {
        return getStringAttribute(DESCRIPTION);
    }
    
    public String getLinksUrl()    {
    	return getStringAttribute(LINKS_URL);
    }
    
    public String getMembersUrl()    {
    	return getStringAttribute(MEMBERS_URL);
    }
    
    public String getAdminsUrl()    {
    	return getStringAttribute(ADMINS_URL);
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
    
    /**
     * Stores the id that getRefId reads back through getStringAttribute under the same REF_ID key.
     */
    public void setRefId(String refId) {
        setAttribute(REF_ID, refId);
    }
	public void setArchived(Boolean archived)  {
        setAttribute(ARCHIVED, archived);
		
	}
    public void setDescription(String description) {
    	setAttribute(DESCRIPTION, description);
    }
    
    public void setLinksUrl(String linksUrl)   {
        setAttribute(LINKS_URL, linksUrl);
    }
    
    public void setMembersUrl(String membersUrl)    {
        setAttribute(MEMBERS_URL, membersUrl);
    }
    
    public void setAdminsUrl(String adminsUrl)    {
        setAttribute(ADMINS_URL, adminsUrl);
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
