/*
 * Exposes an HTTP upgrade endpoint under /upgrade that gives each configuration space a project
 * area when the space has no security context or is still in a public one. It then moves the
 * space's points, mappings, change sets, configurations and dependency resources into that
 * context. needsUpgrade scans all spaces with the system context, and migrateVVCProjectAreas runs
 * the migration and records its progress in the status field, which the HEAD /status call reports
 * as an ordinal header. The private update helper queries one kind of resource, keeps only URIs
 * under the owning service's fronting URI, and rewrites them in bulk into the target security
 * context.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.services.internal.ServiceProviderImpl;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.DimensionService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.services.internal.compare.CompareProviderStorageService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.Dimension;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

@Path("/upgrade")
public final class UpgradeFrontService implements FrontingService, SingletonService {

	/**
	 * Returns true as soon as any space has a null security context or one containing
	 * PUBLIC_CONTEXT. It logs and returns false only when every space passes, so a server with
	 * zero spaces needs no upgrade.
	 */
	public static boolean needsUpgrade() {
		final RequestContext context = RequestContextFactory.getSystemContext();
		final ConfigurationSpaceService configSpaceService = context.getService(ConfigurationSpaceService.class);
		final ConfigurationSpace[] spaces = configSpaceService.getAllSpaces();
		for (final ConfigurationSpace space : spaces) {
			if (space.getSecurityContext() == null || space.getSecurityContext().contains("PUBLIC_CONTEXT")) {
				return true;
			}
		}
		LOG.info("VVC_Project_Upgrade: All projects have security contexts, no upgrade needed");
		return false;
	}

	private static final ServerLog LOG = ServerLog.getLog(UpgradeFrontService.class);
	private static final String HEADER_STATUS = "VVC-Upgrade-Status";

	/**
	 * Clients receive only the ordinal, so reordering these constants changes the numbers they
	 * read: 0 not started, 1 in progress, 2 failed, 3 complete.
	 */
	private enum Status {
		Not_started, In_progress, Failed, Complete
	}

	/**
	 * Held in memory on this object only, so a newly created instance starts at Not_started again.
	 */
	private Status status = Status.Not_started;

	@HEAD
	@Comment("Returns a result using header 'VVC-Upgrade-Status'.  The numerical vaules starting from zero correspond to: Not Started, In Progress, Failed, Complete")
	@Path("/status")
	public void getCurrentStatus(@Inject final HttpResponse response) {
		// Reports the current state without starting any work; for example, after a failed run the
		// header value is 2.
		response.setHeader(HEADER_STATUS, String.valueOf(this.status.ordinal()));
	}

	/**
	 * Synchronized so that two requests cannot migrate spaces at the same time. The caller's role
	 * is checked on userContext, but all of the work runs with the system context.
	 */
	@GET
	@Comment("Creates project areas for each space and moves resources into those project area security contexts.  Only a Jazz Admin may run this service.")
	@Path("/createProjects")
	public synchronized void migrateVVCProjectAreas(@Inject final RequestContext userContext,
			@Inject final HttpResponse response, @QueryParam("force") final Boolean force_) {
		// only allow JazzAdmins to run this
		HttpUtils.assertRole(userContext, "JazzAdmins");
		final RequestContext context = RequestContextFactory.getSystemContext();
		// A missing force parameter counts as false.
		final boolean force = force_ == null ? false : force_;
		// Without force, the method returns Complete at once when a run has already completed or
		// when no space needs the upgrade. The status check comes first, so after a successful run
		// the space scan is skipped.
		if (!force && (this.status == Status.Complete || !needsUpgrade())) {
			this.status = Status.Complete;
			response.setHeader("Status-URI", context.getConfigService().getAppFrontSideUrl() + "/status");
			response.setHeader(HEADER_STATUS, String.valueOf(this.status.ordinal()));
			return;
		}
		this.status = Status.In_progress;
		try {
			LOG.info("VVC_Project_Upgrade: Upgrade required.  Importing process template");
			// Runs once per upgrade, before any space is processed.
			ServiceProviderImpl.getInstance().importProcessTemplate();
			LOG.info("VVC_Project_Upgrade: Importing process template finished");
			final ConfigurationSpaceService configSpaceService = context.getService(ConfigurationSpaceService.class);
			final ConfigurationSpace[] spaces = configSpaceService.getAllSpaces();
			LOG.info("VVC_Project_Upgrade: Total of " + spaces.length + " spaces to process");
			int counter = 0;
			// Create a project area for each space
			for (final ConfigurationSpace space : spaces) {
				counter++;
				LOG.info("VVC_Project_Upgrade: (" + counter + ")  Processing space: " + space.getTitle());
				String securityContext = space.getSecurityContext();
				// We may be forcing setting security on resources on existing spaces
				final boolean shouldMigrate = securityContext == null || securityContext.contains("PUBLIC_CONTEXT");
				// With force, an already migrated space is not skipped: it keeps its existing
				// security context and gets no new project area, but its resources are still moved
				// into that context.
				if (!force && !shouldMigrate) {
					LOG.info("VVC_Project_Upgrade: '" + space.getTitle() + "' already migrated, skipping.");
					continue;
				}

				if (shouldMigrate) {
					LOG.info("VVC_Project_Upgrade: creating project area for: " + space.getTitle());
					// The returned security context replaces the old one and is the target for
					// every move below.
					securityContext = configSpaceService.createProjectArea(space);
					LOG.info("VVC_Project_Upgrade: successfull project creation: " + securityContext);
				}
				// Move resources with the space into the space's security context
				configSpaceService.update(securityContext, space);
				// Each call handles one kind of resource, found by querying on the space URI, and
				// lets the matching service write the new context.
				update(context, securityContext,
						Query.of(Queries.getAllPointsInSpace, new Object[] { "space", space.getUri() }), Point.class,
						PointService.class, null);
				update(context, securityContext,
						Query.of(Queries.getAllMappingsInSpace, new Object[] { "space", space.getUri() }),
						Mapping.class, MappingService.class, null);
				update(context, securityContext,
						Query.of(Queries.getAllChangeSetsInSpace, new Object[] { "space", space.getUri() }),
						ChangeSet.class, ChangesetService.class, null);
				// Configurations of the space are moved into the project security context as well
				update(context, securityContext,
						Query.of(Queries.getAllConfigurationsInSpace, new Object[] { "space", space.getUri() }),
						ConfigurationResource.class, ConfigurationResourceService.class, "(configurations)");
				// Dependency resources are found by passing the space's dependency resource as the
				// concept parameter, not the space URI.
				update(context,
						securityContext,
						Query.of(Queries.getAllDependencyResourcesInSpace, new Object[] { "concept",
								space.getDependencyResource() }), Dependency.class, DependencyResourceService.class,
						null);
			}
			// Move all dimensions into the global space's security context
			final ConfigurationSpace globalSpace = configSpaceService.getFromId("GlobalSpace").get(0);
			// Dimensions do not belong to a single space, so after the loop they all move into the
			// context of the first space returned for the GlobalSpace id. If no such space exists,
			// get(0) throws and the run is marked Failed.
			LOG.info("VVC_Project_Upgrade: Moving Dimensions into Global Space");
			update(context, globalSpace.getSecurityContext(), Query.of(Queries.getAllDimensions), Dimension.class,
					DimensionService.class, null);
			// Ensure that CompareProviders are persisted
			final CompareProviderStorageService compareProviderStorage = context
					.getService(CompareProviderStorageService.class);
			// Complete is set only after this last step, so an exception at any earlier point
			// leaves the status Failed.
			compareProviderStorage.onSetup();
			this.status = Status.Complete;
		} catch (final Exception e) {
			// The header is set before rethrowing so the response still carries the failed value
			// 2. The status stays Failed until a later run changes it.
			this.status = Status.Failed;
			response.setHeader(HEADER_STATUS, String.valueOf(this.status.ordinal()));
			throw new ServerRuntimeException(e);
		}
		response.setHeader(HEADER_STATUS, String.valueOf(this.status.ordinal()));
		response.setHeader("Status-URI", context.getConfigService().getAppFrontSideUrl() + "/status");
	}

	/**
	 * Queries all resources of one kind, keeps those whose uri starts with the owning service's
	 * fronting URI, loads them through that service, and updates them into securityContext in a
	 * single call. For example, 5 results with 2 external or missing URIs lead to 3 resources
	 * being loaded and updated, while 0 results or 0 kept URIs return before any load or update.
	 */
	private static <T extends AbstractModel, S extends AbstractModelCrudService<T>> void update(
			final RequestContext context, final String securityContext, final Query query, final Class<T> type,
			final Class<S> serviceType, final String extraText) {
		LOG.info("VVC_Project_Upgrade: Moving all " + type.getName()
				+ " resources into security context"
				+ (extraText == null ? "" : (" " + extraText)));
		final QResults qResults = context.getQueryService().query(query);
		// Aggregate a list of all URI's to move
		final S service = context.getService(serviceType);
		LOG.info("VVC_Project_Upgrade: Found " + qResults.size()
				+ " resources to be moved into security context"
				+ (extraText == null ? "" : (" " + extraText)));
		if (qResults.isEmpty()) {
			return;
		}
		// only move resources that are managed by VVC
		final String frontingUri = service.getFrontingUri();
		final List<String> uris = new ArrayList<String>();
		for (final QResult r : qResults) {
			final String uri = r.get("uri");
			// A row with no uri value is treated as external and skipped.
			if (uri == null || !uri.startsWith(frontingUri)) {
				LOG.info("VVC_Project_Upgrade: Ignoring external URI "
						+ uri + "; it was not moved into the security context");
				continue;
			}
			uris.add(uri);
		}
		if (uris.isEmpty()) {
			return;
		}
		// Move all resources to the security context
		final List<T> tees = service.get(uris.toArray(new String[uris.size()]));

		// For configuration resources, any controlledBy value that points into a public context is
		// cleared here, so the single update call below saves that change along with the new
		// context.
		if (type.isAssignableFrom(ConfigurationResource.class)) {
			for (final T t : tees) {
				final ConfigurationResource cr = (ConfigurationResource)t;
				final String controlledBy = cr.getControlledBy();
				// Reset a controlledBy that points to a public context
				if (controlledBy != null && controlledBy.contains("_PUBLIC_CONTEXT")) {
					LOG.info("VVC_Project_Upgrade: Resetting controlledBy of "
							+ cr.getUri() + " (" + cr.getTitle() + " - " + controlledBy + ")");
					cr.setControlledBy(null);
				}
			}
		}

		// The array is built by reflection from type because a generic T[] cannot be created
		// directly, and service.update takes an array.
		@SuppressWarnings("unchecked")
		final T[] tArray = tees.toArray((T[]) Array.newInstance(type, tees.size()));
		service.update(securityContext, tArray);
	}

	public String getFrontingName() {
		return "upgrade";
	}

	public boolean includeInRootServices() {
		return false;
	}

}
