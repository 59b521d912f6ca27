package com.ibm.team.calm.foundation.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;

/**
 * Static client for the process web UI service, together with the DTOs it exchanges. Every call is
 * asynchronous and reports through its handler.
 */
public class ProcessClient extends DojoObject {
	
	// Data Transfer Objects

	public static class ProcessRoleDTO {
	    /**
	     * A role defined by a process. ContributorDTO.roles refers to these by id only.
	     */
	    public String description;
	    public String label;
	    public String id;
	    /**
	     * Role cardinality
	     */
	    public int cardinality;
	    public boolean isDefined;
	}

	/**
	 * A process definition as the server returns it. Locale and translation fields are arrays of
	 * strings and are not interpreted here.
	 */
	public static class ProcessDefinitionDTO extends RepoItemDTO {
	    public String details;
	    public String defaultName;
	    public String defaultSummary;
	    public String processId;
	    public String[] translatedNames;
	    public String[] translatedSummaries;
	    public String[] supportedLocales;
	    public String[] displayableLocales;
	    public ProcessRoleDTO[] roles;
	}

	/**
	 * Unlike ContributorClient.Contributor, this DTO carries a repository identity, a photoExists
	 * flag and role ids.
	 */
	public static class ContributorDTO extends RepoItemDTO {
	    public String name;
	    public String userId;
	    public String emailAddress;
	    public boolean archived;
	    public boolean photoExists;        

	    /**
	     * Process role roleIds of this contributor
	     * Note: before use should be converted back to roles by using the roleId values to find roles by id from ProcessDTO
	     */
	    public String[] roles;
	}

	/**
	 * Dates are carried as strings and never parsed in this class. The hierarchy comes from parent
	 * ids and, in trees, nested iterations.
	 */
	public static class IterationDTO extends RepoItemDTO {
	    public String timelineItemId;
	    public String timelineStateId;
	    public String parentItemId;
	    public String parentStateId;
	    public String iterationTypeItemId;
	    public String id;
	    public String contextId;
	    public String originalContextId;
	    public String name;
	    public boolean hasDeliverable;
	    public boolean archived;
	    public String startDate;
	    public String endDate;
	    public boolean current;
	    /**
	     * Required for iteration trees only (otherwise null)
	     */
	    public IterationDTO[] iterations;
	}
	
	/**
	 * A timeline. Several fields may be null, as marked, so readers must check before use.
	 */
	public static class DevelopmentLineDTO extends RepoItemDTO {
	    public String label;
	    public String name; 
	    public String id;
	    public boolean projectTimeline; // true when timeline is a project timeline, false otherwise
	    public String currentIterationItemId; // can be null
	    
	    /**
	     * Timeline start date
	     */
	    public String startDate; // can be null
	    public String endDate; // can be null
	    public boolean archived;
	    /**
	     * Default fetch is always a flat iteration list - this returns a flat list of iterations below any hierarchical parents:
	     */
	    public IterationDTO[] iterations;
	}

	/**
	 * A link from a project area to another server. All targets are plain strings.
	 */
	public static class ProjectLinkDTO extends RepoItemDTO { 
		public String label; 
		public String linkType; 
		public String targetConsumerRegistryURL; 
		public String targetServicesURL; 
		public String targetURL; 
	}

	/**
	 * Adds the process, the inherited hierarchy and the team's own timeline to the fields of
	 * ProcessAreaDTO.
	 */
	public static class TeamAreaDTO extends ProcessAreaDTO {
	    public ProcessDefinitionDTO processDTO;
	    /**
	     * The hierarchy of processes that this process area inherits from.  Will be
	     * populated only for specific service calls. 
	     */
	    public ProcessAreaDTO processHierarchy;
	    
	    public DevelopmentLineDTO developmentLine;
	}

	
	/**
	 * Base for every DTO here that has a repository identity, given as itemId plus stateId.
	 */
	public static class RepoItemDTO {
	    public String itemId;
	    public String stateId;
	}
	
	public static class ProcessAreaDTO extends RepoItemDTO {
	    public boolean archived;
	    public String name;
	    public String summary;
	    public String description;
	    /**
	     * a recursive list of the children of this process area.  This will be null
	     * unless specific service calls are made.
	     */
	    public ProcessAreaDTO[] children;
	    public ContributorDTO[] admins;
	    public ContributorDTO[] members;
	}
	
	
	/**
	 * Has isArchived in addition to the inherited archived field. They are separate fields and
	 * nothing here keeps them equal.
	 */
	public static class ProjectAreaDTO extends ProcessAreaDTO {
	    public boolean isArchived;
	    public boolean memberVisible;
	    public boolean myProjectArea;
	    public ProcessDefinitionDTO processDTO;
	    public ProjectLinkDTO[] projectLinks;
	    public boolean publicVisible;
	    public boolean specificUserVisible;
	    public DevelopmentLineDTO timeline;
	    public String value;               
	}
	
	
	/***************/		
	/* Service API */
	/***************/		
	
	public static final class ParmsGetAllProjectAreas {
        /**
         * set to true to leave archived project areas out of the list
         */
        public boolean hideArchivedProjects;
		public boolean onlyArchivedProjects;
	    /**
	     * The optional user userId or null.  If not null, it will be used to return just project areas to which this user can have access.
	     */
	    public String userId;		
	    /**
	     * A case insensitive string used to filter the list.  null means no filtering.
	     */
	    public String nameFilter;
	}

	
	
	/**
	 * All filters live in parms. A null userId or nameFilter means no restriction, per the field
	 * notes.
	 */
	public static void getAllProjectAreas(ServiceResponseHandler<ProjectAreaDTO[]> handler, ParmsGetAllProjectAreas parms) {
	    invokeService("getAllProjectAreas", parms, handler); //$NON-NLS-1$
	}

	
	
	public static final class ParmsGetAllProcessDefinitions {
	    public String owningApplicationKey;
	}
	
	
	/**
	 * Returns a list of all the process definitions available on the server which can be applied to a project area
	 * 
	 * @param parms
	 */
	public static void getAllProcessDefinitions(ServiceResponseHandler<ProcessDefinitionDTO[]> handler, ParmsGetAllProcessDefinitions parms) {
	    invokeService("getAllProcessDefinitions", parms, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * Shared by the by-UUID lookups, both hierarchy calls and postArchiveProjectArea.
	 */
	public static final class ParmsUUID {
	    public String uuid;
	}


	/**
	 *  Returns the detail information for the specified Project Area
	 * @param projectAreaId
	 */
	public static void getProjectAreaByUUID(ServiceResponseHandler<ProjectAreaDTO> handler, ParmsUUID projectAreaId) {
	    invokeService("getProjectAreaByUUID", projectAreaId, handler); //$NON-NLS-1$
	}

	

	public static final class ParmsGetDevelopmentLines {
	    public String uuid;
	    public boolean includeArchived;
	    /**
	     * The desired process area context to be used. Setting this value to zero will inherit the context of the reference DevelopmentLine. 
	     */
	    public int processAreaContext;
	}

	
	/**
	 * Returns a list of all the development lines associated with the specified project area
	 * This includes all project timelines from parent and child project areas, and also all team-area child timelines
	 * which may contain iteration objects belonging to the parent project area (if any developments have been assigned
	 * to team timelines via plans belonging to any project within the hierarchy).
	 * 
	 * @param parms
	 */
	public static void getProjectDevelopmentLines(ServiceResponseHandler<DevelopmentLineDTO[]> handler, ParmsGetDevelopmentLines parms) {
	    invokeService("getProjectDevelopmentLines", parms, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * Returns the detail information for the specified Team Area
	 * @param teamAreaId
	 */
	public static void getTeamAreaByUUID(ServiceResponseHandler<TeamAreaDTO> handler, ParmsUUID teamAreaId) {
	    invokeService("getTeamAreaByUUID", teamAreaId, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * Returns the hierarchy information for the specified (top-level) Project Area
	 * @param projectAreaId
	 */
	public static void getProjectHierarchy(ServiceResponseHandler<ProcessAreaDTO> handler, ParmsUUID projectAreaId) {
	    invokeService("getProjectHierarchy", projectAreaId, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * returns the hierarchy information for the specified Team Area
	 * @param teamAreaId
	 */
	public static void getHierarchyForTeamArea(ServiceResponseHandler<ProcessAreaDTO> handler, ParmsUUID teamAreaId) {
	    invokeService("getHierarchyForTeamArea", teamAreaId, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * notInProject true asks for contributors outside the project area; false asks for its
	 * members.
	 */
	public static final class ParmsGetMembers {
	    public String projectAreaItemId;
	    public boolean notInProject;
	}
	
	
	/**
	 * Get a list of all the contributors NOT in the project area
	 * (or all contributors that are members of the project area)
	 * @param parms
	 */
	public static void getMembers(ServiceResponseHandler<ContributorDTO[]> handler,  ParmsGetMembers parms) {
	    invokeService("getMembers", parms, handler); //$NON-NLS-1$
	}

	
	
	public static final class ParmsGetIterations {
	    public String uuid;
	    public boolean includeArchived;
	}
	

	/**
	 * Returns a list of all the iterations for a specified developmentLine (in a hierarchical ordering starting at the top-level parent for the specified ID).
	 * @param parms
	 */
	public static void getIterations(ParmsGetIterations parms, ServiceResponseHandler<IterationDTO[]> handler) {
	    // The parameter order here is (parms, handler), the reverse of the other public methods in
	    // this class.
	    invokeService("getIterations", parms, handler); //$NON-NLS-1$
	}
	
	

	// NOTE: some of these parameters are JSON-encoded strings
	
	public static final class ParmsPostProjectArea {
	    public String owningApplicationKey;
	    public String itemId;
	    public String stateId;
	    public String name;
	    public String summary;
	    public String description;
	    /**
	     * The json* fields are strings the caller must encode before sending; the service receives
	     * text, not objects.
	     */
	    public String jsonMembers;
	    public String jsonAdmins;
	    public String jsonRoles;
	    public String[] jsonTimelines; // Each of these strings can be used to create a DevelopmentLineDTO from JSON.
	    public String[] jsonIterations; // Each of these strings can be used to create a IterationDTO from JSON.    
	    public String jsonLinks;
	    public String processUuid;
	    public String processLocale;
	    public boolean publicVisible;
	    public boolean memberVisible;
	    public boolean specificUserVisible;
	    public String[] jsonProjectConfigurationPermissions;
	    public String[] jsonTeamConfigurationPermissions;
	    public String[] jsonDevelopmentLinePermissions;
	    public String[] jsonIterationTypePermissions;
	    public String[] jsonIterationPermissions;
	    /**
	     * Member ids whose read access is granted or revoked alongside the project area update.
	     */
	    public String[] membersToGiveReadAccess;
	    public String[] membersToRemoveReadAccess;
	}
	
	/**
	 * Creates a new project area
	 * @param projectAreaParms
	 */
	public static void postProjectArea(ServiceResponseHandler<String> handler, ParmsPostProjectArea projectAreaParms) {
	    invokeService("postProjectArea", projectAreaParms, handler); //$NON-NLS-1$
	}


	// NOTE: some of these parameters are JSON-encoded strings
	public static final class ParmsPostTeamArea {
	    public String itemId;
	    public String stateId;
	    public String name;
	    public String summary;
	    public String description;
	    public String developmentLineUuid;
	    public String jsonMembers;
	    public String jsonAdmins;
	    public String jsonRoles;
	    public String jsonParentProcessArea;
	    public String[] jsonTeamConfigurationPermissions;
	    public String[] jsonIterationTypePermissions;
	    public String[] jsonIterationPermissions;
	}

	
	/**
	 * Creates a new team area
	 * @param teamAreaParms
	 */
	public static void postTeamArea(ServiceResponseHandler<String> handler, ParmsPostTeamArea teamAreaParms) {
	    invokeService("postTeamArea", teamAreaParms, handler); //$NON-NLS-1$
	}


	
	/**
	 * Deploy all the predefined process definitions
	 */
	public static void postDeployPredefinedProcessDefinitions(ServiceResponseHandler<Void> handler) {
	    // The operation takes no arguments, so null is sent as params.
	    invokeService("postDeployPredefinedProcessDefinitions", null, handler); //$NON-NLS-1$
	}

	
	
	/**
	 * Archives the specified Project Area
	 * @param parms
	 */
	public static void postArchiveProjectArea(ServiceResponseHandler<Void> handler, ParmsUUID parms) {
	    invokeService("postArchiveProjectArea", parms, handler); //$NON-NLS-1$
	}

 
    /**
     * Like ContributorClient.invokeService, but bound to the process web UI interface; method must
     * name one of its operations.
     */
    private static void invokeService(String method, Object params, ServiceResponseHandler<?> responseHandler) {
        ServiceRequest request = new ServiceRequest("com.ibm.team.process.internal.service.web.IProcessWebUIService", //$NON-NLS-1$
            method, params);
        TeamServerClient.invokeService(request, responseHandler);
    }
}
