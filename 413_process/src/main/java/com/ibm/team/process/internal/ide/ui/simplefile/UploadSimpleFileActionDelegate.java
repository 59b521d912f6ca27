/*
 * Uploads a local file into a team repository as a simple file. run takes the repository from the
 * element stored by selectionChanged, or asks the user to pick one. It then asks for a local file
 * and a name checked against the path length limit, and schedules a user job. The job logs in if
 * needed, refuses a name that already exists, stores the file's bytes as content and creates the
 * simple file. Errors from the job are shown on the UI thread, and init must run before run
 * because every dialog uses the window's shell.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.internal.common.simplefile.SimplefilePackage;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.dialogs.ListDialog;

public class UploadSimpleFileActionDelegate extends ActionDelegate implements IViewActionDelegate {

	private IWorkbenchWindow fWindow;
	/**
	 * First element of the latest structured selection, or null; computeRepository uses its type
	 * to decide where the repository comes from.
	 */
	private Object fSelection;

	public void init(IViewPart view) {
		fWindow= view.getViewSite().getWorkbenchWindow();
	}

	public void run(final IAction action) {
		final ITeamRepository repo= computeRepository();
		// A null repository (the user cancelled the list dialog or none exist) ends the action
		// without any further prompt.
		if (repo != null) {
			// Prompt for the file
			final FileDialog dialog= new FileDialog(fWindow.getShell());
			dialog.setText(Messages.UploadSimpleFileActionDelegate_0);
			// Null when the file dialog is cancelled, which ends the action.
			final String filePath= dialog.open();
			if (filePath != null) {
				// Prompt for new name
				final InputDialog inputDialog= new InputDialog(fWindow.getShell(), 
						Messages.UploadSimpleFileActionDelegate_1,
						Messages.UploadSimpleFileActionDelegate_2,
				// Default text: file name
				new Path(filePath).lastSegment(), 
				// Input Validator: can't be empty or longer than the maximum path size
				new IInputValidator() 
				{
					public String isValid(String newText) {
						// A name made only of whitespace is rejected, but the length check below
						// counts the untrimmed text.
						if (newText == null || newText.trim().length() == 0) {
							return Messages.UploadSimpleFileActionDelegate_3;
						}
						// The limit is the item type's maximum size for the simple file's path
						// attribute. A name longer than it, for example 300 chars against a limit
						// of 256, keeps the dialog's OK disabled with the bound message.
						int maxSize= (int)ISimpleFile.ITEM_TYPE.getMaxSize(SimplefilePackage.eINSTANCE.getSimpleFile_Path().getName());
						if (newText.length() > maxSize) {
							return NLS.bind(Messages.UploadSimpleFileActionDelegate_4, Integer.valueOf(maxSize));
						}
						return null;
					}
				});
				
				if (inputDialog.open() == Window.OK) {
					// Create a simple file with that name and the contents of filePath in the repository repo.
					final String fileName= inputDialog.getValue();
					// The job runs off the UI thread and uses only the final locals repo, filePath
					// and fileName captured here.
					final Job job= new Job(NLS.bind(Messages.UploadSimpleFileActionDelegate_5, fileName)) {
						protected IStatus run(IProgressMonitor monitor) {
							// The 1000 units are split as 1 for login, 4 for the lookup, 990 for
							// storing the content and 5 for creating the file, so the upload
							// dominates the progress bar.
							monitor.beginTask("", 1000); //$NON-NLS-1$
							try {
								if (!repo.loggedIn()) {
									repo.login(new SubProgressMonitor(monitor, 1));
								}
								final ISimpleFileManager manager= (ISimpleFileManager)repo.getClientLibrary(ISimpleFileManager.class);
								// Check for an existing file
								ISimpleFile file= manager.get(fileName, new SubProgressMonitor(monitor, 4));
								// An existing file with the same name is reported and nothing is
								// stored or created.
								if (file != null) {
									reportError(Messages.UploadSimpleFileActionDelegate_7);
								} else {
									final IContent content= createContent(filePath, repo, new SubProgressMonitor(monitor, 990));
									manager.create(fileName, content, new SubProgressMonitor(monitor, 5));
								}
							} catch (final TeamRepositoryException e) {
								ProcessIdeUIPlugin.getDefault().log(e);
								reportError(e);
							} catch (final FileNotFoundException e) {
								ProcessIdeUIPlugin.getDefault().log(e);
								reportError(e);
							} finally {
								monitor.done();
							}
							// Failures have already been logged and shown through reportError, so
							// the job returns OK in every case.
							return Status.OK_STATUS;
						}
					};
					// Marks the job as started by the user, so the platform shows its progress to
					// the user.
					job.setUser(true);
					job.schedule();
				}
			}
		}
	}

	protected void reportError(final Throwable exception) {
		// Called from the job thread, so the dialog is posted to the display thread with
		// asyncExec.
		fWindow.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(fWindow.getShell(), Messages.UploadSimpleFileActionDelegate_8, null, new Status(
						IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.UploadSimpleFileActionDelegate_9, //$NON-NLS-1$
						exception));
			}
		});
	}

	protected void reportError(final String message) {
		fWindow.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(fWindow.getShell(), Messages.UploadSimpleFileActionDelegate_10, message);
			}
		});
	}
	
	/**
	 * Streams the file into the repository's content manager with a generic content type and no
	 * line delimiter conversion. A missing file throws FileNotFoundException before anything is
	 * stored.
	 */
	public IContent createContent(String filePath, ITeamRepository repo, IProgressMonitor monitor) throws FileNotFoundException, TeamRepositoryException {
		final File file= new File(filePath);
		final InputStream stream= new java.io.FileInputStream(file);
		final IContent content= repo.contentManager().storeContent("application/unknown", //$NON-NLS-1$
				null, LineDelimiter.LINE_DELIMITER_NONE, stream, null, monitor);
		return content;
	}

	private ITeamRepository computeRepository() {
		ITeamRepository repo= null;
		// A selected repository is used directly, and a selected simple file supplies the
		// repository it came from. Any other selection, including null, falls back to the list
		// dialog.
		if (fSelection instanceof ITeamRepository) {
			// We can deal with a repository
			repo= (ITeamRepository)fSelection;
		} else if (fSelection instanceof ISimpleFile) {
			// We can deal with a simpleFile
			repo= (ITeamRepository)((ISimpleFile)fSelection).getOrigin();
		} else {
			// We can not deal with anything else: prompt the user to select a Team Repository
			repo= promptForRepository();
		}
		return repo;
	}

	/**
	 * Prompt the user to select a Team Repository
	 * @return A valid selected Team Repository, if the user cancelled or there are no repositories available, it will return null
	 */
	private ITeamRepository promptForRepository() {
		final ListDialog dialog= new ListDialog(fWindow.getShell());
		dialog.setTitle(Messages.UploadSimpleFileActionDelegate_11);
		dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		dialog.setContentProvider(new IStructuredContentProvider() {
			private Object[] fInput;

			// Returns whatever array setInput received, so the input must be an Object[] for the
			// cast in inputChanged to hold.
			public Object[] getElements(Object inputElement) {
				return fInput;
			}
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				fInput= (Object[])newInput;
			}
		});
		ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		dialog.setInput(repositories);
		// Preselects the first repository only when at least one exists, so an empty list leaves
		// nothing selected.
		if (repositories.length > 0) {
			dialog.setInitialSelections(new ITeamRepository[] { repositories[0] });
		}
		// A repository is returned only on OK with exactly one element chosen; otherwise null.
		if (dialog.open() == Window.OK && dialog.getResult().length == 1) {
			Object[] result= dialog.getResult();
			return (ITeamRepository)result[0];
		}
		return null;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so a selection that is not structured does not leave the previous element
		// in place.
		fSelection= null;
		if (selection instanceof IStructuredSelection) {
			fSelection= ((IStructuredSelection)selection).getFirstElement();
		}
	}
}
