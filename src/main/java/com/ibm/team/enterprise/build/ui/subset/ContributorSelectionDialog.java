package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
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
 * Contributor selection dialog.
 * <p>
 * 
 * This class may be instantiated and subclassed.
 * </p>
 * 
 */
public class ContributorSelectionDialog extends TitleAreaDialog implements IBlockContainer {

    /**
     * Section name inside the process plugin's dialog settings. Renaming it loses previously
     * stored block settings.
     */
    private final static String DIALOG_SETTINGS = "com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog"; //$NON-NLS-1$

    private ITeamRepository fRepository;
    private boolean fMultiselection;
    private ContributorSelectionBlock fSelectionBlock;
    private List fFilteredContributors;
    private ResourceManager fResourceManager;
    private String fSeparatorLabel;
    private List<ViewerFilter> fFilters;
    private boolean fIncludeHistory = true;
    private boolean fIncludeArchivedFilter = true;
    private Object[] fResult;
    private boolean fOpenEditorOnFinish;
    private String fTitle;
    private String fMessage;
    private String fHeaderLabel;
    private String fShellTitle;
    private String fHelpContextId;
    private ImageDescriptor fTitleImageDescriptor;
    private boolean fAllowOpenEditorsOnFinish = false;
    private ContributorQueryRunnable fQueryRunnable;
    private boolean fPageIsComplete;

    /**
     * Constructor. The dialog does not filter contributors.
     * 
     * @param shell
     * @param repository
     */
    public ContributorSelectionDialog(Shell shell, ITeamRepository repository) {
        // No contributors are excluded, and multiselection is on.
        this(shell, repository, Collections.EMPTY_LIST, true);
    }

    /**
     * Constructor. The dialog filters contributors based on the given contributors list
     * 
     * @param shell
     * 
     * @param filteredContributors
     *            the list of users that should be excluded from the list.
     * @param multi
     *            whether multiselection is allowed
     */
    public ContributorSelectionDialog(Shell shell, ITeamRepository repository, List filteredContributors,
            boolean multi) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // The repository must have a non-null id, otherwise the assertion fails.
        Assert.isTrue(repository.getId() != null);
        fRepository = repository;
        fMultiselection = multi;
        fFilteredContributors = filteredContributors;
        // Owns the title image created in create(). The manager is disposed in close().
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        fMessage = Messages.ContributorSelectionDialog_MESSAGE;
        fShellTitle = Messages.ContributorSelectionDialog_TITLE;
        fHelpContextId = "com.ibm.team.process.rcp.ui.csh_select_user"; //$NON-NLS-1$
        fTitleImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", //$NON-NLS-1$
                "icons/wizban/contributor_wizban.gif"); //$NON-NLS-1$
        fTitle = Messages.ContributorSelectionDialog_TITLE;
    }

    /**
     * Returns the selected team contributor items
     * 
     * @return the contributors.
     */
    public IContributorHandle[] getContributorResult() {
        // Valid only after the dialog area exists. Copying into the typed array throws
        // ArrayStoreException if any result is not an IContributorHandle.
        Object[] handles = fSelectionBlock.getResult();
        IContributorHandle[] result = new IContributorHandle[handles.length];
        System.arraycopy(handles, 0, result, 0, handles.length);
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite
     * )
     */
    protected Control createContents(Composite parent) {
        HelpContextIds.hookHelpListener(parent, fHelpContextId);
        return super.createContents(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        // The query runnable, separator, filters, header and include flags are read only here.
        // Setting them after the dialog area is built has no effect.
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite blockContainer = new Composite(dialogArea, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        blockContainer.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        blockContainer.setLayoutData(data);

        fSelectionBlock = new ContributorSelectionBlock(fMultiselection, fIncludeHistory, fIncludeArchivedFilter, this,
                fRepository, fFilteredContributors);
        if (fQueryRunnable != null) {
            fSelectionBlock.setQueryRunnable(fQueryRunnable);
        }
        if (fSeparatorLabel != null) {
            fSelectionBlock.setSeparatorLabel(fSeparatorLabel);
        }
        if (fFilters != null) {
            Iterator<ViewerFilter> iterator = fFilters.iterator();
            while (iterator.hasNext()) {
                fSelectionBlock.addListFilter(iterator.next());
            }
        }
        if (fHeaderLabel != null) {
            fSelectionBlock.setHeaderLabelText(fHeaderLabel);
        }

        Control block = fSelectionBlock.create(blockContainer);
        // Settings are restored before the first filter pass so that the pass uses them.
        fSelectionBlock.restoreBlockSettings(getDialogSettings());
        fSelectionBlock.applyFilter();
        return block;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#create()
     */
    public void create() {
        // OK stays disabled until setPageComplete(true). Title and message are applied after
        // super.create() because setMessage forwards only once the selection block exists.
        super.create();
        getDefaultButton().setEnabled(false);
        fSelectionBlock.getPatternControl().setFocus();

        setTitle(fTitle);
        setMessage(fMessage);
        getShell().setText(fShellTitle);
        setTitleImage(fResourceManager.createImage(fTitleImageDescriptor));
    }

    /**
     * The settings section is created on first use.
     */
    protected IDialogSettings getDialogSettings() {
        IDialogSettings settings = ProcessRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
        if (settings == null) {
            settings = ProcessRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
        }
        return settings;
    }

    /**
     * Stores the block settings and releases resources before closing.
     * 
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
        // A Throwable from storing or disposing is logged, so super.close() still runs. This
        // includes the case where the block was never created.
        try {
            fSelectionBlock.storeBlockSettings(getDialogSettings());
            fResourceManager.dispose();
            fSelectionBlock.dispose();
        } catch (Throwable e) {
            ProcessRCPUIPlugin.getDefault().log(e);
        }

        return super.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.process.internal.rcp.ui.IBlockContainer#setLayoutData(org.eclipse.swt.widgets
     * .Button)
     */
    public GridData setLayoutData(Button button) {
        setButtonLayoutData(button);
        // Assumes setButtonLayoutData leaves GridData on the button.
        return (GridData) button.getLayoutData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.process.internal.rcp.ui.IBlockContainer#setStatus(org.eclipse.core.runtime
     * .IStatus)
     */
    public void setStatus(IStatus status) {
        // OK and CANCEL severities keep type 0.
        int type = 0;
        if (status != null) {
            switch (status.getSeverity()) {
            case IStatus.INFO:
                type = IMessageProvider.INFORMATION;
                break;
            case IStatus.WARNING:
                type = IMessageProvider.WARNING;
                break;
            case IStatus.ERROR:
                type = IMessageProvider.ERROR;
                break;
            default:
                break;
            }
        }
        // status code 55 is reported by the selection block when the pattern matches nothing
        if (status == null || (status.isOK() && status.getCode() != 55)) {
            setMessage(fMessage);
        } else {
            // A status with an empty message leaves the current message shown.
            if (status.getMessage().length() != 0) {
                setMessage(status.getMessage(), type);
            }
        }
    }

    /**
     * Store the results in fResult field.
     */
    protected void computeResult() {
        fSelectionBlock.computeResult(true);
        fOpenEditorOnFinish = fSelectionBlock.openEditorsOnFinish();
        setResult(fSelectionBlock.getResult());
    }

    private void setResult(Object[] result) {
        fResult = result;
    }

    /**
     * Returns the selected objects.
     * 
     * @return Returns the result.
     */
    public Object[] getResult() {
        return fResult;
    }

    /**
     * Returns the first selected object.
     * 
     * @return Returns the result.
     */
    public Object getFirstResult() {
        // Null before OK is pressed, and null when the selection is empty.
        if (fResult != null) {
            return fResult.length == 0 ? null : fResult[0];
        } else {
            return null;
        }
    }

    /**
     * Get the default button
     * 
     * @return the default button
     */
    public Button getDefaultButton() {
        return getButton(IDialogConstants.OK_ID);
    }

    public boolean isPageComplete() {
        // Reflects only what the block last passed to setPageComplete.
        return fPageIsComplete;
    }

    public void finish() {
        // Takes the same path as pressing OK.
        this.okPressed();
    }

    protected void okPressed() {
        // The result is read from the block before super.okPressed() closes the dialog, because
        // close() disposes the block.
        computeResult();
        super.okPressed();
    }

    /**
     * Can be used to apply additional filters to the selection list.
     * 
     * @param filter
     *            a viewer filter
     */
    public void addListFilter(ViewerFilter filter) {
        // Filters reach the block only if they are added before the dialog area is created.
        if (fFilters == null) {
            fFilters = new ArrayList<ViewerFilter>();
        }
        fFilters.add(filter);
    }

    /**
     * Set the separator label.
     * 
     * @param separatorLabel
     *            the separator label
     */
    public void setSeparatorLabel(String separatorLabel) {
        fSeparatorLabel = separatorLabel;
    }

    public boolean allowOpenEditorsOnFinish() {
        return fAllowOpenEditorsOnFinish;
    }

    /**
     * Sets whether or not an editor is opened on the selection.
     * 
     * @param allowOpenEditors
     *            true if an editor should be opened on the selected object
     */
    public void setAllowOpenEditorsOnFinish(boolean allowOpenEditors) {
        fAllowOpenEditorsOnFinish = allowOpenEditors;
    }

    public boolean openEditorsOnFinish() {
        return fOpenEditorOnFinish;
    }

    protected void cancelPressed() {
        // A running search is cancelled before the dialog closes.
        if (fSelectionBlock.isSearching()) {
            fSelectionBlock.cancelSearch();
        }
        super.cancelPressed();
    }

    public void setTitle(String title) {
        // Stored so that create() reapplies it.
        fTitle = title;
        super.setTitle(title);
    }

    public void setShellTitle(String shellTitle) {
        fShellTitle = shellTitle;
    }

    public void setMessage(String message) {
        // Before the block exists the message is only stored, and create() applies it later.
        fMessage = message;
        if (fSelectionBlock != null) {
            super.setMessage(message);
        }
    }

    public void setHelpContextId(String helpContextId) {
        fHelpContextId = helpContextId;
    }

    public void setTitleImageDescriptor(ImageDescriptor imageDescriptor) {
        fTitleImageDescriptor = imageDescriptor;
    }

    public void setIncludeHistory(boolean includeHistory) {
        fIncludeHistory = includeHistory;
    }

    public void setIncludeArchivedFilter(boolean includeArchivedFilter) {
        fIncludeArchivedFilter = includeArchivedFilter;
    }

    public void setQueryRunnable(ContributorQueryRunnable runnable) {
        fQueryRunnable = runnable;
    }

    public void setHeaderLabel(String headerLabel) {
        fHeaderLabel = headerLabel;
    }

    public void setPageComplete(final boolean b) {
        fPageIsComplete = b;
        Button defaultButton = getDefaultButton();
        // Buttons may not exist yet, in which case only the flag is kept.
        if (defaultButton != null) {
            getDefaultButton().setEnabled(b);
        }
    }

}
