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
 * and a browse {@link Button}.
 * 
 */
public class DialogTextItemBrowse extends DialogTextItem implements IDialogItem<String, Text> {
	public Button browse;
	public TableWrapData wrapb;
	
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
		// wrapb set.
		if (formc.getLayout() instanceof GridLayout) {
			this.createGridButtonBrowse(formc);
		} else {
			this.createWrapButtonBrowse(formc);
		}
	}

	/**
	 * Create a {@link Button} browse.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createGridButtonBrowse(final Composite formc) {
		browse = new Button(formc, SWT.FLAT | SWT.PUSH);
		browse.setText(BrowseLabel);
		// The text must already exist. The button height matches one text line, so a line height
		// of 15 gives a 15-pixel-high button.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getItem().getLineHeight()).applyTo(browse);
	}

	/**
	 * Create a {@link Button} browse.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createWrapButtonBrowse(final Composite formc) {
		// The button spans one row and one column. This field stays null when the grid branch ran.
		this.wrapb = new TableWrapData(8, 32, 1, 1);
		this.browse = new Button(formc, SWT.FLAT | SWT.PUSH);
		this.browse.setText(BrowseLabel);
		this.browse.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.browse.setLayoutData(this.wrapb);
	}

	/**
	 * Get the actual {@Button} browse.
	 * 
	 * @return the actual {@Button} browse
	 */
	public final Button getBrowse() {
		return this.browse;
	}

	/**
	 * Set the actual {@Button} browse.
	 * 
	 * @param browse
	 *            to be set
	 */
	public final void setBrowse(final Button browse) {
		this.browse = browse;
	}

	/**
	 * Get the {@link TableWrapData} of the {@Button} browse.
	 * 
	 * @return the {@link TableWrapData} of the {@Button} browse
	 */
	public final TableWrapData getWrapDataBrowse() {
		// This returns null if the parent used a GridLayout.
		return this.wrapb;
	}

	/**
	 * Set the {@link TableWrapData} of the {@Button} browse.
	 * 
	 * @param wrapb
	 *            the {@link TableWrapData} to be set
	 */
	public final void setWrapDataBrowse(final TableWrapData wrapb) {
		this.wrapb = wrapb;
	}
}
