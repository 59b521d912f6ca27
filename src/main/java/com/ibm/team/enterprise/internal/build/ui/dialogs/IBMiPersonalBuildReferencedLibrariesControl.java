/*
 * Provides an SWT control for editing an ordered list of library names that arrives and leaves as
 * one colon-separated string. The constructor splits that string into a mutable list. The same
 * list is both the table viewer's input and the model that the add, edit, remove and move handlers
 * change in place. After each change the handler refreshes the viewer and tells the registered
 * listeners. Button enablement is worked out again from the current selection after every
 * selection change and every move or removal. getBaseLibraryListProperty joins the list back with
 * colons for saving.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.ListenerList;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * The base library list is held in baseLibraryListEntries; callers read the result through
 * getBaseLibraryListProperty and hear of changes through addListener.
 */
public class IBMiPersonalBuildReferencedLibrariesControl {
	private static final String COLUMN_LIBRARY = "library";//$NON-NLS-1$
	protected TableViewer fTableViewer;
	/**
	 * Model and viewer input at once: handlers change this list directly and then call
	 * fTableViewer.refresh(), so the table and the list must never be given different list
	 * objects.
	 */
	protected List<String> baseLibraryListEntries;
	protected Button fAddButton;
	protected Button fEditButton;
	protected Button fRemoveButton;
	protected Button fMoveUpButton;
	protected Button fMoveDownButton;
	protected Shell fParentShell;
	/**
	 * Listeners of any type may be stored, but notifyBaseLibraryListTableModified only calls those
	 * that are BaseLibraryListControlListener.
	 */
	protected ListenerList fListenerList = new ListenerList();
	
	public IBMiPersonalBuildReferencedLibrariesControl(Composite parent, String baseLibraryListProperty) {
		fParentShell = parent.getShell();
		
		Composite fComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fComposite);

		Composite tableComposite = new Composite(fComposite, SWT.NONE);
		Table table = new Table(tableComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Sizes the table area to 450 pixels wide and five rows high as a preferred size; grab
		// lets it grow with the parent.
		GridDataFactory.fillDefaults().hint(450, table.getItemHeight() * 5).grab(true, true).span(1, 1).applyTo(tableComposite);
		
		TableColumnLayout tableLayout = new TableColumnLayout();
		String[] columnProperties = new String[] { COLUMN_LIBRARY };
		String[] columnHeader = new String[] { Messages.LibraryListControl_LIBRARY};
		// There is only one column, so a weight of 5 just makes it fill the full table width.
		int[] columnWeight = new int[] { 5 };
		
		for (int i = 0; i < columnHeader.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeader[i]);
			tableLayout.setColumnData(column, new ColumnWeightData(columnWeight[i]));
		}
		
		tableComposite.setLayout(tableLayout);
	
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		fTableViewer = new TableViewer(table);
		fTableViewer.setColumnProperties(columnProperties);
		
		BaseLibraryListTableContentProvider contentProvider = new BaseLibraryListTableContentProvider();
		BaseLibraryListTableLabelProvider labelProvider = new BaseLibraryListTableLabelProvider(fTableViewer);
		
		fTableViewer.setContentProvider(contentProvider);
		fTableViewer.setLabelProvider(labelProvider);
		// The parsed list is kept in the field before it is set as input, so later edits to the
		// field show in the table.
		baseLibraryListEntries = getBaseLibraryList(baseLibraryListProperty);
		fTableViewer.setInput(baseLibraryListEntries);
		
		fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
		fTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event);
			}
		});
		
		Composite buttonBar = new Composite(fComposite, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		buttonBar.setLayout(new GridLayout(1, false));

		fAddButton = new Button(buttonBar, SWT.PUSH);
		fAddButton.setText(Messages.EnterpriseBuildUI_BUTTON_ADD);
		fAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addEntry();
			}
		});
		
		fRemoveButton = new Button(buttonBar, SWT.PUSH);
		fRemoveButton.setText(Messages.EnterpriseBuildUI_BUTTON_REMOVE);
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelectedEntries();
			}
		});
		
		fEditButton = new Button(buttonBar, SWT.PUSH);
		fEditButton.setText(Messages.EnterpriseBuildUI_BUTTON_EDIT);
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editEntry();
			}
		});
		
		fMoveUpButton = new Button(buttonBar, SWT.PUSH);
		fMoveUpButton.setText(Messages.EnterpriseBuildUI_BUTTON_UP);
		fMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveEntries(true);
			}
		});

		fMoveDownButton = new Button(buttonBar, SWT.PUSH);
		fMoveDownButton.setText(Messages.EnterpriseBuildUI_BUTTON_DOWN);
		fMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveEntries(false);
			}
		});

		// Must run after all five buttons exist, because it measures each of them.
		setButtonLayoutData();
		
		// Nothing is selected yet, so this leaves only Add enabled.
		updatePropertyButtonEnablement();
	}
	
	/**
	 * Enabling does not switch every button back on: Add and the table are enabled and the rest
	 * are derived again from the selection, so Edit stays off unless exactly one row is selected.
	 */
	public void enable(boolean enable) {
		if(enable) {
			fTableViewer.getTable().setEnabled(enable);
			fAddButton.setEnabled(enable);
			updatePropertyButtonEnablement();
		} 
		else {
			fTableViewer.getTable().setEnabled(enable);
			fEditButton.setEnabled(enable);
			fMoveDownButton.setEnabled(enable);
			fMoveUpButton.setEnabled(enable);
			fRemoveButton.setEnabled(enable);
			fAddButton.setEnabled(enable);
		}
	}
	
	/**
	 * StringTokenizer skips empty tokens, so leading, trailing or doubled colons add no entries:
	 * "A::B:" gives [A, B]. A null or empty property gives an empty, still mutable list.
	 */
	protected List<String> getBaseLibraryList(String baseLibraryListProperty) {
		ArrayList<String> libraries = new ArrayList<String>();
		
		if(baseLibraryListProperty != null && baseLibraryListProperty.length() > 0) {
			StringTokenizer st = new StringTokenizer(baseLibraryListProperty, new String(new char[]{':'}));

			while (st.hasMoreTokens())
			{
				String lib = st.nextToken();
				libraries.add(lib);
			}
			
			return libraries;
		}
		else {
			return libraries;
		}
	}
	
	/**
	 * Puts a colon only between entries, so [A, B] gives "A:B" and an empty list gives "". A
	 * property read in as "A::B" is therefore written back as "A:B".
	 */
	public String getBaseLibraryListProperty() {
		String libraryList = new String(""); //$NON-NLS-1$
		
		for(int i = 0; i < baseLibraryListEntries.size(); i++) {
			libraryList = libraryList.concat(baseLibraryListEntries.get(i));
			if(i < baseLibraryListEntries.size()-1)
				libraryList = libraryList.concat(new String(new char[]{':'}));
		}
		
		return libraryList;
	}
	
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updatePropertyButtonEnablement();
			}
		};
	}
	
	/**
	 * Edit needs exactly one selected row, and Remove needs at least one.
	 */
	protected void updatePropertyButtonEnablement() {
		IStructuredSelection selection = getCurrentPropertySelection();
		fEditButton.setEnabled(selection.size() == 1);
		fRemoveButton.setEnabled(!selection.isEmpty());
		
		// Up is judged only by the first selected element and Down only by the last. With list [A,
		// B, C] and selection [B, C], Up is enabled because B is at index 1, and Down is disabled
		// because C is at index 2.
		if(!selection.isEmpty()) {
			int size = selection.size();
			String first = (String) selection.getFirstElement();
			
			//Do not enable up button if "first" element is first in list
			if(baseLibraryListEntries.indexOf(first) == 0) {
				fMoveUpButton.setEnabled(false);
			}
			else {
				fMoveUpButton.setEnabled(true);
			}
			
			//do not enable down button if last in group is last in list
			Object last = selection.toList().get(size - 1);
			if(baseLibraryListEntries.indexOf(last) == baseLibraryListEntries.size() - 1) {
				fMoveDownButton.setEnabled(false);
			}
			else {
				fMoveDownButton.setEnabled(true);
			}
		}
		else {
			fMoveDownButton.setEnabled(false);
			fMoveUpButton.setEnabled(false);
		}
	}
	
	/**
	 * A double-click is handled exactly like the Edit button.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		editEntry();
	}
	
	private IStructuredSelection getCurrentPropertySelection() {
		return (IStructuredSelection) fTableViewer.getSelection();
	}
	
	/**
	 * indexOf and remove act on the first equal string in the list.
	 */
	protected void editEntry() {
		ISelection selection = fTableViewer.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		String entry = (String) ((IStructuredSelection) selection).getFirstElement();
		
		BaseLibraryListEntryDialog dialog = new BaseLibraryListEntryDialog(fParentShell,
				Messages.BaseLibraryListControl_EDIT_TITLE, entry, baseLibraryListEntries, false);
				
		if (dialog.open() == Window.OK) {
			// The position is read before removal, and the new value is inserted there, so the
			// edited entry keeps its place in the order.
			int pos = baseLibraryListEntries.indexOf(entry);
			baseLibraryListEntries.remove(entry);
			baseLibraryListEntries.add(pos, dialog.getLibraryListEntry());
			fTableViewer.refresh();
			notifyBaseLibraryListTableModified();
		}
	}
	
	protected void notifyBaseLibraryListTableModified() {
		Object[] listeners = fListenerList.getListeners();
		for(int i = 0; i < listeners.length; i++) {
			if(listeners[i] instanceof BaseLibraryListControlListener) {
				BaseLibraryListControlListener listener = (BaseLibraryListControlListener)listeners[i];
				listener.baseLibraryListModified();
			}
		}
	}
	
	/**
	 * The dialog starts with an empty value and true as its last argument, whereas edit passes
	 * false. The new entry is appended at the end of the list.
	 */
	protected void addEntry() {
		BaseLibraryListEntryDialog dialog = getBuildPropertyDialog(""); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			baseLibraryListEntries.add(dialog.getLibraryListEntry());
			fTableViewer.refresh();
			notifyBaseLibraryListTableModified();
		}
	}
	
	/**
	 * The Up and Down buttons are enabled only when the first selected entry is not at the top, or
	 * the last is not at the bottom, so orig - 1 and orig + 1 stay within the list.
	 */
	protected void moveEntries(boolean up) {
		ISelection selection = fTableViewer.getSelection();
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			
			if(up) {
				// Entries are moved up in selection order. For [A, B, C, D] with B and C selected,
				// B moves from 1 to 0, giving [B, A, C, D], and then C moves from 2 to 1, giving
				// [B, C, A, D].
				for(Iterator<?> iter = structuredSelection.iterator(); iter.hasNext(); ) {
					String entry = (String) iter.next();
					int orig = baseLibraryListEntries.indexOf(entry);
					baseLibraryListEntries.remove(entry);
					baseLibraryListEntries.add(orig-1, entry);
				}
			}
			else {
				//copy the selection to a new list
				//and reverse the order
				Vector<String> move = new Vector<String>();
				for(Iterator<?> iter = structuredSelection.iterator(); iter.hasNext(); ) {
					String entry = (String) iter.next();
					move.add(0, entry);
				}
				
				for(int i = 0; i < move.size(); i++) {
					int orig = baseLibraryListEntries.indexOf(move.get(i));
					baseLibraryListEntries.remove(move.get(i));
					baseLibraryListEntries.add(orig+1, move.get(i));
				}
			}

			fTableViewer.refresh();
			// The selection stays on the moved entries, but their positions have changed, so the
			// Up and Down state is worked out again.
			updatePropertyButtonEnablement();
			notifyBaseLibraryListTableModified();
		}
	}
	
	protected void removeSelectedEntries() {
		// Asks for confirmation before anything is removed; if the user declines, neither the list
		// nor the table changes.
		boolean deleteConfirmed = MessageDialog.openQuestion(fParentShell, Messages.BaseLibraryListControl_CONFIRM_TITLE, Messages.BaseLibraryListControl_CONFIRM);
		
		if(deleteConfirmed) {
			ISelection selection = fTableViewer.getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				
				List<String> entriesRemoved = new ArrayList<String>();
				for(Iterator<?> iter = structuredSelection.iterator(); iter.hasNext(); ) {
					String entry = (String) iter.next();
					// Each entry is taken out of both the viewer and the model list, so the two
					// stay matched before the refresh.
					fTableViewer.remove(entry);
					baseLibraryListEntries.remove(entry);
					entriesRemoved.add(entry);
				};
				
				// Refreshing and notifying are skipped when the selection was empty.
				if(!entriesRemoved.isEmpty()) {
					fTableViewer.refresh();
					updatePropertyButtonEnablement();
					notifyBaseLibraryListTableModified();
				}
			}
		}
	}
	
	/**
	 * Used only by addEntry; it passes the live list and true, matching the add form of the
	 * dialog.
	 */
	private BaseLibraryListEntryDialog getBuildPropertyDialog(String entry) {

		return new BaseLibraryListEntryDialog(fParentShell, Messages.BaseLibraryListControl_ADD_TITLE, entry,
				baseLibraryListEntries, true);
	}
	
	public void addListener(BaseLibraryListControlListener baseLibraryListControlListener) {
		fListenerList.add(baseLibraryListControlListener);
	}
	
	/**
	 * Gives every button the same width: the larger of 61 horizontal dialog units, taken from the
	 * Add button's font, and the widest preferred width among the five buttons.
	 */
	private void setButtonLayoutData() {
		GC gc = new GC(fAddButton);
		gc.setFont(fAddButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// Only the font metrics are needed, so the graphics context is released at once.
		gc.dispose();
		
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
		
		Point minSize = fAddButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);              
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize= fRemoveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);              
		maxWidth= Math.max(maxWidth, minSize.x);
		minSize = fMoveUpButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fMoveDownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fEditButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		
		// Each button needs its own GridData object, because a layout data instance is not shared
		// between controls.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fAddButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRemoveButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fMoveUpButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fMoveDownButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fEditButton.setLayoutData(gridData);
	}
}
