/*
 * Imports a process template, given either as a directory or as a zip archive, into a team
 * repository and then opens the imported definition in an editor. All state is shared through one
 * ImportProcessDefinitionContext: init creates it and may preset its repository from the
 * selection, the repository pages fill in the repository through getNextPage, and
 * ImportProcessDefinitionPage receives the same context object. init must run before addPages,
 * because addPages reads the context to decide whether the repository pages are needed. doFinish
 * calls importDefinition, which zips a directory into a temporary file if needed, stores the
 * archive as repository content and hands it to the process client service.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.util.ProcessDefinitionUtil;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class ImportProcessDefinitionWizard extends AbstractProcessWizard implements IImportWizard {

	public static final String NAME_TXT = "name.txt"; //$NON-NLS-1$

	public static final String PROCESS_ID_TXT = "processId.txt"; //$NON-NLS-1$
	
	/**
	 * Created in init and shared with ImportProcessDefinitionPage; this class reads its page,
	 * repository, directory path, archive path, id, name and overwrite-target fields.
	 */
	private ImportProcessDefinitionContext fWizardContext;

	/**
	 * Stays null when init already found a repository, because addPages then skips this page and
	 * the creation page below.
	 */
	private RepositorySelectionPage fRepositorySelectionPage;

	private RepositoryCreationPage fRepositoryCreationPage;

	private ImportProcessDefinitionPage fDirectorySelectionPage;

	public ImportProcessDefinitionWizard() {
		// A progress monitor is requested because doFinish reports progress through the monitor it
		// receives.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ImportProcessDefinitionWizard_0);
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/impt_prcs_templ_wizban.gif")); //$NON-NLS-1$
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// The help listener is hooked on the container before the superclass creates the page
		// controls inside it.
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_import_process_template");
		super.createPageControls(pageContainer);
	}
	
	@Override
	public void addPages() {
		// A repository taken from the selection in init skips both repository pages, so the wizard
		// shows only the import page.
		if (fWizardContext.fTeamRepository == null) {
			fRepositorySelectionPage = new RepositorySelectionPage(
				Messages.ImportProcessDefinitionWizard_1);
			addPage(fRepositorySelectionPage);

			fRepositoryCreationPage = new RepositoryCreationPage(
				Messages.ImportProcessDefinitionWizard_2);
			addPage(fRepositoryCreationPage);
		}
		
		fDirectorySelectionPage = new ImportProcessDefinitionPage(fWizardContext);
		addPage(fDirectorySelectionPage);
	}

	/**
	 * Must run before addPages; it creates the context and records the active workbench page,
	 * which is later used to show a view and open the editor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fWizardContext = new ImportProcessDefinitionContext();
		fWizardContext.fPage = workbench.getActiveWorkbenchWindow().getActivePage();

		// On an empty selection getFirstElement returns null, which fails both instanceof tests,
		// so the repository stays null and addPages adds the repository pages.
		Object selected = selection.getFirstElement();
		if (selected instanceof ITeamRepository) {
			fWizardContext.fTeamRepository = (ITeamRepository) selected;
		} else if (selected instanceof IProcessDefinition) {
			// The cast assumes that the definition's origin is an ITeamRepository.
			fWizardContext.fTeamRepository = (ITeamRepository) ((IProcessDefinition) selected).getOrigin();
		}
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage currentPage) {
		// The chosen repository is written into the context here, so later pages and
		// importDefinition use it; choosing one skips the creation page, and choosing none goes to
		// the creation page.
		if (currentPage == fRepositorySelectionPage) {
			ITeamRepository repository = fRepositorySelectionPage.getTeamRepository();
			fWizardContext.fTeamRepository = repository;
			return (repository != null) ? fDirectorySelectionPage : fRepositoryCreationPage;
		} else if (currentPage == fRepositoryCreationPage) {
			// The repository is created here when the wizard leaves the creation page; if the
			// result is null, returning null means there is no next page, so the wizard cannot
			// move on to the import page without a repository.
			ITeamRepository repository = fRepositoryCreationPage.createRepository(false);
			fWizardContext.fTeamRepository = repository;
			if (repository == null)
				return null;
		}

		return super.getNextPage(currentPage);
	}

	@Override
	public boolean performFinish() {
		// Saves the import page's input history before the inherited finish runs.
		fDirectorySelectionPage.persistHistory();
		
		try {
			// A failure to open the template explorer view is only logged, so the finish still
			// goes ahead.
			fWizardContext.fPage.showView("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
		} catch (PartInitException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
		return super.performFinish();
	}

	@Override
	protected String getErrorMessage() {
		return Messages.ImportProcessDefinitionWizard_3;
	}
	
	@Override
	protected void doFinish(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException {
		try {
			// All 1000 units are passed to the sub-monitor, so importDefinition's own 1000 units
			// fill the whole task.
			int remainingMonitor = 1000;
			monitor.beginTask(Messages.ImportProcessDefinitionWizard_4, remainingMonitor);
			
			IProcessDefinition definition = importDefinition(new SubProgressMonitor(monitor, remainingMonitor));
			
			// Opens the editor on the definition that the repository returned from the import.
			EditorUtilities.openProcessContainerEditor(fWizardContext.fPage, definition);
			
		} finally {
			// Runs in finally, so the monitor is closed even when the import throws.
			monitor.done();
		}
	}
			
	/**
	 * Returns null when the file does not exist; an IOException from opening the stream is
	 * rethrown wrapped in TeamRepositoryException.
	 */
	private IContent createBinaryContentFromFile(File file, IProgressMonitor monitor) throws TeamRepositoryException {
		if (!file.exists()) {
			return null;
		}
		
		IContent result = null;
		try {
			final FileInputStream stream = new FileInputStream(file);
			final ITeamRepository teamRepository = fWizardContext.fTeamRepository;
			// The bytes are stored with no content type and no line-delimiter conversion, so the
			// archive reaches the repository unchanged.
			result = teamRepository.contentManager().storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, stream, null, monitor); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return result;
	}
	
	private IProcessDefinition importDefinition(IProgressMonitor monitor) throws TeamRepositoryException {
		// A null monitor is replaced so the progress calls below need no null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// The 1000 units are split as 50 after preparing the zip, 350 for the upload and 600 for
		// the server import, which adds up to 1000.
		monitor.beginTask("", 1000);	//$NON-NLS-1$
		
		final File zip;
		boolean deleteAfterUpload = false;
		// A directory path takes precedence; only when it is null is the archive path used, and
		// that file is uploaded directly and never deleted.
		if (fWizardContext.fDirectoryPath != null) {
			final File dirToImport = new File(fWizardContext.fDirectoryPath);
			// A relative name, so the file is created in the process working directory; the
			// generated UUID keeps each import's temporary file distinct.
			zip = new File("com.ibm.team.process.upload-" + EcoreUtil.generateUUID() + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				if (!zip.exists()) {
					zip.createNewFile();
				}
				deleteAfterUpload = true;
				// A fallback in case the delete in the finally block below is never reached.
				zip.deleteOnExit();
				ProcessDefinitionUtil.createZip(dirToImport, zip);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		} else {
			zip = new File(fWizardContext.fArchivePath);
		}
		
		monitor.worked(50);
		
		final IContent content;
		try {
			content = createBinaryContentFromFile(zip, new SubProgressMonitor(monitor, 350));
		} finally {
			// Runs in finally, so the temporary zip is removed whether or not the upload
			// succeeded.
			if (deleteAfterUpload) {
				zip.delete();
			}
		}
		
		final IProcessInternalClientService processClient = (IProcessInternalClientService) fWizardContext.fTeamRepository.getClientLibrary(IProcessInternalClientService.class);
		
		// Overwrite mode is set only when the context names a definition to overwrite; the
		// context's id and name are passed with the uploaded content.
		return processClient.importProcessDefinitionZip(content, fWizardContext.fId, fWizardContext.fName, fWizardContext.fDefinitionToOverwrite != null,
				"JTS-Sentinel-Id", //$NON-NLS-1$
				new SubProgressMonitor(monitor, 600));
	}
	
}
