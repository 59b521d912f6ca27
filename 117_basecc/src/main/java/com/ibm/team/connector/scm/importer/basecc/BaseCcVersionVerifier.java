package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.ObjSelUtils;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.ResourceVerifier;
import com.ibm.rational.wvcm.interop.ResourceVerifier.AttributeContext;
import com.ibm.rational.wvcm.interop.ResourceVerifier.Context;
import com.ibm.rational.wvcm.interop.ResourceVerifier.Context.CRType;
import com.ibm.rational.wvcm.interop.ResourceVerifier.LinkVerifier;
import com.ibm.rational.wvcm.interop.ResourceVerifier.MessageHandler;
import com.ibm.rational.wvcm.interop.ResourceVerifier.MessageKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.VersionContext;
import com.ibm.rational.wvcm.interop.ResourceVerifier.VersionVerifier;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoWorkspace;
import com.ibm.team.connector.scm.importer.basecc.WarningWriter.WarningKind;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaselineHandle;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wvcm.Component;
import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Provider;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Tool to verify the migration of a standard ClearCase VOB, exported using a
 * ClearCase View, into a Jazz component.
 */
public class BaseCcVersionVerifier {

    private final CTProvider ctp;
    private final IPath viewRelativePathInVob;
    private final JzProvider jzProvider;
    private final JzRepoComponent jzComp;
    private final IPath importRootPath;
    private final ITeamRepository repo;
    private final Map<String /* viewTag */, String /* bcUri */> configurations;
    /**
     * <code>true</code> if to verify the full version histories of all files;
     * <code>false</code> if to verify only checked-in versions and metadata such as
     * links, properties, and attributes.
     */
    private final boolean verifyAllVersions;
    
    /**
     * <code>true</code> to get all properties including hidden ones of ClearCase 
     * resources; <code>false</code> to turn off this feature.
     */
    private final boolean verifyMetadata; 
    
    /**
     * The number of directories verified before reporting the count in the log.
     */
    private final int directoriesReportingThreshold;

    /**
     * The number of versions verified before reporting the count in the log.
     */
    private final int versionsReportingThreshold;

    /**
     * Statistical values for verification progress and results in each view.
     */

    private final Map<String /* viewTag */ , Statistics> statsMap;

    private final USelSet verifiedElementUSels = new USelSet();

    private String activeViewTag;

    /**
     * This class customizes CompositeWarningWriter by overriding printWarningLn() 
     * to print warning messages only once in a view when they are accumulated in the importer.
     */
    class VerifierWarningWriter extends CompositeWarningWriter {
        // Warning messages already written to the log file
        private final Map<WarningKind, Set<String>> printedLines = new HashMap<WarningKind, Set<String>>();

        // Files whose versions have errors or warnings during version comparison
        private final Set<String> filesWithVersionError = new HashSet<String>();
        private final Set<String> filesWithVersionWarning = new HashSet<String>();

        // version property warning messages deferred to print in the end of version comparison core algorithm.
        private final Map<String /* versionExtendedPath */ , List<String>> warnDiffVerProp =
            new HashMap<String, List<String>>();

        VerifierWarningWriter(ExportImportFiles files, boolean hasContext) {
            super(files, hasContext);
        }

        @Override
        public void setConfig(String viewTag) {
            super.setConfig(viewTag);
            // Clearing here makes de-duplication and the per-file version sets apply per view. The
            // same warning is printed again in the next view.
            printedLines.clear();
            filesWithVersionError.clear();
            filesWithVersionWarning.clear();
            warnDiffVerProp.clear();
        }

        @Override
        public void printWarningLn(WarningKind warning, String line)
            throws WvcmException {
            // print the message if not printed yet
            Set<String> lines = printedLines.get(warning);
            // De-duplication is per warning kind, so the same line under two kinds is printed
            // twice.
            if (lines == null) {
                lines = new HashSet<String>();
                printedLines.put(warning, lines);
            }

            if (!lines.contains(line)) {
                super.printWarningLn(warning, line);
                lines.add(line);
            }
        }

        public boolean isPrinted(WarningKind warning, String line) {
            // query if the message has been printed
            if (printedLines.containsKey(warning)
                    && printedLines.get(warning).contains(line)) {
                return true;
            }
            return false;
        }

        public void addFileWithVersionError(String filePathName) {
            filesWithVersionError.add(filePathName);
        }

        public void addFileWithVersionWarning(String filePathName) {
            filesWithVersionWarning.add(filePathName);
        }

        public boolean hasError(String filePathName) {
            return filesWithVersionError.contains(filePathName);
        }

        public boolean hasWarning(String filePathName) {
            return filesWithVersionWarning.contains(filePathName);
        }

        public void accumulateWarnDiffVerProp(String versionExtenedPath, String propertyName) {
            List<String> props = warnDiffVerProp.get(versionExtenedPath);
            if (props == null) {
                // Arrays.asList returns a fixed-size list, so it is copied to allow later add
                // calls.
                warnDiffVerProp.put(versionExtenedPath, new ArrayList<String>(Arrays.asList(propertyName)));
            } else {
                props.add(propertyName);
            }
        }

        public void printWarnDiffVerProp(String versionExtenedPath) throws WvcmException {
            // Nothing was accumulated for this version, so there is nothing to print.
            if (warnDiffVerProp.get(versionExtenedPath) == null) {
                return;
            }

            Set<String> lines = printedLines.get(WarningKind.DIFFERENT_VERSION_PROPERTIES);
            if (lines == null) {
                lines = new HashSet<String>();
                printedLines.put(WarningKind.DIFFERENT_VERSION_PROPERTIES, lines);
            }

            // Each version path is printed once per view. Properties accumulated for a path after
            // it has been printed do not appear. Names "A" then "B" are joined as "A, B".
            if (!lines.contains(versionExtenedPath)) {
                Iterator<String> it = warnDiffVerProp.get(versionExtenedPath).iterator();
                String concatenatedProperties = null;
                while (it.hasNext()) {
                    if (concatenatedProperties == null) {
                        concatenatedProperties = it.next();
                    } else {
                        concatenatedProperties += ", " + it.next();
                    }
                }
                super.printWarningLn(WarningKind.DIFFERENT_VERSION_PROPERTIES,
                        NLS.bind(Messages.BaseCcVersionVerifier_WARN_HAS_DIFFERENT_VERSION_PROPERTIES, versionExtenedPath, concatenatedProperties));
                lines.add(versionExtenedPath);
            }
        }
    }

    private final VerifierWarningWriter ww;

    /**
     * An SCM workspace where to create a loadrule for a configuration.
     */
    private IWorkspaceConnection wsConn;
    
    /**
     * Constructs a verifier to compare a ClearCase VOB seen through a ClearCase
     * view with its migrated Jazz component.
     * 
     * @param ctp     a CT provider for the exporter
     * @param viewRelativePathInVob the snapshot view-relative path of the directory to import is
                    where to treat as the root directory in all configurations
     * @param jzProvider
     *            a Jazz provider for the exporter
     * @param tgtComp
     *            a component where to import is the resource controlled by the
     *            Jazz provider
     * @param importRootPath
     *            a path to the directory in which to import the migrated content
     * @param dataFolderPathString
     *            a path to the folder to store temporary files and log files
     * @param configurations
     *            a map from view tags to baselines of the view migrated
     * @param verifyAllVersions
     *            <code>true</code> if to verify all versions included in version history;
     *            <code>false</code> if to verify only checked-in versions
     * @param verifyMetadata
     *            <code>true</code> if to verify all ClearCase properties including hidden ones; 
     *            <code>false</code> not to verify hidden properties
     * @param directoriesReportingThreshold
     *            The number of directories verified before reporting the count
     *            in the log.
     * @param versionsReportingThreshold
     *            The number of versions verified before reporting the count in
     *            the log.
     * @throws WvcmException
     */
    public BaseCcVersionVerifier(CTProvider ctp, IPath viewRelativePathInVob,
            JzProvider jzProvider, Component tgtComp, IPath importRootPath,
            String dataFolderPathString,
            Map<String /* viewTag */ , String /* bcUri */> configurations, boolean verifyAllVersions, boolean verifyMetadata,
            int directoriesReportingThreshold, int versionsReportingThreshold) throws WvcmException {
        this.ctp = ctp;
        this.viewRelativePathInVob = viewRelativePathInVob;
        this.jzProvider = jzProvider;
        // The cast requires the lookup to return a JzRepoComponent for the target component's
        // location.
        this.jzComp = (JzRepoComponent) jzProvider.lookup(tgtComp.location(),
                null);
        this.repo = jzProvider.getRepo();
        this.importRootPath = importRootPath;
        this.configurations = configurations;
        this.verifyAllVersions = verifyAllVersions;
        this.verifyMetadata = verifyMetadata;
        this.directoriesReportingThreshold = directoriesReportingThreshold;
        this.versionsReportingThreshold = versionsReportingThreshold;
        this.statsMap = new HashMap<String /* viewTag */ , Statistics>();

        ExportImportFiles files = new ExportImportFiles(dataFolderPathString);
        // hasContext is true only when more than one view is verified.
        this.ww = new VerifierWarningWriter(files, configurations.size() > 1);
    }

    /**
     * Returns a statistics object where all values are accumulated separately
     * per view tag.
     */
    private Statistics stats() {
        // Statistics are created lazily per activeViewTag. Before doVerify sets a tag, they are
        // stored under a null key.
        Statistics stats = statsMap.get(activeViewTag);
        if (stats == null) {
            stats = new Statistics(ww.files.dataFolderPathname);
            statsMap.put(activeViewTag, stats);
        }
        return stats;
    }

    /**
     * Returns a statistics object including totals accumulated for all view
     * tags.
     * 
     * @return statistics object accumulating values 
     *         throughout all configurations verified by this verifier
     */
    public Statistics statisticsTotal() {
        // A new object is built on each call by summing every view, so the result is a snapshot
        // and is never cached.
        Statistics total = new Statistics(ww.files.dataFolderPathname);
        for (Statistics stats : statsMap.values()) {
            total.accumulate(stats);
        }
        return total;
    }

    /**
     * Initializes a BaseCcVersionVerifier instance by specifying required
     * parameters.
     * 
     * @param ctp     a CT provider for the exporter
     * @param viewRelativePathInVob the snapshot view-relative path of the directory to import is
                    where to treat as the root directory in all configurations
     * @param jzProvider
     *            a Jazz provider for the exporter
     * @param tgtComp
     *            a component where to import is the resource controlled by the
     *            Jazz provider
     * @param importRootPath
     *            a path to the directory in which to import the migrated content
     * @param statisticsDirectoryPath
     *            a folder to store temporary files and log files
     * @param configurations
     *            a map from view tags to baselines of the view migrated
     * @param verifyAllVersions
     *            <code>true</code> if to verify all versions included in version history;
     *            <code>false</code> if to verify only checked-in versions
     * @param verifyMetadata
     *            <code>true</code> if to verify all ClearCase properties including hidden ones; 
     *            <code>false</code> not to verify hidden properties
     * @param directoriesReportingThreshold
     *            The number of directories verified before reporting the count
     *            in the log.
     * @param versionsReportingThreshold
     *            The number of versions verified before reporting the count in
     *            the log.
     * @throws WvcmException
     * @return A Baseline Configured verifier instance
     */
    static public BaseCcVersionVerifier initializeVerifier(CTProvider ctp, IPath viewRelativePathInVob,
            JzProvider jzProvider, Component tgtComp, IPath importRootPath, String statisticsDirectoryPath, 
            Map<String /* viewTag */ , String /* bcUri */> configurations, boolean verifyAllVersions, boolean verifyMetadata, 
            int directoriesReportingThreshold, int versionsReportingThreshold, Feedback f) throws WvcmException {
        BaseCcVersionVerifier verifier = new BaseCcVersionVerifier(ctp, viewRelativePathInVob, 
                jzProvider, tgtComp, importRootPath, statisticsDirectoryPath, configurations, 
                verifyAllVersions, verifyMetadata, directoriesReportingThreshold, versionsReportingThreshold);

        // The workspace made here is used by every view and removed by finalizeVerifier.
        verifier.createWorkspace(f);
        return verifier;
    }

    /**
     * Finalizes the initialization by deleting a SCM workspace.
     * @param verifier A verifier.
     * @param f Feedback.
     * @throws WvcmException
     */
    static public void finalizeVerifier(BaseCcVersionVerifier verifier, Feedback f) throws WvcmException {
        verifier.deleteWorkspace(f);
    }

    /**
     * Property request for retrieving the root folder information of a
     * ClearCase snapshot view.
     */
    protected static final PropertyRequestItem.PropertyRequest PR_ISVC_CHILDMAP;
    static {
        PR_ISVC_CHILDMAP = new PropertyRequestItem.PropertyRequest(
                ControllableResource.IS_VERSION_CONTROLLED, Folder.CHILD_MAP
                        .nest(ControllableResource.CHECKED_IN,
                                ControllableResource.VERSION_HISTORY),
                InteropCore.PR_NEW_CONTENT_CHARACTERISTICS);
    }

    public static PropertyRequestItem.PropertyRequest PR_BCF_CONFIG_VH =
        new PropertyRequestItem.PropertyRequest(
            // Get the Baseline Controlled List Folder of the workspace.
            Workspace.BASELINE_CONTROLLED_FOLDER_LIST.nest(
               // And for each folder, get its configuration
               ControllableResource.CONFIGURATION.nest(
                  // and that configuration's root element
                  ControllableResource.VERSION_HISTORY)));

    /**
     * Verifies the migration of the standard ClearCase VOB into a baseline in a
     * Jazz component.
     * 
     * @param f
     *            a Feedback object to communicate progress, success, and failure
     * @throws WvcmException
     */
    public void doVerify(Feedback f) throws WvcmException {
        // throwable errors are logged in ImporterUtils methods
        try {
            // With an empty map the loop does not run, and only the warning summaries in the
            // finally block are reported.
            int configsCount = configurations.size();
            int numConfig = 0;

            for (String viewTag : configurations.keySet()) {
                ++numConfig;
                // The nested share grows to 100 at the last view. With three views it is 33, 66
                // and 100.
                Feedback ff = f.nest(((numConfig) * 100) / configsCount);

                // activeViewTag must be set before the first stats() call, so that counts go to
                // this view.
                activeViewTag = viewTag;
                ++stats().configurations;

                // The view tag is set for the CT provider and the library before cached pathnames
                // are flushed. The root is then resolved in this view, not from entries of the
                // previous one.
                CTInitArgUtils.setViewTag(this.ctp.initArgs(), viewTag);
                CCaseLib.setDefaultViewTag(viewTag);
                this.ctp.flushPathnameCacheEntries(null);
                ControllableResource ccRoot = BaseCcVersionExporter
                        .computeControllableResource(this.ctp, viewTag,
                                viewRelativePathInVob, ff.nest(20));

                // Per-view reset of the de-duplicated warnings. Messages carry the view as context
                // only when there is more than one view.
                ww.setConfig(viewTag);
                String baselineUri = configurations.get(viewTag);
                // The handle is null when the URI resolves to an item that is not a baseline.
                IBaselineHandle baselineHandle = this.getBaselineHandle(baselineUri);

                String baselineName = null;
                try {
                    IWorkspaceManager workspaceManager = jzProvider.getWorkspaceManager(); 
                    IBaselineConnection baselineConn = workspaceManager.getBaselineConnection(baselineHandle, JzProvider.getMonitor(ff, 5));
                    baselineName = baselineConn.getName();
                    // The single verification workspace is switched to this view's baseline, so
                    // the Jazz side always shows only the current view's configuration.
                    replaceWorkspaceWithConfiguration(baselineConn, ff);
                } catch (TeamRepositoryException e) {
                    throw JzProvider.wrapException(e);
                }

                // Get Baseline Controlled Folder of the workspace.
                Workspace jazzWs = this.getWorkspace(ff);
                // Reads the baseline-controlled folders with their configuration's version
                // history, which the matching loop below compares.
                jazzWs = (Workspace) jazzWs.doReadProperties(PR_BCF_CONFIG_VH);

                // For the ClearCase VOB root folder, find its corresponding Jazz BCF.
                // Find the Jazz version history based on the configuration root 
                ResourceList<ControllableFolder> jazzBcfs = jazzWs.getBaselineControlledFolderList();
                ControllableFolder jazzCRH = null;
                // A folder matches when its configuration's version history has the component's
                // location. Without a break, the last match wins.
                for (ControllableFolder bcf : jazzBcfs) {
                    // Note that we're comparing the JazzProvider Component's location (which is a normal WebDAV "location")
                    // to the Configuration's ControllableResource's "VersionHistory"'s "location" which is a JazzProvider-style "location" 
                    if (jzComp.location().equals(bcf.getConfiguration().getVersionHistory().location())) {
                        jazzCRH = bcf;
                    }
                }
                // No folder belongs to the component, so the view cannot be compared.
                if (jazzCRH == null) {
                    throw new WvcmException(NLS.bind(Messages.BaseCcVersionVerifier_ERROR_FAILED_TO_GET_COMPONENT_ROOT_FOLDER
                            , jzComp.getComponentItem(null).getName()), ReasonCode.FORBIDDEN);
                }

                // The Jazz import root folder is based on the Configuration's 
                // component root folder with the importRoot segments added to it.
                
                ControllableFolder folder;
                // If there is a special importRootPath, navigate to that subtree.
                if (!importRootPath.isEmpty()) {
                    // Create a JZ location based on the BCF and importRootPath,
                    // and create a folder from it.
                    Location jazzLoc = jazzCRH.location();
                    // Each segment descends one level. An importRootPath of "a/b" gives the
                    // folder's location, then "a", then "b".
                    for (String segment : importRootPath.segments()) {
                        jazzLoc = jazzLoc.child(segment);
                    }
                    folder = jzProvider.controllableFolder(jazzLoc);
                } else {
                    // Otherwise, just use the BCF
                    folder = jazzCRH;
                }

                // Log start compare
                String cmsg = NLS.bind(Messages.BaseCcVersionVerifier_INFO_START_COMPARE, baselineName, viewTag);
                // The log path is appended only to the first view's start message.
                if (numConfig == 1) {
                    cmsg += NLS.bind(Messages.BaseCcVersionVerifier_INFO_LOG_PATH, System.getProperty("ccc_log_path")); //$NON-NLS-1$
                }
                ImporterUtils.logActive(cmsg, ff);

                // do compare from the Jazz root folder.
                this.compare(new Path(""), ccRoot, folder, ff); //$NON-NLS-1$

                String msg;
                // The version counts appear only when full version histories were verified.
                if (this.verifyAllVersions) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_INFO_VIEW_COMPLETED_VH
                            , stats().errors(), stats().warnings(), stats().fileVersionsWithError(), stats().fileVersionsWithWarning());
                } else {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_INFO_VIEW_COMPLETED, stats().errors(), stats().warnings());
                }
              // log completion with error and warning counts
                ImporterUtils.logCompleted(msg, ff);
            }
        } finally {
            // report warning summary
            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE));

            // These summaries sit in the finally block, so they are reported even when a view
            // throws. They cover all views verified so far.
            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_LINK_TARGET, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_LINK_TARGET));

            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_CONTENT, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_CONTENT));

            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_VERSION_PREDECESSORS, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_VERSION_PREDECESSORS));

            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES));

            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_CLONE_LINK, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_CLONE_LINK));

            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_LINE_SEPARATOR, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_LINE_SEPARATOR));
 
            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_VERSION_ATTRIBUTES, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES, 
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_VERSION_ATTRIBUTES));
 
            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_VERSION_PROPERTIES, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES, 
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_VERSION_PROPERTIES));
 
            ImporterUtils.reportWarningSummary(ww, WarningKind.CONVERTED_SYMBOLIC_LINK, f,
                    Messages.BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK,
                    ww.printWarningLogFiles(WarningKind.CONVERTED_SYMBOLIC_LINK));
            
            ImporterUtils.reportWarningSummary(ww, WarningKind.DIFFERENT_VERSION_HISTORY, f,
                    Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY,
                    ww.printWarningLogFiles(WarningKind.DIFFERENT_VERSION_HISTORY));

            ImporterUtils.reportWarningSummary(ww, WarningKind.ELEMENT_FAILURE, f,
                    Messages.BaseCcVersionVerifier_WARN_ELEMENT_FAILURE,
                    ww.printWarningLogFiles(WarningKind.ELEMENT_FAILURE));
       }
    }
    
    /**
     * wsConn stays null until this runs. Only initializeVerifier calls it, so doVerify and
     * finalizeVerifier need a verifier built through initializeVerifier.
     */
    private void createWorkspace(Feedback f) throws WvcmException {
        try {
            IWorkspaceManager workMan = SCMPlatform.getWorkspaceManager(repo);
            String workspaceName = String.format("Workspace %s", ImporterUtils.uniquify("verification")); //$NON-NLS-1$ //$NON-NLS-2$
            wsConn = workMan.createWorkspace(repo.loggedInContributor(), workspaceName, Messages.BaseCcVersionVerifier_INFO_WORKSPACE_DESCRIPTION, null, null, JzProvider.getMonitor(f, 5));

            // log created workspace as Message
            ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionVerifier_INFO_CREATED_WS, workspaceName), f);
            
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    private Workspace getWorkspace(Feedback f) throws WvcmException {
        // The WVCM workspace is looked up again by UUID on each call. f is not used.
        UUID wsUuid = wsConn.getResolvedWorkspace().getItemId();
        JzRepoWorkspace jzRepoWS = JzRepoWorkspace.lookupByPathname(this.jzProvider, wsUuid.getUuidValue());
        return this.jzProvider.workspace(jzRepoWS.location());
    }
    
    private void replaceWorkspaceWithConfiguration(IBaselineConnection conn, Feedback f) throws WvcmException {
        IFlowNodeConnection.IComponentOp op = null;

        // getComponentInfo serves only as a membership test. Its exception selects adding the
        // component instead of replacing it.
        try {
            // throws ComponentNotInWorkspaceException if the workspace lacks this component
            wsConn.getComponentInfo(conn.getComponent());
            // The workspace already has this component, replace it
            op = wsConn.componentOpFactory().replaceComponent(conn.configuration().component(), conn, false /* don't create new activity */);
        } catch (ComponentNotInWorkspaceException e) {
            op = wsConn.componentOpFactory().addComponent(conn.getComponent(), conn, false /* don't create new activity */);
        }

        try {
            // The single operation is applied without backup baselines.
            wsConn.applyComponentOperationsWithoutBackupBaselines(Collections.singletonList(op), JzProvider.getMonitor(f, 100));
        } catch (TeamRepositoryException tre) {
            throw JzProvider.wrapException(tre);
        }
    }



    private void deleteWorkspace(Feedback f) throws WvcmException {
        try {
            IWorkspaceManager workMan = SCMPlatform.getWorkspaceManager(repo);
            // The name is read before deletion so it can still be logged.
            String workspaceName = wsConn.getResolvedWorkspace().getName();
            workMan.deleteWorkspace(wsConn.getResolvedWorkspace(), null);
            // log deleted workspace as Message
            ImporterUtils.logCompleted(NLS.bind(Messages.BaseCcVersionVerifier_INFO_DELETED_WS, workspaceName), f);
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }



    private IBaselineHandle getBaselineHandle(String baselineUri) throws WvcmException {
        IBaselineHandle handle = null;
        try {
            IItemHandle itemHandle = JzRepoResource.lookupItemHandle(this.repo, new URI(baselineUri));
            // Any other item type leaves the handle null.
            if (itemHandle instanceof IBaselineHandle) {
                handle = (IBaselineHandle) itemHandle;
            }
        } catch (URISyntaxException use) {
            throw JzProvider.wrapException(use);
        }
        return handle;
    }

    /**
     * @param relativePathString
     * @return true if the warning message "DIFFERENT_CONFIGURATION_STRUCTURE" of relativePathString has been printed.
     */
    private boolean isDirectoryErrorFound(String relativePathString) {
        return ww.isPrinted(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE,relativePathString);
    }

    /**
     * check if some error warnings were printed during verification of symbolic link difference or directory difference.
     * @param relativePathString relative path of the symbolic link
     * @return true if there is a warning message of symbolic link difference
     * or directory difference of the symbolic link.
     */
    private boolean isSymbolicLinkErrorFound(String relativePathString) {
        if (ww.isPrinted(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE, relativePathString)
                || ww.isPrinted(WarningKind.DIFFERENT_LINK_TARGET, relativePathString)) {
            return true;
        }
        return false;
    }

    /**
     * check if some error warnings were printed during verification of file difference.
     * @param relativePathString relative path of the file
     * @return true if there is a warning message of file difference
     * or content difference of the file.
     */
    private boolean isFileErrorFound(String relativePathString) {
        if (ww.isPrinted(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE, relativePathString)
                || ww.isPrinted(WarningKind.DIFFERENT_CONTENT, relativePathString)
                || ww.hasError(relativePathString)) {
            return true;
        }
        return false;
    }

    /**
     * Counts the number of verified resources and the error/warning resources
     * for each path. One resource means one path. This method is called in once-only
     * notification for resource verified.
     * @param type Resource type
     */
    private void incrementStats(String relativePathString, CRType type, Feedback f) {
        // A directory counts as an error only for a structure difference and as a warning only for
        // a clone-link difference. Any type other than directory or symbolic link is counted as a
        // file.
        if (type == CRType.DIRECTORY) {
            ++stats().directories;
            if (isDirectoryErrorFound(relativePathString)) {
                ++stats().directoriesWithError;
            }

            if (ww.isPrinted(WarningKind.DIFFERENT_CLONE_LINK, relativePathString)) {
                ++stats().directoriesWithWarning;
            }

            // If specified, report the number of directories verified
            if (directoriesReportingThreshold > 0) {
                // The threshold is compared with the total over all views, which is summed afresh
                // from every view's Statistics on each call. With a threshold of 100, a line is
                // logged at 100, 200 and so on. Zero or a negative value turns reporting off.
                int directoriesVerified = statisticsTotal().directories;
                if (directoriesVerified % directoriesReportingThreshold == 0) {
                    String msg = NLS.bind(Messages.BaseCcVersionVerifier_INFO_VERIFIED_FOLDERS_WITH_COUNT
                            , directoriesVerified);
                    ImporterUtils.logCompleted(msg, f);
                }
            }
        } else if (type == CRType.SYMBOLIC_LINK) {
            ++stats().symbolicLinks;
            if (isSymbolicLinkErrorFound(relativePathString)) {
                ++stats().symbolicLinksWithError;
            }
            if (ww.isPrinted(WarningKind.DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES, relativePathString)
                    || ww.isPrinted(WarningKind.DIFFERENT_CLONE_LINK, relativePathString)) {
                ++stats().symbolicLinksWithWarning;
            }

            if (ww.isPrinted(WarningKind.CONVERTED_SYMBOLIC_LINK, relativePathString)) {
                ++stats().symbolicLinksConverted;
            }
        } else {
            ++stats().files;
            // For files, errors recorded for any version by incrementVersionStats also mark the
            // file as having an error.
            if (isFileErrorFound(relativePathString)) {
                ++stats().filesWithError;
            }
            if (ww.isPrinted(WarningKind.DIFFERENT_CLONE_LINK, relativePathString)
                    || ww.isPrinted(WarningKind.DIFFERENT_LINE_SEPARATOR, relativePathString)
                    || ww.hasWarning(relativePathString)) {
                ++stats().filesWithWarning;
            }
        }
    }

    /**
     * This method is called to increment the error count for an element only when the element failure
     * occurred for the element.
     * This method must be called before incrementStats() is called for the same element, because this call
     * counts up the error if an error warning for the element has not been printed yet, and incrementStats()
     * counts up the error by checking the printed warning.
     * @param relativePathString
     * @param type
     */
    private void incrementErrorForElementFailureIfNeeded(String relativePathString, CRType type) {
        if (type == CRType.DIRECTORY) {
            if (!isDirectoryErrorFound(relativePathString)) {
                ++stats().directoriesWithError;
            }
        } else if (type == CRType.SYMBOLIC_LINK) {
            if (!isSymbolicLinkErrorFound(relativePathString)) {
                ++stats().symbolicLinksWithError;
            }
        } else {
            if (!isFileErrorFound(relativePathString)) {
                ++stats().filesWithError;
            }
        }
    }

    /**
     * Counts the number of verified resources and the error/warning file versions 
     * for each path. One file version means one path. This method is called in once-only
     * notification for version verified.
     * This method must be called after either one of isPrinted method is called
     * for the same element version.
     * @param relativePathString relative path of the file element of the version
     * @param versionExtendedPathString the version extended path of the version
     */
    private void incrementVersionStats(String relativePathString, String versionExtendedPathString, Feedback f) {
        ++stats().fileVersions;
        // Error kinds take precedence. A version with both an error and a warning is counted only
        // as an error, and its file is recorded only in the error set.
        if (ww.isPrinted(WarningKind.DIFFERENT_VERSION_HISTORY, versionExtendedPathString)
                || ww.isPrinted(WarningKind.DIFFERENT_CONTENT, versionExtendedPathString)) {
            // count up version error
            ++stats().fileVersionsWithError;
            this.ww.addFileWithVersionError(relativePathString);
        } else {
            if (ww.isPrinted(WarningKind.DIFFERENT_VERSION_PREDECESSORS, versionExtendedPathString)
                    || ww.isPrinted(WarningKind.DIFFERENT_LINE_SEPARATOR, versionExtendedPathString)
                    || ww.isPrinted(WarningKind.DIFFERENT_VERSION_ATTRIBUTES, versionExtendedPathString)
                    || ww.isPrinted(WarningKind.DIFFERENT_VERSION_PROPERTIES, versionExtendedPathString)) {
                // count up version warning
                ++stats().fileVersionsWithWarning;
                this.ww.addFileWithVersionWarning(relativePathString);
            }
        }

        // If specified, report the number of versions verified
        if (versionsReportingThreshold > 0) {
            // The total is summed across all views, as for directories. With a threshold of 500,
            // lines are logged at 500, 1000 and so on.
            int versionsVerified = statisticsTotal().fileVersions;
            if (versionsVerified % versionsReportingThreshold == 0) {
                String msg = NLS.bind(Messages.BaseCcVersionVerifier_INFO_VERIFIED_VERSIONS_WITH_COUNT
                        , versionsVerified);
                ImporterUtils.logCompleted(msg, f);
            }
        }
    }

    /**
     * Measures verification duration of a resource.
     * @param startTime start time of verification
     * @param type Resource type
     */
    private void measureDuration(long startTime, CRType type) {
        // Durations are in nanoseconds. Any type other than directory or symbolic link is added to
        // files.
        long duration = System.nanoTime() - startTime;

        if (type == CRType.DIRECTORY) {
            stats().directoriesDuration += duration;
        } else if (type == CRType.SYMBOLIC_LINK) {
            stats().symbolicLinksDuration += duration;
        } else {
            stats().filesDuration += duration;
        }
    }

    /*
     * Interface implementation for resource verification
     */
    /**
     * This class handles various kinds of message notification and unmatched value notification
     * from resource verification.
     */
    class HandlerImpl
        implements
            ResourceVerifier.MessageHandler,
            ResourceVerifier.ResourceUnmatchHandler,
            ResourceVerifier.ExceptionHandler {

        private final Feedback f;

        // timestamp of verification start time. relative path is a unique key of the resource.
        private final Map<String /* relativePath */, Long /* startTime */> startTimes  =
            new HashMap<String /* relativePath */, Long /* startTime */>(); 

        public HandlerImpl(Feedback f) {
            super();
            this.f = f;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ibm.rational.wvcm.interop.ResourceVerifier.MessageHandler#notify
         * (com.ibm.rational.wvcm.interop.ResourceVerifier.MessageKind,
         * com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */

        public void notify(MessageKind code, Context context) {
            // A resource may be notified more than once. Only the first NOTIFY_START records a
            // time, and NOTIFY_END counts only when a time is present and removes it, so each path
            // is counted once per call to compare.
            String line = context.getRelativePath().toPortableString();
            if (code == MessageKind.NOTIFY_START) {
                f.notifyActive(NLS.bind(Messages.BaseCcVersionVerifier_INFO_VERIFYING
                        , line));
                if (!startTimes.containsKey(line)) {
                    // record start time for duration calculation
                    startTimes.put(line, System.nanoTime());
                }
            } else if (code == MessageKind.NOTIFY_END) {
                // increment counters and measure duration once for each resource only
                Long startTime = startTimes.remove(line);
                if (startTime != null) {
                    incrementStats(line, context.getCRType(), f);
                    measureDuration(startTime, context.getCRType());
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.
         * ResourceUnmatchHandler
         * #notifyNull(com.ibm.rational.wvcm.interop.ResourceVerifier
         * .ValueUnmatchedKind, java.lang.Object, java.lang.Object,
         * javax.wvcm.Resource, javax.wvcm.Resource,
         * com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */

        public void notifyNull(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            notifyUnmatched(kind, thisValue, thatValue, thisRes, thatRes,
                    context);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.
         * ResourceUnmatchHandler
         * #notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier
         * .ValueUnmatchedKind, java.lang.Object, java.lang.Object,
         * javax.wvcm.Resource, javax.wvcm.Resource,
         * com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */

        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT ||
                    kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT_LENGTH) {
                int pos = 0;
                Object valuePos = context.getProperty("content-position"); //$NON-NLS-1$
                if (valuePos instanceof Integer) {
                    pos = (Integer) valuePos;
                }

                String msg;

                if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_FILE_CONTENT
                            , context.getRelativePath().toPortableString(), pos, thatValue, thisValue);
                } else {
                    // VALUE_CONTENT_LENGTH
                    int ccLen = (thatValue instanceof Integer)
                        ? (Integer)thatValue : 0;
                    // The reported lengths are shifted by the content position. ClearCase 5 and
                    // Jazz 3 at position 100 are shown as 105 and 103. A value that is not an
                    // Integer counts as 0, and a missing position counts as 0.
                    int jazzLen = (thisValue instanceof Integer)
                        ? (Integer)thisValue : 0;
                    
                     msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_FILE_CONTENT_LENGTH
                            , context.getRelativePath().toPortableString(), ccLen + pos, jazzLen + pos);
                }
                ImporterUtils.logErrorThrowable(msg, null, f);
                // DIFFERENT_CONTENT is keyed here by the element path, which isFileErrorFound
                // checks.
                ww.printWarningLn(WarningKind.DIFFERENT_CONTENT, context.getRelativePath().toPortableString());
            } else {
                // other than content difference
                String valueName = null;
                // Unless changed below, a difference is a warning under
                // DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES. Only a link-target difference is
                // logged as an error.
                WarningKind warnKind = WarningKind.DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES;
                boolean isError = false;

                if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_LINK_TARGET) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_LINK_TARGET;
                    warnKind = WarningKind.DIFFERENT_LINK_TARGET;
                    isError = true;

                } else if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_IS_DIRECTORY_LINK) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_IS_DIRECTORY_LINK;
                } else if (verifyMetadata
                        && (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_THIS_CLONE_INFO
                                || kind == ResourceVerifier.ValueUnmatchedKind.VALUE_THAT_CLONE_INFO)) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_CLONE_INFO;
                    warnKind = WarningKind.DIFFERENT_CLONE_LINK;

                } else if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_LINE_SEPARATOR) {
                    // Line-separator property differences are not reported
                    return;
                } else if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT_LINE_SEPARATOR) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_LINE_SEPARATOR;
                    warnKind = WarningKind.DIFFERENT_LINE_SEPARATOR;

                } else if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CREATION_DATE) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_CREATION_DATE;

                } else if (verifyMetadata
                        && kind == ResourceVerifier.ValueUnmatchedKind.VALUE_SYNTHETIC_ID) {
                    // Differences of synthetic IDs are ignored
                    return;

                } else if (verifyMetadata
                        && kind == ResourceVerifier.ValueUnmatchedKind.VALUE_TARGET_ELEMENT_UNIVERSAL_SELECTOR) {
                    valueName = Messages.BaseCcVersionVerifier_LABEL_TARGET_ELEMENT_UNIVERSAL_SELECTOR;
                }

                // Kinds not listed above leave valueName null and are dropped. With verifyMetadata
                // false this includes the clone-info, synthetic-ID and target-selector kinds.
                // Line-separator property differences never reach here, although line-separator
                // content differences do.
                if (valueName != null) {
                    String msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CR_PROP_VALUE
                            , valueName, context.getRelativePath(), thatValue, thisValue);
                    if (isError) {
                        ImporterUtils.logErrorThrowable(msg, null, f);
                    } else {
                        f.notifyWarning(msg);
                    }
                    ww.printWarningLn(warnKind, context.getRelativePath().toPortableString());
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.
         * ResourceUnmatchHandler
         * #notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier
         * .ResourceUnmatchKind, javax.wvcm.Resource, javax.wvcm.Resource,
         * com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */

        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes,
                Resource thatRes, Context context) throws WvcmException {
            // Missing clone information counts as a warning through DIFFERENT_CLONE_LINK, which
            // the directory, symbolic link and file warning counts read.
            if (kind == ResourceVerifier.ResourceUnmatchKind.NO_CLONE_INFO) {
                // report no clone link as warning
                f.notifyWarning(Messages.BaseCcVersionVerifier_ERROR_NO_CLONE_LINK
                        );
                ww.printWarningLn(WarningKind.DIFFERENT_CLONE_LINK, context.getRelativePath().toPortableString());
                return;
            }
            String msg = null;

            // THIS means missing in Jazz and THAT refers to the ClearCase side. Every structure
            // difference goes under DIFFERENT_CONFIGURATION_STRUCTURE, which all three error
            // checks read. Other kinds produce nothing.
            if (kind == ResourceVerifier.ResourceUnmatchKind.THIS_CR_IS_NULL) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NULL_JZ
                        , context.getRelativePath().toPortableString());
            } else if (kind == ResourceVerifier.ResourceUnmatchKind.THAT_CR_IS_NULL) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NULL_CC
                        , context.getRelativePath().toPortableString());
            } else if (kind == ResourceVerifier.ResourceUnmatchKind.THAT_CR_IS_NOT_SYMLINK) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_SYMLINK
                        , context.getRelativePath().toPortableString());
            } else if (kind == ResourceVerifier.ResourceUnmatchKind.THAT_CR_IS_NOT_FOLDER) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_FOLDER
                        , context.getRelativePath().toPortableString());
            } else if (kind == ResourceVerifier.ResourceUnmatchKind.THAT_CR_IS_NOT_FILE) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_IS_NOT_FILE
                        , context.getRelativePath().toPortableString());
            }
            if (msg != null) {
                ImporterUtils.logErrorThrowable(msg, null, f);
                ww.printWarningLn(WarningKind.DIFFERENT_CONFIGURATION_STRUCTURE, context.getRelativePath().toPortableString());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ibm.rational.wvcm.interop.ResourceVerifier.ExceptionHandler#
         * notifyException(java.lang.Throwable,
         * com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */

        public void notifyException(Throwable t, Context context)
            throws WvcmException {
            // An OutOfMemoryError, wrapped as FORBIDDEN, and an ABORTED WvcmException stop the
            // whole verification. Any other throwable is logged, recorded as ELEMENT_FAILURE and
            // verification goes on with the next element.
            if (t instanceof OutOfMemoryError) {
                throw new WvcmException(t.getMessage(), ReasonCode.FORBIDDEN, t);
            }

            // Abort the whole process because no more elements can be verified
            if (t instanceof WvcmException
                    && ((WvcmException) t).getReasonCode() == ReasonCode.ABORTED) {
                throw (WvcmException) t;
            }

            // Log element failure
            String relativePathString = context.getRelativePath().toPortableString();
            String msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_VERIFY
                    , relativePathString);
            ImporterUtils.logErrorThrowable(msg, t, f);
            ww.printWarningLn(WarningKind.ELEMENT_FAILURE, relativePathString);
            // This counts an error only when no structure, content or link error was printed for
            // the path. Otherwise the NOTIFY_END count already covers it and the element would be
            // counted twice.
            incrementErrorForElementFailureIfNeeded(relativePathString, context.getCRType());
        }
    }

    /**
     * VersionVerifier that compares either full version histories or
     * checked-in versions of file elements.
     */
    class VersionVerifierImpl implements VersionVerifier {
        /** Feedback */
        private final Feedback f;

        public VersionVerifierImpl(Feedback f) {
            super();
            this.f = f;
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.VersionVerifier#verify(org.eclipse.core.runtime.IPath, javax.wvcm.Resource, javax.wvcm.Resource)
         */
        public void verify(IPath relativePath, Resource thisRes, Resource thatRes)
                throws WvcmException {
            // verify version
            ControllableResource thisCR = (ControllableResource) thisRes;
            // When neither verifyAllVersions nor verifyMetadata is set, versions are not checked
            // at all.
            ControllableResource thatCR = (ControllableResource) thatRes;

            // If required, compare all versions in version histories
            if (verifyAllVersions) {
                compareVersionHistories(relativePath, thisCR, thatCR, f);
            } else if (verifyMetadata) {
                // Compare checked-in version only
                compareCheckedInVersions(relativePath, thisCR, thatCR, f);
            }
        }
    }

    /**
     * Compares the migrated Jazz component baseline to the existing ClearCase
     * VOB.
     * 
     * @param jazzCR
     *            Jazz controllable resource
     * @param ccCR
     *            ClearCase controllable resource
     * @param f
     *            a Feedback object to communicate progress, success, and failure
     * @throws WvcmException
     * 
     */
    private void compare(IPath parentPath, ControllableResource ccCR,
            ControllableResource jazzCR, Feedback f) throws WvcmException {

        // create handlers to verify version and content of each resource
        VersionVerifier versionVerifier = new VersionVerifierImpl(f);
        HandlerImpl handler = new HandlerImpl(f);
        LinkVerifier linkVerifier = new HardLinkVerifier(ctp, handler, ww, f);

                // ResourceVerifier takes Jazz as "this" and ClearCase as "that", which is the
                // reverse of this method's parameter order. Every handler relies on it: thatValue
                // is always the ClearCase value and thisValue the Jazz value in the messages.
                // Symbolic links are checked only when full version histories are not. One
                // HandlerImpl serves as message, unmatch and exception handler, so its start-time
                // map covers the whole tree of one view.
                ResourceVerifier.verify(parentPath, jazzCR, ccCR,
                        true /* directory */, !verifyAllVersions /* symbolic link */,
                        true /* file, file-content-involved */,
                        versionVerifier, linkVerifier, handler, handler, handler);
    }
    
    
    /**
     * Property request for a checked-in Version resource for compareCheckedInVersions
     */
    public static final PropertyRequestItem.PropertyRequest PR_JZCI_VH_ETC;
    static {
        // The predecessor names are needed by isVersionForConfiguration. The version name, element
        // selector and original creator are compared by validateVersion.
        PR_JZCI_VH_ETC = new PropertyRequestItem.PropertyRequest(
                    ControllableResource.CHECKED_IN
                    .nest(ImporterUtils.PR_VP_BASE, Version.PREDECESSOR_LIST
                            .nest(ImporterUtils.PN_VERSION_NAME),
                            ImporterUtils.PN_VERSION_NAME,
                            ImporterUtils.PN_ELEMENT_UNIVERSAL_SELECTOR,
                            ImporterUtils.PN_VERSION_ORIGINAL_CREATOR),
                    Version.VERSION_HISTORY);
    }
    public static final PropertyRequestItem.PropertyRequest PR_CCCI_VH_ETC;
    static {
        // VERSION_HISTORY is read on the resource itself. It supplies the element selector and the
        // attribute lookup.
        PR_CCCI_VH_ETC = new PropertyRequestItem.PropertyRequest(
                ControllableResource.CHECKED_IN
                    .nest(ImporterUtils.PR_VP_BASE),
                Version.VERSION_HISTORY);
    }

    /**
     * This class is ResourceUnmatchHandler for checked-in version
     * comparison.
     */
    class VersionUnmatchHandlerImpl implements ResourceVerifier.ResourceUnmatchHandler {

        /** Feedback */
        protected final Feedback f;

        /**
         * Constructs a VersionUnmatchHandlerImpl instance.
         * @param f Feedback to create message or exception log
         */
        public VersionUnmatchHandlerImpl(Feedback f) {
            super();
            this.f = f;
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyNull(com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind, java.lang.Object, java.lang.Object, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyNull(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            notifyUnmatched(kind, thisValue, thatValue, thisRes, thatRes, context);
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind, java.lang.Object, java.lang.Object, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            String versionName = null;
            // Without a VersionContext the version name is null, and the path becomes
            // "path@@null".
            if (context instanceof VersionContext) {
                versionName = ((VersionContext) context).getVersionName();
            }

            String valueName = ImporterUtils.getValueNameForUnmatchedVersion(kind);

            // Kinds without a value name are ignored. The warning is sent now, but the log line is
            // deferred until printWarnDiffVerProp, so that one line lists all properties of a
            // version.
            if (valueName != null) {
                String msg;
                if (thatValue == null) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_NULL_CC
                            , valueName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thisValue);
                } else if (thisValue == null) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_NULL_JZ
                            , valueName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thatValue);
                } else {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_VALUE
                            , valueName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thatValue, thisValue);
                }
                f.notifyWarning(msg);
                ww.accumulateWarnDiffVerProp(
                        createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName),
                        valueName);
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchKind, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes,
                Resource thatRes, Context context) throws WvcmException {
            // Do nothing for resource difference.
        }
    }

    /**
     * Determines if a specified version is imported from checked-in version for configuration.
     * 
     * @param jazzVer version to test if it is the checked-in version
     * @param f Feedback to communicate progress and status to users
     * @return true if the version is checked-in version.
     * @throws WvcmException
     */
    private boolean isVersionForConfiguration(Version jazzVer, Feedback f) throws WvcmException {
        // Returns true only when the checked-in version's name equals the name of one of its
        // predecessors. A null name on either side never matches. An empty predecessor list gives
        // false, which means full checking.
        String ciVerName = (String) jazzVer.getProperty(ImporterUtils.PN_VERSION_NAME);

        // make sure if predecessor list has the checked-in version
        ResourceList<Version> preds = jazzVer.getPredecessorList();
        for (Version pred : preds) {
            String verName = (String) pred.getProperty(ImporterUtils.PN_VERSION_NAME);
            if (ciVerName != null && verName != null) {
                if (ciVerName.equals(verName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares checked-in versions of migrated Jazz component baseline
     * to the existing ClearCase VOB view.
     * 
     * @param jazzCR jazz ControllableResource
     * @param ccCR ClearCase ControllableResource
     * @param f Feedback to communicate progress and status to users
     */
    private void compareCheckedInVersions(IPath relativePath, ControllableResource jazzCR
            , ControllableResource ccCR, Feedback f) {
        // for statistics
        long startTime = System.nanoTime();
        String ccElementUSel = null; // for logging purpose
        Version ccVer = null;

        // read checked-in version property from ClearCase resource
        try {
            // Every failure below is logged and ends the method without throwing, so one file does
            // not stop the traversal. The duration is still added on each exit. ccCR is replaced
            // by the re-read resource so that getAttributesForVersions later finds VERSION_HISTORY
            // already read.
            ccCR = (ControllableResource) ccCR.doReadProperties(f.nest(PR_CCCI_VH_ETC));
            VersionHistory ccVH = ccCR.getVersionHistory();
            ccElementUSel = ccVH.getResourceIdentifier();
            ccVer = (Version) ccCR.getCheckedIn();
            f.notifyActive(NLS.bind(Messages.BaseCcVersionVerifier_INFO_VERIFYING_VER
                    , ccVer.getVersionName()));
        } catch (WvcmException e1) {
            ImporterUtils.logErrorThrowable(Messages.BaseCcVersionVerifier_ERROR_FAILED_TO_GET_CI_VER_CC
                , e1, f);

            // cumulate total duration for statistics
            stats().fileVersionsDuration += System.nanoTime() - startTime;
            return;
        }

        Version jazzVer = null;
        boolean checkFull = true;

        // read checked-in version property from Jazz resource
        try {
            jazzCR = (ControllableResource) jazzCR.doReadProperties(f.nest(PR_JZCI_VH_ETC));
            jazzVer = (Version) jazzCR.getCheckedIn();

            // set up flag if to verify checked-in version full or basic verify
            checkFull = !isVersionForConfiguration(jazzVer, f);
        } catch (WvcmException e) {
            ImporterUtils.logErrorThrowable(Messages.BaseCcVersionVerifier_ERROR_FAILED_TO_GET_CI_VER_JZ
                , e, f);

            // cumulate total duration for statistics
            stats().fileVersionsDuration += System.nanoTime() - startTime;
            return;
        }

        // verify checked-in version

        try {
            // ccVer is passed before jazzVer. checkFull is false when isVersionForConfiguration
            // matched a predecessor name.
            ImporterUtils.validateVersion(relativePath, ccVer.getVersionName(), ccElementUSel, ccVer, jazzVer, false, true, checkFull
            , new VersionUnmatchHandlerImpl(f));

            // print warnings if exist
            String versionExtendedPathString = createVersionExtendedPathString(relativePath.toPortableString(), ccVer.getVersionName());
            // The deferred property warnings must be printed before incrementVersionStats, because
            // it reads DIFFERENT_VERSION_PROPERTIES through isPrinted. For the same reason the
            // attribute warnings are produced before the counting call.
            this.ww.printWarnDiffVerProp(versionExtendedPathString);

            validateVersionAttributes(relativePath, ccVer.getVersionName(), ccVer, jazzVer, getAttributesForVersions(ccCR), f);
            // The counting call comes last, because it classifies the version by the warnings
            // printed by the two calls above. The files it records as having version errors or
            // warnings are later read by hasError and hasWarning in incrementStats.
            incrementVersionStats(relativePath.toPortableString(), versionExtendedPathString, f);
        } catch (WvcmException e) {
            ImporterUtils.logErrorThrowable(Messages.BaseCcVersionVerifier_ERROR_FAILED_TO_COMPARE_VER
                , e, f);
            // cumulate total duration for statistics
            stats().fileVersionsDuration += System.nanoTime() - startTime;
            return;
        }

        // cumulate total duration for statistics
        stats().fileVersionsDuration += System.nanoTime() - startTime;
    }

    /**
     * Creates version extended path from relative path and version name.
     * @param path Relative path of the element
     * @param versionName Version-name of the version
     * @return Version extended path
     */
    private static String createVersionExtendedPathString(String path, String versionName) {
        // "dir/a.c" and "/main/3" give "dir/a.c@@/main/3". A null version name is appended as
        // "null".
        StringBuffer sb = new StringBuffer();
        sb.append(path);
        sb.append("@@"); //$NON-NLS-1$
        sb.append(versionName);
        return sb.toString();
    }

    /**
     * This class logs the unmatched attribute value as warning in verifying attribute data.
     */
    class AttributeUnmatchHandler implements ResourceVerifier.ResourceUnmatchHandler {

        /** Feedback */
        private final Feedback f;

        /**
         * Constructs an AttributeUnmatchHandler instance.
         * @param f Feedback to create message or exception log
         */
        public AttributeUnmatchHandler(Feedback f) {
            super();
            this.f = f;
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyNull(com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind, java.lang.Object, java.lang.Object, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyNull(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            notifyUnmatched(kind, thisValue, thatValue, thisRes, thatRes, context);
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind, java.lang.Object, java.lang.Object, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue,
                Object thatValue, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {

            // check attribute value of version
            if (kind == ResourceVerifier.ValueUnmatchedKind.VERSION_ATTRIBUTE) {
                // Only VERSION_ATTRIBUTE differences are reported. Without an AttributeContext,
                // the version and attribute names stay null.
                String versionName = null;
                String attrName = null;
                if (context instanceof AttributeContext) {
                    versionName = ((AttributeContext) context).getVersionName();
                    attrName = ((AttributeContext) context).getAttributeName();
                }

                String msg;
                if (thatValue == null) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_NULL_CC
                            , attrName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thisValue);
                } else if (thisValue == null) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_NULL_JZ
                            , attrName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thatValue);
                } else {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_ATTR_VALUE
                            , attrName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thatValue, thisValue);
                }

                f.notifyWarning(msg);
                ww.printWarningLn(WarningKind.DIFFERENT_VERSION_ATTRIBUTES, 
                        createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName));
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler#notifyUnmatched(com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchKind, javax.wvcm.Resource, javax.wvcm.Resource, com.ibm.rational.wvcm.interop.ResourceVerifier.Context)
         */
        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes,
                Resource thatRes, Context context) {
            // Do nothing.
        }
    }

    /** Attribute types of the VOB, read once on first use */
    private Map<String, String> attypes = null;

    private CTAttributesForVersions getAttributesForVersions(ControllableResource ccCR) throws WvcmException {
        String elementUSel = ((VersionHistory) InteropUtilities.getOrReadProperty(ccCR, ControllableResource.VERSION_HISTORY, null)).getResourceIdentifier();
        // Attribute types are read once, from the VOB of the first element passed in. They are
        // reused for every later element and view.
        if (attypes == null) {
            String vobSel = ObjSelUtils.getObjSelVobSel(elementUSel);
            attypes = ctp.getCCaseLib().getAllAttributeTypes(vobSel, null);
        }
        return new CTAttributesForVersions(ctp, elementUSel, attypes);
    }

    /**
     * Validates attribute value of versions.
     * @param relativePath Relative path of the element
     * @param versionName Version-name of the version
     * @param ccVer ClearCase version to be verified
     * @param jazzVer Jazz version to compare with 'thisVer'
     * @param attributesForVersions tool to query attribute values for versions
     * @param f Feedback for logging
     * @throws WvcmException
     */
    private void validateVersionAttributes(IPath relativePath, String versionName, Version ccVer, Version jazzVer,
            CTAttributesForVersions attributesForVersions, Feedback f) throws WvcmException {
        ResourceVerifier.ResourceUnmatchHandler unmatchHandler = new AttributeUnmatchHandler(f);
        ImporterUtils.validateVersionAttributes(relativePath, versionName, ccVer, jazzVer, attributesForVersions, unmatchHandler, f);
    }
    
    /**
     * Property request for compareVersionHistories to retrieve the identifier
     * of the version history of a controllable resource.
     */
    public static final PropertyRequestItem.PropertyRequest PR_VH;
    static {
        PR_VH = new PropertyRequestItem.PropertyRequest(
                Version.VERSION_HISTORY
                .nest(Resource.RESOURCE_IDENTIFIER));
    }
    
    /** PR for ClearCase resource */
    public static final PropertyRequestItem.PropertyRequest PR_CCVH_CL_VV;
    static {
        PR_CCVH_CL_VV = new PropertyRequestItem.PropertyRequest(
                // load version history
                Version.VERSION_HISTORY.nest(
                        VersionHistory.CHILD_LIST.nest(
                                ImporterUtils.PR_VP_BASE,
                                Version.PREDECESSOR_LIST
                                )));
    }

    /** PR for Jazz resource */
    public static final PropertyRequestItem.PropertyRequest PR_JZVH_CL_VV;
    static {
        PR_JZVH_CL_VV = new PropertyRequestItem.PropertyRequest(
                // load version history
                Version.VERSION_HISTORY.nest(
                        VersionHistory.CHILD_LIST.nest(
                                ImporterUtils.PR_VP
                                )));
    }

    /**
     * Tracks per-version start and end notifications during history comparison and counts each
     * version.
     */
    class VersionHistoryMessageHandler implements ResourceVerifier.MessageHandler {
        private final Feedback f;
        
        // timestamp of verification start time. version-extended-path name is a unique key of a version.
        private final Map<String /*versionExPathName*/, Long /*startTime*/> startTimes  =
            new HashMap<String /*versionExPathName*/, Long /*startTime*/>();

        VersionHistoryMessageHandler(Feedback f) {
            this.f = f;
        }
        public void notify(MessageKind code, Context context) throws WvcmException {
            String versionName = null;
            if (context instanceof VersionContext) {
                versionName = ((VersionContext) context).getVersionName();
            }
            String line = createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName);
            // On NOTIFY_END the deferred property warnings are printed before
            // incrementVersionStats runs. That method classifies the version only by what
            // isPrinted reports, so reversing the two calls would drop property warnings from the
            // version counts.
            if (code == MessageKind.NOTIFY_START) {
                f.notifyActive(NLS.bind(Messages.BaseCcVersionVerifier_INFO_VERIFYING_VER
                        , line));
                if (!startTimes.containsKey(line)) {
                    // record start time for duration calculation
                    startTimes.put(line, System.nanoTime());
                }
            } else if (code == MessageKind.NOTIFY_END) {
                // report deferred warnDiffVerProp warnings
                ww.printWarnDiffVerProp(line);
                // increment counters and measure duration once for each version only
                incrementVersionStats(context.getRelativePath().toPortableString(), line, f);
                // The version is counted on every NOTIFY_END. The duration is added only when a
                // NOTIFY_START time was recorded for the same version-extended path.
                Long startTime = startTimes.remove(line);
                if (startTime != null) {
                    stats().fileVersionsDuration += System.nanoTime() - startTime;
                }
            }
        }
    }
    
    class VersionHistoryUnmatchHandler extends VersionUnmatchHandlerImpl {
        VersionHistoryUnmatchHandler(Feedback f) {
            super(f);
        }
        @Override
        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue
                , Object thatValue, Resource thisRes, Resource thatRes, Context context)
                throws WvcmException {
            // Predecessor differences are printed at once as DIFFERENT_VERSION_PREDECESSORS, a
            // version warning. All other value kinds fall back to the deferred property warnings.
            if (kind == ValueUnmatchedKind.VERSION_VALUE_PRED_LIST_LEN
                    || kind == ValueUnmatchedKind.VERSION_VALUE_PRED_VER
                    || kind == ValueUnmatchedKind.VERSION_VALUE_MERGE_PRED_VER) {
                String versionName = null;
                if (context instanceof VersionContext) {
                    versionName = ((VersionContext) context).getVersionName();
                }

                String valueName = ImporterUtils.getValueNameForUnmatchedVersion(kind);

                String msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_VALUE
                        , valueName, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName), thatValue, thisValue);
                f.notifyWarning(msg);
                ww.printWarningLn(WarningKind.DIFFERENT_VERSION_PREDECESSORS, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName));
            } else {
                super.notifyUnmatched(kind, thisValue, thatValue, thisRes, thatRes,
                        context);
            }
        }
        @Override
        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            String msg = null;
            String versionName = null;
            if (context instanceof VersionContext) {
                versionName = ((VersionContext) context).getVersionName();
            }

            // A version missing on either side goes under DIFFERENT_VERSION_HISTORY, which
            // incrementVersionStats counts as a version error.
            if (kind == ResourceVerifier.ResourceUnmatchKind.THIS_VER_IS_NULL) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_VER_NULL_JZ
                        , context.getRelativePath(), versionName);
            } else if (kind == ResourceVerifier.ResourceUnmatchKind.THAT_VER_IS_NULL) {
                msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_CONFIG_CR_VER_NULL_CC
                        , context.getRelativePath(), versionName);
            }
            if (msg != null) {
                f.notifyWarning(msg);
                ww.printWarningLn(WarningKind.DIFFERENT_VERSION_HISTORY, createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName));
            }
        }
    }
    /**
     * Reports content and line-separator differences of single versions under the version-extended
     * path.
     */
    class VersionContentUnmatchHandler implements ResourceVerifier.ResourceUnmatchHandler {
        private final Feedback f;

        VersionContentUnmatchHandler(Feedback f) {
            this.f = f;
        }
        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
            // do nothing.
        }
        /**
         * notifyNull is ignored here, unlike in the other handlers, which forward it to
         * notifyUnmatched.
         */
        public void notifyNull(ValueUnmatchedKind kind, Object thisValue, Object thatValue,
                Resource thisRes, Resource thatRes, Context context) throws WvcmException {
            // do nothing.
        }
        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue, Object thatValue,
                Resource thisRes, Resource thatRes, Context context) throws WvcmException {
            String versionName = null;
            if (context instanceof VersionContext) {
                versionName = ((VersionContext) context).getVersionName();
            }

            String verExtPathName = createVersionExtendedPathString(context.getRelativePath().toPortableString(), versionName);

            if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT ||
                    kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT_LENGTH) {
                int pos = 0;
                Object valuePos = context.getProperty("content-position"); //$NON-NLS-1$
                if (valuePos instanceof Integer) {
                    pos = (Integer) valuePos;
                }

                String msg;

                if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT) {
                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_CONTENT
                            , verExtPathName, pos, thatValue, thisValue);
                } else {
                    // VALUE_CONTENT_LENGTH
                    int ccLen = (thatValue instanceof Integer)
                    ? (Integer)thatValue : 0;
                    int jazzLen = (thisValue instanceof Integer)
                    ? (Integer)thisValue : 0;

                    msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_CONTENT_LENGTH
                            , verExtPathName, ccLen + pos, jazzLen + pos);
                }
                ImporterUtils.logErrorThrowable(msg, null, f);
                // Keyed by the version path, this counts as a version error. The element then
                // becomes a file error through hasError, not through the element-level
                // DIFFERENT_CONTENT check.
                ww.printWarningLn(WarningKind.DIFFERENT_CONTENT, verExtPathName);
            } else if (kind == ResourceVerifier.ValueUnmatchedKind.VALUE_CONTENT_LINE_SEPARATOR) {
                String msg = NLS.bind(Messages.BaseCcVersionVerifier_ERROR_DIFF_VERSION_PROP_VALUE
                        , Messages.BaseCcVersionVerifier_LABEL_LINE_SEPARATOR, verExtPathName, thatValue, thisValue);
                f.notifyWarning(msg);
                ww.printWarningLn(WarningKind.DIFFERENT_LINE_SEPARATOR, verExtPathName);
            }
        }
    }
    /**
     * Per-version verifier used during history comparison. It compares contents, then attributes.
     */
    class ExtraVersionVerifier implements VersionVerifier {
        private final Provider ccProvider;
        private final Provider jazzProvider;
        private final Charset charset;
        private final CTAttributesForVersions attributesForVersions;
        private final ResourceUnmatchHandler unmatchHandler;
        private final Feedback f;
        ExtraVersionVerifier(Provider ccProvider, Provider jazzProvider, Charset charset,
                CTAttributesForVersions attribuesForVersions, Feedback f) {
            this.ccProvider = ccProvider;
            this.jazzProvider = jazzProvider;
            this.charset = charset;
            this.attributesForVersions = attribuesForVersions;
            this.unmatchHandler = new VersionContentUnmatchHandler(f);
            this.f = f;
        }

        public void verify(IPath relativePath, Resource thisRes, Resource thatRes)
                throws WvcmException {

            // thisRes is the Jazz version and thatRes the ClearCase version. Each side's content
            // is read with its own provider and the Jazz resource's charset.
            ResourceVerifier.verifyContents(relativePath, thisRes, jazzProvider, thatRes, ccProvider, charset
                    , unmatchHandler, true);
            validateVersionAttributes(relativePath, ((Version) thatRes).getVersionName(), (Version) thatRes, (Version) thisRes
                    , attributesForVersions, f);
        }
    }
    
    /**
     * Compares version history of migrated baseline to existing ClearCase version. 
     * 
     * @param jazzCR jazz ControllableResource
     * @param ccCR ClearCase ControllableResource
     * @param f Feedback to communicate progress and status to users
     * @throws WvcmException
     */
    private void compareVersionHistories(IPath relativePath, ControllableResource jazzCR,
            ControllableResource ccCR, Feedback f) throws WvcmException {
        // create feedback message handler
        MessageHandler messageHandler = new VersionHistoryMessageHandler(f);
        ResourceUnmatchHandler unmatchHandler = new VersionHistoryUnmatchHandler(f);

        // load resource properties
        // version history
        ccCR = (ControllableResource)ccCR.doReadProperties(PR_VH);
        // The cheap PR_VH read supplies only the element selector for the skip test.
        // verifiedElementUSels is never cleared between views. An element reached again, by
        // another path or in a later view, is therefore skipped, and its versions are neither
        // compared nor counted again.
        VersionHistory ccVH = ccCR.getVersionHistory();

        // If the element is already compared, skip it
        if (verifiedElementUSels.contains(ccVH.getResourceIdentifier())) {
            // skip the element
            f.notifyActive(NLS.bind(Messages.BaseCcVersionVerifier_INFO_SKIPPING
                    , relativePath.toPortableString()));
            return;
        } else {
            // keep the list of compared element USels
            verifiedElementUSels.add(ccVH.getResourceIdentifier());
        }

        // read version history properties
        ccCR = (ControllableResource)ccCR.doReadProperties(PR_CCVH_CL_VV);
        // Only elements not yet compared pay for reading the full child lists. The ClearCase side
        // includes predecessor lists so that predecessor differences can be detected.
        ccVH = ccCR.getVersionHistory();
        
        jazzCR = (ControllableResource)jazzCR.doReadProperties(PR_JZVH_CL_VV);
        VersionHistory jazzVH = jazzCR.getVersionHistory();

        // create extra verifier
        ExtraVersionVerifier contentVerifier = new ExtraVersionVerifier(
                ccCR.provider(), jazzCR.provider(), ResourceVerifier.getCharset(jazzCR),
                getAttributesForVersions(ccCR), f);

     // discard the version list output
        OutputStream os = null;
        PrintStream ps = null;

        try {
            // validateVersions writes a version list to the PrintStream; this stream drops every
            // byte so that list is discarded.
            class NullOutputStream extends OutputStream {
                @Override
                public void write(int b) throws IOException {
                }
            }

            os = new NullOutputStream();
            ps = new PrintStream(os);

            ResourceList<Resource> ccChildList = ccVH.getChildList();
            ResourceList<Resource> jazzChildList = jazzVH.getChildList();
            // getImportedVersions fills this map as a second result, so it must exist before the
            // call. It receives, per ClearCase version selector, the Jazz versions that are not
            // put in the returned map.
            Map<String, List<Version>> jazzAdditionalVersionsByCCVerUSel = new HashMap<String, List<Version>>();
            Map<String /* USel */, Version> jazzVersionsByCCVerUSel = ImporterUtils.getImportedVersions(jazzChildList, jazzAdditionalVersionsByCCVerUSel);

        //compare versions
            ImporterUtils.validateVersions(relativePath, ccVH, ccChildList, jazzVH, jazzVersionsByCCVerUSel, ps, null, null
                , this.jzProvider.checkMissingVersions(), // checkMissingVersion
                false, // checkExtraVersion
                true, // cc8Migration
                contentVerifier, messageHandler, unmatchHandler, true /*hasExportedContent*/, f);

            // Each extra Jazz version is reported as missing on the ClearCase side
            // (THAT_VER_IS_NULL), which the handler records as DIFFERENT_VERSION_HISTORY.
            // NOTIFY_END sits in a finally block, so the version is still counted when the unmatch
            // handler throws.
            if (this.jzProvider.checkMissingVersions()) {
                // check for versions in Jazz that are beyond the proper number/depth limit of SCM server.
                // report them as missing versions.
                for (String ccVerUSel : jazzAdditionalVersionsByCCVerUSel.keySet()) {
                    List<Version> versions = jazzAdditionalVersionsByCCVerUSel.get(ccVerUSel);
                    for (Version jazzVer: versions) {
                        String verName = ImporterUtils.getScmUserPropertyBeyondLimit(jazzVer, ImporterUtils.PN_VERSION_NAME);
                        Context context = ResourceVerifier.createDefaultContext(relativePath, verName);
                        messageHandler.notify(MessageKind.NOTIFY_START, context);
                        try {
                            unmatchHandler.notifyUnmatched(ResourceUnmatchKind.THAT_VER_IS_NULL, jazzVer, null, context);
                        } finally {
                            messageHandler.notify(MessageKind.NOTIFY_END, context);
                        }
                    }
                }
            }
        } finally {
            // Errors while closing the discard streams are ignored.
            try {
                if (ps != null) {
                    ps.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
