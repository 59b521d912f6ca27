package com.ibm.team.enterprise.common.ui.elements;

import com.ibm.team.enterprise.common.ui.IDialogItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Implementation of {@link IDialogItem} for the field: {@link String}.
 * 
 */
public class DialogTextItem extends AbstractDialogItem<String, Text> implements IDialogItem<String, Text> {
	public Text item;

	/**
	 * Constructor of {@link DialogTextItem} without parameters.
	 */
	public DialogTextItem() {
		// With no toolkit, createItem falls back to a plain SWT Text.
		this(null);
	}

	/**
	 * Constructor of {@link DialogTextItem} with FormToolkit parameter.
	 * 
	 * @param toolnk
	 *            the FormToolkit to be used
	 */
	public DialogTextItem(final FormToolkit toolnk) {
		super(toolnk);
	}

	/**
	 * Add a {@link ModifyListener} listener.
	 * 
	 * @param mlnr
	 *            to be added
	 * @see abstract method AbstractDialogItem.addModifyListener()
	 */
	public void addModifyListener(final ModifyListener mlnr) {
		// The listener is stored so createItem can attach it later. If the control already exists,
		// it is attached now as well.
		Assert.isNotNull(mlnr);
		setModifyListener(mlnr);
		if (getControl() != null) {
			this.getItem().addModifyListener(mlnr);
		}
	}

	/**
	 * Add a {@link SelectionListener} listener.
	 * 
	 * @param slnr
	 *            to be added
	 * @see abstract method AbstractDialogItem.addSelectionListener()
	 */
	public void addSelectionListener(final SelectionListener slnr) {
		Assert.isNotNull(slnr);
		setSelectionListener(slnr);
		if (getControl() != null) {
			this.getItem().addSelectionListener(slnr);
		}
	}

	/**
	 * Add a {@link VerifyListener} listener.
	 * 
	 * @param vlnr
	 *            to be added
	 * @see abstract method AbstractDialogItem.addVerifyListener()
	 */
	public void addVerifyListener(final VerifyListener vlnr) {
		Assert.isNotNull(vlnr);
		setVerifyListener(vlnr);
		if (getControl() != null) {
			this.getItem().addVerifyListener(vlnr);
		}
	}

	/**
	 * Create the actual text item.
	 * 
	 * @param formc
	 *            the parent composite
	 * @return the text item
	 * @see abstract method AbstractDialogItem.createItem()
	 */
	protected Control createItem(final Composite formc) {
		// The value must not be null, since Text.setText rejects null.
		Assert.isNotNull(getValueItem());
		if (getToolkit() == null) {
			item = new Text(formc, getValueStyle());
			item.setText(getValueItem());
		} else {
			item = getToolkit().createText(formc, getValueItem(), getValueStyle());
		}
		// A limit of 0 leaves the widget's default limit in place.
		if (getValueLimit() != 0) {
			item.setTextLimit(getValueLimit());
		}
		// This attaches listeners that were registered before the control existed.
		if (this.hasModifyListener()) {
			item.addModifyListener(this.getModifyListener());
		}
		if (this.hasSelectionListener()) {
			item.addSelectionListener(this.getSelectionListener());
		}
		if (this.hasVerifyListener()) {
			item.addVerifyListener(this.getVerifyListener());
		}
		return item;
	}

	/**
	 * Reset the item contents temporarily.
	 * 
	 * @param value
	 *            to be set
	 * @see abstract method AbstractDialogItem.reset()
	 */
	public final void reset(final String value) {
		// Before the control is created, reset does nothing.
		if (this.item != null) {
			// Reset requires a modify listener to be registered.
			Assert.isNotNull(mlnr);
			// The listener is detached while the text is set, so a programmatic reset fires no
			// modify event to it.
			if (this.mlnr != null) {
				this.item.removeModifyListener(mlnr);
			}
			this.item.setText(value);
			if (this.mlnr != null) {
				this.item.addModifyListener(mlnr);
			}
		}
	}

	/**
	 * Get the actual item.
	 * 
	 * @return the item
	 */
	public final Text getItem() {
		return this.item;
	}

	/**
	 * Set the actual item.
	 * 
	 * @param item
	 *            to be set
	 */
	public final void setItem(final Text item) {
		this.item = item;
	}
}
