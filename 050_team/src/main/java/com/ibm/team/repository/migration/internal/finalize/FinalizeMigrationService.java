/*
 * Serves an HTTP endpoint that starts a background migration toward a target server for every
 * registered migration participant, and reports progress as RDF/XML. POST checks admin permission
 * and three required parameters, and refuses with 409 while an earlier run's thread is alive. It
 * then calls migrate, which seeds one report per participant, publishes that map in
 * partipantReports and starts one worker thread. The worker runs the participants in turn and
 * clears finalizingMigrationThread when done. GET reads whichever report map is current, writes
 * one element per participant, and derives a global status from the reports and the thread field.
 */
package com.ibm.team.repository.migration.internal.finalize;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.GET;
import com.ibm.team.foundation.documentation.annotation.POST;
import com.ibm.team.foundation.documentation.annotation.Path;
import com.ibm.team.foundation.documentation.annotation.Produces;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCodes;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMethodDescriptions;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;
import com.ibm.team.foundation.documentation.annotation.UrlDescriptions;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.migration.finalize.IMigrationParticipant;
import com.ibm.team.repository.migration.internal.finalize.nls.Messages;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Path("/")
@ServiceName("Finalize Migration Service")
@Comment("Raw HTTP Service as well as REST service. This service is used by the migration services to provide a URL based migration start and status prov.")
@ServiceDescription("Service for complete migration start and status. </br>" +
		"This class implements IFinalizeMigrationService and ITeamRestService. The javadoc for that Interface contains the relevant method information. </br>" +
		"This class extends TeamRawService extends AbstractService. </br>")
@ServiceMotivation(" Migration start and tracking.")
@ServiceMethodDescriptions( { 
	@ServiceMethodDescription(description="get the migration progress", method="perform_GET", path="/"),
	@ServiceMethodDescription(description="start the migration progress", method="perform_POST", path="/")
})
@UrlDescriptions( { 
	@UrlDescription(label="POST", path= "/", description=" Starts the migration process for a target URL"),
	@UrlDescription(label="GET", path= "/", description="provides a report of the migration status for each migration point and overal, as an rdf/xml document ")
})
@ArchitecturalComment("Migration Architecture.")
@Visibility("public")
public class FinalizeMigrationService extends TeamRawService implements IFinalizeMigrationService {	

	// Names of the request parameters read by perform_POST; each is required, and a missing one
	// ends the request with 400 before any migration starts.
	private static final String TARGET_ADMIN_PASSWORD_PARAMETER = "adminPassword";

	private static final String TARGET_ADMIN_USER_ID_PARAMETER = "adminUserId";

	private static final String TARGET_SERVER_URL_PARAMETER = "target";
	
	// Opens the root element and declares the rdf and jazz prefixes used by every tag below;
	// REPORT_FOOTER closes it.
	private static final String REPORT_PREAMBLE = 
		"<?xml version=\"1.0\" encoding=\"utf-8\"?> \n"+
		"<jazz:finalizeMigrationProgress \n" +
		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n" +						 
		"    xmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\" \n" +						 
		"    rdf:about=\"\"> \n";
	
	private static final String REPORT_FOOTER = "</jazz:finalizeMigrationProgress> \n";
	
	private static final String REPORT_INDENT = "  ";
	private static final String REPORT_CR = "\n";

	private static final String PARTICIPANT_START = "<jazz:finalizeMigrationParticipant>";
	private static final String PARTICIPANT_END = "</jazz:finalizeMigrationParticipant>";
	private static final String PARTICIPANT_NAME_START = "<jazz:finalizeMigrationParticipantName>";
	private static final String PARTICIPANT_NAME_END = "</jazz:finalizeMigrationParticipantName>";
 
	// Same element name as the root, reused inside each participant entry to carry that
	// participant's progress fraction.
	private static final String MIGRATION_PROGRESS_START = "<jazz:finalizeMigrationProgress>";
	private static final String MIGRATION_PROGRESS_END = "</jazz:finalizeMigrationProgress>";
	private static final String MIGRATION_STATUS_START = "<jazz:finalizeMigrationStatus>";
	private static final String MIGRATION_STATUS_END = "</jazz:finalizeMigrationStatus>";
	private static final String MIGRATION_SUMMARY_START = "<jazz:finalizeMigrationSummary>";
	private static final String MIGRATION_SUMMARY_END = "</jazz:finalizeMigrationSummary>";
	private static final String MIGRATION_REASON_START = "<jazz:finalizeMigrationReason>";
	private static final String MIGRATION_REASON_END = "</jazz:finalizeMigrationReason>";

	private static final String GLOBAL_MIGRATION_STATUS_START = "<jazz:globalFinalizeMigrationStatus>";
	private static final String GLOBAL_MIGRATION_STATUS_END = "</jazz:globalFinalizeMigrationStatus>";

	// Status texts written both per participant and for the global status, matching codes 3, 2, 1
	// and 0 in the switches of perform_GET.
	private static final String FAILED_MIGRATION = "FAILED MIGRATION";
	private static final String RUNNING_MIGRATION = "RUNNING MIGRATION";
	private static final String NOT_YET_MIGRATED = "NOT YET MIGRATED";
	private static final String SUCCESSFUL_MIGRATION = "SUCCESSFUL MIGRATION";

	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";
	// Replacing "]]>" with this string ends the CDATA section after "]]" and reopens it before
	// ">", so "a]]>b" is written as <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as
	// "a]]>b".
	private static final String CDATA_END_SPLIT = "]]]]><![CDATA[>";

	// Starts empty, so a GET before any POST reports a global NOT YET MIGRATED. migrate replaces
	// it with a new map rather than changing it, so a reader keeps a consistent set of
	// participants.
	private HashMap<IMigrationParticipant,MigrationReport> partipantReports = new HashMap<IMigrationParticipant, MigrationReport>();
	// Non-null from the start of a migration until its worker finishes. POST uses it to refuse a
	// second run; GET uses it to choose running or failed as the starting global status.
	private Thread finalizingMigrationThread;

	// Throws on a null message, which is why callers substitute toString for a null name and skip
	// null reasons and summaries.
	private void printAsCDATA(String message, PrintStream s) {
		message = message.replace(CDATA_END,CDATA_END_SPLIT);
		s.append(CDATA_START);
		s.append(message);
		s.append(CDATA_END);
	}

	// Report status codes: 0 successful, 1 not yet migrated, 2 running, 3 failed.
	private void migrate(String targetServerURL, String targetAdminUserId,
			final String targetAdminPassword) {
		// The registry is started only to fetch the participant list, and is stopped in the
		// finally even if that lookup throws; the list is then used after the stop.
		MigrationParticipantRegistry migrationParticipantRegistry = new MigrationParticipantRegistry();
		migrationParticipantRegistry.start();
		final List<IMigrationParticipant> participants;
		try {
			participants = migrationParticipantRegistry.getMigrationParticipants();
		} finally {
			migrationParticipantRegistry.stop();		
		}
		// The map is fully seeded at status 1 in a local variable before it is assigned to the
		// field, so a concurrent GET never sees a partly built map.
		final HashMap<IMigrationParticipant, MigrationReport> reports = new HashMap<IMigrationParticipant, MigrationReport>();
		for (IMigrationParticipant migrationParticipant : participants) {
			MigrationReport report = new MigrationReport();
			report.setStatus(1);
			reports.put(migrationParticipant, report);
		}
		partipantReports=reports;
		// Final copies let the anonymous Runnable capture the two non-final parameters.
		final String targetServerURL_ = targetServerURL;
		final String targetAdminUserId_ = targetAdminUserId;
		final String targetAdminPassword_ = targetAdminPassword;
		// Read on the request thread, because the spawned thread's TeamServiceContext does not
		// carry them; run() copies them onto it at its start.
		final String repositoryURL = this.getRequestRepositoryURL();
		final String userId = TeamServiceContext.getCurrent().getUserid();
		finalizingMigrationThread = 
			ThreadHelper.createThread(new Runnable() {  // The finalizingMigrationThread clears the instance variable itself when it terminates.
				@Override
				public void run() {
					try {
					    TeamServiceContext tsc = TeamServiceContext.getCurrent();
					    // ensure that the repositoryURL and userId are set on the spawned thread
					    if (repositoryURL != null)
					    	tsc.setRepositoryURL(repositoryURL);
					    if (userId != null)
					    	tsc.setUserid(userId);
						// Participants run one after another in list order. The try is per
						// participant, so one failure does not stop the rest.
						for (IMigrationParticipant migrationParticipant : participants) {
							final MigrationReport report = reports.get(migrationParticipant);
							try {
								// Set before the call so that a GET during this participant's work
								// shows it as running.
								report.setStatus(2);
								migrationParticipant.migrate(targetServerURL_, targetAdminUserId_, targetAdminPassword_, report);								
							} catch (Exception e) {
								// The full stack trace becomes the failure reason text that GET
								// returns inside a CDATA section.
								ByteArrayOutputStream base = new ByteArrayOutputStream();
								PrintWriter pw = new PrintWriter(base);
								e.printStackTrace(pw);
								pw.close();
								report.setFailureReason(base.toString());
								report.setStatus(3);
							} finally {
								// After a normal return the report is still at 2. It becomes 0, or
								// 3 if the participant put a failure reason on the report. A
								// status the participant or the catch already changed is left as
								// it is.
								if ((report.status == 2)) {
									report.setStatus((report.failureReason == null) ? 0 : 3);
								}									
							}
						}
					}
					finally {
						// Clearing the field lets the next POST start a migration, and makes GET
						// start its global status at 3 rather than 2.
						finalizingMigrationThread = null;
					}
				}
			}, 
			"Finalizing Migration", 
			getService(IServerDescriptionService.class));
		// migrate returns right after the start, so POST answers 202 without waiting for any
		// participant.
		finalizingMigrationThread.start();
	}
	public static final String AUDIT_FINALIZE_MIGRATION = Messages.getServerString("FinalizeMigrationService.auditFinalizeMigration"); //$NON-NLS-1$
	// Maps PermissionDeniedException from the Jazz admin audit to false, which the callers turn
	// into 403; any other exception reaches their catch and becomes 500.
	private boolean permissionGranted() {
		IPermissionService permissions = getService(IPermissionService.class);
		try {
			permissions.auditJazzAdmins(getClass().getSimpleName(), AUDIT_FINALIZE_MIGRATION, new Object[] {});
		} catch (PermissionDeniedException e) {
			return false;
		}
		return true;
	}
	/**
	 * responds with a REPORT_PREAMBLE <?xmlversion="1.0"?>...<...:finalizeMigrationProgress>
	 * and then produces one 
	 *  <jazz:finalizeMigrationParticipant>
	 *      <jazz:finalizeMigrationParticipantName>name </jazz:finalizeMigrationParticipantName>
	 *	    <jazz:finalizeMigrationProgress>fraction complete</jazz:finalizeMigrationProgress>
	 *      <jazz:finalizeMigrationStatus>migration status</jazz:finalizeMigrationStatus>
	 *      <jazz:finalizeMigrationReason>failure reason</jazz:finalizeMigrationReason>
	 *      <jazz:finalizeMigrationSummary>migration summary</jazz:finalizeMigrationSummary>
	 *  </jazz:finalizeMigrationParticipant>
	 * entry for each participant
	 */
	@Override
	@Comment("Finalize Migration Service GET, returning RDF/XML report of status")
	@GET
	@Path("/")	
	@Produces(value = {"application/rdf+xml"})
	@ResponseStatusCodes({
			@ResponseStatusCode(code="200",description="Migration status will be reported. The Response code does not relate to status of migration."),
			@ResponseStatusCode(code="403",description="Permissions were not granted to make the request. Must be a JazzAdmin."),
			@ResponseStatusCode(code="500",description="Any internal error")})
			
	public void perform_GET(String method, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			if (!permissionGranted()) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;				
			}
			PrintStream s = new PrintStream(resp.getOutputStream());
			resp.setContentType("application/rdf+xml");			
			resp.setStatus(HttpServletResponse.SC_OK);
			s.append(REPORT_PREAMBLE);
			// The map is read once, so a POST that replaces the field mid-report cannot mix two
			// runs in one response.
			HashMap<IMigrationParticipant,MigrationReport> reports = partipantReports;
			// status codes: 0 successful, 1 not yet migrated, 2 running, 3 failed
			int globalStatus = reports.size() == 0 ? 
					1 : (finalizingMigrationThread == null ? 3 : 2); 
			for (Iterator<Map.Entry<IMigrationParticipant,MigrationReport>> iterator = reports.entrySet().iterator(); iterator.hasNext();) {
				final Map.Entry<IMigrationParticipant, MigrationReport> entry = iterator.next();
				IMigrationParticipant p = entry.getKey();
				MigrationReport r = entry.getValue();
				s.append(REPORT_INDENT).append(PARTICIPANT_START).append(REPORT_CR);
				s.append(REPORT_INDENT).append(REPORT_INDENT).append(PARTICIPANT_NAME_START);
				String participantName = p.getName();
				// Falls back to toString so that printAsCDATA never receives a null name.
				if (participantName == null) {
					participantName = p.toString();
				}
				printAsCDATA(participantName, s);
				s.append(PARTICIPANT_NAME_END).append(REPORT_CR);
				double progress = r.progress;
				// A progress of zero or less writes no progress element at all.
				if (progress > 0) {
					s.append(REPORT_INDENT).append(REPORT_INDENT).append(MIGRATION_PROGRESS_START).
					append(Double.toString(progress)).append(MIGRATION_PROGRESS_END).append(REPORT_CR);					
				}
				s.append(REPORT_INDENT).append(REPORT_INDENT).append(MIGRATION_STATUS_START);
				final int status = r.status;
				// A code outside 0 to 3 writes an empty status element and leaves the global
				// status unchanged.
				switch (status) {
				case 3:
					s.append(FAILED_MIGRATION);
					if (globalStatus > 3) {
						globalStatus = 3;
					}
					break;
				case 2:
					s.append(RUNNING_MIGRATION);
					if (globalStatus > 2) {
						globalStatus = 2;
					}
					break;
				case 1:
					s.append(NOT_YET_MIGRATED);
					if (globalStatus > 1) {
						globalStatus = 1;
					}
					break;
				case 0:
					s.append(SUCCESSFUL_MIGRATION);
					if (globalStatus > 0) {
						globalStatus = 0;
					}
					break;
				}				
				s.append(MIGRATION_STATUS_END).append(REPORT_CR);
				String failureReason = r.failureReason;
				// A reason can exist alongside any status, because a participant may set one and
				// still return normally.
				if (failureReason != null) {
					s.append(REPORT_INDENT).append(REPORT_INDENT).append(MIGRATION_REASON_START);
					printAsCDATA(failureReason, s);
					s.append(MIGRATION_REASON_END).append(REPORT_CR);
					if (globalStatus > 3) {
						globalStatus = 3;
					}
				}
				String summary = r.summary;
				if (summary != null) {
					s.append(REPORT_INDENT).append(REPORT_INDENT).append(MIGRATION_SUMMARY_START);
					printAsCDATA(summary, s);
					s.append(MIGRATION_SUMMARY_END).append(REPORT_CR);										
				}
				s.append(REPORT_INDENT).append(PARTICIPANT_END).append(REPORT_CR);
			}
			s.append(REPORT_INDENT).append(GLOBAL_MIGRATION_STATUS_START);
			switch(globalStatus) {
			case 3:
				s.append(FAILED_MIGRATION);
				break;
			case 2:
				s.append(RUNNING_MIGRATION);
				break;
			case 1:
				s.append(NOT_YET_MIGRATED);
				break;
			case 0:
				s.append(SUCCESSFUL_MIGRATION);
				break;
			}
			s.append(GLOBAL_MIGRATION_STATUS_END).append(REPORT_CR);			
			s.append(REPORT_FOOTER);
			// Closing the PrintStream also closes the response output stream.
			s.close();
		} catch (Exception e) {			
			// Any exception, including a write failure partway through the report, is passed to
			// serializeError with status 500.
			ServerHttpUtil.serializeError(req, resp, e, Integer.valueOf(500));
		}
	}
	@Override
	@Comment("Finalize Migration Service POST, to start a migration on a target URL as a JazzAdmin.")
	@POST
	@Path("/")	
	@Produces(value = {"*/*"})
	@ResponseStatusCodes({
			@ResponseStatusCode(code="202",description="Accepted. Permissions were granted to make the request and the migration is to be started. Must be a JazzAdmin."),
			@ResponseStatusCode(code="403",description="Forbidden. Permissions were not granted to make the request. Must be a JazzAdmin."),
			@ResponseStatusCode(code="409",description="Conflict.  A migration was already running."),
			@ResponseStatusCode(code="400",description="Bad Request. The request parameters" +
					TARGET_SERVER_URL_PARAMETER+","+TARGET_ADMIN_USER_ID_PARAMETER+", and/or" +
					TARGET_ADMIN_PASSWORD_PARAMETER+" were missing"),
			@ResponseStatusCode(code="500",description="Internal Server Error. Any otherwise undefined internal error")})
			
	public void perform_POST(String method, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			if (!permissionGranted()) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;				
			}
			// Checks run in order: permission (403), then each parameter (400), then a running
			// migration (409). No worker is started unless all of them pass.
			String targetServerURL = req.getParameter(TARGET_SERVER_URL_PARAMETER);
			if (targetServerURL == null) {
				ServerHttpUtil.serializeError(req, resp, HttpServletResponse.SC_BAD_REQUEST, null);
				return;
			}
			String targetAdminUserId = req.getParameter(TARGET_ADMIN_USER_ID_PARAMETER);
			if (targetAdminUserId == null) {
				ServerHttpUtil.serializeError(req, resp, HttpServletResponse.SC_BAD_REQUEST, null);
				return;
			}
			String targetAdminPassword = req.getParameter(TARGET_ADMIN_PASSWORD_PARAMETER);
			if (targetAdminPassword == null) {
				ServerHttpUtil.serializeError(req, resp, HttpServletResponse.SC_BAD_REQUEST, null);
				return;
			}
			
			// A non-null thread means the previous run's worker has not yet reached its finally
			// block.
			if (finalizingMigrationThread != null) {
				ServerHttpUtil.serializeError(req, resp, HttpServletResponse.SC_CONFLICT, null);
				return;
			}					
			// 202 only means the worker was started; callers poll GET for the outcome.
			migrate(targetServerURL, targetAdminUserId, targetAdminPassword);
			resp.setStatus(HttpServletResponse.SC_ACCEPTED);
		} catch (Exception e) {			
			// Failures inside migrate, such as a failed participant lookup, arrive here and become
			// 500 before any worker exists.
			ServerHttpUtil.serializeError(req, resp, e, Integer.valueOf(500));
		}
	}
}
