/*
 * Generates JCLIN artifacts for a version definition from the contents of a build workspace. It
 * clears and reloads the z/OS dataset and function caches, fetches the language definitions with
 * JCLIN, and opens a workspace connection. It then runs PackagingConfiguration,
 * PackagingComponent, PackagingContent and PackagingArtifacts in that order, with the later stages
 * taking lists and maps built by the earlier ones. Cancellation is checked after each stage and
 * returns CANCEL_STATUS. Any exception inside the main block is printed and rethrown wrapped in
 * TeamRepositoryException.
 */
package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.internal.systemdefinition.client.packaging.PackagingArtifacts;
import com.ibm.team.enterprise.internal.systemdefinition.client.packaging.PackagingComponent;
import com.ibm.team.enterprise.internal.systemdefinition.client.packaging.PackagingConfiguration;
import com.ibm.team.enterprise.internal.systemdefinition.client.packaging.PackagingContent;
import com.ibm.team.enterprise.systemdefinition.client.IPackagingQueryClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheLoad;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.importer.ImporterException;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackgingSysoutClass;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class JclinGenerationJob extends SystemDefinitionJob {

    private final IDebugger dbg;
    private final String sourceClass;
    private long timingEnter;
    private long timingLeave;
    private final IBuildDefinition buildDefinition;
    private final ITeamRepository repository;
    private final IProjectArea projectArea;
    private final IVersionDefinition version; 
    private final IWorkspace workspace; 
    private final IPackgingSysoutClass.SysoutClass sysoutClass;
    /**
     * When true, the artifacts stage receives the sorted item list and the sorted FMID keys
     * instead of the unsorted ones.
     */
    private final boolean sortContent; 
    private final String jclinFolder; 
    private final List<String> ignoreFiles;
    /**
     * The include and exclude lists and the per-project maps are handed only to
     * PackagingComponent.
     */
    private final List<String> exclude;
    private final List<String> include;
    private final Map<String, List<String>> excludeProject;
    private final Map<String, List<String>> includeProject;
   

    public JclinGenerationJob(String name, ITeamRepository repository, IProjectArea projectArea, IVersionDefinition version,
        IWorkspace workspace, IBuildDefinition buildDefinition, boolean sortContent, String jclinFolder, IPackgingSysoutClass.SysoutClass sysoutClass,
        List<String> ignoreFiles, List<String> exclude, List<String> include, Map<String, List<String>> excludeProject,
        Map<String, List<String>> includeProject, IDebugger dbg) {

        super(name, true);
        this.repository = repository;
        this.projectArea = projectArea;
        this.version = version;
        this.workspace = workspace;
        this.buildDefinition = buildDefinition;
        this.sortContent = sortContent;
        this.jclinFolder = jclinFolder;
        this.sysoutClass = sysoutClass;
        this.ignoreFiles = ignoreFiles;
        this.exclude = exclude;
        this.include = include;
        this.excludeProject = excludeProject;
        this.includeProject = includeProject;
        this.dbg = dbg;
        sourceClass = getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, sourceClass);
        }
    }

    @Override
    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
        IStatus status = Status.OK_STATUS;
        SubMonitor progress;

        try {

            // The run is budgeted as 100 units: language fetch 1, connection 1, cache sync 1,
            // configuration 1 and versionable listing 80; the remainder is then reset to 15 and
            // split as content 1 and JCLIN 14.
            progress = SubMonitor.convert(monitor, 100);
            progress.beginTask(NLS.bind(Messages.JclinGenerationJob_Begin, version.getName()), 100);

            Statistics.logTiming(NLS.bind(Messages.JclinGenerationJob_Begin, version.getName()), dbg);
            timingEnter = System.nanoTime();

            // Clear and reload data tables
            ItemCacheFactory.clearDataset(repository, projectArea);
            // The dataset and function caches for the project area are cleared and then rebuilt,
            // so the stages below read freshly loaded z/OS data.
            ItemCacheFactory.clearFunction(repository, projectArea);
            ItemCacheFactory.createDataset(repository, projectArea, dbg);
            ItemCacheFactory.loadDataset(repository, projectArea, ISystemDefinition.Platform.zos, 0, dbg);
            ItemCacheFactory.loadDataset(repository, projectArea, ISystemDefinition.Platform.zos, 1, dbg);
            ItemCacheFactory.loadFunction(repository, projectArea, ISystemDefinition.Platform.zos, dbg);

            // Fetch the language definitions
            progress.subTask(Messages.JclinGenerationJob_Begin_CSLanguage);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_CSLanguage, dbg);
            IPackagingQueryClient packagingClient = (IPackagingQueryClient) repository
                .getClientLibrary(IPackagingQueryClient.class);

            // Stays null if the fetch throws TeamRepositoryException, because that exception is
            // only printed; the empty check below then turns this case, like an empty result, into
            // an ImporterException.
            List<IZosLanguageDefinition> definitions = null;
            try {
                definitions = packagingClient.fetchLanguageJclincs(projectArea, progress.newChild(1));
                if (progress.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }

            // No Language Definitions found
            if (!Verification.isNonEmpty(definitions)) {
                throw new ImporterException(Messages.JclinGenerationJob_Error_NotFound_Languages);
            }

            // Get a workspace connection for the build workspace
            progress.subTask(Messages.JclinGenerationJob_Begin_Connection);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_Connection, dbg);
            IWorkspaceConnection wsConnection;
            try {
                // Unlike the language fetch, a failure here is rethrown at once as an
                // ImporterException with the cause attached, and the outer catch then wraps it
                // again.
                wsConnection = SCMWorkspace.getWorkspaceConnection(repository, workspace, progress.newChild(1), dbg);
                if (progress.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
                throw new ImporterException(Messages.JclinGenerationJob_Error_External_Workspace, e);
            }

            // Synchronize Caches
            progress.subTask(Messages.JclinGenerationJob_Begin_CacheSynch);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_CacheSynch, dbg);
            ItemCacheLoad cacheLoad = ItemCacheLoad.getInstance();
            // If the shared cache loader is still marked as loading, it is marked as loaded before
            // packaging begins.
            if (cacheLoad.isLoading()) {
                cacheLoad.loaded();
            }
            
            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            progress.worked(1);
            
            progress.subTask(Messages.JclinGenerationJob_Begin_Initialize);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_Initialize, dbg);
            
            // Configuration is built first because its dataset, language, FMID item and RELFILE
            // maps feed both the content and artifact stages; the three create calls run here,
            // before those getters are read.
            PackagingConfiguration pkgConfig = new PackagingConfiguration(this.repository, this.projectArea, this.version, definitions, progress, dbg);
            pkgConfig.createPackagingDatasetMap();
            pkgConfig.createPackagingFmidItemMap();
            pkgConfig.createPackagingLanguageMap();

            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            progress.worked(1);
            
            progress.subTask(Messages.JclinGenerationJob_Begin_Components);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_Components, dbg);

            // The component stage works against the workspace connection, and the later stages
            // consume its file list and folder maps.
            PackagingComponent pkgComponent = new PackagingComponent(this.repository, wsConnection, this.exclude, this.include, this.excludeProject, this.includeProject, progress, dbg);
            pkgComponent.createComponentList();
            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            // This step is given 80 of the 100 units.
            pkgComponent.createVersionableList(Messages.JclinGenerationJob_Begin_GetContent, 80);
            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            // Whatever the earlier stages actually consumed, the remainder is reset to 15 units,
            // so the last two stages have room: 1 after content and 14 for JCLIN.
            progress.setWorkRemaining(15);
            progress.subTask(Messages.JclinGenerationJob_Begin_BuildItems);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_BuildItems, dbg);
            
            // Combines the component stage's file and folder maps with the configuration maps; its
            // item list, sorted or unsorted, becomes the JCLIN input.
            PackagingContent pkgContent = new PackagingContent(this.repository, wsConnection, this.ignoreFiles, pkgComponent.getFileList(), pkgComponent.getComponentMap(), pkgComponent.getFolderMap(), pkgComponent.getComponentFolderMap(), 
                pkgConfig.getPackagingDatasetMap(), pkgConfig.getPackagingLanguageMap(), pkgConfig.getPackagingFmidItemMap(), pkgConfig.getPackagingRelfileMap(), pkgConfig.getPackagingRelfileTypeMap(), progress, dbg);
            pkgContent.createPackagingFolderMap();
            pkgContent.createPackagingFileList();

                
            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            progress.worked(1);
            
            progress.subTask(Messages.JclinGenerationJob_Begin_BuildJclin);
            Statistics.logTiming(Messages.JclinGenerationJob_Begin_BuildJclin, dbg);
            // sortContent chooses between the sorted and unsorted forms of both the item list and
            // the FMID keys, so the two always match in ordering mode.
            PackagingArtifacts pkgArtifacts = new PackagingArtifacts(this.repository, pkgConfig.getPackagingVersion(), this.buildDefinition, this.jclinFolder, this.sysoutClass, this.sortContent, this.sortContent ? pkgContent.getPackagingItemListSorted() : pkgContent.getPackagingItemList(), this.sortContent ? pkgConfig.getPackagingFmidItemSortedKeys() : pkgConfig.getPackagingFmidItemKeys(), pkgComponent.getFileList(), pkgComponent.getFolderMap(), pkgConfig.getPackagingDatasetMap(), pkgConfig.getPackagingFmidItemMap(), progress, dbg);
            pkgArtifacts.createJclin(14);
            if (progress.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
           

            // The caches are cleared again only on this path; a cancel or an exception returns
            // earlier without reaching these calls.
            ItemCacheFactory.clearDataset(repository, projectArea);
            ItemCacheFactory.clearFunction(repository, projectArea);

            // The timing pair brackets the whole run, starting just after the begin message.
            timingLeave = System.nanoTime();
            Statistics.logTiming(Messages.JclinGenerationJob_Finis, timingEnter, timingLeave, dbg);

        } catch (Exception e) {
            // Every exception raised by the stages, ImporterException included, is printed and
            // rethrown as TeamRepositoryException, so callers see a single exception type.
            e.printStackTrace();
            throw new TeamRepositoryException(e);
        }

        // Reached only when the run completes; the status is never changed from OK, and
        // cancellation returns earlier with CANCEL_STATUS.
        return status;
    }
}
