/*
 * Model for text content resources whose parsing starts at one TextContentBuilder shared by every
 * instance.
 */
package com.ibm.team.process.internal.authoring.common.model;

public class TextContentResourceModel extends AbstractModel {

	private static final TextContentBuilder textContentBuilder = new TextContentBuilder();

	public TextContentResourceModel() {

	}

	@Override
	public AbstractElementBuilder getRootBuilder() {
		return textContentBuilder;
	}

}
