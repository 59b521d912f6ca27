package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Implementation of {@link IDialogItem} for the fields: {@link Text}
 * and an edit {@link Button}.
 * 
 */
public class DialogTextItemEdit extends DialogTextItem implements IDialogItem<String, Text> {
	public Button edit;
	public TableWrapData wrapb;
	/**
	 * This must be set before create, because every branch adds it to the button, and SWT rejects
	 * a null listener.
	 */
	public SelectionListener slnrb;
	/**
	 * This only changes the GridLayout branch. The wrap branch ignores it.
	 */
	public boolean alignTable = false;
		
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
		if (formc.getLayout() instanceof GridLayout) {
			this.createGridButtonEdit(formc);
		} else {
			this.createWrapButtonEdit(formc);
		}
	}

	/**
	 * Create a {@link Button} edit.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createGridButtonEdit(final Composite formc) {
		if ( this.alignTable ) {			
			// Place the button in its own composite, aligned like the table buttons
			FormToolkit ftoolkit = new FormToolkit(Display.getDefault());
			GridLayout buttoncl = new GridLayout();
			buttoncl.numColumns = 1;
			// With zero spacing and margins, only the 5-pixel left margin offsets the button from
			// the text.
			buttoncl.horizontalSpacing = 0;
			buttoncl.verticalSpacing = 0;
			buttoncl.marginHeight = 0;
			buttoncl.marginWidth = 0;
			buttoncl.marginLeft = 5;
			// The composite fills one cell of the parent grid horizontally, and the button inside
			// fills its width aligned to the top, the same way DialogTableItem lays out its
			// buttons.
			Composite buttonComp = new Composite (formc,  SWT.NONE);
			buttonComp.setLayout (buttoncl);
			buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			// This branch uses the long edit label. The other branches use EditLabel.
			edit = ftoolkit.createButton(buttonComp,  DialogButtonItem.EditLabelLong, SWT.PUSH);			
			edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			edit.addSelectionListener(this.slnrb);				
				
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(edit);	
			 
		} else {		
			edit = new Button(formc, SWT.FLAT | SWT.PUSH);
			edit.setText(EditLabel);
			edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			edit.addSelectionListener(this.slnrb);
			// The text must already exist. The button height matches one text line.
			GridDataFactory.fillDefaults().hint(SWT.DEFAULT, getItem().getLineHeight()).applyTo(edit);
		}
	}

	/**
	 * Create a {@link Button} edit.
	 * 
	 * @param formc
	 *            to be used
	 */
	private void createWrapButtonEdit(final Composite formc) {
		// The button spans one row and one column. wrapb stays null when the grid branch ran.
		this.wrapb = new TableWrapData(8, 32, 1, 1);
		this.edit = new Button(formc, SWT.FLAT | SWT.PUSH);
		this.edit.setText(EditLabel);
		this.edit.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		this.edit.addSelectionListener(this.slnrb);
		this.edit.setLayoutData(this.wrapb);
	}

	/**
	 * Get the actual {@Button} edit.
	 * 
	 * @return the actual {@Button} edit
	 */
	public final Button getEdit() {
		return this.edit;
	}

	/**
	 * Set the actual {@Button} edit.
	 * 
	 * @param browse
	 *            to be set
	 */
	public final void setEdit(final Button browse) {
		this.edit = browse;
	}

	/**
	 * Get the {@link TableWrapData} of the {@Button} edit.
	 * 
	 * @return the {@link TableWrapData} of the {@Button} edit
	 */
	public final TableWrapData getWrapDataEdit() {
		// This returns null if the parent used a GridLayout.
		return this.wrapb;
	}

	/**
	 * Set the {@link TableWrapData} of the {@Button} edit.
	 * 
	 * @param wrapb
	 *            the {@link TableWrapData} to be set
	 */
	public final void setWrapDataEdit(final TableWrapData wrapb) {
		this.wrapb = wrapb;
	}
}
