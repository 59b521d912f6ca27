/*
 * Edits the role definitions of a process aspect in a two-pane form: a table lists the roles and a
 * detail pane edits the selected one's identifier, name, cardinality and description. init loads
 * each role of the aspect into fRoleDefinitions as a mutable RoleDefinition, and createControl
 * makes that list the table's input. Toolbar actions add, delete and reorder entries in the list
 * and mark the editor dirty. The table's selection listener sets fSelection and fills the detail
 * widgets through setDetails, and the widget listeners write edits back into fSelection except
 * while fDetailsInputChanging is set. saveState writes the list to a memento, and revert reloads
 * it from the aspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox;
import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RoleDefinitionsAspectEditor extends ProcessAspectEditor {
    /**
     * Text forms of cardinality used by toString: 1 maps to "single", every other value to "many".
     */
    private static final String CARDINALITY_SINGLE = "single";  //$NON-NLS-1$
    private static final String CARDINALITY_MANY = "many";      //$NON-NLS-1$

    /**
     * Mutable working copy of one role; fCardinality 1 means single and 0 means many, matching the
     * radio buttons and toString. fRole holds the source role for loaded entries and stays null
     * for entries created in the editor.
     */
    private static class RoleDefinition {
        private String fId;
        private int fCardinality;
        private String fRoleName;
        private String fDescription;

        private IRole fRole;

        /**
         * Copies id, cardinality and description from the role; the name comes from IRole2 only
         * when it is non-null, otherwise it stays the empty string set by the private constructor.
         */
        public RoleDefinition(IRole role) {
            this(role.getId(), role.getCardinality(), role
                    .getDescription());
            if (role instanceof IRole2) {
                String name = ((IRole2)role).getRoleName();
                if (name != null) {
                    fRoleName = name;
                }
            }
            fRole = role;
        }

        /**
         * New entries start with cardinality 0 (many), an empty description and an empty name, so
         * the table shows their id.
         */
        public RoleDefinition(String id) {
            this(id, 0, ""); //$NON-NLS-1$
        }

        /**
         * The name always starts empty; only the IRole2 constructor path can replace it.
         */
        private RoleDefinition(String id, int cardinality, String description) {
            fId = id;
            fRoleName = ""; //$NON-NLS-1$
            fCardinality = cardinality;
            fDescription = description;
        }

        public String getId() {
            return fId;
        }

    }

    /**
     * Toolbar action that appends a fresh role with a unique identifier and selects it.
     */
    public class CreateRoleDefinition extends Action {
        public CreateRoleDefinition() {
            super(Messages.RoleDefinitionsAspectEditor_2);
            setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/crt_role.gif"));//$NON-NLS-1$
            setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/dlcl16/crt_role.gif"));//$NON-NLS-1$
            setToolTipText(Messages.RoleDefinitionsAspectEditor_3);
        }
        public void run() {
            String initialRoleId = computeInitialRoleId();
            RoleDefinition newRole = new RoleDefinition(initialRoleId);
            fRoleDefinitions.add(newRole);
            setDirty(true);
            // The refresh must come before setSelection so the viewer already has an item for
            // newRole; the selection change then fills the detail pane with the new entry.
            fRoleDefinitionsList.refresh(true);
            fRoleDefinitionsList.setSelection(new StructuredSelection(newRole));
        }
    }

    /**
     * Tries the base identifier first, then the numbered form with i = 1, 2, ... until
     * containsRoleId reports it unused. Example: if the base id and number 1 are taken, the loop
     * stops at i = 2.
     */
    private String computeInitialRoleId() {
        String initialRoleId = Messages.RoleDefinitionsAspectEditor_4;
        int i = 0;
        while(containsRoleId(initialRoleId, fRoleDefinitions)) {
            i++;
            initialRoleId = NLS.bind(Messages.RoleDefinitionsAspectEditor_23, Integer.valueOf(i));
        }
        return initialRoleId;
    }

    /**
     * Returns false for a null or blank id and for a null or empty list; otherwise compares each
     * entry's id with equals, so the match is exact and case-sensitive.
     */
    private boolean containsRoleId(String initialRoleId, List<RoleDefinition> roleDefinitionList) {
    	if (initialRoleId == null || initialRoleId.trim().length() <= 0) {
    		return false;
    	}
    	if (roleDefinitionList == null || roleDefinitionList.isEmpty()) {
    		return false;
    	}
    	
    	Iterator<RoleDefinition> roleDefIterator = roleDefinitionList.iterator();
		while (roleDefIterator.hasNext()) {
			RoleDefinition roleDef = roleDefIterator.next();
			if (roleDef.getId().equals(initialRoleId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Toolbar action that removes every selected role after the user confirms.
	 */
	public class DeleteRoleDefinition extends Action {
        public DeleteRoleDefinition() {
            super(Messages.RoleDefinitionsAspectEditor_5, ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/rem_co.gif"));//$NON-NLS-1$
            setToolTipText(Messages.RoleDefinitionsAspectEditor_6);
        }

        public void run() {
            if (MessageDialog.openConfirm(fRoleDefinitionsList.getControl().getShell(), Messages.RoleDefinitionsAspectEditor_7, Messages.RoleDefinitionsAspectEditor_8)) {
                ISelection selection = fRoleDefinitionsList.getSelection();
                if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
                    IStructuredSelection ss = (IStructuredSelection) selection;
                    // Each removed entry is also kept in fDeletedRoleDefinitions; any selection
                    // size is handled, unlike the move actions.
                    for(Iterator e = ss.iterator(); e.hasNext();) {
                        RoleDefinition roleToRemove = (RoleDefinition) e.next();
                        fRoleDefinitions.remove(roleToRemove);
                        fDeletedRoleDefinitions.add(roleToRemove);
                        setDirty(true);
                    }
                    fRoleDefinitionsList.refresh(true);
                }
            }
        }
    }

    /**
     * Moves the single selected role one place toward the top of the list.
     */
    public class MoveRoleDefinitionUp extends Action {
        public MoveRoleDefinitionUp() {
            super(Messages.RoleDefinitionsAspectEditor_9, ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/prev_nav.gif"));//$NON-NLS-1$
            setToolTipText(Messages.RoleDefinitionsAspectEditor_10);
        }

        public void run() {
            if (fSelection != null) {
                // Remove then insert at i - 1 swaps it with its predecessor. Example: [A, B, C]
                // with C selected gives i = 2, then [A, B], then [A, C, B].
                int i = fRoleDefinitions.indexOf(fSelection);
                if (i > 0) {
                	fRoleDefinitions.remove(i);
                    fRoleDefinitions.add(i - 1, fSelection);
                    setDirty(true);
                    fRoleDefinitionsList.refresh(true);
                    // The selected element itself is unchanged, so enablement is recomputed here
                    // for its new position.
                    updateActions();
                }
            }
        }
    }

    
    /**
     * Moves the single selected role one place toward the bottom of the list.
     */
    public class MoveRoleDefinitionDown extends Action {
        public MoveRoleDefinitionDown() {
            super(Messages.RoleDefinitionsAspectEditor_11, ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/next_nav.gif"));//$NON-NLS-1$
            setToolTipText(Messages.RoleDefinitionsAspectEditor_12);
        }

        public void run() {
            if (fSelection != null) {
                int i = fRoleDefinitions.indexOf(fSelection);
                // The last index is size - 1, so only earlier entries move. Example: [A, B, C]
                // with A selected gives i = 0, then [B, C], then [B, A, C].
                if (i < fRoleDefinitions.size() - 1) {
                	fRoleDefinitions.remove(i);
                	fRoleDefinitions.add(i + 1, fSelection);                  
                    setDirty(true);
                    fRoleDefinitionsList.refresh(true);
                    updateActions();
                }
            }
        }
    }
    
    /**
     * Ordered working list of RoleDefinition objects; it is the table's input and its order is the
     * order saveState writes.
     */
    private List fRoleDefinitions;
    /**
     * Entries removed by the delete action; doInit replaces it with an empty list.
     */
    private List fDeletedRoleDefinitions;

    /**
     * Holds the role image; it is created against the parent composite and released in dispose.
     */
    private LocalResourceManager fResourceManager;

    private Action fMoveRoleDefinitionDownAction;
    private Action fMoveRoleDefinitionUpAction;
    private Action fDeleteRoleDefinitionAction;
    private Action fCreateRoleDefinitionAction;

    private MessageBox fMessageBox;
    private TableViewer fRoleDefinitionsList;
    /**
     * The one selected entry, or null when nothing or more than one entry is selected; the detail
     * listeners write into it.
     */
    private RoleDefinition fSelection;
    /**
     * True only while setDetails fills the widgets, so the modify and selection listeners neither
     * write back nor mark the editor dirty.
     */
    private boolean fDetailsInputChanging;

    // Details
    private Text fIdentifierField;
    private ControlDecoration fIdentifierDecoration;
    private Button fSingleCardinality;
    private Button fManyCardinality;
    private Text fRoleNameField;
    private ControlDecoration fRoleNameDecoration;
    private Text fDescriptionField;
    private ControlDecoration fDescriptionDecoration;



    /**
     * Lays out a sash holding the list section and the details section above a message box. The
     * selection listener is added only after both sections exist, because it calls updateActions
     * and setDetails, which use the actions and the detail widgets.
     */
    public void createControl(Composite parent, FormToolkit toolkit) {
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);

        parent.setLayout(new FillLayout());
        Composite editorContainer = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().applyTo(editorContainer);
        SashForm sashForm = new SashForm(editorContainer, SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);

        Section rolesManagerSection = toolkit.createSection(sashForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        Composite rolesManagerSectionClient = toolkit.createComposite(rolesManagerSection);
        rolesManagerSection.setClient(rolesManagerSectionClient);
        rolesManagerSection.setText(Messages.RoleDefinitionsAspectEditor_13);
        createRolesManager(rolesManagerSectionClient, toolkit);

        Section rolesEditorSection = toolkit.createSection(sashForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        Composite rolesEditorSectionClient = toolkit.createComposite(rolesEditorSection);
        rolesEditorSectionClient.setLayout(new FillLayout());
        rolesEditorSection.setClient(rolesEditorSectionClient);
        rolesEditorSection.setText(Messages.RoleDefinitionsAspectEditor_14);
        createRolesEditor(rolesEditorSectionClient, toolkit);

        // fSelection is cleared first and set only for a single selection. A multi-selection
        // therefore empties and disables the details while updateActions still enables delete.
        fRoleDefinitionsList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fSelection = null;
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection tss = (IStructuredSelection) selection;
                    if (tss.size() == 1) {
                        fSelection = (RoleDefinition) tss.getFirstElement();
                    }
                    updateActions(tss);
                } else {
                    updateActions(null);
                }
                setDetails(fSelection);
            }
        });

        //Register accessibility to entire section so screen readers will read the section header
        fRoleDefinitionsList.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            // Gives the table control itself, not its rows, the section title as its accessible
            // name.
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = rolesManagerSection.getText();
                }
            }
        });
        // Splits the sash width 40 to 60 between the list and the details.
        sashForm.setWeights(new int[]{40, 60});

        // The message box sits below the sash across the full width and shows validation errors
        // and warnings.
        fMessageBox = new MessageBox();
        Composite messageBoxControl = fMessageBox.createControl(editorContainer, toolkit, this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(messageBoxControl);

        // Sets the starting enablement: only create is enabled until a role is selected.
        updateActions(null);
    }

    /**
     * createActions must run first because the toolbar adds the action fields; they appear as
     * down, up, a separator, create and delete.
     */
    private void createRolesManager(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().applyTo(parent);

        createActions();
        ToolBarManager toolBarManager = SectionHelper.createSectionHeader(parent, toolkit);
        toolBarManager.add(fMoveRoleDefinitionDownAction);
        toolBarManager.add(fMoveRoleDefinitionUpAction);
        toolBarManager.add(new Separator());
        toolBarManager.add(fCreateRoleDefinitionAction);
        toolBarManager.add(fDeleteRoleDefinitionAction);
        toolBarManager.update(true);

        fRoleDefinitionsList = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Size hint: the width is 30 times the horizontal layout spacing and the height is 12
        // table rows. Example: a spacing of 5 gives 150 pixels.
        int w = LayoutConstants.getSpacing().x * 30;
        int h = fRoleDefinitionsList.getTable().getItemHeight() * 12;
        GridDataFactory.fillDefaults().grab(true, true).hint(w, h).applyTo(fRoleDefinitionsList.getControl());

        // ArrayContentProvider reads the list on each refresh, so changes to fRoleDefinitions
        // appear only after refresh is called.
        fRoleDefinitionsList.setContentProvider(new ArrayContentProvider());
        fRoleDefinitionsList.setLabelProvider(new LabelProvider() {
            public Image getImage(Object element) {
                return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ROLE);
            }

            // Shows the role name when it is non-empty, otherwise the id. Example: name "" and id
            // "dev" give the label "dev".
            public String getText(Object element) {
                if (element instanceof RoleDefinition) {
                    RoleDefinition definition = (RoleDefinition) element;
                    String label = definition.fRoleName;
                    if (label == null || label.equals("")) {
                        label = definition.fId;
                    }                    
                    return label;
                }

                return super.getText(element);
            }
        });
        fRoleDefinitionsList.setInput(fRoleDefinitions);
    }

    /**
     * Three-column grid: labels take one column and text fields span two, the two radio buttons
     * take one column each, and the description label and text span all three. Every input starts
     * disabled until setDetails gets a role.
     */
    private void createRolesEditor(Composite parent, FormToolkit toolkit) {
        SectionHelper.createSectionHeader(parent, toolkit);

        GridLayoutFactory.fillDefaults().numColumns(3).margins(2, 0).spacing(8, 8).applyTo(parent);

        Label label = toolkit.createLabel(parent, Messages.RoleDefinitionsAspectEditor_15, SWT.NONE);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(label);

        fIdentifierField = toolkit.createText(parent, "", SWT.BORDER | SWT.SINGLE); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).hint(150, SWT.DEFAULT).applyTo(fIdentifierField);
        fIdentifierField.setEnabled(false);
        fIdentifierField.addFocusListener(new FocusAdapter() {
        	// Leaving the field re-runs validation, so an error shown earlier is cleared once the
        	// id is valid.
        	public void focusLost(FocusEvent e) {
                validateData();
            }
            // Only for roles loaded from the aspect (fRole non-null) and only while the id is
            // valid, a warning is shown when editing of the identifier begins.
            public void focusGained(FocusEvent e) {
            	if (fSelection != null && fSelection.fRole!= null) {
            		if (validateIdentifier()) {
            			fMessageBox.setWarningMessage(Messages.RoleDefinitionsAspectEditor_16);
            		}
            	}
            }
            
        });
        // The required icon stays visible; validation swaps it for the error icon and back.
        fIdentifierDecoration = new ControlDecoration(fIdentifierField, SWT.TOP | SWT.LEFT);
        fIdentifierDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        fIdentifierDecoration.show();
        // Writes the id into the selected entry, then validates and refreshes, because the label
        // falls back to the id and duplicates must be flagged at once.
        fIdentifierField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!fDetailsInputChanging) {
                    fSelection.fId = fIdentifierField.getText();
                    setDirty(true);
                    validateData();
                    fRoleDefinitionsList.refresh(true);
                }
            }
        });       
        
        label = toolkit.createLabel(parent, Messages.RoleDefinitionsAspectEditor_0, SWT.NONE);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(label);
        
        fRoleNameField = toolkit.createText(parent, "", SWT.BORDER | SWT.SINGLE); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).hint(150, SWT.DEFAULT).applyTo(fRoleNameField);
        fRoleNameField.setEnabled(false);
        // The name is optional, so its decoration has no image.
        fRoleNameDecoration = new ControlDecoration(fRoleNameField, SWT.TOP | SWT.LEFT);
        fRoleNameDecoration.setImage(null);
        fRoleNameDecoration.show();
        // The table is refreshed because the label prefers the name over the id.
        fRoleNameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!fDetailsInputChanging) {
                    fSelection.fRoleName = fRoleNameField.getText();
                    setDirty(true);
                    validateData();
                    fRoleDefinitionsList.refresh(true);
                }
            }
        });

        label = toolkit.createLabel(parent, Messages.RoleDefinitionsAspectEditor_17, SWT.NONE);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(label);

        fSingleCardinality = new Button(parent, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER ).applyTo(fSingleCardinality);
        fSingleCardinality.setText(Messages.RoleDefinitionsAspectEditor_21);
        fSingleCardinality.setEnabled(false);
        // SWT radio buttons notify both the newly selected and the deselected button. Both
        // listeners agree: single selected stores 1, many selected stores 0.
        fSingleCardinality.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (! fDetailsInputChanging) {
                    fSelection.fCardinality = fSingleCardinality.getSelection() ? 1 : 0;
                    setDirty(true);
                }
            }
        });
        fManyCardinality = new Button(parent, SWT.RADIO);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fManyCardinality);
        fManyCardinality.setText(Messages.RoleDefinitionsAspectEditor_22);
        fManyCardinality.setEnabled(false);
        fManyCardinality.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (! fDetailsInputChanging) {
                    // This is the mirror of the single button's mapping, so whichever button fires
                    // last stores the same value.
                    fSelection.fCardinality =  fManyCardinality.getSelection() ? 0 : 1;
                    setDirty(true);
                }
            }
        });

        label = toolkit.createLabel(parent, Messages.RoleDefinitionsAspectEditor_18, SWT.NONE);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

        fDescriptionField = toolkit.createText(parent, "", SWT.BORDER | SWT.MULTI | SWT.WRAP); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, true).span(3,1).hint(200, SWT.DEFAULT).applyTo(fDescriptionField);
        fDescriptionField.setEnabled(false);
        fDescriptionDecoration = new ControlDecoration(fDescriptionField, SWT.TOP | SWT.LEFT);
        fDescriptionDecoration.setImage(null);
        fDescriptionDecoration.show();
        // No refresh is needed here because the description does not appear in the table label.
        fDescriptionField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!fDetailsInputChanging) {
                    fSelection.fDescription = fDescriptionField.getText();
                    setDirty(true);
                    validateData();
                }
            }
        });

    }

    /**
     * The message box is cleared only when the identifier is valid, so an identifier error stays
     * visible.
     */
    private void validateData() {
        if (validateIdentifier())
            fMessageBox.clearMessage();
    }

    /**
     * Reads the text field, not fSelection. A blank id or one shared with another entry sets an
     * error and returns false; otherwise the required icon is restored and the method returns
     * true.
     */
    private boolean validateIdentifier() {
        String identifier = fIdentifierField.getText();
        if (identifier == null || identifier.trim().length() == 0)
            return setValidationMessage(true, fIdentifierDecoration, Messages.RoleDefinitionsAspectEditor_19); 
        if (isAmbiguousRoleIdentifier(identifier))
        	return setValidationMessage(true, fIdentifierDecoration, NLS.bind(Messages.RoleDefinitionsAspectEditor_20, new Object[]{identifier}));
        else
        	setValidationMessage(true, fIdentifierDecoration, null);
        return true;
    }
    
    /**
     * Checks whether the identifier for the current role will create conflict in the role definitions list.
     * @return boolean 
     */
    private boolean isAmbiguousRoleIdentifier(String identifier) {
    	// The count includes the edited entry itself, whose fId the modify listener has already
    	// updated, so more than one match means another entry shares the id. Example: ids [dev,
    	// dev, test] with "dev" give a count of 2, which is a conflict.
    	int count = 0;
		Iterator e = fRoleDefinitions.iterator();
		while (e.hasNext()) {
			RoleDefinition role = (RoleDefinition) e.next();
			if (role.fId.equals(identifier)) {
				count ++;
			}
		}
		if (count > 1) {//conflict
			return true;
		}
    	return false;
    }

    /**
     * A non-null msg shows the error text and the error icon and returns false. A null msg
     * restores the decoration according to required and returns true; validateIdentifier returns
     * this result directly.
     */
    private boolean setValidationMessage(boolean required, ControlDecoration decoration, String msg) {
        if (msg != null) {
            fMessageBox.setErrorMessage(msg);
            decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
            return false;
        }

        clearDecoration(decoration, required);
        return true;
    }

    /**
     * Required fields go back to the required icon; otherwise the image is removed, with a hide
     * and show around the change so the decoration is redrawn.
     */
    private void clearDecoration(ControlDecoration decoration, boolean required) {
        if (required)
            decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
        else {
            decoration.hide();
            decoration.setImage(null);
            decoration.show();
        }
    }

    /**
     * The guard flag is reset in finally, so an exception cannot leave the listeners muted. A null
     * role clears and disables every input and resets the messages and the identifier decoration.
     */
    private void setDetails(RoleDefinition role) {
        fDetailsInputChanging = true;
        try {
            if (role == null) {
                fIdentifierField.setText(""); //$NON-NLS-1$
                fIdentifierField.setEnabled(false);
                fRoleNameField.setText(""); //$NON-NLS-1$
                fRoleNameField.setEnabled(false);
                fSingleCardinality.setEnabled(false);
                fManyCardinality.setEnabled(false);
                fDescriptionField.setText(""); //$NON-NLS-1$
                fDescriptionField.setEnabled(false);

                fMessageBox.clearMessage();
                clearDecoration(fIdentifierDecoration, true);
            } else {
                fIdentifierField.setText(role.fId);
                fIdentifierField.setEnabled(true);
                fRoleNameField.setText(role.fRoleName);
                fRoleNameField.setEnabled(true);
                // Cardinality 1 selects single and 0 selects many; any other value leaves both
                // radio buttons unselected.
                fSingleCardinality.setSelection(role.fCardinality == 1);
                fSingleCardinality.setEnabled(true);
                fManyCardinality.setSelection(role.fCardinality == 0);
                fManyCardinality.setEnabled(true);
                // A null description is shown as empty text.
                if (role.fDescription == null) {
                    fDescriptionField.setText(""); //$NON-NLS-1$
                } else {
                    fDescriptionField.setText(role.fDescription);
                }
                fDescriptionField.setEnabled(true);
            }
        } finally {
            fDetailsInputChanging = false;
        }
    }

    private void createActions() {
        fMoveRoleDefinitionDownAction = new MoveRoleDefinitionDown();
        fMoveRoleDefinitionUpAction = new MoveRoleDefinitionUp();
        fCreateRoleDefinitionAction = new CreateRoleDefinition();
        fDeleteRoleDefinitionAction = new DeleteRoleDefinition();
    }

    /**
     * Re-reads the viewer's current selection; the move actions call this because their selection
     * event does not change.
     */
    private void updateActions() {
        IStructuredSelection ss = null;
        ISelection selection = fRoleDefinitionsList.getSelection();
        if (selection instanceof IStructuredSelection) {
            ss = (IStructuredSelection) selection;
        }
        updateActions(ss);
    }

    /**
     * Down needs exactly one selected entry that is not last, and up needs one that is not first.
     * Example: with 3 entries and index 2 selected, down is off (2 < 2 is false) and up is on.
     * Create is always on, and delete needs a non-empty selection.
     */
    private void updateActions(IStructuredSelection selection) {
        if (selection != null) {
            fMoveRoleDefinitionDownAction.setEnabled(selection.size() == 1 && fRoleDefinitions.indexOf(selection.getFirstElement()) < (fRoleDefinitions.size() - 1));
            fMoveRoleDefinitionUpAction.setEnabled(selection.size() == 1 && fRoleDefinitions.indexOf(selection.getFirstElement()) > 0);
            fCreateRoleDefinitionAction.setEnabled(true);
            fDeleteRoleDefinitionAction.setEnabled(!selection.isEmpty());
        } else {
            fMoveRoleDefinitionDownAction.setEnabled(false);
            fMoveRoleDefinitionUpAction.setEnabled(false);
            fCreateRoleDefinitionAction.setEnabled(true);
            fDeleteRoleDefinitionAction.setEnabled(false);
        }
    }

    /**
     * The superclass init runs before doInit, which reads the aspect through getAspect.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        doInit();
    }

    /**
     * Builds new lists on every call, so earlier edits are dropped. Only a RoleDefinitionAspect
     * supplies roles; any other aspect, or a null role array, leaves the list empty. Entries keep
     * the order of the aspect's roles.
     */
    private void doInit() {
        fRoleDefinitions = new ArrayList<RoleDefinition>();
        fDeletedRoleDefinitions = new ArrayList<RoleDefinition>();

        if (getAspect() instanceof RoleDefinitionAspect) {
            RoleDefinitionAspect rda = (RoleDefinitionAspect) getAspect();
            IRole[] roles = rda.getDefinedRoles();
            if (roles != null) {
                for (int i = 0; i < roles.length; i++) {
                	fRoleDefinitions.add(new RoleDefinition(roles[i]));
                }
            }
        }
    }

    /**
     * doInit replaces the list object, so the viewer must be given the new list as its input; the
     * dirty flag is cleared because the edits are discarded.
     */
    public void revert() {
        doInit();
        setDirty(false);
        fRoleDefinitionsList.setInput(fRoleDefinitions);
    }

    /**
     * Releases the role image and nulls the manager, so a second call does nothing.
     */
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
    }

    public boolean needsApplyAndRevertButtons() {
        return true;
    }

    /**
     * An empty list writes nothing and returns false. Otherwise each entry, in list order, gets a
     * "role-definition" child holding its id, name, cardinality text and description, and the
     * method returns true. Example: an entry with cardinality 1 is written as "single".
     */
    protected boolean saveState(IMemento memento) {
        if (fRoleDefinitions.isEmpty()) {
            return false;
        } else {
            for(Iterator e = fRoleDefinitions.iterator(); e.hasNext();) {
            	RoleDefinition role = (RoleDefinition) e.next();
                IMemento roleMemento = memento.createChild("role-definition");  //$NON-NLS-1$
                roleMemento.putString("role-id", role.fId); //$NON-NLS-1$
                roleMemento.putString("name", role.fRoleName); //$NON-NLS-1$
                roleMemento.putString("cardinality", toString(role.fCardinality)); //$NON-NLS-1$
                roleMemento.putString("description", role.fDescription); //$NON-NLS-1$
            }
            return true;
        }
    }

    /**
     * Converts the cardinality to a String.
     *
     * @param cardinality
     *            the cardinality to obtain a text representation of
     * @return the cardinality predicate
     */
    public static String toString(int cardinality) {
        // Only 1 maps to single; 0 and every other value map to many.
        switch (cardinality) {
            case 1:
                return CARDINALITY_SINGLE;
            default:
                return CARDINALITY_MANY;
        }
    }
}
