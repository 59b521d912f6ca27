/*
 * Builds an Integer dialog row of a label, a read-only combo and an optional clear button, storing
 * the combo's selected index as the value. create must run before addButtonClear and addHelp,
 * because both read the combo. Calling addButtonClear after create on the same composite puts the
 * button after the combo in the child order. Here the clear button only gets its image and size;
 * callers reach it through getClear to give it behaviour.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogComboItemClear implements IDialogItem<Integer>
{
	public Label label;
	public Combo item;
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
	
	
	public DialogComboItemClear() { }
	
	/**
	 * The button's height hint is the combo's item height, and its width stays at the preferred
	 * size. For example, an item height of 17 pixels gives a 17-pixel-tall button. Calling this
	 * before create throws NullPointerException, because item is null.
	 */
	public void addButtonClear(Composite composite)
	{
		clear = new Button(composite, SWT.FLAT | SWT.PUSH);
		clear.setImage(ClearImage);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, item.getItemHeight()).applyTo(clear);
	}
	
	/**
	 * Whenever help is requested on the combo, opens a modal OK box titled helpLbl with helpTxt as
	 * its message; each call adds one more listener.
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
	 * Label first, vertically centred, then the combo. With values {"X","Y"} and index 0 the combo
	 * shows X, and an out-of-range index leaves it empty.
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
		
		// Hosted by composite and anchored at the combo's top-left corner.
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
	 * Throws ClassCastException unless item is a Combo.
	 */
	@Override
	public final void setItem(Control item) { this.item = (Combo)item; }
	
	public final void setClear(Button clear) { this.clear = clear; }
	
	public final void setClearWrapData(TableWrapData cwrap) { this.cwrap = cwrap; }
	
	@Override
	public final void reset(Integer value)
	{
		// No-op before create. Otherwise chgs, which must be a SelectionAdapter, is removed, the
		// index is selected, and chgs is re-added, so it is registered afterwards either way.
		// select ignores an out-of-range index, and a null value throws NullPointerException.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.select(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
