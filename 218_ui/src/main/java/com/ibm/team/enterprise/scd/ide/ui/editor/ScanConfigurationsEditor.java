/*
 * Form editor that lists the scan configurations of one project area, whose handle comes from the
 * editor input. Its header shows the area's name in a read-only field, a toolbar with the
 * show-results and refresh actions, and a message area whose error links are handled by
 * ErrorMessageHyperlinkListener. Loading happens in background jobs: fetchScanConfigurationList
 * fetches the area's name from the repository and refills the pair list, which the overview page
 * reads through getStreamScanConfigurationPairs. After the initial fetch, refreshUI fills in the
 * name and enables the show-results action. refreshEditor repeats the fetch on demand, asking
 * first when unsaved changes would be lost.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.ide.ui.action.RefreshScanConfigurationEditorAction;
import com.ibm.team.enterprise.scd.ide.ui.action.ShowScanResultsForProjectAreaAction;
import com.ibm.team.enterprise.scd.ide.ui.helper.ScdJob;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScanConfigurationsEditor extends AbstractScdEditor {

	/**
	 * Key for the single editor-wide error message, so setEditorErrorMessage replaces an earlier
	 * one instead of stacking it, and clearEditorErrorMessage can remove it.
	 */
	protected static final String EDITOR_ERROR_ID = "editorErrorId"; //$NON-NLS-1$

    /**
     * Taken from the header form in createHeaderContents; the error-message methods below rely on
     * that having already run.
     */
    private IMessageManager messageManager;

	/**
	 * Partial item holding only the name property, replaced on every fetch; it is null until the
	 * first fetch finishes.
	 */
	private IProjectArea projectArea;

	/**
	 * Created on the first fetch, then cleared and refilled in place, so a reference obtained from
	 * getStreamScanConfigurationPairs sees later refreshes.
	 */
	private List<StreamScanConfigurationPair> streamScanConfigurationPairs;
	private Text projectAreaNameField;

	private ShowScanResultsForProjectAreaAction showProjectAreaScanResultsAction;
	private RefreshScanConfigurationEditorAction refreshEditorAction;



	/**
	 * Created in addPages; the dirty listener, the refresh job and refreshUI all call into it.
	 */
	private ScanConfigurationsOverviewEditorPage overviewPage;

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		Form form = headerForm.getForm().getForm();
		form.setText(Messages.ScanConfigurationsEditor_TITLE);
		form.setImage(null);
		FormToolkit toolkit = headerForm.getToolkit();
		// The toolbar is built before the message manager and head client; the show-results action
		// starts disabled until refreshUI has a project area.
		contributeToToolbar(form.getToolBarManager());

        messageManager = headerForm.getMessageManager();
        messageManager.setDecorationPosition(SWT.TOP | SWT.LEFT);
        form.addMessageHyperlinkListener(new ErrorMessageHyperlinkListener(this));

		// Custom head client: a two-column grid with a label and a text field, the field grabbing
		// the spare width.
		Composite head = headerForm.getForm().getForm().getHead();
        Composite container = toolkit.createComposite(head);
		container.setLayoutData(new FormAttachment());
		container.setLayout(new GridLayout(2, false));
		container.setBackground(null);
		toolkit.createLabel(container, Messages.ScanConfigurationsEditor_PROJECT_AREA_LABEL).setBackground(null);

		projectAreaNameField = toolkit.createText(container, "", SWT.READ_ONLY | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(projectAreaNameField);

		headerForm.getForm().setHeadClient(container);
		// Whenever the dirty state changes, as setDirty fires PROP_DIRTY, the overview page's tool
		// items and stream viewer are refreshed to match.
		addPropertyListener(new IPropertyListener() {
            @Override
            public void propertyChanged(Object source, int propertyId) {
                if (source instanceof IEditorPart) {
                    if (propertyId == IEditorPart.PROP_DIRTY) {
                        overviewPage.updateScanConfigurationToolItems();
                        overviewPage.refreshStreamViewer();
                    }
                }
            }
		});

		// Started last, once every header widget that refreshUI touches exists.
		runInitialFetchJob();
	}

	@Override
    protected void doInitialFetch(IProgressMonitor monitor) throws TeamRepositoryException {
		fetchScanConfigurationList(monitor);
	}

	public void refreshEditor() {
		// Reloading would overwrite unsaved edits, so the user must confirm; cancelling leaves the
		// editor untouched.
		if (isDirty()) {
			if (!MessageDialog.openConfirm(getSite().getShell(),
			        Messages.CONFIRM_DIALOG_TITLE,
			        Messages.ScanConfigurationsOverviewEditorPage_CONFIRM_REFRESH))
		        return;
		}

		Job job = new ScdJob<Object>("Refresh scan configurations editor") { //$NON-NLS-1$

            @Override
            protected void preRunUIJob() {
                // The busy indicator and wait cursor are set before the background work and
                // cleared in both the success and the failure callback, which keeps the busy count
                // balanced.
                setBusy(true);
                getSite().getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
            }

            @Override
            protected Object runBackgroundJob(IProgressMonitor monitor) throws TeamRepositoryException {
                // Work is split evenly: 50 of 100 ticks for the project area fetch and 50 for the
                // page's configuration refresh.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                fetchScanConfigurationList(progress.newChild(50));
                overviewPage.refreshScanConfiguration(progress.newChild(50));
                return null;
            }

            @Override
            protected void runUIJobOnSuccess() {
                // The dirty flag is cleared before the page redraws, which also fires the dirty
                // listener registered in createHeaderContents.
                setDirty(false);
                overviewPage.refreshStreamList();
                overviewPage.refreshScanConfigurationUI(isDirty());
                setBusy(false);
                getSite().getShell().setCursor(null);
            }


            @Override
            protected void runUIJobOnFailure() {
                setBusy(false);
                getSite().getShell().setCursor(null);
            }
		};
		job.schedule();
	}

	private void fetchScanConfigurationList(IProgressMonitor monitor) throws TeamRepositoryException {
	    SubMonitor progress = SubMonitor.convert(monitor, 100);

	    // The handle comes from the editor input's adapter, and its origin is cast to the team
	    // repository to fetch from.
	    IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getEditorInput().getAdapter(IProjectAreaHandle.class);
	    ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
	    // Fetches only the name property; 30 of the 100 ticks go here and 70 to the pair lookup
	    // below.
	    projectArea = (IProjectArea) repository.itemManager().fetchPartialItem(projectAreaHandle,
	            1, Arrays.asList(new String[] { "name" }), progress.newChild(30)); //$NON-NLS-1$

	    if (streamScanConfigurationPairs != null)
	        streamScanConfigurationPairs.clear();
	    else
	        streamScanConfigurationPairs =  new ArrayList<StreamScanConfigurationPair>();

	    streamScanConfigurationPairs.addAll(ScdUIUtil.getStreamScanConfigurationPairs(projectArea, false, progress.newChild(70)));
	}

	private void contributeToToolbar(IToolBarManager toolbarManager) {
		// Given an empty selection and disabled, so it cannot act before the project area is
		// known; refreshUI later supplies the area and enables it.
		showProjectAreaScanResultsAction = new ShowScanResultsForProjectAreaAction();
		showProjectAreaScanResultsAction.setActivePart(null, getActiveEditor());
		showProjectAreaScanResultsAction.selectionChanged(null, new StructuredSelection());
		showProjectAreaScanResultsAction.setEnabled(false);
		toolbarManager.add(showProjectAreaScanResultsAction);

		refreshEditorAction = new RefreshScanConfigurationEditorAction(this);
		refreshEditorAction.setEnabled(true);
		toolbarManager.add(refreshEditorAction);

		// Forces the toolbar to rebuild so that both contributions appear.
		toolbarManager.update(true);
	}
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
	}

	@Override
	protected void refreshUI() {
	    // Runs on the UI thread after the initial fetch and reads the project area that fetch
	    // stored.
	    projectAreaNameField.setText(projectArea.getName());
		// Hands the fetched area to the action as if it were selected, which makes it the target
		// of the action's next run.
		showProjectAreaScanResultsAction.selectionChanged(null, new StructuredSelection(projectArea));
		showProjectAreaScanResultsAction.setEnabled(true);
		overviewPage.refreshStreamList();
	}

	@Override
    protected void addPages() {
		try {
			overviewPage = new ScanConfigurationsOverviewEditorPage(this);
			addPage(overviewPage);
		} catch (Exception e) {
		    MessageDialog.openError(
		            getSite().getShell(),
		            Messages.ERROR_DIALOG_TITLE,
		            NLS.bind(Messages.ERROR_OPEN_EDITOR,
		                    new Object[] { getEditorInput().getName(), e.getLocalizedMessage() }));
		    Activator.log(e);
		}
	}

    /**
     * Add the error message.
     *
     * @param control
     * @param errorMessage
     */
    public void addErrorMessage(Control control, String errorMessage) {
        // Keyed by the control itself, so a control holds at most one such message and
        // clearMessages(control) removes it; the control also anchors the decoration.
        messageManager.addMessage(control,  errorMessage, null, IMessageProvider.ERROR, control);
    }

    /**
     * Clear all displayed error messages.
     */
    public void clearAllMessages() {
        messageManager.removeAllMessages();
    }

    /**
     * Clear all displayed error messages on the given control.
     *
     * @param control
     */
    public void clearMessages(Control control) {
        messageManager.removeMessages(control);
    }

    /**
     * Set an editor error message.
     *
     * @param errorMessage
     */
    public void setEditorErrorMessage(String errorMessage) {
        // Not tied to any control, so it appears only in the form header.
        messageManager.addMessage(EDITOR_ERROR_ID,  errorMessage, null, IMessageProvider.ERROR);
    }

    /**
     * Clear the editor message.
     */
    public void clearEditorErrorMessage() {
        messageManager.removeMessage(EDITOR_ERROR_ID);
    }


	@Override
	public ScanConfigurationsEditorInput getEditorInput() {
		// Narrows the return type for callers; any other input type would fail here with a
		// ClassCastException.
		return (ScanConfigurationsEditorInput) super.getEditorInput();
	}


	public List<StreamScanConfigurationPair> getStreamScanConfigurationPairs() {
		// Returns the live list, not a copy; it is null before the first fetch.
		return streamScanConfigurationPairs;
	}
}
