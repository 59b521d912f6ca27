package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract super class to provide functionality for a dialog that allows the
 * selection of a collection of items. Items can be checked through a checkbox
 * or selected in a plain table depending on the value of the single-select
 * flag. Sub-classes are needed in order to provide context-specific
 * behavior.
 */
public abstract class AbstractEditItemsDialog extends Dialog {
	// the dialog's collection of checked items
	protected Set<String> fCheckedItems;
	// the viewer to use for single and multiple select
	protected TableViewer fTableViewer;
	// the widgets that are being used during initialization, and potentially
	// during processing of the dialog.
	protected Label fDescriptionLabel;
    protected Text fDescriptionText;
    protected Button fShowAllItemsButton;
	protected Button fShowSubSetItemsButton;
	protected Button fSelectAllItemsButton;
	protected Button fDeselectAllItemsButton;
	// used for grid layout
	private final GridData GRAB_TRUE_GRID_DATA = 
		GridDataFactory.fillDefaults().grab(true, true).create();
	// true for single-select, false for multiple-select with checkboxes
	private boolean fSingleSelect;
	
	/**
	 * super(parentShell) has to run first, so the null check comes after it. The checked set
	 * starts empty and is filled only through setCheckedItems.
	 */
	public AbstractEditItemsDialog(Shell parentShell) {
		super(parentShell);
		ValidationHelper.validateNotNull("parentShell", parentShell); //$NON-NLS-1$
		fCheckedItems = new HashSet<String>();
	}

	/**
	 * Call this before the dialog area is created. createTableRow picks the viewer type from this
	 * flag, and later code casts fTableViewer to CheckboxTableViewer whenever the flag is false.
	 * Changing the flag after creation would make those casts fail.
	 */
	public void setSingleSelect(boolean singleSelect) {
		this.fSingleSelect = singleSelect;
	}
	
	/**
	 * Create the basic layout for the dialog. Sub-class should not
	 * override this method.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

        GridLayoutFactory.swtDefaults().applyTo(composite);
        GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).applyTo(composite);
        
        // The order matters. updateTableItems reads the radio buttons, the description row reads
        // the viewer's selection, and the table listeners write to fDescriptionText. The table is
        // filled last so that selecting items in single-select mode can safely update the
        // description.
        fDescriptionLabel = createLabel(composite, getDialogDescription(), null);
		createRadioButtonBar(composite);
        createTableRow(composite);
        createDescriptionRow(composite);
        
        updateTableItems(getInitialItems());
        
        return composite;
	}

	/**
	 * Get the collection of changed items: the saved off checked items
	 * compared against the initial items. Items present in both are removed,
	 * items present in only one of them are kept.
	 */
	protected Set<String> getChangedItems() {
		// This is the symmetric difference of the checked items and the initial items. For
		// example, checked {A, B} against initial {B, C} gives {A, C}. An item listed twice in
		// getInitialItems is toggled twice and so cancels out.
		Set<String> changedItems = new HashSet<String>(); 
		changedItems.addAll(fCheckedItems);
		// remove already included items (deselect)
		// add not-yet included items (select)
		for (String item : getInitialItems()) {
			if (changedItems.contains(item)) {
				changedItems.remove(item);
			} else {
				changedItems.add(item);
			}
		}
		return changedItems;
	}
	
	/**
	 * Update the items in the table, restoring the passed-in checked items
	 * where they are shown.
	 * 
	 * @param objects items to keep checked
	 */
	private final void updateTableItems(Object[] objects) {
		// Merge the current selection into the pending set before the input is replaced. Between
		// refreshes, fCheckedItems holds only the checked items that the table is not showing.
		setCheckedItems(objects);
		
		if (fShowAllItemsButton.getSelection()) { 
			// get all the items, formatted with Project Areas
			fTableViewer.setLabelProvider(getLabelProvider(false));
			// Copying into a set drops duplicate ids before the set becomes the input.
			Set<String> newItems = new HashSet<String>(); 
			for (String item : getAllItems()) {
				newItems.add(item);
			}
			fTableViewer.setInput(newItems);
		} else {
			// get only the items in the project area, formatted without any names
			fTableViewer.setLabelProvider(getLabelProvider(true));
			fTableViewer.setInput(getSubSetItems());
		}
		
		if (!fSingleSelect) {
			for (Iterator<String> itr = fCheckedItems.iterator();itr.hasNext();) {
				Object checked = itr.next();
				// setChecked returns true only when the item is shown. Shown items are taken out
				// of the pending set, and hidden ones stay so they are checked again when they
				// reappear. The iterator's remove avoids a ConcurrentModificationException.
				if (((CheckboxTableViewer) fTableViewer).setChecked(checked, true)) itr.remove();
			}
		} else {
			// select the saved off items that are shown in the table
			fTableViewer.setSelection(new StructuredSelection(fCheckedItems.toArray()));
			// keep only the items that could not be selected
			fCheckedItems.removeAll(((IStructuredSelection) 
					fTableViewer.getSelection()).toList());
		}
	}
	
	private void createRadioButtonBar(Composite parent) {
        Composite composite = new Composite(parent, 4);
        final int defaultMargin = 4;
        GridLayoutFactory.fillDefaults().numColumns(2).
        	margins(defaultMargin, defaultMargin).
					equalWidth(true).applyTo(composite);
        GridDataFactory.fillDefaults().applyTo(composite);

        // Exactly one radio button starts selected, as chosen by isStartInSubSet. Both buttons
        // share one listener.
        fShowSubSetItemsButton = createRadioButton(composite, 
        		getShowSubSetLabel(), 
        		getShowListener(), 
        		isStartInSubSet());
        fShowAllItemsButton = createRadioButton(composite, getShowAllLabel(), 
        		getShowListener(), 
				!isStartInSubSet());    
	}

	private Button createRadioButton(Composite composite, String label, 
			SelectionAdapter listener, boolean state) {
		Button button = new Button(composite, SWT.RADIO);
		button.setText(label);
        button.addSelectionListener(listener);
        button.setSelection(state);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.FILL).
				applyTo(button);
        return button;
	}
	
	protected SelectionAdapter getShowListener() {
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
                // A radio switch fires for both the button being deselected and the one being
                // selected. This guard refreshes the table only once, carrying over what is
                // currently checked or selected.
                if (((Button) e.widget).getSelection()) {
					// Re-sort. Passing selected objects from current state.
                	updateTableItems(getSelectedElements());
                }
            }
        };
		return listener;
	}
	
	private Object[] getSelectedElements() {
		if (fSingleSelect) {
			return ((IStructuredSelection) fTableViewer.getSelection()).toArray();
		} else {
			return ((CheckboxTableViewer) fTableViewer).getCheckedElements();
		}
	}

	/**
	 * Table elements must be Strings, or the cast throws. Items are only ever added here; items
	 * leave the set through updateTableItems.
	 */
	protected final void setCheckedItems(Object[] objects) {
		// the table elements are the item strings
		for (Object item : objects) {
			fCheckedItems.add((String) item);
		}
	}
		
	private final void createTableRow(Composite parent) {
    	Composite composite = new Composite(parent, 4);
    	GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).hint(parent.getSize().x, SWT.DEFAULT).applyTo(composite);
    	final int tableSideMargin = 4;
    	// Multi-select mode needs a second column for the Select All / Deselect All buttons beside
    	// the table.
    	int numColumns = fSingleSelect ? 1 : 2;
    	GridLayoutFactory.swtDefaults().numColumns(numColumns).spacing(7, 0).margins(tableSideMargin, 0).applyTo(composite);
    	
    	if (fSingleSelect) {
    		fTableViewer = new TableViewer(composite, SWT.BORDER);
    	} else {
    		fTableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
    		createTableButtonBar(composite);
    	}
    	// The comparator and content provider are set here, before any input. The input is first
    	// set in updateTableItems.
    	fTableViewer.setComparator(getTableViewerComparator());
    	fTableViewer.setContentProvider(getContentProvider());
        fTableViewer.addSelectionChangedListener(getTableSelectionListener());
        fTableViewer.addOpenListener(getTableOpenListener());
        
        final int tableSize = 200;
		GridDataFactory.createFrom(GRAB_TRUE_GRID_DATA).hint(tableSize, tableSize).applyTo(fTableViewer.getTable());
    }
    
	private ISelectionChangedListener getTableSelectionListener() {
		ISelectionChangedListener listener =  new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDescription((IStructuredSelection) event.getSelection());
			}
		};
		return listener;
	}
	
	private IOpenListener getTableOpenListener() {
		IOpenListener listener =  new IOpenListener() {
			public void open(OpenEvent event) {
				// In single-select mode, opening an item (for example by double-click) confirms
				// the dialog. In multi-select mode it does nothing.
				if (fSingleSelect) {
					okPressed();
				}
			}
		};
		return listener;
	}

	protected void updateDescription(IStructuredSelection selection) {
    	String description = getDescription(selection);
    	// A null or empty description from the subclass is replaced by the standard placeholder
    	// text.
    	if ((description == null) || (description.length() == 0)) {
    		description = BuildUIDialogMessages.AbstractEditItemsDialog_NO_DESCRIPTION;
    	}
		fDescriptionText.setText(description);
	}
	
	/**
	 * Get the text for the read-only description field. Sub-class should
	 * provide what they would like displayed based on the passed-in selection.
	 *
	 * @return description of the selection, or null if there is no description
	 */
	protected abstract String getDescription(IStructuredSelection selection);

	private final void createTableButtonBar(Composite parent) {
    	Composite composite = new Composite(parent, 4);
    	GridDataFactory.fillDefaults().grab(false, true).applyTo(composite);
    	GridLayoutFactory.fillDefaults().applyTo(composite);

        fSelectAllItemsButton = createPushButton(
        		composite, BuildUIDialogMessages.AbstractEditItemsDialog_SELECT_ALL_LABEL, true, getSelectAllListener());
        fDeselectAllItemsButton = createPushButton(
        		composite, BuildUIDialogMessages.AbstractEditItemsDialog_DESELECT_ALL_LABEL, true, getDeselectAllListener());

        GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fSelectAllItemsButton), 
        		SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fSelectAllItemsButton);
        GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fDeselectAllItemsButton), 
        		SWT.DEFAULT).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fDeselectAllItemsButton);    
    }
    
	private Button createPushButton(Composite composite, String buttonText, boolean state, SelectionListener listener) {
        Button button = new Button(composite, SWT.PUSH);
        button.setText(buttonText);
        button.setEnabled(state);
        button.addSelectionListener(listener);
        return button;
    }
	
	protected SelectionAdapter getSelectAllListener() {
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button bar exists only in multi-select mode. The guard keeps the checkbox
				// cast from running on a plain TableViewer.
				if (!fSingleSelect) {
					((CheckboxTableViewer) fTableViewer).setAllChecked(true);
				}
			}
		};
		return listener;
	}
	
	protected SelectionAdapter getDeselectAllListener() {
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!fSingleSelect) {
					((CheckboxTableViewer) fTableViewer).setAllChecked(false);
				}
    		}
		};
		return listener;
	}
	
	private final Label createLabel(Composite composite, String selectDefinitionsLabel, Color color) {
		Label label = new Label(composite, SWT.WRAP);
        label.setText(selectDefinitionsLabel);
        label.setForeground(color);
        final int indent = 4;
        GridDataFactory.fillDefaults().indent(indent, indent).applyTo(label);
        return label;
	}
	
	private final void createDescriptionRow(Composite parent) {
		Composite composite = new Composite(parent, 4);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		final int marginWidth = 4;
        final int marginHeight = 5;
		GridLayoutFactory.swtDefaults().margins(marginWidth, marginHeight).applyTo(composite);
		Label label = new Label(composite, SWT.NONE);
		label.setText(BuildUIDialogMessages.AbstractEditItemsDialog_DESCRIPTION);
		fDescriptionText = new Text(composite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		
		// make it look like a read-only label (text background = dialog background)
        fDescriptionText.setBackground(composite.getBackground());
        
        // we set the hinted height to a minimum of three lines
        final int numberOfLines = 3;
        final int minimumTextWidth = 100;
        // The hint is the outer size for a client area 100 pixels wide and three lines high. For
        // example, with a 15-pixel line height the client area is 45 pixels high, plus border and
        // scrollbar trim.
        int minTextHeight = fDescriptionText.computeTrim(0, 0, 
        		minimumTextWidth, fDescriptionText.getLineHeight() * numberOfLines).height;
        
        GridDataFactory.fillDefaults().grab(true, false).hint(minimumTextWidth, 
        		minTextHeight).applyTo(fDescriptionText);
        
        // The table has no input yet, so this shows the text for an empty selection.
        updateDescription((IStructuredSelection) fTableViewer.getSelection());
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	// ===========================================================================
	// ok button listener
	// ===========================================================================
	
	/**
	 * Set the result of the items and call upper class to clean resources
	 */
	@Override
	protected void okPressed() {
		// Read the table before super.okPressed closes the dialog, because its widgets are
		// disposed after that. Visible checked or selected items are merged with the pending
		// hidden ones.
		setCheckedItems(getSelectedElements());
		super.okPressed();
	}
	
	//=======================================================================
	// Methods for sub-classes
	//=======================================================================
	
	protected abstract ViewerComparator getTableViewerComparator();
	
	/**
	 * ArrayContentProvider accepts both the Set and the Collection inputs that updateTableItems
	 * passes.
	 */
	protected IContentProvider getContentProvider() {
		return new ArrayContentProvider();
	}
	
	protected abstract String getDialogTitle();

	protected abstract String getDialogDescription();

	protected abstract String getShowAllLabel();

	protected abstract String getShowSubSetLabel();
	
	protected abstract String[] getAllItems();

    protected abstract Collection<String> getSubSetItems();

    protected abstract String[] getInitialItems();
    
	protected abstract LabelProvider getLabelProvider(boolean isSubSetDisplayed);

	protected abstract boolean isStartInSubSet();
}
