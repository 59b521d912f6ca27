/*
 * Builds an Integer dialog row of a label, a bordered spinner and an optional clear button, with
 * the spinner's value as the stored Integer. create sets up the label and spinner. addButtonClear
 * adds an image-only push button to the composite, and it follows the spinner in child order when
 * called after create. addButtonClear never reads the spinner, so it also works before create.
 * Callers reach the clear button through getClear to give it its press behaviour.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogSpinnerItemClear implements IDialogItem<Integer>
{
	public Label label;
	public Spinner item;
	public Button clear;
	public ControlDecoration decoration;
	public EventListener chgs;
	public GridData grid;			// SWT Grid Layout Data
	public TableWrapData wrap, cwrap;// HTML Table Layout Data
	
	public static final String ClearLabel = Messages.DialogItem_Label_Clear;
	/**
	 * Fetched from the workbench's shared images when the class first loads, so loading needs a
	 * running workbench; the workbench owns the image.
	 */
	public static final Image ClearImage = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ETOOL_CLEAR");
	
	public DialogSpinnerItemClear() { }
	
	/**
	 * Adds the clear button with the shared clear image and the flat push style.
	 */
	public void addButtonClear(Composite composite)
	{
		clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		clear.setImage(ClearImage);
		
		// The height comes from the clear button itself, not from the spinner: computeSize(10, 10)
		// asks for the button's size with 10-pixel hints, and the returned height becomes the
		// layout height hint. The width stays at the preferred size.
		int heightSpinner = clear.computeSize(10, 10).y;
		
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, heightSpinner).applyTo(clear);
	}
	
	/**
	 * Whenever help is requested on the spinner, opens a modal OK box titled helpLbl with helpTxt
	 * as its message; item must already exist.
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
	 * A null value, textLimit or valueWidth each leaves that setting untouched, while labelWidth
	 * is always applied as the label's width hint. Example: min 1, max 99, increment 1 and
	 * textLimit 2 let the user type at most two characters. A value of 0 is brought up to 1 by
	 * SWT.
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
		
		// Hosted by composite and anchored at the spinner's top-left corner.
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
	
	public final Button getClear() { return clear; }
	
	public final TableWrapData getClearWrapData() { return cwrap; }
	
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
	
	public final void setClear(Button clear) { this.clear = clear; }
	
	public final void setClearWrapData(TableWrapData cwrap) { this.cwrap = cwrap; }
	
	@Override
	public final void reset(Integer value)
	{
		// Skipped before create. Otherwise chgs, which must be a SelectionAdapter, is removed, the
		// value is set and brought into range by SWT, and chgs is re-added, so it is registered
		// either way. A null value throws NullPointerException.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.setSelection(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
