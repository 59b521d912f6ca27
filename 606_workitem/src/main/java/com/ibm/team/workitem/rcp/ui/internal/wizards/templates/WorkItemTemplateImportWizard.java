/*
 * Imports a work item template from an XML file into a project area through a one-page wizard. The
 * page sets the file, project and the two option flags, and performFinish then records the file in
 * the import history. A first forked, cancellable runnable reads the file as UTF-8, parses the
 * descriptors and the template, and collects the project's existing templates by name. A second
 * runnable imports the template, removing a same-name template first or retrying under a new
 * identifier, depending on the flags. A remaining TemplateStorageException opens a dialog offering
 * overwrite or a new identifier. Other failures become an error on the current page, and the
 * wizard stays open.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemTemplateClient;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplate;
import com.ibm.team.workitem.common.internal.template.xml.XMLTemplateParser;
import com.ibm.team.workitem.common.template.IWorkItemDescriptor;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.common.template.TemplateStorageException;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for WorkItemTemplate.
 * 
 */
public class WorkItemTemplateImportWizard extends Wizard implements IImportWizard {

	/**
	 * File chosen on the page; while it is null, performFinish imports nothing and returns true.
	 */
	private File fSelectedFile;
	/**
	 * Starts as the default project area, or the fallback when there is none; it can still be
	 * null.
	 */
	private IProjectAreaHandle fSelectedProject;
	/**
	 * When true, an existing template with the same name is removed before the import.
	 */
	private boolean fOverwriteSameName = false;
	/**
	 * When true (the default), a TemplateStorageException on import is answered by creating a new
	 * identifier and importing once more.
	 */
	private boolean fUpdateIdentifier = true;
	
	public WorkItemTemplateImportWizard() {
	    setNeedsProgressMonitor(true);
	    setDefaultPageImageDescriptor(ImagePool.IMPORT_WORKITEM_TEMPLATE_WIZARD);
		setWindowTitle(Messages.WorkItemTemplateImportWizard_TITLE);
		fSelectedProject = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
		// The default lookup can return null, so the fallback lookup is tried second.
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

	public File getSelectedFile() {
	    return fSelectedFile;
	}
	
	void setSelectedFile(File file) {
		fSelectedFile = file;
	}
	
	/**
	 * @return file to import or <code>null</code>
	 */
	public File getImportFile() {
	    return fSelectedFile;
	}
	
	/**
	 * @return overwrite flag
	 */
	public boolean getOverwriteSameName() {
	    return fOverwriteSameName;
	}
	
	/**
	 * @param overwrite flag
	 */
	public void setOverwriteSameName(boolean overwrite) {
	    fOverwriteSameName = overwrite;
	}
	
	/**
	 * @return update flag
	 */
	public boolean getUpdateIdentifier() {
	    return fUpdateIdentifier;
	}
	
	/**
	 * @param updateIdentifier flag
	 */
	public void setUpdateIdentifier(boolean updateIdentifier) {
	    fUpdateIdentifier = updateIdentifier;
	}

	@Override
	public void addPages() {
		// The only page in the wizard; the first argument is its page name, not display text.
		addPage(new ImportWorkItemTemplatePage("WorkItemTemplateImportWizard.mainPage", Messages.WorkItemTemplateImportWizard_MAIN_PAGE_TITLE, null)); //$NON-NLS-1$
	}
	

	@Override
	public boolean performFinish() {
	    // Without a file, Finish closes the wizard and nothing is imported.
	    if (fSelectedFile != null) {
	        
			// Add template to history
	        TemplateImportHistory.getInstance().addEntry(fSelectedFile.getAbsolutePath());
	        
			// The anonymous runnables can only capture final locals, so results leave the first
			// runnable through this map and list.
			final IProjectAreaHandle projectArea = getSelectedProject();
			final Map<String /* Template name */, IWorkItemTemplateHandle> existingTemplates = new HashMap<String, IWorkItemTemplateHandle>();
			final List<WorkItemTemplate> newTemplates = new ArrayList<WorkItemTemplate>();
			try {
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						final SubMonitor progress = SubMonitor.convert(monitor);
						try {
							// Two units of work: one for reading the file, one for fetching the
							// existing template handles.
							progress.beginTask(Messages.WorkItemTemplateImportWizard_TASK_FINISH, 2);

							String xmlContent = null;
							// read XML file
							try {
								xmlContent = readContentFromFile(progress.newChild(1));
							} catch (IOException e) {
								// Wrapping in InvocationTargetException is how an
								// IRunnableWithProgress reports failure; the outer catch turns its
								// message into the page error.
								throw new InvocationTargetException(e, Messages.WorkItemTemplateImportWizard_ERROR_READING_TEMPLATE_FILE);
							}

							if (projectArea != null) {
								// check template
								final ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
								final IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
								final IWorkItemClient itemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
								
								try {
									XMLTemplateParser parser = new XMLTemplateParser(projectArea, itemClient);
								
									List<IWorkItemDescriptor> itemDescs = parser.parseWorkItemDescriptors(xmlContent);
									// A null or empty descriptor list fails as an empty template
									// before the full template is parsed.
									if (itemDescs != null && !itemDescs.isEmpty()) {
									
										newTemplates.add((WorkItemTemplate) parser.parseTemplate(xmlContent));
										
										List<IWorkItemTemplateHandle> templateHandles = templateClient.getTemplateHandles(projectArea, progress.newChild(1));
										for (IWorkItemTemplateHandle cur : templateHandles) {
											// Keyed by name, so if two stored templates share a
											// name, the later handle replaces the earlier one.
											existingTemplates.put(cur.getName(), cur);
										}
									} else {
										throw new TeamRepositoryException(Messages.WorkItemTemplateImportWizard_ERROR_EMPTY_TEMPLATE);
									}

								} catch (TeamRepositoryException e) {
									throw new InvocationTargetException(e, e.getLocalizedMessage());
								}
							}

						} finally {
							monitor.done();
						}
					}
				});
				// The single template parsed by the first runnable.
				WorkItemTemplate newTemplate = newTemplates.get(0);
				try {
					tryImportTemplateWithOptions(newTemplate, existingTemplates, projectArea);
				} catch (InvocationTargetException ie) {
					Throwable cause = ie.getCause();
					// If the template id is already in use, ask whether to overwrite or update the id
					if (cause instanceof TemplateStorageException) {
						// The dialog gives the user a choice once the automatic options have
						// failed on an identifier conflict.
						askToUpdateIdentifierBeforeImportTemplate(newTemplate, existingTemplates, projectArea);
					}
					throw ie;
				}
				
			} catch (Exception e) {
			    // Cancelling a run surfaces as InterruptedException and is reported as an
			    // operation cancel, not as a page error.
			    if (e instanceof InterruptedException) {
			    	throw new OperationCanceledException(e.getLocalizedMessage());
			    }
			    
			    WizardPage curPage = (WizardPage) getContainer().getCurrentPage();
				if (curPage != null) {
				    String reason = e.getLocalizedMessage();
					// Without a localized reason the generic save error is shown; otherwise the
					// reason is bound into the detailed message.
					if (reason == null) {
						curPage.setErrorMessage(Messages.CreateWorkItemTemplateWizard_ERROR_ON_SAVE_TEMPLATE);
					} else {
						curPage.setErrorMessage(NLS.bind(Messages.CreateWorkItemTemplateWizard_ERROR_REASON_SAVE_TEMPLATE, Messages.CreateWorkItemTemplateWizard_ERROR_ON_SAVE_TEMPLATE, new Object[] { reason }));
					}
					// Marking the page incomplete disables Finish until the page sets it complete
					// again.
					curPage.setPageComplete(false);
				}
				// Returning false keeps the wizard open so the user can change the file or
				// options.
				return false;
			}
	    }
		return true;
	}

	/**
	 * Workbench and selection are unused; the project comes from the constructor and the page.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Read the content from a given file.
	 * 
	 * @param monitor
	 * @return The file content.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	String readContentFromFile(final IProgressMonitor monitor) throws FileNotFoundException, IOException {
		// Lines are appended without separators, so the lines "<a>" and "</a>" give "<a></a>".
		String result = "";//$NON-NLS-1$
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fSelectedFile), HttpUtil.CharsetEncoding.UTF8.name()));
			String line = reader.readLine();
			// A cancel stops reading early, and the content read so far is returned.
			while (line != null && !monitor.isCanceled()) {
				result += line;
				line = reader.readLine();
			}
		} finally {
			if (reader != null) 
				reader.close();
		}
		
		// An empty file yields null rather than an empty string.
		return result.length() > 0 ? result : null;
	}
	
	/**
	 * Runs the import in its own forked, cancellable runnable, using the flags set on the page;
	 * repository failures come out wrapped in InvocationTargetException.
	 */
	private void tryImportTemplateWithOptions(final WorkItemTemplate template, final Map<String, IWorkItemTemplateHandle> existingTemplates, final IProjectAreaHandle project) throws InvocationTargetException, InterruptedException {
		getContainer().run(true, true,  new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				final SubMonitor progress = SubMonitor.convert(monitor);
				final ITeamRepository repository = (ITeamRepository) project.getOrigin();
				final IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
				
				try {
					// The existing template is removed only when the name is already taken and
					// overwriting was chosen.
					if (existingTemplates.containsKey(template.getName()) && fOverwriteSameName) {
						templateClient.removeTemplate(existingTemplates.get(template.getName()), progress.newChild(1));
					} 
					templateClient.importTemplate(template, false, progress.newChild(1));
				} catch (TeamRepositoryException e) {
					// Only an identifier conflict with fUpdateIdentifier set is retried, with a
					// freshly created identifier; every other error is wrapped and rethrown.
					if (e instanceof TemplateStorageException && fUpdateIdentifier) {
						try {
							template.setId(templateClient.createTemplateIdentifier(project, progress.newChild(1)));
							templateClient.importTemplate(template, false, progress.newChild(1));
							
						} catch (TeamRepositoryException e1) {
							throw new InvocationTargetException(e1, e1.getLocalizedMessage());
						}
					} else {
						throw new InvocationTargetException(e, e.getLocalizedMessage());
					}
				}
				finally
				{
					monitor.done();
				}
			}
		});
	}
	
	/**
	 * Opens a blocking warning with Overwrite, Update and Cancel buttons, Cancel being the default
	 * (index 2), and then performs the chosen import in another forked runnable.
	 */
	private void askToUpdateIdentifierBeforeImportTemplate(final WorkItemTemplate template, final Map<String, IWorkItemTemplateHandle> existingTemplates, final IProjectAreaHandle project) throws InvocationTargetException, InterruptedException {
		MessageDialog dialog = new MessageDialog(
	            getShell(),
	            Messages.WorkItemTemplateImportWizard_MESSAGE_BOX_TITLE,
	            MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_WARNING),
	            Messages.WorkItemTemplateImportWizard_MESSAGE_BOX_MESSAGE,
	            MessageDialog.WARNING,
	            new String[] {
	                Messages.WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_OVERWRITE,
	                Messages.WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_UPDATE,
	                Messages.WorkItemTemplateImportWizard_MESSAGE_BOX_BUTTON_CANCEL }, 2);
		dialog.setBlockOnOpen(true);
		final int result = dialog.open();
		
		// Negative codes (dialog closed without a button) and 2 (Cancel) import nothing.
		if (result < 0 || result >= 2) {
			return;
		}
		
		getContainer().run(true, true,  new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				final SubMonitor progress = SubMonitor.convert(monitor);
				
				try {
					final ITeamRepository repository = (ITeamRepository) project.getOrigin();
					final IWorkItemTemplateClient templateClient = (IWorkItemTemplateClient)repository.getClientLibrary(IWorkItemTemplateClient.class);
					
					switch (result) {
					// Overwrite button: imports with the second argument set to true.
					case 0:
						templateClient.importTemplate(template, true, progress.newChild(1));
						break;
					// Update button: assigns a newly created identifier, then imports as in the
					// normal path.
					case 1:
						template.setId(templateClient.createTemplateIdentifier(project, progress.newChild(1)));
						templateClient.importTemplate(template, false, progress.newChild(1));
						break;
					}
				}
				catch (TeamRepositoryException e)
				{
					throw new InvocationTargetException(e, e.getLocalizedMessage());
				}
				finally
				{
					monitor.done();
				}
			}
		});
	}
}
