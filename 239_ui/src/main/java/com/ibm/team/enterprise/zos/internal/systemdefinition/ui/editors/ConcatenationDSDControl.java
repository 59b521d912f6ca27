/*
 * An editor control that shows an ordered list of data definition entries in a two-column table
 * (name and member) and, when editable, offers Add, Remove, Edit, Up and Down buttons beside it.
 * The list passed to the constructor is the viewer's input and is changed in place by every
 * action. After each change the control refreshes the viewer and recomputes which buttons are
 * enabled from the current selection. Add and edit take their values from dialogs built by
 * getConcatenationDSDDialog. An entry is not added, or an edit not applied, when it would match an
 * existing entry's value, kind and member flag. Widgets come from the form toolkit when one is
 * supplied and are plain SWT widgets otherwise.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConcatenationDSDControl extends AbstractCompositeSystemDefinitionControl {

	protected ITeamRepository fTeamRepository;

	protected Shell fParentShell;

	/**
	 * The caller's list, shared with the table as its input. Its order is the row order that Up
	 * and Down change, and getConcatenationDSDs hands back this same object.
	 */
	protected List<IDataDefinitionEntry> fDataDefinitionEntries;

	/**
	 * These buttons exist only when the control is built editable and stay null otherwise.
	 */
	protected Button fAddConcatenationDSDButton;
	protected Button fEditConcatenationDSDButton;
	protected Button fRemoveConcatenationDSDButton;
	protected Button fUpButton;
	protected Button fDownButton;

	protected TableViewer fTableViewer;

	private static final String COLUMN_NAME = "name"; //$NON-NLS-1$
	private static final String COLUMN_MEMBER = "member"; //$NON-NLS-1$

	private final FormToolkit fToolkit;
	private final Composite fComposite;

	public ConcatenationDSDControl(Composite parent, FormToolkit toolkit, List<IDataDefinitionEntry> concatenationDSDs, ITeamRepository teamRepository, boolean isEditable) {
		// Delegates with a null definition cache.
		this(parent, toolkit, concatenationDSDs, teamRepository, isEditable, null);
	}
	
	public ConcatenationDSDControl(Composite parent, FormToolkit toolkit, List<IDataDefinitionEntry> concatenationDSDs, ITeamRepository teamRepository, boolean isEditable, ISystemDefinitionCache definitionCache) {
		super(teamRepository, definitionCache);
		fDataDefinitionEntries = concatenationDSDs;
		fParentShell = parent.getShell();
		fToolkit = toolkit;
		fTeamRepository = teamRepository;
		
		// Composite that holds all of the content in this control
		fComposite = createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
		// Two columns: the table on the left and, when editable, the button bar on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);
		
		// Composite that holds the table viewer
		Composite tableComposite = createComposite(fComposite);
		// A read-only control has no button bar, so the table spans both columns to take the full
		// width.
		GridDataFactory.fillDefaults().grab(true, true).span(isEditable ? 1 : 2, 1).applyTo(tableComposite);

		// MULTI allows several rows to be selected at once, and remove and move act on every
		// selected row.
		int tableFlags = SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
		Table table = createTable(tableComposite, tableFlags);
		TableColumnLayout tcl = new TableColumnLayout();

		String[] columnProperties = new String[] {COLUMN_NAME, COLUMN_MEMBER};
		String[] columnHeaders = new String[] {Messages.ConcatenationsControl_NAME, Messages.ConcatenationsControl_MEMBER};
		// TableColumnLayout splits the table width in these proportions, so name gets 70 percent
		// and member gets 30 percent as the table resizes.
		int columnWeights[] = {70, 30};

		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
		}

		tableComposite.setLayout(tcl);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		fTableViewer = getTableViewer(table);
		fTableViewer.setColumnProperties(columnProperties);
		ConcatenationDSDTableLabelProvider labelProvider = new ConcatenationDSDTableLabelProvider(fTableViewer, teamRepository, this);
		fTableViewer.setContentProvider(new ConcatenationDSDTableContentProvider());
		fTableViewer.setLabelProvider(labelProvider);
		// The viewer reads the shared list directly, so a refresh after a list change is enough to
		// show it.
		fTableViewer.setInput(fDataDefinitionEntries);
		fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
		
		// Only editable controls get double-click editing and the button bar.
		if (isEditable) {
			fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
	
				@Override
				public void doubleClick(DoubleClickEvent event) {
					handleDoubleClick(event);
				}
	
			});

			Composite buttonBar = createComposite(fComposite);
			buttonBar.setLayoutData(new GridData(GridData.END, GridData.FILL, false, true));
			buttonBar.setLayout(new GridLayout(1, false));

			fAddConcatenationDSDButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
			fAddConcatenationDSDButton.addSelectionListener(getAddEntryListener());

			fRemoveConcatenationDSDButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_REMOVE_BUTTON_LABEL, SWT.PUSH);
			fRemoveConcatenationDSDButton.addSelectionListener(getRemoveEntryListener());

			fEditConcatenationDSDButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
			fEditConcatenationDSDButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					IDataDefinitionEntry entry = getSelectedEntry();
					if (entry != null) {
						editEntry(entry);
					}
				}
			});

			fUpButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_UP_BUTTON, SWT.PUSH);
			fUpButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					moveEntries(true);
				}
			});

			fDownButton = createButton(buttonBar, Messages.DataDefinitionEntryControl_DOWN_BUTTON, SWT.PUSH);
			fDownButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					moveEntries(false);
				}
			});


			// With no selection at start, Edit, Remove, Up and Down begin disabled and only Add is
			// usable.
			updateButtonEnablement();
			// Gives all five buttons one common width.
			setButtonLayoutData();
		}
		
	}
	
	/**
	 * Moves every selected entry one position up or down in the shared list. Up handles entries in
	 * selection order, and each is removed and reinserted one index lower; for example, [A,B,C,D]
	 * with B and C selected becomes [B,A,C,D] and then [B,C,A,D]. Down first reverses the
	 * selection so the lowest entry moves first and does not land on a selected neighbour;
	 * [A,B,C,D] with B and C selected becomes [A,B,D,C] and then [A,D,B,C]. updateButtonEnablement
	 * disables Up when the first selected entry is at index 0, which keeps orig-1 from being -1.
	 */
	private void moveEntries(boolean up) {
		ISelection selection = fTableViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			if (up) {
				Iterator <?>iter = structuredSelection.iterator();
				while (iter.hasNext()) {
					IDataDefinitionEntry entry = (IDataDefinitionEntry)iter.next();
					int orig = fDataDefinitionEntries.indexOf(entry);
					fDataDefinitionEntries.remove(entry);
					fDataDefinitionEntries.add(orig-1, entry);
				}
			} else {
				Vector<IDataDefinitionEntry> move = new Vector<IDataDefinitionEntry>();
				Iterator <?>iter = structuredSelection.iterator();
				while (iter.hasNext()) {
					IDataDefinitionEntry entry = (IDataDefinitionEntry)iter.next();
					move.add(0, entry);
				}
				for (int i = 0; i < move.size(); i++) {
					int orig = fDataDefinitionEntries.indexOf(move.get(i));
					fDataDefinitionEntries.remove(move.get(i));
					fDataDefinitionEntries.add(orig+1, move.get(i));
				}
			}
			// The list was changed directly, so the viewer has to re-read it, and button states
			// are recomputed for the new positions.
			fTableViewer.refresh();
			updateButtonEnablement();
		}
	}

	protected SelectionListener getRemoveEntryListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedEntries();
			}
		};
	}

	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonEnablement();
			}

		};
	}

	protected SelectionListener getAddEntryListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addConcatenationDSD();
			}
		};
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<IDataDefinitionEntry> getConcatenationDSDs() {
		return fDataDefinitionEntries;
	}

	/**
	 * Later actions change this new list, and the viewer's input is swapped to it.
	 */
	public void setDataDefinitionEntries(List<IDataDefinitionEntry> concatenationDSDs) {
		fDataDefinitionEntries = concatenationDSDs;
		fTableViewer.setInput(fDataDefinitionEntries);
		updateButtonEnablement();
	}

	public Composite getComposite() {
		return fComposite;
	}

	/**
	 * A blank entry is passed to the dialog as its starting point. The dialog may return several
	 * entries, and each one that does not match an existing entry is appended at the end. Because
	 * each is added before the next is checked, a repeat inside the returned list is also skipped.
	 * Cancel leaves the list unchanged.
	 */
	private void addConcatenationDSD() {
		IDataDefinitionEntry concatDSD = ModelFactory.eINSTANCE.createDataDefinitionEntry();

		String title = Messages.DataDefinitionEntryControl_ADD_DATA_DEF_TITLE;
		ConcatenationDSDDialog dialog = getConcatenationDSDDialog(concatDSD, title, true);

		if (dialog.open() == Window.OK) {
			List<IDataDefinitionEntry> selectedDSDs = dialog.getConcatenationDSDs();
			for (IDataDefinitionEntry selectedDSD : selectedDSDs) {
				if (!isDuplicate(selectedDSD))
					fDataDefinitionEntries.add(selectedDSD);
			}
			fTableViewer.refresh();
			updateButtonEnablement();
		} else
			return;
	}

	/**
	 * is Duplicate here just means if value, kind, and member have all been used before in another concat DSD
	 */
	protected boolean isDuplicate(IDataDefinitionEntry entry) {
		// Linear scan over the shared list. The entry's value and kind must be non-null, since
		// equals is called on them.
		boolean duplicate = false;
		for (IDataDefinitionEntry o : fDataDefinitionEntries) {
			if (entry.getValue().equals(o.getValue()) && entry.getKind().equals(o.getKind()) && entry.isMember() == o.isMember()) {
				duplicate = true;
				break;
			}
		}

		return duplicate;
	}


	protected ConcatenationDSDDialog getConcatenationDSDDialog(IDataDefinitionEntry dataDefEntry, String title, boolean isNew) {
		// Overridable factory; isNew tells the dialog whether it is adding an entry or editing
		// one.
		return new ConcatenationDSDDialog(fComposite.getShell(), title, dataDefEntry, isNew, fTeamRepository);
	}

	private void editEntry(IDataDefinitionEntry concatDSD) {
		String title = Messages.DataDefinitionEntryControl_EDIT_DATA_DEF_TITLE;
		ConcatenationDSDDialog dialog = getConcatenationDSDDialog(concatDSD, title, false);
		if (dialog.open() == Window.OK) {
			// The dialog's first result is copied into a scratch entry and tested for duplicates
			// before the real entry is changed. An edit that matches any entry, including the
			// edited entry's own unchanged values, is dropped silently. Only kind, value and
			// member are copied.
			IDataDefinitionEntry concatDSDTemp = ModelFactory.eINSTANCE.createDataDefinitionEntry();
			List<IDataDefinitionEntry> resultList = dialog.getConcatenationDSDs();
			if (resultList != null && !resultList.isEmpty()) {
				IDataDefinitionEntry firstEntry = resultList.get(0);
				concatDSDTemp.setKind(firstEntry.getKind());
				concatDSDTemp.setValue(firstEntry.getValue());
				concatDSDTemp.setMember(firstEntry.isMember());
				if (!isDuplicate(concatDSDTemp)) {
					concatDSD.setKind(firstEntry.getKind());
					concatDSD.setValue(firstEntry.getValue());
					concatDSD.setMember(firstEntry.isMember());
				}
			}
			// Refreshes even when nothing was applied, so the table shows the entry's current
			// fields.
			fTableViewer.refresh();
		}
	}

	private void removeSelectedEntries() {
		// Confirmation is asked before the selection is read; answering no leaves everything
		// untouched.
		boolean deleteConfirmed = MessageDialog.openQuestion(fParentShell, Messages.DataDefinitionEntryControl_CONFIRM_TITLE, Messages.DataDefinitionEntryControl_CONFIRM);
		if (deleteConfirmed) {
			ISelection selection = fTableViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				List<IDataDefinitionEntry> entriesRemoved = new ArrayList<IDataDefinitionEntry>();
				Iterator<IDataDefinitionEntry> iter = structuredSelection.iterator();
				while (iter.hasNext()) {
					IDataDefinitionEntry entry = iter.next();
					// Each entry is removed from both the viewer and the list so that the two stay
					// in step.
					fTableViewer.remove(entry);
					fDataDefinitionEntries.remove(entry);
					entriesRemoved.add(entry);
				}
				// The removed list only decides whether a refresh is needed, so an empty selection
				// causes no redraw.
				if (!entriesRemoved.isEmpty()) {
					fTableViewer.refresh();
					updateButtonEnablement();
				}
			}
		}
	}

	protected IStructuredSelection getCurrentEntrySelection() {
		// The cast relies on the table viewer always giving a structured selection.
		return (IStructuredSelection) fTableViewer.getSelection();
	}

	private IDataDefinitionEntry getSelectedEntry() {
		IStructuredSelection selection = getCurrentEntrySelection();
		// Only the first selected element is used; null is returned when nothing is selected.
		Object element = selection.getFirstElement();
		if (element instanceof IDataDefinitionEntry) {
			return (IDataDefinitionEntry) element;
		}

		return null;
	}

	/**
	 * Edit needs exactly one selected row, and Remove needs at least one. Up is disabled when the
	 * first selected entry is at index 0. Down is disabled when the first index plus the selection
	 * size equals the list size; for example, rows 3 and 4 of a five-row list give 3+2=5, so Down
	 * is off.
	 */
	private void updateButtonEnablement() {
		// Read-only controls have no buttons, so there is nothing to update.
		if (fEditConcatenationDSDButton == null)
			return;

		IStructuredSelection selection = getCurrentEntrySelection();
		fEditConcatenationDSDButton.setEnabled(selection.size() == 1);
		fRemoveConcatenationDSDButton.setEnabled(!selection.isEmpty());
		if (!selection.isEmpty()) {
			int size = selection.size();
			IDataDefinitionEntry first = (IDataDefinitionEntry)selection.getFirstElement();
			if (fDataDefinitionEntries.indexOf(first) == 0)
				fUpButton.setEnabled(false);
			else
				fUpButton.setEnabled(true);
			if ((fDataDefinitionEntries.indexOf(first) + size) == fDataDefinitionEntries.size())
				fDownButton.setEnabled(false);
			else
				fDownButton.setEnabled(true);
		} else {
			fDownButton.setEnabled(false);
			fUpButton.setEnabled(false);
		}
	}

	private Composite createComposite(Composite parent){
		// Uses the toolkit for form styling when it is present, otherwise a plain composite.
		if(fToolkit != null){
			return fToolkit.createComposite(parent);
		}
		else{
			return new Composite(parent, SWT.NONE);
		}
	}

	private Button createButton(Composite parent,String label,int style){
		// Without a toolkit the label has to be set on the new button directly.
		if(fToolkit != null){
			return fToolkit.createButton(parent, label, style);
		}
		else{
			Button button = new Button(parent,style);
			button.setText(label);
			return button;
		}
	}

	private Table createTable(Composite parent,int style){
		// Same toolkit fallback as createComposite, for the table.
		if(fToolkit != null){
			return fToolkit.createTable(parent, style);
		}
		else{
			return new Table(parent, style);
		}		
	}

	/**
	 * Double-clicking opens the edit dialog for the first element of the clicked selection, the
	 * same path the Edit button takes.
	 */
	private void handleDoubleClick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		if(!(selection instanceof IStructuredSelection)){
			return;
		}
		Object element = ((IStructuredSelection)selection).getFirstElement();
		if(element instanceof IDataDefinitionEntry){
			IDataDefinitionEntry entry = (IDataDefinitionEntry) element;
			editEntry(entry);
		}
	}	

	private void setButtonLayoutData() {
		// A temporary GC reads the button font's metrics and is disposed right away, since it
		// holds a native resource.
		GC gc = new GC(fAddConcatenationDSDButton);
		gc.setFont(fAddConcatenationDSDButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		// 61 horizontal dialog units, converted to pixels for this font, act as the minimum button
		// width.
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);

		// The widest preferred width among the five buttons wins. If 61 units come to 90 pixels
		// and Remove needs 100, every button gets 100.
		Point minSize = fAddConcatenationDSDButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		minSize = fEditConcatenationDSDButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		minSize = fRemoveConcatenationDSDButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		minSize = fUpButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		minSize = fDownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		// Each button gets its own GridData because SWT layout data objects are not shared between
		// controls.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fAddConcatenationDSDButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fEditConcatenationDSDButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRemoveConcatenationDSDButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fUpButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fDownButton.setLayoutData(gridData);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		fAddConcatenationDSDButton.setEnabled(enabled);
		fEditConcatenationDSDButton.setEnabled(enabled);
		fRemoveConcatenationDSDButton.setEnabled(enabled);
		
		fTableViewer.getTable().setEnabled(enabled);
		if(enabled)
			updateButtonEnablement();
	}
	
	@Override
	public Viewer getViewer() {
		return fTableViewer;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * A hook that lets subclasses supply a different viewer for the same table.
	 */
	protected TableViewer getTableViewer(Table table) {
		return new TableViewer(table);
	}

	/**
	 * Re-reads the shared list, for changes made to it from outside this control.
	 */
	public void refresh() {
		fTableViewer.refresh();
	}
	
}
