package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.ChangeEventConfiguration;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.ide.ui.editors.form.util.ICellSelectionChangedListener;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SelectableCellTreeViewer;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SingleCellSelection;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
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
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class OperationsAspectEditor extends ProcessAspectEditor {
    
    /**
     * Indexes into the two four-button arrays. UP and DOWN are also passed to the move methods as
     * the direction, where only a comparison with UP matters.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;
    
    /**
     * Handed to the tree's label provider and disposed in dispose(), so anything it allocates
     * lives exactly as long as this editor.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Created in init and read from the moment the tree is created, so it is non-null before
     * createControl runs.
     */
    private OperationsModel fModel;
    private Label fFollowupActionsLabel;
    private Label fPreconditionsLabel;
    private TableViewer fPreconditionsViewer;
    private TableViewer fFollowupActionsViewer;
    private Text fNameText;
    private Button fOverrulableButton;
    private Button fNotOptionalButton;
    private Text fDescriptionText;
    private Button[] fPreconditionButtons;
    private Button[] fFollowupActionButtons;
    /**
     * fSelectedRole and fSelectedOperation are the currently selected matrix cell.
     * refreshConditions sets both to null and then fills them from the cell selection. A role is
     * kept only when the row is an operation.
     */
    private IRole fSelectedRole;
    private OperationExtension fSelectedOperation;
    private Composite fContainer;
    /**
     * The precondition or follow-up aspect whose name and description are shown. updateDetails
     * sets it to null before filling the fields and assigns it only at the end, so the modify
     * events raised by setText during filling are ignored by handleTextModify.
     */
    private AbstractProcessAspect fSelectedDetailAspect;
    private SelectableCellTreeViewer fTreeViewer;
    private ProcessAspectEditorFactory fAspectEditorFactory = new ProcessAspectEditorFactory(false);
    private FormToolkit fToolkit;
    private Composite fDetailsEditorContainer;
    /**
     * The nested detail editor and the aspect it edits. When the null editor from the factory is
     * shown, fCurrentAspect stays null while fCurrentAspectEditor is set.
     */
    private ProcessAspectEditor fCurrentAspectEditor;
    private AbstractProcessAspect fCurrentAspect;
    private DescriptionControl fDescriptionControl;
    private Button fConfigureCheckbox;
    private Button fFinalCheckbox;
    private Label fNameLabel;
    private Label fDescriptionLabel;
    
    /**
     * Builds the whole page synchronously with placeholder state, then finishes the role columns
     * asynchronously once the model has loaded.
     */
    public void createControl(Composite parent, final FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(new FillLayout());
        fContainer = toolkit.createComposite(parent);
        
        // Two columns: the matrix, its description and both checkboxes span the full width, and
        // below them the list configurator sits on the left with the details area on the right.
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(10,10).applyTo(fContainer);
        Composite selectorContainer = toolkit.createComposite(fContainer);
        fTreeViewer = createMatrixSelector(selectorContainer);
        Tree tree = fTreeViewer.getTree();
        // Target height is the header plus ten rows. computeTrim converts that client height into
        // the outer height including borders and scrollbars; the width of 500 only feeds that
        // calculation.
        int h = tree.getHeaderHeight() +10*tree.getItemHeight();
        h = tree.computeTrim(0, 0, 500, h).height;
        // A width hint of -1 keeps the default width, so only the computed height is fixed and the
        // tree grabs horizontal space only.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(-1,h).applyTo(selectorContainer);
        
    	fDescriptionControl = new DescriptionControl(fContainer);
        // Reserves three text lines for the description of the selected tree element.
        int descHeight = fDescriptionControl.getLineHeight()*3;
        GridDataFactory.fillDefaults().grab(true, false).hint(250,descHeight).span(2, 1).applyTo(fDescriptionControl.getControl());
        
        createConfigureCheckbox(fContainer, toolkit);
        createFinalCheckbox(fContainer, toolkit);
        
        Composite configuratorContainer = toolkit.createComposite(fContainer);
        // Width of the left configurator column is 50 standard horizontal spacings, computed from
        // layout constants so it scales with the platform's spacing.
        int leftWidthHint = LayoutConstants.getSpacing().x * 50;
        GridDataFactory.fillDefaults().grab(false,false).hint(leftWidthHint,-1).applyTo(configuratorContainer);
        createBehaviorConfigurator(configuratorContainer, toolkit);
        
        Composite detailsContainer = toolkit.createComposite(fContainer);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsContainer);
        
        createDetailsArea(detailsContainer, toolkit);
        // A cell change can change both the operation and the role, so the lists, checkboxes and
        // buttons are rebuilt. A plain row selection change only needs the description text
        // updated.
        fTreeViewer.addCellSelectionChangedListener(new ICellSelectionChangedListener() {
			public void selectedCellChanged(SingleCellSelection selection) {
				refreshConditions(null);
			}
        });
        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDescription();
			}
        });
        // Gives the matrix a readable name for screen readers. It applies only to the control
        // itself (CHILDID_SELF), not to individual items.
        fTreeViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.OperationsAspectEditor_10;
                }
            }
        });
        
        // Runs before the job has set any input, so there is no cell selection: the lists are
        // emptied and every button and checkbox is disabled until the model arrives.
        refreshConditions(null);
        updateDescription();
        // Values the job needs are captured in final locals. The model is captured here rather
        // than read from fModel on the worker thread.
        final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        final Display display = fContainer.getDisplay();
        final OperationsModel model = fModel;
        Job licenseJob = new Job(Messages.OperationsAspectEditor_1) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The 100 work units are split evenly between loading the model and collecting
                    // the process area's roles.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    model.initialize(progress.newChild(50));
                    
                    IRole[] tempAllRoles = null;
                    if (processItem instanceof IProcessArea) {
                        // Roles are only looked up for a process area. For any other process item
                        // allRoles stays null, and the UI falls back to the default role.
                        tempAllRoles = Util.getAllRoles((IProcessArea) processItem,
                                progress.newChild(50));
                    }
                    final IRole[] allRoles = tempAllRoles;
                    // The widget work is posted to the UI thread with asyncExec, since SWT widgets
                    // may only be touched from the display thread.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            // The editor can be disposed while the job is running. In that case
                            // the columns are not built, and the result is dropped.
                            if (fContainer != null && !fContainer.isDisposed()) {
                                List rolesList = new ArrayList();
                                // The roles defined by the root aspect come first. Area roles are
                                // then appended only if no role with the same id is already in the
                                // list.
                                rolesList.addAll(Arrays.asList(((AbstractOperationsAspect) getAspect()).getRootAspect().getDefinedRoles()));

                                // Example: defined roles [A, B] and area roles [B, C] give [A, B,
                                // C] after the duplicate B is skipped, and [C, A, B] after the
                                // last role is moved to the front.
                                if (allRoles != null) {									
                                    for (int i = 0; i < allRoles.length; i++) {
                                        if (!containsRole(rolesList, allRoles[i]))
                                        	rolesList.add(allRoles[i]);
                                    }
                                    
                                    // move the last role to the front so that it makes the first column of the matrix
                                    if (!rolesList.isEmpty())
                                        rolesList.add(0, rolesList.remove(rolesList.size()-1));

                                    
                                } else  {
                                    // no process area: fall back to the default role
                                    rolesList.add(0, AbstractProcess.fgDefaultRole);
                                }
                                // The column order follows this array, with the operation column
                                // added first, so the role at index 0 becomes the first role
                                // column.
                                IRole[] roles = (IRole[]) rolesList.toArray(new IRole[rolesList.size()]);
                                createColumns(roles);
	                            // Expanding two levels makes the top-level items and their
	                            // children exist right after setInput, which selectFirstOperation
	                            // depends on when it reads the first child.
	                            fTreeViewer.setAutoExpandLevel(2);
                                fTreeViewer.setInput(model);
                                fTreeViewer.getTree().getParent().layout();  
                                // Starts the page with a real cell selected: the first operation
                                // row in the column of the role now at the front of the list.
                                selectFirstOperation((IRole) rolesList.get(0));
                            }
                        }

                        // Matches roles by id rather than by object identity, so the same role
                        // coming from two sources counts only once.
                        private boolean containsRole(List roles, IRole role) {
                            Iterator iter = roles.iterator();
                            IRole existingRole;
                            while (iter.hasNext()) {
                                existingRole = (IRole) iter.next();
                                if (role.getId().equals(existingRole.getId()))
                                    return true;
                                
                            }
                            return false;
                        }
                    });
                    // Returns OK once the UI work has been posted, not once it has run.
                    return Status.OK_STATUS;
                }
                catch (TeamRepositoryException e) {
                    // On a repository failure no UI work is posted, so the matrix keeps only the
                    // placeholder state from createControl.
                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.OperationsAspectEditor_1, e); //$NON-NLS-1$
                }
            }
        };
        // The job runs in the background; createControl returns before the roles or columns exist.
        licenseJob.schedule();
    }

    /**
     * Looks only at the first child of the first top-level item. If the tree is empty, has no such
     * child, or that child is not an operation, nothing is selected.
     */
    private void selectFirstOperation(IRole role) {
        TreeItem[] items = fTreeViewer.getTree().getItems();
        if (items.length > 0) {
            items = items[0].getItems();
            if (items.length > 0) {
                Object data = items[0].getData();
                if (data instanceof OperationExtension) {
                    OperationExtension operation = (OperationExtension) data;
                    fTreeViewer.setCellSelection(operation, role);
                }
            }
        }
    }

    /**
     * Toggling this box adds or removes the selected role's configuration for the selected
     * operation; see handleConfigureToggle.
     */
    private void createConfigureCheckbox(Composite parent, FormToolkit toolkit) {
    	fConfigureCheckbox = toolkit.createButton(parent, Messages.OperationsAspectEditor_28, SWT.CHECK);
    	fConfigureCheckbox.setToolTipText(Messages.OperationsAspectEditor_29);
    	GridDataFactory.fillDefaults().span(2, 1).applyTo(fConfigureCheckbox);
    	fConfigureCheckbox.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			handleConfigureToggle();
    		}
    	});
    }
    
    /**
     * Spans both grid columns like the configure box. Its enablement is decided in
     * updateLabelsAndButtonEnablement.
     */
    private void createFinalCheckbox(Composite parent, FormToolkit toolkit) {
    	fFinalCheckbox = toolkit.createButton(parent, Messages.OperationsAspectEditor_27, SWT.CHECK);
    	GridDataFactory.fillDefaults().span(2, 1).applyTo(fFinalCheckbox);
    	fFinalCheckbox.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			handleFinalToggle();
    		}
    	});
    }
    
	/**
	 * Does nothing unless a cell is selected. After changing the model it refreshes that
	 * operation's row label and marks the editor dirty. It then rebuilds the lists, because being
	 * configured decides whether they have any content.
	 */
	private void handleConfigureToggle() {
		IRole role = fSelectedRole;
		OperationExtension operation = fSelectedOperation;
		if (role != null && operation != null) {
			fModel.setConfigured(role, operation, fConfigureCheckbox.getSelection());
			fTreeViewer.update(operation, null);
			setDirty();
			refreshConditions(null);
		}
	}
	
	/**
	 * Same guard as the configure toggle. The final flag does not change the lists, so only the
	 * row label is refreshed.
	 */
	private void handleFinalToggle() {
		IRole role = fSelectedRole;
		OperationExtension operation = fSelectedOperation;
		if (role != null && operation != null) {
			fModel.setFinal(role, operation, fFinalCheckbox.getSelection());
			fTreeViewer.update(operation, null);
			setDirty();
		}
	}

    /**
     * Central refresh for a cell change or a list edit. It recomputes the selected cell and, if
     * the cell is configured, feeds both lists from the stored operation aspect. It then selects
     * detailAspectToSelect in whichever list holds it, or clears both selections when it is null.
     * The details are cleared first, so a new selection rebuilds them through the list's selection
     * listener.
     */
    private void refreshConditions(AbstractProcessAspect detailAspectToSelect) {
    	SingleCellSelection selection = fTreeViewer.getCellSelection();
    	fSelectedOperation = null;
    	fSelectedRole = null;
    	if (selection.rowElement instanceof OperationExtension) {
    		fSelectedOperation = (OperationExtension) selection.rowElement;
	        if (selection.columnElement instanceof IRole)
			    fSelectedRole  = (IRole) selection.columnElement;
    	}

    	// An unconfigured cell, or no cell at all, takes the else branch: both lists get null
    	// input and the details are emptied.
    	if (fSelectedOperation != null && fSelectedRole != null && fModel.getConfigured(fSelectedRole, fSelectedOperation)) {
			OperationAspect operationAspect =
	    		fModel.getOperationAspect(fSelectedRole.getId(), fSelectedOperation.getIdentifier(), false);
	    	// A missing operation aspect gives both lists null input, the same as an unconfigured
	    	// cell.
	    	fPreconditionsViewer.setInput(operationAspect==null?null:operationAspect.getPreconditionsAspect());
	    	fFollowupActionsViewer.setInput(operationAspect==null?null:operationAspect.getFollowUpActionsAspect());
	    
	    	updateDetails(null);
	        // The other list is cleared before the target is selected, so at most one list ever
	        // holds a selection.
	        if (detailAspectToSelect instanceof OperationPreconditionAspect) {
	        	fFollowupActionsViewer.setSelection(StructuredSelection.EMPTY);
	        	fPreconditionsViewer.setSelection(new StructuredSelection(detailAspectToSelect));
	        } else if (detailAspectToSelect instanceof OperationFollowUpActionAspect) {
	        	fPreconditionsViewer.setSelection(StructuredSelection.EMPTY);
	        	fFollowupActionsViewer.setSelection(new StructuredSelection(detailAspectToSelect));
	        } else {
	        	fPreconditionsViewer.setSelection(StructuredSelection.EMPTY);
	        	fFollowupActionsViewer.setSelection(StructuredSelection.EMPTY);
	        }
    	} else {
	    	fPreconditionsViewer.setInput(null);
	    	fFollowupActionsViewer.setInput(null);
	    	updateDetails(null);
    	} 

    	// Checkbox state and button enablement depend on the selection fields just set, so they
    	// run after them. reflow lets the page adjust to changed label texts and detail controls.
    	updateConfigureCheckbox();
    	updateFinalCheckbox();
    	updateLabelsAndButtonEnablement();
    	getSite().reflow();
    }

	/**
	 * The box is unchecked whenever no complete cell is selected.
	 */
	private void updateConfigureCheckbox() {
		boolean configured = false;
    	if (fSelectedRole != null && fSelectedOperation != null)
    		configured = fModel.getConfigured(fSelectedRole, fSelectedOperation);
    	fConfigureCheckbox.setSelection(configured);
	}
	
	private void updateFinalCheckbox() {
		// Guards against a null field, so the method also works when no final checkbox was
		// created.
		if (fFinalCheckbox != null) {
			boolean isFinal = false;
	    	if (fSelectedRole != null && fSelectedOperation != null)
	    		isFinal = fModel.isFinal(fSelectedRole, fSelectedOperation);
	    	fFinalCheckbox.setSelection(isFinal);
		}
	}

    /**
     * Uses the first element of the tree selection. An empty selection passes null to the
     * description control.
     */
    private void updateDescription() {
    	String description = null;
		IStructuredSelection sel = (IStructuredSelection) fTreeViewer.getSelection();
		Object selected = sel.getFirstElement();
		if (selected != null) {
			description = Util.getDescription(selected);
		} 
		fDescriptionControl.setContent(description);
    }

	/**
	 * configured is true only for a selected, configured cell, and it gates both labels and every
	 * list button. The counts are the numbers of available extensions for the operation, not of
	 * entries already configured.
	 */
	private void updateLabelsAndButtonEnablement() {
    	OperationExtension operation = fSelectedOperation;
    	IRole role = fSelectedRole;
    	boolean configured = (operation != null && role != null) && fModel.getConfigured(role, operation); 
    	fPreconditionsLabel.setEnabled(configured);
    	fFollowupActionsLabel.setEnabled(configured);
    	int numPreconditions = 0;
    	int numFollowUpActions = 0;
        // With a cell selected, the labels show the available counts. The configure box is enabled
        // even when the cell is unconfigured, so the user can configure it. The final box is
        // enabled only once the cell is configured.
        if (operation != null && role != null) {
        	numPreconditions = fModel.getPreconditionExtensionsFor(operation.getIdentifier()).length; 
        	numFollowUpActions = fModel.getFollowUpActionExtensionsFor(operation.getIdentifier()).length;
    		fPreconditionsLabel.setText(NLS.bind(Messages.OperationsAspectEditor_11, Integer.toString(numPreconditions)));
    		fFollowupActionsLabel.setText(NLS.bind(Messages.OperationsAspectEditor_16, Integer.toString(numFollowUpActions)));
        	fConfigureCheckbox.setEnabled(true);
        	if (fFinalCheckbox != null)
        		fFinalCheckbox.setEnabled(configured);
    	} else {
    		fPreconditionsLabel.setText(Messages.OperationsAspectEditor_0); 
    		fFollowupActionsLabel.setText(Messages.OperationsAspectEditor_25);
    		fConfigureCheckbox.setEnabled(false);
    		if (fFinalCheckbox != null)
    			fFinalCheckbox.setEnabled(false);
    	}

       	// n is the number of selected list entries. ADD needs at least one available extension,
       	// REMOVE needs any selection, and UP and DOWN need exactly one selected entry that is not
       	// at the matching end. Example with 3 rows and index 2 selected: UP is enabled (2 > 0) and
       	// DOWN is disabled (2 < 2 is false).
       	int n = ((IStructuredSelection)fPreconditionsViewer.getSelection()).size();
    	Table table = fPreconditionsViewer.getTable();
    	fPreconditionButtons[ADD].setEnabled(configured && numPreconditions > 0);
    	fPreconditionButtons[REMOVE].setEnabled(configured && n>0);
    	fPreconditionButtons[UP].setEnabled(configured && n==1 && table.getSelectionIndex() > 0);
    	fPreconditionButtons[DOWN].setEnabled(configured && n==1 && table.getSelectionIndex() < table.getItemCount()-1);
    	
       	// Same rules for the follow-up list, with n and table reused for that viewer.
       	n = ((IStructuredSelection)fFollowupActionsViewer.getSelection()).size();
    	table = fFollowupActionsViewer.getTable();
    	fFollowupActionButtons[ADD].setEnabled(configured && numFollowUpActions > 0);
    	fFollowupActionButtons[REMOVE].setEnabled(configured && n>0);
    	fFollowupActionButtons[UP].setEnabled(configured && n==1 && table.getSelectionIndex() > 0);
    	fFollowupActionButtons[DOWN].setEnabled(configured && n==1 && table.getSelectionIndex() < table.getItemCount()-1);
	}
	
	
	/**
	 * Fills the name, description and flag controls from a precondition or follow-up aspect, or
	 * disables and blanks them for null. It then switches the nested editor.
	 */
	private void updateDetails(AbstractProcessAspect selectedAspect) {
		fSelectedDetailAspect = null;
		boolean showOverrulable = false;
		if (selectedAspect instanceof OperationPreconditionAspect) {
			OperationPreconditionAspect precondition = (OperationPreconditionAspect) selectedAspect;
			fNameLabel.setEnabled(true);
			fNameText.setText(precondition.getName());
			fNameText.setMessage(Messages.OperationsAspectEditor_name_message_precondition);
			fNameText.setEnabled(true);
			fNotOptionalButton.setSelection(!precondition.isOptional());
			fNotOptionalButton.setEnabled(true);
			fOverrulableButton.setSelection(precondition.isOverrulable());
			// The overrulable box is shown only for a precondition whose operation is
			// client-defined. For follow-up actions and for null it stays hidden.
			showOverrulable = fSelectedOperation != null && fSelectedOperation.isClientDefined();
			fDescriptionLabel.setEnabled(true);
			String description = precondition.getDescription();
			// A null description is shown as empty text.
			fDescriptionText.setText(description!=null?description:""); //$NON-NLS-1$
			fDescriptionText.setEnabled(true);
		} else if (selectedAspect instanceof OperationFollowUpActionAspect) {
			OperationFollowUpActionAspect followup = (OperationFollowUpActionAspect) selectedAspect;
			fNameLabel.setEnabled(true);
			fNameText.setText(followup.getName());
			fNameText.setMessage(Messages.OperationsAspectEditor_name_message_follow_up_action);
			fNameText.setEnabled(true);
			fNotOptionalButton.setSelection(!followup.isOptional());
			fNotOptionalButton.setEnabled(true);
			fOverrulableButton.setSelection(false);
			fDescriptionLabel.setEnabled(true);
			String description = followup.getDescription();
			fDescriptionText.setText(description!=null?description:""); //$NON-NLS-1$
			fDescriptionText.setEnabled(true);
			fNameText.getParent().layout();
		} else {
			fNameLabel.setEnabled(false);
			// With nothing selected, the name field shows a placeholder message text instead of
			// being empty.
			fNameText.setText(Messages.OperationsAspectEditor_2);
			fNameText.setMessage(""); //$NON-NLS-1$
			fNameText.setEnabled(false);
			fNotOptionalButton.setSelection(false);
			fNotOptionalButton.setEnabled(false);
			fOverrulableButton.setSelection(false);
			fOverrulableButton.setVisible(false);
			fDescriptionLabel.setEnabled(false);
			fDescriptionText.setText(""); //$NON-NLS-1$
			fDescriptionText.setEnabled(false);
		} 
		// Applied after every branch, so the visibility of the overrulable box always matches
		// showOverrulable.
		fOverrulableButton.setVisible(showOverrulable);
		// The nested editor is switched before fSelectedDetailAspect is assigned, which keeps text
		// events raised during the switch from writing to the new aspect.
		showDetailEditor(selectedAspect);
		fSelectedDetailAspect = selectedAspect;
	}

	/**
	 * Replaces the nested editor unless the same aspect (or null, with an editor already present)
	 * is shown again. Before the old editor is disposed, its pending edits are committed to the
	 * aspect it was editing, so switching selection does not lose changes.
	 */
	private void showDetailEditor(AbstractProcessAspect aspect) {
		if (fCurrentAspectEditor != null && (aspect == null ? fCurrentAspect==null : aspect.equals(fCurrentAspect))) {
			return;
		}
		if (fCurrentAspectEditor != null) {
			commitDetails(fCurrentAspect, fCurrentAspectEditor);
			fCurrentAspectEditor.dispose();
			fCurrentAspectEditor = null;
			// Leftover child controls are disposed and the layout reset, so the next editor starts
			// from an empty container and can install its own layout.
			Control[] children = fDetailsEditorContainer.getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
			fDetailsEditorContainer.setLayout(null);
		}
		fCurrentAspect = null;
		if (aspect != null) {
			ProcessAspectEditor editor = fAspectEditorFactory.createProcessAspectEditor(aspect);
			if (editor != null) {
				// Adapts this editor's site for the nested editor. Only a change to dirty is
				// forwarded, so a nested editor becoming clean does not clear this page's dirty
				// flag.
				editor.init(new IProcessAspectEditorSite() {
					public void propertyChanged(
							ProcessAspectEditor aspectEditor, String property) {
						if ("dirty".equals(property)) { //$NON-NLS-1$
							if (aspectEditor.isDirty()) {
								setDirty();
							}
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
				// The nested editor is initialized with the aspect, and then its state is loaded,
				// before it becomes current and before its controls are created.
				restoreState(aspect, editor);
				fCurrentAspectEditor = editor;
				fCurrentAspect = aspect;
			}
		}
		// Falls back to the factory's null editor when there is no aspect or the factory returned
		// no editor, so createControl below always has an editor to call.
		if (fCurrentAspectEditor == null) {
			fCurrentAspectEditor = fAspectEditorFactory.createNullAspectEditor();
		}
		fCurrentAspectEditor.createControl(fDetailsEditorContainer, fToolkit);
		fDetailsEditorContainer.layout(true);
		getSite().reflow();
	}
	

	/**
	 * Only OperationDetailsAspectEditor instances receive state. They are loaded from the aspect's
	 * full memento; any other editor type is left as initialized.
	 */
	private void restoreState(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
		if (detailsEditor instanceof OperationDetailsAspectEditor) {
			OperationDetailsAspectEditor editor = (OperationDetailsAspectEditor) detailsEditor;
			if (aspect instanceof OperationPreconditionAspect) {
				OperationPreconditionAspect preconditionAspect = (OperationPreconditionAspect) aspect;
				editor.restoreState(preconditionAspect.createFullMemento());
			} else if (aspect instanceof OperationFollowUpActionAspect) {
				OperationFollowUpActionAspect followUpActionAspect = (OperationFollowUpActionAspect) aspect;
				editor.restoreState(followUpActionAspect.createFullMemento());
			}
		}
	}

	/**
	 * Left side: name label and field. Right side: the not-optional and overrulable boxes. Below
	 * them, at full width, come the description field and the container for the nested detail
	 * editor.
	 */
	private void createDetailsArea(Composite parent, FormToolkit toolkit) {
    	GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(parent);
    	Composite leftComposite = toolkit.createComposite(parent);
    	GridDataFactory.fillDefaults().grab(true, false).applyTo(leftComposite);
    	GridLayoutFactory.fillDefaults().spacing(5, 8).numColumns(2).applyTo(leftComposite);
		
    	Composite rightComposite = toolkit.createComposite(parent);
    	GridDataFactory.fillDefaults().applyTo(rightComposite);
    	GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(rightComposite);

    	fNameLabel = toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_4);
    	fNameLabel.setFont(getBoldFont());
    	// A single-line field whose placeholder message is switched by updateDetails depending on
    	// the kind of aspect shown.
    	fNameText = toolkit.createText(leftComposite, "", SWT.SINGLE | SWT.BORDER | SWT.SEARCH);  //$NON-NLS-1$  
    	GridDataFactory.fillDefaults().grab(true, false).hint(100,-1).applyTo(fNameText);
    	fDescriptionLabel = toolkit.createLabel(leftComposite, Messages.OperationsAspectEditor_6);
    	fDescriptionLabel.setFont(getBoldFont());
    	GridDataFactory.fillDefaults().span(2, 1).applyTo(fDescriptionLabel);
    	fNotOptionalButton = toolkit.createButton(rightComposite, Messages.OperationsAspectEditor_7, SWT.CHECK);
    	fOverrulableButton = toolkit.createButton(rightComposite, Messages.OperationsAspectEditor_8, SWT.CHECK);

    	fDescriptionText = toolkit.createText(parent, "", SWT.BORDER |  SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);  //$NON-NLS-1$  
    	// Four text lines tall, converted to an outer height with computeTrim as for the tree.
    	int h = fDescriptionText.getLineHeight()*4;
    	h = fDescriptionText.computeTrim(0, 0, 500,h).height;
    	GridDataFactory.fillDefaults().grab(true, false).span(2,1).hint(200,h).applyTo(fDescriptionText);
	
    	// One listener serves both text fields. handleTextModify tells them apart by widget.
    	ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleTextModify(e);
			}
    	};
    	fNameText.addModifyListener(modifyListener);
    	fDescriptionText.addModifyListener(modifyListener);
    	fNotOptionalButton.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			// The box means "not optional", so its checked state is inverted before it is
    			// stored on the aspect.
    			boolean optional = !fNotOptionalButton.getSelection();
    			if (fSelectedDetailAspect instanceof OperationPreconditionAspect) {
    				OperationPreconditionAspect aspect = (OperationPreconditionAspect) fSelectedDetailAspect;
    				aspect.setOptional(optional);
    				setDirty();
    			} else if (fSelectedDetailAspect instanceof OperationFollowUpActionAspect) {
    				OperationFollowUpActionAspect aspect = (OperationFollowUpActionAspect) fSelectedDetailAspect;
    				aspect.setOptional(optional);
    				setDirty();
    			}
    		}
    	});
    	// Only preconditions carry an overrulable flag. For a follow-up action the click changes
    	// nothing.
    	fOverrulableButton.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			if (fSelectedDetailAspect instanceof OperationPreconditionAspect) {
    				OperationPreconditionAspect aspect = (OperationPreconditionAspect) fSelectedDetailAspect;
    				aspect.setOverrulable(fOverrulableButton.getSelection());
    				setDirty();
    			}
    		}
    	});
    	
		// Holds the nested detail editor's controls. showDetailEditor empties it and fills it
		// again on every switch.
		fDetailsEditorContainer = toolkit.createComposite(parent);		
    	GridDataFactory.fillDefaults().grab(true, true).span(2, 1).indent(0,5).applyTo(fDetailsEditorContainer);
    }
    
    /**
     * The tree uses a TreeColumnLayout on its parent, so column widths follow the column weights.
     * computeSize returns a fixed 100x100, so the tree's content does not inflate the layout; the
     * real height comes from the hint set in createControl.
     */
    private SelectableCellTreeViewer createMatrixSelector(Composite parent) {
    	TreeColumnLayout columnLayout = new TreeColumnLayout();
    	parent.setLayout(columnLayout);
    	Tree tree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
    		// Overridden because SWT rejects subclasses of its widgets unless checkSubclass is
    		// overridden.
    		protected void checkSubclass() {
			    // Allow subclassing
			}
			public Point computeSize(int widthHint, int heightHint)  {
				return new Point(100,100);
			}
    	};
		SelectableCellTreeViewer treeViewer = new SelectableCellTreeViewer(tree);
    		
    	tree.setFont(parent.getFont());
    	tree.setHeaderVisible(true);
    	tree.setLinesVisible(true);
    	// Both providers share fModel, so the model must already exist; init runs first.
    	treeViewer.setContentProvider(new OperationsContentProvider(fModel));
    	treeViewer.setLabelProvider(new OperationsCellLabelProvider(fModel, treeViewer, fResourceManager));
    	treeViewer.setComparator(new RegistryInfoComparator());
		
    	return treeViewer;
     }
    
    /**
     * Adds the operation column with weight 60, then one column per role with weight 13, each with
     * a minimum width of 60 and resizable. Example: with 4 roles the weights total 112, so the
     * operation column gets about 60/112 of the width. Each role is attached as its column's data.
     */
    private void createColumns(IRole[] roles) {
    	Tree tree = fTreeViewer.getTree();
    	TreeColumnLayout columnLayout = (TreeColumnLayout) tree.getParent().getLayout();
        TreeColumn operationsColumn = new TreeColumn(tree, SWT.LEFT);
        operationsColumn.setText(Messages.OperationsAspectEditor_10);
        columnLayout.setColumnData(operationsColumn, new ColumnWeightData(60, 60, true));
        
        for (int i = 0; i < roles.length; i++) {
        	IRole role = roles[i];
	        TreeColumn roleColumn = new TreeColumn(tree, SWT.CENTER);
	        roleColumn.setText(Util.getText(role));
	        roleColumn.setData(role);
	        columnLayout.setColumnData(roleColumn, new ColumnWeightData(13, 60, true));
        }
    }

    /**
     * Builds the precondition and follow-up sections with the same structure: a full-width bold
     * label, a multi-select table six rows tall, and a four-button bar beside it. The label texts
     * are filled later by updateLabelsAndButtonEnablement.
     */
    private void createBehaviorConfigurator(Composite parent,
			FormToolkit toolkit) {
    	GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
    	fPreconditionsLabel = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
    	GridDataFactory.fillDefaults().grab(true, false).span(2,1).applyTo(fPreconditionsLabel);
    	fPreconditionsLabel.setFont(getBoldFont());
    	
    	Table preconditionsTable = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    	int h = preconditionsTable.getItemHeight() * 6;
    	h = preconditionsTable.computeTrim(0, 0, 100,h).height;
    	GridDataFactory.fillDefaults().grab(true, false).hint(100,h).applyTo(preconditionsTable);
    	preconditionsTable.setFont(parent.getFont());
    	preconditionsTable.setHeaderVisible(false);
    	preconditionsTable.setLinesVisible(false);
    	fPreconditionsViewer = new TableViewer(preconditionsTable);
    	fPreconditionsViewer.setContentProvider(new GenericProcessAspectChildrenContentProvider());
    	fPreconditionsViewer.setLabelProvider(new GenericProcessAspectLabelProvider());
    	// Selecting in either list routes to handleDetailAspectSelection, which shows that entry's
    	// details and clears the other list.
    	fPreconditionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleDetailAspectSelection((IStructuredSelection) event.getSelection());
			}
    	});
    	
    	Composite preconditionsButtonBar = toolkit.createComposite(parent);
    	GridDataFactory.fillDefaults().grab(false, false).applyTo(preconditionsButtonBar);
    	GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(preconditionsButtonBar);
    	// Filled in ADD, REMOVE, UP, DOWN order, so the constants index the matching buttons.
    	fPreconditionButtons = new Button[4];
    	fPreconditionButtons[ADD] = toolkit.createButton(preconditionsButtonBar, Messages.OperationsAspectEditor_12, SWT.FLAT);
    	fPreconditionButtons[REMOVE] = toolkit.createButton(preconditionsButtonBar, Messages.OperationsAspectEditor_13, SWT.FLAT);
    	fPreconditionButtons[UP] = toolkit.createButton(preconditionsButtonBar, Messages.OperationsAspectEditor_14, SWT.FLAT);
    	fPreconditionButtons[DOWN] = toolkit.createButton(preconditionsButtonBar, Messages.OperationsAspectEditor_15, SWT.FLAT);
    	// A single listener serves both button bars; handleButtonSelection finds the button by
    	// identity.
    	SelectionAdapter buttonListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonSelection(e);
			}
    	};
    	for (int i=0; i<fPreconditionButtons.length; i++) {
    		GridDataFactory.fillDefaults().grab(true, false).applyTo(fPreconditionButtons[i]);
    		fPreconditionButtons[i].addSelectionListener(buttonListener);
    	}
    	
    	fFollowupActionsLabel = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
    	GridDataFactory.fillDefaults().grab(true, false).span(2,1).applyTo(fFollowupActionsLabel);
    	fFollowupActionsLabel.setFont(getBoldFont());

    	Table followUpActionsTable = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    	h = followUpActionsTable.getItemHeight() * 6;
    	h = followUpActionsTable.computeTrim(0, 0, 100,h).height;
    	GridDataFactory.fillDefaults().grab(true, false).hint(100,h).applyTo(followUpActionsTable);
    	followUpActionsTable.setFont(parent.getFont());
    	followUpActionsTable.setHeaderVisible(false);
    	followUpActionsTable.setLinesVisible(false);
    	fFollowupActionsViewer = new TableViewer(followUpActionsTable);
    	fFollowupActionsViewer.setContentProvider(new GenericProcessAspectChildrenContentProvider());
    	fFollowupActionsViewer.setLabelProvider(new GenericProcessAspectLabelProvider());
    	fFollowupActionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleDetailAspectSelection((IStructuredSelection) event.getSelection());
			}
    	});
    	
    	Composite followUpActionsButtonBar = toolkit.createComposite(parent);
    	GridDataFactory.fillDefaults().grab(false, false).applyTo(followUpActionsButtonBar);
    	GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(followUpActionsButtonBar);
    	fFollowupActionButtons = new Button[4];
    	fFollowupActionButtons[ADD] = toolkit.createButton(followUpActionsButtonBar, Messages.OperationsAspectEditor_17, SWT.FLAT);
    	fFollowupActionButtons[REMOVE] = toolkit.createButton(followUpActionsButtonBar, Messages.OperationsAspectEditor_18, SWT.FLAT);
    	fFollowupActionButtons[UP] = toolkit.createButton(followUpActionsButtonBar, Messages.OperationsAspectEditor_19, SWT.FLAT);
    	fFollowupActionButtons[DOWN] = toolkit.createButton(followUpActionsButtonBar, Messages.OperationsAspectEditor_20, SWT.FLAT);
    	// Reuses the listener created for the precondition bar.
    	for (int i=0; i<fFollowupActionButtons.length; i++) {
    		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFollowupActionButtons[i]);
    		fFollowupActionButtons[i].addSelectionListener(buttonListener);
    	}
    }

    /**
     * Dispatches by comparing the clicked widget with each stored button. A button not in either
     * array does nothing.
     */
    private void handleButtonSelection(SelectionEvent e) {
    	Button button = (Button) e.widget;
    	if (button == fPreconditionButtons[ADD]) {
    		doAddPrecondition();
    	} else if (button == fPreconditionButtons[REMOVE]) {
    		doRemovePreconditions();
    	} else if (button == fPreconditionButtons[UP]) {
    		doMovePrecondition(UP);
    	} else if (button == fPreconditionButtons[DOWN]) {
    		doMovePrecondition(DOWN);
    	} else if (button == fFollowupActionButtons[ADD]) {
    		doAddFollowUpAction();
    	} else if (button == fFollowupActionButtons[REMOVE]) {
    		doRemoveFollowUpActions();
    	} else if (button == fFollowupActionButtons[UP]) {
    		doMoveFollowUpAction(UP);
    	} else if (button == fFollowupActionButtons[DOWN]) {
    		doMoveFollowUpAction(DOWN);
    	}
    }

    /**
     * Offers every precondition extension available for the operation in a multi-select dialog.
     * The result is null when the dialog is cancelled, and then nothing changes. Each chosen
     * extension is added for the role, and refreshConditions selects the new aspect, so the last
     * one added ends up selected with its name field focused.
     */
    private void doAddPrecondition() {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
		AdvisorExtension[] preconditions =
			fModel.getPreconditionExtensionsFor(operation.getIdentifier());
    	ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ProcessExtensionLabelProvider());
    	dialog.setTitle(Messages.OperationsAspectEditor_21);
    	dialog.setMessage(Messages.OperationsAspectEditor_22);
    	dialog.setMultipleSelection(true);
    	dialog.setElements(preconditions);
    	dialog.open();
    	Object[] result = dialog.getResult();
    	if (result != null) {
    	    for (int i = 0; i < result.length; i++) {
	        	AdvisorExtension precondition = (AdvisorExtension) result[i];
	        	OperationPreconditionAspect aspect = fModel.addPrecondition(role, precondition);	
	        	refreshConditions(aspect);
    	    }
    		// The row is refreshed once after all additions, so its label reflects the new
    		// configuration.
    		fTreeViewer.update(operation, null);
    		setDirty();
    		activateNameField();
    	}
    }

    /**
     * Removes every selected precondition. An empty selection leaves the model untouched and the
     * editor clean. Refreshing with null clears the details, since the removed entries cannot stay
     * selected.
     */
    private void doRemovePreconditions() {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
    	IStructuredSelection selection = (IStructuredSelection) fPreconditionsViewer.getSelection();
    	if (!selection.isEmpty()) {
    		fModel.removePreconditions(role, operation, selection.toList());
    		refreshConditions(null);
    		fTreeViewer.update(operation, null);
    		setDirty();
    	}
    }

    /**
     * Moves only the first selected entry; UP and DOWN are enabled only for a single selection.
     * Passing the moved aspect to refreshConditions keeps it selected at its new position.
     */
    private void doMovePrecondition(int direction) {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
		IStructuredSelection selection = (IStructuredSelection) fPreconditionsViewer.getSelection();
		OperationPreconditionAspect precondition =
			(OperationPreconditionAspect) selection.getFirstElement();
		if (precondition != null) {
			fModel.movePrecondition(role, operation, precondition, direction == UP);
    		refreshConditions(precondition);
    		setDirty();
		}
    }

    /**
     * Same flow as doAddPrecondition, using participant extensions for follow-up actions.
     */
    private void doAddFollowUpAction() {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
		ParticipantExtension[] followUpActions =
			fModel.getFollowUpActionExtensionsFor(operation.getIdentifier());
    	ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ProcessExtensionLabelProvider());
    	dialog.setTitle(Messages.OperationsAspectEditor_23);
    	dialog.setMessage(Messages.OperationsAspectEditor_24);
    	dialog.setMultipleSelection(true);
    	dialog.setElements(followUpActions);
    	dialog.open();
    	Object[] result = dialog.getResult();
    	if (result != null) {
    	    for (int i = 0; i < result.length; i++) {
	        	ParticipantExtension followup = (ParticipantExtension) result[i];
	        	OperationFollowUpActionAspect aspect = fModel.addFollowUpAction(role, followup);	
	        	refreshConditions(aspect);
    	    }
    		fTreeViewer.update(operation, null);
    		setDirty();
    		activateNameField();
    	}
    }

    /**
     * Selects the whole name, so typing right after an add replaces the default name.
     */
    private void activateNameField() {
		fNameText.selectAll();
		fNameText.setFocus();
	}

	/**
	 * Same as doRemovePreconditions, applied to the follow-up list.
	 */
	private void doRemoveFollowUpActions() {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
    	IStructuredSelection selection = (IStructuredSelection) fFollowupActionsViewer.getSelection();
    	if (!selection.isEmpty()) {
    		fModel.removeFollowUpActions(role, operation, selection.toList());
    		refreshConditions(null);
    		fTreeViewer.update(operation, null);
    		setDirty();
    	}
    }

    /**
     * Same as doMovePrecondition, applied to the follow-up list.
     */
    private void doMoveFollowUpAction(int direction) {
    	IRole role = fSelectedRole;
    	OperationExtension operation = fSelectedOperation;
		IStructuredSelection selection = (IStructuredSelection) fFollowupActionsViewer.getSelection();
		OperationFollowUpActionAspect followUpAction =
			(OperationFollowUpActionAspect) selection.getFirstElement();
		if (followUpAction != null) {
			fModel.moveFollowUpAction(role, operation, followUpAction, direction == UP);
    		refreshConditions(followUpAction);
    		setDirty();
		}
    }

    private Shell getShell() {
        return fContainer.getShell();
    }

    /**
     * A single selected entry is shown in the details, and the other table's selection is cleared
     * through the SWT Table directly. Programmatic SWT selection changes raise no selection
     * events, so this does not re-enter the handler. An empty or multiple selection clears the
     * details.
     */
    private void handleDetailAspectSelection(IStructuredSelection selection) {
    	if (selection.size() == 1) {
    		AbstractProcessAspect aspect = (AbstractProcessAspect) selection.getFirstElement();
    		
    		if (aspect instanceof OperationPreconditionAspect)
    			fFollowupActionsViewer.getTable().setSelection(new TableItem[0]);
    		else
    			fPreconditionsViewer.getTable().setSelection(new TableItem[0]);
			updateDetails(aspect);
    	} else {
    		updateDetails(null);
    	}
    	updateLabelsAndButtonEnablement();
    }

    /**
     * Taken from the shared JFace font registry, so this editor does not own or dispose the font.
     */
    private Font getBoldFont() {
    	return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

	/**
	 * Disposes the widget tree, the resource manager and the nested editor, each at most once,
	 * because every field is set to null after disposal.
	 */
	public void dispose() {
		if (fContainer != null && !fContainer.isDisposed()) {
			fContainer.dispose();
			fContainer = null;
		}
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		if (fCurrentAspectEditor != null) {
			fCurrentAspectEditor.dispose();
			fCurrentAspectEditor = null;
		}
	}
	
	/**
	 * Runs before createControl; the tree's providers need the model that is built here.
	 */
	public void init(IProcessAspectEditorSite containerSite, ProcessAspect aspect) {
		super.init(containerSite, aspect);
		fModel = new OperationsModel((AbstractOperationsAspect) aspect);
		restoreState();
	}
	
	/**
	 * Builds a "behavior" memento with one child per role element of the configuration and hands
	 * it to the model. If the configuration element is not a BehaviorElement, the model receives
	 * an empty memento.
	 */
	private void restoreState() {
        IMemento memento = XMLMemento.createWriteRoot("behavior"); //$NON-NLS-1$
        ModelElement element = getAspect().getConfigurationElement();
        if (element instanceof BehaviorElement) {
        	BehaviorElement behaviorElement = (BehaviorElement) element;
	        BehaviorRoleElement[] roleElements = behaviorElement.getRoleElements();
	        for (int i = 0; i < roleElements.length; i++) {
		        BehaviorRoleElement roleElement = roleElements[i];
		        XMLUtil.elementToChildMemento(roleElement, memento);
	        }
	        // change events are not restored here;
	        // saveState() copies them from the configuration element
        }
        fModel.restoreState(memento);
    }

	/**
	 * Writes the model's state, then copies the configuration's existing change events unchanged
	 * after the role entries. The aspect is updated with XML when anything was written, or with
	 * null otherwise. Example: no configured roles and no change events give zero children, so
	 * update(null, false) is called.
	 */
	public void saveState() {
        XMLMemento memento = XMLMemento.createWriteRoot("behavior"); //$NON-NLS-1$
        saveState(memento);
        BehaviorElement behaviorElement = (BehaviorElement) getAspect().getConfigurationElement();
        if (behaviorElement != null) {
        	// add change events from the original configuration element
	        ChangeEventConfiguration[] changeEventElements = behaviorElement.getChangeEventElements();
	        for (int i = 0; i < changeEventElements.length; i++) {
				XMLUtil.elementToChildMemento(changeEventElements[i], memento);
			}
        }
        if (memento.getChildren().length > 0) {
		    String xmlString = XMLUtil.asXMLString(memento, getLineDelimiter());
			getAspect().update(xmlString, true);        	
        } else {
			getAspect().update(null, false);        	
        }
        // The dirty flag is cleared only after the aspect has been updated.
        setDirty(false);
	}

	/**
	 * Copies a dirty nested editor's state into its aspect. The editor writes into a simple
	 * memento of the aspect, is told its state is saved, and the memento's children become the
	 * aspect's detail mementos. A clean editor or another editor type changes nothing.
	 */
	private void commitDetails(AbstractProcessAspect aspect, ProcessAspectEditor detailsEditor) {
    	if (detailsEditor instanceof OperationDetailsAspectEditor) {
    		OperationDetailsAspectEditor editor = (OperationDetailsAspectEditor) detailsEditor;
    		if (editor.isDirty()) {
	    		if (aspect instanceof OperationPreconditionAspect) {
	        		OperationPreconditionAspect preconditionAspect = (OperationPreconditionAspect) aspect;
	        		IMemento memento = preconditionAspect.createSimpleMemento();
	        		editor.saveState(memento);
	        		editor.stateSaved();
	        		preconditionAspect.setDetailMementos(memento.getChildren());
	    		} else if (aspect instanceof OperationFollowUpActionAspect) {
	        		OperationFollowUpActionAspect followUpActionAspect = (OperationFollowUpActionAspect) aspect;
	        		IMemento memento = followUpActionAspect.createSimpleMemento();
	        		editor.saveState(memento);
	        		editor.stateSaved();
	        		followUpActionAspect.setDetailMementos(memento.getChildren());
	    		}
    		}
    	}
	}
	    
	/**
	 * Reloads the model from the configuration element and clears the dirty flag. It then
	 * refreshes the row labels and rebuilds the lists and details for the current cell.
	 */
	public void revert() {
		restoreState();
		setDirty(false);
		fTreeViewer.refresh();
		refreshConditions(null);
	}

	/**
	 * Name edits update the aspect and refresh its list entry, since the list shows the name.
	 * Description edits only update the aspect. Both are ignored while fSelectedDetailAspect is
	 * null, which is the case while updateDetails fills the fields.
	 */
	private void handleTextModify(ModifyEvent e) {
    	if (e.widget == fNameText) {
    		if (fSelectedDetailAspect instanceof OperationPreconditionAspect) {
    			OperationPreconditionAspect aspect = (OperationPreconditionAspect) fSelectedDetailAspect;
    	    	aspect.setName(fNameText.getText());
    	    	fPreconditionsViewer.update(aspect, null);
    	    	setDirty();
    		} else if (fSelectedDetailAspect instanceof OperationFollowUpActionAspect) {
    			OperationFollowUpActionAspect aspect = (OperationFollowUpActionAspect) fSelectedDetailAspect;
    	    	aspect.setName(fNameText.getText());
    	    	fFollowupActionsViewer.update(aspect, null);
    	    	setDirty();
    		}
    	}
    	if (e.widget == fDescriptionText) {
    		if (fSelectedDetailAspect instanceof OperationPreconditionAspect) {
    			OperationPreconditionAspect aspect = (OperationPreconditionAspect) fSelectedDetailAspect;
    			aspect.setDescription(fDescriptionText.getText());
	    		setDirty();
    		} else if (fSelectedDetailAspect instanceof OperationFollowUpActionAspect) {
    			OperationFollowUpActionAspect aspect = (OperationFollowUpActionAspect) fSelectedDetailAspect;
    			aspect.setDescription(fDescriptionText.getText());
	    		setDirty();
    		}
    	}
	}
	
	/**
	 * Commits the nested editor first, so unsaved detail edits reach the model before it is
	 * written. Returns true only when the model wrote at least one "role" child.
	 */
	public boolean saveState(IMemento memento) {
		AbstractProcessAspect currentAspect = fCurrentAspect;
		ProcessAspectEditor currentAspectEditor = fCurrentAspectEditor;
		if (currentAspect != null) {
			commitDetails(currentAspect, currentAspectEditor);
		}
		fModel.saveState(memento);
		if (memento.getChildren("role").length > 0) //$NON-NLS-1$
			return true;
		else
			return false;
	}
	
	/**
	 * This page always asks its host for Apply and Revert buttons.
	 */
	public boolean needsApplyAndRevertButtons() {
		return true;
	}
}
