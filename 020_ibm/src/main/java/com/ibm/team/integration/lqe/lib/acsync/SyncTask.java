/*
 * Runs one pass that copies read permissions from process areas onto access contexts. It fetches
 * every access context list from the sync helper and skips any list that config disables or that
 * has no tool type or reportable REST base URI. For each remaining list it builds a reportable
 * REST helper and asks it for the process areas, keyed by item id. Each access context whose
 * context id matches a process area is either made public or given a deferred set of user ids. The
 * process area's modification time and any returned group member version are then saved per
 * context in the task state.
 */
package com.ibm.team.integration.lqe.lib.acsync;

import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContextList;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.ISyncHelper;
import com.ibm.team.integration.lqe.lib.acsync.nls.Messages;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelperFactory;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IUserHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.ProcessArea;
import com.ibm.team.integration.lqe.lib.acsync.util.IDeferredSet;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncTask implements Runnable {
	private static final Log logger = LogFactory.getLog(SyncTask.class);

	private ISyncTaskConfig config;

	private ISyncTaskState state;

	private ISyncHelper syncHelper;

	private IUserHelper userHelper;

	private IReportableRestHelperFactory reportableRestHelperFactory;

	private final ITaskController taskController;

	/**
	 * Rejects a null for any of the six collaborators, so run() can call them without further
	 * checks.
	 */
	public SyncTask(ISyncTaskConfig config, ISyncTaskState state, ISyncHelper syncHelper, IUserHelper userHelper,
			IReportableRestHelperFactory reportableRestHelperFactory, ITaskController taskController) {
		if (config == null) {
			throw new IllegalArgumentException("config must not be null");
		}

		if (state == null) {
			throw new IllegalArgumentException("state must not be null");
		}

		if (syncHelper == null) {
			throw new IllegalArgumentException("syncHelper must not be null");
		}

		if (userHelper == null) {
			throw new IllegalArgumentException("userHelper must not be null");
		}

		if(reportableRestHelperFactory == null) {
			throw new IllegalArgumentException("reportableRestHelperFactory must not be null");
		}
		
		if (taskController == null) {
			throw new IllegalArgumentException("taskController must not be null");
		}		

		this.config = config;
		this.state = state;
		this.syncHelper = syncHelper;
		this.userHelper = userHelper;
		this.reportableRestHelperFactory = reportableRestHelperFactory;
		this.taskController = taskController;
	}

	@Override
	public void run() {
		Set<AccessContextList> acls = null;
		try {
			acls = syncHelper.getAccessContextLists();
		} catch (IOException e) {
			logger.warn(Messages.getString("SyncTask.errorFetchingACLs"), e); //$NON-NLS-1$
			// If the lists cannot be fetched, the whole pass ends after a warning and nothing is
			// synced.
			return;
		}

		try {
			for (AccessContextList acl : acls) {
				// checkpoint may throw TaskAbortedException or InterruptedException; the empty
				// outer catch swallows both, so an abort quietly ends the pass and keeps the
				// contexts already saved.
				taskController.checkpoint();
				logger.trace(MessageFormat.format("Processing ACL {0} containing {1} access contexts.", acl.getUri(), acl.getAccessContexts().size())); //$NON-NLS-1$
				if (config.isSyncEnabledForAcl(acl)) {
					AccessContextList.ToolType type = acl.getToolType();
					String reportableRestBaseUri = config.getReportableRestBaseUri(acl.getUri());

					// A list whose tool type was not recognised, or whose URI maps to no
					// reportable REST base URI, is skipped with a warning.
					if (type == null || reportableRestBaseUri == null) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.missingAppInfo"), acl.getUri())); //$NON-NLS-1$
						continue;
					}

					IReportableRestHelper reportableRestHelper = reportableRestHelperFactory
							.createHelper(reportableRestBaseUri);
					Map<String, ProcessArea> processAreas;
					try {
						processAreas = reportableRestHelper.getProcessAreas(type);
					} catch (IOException e) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorGettingProjectsForACL"), //$NON-NLS-1$
								acl.getUri()), e);
						// A failure to read process areas skips only this list; later lists are
						// still processed.
						continue;
					}
					for (AccessContext ac : acl.getAccessContexts()) {
						taskController.checkpoint();
						String processAreaItemId = ac.getContextId();
						// Contexts are matched to process areas by context id; an unmatched
						// context is only logged in the else branch.
						if (processAreas.containsKey(processAreaItemId)) {
							ProcessArea processArea = processAreas.get(processAreaItemId);

							Long contextModificationTime = state.getContextModificationTime(ac);
							logger.trace(MessageFormat.format("Last context modification time for {0} is {1}", //$NON-NLS-1$
									ac.getUri(), contextModificationTime));

							// -1 means there is no version to store; it stays -1 for public
							// contexts, so their stored group member version is left unchanged.
							long userGroupMemberVersion = -1;
							if (ac.isPublic()) {
								try {
									syncHelper.setPublicAccess(ac);
								} catch (IOException e) {
									// A failure here is only logged; the modification time below
									// is still saved for this context.
									logger.warn(MessageFormat.format(Messages //$NON-NLS-1$
											.getString("SyncTask.errorSyncingPermissionsForAC"), ac.getContextId()), //$NON-NLS-1$
											e);
								}
							} else {
								long prevGroupMemberVersion = state.getUserGroupMemberVersion(ac);
								// A stored version of 0 is logged as "not set".
								logger.trace(MessageFormat.format("Last group member version for {0} is {1}", //$NON-NLS-1$
										ac.getUri(),
										prevGroupMemberVersion != 0 ? prevGroupMemberVersion : "not set")); //$NON-NLS-1$
								// A null time (no earlier sync recorded) or an older one forces
								// -1; for example, a stored 1000 against a process area time of
								// 2000 makes the helper receive -1 instead of the stored version.
								if (contextModificationTime == null
										|| contextModificationTime < processArea.getModificationTime()) {
									logger.debug(MessageFormat.format(
											"Project area {0} has been modified since the last sync.", //$NON-NLS-1$
											processArea.getName()));
									prevGroupMemberVersion = -1;
								}

								// The user ids are not fetched here; fetching is left to the sync
								// helper through fetchSet.
								IDeferredSet<String> userIds = new DeferredUserIdSet(reportableRestHelper, userHelper,
										processArea);
								userGroupMemberVersion = syncHelper.setReadAccessForContext(ac, userIds,
										prevGroupMemberVersion);
							}

							try {
								logger.debug(MessageFormat.format(
										"Setting last modification time for access context {0} to {1}", ac.getUri(), //$NON-NLS-1$
										processArea.getModificationTime()));
								// The time is saved on every path that reaches this point, so the
								// next pass compares the process area against it.
								state.setContextModificationTime(ac, processArea.getModificationTime());

								if (userGroupMemberVersion != -1) {
									logger.debug(MessageFormat.format(
											"Setting last user group members version for access context {0} to {1}", //$NON-NLS-1$
											ac.getUri(), userGroupMemberVersion));
									state.setUserGroupMembersVersion(ac, userGroupMemberVersion);
								}

								// An IOException from any of these state calls is logged, and the
								// loop moves on to the next context.
								state.saveState(ac);
							} catch (IOException e) {
								logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorSettingTaskState"), //$NON-NLS-1$
										ac.getContextId()), e);
							}

						} else {
							logger.warn(MessageFormat.format(Messages.getString("SyncTask.noMatchingProject"), //$NON-NLS-1$
									processAreaItemId));
						}
					}
				}
			}
		} catch (TaskAbortedException	| InterruptedException e) {
		}
	}
	
	/**
	 * Holds what is needed to resolve one process area's readers later, when fetchSet is called.
	 */
	private static class DeferredUserIdSet implements IDeferredSet<String> {

		public DeferredUserIdSet(
				IReportableRestHelper reportableRestHelper,
				IUserHelper userHelper,
				ProcessArea processArea) {
			super();
			this.reportableRestHelper = reportableRestHelper;
			this.userHelper = userHelper;
			this.processArea = processArea;
		}

		public IReportableRestHelper reportableRestHelper;
		public IUserHelper userHelper;
		public ProcessArea processArea;
		
		@Override
		public Set<String> fetchSet() throws Exception {
			// The process area's read access list is given as emails; the user helper maps them to
			// user ids.
			Set<String> readAccessEmails = reportableRestHelper.getReadAccessList(processArea); 
			return userHelper.getUserIdsFromEmails(readAccessEmails);
		}		
	};
}
