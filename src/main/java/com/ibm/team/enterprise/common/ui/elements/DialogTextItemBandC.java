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
 * Implementation of {@link IDialogItem} for the fields: {@link Text},
 * a browse {@link Button} and a clear {@link Button}.
 * 
 */
public class DialogTextItemBandC extends DialogTextItem implements IDialogItem<String, Text> {
	public Button browse;
	public TableWrapData wrapb;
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
		// The layout type decides the layout data. A GridLayout parent gets GridData, and any
		// other parent is given TableWrapData.
		if (formc.getLayout() instanceof GridLayout) {
			// Browse is created before clear, so it takes the cell right after the text and clear
			// the next one.
			this.createGridButtonBrowse(formc);
			this.createGridButtonClear(formc);
		} else {
			this.createWrapButtonBrowse(formc);
			this.createWrapButtonClear(formc);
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
		// super.create must already have made the text. The button's height hint equals the text's
		// line height, so a line height of 15 gives a 15-pixel-high button with default width.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getItem().getLineHeight()).applyTo(browse);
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
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getItem().getLineHeight()).applyTo(clear);
	}

	/**
	 * Create a {@link Button} browse.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createWrapButtonBrowse(final Composite formc) {
		// The button spans one row and one column. The wrap data is kept so callers can adjust it;
		// it stays null when the grid branch ran.
		this.wrapb = new TableWrapData(8, 32, 1, 1);
		this.browse = new Button(formc, SWT.FLAT | SWT.PUSH);
		this.browse.setText(BrowseLabel);
		this.browse.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.browse.setLayoutData(this.wrapb);
	}

	/**
	 * Create a {@link Button} clear.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createWrapButtonClear(final Composite formc) {
		// The clear button gets its own wrap data, which stays null when the grid branch ran.
		this.wrapc = new TableWrapData(8, 32, 1, 1);
		this.clear = new Button(formc, SWT.FLAT | SWT.PUSH);
		this.clear.setImage(ClearImage);
		this.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.clear.setLayoutData(this.wrapc);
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

	/**
	 * Get the {@link TableWrapData} of the {@Button} clear.
	 * 
	 * @return the {@link TableWrapData} of the {@Button} clear
	 */
	public final TableWrapData getWrapDataClear() {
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
