/*
 * Provides an SWT table, with a column of Add, Copy, Edit, Remove, Up and Down buttons, for
 * editing a list of DD allocations in place. Each button handler opens a DDAllocationDialog,
 * copies the dialog's values into a model object, and changes the shared list directly. It then
 * starts resolveDDName, refreshes the viewer and tells registered IGenericListener objects that
 * the contents changed. resolveDDName runs a background job that looks up data set definition
 * names into ddIdNameMap and refreshes the table when it finishes. getDDName reads that map and
 * shows a pending label until a name is stored.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.ui.IGenericListener;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.enterprise.zos.systemdefinition.common.util.ZosTranslatorUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A control that provides UI for managing a list of DD Allocations.
 */
public class DDAllocationsControl extends AbstractCompositeSystemDefinitionControl {

	/**
	 * Holds the listeners added through addListener; notifyDDAllocationsModified calls only those
	 * that are IGenericListener instances.
	 */
	private final ListenerList fListenerList;
	private final TableViewer fTableViewer;

	private final Button fAddButton;
	private final Button fCopyButton;
	private final Button fEditButton;
	private final Button fRemoveButton;
	private final Button fUpButton;
	private final Button fDownButton;
	private final FormToolkit fToolkit;
	private final Shell fParentShell;
	private final ITeamRepository repository;
	// A mapping between a data set definition and the name:
	private final Map<String, String> ddIdNameMap = new HashMap<>();
	/**
	 * Stays null until setConcatenations is called, and is passed as it stands to every dialog
	 * opened after that.
	 */
	protected List<IConcatenation> fConcatenations;
	/**
	 * This is the same list object the caller passed in, and also the viewer's input, so add,
	 * remove and move change the caller's list directly.
	 */
	protected List<IDDAllocation> fDDAllocations;
	protected List<IVariable> fTranslatorVariables;
	/**
	 * When false, the constructor attaches no selection, double-click or button listeners, and
	 * updateButtonEnablement disables Add.
	 */
	private boolean isEditable = true;

	private static final String COLUMN_NAME = "name"; //$NON-NLS-1$
	private static final String COLUMN_DATADEF = "datadef"; //$NON-NLS-1$
	private static final String COLUMN_MEMBER = "member"; //$NON-NLS-1$
	private static final String COLUMN_MEMBERNAME = "membername"; //$NON-NLS-1$
	private static final String COLUMN_CONDITION = "condition"; //$NON-NLS-1$
	private static final String COLUMN_MOD = "mod"; //$NON-NLS-1$
	private static final String COLUMN_KEEP = "keep"; //$NON-NLS-1$
	private static final String COLUMN_OUTPUT = "output"; //$NON-NLS-1$
	private static final String COLUMN_OUTPUTCONSUMED = "outputConsumed"; //$NON-NLS-1$
	private static final String COLUMN_DEPLOYTYPE = "deployType"; //$NON-NLS-1$
	private static final String COLUMN_PUBLISH_TYPE = "publishType"; //$NON-NLS-1$
	private static final String COLUMN_CONSOLIDATE = "consolidate"; //$NON-NLS-1$
	private static final String COLUMN_COMPACT = "compact"; //$NON-NLS-1$

	/**
	 * Not used here except to be passed to every DDAllocationDialog.
	 */
	private final MappingValidation validator;

	/**
	 * Constructs an instance of the DDAllocationsControl class.
	 *
	 * @param parent
	 *            Composite to contain the control
	 * @param toolkit
	 *            Forms toolkit
	 * @param ddAllocs
	 *            List of DD Allocation objects
	 * @param repository
	 *            Team repository
	 */
	public DDAllocationsControl(Composite parent, FormToolkit toolkit, List<IDDAllocation> ddAllocs,
			List<IVariable> translatorVariables, ITeamRepository repository, boolean isEditable,
			ISystemDefinitionCache definitionCache, MappingValidation validator) {

		// The superclass receives the repository and cache; resolveDDName later reads the cache
		// through fSystemDefinitionCache.
		super(repository, definitionCache);
		fListenerList = new ListenerList();
		fParentShell = parent.getShell();
		fToolkit = toolkit;
		fDDAllocations = ddAllocs;
		fTranslatorVariables = translatorVariables;
		this.repository = repository;
		this.isEditable = isEditable;

		this.validator = validator;
		
		/*
		 * Create the composite that will contain the table along with the column
		 * layout.
		 */
		Composite tableComposite = fToolkit.createComposite(parent);
		// The table spans two columns of the parent's grid and takes extra space in both
		// directions; the button bar created below fills the next cell.
		GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).grab(true, true).indent(5, 3).applyTo(tableComposite);
		Table table = fToolkit.createTable(tableComposite,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		TableColumnLayout tcl = new TableColumnLayout();

		// These three arrays and columnWeights are read by the same index in the loop below, so
		// each needs at least as many entries as columnHeaders (13); a shorter one throws
		// ArrayIndexOutOfBoundsException.
		final String[] columnProperties = { COLUMN_NAME, COLUMN_DATADEF, COLUMN_MEMBER, COLUMN_MEMBERNAME,
				COLUMN_CONDITION, COLUMN_KEEP, COLUMN_MOD, COLUMN_OUTPUT, COLUMN_DEPLOYTYPE, COLUMN_PUBLISH_TYPE,
				COLUMN_CONSOLIDATE, COLUMN_COMPACT, COLUMN_OUTPUTCONSUMED };
		final String[] columnHeaders = { Messages.DDAllocationsControl_NAME, Messages.DDAllocationsControl_DATADEF,
				Messages.DDAllocationsControl_MEMBER, Messages.DDAllocationsControl_OUTPUTMEMBERNAME,
				Messages.DDAllocationsControl_CONDITION, Messages.DDAllocationsControl_KEEP,
				Messages.DDAllocationsControl_MOD, Messages.DDAllocationsControl_OUTPUT,
				Messages.DDAllocationsControl_OUTPUTCONSUMED, Messages.DDAllocationsControl_DEPLOYTYPE,
				Messages.DDAllocationsControl_PUBLISHTYPE, Messages.DDAllocationsControl_CONSOLIDATE_LOG,
				Messages.DDAllocationsControl_COMPACT };
		final String[] columnTooltips = { Messages.DDAllocationsControl_NAME_TOOLTIP,
				Messages.DDAllocationsControl_DATADEF_TOOLTIP, Messages.DDAllocationsControl_MEMBER_TOOLTIP,
				Messages.DDAllocationsControl_OUTPUTMEMBERNAME_TOOLTIP,
				Messages.DDAllocationsControl_CONDITION_TOOLTIP, Messages.DDAllocationsControl_KEEP_TOOLTIP,
				Messages.DDAllocationsControl_MOD_TOOLTIP, Messages.DDAllocationsControl_OUTPUT_TOOLTIP,
				Messages.DDAllocationsControl_OUTPUTCONSUMED_TOOLTIP,
				Messages.DDAllocationsControl_DEPLOYTYPE_TOOLTIP, Messages.DDAllocationsControl_PUBLISHTYPE_TOOLTIP,
				Messages.DDAllocationsControl_CONSOLIDATE_LOG_TOOLTIP, Messages.DDAllocationsControl_COMPACT_TOOLTIP };
		// Weights are relative shares of the table width: they add up to 139, so the data
		// definition column gets 18/139, about 13 percent.
		int[] columnWeights = { 13, 18, 8, 14, 15, 8, 8, 8, 15, 8, 8, 8, 8 };

		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			// When a tooltip message is null, the column header text is used as the tooltip
			// instead.
			if (columnTooltips[i] != null)
				column.setToolTipText(columnTooltips[i]);
			else
				column.setToolTipText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
		}

		tableComposite.setLayout(tcl);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		fTableViewer = new TableViewer(table);
		fTableViewer.setColumnProperties(columnProperties);
		fTableViewer.setContentProvider(new ListContentProvider());
		fTableViewer.setLabelProvider(new DDAllocationLabelProvider(fTableViewer, repository, this));
		// The name lookup starts before the input is set, so rows first show the pending label and
		// are refreshed again when the job finishes.
		resolveDDName();
		fTableViewer.setInput(fDDAllocations);

		/*
		 * Add the buttons and listeners.
		 */
		Composite buttonBar = fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(buttonBar);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);
		fAddButton = createButton(buttonBar, Messages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fCopyButton = createButton(buttonBar, Messages.COPY_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fEditButton = createButton(buttonBar, Messages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fRemoveButton = createButton(buttonBar, Messages.REMOVE_BUTTON_LABEL, SWT.PUSH);
		fUpButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_UP_BUTTON, SWT.PUSH);
		fDownButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_DOWN_BUTTON, SWT.PUSH);
		// The buttons are created either way; when the control is not editable they have no
		// listeners and do nothing when clicked.
		if (isEditable) {
			fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
			fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent event) {
					handleDoubleClick(event);
				}
			});
			fAddButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					addDDAllocation();
				}
			});
			fCopyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Copy, Edit, Up and Down act only on the first selected element, even if
					// several rows are selected.
					IDDAllocation dd = getSelectedDDAllocation();
					if (dd != null) {
						copyDDAllocation(dd);
					}
				}
			});
			fEditButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IDDAllocation dd = getSelectedDDAllocation();
					if (dd != null) {
						editDDAllocation(dd);
					}
				}
			});
			fRemoveButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					removeSelectedDDAllocations();
				}
			});
			fUpButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IDDAllocation alloc = getSelectedDDAllocation();
					if (alloc != null) {
						moveAllocation(alloc, true);
					}
				}
			});
			fDownButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IDDAllocation alloc = getSelectedDDAllocation();
					if (alloc != null) {
						moveAllocation(alloc, false);
					}
				}
			});
		}

		/*
		 * Update the enablement state of the buttons.
		 */
		updateButtonEnablement();
		setButtonLayoutData();
	}

	/*
	 * Returns the DD Allocation in the table viewer that is selected.
	 *
	 * @return The currently selected DD allocation; <code>null</code> if the
	 * selected object is not an DD allocation or no object is currently selected.
	 */
	private IDDAllocation getSelectedDDAllocation() {
		// getFirstElement returns null for an empty selection, which then falls through to the
		// null return.
		IStructuredSelection selection = getCurrentSelection();
		Object element = selection.getFirstElement();
		if (element instanceof IDDAllocation)
			return (IDDAllocation) element;
		return null;
	}

	protected IStructuredSelection getCurrentSelection() {
		// The cast relies on TableViewer always returning a structured selection.
		return (IStructuredSelection) fTableViewer.getSelection();
	}

	/**
	 * Returns the list of DD Allocation objects.
	 *
	 * @return List of DD Allocation objects
	 */
	public List<IDDAllocation> getDDAllocations() {
		return fDDAllocations;
	}

	/**
	 * Sets the list of DD Allocation objects.
	 *
	 * @param dds
	 *            List of DD Allocation objects
	 */
	public void setDDAllocations(List<IDDAllocation> dds) {
		// ddIdNameMap is not cleared, so names resolved for the previous list stay cached and are
		// reused for matching UUIDs.
		fDDAllocations = dds;
		resolveDDName();
		fTableViewer.setInput(dds);
		fTableViewer.refresh();
		updateButtonEnablement();
	}

	/**
	 * Sets the list of Concatenation objects.
	 *
	 * @param concats
	 *            List of Concatenation objects
	 */
	public void setConcatenations(List<IConcatenation> concats) {
		// Only stores the list; dialogs that are already open keep the list they were given.
		fConcatenations = concats;
	}

	/**
	 * Protected so that a subclass can supply different selection handling; the default only
	 * recomputes button states.
	 */
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonEnablement();
			}
		};
	}

	/**
	 * Adds a listener to be notified when DD objects in the table are modified.
	 *
	 * @param listener
	 */
	public void addListener(IGenericListener listener) {
		fListenerList.add(listener);
	}

	public void removeListener(IGenericListener listener) {
		fListenerList.remove(listener);
	}

	protected void notifyDDAllocationsModified() {
		// getListeners returns an array, so a listener that removes itself during notification
		// does not disturb this loop.
		Object[] listeners = fListenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof IGenericListener) {
				IGenericListener listener = (IGenericListener) listeners[i];
				listener.contentsModified();
			}
		}
	}

	private void addDDAllocation() {
		// A new allocation starts with a data definition entry of the data_definition kind, so the
		// dialog opens with that kind preselected.
		IDDAllocation dd = ModelFactory.eINSTANCE.createDDAllocation();
		IDataDefinitionEntry dde = ModelFactory.eINSTANCE.createDataDefinitionEntry();
		dde.setKind("com.ibm.teamz.langdef.entry.data_definition"); //$NON-NLS-1$
		dd.setDataDefinitionEntry(dde);

		DDAllocationDialog dialog = getDDAllocationDialog(dd, Messages.DDAllocationsControl_ADD_TITLE, true);
		if (dialog.open() == Window.OK) {
			// The dialog has already been given dd, but the fields are copied back here only on
			// OK, so cancelling adds nothing to the list.
			dde.setKind(dialog.getDataDefinitionEntryKind());
			dde.setValue(dialog.getDataDefinitionEntryValue());
			dd.setKeep(dialog.getIsKeep());
			dd.setMod(dialog.getIsMod());
			dd.setMember(dialog.getIsMember());
			dd.setName(dialog.getName());
			dd.setOutput(dialog.getIsOutput());
			dd.setUsedAsInput(dialog.getUsedAsInput());
			// When the member is not renamed, the output name is cleared, its kind is reset to
			// same-as-input, and usedAsInput is forced to false, whatever the dialog returned.
			if (ZosTranslatorUtil.isMemberRenamed(dd)) {
				dd.setOutputName(dialog.getOutputName());
				dd.setOutputNameKind(dialog.getOutputNameKind());
			} else {
				dd.setOutputName(null);
				dd.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);
				dd.setUsedAsInput(false);
			}
			dd.setPublish(dialog.getIsPublish());
			dd.setCondition(dialog.getCondition());
			dd.setDeployType(dialog.getDeployType());
			dd.setPublishType(dialog.getPublishType());
			dd.setConsolidateLog(dialog.getConsolidateLog());
			dd.setCompact(dialog.getCompact());
			dd.setHfs(dialog.getHfs());
			// New allocations are always appended at the end of the list; the label job then
			// resolves the name of the new data set definition.
			fDDAllocations.add(dd);
			resolveDDName();
			fTableViewer.refresh();
			updateButtonEnablement();
			notifyDDAllocationsModified();
		}
	}

	private void copyDDAllocation(IDDAllocation existingDD) {
		// The model copy is edited in the dialog, so cancelling leaves existingDD unchanged and
		// adds nothing to the list.
		IDDAllocation dd = ModelFactory.eINSTANCE.copyModelDefinition(existingDD);

		// For example, an allocation named SYSLIN is shown in the dialog as the copy-of prefix
		// followed by SYSLIN, and the user can change that name.
		dd.setName(Messages.DDAllocationsControl_COPY_OF + existingDD.getName());

		DDAllocationDialog dialog = getDDAllocationDialog(dd, Messages.DDAllocationsControl_COPY_TITLE, false);
		if (dialog.open() == Window.OK) {
			// A fresh data definition entry replaces the copied one, so the copy does not share
			// its entry object with the source allocation.
			IDataDefinitionEntry dde = ModelFactory.eINSTANCE.createDataDefinitionEntry();
			dde.setKind(dialog.getDataDefinitionEntryKind());
			dde.setValue(dialog.getDataDefinitionEntryValue());
			dd.setDataDefinitionEntry(dde);
			dd.setKeep(dialog.getIsKeep());
			dd.setMod(dialog.getIsMod());
			dd.setMember(dialog.getIsMember());
			dd.setName(dialog.getName());
			dd.setOutput(dialog.getIsOutput());
			dd.setUsedAsInput(dialog.getUsedAsInput());
			if (ZosTranslatorUtil.isMemberRenamed(dd)) {
				dd.setOutputName(dialog.getOutputName());
				dd.setOutputNameKind(dialog.getOutputNameKind());
			} else {
				dd.setOutputName(null);
				dd.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);
				dd.setUsedAsInput(false);
			}
			dd.setPublish(dialog.getIsPublish());
			dd.setCondition(dialog.getCondition());
			dd.setDeployType(dialog.getDeployType());
			dd.setPublishType(dialog.getPublishType());
			dd.setConsolidateLog(dialog.getConsolidateLog());
			dd.setCompact(dialog.getCompact());
			dd.setHfs(dialog.getHfs());
			fDDAllocations.add(dd);
			resolveDDName();
			fTableViewer.refresh();
			updateButtonEnablement();
			notifyDDAllocationsModified();
		}
	}

	/**
	 * Every dialog is given the live allocation list, the concatenations (possibly still null) and
	 * the translator variables, along with the shared cache and validator.
	 */
	private DDAllocationDialog getDDAllocationDialog(IDDAllocation dd, String title, boolean isNew) {
		return new DDAllocationDialog(fParentShell, title, dd, fDDAllocations, fConcatenations, fTranslatorVariables,
				repository, isNew, fSystemDefinitionCache, validator);
	}

	private void editDDAllocation(IDDAllocation dd) {
		// Changes are written into dd in place; the list keeps its size and order, so the button
		// enablement is not recomputed here.
		DDAllocationDialog dialog = getDDAllocationDialog(dd, Messages.DDAllocationsControl_EDIT_TITLE, false);
		if (dialog.open() == Window.OK) {
			IDataDefinitionEntry dde = ModelFactory.eINSTANCE.createDataDefinitionEntry();
			dde.setKind(dialog.getDataDefinitionEntryKind());
			dde.setValue(dialog.getDataDefinitionEntryValue());
			dd.setDataDefinitionEntry(dde);
			dd.setKeep(dialog.getIsKeep());
			dd.setMod(dialog.getIsMod());
			dd.setMember(dialog.getIsMember());
			dd.setName(dialog.getName());
			dd.setOutput(dialog.getIsOutput());
			dd.setUsedAsInput(dialog.getUsedAsInput());
			if (ZosTranslatorUtil.isMemberRenamed(dd)) {
				dd.setOutputName(dialog.getOutputName());
				dd.setOutputNameKind(dialog.getOutputNameKind());
			} else {
				dd.setOutputName(null);
				dd.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);
			}
			dd.setPublish(dialog.getIsPublish());
			dd.setCondition(dialog.getCondition());
			dd.setSequential(dialog.getIsSequential());
			dd.setDeployType(dialog.getDeployType());
			dd.setPublishType(dialog.getPublishType());
			dd.setConsolidateLog(dialog.getConsolidateLog());
			dd.setCompact(dialog.getCompact());
			dd.setHfs(dialog.getHfs());
			resolveDDName();
			fTableViewer.refresh();
			notifyDDAllocationsModified();
		}
	}

	private void moveAllocation(IDDAllocation alloc, boolean up) {
		// For an allocation that is not in the list, indexOf returns -1, and the method does
		// nothing.
		int index = fDDAllocations.indexOf(alloc);
		if (index != -1) {
			// Moves past either end return without refreshing the table or notifying listeners.
			if (up && index == 0) {
				return;
			}
			if (!up && index == fDDAllocations.size() - 1) {
				return;
			}
			// Remove and insert at the neighbouring index: with [A, B, C], moving B up gives index
			// 1, then [A, C], then index 0, then [B, A, C].
			fDDAllocations.remove(index);
			index += up ? -1 : 1;
			fDDAllocations.add(index, alloc);
			fTableViewer.refresh();
			notifyDDAllocationsModified();
			updateButtonEnablement();
		}
	}

	private void removeSelectedDDAllocations() {

		// The confirmation is asked before the selection is read; answering no leaves the list and
		// the table untouched.
		boolean deleteConfirmed = MessageDialog.openQuestion(fParentShell, Messages.DDAllocationControl_CONFIRM_TITLE,
				Messages.DDAllocationControl_CONFIRM);
		if (deleteConfirmed) {
			ISelection selection = fTableViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				List<IDDAllocation> entriesRemoved = new ArrayList<IDDAllocation>();
				Iterator<?> iter = structuredSelection.iterator();
				while (iter.hasNext()) {
					// Each selected element is cast to IDDAllocation; the viewer's input holds
					// only allocations. List.remove(Object) drops the first equal entry.
					IDDAllocation dd = (IDDAllocation) iter.next();
					fTableViewer.remove(dd);
					fDDAllocations.remove(dd);
					entriesRemoved.add(dd);
				}
				// With nothing removed, no refresh or notification is sent.
				if (!entriesRemoved.isEmpty()) {
					fTableViewer.refresh();
					updateButtonEnablement();
					notifyDDAllocationsModified();
				}
			}
		}
	}

	/*
	 * Returns the current selection of the table viewer.
	 */
	private IStructuredSelection getCurrentPropertySelection() {
		return (IStructuredSelection) fTableViewer.getSelection();
	}

	private void updateButtonEnablement() {

		// Returns early until the buttons are created, so the method can be called before
		// construction finishes.
		if (fEditButton == null)
			return;

		IStructuredSelection selection = getCurrentPropertySelection();

		fAddButton.setEnabled(isEditable);
		// Copy and Edit need exactly one selected row; Remove needs at least one.
		fCopyButton.setEnabled((selection.size() == 1)); // Single selection of
															// DD
														// allocation
		fEditButton.setEnabled((selection.size() == 1)); // Single selection of
															// DD
														// allocation
		fRemoveButton.setEnabled(!selection.isEmpty());
		// For a list of three, selecting index 0 disables Up, and selecting index 2 disables Down
		// because 2 < 2 is false.
		fUpButton.setEnabled((selection.size() == 1) && (fDDAllocations.indexOf(selection.getFirstElement()) > 0));
		fDownButton.setEnabled((selection.size() == 1)
				&& (fDDAllocations.indexOf(selection.getFirstElement()) < (fDDAllocations.size() - 1)));
	}

	private Button createButton(Composite parent, String label, int style) {
		// Uses the forms toolkit when one is given; otherwise it creates a plain SWT push button
		// with the label.
		if (fToolkit != null) {
			Button newButton = fToolkit.createButton(parent, label, style);
			return newButton;
		}

		Button button = new Button(parent, style);
		button.setText(label);
		return button;
	}

	private void handleDoubleClick(DoubleClickEvent event) {
		// This is wired only when the control is editable, and it opens the editor only for the
		// first element double-clicked.
		ISelection selection = event.getSelection();
		if (!(selection instanceof IStructuredSelection))
			return;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof IDDAllocation) {
			IDDAllocation dd = (IDDAllocation) element;
			editDDAllocation(dd);
		}
	}

	private void setButtonLayoutData() {
		// Each button fills its grid cell horizontally, so all the buttons in the bar have the
		// same width.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fAddButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fCopyButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fEditButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fUpButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fDownButton);
	}

	public void setEnabled(boolean b) {
		if (!b) {
			fAddButton.setEnabled(false);
			fCopyButton.setEnabled(false);
			fEditButton.setEnabled(false);
			fRemoveButton.setEnabled(false);
			fUpButton.setEnabled(false);
			fDownButton.setEnabled(false);
		} else {
			// Enabling recomputes the button states from the current selection instead of turning
			// every button on.
			updateButtonEnablement();
		}
	}

	// Updates the map with Data Definition Name Id -> human-readable names:
	private void resolveDDName() {

		// With no list there is nothing to resolve, and no job is scheduled.
		if (fDDAllocations == null) {
			return;
		}

		final Job job = new SystemDefinitionJob(Messages.DataDefinitionEntryLabelHelper_JOB_LABEL, false) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// The job walks the live list on a background thread, while the UI thread may
				// change the same list.
				Iterator<IDDAllocation> iterator = fDDAllocations.iterator();

				while (iterator.hasNext()) {
					IDDAllocation nextAlloc = iterator.next();
					IDataDefinitionEntry entry = nextAlloc.getDataDefinitionEntry();
					// These four kinds are labelled directly by getDDName, so no data set
					// definition is looked up for them.
					if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable") //$NON-NLS-1$
							|| entry.getKind().equals("com.ibm.teamz.langdef.entry.constant.instream") //$NON-NLS-1$
							|| entry.getKind().equals("com.ibm.teamz.langdef.entry.hfs") //$NON-NLS-1$
							|| (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.constant") //$NON-NLS-1$
									&& entry.getValue().equals("com.ibm.teamz.langdef.entry.constant.input"))) { //$NON-NLS-1$
						continue;
					}

					String dataDefUuid = entry.getValue();
					String label = null;
					try {
						// Empty values and UUIDs already in the map are skipped, so each
						// definition is fetched at most once while its name stays cached.
						if (dataDefUuid.length() > 0 && !ddIdExists(dataDefUuid)) {

							IDataSetDefinition dataDef = null;
							UUID dataDefUuidValue = UUID.valueOf(dataDefUuid);
							IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE
									.createItemHandle(dataDefUuidValue, null);
							dataDef = (IDataSetDefinition) fSystemDefinitionCache.getSystemDefinition(handle, monitor);
							// The allocation's sequential flag is set from the fetched definition,
							// to true when its dsType is 1.
							nextAlloc.setSequential(dataDef.getDsType() == 1);
							label = dataDef.getName();
							if (dataDef.isArchived()) {
								// Archived definitions keep their name, followed by the archived
								// suffix.
								label += com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
							}

						}
					} catch (TeamRepositoryException e) {
						// the name stays unresolved
					}

					// A failed lookup leaves label null, so nothing is stored and getDDName keeps
					// returning the pending text for that entry.
					if (label != null)
						ddIdNameMap.put(entry.getValue(), label);
				}
				return Status.OK_STATUS;
			}

			private boolean ddIdExists(String ddIdKey) {
				// Returns false for an empty map and otherwise tests the key set, which gives the
				// same result as containsKey.
				if ((ddIdNameMap == null) || (ddIdNameMap.isEmpty()))
					return false;

				else
					return ddIdNameMap.keySet().contains(ddIdKey);
			}

			@Override
			protected void jobFinished(IStatus status) {
				// The job runs off the UI thread, so the refresh is posted to the display thread;
				// it runs whatever status the job ended with.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The control may be disposed before the job finishes, and refreshing a
						// disposed table would fail.
						if (!fTableViewer.getTable().isDisposed()) {
							fTableViewer.refresh();
						}
					}
				});
			}
		};
		// Scheduling returns at once; each call starts a separate job, so several lookups can run
		// at the same time.
		job.schedule();

	}

	/*
	 * Returns the display name of the data definition of the given DD
	 * allocation.
	 */
	public String getDDName(IDDAllocation ddAlloc) {
		
		// Uses the same four kinds that the job skips, so those labels never wait for a lookup.
		IDataDefinitionEntry entry = ddAlloc.getDataDefinitionEntry();

		if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
			return entry.getValue();
		}
		if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.constant") //$NON-NLS-1$
				&& entry.getValue().equals("com.ibm.teamz.langdef.entry.constant.input")) { //$NON-NLS-1$
			return Messages.DataDefinitionEntryLabelHelper_INPUT;
		}

		if (entry.getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) { //$NON-NLS-1$
			return Messages.DataDefinitionEntryLabelHelper_INSTREAM;
		}
		
		if(entry.getKind().equals("com.ibm.teamz.langdef.entry.hfs")) { //$NON-NLS-1$
			// For the hfs kind the label is the HFS path, or an empty string when the HFS object
			// or its path is null.
			return ddAlloc.getHfs() == null ? "" //$NON-NLS-1$
				: ddAlloc.getHfs().getPath() == null ? "" : ddAlloc.getHfs().getPath(); //$NON-NLS-1$
		}

		// Any other kind is looked up by the entry value (a definition UUID); if there is no name
		// yet, or the lookup failed, the pending message is shown.
		String label = ddIdNameMap.get(entry.getValue());

		if (label == null)
			return Messages.ConcatenationLabelProvider_PENDING;
		else
			return label;

	}
}
