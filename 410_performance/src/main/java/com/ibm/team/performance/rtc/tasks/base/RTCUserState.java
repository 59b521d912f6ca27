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
import com.ibm.team.performance.rtc.tasks.workitems.utils.IWorkItemAttributeFactory;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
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
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;

/**
 * A modified UserState that tracks the RTC specific state and provides getters
 * and setters to access it.
 * 
 */
public class RTCUserState implements Cloneable {

	/**
	 * Inner repository details class that can be cloned.
	 * 
	 * 
	 */
	public class RepositoryDetails implements Cloneable {
		/** Team server URL */
		public String repoUrl;
		/** RTC username */
		public String username = null;
		/** RTC user password */
		public String password = null;

		/** SCM root file area for RTC server */
		public String rootFileArea;
		/** SCM file area for using in specific iterations */
		public IPath fileAreaPath;
		/** SCM file area path */
		public String fileArea;

		/** The testing deamon to be monitoring this repo instance */
		public IScmDaemon daemon;

		/** SCM local workspace id */
		public String workspaceId = null;
		/** SCM local workspace name */
		public String workspaceName;
		/** SCM sandbox component id */
		public String componentId;
		/** SCM sandbox component name */
		public String componentName;
		/** A map containing all component in the daemons workspace */
		public TreeMap<String, String> componentIdList = new TreeMap<String, String>();
		/** Indicates whether the component should be checked if active */
		public Boolean checkActiveComponent = true;

		/** The root folder ID in the files hierarchy in the scm sanbox. */
		public String rootFolderId;

		/** The name of the context folder in the sanbox */
		public String contextFolderName;

		/** The stream Id to use to deliver changes */
		public String streamdId;

		/** The stream Name associated with streamId */
		public String streamName;

		/** The Project Id associated with streamId */
		public String projectId;

		/** A deliver structure that can be used by the delever tasks */
		public ParmsDeliver deliver;

		/** Pending checkin paths */
		public Set<String> pathsToCheckin = new HashSet<String>();

		/**
		 * Indicates that deletions were included and a recompute of the
		 * deleted scope is needed.
		 */
		public boolean deletionsIncludedRecompute = false;

		/**
		 * An initial start footprint report.
		 */
		public IRepoFootprintReport reportStart = null;

		/**
		 * Current report count starting from 0.
		 */
		public int reportCount = 0;

		/**
		 * Creates a new clone of this RepositoryDetails object
		 * 
		 * @return the clone, or null if cloning is not supported
		 */
		public RepositoryDetails cloneCopy() {
			RepositoryDetails newState;
			try {
				// super.clone() is a shallow copy, so the clone shares componentIdList,
				// pathsToCheckin, deliver, daemon and reportStart with the original; reassign
				// rather than mutate them where the copies must differ.
				newState = (RepositoryDetails) super.clone();
				return newState;
			} catch (CloneNotSupportedException e) {
				// Never reached, because this class implements Cloneable.
				return null;
			}
		}
	}

	/**
	 * Creates a new clone of this RTCUserState object, its repository details
	 * and its base user state
	 * 
	 * @return the clone, or null if cloning is not supported
	 */
	public RTCUserState cloneCopy() {
		RTCUserState newState;
		try {
			// Shallow copy: repository handles, clients, work item and report fields are shared
			// with the original; only details and baseUserState are replaced below.
			newState = (RTCUserState) super.clone();
			// The copy gets its own details object, so reassigning its fields leaves the original
			// unchanged, though the collections inside are still shared.
			newState.details = newState.details.cloneCopy();
			// baseUserState must be non-null here, or cloning throws NullPointerException.
			newState.baseUserState = newState.baseUserState.cloneCopy();

			return newState;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Shared repository details that reference a single backend repo for the
	 * lifetime of the run
	 * */
	public RepositoryDetails details = new RepositoryDetails();
	
	/** Changes task to use for preparing and creating checkout changes for setup*/ 
    private ICreateFileAreaChangesTask changesTask;
    /** Changes generator to produce patterns of plain file changes in checkin tasks */ 
    private FileAreaPlainChangeGenerator changeGenerator;
	private Boolean changeGeneratorLocked = false;

	public Boolean tokenLicenseTesting = false;

	/**
	 * Reference counts platform users under the shared lock, so only the first user in the process
	 * starts TeamPlatform; teamPlatformSetup keeps one instance from counting twice.
	 */
	public void setupTeamPlatform() {
		synchronized (BaseUserState.platformUserLock) {
			if (!teamPlatformSetup) {
				if (BaseUserState.platformUsers <= 0) {
					SharedLogWriter.output("setupTeamPlatform: startup");
					try {
						TeamPlatform.startup(); // required state for client
												// usage
					} catch (IllegalStateException e) {
						// The platform may already have been started outside this count; the
						// exception is logged and counting continues.
						SharedLogWriter
								.output("Looks like the TeamPlatform has already been setup.. continuing anyway");
					}
				}
				BaseUserState.platformUsers += 1;
				teamPlatformSetup = true;
			}
		}
	}

	/**
	 * Reaching zero users only logs; TeamPlatform itself is not shut down here.
	 */
	public void shutdownTeamPlatform() {
		synchronized (BaseUserState.platformUserLock) {
			if (teamPlatformSetup) {
				BaseUserState.platformUsers -= 1;
				baseUserState.platformSetup = false;
				if (BaseUserState.platformUsers <= 0) {
					SharedLogWriter.output("setupTeamPlatform: shutdown (inactive)");
				}
			}
			// Cleared unconditionally, so a repeated shutdown never decrements the count twice.
			teamPlatformSetup = false;
		}
	}

	/** Proxy base user state to use */
	public BaseUserState baseUserState;
	
	/*** Shared handles for all tasks */
    public ITeamRepository teamRepository = null;
    public ITeamRepository adminTeamRepository = null;
    /**
     * Copied by cloneCopy, so a clone of a set-up state also counts as set up in
     * shutdownTeamPlatform.
     */
    private boolean teamPlatformSetup = false;
    
    /**
     * Static and concurrent: shared by every user state in the process.
     */
    public static ConcurrentHashMap<String, String> streamIDMap = new ConcurrentHashMap<String, String>();
    
	/** List of feeds for all tasks */
	public List <FeedCreator> feeds = null;
	public List <Channel> feedChannels = null;
	/** RTC project handles for all tasks */
    public IProjectArea projectArea = null;
    public String projectName = null;
    public ITeamAreaHandle teamAreaHandle = null;
    public String teamName = null;
    /** Work Item attributes for all tasks*/
    public IWorkItem workItem = null;
    public IWorkItem tempWorkItem = null;
    public WorkItemWorkingCopy wc = null;
    /** Work item client access variables */
    public IWorkItemWorkingCopyManager wiManager = null;
    public IWorkItemClient wiService = null;
    /** HTTP Client to use */
    public HttpClient httpClient = null;
    public String jSessionId = null;
    public Integer lastCreatedWorkitem = -1;
    public List<IIterationHandle> wiIterations;
    public int offset = -1;
    public int lastWorkItemID = -1;
    public IWorkItemAttributeFactory wiFactory = null;
    /** stored query ID and handle for saving queries to test execution */
    public String queryId = null;
    public IItemHandle queryHandle = null;
	/**
	 * Static flag shared by all user states, not per user.
	 */
	public static Boolean WIQuerySet = false;
	/** Reporting and dashboards shared folder and sharing configuration*/
	public IReportManager reportManager = null;
	public IReportRestService restManager = null;
	public IFolderDescriptor sharedRoot = null;
	public IFolderDescriptor sharedCurrentFolder = null;
	public IReportDescriptor sharedReport = null;
	public IReportQueryDescriptor sharedQuery = null;
	/** GC wiki identifier*/
	public String wiki = null;	
	/** Iteration plans/dashboard */
	public IterationPlanClient iterationPlanClient = null;
	public IIterationPlanRecord record = null;
	public IWikiPage page = null;
	
	public Random randomNums = null;
	
	/** Attributes for usage by the builds tasks */
	public String BuildDefinitionID = null;
	public String BuildEngineID = null;
	
	public ITeamBuildClient buildClient = null;
	public ITeamBuildRequestClient buildRequestClient = null;
	
	/** Completed build result */
	public IBuildResult buildResult = null;
	
	/** Build data directory */
	public String buildDataDir = null;

    public RTCUserState(BaseUserState baseUserState) {
		this.baseUserState = baseUserState;
	}

    
    /**
     * Calling this ensures that the changes task is setup and ready to be used. If already
     * created it will be refreshed.
     * @return the changes task
     */
    public ICreateFileAreaChangesTask getChangesTask() throws TeamRepositoryException {
    	// The first call builds the task from this state; later calls refresh the same instance
    	// instead of rebuilding it.
    	if (changesTask == null) {
    		changesTask = new CreateFileAreaChangesTask(this);
    	} else {
    		changesTask.refresh();
    	}
		return changesTask;
	}


    /**
     * Accesses the change generator. If not already created it will create one,
     * otherwise it is reused with the current details unless locked.
     * @return the change generator
     */
	public FileAreaPlainChangeGenerator getChangeGenerator() {
		// Constructed from the details as they are now, so workspaceId, componentId, rootFolderId,
		// fileArea and contextFolderName must already be set.
		if (changeGenerator == null) {
			changeGenerator = new FileAreaPlainChangeGenerator(
			        this,
					this.details.workspaceId, this.details.componentId, this.details.rootFolderId, 
					this.details.fileArea, this.details.contextFolderName);
		} else {
			// While unlocked, reuse rebinds to the current details and its return value replaces
			// the stored generator.
			if (!changeGeneratorLocked) {
				changeGenerator = changeGenerator.reuse(this,
						this.details.workspaceId, this.details.componentId,
						this.details.rootFolderId, this.details.fileArea,
						this.details.contextFolderName);
			}
		}
		return changeGenerator;
	}


	/**
	 * Prevents the existing change generator from being reused with the
	 * current details while locked
	 * 
	 * @param lock
	 */
	public void lockChangeGenerator(Boolean lock) {
		// Remains in force until called again with false; while locked, later changes to details
		// are not picked up.
		this.changeGeneratorLocked = lock;
	}
	
	public FileAreaPlainChangeGenerator getChangeGenerator(Boolean create) {
		// With create false the stored generator is returned as is, possibly null, and never
		// rebound; a null argument throws on unboxing.
		if (!create)
			return changeGenerator;
		return getChangeGenerator();
	}

}
