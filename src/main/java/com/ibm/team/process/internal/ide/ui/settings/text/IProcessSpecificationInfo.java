package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;

/**
 * Additional process configuration editor information that can be implemented by
 * listeners who wish the receive the process model for update this information.
 * 
 */
public interface IProcessSpecificationInfo {

	/**
	 * @return ProcessSpecificationModel - the process configuration model from this editor.
	 */
	public abstract ProcessSpecificationModel getProcessSpecificationModel();

	/**
	 * Current model shall be considered deleted. If a model reference is
	 * currently being stored then it should be safe to release that reference
	 * now since the process configuration is no longer being edited within this
	 * editor.
	 */
	public abstract void dispose();

}
