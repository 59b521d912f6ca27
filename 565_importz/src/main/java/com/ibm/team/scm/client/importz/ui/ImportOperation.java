/*
 * Runs an SCM import as a UI operation: it builds a change archive from the source through the
 * migration factory, imports an archive into a workspace component, or does both. The constructor
 * copies settings from ImportConfiguration into the shared ImportData, including author-mapping
 * mode, baseline options and encoding. filesystemRun then picks the path and splits progress
 * between the steps. The workspace import may first ask the user for author-to-contributor
 * mappings, and it records the resulting statistics. Subclasses can turn off dialogs through
 * isOkToPrompt and can supply archive authors through extractAuthorsFromArchiveFile.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.importz.IChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.CreateArchiveOperation;
import com.ibm.team.scm.client.importz.internal.ImportArchiveOperation;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.utils.DebugUtils;
import com.ibm.team.scm.common.IComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class ImportOperation extends FileSystemUIOperation {

	private IChangeArchiveStatistics stats;
	private final ImportConfiguration configuration;
	private final IMigrationFactory factory;
	private final IImportData importData;
	private final String name;
	/**
	 * Set when the user should be prompted for author mappings
	 */
	private boolean promptForContributors = false;

	public ImportOperation(String name, IMigrationFactory factory,
			IImportData importData, ImportConfiguration configuration) {
		this.name = name;
		this.factory = factory;
		this.importData = importData;
		this.configuration = configuration;
		initializeData();
	}

	/**
	 * Called from the constructor, so the configuration must already hold its properties and
	 * mappings when the operation is built.
	 */
	protected void initializeData() {
		// wire up mappings
		String property = (String) configuration.getProperty("PromptForAuthrMappings"); //$NON-NLS-1$
		// A missing property counts as "prompt". Any value other than "prompt" or "none" (for
		// example "auto") falls through to the configuration's own author mappings.
		boolean prompt = property == null
				|| property.equals("prompt"); //$NON-NLS-1$
		boolean noMapping = property != null
				&& property.equals("none"); //$NON-NLS-1$

		ImportData data = (ImportData) getImportData();
		if (noMapping) {
			// no user mapping required
			data.setContributorMappingEnablement(false);
		} else if (prompt) {
			promptForContributors = true;
		} else {
			// NO prompt use configuration mappings
			data.recordMappingsFrom(getConfiguration().getAuthorMappings());
		}
		data.setPostImportBaselineName(configuration.getPostImportBaselineName());
		// The incremental-baseline choice is passed on only when the importer type supports it;
		// otherwise ImportData keeps its own setting.
		if (configuration.isIncrementalBaselinesSupported()) {
			data.setCreateIncrementalBaselines(configuration.isCreateIncrementalBaselines());
		}
		// set default encoding
		data.setWorkspaceEncoding(configuration.getDefaultEncoding());
	}

	@Override
	public void filesystemRun(IProgressMonitor monitor,
			IStatusCollector problems) throws TeamRepositoryException,
			FileSystemClientException, OperationFailedException {

		// Total work is 100 when the archive is also imported into a workspace and 50 when only an
		// archive is created, so each step gets a 50-tick child.
		SubMonitor progress = SubMonitor.convert(monitor,
						NLS.bind(SCMImportMessages.ImportOperation_0, getFactory().getName()),
						configuration.isImportIntoWorkspace() ? 100 : 50);
		try {
			((ImportData)getImportData()).setArchiveFile(configuration.getArchiveFile());
			if (configuration.isImportFromArchive()) {
				importIntoWorkspace(getFactory(), getImportData(),
						progress.newChild(100));
				return;
			} else {
				try {
					// Archive creation must finish before the workspace import, because the import
					// reads the file this step writes.
					createArchive(getFactory(), getImportData(), progress.newChild(50));
					if (progress.isCanceled()) {
						return;
					}
					if (configuration.isImportIntoWorkspace()) {
						importIntoWorkspace(getFactory(),
								getImportData(), progress.newChild(50));
					}
				} finally {	
					// The finally block removes the archive even when creation fails, is cancelled
					// or the import throws. This branch never runs when importing from an existing
					// archive.
					if (configuration.isDeleteArchiveFile()) {
						DebugUtils.deleteTempFile(((ImportData)getImportData()).getArchiveFile());
					}
				}
			}
		} catch (IOException e) {
			// An IOException from resolving the archive file or from the steps is rethrown as a
			// TeamRepositoryException so callers handle a single failure type.
			throw new TeamRepositoryException(e);
		}
	}

	protected void createArchive(IMigrationFactory factory,
			IImportData importData, SubMonitor progress) throws TeamRepositoryException {
		CreateArchiveOperation createArchive = new CreateArchiveOperation(
				factory, importData);
		createArchive.run(progress);
	}

	protected void importIntoWorkspace(IMigrationFactory factory,
			IImportData importData, SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		boolean closeArchive = false;
		try {
			// openArchive reports whether this call opened the archive, and only then does the
			// finally block close it. An archive that was already open stays open for its owner.
			closeArchive = importData.openArchive(monitor);
			
			// The mapping prompt runs before beginTask, so it does not use this method's 100-tick
			// budget.
			if (isOkToPrompt()) {
				promptToConfigureArchiveImport(importData, Author2ContributorMappingArea.hasJazzAdminPermissions(configuration.getRepository()), monitor);
			}
			monitor.beginTask(null, 100);
			// The component lookup gets 5 ticks and may create a workspace and component. The
			// import gets the remaining 95.
			IComponent component = configuration.getComponent(monitor.newChild(5));
			monitor.setTaskName(NLS.bind(SCMImportMessages.ImportOperation_3,
					configuration.getSourceRepositoryKind(),
					component.getName()));
			ImportArchiveOperation importArchiveOp = new ImportArchiveOperation(importData,
					configuration.getWorkspaceConnection(),
					component, factory, configuration.isAllowSync());
			importArchiveOp.run(monitor.newChild(95));
			// Statistics are kept only when the import produced them. Zero change sets leads to
			// the no-changes warning.
			if (importArchiveOp.getStats() != null) {
				setStats(importArchiveOp.getStats());
				if (importArchiveOp.getStats().getChangeSetCount() == 0) {
					handleNoChanges();
				}
			}
		} finally {
			if (closeArchive) {
				importData.closeArchive();
			}
			monitor.done();
		}
	}
	
	/**
	 * Shows the warning only when dialogs are allowed. Otherwise an empty import ends without any
	 * message.
	 */
	protected void handleNoChanges() {
		if (isOkToPrompt()) {
			JFaceUtils.showMessage(SCMImportMessages.ImportOperation_1, SCMImportMessages.ImportOperation_2, IStatus.WARNING);
		}
	}

	private void setStats(IChangeArchiveStatistics stats) {
		this.stats = stats;
	}

	public IChangeArchiveStatistics getStats() {
		return stats;
	}

	public IMigrationFactory getFactory() {
		return factory;
	}

	public IImportData getImportData() {
		return importData;
	}

	public ImportConfiguration getConfiguration() {
		return configuration;
	}
	
	/**
	 * Overridden to encode the appropriate check for modal work
	 * @return <code>true</code> if the wizard should be allowed to query the user
	 * and <code>false</code> if no dialogs/wizards should be used.
	 */
	protected boolean isOkToPrompt() {
		return true;
	}

	public String getName() {
		return name;
	}

	public boolean isPromptForContributors() {
		return promptForContributors;
	}

	protected void promptToConfigureArchiveImport(final IImportData importData, final boolean isAdmin, SubMonitor monitor)
			throws TeamRepositoryException {
		// Asks the user only when the mapping property is absent or "prompt". This is the same
		// test initializeData uses to set promptForContributors.
		if (shouldPromptForAuthorMappings()) {
			// prompt for author mappings
			try {
				Set<String> authors = extractAuthorsFromArchiveFile(importData, monitor);
				// With no authors, nothing is fetched and no wizard opens, so the import continues
				// with the mappings initializeData recorded.
				if (!authors.isEmpty()) {
					Collection<Author2ContributorMapping> mappings = createMappings(authors);
					Map<Author2ContributorMapping, Author2ContributorMapping> result =
						FetchContributorsFunction.fetchContributors(configuration.getRepository(), mappings, monitor);
					((ImportData) importData).recordMappingsFrom(result.values());
					// set these mappings on the configuration so default wizard
					// page will get prepopulated.
					configuration.setAuthorMappings(result.values());
					
					// A one-element array lets the UI-thread runnable pass the wizard's result
					// back to this worker thread.
					final boolean [] ok = new boolean [] { true };
					// make sure this part runs on UI thread
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							ok[0] = promptForAuthorMappings(importData, isAdmin);
						}
					});
					// Cancelling the wizard stops the whole operation with
					// OperationCanceledException, not a status result.
					if (!ok[0]) {
						throw new OperationCanceledException();
					}
				}
			} catch (IOException ex) {
				// Failing to read the authors is only logged, and the import goes on without
				// prompting.
				StatusUtil.log(this, ex);
			}
		}
	}


	/**
	 * Each author starts out mapped to its own name, as the initial guess before contributors are
	 * fetched. The list follows the set's iteration order.
	 */
	private Collection<Author2ContributorMapping> createMappings(Set<String> authors) {
		List<Author2ContributorMapping> result = new ArrayList<Author2ContributorMapping>();
		for (String string : authors) {
			result.add(new Author2ContributorMapping(string, string));
		}
		return result;
	}

	/**
	 * Opens the author mapping wizard; must be called on the UI thread.
	 * @return <code>true</code> if the wizard was finished with OK
	 */
	protected boolean promptForAuthorMappings(IImportData importData, boolean isAdmin) {
		AuthorMappingWizard wizard = new AuthorMappingWizard(getConfiguration(), importData, isAdmin);
		// The dialog has no parent shell, which is why this method must run on the UI thread.
		WizardDialog dialog = new WizardDialog(null, wizard);
		int result = dialog.open();
		if (result == Window.OK) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty set by default, so promptToConfigureArchiveImport asks nothing unless a
	 * subclass reads authors from the archive.
	 */
	protected Set<String> extractAuthorsFromArchiveFile(IImportData importData, IProgressMonitor monitor)
			throws IOException, TeamRepositoryException {
		return new HashSet<String>();
	}

	/**
	 * Determines if the system will prompt for author mappings. Default implementation will
	 * try to prompt.
	 * @return <code>true</code> if the system needs to prompt for mappings
	 * and <code>false</code> otherwise.
	 */
	protected boolean shouldPromptForAuthorMappings() {
		Object property = getConfiguration().getProperty("PromptForAuthrMappings"); //$NON-NLS-1$
		if (property != null && !property.equals("prompt")) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
