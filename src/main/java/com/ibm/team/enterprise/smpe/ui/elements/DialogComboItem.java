/*
 * Pairs a Label with a read-only Combo and a decoration to edit an Integer, which is the index of
 * the selected entry. create builds the widgets, and addHelp needs the combo that create built.
 * reset takes an index into the same values list that was passed to create.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogComboItem implements IDialogItem<Integer>
{
	public Label label;
	public Combo item;
	public ControlDecoration decoration;
	public EventListener chgs;
	public GridData grid;			// SWT Grid Layout Data
	public TableWrapData wrap;		// HTML Table Layout Data
	
	
	public DialogComboItem() { }
	
	/**
	 * Whenever help is requested on the combo, opens a modal OK box titled helpLbl with helpTxt as
	 * its message. create must run first, or item is null.
	 */
	public void addHelp(final Shell shell, final String helpLbl, final String helpTxt)
	{
		item.addHelpListener(new HelpListener()
		{
			public void helpRequested(HelpEvent event)
			{
				final MessageBox helpDialog = new MessageBox(shell, SWT.OK | SWT.ICON_QUESTION);
				helpDialog.setText(helpLbl);
				helpDialog.setMessage(helpTxt);
				helpDialog.open();
			}
		});
	}
	
	/**
	 * Creates the label first and centres it vertically in its cell. READ_ONLY limits the user to
	 * picking from values. Example: values {"A","B","C"} with index 1 shows B, while index -1 or 3
	 * is ignored by select and leaves nothing chosen.
	 */
	public void create(Composite composite, String label, String[] values, int index, int labelWidth, int valueWidth)
	{
		this.label = new Label(composite, SWT.NONE);
		this.label.setText(label);
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.LEFT, SWT.CENTER).applyTo(this.label);
		
		item = new Combo(composite, SWT.READ_ONLY);
		item.setItems(values);
		item.select(index);
		GridDataFactory.fillDefaults().hint(valueWidth, SWT.DEFAULT).applyTo(item);
		
		decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, composite);
	}

	@Override
	public final ControlDecoration getDecoration() { return decoration; }
	
	@Override
	public final GridData getGridData() { return grid; }
	
	@Override
	public final EventListener getListener() { return chgs; }
	
	@Override
	public final TableWrapData getWrapData() { return wrap; }
	
	@Override
	public final Label getLabel() { return label; }
	
	@Override
	public final Combo getItem() { return item; }
	
	@Override
	public final void setDecoration(ControlDecoration decoration) { this.decoration = decoration; }
	
	@Override
	public final void setGridData(GridData grid) { this.grid = grid; }
	
	@Override
	public final void setListener(EventListener chgs) { this.chgs = chgs; }
	
	@Override
	public final void setWrapData(TableWrapData wrap) { this.wrap = wrap; }
	
	@Override
	public final void setLabel(Label label) { this.label = label; }
	
	/**
	 * Throws ClassCastException unless item is a Combo.
	 */
	@Override
	public final void setItem(Control item) { this.item = (Combo)item; }
	
	@Override
	public final void reset(Integer value)
	{
		// value is a combo index: select ignores out-of-range indices, and null throws
		// NullPointerException. chgs must be a SelectionAdapter, and after this call it is
		// registered on the combo even if it was not before.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.select(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
