/*
 * Mutable model of a project area on an Application, filled through setters, with identity defined
 * by the application plus the project id. Members and administrators are kept in sets created on
 * first add and read as empty before that, while teams start as an empty set and are exposed
 * read-only. The web URI takes one of two forms depending on whether the domain equals the
 * namespace string checked in getWebUri.
 */
package com.ibm.team.lpa.templates.internal.model;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ProjectArea extends ProcessArea {

    private static final String DEFAULT_LANGUAGE = "en_US";
    private static final String SLASH = "/";
    private static final String APPLICATION_WEB_URI = "web/projects/";

    private final Application fApplication;
    private String fProjectId;
    private String fProjectUuid;
    private String fSummary;
    private String fDescription;
    private String fLanguage;
    private String fProcessId;
    private String fProjectTemplateId;
    private String fProcessUri;
    private String fDomain;
    private URI fResourceUri;
    /**
     * Null until the first add; the getters return an immutable empty set meanwhile.
     */
    private Set<Member> fMembers;
    private Set<User> fAdministrators;
    /**
     * Created eagerly, unlike the member and administrator sets.
     */
    private Set<TeamArea> fTeamAreas = new HashSet();
    private boolean fIsUpdate;

    public ProjectArea(Application application) {
        fApplication = application;
    }

    public Application getApplication() {
        return fApplication;
    }

    /**
     * The name is the summary.
     */
    public String getName() {
        return fSummary;
    }

    public void setProjectId(String projectId) {
        fProjectId = projectId;
    }

    public String getProjectId() {
        return fProjectId;
    }

    public void setProjectUuid(String projectUuid) {
        fProjectUuid = projectUuid;
    }

    public String getProjectUuid() {
        return fProjectUuid;
    }

    public void setSummary(String summary) {
        fSummary = summary;
    }

    public String getSummary() {
        return fSummary;
    }

    public void setDescription(String description) {
        fDescription = description;
    }

    public String getDescription() {
        return fDescription;
    }

    public void setLanguage(String language) {
        fLanguage = language;
    }

    public String getLanguage() {
        return fLanguage != null ? fLanguage : DEFAULT_LANGUAGE;
    }

    public void setDomain(String domain) {
        fDomain = domain;
    }

    public String getDomain() {
        return fDomain;
    }

    public void setProcessId(String processId) {
        fProcessId = processId;
    }

    public String getProcessId() {
        return fProcessId;
    }

    public void setProjectTemplateId(String projectTemplateId) {
        fProjectTemplateId = projectTemplateId;
    }

    public String getProjectTemplateId() {
        return fProjectTemplateId;
    }

    public void setProcessUri(String processUri) {
        fProcessUri = processUri;
    }
    
    public String getProcessUri() {
        return fProcessUri;
    }
    
    public void addMember(Member member) {
        if (fMembers == null) {
            fMembers = new HashSet();
        }
        fMembers.add(member);
        // The member is linked back to this area even when the set already held an equal member.
        member.setProcessArea(this);
    }

    @SuppressWarnings("unchecked")
    public Set<Member> getMembers() {
        // Once a member exists, the internal set itself is returned, so changes by callers alter
        // this area.
        return (Set<Member>) (fMembers != null ? fMembers : Collections.EMPTY_SET);
    }
    
    public void addAdministrator(User administrator) {
        if (fAdministrators == null) {
            fAdministrators = new HashSet<User>();
        }
        fAdministrators.add(administrator);
    }

    @SuppressWarnings("unchecked")
    public Set<User> getAdministators() {
        return (Set<User>) (fAdministrators != null ? fAdministrators : Collections.EMPTY_SET);
    }

    public URI getResourceUri() {
        return fResourceUri;
    }
    
    public String getWebUri() {
    	if("http://open-services.net/ns/rm#".equals(fDomain)) {
    		try {
    			// Appends the URL-encoded resource URI to the dashboard fragment under the base;
    			// the resource URI must be set first, or getResourceUri().toString() throws
    			// NullPointerException.
    			return ensureTrailingSlash(fApplication.getBaseUri()).resolve("web#action=com.ibm.rdm.web.pages.showProjectDashboard&projectURI=")+URLEncoder.encode(getResourceUri().toString(), "UTF-8");
    		} catch(UnsupportedEncodingException e) {
    			// if this can't be encoded, fall through
    		}
    	}
        return ensureTrailingSlash(fApplication.getBaseUri()).resolve(APPLICATION_WEB_URI).toString() + fProjectId;
    }

    public boolean hasWebUri() {
        return true;
    }
    
    public boolean hasResourceUri() {
        if (fResourceUri != null) {
            return true;
        }
        return false;
    }
    
    public void setResourceUri(URI resourceUri) {
        fResourceUri = resourceUri;
    }

    public void addTeam(TeamArea team) {
        fTeamAreas.add(team);
    }

    public Set<TeamArea> getTeams() {
        // Read-only view that still shows teams added later.
        return Collections.unmodifiableSet(fTeamAreas);
    }

    public boolean isUpdate() {
        return fIsUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        fIsUpdate = isUpdate;
    }

    private URI ensureTrailingSlash(URI uri) {
        String uriStr = uri.toString();
        // Without the slash, resolve would replace the base's last segment.
        if (!uriStr.endsWith("/")) { //$NON-NLS-1$ 
            uriStr += "/";
        }
        return URI.create(uriStr);
    }

    public boolean inFrontingApplication() {
        // The same domain check that selects the dashboard form in getWebUri.
        return "http://open-services.net/ns/rm#".equals(fDomain); //$NON-NLS-1$
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the application and project id feed the hash, matching equals; every other field is
        // ignored.
        result = prime * result + ((fApplication == null) ? 0 : fApplication.hashCode());
        result = prime * result + ((fProjectId == null) ? 0 : fProjectId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProjectArea other = (ProjectArea) obj;
        if (fApplication == null) {
            if (other.fApplication != null)
                return false;
        } else if (!fApplication.equals(other.fApplication))
            return false;
        if (fProjectId == null) {
            if (other.fProjectId != null)
                return false;
        } else if (!fProjectId.equals(other.fProjectId))
            return false;
        return true;
    }

}
