package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A value represents a choice (e.g. a button) that will be presented via a user
 * interface to a client application. Each choice value has a string text
 * attribute containing the text to be shown for this value and an associated
 * value.
 * 
 */
public final class ChoiceValue {

	/**
	 * Fields are set only in the constructor, so a choice never changes after creation.
	 */
	private Object value;

	private String text;

	private ImageDescriptor image;

	/**
	 * Construct a choice value with specific text and associated value.
	 * 
	 * @param text
	 * @param value
	 */
	public ChoiceValue(String text, Object value) {
		// No image.
		this(text, value, null);
	}

	/**
	 * Construct a choice value with specific text, associated value and image
	 * descriptor.
	 * 
	 * @param text
	 * @param value
	 * @param image
	 */
	public ChoiceValue(String text, Object value, ImageDescriptor image) {
		this.text= text;
		this.value= value;
		this.image= image;
	}

	public String getText() {
		return text;
	}
	
	public ImageDescriptor getImage() {
		return image;
	}

	/**
	 * @return the associated value
	 */
	public Object getValue() {
		// ButtonBar stores this on its button and matches it by identity.
		return value;
	}
}
