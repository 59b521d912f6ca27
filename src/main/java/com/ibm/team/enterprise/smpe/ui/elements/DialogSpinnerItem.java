/*
 * Pairs a Label with a bordered Spinner and a decoration to edit an Integer within a fixed range.
 * create sets up the range and step, plus an optional start value, text limit and width. addHelp
 * needs the spinner that create built, while reset does nothing until it exists.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogSpinnerItem implements IDialogItem<Integer>
{
	public Label label;
	public Spinner item;
	public ControlDecoration decoration;
	public EventListener chgs;
	public GridData grid;			// SWT Grid Layout Data
	public TableWrapData wrap;		// HTML Table Layout Data
	
	
	public DialogSpinnerItem() { }
	
	/**
	 * Whenever help is requested on the spinner, opens a modal OK box titled helpLbl with helpTxt
	 * as its message; create must run first.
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
	 * Any nullable argument that is null is skipped. No value keeps the spinner's default
	 * selection, no textLimit keeps the default limit, and no valueWidth applies no layout data to
	 * the spinner. Example: min 0, max 10, increment 2 and value 4 start at 4, and the arrows step
	 * to 2 or 6. A value of 12 would be brought into range by SWT, giving 10.
	 */
	public void create(Composite composite, String label, int min, int max, int increment, Integer textLimit, Integer value, int labelWidth, Integer valueWidth)
	{
		this.label = new Label(composite, SWT.NONE);
		this.label.setText(label);
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).align(SWT.LEFT, SWT.CENTER).applyTo(this.label);
		
		item = new Spinner(composite, SWT.BORDER);
		item.setMinimum(min);
		item.setMaximum(max);
		item.setIncrement(increment);
		if (value  != null) item.setSelection(value);
		if (textLimit != null) item.setTextLimit(textLimit);
		if (valueWidth != null) GridDataFactory.fillDefaults().hint(valueWidth, SWT.DEFAULT).applyTo(item);
		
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
	public final Spinner getItem() { return item; }
	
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
	 * Throws ClassCastException unless item is a Spinner.
	 */
	@Override
	public final void setItem(Control item) { this.item = (Spinner)item; }
	
	@Override
	public final void reset(Integer value)
	{
		// Skipped before create. SWT brings an out-of-range value into the spinner's range, and a
		// null value throws NullPointerException. chgs must be a SelectionAdapter, and it is
		// re-added afterwards, so it is registered even if it was not before.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.setSelection(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
