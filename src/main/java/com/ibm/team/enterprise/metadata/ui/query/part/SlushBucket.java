/*
 * Builds an SWT chooser with an "available" table and a "selected" table side by side, transfer
 * buttons between them, and up/down buttons on the right. The class only lays out the widgets and
 * keeps the buttons' enabled state in line with the tables. It never moves rows itself: callers
 * fill the tables through the getters and react to button presses through addSelectionListener.
 * Internal table listeners refresh the enablement on user selection. Callers call
 * updateButtonEnablement after changing table contents in code.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.util.AccessibleUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IFormColors;

public class SlushBucket {

	private final Table availableTable;
	private final Table selectedTable;

	private final Button addButton;
	private final Button removeButton;
	private final Button addAllButton;
	private final Button removeAllButton;
	private final Button moveUpButton;
	private final Button moveDownButton;
	private final Button defaultsButton;

	/**
	 * Construct the slush bucket
	 */
	public SlushBucket(Composite parent, QueryEditorToolkit toolkit, String availableLabel, String selectedLabel) {

		//Four columns: available table, move buttons, selected table, up/down buttons
		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(4).applyTo(parent);

		// GridLayout places children in creation order, so this order fixes the grid. Row one
		// holds the two labels, each spanning two columns. Row two holds the available border, the
		// transfer buttons, the selected table's parent and the arrow buttons.
		Label availableLabelWidget = toolkit.createLabel(parent, availableLabel);
		Label selectedLabelWidget = toolkit.createLabel(parent, selectedLabel);

		Composite border = toolkit.createBorder(parent);
		availableTable = toolkit.createTable(border, SWT.MULTI | SWT.FULL_SELECTION);

		Composite buttonContainer = toolkit.createComposite(parent);
		// No accessible name is passed here, so createButton relies on the button's own translated
		// text.
		defaultsButton = createButton(toolkit, buttonContainer, Messages.SlushBucket_SET_DEFAULTS, SWT.CENTER);

		// The arrow glyphs are not words, so each of these buttons gets an accessible name from
		// Messages for screen readers. The glyphs themselves are marked as not to be translated.
		addButton = createButton(toolkit, buttonContainer, ">", Messages.SlushBucket_MOVE_TO_RIGHT, SWT.CENTER); //$NON-NLS-1$
		removeButton = createButton(toolkit, buttonContainer, "<", Messages.SlushBucket_MOVE_TO_LEFT, SWT.CENTER); //$NON-NLS-1$
		addAllButton = createButton(toolkit, buttonContainer, ">>", Messages.SlushBucket_MOVE_ALL_TO_RIGHT, SWT.CENTER); //$NON-NLS-1$
		removeAllButton = createButton(toolkit, buttonContainer, "<<", Messages.SlushBucket_MOVE_ALL_TO_LEFT, SWT.CENTER); //$NON-NLS-1$

		Composite selectedTableParent = toolkit.createComposite(parent);
		// A width hint of 1 keeps this column's preferred width from following its contents, so
		// the column gets its width from grabbing spare space.
		GridDataFactory.fillDefaults().grab(true, true).hint(1, -1).applyTo(selectedTableParent);
		GridLayoutFactory.fillDefaults().applyTo(selectedTableParent);
		Composite selectedTableBorder = toolkit.createBorder(selectedTableParent);
		selectedTable = toolkit.createTable(selectedTableBorder, SWT.MULTI | SWT.FULL_SELECTION);

		Composite arrows = toolkit.createComposite(parent);
		moveUpButton = createButton(toolkit, arrows, Messages.SlushBucket_SLUSHBUCKET_MOVE_UP, SWT.CENTER);
		moveDownButton = createButton(toolkit, arrows, Messages.SlushBucket_SLUSHBUCKET_MOVE_DOWN, SWT.CENTER);

		availableLabelWidget.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		selectedLabelWidget.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		addButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_ADD);
		removeButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_REMOVE);
		addAllButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_ADD_ALL);
		removeAllButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_REMOVE_ALL);
		moveUpButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_MOVE_UP_TOOLTIP);
		moveDownButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_MOVE_DOWN_TOOLTIP);

		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		layout.marginWidth = 10;
		buttonContainer.setLayout(layout);

		FillLayout layout2 = new FillLayout(SWT.VERTICAL);
		layout2.spacing = 5;
		layout2.marginWidth = 10;
		arrows.setLayout(layout2);
		// The arrow buttons stay at their natural size at the top of their column instead of
		// stretching to the tables' height.
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(arrows);

		GridDataFactory.swtDefaults().span(2, 1).applyTo(availableLabelWidget);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(selectedLabelWidget);

		// Both tables ask for room for ten rows. For example, an item height of 18 pixels gives a
		// hint of 180 pixels for both borders, so the two tables start out equally tall.
		int preferredHeight = availableTable.getItemHeight() * 10;
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, preferredHeight).applyTo(border);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, preferredHeight).applyTo(selectedTableBorder);

		// This runs last because the listeners read the button fields, which must all be assigned
		// by this point.
		installListeners();
	}

	private Button createButton(QueryEditorToolkit toolkit, Composite parent, String text, int style) {
		return createButton(toolkit, parent, text, null, style);
	}

	/**
	 * The button takes its parent's background so it blends with the form. A null ariaLabel skips
	 * setting an accessible name.
	 */
	private Button createButton(QueryEditorToolkit toolkit, Composite parent, String text, String ariaLabel, int style) {
		final Button button = toolkit.createButton(parent, text, style);
		button.setBackground(parent.getBackground());
		if (ariaLabel != null) {
			AccessibleUtil.setAccessibleName(button, ariaLabel);
		}
		return button;
	}

	/**
	 * Both halves are recomputed from the tables' current items and selection, so calling this
	 * again after any change is harmless.
	 */
	public void updateButtonEnablement() {
		updateAvailableButtons();
		updateSelectionButtons();
	}

	/**
	 * Add the given selection listener to all buttons
	 */
	public void addSelectionListener(final SelectionListener selectionListener) {
		getAddButton().addSelectionListener(selectionListener);
		getAddAllButton().addSelectionListener(selectionListener);
		getRemoveButton().addSelectionListener(selectionListener);
		getRemoveAllButton().addSelectionListener(selectionListener);
		getUpButton().addSelectionListener(selectionListener);
		getDownButton().addSelectionListener(selectionListener);
		getDefaultsButton().addSelectionListener(selectionListener);
	}

	/**
	 * Remove the given selection listener from all buttons
	 */
	public void removeSelectionListener(final SelectionListener selectionListener) {
		getAddButton().removeSelectionListener(selectionListener);
		getAddAllButton().removeSelectionListener(selectionListener);
		getRemoveButton().removeSelectionListener(selectionListener);
		getRemoveAllButton().removeSelectionListener(selectionListener);
		getUpButton().removeSelectionListener(selectionListener);
		getDownButton().removeSelectionListener(selectionListener);
		getDefaultsButton().removeSelectionListener(selectionListener);
	}


	private void installListeners() {
		availableTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateAvailableButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				updateAvailableButtons();
			}
		});
		selectedTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectionButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				updateSelectionButtons();
			}
		});
		// Only the selected table rescales its columns on resize. The available table keeps
		// whatever column widths the caller sets.
		selectedTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				adaptColumns(e);
			}
		});
	}

	/**
	 * Each column is scaled by tableWidth / sum, keeping its share of the total. For example,
	 * columns of 100 and 300 (sum 400) in a 600-pixel client area become 150 and 450. A zero
	 * client width (not yet laid out) or a zero sum (no columns, or all zero width) returns early,
	 * which also avoids dividing by zero. Integer division truncates, so the new widths can add up
	 * to a few pixels less than the client width.
	 */
	private void adaptColumns(ControlEvent e) {
		final Table table = (Table) e.widget;
		final TableColumn[] columns = table.getColumns();
		final int tableWidth = table.getClientArea().width;
		if (tableWidth == 0) {
			return;
		}
		int sum = 0;
		for (TableColumn tableColumn : columns) {
			sum += tableColumn.getWidth();
		}
		if (sum == 0) {
			return;
		}
		// simple algorithm: set the column width according to its width percentage
		for (TableColumn tableColumn : columns) {
			int currentWidth = tableColumn.getWidth();
			tableColumn.setWidth(currentWidth * tableWidth / sum);
		}
	}


	private void updateAvailableButtons() {
		addButton.setEnabled(availableTable.getSelectionCount() > 0);
		addAllButton.setEnabled(availableTable.getItemCount() > 0);
	}

	/**
	 * Move up is enabled only if no selected row is first, and move down only if no selected row
	 * is last. For example, selection {0, 2} of 5 items gives a minimum of 0, so up is disabled,
	 * and a maximum of 2 < 4, so down is enabled. With no selection, the sentinels from
	 * getMinIndex and getMaxIndex disable both.
	 */
	private void updateSelectionButtons() {
		int[] selection = selectedTable.getSelectionIndices();
		int count = selectedTable.getItemCount();
		removeButton.setEnabled(selection.length > 0);
		removeAllButton.setEnabled(count > 0);
		moveUpButton.setEnabled(getMinIndex(selection) > 0);
		moveDownButton.setEnabled(getMaxIndex(selection) < count - 1);
	}

	private int getMaxIndex(int[] indices) {
		// An empty array returns Integer.MAX_VALUE, which never passes the "< count - 1" test, so
		// move down stays disabled without a selection.
		int max = (indices.length > 0) ? -1 : Integer.MAX_VALUE;
		for (int index : indices) {
			if (index > max) {
				max = index;
			}
		}
		return max;
	}

	private int getMinIndex(int[] indices) {
		// An empty array returns -1, which never passes the "> 0" test, so move up stays disabled
		// without a selection.
		int min = (indices.length > 0) ? Integer.MAX_VALUE : -1;
		for (int index : indices) {
			if (index < min) {
				min = index;
			}
		}
		return min;
	}

	/**
	 * The caller owns the tables' contents, columns and items. After changing them in code, it
	 * calls updateButtonEnablement to bring the buttons up to date.
	 */
	public Table getAvailableTable() {
		return availableTable;
	}

	public Table getSelectedTable() {
		return selectedTable;
	}

	public Button getAddButton() {
		return addButton;
	}

	public Button getRemoveButton() {
		return removeButton;
	}

	public Button getAddAllButton() {
		return addAllButton;
	}

	public Button getRemoveAllButton() {
		return removeAllButton;
	}

	public Button getUpButton() {
		return moveUpButton;
	}

	public Button getDownButton() {
		return moveDownButton;
	}

	public Button getDefaultsButton() {
		return defaultsButton;
	}

}
