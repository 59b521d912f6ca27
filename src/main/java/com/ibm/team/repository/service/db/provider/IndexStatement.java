package com.ibm.team.repository.service.db.provider;

/**
 * The statement that creates an index, as a database provider writes it for
 * the index.
 */
public class IndexStatement implements IIndexStatement {

	private final IIndex index;
	private final String statement;

	/**
	 * @param index the index the statement creates
	 * @param statement the SQL of the statement
	 */
	public IndexStatement(IIndex index, String statement) {
		this.index = index;
		this.statement = statement;
	}

	public String getStatement() {
		return statement;
	}

	public String toString() {
		return index.getName() + ": " + statement; //$NON-NLS-1$
	}
}
