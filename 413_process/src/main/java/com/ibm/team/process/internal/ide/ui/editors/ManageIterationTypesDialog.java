/*
 * Shows a dialog for adding, deleting and editing the iteration types of an iteration structure
 * working copy. setIterationStructureWorkingCopy must be called before the dialog is opened,
 * because the table in the left pane takes the live fIterationTypes set as its input. Selecting a
 * single type in the table fills the text fields on the right through setDetails. Edits in those
 * fields go to a working copy of that type, which replaces the original in the set. Each edit is
 * validated, and open errors disable OK. The added, removed and changed types are read back
 * through getIterationTypeChanges.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.common.validation.IItemValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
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
import org.eclipse.jface.viewers.ViewerSorter;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Keeps pending changes in three handle-aware sets. The structure is only touched directly when an
 * existing type's identifier is edited to a valid value.
 */
class ManageIterationTypesDialog extends TitleAreaDialog {

	/**
	 * Accessible child ids of the toolbar items, which must match the order in which the add and
	 * delete tool items are created in createTypesManager.
	 */
	private static final int ADD_TOOLITEM_INDEX= 0;
	private static final int DELETE_TOOLITEM_INDEX= 1;

	/**
	 * Created in configureShell with the shell as owner, so images made through it are released
	 * with the shell; the toolbar and label images depend on it being set first.
	 */
	private LocalResourceManager fResourceManager;

	private IIterationStructureWorkingCopy fIterationStructure;
	/**
	 * The elements the table shows: the structure's types, plus types added here, minus deleted
	 * ones, with edited entries swapped for their working copies.
	 */
	private ItemHandleAwareHashSet fIterationTypes; // IIterationType
	/**
	 * Types created in this dialog; deleting one of these just drops it here, so it never lands in
	 * fRemovedIterationTypes.
	 */
	private ItemHandleAwareHashSet fAddedIterationTypes; // IIterationType
	/**
	 * Types that existed in the structure and were deleted in this dialog.
	 */
	private ItemHandleAwareHashSet fRemovedIterationTypes; // IIterationType

	private TableViewer fTypesList;
	/**
	 * The single selected type, or null when nothing or several rows are selected; replaced by its
	 * working copy on the first edit.
	 */
	private IIterationType fSelection;
	private Text fIdentifierField;
	private Text fNameField;
	private Text fSummaryField;
	/**
	 * True while setDetails writes into the fields, so the modify listeners ignore those
	 * programmatic changes instead of creating working copies and validating.
	 */
	private boolean fDetailsInputChanging= false;
	/**
	 * This Map has the property ids of the detail fields as keys and error messages as values.
	 */
	private HashMap fMissformedPropertyValues= new HashMap();

	public ManageIterationTypesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitle(Messages.ManageIterationTypesDialog_0);
	}

	/**
	 * Snapshots the structure's current types and resets the pending added and removed sets, so
	 * calling it again discards earlier pending changes.
	 */
	public void setIterationStructureWorkingCopy(IIterationStructureWorkingCopy iterationStructure) {
		fIterationStructure= iterationStructure;
		fIterationTypes= new ItemHandleAwareHashSet(Arrays.asList(fIterationStructure.getIterationTypes()));
		fAddedIterationTypes= new ItemHandleAwareHashSet();
		fRemovedIterationTypes= new ItemHandleAwareHashSet();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// JFace calls configureShell before createContents, so the manager exists by the time the
		// toolbar and label provider request images.
		fResourceManager= new LocalResourceManager(JFaceResources.getResources(), shell);
		shell.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.PROCESS_ITERATION));
		shell.setText(Messages.ManageIterationTypesDialog_1);
	}

	protected Control createContents(Composite parent) {
		Control control= super.createContents(parent);
		HelpContextIds.hookHelpListener(control, "com.ibm.team.process.ide.ui.csh_iteration_types"); //$NON-NLS-1$
		return control;
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea= new Composite(parent, SWT.NONE);
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout= new GridLayout();
		layout.makeColumnsEqualWidth= false;
		layout.marginHeight= this.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth= this.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing= this.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing= this.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		dialogArea.setLayout(layout);

		SashForm sashForm= new SashForm(dialogArea, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTypesManager(sashForm);
		createTypeEditor(sashForm);

		// Registered after both panes exist, since setDetails writes into the editor fields; a
		// multi-selection leaves fSelection null, so the fields are cleared and disabled.
		fTypesList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fSelection= null;
				ISelection selection= event.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection ss= (IStructuredSelection) selection;
					if (ss.size() == 1) {
						fSelection= (IIterationType) ss.getFirstElement();
					}
				}
				setDetails(fSelection);
			}
		});

		// Weights follow child order: 40 for the type list, 60 for the editor.
		sashForm.setWeights(new int[] { 40, 60 });

		applyDialogFont(dialogArea);
		setMessage(""); //$NON-NLS-1$
		setTitle(Messages.ManageIterationTypesDialog_3);

		return dialogArea;
	}

	/**
	 * Returns an ID which does not exist in the IIterationStructure.
	 * 
	 * @return an ID which does not exist in the IIterationStructure.
	 */
	private String computeInitialId() {
		// Starts from the default id, then tries the numbered pattern with 1, 2, and so on until
		// no type in fIterationTypes has that id; if the default and the 1 variant are taken, the
		// 2 variant is returned.
		String initialId= Messages.ManageIterationTypesDialog_6;
		for (int i= 1; containsId(initialId, fIterationTypes); i++) {
			initialId= NLS.bind(Messages.ManageIterationTypesDialog_5, Integer.valueOf(i));
		}
		return initialId;
	}

	/**
	 * Checks if one of the iteration types has the given id.
	 * 
	 * @param initialId
	 * @param iterationTypes
	 * @return <code>true</code> if initialId is the same as the Id of one IIterationType in iterationTypes, otherwise <code>false</code>.
	 */
	private boolean containsId(String initialId, ItemHandleAwareHashSet iterationTypes) {
		// A null or blank id, or a null or empty set, gives false, so such an id is never reported
		// as taken; the match is an exact, case-sensitive equals.
		if (initialId != null && iterationTypes != null && initialId.trim().length() > 0 && !iterationTypes.isEmpty()) {
			for (Iterator iterationTypesIterator= iterationTypes.iterator(); iterationTypesIterator.hasNext();) {
				IIterationType type= (IIterationType) iterationTypesIterator.next();
				if (initialId.equals(type.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	private Control createTypesManager(Composite parent) {
		Composite typesManager= new Composite(parent, SWT.BORDER | SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 1;
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.horizontalSpacing= 1;
		typesManager.setLayout(layout);

		ToolBar toolBar= new ToolBar(typesManager, SWT.FLAT);
		// Aligns the toolbar to the trailing edge above the table.
		toolBar.setLayoutData(new GridData(SWT.END, GridData.FILL, false, false, 1, 1));
		toolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ADD_TOOLITEM_INDEX) {
					e.result= Messages.ManageIterationTypesDialog_4;
				} else if (e.childID == DELETE_TOOLITEM_INDEX) {
					e.result= Messages.ManageIterationTypesDialog_7;
				}
			}
		});

		ToolItem addButton= new ToolItem(toolBar, SWT.PUSH);
		addButton.setToolTipText(Messages.ManageIterationTypesDialog_4);
		addButton.setImage(JazzResources.getImageWithDefault(fResourceManager, ProcessIdeUIPlugin.getImageDescriptor("icons/copied/etool16/new-iteration-type_co.gif"))); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The new type gets a unique id and goes into both fAddedIterationTypes and the
				// shown set. Selecting it then fires the selection listeners, which fill the
				// editor fields and enable the delete button.
				IIterationType newType= (IIterationType) IIterationType.ITEM_TYPE.createItem();
				String initialId= computeInitialId();
				newType.setId(initialId);
				fAddedIterationTypes.add(newType);
				fIterationTypes.add(newType);
				fTypesList.refresh(true);
				fTypesList.setSelection(new StructuredSelection(newType));
			}
		});

		final ToolItem deleteButton= new ToolItem(toolBar, SWT.PUSH);
		deleteButton.setToolTipText(Messages.ManageIterationTypesDialog_7);
		deleteButton.setImage(JazzResources.getImageWithDefault(fResourceManager, ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/rem_co.gif"))); //$NON-NLS-1$
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ISelection selection= fTypesList.getSelection();
				if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
					IStructuredSelection ss= (IStructuredSelection) selection;
					for (Iterator e= ss.iterator(); e.hasNext();) {
						IIterationType typeToRemove= (IIterationType) e.next();
						// remove returns false when the type was not added in this dialog; only
						// then is it an existing type whose deletion must be recorded.
						if (!fAddedIterationTypes.remove(typeToRemove)) {
							fRemovedIterationTypes.add(typeToRemove);
						}
						fIterationTypes.remove(typeToRemove);
					}
					fTypesList.refresh(true);
				}
			}
		});

		fTypesList= new TableViewer(typesManager, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Sizes the table initially for about eight rows.
		data.heightHint= fTypesList.getTable().getItemHeight() * 8;
		fTypesList.getControl().setLayoutData(data);
		fTypesList.setContentProvider(new ArrayContentProvider());
		fTypesList.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				if (element instanceof IIterationType) {
					if (((IIterationType) element).isArchived()) {
						return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION_TYPE_ARCHIVED);
					}
					return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION_TYPE);
				}
				return super.getImage(element);
			}

			public String getText(Object element) {
				if (element instanceof IIterationType) {
					IIterationType type= (IIterationType) element;
					String label= type.getLabel();
					if (type.isArchived()) {
						// Archived types show their label merged with an archived marker through
						// the message pattern.
						label= NLS.bind(Messages.ManageIterationTypesDialog_2, new Object[] { label, Messages.ManageIterationTypesDialog_10 });
					}
					return label;
				}
				return super.getText(element);
			}
		});
		// Elements are matched with ItemHandleComparer rather than by object equality; the set's
		// entries are swapped for working copies by replace.
		fTypesList.setComparer(new ItemHandleComparer());
		// The default ViewerSorter orders rows by their label text.
		fTypesList.setSorter(new ViewerSorter());
		fTypesList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection= event.getSelection();
				// Delete works on any non-empty selection, including several rows at once.
				deleteButton.setEnabled(!selection.isEmpty());
			}
		});
		fTypesList.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result= Messages.ManageIterationTypesDialog_1;
				}
			}
		});
		// The input is the live set itself, so each add, remove or replace needs a refresh before
		// the table shows it.
		fTypesList.setInput(fIterationTypes);

		return typesManager;
	}

	private Control createTypeEditor(Composite parent) {
		Composite typesEditor= new Composite(parent, SWT.BORDER | SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginHeight= 0;
		layout.marginWidth= 2;
		layout.horizontalSpacing= 8;
		typesEditor.setLayout(layout);

		// empty spacer row spanning both columns
		Label label= new Label(typesEditor, SWT.NONE);
		// Empty label spanning both columns, used as a spacer row.
		label.setText(""); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

		label= new Label(typesEditor, SWT.NONE);
		label.setText(Messages.ManageIterationTypesDialog_12);
		label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1));
		fIdentifierField= new Text(typesEditor, SWT.BORDER | SWT.SINGLE);
		fIdentifierField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		fIdentifierField.setEnabled(false);
		// Field data holds the property id that validateDetails uses to look up the attribute name
		// and to key the error map.
		fIdentifierField.setData("id"); //$NON-NLS-1$
		// On focus, existing types get a warning about changing the identifier; leaving the field
		// clears the message.
		fIdentifierField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				setMessage("", IMessageProvider.NONE); //$NON-NLS-1$
			}
			public void focusGained(FocusEvent e) {
				warnAboutChangingIdentifier();
			}
		});
		final ControlDecoration identiferDecoration= new ControlDecoration(fIdentifierField, SWT.LEFT | SWT.TOP);
		identiferDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		identiferDecoration.show();
		fIdentifierField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only user edits with a selected type reach here, because setDetails enables the
				// fields only for a non-null type.
				if (!fDetailsInputChanging) {
					IIterationType type= getIterationTypeWorkingCopy();
					// validateDetails returns true only when no field has an error. An invalid
					// name therefore also keeps a valid new id from reaching the structure. Types
					// added in this dialog are skipped here, because they are reported through
					// fAddedIterationTypes instead.
					if (validateDetails(fIdentifierField, identiferDecoration, true) && !fAddedIterationTypes.contains(type))
						fIterationStructure.updateIterationTypeProperties(type, fIdentifierField.getText(), type.getName(), type.getDescription().getSummary());
					// The id is stored on the working copy even when it failed validation; OK
					// stays disabled until the error is gone.
					type.setId(fIdentifierField.getText());
					fTypesList.refresh(true);
				}
			}
		});

		label= new Label(typesEditor, SWT.NONE);
		label.setText(Messages.ManageIterationTypesDialog_15);
		label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1));
		fNameField= new Text(typesEditor, SWT.BORDER | SWT.SINGLE);
		fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		fNameField.setEnabled(false);
		fNameField.setData("name"); //$NON-NLS-1$
		final ControlDecoration nameDecoration= new ControlDecoration(fNameField, SWT.LEFT | SWT.TOP);
		// Optional fields carry no image until validation fails and shows the error image.
		nameDecoration.setImage(null);
		nameDecoration.show();
		fNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!fDetailsInputChanging) {
					IIterationType type= getIterationTypeWorkingCopy();
					// The name is written before validation, so an invalid value is still held by
					// the working copy while OK stays disabled.
					type.setName(fNameField.getText());
					validateDetails(fNameField, nameDecoration, false);
					fTypesList.refresh(true);
				}
			}
		});

		label= new Label(typesEditor, SWT.NONE);
		label.setText(Messages.ManageIterationTypesDialog_16);
		label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1));
		fSummaryField= new Text(typesEditor, SWT.BORDER | SWT.SINGLE);
		fSummaryField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		fSummaryField.setEnabled(false);
		fSummaryField.setData("descriptionSummary"); //$NON-NLS-1$
		final ControlDecoration summaryDecoration= new ControlDecoration(fSummaryField, SWT.LEFT | SWT.TOP);
		summaryDecoration.setImage(null);
		summaryDecoration.show();
		fSummaryField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!fDetailsInputChanging) {
					IIterationType type= getIterationTypeWorkingCopy();
					// Same order as the name field: the working copy's description summary is
					// updated, then the text is validated.
					type.getDescription().setSummary(fSummaryField.getText());
					validateDetails(fSummaryField, summaryDecoration, false);
					fTypesList.refresh(true);
				}
			}
		});

		return typesEditor;
	}

	private IIterationType getIterationTypeWorkingCopy() {
		// The first edit of an unchanged type swaps it for its working copy, both in the set and
		// in fSelection; later edits reuse that copy.
		if (!fSelection.isWorkingCopy()) {
			IIterationType workingCopy= (IIterationType) fSelection.getWorkingCopy();
			replace(fSelection, workingCopy);
			fSelection= workingCopy;
		}
		return fSelection;
	}

	private void replace(IIterationType oldType, IIterationType newType) {
		// Removal comes before adding, so the set holds only the working copy afterwards, not both
		// entries.
		fIterationTypes.remove(oldType);
		fIterationTypes.add(newType);
	}

	private void setDetails(IIterationType type) {
		// The flag is reset in finally, so a failure while filling the fields cannot leave the
		// modify listeners disabled.
		fDetailsInputChanging= true;
		try {
			if (type == null) {
				fIdentifierField.setText(""); //$NON-NLS-1$
				fIdentifierField.setEnabled(false);
				fNameField.setText(""); //$NON-NLS-1$
				fNameField.setEnabled(false);
				fSummaryField.setText(""); //$NON-NLS-1$
				fSummaryField.setEnabled(false);
			} else {
				fIdentifierField.setText(type.getId());
				fIdentifierField.setEnabled(true);
				fNameField.setText(type.getName());
				fNameField.setEnabled(true);
				fSummaryField.setText(type.getDescription().getSummary());
				fSummaryField.setEnabled(true);
			}
			// If the identifier field already has focus, no focusGained event follows the new
			// selection, so the warning is refreshed here.
			if (fIdentifierField.isFocusControl()) {
				warnAboutChangingIdentifier();
			}
		} finally {
			fDetailsInputChanging= false;	
		}
	}

	private void warnAboutChangingIdentifier() {
		// Types created in this dialog, and the empty selection, get no warning.
		if (fSelection != null && !fSelection.isNewItem()) {
			setMessage(Messages.ManageIterationTypesDialog_14, IMessageProvider.WARNING);
		} else {
			setMessage("", IMessageProvider.NONE); //$NON-NLS-1$		
		}
	}
	
	/**
	 * Validates input.
	 * 
	 * @param field
	 *            the field holding the value, its data being the property id
	 * @param decoration
	 *            the decoration showing the state of the field
	 * @param required
	 *            <code>true</code> if field is a <b>required</b> field, otherwise <code>false</code>.
	 * @return <code>true</code> if no field holds an invalid value, otherwise <code>false</code>.
	 */
	private boolean validateDetails(Text field, ControlDecoration decoration, boolean required) {
		String propertyId= (String) field.getData();
		// The trimmed text is validated, while the listeners store the untrimmed text on the type.
		String value= field.getText().trim();
		// The property id is mapped to the item's property name before the attribute is validated.
		IStatus status= IItemValidator.INSTANCE.validateAttribute(IIterationType.ITEM_TYPE, ProcessCommon.getPropertyName(IIterationType.class, propertyId), value);
		if (!status.isOK()) {
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			String message= getValidationErrorMessage(status, field);
			fMissformedPropertyValues.put(propertyId, message);
			setErrorMessage(message);
		} else {
			if (required) {
				decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
			} else {
				// The net effect is that an optional field shows no image once its value is valid
				// again.
				decoration.hide();
				decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
				decoration.setImage(null);
				decoration.show();
			}
			fMissformedPropertyValues.remove(propertyId);
			// Example: with the id and name both invalid, fixing the name removes the "name" key,
			// and the id error is shown; HashMap order decides which message appears when several
			// remain.
			if (fMissformedPropertyValues.isEmpty()) {
				setErrorMessage(null);
			} else {
				// Show one of the remaining errors.
				String errorMessage= (String) fMissformedPropertyValues.values().iterator().next();
				setErrorMessage(errorMessage);
			}
		}
		// Buttons exist by now, because validation runs only from user edits after createContents
		// has built the button bar.
		Button okButton= getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(fMissformedPropertyValues.isEmpty());
		return fMissformedPropertyValues.isEmpty();
	}

	/**
	 * Returns the message to show for a failed validation of the given field.
	 */
	private String getValidationErrorMessage(IStatus status, Text textField) {
		// Status codes -4 and -3 get dialog-specific texts for the fields listed; any other code,
		// or a field without its own text, falls back to the validator's message.
		switch (status.getCode()) {
			case -4:
				if (fIdentifierField == textField) {
					return Messages.ManageIterationTypesDialog_17;
				}
				break;
			case -3:
				if (fIdentifierField == textField) {
					return Messages.ManageIterationTypesDialog_18;
				} else if (fNameField == textField) {
					return Messages.ManageIterationTypesDialog_19;
				} else if (fSummaryField == textField) {
					return Messages.ManageIterationTypesDialog_20;
				}
				break;
		}
		return status.getMessage();
	}

	/**
	 * Returns three arrays, in order: added types, removed types, and changed types. Changed means
	 * working copies in the shown set that were not added here. Deleted types have left
	 * fIterationTypes, so they are never also reported as changed.
	 */
	public IIterationType[][] getIterationTypeChanges() {
		ArrayList changedIterationTypes= new ArrayList();
		for (Iterator e= fIterationTypes.iterator(); e.hasNext();) {
			IIterationType type= (IIterationType) e.next();
			if (type.isWorkingCopy() && !fAddedIterationTypes.contains(type)) {
				changedIterationTypes.add(type);
			}
		}
		return new IIterationType[][] {
				(IIterationType[]) fAddedIterationTypes.toArray(new IIterationType[fAddedIterationTypes.size()]),
				(IIterationType[]) fRemovedIterationTypes.toArray(new IIterationType[fRemovedIterationTypes.size()]),
				(IIterationType[]) changedIterationTypes.toArray(new IIterationType[changedIterationTypes.size()]) };
	}
}
