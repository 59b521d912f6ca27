/*
 * Collects the assembler options for a new packaging language: free-text other options, a required
 * exec dataset name that is reformatted as it is typed, and an ordered list of tasklib datasets
 * edited through a table and a column of add, edit, remove, up and down buttons. setDefaults must
 * be called before createControl, because building the controls reads the initial values through
 * getOurDefaults. The tasklib list is a working copy of the defaults list; the viewer shows that
 * same list object, so each button handler changes the list and the viewer together and then
 * revalidates or recomputes button enablement. Validation runs on every text change and again
 * whenever the wizard asks isPageComplete, and only an empty exec dataset makes the page
 * incomplete.
 */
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
import org.eclipse.jface.window.Window;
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
 * <b>WIZARD PAGE: ASSEMBLER OPTIONS</b>
 * 
 */
public class NewPackagingLanguageWizardPage04Asm extends WizardPage {

	// Constants:
	private static final int OPTIONS_GROUP_LABEL_WIDTH = 150;
	private static final int OPTIONS_GROUP_VALUE_WIDTH = 350;
	private static final int DATASET_GROUP_LABEL_WIDTH = 150;
	private static final int DATASET_GROUP_VALUE_WIDTH = 350;
	/**
	 * Minimum number of visible table rows; createControlDatasetGroup multiplies it by the table's
	 * item height to get the height hint.
	 */
	private static final int DATASET_TABLE_ITEM_MINIMUM = 6;
	// Dialog elements:
	private final DialogTextItem sldcsectOptionOther = new DialogTextItem();
	/**
	 * Exec dataset field, the only input whose validation can fail.
	 */
	private final DialogTextItem sldcsectSysexec = new DialogTextItem();
	/**
	 * Bundles the tasklib label, table, viewer, decoration, layout data and the five buttons that
	 * createControlDatasetGroup fills in.
	 */
	private final DialogTableItem sldcsectTasklib = new DialogTableItem();
	// Other elements:
	private boolean created = false;
	private FormToolkit toolkit;
	/**
	 * Stored as the general language type but read back through getOurDefaults, which casts it to
	 * the assembler type.
	 */
	private IPackagingLanguage defaults;
	// Output editable datasets:
	private List<ILanguageDataset> sldcsectTasklibDatasets;

	/**
	 * Constructor for new blank dialog.
	 * 
	 */
	public NewPackagingLanguageWizardPage04Asm(String pageName) {
		super(pageName);
		// The page starts incomplete; isPageComplete is overridden below and recomputes its answer
		// from validate rather than reading this flag.
		setPageComplete(false);
	}

	/**
	 * Create the SWT controls. This is an overridden method.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public final void createControl(Composite parent) {
		// ArrayList's copy constructor is shallow: adding, removing or reordering touches only
		// this page's list, but the elements are the same objects held in the defaults list.
		sldcsectTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSldcsectTasklib());
		// The toolkit must exist before the group methods run, since they use it for subtitles,
		// spacers, the table and the buttons.
		toolkit = new FormToolkit(Display.getDefault());
		// Delegate to super class to make sure the dialog units are correct.
		initializeDialogUnits(parent);
		// Define composite:
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// Set up layout:
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Register help:
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage04asm"); //$NON-NLS-1$
		// Create our controls:
		createControlOptionsGroup(composite);
		// Options go above datasets; the dataset group begins with a separator below the options.
		createControlDatasetGroup(composite);
		// Set base completion settings:
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		// Set last, after every widget that reset touches has been created.
		created = true;
	}

	/**
	 * Create the options group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlOptionsGroup(Composite parent) {
		// Top layout:
		GridLayout layoutTopGen = new GridLayout();
		// Three columns per row; the subtitle and spacer are created with a span of 3 so they
		// cover a full row.
		layoutTopGen.numColumns = 3;
		layoutTopGen.horizontalSpacing = 10;
		layoutTopGen.verticalSpacing = 1;
		// Define options composite:
		Composite groupOptions = new Composite(parent, SWT.NONE);
		groupOptions.setLayout(layoutTopGen);
		groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Output Options group subtitle:
		GridTools.createSubtitle(toolkit, groupOptions, Messages.NewPackagingLanguageWizardPage00_Subtitle_Options, 3);
		GridTools.createSpacer(toolkit, groupOptions, 1, 3, true);
		// Output Overrides options:
		sldcsectOptionOther.create(groupOptions, Messages.NewPackagingLanguageWizardPage04ASM_Label_SldcsectOptionOther,
				getOurDefaults().getSldcsectOptionOther(), OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
		sldcsectOptionOther.addHelp(getShell(), Messages.NewPackagingLanguageWizardPage04ASM_HelpLbl_SldcsectOptionOther,
				Messages.NewPackagingLanguageWizardPage04ASM_HelpTxt_SldcsectOptionOther);
		// Every edit of the text revalidates the whole page, not only this field.
		sldcsectOptionOther.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(groupOptions);
	}

	/**
	 * Create the dataset group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlDatasetGroup(Composite parent) {
		// Separator:
		GridTools.createSeparator(parent);
		// Top layout:
		GridLayout layoutTopGen = new GridLayout();
		// Same three-column grid as the options group: the label, then the table, then the button
		// column.
		layoutTopGen.numColumns = 3;
		layoutTopGen.horizontalSpacing = 10;
		layoutTopGen.verticalSpacing = 2;
		// Define datasets composite:
		Composite groupDatasets = new Composite(parent, SWT.NONE);
		groupDatasets.setLayout(layoutTopGen);
		groupDatasets.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Datasets group subtitle:
		GridTools.createSubtitle(toolkit, groupDatasets, Messages.NewPackagingLanguageWizardPage00_Subtitle_Dataset, 3);
		GridTools.createSpacer(toolkit, groupDatasets, 1, 3, true);
		// Exec dataset option:
		sldcsectSysexec.create(groupDatasets, Messages.NewPackagingLanguageWizardPage04ASM_Label_SldcsectSysexec,
				getOurDefaults().getSldcsectSysexec(), DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
		sldcsectSysexec.addHelp(getShell(), Messages.NewPackagingLanguageWizardPage04ASM_HelpLbl_SldcsectSysexec,
				Messages.NewPackagingLanguageWizardPage04ASM_HelpTxt_SldcsectSysexec);
		// Runs before each change is applied, so the formatted text is what ends up in the field.
		sldcsectSysexec.item.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				String current = sldcsectSysexec.item.getText();
				// The formatter sees the current text plus the inserted characters, and only the
				// part past the current length is kept as the insertion; if the current text has
				// length 3 and the formatted result has length 4, substring(3) keeps only the last
				// character. The event's start and end are not used, so the text is formatted as
				// if typed at the end.
				event.text = DatasetTools.getFormattedName(current + event.text).substring(current.length());
			}
		});
		sldcsectSysexec.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(groupDatasets);
		// Linkedit Tasklibs datasets table:
		sldcsectTasklib.label = new Label(groupDatasets, SWT.None);
		sldcsectTasklib.label.setText(Messages.NewPackagingLanguageWizardPage04ASM_Label_SldcsectTasklib);
		// Fixed width hint keeps this label aligned with the labels of the text items above.
		GridDataFactory.fillDefaults().hint(DATASET_GROUP_LABEL_WIDTH, SWT.DEFAULT).applyTo(sldcsectTasklib.label);
		// ** datasets table composite: **
		// Layout:
		GridLayout layoutTableComposite = new GridLayout();
		layoutTableComposite.numColumns = 1;
		layoutTableComposite.horizontalSpacing = 0;
		// Define:
		Composite compositeTasklibs = new Composite(groupDatasets, SWT.NONE);
		compositeTasklibs.setLayout(layoutTableComposite);
		compositeTasklibs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// ** Datasets table: **
		sldcsectTasklib.item = toolkit
				.createTable(compositeTasklibs, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		sldcsectTasklib.item.setHeaderVisible(true);
		sldcsectTasklib.item.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		sldcsectTasklib.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// About six rows of height whatever the font: item height times
		// DATASET_TABLE_ITEM_MINIMUM.
		sldcsectTasklib.grid.heightHint = sldcsectTasklib.item.getItemHeight() * DATASET_TABLE_ITEM_MINIMUM;
		// Replaces the layout data set a few lines earlier so the table composite fills both ways
		// and grabs space.
		compositeTasklibs.setLayoutData(sldcsectTasklib.grid);
		// This layout, and the GridLayout set before it, are replaced when the TableColumnLayout
		// is installed below.
		compositeTasklibs.setLayout(new FillLayout());
		// Table decoration:
		sldcsectTasklib.decoration = new ControlDecoration(sldcsectTasklib.label, SWT.TOP | SWT.RIGHT, compositeTasklibs);
		// Column layout:
		TableColumnLayout layoutTableColumns = new TableColumnLayout();
		// Table column:
		TableColumn columnTasklibs = new TableColumn(sldcsectTasklib.item, SWT.NONE);
		// One resizable column with weight 100, so it always takes the full table width.
		layoutTableColumns.setColumnData(columnTasklibs, new ColumnWeightData(100, true));
		columnTasklibs.setText(Messages.NewPackagingLanguageWizardPage04ASM_Table_Column_TasklibName);
		// TableColumnLayout works only as the layout of the table's parent, which is why the table
		// sits alone in its own composite.
		compositeTasklibs.setLayout(layoutTableColumns);
		// Table viewer:
		sldcsectTasklib.viewer = new TableViewer(sldcsectTasklib.item);
		sldcsectTasklib.viewer.setContentProvider(new ArrayContentProvider());
		sldcsectTasklib.viewer.setLabelProvider(new LanguageDatasetLabelProvider());
		// The input is the same list object as the field, so later list changes need only a
		// matching viewer add, remove, update or refresh.
		sldcsectTasklib.viewer.setInput(sldcsectTasklibDatasets);
		sldcsectTasklib.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Any selection change recomputes which buttons apply.
				updateTasklibEnablement();
			}
		});
		sldcsectTasklib.viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Opening a row, such as by double-click, runs the same path as the Edit button.
				editTasklibDataset();
			}
		});
		// ** Manipulation buttons: **
		// Layout:
		GridLayout layoutTableButtonComposite = new GridLayout();
		layoutTableButtonComposite.numColumns = 1;
		layoutTableButtonComposite.horizontalSpacing = 0;
		layoutTableButtonComposite.verticalSpacing = 2;
		// Define:
		Composite compositeTableButtons = new Composite(groupDatasets, SWT.NONE);
		compositeTableButtons.setLayout(layoutTableButtonComposite);
		compositeTableButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Add button:
		sldcsectTasklib.add = toolkit.createButton(compositeTableButtons, DialogButtonItem.AddLabel, SWT.PUSH);
		sldcsectTasklib.add.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldcsectTasklib.add);
		sldcsectTasklib.add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addTasklibDataset();
			}
		});
		// Edit button:
		sldcsectTasklib.edit = toolkit.createButton(compositeTableButtons, DialogButtonItem.EditLabel, SWT.PUSH);
		sldcsectTasklib.edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldcsectTasklib.edit);
		sldcsectTasklib.edit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editTasklibDataset();
			}
		});
		// Remove button:
		sldcsectTasklib.remove = toolkit.createButton(compositeTableButtons, DialogButtonItem.RemoveLabel, SWT.PUSH);
		sldcsectTasklib.remove.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldcsectTasklib.remove);
		sldcsectTasklib.remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeTasklibDataset();
			}
		});
		// Move up button:
		sldcsectTasklib.up = toolkit.createButton(compositeTableButtons, DialogButtonItem.UpLabel, SWT.PUSH);
		sldcsectTasklib.up.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldcsectTasklib.up);
		sldcsectTasklib.up.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUpTasklibDataset();
			}
		});
		// Move down button:
		sldcsectTasklib.down = toolkit.createButton(compositeTableButtons, DialogButtonItem.DownLabel, SWT.PUSH);
		sldcsectTasklib.down.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldcsectTasklib.down);
		sldcsectTasklib.down.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDownTasklibDataset();
			}
		});
		// Update initial button enablements:
		updateTasklibEnablement();
	}

	/**
	 * Add a new dataset.
	 * 
	 */
	private final void addTasklibDataset() {
		// Create and validate new dialog:
		LanguageDatasetDialog dataset = new LanguageDatasetDialog(sldcsectTasklib.add.getShell(),
				PackagingFactory.createLanguageDataset(), sldcsectTasklibDatasets,
				Messages.LanguageDataset_Dialog_Title_Add, false);
		// Open dialog:
		if (dataset.open() == Window.OK) {
			// The dialog is passed a fresh dataset and the current list; only a result with a
			// non-empty name is added.
			ILanguageDataset newDataset = dataset.getDialogObject();
			if (!"".equals(newDataset.getDataset())) { //$NON-NLS-1$
				sldcsectTasklibDatasets.add(newDataset);
				// The object is appended to both the list and the viewer so the two stay in step
				// without a full refresh.
				sldcsectTasklib.viewer.add(newDataset);
				// Clearing the decoration drops any indicator left on the table label.
				setItemMessage(sldcsectTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Edit an existing dataset.
	 * 
	 */
	private final void editTasklibDataset() {
		// Retrieve selected item:
		IStructuredSelection selection = (IStructuredSelection) sldcsectTasklib.viewer.getSelection();
		// Uses the first selected element; the Edit button is enabled only for a selection of
		// exactly one row.
		ILanguageDataset dataset = (ILanguageDataset) selection.getFirstElement();
		// Create and update dialog:
		LanguageDatasetDialog newDataset = new LanguageDatasetDialog(sldcsectTasklib.add.getShell(), dataset,
				sldcsectTasklibDatasets, Messages.LanguageDataset_Dialog_Title_Edit, false);
		// Open dialog:
		if (newDataset.open() == Window.OK) {
			ILanguageDataset updateDataset = newDataset.getDialogObject();
			if (!"".equals(updateDataset.getDataset())) { //$NON-NLS-1$
				// The dataset is updated in place, so it keeps its position in the list;
				// viewer.update with null properties redraws the row's label.
				dataset.update(updateDataset);
				sldcsectTasklib.viewer.update(dataset, null);
				setItemMessage(sldcsectTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Move down an existing dataset.
	 * 
	 */
	private final void moveDownTasklibDataset() {
		IStructuredSelection selection = (IStructuredSelection) sldcsectTasklib.viewer.getSelection();
		// Only the first selected element is moved, even if several rows are selected.
		ILanguageDataset dataset = (ILanguageDataset) selection.getFirstElement();
		// Get start position:
		int position = sldcsectTasklibDatasets.indexOf(dataset);
		// Move the element down:
		sldcsectTasklibDatasets.remove(dataset);
		// For the list [A, B, C] with B selected at index 1, removing gives [A, C] and inserting
		// at 2 gives [A, C, B]. The Down button is disabled for the last row, so position + 1
		// never exceeds the shortened list's size.
		sldcsectTasklibDatasets.add(position + 1, dataset);
		// Setting the same input again and refreshing redraws the rows in the new list order.
		sldcsectTasklib.viewer.setInput(sldcsectTasklibDatasets);
		sldcsectTasklib.viewer.refresh();
		// The saved selection is reapplied so the moved row stays selected and can be moved again.
		sldcsectTasklib.viewer.setSelection(selection);
		// Update the enablements:
		updateTasklibEnablement();
	}

	/**
	 * Move up an existing dataset.
	 * 
	 */
	private final void moveUpTasklibDataset() {
		IStructuredSelection selection = (IStructuredSelection) sldcsectTasklib.viewer.getSelection();
		// Mirror of moveDownTasklibDataset, and only the first selected element is moved here as
		// well.
		ILanguageDataset dataset = (ILanguageDataset) selection.getFirstElement();
		// Get start position:
		int position = sldcsectTasklibDatasets.indexOf(dataset);
		// Move the element up:
		sldcsectTasklibDatasets.remove(dataset);
		// For [A, B, C] with C selected at index 2, removing gives [A, B] and inserting at 1 gives
		// [A, C, B]. The Up button is disabled for the first row, so position - 1 is never
		// negative.
		sldcsectTasklibDatasets.add(position - 1, dataset);
		sldcsectTasklib.viewer.setInput(sldcsectTasklibDatasets);
		sldcsectTasklib.viewer.refresh();
		sldcsectTasklib.viewer.setSelection(selection);
		// Update the enablements:
		updateTasklibEnablement();
	}

	/**
	 * Remove an existing dataset.
	 * 
	 */
	private final void removeTasklibDataset() {
		IStructuredSelection selection = (IStructuredSelection) sldcsectTasklib.viewer.getSelection();
		// The Remove button is enabled for any non-empty selection, but only the first selected
		// element is taken from the list and the viewer.
		ILanguageDataset dataset = (ILanguageDataset) selection.getFirstElement();
		sldcsectTasklibDatasets.remove(dataset);
		sldcsectTasklib.viewer.remove(dataset);
		// Button enablement is not recomputed here.
		setPageComplete(validate());
	}

	/**
	 * Update enablement of dataset buttons on tasklib datasets table.
	 * 
	 */
	private final void updateTasklibEnablement() {
		IStructuredSelection selection = (IStructuredSelection) sldcsectTasklib.viewer.getSelection();
		// Edit needs exactly one selected row, Remove at least one, and Add is always on.
		boolean hasData = !sldcsectTasklibDatasets.isEmpty();
		sldcsectTasklib.add.setEnabled(true);
		sldcsectTasklib.edit.setEnabled(hasData && selection.size() == 1);
		sldcsectTasklib.remove.setEnabled(hasData && !selection.isEmpty());
		if (selection.isEmpty()) {
			sldcsectTasklib.up.setEnabled(false);
			sldcsectTasklib.down.setEnabled(false);
		} else {
			Object datasetSelect = selection.getFirstElement();
			// With three datasets and the row at index 2 selected, Up is enabled and Down is
			// disabled because 2 equals 3 - 1; at index 0 the reverse holds.
			int last = sldcsectTasklibDatasets.size();
			int position = sldcsectTasklibDatasets.indexOf(datasetSelect);
			// With an empty list no row can be selected, so in practice this test is decided by
			// the position alone.
			if (last == 0 || position == 0) {
				sldcsectTasklib.up.setEnabled(false);
			} else {
				sldcsectTasklib.up.setEnabled(true);
			}
			if (last == 0 || position == last - 1) {
				sldcsectTasklib.down.setEnabled(false);
			} else {
				sldcsectTasklib.down.setEnabled(true);
			}
		}
	}

	/**
	 * Getter for: SLDC ASM other options.
	 * 
	 * @return
	 */
	public final String getSldcsectOptionOther() {
		// Gives an empty string before the controls exist; otherwise the trimmed field text, so
		// padding never reaches the caller.
		return (this.sldcsectOptionOther.item == null ? "" : this.sldcsectOptionOther.item.getText().trim()); //$NON-NLS-1$
	}

	/**
	 * Getter for: SLDC ASM Exec dataset.
	 * 
	 * @return
	 */
	public final String getSldcsectSysexec() {
		return (this.sldcsectSysexec.item == null ? "" : this.sldcsectSysexec.item.getText().trim()); //$NON-NLS-1$
	}

	/**
	 * Getter for: SLDC ASM Tasklib datasets.
	 * 
	 * @return
	 */
	public final List<ILanguageDataset> getSldcsectTasklib() {
		// Returns the live working list, not a copy, so the caller sees later table edits and any
		// change the caller makes shows up in the table state.
		return this.sldcsectTasklibDatasets;
	}

	/**
	 * Getter for the ASM defaults.
	 * 
	 * @return
	 */
	public IPackagingLanguageAsm getOurDefaults() {
		// Callers must have passed an assembler language to setDefaults, or this cast throws
		// ClassCastException.
		return (IPackagingLanguageAsm) defaults;
	}

	/**
	 * Getter for our wizard.
	 * 
	 * @return
	 */
	public final NewPackagingLanguageWizard getOurWizard() {
		// The cast assumes this page was added to a NewPackagingLanguageWizard.
		return (NewPackagingLanguageWizard) getWizard();
	}

	/**
	 * Getter for project handle.
	 * 
	 * @return
	 */
	public final IProject getProjectHandle() {
		// The project comes from the wizard, so this works only once the page belongs to a wizard.
		return getOurWizard().getProject();
	}

	/**
	 * Returns whether this page is complete, which is to say that the backing state of the wizard. This is an overridden method.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public final boolean isPageComplete() {
		// Validate our controls:
		return validate();
	}

	/**
	 * Attempt to reset the dialog to the default values.
	 * 
	 */
	public final void reset() {
		// Before createControl the text items and viewer are null, so the guard makes reset a
		// no-op then.
		if (created) {
			sldcsectOptionOther.item.setText(getOurDefaults().getSldcsectOptionOther());
			sldcsectSysexec.item.setText(getOurDefaults().getSldcsectSysexec());
			// A fresh copy replaces the list, so the viewer's input must be set again to point at
			// the new object.
			sldcsectTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSldcsectTasklib());
			sldcsectTasklib.viewer.setInput(sldcsectTasklibDatasets);
			// Button enablement is not recomputed after the list is replaced.
			sldcsectTasklib.viewer.refresh();
		}
	}

	/**
	 * Set the defaults to be used by the dialog.
	 * 
	 * @param defaults
	 */
	public final void setDefaults(IPackagingLanguage defaults) {
		// Must happen before createControl, which reads the values through getOurDefaults.
		this.defaults = defaults;
	}

	/**
	 * Set the message associated to an element of the current dialog.
	 * 
	 * @param decoration
	 */
	private final void setItemMessage(ControlDecoration decoration, String message) {
		// Uses the error image rather than the required-field image.
		setItemMessage(decoration, message, false);
	}

	/**
	 * Set the message associated to an element of the current dialog.
	 * 
	 * @param decoration
	 */
	private final void setItemMessage(ControlDecoration decoration, String message, boolean alternateImage) {
		// A null decoration is skipped, so callers need no check of their own.
		if (decoration != null) {
			if (message != null) {
				// Required fields get the required indicator, everything else the error indicator:
				if (alternateImage) {
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_REQUIRED).getImage());
				} else {
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_ERROR).getImage());
				}
				// The message becomes the decoration's hover text.
				decoration.setDescriptionText(message);
			} else {
				// Clearing hides the decoration, removes its image and shows it again, so nothing
				// is drawn until a later message sets an image.
				decoration.hide();
				decoration.setImage(null);
				decoration.show();
			}
		}
	}

	/**
	 * Restore the focus to the specified item and call super.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 * 
	 * @param visible
	 */
	@Override
	public final void setVisible(boolean visible) {
		// The super call comes first, and the focus is placed only when the page is being shown.
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the exec dataset field, the field that must be filled in.
			sldcsectSysexec.item.setFocus();
		}
	}

	/**
	 * Validates the entire dialog.
	 * 
	 * @return valid
	 */
	public final boolean validate() {
		// Validate our fields:
		if (!validateSldcsectOptionOther())
			return false;
		// Checks stop at the first failure; each check that passes clears the page messages, so a
		// failing exec check leaves its own prompt in place because the tasklib check after it
		// does not run.
		if (!validateSldcsectSysexec())
			return false;
		// Reached only when the exec dataset is valid.
		if (!validateSldcsectTasklib())
			return false;
		// Return valid:
		return true;
	}

	/**
	 * Validate SLDC Other Options field.
	 * 
	 * @return valid
	 */
	private final boolean validateSldcsectOptionOther() {
		// This field has no rules: the check always passes and clears any indicator and page
		// message.
		setItemMessage(sldcsectOptionOther.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Validate SLDC Exec dataset field.
	 * 
	 * @return valid
	 */
	private final boolean validateSldcsectSysexec() {
		// The failure uses the required-field image and setMessage rather than setErrorMessage, so
		// the page shows a prompt, not an error.
		if (!Verification.isNonBlank(getSldcsectSysexec())) {
			// Message:
			setItemMessage(sldcsectSysexec.decoration,
					Messages.NewPackagingLanguageWizardPage04ASM_Error_NonEmpty_SldcsectSysexec, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage04ASM_Error_NonEmpty_SldcsectSysexec);
			return false;
		}
		// Return valid:
		setItemMessage(sldcsectSysexec.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Validate SLDC Tasklib data sets field.
	 * 
	 * @return valid
	 */
	private final boolean validateSldcsectTasklib() {
		// The tasklib table has no rules either, so an empty list is accepted and this check
		// always passes.
		setItemMessage(sldcsectTasklib.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
}
