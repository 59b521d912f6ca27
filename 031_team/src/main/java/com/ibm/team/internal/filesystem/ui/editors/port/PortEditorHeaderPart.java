/*
 * Builds the heading area of a port editor's form: a link naming the component and workspace, a
 * one-pixel separator, and a row that shows the next change set to merge as an icon plus linked
 * text. The constructor creates the widgets, then registers listeners, then calls requestRefresh.
 * Item-change events on the workspace or component, and PORTS_CACHE_UPDATED events from the ports
 * cache manager, post requestRefresh to the display thread through asyncExec. requestRefresh reads
 * the cached ports node, stores it through synchronized accessors and rewrites both label rows.
 * Link clicks open the workspace or component editor, open the change explorer, start processing
 * pending ports, or switch to the pending ports page; dispose removes the listeners before
 * disposing the widgets and the label provider.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.ide.ui.internal.actions.port.ProcessPendingPortsAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.PortLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implements IListener so the ports cache manager can deliver its generic events to handleEvents.
 */
public class PortEditorHeaderPart extends AbstractFormPart implements IListener {

    private PortEditor fEditor;
    /**
     * Header managed form of the editor; its toolkit and form heading host every widget created
     * here.
     */
    private IManagedForm fHeader;
    /**
     * Runner handed to the port label provider and to the pending-ports processing action.
     */
    private IOperationRunner fOpRunner;
    private FormToolkit fToolkit;

    /*
     * Main Composite
     */
    private Composite fMainComposite;

    /*
     * Item change listener used to refresh the user interface when the workspace or component changes.
     */
    private ISharedItemChangeListener fItemChangeListener;

    /*
     * Workspace and component for this port editor.
     */
    private IWorkspaceConnection fWorkspace;
    /**
     * Cached names that the link text is built from and that link clicks are compared with; both
     * are re-read on every refresh.
     */
    private String fWorkspaceName;
    private IComponent fComponent;
    private String fComponentName;

    /*
     * Hyperlink to open the workspace or component of this port editor.
     */
    private Link fPortLocationLink;

    /*
     * Cached port node for this editors workspace and component.
     */
    private PortsNode fPortsNode;

    /*
     * Composite region for the following section of the header UI.
     */
    private Composite fCurrentPortComposite;

    /*
     * Label provider for the next change set to merge
     */
    private DecoratingLabelProvider fChangeSetLabelProvider;

    /*
     * Hyperlink to open the change set to merge in the change explorer.
     */
    private Link fCurrentPortHyperlink;

    /*
     * Label for the icon to display for the next change set to merge.
     */
    private Label fCurrentPortIcon;

    /*
     * Label for the next change set to merge.
     */
    private Link fCurrentPortText;

    /**
     * Both arguments must be non-null. The order of steps matters: widgets must exist before
     * listeners can schedule refreshes, and the final requestRefresh writes into those widgets.
     */
    public PortEditorHeaderPart(PortEditor editor, IOperationRunner opRunner) {
        Assert.isNotNull(editor);
        Assert.isNotNull(opRunner);
        fEditor = editor;
        fHeader = editor.getHeaderForm();
        fWorkspace = editor.getPortEditorInput().getWorkspace();
        fComponent = editor.getPortEditorInput().getComponent();
        fOpRunner = opRunner;

        /*
         * Construct the port editor header.
         */
        fToolkit = editor.getHeaderForm().getToolkit();
        Form form = fHeader.getForm().getForm();
        fMainComposite = fToolkit.createComposite(form.getHead());
        // Three columns: the location link and the separator each span all three, while the
        // current-port row fills the first two (hyperlink, then a nested composite). Margins are
        // 10 left, 1 right, 0 top and 4 bottom.
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(10, 1, 0, 4).spacing(LayoutConstants.getSpacing()).applyTo(fMainComposite);
        fMainComposite.setBackground(null);
        fToolkit.paintBordersFor(fMainComposite);
        // Places the new composite in the form heading, under the form title.
        form.setHeadClient(fMainComposite);

        /*
         * Construct the widgets for port location metadata.
         */
        createPortLocationWidgets(fMainComposite);

        /*
         * Create a line that separates the content from the following section.
         */
        createSpacer(fToolkit, fMainComposite);

        /*
         * Content for next change set to merge
         */
        createCurrentPortWidgets(fMainComposite);

        /*
         * Add listeners when widgets created
         */
        addListeners();

        /*
         * Invoke a refresh in the UI to initialize the label contents.
         */
        requestRefresh();
    }

    private void addListeners() {

        /*
         * Create a change listener that listens to changes in the workspace or component
         */
        fItemChangeListener = new ISharedItemChangeListener() {
            // Each ISharedItemChangeEvent in the batch queues its own asyncExec, so a batch of
            // three such events queues three full refreshes. The disposal checks stop scheduling
            // once the composite or display is gone.
            public void itemsChanged(List events) {
                for (Object changeEvent : events) {
                    if (changeEvent instanceof ISharedItemChangeEvent) {
                        if (fMainComposite != null && !fMainComposite.isDisposed()) {
                            Display display = fMainComposite.getDisplay();
                            if (display != null && !display.isDisposed()) {
                                display.asyncExec(new Runnable() {
                                    public void run() {
                                        requestRefresh();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        // The same listener is registered on the resolved workspace and on the component; dispose
        // removes it from both.
        fWorkspace.teamRepository().itemManager().addItemChangeListener(fWorkspace.getResolvedWorkspace(), fItemChangeListener);
        fWorkspace.teamRepository().itemManager().addItemChangeListener(fComponent, fItemChangeListener);

        /*
         * Add listener for cache manager.
         */
        PortsCacheManager.getInstance().addGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$
    }

    /**
     * Scans the batch only until the first PORTS_CACHE_UPDATED event, so any batch queues at most
     * one refresh, unlike the item-change listener. Events that are not IEvent instances are
     * skipped.
     */
    public void handleEvents(List events) {
        boolean portsUpdated = false;
        for (Object object : events) {
            if (!(object instanceof IEvent)) {
                continue;
            }
            IEvent event = (IEvent) object;
            if (event.getEventType() == "PORTS_CACHE_UPDATED") { //$NON-NLS-1$
                portsUpdated = true;
                break;
            }
        }

        if (portsUpdated) {
            if (fMainComposite != null && !fMainComposite.isDisposed()) {
                Display display = fMainComposite.getDisplay();
                if (display != null && !display.isDisposed()) {
                    display.asyncExec(new Runnable() {
                        public void run() {
                            requestRefresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * Touches widgets, so it must run on the display thread; the constructor calls it directly and
     * both listeners reach it through asyncExec.
     */
    public void requestRefresh() {

        /*
         * Look up the port node for this port editor in the cache
         */
        PortsNode portNode = PortsCacheManager.getInstance().getPortNode(fWorkspace.teamRepository(), fWorkspace.getResolvedWorkspace(), fComponent);
        // A null result means the cache holds no node for this repository, workspace and
        // component; refreshCurrentPortLabels then falls back to the no-change-set text.
        if (portNode != null) {
            setPortsNode(portNode);
        } else {
            setPortsNode(null);
        }

        // Location labels are refreshed first; each refresh method lays out the main composite
        // itself.
        refreshPortLocationLabels();
        refreshCurrentPortLabels();
    }

    /**
     * The names must be read before setText, because getPortLocationLinkText binds the cached
     * fields.
     */
    private void createPortLocationWidgets(Composite parent) {
        fWorkspaceName = fWorkspace.getName();
        fComponentName = fComponent.getName();

        fPortLocationLink = new Link(parent, SWT.NONE);
        fPortLocationLink.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // For an SWT Link, event.text is the clicked anchor's href, or its text when there
                // is no href. It is compared with both names, so if the workspace and component
                // share a name, one click opens both editors.
                if (fWorkspaceName.equals(event.text)) {
                    openWorkspaceEditor();
                }
                if (fComponentName.equals(event.text)) {
                    openComponentEditor();
                }
            }
        });
        fPortLocationLink.setText(getPortLocationLinkText());

        // The color registry returns null for an unregistered key; the link then keeps its default
        // foreground.
        Color labelForeground = fToolkit.getColors().getColor("com.ibm.team.workitem.ide.ui.internal.editor.LABEL_FOREGROUND"); //$NON-NLS-1$
        if (labelForeground != null) {
            fPortLocationLink.setForeground(labelForeground);
        }

        // Spans all three columns and takes the spare horizontal space.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).applyTo(fPortLocationLink);
    }

    /**
     * Re-reads both names so the link text and the click comparisons follow the items' current
     * names, then lays out again because the text width may change.
     */
    private void refreshPortLocationLabels() {
        fWorkspaceName = fWorkspace.getName();
        fComponentName = fComponent.getName();
        fPortLocationLink.setText(getPortLocationLinkText());
        fMainComposite.layout();
    }

    /**
     * The message receives the component name as the first argument and the workspace name as the
     * second.
     */
    private String getPortLocationLinkText() {
        return NLS.bind(Messages.PortEditorHeaderPart_PORT_LOCATION_LINK_TEXT, fComponentName, fWorkspaceName);
    }

    private void openWorkspaceEditor() {
        // Opens the workspace editor on the page that holds this port editor.
        TeamPlacePart2.open(fEditor.getEditorSite().getPage(), TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(fWorkspace.getResolvedWorkspace())));
    }

    private void openComponentEditor() {
        ComponentEditor.open(fEditor.getEditorSite().getPage(), ComponentEditorInput.newForEdit(new ComponentWrapper(fWorkspace.teamRepository(), fComponent)));
    }

    /**
     * Builds the third row: the hyperlink label in column one, then a nested two-column composite
     * holding the icon and the text link. The 2 and -2 indents pull the icon and the text toward
     * each other. setNoCurrentPortText at the end fills the row before any refresh has run.
     */
    private void createCurrentPortWidgets(Composite parent) {
        fCurrentPortHyperlink = new Link(parent, SWT.NONE);
        fCurrentPortHyperlink.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                openCurrentPortInChangeExplorer();
            }
        });
        Color labelForeground = fToolkit.getColors().getColor("com.ibm.team.workitem.ide.ui.internal.editor.LABEL_FOREGROUND"); //$NON-NLS-1$
        if (labelForeground != null) {
            fCurrentPortHyperlink.setForeground(labelForeground);
        }
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).span(1, 1).applyTo(fCurrentPortHyperlink);

        fCurrentPortComposite = new Composite(parent, SWT.NONE);
        fCurrentPortComposite.setBackground(null);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(fCurrentPortComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(fCurrentPortComposite);
        fCurrentPortIcon = createLabel(fCurrentPortComposite, null);
        fCurrentPortIcon.setImage(null);
        fCurrentPortIcon.setBackground(null);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).span(1, 1).indent(2, 0).applyTo(fCurrentPortIcon);
        fCurrentPortText = new Link(fCurrentPortComposite, SWT.NONE);
        fCurrentPortText.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The text link can hold anchors for starting the port and for the pending ports
                // page; a click is routed by comparing the anchor text with those two strings.
                if (Messages.PortEditorHeaderPart_ACCEPT_HYPERLINK.equals(event.text)) {
                    doStartPorting();
                }
                if (PendingPortsPage.PAGE_NAME.equals(event.text)) {
                    openPendingPortsPage();
                }
            }
        });
        if (labelForeground != null) {
            fCurrentPortText.setForeground(labelForeground);
        }
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).indent(-2, 0).applyTo(fCurrentPortText);
        setNoCurrentPortText();
    }

    /**
     * The change-set row is filled only when a ports node exists and its container holds a current
     * port node; otherwise it shows the placeholder text.
     */
    private void refreshCurrentPortLabels() {
        PortsNode portsNode = getPortsNode();
        if (portsNode != null && portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() != null) {
            CurrentPortNode currentPortNode = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
            fCurrentPortHyperlink.setText(Messages.PortEditorHeaderPart_CHANGE_SET_TO_MERGE_HYPERLINK);

            // The label provider is created lazily, once. Its element set reads getPortsNode on
            // every computation, so later refreshes that store a new node need no rebuild.
            if (fChangeSetLabelProvider == null) {
                AbstractSetWithListeners<CurrentPortNode> set = new AbstractSetWithListeners<CurrentPortNode>() {
                    protected Collection<CurrentPortNode> computeElements() {
                        PortsNode portsNode = getPortsNode();
                        if (portsNode != null) {
                        CurrentPortNode currentPortNode = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
                        if (currentPortNode != null) {
                                return Collections.singletonList(currentPortNode);
                        }
                        }
                        return Collections.emptyList();
                    }
                };
                ILabelProvider labelProvider = new PortLabelProvider(set, fOpRunner);
                ILabelDecorator labelDecorator = new LocalSynchronizeDecorator(true);
                fChangeSetLabelProvider = new DecoratingLabelProvider(labelProvider, labelDecorator);
                // Fires when the label provider reports a change. Only an event for the current
                // port node is handled, each widget is updated only when its image or text
                // actually differs, and layout runs only if something changed.
                fChangeSetLabelProvider.addListener(new ILabelProviderListener() {
                    public void labelProviderChanged(LabelProviderChangedEvent event) {
                        PortsNode portsNode = getPortsNode();
                        if (portsNode != null) {
                        CurrentPortNode currentPortNode = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
                        if (currentPortNode != null) {
                                if (currentPortNode.equals(event.getElement())) {
                                boolean updated = false;
                                if (fCurrentPortIcon != null && !fCurrentPortIcon.isDisposed()) {
                                        Image newImage = fChangeSetLabelProvider.getImage(currentPortNode);
                                        // A missing image counts as different, so the first
                                        // non-null image is always applied.
                                        if (fCurrentPortIcon.getImage() == null || !fCurrentPortIcon.getImage().equals(newImage)) {
                                        fCurrentPortIcon.setImage(fChangeSetLabelProvider.getImage(currentPortNode));
                                        updated = true;
                                    }
                                }
                                if (fCurrentPortText != null && !fCurrentPortText.isDisposed()) {
                                        String newText = fChangeSetLabelProvider.getText(currentPortNode);
                                        if (!fCurrentPortText.getText().equals(newText)) {
                                        fCurrentPortText.setText(fChangeSetLabelProvider.getText(currentPortNode));
                                        updated = true;
                                    }
                                }
                                if (updated && fMainComposite != null && !fMainComposite.isDisposed()) {
                                        fMainComposite.layout();
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Applies the current image and text directly on every refresh, without waiting for a
            // label-change event.
            fCurrentPortIcon.setImage(fChangeSetLabelProvider.getImage(currentPortNode));
            fCurrentPortText.setText(fChangeSetLabelProvider.getText(currentPortNode));
            fMainComposite.layout();
        } else {
            setNoCurrentPortText();
        }
    }

    /**
     * Shared by widget creation and by the refresh fallback; it clears the icon so no image from a
     * previous change set remains.
     */
    private void setNoCurrentPortText() {
        fCurrentPortHyperlink.setText(Messages.PortEditorHeaderPart_CHANGE_SET_TO_MERGE_NO_HYPERLINK);
        fCurrentPortIcon.setImage(null);
        fCurrentPortText.setText(Messages.PortEditorHeaderPart_NO_CHANGE_SET);
        fMainComposite.layout();
    }

    /**
     * Does nothing unless there is a ports node, a current port node and a source change set;
     * otherwise it opens the change explorer on a one-element list holding that source change set.
     */
    private void openCurrentPortInChangeExplorer() {
        PortsNode portsNode = getPortsNode();
        if (portsNode != null) {
            CurrentPortNode currentPortNode = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
            if (currentPortNode != null) {
                if (currentPortNode.getPortSourceChangeSet() != null) {
                    ChangesViewConverter.openChangeExplorer(fEditor.getEditorSite().getPage(), new ChangeSetInput(Arrays.asList(new IChangeSet[] { currentPortNode.getPortSourceChangeSet() })));
                }
            }
        }
    }

    /**
     * Processes the pending ports of this workspace and component.
     */
    private void doStartPorting() {
        // Runs on the editor's part with this editor's workspace, component and operation runner.
        ProcessPendingPortsAction.processPendingPorts(fEditor.getEditorSite().getPart(), fOpRunner, fWorkspace, fComponent, false);
    }

    /**
     * Opens the Pending Ports page.
     */
    private void openPendingPortsPage() {
        // Switches the multi-page editor to the page with this identifier.
        fEditor.setActivePage("com.ibm.team.internal.filesystem.ui.editors.port.PendingPortsPage"); //$NON-NLS-1$
    }

    /**
     * Both accessors synchronize on this part, so writes from requestRefresh and reads from the
     * click and label-provider callbacks use the same monitor.
     */
    private synchronized PortsNode getPortsNode() {
        return fPortsNode;
    }

    private synchronized void setPortsNode(PortsNode portsNode) {
        fPortsNode = portsNode;
    }

    /**
     * Uses the form toolkit when one is set, so labels get the form's styling; otherwise it falls
     * back to a plain SWT label, and the text argument is not applied.
     */
    private Label createLabel(Composite parent, String text) {
        if (fToolkit != null) {
            return fToolkit.createLabel(parent, text);
        } else {
            return new Label(parent, SWT.NONE);
        }
    }

    /**
     * Empty label with a height hint of one pixel that spans all three columns, acting as a thin
     * separator between the location link and the current-port row.
     */
    private void createSpacer(FormToolkit toolkit, Composite parent) {
        Label spacerLabel = toolkit.createLabel(parent, null);
        spacerLabel.setBackground(null);
        GridDataFactory.fillDefaults().grab(false, false).span(3, 1).hint(SWT.DEFAULT, 1).applyTo(spacerLabel);
    }

    /**
     * Intentionally empty; no widget in the header takes focus.
     */
    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        // The null check and reset let dispose run more than once without unregistering twice.
        // Listeners are removed before the widgets are disposed, so no further refreshes are
        // scheduled.
        if (fItemChangeListener != null) {
            fWorkspace.teamRepository().itemManager().removeItemChangeListener(fWorkspace.getResolvedWorkspace(), fItemChangeListener);
            fWorkspace.teamRepository().itemManager().removeItemChangeListener(fComponent, fItemChangeListener);
            fItemChangeListener = null;
        }

        PortsCacheManager.getInstance().removeGenericListener("PORTS_CACHE_UPDATED", this); //$NON-NLS-1$

        // Disposing the main composite also disposes every child widget created in the
        // constructor.
        if (fMainComposite != null) {
            fMainComposite.dispose();
            fMainComposite = null;
        }
        if (fChangeSetLabelProvider != null) {
            fChangeSetLabelProvider.dispose();
            fChangeSetLabelProvider = null;
        }
        super.dispose();
    }

}
