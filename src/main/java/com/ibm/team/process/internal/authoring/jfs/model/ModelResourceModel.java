/*
 * Models a resource whose root tag is chosen at construction; each getRootBuilder call returns a
 * new ModelBuilder for that tag.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

public class ModelResourceModel extends AbstractModel {

	private String rootTag;

	public ModelResourceModel (String rootTag) {
		this.rootTag = rootTag;
	}
	public AbstractElementBuilder getRootBuilder() {
		return new ModelBuilder(rootTag);
	}

}
