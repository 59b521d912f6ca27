/*
 * Builds and maintains the header of the contributor editor. The constructor takes over the
 * editor's header form and adds a context menu with an archive toggle, title drag support, a
 * refresh action and a save button. createContent then adds a single-line name viewer and a change
 * button below it. setInput chooses one of three states (a pending future, a loaded contributor,
 * or nothing), and updateName draws whichever state is current. User edits to the name flow into
 * the shared ContributorWizardContext and mark the editor dirty. Context change events are applied
 * to the widgets later on the display thread.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.process.internal.rcp.ui.ImagePool;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ContributorNamePart extends TeamFormPart implements IContextListener {
    /**
     * Header form owned by the editor, not created here; it is assigned in the constructor, so
     * header actions exist before createContent runs.
     */
    private Form fProxy;
    /**
     * Last status given to updateStatus; the header message hyperlink shows it in an error dialog,
     * or an information dialog when null.
     */
    private IStatus fStatus;
    /**
     * True only while the input is a pending future; setBusy uses it to drive the header's busy
     * indicator.
     */
    private boolean fShowProgress;
    private TextViewer fName;
    private final IRefreshable fRefreshable;
    protected IContributor fContributor;
    /**
     * Non-null only while a future is pending, and then fContributor is null; after setInput at
     * most one of the two is set.
     */
    private IContributorHandle fContributorHandle;
    protected ContributorEditor fEditor;
    /**
     * Set by setInput for a ContributorEditorInput and replaced by contextChanged; receives the
     * edited name and the archive toggle.
     */
    ContributorWizardContext fContext;
    protected boolean fUpdating; // true while the name text is being set programmatically
    private LocalResourceManager fResourceManager;

    /**
     * Reports the current fContributor on each getSelection call, but ignores listeners and
     * setSelection, so menu contributions are never notified of changes.
     */
    private class SelectionProvider implements ISelectionProvider {

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            // do nothing
        }

        public ISelection getSelection() {
            if (fContributor != null)
                return new StructuredSelection(fContributor);
            else
                return StructuredSelection.EMPTY;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            // do nothing
        }

        public void setSelection(ISelection selection) {
            // do nothing
        }
    }

    private class RefreshAction extends Action {
        public RefreshAction() {
            super(Messages.NamePart2_0);
            setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/refresh_co.gif")); //$NON-NLS-1$
            setToolTipText(Messages.NamePart2_2);
        }

        /**
         * Does nothing without a refreshable; the image is recomputed because getImage depends on
         * the contributor's archived flag.
         */
        public void run() {
            if (fRefreshable != null) {
                fRefreshable.refresh();
                if (fContributor != null) {
                    fProxy.setImage(getImage(fContributor));
                }
            }
        }
    }

    private class StatusLineSelectionListener extends HyperlinkAdapter {
        public void linkActivated(HyperlinkEvent e) {
            // A stored status gives a detailed error dialog; with none, a plain information dialog
            // is shown instead.
            if (fStatus != null) {
                ErrorDialog.openError(getSite().getWorkbenchPage().getWorkbenchWindow().getShell(), e.getLabel(), null, fStatus);
            } else {
                MessageDialog.openInformation(getSite().getWorkbenchPage().getWorkbenchWindow().getShell(), e.getLabel(), Messages.NamePart2_3);
            }
        }
    }

    /**
     * Guards addDecorations so the name field gets at most one decoration for the life of the
     * part.
     */
    private boolean fDecorationsAdded = false;

    private Button fChangeButton;

    public ContributorNamePart(IRefreshable refreshable, ContributorEditor editor) {
        fRefreshable = refreshable;
        fEditor = editor;
        initializeHeader(editor);
    }

    private void initializeHeader(final TeamFormEditor editor) {
        fProxy = editor.getHeaderForm().getForm().getForm();
        createContextMenu(fProxy, editor);
        addDragSupport(fProxy);
        fProxy.addMessageHyperlinkListener(new StatusLineSelectionListener());

        IToolBarManager toolBarManager = fProxy.getToolBarManager();
        toolBarManager.add(new RefreshAction());
        // The toolbar creates this control lazily; the property listener keeps the button's
        // enabled state equal to the editor's dirty flag.
        ControlContribution save = new ControlContribution("save") { //$NON-NLS-1$   
            protected Control createControl(Composite parent) {
                FormToolkit toolkit = editor.getToolkit();
                final Button saveButton = toolkit.createButton(parent, Messages.NamePart2_5, SWT.PUSH);
                saveButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
                saveButton.setEnabled(editor.isDirty());
                editor.addPropertyListener(new IPropertyListener() {
                    public void propertyChanged(Object source, int propertyId) {
                        if (source instanceof IEditorPart) {
                            // The listener stays registered on the editor, so the disposal check
                            // stops it from touching a button that is already gone.
                            if ((propertyId == IEditorPart.PROP_DIRTY || propertyId == IEditorPart.PROP_INPUT)
                                    && !saveButton.isDisposed()) {
                                saveButton.setEnabled(editor.isDirty());
                            }
                        }
                    }
                });
                saveButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Passing false saves without asking the user to confirm.
                        editor.getSite().getPage().saveEditor(editor, false);
                    }
                });
                return saveButton;
            }
        };
        toolBarManager.add(save);
        fProxy.updateToolBar();
    }

    private void createContextMenu(Form form, TeamFormEditor editor) {
        IMenuManager menuMgr = form.getMenuManager();
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        // The menu is emptied and rebuilt by the listener on every show, so the archive action's
        // label always matches the current state.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                ContextMenuHelper.addNewSubmenu(manager, false);

                // The archive action is offered only once a context exists, which happens after a
                // ContributorEditorInput or a context change event.
                if (fContext != null) {
                    IAction action = new Action() {
                        public void run() {
                            // Toggles the pending value, marks the editor dirty, then relabels the
                            // action so the next show reads correctly.
                            fContext.toggleArchived();
                            fEditor.editorDirtyStateChanged();
                            updateText(this);
                        }
                    };
                    updateText(action);
                    manager.add(action);
                }
            }
            
            final void updateText(IAction action){
                boolean archived;
                // A pending value in the context wins over the stored flag; for example, a stored
                // unarchived contributor toggled once gives getArchived true, so the label becomes
                // NamePart2_6.
                if (fContext.getArchived() != null) {
                    archived = fContext.getArchived();
                } else {
                    archived = fContext.fContributor.isArchived();
                }
                String actionText;
                if (archived) {
                    actionText = Messages.NamePart2_6;
                } else {
                    actionText = Messages.NamePart2_7;
                }
                action.setText(actionText);
            }
        });

        // Registration needs a concrete MenuManager; any other IMenuManager skips it, so no
        // contributions are registered for the site.
        if (menuMgr instanceof MenuManager) {
            IWorkbenchPartSite site = editor.getSite();
            site.registerContextMenu(site.getId(), (MenuManager) menuMgr, new SelectionProvider());
        }
    }

    private void addDragSupport(Form form) {
        DragSourceAdapter dragSourcelistener = new DragSourceAdapter() {
            public void dragStart(DragSourceEvent event) {
                Object element = fContributor;
                // Cancels the drag when no contributor is loaded, for example while a future is
                // still pending.
                if (element == null) {
                    event.doit = false;
                } else {
                    LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(element));
                }
            }

            public void dragSetData(DragSourceEvent event) {
                // URI reference requests get a hyperlink built from the contributor; local
                // selection requests get the selection stored in dragStart.
                if (URIReferenceTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = new URIReference[] { getURIReference() };
                } else if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                }
            }

            public void dragFinished(DragSourceEvent event) {
                // Clears the shared local selection so it does not keep holding the contributor
                // after the drag ends.
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }

            private URIReference getURIReference() {
                Object element = fContributor;
                if (element == null) {
                    return null;
                }
                return createHyperlink(element);
            }

            private URIReference createHyperlink(Object element) {
                return Hyperlinks.createHyperlink(element);
            }
        };

        form.addTitleDragSupport(DND.DROP_LINK, new Transfer[] { URIReferenceTransfer.getInstance(), LocalSelectionTransfer.getTransfer() }, dragSourcelistener);
    }

    public void createContent(Composite parent) {
        // The resource manager is tied to the parent composite; getImage relies on it, so
        // createContent must run before any image is requested.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        FormToolkit toolkit = getSite().getToolkit();
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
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
        // This data key makes the toolkit's border painting draw a text border around the
        // container, since the viewer itself is created without a border.
        viewerContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$

        fName = new TextViewer(viewerContainer, SWT.NONE | SWT.SINGLE);
        // The limit comes from the repository model's maximum size for the contributor name
        // attribute.
        fName.getTextWidget().setTextLimit(getMaxNameLength());
        toolkit.adapt(fName.getControl(), false, false);
        // Matching backgrounds let the bordered container look like one text field.
        viewerContainer.setBackground(fName.getTextWidget().getBackground());

        fChangeButton = toolkit.createButton(parent, Messages.NamePart2_16, SWT.PUSH);
        fChangeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                changeFullName();

            }
        });
        // Stays disabled until updateForContributor decides whether a choice of names exists.
        fChangeButton.setEnabled(false);

        // Draws whatever input is already set; setInput also calls updateName, which uses fName,
        // so this method has to run first.
        updateName();
    }

    protected void changeFullName() {
        ContributorEditorInput input = (ContributorEditorInput) fEditor.getEditorInput();

        String defaultMessage = Messages.NamePart2_17; 

        // The dialog offers the full names held by the editor input; the result is cast to String.
        AttributeSelectionDialog dialog = new AttributeSelectionDialog(fName.getControl().getShell(), input.getFullNames(), Messages.NamePart2_18, 
                Messages.NamePart2_19, 
                defaultMessage, 
                Messages.NamePart2_20); 
        if (dialog.open() == Window.OK) {
            String result = (String) dialog.getResult();
            // Replaces the text only when the chosen name differs, then clears the editor status
            // and checks the sync warning again.
            if (!result.equals(fName.getDocument().get())) {
                fName.setDocument(new Document(result));
                fEditor.setStatus(null, null);
                assertNameIsInSynch(input);
            }

        }
    }

    /**
     * A future shows a placeholder, a ContributorEditorInput loads the contributor and its
     * context, and anything else clears both.
     */
    public void setInput(Object input) {
        if (input instanceof AbstractItemEditorInputFuture) {
            AbstractItemEditorInputFuture future = (AbstractItemEditorInputFuture) input;
            fContributorHandle = (IContributorHandle) future.getPartialItem();
            fContributor = null;
            fShowProgress = true;
        } else if (input instanceof ContributorEditorInput) {
            ContributorEditorInput editorInput = (ContributorEditorInput) input;
            fContributorHandle = null;
            fContributor = (IContributor) editorInput.getItemHandle();
            fContext = editorInput.getContributorContext();
            fContext.addListener(this);
            fShowProgress = false;
        } else {
            fContributorHandle = null;
            fContributor = null;
            fShowProgress = false;
        }
        updateName();
        if (fContext != null) {
            // A new text listener is added on each call that has a context; it copies the viewer
            // text into the context and marks the editor dirty.
            fName.addTextListener(new ITextListener() {
                public void textChanged(TextEvent event) {
                    // fUpdating keeps updateName's own document replacement from being treated as
                    // a user edit.
                    if (!fUpdating && fContext != null) {
                        fContext.fName = fName.getDocument().get();
                        fEditor.editorDirtyStateChanged();
                    }
                }
            });
        }
    }

    private void updateName() {
        // Held true across every branch so that text listeners ignore all changes made here.
        fUpdating = true;
        if (fContributorHandle != null) {
            setBusy(fShowProgress, null);
            fProxy.setText(Messages.NamePart2_8); 
            IDocument name = new Document();
            name.set(Messages.NamePart2_9); 
            fName.setDocument(name);
            // The placeholder text is read-only until the real contributor arrives.
            fName.setEditable(false);
        } else {
            if (fContributor != null) {
                setBusy(fShowProgress, getImage(fContributor));
                updateForContributor();

            } else {
                setBusy(fShowProgress, null);
                fProxy.setText(""); //$NON-NLS-1$
                // The viewer may not have a document yet, so it is only cleared when one exists.
                if (fName.getDocument() != null) {
                    fName.getDocument().set(""); //$NON-NLS-1$ 
                }
                fName.setEditable(false);
            }
            
        }
        fUpdating = false;
    }
    
    private void updateForContributor(){
        fName.setDocument(new Document(fContributor.getName()));
        ContributorEditorInput contributorEditorInput = (ContributorEditorInput) fEditor.getEditorInput();
        boolean loggedInContributorAuthorizedToEdit = contributorEditorInput.isLoggedInContributorAuthorizedToEdit();
        if (loggedInContributorAuthorizedToEdit) {
            boolean nameEditable = true;
            String[] readOnly = contributorEditorInput.getReadOnlyAttributes();
            if (readOnly != null) {
                // The name is editable unless the read-only list contains the name property; a
                // null list leaves it editable.
                nameEditable = !Arrays.asList(readOnly).contains(IContributor.NAME_PROPERTY);
            }
            fName.setEditable(nameEditable);
            if (!nameEditable) {
                addDecorations(true);   
            }else {
                // When the name is editable, the full names shrink to the current name alone, so
                // the change button below stays disabled.
                List<String> names = new ArrayList<String>();
                names.add(fContributor.getName());
                contributorEditorInput.setFullNames(names );
            }
        } else {
            fName.setEditable(false);
            addDecorations(false);
        }
        // For example, if the user is authorized but the name is read-only, two full names enable
        // the button; one matching name disables it; one non-matching name enables it.
        fChangeButton.setEnabled(loggedInContributorAuthorizedToEdit && (contributorEditorInput.getFullNames().size() > 1 || !isNameInSynch(contributorEditorInput)));

        String title = Messages.NamePart2_12; 
        if (fContributor.isArchived()) {
            title = Messages.NamePart2_13;  
        }
        fProxy.setText(title);
        // Runs after the title is set, so a mismatch adds a warning to the header message.
        assertNameIsInSynch(contributorEditorInput);

    }

    /**
     * Only sets a warning when out of sync; a matching name leaves any earlier message in place.
     */
    private void assertNameIsInSynch(ContributorEditorInput contributorEditorInput) {
        if (!isNameInSynch(contributorEditorInput)) {
            updateStatus(Messages.NamePart2_22, new Status(
                    IStatus.WARNING, "com.ibm.team.process.ide.ui", Messages.NamePart2_21)); 
        }
    }

    private boolean isNameInSynch(ContributorEditorInput contributorEditorInput) {
       List names = contributorEditorInput.getFullNames();
       // An empty list counts as in sync; otherwise the current text must equal one entry exactly,
       // including case.
       if (names.isEmpty()){
           // not set:  assume ok
           return true;
       }
       String currentName = fName.getDocument().get();
       for (Iterator iterator = names.iterator(); iterator.hasNext();) {
            Object name  = iterator.next();
            if (((String)name).equals(currentName)){
                return true;
            }
        }
       return false;
    }

    /**
     * The image changes only when the busy state flips; for example, calling setBusy(false, image)
     * on a form that is not busy leaves the old image in place.
     */
    private void setBusy(boolean isBusy, Image image) {
        if (isBusy != fProxy.isBusy()) {
            fProxy.setBusy(isBusy);
            fProxy.setImage(image);
        }
    }

    public void updateStatus(String statusMessage, IStatus status) {
        // With either argument null, or with an OK severity, the message type stays NONE; CANCEL
        // is shown as an error.
        int type = IMessageProvider.NONE;
        if (statusMessage !=null && status !=null){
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
        }
        if (!fProxy.isDisposed()) {
            fProxy.setMessage(statusMessage, type);
        }
        // The status is stored even when the form is disposed, so the hyperlink dialog and
        // getStatus still see it.
        fStatus = status;
    }

    public boolean stretchVertically() {
        return false;
    }

    public boolean stretchHorizontally() {
        return true;
    }

    public void dispose() {
        // Only the context listener is removed here; the resource manager is released with its
        // parent composite.
        if (fContext != null) {
            fContext.removeListener(this);
        }
    }

    public void contextChanged(ContextChangedEvent event) {
        if (getSite() == null) {
            return;
        }
        // The context and contributor are replaced right away, but the widgets are redrawn later
        // on the UI thread.
        fContext = event.getEditorInput().getContributorContext();
        fContributor = fContext.fContributor;
        Display display = getSite().getWorkbenchPage().getWorkbenchWindow().getShell().getDisplay();
        display.asyncExec(new Runnable() {

            public void run() {
                // Checked again because the part may have lost its site before the queued runnable
                // runs.
                if (getSite() == null) {
                    return;
                }
                updateName();
            }

        });
    }

    protected Image getImage(final IContributor contributor) {
        // Archived contributors get a distinct icon, which is why the refresh action and setBusy
        // recompute it.
        if (contributor.isArchived())
            return fResourceManager.createImage(ImagePool.ARCHIVED_USER);
        else
            return fResourceManager.createImage(ImagePool.USER);
    }

    public TextViewer getNameViewer() {
        return fName;
    }

    public IRefreshable getRefreshable() {
        return fRefreshable;
    }

    public IStatus getStatus() {
        return fStatus;
    }

    public void setFocus() {
        fName.getControl().setFocus();
    }
    
    private void addDecorations(boolean contributorAuthorized) {
        if (fDecorationsAdded || fName.getControl() == null || fName.getControl().isDisposed()) {
            return;
        }
        
        fDecorationsAdded = true;
        ControlDecoration deco = new ControlDecoration(fName.getTextWidget(), SWT.RIGHT | SWT.TOP);
        deco.setShowHover(true);
        // True means the name is a read-only attribute for an authorized user; false means the
        // user is not authorized, and the message names the administrator group.
        if (contributorAuthorized){
            deco.setDescriptionText(Messages.NamePart2_14);
        } else {
            deco.setDescriptionText(NLS.bind(Messages.NamePart2_15, "JazzAdmins")); //$NON-NLS-1$
        }
        deco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        deco.show();
    }
    
    private int getMaxNameLength(){
        // The model reports the maximum size as a long, so it is narrowed to int for the SWT text
        // limit.
        return (int) IContributor.ITEM_TYPE.getMaxSize(RepositoryPackage.eINSTANCE.getContributor_Name().getName());
    }
}
