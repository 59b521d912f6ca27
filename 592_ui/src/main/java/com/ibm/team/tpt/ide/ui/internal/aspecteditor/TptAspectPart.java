/*
 * Edits the list of financial literals belonging to a TptElement as a one-column table with Add,
 * Edit and Remove buttons and a matching context menu. When the dirty tracker is a
 * FinancialAspectEditor, a combo above the table also picks which literal is the default. setInput
 * must run after createContent, because it feeds the table viewer that createContent builds. Each
 * change marks the tracker dirty. Change events from the element are posted to the UI thread so
 * the table and combo stay current. New literal IDs are computed on a worker thread while the add
 * dialog is open, with a bounded wait and a background-job fallback once the user confirms.
 */
package com.ibm.team.tpt.ide.ui.internal.aspecteditor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptElement.ComboChangeEvent;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptElement.ComboChangeListener;
import com.ibm.team.tpt.ide.ui.internal.aspecteditor.TptElement.TptFinancialLiteral;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TptAspectPart extends TeamFormPart {
    /**
     * Task run on fExecutor to ask the element for an unused literal ID. It reads fElement when it
     * runs, not when it is submitted, so it uses whichever element is current on the worker thread
     * at that moment.
     */
    private class GetUniqueLiteralID implements Callable<String> {
        @Override
        public String call() throws Exception {
            return fElement.generateLiteralId();
        }
    }

    /**
     * With one worker thread, queued ID requests run one at a time in the order they were
     * submitted. dispose shuts this executor down.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor();

    private TptElement fElement;
    private TableViewer fTableViewer;
    private EnumerationCombo fDefaultCombo;
    private Button fAddElement;
    private IAspectEditor fPrefixProvider;
    private IDirtyStateTracker fTracker;
    /**
     * Owns images and other resources that the add and edit dialogs allocate. dispose releases it
     * and then nulls it.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources
            .getResources());
    private static final String NAME_LABEL = Messages.TptAspectPart_NAME_LABEL;
    private static final String NONE = Messages.TptAspectPart_NONE;
    /**
     * Stored by setTeamFormPartsInSameAspectEditor; no other code in this class reads it.
     */
    private List<TeamFormPart> fTeamFormPartsInSameAspectEditor;

    /**
     * Wraps a DecoratedCombo whose first entry is always NONE, followed by the element's literals
     * in list order. Subclasses decide which literal flag the combo reflects through isDefault and
     * setDefault.
     */
    private abstract class EnumerationCombo {
        private final DecoratedCombo fCombo;
        /**
         * When false, updateErrorDecoration flags an error whenever NONE is selected while
         * literals exist.
         */
        private final boolean fIsNoneAllowed;

        public EnumerationCombo(Composite parent, boolean isNoneAllowed) {
            fIsNoneAllowed = isNoneAllowed;
            fCombo = new DecoratedCombo(parent, 8, 1);
            fCombo.getLayoutControl().setLayoutData(
                    new GridData(SWT.FILL, SWT.CENTER, false, false));
            // A user selection is pushed back into the literals' default flags by
            // handleComboChanged.
            fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    handleComboChanged();
                }
            });
            fCombo.setLabelProvider(new LabelProvider() {
                public String getText(Object element) {
                    // NONE is a plain String entry in the value set, so it is matched by equality
                    // before the literal check.
                    if (NONE.equals(element)) {
                        return NONE;
                    } else if (element instanceof TptFinancialLiteral) {
                        return ((TptFinancialLiteral) element).getName();
                    }
                    return null;
                }

                public Image getImage(Object element) {
                    return null;
                }

                private void updateElement(Object element) {
                    if (null != fCombo && !fCombo.getCombo().isDisposed()) {
                        fCombo.setValue(fCombo.getValue());
                    }
                }
            });
        }

        public DecoratedCombo getDecoratedCombo() {
            return fCombo;
        }

        /**
         * Resets the combo to NONE if the literal being removed is the current default, so the
         * combo does not keep showing a literal that is leaving the list.
         */
        public void handleRemoved(TptFinancialLiteral literal) {
            if (isDefault(literal)) {
                fCombo.setValue(NONE);
            }
        }

        /**
         * Rebuilds the entries from the current element, selects the literal flagged as default
         * (or NONE if none is flagged), and re-lays out the combo so its width fits the new
         * labels.
         */
        public void updateCombo() {
            TptFinancialLiteral defaultLiteral = updateValueSet();

            if (null != defaultLiteral) {
                fCombo.setValue(defaultLiteral);
            } else {
                fCombo.setValue(NONE);
            }
            fCombo.getLayoutControl().getParent()
            .layout(new Control[] { fCombo.getCombo() });
            
            // The error decoration is refreshed here only for elements whose attribute type ID is
            // "currency"; for other types the combo keeps its existing status.
            if(fElement != null && fElement.getAttributeTypeId().equals("currency")){ //$NON-NLS-1$
            updateErrorDecoration();
            }
        }

        public void updateErrorDecoration() {
            if (fElement == null)
                return;

            // Error only when all three hold. For example, with isNoneAllowed false, NONE selected
            // and literals [A, B], the combo shows the no-default error. With an empty literal
            // list, NONE is accepted.
            if ((!fIsNoneAllowed)
                    && NONE.equals(fCombo.getValue())
                    && fElement.getLiterals().size() > 0) {
                fCombo.setStatus(new Status(IStatus.ERROR,
                        "com.ibm.team.tpt.ide.ui", //$NON-NLS-1$
                        Messages.TptAspectPart_NO_DEFAULT_LITERAL));
            } else {
                fCombo.setStatus(Status.OK_STATUS);
            }
        }

        /**
         * Makes the selected literal the only default. For example, with A as default and B
         * selected, B is set and A is cleared, so dirty becomes true. Selecting NONE matches no
         * literal, so every existing default is cleared. Re-selecting the current default changes
         * nothing and does not mark the editor dirty.
         */
        private void handleComboChanged() {
                if (fElement == null)
                    return;
    
                Object selected = fCombo.getValue();
                boolean dirty = false;
    
                for (TptFinancialLiteral lit : fElement.getLiterals()) {
                    if(lit.equals(selected)) {
                        if (!isDefault(lit)) {
                            setDefault(lit, true);
                            dirty = true;
                        }
                    } else if(isDefault(lit)){
                        setDefault(lit, false);
                        dirty = true;
                    }
                }
                // The tracker is only notified when at least one flag actually changed.
                if (dirty) {
                    setDirty();
                    updateErrorDecoration();
                }
        }
        
        /**
         * Rebuilds the value set without changing the combo's selection, and returns the literal
         * flagged as default. For example, literals [A, B(default)] give [NONE, A, B] and return
         * B. If several literals are flagged, the last one in the list is returned. A null element
         * gives just [NONE].
         */
        private TptFinancialLiteral updateValueSet() {
            Object[] valueSet;
            TptFinancialLiteral defaultLiteral = null; 
            if (fElement != null) {
                    List<TptFinancialLiteral> literals = fElement.getLiterals();
                    valueSet = new Object[literals.size() + 1];

                    valueSet[0] = NONE;
                    for (int i = 0; i < literals.size(); ++i) {
                        TptFinancialLiteral literal = literals.get(i);
                        if(isDefault(literal)) {
                            defaultLiteral = literal;
                        }
                        valueSet[i + 1] = literal;
                    }
            } else {
                    valueSet = new Object[1];
                    valueSet[0] = NONE;
            }
            fCombo.setValueSet(valueSet);
            return defaultLiteral;
        }

        protected abstract void setDefault(TptFinancialLiteral literal, boolean value);
        protected abstract boolean isDefault(TptFinancialLiteral literal);
    }
    
    /**
     * prefixProvider is handed to each add or edit dialog. tracker receives the dirty
     * notifications and also decides whether the default combo is created.
     */
    public TptAspectPart(IAspectEditor prefixProvider, IDirtyStateTracker tracker) {
        fPrefixProvider = prefixProvider;
        fTracker = tracker;
    }

    private void setDirty() {
        fTracker.setDirty();
    }

    /**
     * Receives change events from the current element, which may fire off the UI thread, so the
     * widget work is posted with asyncExec. After the refresh, a changed literal is selected and
     * focused, and the combo's entries and error state are rebuilt.
     */
    private ComboChangeListener fListener = new ComboChangeListener() {
        @Override
        public void enumerationChanged(final ComboChangeEvent e) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    fTableViewer.refresh();
                    if (e.getChanged() instanceof TptFinancialLiteral) {
                        fTableViewer.setSelection(new StructuredSelection(e
                                .getChanged()));
                        fTableViewer.getTable().setFocus();
                        if (fDefaultCombo != null) {
                            // Only the value set is rebuilt here, not the selection, so the user's
                            // current combo choice is kept.
                            fDefaultCombo.updateValueSet();
                            fDefaultCombo.updateErrorDecoration();
                        }
                    }
                }
            });
        }
    };


    public boolean stretchHorizontally() {
        return true;
    }

    public boolean stretchVertically() {
        return true;
    }

    /**
     * Lays the part out as a two-column grid: an optional full-width default row, then the table
     * on the left and the button column on the right.
     */
    public void createContent(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();

        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        // Runs first so the default row, which spans both columns, sits above the table and button
        // bar.
        createDefaultComboIfCurrencyAspectEditor(parent, toolkit, layout);
        
        Composite viewer = toolkit.createComposite(parent, SWT.NONE);
        viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite buttonBar = toolkit.createComposite(parent, SWT.NONE);
        GridData data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        buttonBar.setLayoutData(data);

        createViewer(viewer, buttonBar);
    }

    private void createDefaultComboIfCurrencyAspectEditor(Composite parent, FormToolkit toolkit, GridLayout layout) {
        // The combo only exists for a FinancialAspectEditor tracker; elsewhere fDefaultCombo stays
        // null, and every use of it checks for null.
        if (fTracker instanceof FinancialAspectEditor) {
            Composite defaultLit = toolkit.createComposite(parent, SWT.NONE);
            defaultLit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
                    1));
            // A new grid is built for the inner row; the layout already set on parent is not
            // changed.
            layout = new GridLayout(2, false);
            layout.marginWidth = 0;
            layout.verticalSpacing = 0;
            defaultLit.setLayout(layout);
            Label l = toolkit.createLabel(defaultLit,
                    Messages.TptAspectPart_DEFAULT_LITERAL);
            l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            // Passing false means NONE is reported as an error whenever literals exist. The
            // overrides map the combo onto the literal's own default flag.
            fDefaultCombo = new EnumerationCombo(defaultLit, false) {
                @SuppressWarnings("deprecation")
                @Override
                protected boolean isDefault(TptFinancialLiteral literal) {
                    return literal.isDefault();
                }

                @SuppressWarnings("deprecation")
                @Override
                protected void setDefault(TptFinancialLiteral literal, boolean value) {
                    literal.setDefault(value);
                }
            };
            // Adapting the inner SWT combo gives it the form toolkit's colours and border style.
            toolkit.adapt(fDefaultCombo.getDecoratedCombo().getCombo());
        }
    }

    private void createViewer(Composite viewer, Composite buttonBar) {
        final FormToolkit toolkit = getSite().getToolkit();

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        viewer.setLayout(layout);
        // SWT.MULTI allows several rows to be selected, which removeElement handles. Edit acts
        // only on a single row.
        Table t = new Table(viewer, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        t.setHeaderVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The table is at least six rows tall and asks for sixteen rows when space allows.
        data.minimumHeight = t.getItemHeight() * 6;
        data.heightHint = t.getItemHeight() * 16;
        t.setLayoutData(data);
        TableColumn c;
        c = new TableColumn(t, SWT.NONE);
        c.setWidth(180);
        c.setResizable(true);
        c.setText(NAME_LABEL);

        // Gives screen readers a name for the table itself (CHILDID_SELF) rather than for its
        // rows.
        t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.TptAspectPart_LITERALS_TABLE;
                }
            }
        });

        fTableViewer = new TableViewer(t);
        fTableViewer.setColumnProperties(new String[] { NAME_LABEL });

        fTableViewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if (element instanceof TptFinancialLiteral) {
                    TptFinancialLiteral lit = (TptFinancialLiteral) element;
                    return lit.getName();
                }
                return null;
            }
        });

        fTableViewer.setContentProvider(new IStructuredContentProvider() {
            // The viewer input is the TptElement itself, and each literal becomes one row. Any
            // other input yields no rows.
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof TptElement) {
                    return ((TptElement) inputElement).getLiterals().toArray();
                }
                return null;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });

        layout = new GridLayout();
        // Pushes the buttons down by the header height so the first button lines up with the first
        // table row.
        layout.marginTop = fTableViewer.getTable().getHeaderHeight();
        buttonBar.setLayout(layout);
        fAddElement = createButton(buttonBar, Messages.TptAspectPart_ADD, toolkit,
                true);
        fAddElement.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addElement();
            }
        });
        // Edit and Remove start disabled; the selection listener below turns them on.
        final Button editEnumeration = createButton(buttonBar,
                Messages.TptAspectPart_EDIT, toolkit, false);
        editEnumeration.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editElement();
            }
        });
        final Button removeEnumeration = createButton(buttonBar,
                Messages.TptAspectPart_REMOVE, toolkit, false);
        removeEnumeration.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeElement();
            }
        });

        // Remove needs any selection, while Edit needs exactly one selected row. These are the
        // same rules the context menu uses.
        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeEnumeration
                        .setEnabled(!fTableViewer.getSelection().isEmpty());
                editEnumeration
                        .setEnabled(((IStructuredSelection) fTableViewer
                                .getSelection()).size() == 1);
            }
        });

        fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                if (((IStructuredSelection) fTableViewer.getSelection()).size() == 1) {
                    editElement();
                }
            }
        });

        // Sets the starting state of the Add button and the table from whether an element has been
        // set yet.
        updateEnablement();
        createContextMenu();

        Utils.updateColumnWidths(fTableViewer.getTable(), new int[] { 1 });
    }

    /**
     * Acts on the first selected row; the caller ensures exactly one row is selected. The literal
     * is renamed, and the editor marked dirty, only when OK returns a name that differs from the
     * current one.
     */
    private void editElement() {
        TptFinancialLiteral selected = (TptFinancialLiteral) ((IStructuredSelection) fTableViewer
                .getSelection()).getFirstElement();
        AddEditLiteralDialog d = new AddEditLiteralDialog(Display.getCurrent()
                .getActiveShell(), Messages.TptAspectPart_EDIT_LITERAL, selected
                .getName(), fPrefixProvider, fResourceManager);
        if (d.open() == Window.OK) {
            String name = d.getName();
            if (!name.equals(selected.getName())) {
                selected.setName(name);
                setDirty();
            }
        }
    }
    


    public List<String> getIconUsage(String iconPath) {
        return null;
    }

    /**
     * A null preferredId makes the element generate the ID on the calling UI thread. The
     * TptFinancialLiteral constructors receive fElement and are not kept here. When a row is
     * selected, the first selected literal is passed as the extra constructor argument.
     */
    private void addLiteralToList(String name, String preferredId) {
        String bestId = preferredId == null ? fElement.generateLiteralId() : preferredId;
        if (!fTableViewer.getSelection().isEmpty()) {
            // add to the selection
            new TptFinancialLiteral(fElement, bestId, name, false,
                    (TptFinancialLiteral) ((IStructuredSelection) fTableViewer
                            .getSelection()).getFirstElement());
        } else {
            // add to the end
            new TptFinancialLiteral(fElement, bestId, name, false);
        }
        // Adds the new literal as an option in the default combo without changing which option is
        // selected.
        if (fDefaultCombo != null) {
            fDefaultCombo.updateValueSet();
        }
        setDirty();
    }

    /**
     * Submits the ID request before opening the dialog, so the ID can be computed while the user
     * types a name. A blank or null name adds nothing.
     */
    private void addElement() {
        final Future<String> futureUnusedId = fExecutor.submit(new GetUniqueLiteralID());
        
        AddEditLiteralDialog d = new AddEditLiteralDialog(Display.getCurrent()
                .getActiveShell(), Messages.TptAspectPart_ADD_LITERAL, null,
                fPrefixProvider, fResourceManager);
        int openResult = d.open();
        if (openResult == Window.CANCEL) {
            // Cancelling with true interrupts the worker if the ID computation has already
            // started.
            futureUnusedId.cancel(true);
        } else if (openResult == Window.OK) {
            final String name = d.getName();
            if (name != null && !name.trim().equals("")) { //$NON-NLS-1$
                try {
                    // Waits at most 100 ms for the ID so the UI thread is not held up.
                    String literalId = futureUnusedId.get(100, TimeUnit.MILLISECONDS);
                    addLiteralToList(name, literalId);
                } catch (InterruptedException e) {
                    // recover from this by abandoning the request
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // The worker failed, so addLiteralToList falls back to generating the ID
                    // synchronously.
                    addLiteralToList(name, null);
                } catch (TimeoutException e) {
                    // do expensive waiting for the future to finish
                    // in a background thread
                    UIUpdaterJob job = new UIUpdaterJob(Messages.TptAspectPart_ADDING_LITERAL) {
                        // Written by the background thread and read in runInUI, so volatile makes
                        // the written value visible across threads. It stays null if the wait
                        // fails, and runInUI then lets addLiteralToList generate the ID.
                        private volatile String fUnusedLiteralId;

                        public IStatus runInBackground(IProgressMonitor monitor) {
                            monitor.beginTask(Messages.TptAspectPart_CHECKING_CONFLICTING_LITERALS, 1);
                            try {
                                try {
                                    // Waits up to 120000 ms, which is two minutes, off the UI
                                    // thread for the pending ID.
                                    fUnusedLiteralId = futureUnusedId.get(120000, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e1) {
                                    Thread.currentThread().interrupt();
                                    return Status.CANCEL_STATUS;
                                } catch (Exception e1) {
                                    // ignore, just don't get an ID
                                    return Status.OK_STATUS;
                                }
                                monitor.worked(1);
                                return Status.OK_STATUS;
                            } finally {
                                monitor.done();
                            }
                        }

                        // Adds the literal on the UI thread with whatever ID was obtained, unless
                        // the user cancelled the job from its progress monitor.
                        public IStatus runInUI(IProgressMonitor monitor) {
                            if (monitor.isCanceled()) {
                                return Status.CANCEL_STATUS;
                            }

                            addLiteralToList(name, fUnusedLiteralId);
                            return Status.OK_STATUS;
                        }
                    };
                    // Marking the job as a user job shows its progress to the user, who can cancel
                    // it there.
                    job.setUser(true);
                    job.schedule();
                }
            }
        }
    }

    /**
     * Removes every selected literal after a Yes/No confirmation. Rows that are not literals are
     * ignored, and an empty result returns before any dialog is shown.
     */
    private void removeElement() {
        if (fTableViewer.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) fTableViewer
                    .getSelection();
            List<TptFinancialLiteral> selectedLiterals = new ArrayList<TptFinancialLiteral>();
            for (Object o : sel.toList()) {
                if (o instanceof TptFinancialLiteral) {
                    selectedLiterals.add((TptFinancialLiteral) o);
                }
            }
            if (selectedLiterals.isEmpty()) {
                return;
            }
            Shell shell = Display.getCurrent().getActiveShell();
            boolean remove = false;
            // The final 0 makes Yes, at index 0, the default button.
            MessageDialog md = new MessageDialog(shell, Messages.TptAspectPart_REMOVE_LITERAL, null,
                    Messages.TptAspectPart_REMOVE_LITERAL_MESSAGE,
                    MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL,
                            IDialogConstants.NO_LABEL }, 0);
            // Only index 0 (Yes) confirms. No, or closing the dialog, returns another value and
            // leaves remove false.
            switch (md.open()) {
            case 0: // yes
                remove = true;
                break;
            }
            if (remove) {
                for (TptFinancialLiteral literal : selectedLiterals) {
                    // Runs before removeLiteral, while the literal still belongs to the element,
                    // so a removed default switches the combo back to NONE.
                    if (fDefaultCombo != null) {
                        fDefaultCombo.handleRemoved(literal);
                    }
                    fElement.removeLiteral(literal);
                }
                setDirty();
            }
        }
    }

    private Button createButton(Composite buttonBar, String Label, FormToolkit toolkit,
            boolean enabled) {
        Button button = toolkit.createButton(buttonBar, Label, SWT.FLAT);
        GridData buttonGridData = new GridData(
                SWT.FILL, SWT.CENTER, false, false);
        // Keeps short labels from producing very narrow buttons.
        buttonGridData.minimumWidth = 50;
        button.setLayoutData(buttonGridData);
        button.setEnabled(enabled);
        return button;
    }

    private void createContextMenu() {
        MenuManager contextMenuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied and rebuilt on every show, so its items always follow the current
        // selection: Add always, Edit for one row, Remove for one or more rows.
        contextMenuMgr.setRemoveAllWhenShown(true);
        contextMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection = (IStructuredSelection) fTableViewer
                        .getSelection();
                Action add = new Action(Messages.TptAspectPart_ADD) {
                    public void run() {
                        addElement();
                    }
                };
                contextMenuMgr.add(add);
                if (selection.size() == 1) {
                    Action edit = new Action(Messages.TptAspectPart_EDIT) {
                        public void run() {
                            editElement();
                        }
                    };
                    contextMenuMgr.add(edit);
                }
                if (!selection.isEmpty()) {
                    Action remove = new Action(Messages.TptAspectPart_REMOVE) {
                        public void run() {
                            removeElement();
                        }
                    };
                    contextMenuMgr.add(remove);
                }
            }
        });
        fTableViewer.getTable().setMenu(
                contextMenuMgr.createContextMenu(fTableViewer.getControl()));
    }

    /**
     * The guard makes this a no-op before createContent has built the buttons and after they are
     * disposed. Add and the table are enabled only while an element is set.
     */
    private void updateEnablement() {
        if (fAddElement != null && !fAddElement.isDisposed()) {
            fAddElement.setEnabled(fElement != null);
            fTableViewer.getControl().setEnabled(fElement != null);
        }
    }

    /**
     * Accepts a List and edits only its first entry, which must be a TptElement. Any other entries
     * are ignored. A null, non-list or empty input clears the part.
     */
    public void setInput(Object input) {
        if (fElement != null) {
            // Detaches from the previous element first, so its later events no longer refresh this
            // viewer.
            fElement.removeListener(fListener);
        }
        if (input instanceof List<?> && ((List<?>) input).size() > 0) {
            List<?> list = (List<?>) input;
            fElement = (TptElement) list.get(0);
            fTableViewer.setInput((TptElement) list.get(0));
            fElement.addListener(fListener);
            
            
        } else {
            fElement = null;
            fTableViewer.setInput(null);
        }
        // Refreshes the combo's entries, selection and decoration for the new element, or resets
        // it to NONE.
        if (fDefaultCombo != null) {
            fDefaultCombo.updateCombo();
        }
        updateEnablement();
    }

    /**
     * Stops listening to the element, frees the shared resources, and shuts the executor down.
     * shutdown accepts no new tasks but lets a running ID task finish.
     */
    @Override
    public void dispose() {
        if (fElement != null) {
            fElement.removeListener(fListener);
        }
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        fExecutor.shutdown();
        super.dispose();
    }

    /**
     * Stores the other team form parts of the aspect editor this part belongs to.
     */
    public void setTeamFormPartsInSameAspectEditor(List<TeamFormPart> fAssociatedTeamFormParts) {
        fTeamFormPartsInSameAspectEditor = fAssociatedTeamFormParts;      
    }

    /**
     * Name entry dialog used for both adding and editing. A null initial name means add mode, and
     * a non-null name pre-fills the field.
     */
    static class AddEditLiteralDialog extends
            ProcessAttachmentIconSelectionDialog {
        Text fNameField;
        String fName;

        protected AddEditLiteralDialog(Shell parentShell, String title,
                String name, IAspectEditor prefixProvider,
                ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            fName = name;
            // The empty-name check runs only while fName is null or blank, which is the add case,
            // and only while the text field exists. It reports an error when the typed text is
            // blank after trimming.
            setValidator(new IDialogValidator() {
                public IStatus isValid() {
                    if ((fName == null || "".equals(fName.trim())) && fNameField != null && !fNameField.isDisposed()) { //$NON-NLS-1$
                        String n = fNameField.getText();
                        if (n.trim().equals("")) { //$NON-NLS-1$
                            return new Status(IStatus.ERROR,
                                    "com.ibm.team.tpt.ide.ui", Messages.TptAspectPart_EMPTY_NAME); //$NON-NLS-1$
                        }
                    }
                    return Status.OK_STATUS;
                }
            });
        }

        /**
         * Copies the text into fName before super.okPressed closes the dialog, because the field
         * cannot be read once its widgets are disposed.
         */
        @Override
        protected void okPressed() {
            fName = fNameField.getText();
            super.okPressed();
        }

        /**
         * Changing the icon re-runs the validator, so the OK state stays current.
         */
        protected void iconChanged() {
            validate();
        }

        /**
         * Returns the trimmed name. Callers use it only after OK, once okPressed has set fName.
         */
        public String getName() {
            return fName.trim();
        }

        /**
         * Builds the label and name field, pre-fills the field in edit mode, and re-validates on
         * every keystroke.
         */
        protected void createUpperDialogPart(Composite parent) {
            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.TptAspectPart_NAME);
            l.setLayoutData(new GridData());
            fNameField = new Text(parent, SWT.BORDER);
            if (fName != null) {
                fNameField.setText(fName);
            }
            fNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            fNameField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validate();
                }
            });
        }

        /**
         * Left empty, so the dialog adds no controls in the icon area.
         */
        protected void createIconDialogPart(Composite parent) {
        }
    }
}
