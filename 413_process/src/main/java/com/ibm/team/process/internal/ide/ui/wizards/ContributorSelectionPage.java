/*
 * A wizard page that lets the user pick contributors through a ContributorSelectionBlock and
 * writes the chosen handles into the shared ContributorWizardContext. setImporting and
 * setIncludeArchivedFilter must run before createControl, because the block is built there from
 * those flags. When importing, the block also gets a query runnable that fetches external users.
 * The selection is recomputed from the block whenever status or completeness changes: setStatus
 * and setPageComplete both reach getSelection, which refreshes fContributorHandles and the
 * open-editors choice. isPageComplete asks the block directly.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.rcp.ui.ContributorFetchingUtils;
import com.ibm.team.process.internal.rcp.ui.ContributorQueryRunnable;
import com.ibm.team.process.internal.rcp.ui.ContributorSelectionBlock;
import com.ibm.team.process.internal.rcp.ui.IBlockContainer;
import com.ibm.team.process.internal.rcp.ui.IElementCollector;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ContributorSelectionPage extends AbstractProcessWizardPage implements IBlockContainer {
	
	public static final String NAME = "ContributorSelectionPage";
	
	/**
	 * Key of this page's section under the plugin's dialog settings; getDialogSettings creates the
	 * section the first time it is missing.
	 */
	private static final String DIALOG_SETTINGS= "com.ibm.team.process.internal.ide.ui.wizards.ContributorSelectionPage"; //$NON-NLS-1$

	private Composite fContainer;
	private ContributorSelectionBlock fContributorBlock;
	
	/**
	 * Read only in createControl, so calling setImporting after the page is created no longer
	 * changes the block.
	 */
	private boolean fImporting = false;
	/**
	 * Defaults to true, but setImporting overwrites it with the inverse of importing, so
	 * setIncludeArchivedFilter only takes effect if called after setImporting.
	 */
	private boolean fIncludeArchivedFilter = true;
	
	/**
	 * Refreshed from the block on every getSelection call.
	 */
	private boolean fOpenEditorsOnFinish;
	private boolean fAllowOpenEditorsOnFinish = false;
	
	public ContributorSelectionPage(ContributorWizardContext context) {
		super(NAME);
		
		setTitle(Messages.ContributorSelectionPage_0); 
		setDescription(Messages.ContributorSelectionPage_1); 
		fWizardContext = context;
	}
	
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
	
		fContainer = new Composite(parent, 0);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		fContainer.setLayout(layout);
		
		setControl(fContainer);

		// With no working copy the block gets an empty list rather than null.
		List contributors = Collections.EMPTY_LIST;
		if (getWizardContext().fWorkingCopy != null)
			contributors = getWizardContext().fWorkingCopy.getContributors();
		
		fContributorBlock = new ContributorSelectionBlock(true, !fImporting, fIncludeArchivedFilter, this, fWizardContext.fTeamRepository, contributors);
		// The importing query ignores the properties and includeArchived arguments and forwards
		// only the pattern, collector, repository and monitor.
		if (fImporting)
			fContributorBlock.setQueryRunnable(new ContributorQueryRunnable() {
				public void queryContributors(String pattern, IElementCollector collector, Collection properties, boolean includeArchived, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
					ContributorFetchingUtils.fetchExternalUsers(pattern, collector, repository, monitor);
				}
		});
		
		if (fImporting)
			fContributorBlock.setHeaderLabelText(Messages.ContributorSelectionPage_6);
		fContributorBlock.create(fContainer);
		fContributorBlock.restoreBlockSettings(getDialogSettings());
		
		// Goes through the override below, which computes the context's handles from the freshly
		// restored block before the flag is stored; the isPageComplete override never reads that
		// flag.
		setPageComplete(false);
		
		fContributorBlock.applyFilter();

		Dialog.applyDialogFont(fContainer);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Runs each time the page is shown: log in, focus the pattern field, point the block
			// at the context's repository, then setStatus recomputes the handles.
			loginRepository(fWizardContext.fTeamRepository);
			fContributorBlock.getPatternControl().setFocus();
			fContributorBlock.setTeamRepository(fWizardContext.fTeamRepository);
			setStatus(Status.OK_STATUS);
		}
	}

	protected ContributorWizardContext getWizardContext() {
		return (ContributorWizardContext)fWizardContext;
	}
	/**
	 * A null status is treated like an OK status.
	 */
	public void setStatus(IStatus status) {
		// Both are cleared first, but the setPageComplete call at the end refills
		// fContributorHandles through updateContributors in every branch.
		getWizardContext().fContributor = null;
		getWizardContext().fContributorHandles = null;
		// A non-OK status with an empty message takes the else branch. It computes the handles but
		// leaves any earlier error message shown, because the message is cleared only for an OK or
		// null status.
		if (status != null && !status.isOK() && status.getMessage().length() != 0) {
			setErrorMessage(status.getMessage());
		} else {
			getWizardContext().fContributorHandles = getSelection(false, false);
			if (status == null || status.isOK())
				setErrorMessage(null);
		}
		setPageComplete(status == null || status.isOK());
	}
	
	@Override
	public GridData setButtonLayoutData(Button button) {
		// Widens the inherited protected method to public.
		return super.setButtonLayoutData(button);
	}
	
	public void finish() {
		
	}
	
	@Override
	public void dispose() {
		// fContributorBlock is assigned only in createControl, so it is null if the page was never
		// created.
		if (fContributorBlock != null) {
			fContributorBlock.dispose();
			fContributorBlock = null;
		}
		super.dispose();
	}
	
	/**
	 * Returns the IDialogSettings for this page.
	 * @return DialogSetting 
	 */
	@Override
	protected IDialogSettings getDialogSettings() {
		IDialogSettings settings = ProcessRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
		if (settings == null) {
			settings = ProcessRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
		}
		return settings;
	}

	public List getSelection(boolean updateHistory, boolean storeBlockSettings) {
		// computeResult must run before getResult and openEditorsOnFinish are read. updateHistory
		// is passed through unchanged.
		fContributorBlock.computeResult(updateHistory);
		
		fOpenEditorsOnFinish = fContributorBlock.openEditorsOnFinish();
		
		if (storeBlockSettings) {
			fContributorBlock.storeBlockSettings(getDialogSettings());
		}
		// Arrays.asList gives a fixed-size list backed by the block's result array.
		return Arrays.asList(fContributorBlock.getResult());
	}
	
	public Button getDefaultButton() {
		return null;
	}

	public GridData setLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}

	public void setImporting(boolean importing) {
		fImporting = importing;
		
		// Importing turns the archived filter off, and not importing turns it on.
		fIncludeArchivedFilter = !fImporting;
		
		if (fImporting) {
			setTitle(Messages.ContributorSelectionPage_2); 
			setDescription(Messages.ContributorSelectionPage_3); 
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/wizban/impt_user_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			setTitle(Messages.ContributorSelectionPage_4); 
			setDescription(Messages.ContributorSelectionPage_5); 
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/wizban/contributor_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setIncludeArchivedFilter(boolean includeArchivedFilter) {
		fIncludeArchivedFilter = includeArchivedFilter;
	}
	@Override
	public void setPageComplete(boolean complete) {
		// Needs createControl to have run, since getSelection dereferences fContributorBlock. The
		// handles are refreshed before the flag is stored.
		updateContributors();
		super.setPageComplete(complete);
	}
	
	private void updateContributors() {
		List contributorHandles = getSelection(false, false);
		setContributorHandles(contributorHandles);
	}
	
	private void setContributorHandles(List contributorHandles) {
		getWizardContext().fContributorHandles = contributorHandles;
	}

	@Override
	public boolean isPageComplete() {
		// The result is recomputed without touching history. The page counts as complete exactly
		// when at least one contributor is selected, whatever setPageComplete was given.
		fContributorBlock.computeResult(false);
		
		if (fContributorBlock.getResult().length > 0)
			return true;
		
		return false;
	}
	
	public void setAllowOpenEditorsOnFinish(boolean allow) {
		fAllowOpenEditorsOnFinish = allow;
	}

	public boolean allowOpenEditorsOnFinish() {
		return fAllowOpenEditorsOnFinish;
	}

	public boolean openEditorsOnFinish() {
		return fOpenEditorsOnFinish;
	}
}
