/*
 * Answers permission queries about configurations, configuration spaces and change sets, returning
 * a small JSON body when allowed and letting a ServerRuntimeException carry a refusal. Most checks
 * go through canOperateOnConfiguration or canOperateOnConfigurationSpace, which ask
 * SecurityService to assert every action of an operation in a security context and rethrow a 401
 * as a 403 naming the target. Change set checks call AccessUtil assertions on the first entry
 * ChangesetService returns for the URI. Two endpoints build JSON by hand: one lists allowed
 * actions plus the controlling area, the other wraps the controlling area's owner name.
 * setRequestContext must run before any endpoint.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Front Rest Service to get security info
 * 
 */
@Path("/security")
public class SecurityFrontService implements FrontingService, UsesRequestContext {

	/**
	 * Body returned by every successful check; a refused check never reaches it because the
	 * assertion throws first.
	 */
	private static String OK_JSON = "{\"result\":\"ok\"}";
	/**
	 * Protected, so visible to subclasses and the package; assigned per request by
	 * setRequestContext.
	 */
	protected RequestContext context;

	public String getFrontingName() {
		return "VVC Security";
	}

	public boolean includeInRootServices() {
		return true;
	}


	/**
	 * Denial surfaces as an exception rather than a false value; the JSON string is returned only
	 * when the assertion passes.
	 */
	private String canOperateOnConfiguration(String configurationUri, String operation) {
		Conf conf = AccessUtil.getMutableConfiguration(context, configurationUri);
		SecurityService service = context.getService(SecurityService.class);
		try {
			// controlledBy takes precedence as the security context, and securityContext is used
			// only when controlledBy is null; the operation group is always the configuration
			// operations group.
			service.assertAllOperationActions((conf.controlledBy != null) ? conf.controlledBy : conf.securityContext, "com.ibm.unlicensed.team.vvc.process.operations.configuration" , operation);
		} catch (ServerRuntimeException e) {
			// A 401 is rethrown as 403 with the configuration URI in the message; any other status
			// is rethrown unchanged.
			if(e.getStatusCode() == HttpServletResponse.SC_UNAUTHORIZED) {
				throw new ServerRuntimeException(HttpServletResponse.SC_FORBIDDEN, "Not authorized to operate on configuration " + configurationUri);
			}
			throw e; //rethrow
		}
		return OK_JSON;
	}

	private String canOperateOnConfigurationSpace(String configurationSpaceUri, String group, String operation) {
		ConfigurationSpaceService configurationSpaceService = context.getService(ConfigurationSpaceService.class);
		SecurityService service = context.getService(SecurityService.class);
		// Takes the first element of the list from get and casts it, so the URI must resolve to at
		// least one ConfigurationSpace.
		String securityContext = ((ConfigurationSpace)configurationSpaceService.get(configurationSpaceUri).get(0)).getSecurityContext();

		try {
			service.assertAllOperationActions(securityContext, group , operation);
		} catch (ServerRuntimeException e) {
			// Same 401 to 403 mapping as the configuration check, but the message names the
			// configuration space.
			if(e.getStatusCode() == HttpServletResponse.SC_UNAUTHORIZED) {
				throw new ServerRuntimeException(HttpServletResponse.SC_FORBIDDEN, "Not authorized to operate on configuration space " + configurationSpaceUri);
			}
			throw e; //rethrow
		}
		return OK_JSON;
	}

	/**
	 * Action names are written verbatim as keys, each followed by ": true,", then
	 * controllingAreaName and controllingAreaUri are appended as quoted strings. Example: actions
	 * [merge, update] with area name A and URI u give {merge: true,update: true,
	 * controllingAreaName: "A" , controllingAreaUri: "u"}; an empty action list leaves only the
	 * two area fields.
	 */
	private String _getAllPermissions(String configurationUri) {

		SecurityService service = context.getService(SecurityService.class);
		SecurityService.Permissions permissions = service.getPermissions(configurationUri);
		List<String> actionsList = permissions.getAllowedActions();

		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("{");

		for(String action: actionsList) {
			jsonBuilder.append(action);
			jsonBuilder.append(": true,");
		}

		jsonBuilder.append(" controllingAreaName: ");
		jsonBuilder.append("\"");
		jsonBuilder.append(permissions.getControllingAreaName());
		jsonBuilder.append("\" , ");

		jsonBuilder.append("controllingAreaUri: ");
		jsonBuilder.append("\"");
		jsonBuilder.append(permissions.getControllingAreaUri());
		jsonBuilder.append("\"");

		jsonBuilder.append("}");

		return jsonBuilder.toString();

	}

	@GET
	@Path("/getAllPermissions")
	@Produces("application/json")
	public String getAllPermissions(@QueryParam("configurationUri")String configurationUri) {
		return _getAllPermissions(configurationUri);
	}

	@GET
	@Path("/canCreateWorkspace")
	@Produces("application/json")
	public String canCreateWorkspace(@QueryParam("flowTargetUri") String flowTargetUri) {
		// Workspace creation is checked against the flow target configuration, using the
		// createOrModifyWorkspace operation.
		return canOperateOnConfiguration(flowTargetUri, "createOrModifyWorkspace");
	}

	@GET
	@Path("/canCreateSnapshot")
	@Produces("application/json")
	public String canCreateSnapshot(@QueryParam("configurationUri")String configurationUri) {
		return canOperateOnConfiguration(configurationUri, "createOrModifySnapshot");
	}


	/**
	 * The operation id checked is "update".
	 */
	@GET
	@Path("/canUpdateConfiguration")
	@Produces("application/json")
	public String canUpdateConfiguration(@QueryParam("configurationUri")String configurationUri) {
		//FIXME should this be called update or modify or something else?
		return canOperateOnConfiguration(configurationUri, "update");
	}

	@GET
	@Path("/canMerge")
	@Comment("Returns a 200 OK if the calling user can perform merge operations (rebase, accept, deliver).  A 403 FORBIDDEN is returned otherwise.")
	@Produces("application/json")
	public String canMerge(@QueryParam("configurationUri")String configurationUri) {
		return canOperateOnConfiguration(configurationUri, "merge");
	}

	@GET
	@Path("/canArchiveOrRestore")
	@Produces("application/json")
	public String canArchiveOrRestore(@QueryParam("configurationUri")String configurationUri) {
		return canOperateOnConfiguration(configurationUri, "archive_restore");
	}

	@GET
	@Path("/canUpdateDependencies")
	@Produces("application/json")
	public String canUpdateDependencies(@QueryParam("configurationUri")String configurationUri) {
		return canOperateOnConfiguration(configurationUri, "updateDependencies");
	}

	@GET
	@Path("/canCreateOrModifyDimension")
	@Comment("Determines if the user has rights to create or modify dimensions.  Currently this is based on permissions of the 'Global Space'")
	@Produces("application/json")
	public String canCreateOrModifyDimension() {
		ConfigurationSpaceService configurationSpaceService = context.getService(ConfigurationSpaceService.class);
		// Dimension rights come from the configuration space whose fronting name is GlobalSpace,
		// checked with the dimension operation group and create_modify.
		String spaceUri = configurationSpaceService.getFrontingUri("GlobalSpace");
		return canOperateOnConfigurationSpace(spaceUri,
				"com.ibm.unlicensed.team.vvc.process.operations.dimension",
				"create_modify");
	}

	@GET
	@Path("/canModifyChangeset")
	@Produces("application/json")
	public String canModifyChangeset(@QueryParam("changesetUri") String changesetUri) {
		ChangesetService changesetService = context.getService(ChangesetService.class);
		// The AccessUtil assertion throws on refusal; only the first change set returned for the
		// URI is checked.
		AccessUtil.assertAuthorizedToModifyChangeset(context, (ChangeSet) changesetService.get(changesetUri).get(0));
		return OK_JSON;
	}

	@GET
	@Path("/canAdministerChangeset")
	@Produces("application/json")
	public String canAdministerChangeset(@QueryParam("changesetUri") String changesetUri) {
		ChangesetService changesetService = context.getService(ChangesetService.class);
		// Same pattern as canModifyChangeset, but using the administer assertion.
		AccessUtil.assertAuthorizedToAdministerChangeset(context, (ChangeSet) changesetService.get(changesetUri).get(0));
		return OK_JSON;
	}

	@GET
	@Path("/canAdministerOrModifyChangeset")
	@Produces("application/json")
	public String canAdministerOrModifyChangeset(@QueryParam("changesetUri") String changesetUri) {
		ChangesetService changesetService = context.getService(ChangesetService.class);
		// Passes if either the administer or the modify right holds, as decided inside AccessUtil.
		AccessUtil.assertAuthorizedToAdministerOrModifyChangeset(context, (ChangeSet) changesetService.get(changesetUri).get(0));
		return OK_JSON;
	}

	@GET
	@Path("/getChangesetControllingArea")
	@Produces("application/json")
	public String getChangesetControllingArea(@QueryParam("changesetUri") String changesetUri) {
		ChangesetService changesetService = context.getService(ChangesetService.class);
		String configurationUri = null;
		// When no configuration is found for the change set, configurationUri stays null and is
		// passed on as null.
		Conf conf = AccessUtil.getConfigurationForChangeset(context, (ChangeSet) changesetService.get(changesetUri).get(0));
		if(conf != null) {
			configurationUri = conf.getUri();
		}
		return getConfigurationControllingArea(configurationUri);
	}

	@GET
	@Path("/getConfigurationControllingArea")
	@Produces("application/json")
	public String getConfigurationControllingArea(@QueryParam("configurationUri") String configurationUri) {
		// Resolves the configuration's controlling area URI first, then the name of that area's
		// owner.
		String owningAreaName = AccessUtil.getOwnerName(context, AccessUtil.getControllingAreaURI(context, configurationUri));
		// The owner name is quoted verbatim, so a null name becomes the text "null" in quotes; the
		// result looks like {"result": "Area" }.
		owningAreaName = new StringBuilder().append("\"").append(owningAreaName).append("\"").toString();
		return new StringBuilder().append("{\"result\": ").append(owningAreaName).append(" }").toString();
	}

	/**
	 * Called by the fronting framework before a handler runs; every endpoint depends on this field
	 * being set.
	 */
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

}
