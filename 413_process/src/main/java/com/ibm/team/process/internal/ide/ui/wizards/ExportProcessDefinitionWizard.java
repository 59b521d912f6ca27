/*
 * Runs an export wizard that fetches a process definition's export ZIP from a team repository and
 * writes it either as a ZIP file or unpacked into a directory. init fills a shared
 * ExportProcessDefinitionContext from the workbench selection. addPages, getStartingPage and
 * getNextPage use what the context holds to skip the repository and definition pages. The pages
 * fill in the rest, and doFinish reads fArchivePath or fDirectoryPath to choose the output. A
 * directory export first writes a temporary ZIP in the plugin state location, unzips it into the
 * folder, then deletes it.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.process.internal.common.util.ProcessExporter;
import com.ibm.team.process.internal.ide.ui.ClientProcessExportContext;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.views.AbstractProcessContainerDerivedItem;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The wizard that is used to export a process definition to either
 * 	an (existing) directory (as files) or
 * to an archive (as a ZIP).
 */
public class ExportProcessDefinitionWizard extends AbstractProcessWizard implements IExportWizard {
	/**
	 * Created in init and shared with every page; init must run before addPages, because addPages
	 * reads fTeamRepository from it.
	 */
	protected ExportProcessDefinitionContext fWizardContext;
	private RepositorySelectionPage fRepositorySelectionPage;
	private RepositoryCreationPage fRepositoryCreationPage;
	private ProcessDefinitionSelectionPage fProcessDefinitionSelectionPage;
	private ExportProcessDefinitionDestinationPage fDestinationSelectionPage;

	public ExportProcessDefinitionWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ExportProcessDefinitionWizard_0);
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/expt_prcs_templ_wizban.gif")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		// The repository selection and creation pages are added only when the selection gave no
		// repository.
		if (fWizardContext.fTeamRepository == null) {
			fRepositorySelectionPage = new RepositorySelectionPage(Messages.ExportProcessContainerWizard_0);
			addPage(fRepositorySelectionPage);
			fRepositoryCreationPage = new RepositoryCreationPage(Messages.ExportProcessContainerWizard_1);
			addPage(fRepositoryCreationPage);
		}
		fProcessDefinitionSelectionPage = new ProcessDefinitionSelectionPage(fWizardContext);
		addPage(fProcessDefinitionSelectionPage);
		fDestinationSelectionPage = new ExportProcessDefinitionDestinationPage(fWizardContext);
		addPage(fDestinationSelectionPage);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fWizardContext = new ExportProcessDefinitionContext();
		Object element = selection.getFirstElement();
		
		// If available, pick up the repository and/or process definition to export from.
		if (element instanceof AbstractProcessContainerDerivedItem) {
			// A derived view item is unwrapped to its process container, so the checks below can
			// recognise a definition.
			element = ((AbstractProcessContainerDerivedItem)element).getProcessContainer();
		}
		if (element instanceof IProcessDefinition) {
			fWizardContext.fDefinition = (IProcessDefinition)element;
			// The definition's origin is cast to ITeamRepository and becomes the repository to
			// export from.
			fWizardContext.fTeamRepository = (ITeamRepository)fWizardContext.fDefinition.getOrigin();
		} else if (element instanceof ITeamRepository) {
			fWizardContext.fTeamRepository = (ITeamRepository)element;
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		// hook the help context
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_export_process_template"); //$NON-NLS-1$
		super.createPageControls(pageContainer);
	}
	
	/**
	 * @see com.ibm.team.process.internal.ide.ui.wizards.AbstractProcessWizard#getErrorMessage()
	 */
	protected String getErrorMessage() {
		return Messages.ExportProcessDefinitionWizard_1;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// If no repository is selected, the wizard moves to the creation page; if one is selected,
		// it goes straight to definition selection and skips creation.
		if (page == fRepositorySelectionPage) {
			ITeamRepository repo = fRepositorySelectionPage.getTeamRepository();
			fWizardContext.fTeamRepository = repo;
			if (repo == null) {
				return fRepositoryCreationPage;
			}
			return fProcessDefinitionSelectionPage;
		} else if (page == fRepositoryCreationPage) {
			// Leaving the creation page creates the repository; a null result returns no next
			// page, which blocks Next.
			ITeamRepository repo = fRepositoryCreationPage.createRepository(false);
			fWizardContext.fTeamRepository = repo;
			if (repo == null) {
				return null;
			}
		}
		return super.getNextPage(page);
	}

	public IWizardPage getStartingPage() {
		// A known definition starts the wizard at the destination page, and a known repository
		// alone starts it at definition selection; otherwise the default first page is used.
		if (fWizardContext.fDefinition != null) {
			return fDestinationSelectionPage;
		} else if (fWizardContext.fTeamRepository != null) {
			return fProcessDefinitionSelectionPage;
		}
		return super.getStartingPage();
	}
	
    public boolean performFinish() {
    	// The destination choice and history are saved before the finish is handed to the
    	// superclass.
    	fDestinationSelectionPage.persistHistory();
        return super.performFinish();
    }
	
	protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException {
		try {
			// All 1000 units are handed to one sub-monitor, the one for whichever export branch
			// runs.
			monitor.beginTask(Messages.ExportProcessDefinitionWizard_4, 1000);
			ProcessExporter.IProcessExportContext context = new ClientProcessExportContext(fWizardContext.fTeamRepository, getShell());
			if (fWizardContext.fArchivePath != null) {	
				File archive = context.createFile(null, fWizardContext.fArchivePath, false);				
				exportToArchive(fWizardContext.fDefinition, archive, new SubProgressMonitor(monitor, 1000));
			} else {
				exportToDirectory(fWizardContext.fDirectoryPath, fWizardContext.fDefinition, context, new SubProgressMonitor(monitor, 1000));
			}
		} catch (IOException e) {
			// I/O failures reach the caller wrapped in InvocationTargetException, and the monitor
			// is always closed in the finally block.
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}
	
	private void exportToDirectory(String directoryPath, IProcessDefinition definition, ProcessExporter.IProcessExportContext context, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		File selectedDir = new File(directoryPath);
		if (!selectedDir.exists()) {
			throw new TeamRepositoryException(NLS.bind(Messages.ExportProcessDefinitionWizard_2, directoryPath));
		}
		if (!selectedDir.isDirectory()) {
			throw new TeamRepositoryException(NLS.bind(Messages.ExportProcessDefinitionWizard_3, directoryPath));
		}

		// The temporary ZIP name joins a fixed prefix with a generated UUID, so each run gets its
		// own file in the plugin state location.
		File tempZipFile = new File(ProcessIdeUIPlugin.getDefault().getStateLocation().toFile(), "com.ibm.team.process.export-"+EcoreUtil.generateUUID()+".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		tempZipFile.createNewFile();
		try {
			// Progress is split 700 units for downloading the archive and 300 for unzipping it.
			exportToArchive(definition, tempZipFile, new SubProgressMonitor(monitor, 700));
			ProcessDefinitionUtil.unzip(tempZipFile, selectedDir, context, new SubProgressMonitor(monitor, 300));
		} finally {
			// The temporary ZIP is deleted even if the download or unzip throws.
			tempZipFile.delete();
		}
	}
	
	private void exportToArchive(final IProcessDefinition definition, File archive, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		IProcessInternalClientService processService = (IProcessInternalClientService)fWizardContext.fTeamRepository.getClientLibrary(IProcessInternalClientService.class);
		// The server builds the export ZIP from the definition's item UUID, using 200 units;
		// streaming the content into the file uses the other 800.
		IContent content = processService.createProcessDefinitionExportZip(definition.getItemId().getUuidValue(), new SubProgressMonitor(monitor, 200));
		try {
			FileOutputStream stream = new FileOutputStream(archive);
			fWizardContext.fTeamRepository.contentManager().retrieveContent(content, stream, new SubProgressMonitor(monitor, 800));
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is reported as a TeamRepositoryException, matching the
			// other failures of this method.
			throw new TeamRepositoryException(e);
		}
	}
}
