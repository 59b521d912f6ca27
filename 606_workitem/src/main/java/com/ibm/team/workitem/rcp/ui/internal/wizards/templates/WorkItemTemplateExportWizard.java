/*
 * Lets the user pick a project area and one of its work item templates, then writes the template's
 * content to a chosen file as UTF-8. The project area is defaulted at construction; templates are
 * fetched inside the container's progress runnable, first by a UI job scheduled once page controls
 * exist, later on demand through getAvailableTemplates. The export page reads and changes the
 * selection through the package-level setters. On finish the path goes into the export history
 * before writing, and fetch or write failures become the current page's error message.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.template.IWorkItemTemplate;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.UIJob;

public class WorkItemTemplateExportWizard extends Wizard implements IExportWizard {

	private IProjectAreaHandle fSelectedProject;
	private File fSelectedFile;
	private IWorkItemTemplate[] fAvailableTemplates;
	private IWorkItemTemplate fSelectedTemplate;
	
	public WorkItemTemplateExportWizard() {
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(ImagePool.EXPORT_WORKITEM_TEMPLATE_WIZARD);
		setWindowTitle(Messages.WorkItemTemplateExportWizard_TITLE);
		
		// Falls back when no default exists; the field can still end up null, which
		// ensureValidLogin reports as a fetch error.
		fSelectedProject = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
		if (fSelectedProject == null) {
			fSelectedProject = ConnectedProjectAreas.getInstance().getDefaultProjectAreaFallback(true);
		}
	}
	
	public IProjectAreaHandle getSelectedProject() {
		return fSelectedProject;
	}

	void setSelectedProject(IProjectAreaHandle prj) {
		fSelectedProject = prj;
	}
	
	public IWorkItemTemplate getSelectedTemplate() {
		return fSelectedTemplate;
	}

	void setSelectedTemplate(IWorkItemTemplate template) {
		fSelectedTemplate = template;
	}
	
	IWorkItemTemplate[] getAvailableTemplates(boolean refresh) {
		// Fetches only when never fetched or when refresh is asked; returns an empty array instead
		// of null. This path does not schedule the page's list restore.
		if (fAvailableTemplates == null || refresh) {
			fAvailableTemplates = fetchAvailableTemplates(false);
		}
		return fAvailableTemplates != null ? fAvailableTemplates : new IWorkItemTemplate[0];
	}
	
	void setSelectedFile(File file) {
		fSelectedFile = file;
	}
	
	public File getSelectedFile() {
		return fSelectedFile;
	}
	
	@Override
	public void addPages() {
		addPage(new ExportWorkItemTemplatePage("WorkItemTemplateExportWizard.mainPage", Messages.WorkItemTemplateExportWizard_MAIN_PAGE_TITLE, null)); //$NON-NLS-1$
	}
	
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// Only the first control creation starts the initial fetch.
		if (fAvailableTemplates == null) {
			initializeWizard();		
		}
	}
	
	/**
	 * Initialize the wizard. Call this when showing the first page in order to fetch the templates and contribute them to the page.
	 * Called from within the UI-Thread after all pages are created to avoid issues with the initialization of page-components whilst
	 * already initializing another page.
	 */
	private void initializeWizard() {
		// Deferring into a UI job lets the fetch start after every page exists; it needs the
		// wizard container to run its progress runnable.
		new UIJob("") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				fAvailableTemplates = fetchAvailableTemplates(true);
				return Status.OK_STATUS;
			}
		}.schedule();		
	}

	
	@Override
	public boolean performFinish() {		
		if (fSelectedFile != null) {
			// The path is recorded before writing, so a declined overwrite or failed write still
			// adds a history entry.
			TemplateExportHistory.getInstance().addEntry(fSelectedFile.getAbsolutePath());
			try {
				// Returning false, as when overwrite is declined, keeps the wizard open.
				return writeTemplateToFile(getSelectedTemplate());
			} catch (IOException ex) {
				WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
				if (curPage != null) {
					String reason = ex.getLocalizedMessage();
					if (reason == null) {
						curPage.setErrorMessage(Messages.WorkItemTemplateExportWizard_ERROR_ON_EXPORT_TEMPLATE);
					} else {
						curPage.setErrorMessage(NLS.bind(Messages.WorkItemTemplateExportWizard_ERROR_REASON_EXPORT_TEMPLATE, Messages.WorkItemTemplateExportWizard_ERROR_ON_EXPORT_TEMPLATE, reason));
					}					
					// Marking the page incomplete disables Finish until the page resets it.
					curPage.setPageComplete(false);
				}
				return false;
			}
		}
		// With no file selected, finish succeeds without writing anything.
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		//can't handle
	}

	private boolean writeTemplateToFile(IWorkItemTemplate template) throws IOException {
		// An existing file is replaced only after the user confirms.
		if (fSelectedFile.exists()) {
			boolean doOverwrite = MessageDialog.openQuestion(getShell(), Messages.WorkItemTemplateExportWizard_MESSAGE_BOX_TITLE, Messages.WorkItemTemplateExportWizard_MESSAGE_BOX_MESSAGE);
			if (!doOverwrite) {
				return false;
			}
		}
		BufferedWriter writer = null;
		try {
			// FileOutputStream truncates an existing file; the writer is closed in finally even
			// when writing fails, and an exception from close propagates.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fSelectedFile), HttpUtil.CharsetEncoding.UTF8.name()));
			writer.write(template.getContent());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return true;
	}
	
	private IWorkItemTemplate[] fetchAvailableTemplates(final boolean init) {
		// A TreeSet orders the templates by their natural ordering and keeps one of any that
		// compare equal.
		final SortedSet<IWorkItemTemplate> result = new TreeSet<IWorkItemTemplate>();
		try {
			// Runs forked and cancelable; results go into the captured set, which the caller reads
			// after run returns.
			getContainer().run(true, true, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor progress = SubMonitor.convert(monitor);
					try {
						progress.beginTask(Messages.WorkItemTemplateExportWizard_TASK_FETCH_TEMPLATE_INFO, 3);
						// One unit covers login and one the fetch loop.
						ensureValidLogin(progress.newChild(1));
						ITeamRepository repository = (ITeamRepository) fSelectedProject.getOrigin();
						IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient) repository.getClientLibrary(IWorkItemTemplateClient.class);
						IProgressMonitor subMon = progress.newChild(1);
						for (IWorkItemTemplateHandle curHandle : templateClient.getTemplateHandles(fSelectedProject, subMon)) {
							// Cancellation is checked between fetches; templates already fetched
							// are kept.
							if (subMon.isCanceled()) {
								break;
							}
							result.add(templateClient.fetchTemplate(curHandle, subMon));
						}
						// Only the initial fetch schedules the page restore, in a separate UI job
						// after 500 ms; if no page has that name, nothing happens.
						if (init) {
							new UIJob("") { //$NON-NLS-1$
								
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									IWizardPage page = getPage("WorkItemTemplateExportWizard.mainPage"); //$NON-NLS-1$
									if (page != null) {
										((ExportWorkItemTemplatePage)page).restoreTemplateList(false);
									}
									return Status.OK_STATUS;
								}
							}.schedule(500);
								
								
						}
					} catch (TeamRepositoryException ex) {
						// Wrapped so the container rethrows it as InvocationTargetException,
						// caught below.
						throw new InvocationTargetException(ex, ex.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}
			});
		} catch (Exception ex) {
			// Cancellation propagates as OperationCanceledException; any other failure sets the
			// page error and returns what was collected so far, possibly nothing.
			if (ex instanceof InterruptedException) {
				throw new OperationCanceledException(ex.getLocalizedMessage());
			}
			WizardPage curPage = (WizardPage)getContainer().getCurrentPage();
			if (curPage != null) {
				curPage.setErrorMessage(Messages.WorkItemTemplateExportWizard_ERROR_ON_FETCHING_TEMPLATES);
				curPage.setPageComplete(false);
			}
		}
		return result.toArray(new IWorkItemTemplate[result.size()]);
	}
	
	private void ensureValidLogin(IProgressMonitor monitor) throws TeamRepositoryException {
		// A missing project area gives the same message as any fetch failure.
		if (fSelectedProject == null) {
			throw new TeamRepositoryException(Messages.WorkItemTemplateExportWizard_ERROR_ON_FETCHING_TEMPLATES);
		}
		ITeamRepository repo = (ITeamRepository) fSelectedProject.getOrigin();
		
		// Logs in only when not already logged in.
		if (!repo.loggedIn()) {
			repo.login(monitor);
		}
	}
	
}
