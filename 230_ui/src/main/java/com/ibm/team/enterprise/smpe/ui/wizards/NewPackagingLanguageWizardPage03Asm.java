/*
 * Wizard page that collects assembler packaging-language settings: a free-text option string, a
 * required dataset name and an ordered list of TASKLIB datasets. Its starting values come from the
 * IPackagingLanguage passed to setDefaults, so that call must come before createControl, and the
 * object must be an IPackagingLanguageAsm. The TASKLIB table shows a working list,
 * sldlogicTasklibDatasets, which the add, edit, remove and move methods change together with the
 * TableViewer. Every text edit and every list add, edit or remove re-runs validate, which updates
 * field decorations, the page message and page completion. Callers read results through the public
 * getters, and reset restores the defaults once the controls exist.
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
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.help.IWorkbenchHelpSystem;

@SuppressWarnings("nls")
public class NewPackagingLanguageWizardPage03Asm extends WizardPage
{
	/**
	 * Starts with created false so reset does nothing before createControl, and marks the page
	 * incomplete until validate passes.
	 */
	public NewPackagingLanguageWizardPage03Asm(
		final String pageName)
	{
		super(pageName);
		this.created = false;
		setPageComplete(false); // default state is not validated
	}
	
	/*
	 * Create the visual content of the page 
	 */
	@Override
	public final void createControl(
		final Composite		parentContainer)
	{
		// Initialize fields
		sldlogicTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSldlogicTasklib());
		// The toolkit must exist before the group helpers run, because they create the subtitle,
		// spacers, table and buttons through it. The working list is filled first as well, since
		// the dataset group hands it to the viewer as input.
		toolkit = new FormToolkit(Display.getDefault());
		
		// Determine parent composite metrics
		initializeDialogUnits(parentContainer);
		
		// Create the page container
		final Composite container = new Composite(parentContainer, SWT.NULL);
		// The outer container uses a one-column grid, so the options group, separator and dataset
		// group stack vertically.
		container.setFont(parentContainer.getFont());
		container.setLayout(new GridLayout());
		final GridData containerData = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(containerData);
		
		// Get the workbench's help system
		final IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		
		// Set the help context on page container
		helpSystem.setHelp(container, "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage03asm");

		/*
		 * Create the Options group controls
		 */
		createControlOptionsGroup(container);
		
		/*
		 * Create the Dataset group controls
		 */
		createControlDatasetGroup(container);
		
		// Initialize page state
		setPageComplete(false);
		// Clears any message left over from validation, and setControl registers the container as
		// this page's control.
		setErrorMessage(null);
		setMessage(null);
		setControl(container);
		
		// Flag controls as created
		this.created = true;
	}

	/*
	 * Create the Option group controls
	 */
	private final void createControlOptionsGroup(
		final Composite		parentContainer)
	{
		// Create the layout used by the options group
		final GridLayout layout = new GridLayout();
		// Three columns, matching the span of 3 given to the subtitle and spacer below.
		layout.numColumns = 3;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 1;
		
		// Create the options group of controls
		final Composite	container;
		container = new Composite(parentContainer, SWT.NONE);
		container.setLayout(layout);
		final GridData containerData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(containerData);
		
		GridTools.createSubtitle(toolkit, container, Messages.NewPackagingLanguageWizardPage00_Subtitle_Options, 3);
		GridTools.createSpacer(toolkit, container, 1, 3, true);
		
		// Create the "Option" UI element
		sldlogicOptionOther.create(
				container, Messages.NewPackagingLanguageWizardPage03ASM_Label_SldlogicOptionOther,
				getOurDefaults().getSldlogicOptionOther(), OPTIONS_GROUP_LABEL_WIDTH, OPTIONS_GROUP_VALUE_WIDTH);
		sldlogicOptionOther.addHelp(
				getShell(), Messages.NewPackagingLanguageWizardPage03ASM_HelpLbl_SldlogicOptionOther,
				Messages.NewPackagingLanguageWizardPage03ASM_HelpTxt_SldlogicOptionOther);
		// Re-validates on each keystroke so page completion tracks the current text.
		sldlogicOptionOther.item.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				setPageComplete(validate());
			}
		});
		
		// Fills the remaining grid cell so the next row starts in the first column.
		GridTools.createPlaceholder(container);
	}
	
	/*
	 * Create the Dataset group controls
	 */
	private final void createControlDatasetGroup(
		final Composite		parentContainer)
	{
		// Create the separator
		GridTools.createSeparator(parentContainer);
		
		// Create the layout used by the group
		final GridLayout layout = new GridLayout();
		// Same three-column grid as the options group, with slightly larger row spacing.
		layout.numColumns = 3;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 2;
		
		// Create the dataset group of controls
		final Composite	container;
		container = new Composite(parentContainer, SWT.NONE);
		container.setLayout(layout);
		final GridData containerData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(containerData);
		
		GridTools.createSubtitle(toolkit, container, Messages.NewPackagingLanguageWizardPage00_Subtitle_Dataset, 3);
		GridTools.createSpacer(toolkit, container, 1, 3, true);
		
		// Create the "SLDLOGIC Dataset" control
		sldlogicSldlogic.create(
				container, Messages.NewPackagingLanguageWizardPage03ASM_Label_SldlogicSldlogic,
				getOurDefaults().getSldlogicSldlogic(), DATASET_GROUP_LABEL_WIDTH, DATASET_GROUP_VALUE_WIDTH);
		sldlogicSldlogic.addHelp(
				getShell(), Messages.NewPackagingLanguageWizardPage03ASM_HelpLbl_SldlogicSldlogic,
				Messages.NewPackagingLanguageWizardPage03ASM_HelpTxt_SldlogicSldlogic);
		// Rewrites each insertion by formatting the current text plus the inserted text and
		// keeping only the part beyond the current length. For example, with four characters
		// already present, the formatted result is cut at index 4. This treats every insertion as
		// an append and needs the formatter to return at least the current length, or substring
		// throws.
		sldlogicSldlogic.item.addVerifyListener(new VerifyListener()
		{
			@Override
			public void verifyText(final VerifyEvent event)
			{
				final String Current;
				Current = sldlogicSldlogic.item.getText();
				event.text = DatasetTools.getFormattedName(Current + event.text).substring(Current.length());
			}
		});
		// Runs after the verify listener has rewritten the text, so validate sees the formatted
		// value.
		sldlogicSldlogic.item.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				setPageComplete(validate());
			}
		});
		
		GridTools.createPlaceholder(container);
		
		// Create the "TASKLIB Datasets" table
		sldlogicTasklib.label = new Label(container, SWT.NONE);
		sldlogicTasklib.label.setText(Messages.NewPackagingLanguageWizardPage03ASM_Label_SldlogicTasklib);
		GridDataFactory.fillDefaults().hint(DATASET_GROUP_LABEL_WIDTH, SWT.DEFAULT).applyTo(sldlogicTasklib.label);
		
		final GridLayout linkeditTasklibLayout = new GridLayout();
		linkeditTasklibLayout.numColumns = 1;
		linkeditTasklibLayout.horizontalSpacing = 0;
		// Later calls replace this composite's layout and layout data: the layout becomes
		// FillLayout and then the TableColumnLayout, and the layout data becomes
		// sldlogicTasklib.grid.
		final Composite linkeditTasklibComposite = new Composite(container, SWT.NONE);
		linkeditTasklibComposite.setLayout(linkeditTasklibLayout);
		linkeditTasklibComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sldlogicTasklib.item = toolkit.createTable(linkeditTasklibComposite, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
		sldlogicTasklib.item.setHeaderVisible(true);
		sldlogicTasklib.item.setLinesVisible(true);
		toolkit.setBorderStyle(SWT.BORDER);
		sldlogicTasklib.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Reserves room for DATASET_TABLE_ITEM_MINIMUM rows; with a 20-pixel item height that is 6
		// × 20 = 120 pixels.
		sldlogicTasklib.grid.heightHint = sldlogicTasklib.item.getItemHeight() * DATASET_TABLE_ITEM_MINIMUM;
		linkeditTasklibComposite.setLayoutData(sldlogicTasklib.grid);
		linkeditTasklibComposite.setLayout(new FillLayout());
		// Places the field decoration at the top-right of the label, with the table composite as
		// the decoration's parent.
		sldlogicTasklib.decoration = new ControlDecoration(sldlogicTasklib.label, SWT.TOP|SWT.RIGHT, linkeditTasklibComposite);
		// The table grid layout
		final TableColumnLayout linkeditTasklibColumnLayout = new TableColumnLayout();
		// The table columns
		final TableColumn linkeditTasklibColumn;
		linkeditTasklibColumn = new TableColumn(sldlogicTasklib.item, SWT.NONE);
		// A single column with weight 100 takes the whole table width, and it is resizable.
		linkeditTasklibColumnLayout.setColumnData(linkeditTasklibColumn, new ColumnWeightData(100, true));
		linkeditTasklibColumn.setText(Messages.NewPackagingLanguageWizardPage03ASM_Table_Column_TasklibName);
		linkeditTasklibComposite.setLayout(linkeditTasklibColumnLayout);
		sldlogicTasklib.viewer = new TableViewer(sldlogicTasklib.item);
		sldlogicTasklib.viewer.setContentProvider(new ArrayContentProvider());
		sldlogicTasklib.viewer.setLabelProvider(new LanguageDatasetLabelProvider());
		// The viewer's input is the working list itself, so any change to the list must be
		// mirrored with viewer.add, remove or update, or followed by a refresh.
		sldlogicTasklib.viewer.setInput(sldlogicTasklibDatasets);
		// Selection changes only affect which buttons are enabled.
		sldlogicTasklib.viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(
				final SelectionChangedEvent event)
			{
				updateTasklibEnablement();
			}
		});
		// Opening a row, for example by double-click, edits it like the Edit button does.
		sldlogicTasklib.viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event)
			{
				editTasklibDataset();
			}
		});
		
		// Create the "TASKLIB Datasets" Buttons
		final GridLayout tasklibButtonLayout = new GridLayout();
		tasklibButtonLayout.numColumns = 1;
		tasklibButtonLayout.horizontalSpacing = 0;
		tasklibButtonLayout.verticalSpacing = 2;
		final Composite tasklibButtonComposite = new Composite(container, SWT.NONE);
		tasklibButtonComposite.setLayout(tasklibButtonLayout);
		tasklibButtonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sldlogicTasklib.add = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.AddLabel, SWT.PUSH);
		sldlogicTasklib.add.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldlogicTasklib.add);
		sldlogicTasklib.add.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(
				final SelectionEvent event)
			{
				addTasklibDataset();
			}
		});
		sldlogicTasklib.edit = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.EditLabel, SWT.PUSH);
		sldlogicTasklib.edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldlogicTasklib.edit);
		sldlogicTasklib.edit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(
				final SelectionEvent event)
			{
				editTasklibDataset();
			}
		});
		sldlogicTasklib.remove = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.RemoveLabel, SWT.PUSH);
		sldlogicTasklib.remove.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldlogicTasklib.remove);
		sldlogicTasklib.remove.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(
				SelectionEvent event)
			{
				removeTasklibDataset();			}
		});
		sldlogicTasklib.up = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.UpLabel, SWT.PUSH);
		sldlogicTasklib.up.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldlogicTasklib.up);
		sldlogicTasklib.up.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(
				final SelectionEvent event)
			{
				moveUpTasklibDataset();
			}
		});
		sldlogicTasklib.down = toolkit.createButton(tasklibButtonComposite, DialogButtonItem.DownLabel, SWT.PUSH);
		sldlogicTasklib.down.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sldlogicTasklib.down);
		sldlogicTasklib.down.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(
				final SelectionEvent event)
			{
				moveDownTasklibDataset();
			}
		});

		// Sets the starting button states; with nothing selected, only Add is enabled.
		updateTasklibEnablement();
	}
	
	private final void addTasklibDataset()
	{
		// The dialog gets a fresh dataset and the current list. The result is kept only on OK with
		// a non-empty dataset name; otherwise nothing changes.
		LanguageDatasetDialog dialog = new LanguageDatasetDialog(sldlogicTasklib.add.getShell(), PackagingFactory.createLanguageDataset(), sldlogicTasklibDatasets,
				Messages.LanguageDataset_Dialog_Title_Add, false);
		if (dialog.open() == IDialogConstants.OK_ID)
		{
			final ILanguageDataset item = dialog.getDialogObject();
			if (!"".equals(item.getDataset()))
			{
				sldlogicTasklibDatasets.add(item);
				// Appends the row to the viewer instead of refreshing, so it matches the item just
				// added at the end of the list.
				sldlogicTasklib.viewer.add(item);
				setItemMessage(sldlogicTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Edits the first selected item. Edit is enabled only when exactly one row is selected, and an
	 * open event comes from a row.
	 */
	private final void editTasklibDataset()
	{
		final IStructuredSelection selection = (IStructuredSelection) sldlogicTasklib.viewer.getSelection();
		final ILanguageDataset originalDataset = (ILanguageDataset) selection.getFirstElement();
		LanguageDatasetDialog dialog = new LanguageDatasetDialog(sldlogicTasklib.add.getShell(), originalDataset, sldlogicTasklibDatasets, Messages.LanguageDataset_Dialog_Title_Edit, false);
		if (dialog.open() == IDialogConstants.OK_ID)
		{
			final ILanguageDataset item = dialog.getDialogObject();
			if (!"".equals(item.getDataset()))
			{
				// Copies the dialog's values into the existing object, so its list position and
				// identity stay the same and viewer.update only redraws its label.
				originalDataset.update(item);
				sldlogicTasklib.viewer.update(originalDataset, null);
				setItemMessage(sldlogicTasklib.decoration, null);
				setPageComplete(validate());
			}
		}
	}

	/**
	 * Removes the item, then reinserts it one slot later: in [A,B,C], moving B removes it to give
	 * [A,C], then inserts it at index 2 to give [A,C,B]. Down is disabled for the last item, so
	 * the index stays within range.
	 */
	private final void moveDownTasklibDataset()
	{
		final IStructuredSelection selection = (IStructuredSelection) sldlogicTasklib.viewer.getSelection();
		final ILanguageDataset item = (ILanguageDataset) selection.getFirstElement();
		final int position = sldlogicTasklibDatasets.indexOf(item);
		sldlogicTasklibDatasets.remove(item);
		sldlogicTasklibDatasets.add(position + 1, item);
		// Resetting the input and refreshing redraws the new order, and the old selection is
		// reapplied. Enablement is then recomputed because the item's index changed.
		sldlogicTasklib.viewer.setInput(sldlogicTasklibDatasets);
		sldlogicTasklib.viewer.refresh();
		sldlogicTasklib.viewer.setSelection(selection);
		updateTasklibEnablement();
	}

	/**
	 * Mirror of moveDown: in [A,B,C], moving B removes it to give [A,C], then inserts it at index
	 * 0 to give [B,A,C]. Up is disabled at index 0, so position - 1 is never negative.
	 */
	private final void moveUpTasklibDataset()
	{
		final IStructuredSelection selection = (IStructuredSelection) sldlogicTasklib.viewer.getSelection();
		final ILanguageDataset item = (ILanguageDataset) selection.getFirstElement();
		final int position = sldlogicTasklibDatasets.indexOf(item);
		sldlogicTasklibDatasets.remove(item);
		sldlogicTasklibDatasets.add(position - 1, item);
		sldlogicTasklib.viewer.setInput(sldlogicTasklibDatasets);
		sldlogicTasklib.viewer.refresh();
		sldlogicTasklib.viewer.setSelection(selection);
		updateTasklibEnablement();
	}

	/**
	 * Removes only the first selected item from both the list and the viewer, then revalidates.
	 */
	private final void removeTasklibDataset()
	{
		final IStructuredSelection selection = (IStructuredSelection) sldlogicTasklib.viewer.getSelection();
		final ILanguageDataset item = (ILanguageDataset) selection.getFirstElement();
		sldlogicTasklibDatasets.remove(item);
		sldlogicTasklib.viewer.remove(item);
		setPageComplete(validate());
	}
	
	/**
	 * Add is always enabled. Edit needs exactly one selected row, and Remove needs at least one.
	 * Up and Down depend on the item's index: with three rows, index 0 enables only Down, index 2
	 * only Up, and a single-row list disables both.
	 */
	private final void updateTasklibEnablement()
	{
		final IStructuredSelection selection = (IStructuredSelection) sldlogicTasklib.viewer.getSelection();
		final boolean haveData = !sldlogicTasklibDatasets.isEmpty();
		sldlogicTasklib.add.setEnabled(true);
		sldlogicTasklib.edit.setEnabled(haveData && (selection.size()==1));
		sldlogicTasklib.remove.setEnabled(haveData && !selection.isEmpty());
		if (selection.isEmpty())
		{
			sldlogicTasklib.up.setEnabled(false);
			sldlogicTasklib.down.setEnabled(false);
		}
		else
		{
			Object selectionItem = selection.getFirstElement();
			int tasklibCount = sldlogicTasklibDatasets.size();
			int tasklibIndex = sldlogicTasklibDatasets.indexOf(selectionItem);
			if (tasklibCount == 0 || tasklibIndex == 0)
				sldlogicTasklib.up.setEnabled(false);
			else
				sldlogicTasklib.up.setEnabled(true);
			if (tasklibCount == 0 || tasklibIndex == tasklibCount-1)
				sldlogicTasklib.down.setEnabled(false);
			else
				sldlogicTasklib.down.setEnabled(true);
		}
	}

	/**
	 * Returns "" while the control does not exist, otherwise the text with surrounding whitespace
	 * trimmed.
	 */
	public final String getSldlogicOptionOther()
	{
		return (sldlogicOptionOther.item == null) ? "" : sldlogicOptionOther.item.getText().trim();
	}

	public final String getSldlogicSldlogic()
	{
		return (sldlogicSldlogic.item == null) ? "" : sldlogicSldlogic.item.getText().trim();
	}

	/**
	 * Returns the live working list, not a copy. reset assigns a new list, so a reference taken
	 * earlier no longer matches the table after a reset.
	 */
	public final List<ILanguageDataset> getSldlogicTasklib()
	{
		return sldlogicTasklibDatasets;
	}

	/**
	 * Casts the stored defaults, so a defaults object that is not an IPackagingLanguageAsm fails
	 * here with ClassCastException.
	 */
	public final IPackagingLanguageAsm getOurDefaults()
	{
		return (IPackagingLanguageAsm) defaults;
	}

	public final NewPackagingLanguageWizard getOurWizard()
	{
		return (NewPackagingLanguageWizard) getWizard();
	}

	public final IProject getProjectHandle()
	{
		return getOurWizard().getProject();
	}
	
	/**
	 * Recomputes completion on every call instead of using the stored flag, which also refreshes
	 * decorations and messages as a side effect.
	 */
	public final boolean isPageComplete()
	{
		return validate();
	}

	/**
	 * Only acts after createControl. setText fires the modify listeners, so the restored text is
	 * validated, and the list is rebuilt as a new copy of the default TASKLIB datasets.
	 */
	public final void reset()
	{
		if (this.created)
		{
			sldlogicOptionOther.item.setText(getOurDefaults().getSldlogicOptionOther());
			sldlogicSldlogic.item.setText(getOurDefaults().getSldlogicSldlogic());
			sldlogicTasklibDatasets = new ArrayList<ILanguageDataset>(getOurDefaults().getSldlogicTasklib());
			sldlogicTasklib.viewer.setInput(sldlogicTasklibDatasets);
			sldlogicTasklib.viewer.refresh();
		}
	}

	public final void setDefaults(IPackagingLanguage defaults)
	{
		this.defaults = defaults;
	}

	
	/**
	 * A null message clears the decoration, and a non-null message is shown as an error.
	 */
	private final void setItemMessage(
		final ControlDecoration		decoration,
		final String				message)
	{
		setItemMessage(decoration, message, false);
	}
	
	private final void setItemMessage(
		final ControlDecoration		decoration,
		final String				message,
		final boolean				required)
	{
		// A null decoration is ignored. A non-null message shows the required or the error image
		// with that text. A null message hides the decoration, removes its image and shows it
		// again, leaving it with no visible image.
		if (decoration!=null)
		{
			if (message!=null)
				if (required)
				{
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
					decoration.setDescriptionText(message);
				}
				else
				{
					decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
					decoration.setDescriptionText(message);
				}
			else
			{
				decoration.hide();
				decoration.setImage(null);
				decoration.show();
			}
		}
	}

	/**
	 * Moves focus to the dataset field each time the page becomes visible.
	 */
	@Override
	public final void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			sldlogicSldlogic.item.setFocus();
		}
	}

	/**
	 * Checks run in order and stop at the first failure. Each passing check clears the page
	 * message, so the last check run decides what is shown. The option and TASKLIB checks always
	 * pass, so the result rests on the dataset name alone.
	 */
	public final boolean validate()
	{
		if (!validateSldlogicOptionOther()) return false;
		if (!validateSldlogicSldlogic()) return false;
		if (!validateSldlogicTasklib()) return false;
		return true;
	}

	private final boolean validateSldlogicOptionOther()
	{
		// SLDLOGIC options are not required
		setItemMessage(sldlogicOptionOther.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateSldlogicSldlogic()
	{
		// SLDLOGIC dataset is required
		if (!Verification.isNonBlank(getSldlogicSldlogic()))
		{
			// Marks the field as required and shows the text as a normal page message rather than
			// an error, so the page reads as incomplete instead of failed.
			setItemMessage(sldlogicSldlogic.decoration, Messages.NewPackagingLanguageWizardPage03ASM_Error_NonEmpty_SldlogicSldlogic, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage03ASM_Error_NonEmpty_SldlogicSldlogic);
			return false;
		}
		setItemMessage(sldlogicSldlogic.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
	
	private final boolean validateSldlogicTasklib()
	{
		// TASKLIB Dataset list is not required
		setItemMessage(sldlogicTasklib.decoration, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
	
	/*
	 * Static data
	 */
	private static final int OPTIONS_GROUP_LABEL_WIDTH = 150;
	/**
	 * Width hints for the option label and value, passed to DialogTextItem.create.
	 */
	private static final int OPTIONS_GROUP_VALUE_WIDTH = 350;
	
	/**
	 * The label width is also applied as a width hint to the TASKLIB label.
	 */
	private static final int DATASET_GROUP_LABEL_WIDTH = 150;
	private static final int DATASET_GROUP_VALUE_WIDTH = 350;

	/**
	 * Minimum number of rows the TASKLIB table's height hint makes room for.
	 */
	private static final int DATASET_TABLE_ITEM_MINIMUM = 6;


	/*
	 * Content fields only valid during the lifetime of the page
	 */
	
	private IPackagingLanguage defaults;
	/**
	 * Set at the end of createControl; reset and the getters that read widgets depend on the
	 * controls existing.
	 */
	private boolean created;
	private FormToolkit toolkit;

	/*
	 * Specific fields captured during the execution of this page
	 */
	
	private final DialogTextItem			sldlogicOptionOther = new DialogTextItem();
	private final DialogTextItem			sldlogicSldlogic = new DialogTextItem();
	private final DialogTableItem			sldlogicTasklib = new DialogTableItem();
	/**
	 * Working copy of the default TASKLIB list. The list is new, but its elements are the objects
	 * the defaults returned, so edit's update changes them in place.
	 */
	private List<ILanguageDataset>			sldlogicTasklibDatasets;
}
