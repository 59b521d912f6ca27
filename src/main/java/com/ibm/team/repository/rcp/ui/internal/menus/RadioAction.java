/*
 * A radio-style action standing for one value of a shared WritableValue model. It counts as
 * selected when the model's value equals its own. Running it writes that value into the model.
 * While allocated, it listens to the model and fires PROP_SELECTED only when its selection
 * actually flips.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;

/**
 * A Choice Action that can be put in a menu or toolbar
 */
public class RadioAction extends AbstractActionExt {

	private Object value;
	private WritableValue model;
	private IChangeListener modelListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			updateSelection();
		}
	};
	/**
	 * Last selection state reported, so only transitions fire PROP_SELECTED.
	 */
	private boolean wasSelected = false;
	
	public RadioAction(final ImageDescriptor image, final ImageDescriptor hoverImage, final String text, final String tooltip, Object value, WritableValue model) {
		super(image, hoverImage, text, tooltip);
		this.value = value;
		this.model = model;
	}
	
	public RadioAction(final ImageDescriptor image, final String text, Object value, WritableValue model) {
		super(image, text);
		this.value = value;
		this.model = model;
	}
	
	public RadioAction(final String text, Object value, WritableValue model) {
		super(text);
		this.value = value;
		this.model = model;
	}
	
	/**
	 * If the model changes from "b" to "a", the action for "a" fires (false to true) and the
	 * action for "b" fires (true to false); actions for other values stay silent.
	 */
	private void updateSelection() {
		boolean isSelected = getSelection();
		if (wasSelected != isSelected) {
			wasSelected = isSelected;
			fireChangeEvent(PROP_SELECTED);
		}
	}
	
	/**
	 * Records the current selection before listening, so the first model change is compared
	 * against the real state.
	 */
	protected void allocate() {
		this.wasSelected = getSelection();
		model.addListener(this.modelListener);
		super.allocate();
	}
	
	/**
	 * Stops listening, so a deallocated action no longer fires on model changes.
	 */
	protected void deallocate() {
		model.removeListener(this.modelListener);
		super.deallocate();
	}
	
	/**
	 * Util.equals treats two nulls as equal, so a null value is selected while the model holds
	 * null.
	 */
	public boolean getSelection() {
		return Util.equals(this.value, this.model.getValue());
	}
	
	/**
	 * Sets the model, which makes every allocated RadioAction on the same model recheck its
	 * selection.
	 */
	public void run() {
		this.model.setValue(this.value);
	}
	
	public int getStyle() {
		return SWT.RADIO;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
	}
	
	@Override
	public void setHoverImage(ImageDescriptor img) {
		super.setHoverImage(img);
	}
	
	@Override
	public void setImage(ImageDescriptor img) {
		super.setImage(img);
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
	}
	
	@Override
	public void setTooltip(String text) {
		super.setTooltip(text);
	}

	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
	}

}
