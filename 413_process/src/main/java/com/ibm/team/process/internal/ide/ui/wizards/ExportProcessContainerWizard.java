/*
 * Runs the process container export wizard. init creates a fresh context and takes a team
 * repository from the selection. addPages adds the repository pages only when no repository was
 * found and the subclass's container page only when no container is set, then always adds the
 * destination page. performFinish saves destination history before the superclass finish. doFinish
 * exports to the archive path if set, else to the directory path, through
 * ProcessDefinitionExportUtil and an export context built here that reads content, creates files
 * with overwrite prompts and fetches items.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.common.util.ProcessDefinitionExportUtil;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for exporting a selected process container.
 * 
 */
public abstract class ExportProcessContainerWizard extends AbstractProcessWizard implements IExportWizard {
	
	/**
	 * Shared with every page; init creates it, so init must run before addPages reads it.
	 */
	protected ExportProcessContainerContext fWizardContext;

	private RepositorySelectionPage fRepositorySelectionPage;

	private RepositoryCreationPage fRepositoryCreationPage;

	private ProcessContainerSelectionPage fProcessContainerSelectionPage;

	private ExportProcessContainerDestinationPage fDestinationSelectionPage;

    /**
     * Set by the "Yes to All" answer and kept on the wizard, so later createFile calls in this
     * wizard skip the overwrite prompt.
     */
    private boolean fYesToAllOverwrite = false;

	public ExportProcessContainerWizard(String windowTitle) {
		setNeedsProgressMonitor(true);
		setWindowTitle(windowTitle);
	}
	
	/**
	 * Subclasses supply the page that chooses fContainer; it is created only when no container was
	 * set beforehand.
	 */
	public abstract ProcessContainerSelectionPage createSelectionPage(ExportProcessContainerContext context);

    public void addPages() {
		if (fWizardContext.fTeamRepository == null) {
			fRepositorySelectionPage = new RepositorySelectionPage(Messages.ExportProcessContainerWizard_0);
			addPage(fRepositorySelectionPage);
			fRepositoryCreationPage = new RepositoryCreationPage(Messages.ExportProcessContainerWizard_1);
			addPage(fRepositoryCreationPage);
		}
		if (fWizardContext.fContainer == null) {
			fProcessContainerSelectionPage = createSelectionPage(fWizardContext);
			addPage(fProcessContainerSelectionPage);
		}
		fDestinationSelectionPage = new ExportProcessContainerDestinationPage(fWizardContext);
		addPage(fDestinationSelectionPage);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fWizardContext = new ExportProcessContainerContext();
		Object element = selection.getFirstElement();
		if (element instanceof ITeamRepository) {
			fWizardContext.fTeamRepository = (ITeamRepository) element;
		}
	}
	
	/**
	 * From the repository selection page, a null repository leads to the creation page, and a
	 * chosen one skips straight to container selection. From the creation page, a null repository
	 * ends the page chain. Each step stores the repository in the context.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == fRepositorySelectionPage) {
			ITeamRepository repo = fRepositorySelectionPage.getTeamRepository();
			fWizardContext.fTeamRepository = repo;
			if (repo == null) {
				return fRepositoryCreationPage;
			} else {
				return fProcessContainerSelectionPage;
			}
		}
		if (page == fRepositoryCreationPage) {
			ITeamRepository repo = fRepositoryCreationPage.getTeamRepository();
			fWizardContext.fTeamRepository = repo;
			if (repo == null) {
				return null;
			}
		}
		
		return super.getNextPage(page);
	}
	
	public boolean performFinish() {
		// History is saved before the superclass finish runs the export.
		fDestinationSelectionPage.persistHistory();
		return super.performFinish();
	}
	
	protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException,
			InvocationTargetException {

		try {
			// A non-null archive path selects archive export; updateStatus clears the other path,
			// so only one destination is ever set.
			ProcessDefinitionExportUtil.IDefinitionExportContext context = createExportContext(fWizardContext.fTeamRepository);
			if (fWizardContext.fArchivePath != null) {
				exportToArchive(fWizardContext.fArchivePath, fWizardContext.fContainer, context, monitor);
			} else {
				exportToDirectory(fWizardContext.fDirectoryPath, fWizardContext.fContainer, context, monitor);
			}
		} catch (IOException e) {
			// IOException is wrapped to fit the declared exceptions, and monitor.done runs on
			// success, failure or cancellation.
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}
	
    private void exportToDirectory(String directoryPath, IProcessContainer container, ProcessDefinitionExportUtil.IDefinitionExportContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
    	ProcessDefinitionExportUtil.exportProcessContainer(directoryPath, container, context, monitor);
    }
    
    private void exportToArchive(String archivePath, IProcessContainer container, ProcessDefinitionExportUtil.IDefinitionExportContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
    	File tempExportDir = null;
    	try {
    		// The temporary folder sits under the plugin state location and is named with the
    		// current time in milliseconds, so separate exports use separate folders.
    		File processContentLocation = new File(ProcessIdeUIPlugin.getDefault().getStateLocation().toFile(), "processDefinitions"); //$NON-NLS-1$
    		tempExportDir = new File(processContentLocation, "definition-" + System.currentTimeMillis()); //$NON-NLS-1$
    		tempExportDir.mkdirs();
    		ProcessDefinitionExportUtil.exportProcessContainer(tempExportDir.toString(), container, context, monitor);
    		// A null directory makes the archive path resolve on its own. The overwrite prompt for
    		// existing files runs here too, and mkdir false creates an empty file when none
    		// exists.
    		File archive = context.createFile(null, archivePath, false);
    		ProcessDefinitionExportUtil.createZip(tempExportDir, archive, context);
    	} finally {
    		// The temporary folder is removed even when export or zipping throws or is cancelled.
    		if (tempExportDir != null) {
    			delete(tempExportDir);
    		}
    	}
    }

	/**
	 * Deletes depth first, children before their parent, because File.delete does not remove a
	 * non-empty directory.
	 */
	private void delete(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}
		file.delete();
	}
    
	private ProcessDefinitionExportUtil.IDefinitionExportContext createExportContext(final ITeamRepository teamRepository) {
		ProcessDefinitionExportUtil.IDefinitionExportContext context = new ProcessDefinitionExportUtil.IDefinitionExportContext() {

            // The whole content is buffered in memory before being returned.
            public byte[] readContent(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
                IContentManager contentManager = teamRepository.contentManager();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                contentManager.retrieveContent(content, stream, monitor);
                return stream.toByteArray();
            }

			// An existing target prompts the user unless "Yes to All" was chosen earlier. The
			// dialog runs through syncExec on the display thread and waits for the answer. Index 0
			// is Yes, 1 is Yes to All and 2 is No; No throws OperationCanceledException, which
			// stops the export. With no live shell there is no prompt and the file is reused. An
			// existing directory is emptied when mkdir is true.
			public File createFile(File directory, final String name, final boolean mkdir) throws IOException {
				final File file = new File(directory, name);
				if (file.exists()) {
                    if (!fYesToAllOverwrite) {
                        final Shell shell = getShell();
                        if (shell != null && !shell.isDisposed()) {
                            // A one-element array lets the Runnable pass the chosen button index
                            // back to this thread.
                            final int[] buttonIndex = new int[1];
                            shell.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    String prompt = mkdir ? Messages.ExportProcessContainerWizard_13 : Messages.ExportProcessContainerWizard_14;
                                    MessageDialog dialog = new MessageDialog(
                                            shell,
                                            Messages.ExportProcessContainerWizard_15,
                                            null, 
                                            NLS.bind(prompt, file.getAbsolutePath()), 
                                            MessageDialog.QUESTION,
                                            new String [] {IDialogConstants.YES_LABEL, Messages.ExportProcessContainerWizard_17, IDialogConstants.NO_LABEL},
                                            0);
                                    buttonIndex[0] = dialog.open();
                                }});
                            if (buttonIndex[0] == 2) {
                                throw new OperationCanceledException();
                            } else if (buttonIndex[0] == 1) {
                                fYesToAllOverwrite = true;
                            }
                        }
                    }
                    if (mkdir) {
                        deleteDirectory(file);
                    }
				} else {
					if (mkdir) {
						file.mkdir();
					} else {
						file.createNewFile();
					}
				}
				return file;
			}

			public List fetchCompleteItems(List handles, IProgressMonitor monitor) throws TeamRepositoryException {
				// Fetches with flags 0 and reports progress through a 100-tick sub-monitor of the
				// caller's monitor.
				return teamRepository.itemManager().fetchCompleteItems(handles, 0, new SubProgressMonitor(monitor, 100));
			}

			public IExtension[] getComponentExtensions() {
				return Platform.getExtensionRegistry().getExtensionPoint("com.ibm.team.repository.common.components").getExtensions(); //$NON-NLS-1$
			}
		};
		return context;
	}
	
	/**
	 * Removes every file under dir recursively but leaves dir and its nested directories in place,
	 * empty, which createFile relies on to reuse the target directory.
	 */
	private void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				deleteDirectory(file);
			} else {
				file.delete();
			}
		}
	}
	
}
