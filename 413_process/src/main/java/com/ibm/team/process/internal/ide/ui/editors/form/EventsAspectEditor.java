/*
 * Edits which handlers run for each change event. A tree of events, filled by a background job,
 * drives a handler table, the name, description and required fields, and a details editor for the
 * selected handler. Picking an event calls refreshConditions, which fills the handler table from
 * the EventsModel. Picking a handler calls updateDetails, which fills the fields and swaps the
 * details editor through showDetailEditor, committing the old editor's edits first. The model is
 * loaded from the aspect's configuration element as a memento in init and revert, and written back
 * by saveState. init must run before createControl, because the viewers and the job read fModel.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.ChangeEventConfiguration;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SelectableCellTreeViewer;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventHandlerExtension;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Keeps at most one details editor alive at a time, with fCurrentAspectEditor and fCurrentAspect
 * as the pair that tracks it.
 */
public class EventsAspectEditor extends ProcessAspectEditor {
    
    /**
     * Indexes into fHandlerButtons; UP and DOWN are also passed to doMoveHandler as the move
     * direction.
     */
    private static final int ADD= 0;
    private static final int REMOVE= 1;
    private static final int UP= 2;
    private static final int DOWN= 3;
    
    /**
     * Created in init from the input aspect and shared by the tree's content and label providers,
     * the loading job and every button action.
     */
    private EventsModel fModel;
    private Label fHandlersLabel;
    private TableViewer fHandlersViewer;
    private Text fNameText;
    private Button fNotOptionalButton;
    private Text fDescriptionText;
    private Button[] fHandlerButtons;
    /**
     * Holds the tree's selection only when exactly one EventExtension is selected; it is null for
     * a category, an empty selection or a multi-selection.
     */
    private EventExtension fSelectedEvent;
    private Composite fContainer;
    private AbstractProcessAspect fSelectedDetailAspect; // the currently displayed aspect
    private TreeViewer fTreeViewer;
    private ProcessAspectEditorFactory fAspectEditorFactory = new ProcessAspectEditorFactory(false);
    private FormToolkit fToolkit;
    private Composite fDetailsEditorContainer;
    /**
     * Holds the editor now shown in fDetailsEditorContainer, which is the null aspect editor when
     * no handler with a details editor is selected.
     */
    private ProcessAspectEditor fCurrentAspectEditor;
    /**
     * Holds the aspect edited by fCurrentAspectEditor; it stays null while the null aspect editor
     * is shown.
     */
    private AbstractProcessAspect fCurrentAspect;
    private DescriptionControl fDescriptionControl;

    public void createControl(Composite parent, FormToolkit toolkit) {
        fToolkit= toolkit;
        parent.setLayout(new FillLayout());
        fContainer= toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).applyTo(fContainer);

        // create the events viewer within its own container
        Composite selectorContainer = toolkit.createComposite(fContainer);
        fTreeViewer= createEventsViewer(selectorContainer);
        Tree tree = fTreeViewer.getTree();
        // Height for the header plus ten rows; computeTrim then adds the border and scrollbars.
        // The width of 500 only feeds the trim calculation.
        int h = tree.getHeaderHeight() + 10 * tree.getItemHeight();
        h = tree.computeTrim(0, 0, 500, h).height;
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(200, h).applyTo(selectorContainer);
        
        // create the description control
        fDescriptionControl = new DescriptionControl(fContainer);
        fDescriptionControl.setDefaultContent(Messages.EventsAspectEditor_tableMessage); 
        int descHeight = fDescriptionControl.getLineHeight() * 3;
        GridDataFactory.fillDefaults().grab(true, false).hint(250, descHeight).span(2, 1).applyTo(fDescriptionControl.getControl());

        // the configuration area for an event with a fixed width
        Composite configuratorContainer = toolkit.createComposite(fContainer);
        // The configurator column gets a fixed width of 50 layout spacing units, so the details
        // area to its right takes all the extra space.
        final int leftWidthHint = LayoutConstants.getSpacing().x * 50;
        GridDataFactory.fillDefaults().grab(false, false).hint(leftWidthHint, -1).applyTo(configuratorContainer);
        createEventConfigurator(configuratorContainer, toolkit);
        
        // the details configuration area
        Composite detailsContainer= toolkit.createComposite(fContainer);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsContainer);
        createDetailsArea(detailsContainer, toolkit);
        
        // set up listeners
        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                refreshConditions(null);
                updateDescription();
            }
        });
        
        fTreeViewer.getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.EventsAspectEditor_treeLabel;
                }
            }
        });

        // refresh dependent items
        refreshConditions(null);
        updateDescription();

        final Display display = fContainer.getDisplay();
        // Captured in locals for use by the job; the widget work is posted back to the UI thread
        // with asyncExec.
        final EventsModel model = fModel;
        
        // load the events in the background and show them once available
        Job fJob = new Job(Messages.EventsAspectEditor_fetchingEvents) {

            @Override
            public IStatus run(IProgressMonitor monitor) {
                
                // initialize receives half of the 100 ticks.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                model.initialize(progress.newChild(50));
                
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The editor may have been disposed before the job finishes; dispose sets
                        // fContainer to null, so this check avoids touching disposed widgets.
                        if (fContainer != null && !fContainer.isDisposed()) {
                            // Expanding two levels shows the events under each top-level node as
                            // soon as the input arrives.
                            fTreeViewer.setAutoExpandLevel(2);
                            fTreeViewer.setInput(model);
                            fTreeViewer.getTree().getParent().layout();
                        }
                    }
                });
                
                return Status.OK_STATUS;
                
            }
        };
        
        fJob.schedule();

    }
    
    /**
     * Called with a handler aspect after an add or a move so that this handler is selected again;
     * null clears the handler selection.
     */
    private void refreshConditions(AbstractProcessAspect detailAspectToSelect) {
        IStructuredSelection selection= (IStructuredSelection) fTreeViewer.getSelection();
        fSelectedEvent = null;
        if (selection.size() == 1 && selection.getFirstElement() instanceof EventExtension) {
            fSelectedEvent = (EventExtension) selection.getFirstElement();
        }
        if (fSelectedEvent != null) {
            // eventAspect is null when the event has no configuration, and the handler table is
            // then shown empty.
            ChangeEventAspect eventAspect = fModel.getChangeEventAspect(fSelectedEvent.getIdentifier(), false);
            fHandlersViewer.setInput(eventAspect == null ? null : eventAspect.getEventHandlersAspect());
            // Details are cleared first. The setSelection below notifies the handler viewer's
            // listener, which calls updateDetails again with the chosen handler.
            updateDetails(null);
            if (detailAspectToSelect instanceof EventHandlerAspect) {
                fHandlersViewer.setSelection(new StructuredSelection(detailAspectToSelect));
            } else {
                fHandlersViewer.setSelection(StructuredSelection.EMPTY);
            }
        } else {
            fHandlersViewer.setInput(null);
            updateDetails(null);
        }
        updateLabelsAndButtonEnablement();
        // Lets the hosting form recompute its size, because the label text and the details editor
        // may have changed height.
        getSite().reflow();
    }

    private void updateDescription() {
        String description = null;
        IStructuredSelection sel = (IStructuredSelection) fTreeViewer.getSelection();
        Object selected = sel.getFirstElement();
        
        // With a multi-selection only the first element is described; with an empty selection the
        // control falls back to its default content.
        if (selected != null)
            description = Util.getDescription(selected);

        fDescriptionControl.setContent(description);
    }

    /**
     * Add is enabled only when the model knows at least one handler extension for the selected
     * event. With no selected event the count stays 0, so Add is off.
     */
    private void updateLabelsAndButtonEnablement() {
        int numHandlers = 0;
        EventExtension event= fSelectedEvent;
        if (event == null) {
            fHandlersLabel.setText(Messages.EventsAspectEditor_handlersText);
        } else {
            numHandlers = fModel.getEventHandlerExtensionsFor(event.getIdentifier()).length;
            fHandlersLabel.setText(NLS.bind(Messages.EventsAspectEditor_handlersTextFmt, Integer.toString(numHandlers)));
        }
        
        int n= ((IStructuredSelection) fHandlersViewer.getSelection()).size();
        Table table= fHandlersViewer.getTable();
        // The count is of available handler extensions, not of configured handlers. An event with
        // 0 available extensions cannot get new ones.
        fHandlerButtons[ADD].setEnabled(numHandlers > 0);
        fHandlerButtons[REMOVE].setEnabled(n > 0);
        // With 3 rows and row 2 selected, Up is on (2 > 0) and Down is off (2 < 2 is false). With
        // two or more rows selected, neither button is enabled.
        fHandlerButtons[UP].setEnabled(n == 1 && table.getSelectionIndex() > 0);
        fHandlerButtons[DOWN].setEnabled(n == 1 && table.getSelectionIndex() < table.getItemCount() - 1);
    }
    
    /**
     * Fills the name, required and description fields from a handler aspect, or resets and
     * disables them for any other value, then shows the matching details editor.
     */
    private void updateDetails(AbstractProcessAspect selectedAspect) {
        // Cleared first because the setText calls below fire handleTextModify, which would
        // otherwise write the old values into the previous aspect and mark the editor dirty.
        fSelectedDetailAspect = null;
        if (selectedAspect instanceof EventHandlerAspect) {
            EventHandlerAspect handlerAspect= (EventHandlerAspect) selectedAspect;
            fNameText.setText(handlerAspect.getName());
            fNameText.setMessage(Messages.EventsAspectEditor_nameMessage);
            fNameText.setEnabled(true);
            // The check box means "not optional", so its state is the inverse of isOptional.
            fNotOptionalButton.setSelection(!handlerAspect.isOptional());
            fNotOptionalButton.setEnabled(true);
            String description= handlerAspect.getDescription();
            // A null description is shown as an empty string, since SWT Text rejects null text.
            fDescriptionText.setText(description == null ? "" : description); //$NON-NLS-1$
            fDescriptionText.setEnabled(true);
        } else {
            fNameText.setText(Messages.EventsAspectEditor_selectText);
            fNameText.setMessage(""); //$NON-NLS-1$
            fNameText.setEnabled(false);
            fNotOptionalButton.setSelection(false);
            fNotOptionalButton.setEnabled(false);
            fDescriptionText.setText(""); //$NON-NLS-1$
            fDescriptionText.setEnabled(false);
        }
        showDetailEditor(selectedAspect);
        // Set only after the editor swap, so text changes made while swapping cannot reach the new
        // aspect.
        fSelectedDetailAspect = selectedAspect;
    }
    
    private void showDetailEditor(AbstractProcessAspect aspect) {
        // Comparing with both null counts as the same aspect. So while the null editor is shown, a
        // second null request returns here and is not rebuilt.
        if (fCurrentAspectEditor != null && (aspect == null ? fCurrentAspect == null : aspect.equals(fCurrentAspect))) {
            // we're already displaying this aspect
            return;
        }
        
        if (fCurrentAspectEditor != null) {
            // store any changes from the currently displaying aspect.
            commitDetails(fCurrentAspect, fCurrentAspectEditor);
            fCurrentAspectEditor.dispose();
            fCurrentAspectEditor = null;
            
            // The editor's controls are created directly inside the container, so they are
            // disposed here. The layout is reset so the next editor's createControl can install
            // its own.
            Control[] children = fDetailsEditorContainer.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            fDetailsEditorContainer.setLayout(null);
        }
        // Reset before trying to build a new editor, so that when the factory returns null,
        // fCurrentAspect stays null to match the null editor.
        fCurrentAspect = null;
        
        if (aspect != null) {
            ProcessAspectEditor editor = fAspectEditorFactory.createProcessAspectEditor(aspect);
            if (editor != null) {
                // This site passes the toolkit, configuration data and reflow requests through to
                // this editor's own site. Only changes to a dirty state are forwarded, via
                // setDirty.
                editor.init(new IProcessAspectEditorSite() {
                    public void propertyChanged(ProcessAspectEditor aspectEditor, String property) {
                        if ("dirty".equals(property) && aspectEditor.isDirty()) { //$NON-NLS-1$
                            setDirty();
                        }
                    }
                    
                    public FormToolkit getToolkit() {
                        return fToolkit;
                    }
                    
                    public ModelElement getConfigurationData(String dataId) {
                        return EventsAspectEditor.this.getSite().getConfigurationData(dataId);
                    }
                    
                    public void reflow() {
                        EventsAspectEditor.this.getSite().reflow();
                    } 
                }, aspect);
                // Stored handler settings are loaded into the editor before its createControl call
                // below.
                restoreState(aspect, editor);
                fCurrentAspectEditor = editor;
                fCurrentAspect = aspect;
            }
        }
        
        // Covers both no selection and an aspect for which the factory made no editor. In both
        // cases fCurrentAspect is null.
        if (fCurrentAspectEditor == null) {
            // either there was no selected aspect to show or it has no details editor
            fCurrentAspectEditor = fAspectEditorFactory.createNullAspectEditor();
        }
        fCurrentAspectEditor.createControl(fDetailsEditorContainer, fToolkit);
        fDetailsEditorContainer.layout(true);
        getSite().reflow();
    }

    /**
     * Only OperationDetailsAspectEditor instances editing an EventHandlerAspect receive state, as
     * the handler's full memento; other combinations start blank.
     */
    private void restoreState(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
        if (detailsEditor instanceof OperationDetailsAspectEditor) {
            OperationDetailsAspectEditor editor = (OperationDetailsAspectEditor) detailsEditor;
            if (aspect instanceof EventHandlerAspect) {
                EventHandlerAspect handlerAspect = (EventHandlerAspect) aspect;
                editor.restoreState(handlerAspect.createFullMemento());
            }
        }
    }
    
    private void createDetailsArea(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(parent);
        
        // the name and description area
        Composite leftComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(leftComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 8).numColumns(2).applyTo(leftComposite);
        Label nameLabel = toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_4);
        nameLabel.setFont(getBoldFont());
        // SWT.SEARCH lets the field show the hint text that updateDetails sets through setMessage.
        fNameText = toolkit.createText(leftComposite, "", SWT.SINGLE | SWT.SEARCH | SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(fNameText);
        Label descriptionLabel = toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_6);
        descriptionLabel.setFont(getBoldFont());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(descriptionLabel);

        // the not optional button
        Composite rightComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().applyTo(rightComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(rightComposite);
        fNotOptionalButton = toolkit.createButton(rightComposite, Messages.OperationsAspectEditor_7, SWT.CHECK);
        
        fDescriptionText = toolkit.createText(parent, "", SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL); //$NON-NLS-1$
        // Four lines of text plus the trim computed by the widget.
        int h = fDescriptionText.getLineHeight() * 4;
        h = fDescriptionText.computeTrim(0, 0, 500, h).height;
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(200, h).applyTo(fDescriptionText);

        // add listeners
        ModifyListener modifyListener= new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleTextModify(e);
            }
        };
        fNameText.addModifyListener(modifyListener);
        fDescriptionText.addModifyListener(modifyListener);

        fNotOptionalButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The box is inverted: checked means the handler is not optional. Clicks while no
                // handler is selected change nothing and leave the editor clean.
                boolean optional= !fNotOptionalButton.getSelection();
                if (fSelectedDetailAspect instanceof EventHandlerAspect) {
                    EventHandlerAspect aspect= (EventHandlerAspect)fSelectedDetailAspect;
                    aspect.setOptional(optional);
                    setDirty();
                }
            }
        });

        // create the detail editor container
        fDetailsEditorContainer = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(0, 5).applyTo(fDetailsEditorContainer);
    }
    
    private SelectableCellTreeViewer createEventsViewer(Composite parent) {
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        parent.setLayout(columnLayout);
        // checkSubclass is overridden because SWT refuses widget subclasses otherwise. The fixed
        // 100x100 preferred size stops long tree content from widening the layout; the grid hint
        // sets the real size.
        Tree tree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
            protected void checkSubclass() {
                // disable subclass check
            }
            public Point computeSize(int hint, int hint1) {
                return new Point(100, 100);
            }
        };
        SelectableCellTreeViewer treeViewer= new SelectableCellTreeViewer(tree);
        tree.setFont(parent.getFont());

        treeViewer.setContentProvider(new EventsContentProvider(fModel));
        treeViewer.setLabelProvider(new EventsLabelProvider(fModel));
        treeViewer.setComparator(new RegistryInfoComparator());
        
        return treeViewer;
    }

    private void createEventConfigurator(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        fHandlersLabel = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fHandlersLabel);
        fHandlersLabel.setFont(getBoldFont());
        
        Table handlersTable= new Table(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // The handler table is six rows high plus trim.
        int h= handlersTable.getItemHeight() * 6;
        h= handlersTable.computeTrim(0, 0, 100, h).height;
        GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(handlersTable);
        handlersTable.setFont(parent.getFont());
        handlersTable.setHeaderVisible(false);
        handlersTable.setLinesVisible(false);

        fHandlersViewer= new TableViewer(handlersTable);
        fHandlersViewer.setContentProvider(new GenericProcessAspectChildrenContentProvider());
        fHandlersViewer.setLabelProvider(new GenericProcessAspectLabelProvider());
        fHandlersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleDetailAspectSelection((IStructuredSelection) event.getSelection());
            }
        });
        
        fHandlersViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.EventsAspectEditor_handlersText;
                }
            }
        });

        Composite handlersButtonBar= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(handlersButtonBar);
        GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(handlersButtonBar);

        // The creation order matches the ADD, REMOVE, UP and DOWN indexes, and the loop below
        // gives every button the same listener.
        fHandlerButtons= new Button[4];
        fHandlerButtons[ADD]= toolkit.createButton(handlersButtonBar, Messages.OperationsAspectEditor_12, SWT.FLAT);
        fHandlerButtons[REMOVE]= toolkit.createButton(handlersButtonBar, Messages.OperationsAspectEditor_13, SWT.FLAT);
        fHandlerButtons[UP]= toolkit.createButton(handlersButtonBar, Messages.OperationsAspectEditor_14, SWT.FLAT);
        fHandlerButtons[DOWN]= toolkit.createButton(handlersButtonBar, Messages.OperationsAspectEditor_15, SWT.FLAT);

        SelectionAdapter buttonListener= new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleButtonSelection(e);
            }
        };
        
        for (int i= 0; i < fHandlerButtons.length; i++) {
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fHandlerButtons[i]);
            fHandlerButtons[i].addSelectionListener(buttonListener);
        }
    }

    private void handleButtonSelection(SelectionEvent e) {
        // The buttons are told apart by identity against the array entries.
        Button button= (Button) (Object)e.widget;
        if (button == fHandlerButtons[ADD]) {
            doAddHandler();
        } else if (button == fHandlerButtons[REMOVE]) {
            doRemoveHandler();
        } else if (button == fHandlerButtons[UP]) {
            doMoveHandler(UP);
        } else if (button == fHandlerButtons[DOWN]) {
            doMoveHandler(DOWN);
        }
    }

    /**
     * Reached only when Add is enabled, which needs at least one handler extension and therefore a
     * non-null fSelectedEvent.
     */
    private void doAddHandler() {
        EventExtension event= fSelectedEvent;
        EventHandlerExtension[] handlers= fModel.getEventHandlerExtensionsFor(event.getIdentifier());
        ElementListSelectionDialog dialog= new ElementListSelectionDialog(
                getShell(),
                new ProcessExtensionLabelProvider());
        dialog.setTitle(Messages.EventsAspectEditor_addHandlers_title);
        dialog.setMessage(Messages.EventsAspectEditor_addHandlers_message);
        dialog.setMultipleSelection(true);
        dialog.setElements(handlers);
        dialog.open();
        // getResult is null when the dialog is cancelled, and in that case nothing changes.
        Object[] result= dialog.getResult();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                EventHandlerExtension handler = (EventHandlerExtension)result[i];
                EventHandlerAspect aspect= fModel.addEventHandler(handler);
                // Each added handler is selected in turn, so the last one in the result ends up
                // selected, and activateNameField then focuses its name.
                refreshConditions(aspect);
            }
            updateLabels(event);
            setDirty();
            activateNameField();
        }
    }
    
    /**
     * The label provider is built on the model, so the event's row and its category's row are
     * redrawn after the handler list changes.
     */
    private void updateLabels(EventExtension event) {
        fTreeViewer.update(event, null);
        CategoryExtension category = fModel.getCategory(event);
        if (category != null) {
            fTreeViewer.update(category, null);
        }
    }
    
    /**
     * Removes every selected handler from the selected event and clears the handler selection
     * afterwards.
     */
    private void doRemoveHandler() {
        EventExtension event= fSelectedEvent;
        IStructuredSelection selection= (IStructuredSelection) fHandlersViewer.getSelection();
        if (!selection.isEmpty()) {
            fModel.removeEventHandlers(event, selection.toList());
            refreshConditions(null);
            updateLabels(event);
            setDirty();
        }
    }

    /**
     * Only the first selected handler is moved; Up and Down are enabled only for a single
     * selection anyway.
     */
    private void doMoveHandler(int direction) {
        EventExtension event= fSelectedEvent;
        IStructuredSelection selection= (IStructuredSelection) fHandlersViewer.getSelection();
        EventHandlerAspect handler= (EventHandlerAspect) selection.getFirstElement();
        if (handler != null) {
            fModel.moveEventHandler(event, handler, direction == UP);
            // Passing the moved handler selects it again at its new row, and Up and Down
            // enablement are recomputed there.
            refreshConditions(handler);
            setDirty();
        }
    }

    private void activateNameField() {
        fNameText.selectAll();
        fNameText.setFocus();
    }
    
    private Shell getShell() {
        return fContainer.getShell();
    }

    /**
     * A multi-selection or an empty selection clears the details, because the fields edit a single
     * handler.
     */
    private void handleDetailAspectSelection(IStructuredSelection selection) {
        if (selection.size() == 1) {
            AbstractProcessAspect aspect= (AbstractProcessAspect)selection.getFirstElement();
            updateDetails(aspect);
        } else {
            updateDetails(null);
        }
        updateLabelsAndButtonEnablement();
    }
    
    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
    
    /**
     * Disposes the widget tree once, then the current details editor, so a second call does
     * nothing.
     */
    public void dispose() {
        if (fContainer != null && !fContainer.isDisposed()) {
            fContainer.dispose();
            fContainer = null;
        }
        if (fCurrentAspectEditor != null) {
            fCurrentAspectEditor.dispose();
            fCurrentAspectEditor = null;
        }
    }
    
    /**
     * Builds the model from the input aspect and loads it from the configuration. This must happen
     * before createControl.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        fModel = new EventsModel(((AbstractChangeEventsAspect)inputAspect));
        restoreState();
    }
    
    /**
     * Copies each change event configuration under a "behavior" root. If the element is not a
     * BehaviorElement, the model receives an empty memento.
     */
    private void restoreState() {
        IMemento memento = XMLMemento.createWriteRoot("behavior"); //$NON-NLS-1$
        ModelElement element = getAspect().getConfigurationElement();
        if (element instanceof BehaviorElement) {
            BehaviorElement behaviorElement = (BehaviorElement) element;
            ChangeEventConfiguration[] eventElements = behaviorElement.getChangeEventElements();
            for (int i = 0; i < eventElements.length; i++) {
                ChangeEventConfiguration eventElement = eventElements[i];
                XMLUtil.elementToChildMemento(eventElement, memento);
            }
        }
        fModel.restoreState(memento);
    }
    
    /**
     * Acts only on a dirty OperationDetailsAspectEditor editing an EventHandlerAspect. Its state
     * is saved into a simple memento whose children become the handler's detail mementos, and
     * stateSaved clears the editor's dirty flag.
     */
    private void commitDetails(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
        if (detailsEditor instanceof OperationDetailsAspectEditor) {
            OperationDetailsAspectEditor editor = (OperationDetailsAspectEditor) detailsEditor;
            if (editor.isDirty() && aspect instanceof EventHandlerAspect) {
                EventHandlerAspect handlerAspect = (EventHandlerAspect) aspect;
                IMemento memento = handlerAspect.createSimpleMemento();
                editor.saveState(memento);
                editor.stateSaved();
                handlerAspect.setDetailMementos(memento
                    .getChildren());
            }
        }
    }

    /**
     * Reloads the model from the stored configuration, clears the dirty flag, redraws the tree and
     * resets the controls that depend on the selection.
     */
    public void revert() {
        restoreState();
        setDirty(false);
        fTreeViewer.refresh();
        refreshConditions(null);
    }
    
    /**
     * Copies field edits into the selected handler; while fSelectedDetailAspect is null (see
     * updateDetails) the edits are ignored.
     */
    private void handleTextModify(ModifyEvent e) {
        if (e.widget == fNameText && fSelectedDetailAspect instanceof EventHandlerAspect) {
            EventHandlerAspect aspect= (EventHandlerAspect) fSelectedDetailAspect;
            aspect.setName(fNameText.getText());
            // Redraws the handler's row so the table shows the new name as it is typed.
            fHandlersViewer.update(aspect, null);
            setDirty();
        }
        if (e.widget == fDescriptionText && fSelectedDetailAspect instanceof EventHandlerAspect) {
            EventHandlerAspect aspect= (EventHandlerAspect) fSelectedDetailAspect;
            aspect.setDescription(fDescriptionText.getText());
            setDirty();
        }
    }

    
    /**
     * Role elements are copied from the existing configuration first, and the events are appended
     * from the model after them. With no children at all, update receives null instead of XML.
     */
    protected void saveState() {
        XMLMemento memento = XMLMemento.createWriteRoot("behavior"); //$NON-NLS-1$

        BehaviorElement behaviorElement = (BehaviorElement) getAspect()
            .getConfigurationElement();
        if (behaviorElement != null) {
            BehaviorRoleElement[] roleElements = behaviorElement.getRoleElements();
            for (int i = 0; i < roleElements.length; i++) {
                XMLUtil.elementToChildMemento(roleElements[i], memento);
            }
        }

        saveState(memento);

        // only write the configuration if there is something to save
        if (memento.getChildren().length > 0) {
            String xmlString = XMLUtil.asXMLString(memento, getLineDelimiter());
            getAspect().update(xmlString, true);
        } else {
            getAspect().update(null, false);
        }
        setDirty(false);
    }

    /**
     * Commits the open details editor before serializing the model, so its pending edits are
     * included. The result is true only if anything was written.
     */
    public boolean saveState(IMemento memento) {

        AbstractProcessAspect currentAspect = fCurrentAspect;
        ProcessAspectEditor currentAspectEditor = fCurrentAspectEditor; 
        if (currentAspect != null) {
            commitDetails(currentAspect, currentAspectEditor);
        }
        
        fModel.saveState(memento);

        if (memento.getChildren().length > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Always asks the host for Apply and Revert buttons; revert and saveState above are what they
     * drive.
     */
    public boolean needsApplyAndRevertButtons() {
        return true;
    }
   
}
