/*
 * Holds the parts of a Boolean dialog row that has an extra clear button: a label, a main button,
 * the clear button, a decoration and layout data. There is no create method, so every widget
 * arrives through the setters. reset only touches the main button and leaves clear alone. The
 * clear button has its own wrap data slot, cwrap, next to the row's wrap.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class DialogButtonItemClear implements IDialogItem<Boolean>
{
	public Label label;
	public Button item, clear;
	public ControlDecoration decoration;
	public EventListener chgs;
	public GridData grid;			// SWT Grid Layout Data
	public TableWrapData wrap, cwrap;// HTML Table Layout Data
	
	// Static label for common buttons
	public static final String AddLabel = Messages.DialogItem_Label_Add;
	public static final String ClearLabel = Messages.DialogItem_Label_Clear;
	public static final String DownLabel = Messages.DialogItem_Label_Down;
	public static final String EditLabel = Messages.DialogItem_Label_Edit;
	public static final String RemoveLabel = Messages.DialogItem_Label_Remove;
	public static final String UpLabel = Messages.DialogItem_Label_Up;
	/**
	 * Looked up by key from the workbench's shared images when the class first loads, so loading
	 * this class needs a running workbench. The image is shared and owned by the workbench.
	 */
	public static final Image ClearImage = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ETOOL_CLEAR");
	
	
	public DialogButtonItemClear() { }
	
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
	 * Throws ClassCastException unless item is a Button.
	 */
	@Override
	public final void setItem(Control item) { this.item = (Button)item; }
	
	public final void setClear(Button clear) { this.clear = clear; }
	
	public final void setClearWrapData(TableWrapData cwrap) { this.cwrap = cwrap; }
	
	@Override
	public final void reset(Boolean value)
	{
		// A null item makes this a no-op. Otherwise chgs, which must then be a SelectionAdapter,
		// is taken off, the selection is set from value, and chgs is put back. It ends up
		// registered either way, and a null value throws on unboxing.
		if (item != null)
		{
			if (chgs != null) item.removeSelectionListener((SelectionAdapter)chgs);
			item.setSelection(value);
			if (chgs != null) item.addSelectionListener((SelectionAdapter)chgs);
		}
	}
}
