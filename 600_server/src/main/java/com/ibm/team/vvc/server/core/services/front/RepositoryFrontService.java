/*
 * Serves the /repository REST endpoints that list snapshots, workspaces and change sets, look up
 * configurations by title or URI, and report resource versions, user info, logout and server time.
 * Each handler gets the service it needs from the injected RequestContext on every call, so the
 * class holds no state of its own. List results go through ConverterUtil.toRdf and then
 * ConverterUtil.toJson before they are returned. The title lookups and the time query return no
 * body and answer only through response headers.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.GlobalConfigurationUtil;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.GlobalConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.RepositoryService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.server.ui.ConfInfo;
import com.ibm.team.vvc.server.ui.services.ConfigurationService;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.util.List;

/**
 * Front Rest Service for configuration.
 * 
 */
@Path("/repository")
public class RepositoryFrontService implements FrontingService {

	public String getFrontingName() {
		return "repository";
	}

	public boolean includeInRootServices() {
		return true;
	}

	/**
	 * Only a case-insensitive "true" turns permission data on; null, empty, "yes" or "1" all give
	 * false. For example "TRUE" lowercases to "true" and yields true.
	 */
	private boolean includePermissions(String includePermissions) {
		if(includePermissions != null && includePermissions.toLowerCase().equals("true")) {
			return true;
		}
		return false;
	}

	
	/**
	 * A present parentWorkspace limits the result to that workspace's child snapshots, and an
	 * absent one returns every snapshot. Both branches serialize the same way, so callers get the
	 * same JSON shape either way.
	 */
	@GET
	@Path("/snapshots")
	@Comment("Find list of snapshots in the given workspace.")
	public String getSnapshots(@Inject RequestContext context, @QueryParam("parentWorkspace") String parentWorkspace, @QueryParam("includePermissions") String includePermissions) {
		if(parentWorkspace != null) {
			List<ConfInfo> infos = context.<ConfigurationService>getService(ConfigurationService.class).getChildrenSnapshots(parentWorkspace, includePermissions(includePermissions));
			return ConverterUtil.toJson(ConverterUtil.toRdf(infos));
		} else {
			List<ConfInfo> infos = context.<ConfigurationService>getService(ConfigurationService.class).getAllSnapshots(includePermissions(includePermissions));
			return ConverterUtil.toJson(ConverterUtil.toRdf(infos));
		}
	}
	
	/**
	 * Unlike getSnapshots, parentWorkspace is passed on as is, even when the query parameter is
	 * absent.
	 */
	@GET
	@Path("/workspaces")
	@Comment("Find list of workspaces in the given configuration resource.")
	public String getWorkspaces(@Inject RequestContext context, @QueryParam("parentWorkspace") String parentWorkspace, @QueryParam("includePermissions") String includePermissions) {
		List<ConfInfo> infos = context.<ConfigurationService>getService(ConfigurationService.class).getChildrenWorkspaces(parentWorkspace, includePermissions(includePermissions));
		return ConverterUtil.toJson(ConverterUtil.toRdf(infos));
	}

	/**
	 * Change sets are fetched for parentWorkspace with the same permission flag handling as the
	 * other list endpoints.
	 */
	@GET
	@Path("/changesets")
	@Comment("Find list of changeset in the given configuration resource.")
	public String getChangesets(@Inject RequestContext context, @QueryParam("parentWorkspace") String parentWorkspace, @QueryParam("includePermissions") String includePermissions) {
		List<ConfInfo> infos = context.<ConfigurationService>getService(ConfigurationService.class).getChangeSets(parentWorkspace, includePermissions(includePermissions));
		return ConverterUtil.toJson(ConverterUtil.toRdf(infos));
	}
	
	
	/**
	 * Returns no body: a match is reported only as a Location header, and no match leaves the
	 * header out. The true argument selects workspaces, while findSnapshotName passes false to the
	 * same lookup.
	 */
	@GET
	@Path("/findWorkspaceName")
	@Comment("Find first workspace uri with the given name.")
	public void findWorkspaceName(@Inject RequestContext context, @QueryParam("configurationName") String configurationName,
			@QueryParam("spaceUri") String spaceUri) {			
		String uri = context.<ConfigurationResourceService>getService(ConfigurationResourceService.class).findConfigurationByTitle(configurationName, spaceUri, true);
		if(uri != null) {
			context.getResponse().addHeader("Location", uri);
		}
	}
	
	/**
	 * Same lookup as findWorkspaceName, but the false argument searches snapshots.
	 */
	@GET
	@Path("/findSnapshotName")
	@Comment("Find first snapshot uri with the given name.")
	public void findSnapshotName(@Inject RequestContext context, @QueryParam("configurationName") String configurationName,
			@QueryParam("spaceUri") String spaceUri) {			
		String uri = context.<ConfigurationResourceService>getService(ConfigurationResourceService.class).findConfigurationByTitle(configurationName, spaceUri, false);
		if(uri != null) {
			context.getResponse().addHeader("Location", uri);
		}
	}
	
	/**
	 * The URI decides which path is taken. Global configuration URIs are loaded through
	 * GlobalConfigurationResourceService and serialized by the model itself. Any other URI goes
	 * through ConfigurationService and answers 404 with the URI in the message when no ConfInfo
	 * exists.
	 */
	@GET
    @Path("/configuration")
    @Comment("Returns configuration info for given configuration URI")
    public String getWorkspace(@Inject RequestContext context, @QueryParam("uri") String workspaceUri) {
        if (GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, workspaceUri)) {
            GlobalConfigurationResourceService service = context.getService(GlobalConfigurationResourceService.class);
            // Takes the first entry of the lookup result, and the cast requires it to be a
            // GlobalConfiguration.
            GlobalConfiguration configuration = (GlobalConfiguration) service.get(workspaceUri).get(0);
            return ConverterUtil.toJson(configuration.serialize());
        } else {
            ConfInfo info = context.<ConfigurationService> getService(ConfigurationService.class).getConfInfo(workspaceUri);
            if (info == null) {
                throw new ServerRuntimeException(404, "Resource not found: " + workspaceUri);
            }
            return toJson(info);
        }
    }

    /**
     * Serializes any object through RdfSerializer and then to JSON, and yields the literal "{}"
     * for null.
     */
    private String toJson(Object serializable) {
        if (serializable != null) {
            return ConverterUtil.toJson(RdfSerializer.serialize(serializable));
        } else {
            return "{}";
		}
	}

	
	/**
	 * A new RepositoryService is built around this request's context on every call, and the JSON
	 * string it produces is returned directly.
	 */
	@GET
	@Path("/configuration/resourceVersions")
	@Comment("Find list of resources in the given configuration resource.")
	public String getResourceVersionList(@Inject RequestContext context, @QueryParam("configurationUri") String configurationUri) {
		return new RepositoryService(context).getResourceVersionList(configurationUri);
	}

	/**
	 * Returns nothing itself; any output comes from the RepositoryService, which is constructed
	 * with the request context.
	 */
	@GET
	@Path("/user")
	@Comment("Find user info")
	public void getUserInfo(@Inject RequestContext context, @QueryParam("uri") String userUri) {
		new RepositoryService(context).getUserInfo(userUri);		
	}
		
	/**
	 * POST only; the cookies are cleared by a RepositoryService built on this request's context.
	 */
	@POST
	@Path("/logout")
	@Comment("log out web ui session.")
	public void logoutWebUI(@Inject RequestContext context) {			
		new RepositoryService(context).clearCookies();
	}

	@GET
	@Path("/time")
	@Comment("Gets the current time on the VVC Server. Time format is undocumented.")
	public void getCurrentTime(@Inject RequestContext context) {
		// The header value is the toString() of Util.now(), so its format follows that type, as
		// the annotation says.
		context.getResponse().setHeader("X-CURRENT-TIME", Util.now().toString());
	}

	
}
