/*
 * Runs one pass of access-control synchronisation. It fetches the access context lists from the
 * sync helper and skips any list that the config disables or that lacks a tool type or reportable
 * REST base URI. For each remaining list it loads the project areas, then for each access context
 * it either grants public access or pushes a deferred read-access user set. After each context it
 * records the project modification time, and any returned user group member version, in the shared
 * ISyncTaskState, which the next pass reads to decide whether the member list must be rebuilt. The
 * task controller is polled before each list and each context.
 */
package com.ibm.team.integration.lqe.lib.acsync;

import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContextList;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.ISyncHelper;
import com.ibm.team.integration.lqe.lib.acsync.nls.Messages;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelperFactory;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IUserHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.ProjectArea;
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

	private static final Log logger = LogFactory
			.getLog(SyncTask.class);

	private ISyncTaskConfig config;
	/**
	 * Holds per-context progress between runs; it is read before and written after each access
	 * context is handled.
	 */
	private ISyncTaskState state;
	private ISyncHelper syncHelper;
	private IUserHelper userHelper;
	private IReportableRestHelperFactory reportableRestHelperFactory;
	/**
	 * Its checkpoint is called before every list and every context, so an abort takes effect
	 * between items rather than in the middle of one.
	 */
	private final ITaskController taskController;
	
	/**
	 * Every collaborator is required; a null argument fails here instead of surfacing later inside
	 * run.
	 */
	public SyncTask(ISyncTaskConfig config, ISyncTaskState state,
			ISyncHelper syncHelper, IUserHelper userHelper,
			IReportableRestHelperFactory reportableRestHelperFactory,
			ITaskController taskController) {
		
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
		
		if (reportableRestHelperFactory == null) {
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
		Set<AccessContextList> acls;
		
		// If the lists cannot be fetched there is nothing to iterate, so the pass ends after
		// logging a warning.
		try {
			acls = this.syncHelper.getAccessContextLists();
		} catch (IOException e) {
			logger.warn(Messages.getString("SyncTask.errorFetchingACLs"), e); //$NON-NLS-1$
			return;
		}
		
		try {
			for (AccessContextList acl : acls) {
				
				// check whether abort requested
				taskController.checkpoint();
				
				logger.trace(MessageFormat.format("Processing ACL {0} containing {1} access contexts.", acl.getUri(), acl.getAccessContexts().size())); //$NON-NLS-1$
				if (!this.config.isSyncEnabledForAcl(acl)) {
					continue;
				}
				
				AccessContextList.ToolType type = acl.getToolType();
				String reportableRestBaseUri = this.config.getReportableRestBaseUri(acl.getUri());
				
				// Without a tool type or a REST base URI this list's projects cannot be looked up,
				// so the list is skipped and the other lists are still processed.
				if (type == null || reportableRestBaseUri == null) {
					logger.warn(MessageFormat.format(Messages.getString("SyncTask.missingAppInfo"), acl.getUri())); //$NON-NLS-1$
					continue;
				}
				
				IReportableRestHelper reportableRestHelper = this.reportableRestHelperFactory.createHelper(reportableRestBaseUri);
				Map<String, ProjectArea> projectAreas;
				
				// A failure to load project areas skips only this list, not the whole pass.
				try {
					projectAreas = reportableRestHelper.getProjectAreas();
				} catch (IOException e) {
					logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorGettingProjectsForACL"), acl.getUri()), e); //$NON-NLS-1$
					continue;
				}
				
				// process each access context
				for (AccessContext ac : acl.getAccessContexts()) {
					
					// check whether abort requested
					taskController.checkpoint();
					
					String projectItemId = ac.getContextId();
					
					// Project areas are keyed by item id, which must equal the context id; a
					// context with no matching project is skipped and its stored state is left
					// untouched.
					if (!projectAreas.containsKey(projectItemId)) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.noMatchingProject"), projectItemId)); //$NON-NLS-1$
						continue;
					}
			
					ProjectArea project = projectAreas.get(projectItemId);
			
					Long contextModificationTime = state.getContextModificationTime(ac);
					// -1 means no version to record; it stays -1 for public contexts, so only the
					// modification time is stored for them.
					long userGroupMemberVersion = -1;
					
					if (ac.isPublic()) {
						try {
							this.syncHelper.setPublicAccess(ac);
						} catch (IOException e) {
							logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorSyncingPermissionsForAC"), ac.getContextId()), e); //$NON-NLS-1$
						}
					} else {
						long prevGroupMemberVersion = state.getUserGroupMemberVersion(ac);
						logger.trace(MessageFormat.format("Last group member version for {0} is {1}", ac.getUri(), (prevGroupMemberVersion != 0 ? prevGroupMemberVersion : "not set"))); //$NON-NLS-1$ //$NON-NLS-2$
						// A null stored time means the context was never synced. Example: a stored
						// time of 1000 and a project time of 1500 set prevGroupMemberVersion to -1
						// before it is passed to setReadAccessForContext in place of the stored
						// version. Equal times keep the stored version.
						if (contextModificationTime == null || contextModificationTime < project.getModificationTime()) {
							// the project has been modified since last update, so we need to update user group members list
							logger.debug(MessageFormat.format("Project area {0} has been modified since the last sync.", project.getName())); //$NON-NLS-1$
							prevGroupMemberVersion = -1;
						}
							
						// The user set is not fetched here; the read-access REST call and the
						// email-to-id lookup run only when fetchSet is invoked.
						IDeferredSet<String> userIdsDeferred = new DeferredUserIdSet(reportableRestHelper, this.userHelper, project);
						userGroupMemberVersion = this.syncHelper.setReadAccessForContext(ac, userIdsDeferred, prevGroupMemberVersion);
					}
			
					// State is written after the access step so the next pass compares against
					// this project modification time; a write failure is logged and the loop
					// continues with the next context.
					try {
						logger.debug(MessageFormat.format("Setting last modification time for access context {0} to {1}", ac.getUri(), project.getModificationTime())); //$NON-NLS-1$
						state.setContextModificationTime(ac, project.getModificationTime());
						if (userGroupMemberVersion != -1) {
							logger.debug(MessageFormat.format("Setting last user group members version for access context {0} to {1}", ac.getUri(), userGroupMemberVersion)); //$NON-NLS-1$
							state.setUserGroupMembersVersion(ac, userGroupMemberVersion);
						}
					} catch (IOException e) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorSettingTaskState"), ac.getContextId()), e); //$NON-NLS-1$
					}				
				}
				
			}
		} catch (TaskAbortedException|InterruptedException e) {
			// task has been aborted
		}
	}
	
	/**
	 * Binds a project to the helpers that resolve its readers: fetchSet gets the read-access
	 * emails from the reportable REST helper and maps them to user ids through the user helper.
	 */
	private static class DeferredUserIdSet implements IDeferredSet<String> {

		public IReportableRestHelper reportableRestHelper;
		public IUserHelper userHelper;
		public ProjectArea project;
		
		public DeferredUserIdSet(IReportableRestHelper reportableRestHelper,
				IUserHelper userHelper, ProjectArea project) {
			
			this.reportableRestHelper = reportableRestHelper;
			this.userHelper = userHelper;
			this.project = project;
		}

		@Override
		public Set<String> fetchSet() throws Exception {
			Set<String> readAccessEmails = this.reportableRestHelper.getReadAccessList(this.project);
			return this.userHelper.getUserIdsFromEmails(readAccessEmails);
		}		
	}

}
