package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.StringParser;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.internal.systemdefinition.client.ProjectArea;
import com.ibm.team.enterprise.internal.systemdefinition.client.Workspace;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackgingSysoutClass;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ItemTypeSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.FetchBuildDefinitionsJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.JclinGenerationJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.MessagingTools;
import com.ibm.team.enterprise.systemdefinition.ui.util.RepositoryTools;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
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
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard that collects the settings for JCLIN generation on a selected packaging project.
 * Finishing hands every collected value to a JclinGenerationJob, so the work runs in the
 * background after the wizard closes.
 */
@DebugGroup("zPackaging")
public class NewPackagingJclinGenWizard extends Wizard implements IWorkbenchWizard {

    private final String cls = getClass().getSimpleName();
    private final IDebugger dbg = new Debugger(getClass());

    private NewPackagingJclinGenWizardPage00 page00;

    private IProjectArea projectArea;

    private ITeamRepository repository;
    private IProject project;
    private String projectName = ""; //$NON-NLS-1$
    private IImporterProperties properties;

    private final List<IBuildDefinition> buildDefinitions = new LinkedList<IBuildDefinition>();
    private final List<IWorkspace> workspaces = new ArrayList<IWorkspace>();

    private IBuildDefinition buildDefinition;
    private IVersionDefinition version;
    private IWorkspace workspace;

    private IPackgingSysoutClass.SysoutClass sysoutClass;
    private boolean sortContent;

    private String jclinFolder;

    private List<String> ignoreFiles;

    private List<String> exclude;
    private List<String> include;
    private Map<String, List<String>> excludeProject;
    private Map<String, List<String>> includeProject;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public final void init(final IWorkbench workbench, final IStructuredSelection selection) {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls);

	    /*
	     * Initialize global wizard variables for the project and importer properties. Retrieve the
	     * selected project for the wizard.
	     */
	    if (!selection.isEmpty() && (selection.getFirstElement() instanceof IProject)) {
	      final IProject selectedProject = (IProject) selection.getFirstElement();
	      /*
	       * Associate the wizard global project variable with the project selected. Verify if it is
	       * appropriate to display the wizard on the project selected, e.g. it has sanctioned
	       * importer property files associated with it. If the project is valid, then set the wizard
	       * properties and get the repository.
	       */
	      if (PackagingUtilities.isProjectValid(selectedProject)) {
	        // Order matters. setRepository reads the properties set just above. setProjectArea
	        // needs both the repository and the properties. setWorkspaces resolves workspace
	        // handles through the repository.
	        setProject(selectedProject);
	        setProjectName(project.getName());
	        setProperties(PackagingUtilities.getProjectProperties(project));
	        setRepository();
		    setProjectArea();
	        setWorkspaces();
	      } else {
	        // The status is INFO, so the dialog's ERROR | WARNING | INFO mask is what lets it
	        // show. When the project is not valid, project, properties and repository stay unset,
	        // yet the wizard still opens.
	        openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.systemdefinition.ui", //$NON-NLS-1$
	            NLS.bind(Messages.NewPackagingJclinGenWizard_Error_Project, selectedProject.getName())));
	      }
	    }

	    //Workbench Components
	    setWindowTitle(Messages.NewPackagingJclinGenWizard_Title);
	    final ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
	        "com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/jclin_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	    setDefaultPageImageDescriptor(imageDescriptor);
	    setHelpAvailable(true);

	    mnm.leave();
	  }

	  /**
	   * Create the new pages for the wizard and add them to the wizard.
	   */
	@Override
	public final void addPages() {
	    final Mnm mnm = new Mnm() {}.enter(dbg, cls);

	    page00 = new NewPackagingJclinGenWizardPage00(Messages.NewPackagingJclinGenWizardPage00_Title);
	    page00.setTitle(Messages.NewPackagingJclinGenWizardPage00_Title);
	    page00.setDescription(Messages.NewPackagingJclinGenWizardPage00_Description);
	    page00.setProject(project);
	    page00.setProperties(properties);
	    addPage(page00);

	    mnm.leave();
	  }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public final boolean canFinish() {
		return super.canFinish();
	}

	/**
	 * Returns the build definition name or a blank string.
	 *
	 * @return the build definition name or a blank string
	 */
	public final String getBuildDefinitionName() {
		// Reports the definition's id, not a display label.
		return Verification.isNonNull(buildDefinition) ? buildDefinition.getId() : "";  //$NON-NLS-1$
	}

	/**
	 * Returns the list of build definitions associated to this object.
	 * <p>The list itself is returned, not a copy.</p>
	 *
	 * @return the build definitions
	 */
	public final List<IBuildDefinition> getBuildDefinitions() {
		// The lock covers only the read of the field. The caller gets the live list that
		// FetchBuildDefinitionsJob fills, and later reads or writes through it are not guarded
		// here.
		synchronized(buildDefinitions) { return buildDefinitions; }
	}

	/**
	 * Returns a job to fetch the system definition project area object.
	 * <p>The projectArea object may be null.</p>
	 *
	 * @param repository the repository
	 * @param projectAreaName the project area name
	 * @param dbg the debugger
	 *
	 * @return a job to fetch the system definition project area object
	 */
	private final SystemDefinitionJob getFetchProjectAreaJob(final ITeamRepository repository, final String projectAreaName, final IDebugger dbg) {
		// Runs on a job thread and writes the projectArea field through setProjectArea. It may
		// store null when no project area matches the name. The caller reads the field only after
		// join().
		return new SystemDefinitionJob(Messages.NewPackagingJclinGenWizard_Fetch_ProjectArea, true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				final IProjectArea projectArea = ProjectArea.getProjectArea(repository, projectAreaName, dbg);
				setProjectArea(projectArea);
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Returns the project.
	 *
	 * @return the project
	 */
	public final IProject getProject() {
		return project;
	}

	/**
	 * Returns the project area.
	 *
	 * @return the project area
	 */
	public final IProjectArea getProjectArea() {
		return projectArea;
	}

	/**
	 * Returns the project name.
	 *
	 * @return the project name
	 */
	public final String getProjectName() {
		return projectName;
	}

	/**
	 * Returns the importer properties.
	 *
	 * @return the importer properties
	 */
	public final IImporterProperties getProperties() {
		return properties;
	}

	/**
	 * Returns the repository.
	 *
	 * @return the repository
	 */
	public final ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * Returns the version definition name or a blank string.
	 *
	 * @return the version definition name or a blank string
	 */
	public final String getVersionName() {
		return Verification.isNonNull(version) ? version.getName() : "";  //$NON-NLS-1$
	}

	/**
	 * Returns the workspace name or a blank string.
	 *
	 * @return the workspace name or a blank string
	 */
	public final String getWorkspaceName() {
		return Verification.isNonNull(workspace) ? workspace.getName() : "";  //$NON-NLS-1$
	}

	/**
	 * Returns the workspaces.
	 *
	 * @return the workspaces
	 */
	public final List<IWorkspace> getWorkspaces() {
		return workspaces;
	}

	/**
	 * Inform the user of an error condition.
	 *
	 * @param status the status
	 */
	public final void openErrorDialog(final IStatus status) {
		openErrorDialog(null, status);
	}

	/**
	 * Inform the user of an error condition.
	 *
	 * @param shell the shell
	 * @param status the status
	 */
	public final void openErrorDialog(final Shell shell, final IStatus status) {
		// The mask includes INFO so that informational statuses, such as the invalid-project
		// notice from init, are displayed and not dropped.
		final ErrorDialog dialog = new ErrorDialog(shell,
			Messages.NewPackagingJclinGenWizard_Error_Dialog_Title,
			Messages.NewPackagingJclinGenWizard_Error_Dialog_Message,
			status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO
		);
		dialog.setBlockOnOpen(true);
		// No current display means this is not the UI thread. The open is then posted to the UI
		// thread and this method returns at once, without waiting for the user despite
		// setBlockOnOpen(true).
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() { @Override
				public void run() { dialog.open(); }
			});
		}
		else { dialog.open(); }
	}

	/**
	 * Perform the primary operation for this wizard.
	 * If all input values are validated and the user selects to finish,
	 * then this method is called on the UI thread; the work is done in a job.
	 *
	 * @see #canFinish()
	 */
	@Override
	public final boolean performFinish() {
		// Returns true right after scheduling, so the wizard closes while generation is still
		// running. Failures inside the job are not reported back here.
		final Mnm mnm = new Mnm() {}.enter(dbg, cls);

		/*
		 * Create the job and set its priority, then schedule the job.
		 */
		final JclinGenerationJob job = new JclinGenerationJob(
			Messages.JclinGenerationJob_Title,
			repository, projectArea, getVersion(),
			getWorkspace(),
			getBuildDefinition(),
			isSortContent(),
			getJclinFolder(),
			getSysoutClass(),
			getIgnoreFiles(),
			getExclude(),
			getInclude(),
			getExcludeProject(),
			getIncludeProject(),
			dbg
		);
		// LONG marks this as a long-running job, which the job manager schedules behind shorter
		// ones.
		job.setPriority(Job.LONG);
		job.schedule();

		mnm.leave();
		return true;
	}

	/**
	 * Sets the build definitions.
	 *
	 * @param dialog the dialog to populate or get the shell
	 */
	public final void setBuildDefinitions(final ItemTypeSelectionDialog dialog) {
		/*
		 * Create the jobs to fetch the build objects and schedule the job. This job requires
		 * the repository and system definition project area, i.e. the entity to fetch them from.
		 */
		final FetchBuildDefinitionsJob job = new FetchBuildDefinitionsJob(repository, projectArea, dialog, buildDefinitions, dbg);
		job.schedule();
	}

	/**
	 * Sets the project.
	 *
	 * @param project the project
	 */
	public final void setProject(final IProject project) {
		this.project = project;
	}

	/**
	 * Sets the project area.
	 *
	 * @param projectArea the project area
	 */
	public final void setProjectArea(final IProjectArea projectArea) {
		this.projectArea = projectArea;
	}

	/**
	 * Fetches and sets the project area for the wizard, using the project
	 * area name from the importer properties. Waits for the fetch to finish
	 * and informs the user if no project area was found.
	 */
	public final void setProjectArea() {
	    // The property value is read again below for the error text, so properties must already be
	    // set.
	    final SystemDefinitionJob job = getFetchProjectAreaJob(repository, getProperties().getProjectArea(), dbg);
	    // join() blocks the calling thread, here the one running init, until the fetch completes.
	    job.schedule();
	    try {
	    	job.join();
		} catch (final InterruptedException e) {
			// After an interrupt the null check below still runs, so a fetch that has not finished
			// is reported as "not found".
			e.printStackTrace();
		}
	    if (projectArea == null) {
	      MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title,
	          NLS.bind(Messages.NewPackagingJclinGenWizard_Error_NotFound_ProjectArea,
	                  getProperties().getProjectArea()));
	      performCancel();
	    }
	}

	/**
	 * Set the wizard global project name. The project name variable is used in
	 * several other methods in the wizard, component pages, etc. as a means of
	 * taking the current string entered in the project name text field instead
	 * of accessing indirectly via other text fields and wizard global
	 * variables, which may not be up to date.
	 *
	 * @param projectName the new value of the project name text field
	 */
	public final void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Set the importer properties on the wizard.
	 *
	 * @param properties the properties
	 */
	public final void setProperties(final IImporterProperties properties) {
		this.properties = properties;
	}

	/**
	 * Sets a reference to the repository object for the wizard.
	 *
	 * @param repository the repository object
	 */
	public final void setRepository(final ITeamRepository repository) {
		this.repository = repository;
	}

	/**
	 * Sets a reference to the repository object for the wizard. This can be
	 * achieved by using the repository address specified in the importer
	 * properties. Note: This should be called after the project and properties
	 * have been set; otherwise, it will cause a NullPointerException when it
	 * tries to get the repository address.
	 */
	public final void setRepository() {
		// Precondition: properties are set. If the address cannot be resolved, the user is told
		// and the field is still assigned null below, so callers of getRepository must handle
		// null.
		final ITeamRepository repository = RepositoryTools.getTeamRepository(getProperties().getRepositoryAddress());
		/**
		 * If the repository is null, then inform the user with a dialog
		 * message and exit the wizard.
		 */
		if (repository == null) {
			MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title,
	          NLS.bind(Messages.NewPackagingJclinGenWizard_Error_NotFound_Repository,
	        		  getProperties().getRepositoryAddress()));
			performCancel();
		}
		this.repository = repository;
	}

	/**
	 * Sets the workspaces for the wizard page.
	 */
	public final void setWorkspaces() {
		ActiveWorkspaceManager awm = ActiveWorkspaceManager.getInstance();
		final IWorkspaceHandle[] activeWorkspaces = awm.getActiveWorkspaces();
		// Two separate empty cases share one message: no active workspaces locally, and none of
		// them resolvable in the repository. Either way the existing list is left unchanged.
		if (!Verification.isNonEmpty(activeWorkspaces)) {
			MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title,
					Messages.NewPackagingJclinGenWizard_Error_NotFound_Workspace);
			return;
		}
		final List<IWorkspace> workspaces = Workspace.getWorkspaces(repository, Arrays.asList(activeWorkspaces));
		if (!Verification.isNonEmpty(workspaces)) {
			MessagingTools.openErrorDialog(getShell(), Messages.NewPackagingJclinGenWizard_Error_Title,
					Messages.NewPackagingJclinGenWizard_Error_NotFound_Workspace);
			return;
		}
		// Clear and refill rather than reassign, so the list returned by getWorkspaces stays the
		// same instance and sees the new contents.
		this.workspaces.clear();
		this.workspaces.addAll(workspaces);
	}

	/**
	 * Returns the build definition.
	 * <p>This object may be null.</p>
	 *
	 * @return the build definition
	 */
	public final IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	/**
	 * Sets the build definition.
	 *
	 * @param buildDefinition the build definition
	 */
	public final void setBuildDefinition(final IBuildDefinition buildDefinition) {
		this.buildDefinition = buildDefinition;
	}

	/**
	 * Returns the list of ids to exclude.
	 * <p>This list may be null.</p>
	 *
	 * @return the list of ids to exclude
	 */
	public final List<String> getExclude() {
		return exclude;
	}

	/**
	 * Returns the map of exclude projects with their optional regular expressions.
	 * <p>This map may be null.</p>
	 *
	 * @return the map of exclude projects with their optional regular expressions
	 */
	public final Map<String, List<String>> getExcludeProject() {
		return excludeProject;
	}

	/**
	 * Sets the list of items to exclude from the .jclin.
	 *
	 * @param exclude the list of excluded types
	 */
	public final void setExclude(final String exclude) {
		// A blank value leaves both exclude fields as they were, possibly null.
		if (Verification.isNonBlank(exclude)) {
			/*
			 * Create a map of the exclude projects with their regular expression(s).
			 * Retain a list of the exclude projects only.
			 */
			excludeProject = StringParser.parseArgumentsAndOptions(exclude);
			this.exclude = new ArrayList<String>(excludeProject.keySet());
		}
	}

	/**
	 * Returns a list of the files to be ignored by the JCLIN generator.
	 *
	 * @return a list of the files to be ignored by the JCLIN generator
	 */
	public final List<String> getIgnoreFiles() {
		return ignoreFiles;
	}

	/**
	 * Set the list of file names to ignore
	 * @param ignoreFiles the files to ignore
	 */
	public final void setIgnoreFiles(final String ignoreFiles) {
		if (Verification.isNonBlank(ignoreFiles)) {
			// Splits on bare commas with no trimming. "a, b" gives ["a", " b"], "a,,b" keeps an
			// empty middle entry, and trailing empty entries are dropped by split. The copy into
			// an ArrayList makes the list resizable, which Arrays.asList alone is not.
			this.ignoreFiles = new ArrayList<>(Arrays.asList(ignoreFiles.split(",")));
		}
	}

	/**
	 * Returns the list of items to include.
	 * <p>This list is not synchronized and may be null.</p>
	 *
	 * @return the list of items to include
	 */
	public final List<String> getInclude() {
		return include;
	}

	/**
	 * Returns the map of include projects with their optional regular expressions.
	 * <p>This map may be null.</p>
	 *
	 * @return the map of include projects with their optional regular expressions
	 */
	public final Map<String, List<String>> getIncludeProject() {
		return includeProject;
	}

	/**
	 * Sets the list of items to include in the .jclin.
	 *
	 * @param include the list of included types
	 */
	public final void setInclude(final String include) {
		// A blank value leaves include and includeProject unchanged, possibly null.
		if (Verification.isNonBlank(include)) {
			/*
			 * Create a map of the include items with their regular expression(s).
			 * Retain a list of the include items only.
			 */
			includeProject = StringParser.parseArgumentsAndOptions(include);
			this.include = new ArrayList<String>(includeProject.keySet());
		}
	}

	/**
	 * Returns the jclin folder.
	 *
	 * @return the jclin folder
	 */
	public final String getJclinFolder() {
		return jclinFolder;
	}

	/**
	 * Sets the jclin folder.
	 *
	 * @param jclinFolder the jclin folder
	 */
	public final void setJclinFolder(final String jclinFolder) {
		this.jclinFolder = jclinFolder;
	}

	/**
	 * Returns if the content of the JCLIN is sorted in ascending order.
	 *
	 * @return true if sorted in ascending order
	 */
	public final boolean getSortContent() {
		return sortContent;
	}

	/**
	 * Returns if the content of the JCLIN is sorted in ascending order.
	 *
	 * @return true if sorted in ascending order
	 */
	public final boolean isSortContent() {
		// Same field as getSortContent; both accessors exist.
		return sortContent;
	}

	/**
	 * Sets if the content of the JCLIN is sorted in ascending order.
	 *
	 * @param sortContent true if sorted in ascending order
	 */
	public final void setSortContent(final boolean sortContent) {
		this.sortContent = sortContent;
	}

	/**
	 * Returns the sysout class.
	 *
	 * @return the sysout class
	 */
	public final IPackgingSysoutClass.SysoutClass getSysoutClass() {
		return sysoutClass;
	}

	/**
	 * Sets the sysout class.
	 *
	 * @param sysoutClass the sysout class
	 */
	public final void setSysoutClass(final IPackgingSysoutClass.SysoutClass sysoutClass) {
		this.sysoutClass = sysoutClass;
	}

	/**
	 * Returns the version definition.
	 * <p>This object may be null.</p>
	 *
	 * @return the version definition
	 */
	public final IVersionDefinition getVersion() {
		return version;
	}

	/**
	 * Sets the version definition.
	 *
	 * @param version the version definition
	 */
	public final void setVersion(final IVersionDefinition version) {
		this.version = version;
	}

	/**
	 * Returns the workspace.
	 * <p>This object may be null.</p>
	 *
	 * @return the workspace
	 */
	public final IWorkspace getWorkspace() {
		return workspace;
	}

	/**
	 * Sets the workspace.
	 *
	 * @param workspace the workspace
	 */
	public final void setWorkspace(final IWorkspace workspace) {
		this.workspace = workspace;
	}
}
