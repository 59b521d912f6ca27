package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguageAsm;
import com.ibm.team.enterprise.smpe.ui.dialogs.LanguageDatasetDialog;
import com.ibm.team.enterprise.smpe.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.smpe.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.elements.LanguageDatasetLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.DatasetTools;
import com.ibm.team.enterprise.smpe.ui.utils.GridTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Specific options page for the New Packaging Language wizard.
 */
public class NewPackagingLanguageWizardPage05Asm extends WizardPage {

	// Engine Specific Options -> Options
	private final DialogTextItem sysprintOptionOther = new DialogTextItem();

	// Engine Specific Options -> Dataset
	private final DialogTextItem sysprintSysexec = new DialogTextItem();
	private final DialogTableItem sysprintTasklib = new DialogTableItem();

	// Controls
	private boolean created = false;
	private FormToolkit toolkit;

	// Fields from wizard
	private IPackagingLanguage defaults;

	/**
	 * Construct the new page.
	 * 
	 * @param pageName the page name
	 */
	public NewPackagingLanguageWizardPage05Asm(String pageName) {
		super(pageName);

		// Mark not ready for use
		setPageComplete(false);
	}

	/**
	 * Width hints in pixels for labels and values. Both groups use the same widths so their
	 * columns line up.
	 */
	private static final int OPTIONS_GROUP_LABEL_WIDTH = 150;
	private static final int OPTIONS_GROUP_VALUE_WIDTH = 350;
	private static final int DATASET_GROUP_LABEL_WIDTH = 150;
	private static final int DATASET_GROUP_VALUE_WIDTH = 350;
	private static final int DATASET_TABLE_ITEM_MINIMUM = 6;

	// Copies of complex data
	private List<ILanguageDataset> sysprintTasklibDatasets;

	/**
	 * Builds the page. setDefaults() must have been called first, because the defaults are read
	 * here and cast to the assembler type. The table works on a new ArrayList, so add, remove and
	 * reorder change only this copy, while the elements in it are shared with the defaults.
	 */
	@Override
	public final void createControl(Composite parent) {

		// Create copies of complex data
		sysprintTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSysprintTasklib());

		// Create the form toolkit
		toolkit = new FormToolkit(Display.getDefault());

		// Enforce the dialog units prior to sizing for labels
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Set the help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage05asm"); //$NON-NLS-1$

		// Show options
		createControlOptionsGroup(composite);

		// Show Engine Specific Options: Dataset
		createControlDatasetGroup(composite);

		// Show the dialog now that the controls exist
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);

		// Dialog is set up and ready
		created = true;
	}

	/**
	 * Create the Engine Specific Options group
	 * 
	 * @param parent parent
	 */
	private final void createControlOptionsGroup(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		// Each row spans three columns, and a placeholder fills the third cell where a row needs
		// only two.
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 1;
		Composite optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(gridLayout);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Title
		GridTools.createSubtitle(toolkit, optionsGroup, Messages.NewPackagingLanguageWizardPage00_Subtitle_Options, 3);
		GridTools.createSpacer(toolkit, optionsGroup, 1, 3, true);

		// Label: Assembler Engine Options
		sysprintOptionOther.create(optionsGroup,
				Messages.NewPackagingLanguageWizardPage05ASM_Label_SysprintOptionOther, getOurDefaults()
						.getSysprintOptionOther(), OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
		sysprintOptionOther.addHelp(getShell(),
				Messages.NewPackagingLanguageWizardPage05ASM_HelpLbl_SysprintOptionOther,
				Messages.NewPackagingLanguageWizardPage05ASM_HelpTxt_SysprintOptionOther);
		sysprintOptionOther.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		// Skip Col 3
		GridTools.createPlaceholder(optionsGroup);

	}

	/**
	 * Create the Engine Specific Dataset group
	 * 
	 * @param parent parent
	 */
	@SuppressWarnings("restriction")
	private final void createControlDatasetGroup(Composite parent) {
		GridTools.createSeparator(parent);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;
		Composite datasetGroup = new Composite(parent, SWT.NONE);
		datasetGroup.setLayout(gridLayout);
		datasetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Title
		GridTools.createSubtitle(toolkit, datasetGroup, Messages.NewPackagingLanguageWizardPage00_Subtitle_Dataset, 3);
		GridTools.createSpacer(toolkit, datasetGroup, 1, 3, true);

		// Label: Assembler Substitute Sysexec
		sysprintSysexec.create(datasetGroup,
				Messages.NewPackagingLanguageWizardPage05ASM_Label_SysprintSysexec, getOurDefaults()
						.getSysprintSysexec(), DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
		sysprintSysexec.addHelp(getShell(), Messages.NewPackagingLanguageWizardPage05ASM_HelpLbl_SysprintSysexec,
				Messages.NewPackagingLanguageWizardPage05ASM_HelpTxt_SysprintSysexec);
		// Formats the whole text as a data set name and inserts only the part after the current
		// text. This treats every edit as an append at the end. substring needs the formatted
		// result to be at least as long as the current text.
		sysprintSysexec.item.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				String current = sysprintSysexec.item.getText();
				// Convert to formatted name for data set/member
				event.text =
						DatasetTools.getFormattedName(current + event.text).substring(current.length());
			}
		});
		sysprintSysexec.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		// Skip Col 3
		GridTools.createPlaceholder(datasetGroup);

		// Label: Assembler Tasklib
		sysprintTasklib.label = new Label(datasetGroup, SWT.NONE);
		sysprintTasklib.label.setText(Messages.NewPackagingLanguageWizardPage05ASM_Label_SysprintTasklib);
		GridDataFactory.fillDefaults().hint(DATASET_GROUP_LABEL_WIDTH, -1).applyTo(sysprintTasklib.label);

		// Table: Assembler Tasklib
		GridLayout linkeditTasklibLayout = new GridLayout();
		linkeditTasklibLayout.numColumns = 1;
		linkeditTasklibLayout.horizontalSpacing = 0;

		Composite linkeditTasklibComposite = new Composite(datasetGroup, SWT.NONE);
		linkeditTasklibComposite.setLayout(linkeditTasklibLayout);
		linkeditTasklibComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The table is created without SWT.MULTI, so at most one row is ever selected. The "first
		// element" used by edit, remove and move is therefore the only selected element.
		sysprintTasklib.item =
				toolkit.createTable(linkeditTasklibComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		sysprintTasklib.item.setHeaderVisible(true);
		sysprintTasklib.item.setLinesVisible(true);
		// FormToolkit applies this border style to controls it creates after this call, such as
		// the buttons below, not to the table already created.
		toolkit.setBorderStyle(SWT.BORDER);

		sysprintTasklib.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Reserves room for at least DATASET_TABLE_ITEM_MINIMUM rows; with a 20-pixel item height
		// the hint is 20 * 6 = 120 pixels.
		sysprintTasklib.grid.heightHint = sysprintTasklib.item.getItemHeight() * DATASET_TABLE_ITEM_MINIMUM;
		linkeditTasklibComposite.setLayoutData(sysprintTasklib.grid);
		linkeditTasklibComposite.setLayout(new FillLayout());

		// The decoration sits at the label's top right and is drawn on the table composite.
		sysprintTasklib.decoration =
				new ControlDecoration(sysprintTasklib.label, SWT.TOP | SWT.RIGHT, linkeditTasklibComposite);

		// Table columns
		TableColumnLayout linkeditTasklibColumnLayout = new TableColumnLayout();
		TableColumn linkeditTasklibColumn = new TableColumn(sysprintTasklib.item, SWT.NONE);
		// A single column with weight 100 takes the full table width and stays resizable.
		linkeditTasklibColumnLayout.setColumnData(linkeditTasklibColumn, new ColumnWeightData(100, true));
		linkeditTasklibColumn
				.setText(Messages.NewPackagingLanguageWizardPage05ASM_Table_Column_TasklibName);

		// Only the last layout set on this composite takes effect, replacing the GridLayout and
		// the FillLayout. TableColumnLayout is what applies the ColumnWeightData, so it must stay
		// last.
		linkeditTasklibComposite.setLayout(linkeditTasklibColumnLayout);

		// Table viewer
		sysprintTasklib.viewer = new TableViewer(sysprintTasklib.item);
		sysprintTasklib.viewer.setContentProvider(new ArrayContentProvider());
		sysprintTasklib.viewer.setLabelProvider(new LanguageDatasetLabelProvider());
		// The viewer reads this very list, so every change to it needs a matching viewer add,
		// remove, update or refresh.
		sysprintTasklib.viewer.setInput(sysprintTasklibDatasets);
		sysprintTasklib.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateTasklibEnablement();
			}
		});
		sysprintTasklib.viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				editTasklibDataset();
			}
		});

		// Vertical button bar
		GridLayout tasklibButtonLayout = new GridLayout();
		tasklibButtonLayout.numColumns = 1;
		tasklibButtonLayout.horizontalSpacing = 0;
		tasklibButtonLayout.verticalSpacing = 2;
		Composite tasklibButtonComposite = new Composite(datasetGroup, SWT.NONE);
		tasklibButtonComposite.setLayout(tasklibButtonLayout);
		tasklibButtonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Button: Add
		sysprintTasklib.add = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.AddLabel, SWT.PUSH);
		sysprintTasklib.add.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sysprintTasklib.add);
		sysprintTasklib.add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addTasklibDataset();
			}
		});

		// Button: Edit
		sysprintTasklib.edit = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.EditLabel, SWT.PUSH);
		sysprintTasklib.edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sysprintTasklib.edit);
		sysprintTasklib.edit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editTasklibDataset();
			}
		});

		// Button: Remove
		sysprintTasklib.remove = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.RemoveLabel, SWT.PUSH);
		sysprintTasklib.remove.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sysprintTasklib.remove);
		sysprintTasklib.remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeTasklibDataset();
			}
		});

		// Button: Up
		sysprintTasklib.up = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.UpLabel, SWT.PUSH);
		sysprintTasklib.up.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sysprintTasklib.up);
		sysprintTasklib.up.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveUpTasklibDataset();
			}
		});

		// Button: Down
		sysprintTasklib.down = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.DownLabel, SWT.PUSH);
		sysprintTasklib.down.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sysprintTasklib.down);
		sysprintTasklib.down.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveDownTasklibDataset();
			}
		});

		// Sets the initial button state. With no selection, only Add is enabled.
		updateTasklibEnablement();
	}

	/**
	 * Add dataset to Tasklib
	 */
	private final void addTasklibDataset() {

		// The new entry starts from an empty dataset from the factory. The dialog also receives
		// the current list.
		LanguageDatasetDialog dialog = new LanguageDatasetDialog(sysprintTasklib.add.getShell(), PackagingFactory
				.createLanguageDataset(), sysprintTasklibDatasets,
				Messages.LanguageDataset_Dialog_Title_Add, false);
		// Zero is the OK return code. The entry is kept only if the dialog yields a non-empty data
		// set name.
		if (dialog.open() == 0) {
			// Use dialog object to update item
			ILanguageDataset languageDataset = dialog.getDialogObject();

			// Add only if there is actually a data set name
			if (!"".equals(languageDataset.getDataset())) //$NON-NLS-1$
			{
				// The list and the viewer must both be changed, because the viewer is only told
				// about additions explicitly.
				sysprintTasklibDatasets.add(languageDataset);
				sysprintTasklib.viewer.add(languageDataset);

				setItemMessage(sysprintTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Edit dataset from Tasklib
	 */
	private final void editTasklibDataset() {
		// Determine current selection
		IStructuredSelection selection = (IStructuredSelection) sysprintTasklib.viewer.getSelection();
		// Edit is enabled only with one selected row, and open events come from a row. Together
		// these supply the dataset being edited.
		ILanguageDataset originalDataset = (ILanguageDataset) selection.getFirstElement();

		// Dialog
		LanguageDatasetDialog dialog = new LanguageDatasetDialog(sysprintTasklib.add.getShell(), originalDataset,
				sysprintTasklibDatasets, Messages.LanguageDataset_Dialog_Title_Edit, false);

		// Open the dialog and continue only if user was successful
		if (dialog.open() == 0) {
			// Use dialog object to update item
			ILanguageDataset languageDataset = dialog.getDialogObject();

			// Update only if there is actually a data set name
			if (!"".equals(languageDataset.getDataset())) //$NON-NLS-1$
			{
				// Updates the existing object in place so that its position in the list and its
				// viewer entry stay the same. The viewer then only needs to relabel it.
				originalDataset.update(languageDataset);

				sysprintTasklib.viewer.update(originalDataset, null);

				setItemMessage(sysprintTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Move down selected dataset items in table
	 */
	private final void moveDownTasklibDataset() {

		IStructuredSelection selection = (IStructuredSelection) sysprintTasklib.viewer.getSelection();
		ILanguageDataset languageDataset = (ILanguageDataset) selection.getFirstElement();

		// Move element down one
		int index = sysprintTasklibDatasets.indexOf(languageDataset);
		// Removing first shortens the list, so index + 1 lands one past the former neighbour. For
		// [A,B,C], moving B (index 1) gives [A,C] and then [A,C,B]. Down is disabled on the last
		// row, so index + 1 never exceeds the shortened size.
		sysprintTasklibDatasets.remove(languageDataset);
		sysprintTasklibDatasets.add(index + 1, languageDataset);

		// Redisplay selection
		sysprintTasklib.viewer.setInput(sysprintTasklibDatasets);
		sysprintTasklib.viewer.refresh();
		sysprintTasklib.viewer.setSelection(selection);
		updateTasklibEnablement();
	}

	/**
	 * Move up selected dataset items in table
	 */
	private final void moveUpTasklibDataset() {

		IStructuredSelection selection = (IStructuredSelection) sysprintTasklib.viewer.getSelection();
		ILanguageDataset languageDataset = (ILanguageDataset) selection.getFirstElement();

		// Move element up one
		int index = sysprintTasklibDatasets.indexOf(languageDataset);
		sysprintTasklibDatasets.remove(languageDataset);
		// Up is disabled on the first row, so index - 1 is never negative here. For [A,B,C],
		// moving B gives [A,C] and then [B,A,C].
		sysprintTasklibDatasets.add(index - 1, languageDataset);

		// Redisplay selection
		sysprintTasklib.viewer.setInput(sysprintTasklibDatasets);
		sysprintTasklib.viewer.refresh();
		sysprintTasklib.viewer.setSelection(selection);
		updateTasklibEnablement();
	}

	/**
	 * Remove selected dataset items from table
	 */
	private final void removeTasklibDataset() {

		IStructuredSelection selection = (IStructuredSelection) sysprintTasklib.viewer.getSelection();
		ILanguageDataset languageDataset = (ILanguageDataset) selection.getFirstElement();

		// Remove selected element
		sysprintTasklibDatasets.remove(languageDataset);
		// Removes from both the list and the viewer so they stay in step. The buttons keep their
		// old state until the selection changes.
		sysprintTasklib.viewer.remove(languageDataset);

		setPageComplete(validate());
	}

	/**
	 * Update the enablement of buttons based on table status.
	 */
	private final void updateTasklibEnablement() {

		IStructuredSelection selection = (IStructuredSelection) sysprintTasklib.viewer.getSelection();
		boolean haveData = !sysprintTasklibDatasets.isEmpty();

		sysprintTasklib.add.setEnabled(true);

		// Edit needs exactly one selected row. Remove needs a non-empty selection.
		sysprintTasklib.edit.setEnabled(haveData && selection.size() == 1);

		sysprintTasklib.remove.setEnabled(haveData && !selection.isEmpty());

		if (selection.isEmpty()) {
			sysprintTasklib.up.setEnabled(false);

			sysprintTasklib.down.setEnabled(false);
		} else {
			Object first = selection.getFirstElement();

			int size = sysprintTasklibDatasets.size();
			int index = sysprintTasklibDatasets.indexOf(first);

			// Up if not first (or only) element
			if (size == 0 || index == 0) {
				sysprintTasklib.up.setEnabled(false);
			} else {
				sysprintTasklib.up.setEnabled(true);
			}

			// Down if not last (or only) element
			if (size == 0 || index == (size - 1)) {
				sysprintTasklib.down.setEnabled(false);
			} else {
				sysprintTasklib.down.setEnabled(true);
			}
		}
	}

	/**
	 * Get the field SYSPRINT Engine specific options
	 * 
	 * @return String the value to return
	 */
	public final String getSysprintOptionOther() {
		// Returns an empty string before the controls exist; otherwise returns the text without
		// surrounding blanks.
		return sysprintOptionOther.item == null ? "" : sysprintOptionOther.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * Get the field SYSPRINT substitute sysexec
	 * 
	 * @return String the value to return
	 */
	public final String getSysprintSysexec() {
		return sysprintSysexec.item == null ? "" : sysprintSysexec.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * Get the field SYSPRINT tasklib
	 * 
	 * @return List<ILanguageDataset> the list of datasets
	 */
	public final List<ILanguageDataset> getSysprintTasklib() {
		// Returns the live list that the table edits. It is null until createControl() has run,
		// and reset() replaces it.
		return sysprintTasklibDatasets;
	}

	/**
	 * Get the defaults
	 * 
	 * @return the defaults
	 */
	public final IPackagingLanguageAsm getOurDefaults() {
		// The defaults must be an IPackagingLanguageAsm, or this cast fails.
		return (IPackagingLanguageAsm) defaults;
	}

	/**
	 * Get the wizard
	 * 
	 * @return the wizard
	 */
	public final NewPackagingLanguageWizard getOurWizard() {
		return (NewPackagingLanguageWizard) getWizard();
	}

	/**
	 * Get project handle
	 * 
	 * @return the project handle
	 */
	public final IProject getProjectHandle() {
		return getOurWizard().getProject();
	}

	/**
	 * Methods for managing completion of the page
	 */
	@Override
	public final boolean isPageComplete() {
		// Completion is recomputed on every call rather than taken from the flag set by
		// setPageComplete. Those calls mainly make the wizard refresh its buttons. validate() also
		// resets decorations and messages as a side effect.
		return validate();
	}

	/*
	 * Methods setting, clearing, and updating the operational state of the dialog
	 */

	/**
	 * Reset dialog contents
	 */
	public final void reset() {
		// Does nothing before the controls exist. Otherwise it restores both fields and gives the
		// table a fresh copy of the default datasets.
		if (created) {
			sysprintOptionOther.item.setText(getOurDefaults().getSysprintOptionOther());
			sysprintSysexec.item.setText(getOurDefaults().getSysprintSysexec());

			sysprintTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSysprintTasklib());
			sysprintTasklib.viewer.setInput(sysprintTasklibDatasets);
			sysprintTasklib.viewer.refresh();
		}
	}

	public final void setDefaults(IPackagingLanguage packagingLanguage) {
		defaults = packagingLanguage;
	}

	private final void setItemMessage(ControlDecoration controlDecoration, String message) {
		setItemMessage(controlDecoration, message, false);
	}

	private final void setItemMessage(ControlDecoration controlDecoration, String message, boolean required) {
		if (controlDecoration != null) {
			if (message != null) {
				// Set a description of the problem on the decoration control

				if (required) {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_REQUIRED).getImage());
				} else {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_ERROR).getImage());
				}
				controlDecoration.setDescriptionText(message);
			} else {
				// Hide the decoration control
				controlDecoration.hide();
				controlDecoration.setImage(null);
				controlDecoration.show();
			}
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus goes to the substitute sysexec field, the only field that can fail validation. The
		// controls must already exist.
		if (visible) {
			// Give SYSPRINT sysexec the focus
			sysprintSysexec.item.setFocus();
		}
	}

	/* Methods for validating the current contents of the fields */

	public final boolean validate() {

		// Validation stops at the first failure, so that validator's message is the one left on
		// the page. Passing validators clear both the message and the error message, so the order
		// decides what the user sees.
		if (!validateSysprintOptionOther()) {
			return false;
		}

		if (!validateSysprintSysexec()) {
			return false;
		}

		if (!validateSysprintTasklib()) {
			return false;
		}

		// Field validation succeeded
		return true;
	}

	/**
	 * Validate SYSPRINT Engine Specific options
	 * 
	 * @return true if valid
	 */
	private final boolean validateSysprintOptionOther() {
		// No validation required
		setItemMessage(sysprintOptionOther.decoration, null);

		// Description
		setErrorMessage(null);
		setMessage(null);

		// Return validation decision
		return true;
	}

	/**
	 * Validate SYSPRINT Substitute Dataset
	 * 
	 * @return true if valid
	 */
	private final boolean validateSysprintSysexec() {
		// A blank value is shown with the "required" decoration and as a plain page message rather
		// than an error, so an empty field reads as a prompt.
		if (!Verification.isNonBlank(getSysprintSysexec())) {
			setItemMessage(sysprintSysexec.decoration,
					Messages.NewPackagingLanguageWizardPage05ASM_Error_NonEmpty_SysprintSysexec, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage05ASM_Error_NonEmpty_SysprintSysexec);
			return false;
		}

		// Validation decision
		setItemMessage(sysprintSysexec.decoration, null);

		// Description
		setErrorMessage(null);
		setMessage(null);

		// Return validation decision
		return true;
	}

	/**
	 * Validate SYSPRINT Tasklib datasets
	 * 
	 * @return true if valid
	 */
	private final boolean validateSysprintTasklib() {
		// No simple validation possible
		setItemMessage(sysprintTasklib.decoration, null);

		// Description
		setErrorMessage(null);
		setMessage(null);

		// Return validation decision
		return true;
	}

}
