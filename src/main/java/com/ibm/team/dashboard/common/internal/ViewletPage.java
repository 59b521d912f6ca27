/*
 * Model interface for a page with an id, a title and a columns list. The columns list has no
 * setter, only get, unset and is-set.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * @model
 */
public interface ViewletPage extends Helper {

	/**
	 * @model
	 */
	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	String getTitle();
	void setTitle(String value);
	void unsetTitle();
	boolean isSetTitle();

	List getColumns();
	void unsetColumns();
	boolean isSetColumns();
}
