/*
 * Exposes an HTTP GET endpoint under the /migrate fronting path that runs a VVC migration for
 * callers in the JazzAdmins role. Request headers give the version to migrate from and,
 * optionally, a port and logger name for the remote migration log; the delegator then picks and
 * runs the matching scenario. A system-wide IMPORT_IN_PROGRESS property is set while the upgrade
 * runs. The outcome is returned as the ordinal of a status enum in a response header.
 */
package com.ibm.team.vvc.server.core.migration.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HeaderParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.NonLocakable;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.migration.MigrationLogger;

import org.apache.http.HttpResponse;

@Path("/migrate")
public class MigrationFrontService implements FrontingService, SingletonService {
	private static final String LOGGING_CATEGORY = "Logging_Category"; //$NON-NLS-1$
	private static final String LOG_PORT = "logPort"; //$NON-NLS-1$
	public static final String FROM_VERSION = "fromVersion"; //$NON-NLS-1$
	private static final String MIGRATE = "migrate";
	private static final String HEADER_STATUS = "VVC-Migration-Status";

	/**
	 * The header carries ordinals, so reordering the constants changes what clients read: 0 not
	 * started, 1 in progress, 2 failed, 3 complete.
	 */
	private enum Status {
		Not_started, In_progress, Failed, Complete
	}

	private final MigrationScenarioDelegator migrationScenarioDelegator = new MigrationScenarioDelegator();

	/**
	 * Kept on this single service instance across requests, so it holds the previous outcome until
	 * the next call sets In_progress.
	 */
	private Status state = Status.Not_started;

	/**
	 * synchronized on the single service instance, so concurrent migration requests run one after
	 * another.
	 */
	@GET
	@Comment("Execute migration")
	@Path("/startMigration")
	@NonLocakable(true)
	public synchronized void migrateVVC(@Inject RequestContext userContext, @Inject HttpResponse response,
			@HeaderParam(FROM_VERSION) String fromVersion, @HeaderParam(LOG_PORT) String portLog, @HeaderParam(LOGGING_CATEGORY) String loggerName) {
		// Runs before state or the remote logger is touched.
		HttpUtils.assertRole(userContext, "JazzAdmins"); //$NON-NLS-1$
		state = Status.In_progress;
		MigrationLogger migrationLogger = MigrationLogger.getMigrationLogger();
		// Opened before the upgrade so messages from the delegator and the scenario are mirrored
		// to the socket log.
		migrationLogger.contributeRemoteLogger(portLog, loggerName);
		try {
			// Set on the shared system context and removed in finally, so the flag is cleared
			// whether the upgrade succeeds or fails.
			RequestContext.SYSTEM_CONTEXT.getProperties().put("IMPORT_IN_PROGRESS", true);
			migrationScenarioDelegator.manageUpgrade(loggerName, fromVersion);
			state = Status.Complete;
		} catch (Exception e) {
			state = Status.Failed;
			// The exception is logged, not rethrown; the caller learns of the failure only through
			// the status header value 2.
			migrationLogger.error(e, Messages.Migration_VVC_ERROR);
		} finally {
			// Runs on success and failure alike, e.g. a failing scenario leaves state Failed and
			// writes "2".
			response.setHeader(HEADER_STATUS, String.valueOf(state.ordinal()));
			RequestContext.SYSTEM_CONTEXT.getProperties().remove("IMPORT_IN_PROGRESS");
			// Detaches the socket appender opened for this request.
			migrationLogger.closeRemoteLogger();
		}
	}

	/**
	 * Name under which the fronting framework registers this service.
	 */
	public String getFrontingName() {
		return MIGRATE;
	}

	public boolean includeInRootServices() {
		return false;
	}
}
