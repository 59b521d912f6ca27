package com.ibm.team.repository.service.db.provider;

import java.util.List;

/**
 * A schema of the database: its tables and views.
 */
public interface ISchema {
	public String getName();

	/**
	 * Whether the schema has no schema of its own in the database.
	 */
	public boolean isVirtual();

	public List<? extends ITable> getTables();

	public List<? extends IView> getViews();
}
