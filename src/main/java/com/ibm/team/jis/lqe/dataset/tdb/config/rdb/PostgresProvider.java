package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

/**
 * Only the plain table names are lowercased. The selectors used in generated SQL return the base
 * fields, which the constructor uppercased.
 */
public class PostgresProvider extends StandardProvider {

	public PostgresProvider(String selectionsTableName, String selectsTableName, String db, String schema) {
		super(selectionsTableName, selectsTableName, db, schema);
	}

	@Override
	public String getSelectionsTableName() {
		// Postgres folds unquoted identifiers to lower case, so lowercase it.
		return super.getSelectionsTableName().toLowerCase();
	}

	@Override
	public String getSelectsTableName() {
		// Postgres folds unquoted identifiers to lower case, so lowercase it.
		return super.getSelectsTableName().toLowerCase();
	}

}
