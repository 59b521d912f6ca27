package com.ibm.team.process.internal.ide.ui.editors.jobs;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.util.PublicProcessAreasURIUtil;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.dialogs.FetchRemoteProjectAreaErrorDialog;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.rcp.ui.RepositorySelectionWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Resolves the repository named in a project area URL and logs in to it. On failure it prompts on
 * the UI thread, then schedules a second job that fetches the area and opens its editor.
 */
public class FetchAndOpenProjectAreaJob extends Job
{

	private ITeamRepository fTeamRepository;

	private String fRepositoryUrl;

	private Shell fShell;

	private String fExceptionMessage;

	private UUID fItemId;

	private IWorkbenchPage fPage;

	private String fProjectAreaUrl;

	private String fActiveEditorPageId;

	/**
	 * FetchAndOpenProjectAreaJob constructor. This method defaults the page to open to the overview page.
	 *  
	 * @param shell The shell
	 * @param projectAreaUrlString The Url of the Project Area to open
	 * @param page The page in which to open the project area
	 */
	public FetchAndOpenProjectAreaJob(Shell shell, String projectAreaUrlString,
			IWorkbenchPage page)
	{
		super(Messages.getString("FetchAndOpenProjectAreaJob.0")); //$NON-NLS-1$
	
		fShell = shell;
		fProjectAreaUrl = projectAreaUrlString;
		// The repository URL and the item id both come from the same project area URL.
		fRepositoryUrl = PublicProcessAreasURIUtil.getRepositoryURL(projectAreaUrlString);
		fItemId   = PublicProcessAreasURIUtil.getProjectAreaItemId(projectAreaUrlString);

		fPage = page;
		// Editor page id used when the caller gives no preference.
		fActiveEditorPageId = "processAreaOverview"; //$NON-NLS-1$
	}
	
	/**
	 * FetchAndOpenProjectAreaJob constructor.
	 * 
	 * @param shell The shell
	 * @param projectAreaUrlString The Url of the Project Area to open
	 * @param page The page in which to open the project area
	 * @param setActiveProjectAreaToDefinitionEditorPage if true, the active page to open will be the process configuration page instead of the overview page
	 */
	public FetchAndOpenProjectAreaJob(Shell shell, String projectAreaUrlString,
			IWorkbenchPage page, boolean setActiveProjectAreaToDefinitionEditorPage)
	{
		super(Messages.getString("FetchAndOpenProjectAreaJob.0")); //$NON-NLS-1$
	
		fShell = shell;
		fProjectAreaUrl = projectAreaUrlString;
		fRepositoryUrl = PublicProcessAreasURIUtil.getRepositoryURL(projectAreaUrlString);
		fItemId   = PublicProcessAreasURIUtil.getProjectAreaItemId(projectAreaUrlString);
		fPage = page;
		fActiveEditorPageId = setActiveProjectAreaToDefinitionEditorPage ? "processConfiguration" : "processAreaOverview"; //$NON-NLS-1$ //$NON-NLS-2$

	}
	/**
	 * Runner to check if current repository is valid and if not get correct remote repository,
	 * authenticate to remote repository, after successful authentication dispatch the fetch project area job
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		// The whole 1000 units go to login through a SubProgressMonitor.
		monitor.beginTask(Messages.getString("FetchAndOpenProjectAreaJob.1"), 1000); //$NON-NLS-1$
		try {
			boolean isRepositoryNew = false;
			fTeamRepository = findExistingRepository(fRepositoryUrl);
			// Null means no registered repository matched the URL or any alias, so a new one is
			// created.
			if (fTeamRepository == null) {
				isRepositoryNew = true;
				fTeamRepository = createTeamRepository();
			}
			//Attempt to login
			try {
				login(monitor);
			} catch (TeamRepositoryException teamRepositoryException) {
				// Only a newly created repository falls back to prompting the user. A failed login
				// to an already registered one ends the job with an error status and no dialog.
				if (!isRepositoryNew) {
					//a team repository was already registered and the attempt to login failed
					//log the exception and give up...
					ProcessIdeUIPlugin.getDefault().log(teamRepositoryException);
					return new Status(IStatus.ERROR,
							"com.ibm.team.process.ide.ui",Messages
									.getString("FetchAndOpenProjectAreaJob.2"),
							teamRepositoryException);  //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					//team repository was not already configured for this plug-in
					fTeamRepository = null;
					// Nulling the repository makes the prompt runnable show the error dialog,
					// which displays this message.
					fExceptionMessage = teamRepositoryException.getLocalizedMessage();
				}
			}
			// bring up the prompting dialog
			DisplayHelper.asyncExec(fShell, getPromptForRepositoryRunnable());
		} finally
		{
			monitor.done();
		}
		// OK is returned even if the user later cancels the prompt, because the prompt runs
		// asynchronously.
		return Status.OK_STATUS;

	}

	protected void login(IProgressMonitor monitor)
			throws TeamRepositoryException {
		fTeamRepository.login(new SubProgressMonitor(monitor, 1000));
	}

	protected ITeamRepository createTeamRepository()
	{
		return TeamPlatform.getTeamRepositoryService().getTeamRepository(fRepositoryUrl);
	}

	protected Runnable getPromptForRepositoryRunnable()
	{
		return new Runnable()
		{
			public void run()
			{
				// Runs on the UI thread. Null here only after a failed login to a new repository.
				if (fTeamRepository == null) {
					int isOk = openLoginErrorDialog();
					// Only a return code of 0 leads on to the repository selection wizard.
					if (isOk == 0) {
						// Open wizard to pick up the repository
						openRepositorySelectionDialog();
					}
				}
				// Checked again because the wizard may have supplied a repository. If it was
				// cancelled, nothing is scheduled.
				if (fTeamRepository != null) {
					Job fetchJob = getFetchAndOpenJob();
					fetchJob.schedule();
				}
 }
		};
	}

	protected Job getFetchAndOpenJob()
	{
		return new Job(Messages.getString("FetchAndOpenProjectAreaJob.3")) { //$NON-NLS-1$
				
			@Override
			public IStatus run(IProgressMonitor monitor)
				{
					monitor.beginTask("", 1000); //$NON-NLS-1$
					IProjectArea area=null;
					try
					{
						IProjectAreaHandle processProviderProjectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
								fItemId, null);
						area = doFetchProjectArea(monitor, processProviderProjectAreaHandle);
					} catch(PermissionDeniedException permissonDeniedException)
					{
						ProcessIdeUIPlugin.getDefault().log(
								permissonDeniedException);
						// Falls back to the URL when the repository has no name.
						String repositoryString = (fTeamRepository.getName()==null?fRepositoryUrl:fTeamRepository.getName());
						openErrorMessageDialog(Messages.getString("FetchAndOpenProjectAreaJob.5"), NLS.bind(Messages.getString("FetchAndOpenProjectAreaJob.6"), repositoryString)); //$NON-NLS-1$ //$NON-NLS-2$
						// Already reported through its own dialog, so OK is returned instead of an
						// error status.
						return Status.OK_STATUS;
					}
					catch (TeamRepositoryException exception) {
						ProcessIdeUIPlugin.getDefault().log(
								exception);
						return new Status(IStatus.ERROR,
								"com.ibm.team.process.ide.ui",Messages
										.getString("FetchAndOpenProjectAreaJob.4"),
								exception);  //$NON-NLS-1$ //$NON-NLS-2$
					} finally
				{
						monitor.done();
						// The finally block runs on every path, including the early returns. After
						// an exception the area is still null, so no editor opens.
						final IProjectArea finalArea = area;
						DisplayHelper.asyncExec(fShell, new Runnable() {
							public void run(){
								if(finalArea != null){
									EditorUtilities.openProjectAreaEditor(fPage, finalArea, fActiveEditorPageId);
								}
							}
						});
				}
								
					return Status.OK_STATUS;
				}
		};
	}

	/**
	 * Find an existing repository
	 * 
	 * @param repositoryUrl
	 * @return ITeamRepository for the url, or null if none found
	 */
	protected ITeamRepository findExistingRepository(String repositoryUrl)
	{
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] teamRepos = teamRepositoryService.getTeamRepositories();
		for(int j = 0; j < teamRepos.length; j++)
		{
			ITeamRepository repo = teamRepos[j];
			// The primary URI is checked before the aliases, and the first match wins. The
			// comparison is exact string equality.
			if (repo.getRepositoryURI().equals(repositoryUrl))
			{
				return repo;
			}
			Iterator aliases = repo.getAliasRepositoryURIs().iterator();
			while(aliases.hasNext())
			{
				String alias = (String)aliases.next();
				if (repositoryUrl.equals(alias))
				{
					return repo;
				}
			}
		}
		return null;
	}

	/**
	 * @return Returns the exceptionMessage.
	 */
	public String getExceptionMessage()
	{
		return fExceptionMessage;
	}

	public ITeamRepository getTeamRepository()
	{
		return fTeamRepository;
	}

	protected void setTeamRepository(ITeamRepository repository)
	{
		fTeamRepository = repository;
	}

	protected void openRepositorySelectionDialog()
	{
		// Open wizard to pick up the repository
		RepositorySelectionWizard wizard = new RepositorySelectionWizard();
		WizardDialog wizardDialog = new WizardDialog(fShell, wizard);
		int isWizardFinished = wizardDialog.open();
		// 0 means the wizard finished. On cancel the repository is left unchanged.
		if (isWizardFinished == 0) {
			fTeamRepository = wizard.getSelectedRepository();
		}
	}

	protected IProjectArea doFetchProjectArea(IProgressMonitor monitor,
			IProjectAreaHandle processProviderProjectAreaHandle)
			throws TeamRepositoryException
	{
		return (IProjectArea) fTeamRepository.itemManager()
				.fetchCompleteItem(processProviderProjectAreaHandle, 0,
						new SubProgressMonitor(monitor, 1000));
	}

	/**
	 * The return code decides whether the selection wizard follows, where 0 continues.
	 */
	protected int openLoginErrorDialog()
	{
		return new FetchRemoteProjectAreaErrorDialog(fShell, fRepositoryUrl, fProjectAreaUrl, fExceptionMessage).open();
	}

	/**
	 * Posted through asyncExec so the fetch job's worker thread can call it.
	 */
	protected void openErrorMessageDialog(final String title, final String message)
	{
		DisplayHelper.asyncExec(fShell, new Runnable(){
				public void run()
				{
					MessageDialog.openError(fShell, title, message);
					
				}
			}
		);
	}

}
