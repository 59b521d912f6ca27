/*
 * Runs JCLIN generation for a selected packaging project. init validates the project, loads its
 * packaging properties, resolves the repository, fetches the project area in a job it waits on,
 * and collects the active workspaces, in that order, since each later step reads a field the
 * earlier one set. The single page gets the project and properties, and values stored through the
 * setters (build definition, version, workspace, sysout class, folder, filters) are handed to a
 * background JclinGenerationJob on finish. Build definitions are fetched asynchronously into a
 * shared list that the fetch job fills and getBuildDefinitions returns.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.StringParser;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.ProjectArea;
import com.ibm.team.enterprise.smpe.client.Workspace;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackgingSysoutClass;
import com.ibm.team.enterprise.smpe.ui.dialogs.ItemTypeSelectionDialog;
import com.ibm.team.enterprise.smpe.ui.jobs.FetchBuildDefinitionsJob;
import com.ibm.team.enterprise.smpe.ui.jobs.JclinGenerationJob;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.MessagingTools;
import com.ibm.team.enterprise.smpe.ui.utils.RepositoryTools;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * JCLIN generation Wizard
 *
 */
@SuppressWarnings("restriction")
public class NewPackagingJclinGenWizard extends Wizard implements IWorkbenchWizard {

    private NewPackagingJclinGenWizardPage00 page00;
    private IDebugger dbg;
    private IProjectArea projectArea;
    private ITeamRepository repository;
    private IProject project;
    private String projectName = "";
    private IPackagingProjectProperties projectProperties;
    /**
     * Final so the same instance is handed to FetchBuildDefinitionsJob for filling and returned by
     * getBuildDefinitions.
     */
    private final List<IBuildDefinition> buildDefinitions = new LinkedList<IBuildDefinition>();
    /**
     * Final so setWorkspaces refills it in place; callers of getWorkspaces keep seeing the current
     * content.
     */
    private final List<IWorkspace> workspaces = new ArrayList<IWorkspace>();

    /**
     * User choices passed to the generation job in performFinish; each stays null (sortContent
     * false) until its setter runs.
     */
    private IBuildDefinition buildDefinition;
    private IVersionDefinition version;
    private IWorkspace workspace;
    private IPackgingSysoutClass.SysoutClass sysoutClass;
    private boolean sortContent;
    private String jclinFolder;
    /**
     * The filter lists and maps stay null unless their setter receives a non-blank string.
     */
    private List<String> ignoreFiles;
    private List<String> exclude;
    private List<String> include;
    private Map<String, List<String>> excludeProject;
    private Map<String, List<String>> includeProject;

    /**
     * 
     * Constructor
     * 
     */
    public NewPackagingJclinGenWizard() {
        super();
    }

    /**
     * 
     * @param workbench
     * @param selection
     */
    public final void init(IWorkbench workbench, IStructuredSelection selection) {
        // Only an IProject as first element is considered; with any other selection the project,
        // properties and repository stay null and the page is still built with them.
        if (!selection.isEmpty() && selection.getFirstElement() instanceof IProject) {
            IProject selectedProject = (IProject) selection.getFirstElement();
            // An invalid project gets only an INFO dialog; none of the lookups below run.
            if (PackagingUtilities.isProjectValid(selectedProject)) {
                setProject(selectedProject);
                setProjectName(this.project.getName());
                setProjectProperties(PackagingUtilities.getProjectProperties(this.project));
                // Properties must be stored before this, since the debugger, repository address
                // and project area name all come from them.
                setDbg(this.projectProperties.getDbg());
                // Repository must be resolved before the project area fetch and the workspace
                // lookup, which both read this.repository.
                setRepository();
                setProjectArea();
                setWorkspaces();
            } else {
                openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.smpe.ui",
                        NLS.bind(Messages.NewPackagingJclinGenWizard_Error_Project, selectedProject.getName())));
            }
        }

        setWindowTitle(Messages.NewPackagingJclinGenWizard_Title);
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.smpe.ui", "icons/wizban/jclin_wizban.gif");
        this.setDefaultPageImageDescriptor(imageDescriptor);
    }

    /**
     * Adds the pages for the New Packaging Jclin wizard
     */
    @Override
    public final void addPages() {

        super.addPages();

        // The first page prompts the user for settings
        this.page00 = new NewPackagingJclinGenWizardPage00(Messages.NewPackagingJclinGenWizardPage00_Title);
        this.page00.setTitle(Messages.NewPackagingJclinGenWizardPage00_Title);
        this.page00.setDescription(Messages.NewPackagingJclinGenWizardPage00_Description);
        // Project and properties may be null here if init found no valid project.
        this.page00.setProject(this.project);
        this.page00.setProjectProperties(this.projectProperties);
        this.addPage(page00);

    }

    /**
     * Determines if finish can be invoked.
     * 
     * @return true to enable the finish button and false to disable the finish button
     */
    @Override
    public final boolean canFinish() {
        return super.canFinish();
    }

    /**
     * 
     * @return String
     */
    public final String getBuildDefinitionName() {
        // Gives the build definition id, or an empty string when none is chosen.
        return Verification.isNonNull(this.buildDefinition) ? buildDefinition.getId() : "";
    }

    /**
     * 
     * @return List<IBuildDefinition>
     */
    public final List<IBuildDefinition> getBuildDefinitions() {
        // The lock covers only returning the reference; reads of the list afterwards are not held
        // under it while the fetch job may still be filling it.
        synchronized (this.buildDefinitions) {
            return this.buildDefinitions;
        }
    }

    /**
     * Fetches project area in a job
     * 
     * @param repository
     * @param projectAreaName
     * @param dbg
     * @return SystemDefinitionJob
     */
    private final SystemDefinitionJob getFetchProjectAreaJob(final ITeamRepository repository, final String projectAreaName, final IDebugger dbg) {
        // The job stores whatever the lookup returns through setProjectArea; setProjectArea()
        // checks it for null only after joining the job.
        return new SystemDefinitionJob(Messages.NewPackagingJclinGenWizard_Fetch_ProjectArea, true) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                IProjectArea projectArea = ProjectArea.getProjectArea(repository, projectAreaName, dbg);
                setProjectArea(projectArea);
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * 
     * @return IProject
     */
    public final IProject getProject() {
        return this.project;
    }

    /**
     * 
     * @return IProjectArea
     */
    public final IProjectArea getProjectArea() {
        return this.projectArea;
    }

    /**
     * 
     * @return String
     */
    public final String getProjectName() {
        return projectName;
    }

    /**
     * 
     * @return IPackagingProjectProperties
     */
    public final IPackagingProjectProperties getProjectProperties() {
        return projectProperties;
    }

    /**
     * 
     * @return ITeamRepository
     */
    public final ITeamRepository getRepository() {
        return this.repository;
    }

    /**
     * 
     * @return String
     */
    public final String getVersionName() {
        return Verification.isNonNull(this.version) ? this.version.getName() : "";
    }

    /**
     * 
     * @return String
     */
    public final String getWorkspaceName() {
        return Verification.isNonNull(this.workspace) ? workspace.getName() : "";
    }

    /**
     * 
     * @return List<IWorkspace>
     */
    public final List<IWorkspace> getWorkspaces() {
        return this.workspaces;
    }

    /**
     * 
     * @param status
     */
    public final void openErrorDialog(final IStatus status) {
        // A null parent shell lets ErrorDialog open without an owner window.
        this.openErrorDialog(null, status);
    }

    /**
     * 
     * @param parent
     * @param status
     */
    public final void openErrorDialog(final Shell parent, final IStatus status) {
        // The mask includes every severity, so an INFO status such as the one from init is shown
        // as well as errors.
        final ErrorDialog dialog = new ErrorDialog(parent, Messages.NewPackagingJclinGenWizard_Error_Dialog_Title, Messages.NewPackagingJclinGenWizard_Error_Dialog_Message, status,
                IStatus.ERROR | IStatus.WARNING | IStatus.INFO | IStatus.OK);
        dialog.setBlockOnOpen(true);
        // No current display means the caller is off the UI thread, so the dialog is opened later
        // on the default display; on the UI thread it opens and blocks immediately.
        if (Display.getCurrent() == null)
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    dialog.open();
                }
            });
        else
            dialog.open();
    }

    /**
     * Completes processing of the wizard. If this method returns true, the wizard will close; otherwise, it will stay
     * active.
     * 
     * @return true to indicate the finish request was accepted, and false to indicate that the finish request was
     *         refused
     */
    @Override
    public final boolean performFinish() {

        // Run jclin generation in the background
        JclinGenerationJob job = new JclinGenerationJob(Messages.JclinGenerationJob_Title, this.repository, this.projectArea, this.getVersion(), this.getWorkspace(), this
                .getBuildDefinition(), this.isSortContent(), this.getJclinFolder(), this.getSysoutClass(), this.getIgnoreFiles(), this.getExclude(), this.getInclude(), this
                .getExcludeProject(), this.getIncludeProject(), this.dbg);
        // LONG priority and schedule return at once, so the wizard closes without waiting for
        // generation to finish.
        job.setPriority(Job.LONG);
        job.schedule();

        // Always accepted; nothing is validated here, so null choices reach the job as they are.
        return true;

    }

    /**
     * 
     * @param dialog
     */
    public final void setBuildDefinitions(final ItemTypeSelectionDialog dialog) {
        // Needs repository and project area already set; the job fills the shared buildDefinitions
        // list and is given the dialog to work with.
        SystemDefinitionJob job = new FetchBuildDefinitionsJob(this.repository, this.projectArea, dialog, this.buildDefinitions, this.dbg);
        job.schedule();
    }

    /**
     * 
     * @param dbg
     */
    public final void setDbg(final IDebugger dbg) {
        this.dbg = dbg;
    }

    /**
     * 
     * @param project
     */
    public final void setProject(final IProject project) {
        this.project = project;
    }

    /**
     * 
     * @param projectArea
     */
    public final void setProjectArea(final IProjectArea projectArea) {
        this.projectArea = projectArea;
    }

    /**
     * Fetch project area from repository
     */
    public final void setProjectArea() {
        // Scheduling and then joining makes this call block until the lookup finishes, so the null
        // check below sees the job's result.
        SystemDefinitionJob job = this.getFetchProjectAreaJob(this.repository, this.getProjectProperties().getProjectArea(), this.dbg);
        job.schedule();
        try {
            job.join();
        } catch (InterruptedException e) {
            // An interrupted wait is only printed; control still reaches the null check, which may
            // then run before the job has stored a value.
            e.printStackTrace();
        }

        // A missing project area shows an error naming the configured area and calls
        // performCancel; init still goes on to collect workspaces.
        if (this.projectArea == null) {
            MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title, NLS.bind(Messages.NewPackagingJclinGenWizard_Error_NotFound_ProjectArea,
                    this.getProjectProperties().getProjectArea()));
            performCancel();
        }
    }

    /**
     * 
     * @param projectName
     */
    public final void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    /**
     * 
     * @param projectProperties
     */
    public final void setProjectProperties(final IPackagingProjectProperties projectProperties) {
        this.projectProperties = projectProperties;
    }

    /**
     * 
     * @param repository
     */
    public final void setRepository(final ITeamRepository repository) {
        this.repository = repository;
    }

    /**
     * Looks up the repository from the project properties
     */
    public final void setRepository() {
        // The repository is found from the address held in the project properties.
        ITeamRepository repository = RepositoryTools.getTeamRepository(this.getProjectProperties().getRepositoryAddress());
        if (repository == null) {
            MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title, NLS.bind(Messages.NewPackagingJclinGenWizard_Error_NotFound_Repository,
                    getProjectProperties().getRepositoryAddress()));
            // performCancel is called, but the null repository is still stored below and init
            // carries on with the next steps.
            this.performCancel();
        }
        this.repository = repository;
    }

    /**
     * Collects the active workspaces
     */
    public final void setWorkspaces() {
        ActiveWorkspaceManager workspaceManager = ActiveWorkspaceManager.getInstance();
        IWorkspaceHandle[] workspaceHandles = workspaceManager.getActiveWorkspaces();
        // With no active workspaces the error is shown and the list is left with its previous
        // content, empty on first use.
        if (!Verification.isNonEmpty(workspaceHandles)) {
            MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title, Messages.NewPackagingJclinGenWizard_Error_NotFound_Workspace);
            return;
        }
        // Handles are resolved to full workspaces through this.repository, so setRepository must
        // have run first.
        List<IWorkspace> workspaces = Workspace.getWorkspaces(this.repository, Arrays.asList(workspaceHandles));
        if (!Verification.isNonEmpty(workspaces)) {
            MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title, Messages.NewPackagingJclinGenWizard_Error_NotFound_Workspace);
            return;
        }
        // Clearing and refilling keeps the same list instance that getWorkspaces hands out.
        this.workspaces.clear();
        this.workspaces.addAll(workspaces);
    }

    /**
     * 
     * @return IBuildDefinition
     */
    public final IBuildDefinition getBuildDefinition() {
        return buildDefinition;
    }

    /**
     * 
     * @param buildDefinition
     */
    public final void setBuildDefinition(final IBuildDefinition buildDefinition) {
        this.buildDefinition = buildDefinition;
    }

    /**
     * 
     * @return List<String>
     */
    public final List<String> getExclude() {
        return exclude;
    }

    /**
     * 
     * @return Map<String, List<String>>
     */
    public final Map<String, List<String>> getExcludeProject() {
        return excludeProject;
    }

    /**
     * 
     * @param exclude
     */
    public final void setExclude(final String exclude) {
        if (Verification.isNonBlank(exclude)) {
            // The parsed map keeps per-key values in excludeProject, and its keys alone form the
            // exclude list; a blank argument leaves both fields unchanged.
            excludeProject = StringParser.parseArgumentsAndOptions(exclude);
            this.exclude = new ArrayList<String>(excludeProject.keySet());
        }
    }

    /**
     * 
     * @return List<String>
     */
    public final List<String> getIgnoreFiles() {
        return ignoreFiles;
    }

    /**
     * 
     * @param ignoreFiles
     */
    public final void setIgnoreFiles(final String ignoreFiles) {
        if (Verification.isNonBlank(ignoreFiles)) {
            // Split on commas with no trimming, so "a, b" gives "a" and " b"; the ArrayList copy
            // makes the result resizable.
            this.ignoreFiles = new ArrayList<String>(Arrays.asList(ignoreFiles.split(",")));
        }
    }

    /**
     * 
     * @return List<String>
     */
    public final List<String> getInclude() {
        return include;
    }

    /**
     * 
     * @return Map<String, List<String>>
     */
    public final Map<String, List<String>> getIncludeProject() {
        return includeProject;
    }

    /**
     * 
     * @param include
     */
    public final void setInclude(final String include) {
        if (Verification.isNonBlank(include)) {
            // Parsed the same way as setExclude: the map goes to includeProject and its keys form
            // the include list.
            includeProject = StringParser.parseArgumentsAndOptions(include);
            this.include = new ArrayList<String>(includeProject.keySet());
        }
    }

    /**
     * 
     * @return String
     */
    public final String getJclinFolder() {
        return jclinFolder;
    }

    /**
     * 
     * @param jclinFolder
     */
    public final void setJclinFolder(final String jclinFolder) {
        this.jclinFolder = jclinFolder;
    }

    /**
     * 
     * @return boolean
     */
    public final boolean getSortContent() {
        // Same value as isSortContent; both read the one field.
        return sortContent;
    }

    /**
     * 
     * @return boolean
     */
    public final boolean isSortContent() {
        return sortContent;
    }

    /**
     * 
     * @param sortContent
     */
    public final void setSortContent(final boolean sortContent) {
        this.sortContent = sortContent;
    }

    /**
     * 
     * @return IPackgingSysoutClass.SysoutClass
     */
    public final IPackgingSysoutClass.SysoutClass getSysoutClass() {
        return sysoutClass;
    }

    /**
     * 
     * @param sysoutClass
     */
    public final void setSysoutClass(final IPackgingSysoutClass.SysoutClass sysoutClass) {
        this.sysoutClass = sysoutClass;
    }

    /**
     * 
     * @return IVersionDefinition
     */
    public final IVersionDefinition getVersion() {
        return version;
    }

    /**
     * 
     * @param version
     */
    public final void setVersion(final IVersionDefinition version) {
        this.version = version;
    }

    /**
     * 
     * @return IWorkspace
     */
    public final IWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * 
     * @param workspace
     */
    public final void setWorkspace(final IWorkspace workspace) {
        this.workspace = workspace;
    }
}
