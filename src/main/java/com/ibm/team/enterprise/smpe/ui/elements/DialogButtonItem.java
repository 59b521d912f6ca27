/*
 * Pairs a Label with an SWT Button and a ControlDecoration into one dialog row that holds a
 * Boolean. One of the create overloads builds the row, and the getters and setters later read or
 * replace its parts. A create call must come first, because addHelp, addSelectionListener and
 * addToolTip use the label or button it builds without checking for null. The grid and wrap layout
 * data are only stored for callers; the create methods apply their own GridData through
 * GridDataFactory instead.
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogButtonItem implements IDialogItem<Boolean>
{
	public Label label;
	public Button item;
	public ControlDecoration decoration;
	/**
	 * Listener that reset detaches and reattaches. Whenever reset runs with it set, it must be a
	 * SelectionAdapter, or the cast there throws ClassCastException.
	 */
	public EventListener chgs;
	public GridData grid;			// SWT Grid Layout Data
	public TableWrapData wrap;		// HTML Table Layout Data
	
	// Static label for common buttons
	public static final String AddLabel = Messages.DialogItem_Label_Add;
	public static final String DownLabel = Messages.DialogItem_Label_Down;
	public static final String EditLabel = Messages.DialogItem_Label_Edit;
	public static final String RemoveLabel = Messages.DialogItem_Label_Remove;
	public static final String UpLabel = Messages.DialogItem_Label_Up;
	
	
	public DialogButtonItem() { }
	
	/**
	 * Uses the button's own shell as the parent of the help box, so create must have run first or
	 * item is null.
	 */
	public void addHelp(final String helpLbl, final String helpTxt)
	{
		addHelp(item.getShell(), helpLbl, helpTxt);
	}
	
	/**
	 * Each time help is requested on the button (typically F1 while it has focus), opens a modal
	 * OK box titled helpLbl with helpTxt as its message. Every call adds another listener, so
	 * calling this twice opens two boxes one after the other.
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
	
	public void addSelectionListener(SelectionListener listener) { item.addSelectionListener(listener); }
	/**
	 * The tooltip goes on the label, not on the button.
	 */
	public void addToolTip(String toolTip) { label.setToolTipText(toolTip); }
	
	/**
	 * Creates the label and then a check box, so in a GridLayout the label takes the left cell. A
	 * width of SWT.DEFAULT lets that control keep its preferred width. value is unboxed, so null
	 * throws NullPointerException.
	 */
	public void create(Composite composite, String label, Boolean value, int labelWidth, int valueWidth)
	{
		this.label = new Label(composite, SWT.NONE);
		this.label.setText(label);
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).applyTo(this.label);
		
		item = new Button(composite, SWT.CHECK | SWT.FLAT);
		item.setSelection(value);
		GridDataFactory.fillDefaults().hint(valueWidth, SWT.DEFAULT).applyTo(item);
		
		// Drawn at the button's top-left corner and hosted by composite; a later create replaces
		// the reference but not the earlier decoration.
		decoration = new ControlDecoration(item, SWT.TOP | SWT.LEFT, composite);
	}
	
	/**
	 * Shorthand with no tooltip and default widths; type is the SWT button style, such as
	 * SWT.CHECK or SWT.RADIO.
	 */
	public void create(Composite composite, String label, int type, Boolean value)
	{
		create(composite, label, null, type, value, SWT.DEFAULT, SWT.DEFAULT);
	}
	
	public void create(Composite composite, String label, int type, Boolean value, int labelWidth, int valueWidth)
	{
		create(composite, label, null, type, value, labelWidth, valueWidth);
	}
	
	public void create(Composite composite, String label, String toolTip, int type, Boolean value)
	{
		create(composite, label, toolTip, type, value, SWT.DEFAULT, SWT.DEFAULT);
	}
	
	/**
	 * Unlike the five-argument create, this creates the button before the label, so in a
	 * GridLayout the button sits left of its caption. When a tooltip is given, it goes on the
	 * label only.
	 */
	public void create(Composite composite, String label, String toolTip, int type, Boolean value, int labelWidth, int valueWidth)
	{
		item = new Button(composite, type);
		item.setSelection(value);
		GridDataFactory.fillDefaults().hint(valueWidth, SWT.DEFAULT).applyTo(item);
		
		this.label = new Label(composite, SWT.LEFT);
		this.label.setText(label);
		if (toolTip != null) this.label.setToolTipText(toolTip);
		GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).applyTo(this.label);
		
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
	public final Button getItem() { return item; }
	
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
	 * Throws ClassCastException unless item is a Button.
	 */
	@Override
	public final void setItem(Control item) { this.item = (Button)item; }
	
	@Override
	public final void reset(Boolean value)
	{
		// Does nothing before create. Otherwise chgs is removed, the selection is set, and chgs is
		// added again. Removing a listener that was never added has no effect, so after reset chgs
		// is registered on the button even if it was not before. A null value throws
		// NullPointerException on unboxing.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.setSelection(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
