package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Implementation of {@link IDialogItem} for the fields: {@link Text}
 * and a clear {@link Button}.
 * 
 */
public class DialogTextItemClear extends DialogTextItem implements IDialogItem<String, Text> {
	public Button clear;
	public TableWrapData wrapc;
	
	/**
	 * Create the actual items.
	 * 
	 * @param formc
	 *            parent composite
	 * @see AbstractDialogItem.create()
	 */
	public void create(final Composite formc) {
		// Create the text item
		super.create(formc);
		// A GridLayout parent gets GridData. Any other parent is given TableWrapData and leaves
		// wrapc set.
		if (formc.getLayout() instanceof GridLayout) {
			this.createGridButtonClear(formc);
		} else {
			this.createWrapButtonClear(formc);
		}
	}

	/**
	 * Create a {@link Button} clear.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createGridButtonClear(final Composite formc) {
		clear = new Button(formc, SWT.FLAT | SWT.PUSH);
		clear.setImage(ClearImage);
		// The text must already exist. The button height matches one text line, so a line height
		// of 15 gives a 15-pixel-high button.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getItem().getLineHeight()).applyTo(clear);
	}

	/**
	 * Create a {@link Button} clear.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createWrapButtonClear(final Composite formc) {
		// The button spans one row and one column. This field stays null when the grid branch ran.
		this.wrapc = new TableWrapData(8, 32, 1, 1);
		this.clear = new Button(formc, SWT.FLAT | SWT.PUSH);
		this.clear.setImage(ClearImage);
		this.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.clear.setLayoutData(this.wrapc);
	}

	/**
	 * Get the actual {@Button} clear.
	 * 
	 * @return the actual {@Button} clear
	 */
	public final Button getClear() {
		return this.clear;
	}

	/**
	 * Set the actual {@Button} clear.
	 * 
	 * @param clear
	 *            to be set
	 */
	public final void setClear(final Button clear) {
		this.clear = clear;
	}

	/**
	 * Get the {@link TableWrapData} of the {@Button} clear.
	 * 
	 * @return the {@link TableWrapData} of the {@Button} clear
	 */
	public final TableWrapData getWrapDataClear() {
		// This returns null if the parent used a GridLayout.
		return this.wrapc;
	}

	/**
	 * Set the {@link TableWrapData} of the {@Button} clear.
	 * 
	 * @param wrapc
	 *            the {@link TableWrapData} to be set
	 */
	public final void setWrapDataClear(final TableWrapData wrapc) {
		this.wrapc = wrapc;
	}
}
