package com.ibm.team.apt.internal.ide.ui.widgets;

/**
 * Provides labels for the {@link ComboBoxPart}.
 */
public class ComboBoxLabelProvider<E> {

	/**
	 * A null element throws NullPointerException here; override to label nulls.
	 */
	public String getText(E element) {
		return element.toString();
	}
}
