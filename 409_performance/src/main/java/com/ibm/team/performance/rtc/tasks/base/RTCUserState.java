/*
 * Holds the per-user state that the RTC performance tasks share between steps: repository and
 * workspace details, repository connections, and fields for work item, report, plan, wiki and
 * build objects. Most fields are public and are read and written directly by callers. cloneCopy
 * gives a copy with its own RepositoryDetails and base state. setupTeamPlatform and
 * shutdownTeamPlatform keep a count of platform users that all instances share. The file-area
 * changes task and the change generator are created on first request and then refreshed or reused
 * on later calls.
 */
package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.feed.core.internal.dao.FeedCreator;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.scm.utils.CreateFileAreaChangesTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.IScmDaemon;
import com.ibm.team.performance.rtc.tasks.utils.HttpClient;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.internal.service.IReportRestService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;

public class RTCUserState implements Cloneable {
	//
	// repository details
	//
	public class RepositoryDetails implements Cloneable {
		//
		// repository servers
		//
		public String repoUrl;
		public String rootFileArea;
		public IScmDaemon daemon;

		//
		// repository data shared by changes and file areas
		//
		public String fileArea;
		public IPath fileAreaPath;
		public String username = null;
		public String password = null;
		public String workspaceName;
		public String workspaceId = null;
		public String componentId;
		public String componentName;
		/**
		 * TreeMap keeps the entries ordered by key.
		 */
		public TreeMap<String, String> componentIdList = new TreeMap<String, String>();
		public Boolean checkActiveComponent = true;
		public String rootFolderId;
		public String contextFolderName;
		public String streamdId;
		public String streamName;
		public String projectId;
		public ParmsDeliver deliver;
		/**
		 * HashSet, so a path added twice is held only once.
		 */
		public Set<String> pathsToCheckin = new HashSet<String>();
		public boolean deletionsIncludedRecompute = false;
		public IRepoFootprintReport reportStart = null;
		public int reportCount = 0;

		/**
		 * Object.clone gives a shallow copy, so the copy shares componentIdList, pathsToCheckin,
		 * deliver and the other object fields with the original. The class implements Cloneable,
		 * so the caught exception is not raised here.
		 */
		public RepositoryDetails cloneCopy() {
			RepositoryDetails copy = null;
			try {
				copy = (RepositoryDetails) clone();
			} catch (CloneNotSupportedException e) {
			}
			return copy;
		}

	}

	/**
	 * cloneCopy replaces this with a separate copy, so a cloned user state can change its details
	 * without touching the original's.
	 */
	public RepositoryDetails	details = new RepositoryDetails();
	private ICreateFileAreaChangesTask		changesTask;
	private FileAreaPlainChangeGenerator	changeGenerator;
	/**
	 * When true, getChangeGenerator hands back the cached generator without calling reuse, so
	 * later changes to details do not reach it.
	 */
	private Boolean							changeGeneratorLocked = false;

	public RTCUserState cloneCopy() {
		RTCUserState copy = null;
		try {
			copy = (RTCUserState) clone();
			copy.details = copy.details.cloneCopy();
			// baseUserState must be non-null here, or the copy step fails.
			copy.baseUserState = copy.baseUserState.cloneCopy();
		} catch (CloneNotSupportedException e) {
		}
		return copy;
	}

	public Boolean				 tokenLicenseTesting		 = false;
	public BaseUserState	 baseUserState;

	public ITeamRepository	 teamRepository				 = null;
	public ITeamRepository	 adminTeamRepository	 = null;
	/**
	 * Per-instance guard, so each instance adds at most one to the shared platform user count,
	 * however many times setup is called.
	 */
	private boolean							 teamPlatformSetup = false;
	/**
	 * Static, so one map is shared by every user state in the process.
	 */
	public static ConcurrentHashMap<String, String> streamIDMap = new ConcurrentHashMap<String, String>();
	public List<FeedCreator> feeds = null;
	public List<Channel> feedChannels = null;
	
	public IProjectArea projectArea = null;
	public String projectName = null;
	
	public IWorkItem workItem = null;
	public IWorkItem tempWorkItem = null;
	public WorkItemWorkingCopy wc = null;	
	public IWorkItemWorkingCopyManager wiManager = null;
	public IWorkItemClient	wiService = null;
	public HttpClient httpClient = null;
	public String jSessionId = null;
	// ID of last work item created
	public Integer	 lastCreatedWorkitem	 = -1;
	public String			queryId = null;
	public IItemHandle	queryHandle = null;
	/**
	 * Static flag shared by all instances.
	 */
	public static Boolean WIQuerySet = false;
	
	public IReportManager reportManager				= null;
	public IReportRestService restManager			= null;
	public IFolderDescriptor sharedRoot				= null;
	public IFolderDescriptor sharedCurrentFolder	= null;
	public IReportDescriptor sharedReport			= null;
	public IReportQueryDescriptor sharedQuery		= null;
	
	public String wiki = null;
	
	public IterationPlanClient	iterationPlanClient = null;
	public IIterationPlanRecord record = null;
	public IWikiPage page = null;
	

	public String				BuildDefinitionID	= null;
	public String				BuildEngineID		= null;
	public ITeamBuildClient		buildClient			= null;
	public ITeamBuildRequestClient	buildRequestClient	= null;
	public IBuildResult			buildResult			= null;	
	public String				buildDataDir		= null;

	/**
	 * The platform starts only when the shared count is zero or less. For example, with two users
	 * the first call starts it and raises the count from 0 to 1; the second raises it to 2. The
	 * lock keeps two users from both seeing zero.
	 */
	public void setupTeamPlatform() {
		synchronized (BaseUserState.platformUserLock) {
			if (teamPlatformSetup == false) {
				if (BaseUserState.platformUsers <= 0) {
					// only the first platform user starts the platform
					SharedLogWriter.output("setupTeamPlatform: startup");
					TeamPlatform.startup();
				}
				BaseUserState.platformUsers = BaseUserState.platformUsers + 1;
				teamPlatformSetup = true;
			}
		}
	}

	/**
	 * Lowers the shared count only if this instance raised it. When the count reaches zero, it
	 * only writes a log line. For example, with a count of 2, two shutdowns take it to 1 and then
	 * 0, and only the second one logs.
	 */
	public void shutdownTeamPlatform() {
		synchronized (BaseUserState.platformUserLock) {
			if (teamPlatformSetup) {
				BaseUserState.platformUsers = BaseUserState.platformUsers - 1;
				baseUserState.platformSetup = false;
				if (BaseUserState.platformUsers <= 0) {
					SharedLogWriter.output("setupTeamPlatform: shutdown (inactive)");
				}
			}
			// Cleared in both branches, so a later setupTeamPlatform call counts this user again.
			teamPlatformSetup = false;
		}
	}

	public RTCUserState(BaseUserState state) {
		baseUserState = state;
	}

	/**
	 * Builds the task on the first call. Later calls call refresh() on the same instance, so every
	 * caller gets one shared task.
	 */
	public ICreateFileAreaChangesTask getChangesTask() throws TeamRepositoryException
	{
		if (this.changesTask == null) {
			this.changesTask = new CreateFileAreaChangesTask(this);
		} else {
			this.changesTask.refresh();
		}
		return this.changesTask;
	}
	
	/**
	 * The first call builds the generator from the current workspace, component, root folder, file
	 * area and context folder in details.
	 */
	public FileAreaPlainChangeGenerator getChangeGenerator()
	{
		if (this.changeGenerator == null) {
			this.changeGenerator = new FileAreaPlainChangeGenerator(this, details.workspaceId, details.componentId, details.rootFolderId, details.fileArea, details.contextFolderName);
		} else {
			//
			// if locked then do not change settings
			//
			if (!changeGeneratorLocked) {
				// reuse may return a different object, so the field is replaced with its result.
				this.changeGenerator =
					this.changeGenerator.reuse(this, details.workspaceId, details.componentId, details.rootFolderId, details.fileArea, details.contextFolderName);
			}
		}
		return this.changeGenerator;
	}

	public void lockChangeGenerator(Boolean locked) {
		changeGeneratorLocked = locked;
	}

	/**
	 * With false, returns the cached generator without building or updating it; this is null if no
	 * generator has been made yet. With true, it behaves like the no-argument form.
	 */
	public FileAreaPlainChangeGenerator getChangeGenerator(Boolean reuse) {
		if (reuse == false)	{
			return this.changeGenerator;
		} else {
			return getChangeGenerator();
		}
	}

}
