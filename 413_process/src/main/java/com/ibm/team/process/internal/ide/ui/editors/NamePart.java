/*
 * Runs the header of a team form editor for a process item, and adds a body with a name field and
 * an optional navigator. The constructor takes over the editor's header form and gives it a
 * context menu, title drag support, a refresh action, a save button and a clickable status
 * message. setInput records one of three states (a partial item still loading, a loaded working
 * copy, or nothing), and updateName redraws the title, busy indicator, image and name field from
 * that state. updateStatus stores the last status, which a click on the header message later turns
 * into a dialog or a refresh. createContent must run before setInput or setFocus, because both use
 * the name viewer that createContent builds.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NamePart extends TeamFormPart {

    /**
     * Toolbar action that refreshes the editor through the supplied IRefreshable and then redraws
     * the header image, because the underlying item may have changed.
     */
    private class RefreshAction extends Action {

        private static final String ACTION_ID = "refreshAction"; //$NON-NLS-1$

        public RefreshAction() {
            super(Messages.NamePart_0);
            setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/refresh_co.gif")); //$NON-NLS-1$
            setToolTipText(Messages.NamePart_2);
            setId(ACTION_ID);
        }

        public void run() {
            // Without a refreshable the action does nothing at all, not even moving focus.
            if (fRefreshable != null) {
                // Move focus to the toolbar before refreshing.
                ActionContributionItem item = (ActionContributionItem) fProxy
                        .getToolBarManager().find(ACTION_ID);
                Widget widget = item.getWidget();
                if (widget instanceof ToolItem) {
                    ((ToolItem) widget).getParent().setFocus();
                }

                fRefreshable.refresh();
                // Only the working-copy state gets a fresh image here; a partial item keeps the
                // image that updateName set.
                if (fProcessItemWorkingCopy != null) {
                    fProxy.setImage(fLabelProvider.getImage(fProcessItemWorkingCopy
                            .getUnderlyingProcessItem()));
                }
            }
        }

    }

    /**
     * Handles a click on the header message set by updateStatus, and picks the reaction from the
     * stored fStatus.
     */
    private class StatusLineSelectionListener extends HyperlinkAdapter {
        public void linkActivated(HyperlinkEvent e) {
            Shell shell = getSite().getWorkbenchPage().getWorkbenchWindow().getShell();
            // A DetailedStatus opens a plain dialog whose kind follows its severity: INFO an
            // information box, WARNING a warning box, ERROR and CANCEL an error box; any other
            // severity opens nothing.
            if (fStatus instanceof DetailedStatus) {
                DetailedStatus status = (DetailedStatus) fStatus;
                switch (status.getSeverity()) {
                case IStatus.INFO:
                    MessageDialog.openInformation(shell, status.getTitle(), status.getMessage());
                    break;
                case IStatus.WARNING:
                    MessageDialog.openWarning(shell, status.getTitle(), status.getMessage());
                    break;
                case IStatus.ERROR:
                case IStatus.CANCEL:
                    MessageDialog.openError(shell, status.getTitle(), status.getMessage());
                    break;
                default:
                    break;
                }
            } else if (fStatus != null) {
                // A plain status with code 60000 refreshes the editor instead of showing details,
                // and does nothing when there is no refreshable; any other code opens an
                // ErrorDialog titled with the link's label.
                if (fStatus.getCode() == 60000) {
                    if (fRefreshable != null) {
                        fRefreshable.refresh();
                    }
                } else {
                    ErrorDialog.openError(shell, e.getLabel(), null, fStatus);
                }
            } else {
                // With no stored status the click still answers, with a fixed information message.
                MessageDialog.openInformation(shell, e.getLabel(), Messages.NamePart_3);
            }
        }
    }

    /**
     * Selection source for the registered header context menu: each getSelection call reports the
     * current process item as a one-element selection, or an empty one. Listeners are never
     * notified and setSelection is ignored, so menu contributors see the item only by asking.
     */
    private class SelectionProvider implements ISelectionProvider {

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public ISelection getSelection() {
            IProcessItem processItem = getProcessItem();
            if (processItem != null) {
                return new StructuredSelection(processItem);
            }
            return StructuredSelection.EMPTY;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public void setSelection(ISelection selection) {
        }

    }

    /**
     * Owned by this part; it supplies the header images and is disposed in dispose.
     */
    private ILabelProvider fLabelProvider;

    /**
     * The editor's header form; the title, image, busy state, message, toolbar and menu are all
     * set on it.
     */
    private Form fProxy;
    private final String fTitle;

    /**
     * Last status passed to updateStatus with a non-null name, or null once the message has been
     * cleared.
     */
    private IStatus fStatus;

    /**
     * Set only while the input is a ProcessItemEditorInputFuture; after any setInput call, at most
     * one of this and fProcessItemWorkingCopy is non-null.
     */
    private IProcessItem fPartialProcessItem;

    /**
     * Working copy of a loaded ProcessItemEditorInput; its underlying item is what the context
     * menu and drag support expose.
     */
    private IProcessItemWorkingCopy fProcessItemWorkingCopy;

    private final INavigator fNavigator;

    private final IRefreshable fRefreshable;

    /**
     * True only while a ProcessItemEditorInputFuture is the input; it drives the header's busy
     * indicator.
     */
    private boolean fShowProgress;

    /**
     * Single-line name field; it stays null until createContent runs.
     */
    private TextViewer fName;
    
    public NamePart(String title, INavigator navigator, IRefreshable refreshable, TeamFormEditor parent) {
        fLabelProvider =  new ProcessLabelProvider();
        fTitle = title;
        fNavigator = navigator;
        fRefreshable = refreshable;
        // The header is wired here, at construction, whether or not createContent ever runs.
        initializeHeader(parent);
    }

    private void initializeHeader(final TeamFormEditor editor) {
        fProxy = editor.getHeaderForm().getForm().getForm();
        createContextMenu(fProxy, editor);
        addDragSupport(fProxy);
        fProxy.addMessageHyperlinkListener(new StatusLineSelectionListener());

        IToolBarManager toolBarManager = fProxy.getToolBarManager();
        toolBarManager.add(new ActionContributionItem(new RefreshAction()));
        // Adds a push button that saves the editor; it starts enabled only if the editor is dirty,
        // and a property listener keeps it in step with PROP_DIRTY.
        ControlContribution save = new ControlContribution("save") { //$NON-NLS-1$
            @Override
            protected Control createControl(Composite parent) {
                FormToolkit toolkit = editor.getToolkit();
                final Button saveButton = toolkit.createButton(parent, Messages.NamePart_5, SWT.PUSH);
                saveButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
                saveButton.setEnabled(editor.isDirty());
                editor.addPropertyListener(new IPropertyListener() {
                    public void propertyChanged(Object source, int propertyId) {
                        if (source instanceof IEditorPart && propertyId == IEditorPart.PROP_DIRTY) {
                            // The listener stays registered on the editor after the button is
                            // gone, so a disposed button must be skipped.
                            if (!saveButton.isDisposed())
                                saveButton.setEnabled(editor.isDirty());
                        }
                    }
                });
                saveButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Passing false to saveEditor saves without asking the user to confirm.
                        editor.getSite().getPage().saveEditor(editor, false);
                    }
                });
                return saveButton;
            }
        };
        toolBarManager.add(save);

        fProxy.updateToolBar(); // Force an update on the toolbar.
    }

    private void createContextMenu(final Form proxy, TeamFormEditor parent) {
        IMenuManager menuMgr = proxy.getMenuManager();
        // With remove-all-when-shown set, the menu is emptied before each showing, so this
        // separator lasts only until the first showing; after that the listener rebuilds the
        // standard groups every time.
        menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                ContextMenuHelper.addNewSubmenu(manager, false);
            }
        });
        // Registering under the site id lets other plug-ins add entries to this menu, with
        // SelectionProvider supplying the selection; this step is skipped if the manager is not a
        // MenuManager.
        if (menuMgr instanceof MenuManager) {
            IWorkbenchPartSite site = parent.getSite();
            site.registerContextMenu(site.getId(), (MenuManager) menuMgr, new SelectionProvider());
        }
    }

    private void addDragSupport(final Form form) {
        DragSourceAdapter dragSourcelistener = new DragSourceAdapter() {

            public void dragStart(DragSourceEvent event) {
                Object element = getProcessItem();
                // Without a loaded working copy there is nothing to drag, so the drag is
                // cancelled.
                if (element == null) {
                    event.doit = false;
                } else {
                    // The selection goes into the shared LocalSelectionTransfer at drag start and
                    // is cleared in dragFinished, so later drags do not see a stale value.
                    LocalSelectionTransfer.getTransfer().setSelection(
                            new StructuredSelection(element));
                }
            }

            public void dragSetData(DragSourceEvent event) {
                // URIReferenceTransfer receives a one-element array holding a hyperlink to the
                // item; that element is null if the working copy went away after dragStart.
                if (URIReferenceTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = new URIReference[] { getURIReference() };
                } else if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                }
            }

            public void dragFinished(DragSourceEvent event) {
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }

            private URIReference getURIReference() {
                Object element = getProcessItem();
                if (element == null)
                    return null;
                return createHyperlink(element);
            }

            private URIReference createHyperlink(Object element) {
                return Hyperlinks.createHyperlink(element);
            }
        };
        // The title can only be dragged as a link, in either of the two transfer formats.
        form.addTitleDragSupport(DND.DROP_LINK, new Transfer[] {
                URIReferenceTransfer.getInstance(), LocalSelectionTransfer.getTransfer() },
                dragSourcelistener);

    }

    /**
     * Builds a two-column row: the name field takes the spare width, and the navigator, or an
     * empty label, sits on the right.
     */
    @Override
    public void createContent(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 2;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.horizontalSpacing = 5;
        parent.setLayout(layout);
        toolkit.paintBordersFor(parent);
        
        Composite viewerContainer = toolkit.createComposite(parent);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 2;
        viewerContainer.setLayout(fillLayout);
        viewerContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        // Tagging the container makes paintBordersFor(parent) draw a text-style border around it,
        // because the SWT.SINGLE text widget is created without a border.
        viewerContainer.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        
        fName = new TextViewer(viewerContainer, SWT.SINGLE);
        // Caps typing at the model's maximum name length, so an over-long name cannot be entered.
        fName.getTextWidget().setTextLimit(getMaxNameLength());
        Control control = fName.getControl();
        toolkit.adapt(control, false, false);
        // Screen readers get a fixed name for the field, because it has no visible label.
        control.getAccessible().addAccessibleListener(new AccessibleAdapter () {
            public void getName(AccessibleEvent e) {
                e.result = Messages.NamePart_1;
            }
        });
        // The container takes the text's background so the 2-pixel fill margin blends into the
        // field.
        viewerContainer.setBackground(fName.getTextWidget().getBackground());
        
        Composite navigatorContainer = toolkit.createComposite(parent);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.horizontalSpacing = 5;
        navigatorContainer.setLayout(layout);
        navigatorContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        navigatorContainer.setBackground(null);
        if (fNavigator != null)
        	fNavigator.createControl(navigatorContainer, toolkit);
        else {
        	navigatorContainer.setLayout(new FillLayout());
        	Label label = new Label(navigatorContainer, SWT.NONE);
        	label.setBackground(null);
        }
        
        // Fills the new field from whatever input state already exists.
        updateName();
    }

    private int getMaxNameLength() {
        // Reads the declared maximum size of the process area name attribute from the item type
        // and narrows it to int.
        return (int) IProjectArea.ITEM_TYPE.getMaxSize(ProcessPackage.eINSTANCE.getProcessArea_Name().getName());
    }

    /**
     * Picks one of three states from the input's type and pushes the matching working copy, or
     * null, to the navigator before redrawing.
     */
    public void setInput(Object editorInput) {
        if (editorInput instanceof ProcessItemEditorInputFuture) {
            ProcessItemEditorInputFuture piei = (ProcessItemEditorInputFuture) editorInput;
            fPartialProcessItem = piei.getPartialProcessItem();
            fProcessItemWorkingCopy = null;
            fShowProgress = true;
            // The navigator is cleared while the item is still loading, because there is no
            // working copy to show yet.
            if (fNavigator != null)
                fNavigator.setInput(null);
        } else if (editorInput instanceof ProcessItemEditorInput) {
            ProcessItemEditorInput piei = (ProcessItemEditorInput) editorInput;
            fPartialProcessItem = null;
            fProcessItemWorkingCopy = piei.getWorkingCopy();
            fShowProgress = false;
            if (fNavigator != null)
                fNavigator.setInput(fProcessItemWorkingCopy);
        } else {
            fPartialProcessItem = null;
            fProcessItemWorkingCopy = null;
            fShowProgress = false;
            if (fNavigator != null)
                fNavigator.setInput(null);
        }
        updateName();
    }

    private void updateName() {
        fProxy.setText(fTitle);
        // A partial item is shown read-only; its name is copied only if the name property is set,
        // otherwise the field shows an empty document.
        if (fPartialProcessItem != null) {
            setBusy(fShowProgress, fLabelProvider.getImage(fPartialProcessItem));
            IDocument name = new Document();
            if (fPartialProcessItem.isPropertySet(fPartialProcessItem.getPropertyName("name"))) //$NON-NLS-1$
                name.set(fPartialProcessItem.getName());
            fName.setDocument(name);
            fName.setEditable(false);
        } else if (fProcessItemWorkingCopy != null) {
            setBusy(fShowProgress, fLabelProvider.getImage(fProcessItemWorkingCopy
                    .getUnderlyingProcessItem()));
            // The viewer edits the working copy's own name document, so typing changes the working
            // copy directly.
            fName.setDocument(fProcessItemWorkingCopy.getName());
            fName.setEditable(true);
        } else {
            // With no usable input the field is emptied and locked, and no image is passed.
            setBusy(fShowProgress, null);
            fName.setDocument(null);
            fName.setEditable(false);
        }
    }

    /**
     * The image is applied only when the busy state flips, and is ignored otherwise. For example,
     * going from a future (busy) to a working copy (not busy) sets the item's image, but two
     * working-copy inputs in a row keep the first image.
     */
    private void setBusy(boolean busy, Image image) {
        if (busy != fProxy.isBusy()) {
            // We need to reset the image.
            fProxy.setBusy(busy);
            fProxy.setImage(image);
        }
    }

    /**
     * Shows a header message for a non-null name, and then requires a non-null status; a null name
     * clears both the message and fStatus.
     */
    public void updateStatus(String name, IStatus status) {
        if (name != null) {
            // OK and any unlisted severity leave the message type as NONE.
            int type = IMessageProvider.NONE;
            switch (status.getSeverity()) {
            case IStatus.INFO:
                type = IMessageProvider.INFORMATION;
                break;
            case IStatus.WARNING:
                type = IMessageProvider.WARNING;
                break;
            case IStatus.ERROR:
            case IStatus.CANCEL:
                type = IMessageProvider.ERROR;
                break;
            }
            // A DetailedStatus shows its summary instead of the given name; the full text appears
            // only when the message is clicked.
            if (status instanceof DetailedStatus) {
                DetailedStatus ds = (DetailedStatus) status;
                fProxy.setMessage(ds.getSummary(), type);
            } else {
                fProxy.setMessage(name, type);
            }
            fStatus = status;
        } else {
            fProxy.setMessage(null);
            fStatus = null;
        }
    }

    /**
     * Read by NamePartSection as this part's GridData grab flags: the part fills the width but
     * keeps its natural height.
     */
    @Override
    public boolean stretchVertically() {
        return false;
    }

    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    /**
     * Needs createContent to have run first, otherwise fName is still null.
     */
    public void setFocus() {
        fName.getControl().setFocus();
    }
    
    /**
     * Disposes only the label provider; the header contributions made in the constructor stay on
     * the form.
     */
    public void dispose() {
        fLabelProvider.dispose();
    }

    /**
     * A partial item is never returned, so the context menu and dragging work only once a working
     * copy is loaded.
     */
    private IProcessItem getProcessItem() {
        if (fProcessItemWorkingCopy != null) {
            return fProcessItemWorkingCopy.getUnderlyingProcessItem();
        }
        return null;
    }
    
    public TextViewer getNameViewer() {
    	return fName;
    }
}
