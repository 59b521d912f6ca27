/*
 * Shows a list of build items in a six-column JFace table inside a forms toolkit and lets the user
 * add, edit, remove and reorder them with a column of buttons beside the table. The list passed to
 * the constructor, or set later, is both the viewer input and the object that add, remove and move
 * change in place. After each completed change the viewer is refreshed and notifyChange hands that
 * same list to the single registered listener. Selection changes in the viewer drive which buttons
 * are enabled. The constructor builds every widget, so it must finish before any other method is
 * used.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.internal.common.MicrosoftBuildItem;
import com.ibm.team.build.internal.ui.dialogs.MicrosoftBuildInputDataDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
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

public class MicrosoftBuildItemsTableControl {

	private Button fAddSolutionButton;
	private Button fEditSolutionButton;
	private Button fRemoveSolutionButton;
	private Button fMoveUpBuildItemButton;
	private Button fMoveDownBuildItemButton;
	protected Shell fParentShell;
	/**
	 * Live list shown by the viewer and passed to the listener; add, remove and swap change this
	 * object directly rather than a copy.
	 */
	protected List<MicrosoftBuildItem> fBuildItemProperties;
	private TableViewer fTableViewer;
	private Composite solutionsToBuildComposite;
	/**
	 * At most one listener; when it is null, changes are made silently.
	 */
	private IMicrosoftBuildItemControlListener fChangeListener;
	
	/**
	 * Read in parallel with COLUMN_HEADERS_DESC by index, so both arrays need the same length: if
	 * the descriptions array were shorter, the column loop would throw.
	 */
	private static final String[] COLUMN_HEADERS = { BuildUIMessages.MicrosoftBuildConfigurationEditor_SOLUTION_LABEL, 
													BuildUIMessages.MicrosoftBuildConfigurationEditor_CONFIG_LABEL,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_TYPE_LABEL,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_OUTPUT_LABEL,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_ADDITIONAL_ARG_LABEL,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_WORKING_DIR_LABEL };

	/**
	 * Tooltip text for each column, matched to COLUMN_HEADERS by position.
	 */
	private static final String[] COLUMN_HEADERS_DESC = { BuildUIMessages.MicrosoftBuildConfigurationEditor_SOLUTION_DESC, 
													BuildUIMessages.MicrosoftBuildConfigurationEditor_CONFIG_DESC,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_TYPE_DESC,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_OUTPUT_DESC,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_BUILD_ADDITIONAL_ARG_DESC,
													BuildUIMessages.MicrosoftBuildConfigurationEditor_WORKING_DIR_DESC };

	
	public MicrosoftBuildItemsTableControl(Composite parent, FormToolkit fToolkit, List<MicrosoftBuildItem> buildItemProperties) {
		fParentShell = parent.getShell();
		fBuildItemProperties = buildItemProperties;
		
		// A null list is replaced by an empty one so add and the index helpers can work; the
		// caller only sees this replacement through getBuildProperties.
		if (fBuildItemProperties == null)
			fBuildItemProperties = new ArrayList<MicrosoftBuildItem>(1);
		
		Composite lableComposite = fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(lableComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(lableComposite);
		fToolkit.createLabel(lableComposite, BuildUIMessages.MicrosoftBuildConfigurationEditor_SOLUTION_DESC);
		
		// Two grid columns: the table composite takes the first and the button bar the second.
		solutionsToBuildComposite = fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(solutionsToBuildComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(solutionsToBuildComposite);
		
		Composite tableComposite = fToolkit.createComposite(solutionsToBuildComposite);
		GridDataFactory.fillDefaults().grab(true, true).span(1, 1).applyTo(tableComposite);

		Table table = fToolkit.createTable(tableComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		fTableViewer = new TableViewer(table);
		
		// Every column gets weight 10, so the six columns split the table width equally, one sixth
		// each.
		TableColumnLayout layout = new TableColumnLayout();
        
        for (int i = 0; i < COLUMN_HEADERS.length; i++) {
	        TableColumn column=new TableColumn(table,SWT.NONE);
	        column.setText(COLUMN_HEADERS[i]);
	        column.setToolTipText(COLUMN_HEADERS_DESC[i]);
	        layout.setColumnData(column,new ColumnWeightData(10));
        }
        
        // TableColumnLayout only sizes the columns when it is the layout of the composite that
        // holds the table.
        tableComposite.setLayout(layout);		
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		fTableViewer.setContentProvider(new ArrayContentProvider());
		fTableViewer.setLabelProvider(getLabelProvider());
		// ArrayContentProvider reads the list's elements when the viewer refreshes, so later
		// changes to the list appear only after refresh() is called.
		fTableViewer.setInput(fBuildItemProperties);
		fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
		fTableViewer.addDoubleClickListener(getDoubldClickListener());

		Composite buttonBar = fToolkit.createComposite(solutionsToBuildComposite);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		GridLayout layout2 = new GridLayout(1, false);
		buttonBar.setLayout(layout2);

		// The edit and move handlers check that something is selected before acting, because
		// getSelectedProperty returns null when the selection is empty.
		fAddSolutionButton = fToolkit.createButton(buttonBar, BuildUIMessages.MicrosoftBuildConfigurationEditor_ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fAddSolutionButton.addSelectionListener(getAddSolutionListener());
		fEditSolutionButton = fToolkit.createButton(buttonBar, BuildUIMessages.MicrosoftBuildConfigurationEditor_EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		fEditSolutionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MicrosoftBuildItem buildItem = getSelectedProperty();
				if (buildItem != null)
					editProperty(buildItem);
			}
		});
		fRemoveSolutionButton = fToolkit.createButton(buttonBar, BuildUIMessages.MicrosoftBuildConfigurationEditor_REMOVE_BUTTON_LABEL, SWT.PUSH);
		fRemoveSolutionButton.addSelectionListener(getRemovePropertyListener());
		fMoveUpBuildItemButton = fToolkit.createButton(buttonBar, BuildUIMessages.MicrosoftBuildConfigurationEditor_MOVEUP_BUTTON_LABEL, SWT.PUSH);
		fMoveUpBuildItemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MicrosoftBuildItem buildItem = getSelectedProperty();
				if (buildItem != null)
					moveProperty(true);
			}
		});
		fMoveDownBuildItemButton = fToolkit.createButton(buttonBar, BuildUIMessages.MicrosoftBuildConfigurationEditor_MOVEDOWN_BUTTON_LABEL, SWT.PUSH);
		fMoveDownBuildItemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MicrosoftBuildItem buildItem = getSelectedProperty();
				if (buildItem != null)
					moveProperty(false);
			}
		});
		
		// Runs only after all five buttons exist, because enablement touches four of them and
		// layout sizing touches all five.
		updatePropertyButtonEnablement();
		setButtonLayoutData();
	}
	
	protected SelectionListener getRemovePropertyListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelectedProperties();
			}
		};
	}
	
	/**
	 * Each selected item is removed from the viewer and from the list one at a time, and the
	 * listener is notified once per item: removing three selected rows calls it three times.
	 * List.remove(Object) matches with equals and removes only the first match.
	 */
	private void removeSelectedProperties() {
		ISelection selection = fTableViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				MicrosoftBuildItem buildProperty = (MicrosoftBuildItem) iter.next();
				fTableViewer.remove(buildProperty);
				fBuildItemProperties.remove(buildProperty);
				notifyChange();
			}
		}
	}
	
	/**
	 * The dialog is given the existing item. Only OK refreshes the whole table and notifies;
	 * cancel changes nothing visible and sends no notification.
	 */
	private void editProperty(MicrosoftBuildItem buildItem) {
		MicrosoftBuildInputDataDialog dialog = new MicrosoftBuildInputDataDialog(fParentShell, BuildUIMessages.MicrosoftBuildConfigurationEditor_EDIT_BUILD_ITEM_DESC, buildItem);
		if (dialog.open() == IDialogConstants.OK_ID) {
			fTableViewer.refresh();
			notifyChange();
		}
	}
	
	/**
	 * The position is found by identity, then the item swaps places with its neighbour. Example:
	 * with [A, B, C] and B selected at index 1, moving up swaps indexes 1 and 0 to give [B, A, C].
	 * Moving the first item up or the last item down does nothing and sends no notification.
	 */
	private void moveProperty(boolean moveUp) {
		MicrosoftBuildItem buildItem = getSelectedProperty();
		int index = getElementIndex(buildItem);
		if (moveUp) {
			if (!isElementFirstItem(buildItem)) {
				Collections.swap(fBuildItemProperties, index, index - 1);	
				fTableViewer.refresh();
				notifyChange();
			}
		}
		else {
			if (!isElementLastItem(buildItem)) {
				Collections.swap(fBuildItemProperties, index, index + 1);	
				fTableViewer.refresh();
				notifyChange();
			}
		}		
	}
	
	
	protected ISelectionChangedListener getSelectionChangedListener() {
		return new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updatePropertyButtonEnablement();
			}
		};
	}

	private IDoubleClickListener getDoubldClickListener() {
    	
		return new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				MicrosoftBuildItem buildItem = getSelectedProperty();
				if (buildItem != null)
					editProperty(buildItem);
			}
		};
	}

	/**
	 * All four buttons are disabled first and then re-enabled by rule. Edit and the move buttons
	 * need exactly one selected row, move up is off at index 0 and move down is off at the last
	 * index, and remove needs any non-empty selection.
	 */
	private void updatePropertyButtonEnablement() {
		IStructuredSelection selection = getCurrentPropertySelection();
		fEditSolutionButton.setEnabled(false);
		fMoveUpBuildItemButton.setEnabled(false);
		fMoveDownBuildItemButton.setEnabled(false);		
		fRemoveSolutionButton.setEnabled(false);
		if (selection.size() == 1) {
			fEditSolutionButton.setEnabled(true);
			fMoveUpBuildItemButton.setEnabled(!isElementFirstItem(getSelectedProperty()));
			fMoveDownBuildItemButton.setEnabled(!isElementLastItem(getSelectedProperty()));
		}
		fRemoveSolutionButton.setEnabled(!selection.isEmpty());
	}

	private ITableLabelProvider getLabelProvider() {
		return new MicrosoftBuildItemLabelProvider();
	}
	
	public Composite getComposite()
	{
		return solutionsToBuildComposite;
	}
	
	/**
	 * The common button width is the larger of the standard dialog button width, converted from
	 * dialog units to pixels with the add button's font metrics, and the preferred widths of the
	 * add, edit and remove buttons. The move buttons receive that width but are not measured.
	 */
	private void setButtonLayoutData() {
		GC gc = new GC(fAddSolutionButton);
		gc.setFont(fAddSolutionButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// The GC holds a native resource and is only needed to read the font metrics, so it is
		// disposed straight away.
		gc.dispose();
	
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		
		Point minSize = fAddSolutionButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fEditSolutionButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fRemoveSolutionButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		
		// A fresh GridData is created for each button because SWT layout data objects must not be
		// shared between controls.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fAddSolutionButton.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fEditSolutionButton.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRemoveSolutionButton.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;		
		fMoveUpBuildItemButton.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fMoveDownBuildItemButton.setLayoutData(gridData);	
	}


	protected SelectionListener getAddSolutionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSolution();
			}
		};
	}

	/**
	 * The dialog's item is appended to the end of the list. Enablement is recomputed because the
	 * last row may no longer be last, which changes the move-down state.
	 */
	private void addSolution() {
		MicrosoftBuildInputDataDialog dialog = getAddSolutionDialog();
		if (dialog.open() == IDialogConstants.OK_ID) {
			fBuildItemProperties.add(dialog.getBuildItem());
			fTableViewer.refresh();
			updatePropertyButtonEnablement();
			notifyChange();
		}
	}

	/**
	 * Protected factory, so a subclass can supply a differently configured add dialog.
	 */
	protected MicrosoftBuildInputDataDialog getAddSolutionDialog() {
		return new MicrosoftBuildInputDataDialog(fParentShell, BuildUIMessages.MicrosoftBuildConfigurationEditor_ADD_BUILD_ITEM_DESC);
	}

	/**
	 * The cast relies on a TableViewer always reporting an IStructuredSelection.
	 */
	protected IStructuredSelection getCurrentPropertySelection() {
		return (IStructuredSelection) fTableViewer.getSelection();
	}

	/**
	 * With several rows selected, only the first selected element is returned; an empty selection
	 * gives null.
	 */
	private MicrosoftBuildItem getSelectedProperty() {
		IStructuredSelection selection = getCurrentPropertySelection();
		Object element = selection.getFirstElement();
		if (element instanceof MicrosoftBuildItem)
			return (MicrosoftBuildItem) element;
		else
			return null;
	}

	/**
	 * Compares with == rather than equals, so an equal but distinct object is not found. It
	 * returns -1 when the item is absent or the list is null.
	 */
	private int getElementIndex(MicrosoftBuildItem buildItem) {
		if (fBuildItemProperties != null) {
			for (int i=0; i<fBuildItemProperties.size(); i++) {
				if (fBuildItemProperties.get(i) == buildItem)
					return i;
			}
			return -1;
		}
		return -1;
	}

	private boolean isElementFirstItem(MicrosoftBuildItem buildItem) {
		 if (getElementIndex(buildItem) == 0)
			 return true;
		 return false;
	}

	/**
	 * For an item that is not found, -1 + 1 is 0, so this is true only when the list is empty.
	 */
	private boolean isElementLastItem(MicrosoftBuildItem buildItem) {
		 if (fBuildItemProperties != null && (getElementIndex(buildItem) + 1) == fBuildItemProperties.size())
			 return true;
		 return false;
	}

	/**
	 * The listener receives the live list, not a snapshot.
	 */
	protected void notifyChange() {
		if (fChangeListener != null)
			fChangeListener.buildItemsChanged(getBuildProperties());
	}
	
	/**
	 * Returns the same list object the table edits, as a raw List.
	 */
	public List getBuildProperties() {
		return fBuildItemProperties;
	}
	
	/**
	 * Replaces both the stored list and the viewer input and recomputes button states, but does
	 * not notify the listener.
	 */
	public void setBuildProperties(List<MicrosoftBuildItem> buildProperties) {
		fBuildItemProperties = buildProperties;
		fTableViewer.setInput(fBuildItemProperties);
		updatePropertyButtonEnablement();
	}

	public TableViewer getTableViewer() {
		return fTableViewer;
	}

	public void setChangeListener(IMicrosoftBuildItemControlListener changeListener) {
		fChangeListener = changeListener;		
	}	
}
