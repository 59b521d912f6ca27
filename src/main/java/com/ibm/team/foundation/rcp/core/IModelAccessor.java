package com.ibm.team.foundation.rcp.core;

/**
 * Implemented by view elements that wrap a model object, to hand out that object.
 */
public interface IModelAccessor {

	/**
	 * @return the model object this element stands for
	 */
	public Object getModelInstance();
}
