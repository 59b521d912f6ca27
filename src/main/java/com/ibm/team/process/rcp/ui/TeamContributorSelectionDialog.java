package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.internal.rcp.ui.ContributorQueryRunnable;
import com.ibm.team.process.internal.rcp.ui.ContributorSelectionBlock;
import com.ibm.team.process.internal.rcp.ui.HelpContextIds;
import com.ibm.team.process.internal.rcp.ui.IBlockContainer;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A dialog for choosing contributors.
 * Clients may instantiate this class.
 */
public class TeamContributorSelectionDialog extends TitleAreaDialog implements IBlockContainer
{

	private static final String DIALOG_SETTINGS = "com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog"; //$NON-NLS-1$

	/**
	 * The team area repository to use
	 */
	private ITeamRepository fRepository;
	
	/**
	 * Should multiple selection be supported
	 */
	private boolean fMultiselection;
	
	/**
	 * The selection block used by this dialog
	 */
	private ContributorSelectionBlock fSelectionBlock;
	
	/**
	 * List of contributors not to be included in the list or for use during validation.
	 */
	private List fFilteredContributors;
	
	/**
	 * Localized UI resources
	 */
	private ResourceManager fResourceManager;
	
	/**
	 * Label to use in the filter tree
	 */
	private String fSeparatorLabel;
	
	/**
	 * Any view filters use may have specified
	 */
	private List fFilters;

	/**
	 * Should history based items be presented in the dialog
	 */
	private boolean fIncludeHistory= true;
	
	/**
	 * Should the option to include archives contributors be presented in the list
	 */
	private boolean fIncludeArchivedFilter= true;
		
	/**
	 * The user's choice(s) 
	 */
	private Object[] fResult;
	
	/**
	 * Was open editor on finish set
	 */
	private boolean fOpenEditorOnFinish;
	
	/**
	 * The dialog title used
	 */
	private String fTitle;

	/**
	 * The dialog message to use
	 */
	private String fMessage;
	
	/**
	 * The message to use in the filter tree
	 */
	private String fHeaderLabel;
	
	/**
	 * The title of the dialog's shell
	 */
	private String fShellTitle;
	
	/**
	 * The help context ID to hook in this dialog
	 */
	private String fHelpContextId;
	
	/**
	 * The image descriptor to use as the title image
	 */
	private ImageDescriptor fTitleImageDescriptor;
	
	/**
	 * Should finishing this dialog open editors for the results
	 */
	private boolean fAllowOpenEditorsOnFinish= false;
	
	/**
	 * The query initially begun upon content assist entry
	 */
	private ContributorQueryRunnable fQueryRunnable;
	
	/**
	 * Should this dialog report the page is complete
	 */
	private boolean fPageIsComplete;
	/**
	 * Constructs a new contrubutor selection dialog
	 * 
	 * @param parent the parent shell within which to create this dialog
	 * @param repository the repository to use when looking for contributors
	 */
	public TeamContributorSelectionDialog(Shell parent, ITeamRepository repository)
	{
		// By default no contributors are filtered and multiple selection is enabled.
		this(parent, repository, Collections.EMPTY_LIST, true);
	}
	
	/**
	 * Constructs a new contrubutor selection dialog
	 * 
	 * @param parent the parent shell within which to create this dialog
	 * @param repository the repository to use when looking for contributors
	 * @param filteredContributors Contributors to be filtered by this dialog
	 * @param multiselection Should multiple selections be supported
	 */
	public TeamContributorSelectionDialog(Shell parent, ITeamRepository repository, List filteredContributors, boolean multiselection)
	{
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Requires a repository with an id; a null repository fails here with an exception.
		Assert.isTrue(repository.getId() != null);
		fRepository = repository;
		fMultiselection= multiselection;
		fFilteredContributors= filteredContributors;
		// Owns the title image created in create(). It is disposed in close().
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		fMessage= Messages.TeamContributorSelectionDialog_6; 
		fShellTitle= Messages.TeamContributorSelectionDialog_4; 
		fHelpContextId= "com.ibm.team.process.rcp.ui.csh_select_user"; //$NON-NLS-1$
		fTitleImageDescriptor= AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", //$NON-NLS-1$
			"icons/wizban/contributor_wizban.gif"); //$NON-NLS-1$
		fTitle= Messages.TeamContributorSelectionDialog_2;
	}

	/**
	 * Returns the result of the dialog. Will return null if the dialog was cancelled.
	 * Otherwise will contain all the contributors selected by the user, or the one
	 * if the dialog only supports single selection.
	 * 
	 * @return the user's selected contributors or <code>null</code>
	 */
	public IContributorHandle[] getContributorResult() {
		// Reads from the selection block, so this is only valid after the dialog area has been
		// created.
		Object[] handles= fSelectionBlock.getResult();
		IContributorHandle[] result= new IContributorHandle[handles.length];
		// Every element must be an IContributorHandle, or the copy throws ArrayStoreException.
		System.arraycopy(handles, 0, result, 0, handles.length);
		return result;
	}
	
	protected Control createContents(Composite parent) {
		HelpContextIds.hookHelpListener(parent, fHelpContextId);
		return super.createContents(parent);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea= (Composite) super.createDialogArea(parent);
		Composite blockContainer= new Composite(dialogArea, SWT.NONE);
		GridLayout layout= new GridLayout(1, true);
		layout.marginWidth= 10;
		layout.marginHeight= 10;
		blockContainer.setLayout(layout);
		blockContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The block is built from the current flags and settings. The setters for history, the
		// archived filter, the query runnable, labels and filters only take effect if called
		// before the dialog is opened.
		fSelectionBlock= new ContributorSelectionBlock(fMultiselection, fIncludeHistory, fIncludeArchivedFilter, this, fRepository, fFilteredContributors);
		if (fQueryRunnable != null)
		{
			fSelectionBlock.setQueryRunnable(fQueryRunnable);
		}
		if (fSeparatorLabel != null)
		{
			fSelectionBlock.setSeparatorLabel(fSeparatorLabel);	
		}
		if (fFilters != null)
		{
			Iterator iterator= fFilters.iterator();
			while (iterator.hasNext())
			{
				fSelectionBlock.addListFilter((ViewerFilter)iterator.next());
			}
		}
		if (fHeaderLabel != null)
		{
			fSelectionBlock.setHeaderLabelText(fHeaderLabel);
		}
		Control block= fSelectionBlock.create(blockContainer);
		// Saved settings are restored before the filter is applied, so the first listing reflects
		// them.
		fSelectionBlock.restoreBlockSettings(getDialogSettings());
		fSelectionBlock.applyFilter();
		return block;
	}
	
	public void create()
	{
		super.create();
		// OK stays disabled until the block reports completion through setPageComplete(true).
		getDefaultButton().setEnabled(false);
		fSelectionBlock.getPatternControl().setFocus();
		setTitle(fTitle);
		setMessage(fMessage);
		getShell().setText(fShellTitle);
		setTitleImage(fResourceManager.createImage(fTitleImageDescriptor));
	}

	protected IDialogSettings getDialogSettings()
	{
		// The settings section is created on first use, so this never returns null.
		IDialogSettings settings= ProcessRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
		if (settings == null)
		{
			settings= ProcessRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
		}
		return settings;
	}
	
	public boolean close()
	{
		// Any failure here, including a block that was never created, is logged so that
		// super.close() still runs.
		try
		{
			fSelectionBlock.storeBlockSettings(getDialogSettings());
			fResourceManager.dispose();
			fSelectionBlock.dispose();
		}
		catch(Throwable t)
		{
			ProcessRCPUIPlugin.getDefault().log(t);
		}
		return super.close();
	}
	
	public GridData setLayoutData(Button button)
	{
		setButtonLayoutData(button);
		return (GridData) button.getLayoutData();
	}

	/**
	 * OK and CANCEL severities, like a null status, leave type at 0, which is
	 * IMessageProvider.NONE.
	 */
	public void setStatus(IStatus status)
	{
		int type = 0;

		if (status != null)
		{
			switch (status.getSeverity())
			{
				case IStatus.INFO:
					type = IMessageProvider.INFORMATION;
					break;
				case IStatus.WARNING:
					type = IMessageProvider.WARNING;
					break;
				case IStatus.ERROR:
					type = IMessageProvider.ERROR;
					break;
			}
		}

		// Status code 55 is shown to the user even when the status is OK
		if (status != null && (!status.isOK() || status.getCode() == 55))
		{
			String msg = status.getMessage();
			// An empty message leaves the currently shown message unchanged.
			if (msg.length() != 0)
			{
				setMessage(status.getMessage(), type);
			}
		}
		else
		{
			// A null or plain OK status restores the default dialog message.
			setMessage(fMessage);
		}
	}
	
	protected void computeResult()
	{
		fSelectionBlock.computeResult(true);
		// Captured here because close() disposes the block afterwards.
		fOpenEditorOnFinish= fSelectionBlock.openEditorsOnFinish();
		setResult(fSelectionBlock.getResult());
	}
	
	private void setResult(Object[] result)
	{
		fResult= result;
	}
	
	public Object[] getResult()
	{
		return fResult;
	}
	
	public Object getFirstResult()
	{
		if (fResult == null || fResult.length == 0)
		{
			return null;
		}
		return fResult[0];
	}
	
	/**
	 * Returns null until the button bar has been created.
	 */
	public Button getDefaultButton()
	{
		return getButton(IDialogConstants.OK_ID);
	}
	
	public boolean isPageComplete()
	{
		return fPageIsComplete;
	}
	
	public void finish()
	{
		okPressed();
	}
	
	protected void okPressed()
	{
		// The result must be taken before super.okPressed() closes the dialog and disposes the
		// block.
		computeResult();
		super.okPressed();
		
	}
	
	/**
	 * Adds a viewer filter to this dialog's filter list
	 * 
	 * @param filter the filter to add
	 */
	public void addListFilter(ViewerFilter filter)
	{
		if (fFilters == null)
		{
			fFilters= new ArrayList();
		}
		fFilters.add(filter);
	}
	
	/**
	 * Set the label description for the separator label for the filter tree
	 * 
	 * @param separatorLabel the label to use
	 */
	public void setSeparatorLabel(String separatorLabel)
	{
		fSeparatorLabel= separatorLabel;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.rcp.ui.IBlockContainer#allowOpenEditorsOnFinish()
	 */
	public boolean allowOpenEditorsOnFinish()
	{
		return fAllowOpenEditorsOnFinish;
	}
	
	/**
	 * Sets whether open editors on finish should be allowed or not
	 * 
	 * @param allowOpenEditors if open editors for any results should be performed
	 */
	public void setAllowOpenEditorsOnFinish(boolean allowOpenEditors)
	{
		fAllowOpenEditorsOnFinish= allowOpenEditors;
	}
	
	/**
	 * Returns whether or not open editors should be honored by this dialog
	 * 
	 * @return if open editors be honored upon finish
	 */
	public boolean openEditorsOnFinish()
	{
		return fOpenEditorOnFinish;
	}
	
	protected void cancelPressed()
	{
		// A running contributor search is stopped before the dialog closes.
		if (fSelectionBlock.isSearching())
		{
			fSelectionBlock.cancelSearch();
		}
		super.cancelPressed();
	}
	
	/**
	 * Sets the title of this dialog. Set or reset before opening the dialog.
	 * 
	 * @param title the new title
	 */
	public void setTitle(String title)
	{
		fTitle= title;
		super.setTitle(title);
	}
	
	/**
	 * Set the shell title of this dialog. Must be set before opening the dialog.
	 * 
	 * @param shellTitle title of the dialog's shell
	 */
	public void setShellTitle(String shellTitle)
	{
		fShellTitle= shellTitle;
	}
	
	/**
	 * Sets the message to be displayed in this dialog. Set or reset before opening the dialog.
	 * 
	 * @param message the new message
	 */
	public void setMessage(String message)
	{
		fMessage= message;
		// Before the dialog area exists the message is only stored; create() applies it later.
		if (fSelectionBlock != null)
		{
			super.setMessage(message);
		}
	}

	/**
	 * Sets the help context id to hook the dialog with. Must be set before opening the dialog..
	 * 
	 * @param helpContextId the help context id to use
	 */
	public void setHelpContextId(String helpContextId)
	{
		fHelpContextId= helpContextId;
	}

	/**
	 * Sets the title image of the dialog. Must be set before opening the dialog.
	 * 
	 * @param imageDescriptor the image descriptor for the new title image
	 */
	public void setTitleImageDescriptor(ImageDescriptor imageDescriptor)
	{
		fTitleImageDescriptor= imageDescriptor;
	}
	
	/**
	 * Sets whether to include history based selections on the dialog or not
	 * 
	 * @param includeHistory whether to include history
	 */
	public void setIncludeHistory(boolean includeHistory)
	{
		fIncludeHistory= includeHistory;
	}
	
	/**
	 * Sets whether to include the filter for including archived contributors in the list
	 * 
	 * @param includeArchivedFilter whether to include the filter
	 */
	public void setIncludeArchivedFilter(boolean includeArchivedFilter)
	{
		fIncludeArchivedFilter= includeArchivedFilter;
	}

	/**
	 * Sets the query runnable to use when filtering contributors.
	 * <p>
	 * Generally this will be used in conjunction with a content assist session initiator
	 * </p>
	 * @param runnable the query runnable to use
	 */
	public void setQueryRunnable(ContributorQueryRunnable runnable)
	{
		fQueryRunnable= runnable;
	}
	
	/**
	 * Sets the label to use in the tree above the list of filters in the dialog
	 * 
	 * @param headerLabel the header label to use
	 */
	public void setHeaderLabel(String headerLabel)
	{
		fHeaderLabel= headerLabel;
	}
	
	public void setPageComplete(boolean complete)
	{
		fPageIsComplete= complete;
		Button defaultButton= getDefaultButton();
		// Before the buttons exist only the flag is stored. create() then disables OK regardless
		// of this flag.
		if (defaultButton != null)
		{
			this.getDefaultButton().setEnabled(complete);
		}
	}
}
