package com.ibm.team.repository.rcp.ui.internal.menus;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * The implementation-independent representation of a checkbox option to the user.
 * 
 * Clients may instantiate this class
 * 
 */
public final class CheckAction extends AbstractActionExt {

	private boolean selected = false;
	
	/**
	 * {@inheritDoc}
	 */
	public CheckAction(ImageDescriptor image, ImageDescriptor hoverImage, String text, String tooltip) {
		super(image, hoverImage, text, tooltip);
	}

	/**
	 * {@inheritDoc}
	 */
	public CheckAction(ImageDescriptor image, String text) {
		super(image, text);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public CheckAction(String text) {
		super(text);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final IMenuExt getSubmenu() {
		return null;
	}
	
	/**
	 * Sets the selection of the checkbox to be the opposite of its previous value and calls {@link #setSelected(boolean)} to notify listeners.
	 */
	public void run() {
		// Toggles the state: false becomes true, true becomes false.
		setSelected(!getSelection());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final int getStyle() {
		// Always CHECK, so the widget shows getSelection as a check mark.
		return SWT.CHECK;
	}
	
	/**
	 * Changes the action's selection and fires a {@link IActionExt#PROP_SELECTED} event
	 */
	public void setSelected(boolean isSelected) {
		// The event fires on every call, even when the value does not change.
		this.selected = isSelected;
		fireChangeEvent(PROP_SELECTED);
	}
	
	public boolean getSelection() {
		return selected;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setHoverImage(ImageDescriptor img) {
		super.setHoverImage(img);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setImage(ImageDescriptor img) {
		super.setImage(img);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setText(String text) {
		super.setText(text);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTooltip(String text) {
		super.setTooltip(text);
	}
}
