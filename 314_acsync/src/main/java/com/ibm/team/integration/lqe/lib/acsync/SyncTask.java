/*
 * Runs one pass that copies project-area read permissions into access contexts. run fetches every
 * access context list from the sync helper and skips lists that the config disables or that lack a
 * tool type or base URI. For each remaining list it loads that URI's project areas, then for each
 * access context either grants public access or hands the sync helper a lazily computed user id
 * set. Afterwards it writes the project's modification time and any new group version to the
 * shared state, so the next pass can tell what changed.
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

	private static final Log logger = LogFactory.getLog(SyncTask.class);

	private ISyncTaskConfig config;
	private ISyncTaskState state;
	private ISyncHelper syncHelper;
	private IUserHelper userHelper;
	private IReportableRestHelperFactory reportableRestHelperFactory;
	private final ITaskController taskController;

	/**
	 * All six collaborators are required; a null one is rejected with IllegalArgumentException
	 * before any field is set.
	 */
	public SyncTask(ISyncTaskConfig config, ISyncTaskState state,
			ISyncHelper syncHelper, IUserHelper userHelper,
			IReportableRestHelperFactory reportableRestHelperFactory,
			ITaskController taskController) {
		if(config==null) {
			throw new IllegalArgumentException("config must not be null");
		}
		if(state==null) {
			throw new IllegalArgumentException("state must not be null");
		}
		if(syncHelper==null) {
			throw new IllegalArgumentException("syncHelper must not be null");
		}
		if(userHelper==null) {
			throw new IllegalArgumentException("userHelper must not be null");
		}
		if(reportableRestHelperFactory==null) {
			throw new IllegalArgumentException("reportableRestHelperFactory must not be null");
		}
		if(taskController==null) {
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
		try {
			// A failure here ends the whole pass, since there is then no list to iterate.
			acls = syncHelper.getAccessContextLists();
		} catch(IOException e) {
			logger.warn(Messages.getString("SyncTask.errorFetchingACLs"), e); //$NON-NLS-1$
			return;
		}
		try {
			for(AccessContextList acl : acls) {
				// Called before every list and again before every context, so an abort or
				// interrupt is noticed between units of work and ends run quietly through the
				// catches at the bottom.
				taskController.checkpoint();
				logger.trace(MessageFormat.format("Processing ACL {0} containing {1} access contexts.", acl.getUri(), acl.getAccessContexts().size())); //$NON-NLS-1$
				if(!config.isSyncEnabledForAcl(acl)) {
					continue;
				}
				AccessContextList.ToolType type = acl.getToolType();
				String reportableRestBaseUri = config.getReportableRestBaseUri(acl.getUri());
				// The tool type is null when the list's model names no tool or an unknown one, and
				// without a base URI no REST helper can be made.
				if(type==null||reportableRestBaseUri==null) {
					logger.warn(MessageFormat.format(Messages.getString("SyncTask.missingAppInfo"), acl.getUri())); //$NON-NLS-1$
					continue;
				}
				// A fresh helper is made per list; its project areas are keyed by the same id that
				// access contexts carry as their context id.
				IReportableRestHelper reportableRestHelper = reportableRestHelperFactory.createHelper(reportableRestBaseUri);
				Map<String,ProjectArea> projectAreas;
				try {
					projectAreas = reportableRestHelper.getProjectAreas();
				} catch(IOException e) {
					logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorGettingProjectsForACL"), acl.getUri()), e); //$NON-NLS-1$
					continue;
				}
				for(AccessContext ac : acl.getAccessContexts()) {
					taskController.checkpoint();
					// check that we found the project
					String projectItemId = ac.getContextId();
					// A context whose id has no project area at this base URI is skipped without
					// touching the stored state.
					if(!projectAreas.containsKey(projectItemId)) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.noMatchingProject"), projectItemId)); //$NON-NLS-1$
						continue;
					}
					ProjectArea project = projectAreas.get(projectItemId);

					// determine if ac has changed since last run
					Long contextModificationTime = state.getContextModificationTime(ac);

					String userGroupMemberVersion = null;
					// For a public context a failure is only logged and the code still records the
					// modification time; no group version is stored because userGroupMemberVersion
					// stays null.
					if(ac.isPublic()) {
						try {
							syncHelper.setPublicAccess(ac);
						} catch(IOException e) {
							logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorSyncingPermissionsForAC"), ac.getContextId()), e); //$NON-NLS-1$
						}
					} else { // non-public access contexts
						String prevGroupMemberVersion = state.getUserGroupMemberVersion(ac);
						// A first run (no stored time) or a project changed since the stored time
						// makes the helper receive null instead of the remembered version. For
						// example, stored 1000 and project 1500 discard it, while stored 1500 and
						// project 1500 keep it.
						if(contextModificationTime == null || contextModificationTime < project.getModificationTime()) {
							logger.debug(MessageFormat.format("Project area {0} has been modified since the last sync.", project.getName())); //$NON-NLS-1$
							prevGroupMemberVersion = null;	
						}
						// The read-access emails and their user ids are fetched only if the helper
						// calls fetchSet on this set.
						IDeferredSet<String> userIdsDeferred = new DeferredUserIdSet(reportableRestHelper, userHelper, project);
						userGroupMemberVersion = syncHelper.setReadAccessForContext(ac, userIdsDeferred, prevGroupMemberVersion);
					}
					//write back modified state for ac
					try {
						logger.debug(MessageFormat.format("Setting last modification time for access context {0} to {1}", ac.getUri(), project.getModificationTime())); //$NON-NLS-1$
						// Stored for every matched context, public or not, so the comparison above
						// has a baseline on the next pass.
						state.setContextModificationTime(ac, project.getModificationTime());
						// By the helper's contract null means no group change was made, so the
						// version stored earlier is left as it is.
						if(userGroupMemberVersion!=null) {
							logger.debug(MessageFormat.format("Setting last user group members version for access context {0} to {1}", ac.getUri(), userGroupMemberVersion)); //$NON-NLS-1$
							state.setUserGroupMembersVersion(ac, userGroupMemberVersion);
						}
					} catch(IOException e) {
						logger.warn(MessageFormat.format(Messages.getString("SyncTask.errorSettingTaskState"), ac.getContextId()), e); //$NON-NLS-1$
						continue;
					}
				}
			}
		} catch(TaskAbortedException e) {
			// this means we wanted to quit anyways
		} catch(InterruptedException e) {
			// if we've been cancelled, we should stop as quickly as possible
		}
	}

	/**
	 * Class to defer this potentially lengthy operation until the set is actually needed.
	 */
	private static class DeferredUserIdSet implements IDeferredSet<String> {

		public IReportableRestHelper reportableRestHelper;
		public IUserHelper userHelper;
		public ProjectArea project;

		public DeferredUserIdSet(IReportableRestHelper reportableRestHelper, IUserHelper userHelper, ProjectArea project) {
			this.reportableRestHelper = reportableRestHelper;
			this.userHelper = userHelper;
			this.project = project;
		}

		@Override
		public Set<String> fetchSet() throws Exception {
			Set<String> readAccessEmails = reportableRestHelper.getReadAccessList(project);

			return userHelper.getUserIdsFromEmails(readAccessEmails);
		}
	}
}
