/*
 * Models a team area that belongs to one project area and holds its summary, description, id,
 * UUID, members and administrators. The constructor attaches the new instance to its project area
 * at once, and getName answers with the summary. The resource URI is built beneath the project
 * area's URI, and the application comes from the project area, so both follow the parent. Equality
 * and hashing use only the project area and the team area id.
 */
package com.ibm.team.lpa.templates.internal.model;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TeamArea extends ProcessArea
{
    private static final String TEAM_RESOURCE_URI = "team-areas";
    private final ProjectArea fProjectArea;
    private String fTeamAreaId;
    private String fTeamAreaUuid;
    private String fSummary;
    private String fDescription;
    
    private Set<Member> fMembers;
    private Set<User> fAdministrators;

    /**
     * The team is registered with its project area inside the constructor, so every instance is
     * attached from the moment it exists; a null project area makes this call fail.
     */
    public TeamArea(ProjectArea projectArea)
    {
        fProjectArea = projectArea;
        fProjectArea.addTeam(this);
    }

    @Override
    public String getName()
    {
        return fSummary;
    }
    
    public ProjectArea getProjectArea()
    {
        return fProjectArea;
    }
    
    public void setSummary(String summary)
    {
        fSummary = summary;
    }

    public String getSummary()
    {
        return fSummary;
    }

    public void setDescription(String description)
    {
        fDescription = description;
    }

    public String getDescription()
    {
        return fDescription;
    }

    public void setTeamAreaId(String teamAreaId)
    {
        fTeamAreaId = teamAreaId;
    }

    public String getTeamAreaId()
    {
        return fTeamAreaId;
    }

    public void setTeamAreaUuid(String teamAreaUuid)
    {
        fTeamAreaUuid = teamAreaUuid;    
    }

    public String getTeamAreaUuid()
    {
        return fTeamAreaUuid;
    }
    
    /**
     * The set is created on the first add. Adding a member also points that member back at this
     * area through setProcessArea, so the link runs both ways.
     */
    public void addMember(Member member)
    {
        if(fMembers == null) {
            fMembers = new HashSet<Member>();
        }
        fMembers.add(member);
        member.setProcessArea(this);
    }
    
    /**
     * Until a member is added this returns an immutable empty set, so callers cannot add through
     * it; afterwards it returns the live set.
     */
    public Set<Member> getMembers()
    {
        return (fMembers != null ? fMembers : Collections.<Member>emptySet());
    }
    
    public void addAdministrator(User administrator)
    {
        if(fAdministrators == null) {
            fAdministrators = new HashSet<User>();
        }
        fAdministrators.add(administrator);
    }

    public Set<User> getAdministators()
    {
        return (fAdministrators != null ? fAdministrators : Collections.<User>emptySet());
    }
    
    /**
     * Without a UUID an IllegalStateException is raised rather than building a partial URI.
     * Example: a project URI ending in .../projects/P1 and UUID T9 give
     * .../projects/P1/team-areas/T9.
     */
    @Override
    public URI getResourceUri()
    {
        if (fTeamAreaUuid == null)
        {
            throw new IllegalStateException(Messages.getServerString("Error.UUID_MISSING")); //$NON-NLS-1$
        }
    	// URI.resolve replaces the last path segment of a base that lacks a trailing slash, so
    	// .../projects/P1 resolved against team-areas would give .../projects/team-areas; adding
    	// the slash first keeps P1.
    	URI resourceUri = ensureTrailingSlash(fProjectArea.getResourceUri()).resolve(TEAM_RESOURCE_URI);
        return ensureTrailingSlash(resourceUri).resolve(fTeamAreaUuid);
    }

    @Override
    public Application getApplication()
    {
        return fProjectArea.getApplication();
    }

    private URI ensureTrailingSlash(URI uri)
    {
        String uriStr = uri.toString();

        if(!uriStr.endsWith("/")) { //$NON-NLS-1$
            uriStr = uriStr + "/"; //$NON-NLS-1$
        }

        return URI.create(uriStr);
    }

    /**
     * Uses the same two fields as equals; the team area id should be set before the object is put
     * in a hash-based set, because changing it changes the hash.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fProjectArea == null) ? 0 : fProjectArea.hashCode());
        result = prime * result + ((fTeamAreaId == null) ? 0 : fTeamAreaId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TeamArea other = (TeamArea) obj;
        if (fProjectArea == null)
        {
            if (other.fProjectArea != null)
                return false;
        }
        else if (!fProjectArea.equals(other.fProjectArea))
            return false;
        if (fTeamAreaId == null)
        {
            if (other.fTeamAreaId != null)
                return false;
        }
        else if (!fTeamAreaId.equals(other.fTeamAreaId))
            return false;
        return true;
    }
    
    
}
