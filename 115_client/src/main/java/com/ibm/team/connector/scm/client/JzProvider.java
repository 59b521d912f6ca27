/*
 * Implements the WVCM provider over a Jazz team repository. initialize fills default init
 * arguments, starts the team platform and binds the provider to a logged-in repository, found by
 * URI, fallback URI or stored root UUID. Lookups, finds and creations parse a WVCM Location into a
 * JzLocation, whose kind picks the matching JzRepo resource class; lookup turns NOT_FOUND into
 * null and get turns null into NOT_FOUND. Content operations can be queued per configuration in
 * OpsForAllConfigurations and committed when an age or count limit is reached, or when a caller
 * flushes them. The remaining helpers read and write init-argument keys and rewrite source-control
 * bindings in solution (.sln) and project files.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.InteropUtilities.LineSeparator;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcProvider;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.connector.scm.common.CcConnectorUtils;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.wvcm.Activity;
import javax.wvcm.Baseline;
import javax.wvcm.Component;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.DetailedFeedback;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.ProviderFactory.Callback;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Task;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This is the WVCM Base Provider for the Jazz SCM.
 *
 * It refuses to initialize unless it finds a Jazz repository
 * that is logged in.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class JzProvider extends SrvcProvider {


	public static final String EMPTY_STRING = new String();
	public static final String UNDERSCORE = String.valueOf('_');
	public static final String COMMA = String.valueOf (',');
	public static final String SPACE = String.valueOf (' ');
	public static final String COMMA_SPACE = COMMA + SPACE;
	public static final String DASH_DASH = "--";
	public static final String DOUBLE_QUOTE = String.valueOf ('"');

	public static final String FWDSLASH = String.valueOf ('/');
	public static final String BACKSLASH = String.valueOf ('\\');

	
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	
	public final static String COMMAND_STRING = "cccToolsCommand";
	public final static String WINDOWS = "windows";	

	/**
	 * Operation ids passed to the license client; getLicenseOperationId picks the import id for
	 * import-only streams and the update-sync id for every other stream.
	 */
	public static final String UPDATE_SYNC_STREAM_LICENSE_ID = "com.ibm.team.connector.scm.cc.update-sync-stream";
	public static final String IMPORT_STREAM_LICENSE_ID = "com.ibm.team.connector.scm.cc.import-stream";
	
	/**
	 * Prefix for the system property or environment variable names read by testingThrownException;
	 * assertLicenseForSyncUser appends forceLicensingException to it to form its test trigger
	 * name.
	 */
	public static final String EV_PREFIX = "com.ibm.team.connector.scm.client.";
	
	
	public static final PropertyName<String> PN_PROCESS_AREA_ID =
		new PropertyName<String>("com.ibm.team.connector.scm", "TEAM_AREA_ID");
  public static final PropertyName<String> PN_OWNER_PROCESS_AREA_PATHNAME =
    new PropertyName<String>("com.ibm.team.connector.scm", "OWNER_PROCESS_AREA_PATHNAME");
  /**
   * Keys of the init-argument map. initialize writes a default for many of them when they are
   * absent, and the paired accessors below read or write them: the static forms work on a given
   * map and the instance forms on _initArgs.
   */
  private static final String IA_TEMPLATE_ID_NAME = "com.ibm.team.connector.scm.WORKITEM_TEMPLATE_ID";
  /**
   * Sentinel text that templateIdHasInitialValue treats the same as an empty template id.
   */
  private static final String OLD_DEFAULT_TEMPLATE_ID = "do not use a template for workitem creation";	
  private static final String IA_SYNC_VIA_BUILD = "com.ibm.team.connector.scm.SYNC_VIA_BUILD";
  private static final String DEFAULT_SYNC_VIA_BUILD = "true";
  public static final String SYNC_USER_ID_BASENAME = "SYNC_USER_ID";
  public static final String IA_SYNC_USER_ID = "com.ibm.team.connector.scm.SYNC_USER_ID";
  public static final String DEFAULT_SYNC_USER_ID = "ccsync";
  public static final String IA_TEAM_AREA_PATH = "com.ibm.team.connector.scm.TEAM_AREA_PATH";
  private static final String IA_DEFAULT_COMPONENT_RI = "defaultComponentRI";
  private static final String IA_BUILD_DEF_LOC_STR = "com.ibm.team.connector.scm.BUILD_DEF_LOC_STR";
  private static final String IA_BUILD_RESULT_LOC_STR = "com.ibm.team.connector.scm.BUILD_RESULT_LOC_STR";
	public static final String IA_BUILD_ENGINE_NAME = "com.ibm.team.connector.scm.BUILD_ENGINE_NAME";
	public final static String IA_BUILD_KIND = "com.ibm.team.connector.scm.BUILD_KIND";
	public static final String IA_REPOSITORY_URI =  "com.ibm.team.connector.scm.REPOSITORY_URI";
	public static final String IA_BUILD_CLI_PATH = "com.ibm.team.connector.scm.CLI_PATH";
	public static final String IA_INSTALL_LOCATION_BASENAME =  "INSTALL_LOCATION" ;
	public static final String IA_INSTALL_PATH = "com.ibm.team.connector.scm." + IA_INSTALL_LOCATION_BASENAME;
	public static final String IA_SLEEP_TIME = "com.ibm.team.connector.scm.BUILD_ENGINE_SLEEP_TIME";
	public static final String IA_SYNC_HOST = "com.ibm.team.connector.scm.SYNC_HOST";
	public static final String IA_SYNC_HOST_IS_WINDOWS = "com.ibm.team.connector.scm.SYNC_HOST_IS_WINDOWS";
	public static final String IA_SCRIPT_LOCATION_PREFIX_BASENAME = "SCRIPT_LOCATION_PREFIX";
	public static final String IA_STREAM_SCRIPT_DIR_BASENAME = "STREAM_SCRIPT_DIR";
	public final static String IA_STREAM_SCRIPT_DIR_PATH = "com.ibm.team.connector.scm." + IA_STREAM_SCRIPT_DIR_BASENAME;
	public static final String IA_SYMLINKS_SUPPORTED = "com.ibm.team.connector.scm.SYMLINKS_SUPPORTED";
  public static final String IA_PROCESS_VS_FILES = "com.ibm.team.connector.scm.PROCESS_VISUAL_STUDIO_FILES";
  public final static String IA_MAX_NUM_QUERY_ENTRIES = "com.ibm.team.connector.scm.MAX_NUM_QUERY_ENTRIES";
  public final static String IA_MAX_CHANGE_SET_SIZE = "com.ibm.team.connector.scm.MAX_CHANGE_SET_SIZE";
  public static final String IA_SCRIPT_LOCATION_PREFIX = "com.ibm.team.connector.scm.SCRIPT_LOCATION_PREFIX";
  public static final String IA_ALLOW_MOD_MOD_MERGE =  "com.ibm.team.connector.scm.ALLOW_MOD_MOD_MERGE";
	
	/**
	 * Defaults that initialize writes when the build kind or CLI path key is missing; the CLI path
	 * uses the platform file separator, giving eclipse/ccc on a slash-separated system.
	 */
	public final static BuildKind DEFAULT_BUILD_KIND = BuildKind.CLI;
	public final static String BUILD_CLI_PATH_DEFAULT = "eclipse"+File.separator+"ccc";	
	/**
	 * This key holds the maximum age, in milliseconds, of the oldest queued content op;
	 * getMaxCommitLag also accepts a boolean here and maps true to DEFAULT_MAX_COMMIT_LAG.
	 */
	public static final String IA_MAX_CONTENT_COMMIT_DEFERRAL_MILLIS = "com.ibm.team.connector.scm.DEFER_CONTENT_OPS";
	public static final String IA_REPOSITORY_ROOT_UUID = "com.ibm.team.connector.scm.REPOSITORY_ROOT_UUID";
  public static final String IA_MAX_NUM_AUTO_COMMIT_ENTRIES = "com.ibm.team.connector.scm.MAX_NUM_AUTO_COMMIT_ENTRIES";
  public static final String IA_MAX_QUERY_SIZE = "com.ibm.team.connector.scm.MAX_QUERY_SIZE";
  public static final String IA_PRE_SYNC_OPERATION_PATH = "com.ibm.team.connector.scm.PRE_SYNC_OPERATION_PATH";
  public static final String IA_POST_SYNC_OPERATION_PATH = "com.ibm.team.connector.scm.POST_SYNC_OPERATION_PATH";
  public static final String IA_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT = "com.ibm.team.connector.scm.MAX_VERSIONS_BEFORE_REPLACING_COMPONENT";
  public static final String IA_MAX_DEFERRED_CHANGESETS                 = "com.ibm.team.connector.scm.MAX_MAX_DEFERRED_CHANGESETS";
  /**
   * Used by getPositiveNumberFromInitArgElseDefaulValue when the matching key is absent, is not a
   * number, or parses below 1.
   */
  public static final int DEFAULT_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT = 100;
  public static final int DEFAULT_MAX_DEFERRED_CHANGESETS                 = 2048;
  public static final String IA_TGT_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS =	"com.ibm.team.connector.scm.TGT_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS";
  public static final String IA_SRC_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS =	"com.ibm.team.connector.scm.SRC_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS";
  public static final String IA_KEEP_VERSION_IMPORTER_WORKSPACE =  "com.ibm.team.connector.scm.KEEP_VERSION_IMPORTER_WORKSPACE";  
  public static final String IA_CHECK_MISSING_VERSIONS = "com.ibm.team.connector.scm.CHECK_MISSING_VERSION";

  /**
   * Default build engine sleep time that initialize writes; it is kept as a string because every
   * init argument is a string.
   */
  public static final String DEFAULT_SLEEP_TIME = "120";
  public static final String DEFAULT_IGNORE_TASK_CREATION_FAILURE = "false";

  /**
   * Queues configuration ops per configuration and per location until they are committed. Each
   * inner map is a HashMap keyed by location, so a second op for the same configuration and
   * location replaces the first one. The class is an inner class, so its commit logging goes
   * through the enclosing provider's logDiagInfo.
   */
  class OpsForAllConfigurations {
  	private final Map <JzRepoConfiguration,
    	Map <JzLocation, IConfigurationOp>> deferredContentOps =
    	 new HashMap <JzRepoConfiguration, Map<JzLocation, IConfigurationOp>>();
    /**
     * System.nanoTime of the first add since the last all-configurations flush, or null when
     * nothing has been queued since then; per-configuration and per-location flushes leave it
     * unchanged.
     */
    Long timeOfFirstDeferredOp = null;

    /**
     * Records the op and returns the start time of the current deferral window;
     * deferOrCommitContentOp compares that time with the current nanoTime to decide on a timed
     * commit.
     */
    public Long add (JzRepoConfiguration wvcmConfiguration, IConfigurationOp configOp, JzLocation location) {
    	if (timeOfFirstDeferredOp == null) {
    	  timeOfFirstDeferredOp = System.nanoTime();
    	}
    	// Creates the inner map on first use, so count can be called for a configuration once add
    	// has run for it.
    	if (!deferredContentOps.containsKey(wvcmConfiguration)) {
    		deferredContentOps.put(wvcmConfiguration, new HashMap<JzLocation, IConfigurationOp>());
    	}
    	final Map<JzLocation, IConfigurationOp> deferredOps = deferredContentOps.get(wvcmConfiguration);
    	deferredOps.put(location, configOp);
    	return timeOfFirstDeferredOp;
    }


    /**
     * Commits the pending ops of every configuration, then ends the deferral window so that the
     * next add starts a new timer. If a commit throws, the timer is not reset and the ops of the
     * failing configuration stay queued.
     */
    public void applyDeferredContentCommits (boolean isAutoCommit, SrvcFeedback feedback) throws WvcmException {
			final Set<JzRepoConfiguration> configs = deferredContentOps.keySet();
			for (JzRepoConfiguration config : configs) {
				applyDeferredContentCommits(config, isAutoCommit, feedback);
      }
      timeOfFirstDeferredOp = null;
    }

    /**
     * Commits one configuration's pending ops; a configuration with no entry is left as it is and
     * nothing is committed.
     */
    public void applyDeferredContentCommits (JzRepoConfiguration config, boolean isAutoCommit, SrvcFeedback feedback) throws WvcmException {
      final Map<JzLocation, IConfigurationOp> commitThese = deferredContentOps.get(config);
			if (commitThese != null) {
			  commit (config, commitThese, isAutoCommit, feedback);
      }
    }

    /**
     * Hands the whole location-to-op map to the configuration in one call and clears it only after
     * that call returns, so a failed commit leaves the ops queued for another attempt. An empty
     * map skips both the log line and the commit.
     */
    private void commit (JzRepoConfiguration config,
    	                Map<JzLocation, IConfigurationOp> commitThese,
    	                boolean isAutoCommit, SrvcFeedback feedback) throws WvcmException {
      final int count = commitThese.size();
      if (count > 0) {
        logDiagInfo ("committing %d deferred operations", count);
      	config.commit(commitThese, isAutoCommit, feedback);
      	commitThese.clear();
      }
    }

    /**
     * Commits only the op queued at one location and removes it; other locations of the same
     * configuration stay queued and the deferral timer keeps running.
     */
    public void applyDeferredContentCommits (JzRepoConfiguration config,
    	                                     JzLocation          loc,
    	                                     SrvcFeedback feedback) throws WvcmException {
	    final Map<JzLocation, IConfigurationOp> commitThese = deferredContentOps.get(config);
			if (commitThese != null && commitThese.containsKey(loc) ) {
        config.commit (commitThese.get(loc), loc, feedback);
				commitThese.remove(loc);
      }
    }

    /**
     * Number of ops queued for the configuration. Precondition: add has already run for that
     * configuration, which deferOrCommitContentOp keeps by calling add before count.
     */
    public int count(JzRepoConfiguration config) {
    	final Map<JzLocation, IConfigurationOp> countThese = deferredContentOps.get(config);
    	return countThese.size();
    }
  }
  /**
   * One deferral queue per provider instance, shared by every configuration this provider commits
   * to.
   */
  private final OpsForAllConfigurations deferrals = new OpsForAllConfigurations();

  // one minute, in millis
  private static final Long	MILLIS_PER_MINUTE = new Long (60*1000);
	/**
	 * Five minutes in milliseconds, 5 * 60000 = 300000, the default age limit for queued content
	 * ops that initialize writes when the key is missing.
	 */
	private static final Long DEFAULT_MAX_COMMIT_LAG = 5*MILLIS_PER_MINUTE;
	
	/**
	 * Shared formatter producing hour.minute.second text, for example 14.05.09.
	 */
	public static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
	
	/**
	 * The Jazz repository
	 */
	private ITeamRepository _jazzRepository;
	/**
	 * Static, so a fallback URI set once applies to every provider initialized afterwards;
	 * findTeamRepository tries it only after the URI from the init arguments fails.
	 */
	private static String fallbackUri;
	
	public enum BuildKind {
		ANT, CLI
	}
	
	/**
	 * Classification used by the batched doFind: a batch holds only version-history clone queries,
	 * only controllable-resource queries, or only other queries answered unbatched.
	 */
	public enum BatchedQueryKind {
	  UNOPTIMIZED,
	  FIND_VH_CLONES,
	  FIND_CR_IN_WORKSPACE
	}
    
	  /**
	   * Created on first use by getLog.
	   */
	  private Log _log = null;
    
    /**
     * Callback for forEachExternalProxyWithTargetItemAndUri; returning false stops the iteration.
     */
    public interface IVisitCloneExternalProxy {
    	public boolean visit (IExternalProxyHandle proxyHandle, IItemHandle thisItem, URI otherUri) throws WvcmException;
    }
	
		/**
		 * Maps progress count out of size onto the span from begin to end with integer arithmetic;
		 * for example begin 10, end 90, count 3 and size 8 give 10 + 80*3/8 = 40. size must not be
		 * zero.
		 */
		public static int FB_BASE (int begin, int end, int count, int size) {
			return begin + ((end - begin) * count)/size;
		}

		public JzProvider () {
		}
		
		/**
		 * Runs initialize at once, so the new provider is either bound to a logged-in repository
		 * or the constructor throws.
		 */
		public JzProvider (Callback callback, Map<String,String> args) throws WvcmException {
			this();
			initialize (args, callback);
		}
		
		public static void setFallbackUri (String repositoryURI) {
			fallbackUri = repositoryURI;
		}

		/**
		 * Fills defaults into args, binds the repository and records what it found, then hands
		 * args to the superclass. Keys already present are kept, except the three set below
		 * without a check and REPOSITORY_URI, which is replaced with the URI reported by the bound
		 * repository.
		 */
		@Override
		public void initialize (Map<String,String> args, Callback callback) throws WvcmException {
			super.setDisplayName ("Jazz");

			// These three keys are set without checking for an existing value, so any value the
			// caller passed is overwritten.
			args.put ("com.ibm.rational.wvcm.VERSION_KNOWS_PARENT", "true");

		  args.put ("com.ibm.team.ucm_importer.HAS_OBJECT_LINKAGE_INFO", TRUE);

		  args.put ("com.ibm.team.ucm_importer.TASKS_REQUIRE_TRANSITION_ACTIONS", TRUE);

	    if (args.get ("com.ibm.team.interop.DESYNC") == null) {
  		  args.put ("com.ibm.team.interop.DESYNC", EMPTY_STRING);
      }

			if (getTemplateId(args) == null) {
        setTemplateId(args, EMPTY_STRING);
			}

      if (getSyncViaBuild(args) == null) {
    		setSyncViaBuild(args, DEFAULT_SYNC_VIA_BUILD);
      }

      if ( getSyncUserId(args) == null) {
      	setSyncUserIdToDefault(args);
      }

			if (getBuildKind(args) == null) {
        setBuildKind(args, DEFAULT_BUILD_KIND);
			}

			// The age and count limits together drive areContentCommitsDeferred and
			// deferOrCommitContentOp; with these defaults the age limit is five minutes and the
			// count limit is 0, which getMaxCommitNum callers treat as no count limit.
			if (getMaxContentCommitDeferralMillis (args) == null) {
				setMaxContentCommitDeferralMillis (args, DEFAULT_MAX_COMMIT_LAG.toString());
			}

			if (getMaxNumAutoCommitEntries(args) == null) {
				setMaxNumAutoCommitEntries (args, String.valueOf(0));
			}

			if (getBuildCliPath(args) == null) {
        setBuildCliPath(args, BUILD_CLI_PATH_DEFAULT);
			}

			if (getInstallLocation(args) == null) {
          setInstallLocation(args, EMPTY_STRING);
			}

			if (getBuildEngineSleepTime(args) == null) {
          setBuildEngineSleepTime(args, DEFAULT_SLEEP_TIME);
			}

			// The sync host defaults to this machine's host name; getLocalHostname throws a
			// FORBIDDEN WvcmException when the name cannot be resolved, which ends initialization.
			if (getSyncHost (args) == null) {
				setSyncHost (args, getLocalHostname());
			}

      if (getSyncHostIsWindows (args) == null) {
        setSyncHostIsWindows (args, getIsThisHostWindows());
      }

      // 5 minutes, in millis
		  final Long MINIMUM_DURATION = (long) (5 * MILLIS_PER_MINUTE);
		  if (args.get ("com.ibm.rational.wvcm.LOG_MINIMUM_DURATION") == null) {
			  args.put ("com.ibm.rational.wvcm.LOG_MINIMUM_DURATION", String.valueOf(MINIMUM_DURATION));
		  }

		  if (args.get ("com.ibm.team.interop.IGNORE_TASK_CREATION_FAILURE") == null) {
  			args.put ("com.ibm.team.interop.IGNORE_TASK_CREATION_FAILURE", DEFAULT_IGNORE_TASK_CREATION_FAILURE);
	  	}

		  // Uses containsKey rather than a null check, so a key that is present with a null value
		  // is kept as it is.
		  if (!args.containsKey(IA_SCRIPT_LOCATION_PREFIX)) {
  		  args.put (IA_SCRIPT_LOCATION_PREFIX, EMPTY_STRING);
      }

		  if (args.get (IA_PROCESS_VS_FILES) == null) {
  		  args.put (IA_PROCESS_VS_FILES, EMPTY_STRING);
      }

		  // Query-entry and change-set-size defaults; getMaxNumQueryEntries and
		  // maxChangesPerChangeSet fall back to Integer.MAX_VALUE only when the stored value is
		  // removed, invalid or below 1.
		  if (args.get (IA_MAX_NUM_QUERY_ENTRIES) == null) {
  		  args.put (IA_MAX_NUM_QUERY_ENTRIES, String.valueOf(5000));
      }

			if (args.get (IA_MAX_CHANGE_SET_SIZE) == null) {
  		  args.put (IA_MAX_CHANGE_SET_SIZE, String.valueOf(1500));
      }

		  if (args.get ("com.ibm.team.interop.RESOURCES_PER_CLONE_LINK_UPDATE") == null) {
  			args.put ("com.ibm.team.interop.RESOURCES_PER_CLONE_LINK_UPDATE",
  	                  String.valueOf(1000));
  	  }

			if (args.get ("com.ibm.team.interop.MAXIMUM_MEMBER_COUNT") == null) {
  	    args.put ("com.ibm.team.interop.MAXIMUM_MEMBER_COUNT",
  	    		     String.valueOf(1000));
	    }

	    if (args.get ("com.ibm.team.interop.RESTARTABLE_IMPORTS") == null) {
  	    args.put ("com.ibm.team.interop.RESTARTABLE_IMPORTS", InteropUtilities.TRUE_STRING);
	    }

	    if (args.get("com.ibm.team.interop.DISABLE_HASHING_FOR_CONTENT_COMPARE") == null) {
	    	args.put("com.ibm.team.interop.DISABLE_HASHING_FOR_CONTENT_COMPARE", EMPTY_STRING);
	    }

      if (args.get ("com.ibm.team.connector.scm.MAX_NUM_BATCH_ENTRIES") == null) {
  		  args.put ("com.ibm.team.connector.scm.MAX_NUM_BATCH_ENTRIES",
  	    		      String.valueOf(5000));
      }

      if (lookupPreSyncOperationPath(args) == null) {
      	setPreSyncOperationPath(args, EMPTY_STRING);
      }

      if (lookupPostSyncOperationPath(args) == null) {
        setPostSyncOperationPath(args, EMPTY_STRING);
      }

			// Read before the platform starts but checked for null only afterwards, so a missing
			// URI still starts the platform and then ends in IllegalArgumentException rather than
			// WvcmException.
			final String repoUriString = getRepositoryURI (args);

			// The team platform must be running before findTeamRepository queries the repository
			// service.
			if (!TeamPlatform.isStarted()) {
				TeamPlatform.startup();
			}

	    if (repoUriString == null) {
	    	throw new IllegalArgumentException ("Repository URI String must not be null");
	    }

			// A stored root UUID restricts which repository may be bound; without one, any
			// logged-in repository at the URI or the fallback URI is accepted.
			final String uuidString = lookupRepoRootUuid(args);
			final UUID storedRepoUuid = (uuidString == null) ? null : UUID.valueOf (uuidString);
	    _jazzRepository = findTeamRepository (repoUriString, storedRepoUuid);
	    if (_jazzRepository == null) {
	 	    throw new WvcmException(NLS.bind(Messages.JzProvider_ERROR_NO_CONNECTION_FOUND_FOR_URI, repoUriString), ReasonCode.CONFLICT);
	    }

	    // Records the URI the bound repository reports, which can differ from the requested one
	    // when the fallback URI or the UUID search chose the repository.
	    args.put (IA_REPOSITORY_URI, _jazzRepository.getRepositoryURI());

	    // Stores the bound repository's root UUID on first use, so later initializations with
	    // these arguments accept only that same repository.
	    if (storedRepoUuid == null) {
		    setRepoRootUuid(args, _jazzRepository.root().getItemId().getUuidValue());
	    }

	    // The server is asked only when the key is unset; when it lacks symlink support the key
	    // stays absent, and getSymlinksSupported then reports false.
	    if (getSymlinksSupported(args) == null) {
	      boolean doesServerSupportSymlinks;
		  try {
				doesServerSupportSymlinks = FileSystemCore.getFileSystemManager(getRepo()).serverSupportsSymbolicLinks(null);
			} catch (TeamRepositoryException e) {
				throw wrapException(e);
			}
	      if (doesServerSupportSymlinks) {
	    	  setSymlinksSupported(args, "true");
	      }
	    }

		  // Called last, so the superclass receives args with every default and derived value
		  // above already filled in.
		  super.initialize (args, callback);
		}

	  /**
	   * Tries three sources in order and returns the first repository that passes
	   * checkTeamRepository: the given URI, then the static fallback URI, then, only when a root
	   * UUID is stored, every repository the service already knows. Returns null when none
	   * qualifies, which initialize turns into a CONFLICT WvcmException.
	   */
	  private static ITeamRepository findTeamRepository (String repoUriString, UUID storedRepoUuid) {
	  	ITeamRepository result = null;

	  	// First check the repository named in the Repository URI argument.
	  	ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUriString, 4);
	  	if (checkTeamRepository(repo, storedRepoUuid)) {
	  		result = repo;
	  	}

	  	// If the Repository URI was not pointing to a repository
	  	// that we are logged into, try the fallback URI.
	  	//
	  	if (result == null && fallbackUri != null) {
	  	  repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(fallbackUri, 4);
	      if (checkTeamRepository(repo, storedRepoUuid)) {
	  	    result = repo;
	      }
	  	}

	  	// Otherwise look for any logged-in repository with the stored root UUID.
	  	if (result == null && storedRepoUuid != null) {
	  		final ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	  		for (ITeamRepository r: repos) {
	  			if (checkTeamRepository(r, storedRepoUuid)) {
	  				result = r;
	  				break;
	  			}
	  		}
	  	}

	  	return result;
	  }

	  /**
	   * True when the repository exists and is logged in and, if a UUID is given, its root item id
	   * equals that UUID; a null repository gives false.
	   */
	  private static boolean checkTeamRepository(ITeamRepository repo, UUID storedRepoUuid) {
	  	boolean result = false;

	  	if (repo != null && repo.loggedIn()) {
	      result = true;
	  		if (storedRepoUuid != null) {
	  			result = repo.root().getItemId().equals(storedRepoUuid);
	  		}
	  	}

	  	return result;
	  }

		public static void setRepoRootUuid (Map<String,String> args, String repoUuidValue) {
			args.put (IA_REPOSITORY_ROOT_UUID, repoUuidValue);
		}

    /**
     * Stores the root UUID of the bound repository, so it needs initialize to have bound one
     * first.
     */
    public void setRepoRootUuid (Map<String,String> args) {
      setRepoRootUuid(args, getRepo().root().getItemId().getUuidValue());
    }

	  public static String lookupRepoRootUuid (Map<String, String> args) {
			return args.get (IA_REPOSITORY_ROOT_UUID);
		}

	  public String lookupRepoRootUuid () {
	    return lookupRepoRootUuid(_initArgs);
	  }

    /**
     * Stores the bound repository's root UUID only when the key is missing and reports whether it
     * did; a key that is present, whatever its value, is left alone.
     */
    public boolean setRepoRootUuidIfNecessary (Map<String, String> args) {
      final boolean isNecessary = !args.containsKey(IA_REPOSITORY_ROOT_UUID);
      if (isNecessary) {
        setRepoRootUuid(args);
      }
      return isNecessary;
    }

    /**
     * Matches by the os.name system property containing the word Windows, compared
     * case-sensitively.
     */
    public final static boolean isThisHostWindows () {
	    return System.getProperty("os.name").contains("Windows");
	  }

	  public static String getIsThisHostWindows () {
	    return isThisHostWindows() ? TRUE : FALSE;
	  }

	  /**
	   * Resolves the local host name and turns a resolution failure into a FORBIDDEN WvcmException
	   * that keeps the original as its cause.
	   */
	  public static String getLocalHostname () throws WvcmException {
	    try {
	      return (InetAddress.getLocalHost().getHostName());
      } catch (UnknownHostException e) {
	      throw new WvcmException (Messages.JzProvider_ERROR_COULD_NOT_GET_LOCAL_HOSTNAME,
	                               null, ReasonCode.FORBIDDEN, e);
      }
	  }

    /**
     * Managed login that turns any TeamRepositoryException into an unchecked RuntimeException
     * carrying it as the cause.
     */
    public static ITeamRepository doLogin (String repoUriString, String authLoginName, String authPassword) {
	    try {
				return doLoginThrowsTRE(repoUriString, authLoginName, authPassword, true);
			}
	    catch (TeamRepositoryException e) {
				throw new RuntimeException ("login failed", e);
			}
		}
	 
	  /**
	   * Logs in with fixed credentials. A managed repository comes from the repository service and
	   * is added to it after login, which makes it visible to the search over known repositories
	   * in findTeamRepository; an unmanaged one is not registered. The handler must be registered
	   * before login, because login calls it to obtain the user id and password.
	   */
	  public static ITeamRepository doLoginThrowsTRE (final String repoUriString,
	                                                  final String authLoginName,
	                                                  final String authPassword, boolean managed)
	                                             throws TeamRepositoryException
	    {
		    if (!TeamPlatform.isStarted()) {
			    TeamPlatform.startup();
		    }

		    ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();

	      final ITeamRepository result = managed ? teamRepositoryService.getTeamRepository(repoUriString, 2)
	    	                                     : teamRepositoryService.getUnmanagedRepository(repoUriString);

	    	// Create the login handler for the given repository and
	    	// user ID and password.  When login is called later on
	    	// the login handler is invoked and returns these values.
	    	result.registerLoginHandler(new ITeamRepository.ILoginHandler() {
	    		public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository) {
	    			return new ITeamRepository.ILoginHandler.ILoginInfo() {
	    				public String getUserId() {
	    					return authLoginName;
	    				}

	    				public String getPassword() {
	    					return authPassword;
	    				}
	    			};
	    		}
	    	});
	    	// A failed login throws here, before the repository is added to the service, so a
	    	// managed repository is registered only after a successful login.
	    	result.login(null);

	    	if (managed) {
		    	teamRepositoryService.addTeamRepository(result);
	    	}
	    	return result;
	  } // doLoginThrowsTRE

	  /**
	   * Lets callers pass null feedback; a DetailedFeedback built by DetailedFeedback.fb(null)
	   * stands in for it.
	   */
	  public static Feedback nonNullFeedback (Feedback feedback) {
	    return feedback != null ? feedback : DetailedFeedback.fb (null);
	  }

	  public ResourceList<Folder> activityFolderList (PropertyRequest pr)
	                                          throws WvcmException
	  {
	    throw new WvcmException ("activityFolderList is NYI", ReasonCode.FORBIDDEN);
	  }

	  /**
	   * Chooses the creation path by the kind of the parsed location: baseline-controlled folder,
	   * symbolic link, or plain controllable folder. Only the symbolic-link path also writes the
	   * given property updates afterwards. The result is cast to JzRepoControllableFolder, so each
	   * path has to produce a resource of that type.
	   */
	  @Override
		public JzRepoControllableFolder doCreateControllableFolder(
        Location location,
        Map<PropertyName<?>, PropValue> updates,
        List<PropertyName<?>> updated,
        SrvcFeedback feedback
	  ) throws WvcmException {
    final JzLocation jzLoc = JzLocation.create (location);
		final boolean isBaselineControlledFolderLocation =
		  jzLoc.kind() == JzLocation.Kind.BaselineControlledFolder;
		final boolean isSymbolicLinkControlledFolderLocation =
		  jzLoc.kind() == JzLocation.Kind.SymbolicLink;
    final JzRepoResource result;
		if (isBaselineControlledFolderLocation) {
			result = JzRepoBaselineControlledFolder.doCreateResource(this, jzLoc, updates, updated, feedback.nest(70));
		}
		else if (isSymbolicLinkControlledFolderLocation) {
			result = JzRepoSymbolicLink.doCreateSymbolicLink (this, jzLoc, updates, updated, feedback);
      ((SrvcResource)result).doWriteProperties (updates, updated, feedback);
		}
		else {
		  result = JzRepoControllableFolder.doCreate (this, jzLoc, feedback);
		}
		return (JzRepoControllableFolder) result;
	}

  	public SrvcResource doCreateControllableResource(Location genericLocation, SrvcFeedback feedback)
  		throws WvcmException
  	{
      return JzRepoControllableResource.doCreateControllableResource(this, JzLocation.create(genericLocation), feedback);
  	}

  	public SrvcResource doCreateControllableSymbolicLink(Location location,
  	         Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated,
      SrvcFeedback feedback)
    		throws WvcmException
  	{
      return JzRepoSymbolicLink.doCreateSymbolicLink(this, JzLocation.create(location), updates, updated, feedback);
  	}

  	/**
  	 * isStream selects a generated stream; otherwise a generated change set is created, both at
  	 * the parsed location.
  	 */
  	public SrvcResource doCreateGeneratedActivity(Location location,
  	                   boolean isStream,
  			               Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated,
			SrvcFeedback feedback)
    		throws WvcmException
  	{
      SrvcResource result = null;

  	  if (isStream) {
  	  	result = JzRepoStream.doCreateGeneratedResource(this, JzLocation.create(location), updates, updated, feedback);
  	  }
  	  else {
        result = JzRepoChangeSet.doCreateGeneratedResource(this, JzLocation.create(location), updates, updated, feedback);
  	  }
    		return result;
  	}

  	public SrvcResource doCreateGeneratedWorkspace (Location locationHint,
                  Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated,
			SrvcFeedback feedback)
    		throws WvcmException
  	{
    	SrvcResource result = JzRepoWorkspace.doCreateGeneratedWorkspace (this, JzLocation.create(locationHint), updates, updated, feedback);
    	return result;
  	}

    public SrvcResource doCreateVersionControlledResource(Location location, Location versionLoc,
        SrvcFeedback feedback
    ) throws WvcmException {
      return JzRepoControllableFolder.doCreateVersionControlledResource (this, location, versionLoc, false, feedback);
    }

    /**
     * Tries the batch creation first; any exception falls back to the superclass's creation, with
     * a warning that includes the count and the message only when more than one location was
     * requested.
     */
    @Override
    public List<Object> doCreateVersionControlledResources (List<Location> newLocations,
                                                            List<Location> versionLocations,
                                                            SrvcFeedback feedback) throws WvcmException {
      List<Object> results;
      try {
        results = JzRepoControllableFolder.doCreateVersionControlledResources(this, newLocations, versionLocations, feedback);
      }
      catch (Exception e) {
        if (newLocations.size() != 1) {
          feedback.notifyWarning(NLS.bind(Messages.JzProvider_WARN_FALLING_BACK_FOR_RESTORE_RESOURCES, newLocations.size(), e.getMessage()));
        }
        results = super.doCreateVersionControlledResources(newLocations, versionLocations, feedback);
      }
      return results;
    }

    /**
     * Returns the resource already at the location when it is a baseline-controlled folder, throws
     * METHOD_NOT_SUPPORTED for any other existing resource, and creates a controllable folder when
     * lookup finds nothing.
     */
    @Override
    public JzRepoControllableFolder doBaselineControl(Location location,
						      Map<PropertyName<?>, PropValue> updates,
						      List<PropertyName<?>> updated,
						      SrvcFeedback feedback)
      throws WvcmException{
      JzRepoResource folder = lookup(location, feedback);
      if (folder != null) {
        if (folder instanceof JzRepoBaselineControlledFolder) {
          return (JzRepoBaselineControlledFolder) folder;
        }
        else {
          throw new WvcmException("Must be a controllable folder", ReasonCode.METHOD_NOT_SUPPORTED);
        }
      }
      return doCreateControllableFolder(location, updates, updated, feedback);
    }

    public SrvcResource doCreateBaselineControlledFolder (Location location, Location baselineLoc, SrvcFeedback feedback)
                                                          throws WvcmException {
      return JzRepoControllableFolder.doCreateBaselineControlledFolder(this, location, baselineLoc, feedback);
    }

  	public SrvcResource doCreateGeneratedTask (Location location,
                  Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated,
			SrvcFeedback feedback)
    		throws WvcmException
    {
    	return JzRepoWorkItem.doCreateGeneratedResource(this, JzLocation.create(location), updates, updated, feedback);
   	}

  	/**
  	 * Throws the exception built by computeDidNotFindOneException when the search returns an empty
  	 * list; otherwise returns the first element.
  	 */
  	public SrvcResource doFindOne (Resource query, SrvcFeedback feedback) throws WvcmException {
			List<SrvcResource> result = doFind (query, false, true, feedback);
			if (result.isEmpty()) {
				throw computeDidNotFindOneException(query, feedback);
      }
      return result.get(0);
  	}

  	/**
  	 * Returns the first match, or null for an empty result.
  	 */
  	public SrvcResource doFind (Resource query, SrvcFeedback feedback) throws WvcmException {
			List<SrvcResource> result = doFind(query, false, false, feedback);
      return result.isEmpty() ? null : result.get(0);
  	}

  	public List<SrvcResource> doFindAll (Resource query, SrvcFeedback feedback) throws WvcmException {
  		return doFind (query, true, false, feedback);
  	}

  	/**
  	 * Dispatches a query on its clone property and its resource type. The tests run in a fixed
  	 * order and the first that applies returns, so a query with a string clone value is handled as
  	 * a clone search, and a Task with a string task id is looked up by id before the general
  	 * work-item search. A query of no handled type throws FORBIDDEN. findOne matters only to
  	 * version searches, which throw NOT_FOUND when it is set and nothing is found.
  	 */
  	private List<SrvcResource> doFind (Resource query, boolean all, boolean findOne,
                                   		 SrvcFeedback feedback) throws WvcmException {
 			List<SrvcResource> result = Collections.emptyList();
 			{
 				Object cloneVal = query.lookupProperty (InteropCore.PN_CLONE);
        if (cloneVal instanceof String) {
 			  	return doFindClone (query, all, feedback);
        }
 			}

 			if (query instanceof Task) {
 				Object requestedIdVal = query.lookupProperty(InteropUtilities.PN_TASK_ID);
 				if (requestedIdVal instanceof String) {
                    String requestedId = (String) requestedIdVal;
					JzRepoWorkItem requestedItem = JzRepoWorkItem.lookupById (this, requestedId, feedback);
 					result = new ArrayList<SrvcResource>(1);
 					result.add(requestedItem);
 					return result;
 				}
 			}
 			 
			if (query instanceof Component) {
				Object compNameVal = query.lookupProperty(Component.DISPLAY_NAME);
				if (compNameVal instanceof String) {
					String compName = (String) compNameVal;
				    // A component with a string display name is found through a location built
				    // from that name.
				    Location compLoc = JzLocation.createComponentNameLocation(compName);
				    SrvcResource comp = lookup(compLoc, feedback);
					return Collections.singletonList(comp);
				}

			}

      if (query instanceof Task) {
        Task taskQuery = (Task)query;
        return JzRepoWorkItem.doFind(this, taskQuery, all, feedback);
      }

 			// Stream searches return every stream owned by the configured process area and are
 			// refused with FORBIDDEN when all is false.
 			if (query instanceof Stream) {
 				if (!all) {
 					throw new WvcmException ("doFindStream NYI when all is false", ReasonCode.FORBIDDEN);
 				}
 				return new ArrayList<SrvcResource> (doFindStream (feedback));
 			}

 			if (query instanceof Baseline) {
 				Baseline baselineQuery = (Baseline) query;
				return doFindBaselines (baselineQuery, all, feedback);
 			}

      // A version query is resolved inside a baseline when IN_BASELINE_LIST holds a resource list,
      // otherwise inside the first workspace of its in-workspace list.
      if (query instanceof Version) {
        Version versionQuery = (Version) query;
        final VersionHistory vhQuery = versionQuery.getVersionHistory();
        final JzLocation vhLoc = JzLocation.create(vhQuery.getPathnameLocation());
        final JzRepoVersionHistory vh
          = (JzRepoVersionHistory) get (vhLoc, feedback);

        // A baseline list selects lookup in a baseline; otherwise look in the workspace.
				//
        final Object inBlList = versionQuery.lookupProperty (Version.IN_BASELINE_LIST);
				if (inBlList instanceof ResourceList<?>) {
					return doFindVersionInBaseline (versionQuery, vh, all, findOne, feedback);
				}
				else {
			    return doFindVersionInWorkspace (versionQuery, vh, all, findOne, feedback);
				}
      }

 			// A configuration is found from its component and workspace: the workspace is asked
 			// for the component's configuration, and only when one exists is the configuration
 			// resource looked up by the combined workspace and component location; otherwise the
 			// result is an empty list.
 			if (query instanceof Configuration) {
 				final Configuration confQuery = (Configuration) query;
 				final Component queryComp = (Component) confQuery.getVersionHistory();
 				final JzLocation compLoc = JzLocation.create(queryComp.getPathnameLocation());
 				final JzLocation wsLoc = JzLocation.create(confQuery.getWorkspace().getPathnameLocation());
                final JzRepoWorkspace jzWS = new JzRepoWorkspace(this, wsLoc);
                final IConfiguration conf = 
	    		  jzWS.lookupConfiguration (compLoc, feedback);

 				if (conf != null) {
 					result = new ArrayList<SrvcResource> (1);
 					final JzLocation configLoc = JzLocation.createConfigurationLoc (wsLoc, compLoc);
 					final JzRepoConfiguration config = (JzRepoConfiguration) lookup (configLoc, feedback);
 					result.add (config);
 				}
 				return result;
 			}

 			// A folder query with an integer maximum member count passes that threshold to
 			// findBigFolders on the folder at the query location; any other controllable-resource
 			// query maps its version history into the given workspace.
 			if (query instanceof ControllableResource) {
 				Object countValue = query.lookupProperty (InteropCore.PN_MAXIMUM_MEMBER_COUNT);
 				if (query instanceof ControllableFolder && countValue instanceof Integer) {
 					int threshold = (Integer) countValue;
 					JzRepoControllableFolder root = (JzRepoControllableFolder) get (query.location(), feedback.nest(10));
 					List<JzRepoControllableFolder> results = new ArrayList<JzRepoControllableFolder> ();
 					root.findBigFolders (threshold, results, feedback.nest(20));
 					return new ArrayList<SrvcResource> (results);
 				}

 				result = new ArrayList<SrvcResource> (1);
 				ControllableResource crQuery = (ControllableResource) query;
 				VersionHistory queryVh = crQuery.getVersionHistory();
 				Location vhLoc = queryVh.getPathnameLocation();
 				JzRepoVersionHistory jzV = (JzRepoVersionHistory) get (vhLoc, feedback);
 				JzLocation wsLoc = JzLocation.create(crQuery.getWorkspace().getPathnameLocation());
 	            JzRepoWorkspace jzWS = new JzRepoWorkspace (this, wsLoc);
 	 	        // When the version history has no controllable resource in the workspace the
 	 	        // result list stays empty; otherwise the resource is looked up again by its own
 	 	        // location before it is returned.
 	 	        JzRepoControllableResource cr = jzV.createControllableResource (jzWS, feedback);
 				if (cr != null) {
 					cr = (JzRepoControllableResource) lookup (cr.location(), feedback);
 					result.add (cr);
 				}
 				return result;
 			}

 			throw new WvcmException ("Unhandled query", ReasonCode.FORBIDDEN);
 		}

	  /**
	   * Without a Component as version history the query is a snapshot search. With one, an
	   * Activity value is looked up as a stream and all of the component's baselines in that
	   * stream are returned; failing that, a string display name searches the component's
	   * baselines by name. Without either, or when the component is not found, the result is an
	   * empty list.
	   */
	  private List<SrvcResource> doFindBaselines (Baseline query, boolean all, SrvcFeedback feedback)
      throws WvcmException
		{
		    List<SrvcResource> results = Collections.emptyList();

        final Object value = query.lookupProperty (Version.VERSION_HISTORY);
        if (!(value instanceof Component)) {
          results = JzRepoBaseline.doFindSnapshots (this, query, all, feedback);
        }
        else {
  			  final Component queryComp = (Component) value;

	        final JzLocation compLoc = JzLocation.create(queryComp.getPathnameLocation());
	        final JzRepoComponent jrComp = JzRepoComponent.lookup(this, compLoc, feedback);

	        final Object queryActivityObject = query.lookupProperty (Baseline.ACTIVITY);
	        final JzLocation streamLoc = queryActivityObject instanceof Activity ?
		          JzLocation.create(((Activity) queryActivityObject).getPathnameLocation()) : null;
	        final JzRepoStream stream = streamLoc == null ? null : JzRepoStream.lookup(this, streamLoc, feedback);

	        final Object queryNameObject = query.lookupProperty (Baseline.DISPLAY_NAME);
	        final String displayName = queryNameObject instanceof String ? (String) queryNameObject : null;

	        if (jrComp != null) {
		        if (stream != null) {
			        results = stream.getAllBaselines(jrComp, feedback);
		        }
		        else if (displayName != null) {
			        results = jrComp.doFindNamedBaselines(displayName, all, feedback);
		        }
	        }
	      }
	      return results;
		}

    /**
     * Uses only the first workspace in the query's in-workspace list and finds the version of the
     * given history through that workspace's connection. A found version is also cached in the
     * feedback under its location as a context proxy tied to that workspace.
     */
    private List<SrvcResource> doFindVersionInWorkspace (
      Version query, JzRepoVersionHistory vh, boolean all, boolean findOne,
      SrvcFeedback feedback
    ) throws WvcmException {
      List<SrvcResource> results = new ArrayList<SrvcResource> (1);

      final ResourceList<Workspace> workspaceQueryList = query.getInWorkspaceList();
      final JzLocation workspaceLoc = JzLocation.create(
        workspaceQueryList.get(0).getPathnameLocation()
      );
      final JzRepoWorkspace workspace = (JzRepoWorkspace) get (workspaceLoc, feedback);
      final IWorkspaceConnection conn = workspace.getConnection(feedback);
      final JzRepoVersion resultVersion = JzRepoWorkspace.locateByHistory (this, conn, vh, feedback);

      if (resultVersion != null) {
        final JzLocation vLoc = resultVersion.location();
    	  feedback.setResourceCache( vLoc,
                                   createContextProxy( resultVersion, vLoc, workspace, feedback ) );
        results.add(resultVersion);
      }
      else if (findOne) {
        final String msg = NLS.bind(Messages.JzProvider_ERROR_REQUIRED_VERSION_NOT_FOUND,
																		workspaceLoc.toString(), new Object[] { vh.location().toString() });
     	  throw new WvcmException (msg, ReasonCode.NOT_FOUND);
      }

      return results;
    }

    /**
     * Uses only the first baseline in the query's in-baseline list and asks that baseline for the
     * version of the given history; with findOne set, a missing version throws NOT_FOUND naming
     * both locations.
     */
    private List<SrvcResource> doFindVersionInBaseline (
			Version query, JzRepoVersionHistory vh, boolean all, boolean findOne, SrvcFeedback feedback
		) throws WvcmException {
      final List<SrvcResource> results = new ArrayList<SrvcResource> (1);

      final JzLocation baselineLoc = JzLocation.create(
        query.getInBaselineList().get(0).getPathnameLocation()
      );
			final JzRepoBaseline bl = (JzRepoBaseline) get (baselineLoc, feedback);
			final JzRepoVersion resultVersion
        = (JzRepoVersion) bl.locateByHistory (vh, feedback);

			if (findOne && resultVersion == null) {
				final String msg = NLS.bind(Messages.JzProvider_ERR_CANT_FIND_VERSION_IN_BL_WITH_VH_PATH_AND_BL_PATH,
																	  vh.location().toString(), new Object[] { baselineLoc.toString() });
 	        throw new WvcmException (msg, ReasonCode.NOT_FOUND);
			}

			results.add(resultVersion);

			return results;
    }

	  /**
	   * Finds the resource whose interop clone value equals the query's. A plain version history
	   * goes through the batch clone lookup with a one-element list; other queries look up the
	   * item handle by clone value and build the resource from the query type, or, for untyped
	   * queries, from the class of the fetched item. The result is a one-element list.
	   */
	  private List<SrvcResource> doFindClone (Resource query, boolean all, SrvcFeedback feedback)
	                                          throws WvcmException {
      SrvcResource result = null;

      final String cloneValue = (String) query.getProperty(InteropCore.PN_CLONE);

      if (query instanceof VersionHistory && !(query instanceof Component)) {
      	final List <JzRepoVersionHistory> jrvhs
      	  = JzRepoVersionHistory.getClonesOfTargets(this, Collections.singletonList (cloneValue), feedback);
      	final JzRepoVersionHistory jrvh = jrvhs.get(0);
      	result = jrvh;
      }
      else {
	      final IItemHandle foundItemHandle
	         = JzRepoResource.lookupByValue (this, InteropCore.PN_CLONE, cloneValue, feedback);
	      if (foundItemHandle != null) {
		      if (query instanceof Component) {
		      	final JzRepoComponent comp = JzRepoComponent.create ((IComponentHandle) foundItemHandle, this);
		      	result = comp;
		      }
		      else if (query instanceof Task) {
          	// A work item is reached through a location built from the current-state display name
          	// of the found handle.
          	final JzLocation resultLoc
           	 	= JzLocation.createWorkItemLoc (JzRepoResource.getCurrentStateDisplayName(foundItemHandle));
            final JzRepoWorkItem resultWI = (JzRepoWorkItem) lookup (resultLoc, feedback);
            if (resultWI != null) {
            	result = resultWI;
            }
		      }
		      else {
		        try {
              IItem item;
		          final ITeamRepository repo = getRepo();
		          item = repo.itemManager().fetchCompleteItem(foundItemHandle, 0, getMonitor (feedback, 100));

		          if (item instanceof IBaseline) {
		        	  final IBaseline baseline = (IBaseline) item;
		        	  final IComponentHandle compHandle = baseline.getComponent();
		              final JzRepoComponent comp = JzRepoComponent.create(compHandle, this);
                  result = JzRepoBaseline.create(comp, baseline);
		          }
		          else if (item instanceof IChangeSet) {
		        	  result = JzRepoChangeSet.create (this, (IChangeSet) item, feedback.nest(80));
		          }
		          else if (item instanceof IComponent) {
                result = JzRepoComponent.create((IComponent) item, this);
		          }
		          else if (item instanceof IWorkspace) {
		        	  final IWorkspace workspace = (IWorkspace) item;
		        	  // A workspace item that is a stream becomes a stream resource; any other
		        	  // workspace item becomes a workspace resource.
		        	  result = workspace.isStream() ? JzRepoStream.create(this, item)
		        			                            : JzRepoWorkspace.create(this, (IWorkspace)item);
		          }
		          else if (item instanceof IWorkItem) {
		        	  result = JzRepoWorkItem.create(this, (IWorkItem) item);
		          }
		          else {
		        	  // Fetched items of any class not handled above end the search with
		        	  // IllegalStateException naming that class.
		        	  throw new IllegalStateException ("unsupported class: " + item.getClass().getName());
		          }
		        }
            catch (TeamRepositoryException e) {
	            throw wrapException(e);
						}
		      }
	      }
      }
      return Collections.singletonList (result);
	  } // doFindClone

	  /**
	   * Requires a configured process area: getProcessArea throws IllegalStateException when no
	   * handle can be resolved from the init arguments.
	   */
	  private List<JzRepoStream> doFindStream (SrvcFeedback feedback) throws WvcmException {
  		final IProcessAreaHandle processAreaHandle = getProcessArea(feedback.nest(10));
  		
  		final List<JzRepoStream> results = findStreams (Collections.singletonList(processAreaHandle), feedback);
  		return results;
	  }

  	/**
  	 * Returns proxies for the owned streams that carry the interop-stream custom property, where
  	 * any non-null value counts. Each candidate costs one property read, and with verbose set the
  	 * number found and the total number of streams are reported as active feedback.
  	 */
  	public List <Stream> findInteropStreams (List<IProcessAreaHandle> processAreaHandles, PropertyRequest propertyRequest, boolean verbose, SrvcFeedback f)
      throws WvcmException {
  		String interopStreamPropertyName = InteropCore.PN_INTEROP_STREAM.getName();

  		List<IWorkspaceHandle> streamHandles = findAllStreamHandles(processAreaHandles, getRepo(), f);
  		List<IWorkspaceHandle> interopStreamHandles = new ArrayList<IWorkspaceHandle>();
  		for (IWorkspaceHandle streamHandle : streamHandles) {
  			Object value = JzRepoResource.getCustomProperty(this, streamHandle, interopStreamPropertyName, f);
  			if (value != null) {
  				interopStreamHandles.add(streamHandle);
  			}
  		}
  		int count = interopStreamHandles.size();
		if (verbose) {
			f.notifyActive(NLS.bind(Messages.JzProvider_FOUND_C_SYNC_STREAMS_OUT_OF_J_SCM_STREAMS, count, streamHandles.size()));
		}
		
		List<Stream> results = new ArrayList<Stream>(count);
		
		for (IWorkspaceHandle h: interopStreamHandles) {
			JzLocation streamLoc = JzRepoStream.createStreamLocation(h);
   		    final Stream result = (Stream) buildProxy (streamLoc, propertyRequest, f);
   		    results.add(result);
		}
		
		return results;
		
  	}
  	
  	/**
  	 * Builds a slash-separated path from the project area down to the given area. Names are pushed
  	 * from the area up through its team-area parents, then the project name is pushed, so popping
  	 * yields the root first. For example, team area B under team area A in project P gives P/A/B,
  	 * and the project area itself gives just P.
  	 */
  	public String getAreaPathname(IProcessAreaHandle areaHandle, SrvcFeedback feedback) throws WvcmException {
  		IProcessArea processArea = fetchCompleteProcessArea(areaHandle, feedback.nest(10));
  		IProjectArea projectArea = getProjectArea(processArea, feedback.nest(30));
  		
		if (ItemUtil.equivItemRef(areaHandle, projectArea)) {
			return projectArea.getName();
			
		}
		else {
			final ITeamAreaHierarchy hier = projectArea.getTeamAreaHierarchy();
			final Deque<String> names = new LinkedList<String>();
			
			// Walks the parents until the hierarchy reports none; each parent is fetched
			// completely so that its name can be read.
			do {
				names.push(processArea.getName());
				final ITeamAreaHandle parent = hier.getParent((ITeamAreaHandle) processArea);
				processArea = parent == null ? null : fetchCompleteProcessArea(parent, feedback);
			}
			while (processArea != null);
			
			names.push(projectArea.getName());
			
  		    final StringBuffer result = new StringBuffer(names.size());
  		    boolean first = true;
			do {
				if (first) {
					first = false;
				}
			    else {
				    result.append(FWDSLASH);
          		}
			    final String name = names.pop();
			    result.append(name);
			}
		    while (!names.isEmpty());

		    return result.toString();
		}

  	}

  	/**
  	 * Resolves each owned stream handle to a stream resource through lookup on its stream
  	 * location.
  	 */
  	private List<JzRepoStream> findStreams (List<IProcessAreaHandle> processAreaHandles, SrvcFeedback f)
                                                          throws WvcmException {
  		final List<IWorkspaceHandle> streamHandles = findAllStreamHandles (processAreaHandles, getRepo(), f);
  		final List<JzRepoStream> results = new ArrayList<JzRepoStream>(streamHandles.size());
      for (final IWorkspaceHandle streamHandle : streamHandles) {
			  final JzLocation streamLoc = JzRepoStream.createStreamLocation(streamHandle);
	 		  final JzRepoStream result = (JzRepoStream) lookup (streamLoc, f);
	 		  results.add(result);
    	}
    	return results;

  	}

  	/**
  	 * Collects the handles of streams owned by any of the given process areas, page by page. After
  	 * each page the criteria are narrowed to workspaces modified before the last handle's
  	 * modification time, and the loop ends at the first empty page. An empty owner list returns an
  	 * empty list without querying.
  	 */
  	private static List<IWorkspaceHandle> findAllStreamHandles (List<IProcessAreaHandle> processAreaHandles,
  			                                             ITeamRepository repo, SrvcFeedback f) throws WvcmException {
  		if (processAreaHandles.size() == 0) {
  			return Collections.emptyList();
  		}

        final List<IWorkspaceHandle> results = new ArrayList<IWorkspaceHandle>();

    	final IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        criteria.getFilterByOwnerOptional().addAll(processAreaHandles);
        final IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

	    int count = 0;
	    boolean moreToDo = true;
  		do {

  			try {
  				// Each page asks for up to Integer.MAX_VALUE results; the modification-time
  				// narrowing below is what moves the search on to older streams.
  				List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces (criteria, Integer.MAX_VALUE, getMonitor (f, 100));
  				count = streamHandles.size();
			    if (count == 0) {
			    	moreToDo = false;
			    	return results;
			    }

			    results.addAll(streamHandles);
			    final IWorkspaceHandle lastWsHandle = streamHandles.get(count - 1);

			    // Need the "modified" time stamp of the last one
              final IWorkspace lastWs = (IWorkspace) fetchCompleteItem(lastWsHandle, repo, getMonitor (f, 50));
              // Fetching the last item costs one extra repository call per page but gives the time
              // stamp the next page starts from.
              criteria.setModifiedBeforeOptional(lastWs.modified());
  	        }
  	        catch (TeamRepositoryException e) {
	           throw wrapException(e);
  	        }
  		} while (moreToDo);
  		return results;
	  }

  	/**
  	 * Fetches one complete item through the list form and returns its only element.
  	 */
  	static IItem fetchCompleteItem(IItemHandle h, ITeamRepository repo, IProgressMonitor m) throws WvcmException {
  		return fetchCompleteItems (Collections.singletonList(h), repo, m).get(0);
	  }

	  /**
	   * An empty handle list returns an empty list without contacting the repository; repository
	   * failures are wrapped as WvcmException.
	   */
	  private static List<IItem> fetchCompleteItems (List<IItemHandle> handles, ITeamRepository repo, IProgressMonitor monitor)
                                                   throws WvcmException {
  		if (handles.size() == 0) {
  			return Collections.emptyList();
  		}

  		try {
   	        final List<IItem> items = repo.itemManager().fetchCompleteItems(handles, 0, monitor);
   	        return items;
  		}
  		catch (TeamRepositoryException e) {
  			throw wrapException(e);
  		}

	  }

	  /**
	   * Null until initialize has bound a repository.
	   */
	  public ITeamRepository getRepo () {
  		return _jazzRepository;
  	}

	  public String lookupProcessAreaPathInitArg () {
		  return getProcessAreaPath(_initArgs);
  	}

	  /**
	   * The TEAM_AREA_PATH key wins; the processAreaPath key is read only when it is absent.
	   */
	  public static String getProcessAreaPath (Map<String, String> args) {
		  String result = args.get(IA_TEAM_AREA_PATH);
		  if (null != result) { return result; }

		  return args.get("processAreaPath");
    }

  	public static void setProcessAreaPathInitArg (Map<String, String> args, String path) {
	    args.put(IA_TEAM_AREA_PATH, path);
  	}

	@Override
	public JzLocation location(String string) throws WvcmException {
		return new JzLocation (string);
	}

	/**
	 * Strict form of lookup: a missing resource becomes a NOT_FOUND WvcmException naming the
	 * location string.
	 */
	public JzRepoResource get (Location genericLocation, SrvcFeedback feedback) throws WvcmException {
		JzRepoResource result = lookup (genericLocation, feedback);
		if (result == null) {
			throw new WvcmException(NLS.bind(Messages.JzProvider_ERROR_NOT_FOUND_WITH_LOC_STRING, genericLocation.string()), ReasonCode.NOT_FOUND);
    }
    return result;
	}

  /**
   * Parses the location and dispatches on its kind to the matching resource class. Version
   * locations go through resolveVersion, root version and root baseline kinds are built directly
   * without a repository call, and any kind not listed yields null. A NOT_FOUND exception from a
   * lookup is logged at debug level and becomes null; any other WvcmException propagates.
   */
  @Override
	public JzRepoResource lookup (Location genericLocation, SrvcFeedback feedback) throws WvcmException
	{
	  if (genericLocation == null) {
	  	return null;
    }

	  final JzLocation loc = JzLocation.create(genericLocation);
		JzRepoResource result = null;
		final JzLocation.Kind kind = loc.kind();
		try
		{
			switch (kind) {
		    	case Baseline:
		    	case Snapshot:
		    		result = JzRepoBaseline.lookup (this, loc, feedback);
		    	break;

		        case BaselineControlledFolder:
		            result = JzRepoBaselineControlledFolder.lookup_2 (this, loc, feedback);
					break;

		    	case ChangeSet:
		    		result = JzRepoChangeSet.lookup (this, loc, feedback);
		    	break;

		    	case Component:
		    		result = JzRepoComponent.lookup (this, loc, feedback);
		    	break;

		    	case Configuration:
		    		result = JzRepoConfiguration.lookup(this, loc, feedback);
		    	break;

		        case SymbolicLink:
		        case ControllableResource:
		        case NewControllableFolder:
		    	case ControllableFolder:
		    	case FileSysPath:
		    		result = JzRepoControllableResource.lookup (this, loc, feedback);
                    break;

		    	case Pathname: result = lookupByPathname(loc, feedback);
		    	break;

		    	case RootVersion: result = new JzRepoRootVersion(this, loc);
                break;

		    	case RootBaseline: result = new JzRepoRootBaseline(this, loc);
	                break;

			    case Stream:
			    	result = JzRepoStream.lookup(this, loc, feedback);
			  	break;
		    	case Version:
              result = resolveVersion (loc, feedback);
	          break;
		    	case VersionHistory:
		    		result = JzRepoVersionHistory.lookup (this, loc, null, feedback);
		    	break;

		    	case WorkItem:
		    		result = JzRepoWorkItem.lookup(this, loc);
		    	break;

		    	case Workspace:
		    		result = JzRepoWorkspace.lookup(this, loc, feedback);
		    	break;

		    	case WorkspaceConfiguration:
		    		result = JzRepoConfiguration.lookup(this, loc, feedback);
		    	break;

		     default: break;
			}
		}
		catch (WvcmException e) {
			if (ReasonCode.NOT_FOUND.equals(e.getReasonCode ())) {
				logIgnoredExceptionAsNotAlwaysVisible ("JzProvider.lookup", e);
			}
			else {
				throw e;
			}
		}
       return result;
	} // JzProvider.lookup

  /**
   * Accepts paths whose first segment is the workspace kind string, whose second is the workspace
   * id, and which have at least one more segment. The workspace is found by that id, the remaining
   * segments are appended as children of its location, and the result is looked up again. Any
   * other shape, an unknown workspace, or a NOT_FOUND along the way gives null.
   */
  private JzRepoResource lookupByPathname(JzLocation loc, SrvcFeedback feedback) throws WvcmException
  {
    JzRepoResource result = null;
    try {
      final List<String> segments = new ArrayList<String> (Arrays.asList (loc.getPath()));
			// There must be the workspace kind, the workspace id and one more segment.
			if (segments.size() > 2) {
				final String pathKind = segments.remove(0);
				if (pathKind.equalsIgnoreCase(JzLocation.kindWorkspaceString)) {
					final String wsUuid = segments.remove(0);
					final JzRepoWorkspace ws = JzRepoWorkspace.lookupByPathname (this, wsUuid);
					if (ws != null) {
						JzLocation resultLoc = ws.location();
						for (String segment: segments) {
							resultLoc = resultLoc.child(segment);
						}
						result = lookup (resultLoc, feedback);
						return result;
					}
				}
			}
    }

    // A pathname that is not found yields no result.
    //
    catch (WvcmException e) {
      if (ReasonCode.NOT_FOUND.equals(e.getReasonCode ())) {
        logIgnoredExceptionAsNotAlwaysVisible ("JzProvider.lookupByPathname", e);
        result = null;
      }
      else {
        throw e;
      }
   }
    return result;

  }

	/**
	 * Resolves a version location to a proxy through its item handle, so a location without a
	 * handle gives null. Any throwable is caught and null returned; only throwables that are
	 * Exceptions are logged.
	 */
	public JzRepoVersion resolveVersion(JzLocation loc, SrvcFeedback feedback)
	{
   	  JzRepoVersion result = null;
	  try {
		  IVersionableHandle h = (IVersionableHandle) JzRepoResource.getItemHandle(this, loc);
		  if (h != null) {
			  result = JzRepoVersion.createAppropriateProxy (this, loc, h, feedback);
		  }
	  }
	  catch (Throwable e) {
	 	// Logged even when debug logging is off.
	 	//
	 	if (e instanceof Exception) {
	 	  logIgnoredExceptionAsAlwaysVisible ("JzProvider.resolveVersion", (Exception) e);
	 	}
	  }
	  return result;
	}

  /**
   * A one-element list holding the folder at the workspace folder list location.
   */
  public ResourceList<Folder> workspaceFolderList (PropertyRequest pr) {
  	final ResourceList<Folder> resList = resourceList (new Folder[0]);
  	resList.add(folder (JzLocation.workspaceFolderList()));
    return resList;
  }

  @Override
  public JzLocation rootLocation() {
  	return JzLocation.root();
  }

	/**
	 * With a process area path in the init arguments, the path is parsed as a URI and resolved to
	 * an item handle, and a malformed path becomes FORBIDDEN. Without one, the area named Interop
	 * SCM is searched by name.
	 */
	public IProcessAreaHandle lookupProcessAreaHandle (SrvcFeedback feedback) throws WvcmException {
  	IProcessAreaHandle result = null;
    final String processAreaPath = lookupProcessAreaPathInitArg();
    
    if (processAreaPath != null) {
      try {
      	result = (IProcessAreaHandle) JzRepoResource.lookupItemHandle(this, new URI(processAreaPath));
      }
      catch (URISyntaxException e) {
      	throw new WvcmException ("lookupProcessAreaByPath: " + processAreaPath, null, ReasonCode.FORBIDDEN, e);
      }
    }
    else {
    	result = lookupProcessArea ("Interop SCM", getRepo(), feedback);
    }
    
    return result;
	}


	/**
	 * Looks up the process area with the given name.
	 */
	public static IProcessArea lookupProcessArea (String processAreaName, ITeamRepository teamRepository, SrvcFeedback feedback) throws WvcmException {
		IProcessArea result;
	    IProcessClientService processClientLibrary = (IProcessClientService) teamRepository.getClientLibrary(IProcessClientService.class);
		try {
			result = processClientLibrary.findProcessArea(new URI(convertToURI(processAreaName)), IProcessClientService.ALL_PROPERTIES, getMonitor (feedback, 100));
		}
		catch (TeamRepositoryException e) {
			throw wrapException(e);
		}
		catch (URISyntaxException e) {
 			throw wrapException (e);
		}

		return result;
	}
	
	// Process area names may contain spaces, so encode them for use in a URI.
	private static String convertToURI (String path) throws WvcmException
	{
		try {
			path = URLEncoder.encode (path, "UTF-8");
			// URLEncoder turns a space into + and a literal + into %2B, so this replacement
			// touches only former spaces; for example Interop SCM becomes Interop%20SCM.
			return path.replaceAll("\\+", "%20");
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new WvcmException ("huh?", null, ReasonCode.FORBIDDEN, e);
		}
	}
	

	/**
	 * Gets the query service through the repository's client-library context, which requires the
	 * repository object to implement IClientLibraryContext.
	 */
	public static IQueryService getQueryService (ITeamRepository teamRepository) {
    	IClientLibraryContext context = (IClientLibraryContext)teamRepository;
		IQueryService qs = (IQueryService)context.getServiceInterface(IQueryService.class);
        return qs;
    }

	
	/**
	 * Created lazily and named by the runtime class, so a subclass logs under its own name.
	 */
	private Log getLog() {
		if (_log == null) {
			_log = LogFactory.getLog(getClass().getName());
		}
		return _log;
	}
	
	/**
	 * Diagnostic messages go to the info level; logDiagInfo checks this before formatting
	 * anything.
	 */
	public boolean isDiagInfoEnabled() {
		Log log = getLog();
		return log.isInfoEnabled();
	}
	
	public boolean isDebugLogEnabled() {
		Log log = getLog();
		return log.isDebugEnabled();
	}
	
  public void logCreation (String objectKind, JzLocation requestedLocation, String resourceIdentifer, String otherInfo) {
	if (isDebugLogEnabled()) {
	  logDebug("created " + objectKind + "at requested location: " + requestedLocation.string() + " with resource Id: " + resourceIdentifer + " " + otherInfo);
	}
  }

  public void logCreation (String objectKind, JzLocation objectLocation) {
	if (isDebugLogEnabled()) {
	  logDebug("created " + objectKind + " with location: " + objectLocation.string());
	}
  }

  /**
   * Writes to standard output rather than the log, so these messages appear whatever the logger
   * settings are.
   */
  public void logInfo (String msg) {
	System.out.println(msg);
  }
	
	/**
	 * Formats with String.format only when info logging is on, so callers can pass arguments
	 * without paying for formatting otherwise.
	 */
	public void logDiagInfo (String fmt, Object... args) {
	  if (isDiagInfoEnabled()) {
		Log log = getLog();
		log.info(String.format(fmt, args));
	  }
	}
	
	public void logDebug (String msg) {
		Log log = getLog();
		log.debug(msg);
	}

	/**
	 * Debug-level record of an exception that the caller deliberately ignores; only the message is
	 * logged, not the stack trace.
	 */
	public void logIgnoredExceptionAsNotAlwaysVisible (String methodName, Exception e) {
		logDebug ("Ignored Exception: method: " + methodName + " is ignoring exception: " + e.getMessage());
	}

	public void logIgnoredExceptionAsNotAlwaysVisible (String methodName, Exception e, String extraDescription) {
		logDebug ("Ignored Exception: method: " + methodName + " is ignoring exception: " + e.getMessage() +
				  "with extra description: " + extraDescription);
	}

	/**
	 * Info-level record printed on standard output through logInfo, with a localized message
	 * naming the method.
	 */
	public void logIgnoredExceptionAsAlwaysVisible (String methodName, Exception e) {
		logInfo (NLS.bind(Messages.JzProvider_IGNORED_EXCEPTION, methodName, e.getMessage()));
	}

	public void logIgnoredExceptionAsAlwaysVisible (String methodName, Exception e, String extraDescription) {
		logInfo (NLS.bind(Messages.JzProvider_IGNORED_EXCEPTION_WITH_EXTRA_DESCRIPTION, methodName, e.getMessage(), extraDescription));
	}

	/**
	 * Resolves the configured process area first, then its project area.
	 */
	public IProjectArea getProjectArea(SrvcFeedback feedback) throws WvcmException {
  	IProcessArea processArea = getProcessArea (feedback);
  	return getProjectArea (processArea, feedback);
	}
	
	/**
	 * A process area that is itself its project area is returned as it is; for a team area the
	 * project area is fetched from the repository.
	 */
	protected IProjectArea getProjectArea (IProcessArea processArea,
                                         SrvcFeedback feedback) throws WvcmException {
  	
		final IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
    final IProjectArea result;
		if (ItemUtil.equivItemRef(processArea, projectAreaHandle)) {
			result = (IProjectArea) processArea;
		}
    else {
			result = (IProjectArea) fetchCompleteProcessArea(projectAreaHandle, feedback);
    }
    return result;
	}

	/**
	 * Throws IllegalStateException when no process area handle can be resolved from the init
	 * arguments.
	 */
	public IProcessArea getProcessArea(SrvcFeedback feedback) throws WvcmException {
	  final IProcessAreaHandle h = lookupProcessAreaHandle(feedback);
	  if (h == null) {
		throw new IllegalStateException ("Could not get team area handle from JzProvider initArgs");
	  }
  	return fetchCompleteProcessArea(h, feedback);
	}

	/**
	 * Fetches the complete process area for the given handle.
	 */
	public IProcessArea fetchCompleteProcessArea (IProcessAreaHandle processAreaHandle, SrvcFeedback feedback)
                                                                  throws WvcmException {
		ITeamRepository repo = getRepo();
		IProcessArea result;
		try {
			result = (IProcessArea) repo.itemManager().fetchCompleteItem(
					processAreaHandle,
                    1,
					getMonitor (feedback, 100));
		} catch (TeamRepositoryException e) {
			throw wrapException(e);
		}

		return result;
	}

		/**
		 * Returns the previous value of the key, or null when there was none.
		 */
		public String setDefaultComponentRI (String value) {
			return (String) _initArgs.put (IA_DEFAULT_COMPONENT_RI, value);
		}

		public String getDefaultComponentRI() {
			return (String) _initArgs.get(IA_DEFAULT_COMPONENT_RI);
		}

  public static void setTemplateId 
    (Map<String, String> args, String templateId)
	{
    args.put (IA_TEMPLATE_ID_NAME, templateId);
  }

  /**
   * @param args The arguments with which this provider was instantiated.
   */
  public static String getTemplateId (Map<String, String> args) {
    return args.get (IA_TEMPLATE_ID_NAME);
  }

  /**
   * @return The WorkItem template id (if any) with which any newly created WorkItems must be created when
   *         creating new WorkItems.
   */
  public String getTemplateId() {
    return getTemplateId(_initArgs);
  }

		/**
		 * True for an empty template id and for the old sentinel text; it expects a non-null
		 * template id.
		 */
		public boolean templateIdHasInitialValue() {
			return     (   getTemplateId().equals(OLD_DEFAULT_TEMPLATE_ID) 
				            || (getTemplateId().length() == 0));
		}

  public static String getSyncViaBuild (Map<String, String> args) {
    return args.get (IA_SYNC_VIA_BUILD);
  }

  public String getSyncViaBuild () {
    return getSyncViaBuild(_initArgs);
  }

  public static void setSyncViaBuild (Map<String, String> args, String value) {
      args.put (IA_SYNC_VIA_BUILD, value);
    }

	public static String getRepositoryURI (Map<String, String> args) {
    // Falls back to the "RepositoryURI" argument name.
	  String result = args.get(IA_REPOSITORY_URI);
	  if (null != result) { return result; }
	  return args.get("RepositoryURI");
	}

	public String getRepositoryURI () {
    return getRepositoryURI(_initArgs);
	}


	public static String getSyncUserId (Map<String, String> args) {
    return args.get (IA_SYNC_USER_ID);
	}

	public String getSyncUserId () {
    return getSyncUserId(_initArgs);
	}

	public static void setSyncUserId (Map<String, String> args, String value) {
      args.put (IA_SYNC_USER_ID, value);
	}

	private void setSyncUserIdToDefault (Map<String, String> args) {
    // A system property of the same name overrides the default sync user id.
  	final String systemSyncUserIdString = System.getProperty(IA_SYNC_USER_ID);
  	final String idString = systemSyncUserIdString != null ? systemSyncUserIdString
	                                                       : DEFAULT_SYNC_USER_ID;
		setSyncUserId(args, idString);
	}

	public String lookupBuildDefinitionLocationString() {
      return (String) _initArgs.get(IA_BUILD_DEF_LOC_STR);
	}

	public void setBuildDefinitionLocationString (String locString) {
	  _initArgs.put(IA_BUILD_DEF_LOC_STR, locString);
	}

	public String lookupBuildResultLocationString() {
	  return (String) _initArgs.get(IA_BUILD_RESULT_LOC_STR);
	}

	public static void setBuildResultLocationString (Map<String, String> args, String locString) {
	  args.put(IA_BUILD_RESULT_LOC_STR, locString);
	}

	public static String lookupBuildEngineName (Map<String, String> args) {
      return args.get(IA_BUILD_ENGINE_NAME);
	}

	public String lookupBuildEngineBasename () {
	  return lookupBuildEngineName(_initArgs);
  	}

  	/**
  	 * A null name removes the key instead of storing null.
  	 */
  	public static void setBuildEngineName (Map<String, String> args, String name) {
	  if (name == null) {
		args.remove(IA_BUILD_ENGINE_NAME);
	  } else {
		args.put(IA_BUILD_ENGINE_NAME, name);
	  }
	}

	public void setBuildEngineName (String name) {
      setBuildEngineName (_initArgs, name);
 	}

  	public static void setInstallLocation (Map<String, String> args, String path) {
	  args.put(IA_INSTALL_PATH, path);
  	}

  public static String getInstallLocation (Map<String, String> args) {
    return args.get(IA_INSTALL_PATH);
  }
  
	/**
	 * Throws IllegalStateException when the install location key is absent; an empty string is
	 * accepted.
	 */
	public String getInstallLocation() {
	  final String installLocationValue = getInstallLocation(_initArgs);
	  if (installLocationValue == null) {
		  throw new IllegalStateException (
		      NLS.bind(Messages.JzProvider_ERROR_INSTALL_PATH_PROP_MUST_BE_NON_NULL_WITH_PROPNAME, IA_INSTALL_PATH)
		  );
	  }
	  return installLocationValue;
	}

  	public static void setBuildEngineSleepTime (Map<String, String> args, String sleepTimeString) {
      args.put (IA_SLEEP_TIME, sleepTimeString);
	}

	public String getBuildEngineSleepTime () {
      return getBuildEngineSleepTime(_initArgs);
	}

	public static String getBuildEngineSleepTime (Map<String, String> args) {
      return args.get (IA_SLEEP_TIME);
	}

	public static void setSyncHost (Map<String, String> args, String hostname) {
      args.put(IA_SYNC_HOST, hostname);
	}

	public void setSyncHost (String hostname) {
      setSyncHost(_initArgs, hostname);
	}

	public static String getSyncHost (Map<String, String> args) {
    return args.get (IA_SYNC_HOST);
	}

	public String getSyncHost() {
    return getSyncHost(_initArgs);
	}
	
	public static void setSyncHostIsWindows (Map<String, String> args, String syncHostIsWindows) {
		args.put (IA_SYNC_HOST_IS_WINDOWS, syncHostIsWindows);
	}

	public void setSyncHostIsWindows (String syncHostIsWindows) {
	  setSyncHostIsWindows(_initArgs, syncHostIsWindows);
	}

	public static String getSyncHostIsWindows (Map<String, String> args) {
		return args.get (IA_SYNC_HOST_IS_WINDOWS);
	}

	public String getSyncHostIsWindows() {
		return getSyncHostIsWindows(_initArgs);
	}

	public static String getSymlinksSupported (Map<String, String> args) {
	  return args.get (IA_SYMLINKS_SUPPORTED);
	}

  /**
   * Reports FALSE when the key is absent, which is how initialize leaves it when the server has no
   * symlink support.
   */
  public String getSymlinksSupported() {
    final String areSymlinksSupported = getSymlinksSupported(_initArgs);
    if (areSymlinksSupported != null) {
      return areSymlinksSupported;
    }
    return FALSE;
  }

  public static void setSymlinksSupported (Map<String, String> args, String symlinksSupported) {
    args.put (IA_SYMLINKS_SUPPORTED, symlinksSupported);
  }

  public void setSymlinksSupported (String symlinksSupported) {
      setSymlinksSupported(_initArgs, symlinksSupported);
  }

	public String getScriptLocationPrefix() {
		return getScriptLocationPrefix (_initArgs);
	}

	public static void setScriptLocationPrefix (Map<String, String> args, String value) {
		args.put(IA_SCRIPT_LOCATION_PREFIX, value);
	}

	public static String getScriptLocationPrefix (Map<String, String> args) {
	  return args.get(IA_SCRIPT_LOCATION_PREFIX);
	}

  public static void setPreSyncOperationPath(Map<String, String> args, String value) {
    args.put(IA_PRE_SYNC_OPERATION_PATH, value);
  }
  
  public void setPreSyncOperationPath(String value) {
    setPreSyncOperationPath(_initArgs, value);
  }
  
  public static String lookupPreSyncOperationPath(Map<String, String> args) {
    return args.get(IA_PRE_SYNC_OPERATION_PATH);
  }
  
  public String lookupPreSyncOperationPath() {
    return lookupPreSyncOperationPath(_initArgs);
  }
  
  public static void setPostSyncOperationPath(Map<String, String> args, String value) {
    args.put(IA_POST_SYNC_OPERATION_PATH, value);
  }
  
  public void setPostSyncOperationPath(String value) {
    setPostSyncOperationPath(_initArgs, value);
  }
  
  public static String lookupPostSyncOperationPath(Map<String, String> args) {
    return args.get(IA_POST_SYNC_OPERATION_PATH);
  }
  
  public String lookupPostSyncOperationPath() {
    return lookupPostSyncOperationPath(_initArgs);
  }
  
  /**
   * Walks every external proxy returned by findProxiesBySyncRule with a null argument, passing to
   * the visitor only those with a non-null URI and a target item whose type is in
   * CcConnectorUtils.CLONED_ITEM_TYPES. Each proxy costs two repository calls, and a visitor
   * returning false stops the walk.
   */
  public void forEachExternalProxyWithTargetItemAndUri (IVisitCloneExternalProxy visitor)
      throws WvcmException {
    IInteropManager interopManager
        = (IInteropManager) getRepo().getClientLibrary(IInteropManager.class);
    IProgressMonitor monitor = new NullProgressMonitor();
    try {
      IExternalProxyHandle[] externalProxyHandles = interopManager.findProxiesBySyncRule(null, monitor);
      for (IExternalProxyHandle externalProxyHandle : externalProxyHandles) {
        URI otherUri = interopManager.getUri(externalProxyHandle, monitor);
        IItemHandle thisItem = interopManager.getTargetItem (externalProxyHandle, monitor);
        if (otherUri != null && thisItem != null &&
            CcConnectorUtils.CLONED_ITEM_TYPES.contains(thisItem.getItemType())) {
          boolean continueOn = visitor.visit(externalProxyHandle, thisItem, otherUri);
          if (!continueOn) {
          	break;
          }
        }
    	}
    }
    catch (TeamRepositoryException e) {
      throw wrapException(e);
    }
  }

  /**
   * Reads the line-separator property and converts it through LineSeparator.valueOf; a null
   * resource or a missing or non-string value gives null.
   */
  public static LineSeparator lookupLineSeparator(Resource resource) {
    if (resource == null) {
      return null;
    }
    Object valLS = resource.lookupProperty(InteropUtilities.PN_LINE_SEPARATOR);
    if (valLS instanceof String) {
      return LineSeparator.valueOf((String) valLS);
    }
    return null;
  }

  /**
   * The platform delimiter is resolved through FileLineDelimiter.getPlatformDelimiter and mapped
   * again; any value not listed, such as LINE_DELIMITER_NONE, throws RuntimeException.
   */
  public static String getLineDelimiterText(FileLineDelimiter delim) {
    switch (delim) {
    case LINE_DELIMITER_LF: return "\n";
    case LINE_DELIMITER_CR: return "\r";
    case LINE_DELIMITER_CRLF: return "\r\n";
    case LINE_DELIMITER_PLATFORM: return getLineDelimiterText( FileLineDelimiter.getPlatformDelimiter());
    default: throw new RuntimeException ("Unexpected LineSeparator value");
    }
  }

	/**
	 * Converts an InteropUtilities line separator to the corresponding
	 * Jazz SCM file line delimiter.
	 */
	 public static FileLineDelimiter getLineDelimiter(LineSeparator lineSeparator){
		// UNSPECIFIED maps to LINE_DELIMITER_NONE; a value outside the five handled ones throws
		// IllegalArgumentException.
		if (lineSeparator.equals(LineSeparator.UNSPECIFIED)) {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}
		if (lineSeparator.equals(LineSeparator.LF)) {
			return FileLineDelimiter.LINE_DELIMITER_LF;
		}
		if (lineSeparator.equals(LineSeparator.CR)) {
			return FileLineDelimiter.LINE_DELIMITER_CR;
		}
		if (lineSeparator.equals(LineSeparator.CRLF)) {
			return FileLineDelimiter.LINE_DELIMITER_CRLF;
		}
		if (lineSeparator.equals(LineSeparator.PLATFORM)) {
			return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
		}
		throw new IllegalArgumentException ("Unknown line separator value");
	}


	public static String getBuildKindValue(Map<String, String> args) {
		final String value = args.get (IA_BUILD_KIND);
		return value;
	}

	/**
	 * Parses the stored name with BuildKind.valueOf, so the value must be exactly ANT or CLI; any
	 * other text throws IllegalArgumentException, and an absent key gives null.
	 */
	public static BuildKind getBuildKind(Map<String, String> args) {
		final String value = getBuildKindValue(args);
		final BuildKind result = (value == null) ? null
	                                             : BuildKind.valueOf(value);
	return result;
	}
	
	public BuildKind getBuildKind(BuildKind defaultBuildKind) {
	  return getBuildKind(_initArgs);
	}
	
	public static void setBuildKind (Map<String, String> args, BuildKind value) {
		args.put (IA_BUILD_KIND, value.name());
	}

	public static String getBuildCliPath (Map<String, String> args) {
	  return args.get(IA_BUILD_CLI_PATH);
	}
	
	public static void setBuildCliPath (Map<String, String> args, String value) {
	  args.put (IA_BUILD_CLI_PATH, value);
	}

	public String getBuildCliPath() {
	  return getBuildCliPath(_initArgs);
	}

	/**
	 * True only for the text true in any letter case; an absent key or other text gives false.
	 */
	public boolean allowModModMerge(Map<String, String> args) {
	  final String value = args.get(IA_ALLOW_MOD_MOD_MERGE);
	  return Boolean.TRUE.toString().equalsIgnoreCase(value);
	}

	public boolean allowModModMerge() {
	  return allowModModMerge(_initArgs);
	}
	
	public static void setAllowModModMerge(Map<String, String> args, boolean boolValue) {
	  args.put(IA_ALLOW_MOD_MOD_MERGE, boolValue ? TRUE : FALSE );
	}

	private void setMaxContentCommitDeferralMillis (Map<String, String> args, String value) {
		args.put (IA_MAX_CONTENT_COMMIT_DEFERRAL_MILLIS, value);
	}

	private String getMaxContentCommitDeferralMillis (Map<String, String> args) {
		return args.get(IA_MAX_CONTENT_COMMIT_DEFERRAL_MILLIS);
	}

	private void setMaxNumAutoCommitEntries (Map<String, String> args, String value) {
		args.put(IA_MAX_NUM_AUTO_COMMIT_ENTRIES, value);
	}

	private String getMaxNumAutoCommitEntries (Map<String, String> args) {
		return args.get(IA_MAX_NUM_AUTO_COMMIT_ENTRIES);
	}

	/**
	 * Deferral is off only when the age limit is 0 and the count limit is 0 or below; any other
	 * combination reports deferral as on.
	 */
	public boolean areContentCommitsDeferred () {
	  if (getMaxCommitLag() == 0 && getMaxCommitNum() <= 0) {
		  return false;
	  }
	  else {
	    return true;
   	  }
    }

	/**
	 * Parses the stored age limit in milliseconds. A value that is not a number, including an
	 * absent key, is read in the boolean form: true gives DEFAULT_MAX_COMMIT_LAG, 300000, and
	 * anything else gives 0.
	 */
	private Long getMaxCommitLag () {
	  Long result = new Long (0);
	  final String value = getMaxContentCommitDeferralMillis(_initArgs);
	  try { result = Long.valueOf(value); }
	  catch (NumberFormatException e) {
       // The old value indicated whether commits would be deferred.
	    final boolean oldValueCommitsAreDeferred = (value != null) && Boolean.valueOf(value);
	  	  result = oldValueCommitsAreDeferred ? DEFAULT_MAX_COMMIT_LAG : 0;
	  }
	  return result;
    }

	/**
	 * Parses the count limit; an absent or non-numeric value is logged at debug level and gives 0,
	 * which deferOrCommitContentOp treats as no count limit.
	 */
	private int getMaxCommitNum () {
	  int result = 0;
	  final String value = getMaxNumAutoCommitEntries(_initArgs);
	  try { result = Integer.valueOf(value); }
	  catch (NumberFormatException e) {
		logIgnoredExceptionAsNotAlwaysVisible("getMaxCommitNum", e);
      }
	  return result;
    }

	public static void setMaxQuerySize (Map<String, String> args, int value) {
		args.put (IA_MAX_QUERY_SIZE, String.valueOf(value));
	}

	public void setMaxQuerySize (int value) {
		setMaxQuerySize(_initArgs, value);
	}
	
	public static String getMaxQuerySize (Map<String, String> args) {
	  return args.get(IA_MAX_QUERY_SIZE);
	}
	
	/**
	 * Defaults to 512 only when the stored value is absent or not a number; a parsed 0 or negative
	 * value is returned as it is.
	 */
	public int getMaxQuerySize() {
	  int result = 512;
	  final String value = getMaxQuerySize(_initArgs);
	  try { result = Integer.valueOf(value); }
	  catch (NumberFormatException e) {
		logIgnoredExceptionAsNotAlwaysVisible("getMaxQuerySize", e);
	  }
	  return result;
	}

	public String lookupStreamScriptDir() {
		return (String) _initArgs.get(IA_STREAM_SCRIPT_DIR_PATH);
	}

	public void setStreamScriptDir (String streamScriptDir) {
		setStreamScriptDir(_initArgs, streamScriptDir);
	}

	public static void setStreamScriptDir (Map<String, String> args, String streamScriptDir) {
		args.put(IA_STREAM_SCRIPT_DIR_PATH, streamScriptDir);
	}

  /**
   * The init argument is used when it parses to at least 1; otherwise
   * DEFAULT_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT, 100, is returned.
   */
  public int getMaxVersionCountBeforeReplacingComponent () {
    return getPositiveNumberFromInitArgElseDefaulValue(
      IA_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT,
      "getMaxVersionCountBeforeReplacingComponent",
      DEFAULT_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT
    );
  }

  public void setMaxVersionCountBeforeReplacingComponent (int value) {
    setMaxVersionCountBeforeReplacingComponent(_initArgs, value);
  }

  public static void setMaxVersionCountBeforeReplacingComponent(Map<String, String> args, int value) {
    args.put(IA_MAX_VERSIONS_BEFORE_REPLACING_COMPONENT, Integer.toString(value));
  }

  /**
   * The init argument is used when it parses to at least 1; otherwise
   * DEFAULT_MAX_DEFERRED_CHANGESETS, 2048, is returned.
   */
  public int getMaxDeferredChangesets () {
    return getPositiveNumberFromInitArgElseDefaulValue(
       IA_MAX_DEFERRED_CHANGESETS,
       "getMaxDeferredChangesets",
       DEFAULT_MAX_DEFERRED_CHANGESETS
    );
  }

  public void setMaxDeferredChangesets (int value) {
    setMaxDeferredChangesets(_initArgs, value);
  }

  public static void setMaxDeferredChangesets (Map<String, String> args, int value) {
    args.put(IA_MAX_DEFERRED_CHANGESETS, Integer.toString(value));
  }


  public boolean keepVersionImporterWorkspace() {
	return  keepVersionImporterWorkspace (_initArgs);
  }

/**
 * True only when the trimmed value is true in any letter case; an absent key gives false.
 */
public static boolean keepVersionImporterWorkspace(Map<String, String> args) {
	return getBooleanValue (args, IA_KEEP_VERSION_IMPORTER_WORKSPACE);
}

public void setKeepVersionImporterWorkspace (boolean keepWorkspace) {
	setKeepVersionImporterWorkspace (_initArgs, keepWorkspace);
}

public static void setKeepVersionImporterWorkspace (Map<String, String> args, boolean keepWorkspace) {
	args.put (IA_KEEP_VERSION_IMPORTER_WORKSPACE, Boolean.toString(keepWorkspace));
}

public boolean checkMissingVersions() {
	return checkMissingVersions (_initArgs);
}

  public static boolean checkMissingVersions (Map<String, String> args) {
  	return getBooleanValue (args, IA_CHECK_MISSING_VERSIONS);
  }

public void setCheckMissingVersion (boolean checkMissingVersions) {
	setCheckMissingVersions (_initArgs, checkMissingVersions);
}

public static void setCheckMissingVersions (Map<String, String> args, boolean checkMissingVersions) {
	args.put (IA_CHECK_MISSING_VERSIONS, Boolean.toString(checkMissingVersions));
}


	/**
	 * Queues the op, then decides whether to flush the queues of every configuration. A timed
	 * flush happens when the age limit is positive and the oldest queued op is at least that many
	 * milliseconds old; otherwise a count flush happens when the count limit is positive and this
	 * configuration's queue has reached it. For example, with a 300000 ms limit an op added 301
	 * seconds after the first triggers a flush, and with a count limit of 50 the fiftieth op for
	 * one configuration does.
	 */
	public void deferOrCommitContentOp (JzRepoConfiguration wvcmConfiguration,
                                      IConfigurationOp configOp,
                                      JzLocation location, SrvcFeedback feedback) throws WvcmException {
      boolean commitNow = false;
      final Long timeOfFirstDeferredOp = deferrals.add(wvcmConfiguration, configOp, location);
      final int numDeferred = deferrals.count(wvcmConfiguration);
      final Long maxCommitLag = getMaxCommitLag();
      if (maxCommitLag > 0) {
        final Long now = System.nanoTime();
        // Dividing the nanoTime difference by 1000000 gives milliseconds, the unit of the age
        // limit.
        final Long ageOfFirstDeferredOp = (now - timeOfFirstDeferredOp)/1000000;
        commitNow = (ageOfFirstDeferredOp >= maxCommitLag);
      }
      if (!commitNow) {
        final int maxCommitNum = getMaxCommitNum();
        commitNow = (maxCommitNum > 0) && (numDeferred >= maxCommitNum);
      }
      if (commitNow) {
        // Flushes all configurations as auto-commits, not only the one that reached a limit, and
        // restarts the deferral timer.
        deferrals.applyDeferredContentCommits (true, feedback);
      }
    }

	/**
	 * Joins the parts with the separator between them and none before the first or after the last;
	 * a null array gives an empty string, and a null element is appended as the text null. For
	 * example, a slash with a, b and c gives a/b/c.
	 */
	public static String myToString (String separator, String... parts) {
      if (parts == null) { return new String(); }
	    final StringBuffer result = new StringBuffer();
	    boolean needSep = false;
	    for (String onePart: parts) {
	    	if (needSep) {
	    		result.append(separator);
	    	}
	    	else {
	    		needSep = true;
	    	}
	    	result.append(onePart);
	    }
  		return result.toString();
  	}

	  /**
	   * Fetches the contributor with the given user id from the bound repository, wrapping
	   * repository failures as WvcmException.
	   */
	  public IContributor getContributor(String userId, SrvcFeedback feedback) throws WvcmException {
  		try {
 			ITeamRepository repo = getRepo();
 			final IContributorManager contributorManager = repo.contributorManager();
  			IContributor result = contributorManager.fetchContributorByUserId(userId, getMonitor (feedback, 100));
 			return result;
 		} catch (TeamRepositoryException e) {
			throw wrapException(e);
 		}
  	}
	  
	  /**
	   * Answers the whole batch in one call where possible: version-history queries go to one
	   * clone lookup over their clone values, read as strings, controllable-resource queries go to
	   * one computation over all of them, and a batch left UNOPTIMIZED goes to the superclass.
	   */
	  @Override
	public List<Object> doFind(ResourceList<?> queries, SrvcFeedback feedback)
				  throws WvcmException {
	   BatchedQueryKind queryKind = BatchedQueryKind.UNOPTIMIZED;
	   final List<String> cloneValues 
		= new ArrayList<String>(queries.size());
	   final List<ControllableResource> findCrQueries 
		= new ArrayList<ControllableResource>(queries.size());
	  
	  /*
	   * Decide whether the queries can be handled as one batch.
	   * VersionHistory and ControllableResource queries are batched;
	   * mixing the two, or an unoptimized query after a batched one,
	   * throws an IllegalStateException.
	   */
	  for (Resource query: queries) {
		if (query instanceof VersionHistory) {
          if (BatchedQueryKind.UNOPTIMIZED.equals(queryKind) ||
            BatchedQueryKind.FIND_VH_CLONES.equals(queryKind)) {
            queryKind = BatchedQueryKind.FIND_VH_CLONES;
            cloneValues.add(
                         (String)query.getProperty(InteropCore.PN_CLONE));
          }
          else {
            throw new IllegalStateException(
            	    "found VersionHistory query after finding query kind : " 
              + queryKind.name());
          }
		}
		else if (query instanceof ControllableResource) {
			if (BatchedQueryKind.UNOPTIMIZED.equals(queryKind) ||
				BatchedQueryKind.FIND_CR_IN_WORKSPACE.equals(queryKind)) {
				queryKind = BatchedQueryKind.FIND_CR_IN_WORKSPACE;
				findCrQueries.add((ControllableResource) query);
			} else {
				throw new IllegalStateException(
					"found ControllableResource query after finding query kind : " 
					+ queryKind.name());
			}
		}
		else {
	      if (BatchedQueryKind.UNOPTIMIZED.equals(queryKind)) {
	        queryKind = BatchedQueryKind.UNOPTIMIZED;
	      }
	      else {
	        throw new IllegalStateException(   
	        	    "found unoptimized query after finding query kind : " 
	              + queryKind.name());
	      }
		}
	  }
	
	  List<Object> results = new ArrayList<Object>(queries.size());
	  switch (queryKind) {
	  	case FIND_VH_CLONES:
			final List<JzRepoVersionHistory> vhClones
						= JzRepoVersionHistory.getClonesOfTargets (this, cloneValues, feedback);
			results.addAll(vhClones);
		  break;
		case FIND_CR_IN_WORKSPACE:
			final List<JzRepoControllableResource> crs
		    = JzRepoVersionHistory.computeControllableResources (this, findCrQueries, feedback);
			results.addAll(crs);
			break;
	  	default:
	  	  results = super.doFind(queries, feedback);
	  }
	  return results;
	}

	/**
	 * Only an FB feedback supplies a monitor for the given percentage; any other feedback,
	 * including null, gets a NullProgressMonitor, so callers may pass null.
	 */
	public static IProgressMonitor getMonitor (Feedback feedback, int percentDone) {
		if (   feedback != null
			&& feedback instanceof FB)
		{
		  return ((FB)feedback).getMonitor(percentDone);
		}
		return new NullProgressMonitor();
	}

    /**
     * Unwraps the service feedback and applies the same rule; a null service feedback also gets a
     * NullProgressMonitor.
     */
    public static IProgressMonitor getMonitor (SrvcFeedback srvcFeedback, int percentDone) {
        if (srvcFeedback != null)
        {
          return getMonitor(srvcFeedback.get_feedback(), percentDone);
        }
        return new NullProgressMonitor();
    }

    /**
     * Every check lowercases the last location segment before testing its extension, so letter
     * case does not matter; for example APP.SLN counts as a solution file, and a null location
     * matches nothing.
     */
    public static boolean isVSFile (Location loc) {
      return isVSSolutionFile(loc) || isVSProjectFile(loc);
    }

    public static boolean isVSSolutionFile (Location loc) {
      if (loc != null && loc.lastSegment().toLowerCase().endsWith(".sln")) {
    	  return true;
      }
      return false;
    }

    public static boolean isVSProjectFile (Location loc) {
      return  isVSProjectMSBuildFile(loc)
          || isVSProjectVCFile(loc)
          || isVSProjectDBFile(loc)
          || isVSProjectVDFile(loc);
    }

    /**
     * Recognizes the project extensions .csproj, .vbproj, .vjsproj, .vcxproj, .fsproj and .dbproj,
     * which the converters treat in the XML element form with UTF-8 text.
     */
    public static boolean isVSProjectMSBuildFile (Location loc) {
      if (loc == null) { return false; }
      final String fileName = loc.lastSegment().toLowerCase();
      if (   !fileName.endsWith(".csproj")
    	  && !fileName.endsWith(".vbproj")
          && !fileName.endsWith(".vjsproj")
          && !fileName.endsWith(".vcxproj")
          && !fileName.endsWith(".fsproj")
          && !fileName.endsWith(".dbproj"))
      {
          return false;
      }
      return true;
    }

    public static boolean isVSProjectVCFile (Location loc) {
      if (loc != null && loc.lastSegment().toLowerCase().endsWith(".vcproj")) {
    	  return true;
      }
      return false;
    }

    public static boolean isVSProjectDBFile (Location loc) {
      if (loc != null && loc.lastSegment().toLowerCase().endsWith(".dbp")) {
    	  return true;
      }
      return false;
    }

    public static boolean isVSProjectVDFile (Location loc) {
      if (loc != null && loc.lastSegment().toLowerCase().endsWith(".vdproj")){
          return true;
      }
      return false;
    }

    /**
     * Picks the conversion by file type: solution files line by line, the extensions matched by
     * isVSProjectMSBuildFile through XML tags in UTF-8, and the .vcproj, .dbp and .vdproj forms
     * through their own patterns. The .vcproj and .dbp forms need the source encoding and throw
     * READ_FAILED without it, and an extension matching none of these throws RuntimeException. The
     * last argument turns entity-escaped angle brackets into literal ones for the .dbp and .vdproj
     * forms.
     */
    public static InputStream convertSCPInVsFileToJazz (Location loc,
                                                        InputStream input,
                                                        String encoding,
                                                        FileLineDelimiter lineTerminator) throws WvcmException {

      if (isVSSolutionFile(loc)) {
    	return convertSCPInVsSolutionFileToJazz(input, lineTerminator);
      }
      else if (isVSProjectMSBuildFile(loc)) {
        return convertSCPInVsProjectFileToJazz(input, UTF8_ENCODING_NAME, PROJ_XML_PATTERN, PROJ_TAG_FMT, false);
      }
      else if (isVSProjectVCFile(loc)) {
        if (encoding == null) {
          throw new WvcmException(
            NLS.bind(Messages.JzProvider_ERROR_VS_MISSING_ENCODING_IN_SRC , loc.string()),
            ReasonCode.READ_FAILED
          );
        }
        return convertSCPInVsProjectFileToJazz(input, encoding, PROJ_VC_PATTERN, PROJ_VC_FMT, false);
      }
      else if (isVSProjectDBFile(loc)) {
        if (encoding == null) {
    	  throw new WvcmException(
            NLS.bind(Messages.JzProvider_ERROR_VS_MISSING_ENCODING_IN_SRC, loc.string()),
            ReasonCode.READ_FAILED
          );
        }
        return convertSCPInVsProjectFileToJazz(input, encoding, PROJ_DB_PATTERN, PROJ_DB_FMT, true);
      }
	  else if (isVSProjectVDFile(loc)) {
            return convertSCPInVsProjectFileToJazz(input, UTF8_ENCODING_NAME, PROJ_VD_PATTERN, PROJ_VD_FMT, true);
      } else {
    	  throw new RuntimeException ("Unexpected file extension for Visual Studio Project file");
      }
     }

    /**
     * Reverse conversion written to output, with the same encoding requirements; an extension
     * matching none of the checks writes nothing.
     */
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    public static void convertSCPInVsFileFromJazz (Location loc,
                                                   ByteArrayOutputStream src,
                                                   OutputStream output,
                                                   String encoding,
                                                   FileLineDelimiter lineTerminator) throws WvcmException {
        if (isVSSolutionFile(loc)) {
        	convertSCPInVsSolutionFileFromJazz(src, output, lineTerminator);
        }
        else if (isVSProjectMSBuildFile(loc)) {
            convertSCPInVsProjectFileFromJazz(src, output, UTF8_ENCODING_NAME, PROJ_XML_PATTERN, PROJ_TAG_FMT);
        }
        else if (isVSProjectVCFile(loc)) {
	        if (encoding == null) {
	        	throw new WvcmException (NLS.bind(Messages.JzProvider_ERROR_VS_MISSING_ENCODING, loc.string()), ReasonCode.READ_FAILED);
	        }
          convertSCPInVsProjectFileFromJazz(src, output, encoding, PROJ_VC_PATTERN, PROJ_VC_FMT);
        }
        else if (isVSProjectDBFile(loc)) {
	            if (encoding == null) {
		      final String msg = NLS.bind(Messages.JzProvider_ERROR_VS_MISSING_ENCODING_IN_SRC, loc.string());
		      throw new WvcmException (msg, ReasonCode.READ_FAILED);
            }
            convertSCPInVsProjectFileFromJazz(src, output, encoding, PROJ_DB_PATTERN, PROJ_DB_FMT);
        }
		else if (isVSProjectVDFile(loc)) {
            convertSCPInVsProjectFileFromJazz(src, output, UTF8_ENCODING_NAME, PROJ_VD_PATTERN, PROJ_VD_FMT);
        }
    }

	/**
	 * Markers recognized in solution files: project lines, the Global block, and the GlobalSection
	 * entries inside it.
	 */
	static final String SLN_START_PROJECT = "Project(";
	static final String SLN_GLOBAL = "Global";
	static final String SLN_END_GLOBAL = "EndGlobal";
	static final String SLN_GLOBAL_SECTION_START = "GlobalSection";
	static final String SLN_GLOBAL_SECTION_END = "EndGlobalSection";
	static final String SLN_TAB = String.valueOf('\t');

	static final String SLN_GLOBAL_SECTION_START_FMT = "\t{0}({1}) = preSolution";
	static final String SLN_JAZZ_SCM_PROPERTIES = "JazzSourceControlProviderSolutionProperties";
	static final String SLN_CLEARCASE = "RationalClearCase";

	/**
	 * Header line of the inserted section: a tab, GlobalSection, the SLN_JAZZ_SCM_PROPERTIES name
	 * in parentheses, then = preSolution.
	 */
	static final String SLN_JZ_GLOBAL_SECTION_START =
        MessageFormat.format(SLN_GLOBAL_SECTION_START_FMT, new Object[] {SLN_GLOBAL_SECTION_START, SLN_JAZZ_SCM_PROPERTIES});
	/**
	 * Body lines of the inserted section; the bindings line carries fixed angle-bracketed text
	 * rather than a computed location.
	 */
	static final String SLN_JZ_SOLUTION_PROP_1 = "\t\tSolutionIsControlled = True";
	static final String SLN_JZ_SOLUTION_PROP_2 = "\t\tSolutionBindings = <Solution Location In Database>";
	static final String SLN_CC_SOLUTION_PROP_1 = "\t\tSourceControlProvider = " + SLN_CLEARCASE;
	static final String UTF8_ENCODING_NAME = "UTF-8";

	/**
	 * Reads the solution as lines and rebuilds it with the chosen delimiter after every line, the
	 * last one included. The four-line section is inserted after each line containing Project( and
	 * after the line that equals Global once trimmed. Reaching the provider section that names
	 * SLN_CLEARCASE ends the insertion loop, so lines after that section get no insertions.
	 */
	private static InputStream convertSCPInVsSolutionFileToJazz (InputStream input, FileLineDelimiter lineTerminator ) throws WvcmException {

		// Use the given line terminator, or CRLF if there is none.
		String delimiter = (lineTerminator  == null || FileLineDelimiter.LINE_DELIMITER_NONE.equals(lineTerminator)) ? getLineDelimiterText(FileLineDelimiter.LINE_DELIMITER_CRLF)
            : getLineDelimiterText(lineTerminator);

		String line;
		List<String> lines = new ArrayList<String>();
        try {
            // The input is decoded as UTF-8 whatever its own encoding, and the rebuilt text is
            // encoded as UTF-8 as well.
            BufferedReader inStream = new BufferedReader (new InputStreamReader(input, UTF8_ENCODING_NAME));
            while ((line = inStream.readLine()) != null) {
              if (line.contains(SLN_START_PROJECT)) {
            	  // Keep the project line and add the Jazz section after it.
            	  lines.add (line);
            	  lines.add (SLN_JZ_GLOBAL_SECTION_START);
            	  lines.add (SLN_JZ_SOLUTION_PROP_1);
            	  lines.add (SLN_JZ_SOLUTION_PROP_2);
            	  lines.add (SLN_TAB + SLN_GLOBAL_SECTION_END);
              }
              else if (line.trim().equals (SLN_GLOBAL)) {
            	  lines.add (line);
            	  lines.add (SLN_JZ_GLOBAL_SECTION_START);
            	  lines.add (SLN_JZ_SOLUTION_PROP_1);
            	  lines.add (SLN_JZ_SOLUTION_PROP_2);
            	  lines.add (SLN_TAB + SLN_GLOBAL_SECTION_END);
              }
              else if (   line.contains(SLN_GLOBAL_SECTION_START)
                  && line.contains(SLN_CLEARCASE))
              {
            	  // Skip the ClearCase section; the rest is copied unchanged below.
            	  while (!line.contains(SLN_GLOBAL_SECTION_END)) {
            		  line = inStream.readLine();
            	  }
            	  break;
              }
              else {
            	  lines.add (line);
              }
            }

            // Add the remaining content to the file
			while ((line = inStream.readLine()) != null) {
				lines.add(line);
			}
        } catch (IOException e) {
            throw wrapException(e);
        }
        final StringBuffer newContent = new StringBuffer();
        for (int i=0; i<lines.size(); i++) {
            newContent.append(lines.get(i));
            newContent.append(delimiter);
        }

		return new ReaderToInputStream(new StringReader(newContent.toString()), UTF8_ENCODING_NAME);
	}

	/**
	 * Writes each kept line followed by the delimiter. Every section named by
	 * SLN_JAZZ_SCM_PROPERTIES is dropped through its EndGlobalSection line; one inside the Global
	 * block is replaced by a three-line section naming SLN_CLEARCASE as provider, while one
	 * outside the block, such as after a Project( line, is dropped with no replacement.
	 */
	@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private static void convertSCPInVsSolutionFileFromJazz (ByteArrayOutputStream src, OutputStream output, FileLineDelimiter lineTerminator)
            throws WvcmException
    {
            // Use the given line terminator, or CRLF if there is none.
            String delimiter = (lineTerminator  == null || FileLineDelimiter.LINE_DELIMITER_NONE.equals(lineTerminator)) ? getLineDelimiterText(FileLineDelimiter.LINE_DELIMITER_CRLF)
                : getLineDelimiterText(lineTerminator);

            try {
                // String.split treats the delimiter as a regular expression, which the CR, LF and
                // CRLF texts match literally; it also drops trailing empty strings, so trailing
                // blank lines are not written back.
                String[] lines = src.toString(UTF8_ENCODING_NAME).split(delimiter);

                Writer writer = new BufferedWriter(new OutputStreamWriter(output, UTF8_ENCODING_NAME));

                // 1. Replace the Jazz GlobalSection inside Global with the ClearCase SourceControlProvider section
                // 2. Drop all Jazz GlobalSections
                // 3. Preserve all other lines
            	boolean inGlobal = false;
            	// Whether inside a Jazz global section, which is skipped.
            	boolean inGlobalSection = false;
                for (String line : lines) {
                	if (line.contains (SLN_GLOBAL_SECTION_START) && line.contains (SLN_JAZZ_SCM_PROPERTIES)) {
                	  inGlobalSection = true;
                      if (inGlobal) {
                        // Create the section with CC specific properties and write CC source control provider as Global Settings
                        writer.write(MessageFormat.format(SLN_GLOBAL_SECTION_START_FMT, SLN_GLOBAL_SECTION_START, SLN_CLEARCASE));
                        writer.write(delimiter);
                        writer.write(SLN_CC_SOLUTION_PROP_1);
                        writer.write(delimiter);
                        writer.write(SLN_TAB + SLN_GLOBAL_SECTION_END);
                        writer.write(delimiter);
                      }
                	}
                	else if (line.trim().equals(SLN_GLOBAL)) {
                	  inGlobal = true;
	              }
	              else if (line.trim().equals(SLN_END_GLOBAL)) {
	            	 inGlobal = false;
	    		  }
                	// Checked after the state updates above, so the section's own start line is
                	// skipped too, along with every line up to and including its closing line.
                	if (inGlobalSection) {
		                // Skip the Jazz GlobalSection, including its EndGlobalSection line
		                if (line.contains(SLN_GLOBAL_SECTION_END)) {
		                  inGlobalSection = false;
                        }
	              }
	              else {
	                writer.write(line);
	                writer.write(delimiter);
	              }
                }
                // Flushes the buffered writer but leaves output open for the caller to close.
                writer.flush();
            } catch (IOException e) {
                throw wrapException(e);
            }
    }

    /**
     * Binding patterns, each capturing the Scc tag name as group 1: the XML element form, whose
     * closing tag is matched by back-reference; name = quoted value for .vcproj and .dbp; and
     * quoted name = quoted value for .vdproj. Values may hold whitespace, word characters, colons,
     * braces and hyphens, plus & and ; in the first two forms and literal < and > in the last two.
     */
    static final Pattern PROJ_XML_PATTERN = Pattern.compile("<(Scc\\w+)>[\\s\\w\\&;:\\{\\}-]+</\\1>");
    static final Pattern PROJ_VC_PATTERN = Pattern.compile("(Scc\\w+)\\s*=\\s*\\\"[\\s\\w\\&;:\\{\\}-]+\\\"");
    static final Pattern PROJ_DB_PATTERN = Pattern.compile("(Scc\\w+)\\s*=\\s*\\\"[\\s\\w<>:\\{\\}-]+\\\"");
    static final Pattern PROJ_VD_PATTERN = Pattern.compile("\\\"(Scc\\w+)\\\"\\s*=\\s*\\\"[\\s\\w<>:\\{\\}-]+\\\"");

    static final String PROJ_CLEARCASE = "Rational ClearCase";
    /*
      {0} - SCC tag name
      {1} - SCC tag value
    */
    static final String PROJ_TAG_FMT = "<{0}>{1}</{0}>";
    static final String PROJ_VC_FMT = "{0}=\"{1}\"";
    static final String PROJ_DB_FMT = "{0} = \"{1}\"";
    static final String PROJ_VD_FMT = "\"{0}\" = \"8:{1}\"";

    /**
     * Jazz binding values by Scc tag name; a matched tag missing from this map is copied
     * unchanged. The values are stored entity-escaped, and convertEntity unescapes them for the
     * non-XML forms.
     */
    static Map<String,String> PROJ_JZ_TAGMAP = null;
    static {
      PROJ_JZ_TAGMAP = new HashMap<String,String>();
      PROJ_JZ_TAGMAP.put("SccProjectName", "&lt;Project Location In Database&gt;");
      PROJ_JZ_TAGMAP.put("SccLocalPath", "&lt;Local Binding Root of Project&gt;");
      PROJ_JZ_TAGMAP.put("SccAuxPath", "&lt;Source Control Database&gt;");
      PROJ_JZ_TAGMAP.put("SccProvider", "Jazz Source Control Provider:{AC8810C5-F6E7-4145-83AA-FDFFF6F5506D}"); // Jazz Solution provider guid
    }

	/*
	 * Conversion of the source control binding in Visual Studio project files.
	 *
	 * From ClearCase to Jazz:
	 * Change the source control binding to "Jazz Source Control"
	 *
	 * From Jazz to ClearCase:
	 * Change the source control binding to "Rational ClearCase"
	 */
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private static InputStream convertSCPInVsProjectFileToJazz (InputStream input, String encoding,
                                                                Pattern patternFrom, String formatTo,
                                                                boolean convertEntity)
			throws WvcmException
	{
      // The whole file is read into memory. Every tag match is then replaced by its Jazz value in
      // the given format, while unmatched text and unmapped tags are copied as they are. For
      // example, in XML form <SccLocalPath>x</SccLocalPath> becomes <SccLocalPath>&lt;Local
      // Binding Root of Project&gt;</SccLocalPath>.
      String content;
      StringBuffer strBuf = new StringBuffer ();
      try {
          BufferedReader inStream = new BufferedReader (new InputStreamReader(input, encoding));
          char[] buf = new char[8192];
          int count;

          // Reads the whole stream in chunks of 8192 characters; the buffer is then replaced by
          // one sized to the content to hold the output.
          while ((count = inStream.read (buf, 0, buf.length)) > 0) {
              strBuf.append (buf, 0, count);
          }
          content = strBuf.toString();
          strBuf = new StringBuffer (content.length());

          Matcher matcher = patternFrom.matcher(content);
          int last = 0;
          while (matcher.find()) {
              strBuf.append(content.substring(last, matcher.start()));
              String tag = matcher.group(1);
              String value = PROJ_JZ_TAGMAP.get(tag);
              if (value != null) {
                  // With convertEntity, &lt; and &gt; become < and >, so in the .dbp form
                  // SccProjectName gets the quoted value <Project Location In Database>.
                  if (convertEntity) {
                      value = value.replace("&lt;", String.valueOf('<'));
                      value = value.replace("&gt;", String.valueOf('>'));
                  }
                  strBuf.append (MessageFormat.format(formatTo, new Object[] {tag, value}));
              } else {
                  strBuf.append(content.substring(matcher.start(), matcher.end()));
              }
              last = matcher.end();
          }
          strBuf.append (content.substring (last));
      } catch (IOException e) {
    	  throw wrapException(e);
      }
      return new ReaderToInputStream(new StringReader(strBuf.toString()), encoding);
	}

	/**
	 * Decodes the buffer in the given encoding, and for every matched tag present in
	 * PROJ_JZ_TAGMAP writes the tag with PROJ_CLEARCASE as its value, copying other matches and
	 * the text between matches unchanged. For example, in the XML form any SccProvider element
	 * ends up holding PROJ_CLEARCASE.
	 */
	@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	private static void convertSCPInVsProjectFileFromJazz (ByteArrayOutputStream src,
                                                           OutputStream output,
                                                           String encoding,
                                                           Pattern patternFrom,
                                                           String formatTo)
	    throws WvcmException
	{
    	String content;
        try {
            content = src.toString(encoding);

            // The writer is flushed at the end but not closed, so output stays open for the
            // caller.
            Writer writer = new BufferedWriter(new OutputStreamWriter(output, encoding));

            Matcher matcher = patternFrom.matcher(content);
            int last = 0;
            while (matcher.find()) {
                writer.write(content.substring(last, matcher.start()));
                final String tag = matcher.group(1);
                if (PROJ_JZ_TAGMAP.keySet().contains (tag)) {
                    writer.write (MessageFormat.format(formatTo, new Object[] {tag, PROJ_CLEARCASE}));
                } else {
                    writer.write(content.substring(matcher.start(), matcher.end()));
                }
                last = matcher.end();
            }
            writer.write(content.substring(last));
            writer.flush();
        } catch (IOException e) {
            throw wrapException(e);
        }
 	}

    /**
     * Writes content to the resource at the location, creating the resource with that content when
     * lookup finds nothing there.
     */
    @Override
    public JzRepoResource doWriteContent(Location location, InputStream input, String contentIdentifier, Map<PropertyName<?>, PropValue> updates, List<PropertyName<?>> updated, SrvcFeedback feedback) throws WvcmException {
      JzRepoControllableResource srvcResource = (JzRepoControllableResource)lookup(location, feedback);
      if (srvcResource == null) {
        srvcResource = (JzRepoControllableResource)JzRepoControllableResource.doCreateResourceWithContent (this, JzLocation.create(location), input, contentIdentifier, updates, updated, feedback);
      }
      else {
        srvcResource.doWriteContent(input, contentIdentifier, updates, updated, feedback);
      }
      return srvcResource;
    }

  /**
   * Takes a fast path only when every update map holds PN_CLONE and nothing else and no resource
   * appears twice: the clone values are then stored in one batch call. Anything else, including an
   * empty update map, a repeated resource, or any failure of the batch store, hands the whole
   * request to the superclass.
   */
  @Override
  public List<Object> doUpdateContextProperties (List<Location> locations, Location contextLocation,
                                                 List<Map<PropertyName<?>, PropValue>> updatesList, List<List<PropertyName<?>>> updatedList,
                                                 SrvcFeedback feedback) throws WvcmException {

    boolean requiresUnbatched = false;
    final int size = locations.size();
    final List<Object> results = new ArrayList<Object>(size);
    final Map<JzRepoResource,String> sources2Values
               = new HashMap<JzRepoResource,String>();

    for (int i = 0; i < size; i++) {
      final Map<PropertyName<?>, PropValue> updates = updatesList.get(i);
      if (updates.size() > 0) {
        for (PropertyName<?> propertyName: updates.keySet()) {
          if (!InteropCore.PN_CLONE.equals(propertyName)) {
            requiresUnbatched = true;
            break;
          }
        }
      }
      else {
        requiresUnbatched = true;
      }

      if (requiresUnbatched) return super.doUpdateContextProperties (locations,
          contextLocation, updatesList, updatedList, feedback);

      // get throws NOT_FOUND for a missing resource, which ends the fast path with that exception
      // instead of falling back.
      final JzRepoResource jrr = get (locations.get(i), feedback);
      // A resource seen twice cannot be stored through the map, so the whole request falls back.
      if (sources2Values.containsKey(jrr)) {
        return super.doUpdateContextProperties (locations,
            contextLocation, updatesList, updatedList, feedback);
      }
      results.add (jrr);

      final PropValue propValue = updates.get(InteropCore.PN_CLONE);
      final String value = (String) propValue.get_value();
      sources2Values.put (jrr, value);
    }

    try {
      JzRepoResource.storeInteropCloneValues (this, sources2Values, feedback);
    }
    catch (Exception e) {
      return super.doUpdateContextProperties (locations,
            contextLocation, updatesList, updatedList, feedback);
    }

    // Appends one entry naming PN_CLONE to updatedList for each location; all entries share the
    // same list object.
    final List<PropertyName<?>> cloneUpdate = new ArrayList<PropertyName<?>>();
    cloneUpdate.add(InteropCore.PN_CLONE);
    for (int i = 0; i < locations.size(); ++i) {
      updatedList.add (cloneUpdate);
    }

    return results;
  }

  /**
   * Keeps the given message but derives the reason code from the exception, which becomes the
   * cause.
   */
  public static WvcmException wrapExceptionGivenExternalizedMsg (String externalizedMsg, Exception e) {
	    return new WvcmException (externalizedMsg, null, JzRepoResource.exceptionToReasonCode(e), e);
  }

  /**
   * Uses the throwable's message and a reason code derived from it, keeping the throwable as the
   * cause.
   */
  public static WvcmException wrapException (Throwable e) {
	  return new WvcmException (e.getMessage(), null, JzRepoResource.exceptionToReasonCode(e), e);
  }

  public static void validateNotNull (String name, Object value) {
	  if (value == null) {
		throw new IllegalArgumentException ("parameter must not be null: " + name);
	  }
  }
  
  /** 
   * Checks to ensure the parameter is not null or an empty string
   */
  public static void validateNotEmpty(String parameterName, String parameterValue) throws IllegalArgumentException
  {
	  // The parameter name is checked first, then the value for null, then the value for zero
	  // length.
	  validateNotNull ("parameterName", parameterName);
	  validateNotNull (parameterName, parameterValue);
      if (parameterValue.length() == 0) {
      	  throw new IllegalArgumentException (NLS.bind("{0} must not be empty", parameterName)); 
      }
  }

  /**
   * Test hook: the system property is read first and the environment variable only when the
   * property is unset; true in any letter case turns it on.
   */
  public static boolean testingThrownException (String triggerEvName) {
    String  testingThrownExceptions = System.getProperty(triggerEvName, null);
    if (testingThrownExceptions == null) {
      testingThrownExceptions = System.getenv(triggerEvName);
    }
    return Boolean.TRUE.toString().equalsIgnoreCase(testingThrownExceptions);
  }

  /**
   * Asks the license client whether the contributor holds the import or the update-sync license. A
   * refused license becomes FORBIDDEN with a message naming the contributor, and any other
   * repository failure becomes FORBIDDEN with a cannot-check message. When the test hook is on, a
   * granted license is still sent down the refusal path.
   */
  public void assertLicenseForSyncUser (IContributor contributor, boolean isImportOnlyStream, Feedback feedback) throws WvcmException {
    final ILicenseClient clientLibrary = (ILicenseClient) getRepo().getClientLibrary(ILicenseClient.class);
    final String operationId = getLicenseOperationId(isImportOnlyStream);
    try {
      clientLibrary.assertLicenseForContributor(
	    		 operationId,
	         contributor, getMonitor (feedback, 100));

      final boolean testingThrownExceptions = testingThrownException(EV_PREFIX+"forceLicensingException");
      if (testingThrownExceptions) {
        throw new LicenseNotGrantedException ("This is a test of the exception for : " + UPDATE_SYNC_STREAM_LICENSE_ID);
      }
    }
    catch (LicenseNotGrantedException e) {
    	final String msg = isImportOnlyStream ? Messages.JzProvider_ERROR_USER_NOT_LICENSED_TO_IMPORT
    			                              : Messages.JzProvider_ERROR_SYNC_USER_NOT_LICENSED_TO_SYNC;
    	throw new WvcmException(NLS.bind(msg, contributor.getName()), null, ReasonCode.FORBIDDEN, e);
    }
    catch (TeamRepositoryException e) {
    	final String msg = isImportOnlyStream ? Messages.JzProvider_ERROR_CANT_CHECK_LICENSE_TO_IMPORT
                                              : Messages.JzProvider_ERROR_CANT_CHECK_LICENSE_TO_SYNC;
      throw new WvcmException (msg, null, ReasonCode.FORBIDDEN, e);
    }
  }

  public static String getLicenseOperationId(boolean isImportOnlyStream) {
	final String operationId = isImportOnlyStream ? IMPORT_STREAM_LICENSE_ID
	                                                   : UPDATE_SYNC_STREAM_LICENSE_ID;
	return operationId;
  }

  /**
   * Parses the location string, resolves its process area handle and fetches the complete area; a
   * handle that cannot be resolved throws NOT_FOUND naming the string.
   */
  public IProcessArea getOwnerProcessArea(String processAreaLocString, SrvcFeedback feedback) throws WvcmException {
    final JzLocation processAreaLoc = new JzLocation (processAreaLocString);
	  final IProcessAreaHandle processAreaHandle = 
	    (IProcessAreaHandle) JzRepoResource.lookupItemHandle(this, processAreaLoc);
	  if (processAreaHandle == null) {
		  throw new WvcmException(NLS.bind(Messages.ERROR_PROCESS_AREA_NOT_FOUND_WITH_URI_STRING0, processAreaLocString), ReasonCode.NOT_FOUND);
	  }
	  final IProcessArea result = fetchCompleteProcessArea(processAreaHandle, feedback);
	  return result;
  }

  /**
   * Flushes the queues of every configuration as non-auto commits and restarts the deferral timer.
   */
  public void applyDeferredContentCommits (SrvcFeedback feedback) throws WvcmException {
    deferrals.applyDeferredContentCommits(false, feedback);
  }

  /**
   * Flushes only the op queued at one location of one configuration.
   */
  public void applyDeferredContentCommits (JzRepoConfiguration config, JzLocation loc, SrvcFeedback feedback) throws WvcmException {
    deferrals.applyDeferredContentCommits(config, loc, feedback);
  }

  /**
   * Flushes one configuration's queue as non-auto commits; the deferral timer keeps running.
   */
  public void applyDeferredContentCommits(JzRepoConfiguration config, SrvcFeedback feedback) throws WvcmException {
    deferrals.applyDeferredContentCommits(config, false, feedback);
  }

  /**
   * Returns null when no build result location is stored or the item no longer exists; otherwise
   * resolves the stored URI against the bound repository's URI and fetches the build result. A
   * malformed URI becomes a WvcmException, and other repository failures propagate as
   * TeamRepositoryException.
   */
  public IBuildResult lookupBuildResultThrowsTRE (SrvcFeedback feedback) throws WvcmException, TeamRepositoryException {
	  IBuildResult buildResult = null;
      final String buildResultLocationString = lookupBuildResultLocationString();
      if (buildResultLocationString != null) {
        try {
        	final ITeamRepository repo = getRepo();
    	  final URI buildDefUri = new URI(buildResultLocationString);
    	  final com.ibm.team.repository.common.Location usableLoc = com.ibm.team.repository.common.Location.location (
    	      com.ibm.team.repository.common.Location.location (buildDefUri), repo.getRepositoryURI(), null);
    	  buildResult = (IBuildResult)
              repo.itemManager().fetchCompleteItem(usableLoc, 1, getMonitor (feedback, 55));
        }
        catch (URISyntaxException e) {
      	  throw wrapExceptionGivenExternalizedMsg (NLS.bind(Messages.JzRepoWorkItem_WARN_CANT_CONS_URI, buildResultLocationString), e);
        }
  	  catch(ItemNotFoundException e) {
  	    buildResult = null;  // No build result exists.
  	  }
      }
      return buildResult;
  }


	/**
	 * Returns the stored entry limit when it parses to at least 1, else Integer.MAX_VALUE;
	 * initialize writes 5000 into its arguments when the key is absent.
	 */
	public int getMaxNumQueryEntries() {
    return getPositiveNumberFromInitArgElseDefaulValue(
      IA_MAX_NUM_QUERY_ENTRIES,
      "getMaxNumQueryEntries",
      Integer.MAX_VALUE
    );
  }

  /**
   * Same rule for the change-set size limit, whose default written by initialize is 1500.
   */
  public int maxChangesPerChangeSet() {
    return getPositiveNumberFromInitArgElseDefaulValue(
      IA_MAX_CHANGE_SET_SIZE,
      "getMaxNumQueryEntries",
      Integer.MAX_VALUE
    );
  }

  /**
   * Parses the stored value; an absent key, a non-numeric value or a number below 1 gives
   * defaultValue, and a non-numeric value is also logged at info level under the given name. For
   * example, 0 or -5 gives the default, while 250 gives 250.
   */
  private int getPositiveNumberFromInitArgElseDefaulValue (
    String key, String nameForException, int defaultValue
  ) {
	int result = -1;
    try {
      final String value = (String) _initArgs.get(key);
      if (value != null) {
    	result = Integer.valueOf(value);
      }
    }
	catch (NumberFormatException e) {
	   logIgnoredExceptionAsAlwaysVisible (nameForException, e);
	}
    if (result < 1) {
    	result = defaultValue;
    }
    return result;
  }

  /**
   * Trims before comparing, so a value such as " TRUE " counts as true; an absent key gives false.
   */
  private static final Boolean getBooleanValue (Map<String, String> args, String key) {
	  String booleanString = args.get (key);
	  if (booleanString != null) {
		booleanString = booleanString.trim();
	  }
	  return Boolean.toString(true).equalsIgnoreCase(booleanString);
  }

	/**
	 * Like get, but with its own not-found message and a SrvcResource result.
	 */
	public SrvcResource getSrvcRes (Location loc, SrvcFeedback feedback) throws WvcmException {
		SrvcResource resource = lookup (loc, feedback);

		if (resource == null) {
			throw new WvcmException(NLS.bind(Messages.JzProvider_ERROR_RESOURCE_DOES_NOT_EXIST, loc.string()), null, ReasonCode.NOT_FOUND);
		}

		return resource;
	}

	public IWorkspaceManager getWorkspaceManager() {
		return SCMPlatform.getWorkspaceManager(getRepo());
	}

	/**
	 * Clears the component cache kept by JzRepoComponent.
	 */
	public void clearCache (Feedback feedback) {
		JzRepoComponent.clearCache();
	}
}
