/*
 * Model interface holding a viewlet id, a collapsed flag and a memento string, each with get, set,
 * unset and is-set accessors.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * @model
 */
public interface ViewletContributorInfo extends Helper {

	String getViewletId();
	void setViewletId(String value);
	void unsetViewletId();
	boolean isSetViewletId();

	/**
	 * @model
	 */
	boolean isCollapsed();
	void setCollapsed(boolean value);
	void unsetCollapsed();
	boolean isSetCollapsed();

	/**
	 * @model
	 */
	String getMemento();
	void setMemento(String value);
	void unsetMemento();
	boolean isSetMemento();
}
