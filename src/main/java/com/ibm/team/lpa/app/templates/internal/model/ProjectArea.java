/*
 * Holds one project area of an Application: its ids, summary, language, process settings, members,
 * administrators and team areas, and builds the browser URL for it. The member and administrator
 * sets are created on the first add. Until then, reads return an empty set. Team areas add
 * themselves here from the TeamArea constructor. getWebUri picks one of two URL shapes from the
 * domain string, always resolving against the application base URI with a trailing slash. Equality
 * and hashing use only the application and the project id, so instances that share that pair count
 * as one in hash-based collections.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.galbenia.ajax.internal.util.URIUtil;

/**
 * ProjectArea
 */
@SuppressWarnings("rawtypes")
public class ProjectArea extends ProcessArea {

    /**
     * Returned by getLanguage while no language has been set.
     */
    private static final String DEFAULT_LANGUAGE = "en_US"; //$NON-NLS-1$
    private static final String SLASH = "/"; //$NON-NLS-1$

    /**
     * Resolved against the slash-terminated base URI; the encoded project id is appended directly
     * after it.
     */
    private static final String APPLICATION_WEB_URI = "web/projects/"; //$NON-NLS-1$
    
    /**
     * Final, and one of the two fields that make up identity in equals and hashCode.
     */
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
    /**
     * Set only through setResourceUri; hasResourceUri reports whether it is non-null.
     */
    private URI fResourceUri;
    private Set<Member> fMembers;
    private Set<User> fAdministrators;
    /**
     * Created eagerly, unlike members and administrators, because each TeamArea constructor calls
     * addTeam right away.
     */
    private Set<TeamArea> fTeamAreas = new HashSet<TeamArea>();
	private boolean fIsUpdate;
    
    public ProjectArea(Application application) {
        fApplication = application;
    }
    
    @Override
    public Application getApplication() {
        return fApplication;
    }
    
    @Override
    public String getName() {
    	// A project area's name is its summary, so setSummary changes both.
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
        // Only null falls back to DEFAULT_LANGUAGE; any other set value is returned unchanged.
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
            fMembers = new HashSet<Member>();
        }
        fMembers.add(member);
    	// Links the member back to this area, so the member knows which area it was added to.
    	member.setProcessArea(this);
    }
    
    public Set<Member> getMembers() {
        // Before the first addMember this is the shared immutable empty set, so add through
        // addMember, not on the returned set; after that it is the live set, and changes to it
        // affect this area.
        return fMembers != null ? fMembers : Collections.EMPTY_SET;
    }

    public void addAdministrator(User administrator) {
        if (fAdministrators == null) {
            fAdministrators = new HashSet<User>();
        }
        fAdministrators.add(administrator);
    }
    
    public Set<User> getAdministators() {
        // Same rule as getMembers: immutable empty set until the first addAdministrator, the live
        // set afterwards.
        return fAdministrators != null ? fAdministrators : Collections.EMPTY_SET;
    }
        
    @Override
    public URI getResourceUri() {
        return fResourceUri;
	}
    
    public String getWebUri() {
    	// For this domain the URL opens a dashboard page and passes the project's resource URI as
    	// an encoded parameter, so the resource URI must be set first.
    	if("http://open-services.net/ns/rm#".equals(fDomain)) { //$NON-NLS-1$
	    	try {
		    	return ensureTrailingSlash(fApplication.getBaseUri()).resolve("web#action=com.ibm.rdm.web.pages.showProjectDashboard&projectURI=")
		    			+ URLEncoder.encode(getResourceUri().toString(), "UTF-8");
	    	} catch (UnsupportedEncodingException e) {
	    		// fall through
	    	}
    	}
    	
    	String projectId = URIUtil.encodeSegment(fProjectId);
    	return ensureTrailingSlash(fApplication.getBaseUri()).resolve(APPLICATION_WEB_URI).toString() + projectId;
    }
    
    /**
     * Always true, whatever the domain or fields.
     */
    public boolean hasWebUri() {
        return true;
    }
    
    public boolean hasResourceUri() {
        if(fResourceUri != null) {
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
        if(!uriStr.endsWith(SLASH)) {
            uriStr = uriStr + SLASH;
        }
        return URI.create(uriStr);
    }
    
    /**
     * Uses the same domain test that picks the dashboard URL shape in getWebUri.
     */
    public boolean inFrontingApplication() {
        return "http://open-services.net/ns/rm#".equals(fDomain); //$NON-NLS-1$
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares; keep both methods in step when identity
		// changes.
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
