/*
 * Imports a Subversion dump file, or a .tar archive, into a component of a workspace. An input
 * page is added before the pages the base wizard supplies and a component mapping page after them.
 * Finish is allowed only once the shared configuration holds a dump file name and both of these
 * pages are complete. Before the import runs, aboutToFinish checks the file, then inspects the
 * target component to find a matching branch/tag baseline or the last imported revision, and asks
 * the user whether to continue from either. The answer is stored as configuration properties,
 * which createImportOperation reads back to set where the SVNDumpFileImportData starts.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.ui.AbstractImportWizard;
import com.ibm.team.scm.client.importz.internal.ui.ConfigureImportProcessingPage;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;
import com.ibm.team.scm.client.importz.svn.internal.Activator;
import com.ibm.team.scm.client.importz.svn.internal.SVNBranchOrTag;
import com.ibm.team.scm.client.importz.svn.internal.SVNDumpFileImportData;
import com.ibm.team.scm.client.importz.svn.internal.SVNDumpReader;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeHistoryEntry;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SVNDumpImportWizard extends AbstractImportWizard implements IImportWizard {
	private static final String CUSTOMIZE_SVN_IMPORT_PAGE_TITLE= SVNImportMessages.SVNDumpImportWizard_0;
	private static final String CUSTOMIZE_SVN_IMPORT_PAGE_DESCRIPTION= SVNImportMessages.SVNDumpImportWizard_1;
	private static final String COMPONENT_MAPPING_PAGE_TITLE= SVNImportMessages.SVNDumpImportWizard_2;
	private static final String COMPONENT_MAPPING_PAGE_DESCRIPTION= SVNImportMessages.SVNDumpImportWizard_3;
	/**
	 * Configuration key under which aboutToFinish stores the IBaseline the user chose to continue
	 * from; createImportOperation checks it before START_AFTER_REVISION_PROPERTY, so a baseline
	 * wins when both are set.
	 */
	public static final String BASE_BASELINE_PROPERTY = "baseTagName"; //$NON-NLS-1$

	/**
	 * Configuration key holding the last revision found in the component; createImportOperation
	 * starts the import at the revision after it, not at this value.
	 */
	public static final String START_AFTER_REVISION_PROPERTY = "startAtRevision"; //$NON-NLS-1$

	private SVNComponentMappingPage componentMappingPage;
	private SVNConfigureImportPage configureImportInputPage;
	private static final String DIALOG_SETTINGS_KEY = "SVNDumpImportWizard"; //$NON-NLS-1$

	/**
	 * Uses the plugin's "SVNDumpImportWizard" dialog settings section, creating it the first time,
	 * so this wizard's settings stay under one section from run to run.
	 */
	public SVNDumpImportWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(SVNImportMessages.SVNDumpImportWizard_5);
		IDialogSettings ds = Activator.getDefault().getDialogSettings();
		IDialogSettings section = ds.getSection(DIALOG_SETTINGS_KEY); 
		if (section == null) {
			section = ds.addNewSection(DIALOG_SETTINGS_KEY);
		}

		// set the dialog settings for this wizard
		setDialogSettings(section);
	}

	protected ImageDescriptor getBanner() {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.scm.client.importz.svn", //$NON-NLS-1$
				"icons/wizban/imprt_svn_dmp_wizban.gif" //$NON-NLS-1$
		);
	}

	protected String getSourceRepositoryKind() {
		return SVNImportMessages.SVNDumpImportWizard_4;
	}

	/**
	 * Kept in a field because canFinish checks this page's completeness.
	 */
	protected void addPagesAtBeginning() {
		configureImportInputPage= createConfigureImportInputPage();
		addPage(configureImportInputPage);
	}

	private SVNConfigureImportPage createConfigureImportInputPage() {
		SVNConfigureImportPage page= new SVNConfigureImportPage("CustomizeImportPage", //$NON-NLS-1$
				CUSTOMIZE_SVN_IMPORT_PAGE_TITLE, getBanner(), getConfiguration());
		page.setDescription(CUSTOMIZE_SVN_IMPORT_PAGE_DESCRIPTION);
		return page;
	}

	protected ConfigureImportProcessingPage createConfigureImportProcessingPage() {
		ConfigureImportProcessingPage page= new SVNConfigureImportProcessingPage("CustomizeImportProcessingPage", //$NON-NLS-1$
				SVNImportMessages.SVNDumpImportWizard_6, getBanner(), getConfiguration());
		page.setDescription(SVNImportMessages.SVNDumpImportWizard_7);
		return page;
	}

	/**
	 * Imports from this wizard go into a workspace, with incremental baselines supported and
	 * switched on by default.
	 */
	@Override
	protected void initializeConfiguration() {
		super.initializeConfiguration();
		getConfiguration().setImportIntoWorkspace(true);
		getConfiguration().setIncrementalBaselinesSupported(true);
		getConfiguration().setCreateIncrementalBaselines(true);
	}

	/**
	 * The mapping page follows the base pages; canFinish and createImportOperation read this
	 * field, so it must be created here first.
	 */
	@Override
	protected void addPagesAtEnd() {
		super.addPagesAtEnd();		
		componentMappingPage= new SVNComponentMappingPage("ComponentMappingPage", //$NON-NLS-1$
				COMPONENT_MAPPING_PAGE_TITLE, getBanner(), getConfiguration());
		componentMappingPage.setDescription(COMPONENT_MAPPING_PAGE_DESCRIPTION);
		addPage(componentMappingPage);
	}

	/**
	 * Finish stays disabled until a dump file name is set and both SVN pages report complete; the
	 * base wizard's checks run only after these pass.
	 */
	@Override
	public boolean canFinish() {
		String dumpFileName= getDumpFileName();
		if (dumpFileName == null) {
			return false;
		}
		if (!componentMappingPage.isComplete()) {
			return false;
		}
		if (!configureImportInputPage.isPageComplete()) {
			return false;
		}
		return super.canFinish();
	}

	/**
	 * Null means no dump file has been chosen yet, which keeps canFinish false.
	 */
	private String getDumpFileName() {
		return (String) getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.dumpFileName"); //$NON-NLS-1$
	}

	@Override
	protected boolean aboutToFinish() {
		String dumpFileName = getDumpFileName();
		
		// determine if dump file is a tar file
		getConfiguration().setImportFromArchive(false);
		// A name ending in ".tar" is imported as an archive that is kept afterwards, and it skips
		// dump verification; for example "repo.tar" goes here while "repo.dump" is checked by
		// SVNDumpReader.
		if (dumpFileName.endsWith(".tar")) { //$NON-NLS-1$
			getConfiguration().setImportFromArchive(true);
			getConfiguration().setArchiveFilename(dumpFileName);
			getConfiguration().setDeleteArchiveFile(false);
			getConfiguration().setImportIntoWorkspace(true);
		} else {
			// A non-OK status shows its message and returns false, so the wizard stays open.
			IStatus status = SVNDumpReader.verifyDumpFile(dumpFileName);
			if (!status.isOK()) {
				ImportLoggingHelper.displayError(SVNImportMessages.SVNDumpImportWizard_8, status.getMessage());
				return false;
			}
		}

		// The base checks run only after the file itself has been accepted.
		boolean aboutToFinish= super.aboutToFinish();
		if (!aboutToFinish) {
			return false;
		}

		// if the target component already has content, ask whether to continue
		// from its baseline or from its last imported revision

		try {
			// May throw OperationCanceledException when the background lookup fails or is
			// interrupted; the catch below turns that into returning false.
			ComponentState state = calculateComponentState();
			// A baseline is set only when the component's basis is a branch/tag base with no
			// outgoing change sets.
			if (state.baseline != null) {
				// If the user says yes then import to be reconciled with the baseline
				if (MessageDialog.openQuestion(getShell(), SVNImportMessages.SVNDumpImportWizard_9,
						NLS.bind(SVNImportMessages.SVNDumpImportWizard_10, SVNBranchOrTag.getTagName(state.baseline.getName()))))  {
					// Reconciling is turned on only for an approximate baseline, and the explicit
					// start revision is cleared so the baseline is the single starting point.
					getConfiguration().setProperty(BASE_BASELINE_PROPERTY, state.baseline);
					getConfiguration().setProperty("com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting", state.isApproximateBaseline); //$NON-NLS-1$
					getConfiguration().setProperty("com.ibm.team.scm.client.importz.svn.startAtRevision", null); //$NON-NLS-1$
					return true;
				}
			}
			// Either answered No or could not find a baseline
			if (state.revision != -1) {
				// If the user says yes then import everything that is after this revision
				if (MessageDialog.openQuestion(getShell(), SVNImportMessages.SVNDumpImportWizard_13,
						NLS.bind(SVNImportMessages.SVNDumpImportWizard_14, Long.toString(state.revision))))  {
					// For example, a found revision of 120 makes createImportOperation start at
					// 121; reconciling is off because the import continues the existing history.
					getConfiguration().setProperty(START_AFTER_REVISION_PROPERTY, state.revision);
					getConfiguration().setProperty("com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting", Boolean.FALSE); //$NON-NLS-1$
					return true;
				}
			}
		} catch (OperationCanceledException e) {
			return false;
		}

		// Reached when no question was shown or both were declined; the import then uses whatever
		// start and end revisions the configuration already holds.
		return aboutToFinish;
	}
	
	/**
	 * Runs the lookup forked and cancelable in the wizard container. The result keeps its
	 * defaults, no baseline and revision -1, when the component or workspace is unset or when a
	 * repository exception is logged.
	 */
	private ComponentState calculateComponentState() {
		final IComponent component = getConfiguration().getComponent();
		final IWorkspaceConnection workspace = getConfiguration().getWorkspaceConnection();
		final ComponentState result = new ComponentState();
		if (component != null && workspace != null) {
			try {
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							SubMonitor progress = SubMonitor.convert(monitor, SVNImportMessages.SVNDumpImportWizard_11, 100);
							ICurrentComponentInfo componentInfo = workspace.getComponentInfo(component);
							IBaselineHandle baselineHandle = componentInfo.basis();
							IChangeHistory changeHistory = workspace.changeHistory(component);
							IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(getConfiguration().getRepository());
							// Half of the progress is spent resolving the basis baseline.
							IBaselineConnection baselineConnection = wm.getBaselineConnection(baselineHandle, progress.newChild(50));
							IBaseline baseline = baselineConnection.getResolvedBaseline();
							String baselineName = baseline.getName();
							// The other half compares histories; an empty outgoing list means
							// nothing was added on top of the baseline, so the import can continue
							// from it.
							if (SVNBranchOrTag.isBaseOfBranchOrTag(baselineName)) {
								IChangeHistorySyncReport compareResult = changeHistory.compareChangeHistories(baselineConnection.changeHistory(), progress.newChild(50));
								if (compareResult.outgoingChangeSets().isEmpty()) {
									result.baseline = baseline;
									result.isApproximateBaseline = SVNBranchOrTag.isApproximateBaseline(baselineName);
								}
							}
							// Walks back through earlier histories until one has entries; changes
							// becomes null when no earlier history exists, which leaves the
							// revision at -1.
							List changes = changeHistory.recent(monitor);
							while (changes != null && changes.isEmpty()) {
								IChangeHistory previousHistory = changeHistory.previousHistory(monitor);
								if (previousHistory == null) {
									changes = null;
								} else {
									changes = previousHistory.recent(monitor);
								}
								changeHistory = previousHistory;
							}
							if (changes != null) {
								// Only a change entry yields a revision, parsed from its change
								// set's comment; other entry kinds leave -1.
								IChangeHistoryEntry entry = (IChangeHistoryEntry)changes.get(changes.size() - 1);
								if (entry instanceof IChangeHistoryEntryChange) {
									IChangeHistoryEntryChange chec = (IChangeHistoryEntryChange)entry;
									IChangeSetHandle changeSet = chec.changeSet();
									IChangeSet cs = (IChangeSet) wm.teamRepository().itemManager().fetchCompleteItem(changeSet, 0, monitor);
									result.revision = ImportChangeSet.getRevision(cs.getComment());
								}
							}
						} catch (ComponentNotInWorkspaceException e) {
							StatusUtil.log(this, e);
						} catch (ItemNotFoundException e) {
							StatusUtil.log(this, e);
						} catch (TeamRepositoryException e) {
							StatusUtil.log(this, e);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				ImportLoggingHelper.displayError(SVNImportMessages.SVNDumpImportWizard_12, e.getCause()); 
				throw new OperationCanceledException();
			} catch (InterruptedException e) {
				throw new OperationCanceledException();
			}
		}
		return result;
	}

	/**
	 * Filled inside the background runnable and read by aboutToFinish; a revision of -1 means none
	 * was found.
	 */
	private class ComponentState {
		private IBaseline baseline;
		private long revision = -1l;
		protected boolean isApproximateBaseline;
	}

	/**
	 * The starting point is chosen in order: the stored baseline, then the resume revision plus
	 * one, then any explicit start and end revisions in the configuration.
	 */
	protected ImportOperation createImportOperation() {
		SVNDumpFileImportData data= new SVNDumpFileImportData(getDumpFileName(), 
				componentMappingPage.getComponentMappings());
		IBaseline baseline= (IBaseline)getConfiguration().getProperty(BASE_BASELINE_PROPERTY);
		Long revision = (Long)getConfiguration().getProperty(START_AFTER_REVISION_PROPERTY);
		if (baseline != null) {
			data.setStartingBaseline(baseline);
		} else if (revision != null) {
			data.setStartAtRevision(revision+1);		// next revision after repository
			// An end revision is applied only when it is positive; zero or null means the import
			// runs to the end of the dump.
			Long endRevision = (Long)getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.endAtRevision"); //$NON-NLS-1$
			if (endRevision != null && endRevision > 0) {
				data.setEndAfterRevision(endRevision);
			}
		} else {
			// possibly provided startAtRevision and/or endAtRevision
			// Note: not possible to have both a startAtRevision and baseline (baseline is provided only if no startAtRevision is provided)
			Long startRevision = (Long)getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.startAtRevision"); //$NON-NLS-1$
			// Only a positive explicit start also sets the provide-initial-state flag, which the
			// resume branch above leaves unset.
			if (startRevision != null && startRevision > 0) {
				data.setStartAtRevision(startRevision);
				data.setProvideInitialState(true);
			}   

			Long endRevision = (Long)getConfiguration().getProperty("com.ibm.team.scm.client.importz.svn.endAtRevision"); //$NON-NLS-1$
			if (endRevision != null && endRevision > 0) {
				data.setEndAfterRevision(endRevision);
			}
		}

		return new SVNDumpFileImportOperation(getConfiguration(), data);
	}

	/**
	 * Reconciling starts off; only aboutToFinish turns it on, when the user accepts an approximate
	 * baseline.
	 */
	@Override
	protected ImportConfiguration createConfiguration() {
		ImportConfiguration configuration= super.createConfiguration();
		configuration.setProperty("com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting", Boolean.FALSE); //$NON-NLS-1$
		return configuration;
	}
}
