/*
 * Collects a title, prompts, per-field initial values and blank permissions, and hands them to a
 * new InputPart when a site asks for a part. By default every field starts as "" and disallows
 * blanks. The setters return this for chaining and ignore an index at or past the prompt count.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

public final class InputPartFactory implements IPartFactory {
	private String title;
	private String[] inputs;
	private String[] initialValue;
	private boolean[] allowBlanks;

	public InputPartFactory(String title, String[] inputs) {
		this.title = title;
		this.inputs = inputs;
		allowBlanks = new boolean[inputs.length];
		initialValue = new String[allowBlanks.length];
		for (int i = 0; i < inputs.length; i++) {
			initialValue[i] = ""; //$NON-NLS-1$
		}
	}

	public InputPartFactory setInitialValue(int index, String initialValue) {
		if (index >= allowBlanks.length)
			return this;
		this.initialValue[index] = initialValue;
		return this;
	}

	public InputPartFactory allowBlanks(int index, boolean allow) {
		if (index >= allowBlanks.length)
			return this;
		allowBlanks[index] = allow;
		return this;
	}

	/**
	 * Sets the site's name to the title first. The initial input must be the IPartResult that
	 * receives the entered strings.
	 */
	public AbstractPart createPart(IControlSite site, Object initialInput) {
		site.getNameable().setName(title);
		return new InputPart(site, inputs, (IPartResult) initialInput, allowBlanks, initialValue);
	}
}
