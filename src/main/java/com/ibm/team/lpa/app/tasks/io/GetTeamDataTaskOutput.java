/*
 * Holds the results of a team-data lookup as named attributes: a summary, a description, an
 * archived flag, and URLs for the resource, roles, members, admins, project area and parent. Each
 * setter writes one value under a key built from this class's canonical name. The paired getter
 * reads that value back through the typed accessor inherited from AbstractTaskIO. clear removes
 * all nine keys, so none of these values outlive a clear.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetTeamDataTaskOutput extends AbstractTaskIO {
    
    /**
     * Prefix for every key. For example, SUMMARY becomes
     * "com.ibm.team.lpa.app.tasks.io.GetTeamDataTaskOutput.SUMMARY", which keeps it distinct from
     * same-named keys in the other task IO classes.
     */
    private static final String NS = GetTeamDataTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String SUMMARY = NS + "SUMMARY"; //$NON-NLS-1$
    private static final String DESCRIPTION = NS + "DESCRIPTION"; //$NON-NLS-1$
    private static final String RESOURCE_URL = NS + "RESOURCE_URL"; //$NON-NLS-1$
    private static final String ROLES_URL = NS + "ROLES_URL"; //$NON-NLS-1$
    private static final String MEMBERS_URL = NS + "MEMBERS_URL"; //$NON-NLS-1$
    private static final String ADMINS_URL = NS + "ADMINS_URL"; //$NON-NLS-1$
    private static final String ARCHIVED = NS + "ARCHIVED"; //$NON-NLS-1$
    private static final String PROJECT_AREA_URL = NS + "PROJECT_AREA_URL"; //$NON-NLS-1$
    private static final String PARENT_URL = NS + "PARENT_URL"; //$NON-NLS-1$
    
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
     * Returns a boxed Boolean, so a caller that unboxes the result into a primitive gets a
     * NullPointerException if it is null.
     */
    public Boolean getArchived() {
        return getBooleanAttribute(ARCHIVED);
    }
    
    public String getDescription() {
        return getStringAttribute(DESCRIPTION);
    }
    
    public String getMembersUrl() {
        return getStringAttribute(MEMBERS_URL);
    }
    
    public String getAdminsUrl() {
        return getStringAttribute(ADMINS_URL);
    }
    
    public String getParentUrl() {
        return getStringAttribute(PARENT_URL);
    }
    
    public String getProjectAreaUrl() {
        return getStringAttribute(PROJECT_AREA_URL);
    }
    
    public String getResourceUrl() {
        return getStringAttribute(RESOURCE_URL);
    }
    
    public String getRolesUrl() {
        return getStringAttribute(ROLES_URL);
    }
    
    public String getSummary() {
        return getStringAttribute(SUMMARY);
    }
    
    /**
     * The parameter is boxed, so null can be passed as well as true or false; the inherited
     * setAttribute decides how a null is stored.
     */
    public void setArchived(final Boolean archived) {
        setAttribute(ARCHIVED, archived);
    }

    public void setDescription(final String description) {
        setAttribute(DESCRIPTION, description);
    }
    
    public void setMembersUrl(final String membersUrl) {
        setAttribute(MEMBERS_URL, membersUrl);
    }
    
    public void setAdminsUrl(final String adminsUrl) {
        setAttribute(ADMINS_URL, adminsUrl);
    }
    
    public void setParentUrl(final String parentUrl) {
        setAttribute(PARENT_URL, parentUrl);
    }
    
    public void setProjectAreaUrl(final String projectAreaUrl) {
        setAttribute(PROJECT_AREA_URL, projectAreaUrl);
    }
    
    public void setResourceUrl(final String resourceUrl) {
        setAttribute(RESOURCE_URL, resourceUrl);
    }

    public void setRolesUrl(final String rolesUrl) {
        setAttribute(ROLES_URL, rolesUrl);
    }
    
    public void setSummary(final String summary) {
        setAttribute(SUMMARY, summary);
    }

}
