/*
 * Builds a delete that removes every queryable mapping whose JPI starts with a given prefix,
 * writing the value into the SQL text instead of binding it as a parameter.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class QueryablePropertyDeleteRow extends AbstractRow {

	protected IDbProvider dbProvider;

	private static final String DELETE_SQL = "DELETE FROM {REPOSITORY.QUERYABLE_JPI_MAPPING} WHERE {JPI} LIKE %s";
	private final String jpi;

	public QueryablePropertyDeleteRow(Item itemToSave, String jpi, IDbProvider dbProvider) {
		super(itemToSave);
		this.jpi = jpi;
		this.dbProvider = dbProvider;
	}

	@Override
	public boolean needsRewrite() {
		return true;
	}

	@Override
	public void validateResult(int result) throws TeamRepositoryException {
		// do nothing
	}

	@Override
	public String getSQL() {
		String convertedJpi = this.dbProvider.convertInputStringData(this.jpi);
		// quotes are doubled so the value stays inside the SQL string literal
		String escapedJpi = convertedJpi == null ? null : convertedJpi.replace("'", "''");
		// The pattern is the escaped value plus a percent sign, in single quotes. Example: a'b
		// becomes 'a''b%', which matches a'b and anything after it; a null converted value is
		// appended as the text null, giving 'null%'.
		String likeJpi = new StringBuilder("'").append(escapedJpi).append("%").append("'").toString();
		// The %s in DELETE_SQL is a format slot filled with the quoted pattern; the braced names
		// are left for the query rewriter.
		String sql = String.format(DELETE_SQL, likeJpi);
		return sql;
	}

	@Override
	public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
	}
}
