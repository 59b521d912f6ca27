/*
 * Static operations behind the connector's command-line tools that tie a Jazz SCM repository to a
 * ClearCase source. They log in and build providers, resolve sync streams, run a synchronization
 * or a UCM import, create sync streams and importers with their build definitions, and list or
 * remove link records. synchronizeStream and importStreams share one pattern: persist the current
 * build result ID, write report files into the build result when the feedback carries a
 * BuildResultUpdater, run the operation while holding any error, then write statistics and rethrow
 * that error last. Pre- and post-sync commands are split into tokens per platform and run as child
 * processes. Each child's environment carries both providers' init args and the sync status.
 */
package com.ibm.team.connector.scm.operations;

import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.ObjSelUtils;
import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.UcmImporter;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCc;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcImport;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoBaseline;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoStream;
import com.ibm.team.connector.scm.common.CcConnectorUtils;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.wvcm.Baseline;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableResource;
import javax.wvcm.ControllableSymbolicLink;
import javax.wvcm.DetailedFeedback;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.ProviderFactory;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Task;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Has no instance state: every field is a static constant and every method is static, taking the
 * provider, stream or importer it acts on as an argument.
 */
public class ConnectorOps {

    /**
     * Fully qualified class name of JzProvider, passed as the provider name to both the plugin
     * factory and the plain ProviderFactory in createJazzProvider.
     */
    public static final String WVCM_JAZZ_PROVIDER_PATH = JzProvider.class.getName();
    /**
     * Package name plus a trailing dot; synchronizeStream and importStreams append
     * "forceSyncException" to it to name the testing switch they check.
     */
    private static final String EV_PREFIX = ConnectorOps.class.getPackage().getName() + ".";
    /** Prefix for the ClearCase provider's init args passed as environment variables to pre/post sync operations. */
    public static final String CT_INITARG_PREFIX = "CTPROVIDER_";
    /** Prefix for the Jazz provider's init args passed as environment variables to pre/post sync operations. */
    public static final String JZ_INITARG_PREFIX = "JZPROVIDER_";
    /** Common prefix of the sync operation environment variables. */
    public static final String SYNC_OP_PREFIX = "SYNC_OPERATION_";
    /** The name of the environment variable holding the build result activity ID of the pre/post sync operation. */
    public static final String SYNC_OP_ACTIVIY_ID = SYNC_OP_PREFIX + "ACTIVITY_ID";
    /** The name of the environment variable where the sync operation's status is stored. */
    public static final String SYNC_STATUS_PROP = SYNC_OP_PREFIX + "STATUS";
    /** The name of the environment variable where the sync operation's error message is stored. */
    public static final String SYNC_ERROR_MSG_PROP = SYNC_OP_PREFIX + "ERROR_MESSAGE";

    /**
     * Quote state used by tokenizeUnixCommandLine: while one kind of quote is open, a quote of the
     * other kind is kept as a literal character.
     */
    enum QuoteBy { Unquoted, QuoteSingle, QuoteDouble };

    /**
     * Reads a resource's own pathname together with its workspace's pathname in one request;
     * getWorkspaceRelativePath needs both to walk from the resource up to the workspace root.
     */
    public static final PropertyRequestItem.PropertyRequest PR_PATH_WS_PATH = new PropertyRequestItem.PropertyRequest
                        (ControllableResource.PATHNAME_LOCATION,
                         ControllableResource.WORKSPACE.nest
                                 (Workspace.PATHNAME_LOCATION));
    public static final PropertyRequestItem.PropertyRequest PR_DISP_NAME = new PropertyRequestItem.PropertyRequest(Resource.DISPLAY_NAME);
    /**
     * Only the resource identifier is requested; exists() uses this read as a probe and treats a
     * NOT_FOUND failure as absence.
     */
    public static final PropertyRequestItem.PropertyRequest PR_ID = new PropertyRequestItem.PropertyRequest(Resource.RESOURCE_IDENTIFIER);

    /**
     * Read by convertPathsToCRs; a resource whose configuration comes back null is rejected as not
     * under a configuration.
     */
    protected static final PropertyRequestItem.PropertyRequest PR_CONFIG_PROP = new PropertyRequestItem.PropertyRequest
                        ( ControllableResource.CONFIGURATION );

    /**
     * Starts the team platform if needed, validates the arguments, logs in once, then creates the
     * provider with only the repository URI in its init args. The user ID and password reach only
     * doLogin and are not stored in the init-args map. Any exception is printed to standard error
     * and rethrown unchanged.
     */
    public static JzProvider createJazzProvider(String repositoryURI, String userId, String password)
            throws Exception
    {
        JzProvider jazzProvider = null;

        // Ensure Team Platform has started
        if (!TeamPlatform.isStarted())
        {
            // The platform must be running before doLogin or either provider factory is called; an
            // already started platform is left as it is.
            TeamPlatform.startup();
        }

        // Minimally validate given arguments before passing them downstream.
        JzProvider.validateNotEmpty(
                "com.ibm.team.connector.scm.REPOSITORY_URI", repositoryURI);
        JzProvider.validateNotEmpty("userId", userId);
        JzProvider.validateNotNull("password", password);

        // Holds only the repository URI; a Hashtable rejects null keys and values, and the URI was
        // checked non-empty just above.
        Map<String,String> initArgs = new Hashtable<String,String>();
        initArgs.put("com.ibm.team.connector.scm.REPOSITORY_URI", repositoryURI);

        try
        {
            // Perform one time login to Jazz
            JzProvider.doLogin(repositoryURI, userId, password);

            jazzProvider = (JzProvider) PluginProviderFactory.pluginCreateProvider
                    (WVCM_JAZZ_PROVIDER_PATH, null, initArgs);
            // When the plugin factory yields null, a warning is printed and the plain WVCM
            // ProviderFactory is tried with the same name and init args.
            if (jazzProvider == null) {
                System.out.println("internal warning: plugin provider factory returned null");
                jazzProvider = (JzProvider) ProviderFactory.createProvider
                        (WVCM_JAZZ_PROVIDER_PATH, null, initArgs);
            }

            // If both factories returned null, this check fails under the name "jazzProvider" and
            // is caught, printed and rethrown below.
            JzProvider.validateNotNull("jazzProvider", jazzProvider);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return jazzProvider;
    }

    /**
     * Runs one synchronization of iStream and reports it. With a build result attached it persists
     * the result's location, contributes property and root reports, runs doOperation, then
     * contributes root and statistics reports and the completion status. Without one, only
     * doOperation runs and the statistics and completion message go to the feedback. An error from
     * doOperation is held and rethrown only after reporting; PROPERTY_OVERWRITE_FORBIDDEN instead
     * refreshes the stream and counts as success.
     */
    public static void synchronizeStream(InteropStream iStream, final TaskDetailedFeedback fb)
        throws Throwable
    {
        // A nested feedback distinct from the fb.nest(100) handed to doOperation; it is shared by
        // every report writer, the build-result ID update and the refresh after an overwrite
        // conflict.
        final Feedback noProgress = fb.nest();
        // Null when the run has no build result; every build-result step below is then skipped and
        // the completion message is sent to fb at the very end.
        final BuildResultUpdater buildResultUpdater = fb.getBuildResult();

        JzProvider p = (JzProvider) iStream.thisProvider();

        if (buildResultUpdater != null) {
            IBuildResult buildResult = buildResultUpdater.getBuildResult(null);
            // The current build result's relative URI is compared with the string the provider has
            // stored; the two must match for the ID update below to be skipped.
            String relativeLocationString = Location.itemLocation(buildResult, null).toRelativeUri().toString();

            String storedBuildResultLocString = p.lookupBuildResultLocationString();

            if (storedBuildResultLocString == null || !storedBuildResultLocString.equals(relativeLocationString)) {
                // The stored build result location is missing or differs from the current one; record the current one.
                if (storedBuildResultLocString == null) {
                    // Only for the message text: a missing stored value is shown as the word null
                    // before the current ID is persisted.
                    storedBuildResultLocString = "null";
                }
                fb.notifyActive(NLS.bind(Messages.ConnectorOps_UPDATING_BUILD_RESULT_ID_WITH_OLD_VALUE, storedBuildResultLocString));

                // Persisting goes through a sync-specific build client built on this stream; the
                // write uses the progress-free feedback.
                BuildClientForCcSync buildClient = new BuildClientForCcSync(iStream);
                buildClient.persistCurrentBuildResultId(buildResult, noProgress);
            }

            // Each contribution sits in its own try block, so a failing report only adds a warning
            // and the later reports and the sync itself still run.
            try {
            	// The anonymous contributor needs a final reference, and iStream itself cannot be
            	// captured because it is reassigned after a refresh further down.
            	final InteropStream iStreamCopy = iStream;
                buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_INIT_ARGS,
                                              "synchronizerProperties.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          showProperties(iStreamCopy, writer, noProgress);
                                                      }
                                                  });
            } catch (Exception e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_LABEL_INIT_ARGS, e.getMessage()));
            }

            try {
                final InteropStream iStreamCopy = iStream;
                buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_SYNCD_FILES_FOLDERS,
                                              "synchronizedFilesBeforeSync.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          showSyncdFilesFolders(iStreamCopy, writer, noProgress);
                                                      }
                                                  });
            } catch (Exception e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_LABEL_SYNCD_FILES_FOLDERS, e.getMessage()));
            }

            // Unprocessed arguments are the roots newly requested for this run; the new-roots
            // report is written only when at least one is present, since showNewFilesFoldersToSync
            // iterates the array without a null check.
            String[] roots = iStream.get_unprocessedArguments();

            if (roots != null && roots.length > 0) {
                try {
                    final InteropStream iStreamCopy = iStream;
                    buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_NEW_FILES_FOLDERS_TO_SYNC,
                                                  "newFilesToSync.txt",
                                                  BuildStatus.OK,
                                                  new BuildResultUpdater.Contributor() {
                                                          @Override
                                                          public void writeContribution(PrintWriter writer) throws WvcmException {
                                                              showNewFilesFoldersToSync(iStreamCopy, writer, noProgress);
                                                          }
                                                      });
                } catch (Exception e) {
                    fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                              Messages.ConnectorOps_LABEL_NEW_FILES_FOLDERS_TO_SYNC, e.getMessage()));
                }
            }
        }

        // Holds the operation's failure instead of throwing at once, so the after-sync reports,
        // statistics and console output are still produced for a failed run.
        Throwable doOperationThrowable = null;

        try {
            iStream.doOperation(fb.nest(100));
        } catch (WvcmException e) {
            // An overwrite conflict on the stream's properties is not recorded as a failure: the
            // stream is re-read and all following reports and the state check use the refreshed
            // copy.
            if (WvcmException.ReasonCode.PROPERTY_OVERWRITE_FORBIDDEN.equals(e.getReasonCode())) {
                fb.notifyActive(Messages.ConnectorOps_INFO_REFRESHING_INTEROPSTREAM);    
                iStream = iStream.refresh(noProgress);        
            } else {
                doOperationThrowable = e;
            }
        } catch (Throwable e) {
            // Any other throwable, including runtime errors, is held the same way and rethrown
            // after reporting.
            doOperationThrowable = e;
        }

        // Testing switch: when set, an inner NOT_FOUND exception's stack trace is added to the
        // build result and a wrapping exception is thrown, skipping the statistics, completion
        // status and any held doOperation error.
        boolean testingThrownExceptions = JzProvider.testingThrownException( EV_PREFIX + "forceSyncException" );
        if (testingThrownExceptions) {
            try {
                throw new WvcmException("Testing exception handling (first one)", WvcmException.ReasonCode.NOT_FOUND);
            } catch (WvcmException e) {
                if (buildResultUpdater != null) {
                    buildResultUpdater.contributeExceptionStackTrace(e);
                }
                throw new WvcmException("Testing exception handling (wrapper)", null, WvcmException.ReasonCode.NOT_FOUND, e);
            }
        }

        // Only the OK state counts as conflict-free; every other state, a canceled run included,
        // selects the with-conflicts completion message.
        boolean syncEndedWithoutConflicts = iStream.get_state().equals(InteropCore.InteropStreamState.OK);
        String completionMessage = syncEndedWithoutConflicts ? Messages.ConnectorOps_STATUS_SYNC_COMPLETE_NO_CONFLICTS :
                                                               Messages.ConnectorOps_STATUS_SYNC_COMPLETE_WITH_CONFLICTS;

        if (buildResultUpdater != null) {
            try {
                final InteropStream iStreamCopy = iStream;
                buildResultUpdater.contribute(Messages.ConnectorOps_INFO_SFF_AFTER_SYNC,
                                              "synchronizedFilesAfterSync.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          showSyncdFilesFolders(iStreamCopy, writer, noProgress);
                                                      }
                                                  });
            } catch (Throwable e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_INFO_SFF_AFTER_SYNC, e.getMessage()));
            }

            try {
                final InteropStream iStreamCopy = iStream;
                buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_SYNC_STATS,
                                              "synchronizerStatistics.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          // Passing a writer and a null print stream makes
                                                          // showCollectedSyncStats write only into the
                                                          // build-result file.
                                                          showCollectedSyncStats(iStreamCopy, writer, null, noProgress);
                                                      }
                                                  });
            } catch (Throwable e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_LABEL_SYNC_STATS, e.getMessage()));
            }

            // Completion activity and status are recorded only for a run that neither threw nor
            // was canceled, so a failed or canceled sync leaves the build result without them.
            if (doOperationThrowable == null && iStream.get_state() != InteropCore.InteropStreamState.OPERATION_CANCELED) {
                try {
                    buildResultUpdater.startTopLevelActivity(completionMessage);
                    // The status mirrors the state check above: true only when the stream ended in
                    // the OK state, otherwise a merge-needed warning follows.
                    buildResultUpdater.setCompletionStatus(syncEndedWithoutConflicts);
                    if (!syncEndedWithoutConflicts) {
                        fb.notifyWarning(Messages.ConnectorOps_WARNING_MERGE_NEEDED);
                    }
                } catch (Throwable e) {
                    fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_COMPLETION_MSG_AND_STATUS_WITH_EXCEPTION_MSG,
                                              e.getMessage()));
                }
            }
        }

        try {
            // Always print the statistics to the feedback output as well.
            showCollectedSyncStats(iStream, null, fb.get_out(), noProgress);

        } catch (Throwable e) {
            // errors while printing the statistics are ignored
        }

        if (doOperationThrowable != null) {
            // Rethrown only after every report and the statistics were written, so a failed run
            // still leaves its reports behind.
            throw doOperationThrowable; //the original doOperation error, if any
        }

        if (buildResultUpdater == null) {
            //if buildResultUpdater != null we already displayed this same message above
            fb.notifyActive(completionMessage);
        }
    }

    /**
     * Rejects an empty location string, converts it to a WVCM location, and resolves it through
     * resolveStream, which looks the location up and falls back to a name search. The result is
     * returned without a null check; getStream is the variant that turns a null into NOT_FOUND.
     */
    public static Stream lookupStream(JzProvider jazzProvider, String syncStreamLocationString, Feedback f)
    throws WvcmException {
        JzProvider.validateNotEmpty("syncStreamLocationString", syncStreamLocationString);
        javax.wvcm.Location syncStreamLocation = jazzProvider.location(syncStreamLocationString);
        JzProvider.validateNotNull("syncStreamLocation", syncStreamLocation);
        Stream syncStream = resolveStream(jazzProvider, syncStreamLocation, f);
        return syncStream;
    }

    /**
     * Resolves the stream and then its interop stream without checking either result for null;
     * getInteropStream is the checking variant.
     */
    public static InteropStream lookupInteropStream(JzProvider provider, String syncStreamLocationString, Feedback f)
    throws WvcmException {
        Stream syncStream = lookupStream(provider, syncStreamLocationString, f);
        InteropStream iStream = InteropStream.lookupInteropStream(syncStream, f);
        return iStream;
    }

    /**
     * Binds the version from getVersionNumber into the version message; the value is never null
     * there, because getVersionNumber substitutes the unknown text.
     */
    public static String getBVNMessage(JzProvider provider, String packageName) {
        return NLS.bind(Messages.ConnectorOps_SYNCHRONIZER_VERSION_NUMBER, getVersionNumber(provider, packageName));
    }

    /**
     * Prefers the OSGi bundle's version header and falls back to the build ID file under the
     * install location. Any throwable from either source is swallowed, and a null from both yields
     * the unknown-version message.
     */
    private static String getVersionNumber(JzProvider provider, String packageName) {
        String result = null;
        try {
            result = getBundleVersionNumber(packageName);
            if (result == null) {
                result = getVersionNumberFromInstallLocation(provider);
            }
        } catch (Throwable t) {
            // ignore
        }
        if (result == null) {
            return Messages.ConnectorOps_UNKNOWN;
        }
        return result;
    }

    /**
     * Reads the first line of ScmConnectors/buildId.txt below the provider's install location. A
     * missing file gives null without logging; a file that vanishes between the check and the
     * open, or fails while being read, is logged and gives null. An empty file also gives null,
     * because readLine returns null at end of input.
     */
    private static String getVersionNumberFromInstallLocation(JzProvider provider) {
        String result = null;
        // create the java.io.File object
        File buildId = new File(new File(provider.getInstallLocation(), "ScmConnectors"), "buildId.txt");
        try {
            if (buildId.exists()) {
                FileReader r = new FileReader(buildId);
                BufferedReader br = new BufferedReader(r);
                try {
                    result = br.readLine();
                } finally {
                    br.close();
                    r.close();
                }
            }
        } catch (FileNotFoundException e) {
            provider.logIgnoredExceptionAsAlwaysVisible("ConnectorOps.getVersionNumberFromInstallLocation", e); //$NON-NLS-1$
        } catch (IOException e) {
            provider.logIgnoredExceptionAsAlwaysVisible("ConnectorOps.getVersionNumberFromInstallLocation", e); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Looks the bundle up by symbolic name and returns its Bundle-Version header. It returns null
     * when the bundle is not installed, has no headers or lacks that header, and getVersionNumber
     * then falls back to the file.
     */
    private static String getBundleVersionNumber(String packageName) {
        Bundle bundle = Platform.getBundle(packageName);


        if (bundle == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Dictionary<String, String> headers = bundle.getHeaders();

        if (headers == null) {
            return null;
        }

        String bundleVersion = headers.get("Bundle-Version");

        if (bundleVersion == null) {
            return null;
        }

        return bundleVersion;
    }

    /**
     * Pathname and display name, the properties carried by the stream proxy that resolveStream
     * builds.
     */
    public static final PropertyRequestItem.PropertyRequest PR_NAMES =
        new PropertyRequestItem.PropertyRequest
        (Resource.PATHNAME_LOCATION,
         Resource.DISPLAY_NAME);

    /**
     * First asks the provider's server lookup for the location; only when that returns null is the
     * location's string treated as a stream name and searched for. Either way the returned proxy
     * carries the PR_NAMES properties.
     */
    public static Stream resolveStream
       (JzProvider provider,
        javax.wvcm.Location syncStreamLocation,
        Feedback feedback)
    throws WvcmException {
        SrvcFeedback sf = provider.srvcFeedback(feedback);
        SrvcResource result = provider.lookup(syncStreamLocation, sf);
        if (result != null) {
            return (Stream) result.buildProxy(PR_NAMES, sf);
        } else {
            return JzRepoStream.lookupStreamByName(provider, syncStreamLocation.string(), PR_NAMES, sf);
        }
    }

    /**
     * Counts clone links, optionally only those whose source refers to compHandle's component, and
     * with hasRemoveOption deletes each counted link. Prints the version banner first and the
     * final count last, and returns the count. Removal needs the JazzAdmins permission, which is
     * checked before any link is visited, so a user without it deletes nothing.
     */
    public static int listOrUnlinkClones(JzProvider provider, boolean hasRemoveOption,
                  IComponentHandle compHandle, boolean verbose)
    throws WvcmException {
        System.out.println(getBVNMessage(provider, "com.ibm.team.connector.scm.operations"));

        if (hasRemoveOption) {
            IClientLibraryContext context = (IClientLibraryContext) provider.getRepo();
            IPermissionService service = (IPermissionService) context.getServiceInterface(IPermissionService.class);
            try {
                service.assertPermission("JazzAdmins");
            } catch (PermissionDeniedException e) {
                // The permission failure becomes an UNAUTHORIZED WvcmException, keeping the
                // original exception as its cause.
                throw new WvcmException(Messages.ConnectorOps_ERROR_REMOVE_LINKS_JAZZ_PERMISSIONS,
                                        null, WvcmException.ReasonCode.UNAUTHORIZED, e);
            }
        }
        final ILinkManager linkManager = JzRepoResource.getLinkManager(provider);
        try {
            String compLocation = null;
            // A null component handle means no scope filter: every clone link reaches the counting
            // visitor.
            if (compHandle != null) {
                compLocation = JzRepoComponent.createComponentLocation(compHandle).string();
            }

            // Copied to a final local so the anonymous visitor below can read it.
            final String scopeLocation = compLocation;
            JzRepoResource.CountingVisitor countingVisitor = new JzRepoResource.CountingVisitor(verbose) {
                public boolean visit(ILink cloneLink) throws WvcmException {
                    // A link's scope comes from the item reference's extra info, or, when that is
                    // null and the referenced item is a component, from that component's location.
                    // A link whose scope differs returns true here without reaching super.visit,
                    // so it is neither counted nor deleted.
                    if (scopeLocation != null) {
                        String extraInfo = null;
                        IReference sourceRef = cloneLink.getSourceRef();
                        if (sourceRef instanceof IItemReference) {
                            IItemReference itemRef = (IItemReference) sourceRef;
                            extraInfo = itemRef.getExtraInfo();
                            IItemHandle handle = itemRef.getReferencedItem();
                            if (extraInfo == null && handle instanceof IComponentHandle) {
                                extraInfo = JzRepoComponent.createComponentLocation((IComponentHandle) handle).string();
                            }
                        }
                        if (!scopeLocation.equals(extraInfo)) {
                            return true;
                        }
                    }
                    // The base visitor decides whether the link counts; only a counted link is
                    // deleted when removal was requested.
                    boolean result = super.visit(cloneLink);
                    if (result && hasRemoveOption) {
                        try {
                            // A failed deletion aborts the walk with FORBIDDEN; links deleted
                            // before it stay deleted.
                            linkManager.deleteLink(cloneLink, null);
                        } catch (TeamRepositoryException e) {
                            throw new WvcmException(Messages.ConnectorOps_ERROR_DELETION_FAILED, null, WvcmException.ReasonCode.FORBIDDEN, e);
                        }
                    }
                    return result;
                }
            };

            JzRepoResource.forEachCloneLink(provider, countingVisitor);
            int matches = countingVisitor.getMatches();

            System.out.println(NLS.bind(hasRemoveOption ? Messages.ConnectorOps_INFO_REMOVED_LINKS_WITH_COUNT :
                                                          Messages.ConnectorOps_INFO_CLONE_LINKS_FOUND_COUNT,
                                        matches));
            return matches;

        } catch (WvcmException we) {
            throw we;
        } catch (Exception e) {
            throw new RuntimeException(NLS.bind(Messages.ConnectorOps_ERROR_COMMAND_FAILED, "clones"), e); //$NON-NLS-1$
        }
    }

    /**
     * Client library classes that checkDependencies asks the repository for, in this order; the
     * numbered comments mark array positions.
     */
    static Class<?> [] DEPENDENCIES = { IAuditable.class /*0*/,
                                        IFileSystemWorkItemManager.class /*1*/,
                                        IInteropManager.class /*2*/,
                                        ILinkManager.class /*3*/,
                                        IProcessItemService.class /*4*/,
                                        ITeamBuildClient.class /*5*/,
                                        IWorkItemClient.class /*6*/,
                                        IWorkItemCommon.class /*7*/,
                                        ProviderFactory.class /*8*/
    };

    /**
     * Requests each dependency from the repository and discards the result, so the request itself
     * is the check. The success message prints only after all entries were requested; with
     * verbose, each class name is printed after its request returns.
     */
    public static void checkDependencies(JzProvider provider, boolean verbose)
    {
        ITeamRepository repo = provider.getRepo();
        for (Class<?> c : DEPENDENCIES) {
            repo.getClientLibrary(c);
            if (verbose) {
                System.out.println(NLS.bind(Messages.ConnectorOps_LOADED_CLASS, c.getName()));
            }
        }

        System.out.println(Messages.ConnectorOps_DEPS_OK);
    }

    /**
     * Accepts a null provider and a provider without a repository; in both cases nothing happens.
     */
    public static void logout(JzProvider provider) {
        ITeamRepository repo = provider != null ? provider.getRepo() : null;
        if (repo != null) {
            repo.logout();
        }
    }

    /**
     * Display name, pathname and the interop-stream property requested for each stream found by
     * getSynchronizedStreamsInMyProcessAreas.
     */
    public static final PropertyRequestItem.PropertyRequest ALL_JAZZ_STREAM_PROPERTIES = new PropertyRequestItem.PropertyRequest
                (Resource.DISPLAY_NAME,
                 Resource.PATHNAME_LOCATION,
                 InteropCore.PN_INTEROP_STREAM);

    /**
     * Returns a list of resolved sync streams from the current user's process areas.
     *
     * @param provider
     * @param verbose if true, write out the number of process areas searched.
     * @param feedback
     * @return a list of resolved sync streams from the current user's process areas.
     * @throws WvcmException
     */
    public static List<Stream> getSynchronizedStreamsInMyProcessAreas(JzProvider provider, boolean verbose, Feedback feedback)
    throws WvcmException {
        // Collects the user's process areas with their team-area hierarchies, then asks the
        // provider for interop streams in all of them in one call. The result is copied into a
        // fresh list owned by the caller.
        List<IProcessAreaHandle> processAreaHandles = getMyProcessAreasThatCouldHaveStreams
           (provider, feedback.nest(10));
        if (verbose) {
            feedback.notifyActive(
               NLS.bind(Messages.ConnectorOps_SEARCHING_FOR_CCSS_IN_X_PROCESS_AREAS, processAreaHandles.size()));
        }
        List<Stream> results = new ArrayList<Stream>();
        List<Stream> someStreams = provider.findInteropStreams
           (processAreaHandles, ALL_JAZZ_STREAM_PROPERTIES, verbose,
            provider.srvcFeedback(feedback));
        results.addAll(someStreams);

        return results;
    }

    /**
     * Builds the set of process areas to search for the logged-in user. A project area contributes
     * itself and its team areas; a team area contributes itself and its team-area hierarchies,
     * unless its project area is already in the set. Items are deduplicated by item ID, so an area
     * is added once however many routes lead to it. TeamRepositoryException is wrapped into a
     * WvcmException.
     */
    private static List<IProcessAreaHandle> getMyProcessAreasThatCouldHaveStreams(JzProvider provider, Feedback f)
    throws WvcmException {
        try {
            ITeamRepository repo = provider.getRepo();
            IProcessItemService itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
            IContributor loggedInContributor = repo.loggedInContributor();
            List<IProcessArea> processAreas = ConnectorOps.findProcessAreasFor(loggedInContributor, itemService);
            int myProcessAreasCount = processAreas.size();
            if (myProcessAreasCount == 0) {
                // With no process areas, no hierarchy queries are made and an empty list is
                // returned.
                return Collections.emptyList();
            }
            // Collect the current user's process areas together with their team area hierarchies.

            Set<IProcessAreaHandle> results = new TreeSet<IProcessAreaHandle>(ItemUtil.itemIdComparator);

            for(IProcessArea processArea : processAreas) {
                // An area already collected, for example as a team area of an earlier project
                // area, is skipped together with its hierarchy lookup.
                if (results.contains(processArea)) {
                    continue;
                }

                IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();

                // A project area's project-area reference points to itself, which is how a project
                // area is told apart from a team area here.
                if (ItemUtil.equivItemRef(projectAreaHandle, processArea)) {
                    // we know this is a project area
                    // add its team areas
                    results.addAll(((IProjectArea) processArea).getTeamAreas());
                } else {
                    // When the team area's project area is already in the set, the team area is
                    // skipped entirely: neither its hierarchy nor the area itself is added at this
                    // step.
                    if (results.contains(projectAreaHandle)) {
                        continue;  // for loop
                    }

                    // Hierarchy lookup for the logged-in contributor; it is the only server call
                    // in the loop and gets a progress monitor derived from f.
                    List teamAreaHandles = itemService.findTeamAreaHierarchies
                       (loggedInContributor, processArea, IProcessClientService.ALL_PROPERTIES, JzProvider.getMonitor(f, 55));

                    results.addAll(teamAreaHandles);
                }

                results.add(processArea);
            }

            return new ArrayList<IProcessAreaHandle>(results);
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Returns the project areas behind the user's process areas, deduplicated by item ID. A
     * project area already present as a full item is used directly; for a team area its project
     * area is fetched in full from the provider.
     */
    public static List<IProjectArea> findMyProjectAreas(JzProvider provider, SrvcFeedback srvcFeedback)
    throws WvcmException {
        Set<IProjectArea> projectAreas = new TreeSet<IProjectArea>(ItemUtil.itemIdComparator);
        List<IProcessArea> processAreas = findProcessAreasFor(provider, provider.getRepo().loggedInContributor());
        for (IProcessArea processArea : processAreas) {
            IProjectArea projectArea = null;
            IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
            // The TreeSet compares by item ID, so this matches a handle against the full items
            // already added.
            if (!projectAreas.contains(projectAreaHandle)) {
                if (ItemUtil.equivItemRef(processArea, projectAreaHandle)) {
                    projectArea = (IProjectArea) processArea;
                } else {
                    projectArea = (IProjectArea) provider.fetchCompleteProcessArea(projectAreaHandle, srvcFeedback);
                }
                projectAreas.add(projectArea);
            }
        }
        return new ArrayList<IProjectArea>(projectAreas);
    }

    /**
     * Returns process areas for the given contributor.
     * @param provider
     * @param contributor
     * @return a list of process areas.
     * @throws WvcmException
     */
    public static List<IProcessArea> findProcessAreasFor(JzProvider provider, IContributor contributor)
    throws WvcmException {
        ITeamRepository repo = provider.getRepo();
        try {
            IProcessItemService itemService = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
            return findProcessAreasFor(contributor, itemService);
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Finds every process area of the contributor across all project areas; the
     * NullProgressMonitor means no progress is reported, and the raw list is returned as the
     * service gives it.
     */
    public static List<IProcessArea> findProcessAreasFor(IContributor contributor, IProcessItemService itemService)
    throws TeamRepositoryException {
         IProgressMonitor monitor = new NullProgressMonitor();
         @SuppressWarnings("unchecked")
         List<IProcessArea> processAreas = itemService.findProcessAreas(contributor,
               null /* all process areas */,
               IProcessClientService.ALL_PROPERTIES, monitor);
         return processAreas;
    }

    /**
     * Like lookupStream, but a null result becomes a NOT_FOUND WvcmException that names the
     * location string.
     */
    public static Stream getStream(JzProvider jazzProvider, String syncStreamLocationString, Feedback f)
    throws WvcmException {
        Stream syncStream = lookupStream(jazzProvider, syncStreamLocationString, f);
        if (syncStream == null) {
            throw new WvcmException(NLS.bind(Messages.ConnectorOps_ERROR_CANT_RESOLVE_TO_WVCM_STREAM_WITH_NAME, syncStreamLocationString),
                                    null, WvcmException.ReasonCode.NOT_FOUND);
        }
        return syncStream;
    }

    /**
     * Both steps throw NOT_FOUND when they resolve to nothing, and each error message names the
     * original location string.
     */
    public static InteropStream getInteropStream(JzProvider jazzProvider, String syncStreamLocationString, Feedback f)
    throws WvcmException {
        Stream syncStream = getStream(jazzProvider, syncStreamLocationString, f);
        InteropStream iStream = getInteropStream(syncStreamLocationString, syncStream, f);
        return iStream;
    }

    /**
     * The location string is used only in the error message; the lookup itself runs on the given
     * stream.
     */
    public static InteropStream getInteropStream(String syncStreamLocationString, Stream stream, Feedback f)
    throws WvcmException {
        InteropStream iStream = InteropStream.lookupInteropStream(stream, f);
        if (iStream == null) {
            throw new WvcmException(
               NLS.bind(Messages.ConnectorOps_ERROR_CANT_RESOLVE_TO_SYNC_STREAM_WITH_NAME, syncStreamLocationString),
               null, WvcmException.ReasonCode.NOT_FOUND);
        }
        return iStream;
    }

    /**
     * Turns every synchronized stream in the user's process areas into an interop stream, skipping
     * those that have none. With locallySyncd, only streams whose configured sync host equals
     * thisHostname ignoring case are kept, so BUILD01 matches build01.
     */
    public static List<InteropStream> getInteropStreams(JzProvider provider, boolean locallySyncd, String thisHostname, boolean verbose, Feedback feedback)
    throws WvcmException {
        List<InteropStream> results = new ArrayList<InteropStream>();
        List<Stream> synchronizedStreams = getSynchronizedStreamsInMyProcessAreas(provider, verbose, feedback);
       for (Stream stream : synchronizedStreams) {
          InteropStream interopStream = InteropStream.lookupInteropStream(stream, feedback);
          if (interopStream != null) {
              String streamsSyncHost = JzProvider.getSyncHost(interopStream.thisProvider().initArgs());
              if (locallySyncd && !streamsSyncHost.equalsIgnoreCase(thisHostname)) {
                  continue;
              }
              results.add(interopStream);
          }
       }
        return results;
    }

    /**
     * Maps each sync root's workspace-relative path to the root path stored in the segment.
     * getOther selects the other side's sync workspace, roots and segment; otherwise this side's
     * clone workspace is used. The two lists are paired by position, so they must have the same
     * length and order. The assert checks the length only when assertions are enabled, and a
     * repeated relative path keeps the last pairing.
     */
    public static Map<String,String> getSyncRoots(boolean getOther, InteropStream stream, Feedback feedback)
    throws WvcmException {
        Workspace ws = getOther ? stream.thatSyncWs() : stream.thisCloneWs();
        List<ControllableResource> syncRoots = getOther ? stream.thatSyncRoots(ws, feedback) : stream.thisSyncRoots(ws, feedback);
        String[] locations = getOther ? stream.thatSegment().get_syncRootPaths() : stream.thisSegment().get_syncRootPaths();
        assert(syncRoots.size() == locations.length);
        Map<String,String> results = new HashMap<String,String>(locations.length);
        for (int i = 0; i < locations.length; i++) {
            results.put(getWorkspaceRelativePath(syncRoots.get(i)), locations[i]);
        }
        return results;
    }

    /**
     * Same pairing as getSyncRoots, but only the relative paths are kept, in root order; the
     * segment's paths serve only to size the list and the loop.
     */
    public static List<String> getSyncRootList(boolean getOther, InteropStream stream, Feedback feedback)
    throws WvcmException {
        Workspace ws = getOther ? stream.thatSyncWs() : stream.thisCloneWs();
        List<ControllableResource> syncRoots = getOther ? stream.thatSyncRoots(ws, feedback) : stream.thisSyncRoots(ws, feedback);
        String[] locations = getOther ? stream.thatSegment().get_syncRootPaths() : stream.thisSegment().get_syncRootPaths();
        assert(syncRoots.size() == locations.length);
        List<String> results = new ArrayList<String>(locations.length);
        for (int i = 0; i < locations.length; i++) {
            results.add(getWorkspaceRelativePath(syncRoots.get(i)));
        }
        return results;
    }

    /**
     * Uses the platform's file separator; the two-argument form takes any separator.
     */
    public static String getWorkspaceRelativePath(ControllableResource crArg)
    throws WvcmException {
    	return getWorkspaceRelativePath(crArg, File.separator);
    }

    /**
     * Reads the resource's and its workspace's pathnames, then prepends parent segments until the
     * workspace pathname is reached. Example: workspace /ws and resource /ws/a/b/c.txt give c.txt,
     * then b/c.txt, then a/b/c.txt. The workspace root itself yields a single dot. The loop ends
     * only on reaching the workspace pathname, so the resource must lie below its own workspace.
     */
    public static String getWorkspaceRelativePath(ControllableResource crArg, String separator)
    throws WvcmException {
        ControllableResource cr = (ControllableResource) crArg.doReadProperties(PR_PATH_WS_PATH);

        javax.wvcm.Location crPathname = cr.getPathnameLocation();
        javax.wvcm.Location wsPathname = cr.getWorkspace().getPathnameLocation();

        if (crPathname.equals(wsPathname)) {
            return ".";
        }
        String path = crPathname.lastSegment();
        javax.wvcm.Location location = crPathname.parent();
        while (!location.equals(wsPathname)) {
            path = location.lastSegment() + separator + path;
            location = location.parent();
        }
        return path;
    }

    /**
     * Writes both providers' init args, sorted by key under a heading for each side, and flushes
     * the writer; the feedback is not used.
     */
    public static void showProperties(InteropStream interopStream, PrintWriter output, Feedback fb)
    throws WvcmException {
        output.println("Jazz properties:");
        printProperties(interopStream.thisProvider().initArgs(), output);
        output.println("ClearCase properties:");
        printProperties(interopStream.thatProvider().initArgs(), output);
        output.flush();
    }

    /**
     * Keys are copied and sorted so the output order does not depend on the map's iteration order;
     * each entry prints as key, colon, value.
     */
    public static void printProperties(Map<String,String> thisProperties, PrintWriter writer)
    throws WvcmException {
        String [] keys = thisProperties.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        for (String key : keys) {
            writer.println(NLS.bind("{0}: {1}", key, thisProperties.get(key)));
        }
    }

    /**
     * For an EXPORT operation the unprocessed arguments name locations on this side; for any other
     * operation they name locations on the other side. Each root is resolved through that provider
     * and printed relative to its workspace. Returns the root count; the array must not be null.
     */
    public static int showNewFilesFoldersToSync(InteropStream stream, PrintWriter writer, Feedback fb)
    throws WvcmException {
        InteropCore.InteropStreamOperation ops = stream.get_operation();
        String [] roots = stream.get_unprocessedArguments();
        WorkspaceProvider p = null;
        if (ops.equals(InteropCore.InteropStreamOperation.EXPORT)) {
            writer.println(NLS.bind("{0}: ", stream.thisProvider().displayName()));
            p = stream.thisProvider();
        } else {
            writer.println(NLS.bind("{0}: ", stream.thatProvider().displayName()));
            p = stream.thatProvider();
        }
        for (String root : roots) {
            ControllableResource cr = p.controllableResource(p.location(root));
            writer.println(getWorkspaceRelativePath(cr));
        }
        writer.flush();
        return roots.length;
    }

    /**
     * Prints this side's sync roots and then the other side's, writing the none message for an
     * empty side, and returns the total. Example: two roots here and three there return 5.
     */
    public static int showSyncdFilesFolders(InteropStream stream, PrintWriter writer, Feedback fb)
    throws WvcmException {
        writer.println(NLS.bind("{0}: ", stream.thisProvider().displayName()));
        List<String> roots = getSyncRootList(false, stream, fb);
        int otherRootsSize = roots.size();
        int result = otherRootsSize;
        if (result != 0) {
            for (String root : roots) {
                writer.println(root);
            }
        } else {
            writer.println(Messages.ConnectorOps_INFO_NONE);
        }
        writer.println();
        writer.flush();
        writer.println(NLS.bind("{0}: ", stream.thatProvider().displayName()));
        roots = getSyncRootList(true, stream, fb);
        otherRootsSize = roots.size();
        result += otherRootsSize;
        if (otherRootsSize != 0) {
            for (String root : roots) {
                writer.println(root);
            }
        } else {
            writer.println(Messages.ConnectorOps_INFO_NONE);
        }
        writer.flush();
        return result;
    }

    /**
     * Prints the five counters for each side, this side first. The writer takes precedence over
     * the print stream. With both null, nothing is printed, but the statistics are still read and
     * formatted, so failures there still surface.
     */
    public static void showCollectedSyncStats(InteropStream iStream, PrintWriter writer, PrintStream stream, Feedback fb)
     throws WvcmException {
        InteropCore.SyncStats thisCollector = iStream.getThisSyncStats();
        InteropCore.SyncStats otherCollector = iStream.getThatSyncStats();
        String thisProviderName = NLS.bind("{0}: ", iStream.thisProvider().displayName());
        String thisNumFilesCreated = NLS.bind(Messages.ConnectorOps_NUM_FILES_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.FILES_CREATED));
        String thisNumFilesUpdated = NLS.bind(Messages.ConnectorOps_NUM_FILES_UPDATED, thisCollector.getAmount(InteropCore.SyncStatType.FILES_UPDATED));
        String thisNumFoldersCreated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.FOLDERS_CREATED));
        String thisNumFoldersUpdated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_UPDATED, thisCollector.getAmount(InteropCore.SyncStatType.FOLDERS_UPDATED));
        String thisNumSymlinksCreated = NLS.bind(Messages.ConnectorOps_NUM_SYMLINKS_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.SYMLINKS_CREATED));
        String otherProviderName = NLS.bind("{0}: ", iStream.thatProvider().displayName());
        String otherNumFilesCreated = NLS.bind(Messages.ConnectorOps_NUM_FILES_CREATED, otherCollector.getAmount(InteropCore.SyncStatType.FILES_CREATED));
        String otherNumFilesUpdated = NLS.bind(Messages.ConnectorOps_NUM_FILES_UPDATED, otherCollector.getAmount(InteropCore.SyncStatType.FILES_UPDATED));
        String otherNumFoldersCreated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_CREATED, otherCollector.getAmount(InteropCore.SyncStatType.FOLDERS_CREATED));
        String otherNumFoldersUpdated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_UPDATED, otherCollector.getAmount(InteropCore.SyncStatType.FOLDERS_UPDATED));
        String otherNumSymlinksCreated = NLS.bind(Messages.ConnectorOps_NUM_SYMLINKS_CREATED, otherCollector.getAmount(InteropCore.SyncStatType.SYMLINKS_CREATED));
        if (writer != null) {
            writer.println(thisProviderName);
            writer.println(thisNumFilesCreated);
            writer.println(thisNumFilesUpdated);
            writer.println(thisNumFoldersCreated);
            writer.println(thisNumFoldersUpdated);
            writer.println(thisNumSymlinksCreated);
            writer.println();
            writer.flush();
            writer.println(otherProviderName);
            writer.println(otherNumFilesCreated);
            writer.println(otherNumFilesUpdated);
            writer.println(otherNumFoldersCreated);
            writer.println(otherNumFoldersUpdated);
            writer.println(otherNumSymlinksCreated);
            writer.flush();
        } else if (stream != null) {
            stream.println(thisProviderName);
            stream.println(thisNumFilesCreated);
            stream.println(thisNumFilesUpdated);
            stream.println(thisNumFoldersCreated);
            stream.println(thisNumFoldersUpdated);
            stream.println(thisNumSymlinksCreated);
            stream.flush();

            stream.println(otherProviderName);
            stream.println(otherNumFilesCreated);
            stream.println(otherNumFilesUpdated);
            stream.println(otherNumFoldersCreated);
            stream.println(otherNumFoldersUpdated);
            stream.println(otherNumSymlinksCreated);
            stream.flush();
        }
    }

    /**
     * Copies a child process's output line by line to a writer until end of input; one instance
     * runs on its own thread per redirected stream.
     */
    private static class StreamRedirector
            implements Runnable
    {
        private final BufferedReader fInputStreamReader;
        private final PrintWriter fOutputStreamWriter;

        public StreamRedirector(InputStream inputStream, PrintWriter writer)
        {
            fInputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            fOutputStreamWriter = writer;
        }

        public void run()
        {
            try
            {
                String line = null;

                while ((line = fInputStreamReader.readLine()) != null)
                {
                    fOutputStreamWriter.println(line);
                }
            }
            catch (IOException exception)
            {
                // A read failure ends the thread through an unchecked exception, skipping the
                // final flush.
                throw new RuntimeException(exception);
            }

            // The PrintWriters wrapping System.out and System.err are created without auto-flush,
            // so output would stay buffered without this call.
            fOutputStreamWriter.flush();    // flush any buffered output
        }
    }

    /**
     * Copies the caller's properties so the caller's map is left unchanged, adds the sync status,
     * and runs the command as a post-sync operation.
     */
    public static int executePostOperation(String commandPath, BuildResultUpdater buildResultUpdater, InteropStream is, Map<String,String> properties, WvcmException syncResult)
    throws WvcmException {

        // clone properties so we don't modify the caller
        Map<String, String> newProperties = new HashMap<String, String>();
        if (properties != null) {
            newProperties.putAll(properties);
        }
        properties = newProperties;

        // Set the sync's final result in an environment variable for post sync operations
        if (syncResult != null) {
            // After a failed sync the status is the exception's reason code and its message is
            // added; after a completed sync the status is the stream's state name.
            properties.put(SYNC_STATUS_PROP, syncResult.getReasonCode().toString());
            properties.put(SYNC_ERROR_MSG_PROP, syncResult.getMessage());
        } else {
            properties.put(SYNC_STATUS_PROP, is.get_state().toString());
        }

        return executeOperation(false, commandPath, buildResultUpdater, is, properties);
    }

    /**
     * Runs commandPath as a child process with both providers' init args and the given properties
     * in its environment, and returns the child's exit code. A failure to start becomes a
     * FORBIDDEN WvcmException with the error, explanation and user action text. With a build
     * result, the child's combined output is stored as a log file; without one, it goes to the
     * console.
     */
    public static int executeOperation(boolean preOp, String commandPath, BuildResultUpdater buildResultUpdater, InteropStream is, Map<String,String> properties)
    throws WvcmException {

        ProcessBuilder pb = new ProcessBuilder(tokenizeCommandLine(commandPath));
        // Init-arg keys are shortened to their last dotted segment behind the side's prefix; for
        // example a key ending in .REPOSITORY_URI becomes JZPROVIDER_REPOSITORY_URI.
        addInitArgsToEnv(pb, is.thisProvider().initArgs(), JZ_INITARG_PREFIX);
        addInitArgsToEnv(pb, is.thatProvider().initArgs(), CT_INITARG_PREFIX);

        // Applied after the init args, so a property with the same name replaces the derived
        // variable.
        if (properties != null) {
            pb.environment().putAll(properties);
        }

        String message = preOp ? Messages.ConnectorOps_INFO_RUN_PRESYNC :
                                 Messages.ConnectorOps_INFO_RUN_POSTSYNC;

        String label = NLS.bind(message, commandPath);
        System.out.println(label);
        // The top-level activity is started before launch, so its ID can go into the child's
        // environment.
        if (buildResultUpdater != null) {
            // pass the build result activity ID to the operation as an env var
            String activityID = buildResultUpdater.startTopLevelActivity(label);
            pb.environment().put(SYNC_OP_ACTIVIY_ID, activityID);
        }

        // Merging standard error into standard output lets the single redirector below capture
        // both into one log.
        if (buildResultUpdater != null) {
            pb = pb.redirectErrorStream(true);
        }

        try {
            Process child = null;
            try {
                child = pb.start();
            } catch (IOException ioException) {
                String error = preOp ? Messages.ConnectorOps_ERROR_RUN_PRESYNC :
                                       Messages.ConnectorOps_ERROR_RUN_POSTSYNC;
                String explanation = preOp ? Messages.ConnectorOps_ERROR_RUN_PRESYNC$explanation :
                                             Messages.ConnectorOps_ERROR_RUN_POSTSYNC$explanation;
                String useraction = preOp ? Messages.ConnectorOps_ERROR_RUN_PRESYNC$useraction :
                                            Messages.ConnectorOps_ERROR_RUN_POSTSYNC$useraction;
                throw new WvcmException(NLS.bind(error, commandPath) + "\n" + explanation + " " + useraction,
                                        WvcmException.ReasonCode.FORBIDDEN, ioException);
            }

            Thread outThread = null;
            Thread errThread = null;
            final StringWriter outString = new StringWriter();
            // Without a build result, output and errors are copied to the console on two threads;
            // with one, a single thread captures the merged stream into outString.
            if (buildResultUpdater == null) {
                outThread = new Thread(new StreamRedirector( child.getInputStream(), new PrintWriter(System.out)));
                errThread = new Thread(new StreamRedirector( child.getErrorStream(), new PrintWriter(System.err)));
            } else { //redirecting both the input and error streams to one target stream
               outThread = new Thread(new StreamRedirector( child.getInputStream(), new PrintWriter(outString)));
            }

            outThread.start();
            if (errThread != null) {
               errThread.start();
            }

            // Wait for the pre-/post-sync operation to finish.
            int rtval = child.waitFor();
            outThread.join(10000);

            if (errThread != null) {
               errThread.join(10000);
            }

            // outString is written only in the build-result branch, so a non-empty log implies
            // buildResultUpdater is set.
            if (outString.toString().length() > 0) {
                final String fileName = preOp ? "preSyncOperation.log" :
                                                "postSyncOperation.log";
                message = preOp ? Messages.ConnectorOps_LABEL_PRESYNC_LOG :
                                  Messages.ConnectorOps_LABEL_POSTSYNC_LOG;
                buildResultUpdater.contribute(message,
                                              fileName,
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          writer.print(outString.toString());
                                                      }
                                                  });
            }

            return rtval;
        }catch (WvcmException e) {
            throw e;
        }catch (Exception e) {
            throw new WvcmException(e.getMessage(),
                                    WvcmException.ReasonCode.FORBIDDEN, e);
        }
    }

    /**
     * Keys with no dot, or ending in a dot, are copied unchanged without the prefix; for example a
     * key ending in a dot keeps that trailing dot.
     */
    private static void addInitArgsToEnv(ProcessBuilder pb, Map<String,String> initArgs, String prefix) {
        for (Iterator<String> it = initArgs.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = initArgs.get(key);
            int index = key.lastIndexOf('.');
            final String newKey;
            if (index < 0 || index + 1 == key.length()) {
                newKey = key;
            } else {
                newKey = prefix + key.substring(index + 1);
            }
            pb.environment().put(newKey, value);
        }
    }

    /**
     * A null command line throws IllegalArgumentException. The tokenizer is chosen by whether the
     * os.name property contains Windows, with matching case-sensitive.
     */
    public static List<String> tokenizeCommandLine(String commandLine) {
        if (commandLine == null) {
            throw new IllegalArgumentException();
        }
        final boolean IS_WINDOWS = System.getProperty("os.name").contains("Windows");
        List<String> result;
        if (IS_WINDOWS) {
            result = tokenizeWinCommandLine(commandLine);
        } else {  // POSIX
            result = tokenizeUnixCommandLine(commandLine);
        }

        return result;
    }

    /**
     * Splits a command line at spaces that are not inside double-quotation marks. The quotation marks are kept
     * in the tokens. A line break ends the command line; anything after it is ignored.
     */
    public static List<String> tokenizeWinCommandLine(String commandLine) {

        // The token being built is always the prefix of commandLine up to i. A space outside
        // quotes emits that prefix and cuts it and the space off, so repeated spaces produce no
        // empty tokens. Example: a double-quoted program path containing a space, followed by -a,
        // gives two tokens, the first still wrapped in its quotes.
        List<String> tokens = new ArrayList<String>();

        int i = 0;
        boolean inQuote = false;

        while (i < commandLine.length()) {
            switch (commandLine.charAt(i)) {
            // Emptying the string ends the loop, and resetting i keeps the check after the loop
            // from adding the same token again.
            case '\n': // a line break ends the command line
                if (i > 0) {
                    tokens.add(commandLine.substring(0, i));
                }
                commandLine = "";
                i = 0;
                break;
            case ' ': // everything is a token up to a space except when inside quotes
                if (!inQuote) {
                    if (i > 0) {
                        tokens.add(commandLine.substring(0, i));
                    }
                    // strip out the space
                    commandLine = commandLine.substring(i + 1);
                    i = 0;
                } else {
                    i++;
                }
                break;
            // Quotes only toggle the in-quote state and stay in the token; backslashes get no
            // special treatment here.
            case '"':
                inQuote = !inQuote;
                i++;
                break;
            default:
                i++;
                break;
            }
        }
        if (i > 0) {
            tokens.add(commandLine.substring(0, i));
        }
        return tokens;
    }

    /**
     * Splits a command line at spaces that are not inside single- or double-quotation marks. The quotation marks
     * are removed. A backslash is removed and the character following it is taken literally. A line break ends
     * the command line; anything after it is ignored.
     *
     * @param commandLine - command line arguments separated by spaces
     * @return - the parsed command line as a list of strings
     */
    public static List<String> tokenizeUnixCommandLine(String commandLine) {

        // Same prefix-cutting scheme as the Windows tokenizer, but quote and backslash characters
        // are spliced out of the string without advancing i. Example: echo "a b" c\ d gives echo,
        // a b and c d.
        List<String> tokens = new ArrayList<String>();

        int i = 0;
        QuoteBy quote = QuoteBy.Unquoted;

        while (i < commandLine.length()) {
            switch (commandLine.charAt(i)) {
            // An unclosed quote is accepted: at a line break or at the end of input, whatever has
            // been collected is emitted as the last token.
            case '\n': // will apply even when inside quotes
                if (i > 0) {
                    tokens.add(commandLine.substring(0, i));
                }
                commandLine = "";
                i = 0;
                break;
            case ' ': // everything is a token up to a space except when inside quotes
                if (quote == QuoteBy.Unquoted) {
                    if (i > 0) {
                        tokens.add(commandLine.substring(0, i));
                    }
                    // strip out the space
                    commandLine = commandLine.substring(i + 1);
                    i = 0;
                } else {
                    i++;
                }
                break;
            case '"':
                if (quote == QuoteBy.QuoteDouble) {
                    quote = QuoteBy.Unquoted;
                    // strip the quote out
                    commandLine = commandLine.substring(0, i) + commandLine.substring(i + 1);
                } else if (quote == QuoteBy.Unquoted) {
                    quote = QuoteBy.QuoteDouble;
                    // strip the quote out
                    commandLine = commandLine.substring(0, i) + commandLine.substring(i + 1);
                } else {
                    // A double quote inside single quotes is kept as a literal character.
                    i++;
                }
                break;
            case '\'':
                if (quote == QuoteBy.QuoteSingle) {
                    quote = QuoteBy.Unquoted;
                    // strip the quote out
                    commandLine = commandLine.substring(0, i) + commandLine.substring(i + 1);
                } else if (quote == QuoteBy.Unquoted){
                    quote = QuoteBy.QuoteSingle;
                    // strip the quote out
                    commandLine = commandLine.substring(0, i) + commandLine.substring(i + 1);
                } else {
                    i++;
                }
                break;
            // The backslash is removed and i steps over the next character, so even a space or
            // quote is kept literally; this applies inside quotes of either kind too. For a
            // trailing backslash, the min keeps i within the shortened string, so "ab\" gives ab.
            case '\\':
                // strip the backslash out
                commandLine = commandLine.substring(0, i) + commandLine.substring(i + 1);
                // only one character added from the escape sequence is turned into a literal.
                i = Math.min(i + 1, commandLine.length());
                break;
            default:
                i++;
                break;
            }
        }
        if (i > 0) {
            tokens.add(commandLine.substring(0, i));
        }
        return tokens;
    }

    /**
     * Resolves each path against the workspace by appending its non-empty separator-delimited
     * fields as child locations, so leading or doubled separators are harmless. On the first path
     * that does not exist or is not under a configuration, it notifies fb and returns null rather
     * than throwing. Progress advances per path, for example 33, 66 and 100 for three paths; an
     * empty collection returns an empty list without computing any percentage.
     */
    public static List<ControllableResource> convertPathsToCRs(Collection<String> rootPaths,
            Workspace currWs, WorkspaceProvider currProvider, Feedback fb) throws WvcmException {
        int size = rootPaths.size();
        List<ControllableResource> rootCRs = new ArrayList<ControllableResource>(size);
        final boolean bIsWindowsOS = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;

        int nPath = 1;
        for (String path : rootPaths) {
            String separator = File.separator;
            if (bIsWindowsOS) {
                // String.split takes a regular expression, where a lone backslash is an escape
                // character; doubling it matches one literal backslash.
                separator += File.separator; // escape the backslash for the regular expression
            }
            String[] currFields = path.split(separator);

            javax.wvcm.Location currLoc = currWs.location();
            for (String field : currFields) {
                if (field.length() > 0) {
                    currLoc = currLoc.child(field);
                }
            }
            ControllableResource currCR = currProvider.controllableResource(currLoc);
            if (!exists(currCR)) {
                fb.notifyActive(fb.format(Messages.ConnectorOps_ERROR_PATH_DOES_NOT_EXIST, path));
                return null;
            }
            // The resource is re-read with its configuration property; the returned copy replaces
            // currCR and is the one added to the list.
            currCR = (ControllableResource)currCR.doReadProperties(PR_CONFIG_PROP);
            Configuration config = (Configuration)currCR.getProperty(ControllableResource.CONFIGURATION);
            if (config == null) {
                String message = Messages.ConnectorOps_ERROR_PATH_NOT_UNDER_CONFIG;
                // A symbolic link with no configuration gets its own message, since it cannot be
                // selected as a root.
                if (currCR instanceof ControllableSymbolicLink) {
                    message  = Messages.ConnectorOps_ERROR_CANNOT_SELECT_SYMBOLIC_LINK;
                }
                fb.notifyActive(fb.format(message, path));
                return null;
            }
            rootCRs.add(currCR);
            fb.notifyPercentComplete(nPath * 100 / size);
            nPath++;
        } // next rootPath
        return rootCRs;
    }

    /**
     * Reads only the identifier; NOT_FOUND means absent, and any other failure is rethrown.
     */
    private static boolean exists(ControllableResource cr)
    throws WvcmException {
        try {
            cr.doReadProperties(PR_ID);
            return true;
        } catch (WvcmException e) {
            if (e.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
                return false;
            } else {
                throw e;
            }
        }
     }

    /**
     * A null map is replaced by an empty one before the plugin factory creates the ClearCase
     * provider; no second factory is tried.
     */
    public static CTProvider getCtProvider(Map<String,String> sourceInitArgs)
    throws WvcmException {
        CTProvider sourceP = (CTProvider) PluginProviderFactory.pluginCreateProvider(
                "com.ibm.rational.wvcm.ct.CTProvider",
                null,
                sourceInitArgs != null ? sourceInitArgs : new HashMap<String,String>());
        return sourceP;
    }

    /**
     * Validates the sync user for the staging provider's process area, finds the single source
     * stream matching streamSelector, and creates a UCM importer for it. If an importer already
     * exists, CANNOT_OVERWRITE carries its task; that importer is reused after checking its
     * project area and rewriting its destination and source init args. Build definitions are set
     * up last, for either importer.
     */
    public static UcmImporter createUcmImporter(JzProvider stagingProvider, String installLoc, String password, String buildEngineSleepTime,
            boolean startJBE, String streamSelector, Map<String,String> sourceInitArgs, Feedback feedback)
    throws WvcmException {
        Feedback fb = DetailedFeedback.fb(feedback);
        final String syncUserId = stagingProvider.getSyncUserId();
        IProcessAreaHandle paHandle = stagingProvider.getProcessArea(stagingProvider.srvcFeedback(fb.nest(20)));
        BuildClientForCc.validateSyncUser(stagingProvider, syncUserId, true, paHandle, password, fb.nest(40));

        CTProvider ctProvider = getCtProvider(sourceInitArgs);

        Stream sourceStream = ctProvider.stream(ctProvider.rootLocation());
        // A display name on the root-location stream serves as the search key for doFindOne.
        sourceStream.setDisplayName(streamSelector);
        sourceStream = (Stream) sourceStream.doFindOne(fb.nest(60));

        UcmImporter importer = null;
        try {
            importer = UcmImporter.newUcmImporter(stagingProvider, sourceStream, fb.nest(80));
        } catch (WvcmException we) {
            if (WvcmException.ReasonCode.CANNOT_OVERWRITE.equals(we.getReasonCode())) {
                // The CANNOT_OVERWRITE exception carries the existing importer's task, from which
                // the importer is recovered.
                Task importerTask = (Task)we.getResource();
                importer = UcmImporter.getUcmImporter(importerTask, fb.nest(85));
                // Validate that importer's configuration matches specified arguments
                Map<String, String> newArgs = new HashMap<String, String>();

                // project areas have to match.
                String specifiedProcPath = JzProvider.getProcessAreaPath(stagingProvider.initArgs());
                // Differing process-area paths are allowed only within the same project area: a
                // different project area is FORBIDDEN, while a different team area gets the new
                // path written into the existing importer.
                if (!JzProvider.getProcessAreaPath(importer.destinationProvider().initArgs()).equals(specifiedProcPath)) {
                    IProcessArea procAreaSpecified = stagingProvider.getProjectArea(null);
                    IProcessArea procAreaInRepo = ((JzProvider)importer.destinationProvider()).getProjectArea(null);
                    if (!procAreaSpecified.sameItemId(procAreaInRepo)) {
                        throw new WvcmException(NLS.bind(Messages.ConnectorOps_ERROR_IMPORTER_PROJECT_AREA, procAreaInRepo.getName()),
                                WvcmException.ReasonCode.FORBIDDEN);
                    }
                    // team area mismatch.  overwrite existing importer with given arguments
                    JzProvider.setProcessAreaPathInitArg(newArgs, specifiedProcPath);
                }

                // The sync user is always rewritten, even when the process-area path already
                // matched.
                JzProvider.setSyncUserId(newArgs, syncUserId);
                importer.updateDestInitArgs(newArgs, fb.nest(85));
                // The map is reused for the source side, so it is cleared first to keep
                // destination keys out of the source init args.
                newArgs.clear();

                // overwrite the source stream
                if (sourceInitArgs != null) {
                    newArgs.putAll(sourceInitArgs);
                }
                // The source stream found above is always written into the importer's source init
                // args, on top of any caller-supplied ones.
                UcmImporter.setSourceStreamInitArg(newArgs, sourceStream);
                importer.updateSourceInitArgs(newArgs, fb.nest(90));
                fb.notifyActive(NLS.bind(Messages.ConnectorOps_INFO_UPDATE_EXISTING_IMPORTER, importerTask.getProperty(InteropUtilities.PN_TASK_ID)));
            } else {
                throw we;
            }
        }

        // For managing the importer's build definitions
        BuildClientForCcImport client = new BuildClientForCcImport(importer);
        client.setup(installLoc, password, buildEngineSleepTime, startJBE, fb.nest(100));

        return importer;
    }

    /**
     * Tears down an importer in a fixed order: remove the source workspace, drop the clone
     * property and write it, delete the importer's build objects, then drop the importer property
     * and write again. If deleting build objects fails, the task still carries the importer
     * property.
     */
    public static void deleteUcmImporter(UcmImporter ucmImporter, Feedback feedback)
    throws WvcmException {
        Feedback fb = DetailedFeedback.fb(feedback);

        UcmImporter.tryRemoveWorkspace(ucmImporter.getSourceWorkspace(fb), fb);

        // Remove the importer's clone property from its task
        Task task = ucmImporter.destinationImporterTask();
        task.removeProperty(UcmImporter.PN_UCM_IMPORTER_CLONE);
        task.doWriteProperties(fb.nest(30));

        BuildClientForCcImport client = new BuildClientForCcImport(ucmImporter);
        client.deleteMyBuildObjects(fb.nest(80));

        // Now that we've cleaned out our build definitions, our importer is not valid anymore, detach it
        task.removeProperty(UcmImporter.PN_UCM_IMPORTER);
        task.doWriteProperties(fb.nest(100));
    }

    /**
     * Importer counterpart of the stream showProperties: destination init args first, then source,
     * each sorted by key.
     */
    public static void showProperties(UcmImporter importer, PrintWriter output, Feedback fb)
    throws WvcmException {
        output.println(Messages.ConnectorOps_INFO_JZ_PROPERTIES);
        printProperties(importer.destinationProvider().initArgs(), output);
        output.println(Messages.ConnectorOps_INFO_CT_PROPERTIES);
        printProperties(importer.sourceProvider().initArgs(), output);
        output.flush();
    }
    
    /**
     * Only the destination side's statistics exist for an importer; as with sync statistics, the
     * writer takes precedence over the print stream.
     */
    public static void showCollectedImportcStats(UcmImporter importer, PrintWriter writer, PrintStream stream, Feedback fb)
     throws WvcmException {
        InteropCore.SyncStats thisCollector = importer.getImportStats();
        String thisProviderName = NLS.bind("{0}: ", importer.destinationProvider().displayName());
        String thisNumFilesCreated = NLS.bind(Messages.ConnectorOps_NUM_FILES_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.FILES_CREATED));
        String thisNumFilesUpdated = NLS.bind(Messages.ConnectorOps_NUM_FILES_UPDATED, thisCollector.getAmount(InteropCore.SyncStatType.FILES_UPDATED));
        String thisNumFoldersCreated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.FOLDERS_CREATED));
        String thisNumFoldersUpdated = NLS.bind(Messages.ConnectorOps_NUM_FOLDERS_UPDATED, thisCollector.getAmount(InteropCore.SyncStatType.FOLDERS_UPDATED));
        String thisNumSymlinksCreated = NLS.bind(Messages.ConnectorOps_NUM_SYMLINKS_CREATED, thisCollector.getAmount(InteropCore.SyncStatType.SYMLINKS_CREATED));
        if (writer != null) {
            writer.println(thisProviderName);
            writer.println(thisNumFilesCreated);
            writer.println(thisNumFilesUpdated);
            writer.println(thisNumFoldersCreated);
            writer.println(thisNumFoldersUpdated);
            writer.println(thisNumSymlinksCreated);
            writer.println();
            writer.flush();
        } else if (stream != null) {
            stream.println(thisProviderName);
            stream.println(thisNumFilesCreated);
            stream.println(thisNumFilesUpdated);
            stream.println(thisNumFoldersCreated);
            stream.println(thisNumFoldersUpdated);
            stream.println(thisNumSymlinksCreated);
            stream.flush();
        }
    }

    /**
     * Import counterpart of synchronizeStream: it persists the build result ID, contributes the
     * importer's properties, runs the import, then contributes statistics and the completion
     * status. An error from the import is held and rethrown after reporting, and an overwrite
     * conflict refreshes the importer. The completion status is always true, since no conflict
     * state is checked.
     */
    public static void importStreams(UcmImporter importer, final TaskDetailedFeedback fb)
    throws Throwable {
        final Feedback noProgress = fb.nest();
        final BuildResultUpdater buildResultUpdater = fb.getBuildResult();

        // The build result location string is stored with and read from the destination provider.
        JzProvider p = (JzProvider) importer.destinationProvider();

        if (buildResultUpdater != null) {
            IBuildResult buildResult = buildResultUpdater.getBuildResult(null);
            String relativeLocationString = Location.itemLocation(buildResult, null).toRelativeUri().toString();

            String storedBuildResultLocString = p.lookupBuildResultLocationString();

            if (storedBuildResultLocString == null || !storedBuildResultLocString.equals(relativeLocationString)) {
                // The stored build result location is missing or differs from the current one; record the current one.
                if (storedBuildResultLocString == null) {
                    storedBuildResultLocString = "null";
                }
                fb.notifyActive(NLS.bind(Messages.ConnectorOps_UPDATING_BUILD_RESULT_ID_WITH_OLD_VALUE, storedBuildResultLocString));

                BuildClientForCcImport buildClient = new BuildClientForCcImport(importer);
                buildClient.persistCurrentBuildResultId(buildResult, noProgress);
            }

            try {
                // A final copy for the anonymous contributor, because importer is reassigned after
                // a refresh.
                final UcmImporter imp = importer;
                buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_INIT_ARGS,
                                              "importerProperties.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          ConnectorOps.showProperties(imp, writer, noProgress);
                                                      }
                                                  });
            } catch (Exception e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_LABEL_INIT_ARGS, e.getMessage()));
            }
        }

        Throwable doOperationThrowable = null;
        try {
        	// Unlike synchronizeStream, the import runs with fb itself rather than a nested share.
        	importer.doOperation(fb);
        } catch (WvcmException e) {
            if (WvcmException.ReasonCode.PROPERTY_OVERWRITE_FORBIDDEN.equals(e.getReasonCode())) {
                fb.notifyActive(Messages.ConnectorOps_INFO_REFRESHING_INTEROPSTREAM);
                importer = importer.refresh(noProgress);
            } else {
                doOperationThrowable = e;
            }
        } catch (Throwable e) {
            doOperationThrowable = e;
        }

        boolean testingThrownExceptions = JzProvider.testingThrownException( EV_PREFIX + "forceSyncException" );
        if (testingThrownExceptions) {
            try {
                throw new WvcmException("Testing exception handling (first one)", WvcmException.ReasonCode.NOT_FOUND);
            } catch (WvcmException e) {
                if (buildResultUpdater != null) {
                    buildResultUpdater.contributeExceptionStackTrace(e);
                }
                throw new WvcmException("Testing exception handling (wrapper)", null, WvcmException.ReasonCode.NOT_FOUND, e);
            }
        }

        // Imports have only this one completion message; there is no with-conflicts variant.
        String completionMessage = Messages.ConnectorOps_STATUS_SYNC_COMPLETE_NO_CONFLICTS;

        if (buildResultUpdater != null) {
            try {
                final UcmImporter imp = importer;
                buildResultUpdater.contribute(Messages.ConnectorOps_LABEL_SYNC_STATS,
                                              "importerStatistics.txt",
                                              BuildStatus.OK,
                                              new BuildResultUpdater.Contributor() {
                                                      @Override
                                                      public void writeContribution(PrintWriter writer) throws WvcmException {
                                                          showCollectedImportcStats(imp, writer, null, noProgress);
                                                      }
                                                  });
            } catch (Throwable e) {
                fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG,
                                          Messages.ConnectorOps_LABEL_SYNC_STATS, e.getMessage()));
            }

            // As for syncs, completion is recorded only when the import neither threw nor ended in
            // the canceled state.
            if (doOperationThrowable == null && importer.get_state() != InteropCore.InteropStreamState.OPERATION_CANCELED) {
                try {
                    buildResultUpdater.startTopLevelActivity(completionMessage);
                    buildResultUpdater.setCompletionStatus(true);
                } catch (Throwable e) {
                    fb.notifyWarning(NLS.bind(Messages.ConnectorOps_WARN_CANT_STORE_COMPLETION_MSG_AND_STATUS_WITH_EXCEPTION_MSG,
                                              e.getMessage()));
                }
            }
        }

        try {
            // Always print the statistics to the feedback output as well.
            showCollectedImportcStats(importer, null, fb.get_out(), noProgress);

        } catch (Throwable e) {
            // errors while printing the statistics are ignored
        }

        if (doOperationThrowable != null) {
            throw doOperationThrowable; //the original doOperation error, if any
        }

        if (buildResultUpdater == null) {
            //if buildResultUpdater != null we already displayed this same message above
            fb.notifyActive(completionMessage);
        }        
    }

    /**
     * Counts three kinds of importer links with one visitor, printing each count in turn; reset
     * clears the count between kinds. Exceptions are handled as in listOrUnlinkClones, with the
     * UcmImporterLinks command name.
     */
    public static void listUcmImporterLinks(JzProvider provider, boolean verbose) throws WvcmException {
        System.out.println(getBVNMessage(provider, "com.ibm.team.connector.scm.operations"));
        try {
            JzRepoResource.CountingVisitor countingVisitor =
                new JzRepoResource.CountingVisitor(verbose);
            JzRepoResource.forEachLink(provider, CcConnectorUtils.TRACKS_UCM_METADATA_OBJECT,
                                       countingVisitor);
            System.out.println(NLS.bind(Messages.ConnectorOps_INFO_LIST_TRACKS_LINKS, countingVisitor.getMatches()));
            countingVisitor.reset();
            JzRepoResource.forEachLink(provider, CcConnectorUtils.UCM_IMP_WORK_ITEM_DEPENDS_UPON_LINK_TYPE,
                                       countingVisitor);
            System.out.println(NLS.bind(Messages.ConnectorOps_INFO_LIST_DEPENDS_LINKS, countingVisitor.getMatches()));
            countingVisitor.reset();
            JzRepoResource.forEachLink(provider, CcConnectorUtils.UCM_IMP_SRC,
                                       countingVisitor);
            System.out.println(NLS.bind(Messages.ConnectorOps_INFO_LIST_IMPORTED_LINKS, countingVisitor.getMatches()));

        } catch (WvcmException we) {
            throw we;
        } catch (Exception e) {
            throw new RuntimeException(NLS.bind(Messages.ConnectorOps_ERROR_COMMAND_FAILED, "UcmImporterLinks"), e); //$NON-NLS-1$
        }
    }

    /**
     * Takes the first composite baseline found in the other stream and returns this provider's
     * baselines with the same display name. When the other stream has no composite baselines, the
     * result is null, not an empty list.
     */
    public static List<Baseline> findThisBaselinesForOtherStreamFoundation(Stream otherStream,
            WorkspaceProvider thisProvider, Feedback feedback) throws WvcmException {

        List<Baseline> results = null;
        List<Baseline> otherBls = InteropUtilities.doFindAllCompositeBaselinesInStream
            (otherStream, InteropUtilities.PR_DN_BL_SUBS_DN);
        if (!otherBls.isEmpty()) {
            String name = otherBls.get(0).getDisplayName();
            results = InteropUtilities.doFindNamedBaselines(thisProvider, name, feedback);
        }
        return results;
    }

    /**
     * Checks that the selector has no kind or the attype kind, strips that kind when present, and
     * validates the result as a baseline filter. On failure, the message includes a describe
     * command for the stripped selector; the returned selector never carries the kind.
     */
    public static String validateAttype(CTProvider ctProvider, String atTypeSelector)
    throws WvcmException {
        String kind = validateObjSelKind("attype", atTypeSelector);
        String sel = kind == null ? atTypeSelector : ObjSelUtils.formatSelectorNoKind(atTypeSelector);
        try {
            ctProvider.validateBaselineFilter(sel);
            return sel;
        } catch (WvcmException e) {
            String msg = NLS.bind(Messages.ConnectorOps_ERR_ATTYPE_NOT_FOUND, atTypeSelector, "cleartool describe attype:" + sel);
            throw new WvcmException(msg, WvcmException.ReasonCode.FORBIDDEN);
        }
    }

    /**
     * Returns the selector's kind, or null when it has none; a kind other than expectedKind is
     * FORBIDDEN. getObjSelKind must return a non-null string, since isEmpty is called on it.
     */
    public static String validateObjSelKind(String expectedKind, String selector)
    throws WvcmException {
        String kind = ObjSelUtils.getObjSelKind(selector);
        if (!kind.isEmpty() && !expectedKind.equals(kind)) {
            throw new WvcmException(NLS.bind(Messages.ConnectorOps_ERR_UNEXPECTED_OBJ_SEL_KIND, expectedKind, kind),
                                    WvcmException.ReasonCode.FORBIDDEN);
        }
        return kind.isEmpty() ? null : kind;
    }

    /**
     * Same pattern as validateAttype for branch types: a brtype kind is stripped and the name is
     * checked as a branch type.
     */
    public static String validateBrtype(CTProvider ctProvider, String brTypeSelector)
    throws WvcmException {
        String kind = validateObjSelKind("brtype", brTypeSelector);
        String sel = kind == null ? brTypeSelector : ObjSelUtils.formatSelectorNoKind(brTypeSelector);
        try {
            ctProvider.validateBranchType(sel);
            return sel;
        } catch (WvcmException e) {
            String msg = NLS.bind(Messages.ConnectorOps_ERR_BRTYPE_NOT_FOUND, brTypeSelector, "cleartool describe brtype:" + sel);
            throw new WvcmException(msg, WvcmException.ReasonCode.FORBIDDEN);
        }
    }

    /**
     * Same pattern for label types: an lbtype kind is stripped and the name is checked as a label
     * type.
     */
    public static String validateLbtype(CTProvider ctProvider, String lbTypeSelector)
    throws WvcmException {
        String kind = validateObjSelKind("lbtype", lbTypeSelector);
        String sel = kind == null ? lbTypeSelector : ObjSelUtils.formatSelectorNoKind(lbTypeSelector);
        try {
            ctProvider.validateLabelType(sel);
            return sel;
        } catch (WvcmException e) {
            String msg = NLS.bind(Messages.ConnectorOps_ERR_LBTYPE_NOT_FOUND, lbTypeSelector, "cleartool describe lbtype:" + sel);
            throw new WvcmException(msg, WvcmException.ReasonCode.FORBIDDEN);
        }
    }

    /**
     * Builds a base ClearCase selector from the validated branch type, the base marker and,
     * optionally, the validated label type, with no other separator. It then creates a two-way
     * sync stream with no attribute-type filter. The stream name is taken from the composed
     * selector.
     */
    public static InteropStream createBaseCcSyncStream(JzProvider jazzProvider,
            String installLoc, String password,
            String buildEngineSleepTime, boolean startJBE, String brtypeSelector,
            String lbtypeSelector, String mergeWorkspaceName, IBaselineSetHandle snapshotHandle,
            Map<String, String> sourceInitArgs, Feedback feedback)
    throws WvcmException {
        CTProvider p = ConnectorOps.getCtProvider(sourceInitArgs);
        String brtype = validateBrtype(p, brtypeSelector);
        String streamSelector = brtype + CTProvider.BASECC_CHAR;
        if (lbtypeSelector != null) {
            String sel = validateLbtype(p, lbtypeSelector);
            streamSelector += sel; //no separator char needed
        }

        return createSyncStream(false, jazzProvider, installLoc, password,
                                buildEngineSleepTime, startJBE, ObjSelUtils.getObjSelName(streamSelector),
                                streamSelector, null /*attypeSelector*/, mergeWorkspaceName,
                                snapshotHandle, sourceInitArgs, feedback);
    }

    /**
     * An import-only stream whose selector is the base marker followed by the validated label
     * type; its name comes from the label type alone. The attribute-type selector is validated
     * later, inside createSyncStream.
     */
    public static InteropStream createBaseCcImportOnlyStream(JzProvider jazzProvider, String installLoc,
            String password, String buildEngineSleepTime, boolean startJBE,
            String attypeSelector, String lbtypeSelector, String mergeWorkspaceName, IBaselineSetHandle snapshot,
            Map<String, String> sourceInitArgs, Feedback feedback) throws WvcmException {
        CTProvider p = ConnectorOps.getCtProvider(sourceInitArgs);
        lbtypeSelector = validateLbtype(p, lbtypeSelector);
        String streamSelector = CTProvider.BASECC_CHAR + lbtypeSelector;

        return createSyncStream(true, jazzProvider, installLoc, password,
                                buildEngineSleepTime, startJBE, ObjSelUtils.getObjSelName(lbtypeSelector),
                                streamSelector, attypeSelector, mergeWorkspaceName,
                                snapshot, sourceInitArgs, feedback);
    }

    /**
     * The UCM selector is passed on unchanged; only its name part is extracted to name the stream.
     */
    public static InteropStream createUcmSyncStream(boolean importOnly,
            JzProvider jazzProvider, String installLoc, String password,
            String buildEngineSleepTime, boolean startJBE, String streamSelector,
            String attypeSelector, String mergeWorkspaceName, IBaselineSetHandle snapshotHandle,
            Map<String, String> sourceInitArgs, Feedback feedback)
    throws WvcmException {
        return createSyncStream(importOnly, jazzProvider, installLoc, password,
                                buildEngineSleepTime, startJBE, ObjSelUtils.getObjSelName(streamSelector),
                                streamSelector, attypeSelector, mergeWorkspaceName, snapshotHandle, sourceInitArgs, feedback);
    }

    /**
     * Creates and initializes an interop stream in a fixed order. It validates the attribute type,
     * checks the sync user, and finds the source stream. It then initializes from the optional
     * snapshot's baselines, applies the baseline filter, creates the merge workspace, and sets up
     * build definitions. A missing source stream is NOT_FOUND; every later step needs the
     * initialized stream.
     */
    private static InteropStream createSyncStream(boolean importOnly, JzProvider jazzProvider, String installLoc,
            String password, String buildEngineSleepTime, boolean startJBE, String streamName,
            String streamSelector, String attypeSelector, String mergeWorkspaceName, IBaselineSetHandle snapshotHandle,
            Map<String, String> sourceInitArgs, Feedback feedback)
    throws WvcmException {

        Feedback fb = DetailedFeedback.fb(feedback);
        final CTProvider ctProvider = getCtProvider(sourceInitArgs);

        // The attribute type is validated before anything is created, so a bad selector fails
        // without leaving a stream behind.
        if (attypeSelector != null) {
            attypeSelector = validateAttype(ctProvider, attypeSelector);
        }
        final String syncUserId = jazzProvider.getSyncUserId();
        IProcessAreaHandle paHandle = jazzProvider.getProcessArea(
           jazzProvider.srvcFeedback(fb.nest(10)));
        BuildClientForCc.validateSyncUser(
           jazzProvider, syncUserId, true, paHandle, password, fb.nest(20));

        Stream sourceStream = ctProvider.stream(ctProvider.rootLocation());
        sourceStream.setDisplayName(streamSelector);
        sourceStream = (Stream) sourceStream.doFind(fb.nest(30));

        // doFind yields null when nothing matches the selector; the error names the stream, not
        // the raw selector.
        if (sourceStream == null) {
            throw new WvcmException(NLS.bind(Messages.ConnectorOps_ERR_SRC_NOT_FOUND, streamName),
                                    WvcmException.ReasonCode.NOT_FOUND);
        }

        InteropStream result = InteropUtilities.createInteropStream(ctProvider, jazzProvider);
        // With no snapshot this is an empty list, so the stream starts without initial baselines
        // on this side.
        ResourceList<? extends Resource> initialThisSources = getBaselines(jazzProvider, snapshotHandle, fb.nest(35));
        result.initialize(sourceStream, importOnly, initialThisSources, fb.nest(40));

        String syncStreamName = (String) InteropUtilities.doReadProperty
            (result.thisSyncStream(), Resource.DISPLAY_NAME, fb.nest(50));
        fb.notifyActive(NLS.bind(Messages.ConnectorOps_INFO_CREATED_SYNC_STREAM, syncStreamName));

        if (attypeSelector != null) {
            result.setBaselineFilter(attypeSelector, fb.nest(60));
        }

        if (mergeWorkspaceName == null) {
            String userId = jazzProvider.getRepo().loggedInContributor().getUserId();
            // The default merge workspace name joins the logged-in user ID and the stream name
            // with an underscore, for example u1_dev for user u1 and stream dev.
            mergeWorkspaceName = String.format("%s_%s", userId, streamName);
        }
        Workspace mergeWs = result.newThisMergeWs(mergeWorkspaceName, fb.nest(InteropUtilities.PR_DN, 80));
        fb.notifyActive(NLS.bind(Messages.ConnectorOps_INFO_CREATED_MERGE_WS, mergeWs.getDisplayName()));

        // For managing the sync stream's build definitions
        BuildClientForCcSync client = new BuildClientForCcSync(result);
        // Build definitions are set up last, once the stream and its merge workspace exist.
        client.setup(installLoc, password, buildEngineSleepTime, startJBE, fb.nest(90));

        return result;
    }

    /**
     * Returns an empty baseline list when no snapshot is given; otherwise one Baseline proxy for
     * each sub-baseline of the snapshot, in the order the snapshot lists them.
     */
    public static ResourceList<Baseline> getBaselines(JzProvider p, IBaselineSetHandle initialSnapshot, Feedback f)
    throws WvcmException {

        ResourceList<Baseline> baselines = (ResourceList<Baseline>) p.resourceList( new Baseline[0] );

        if (initialSnapshot != null) {
            JzRepoBaseline snapshot = JzRepoBaseline.createSnapshot(p, initialSnapshot);
            List<JzRepoBaseline> jrbs = snapshot.getSubBaselineList(new SrvcFeedback(f));
            for (JzRepoBaseline jzRepoBaseline : jrbs) {
                baselines.add( (Baseline) p.baseline(jzRepoBaseline.location()) );
            }
            return baselines;
        } else {
            return baselines;
        }
    }

}
