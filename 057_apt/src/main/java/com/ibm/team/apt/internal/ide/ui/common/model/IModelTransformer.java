/*
 * Reacts to new model input and repopulates the outline through a rebuilder.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

public interface IModelTransformer<I, M extends OutlineModel<I>> {

	public void inputChanged(M model, I input);

	void refreshModel(IOutlineModelRebuilder builder);
	
}
