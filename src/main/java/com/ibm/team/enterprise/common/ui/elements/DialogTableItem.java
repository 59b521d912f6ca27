/*
 * Builds an SWT table, plus an optional column of push buttons, from the settings held in a
 * DialogItemTable value item. createItem validates that value item and reads it for every style,
 * layout and listener setting. It places the table alone in a composite, sizes the columns by
 * weight, and wires a TableViewer to the value item's content. The created widgets are kept in
 * public fields with getters and setters. The modify, selection and verify hooks and reset do
 * nothing, so listeners reach the table only through the value item.
 */
package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.DialogItemTable;
import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implementation of {@link IDialogItem} for a table.
 * 
 */
public class DialogTableItem extends AbstractDialogItem<DialogItemTable, Table> implements IDialogItem<DialogItemTable, Table> {
	public Table item;
	/**
	 * Set by createItem before the width and height hint consumers run, so they can reach the new
	 * table through getTable.
	 */
	public Table table;
	public TableViewer viewer;
	/**
	 * Each button field stays null unless buttons are enabled and that button's flag in the value
	 * item was set when createItem ran.
	 */
	public Button add;
	public Button down;
	public Button edit;
	public Button remove;
	public Button up;

	/**
	 * Constructor of {@link DialogTableItem} without parameters.
	 */
	public DialogTableItem() {
		// createItem asserts that getToolkit() is not null, so with this constructor a toolkit
		// must be supplied before createItem runs.
		this(null);
	}

	/**
	 * Constructor of {@link DialogTableItem} with FormToolkit parameter.
	 * 
	 * @param toolnk
	 *            the FormToolkit to be used
	 */
	public DialogTableItem(final FormToolkit toolnk) {
		super(toolnk);
	}

	/**
	 * Add a {@link ModifyListener}.
	 * 
	 * @param mlnr
	 *            the listener to be added
	 * @see abstract method AbstractDialogItem.addModifyListener()
	 */
	public void addModifyListener(final ModifyListener mlnr) {
		// Nothing
	}

	/**
	 * Add a {@link SelectionListener}.
	 * 
	 * @param slnr
	 *            the listener to be added
	 * @see abstract method AbstractDialogItem.addSelectionListener()
	 */
	public void addSelectionListener(final SelectionListener slnr) {
		// Nothing
	}

	/**
	 * Add a {@link VerifyListener}.
	 * 
	 * @param vlnr
	 *            the listener to be added
	 * @see abstract method AbstractDialogItem.addVerifyListener()
	 */
	public void addVerifyListener(final VerifyListener vlnr) {
		// Nothing
	}

	/**
	 * Create actual table item.
	 * 
	 * @param formc
	 *            the parent composite
	 * @return the table item
	 * @see abstract method AbstractDialogItem.createItem()
	 */
	protected Control createItem(final Composite formc) {
		
		Table tmp = null;
		
		final FormToolkit toolkit = getToolkit();
		final DialogItemTable tableItem = getValueItem();
		
		Assert.isNotNull(toolkit);
		Assert.isNotNull(tableItem);
		
		// Validation runs before any setting is read, so every later read sees the validated
		// values.
		tableItem.validate();
		
		final GridLayout glc = new GridLayout();
		glc.numColumns = tableItem.tableLayoutColumns;
		glc.horizontalSpacing = tableItem.tableLayoutSpacingH;
		glc.verticalSpacing = tableItem.tableLayoutSpacingV;
		
		final Composite forms = new Composite(formc, tableItem.tableCompositeStyle);
		forms.setLayout(glc);
		// This layout data is replaced by the grid data assigned further down.
		forms.setLayoutData(new GridData(tableItem.tableCompositeGridStyle));
		
		tmp = toolkit.createTable(forms, tableItem.tableStyle);
		
		tmp.setHeaderVisible(tableItem.tableVisibleH);
		tmp.setLinesVisible(tableItem.tableVisibleL);
		
		// FormToolkit applies the border style to controls it creates afterwards, which here are
		// the buttons and not the table created above.
		toolkit.setBorderStyle(tableItem.tableBorderStyle);
		
		// Must come before the consumers, because they receive this item and may read the table.
		setTable(tmp);
		
		if (tableItem.tableHeightHintConsumer != null) {
			// Let the consumer adjust the height hint
			tableItem.tableHeightHintConsumer.accept(this);
		}
		if (tableItem.tableWidthHintConsumer != null) {
			// Let the consumer adjust the width hint
			tableItem.tableWidthHintConsumer.accept(this);
		}

		// This grid data is built after the consumers ran, so any grid data they set on this item
		// is replaced. The hints are read from the value item's fields at this point.
		setGridData(new GridData(SWT.FILL, SWT.FILL, true, true));
		getGridData().heightHint = tableItem.tableHeightHint;
		getGridData().widthHint = tableItem.tableWidthHint;		
		forms.setLayoutData(getGridData());
		// The layout of forms is replaced again below, so the TableColumnLayout is the one in
		// effect.
		forms.setLayout(new FillLayout());
		
		final TableColumnLayout columnLayout = new TableColumnLayout();
		TableColumn tc;
		// TableColumnLayout expects the table to be the only child of its composite, which forms
		// satisfies. Widths are shared by weight: weights 1 and 3 give 25% and 75% of the width.
		for (DialogItemTable.Column c : tableItem.columns) {
			tc = new TableColumn(tmp, c.style);
			columnLayout.setColumnData(tc, new ColumnWeightData(c.weight, c.resizable));
			tc.setText(c.name);
		}
		forms.setLayout(columnLayout);

		viewer = new TableViewer(tmp);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(tableItem.viewerLabelProvider);
		// ArrayContentProvider accepts an array or a Collection, and each element becomes one row.
		viewer.setInput(tableItem.content);
		viewer.addOpenListener(tableItem.viewerOpenLister);
		viewer.addSelectionChangedListener(tableItem.viewerChangedListener);		
		
		if (tableItem.isButtons()) {
			final GridLayout glcb = new GridLayout();
			glcb.numColumns = tableItem.buttonLayoutColumns;
			glcb.horizontalSpacing = tableItem.buttonLayoutSpacingH;
			glcb.verticalSpacing = tableItem.buttonLayoutSpacingV;
			
			// This composite's parent is formc, so it sits beside the table composite within
			// formc's own layout.
			final Composite formcb = new Composite(formc, tableItem.buttonCompositeStyle);
			formcb.setLayout(glcb);
			formcb.setLayoutData(new GridData(tableItem.buttonCompositeGridStyle));
			
			// The buttons are created in the order add, edit, remove, up, down, and that order
			// sets their position in the button grid.
			if (tableItem.buttonAdd) {
				add = toolkit.createButton(formcb, DialogButtonItem.AddLabel, SWT.PUSH);
				// Display.getCurrent() is non-null only on the UI thread, so createItem must run
				// there.
				add.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				add.addSelectionListener(tableItem.buttomListenerAdd);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(add);
			}
			
			if (tableItem.buttonEdit) {
				edit = toolkit.createButton(formcb, DialogButtonItem.EditLabel, SWT.PUSH);
				edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				edit.addSelectionListener(tableItem.buttomListenerEdit);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(edit);
			}
			
			if (tableItem.buttonRemove) {
				remove = toolkit.createButton(formcb, DialogButtonItem.RemoveLabel, SWT.PUSH);
				remove.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				remove.addSelectionListener(tableItem.buttomListenerRemove);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(remove);
			}
			
			if (tableItem.buttonUp) {
				up = toolkit.createButton(formcb, DialogButtonItem.UpLabel, SWT.PUSH);
				up.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				up.addSelectionListener(tableItem.buttomListenerUp);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(up);
			}
			
			if (tableItem.buttonDown) {
				down = toolkit.createButton(formcb, DialogButtonItem.DownLabel, SWT.PUSH);
				down.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				down.addSelectionListener(tableItem.buttomListenerDown);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(down);
			}
		}

		// The table itself is returned, not its surrounding composite.
		return tmp;
	}

	/**
	 * Reset the item contents.
	 * 
	 * @param value
	 *            the dialog table item
	 * @see abstract method AbstractDialogItem.reset()
	 */
	public final void reset(DialogItemTable value) {
		// Nothing
	}

	/**
	 * Get the actual item.
	 * 
	 * @return the actual item
	 */
	public final Table getItem() {
		// createItem never assigns this field; it holds only what setItem stored.
		return this.item;
	}

	/**
	 * Set the actual item.
	 * 
	 * @param item
	 *            the table to be set
	 */
	public final void setItem(final Table item) {
		this.item = item;
	}
	
	public final Table getTable() {
		return this.table;
	}
	
	public final void setTable(final Table table) {
		this.table = table;
	}
	
	public final TableViewer getViewer() {
		return this.viewer;
	}
	
	public final void setViewer(final TableViewer viewer) {
		this.viewer = viewer;
	}
	
	public final Button getAdd() {
		return this.add;
	}
	
	public final void setAdd(final Button add) {
		this.add = add;
	}
	
	public final Button getDown() {
		return this.down;
	}
	
	public final void setDown(final Button down) {
		this.down = down;
	}
	
	public final Button getEdit() {
		return this.edit;
	}
	
	public final void setEdit(final Button edit) {
		this.edit = edit;
	}
	
	public final Button getRemove() {
		return this.remove;
	}
	
	public final void setRemove(final Button remove) {
		this.remove = remove;
	}
	
	public final Button getUp() {
		return this.up;
	}
	
	public final void setUp(final Button up) {
		this.up = up;
	}
}
