/*
 * Gives MySQL table options to generated CREATE TABLE statements and inherits everything else from
 * StandardProvider.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class MySqlProvider extends StandardProvider {

	public MySqlProvider(String selectionsTableName, String selectsTableName, String db, String schema) {
		super(selectionsTableName, selectsTableName, db, schema);
	}

	@Override
	protected String getCreateOptions() {
		return "ENGINE=InnoDB DEFAULT CHARSET=utf8";
	}

}
