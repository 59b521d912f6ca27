/*
 * Holds one team area inside a ProjectArea: summary, description, id, uuid, members and
 * administrators. The constructor registers the new instance with its project, so creating a
 * TeamArea also changes the project's team set. The application comes from the owning project. The
 * resource URI is built under the project's resource URI. Equality and hashing use the project and
 * the team area id.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import com.ibm.team.lpa.app.internal.nls.Messages;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * TeamArea
 */
public class TeamArea extends ProcessArea {
	
	/**
	 * Path segment placed between the project resource URI and the team uuid.
	 */
	private static final String TEAM_RESOURCE_URI = "team-areas"; //$NON-NLS-1$
	
	private final ProjectArea fProjectArea;
	private String fSummary;
	private String fDescription;
	private String fTeamAreaId;
	private String fTeamAreaUuid;
	private Set<Member> fMembers;
	private Set<User> fAdministrators;
	
	public TeamArea(ProjectArea projectArea) {
		fProjectArea = projectArea;
		// Requires a non-null project; registration happens before any id is set on this instance.
		fProjectArea.addTeam(this);
	}
	
	@Override
	public String getName() {
		return fSummary;
	}
	
	public ProjectArea getProjectArea() {
		return fProjectArea;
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
	
	public void setTeamAreaId(String teamAreaId) {
		fTeamAreaId = teamAreaId;
	}
	
	public String getTeamAreaId() {
		return fTeamAreaId;
	}
	
	public void setTeamAreaUuid(String teamAreaUuid) {
		fTeamAreaUuid = teamAreaUuid;
	}
	
	public String getTeamAreaUuid() {
		return fTeamAreaUuid;
	}
	
	public void addMember(Member member) {
		if (fMembers == null) {
			fMembers = new HashSet<Member>();
		}
		fMembers.add(member);
		member.setProcessArea(this);
	}

	public Set<Member> getMembers() {
		return fMembers != null ? fMembers : Collections.EMPTY_SET;
	}
	
	public void addAdministrator(User administrator) {
		if (fAdministrators == null) {
			fAdministrators = new HashSet<User>();
		}
		fAdministrators.add(administrator);
	}
	
	public Set<User> getAdministators() {
		return fAdministrators != null ? fAdministrators : Collections.EMPTY_SET;
	}
		
	@Override
	public URI getResourceUri() {
		// Needs the uuid to be set; the project's resource URI must be set too, since it is read
		// next.
		if (fTeamAreaUuid == null) {
			throw new IllegalStateException(Messages.getServerString("Error.UUID_MISSING")); //$NON-NLS-1$
		}
		URI resourceUri = ensureTrailingSlash(fProjectArea.getResourceUri()).resolve(TEAM_RESOURCE_URI);
		return ensureTrailingSlash(resourceUri).resolve(fTeamAreaUuid);
	}

	@Override
	public Application getApplication() {
		// Delegates to the owning project, so a team always reports its project's application.
		return fProjectArea.getApplication();
	}
	
    private URI ensureTrailingSlash(URI uri) {
        String uriStr = uri.toString();
        if(!uriStr.endsWith("/")) { //$NON-NLS-1$
            uriStr = uriStr + "/"; //$NON-NLS-1$
        }
        return URI.create(uriStr);
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same fields that equals compares: the owning project (itself hashed by
		// application and project id) and the team area id.
		result = prime * result + ((fProjectArea == null) ? 0 : fProjectArea.hashCode());
		result = prime * result + ((fTeamAreaId == null) ? 0 : fTeamAreaId.hashCode());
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
		TeamArea other = (TeamArea) obj;
		if (fProjectArea == null) {
			if (other.fProjectArea != null)
				return false;
		} else if (!fProjectArea.equals(other.fProjectArea))
			return false;
		if (fTeamAreaId == null) {
			if (other.fTeamAreaId != null)
				return false;
		} else if (!fTeamAreaId.equals(other.fTeamAreaId))
			return false;
		return true;
	}
	
	
}
