/*
 * Builds a form-editor page whose single collapsible section hosts a PendingPortsControl for the
 * editor input's workspace and component, and keeps it in step with the shared ports cache. The
 * constructor registers the page for PORTS_CACHE_UPDATED events. Once createFormContent has stored
 * the managed form, handleEvents posts a control refresh to the UI thread. A toolbar button in the
 * section header sends a refresh request for this component to the same cache manager. While the
 * section is collapsed, its title also shows the control's status label. dispose removes the
 * listener and disposes the control.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PendingPortsPage extends TeamFormPage implements IListener {

    public static final String PAGE_ID = "com.ibm.team.internal.filesystem.ui.editors.port.PendingPortsPage"; //$NON-NLS-1$
    public static final String PAGE_NAME = Messages.PendingPortsPage_PENDING_PORTS_PAGE_NAME;

    /**
     * Supplies the workspace and component passed both to the control and to each refresh request.
     */
    private PortEditorInput fEditorInput;
    /**
     * Passed through unchanged to the PendingPortsControl.
     */
    private IOperationRunner fOpRunner;

    // form widgets
    private IManagedForm fManagedForm;
    /**
     * Assigned in createFormContent; createPortsSection and createSectionHeader use it, so they
     * must run after that assignment.
     */
    private FormToolkit fToolkit;

    /**
     * Its title switches between the plain title and a collapsed form that carries the status
     * label.
     */
    private Section fPendingPortsSection;

    /**
     * Stays null until createPortsSection runs; the deferred refresh and dispose check for null,
     * while setFocus assumes the control exists.
     */
    private PendingPortsControl fPendingPortsControl;

    public PendingPortsPage(FormEditor editor, PortEditorInput editorInput, IOperationRunner runner) {
        super(editor, PAGE_ID, PAGE_NAME);
        fEditorInput = editorInput;
        fOpRunner = runner;
        // Because registration happens here, events can arrive before any widgets exist;
        // handleEvents drops them while fManagedForm is still null.
        addListeners();
    }

    private void addListeners() {
        PortsCacheManager.getInstance().addGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$
    }

    /*
     * non-Javadoc
     * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
     */
    public void handleEvents(List actualEvents) {
        // Events received before createFormContent are dropped, not queued.
        if (fManagedForm == null) {
            return;
        }
        boolean portsUpdated = false;
        // Only the presence of a matching event matters: the loop stops at the first
        // PORTS_CACHE_UPDATED, so a batch holding several still leads to a single refresh.
        for (Object object : actualEvents) {
            if (!(object instanceof IEvent)) {
                continue;
            }
            IEvent event = (IEvent) object;
            if (event.getEventType() == "PORTS_CACHE_UPDATED") { //$NON-NLS-1$
                portsUpdated = true;
                break;
            }
        }
        if (!portsUpdated) {
            return;
        }
        // Don't update further if form is disposed
        final ScrolledForm form = fManagedForm.getForm();
        // Events can still arrive after the form's widgets are gone, and SWT throws if getDisplay
        // is called on a disposed widget, so both the form and its display are checked.
        if (form == null || form.isDisposed()) {
            return;
        }
        Display display = form.getDisplay();
        if (display == null || display.isDisposed()) {
            return;
        }
        // Widget work is posted to the display thread because handleEvents may run on another
        // thread; asyncExec returns without waiting for the refresh.
        display.asyncExec(new Runnable() {
            public void run() {
                if (fPendingPortsControl != null) {
                    fPendingPortsControl.requestRefresh();
                    // Refreshes the status text in the collapsed title; this has an effect only
                    // while the section is collapsed.
                    updatePortsSectionCollapsedText();
                }
            }
        });
    }

    private IOperationRunner getOperationRunner() {
        return fOpRunner;
    }

    /**
     * The forms framework calls this to build the page. It stores the managed form and toolkit
     * used by the rest of the page, then gives the body a two-column grid that the section spans.
     */
    protected void createFormContent(IManagedForm managedForm) {
        fManagedForm = managedForm;
        fToolkit = managedForm.getToolkit();

        final ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();

        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getFormBodyMargins()).spacing(
            LayoutConstants2.getFormBodySpacing()).applyTo(body);
        createPortsSection(body);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        // The help context is attached each time the page becomes active.
        if (active) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(),
                "com.ibm.team.filesystem.ide.ui.editor_gap_mergequeuepage"); //$NON-NLS-1$
        }
    }

    /**
     * Creates the section expanded, with a title bar and description. It places the control in a
     * two-column client and adds a refresh toolbar to the header.
     */
    private void createPortsSection(Composite parent) {
        int sectionStyle = ExpandableComposite.TITLE_BAR | Section.DESCRIPTION
                | ExpandableComposite.EXPANDED;

        fPendingPortsSection = createSection(fToolkit, parent, sectionStyle,
            Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE);
        fPendingPortsSection.setDescription(Messages.PendingPortsPage_PENDING_PORTS_SECTION_DESCRIPTION);

        Composite sectionBody = createComposite(fToolkit, fPendingPortsSection, 0);
        fPendingPortsSection.setClient(sectionBody);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sectionBody);

        fPendingPortsControl = new PendingPortsControl(
                fToolkit,
                getEditorSite(),
                sectionBody,
                fEditorInput.getWorkspace(),
                fEditorInput.getComponent(),
                getOperationRunner());

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 600; //force a minimum width for horizontal layout
        fPendingPortsControl.getComposite().setLayoutData(gridData);

        // The title and the vertical grab change together. When expanding (getState true), the
        // section grabs spare height and shows the plain title. When collapsing, it stops grabbing
        // height so the rows below can move up. A blank status label, such as one of only spaces,
        // keeps the plain title; otherwise the label is bound into the collapsed title.
        fPendingPortsSection.addExpansionListener(new ExpansionAdapter() {
            public void expansionStateChanging(ExpansionEvent e) {
                if (e.getState()) {
                    fPendingPortsSection.setText(Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE);
                    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fPendingPortsSection);
                } else {
                    String statusLabel = fPendingPortsControl.getStatusLabelText();
                    if (statusLabel == null || statusLabel.trim().length() == 0) {
                        fPendingPortsSection.setText(Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE);
                    } else {
                        fPendingPortsSection.setText(NLS.bind(
                            Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE_COLLAPSED, statusLabel));
                    }
                    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fPendingPortsSection);
                }
            }
        });
        // The initial layout data matches the expanded state set by the EXPANDED style.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(fPendingPortsSection);

        // Must follow the section's creation, since createSectionHeader walks up from the given
        // composite to find a Section.
        ToolBarManager toolbarManager = createSectionHeader(fToolkit, fPendingPortsSection);
        toolbarManager.add(new RefreshPortCacheAction());
        toolbarManager.update(true);
    }

    private void updatePortsSectionCollapsedText() {
        // Acts only while the section is collapsed, because the expansion listener has already set
        // the plain title for the expanded state. layout() lets the header resize to the new text.
        if (fPendingPortsSection != null && fPendingPortsControl != null && !fPendingPortsSection.isExpanded()) {
            String statusLabel = fPendingPortsControl.getStatusLabelText();
            if (statusLabel.trim().length() == 0) {
                fPendingPortsSection.setText(Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE);
            } else {
                fPendingPortsSection.setText(NLS.bind(
                    Messages.PendingPortsPage_PENDING_PORTS_SECTION_TITLE_COLLAPSED, statusLabel));
            }
            fPendingPortsSection.layout();
        }
    }

    /**
     * Icon-only toolbar push button (its text is null) that asks the cache manager to refresh this
     * editor's component.
     */
    private class RefreshPortCacheAction extends Action {
        public RefreshPortCacheAction() {
            super(null, Action.AS_PUSH_BUTTON);
            setToolTipText(Messages.CurrentPortPage_REFRESH_ACTION_TOOLTIP);
            setImageDescriptor(ImagePool.REFRESH_ICON);
        }

        /*
         * non-Javadoc
         * @see org.eclipse.jface.action.Action#run()
         */
        public void run() {
            if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
                ModelUtil.log("\nPendingPortsPage#RefreshPortCacheAction#run : Refresh requested"); //$NON-NLS-1$
            }
            // Wraps a single request for this editor's workspace and component, marked to refresh
            // pending port items, in a one-element set for the cache manager.
            Set<PortsCacheManager.ComponentUpdateRequest> componentToRefresh = new HashSet<PortsCacheManager.ComponentUpdateRequest>(
                    1);
            PortsCacheManager.ComponentUpdateRequest request = new PortsCacheManager.ComponentUpdateRequest(
                    fEditorInput.getWorkspace(), fEditorInput.getComponent(), false, true);
            request.refreshPendingPortItems();
            componentToRefresh.add(request);
            PortsCacheManager.getInstance().requestPortCacheComponentRefresh(componentToRefresh);
        }
    }

    /**
     * Returns null until the page content has been created.
     */
    public PendingPortsControl getPortsControl() {
        return fPendingPortsControl;
    }

    private Composite createComposite(FormToolkit toolkit, Composite parent, int style) {
        Composite composite = toolkit.createComposite(parent);
        return composite;
    }

    private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
        Section section = toolkit.createSection(parent, style);
        section.setText(title);
        return section;
    }

    /**
     * Creates a header text client with a toolbar for the section enclosing
     * the given composite.
     *
     * @param toolkit
     *            the toolkit used to adapt the toolbar
     * @param parent
     *            the section, or a composite inside the section, on which a toolbar is to be added
     * @return the toolbar manager associated with the text client
     */
    public static ToolBarManager createSectionHeader(FormToolkit toolkit, Composite parent) {
        // The given composite must be a Section or lie inside one; the loop climbs parents until
        // it reaches the first Section.
        Composite current = parent;
        while (current != null && !(current instanceof Section)) {
            current = current.getParent();
        }
        Section section = (Section) current;
        Composite textClientContainer = new Composite(section, SWT.NONE);
        textClientContainer.setBackground(null);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        textClientContainer.setLayout(layout);

        // The filler takes all spare width in the first column, which pushes the toolbar to the
        // right edge of the header.
        Label filler = new Label(textClientContainer, SWT.NONE);
        filler.setBackground(null);
        filler.setForeground(section.getTitleBarForeground());
        filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);

        Control toolBar = toolBarManager.createControl(textClientContainer);
        GridData gridData = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
        toolBar.setLayoutData(gridData);
        // adapt applies the toolkit's colours to the toolbar, and the background is then reset to
        // the default.
        toolkit.adapt(toolBar, false, false);
        toolBar.setBackground(null);

        // Installing the container as the text client places the filler and toolbar in the
        // section's title bar.
        section.setTextClient(textClientContainer);

        return toolBarManager;
    }

    /*
     * non-Javadoc
     * @see org.eclipse.ui.forms.editor.IFormPage#setFocus()
     */
    public void setFocus() {
        fPendingPortsControl.setInitialFocus();
    }

    /*
     * non-Javadoc
     * @see com.ibm.team.ui.editor.TeamFormPage#dispose()
     */
    public void dispose() {
        // Removing the listener first stops new refreshes from being scheduled while the page is
        // being torn down.
        PortsCacheManager.getInstance().removeGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$
        if (fPendingPortsControl != null) {
            fPendingPortsControl.dispose();
        }
        initialize(null);
        super.dispose();
    }

}
