/*
 * Edits the project initialization aspect of a process configuration as two ordered lists of
 * follow-up actions, one for the server and one for the client, each with Add, Remove, Up and Down
 * buttons, plus a details area for the selected action. init must run before createControl: it
 * wraps the input aspect in a ProjectInitializationModel and restores it from the stored
 * configuration, and every later refresh reads that model. createControl builds the widgets and
 * then initializes the model on a background job, refreshing the tables on the UI thread when it
 * finishes. Selecting exactly one action in either table clears the other table and fills the
 * name, required flag and description fields; it also swaps in an embedded detail editor, first
 * committing the outgoing editor's dirty state into its action. saveState commits the embedded
 * editor the same way before writing the model into the memento.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProjectInitializationAspectEditor extends ProcessAspectEditor {
    /**
     * Indexes into both four-element button arrays; UP and DOWN are also passed as the direction
     * to the move methods, which only test whether the value equals UP.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;

    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Created in init from the input aspect and read by every refresh, so createControl must not
     * run before init.
     */
    private ProjectInitializationModel fModel;

    private Label fServerFollowupActionsLabel;
    private TableViewer fServerFollowupActionsViewer;
    /**
     * Holds the Add, Remove, Up and Down buttons in that order, indexed by the constants above;
     * the client array below uses the same layout.
     */
    private Button[] fServerFollowupActionButtons;

    private Label fClientFollowupActionsLabel;
    private TableViewer fClientFollowupActionsViewer;
    private Button[] fClientFollowupActionButtons;

    private Text fNameText;
    private Button fNotOptionalButton;
    private Text fDescriptionText;

    private Composite fContainer;

    /**
     * The action whose name, required flag and description the detail fields edit, or null when
     * there is not exactly one selection. updateDetails sets it to null while rewriting the
     * fields, so the modify events raised by its own setText calls are not written back into the
     * previous action.
     */
    private OperationFollowUpActionAspect fSelectedDetailAspect;

    private ProcessAspectEditorFactory fAspectEditorFactory = new ProcessAspectEditorFactory(false);

    private FormToolkit fToolkit;

    private Composite fDetailsEditorContainer;

    /**
     * Editor now shown in fDetailsEditorContainer, possibly the factory's null editor; paired with
     * fCurrentAspect so showDetailEditor can skip rebuilding for the same action.
     */
    private ProcessAspectEditor fCurrentAspectEditor;

    /**
     * Aspect edited by fCurrentAspectEditor, or null while the null editor is shown; commitDetails
     * writes into this aspect when the editor is replaced or the page is saved.
     */
    private AbstractProcessAspect fCurrentAspect;

    /**
     * Builds a two-column layout with the action lists on the left and the details on the right,
     * shows empty tables, and then fills them once the background initialization completes.
     */
    @Override
    public void createControl(Composite parent, final FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(new FillLayout());
        fContainer = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).applyTo(fContainer);

        Composite configuratorContainer = toolkit.createComposite(fContainer);
        // The left column's width hint is fifty times the standard horizontal spacing; with a
        // spacing of 5 the hint is 250 pixels, and -1 leaves the height to the layout.
        int leftWidthHint = LayoutConstants.getSpacing().x*50;
        GridDataFactory.fillDefaults().grab(false, false).hint(leftWidthHint, -1).applyTo(configuratorContainer);
        createBehaviorConfigurator(configuratorContainer, toolkit);

        Composite detailsContainer = toolkit.createComposite(fContainer);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsContainer);
        createDetailsArea(detailsContainer, toolkit);
        // The model is not initialized yet at this point, so both tables get a null input and stay
        // empty until the job finishes.
        refreshConditions(null);

        // Final locals let the anonymous job see the display and model; the job runs on a worker
        // thread and must not touch widgets itself.
        final Display display= fContainer.getDisplay();
        final ProjectInitializationModel model= fModel;
        Job fJob= new Job(Messages.OperationsAspectEditor_1) {
            public IStatus run(IProgressMonitor monitor) {
                SubMonitor progress= SubMonitor.convert(monitor, 100);
                // Half of the 100 progress units go to model initialization; no other work reports
                // into the remaining half.
                model.initialize(progress.newChild(50));
                // SWT widgets may only be used on the UI thread, so the refresh is posted back to
                // the display.
                display.asyncExec(new Runnable() {
                    public void run() {
                        // dispose nulls and disposes fContainer, so this skips the refresh when
                        // the editor was closed before the job finished.
                        if (fContainer != null && !fContainer.isDisposed()) {
                            refreshConditions(null);
                        }
                    }
                });
                return Status.OK_STATUS;
            }
        };
        fJob.schedule();
    }

    /**
     * Reloads both tables from the model, clears the details, optionally reselects one action in
     * the table it belongs to, then updates labels, buttons and layout.
     */
    private void refreshConditions(AbstractProcessAspect detailAspectToSelect) {
        if (fModel.isInitialized()) {
            fServerFollowupActionsViewer.setInput(fModel.getServerInitializationAspect().getFollowUpActionsAspect());
            fClientFollowupActionsViewer.setInput(fModel.getClientInitializationAspect().getFollowUpActionsAspect());
        } else { // !fModel.isInitialized()
            fServerFollowupActionsViewer.setInput(null);
            fClientFollowupActionsViewer.setInput(null);
        }

        // Details are cleared first; the setSelection calls below raise selection events, and the
        // table handlers then call updateDetails again for the reselected action.
        updateDetails(null);

        if (detailAspectToSelect instanceof OperationFollowUpActionAspect) {
            // The action's grandparent decides the table: a ServerInitializationAspect means the
            // server list, anything else goes to the client list. Each branch empties the other
            // viewer first, so only one table ever holds a selection.
            if (detailAspectToSelect.getParent().getParent() instanceof ServerInitializationAspect) {
                fClientFollowupActionsViewer.setSelection(StructuredSelection.EMPTY);
                fServerFollowupActionsViewer.setSelection(new StructuredSelection(detailAspectToSelect));
            } else {
                fServerFollowupActionsViewer.setSelection(StructuredSelection.EMPTY);
                fClientFollowupActionsViewer.setSelection(new StructuredSelection(detailAspectToSelect));
            }
        }

        updateLabelsAndButtonEnablement();
        getSite().reflow();
    }

    private void updateLabelsAndButtonEnablement() {
        /*
         * update labels
         */
        int numServerFollowUpActions= fModel.getServerInitializationFollowUpActionExtensions().length;
        int numClientFollowUpActions= fModel.getClientInitializationFollowUpActionExtensions().length;

        fServerFollowupActionsLabel.setText(NLS.bind(Messages.ProjectInitializationAspectEditor_0, Integer.toString(numServerFollowUpActions)));
        fClientFollowupActionsLabel.setText(NLS.bind(Messages.ProjectInitializationAspectEditor_1, Integer.toString(numClientFollowUpActions)));
        /*
         * update button enablement
         */
        int n= ((IStructuredSelection) fServerFollowupActionsViewer.getSelection()).size();
        Table table= fServerFollowupActionsViewer.getTable();
        fServerFollowupActionButtons[ADD].setEnabled(numServerFollowUpActions > 0);
        fServerFollowupActionButtons[REMOVE].setEnabled(n > 0);
        fServerFollowupActionButtons[UP].setEnabled(n == 1 && table.getSelectionIndex() > 0);
        fServerFollowupActionButtons[DOWN].setEnabled(n == 1 && table.getSelectionIndex() < table.getItemCount() - 1);

        n= ((IStructuredSelection) fClientFollowupActionsViewer.getSelection()).size();
        table= fClientFollowupActionsViewer.getTable();
        fClientFollowupActionButtons[ADD].setEnabled(numClientFollowUpActions > 0);
        fClientFollowupActionButtons[REMOVE].setEnabled(n > 0);
        fClientFollowupActionButtons[UP].setEnabled(n == 1 && table.getSelectionIndex() > 0);
        fClientFollowupActionButtons[DOWN].setEnabled(n == 1 && table.getSelectionIndex() < table.getItemCount() - 1);
    }

    /**
     * Fills the detail fields from the given action, or disables and blanks them for null, and
     * then shows the matching embedded editor.
     */
    private void updateDetails(OperationFollowUpActionAspect followup) {
        // Cleared before any setText call so that handleTextModify ignores the modify events these
        // updates raise.
        fSelectedDetailAspect= null;

        if (followup != null) {
            fNameText.setText(followup.getName());
            fNameText.setMessage(Messages.ProjectInitializationAspectEditor_2);
            fNameText.setEnabled(true);
            fNotOptionalButton.setSelection(!followup.isOptional());
            fNotOptionalButton.setEnabled(true);
            String description= followup.getDescription();
            // A null description is shown as an empty field.
            fDescriptionText.setText(description == null ? "" : description); //$NON-NLS-1$
            fDescriptionText.setEnabled(true);
            fNameText.getParent().layout();
        } else { // followup == null
            fNameText.setText(Messages.ProjectInitializationAspectEditor_3);
            fNameText.setMessage(""); //$NON-NLS-1$
            fNameText.setEnabled(false);
            fNotOptionalButton.setSelection(false);
            fNotOptionalButton.setEnabled(false);
            fDescriptionText.setText(""); //$NON-NLS-1$
            fDescriptionText.setEnabled(false);
        }
        showDetailEditor(followup);
        // Assigned only after every field is rewritten, so later user edits go to this action.
        fSelectedDetailAspect= followup;
    }

    /**
     * Replaces the embedded detail editor with one for the given aspect, committing and disposing
     * the old one; a null aspect, or one the factory has no editor for, gets the factory's null
     * editor.
     */
    private void showDetailEditor(AbstractProcessAspect aspect) {
        // Skips all work when the same aspect is already shown, compared with equals or both null;
        // the non-null editor check makes sure the first call always builds something.
        if (fCurrentAspectEditor != null && (aspect == null ? fCurrentAspect == null : aspect.equals(fCurrentAspect))) {
            return;
        }
        if (fCurrentAspectEditor != null) {
            // commit the state of the editor we're displaying
            commitDetails(fCurrentAspect, fCurrentAspectEditor);

            // The editor's controls live in fDetailsEditorContainer, so its children are disposed
            // as well, and the layout is cleared so the next editor's createControl starts from an
            // empty container.
            fCurrentAspectEditor.dispose();
            fCurrentAspectEditor = null;
            Control[] children = fDetailsEditorContainer.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            fDetailsEditorContainer.setLayout(null); // remove the layout
        }
        // Reset here so that if no editor is created below, the state records no aspect while the
        // null editor is shown.
        fCurrentAspect = null;
        if (aspect != null) {
            ProcessAspectEditor editor = fAspectEditorFactory.createProcessAspectEditor(aspect);
            if (editor != null) {
                // The site hands the nested editor this page's toolkit, configuration data and
                // reflow. It forwards only a change to dirty, so a nested editor becoming clean
                // never clears this page's dirty flag.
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
                        return getSite().getConfigurationData(dataId);
                    }

                    public void reflow() {
                        getSite().reflow();
                    }
                }, aspect);

                // Seeds the new editor from the action's full memento before it becomes current.
                restoreState(aspect, editor);

                fCurrentAspectEditor = editor;
                fCurrentAspect = aspect;
            }
        }
        // Reached when the aspect is null or the factory returned no editor, so
        // fCurrentAspectEditor is never null after this point.
        if (fCurrentAspectEditor == null) {
            fCurrentAspectEditor = fAspectEditorFactory.createNullAspectEditor();
        }
        fCurrentAspectEditor.createControl(fDetailsEditorContainer, fToolkit);
        fDetailsEditorContainer.layout(true);
        getSite().reflow();
    }

    /**
     * Only an OperationDetailsAspectEditor editing an OperationFollowUpActionAspect is restored;
     * any other pairing keeps the state it got from init.
     */
    private void restoreState(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
        if (detailsEditor instanceof OperationDetailsAspectEditor) {
            OperationDetailsAspectEditor editor= (OperationDetailsAspectEditor) detailsEditor;
            if (aspect instanceof OperationFollowUpActionAspect) {
                OperationFollowUpActionAspect followUpActionAspect= (OperationFollowUpActionAspect) aspect;
                editor.restoreState(followUpActionAspect.createFullMemento());
            }
        }
    }

    /**
     * Grid with two columns: the left part holds the name row and the description label, the right
     * part the required checkbox, and the description text and the embedded editor container each
     * span both columns.
     */
    private void createDetailsArea(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(parent);

        Composite leftComposite= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(leftComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 8).numColumns(2).applyTo(leftComposite);

        Label nameLabel= toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_4);
        nameLabel.setFont(getBoldFont());
        fNameText= toolkit.createText(leftComposite, "", SWT.SINGLE | SWT.SEARCH | SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(fNameText);

        Label descriptionLabel= toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_6);
        descriptionLabel.setFont(getBoldFont());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(descriptionLabel);

        Composite rightComposite= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().applyTo(rightComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(rightComposite);

        fNotOptionalButton= toolkit.createButton(rightComposite, Messages.OperationsAspectEditor_7, SWT.CHECK);

        fDescriptionText= toolkit.createText(parent, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
        // The description is sized for four lines plus the border and scroll bar trim; with a line
        // height of 15 the content is 60 pixels, and computeTrim adds the trim for a
        // 500-pixel-wide area.
        int h= fDescriptionText.getLineHeight() * 4;
        h= fDescriptionText.computeTrim(0, 0, 500, h).height;
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(250, h).applyTo(fDescriptionText);
        
        // A single listener serves both text fields; handleTextModify tells them apart by the
        // event's widget.
        ModifyListener modifyListener= new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleTextModify(e);
            }
        };
        fNameText.addModifyListener(modifyListener);
        fDescriptionText.addModifyListener(modifyListener);
        // Gives screen readers the description label's text as the name of the multi-line field.
        fDescriptionText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result= Messages.OperationsAspectEditor_6;
            }
        });
        fNotOptionalButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The checkbox means "not optional", so its selection is inverted before it is
                // stored; with no single action selected the click changes nothing and leaves the
                // page clean.
                boolean optional= !(fNotOptionalButton.getSelection());
                if (fSelectedDetailAspect != null) {
                    fSelectedDetailAspect.setOptional(optional);
                    setDirty();
                }
            }
        });

        fDetailsEditorContainer= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(0, 5).applyTo(fDetailsEditorContainer);
    }

    /**
     * Builds the server and client sections in a two-column grid: a label spanning both columns,
     * then the table on the left and its button column on the right.
     */
    private void createBehaviorConfigurator(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);

        /*
         * server-side follow-up actions
         */
        fServerFollowupActionsLabel= toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fServerFollowupActionsLabel);
        fServerFollowupActionsLabel.setFont(getBoldFont());

        Table serverFollowUpActionsTable= new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        // The table is sized to show six rows plus its border and scroll bar trim.
        int h= serverFollowUpActionsTable.getItemHeight() * 6;
        h= serverFollowUpActionsTable.computeTrim(0, 0, 100, h).height;
        GridDataFactory.fillDefaults().grab(true, false).hint(200, h).applyTo(serverFollowUpActionsTable);
        serverFollowUpActionsTable.setFont(parent.getFont());
        serverFollowUpActionsTable.setHeaderVisible(false);
        serverFollowUpActionsTable.setLinesVisible(false);
        fServerFollowupActionsViewer= new TableViewer(serverFollowUpActionsTable);
        fServerFollowupActionsViewer.setContentProvider(new GenericProcessAspectChildrenContentProvider());
        fServerFollowupActionsViewer.setLabelProvider(new GenericProcessAspectLabelProvider());
        fServerFollowupActionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleServerDetailAspectSelection((IStructuredSelection) event.getSelection());
            }
        });
        fServerFollowupActionsViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // Names only the table itself; events for individual rows are left unchanged.
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result= Messages.ProjectInitializationAspectEditor_4;
                }
            }
        });

        Composite serverFollowUpActionsButtonBar= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(serverFollowUpActionsButtonBar);
        GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(serverFollowUpActionsButtonBar);

        // Filled in the order given by ADD, REMOVE, UP and DOWN, which handleButtonSelection and
        // updateLabelsAndButtonEnablement both rely on.
        fServerFollowupActionButtons= new Button[4];
        fServerFollowupActionButtons[ADD]= toolkit.createButton(serverFollowUpActionsButtonBar, Messages.OperationsAspectEditor_12, SWT.FLAT);
        fServerFollowupActionButtons[REMOVE]= toolkit.createButton(serverFollowUpActionsButtonBar, Messages.OperationsAspectEditor_13, SWT.FLAT);
        fServerFollowupActionButtons[UP]= toolkit.createButton(serverFollowUpActionsButtonBar, Messages.OperationsAspectEditor_14, SWT.FLAT);
        fServerFollowupActionButtons[DOWN]= toolkit.createButton(serverFollowUpActionsButtonBar, Messages.OperationsAspectEditor_15, SWT.FLAT);

        // Shared by all eight buttons in both sections; handleButtonSelection routes each click by
        // comparing the source button with the array entries.
        SelectionAdapter buttonListener= new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleButtonSelection(e);
            }
        };

        for (int i= 0; i < fServerFollowupActionButtons.length; ++i) {
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fServerFollowupActionButtons[i]);
            fServerFollowupActionButtons[i].addSelectionListener(buttonListener);
        }

        /*
         * client-side follow-up actions
         */
        fClientFollowupActionsLabel= toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fClientFollowupActionsLabel);
        fClientFollowupActionsLabel.setFont(getBoldFont());

        Table clientFollowUpActionsTable= new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        h= clientFollowUpActionsTable.getItemHeight() * 6;
        h= clientFollowUpActionsTable.computeTrim(0, 0, 100, h).height;
        GridDataFactory.fillDefaults().grab(true, false).hint(200, h).applyTo(clientFollowUpActionsTable);

        clientFollowUpActionsTable.setFont(parent.getFont());
        clientFollowUpActionsTable.setHeaderVisible(false);
        clientFollowUpActionsTable.setLinesVisible(false);
        fClientFollowupActionsViewer= new TableViewer(clientFollowUpActionsTable);
        fClientFollowupActionsViewer.setContentProvider(new GenericProcessAspectChildrenContentProvider());
        fClientFollowupActionsViewer.setLabelProvider(new GenericProcessAspectLabelProvider());
        fClientFollowupActionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleClientDetailAspectSelection((IStructuredSelection) event.getSelection());
            }
        });
        fClientFollowupActionsViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result= Messages.ProjectInitializationAspectEditor_5;
                }
            }
        });

        Composite clientFollowUpActionsButtonBar= toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(clientFollowUpActionsButtonBar);
        GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(clientFollowUpActionsButtonBar);

        fClientFollowupActionButtons= new Button[4];
        fClientFollowupActionButtons[ADD]= toolkit.createButton(clientFollowUpActionsButtonBar, Messages.OperationsAspectEditor_17, SWT.FLAT);
        fClientFollowupActionButtons[REMOVE]= toolkit.createButton(clientFollowUpActionsButtonBar, Messages.OperationsAspectEditor_18, SWT.FLAT);
        fClientFollowupActionButtons[UP]= toolkit.createButton(clientFollowUpActionsButtonBar, Messages.OperationsAspectEditor_19, SWT.FLAT);
        fClientFollowupActionButtons[DOWN]= toolkit.createButton(clientFollowUpActionsButtonBar, Messages.OperationsAspectEditor_20, SWT.FLAT);

        for (int i= 0; i < fClientFollowupActionButtons.length; ++i) {
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fClientFollowupActionButtons[i]);
            fClientFollowupActionButtons[i].addSelectionListener(buttonListener);
        }
    }

    /**
     * Dispatches a button click to the matching add, remove or move operation by identity; a
     * widget not found in either array is ignored.
     */
    private void handleButtonSelection(SelectionEvent e) {
        Button button= (Button) e.widget;
        if (button == fServerFollowupActionButtons[ADD]) {
            doAddServerFollowUpAction();
        } else if (button == fServerFollowupActionButtons[REMOVE]) {
            doRemoveServerFollowUpActions();
        } else if (button == fServerFollowupActionButtons[UP]) {
            doMoveServerFollowUpAction(UP);
        } else if (button == fServerFollowupActionButtons[DOWN]) {
            doMoveServerFollowUpAction(DOWN);
        } else if (button == fClientFollowupActionButtons[ADD]) {
            doAddClientFollowUpAction();
        } else if (button == fClientFollowupActionButtons[REMOVE]) {
            doRemoveClientFollowUpActions();
        } else if (button == fClientFollowupActionButtons[UP]) {
            doMoveClientFollowUpAction(UP);
        } else if (button == fClientFollowupActionButtons[DOWN]) {
            doMoveClientFollowUpAction(DOWN);
        }
    }

    /**
     * Selects all of the name text and focuses it, so typing replaces the default name of a newly
     * added action.
     */
    private void activateNameField() {
        fNameText.selectAll();
        fNameText.setFocus();
    }

    /**
     * Lets the user pick one or more server extensions and adds an action to the model for each
     * one. getResult is null when the dialog is cancelled, and then nothing changes. Each new
     * action is reselected in turn, so after the loop the last one added is selected with its
     * details shown and the name field focused.
     */
    private void doAddServerFollowUpAction() {
        ParticipantExtension[] followUpActions= fModel.getServerInitializationFollowUpActionExtensions();

        ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), new ProcessExtensionLabelProvider());
        dialog.setTitle(Messages.OperationsAspectEditor_23);
        dialog.setMessage(Messages.OperationsAspectEditor_24);
        dialog.setMultipleSelection(true);
        dialog.setElements(followUpActions);

        dialog.open();
        Object[] result= dialog.getResult();
        if (result != null) {
            for (int i= 0; i < result.length; i++) {
                ParticipantExtension followup= (ParticipantExtension) result[i];
                OperationFollowUpActionAspect aspect= fModel.addServerInitializationFollowUpAction(followup);
                refreshConditions(aspect);
            }
            setDirty();
            activateNameField();
        }
    }

    private void doRemoveServerFollowUpActions() {
        IStructuredSelection selection= (IStructuredSelection) fServerFollowupActionsViewer.getSelection();

        if (!selection.isEmpty()) {
            // Every selected action is removed; refreshing with null leaves both tables unselected
            // and the details empty.
            fModel.removeServerInitializationFollowUpActions(selection.toList());
            refreshConditions(null);
            setDirty();
        }
    }

    /**
     * Moves only the first selected action; the Up and Down buttons are enabled only for a single
     * selection. Refreshing with the moved action reselects it, so button enablement reflects its
     * new index.
     */
    private void doMoveServerFollowUpAction(int direction) {
        IStructuredSelection selection= (IStructuredSelection) fServerFollowupActionsViewer.getSelection();
        OperationFollowUpActionAspect followUpAction= (OperationFollowUpActionAspect) selection.getFirstElement();
        if (followUpAction != null) {
            fModel.moveServerInitializationFollowUpAction(followUpAction, direction == UP);
            refreshConditions(followUpAction);
            setDirty();
        }
    }

    /**
     * Same flow as the server add, using the client extensions and the client side of the model.
     */
    private void doAddClientFollowUpAction() {
        ParticipantExtension[] followUpActions= fModel.getClientInitializationFollowUpActionExtensions();

        ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), new ProcessExtensionLabelProvider());
        dialog.setTitle(Messages.OperationsAspectEditor_23);
        dialog.setMessage(Messages.OperationsAspectEditor_24);
        dialog.setMultipleSelection(true);
        dialog.setElements(followUpActions);

        dialog.open();
        Object[] result= dialog.getResult();
        if (result != null) {
            for (int i= 0; i < result.length; i++) {
                ParticipantExtension followup= (ParticipantExtension) result[i];
                OperationFollowUpActionAspect aspect= fModel.addClientInitializationFollowUpAction(followup);
                refreshConditions(aspect);
            }
            setDirty();
            activateNameField();
        }
    }

    /**
     * Same as the server remove, against the client table and model.
     */
    private void doRemoveClientFollowUpActions() {
        IStructuredSelection selection= (IStructuredSelection) fClientFollowupActionsViewer.getSelection();

        if (!selection.isEmpty()) {
            fModel.removeClientInitializationFollowUpActions(selection.toList());
            refreshConditions(null);
            setDirty();
        }
    }

    /**
     * Same as the server move, against the client table and model.
     */
    private void doMoveClientFollowUpAction(int direction) {
        IStructuredSelection selection= (IStructuredSelection) fClientFollowupActionsViewer.getSelection();
        OperationFollowUpActionAspect followUpAction= (OperationFollowUpActionAspect) selection.getFirstElement();
        if (followUpAction != null) {
            fModel.moveClientInitializationFollowUpAction(followUpAction, direction == UP);
            refreshConditions(followUpAction);
            setDirty();
        }
    }

    private Shell getShell() {
        return fContainer.getShell();
    }

    /**
     * With exactly one selected row the other table is cleared and the details follow this action;
     * an empty or multiple selection clears the details. The other table is cleared through the
     * SWT Table, whose programmatic setSelection sends no selection event, so the other handler
     * does not run and wipe the details.
     */
    private void handleServerDetailAspectSelection(IStructuredSelection selection) {
        if (selection.size() == 1) {
            OperationFollowUpActionAspect aspect= (OperationFollowUpActionAspect) selection.getFirstElement();
            fClientFollowupActionsViewer.getTable().setSelection(new TableItem[0]);
            updateDetails(aspect);
        } else { // empty or multi-selection
            updateDetails(null);
        }
        updateLabelsAndButtonEnablement();
    }
    
    private void handleClientDetailAspectSelection(IStructuredSelection selection) {
        if (selection.size() == 1) {
            OperationFollowUpActionAspect aspect= (OperationFollowUpActionAspect) selection.getFirstElement();
            fServerFollowupActionsViewer.getTable().setSelection(new TableItem[0]);
            updateDetails(aspect);
        } else { // empty or multi-selection
            updateDetails(null);
        }
        updateLabelsAndButtonEnablement();
    }

    /**
     * Taken from the shared JFace font registry, so this page does not dispose it.
     */
    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    /**
     * Disposing fContainer also disposes every child widget; the embedded editor is disposed on
     * its own. No details are committed here.
     */
    @Override
    public void dispose() {
        if (fContainer != null && !fContainer.isDisposed()) {
            fContainer.dispose();
            fContainer= null;
        }
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager= null;
        }
        if (fCurrentAspectEditor != null) {
            fCurrentAspectEditor.dispose();
            fCurrentAspectEditor = null;
        }
    }

    /**
     * Wraps the input in a new model and loads it from the stored configuration; createControl
     * depends on this having run.
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        fModel= new ProjectInitializationModel((ProjectInitializationAspect) inputAspect);
        restoreState();
    }

    /**
     * Starts from an empty memento rooted at the aspect's XML tag and uses the configuration
     * element's memento instead when one exists, so the model is always restored from a non-null
     * memento.
     */
    private void restoreState() {
        IMemento memento= XMLMemento.createWriteRoot(getAspect().getXmlTag());
        ModelElement element= getAspect().getConfigurationElement();
        if (element != null) {
            memento= XMLUtil.elementToMemento((AbstractElement) element);
        }
        fModel.restoreState(memento);
    }
    /**
     * Only a dirty OperationDetailsAspectEditor is committed: its state is saved into the action's
     * simple memento, the editor is marked as saved, and the memento's children become the
     * action's detail mementos.
     */
    private void commitDetails(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
        if (detailsEditor instanceof OperationDetailsAspectEditor) {
            OperationDetailsAspectEditor editor= (OperationDetailsAspectEditor) detailsEditor;
            if (editor.isDirty()) {
                if (aspect instanceof OperationFollowUpActionAspect) {
                    OperationFollowUpActionAspect followUpActionAspect= (OperationFollowUpActionAspect) aspect;
                    IMemento memento= followUpActionAspect.createSimpleMemento();
                    editor.saveState(memento);
                    editor.stateSaved();
                    followUpActionAspect.setDetailMementos(memento.getChildren());
                }
            }
        }
    }

    /**
     * Reloads the model from the stored configuration, clears the dirty flag and redraws with
     * nothing selected.
     */
    @Override
    public void revert() {
        restoreState();
        setDirty(false);
        refreshConditions(null);
    }

    /**
     * Writes name or description edits into the selected action and marks the page dirty; events
     * raised while fSelectedDetailAspect is null are ignored.
     */
    private void handleTextModify(ModifyEvent e) {
        if (e.widget == fNameText) {
            if (fSelectedDetailAspect != null) {
                fSelectedDetailAspect.setName(fNameText.getText());
                // Both viewers are told to update the action's label, since it may be shown in
                // either table.
                fServerFollowupActionsViewer.update(fSelectedDetailAspect, null);
                fClientFollowupActionsViewer.update(fSelectedDetailAspect, null);
                setDirty();
            }
        }
        if (e.widget == fDescriptionText) {
            if (fSelectedDetailAspect != null) {
                fSelectedDetailAspect.setDescription(fDescriptionText.getText());
                setDirty();
            }
        }
    }

    /**
     * Commits the shown detail editor first so its unsaved edits reach the model, then writes the
     * model into the memento. Returns true only if the memento ended up with at least one child.
     */
    @Override
    public boolean saveState(IMemento memento) {
        AbstractProcessAspect currentAspect= fCurrentAspect;
        ProcessAspectEditor currentAspectEditor= fCurrentAspectEditor;
        if (currentAspect != null) {
            commitDetails(currentAspect, currentAspectEditor);
        }
        fModel.saveState(memento);
        if (memento.getChildren().length > 0)
            return true;
        return false;
    }

    /**
     * Always true, so the host is asked to offer Apply and Revert for this page; revert above
     * reloads from the stored configuration.
     */
    @Override
    public boolean needsApplyAndRevertButtons() {
        return true;
    }
}
