/*
 * Runs an import of change-set history, either by building an archive through the factory and then
 * optionally replaying it into a workspace, or by replaying an archive that already exists. The
 * constructor reads configuration properties into the shared import data and decides how
 * author-to-contributor mappings are obtained: disabled, taken from the configuration, prompted
 * for, or mapped automatically. repositoryRun then drives createArchive and importIntoWorkspace,
 * and the importer reports back statistics through getStats. Author mapping reads the archive once
 * to collect distinct authors, looks up matching contributors in the repository, and records the
 * results in the import data before the importer runs.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.foundation.common.internal.util.TeamFoundationException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.importz.IChangeSetArchiveImporter;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.CreateArchiveOperation;
import com.ibm.team.scm.client.importz.internal.IChangeArchiveStatistics;
import com.ibm.team.scm.client.importz.internal.ImportArchiveOperation;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.common.IComponent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class ImportOperation extends RepositoryOperation {

	/**
	 * Set only after importIntoWorkspace, and only when the importer is an ImportArchiveOperation
	 * that produced statistics, so it is null otherwise.
	 */
	private IChangeArchiveStatistics stats;
	private final ImportConfiguration configuration;
	private final IMigrationFactory factory;
	private final IImportData importData;
	private final String name;
	/**
	 * Set by initializeData when the mapping property is absent or "prompt"; nothing else in this
	 * class reads it except the public getter.
	 */
	private boolean promptForContributors = false;
	
	/**
	 * Copies each mapping's author id, contributor id and contributor into the data, so that the
	 * importer can translate archive authors into repository contributors.
	 */
	public static void recordAuthorMappings(Collection<Author2ContributorMapping> authorMappings, ImportData data) {
		for (Iterator<Author2ContributorMapping> iterator = authorMappings.iterator(); iterator.hasNext();) {
			Author2ContributorMapping mapping = iterator.next();
			data.addAuthorMapping(mapping.getAuthorId(), mapping.getContributorId(), mapping.getContributor());
		}
	}

	public ImportOperation(String name, IMigrationFactory factory, IImportData importData, ImportConfiguration configuration) {
		this.name = name;
		this.factory = factory;
		this.importData = importData;
		this.configuration = configuration;
		// Runs in the constructor, so the configuration must already carry its mapping, baseline,
		// reconcile and encoding settings before the operation is created.
		initializeData();
	}
	
	public ImportOperation(String name, IMigrationFactory migrationFactory, ImportConfiguration configuration) {
		this(name, migrationFactory, new ImportData(), configuration);
	}
	
	/**
	 * Applies the configuration to the import data. The "PromptForAuthrMappings" value picks a
	 * mode: "none" turns off contributor mapping, "provided" copies the configured mappings, and
	 * null or "prompt" sets the prompt flag. Any other value, such as "auto", sets none of these
	 * and is handled later by isAutoMapUsers.
	 */
	protected void initializeData() {
        String property = (String) configuration.getProperty("PromptForAuthrMappings");   //$NON-NLS-1$
       
        boolean noMapping = property != null && property.equals("none"); //$NON-NLS-1$
        boolean mappingsProvided = property != null && property.equals("provided");//$NON-NLS-1$
        boolean prompt = property == null || property.equals("prompt"); //$NON-NLS-1$
      
        ImportData data = (ImportData) getImportData();
        if (noMapping) {        	
        	data.setContributorMappingEnablement(false);        	
        } else if(mappingsProvided) {
        	
        	recordAuthorMappings(getConfiguration().getAuthorMappings(), data);
        } else if (prompt) {
        	//if the configuration is interactive, do the prompt processing
        	promptForContributors = true;        	
        } 

		data.setPostImportBaselineName(configuration.getPostImportBaselineName());
		Object importOverExisting = configuration
				.getProperty("com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting"); //$NON-NLS-1$
		// The reconcile flag is only honoured when a target component is configured; a non-Boolean
		// or missing value leaves the data's default untouched.
		if (importOverExisting instanceof Boolean) {
			Boolean b = (Boolean) importOverExisting;
			data.setImportOverExisting(configuration.getComponent() != null && b);
		}
		data.setWorkspaceEncoding(configuration.getDefaultEncoding());
		
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, FileSystemException {
		// Total work is 100 when replaying into a workspace and 50 when only an archive is
		// produced, matching the two 50-unit halves below.
		SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(SCMImportMessages.ImportOperation_0, getFactory().getName()), 
				configuration.isImportIntoWorkspace() ? 100 : 50);
		try {
			((ImportData) getImportData()).setArchiveFile(configuration.getArchiveFile());
			if (configuration.isImportFromArchive()) {
				importIntoWorkspace(getFactory(), getImportData(), progress.newChild(100));
			} else {
				try {
					createArchive(getFactory(), getImportData(), progress.newChild(50));
					
					// A cancel during archive creation skips the workspace import, but the finally
					// block still deletes a temporary archive.
					if (progress.isCanceled())
						return;
					
					if (configuration.isImportIntoWorkspace()) {
						importIntoWorkspace(getFactory(), getImportData(), progress.newChild(50));
					}
				} finally {
					// Runs even when creation or import throws, so a temporary archive is removed
					// on failure too.
					if (configuration.isDeleteArchiveFile()) {
						DebugUtils.deleteTempFile(((ImportData) getImportData()).getArchiveFile());
					}
				}
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (TeamRepositoryException e) {
			// Only expected failures are logged here; all repository exceptions are still rethrown
			// to the caller.
			if (TeamFoundationException.isExpected(e)) {
				// expected failures are logged before being rethrown
				StatusUtil.log(this, e);
			}
			throw e;
		}			
	}


	protected void createArchive(IMigrationFactory factory, IImportData importData, SubMonitor progress) throws TeamRepositoryException {
		CreateArchiveOperation createArchive = new CreateArchiveOperation(factory, importData);
		createArchive.run(progress);
	}
	
	/**
	 * Opens the archive, runs the optional author-mapping prompt or automatic mapping, resolves
	 * the target component and hands everything to the factory's importer, which gets 95 of the
	 * 100 units.
	 */
	protected void importIntoWorkspace(IMigrationFactory factory, IImportData importData, SubMonitor monitor) throws TeamRepositoryException, FileSystemException {
		boolean closeArchive = false;
		try  {
			monitor.beginTask(null, 100);
			// openArchive reports whether this call opened the archive; only then does the finally
			// block close it, leaving an archive opened by the caller open.
			closeArchive = importData.openArchive(monitor.newChild(1));
			if (isOkToPrompt()) {
				promptToConfigureArchiveImport(importData, Author2ContributorMappingArea.hasJazzAdminPermissions(configuration.getRepository(), monitor.newChild(1)), monitor.newChild(1));
			}
			
			if (isAutoMapUsers())
				performAutoMapOfUsers(monitor.newChild(1));
			IComponent component = configuration.getComponent(monitor.newChild(3));
			monitor.setTaskName(NLS.bind(SCMImportMessages.ImportOperation_3, 
					configuration.getSourceRepositoryKind(), 
					component.getName()));
			IChangeSetArchiveImporter importer = 
				factory.createArchiveImporter(importData, configuration.getWorkspaceConnection(), 
						component);
			importer.performImport(monitor.newChild(95));
			if (importer instanceof ImportArchiveOperation) {
				ImportArchiveOperation importArchiveOp = (ImportArchiveOperation) importer;
				if (importArchiveOp.getStats() != null) {
					setStats(importArchiveOp.getStats());
					// An import that applied zero change sets is reported to the user rather than
					// treated as an error.
					if (importArchiveOp.getStats().getChangeSetCount() == 0)
						handleNoChanges();
				}
			}
		} finally {
			if (closeArchive)
				importData.closeArchive();
			monitor.done();
		}
		
	}
	
	/**
	 * Automatic mapping splits its work 25/25/50: reading authors from the archive, fetching
	 * matching contributors, then creating contributors for the mapped entries before recording
	 * them in the import data.
	 */
	protected void performAutoMapOfUsers(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			Set<String> authors = extractAuthorsFromArchiveFile(importData, progress.newChild(25));
			if (!authors.isEmpty()) {
				Collection<Author2ContributorMapping> mappings = createMappings(authors);
				Map<Author2ContributorMapping, Author2ContributorMapping> result = FetchContributorsFunction.fetchContributors(configuration.getRepository(), mappings, progress.newChild(25));
				configuration.setAuthorMappings(result.values());
				Author2ContributorMappingArea.createContributors(configuration.getRepository(), configuration.getAuthorMappings(), progress.newChild(50));
				recordAuthorMappings(configuration.getAuthorMappings(), (ImportData) importData);
			}
		} catch (InvocationTargetException e) {
			Throwable targetException = e.getTargetException();
			if (targetException instanceof TeamRepositoryException)
				throw (TeamRepositoryException) targetException;
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			monitor.done();	
		}
		
	}

	/**
	 * True only for the exact property value "auto"; null or any other value disables automatic
	 * mapping.
	 */
	protected boolean isAutoMapUsers() {
		String property = (String) configuration.getProperty("PromptForAuthrMappings");   //$NON-NLS-1$
		if (property != null && property.equals("auto")) //$NON-NLS-1$
			return true;
		else
			return false;
	}

	protected void handleNoChanges() {
		if (isOkToPrompt())
			JFaceUtils.showMessage(SCMImportMessages.ImportOperation_1, SCMImportMessages.ImportOperation_2, MessageDialog.INFORMATION);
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
	 * Always true here; subclasses can return false to suppress the mapping wizard and the
	 * no-changes message, for example when there is no user to ask.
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

	/**
	 * When prompting applies, collects the archive's authors, pre-fills mappings from repository
	 * contributors, then shows the mapping wizard; a cancelled wizard aborts the whole operation
	 * with OperationCanceledException.
	 */
	protected void promptToConfigureArchiveImport(IImportData importData,
			boolean isAdmin, SubMonitor monitor) throws TeamRepositoryException {
		if (shouldPromptForAuthorMappings(monitor)) {
			try {
				Set<String> authors = extractAuthorsFromArchiveFile(importData, monitor);
				if (!authors.isEmpty()) {
					Collection<Author2ContributorMapping> mappings = createMappings(authors);
					Map<Author2ContributorMapping, Author2ContributorMapping> result = FetchContributorsFunction.fetchContributors(configuration.getRepository(), mappings, monitor);
					recordAuthorMappings(result.values(),(ImportData) importData);
					configuration.setAuthorMappings(result.values());			
					// The one-element array lets the UI-thread runnable hand its result back,
					// since the anonymous class can only capture final locals.
					final boolean ok[] = new boolean[] { true };
					// syncExec blocks this worker thread until the wizard closes on the display
					// thread, so the result is known before the check below.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ok[0] = promptForAuthorMappings(importData, isAdmin);
						}
	
					});

					if (!ok[0])
						throw new OperationCanceledException();
				}
			} catch (IOException e) {
				// log and continue without author mappings
				StatusUtil.log(this, e);
			}
		}
	}

	/**
	 * Each author starts mapped to a contributor id equal to the author name, e.g. "jdoe" becomes
	 * ("jdoe", "jdoe"), which the contributor fetch can then match.
	 */
	private Collection<Author2ContributorMapping> createMappings(Set<String> authors) {
		List<Author2ContributorMapping> result = new ArrayList<Author2ContributorMapping>();
		for (String string : authors) {
			result.add(new Author2ContributorMapping(string, string));
		}
		return result;
	}

	/**
	 * Returns true only when the wizard finishes with OK; closing or cancelling yields false.
	 */
	protected boolean promptForAuthorMappings(IImportData importData, boolean isAdmin) {
		AuthorMappingWizard wizard = new AuthorMappingWizard(getConfiguration(), importData, isAdmin);
		WizardDialog dialog = new WizardDialog(null, wizard);
	    int result = dialog.open();
	    if (result == Window.OK) 
	    	return true;
	    return false;
			
	}

	/**
	 * Reads every change set in the archive once and keeps each distinct author; the HashSet
	 * collapses repeats, so an archive with 10 change sets by 2 authors yields 2 entries.
	 */
	protected Set<String> extractAuthorsFromArchiveFile(
			IImportData importData, IProgressMonitor monitor)
			throws IOException, TeamRepositoryException {
		boolean closeArchive = false;
		try {
			closeArchive = importData.openArchive(monitor);
			IChangeSetFileReader reader = factory.createChangeSetFileReader(importData);
			try {
				Set<String> authors = new HashSet<String>();
				IImportChangeSet changeSet;
				while ((changeSet = reader.next(monitor)) != null) {
					authors.add(changeSet.getAuthor());
				}
				return authors;
			} finally {
				// Closed in its own finally so the reader is released before the archive is closed
				// by the outer finally.
				reader.close();
			}
		} finally {
			if (closeArchive)
				importData.closeArchive();
		}
	}

	/**
	 * With no property set, prompting happens only for users with admin rights on the repository,
	 * or when no repository is configured. With a property, only the value "prompt" allows it; for
	 * example, "auto" returns false.
	 */
	protected boolean shouldPromptForAuthorMappings(IProgressMonitor monitor) {
		Object property = getConfiguration().getProperty("PromptForAuthrMappings"); //$NON-NLS-1$
		if (property == null) {
			ITeamRepository repository = configuration.getRepository();
			if (repository != null) {
				boolean isAdmin= Author2ContributorMappingArea.hasJazzAdminPermissions(repository, monitor);
				if (!isAdmin)
					return false;
			}
		}
		if (property != null && !property.equals("prompt")) //$NON-NLS-1$
			return false;	
		return true;
	}

}
