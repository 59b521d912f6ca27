/*
 * Builds the SQL text for two tables: a selections table keyed by SELECTIONS_HASH, with
 * SELECTIONS, ETAG and TRS_HASH columns, and a selects table keyed by SELECTIONS_HASH plus
 * SELECTS_HASH, with a SELECTS column. Table names are upper-cased once in the constructor. Every
 * statement is then built on each call from the selector methods and the protected column-type
 * hooks, so overriding a hook changes the generated DDL. Query and update statements use "?"
 * placeholders, so callers must bind values in the column order each method lists.
 */
package com.ibm.team.jis.lqe.dataset.tdb.config.rdb;

public class StandardProvider implements ISqlProvider {
    private final String selectionsTableName;

    private final String selectsTableName;

    private final String db;

    private final String schema;

    /**
     * @param selectionsTableName
     *            selections table name
     * @param selectsTableName
     *            selects table name
     * @param db
     *            catalog/db name
     * @param schema
     *            schema name
     */
    public StandardProvider(String selectionsTableName, String selectsTableName, String db, String schema) {
        // A null table name throws NullPointerException here; the db and schema names below are
        // kept exactly as given.
        this.selectionsTableName = selectionsTableName.toUpperCase();
        this.selectsTableName = selectsTableName.toUpperCase();
        this.schema = schema;
        this.db = db;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void intialize() {
    }

    /**
     * Column types are overridable hooks that feed only the CREATE TABLE statements; VARCHAR(4000)
     * limits stored text columns, and CHAR(32) makes the hash columns fixed at 32 characters.
     */
    protected String getSelectionsColumnType() {
        return "VARCHAR(4000)"; //$NON-NLS-1$
    }

    protected String getSelectionsHashColumnType() {
        return "CHAR(32)"; //$NON-NLS-1$
    }
    
    protected String getEtagColumnType() {
        return "VARCHAR(4000)"; //$NON-NLS-1$
    }
    
    protected String getSelectsColumnType() {
        return "VARCHAR(4000)"; //$NON-NLS-1$
    }

    protected String getSelectsHashColumnType() {
        return "CHAR(32)"; //$NON-NLS-1$
    }

    protected String getTrsHashColumnType() {
        return "CHAR(32)"; //$NON-NLS-1$
    }
    
    
    /**
     * The empty default leaves the CREATE TABLE text ending in a single trailing space after the
     * closing parenthesis.
     */
    protected String getCreateOptions() {
        return ""; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateCreateSelectionsTableSql() {
        // For table name "sel" this yields "CREATE TABLE SEL (SELECTIONS_HASH CHAR(32) NOT NULL,
        // SELECTIONS VARCHAR(4000) NOT NULL, ETAG VARCHAR(4000), TRS_HASH CHAR(32), CONSTRAINT
        // sys_pk_SEL PRIMARY KEY (SELECTIONS_HASH)) "; ETAG and TRS_HASH may be null.
        return String.format("CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s, %s %s, CONSTRAINT sys_pk_%s PRIMARY KEY (%s)) %s", //$NON-NLS-1$
                getSelectionsTableSelector(), "SELECTIONS_HASH", getSelectionsHashColumnType(), "SELECTIONS", getSelectionsColumnType(), //$NON-NLS-1$ //$NON-NLS-2$
                "ETAG", getEtagColumnType(), "TRS_HASH", getTrsHashColumnType(), //$NON-NLS-1$ //$NON-NLS-2$
                getSelectionsTableConstraint(), "SELECTIONS_HASH", getCreateOptions()); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateCreateSelectsTableSql() {
        // The two-column primary key lets one selections hash own many selects rows, as long as
        // their selects hashes differ.
        return String.format("CREATE TABLE %s (%s %s NOT NULL, %s %s NOT NULL, %s %s NOT NULL, CONSTRAINT sys_pk_%s PRIMARY KEY (%s, %s)) %s", //$NON-NLS-1$
                getSelectsTableSelector(), "SELECTIONS_HASH", getSelectionsHashColumnType(), "SELECTS_HASH", getSelectsHashColumnType(), "SELECTS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                getSelectsColumnType(), getSelectsTableConstraint(), "SELECTIONS_HASH", "SELECTS_HASH", getCreateOptions()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectionsTableName() {
        return selectionsTableName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectionsTableSelector() {
        // Selector and constraint name return the same value here but are separate methods, so
        // overriding the selector (for example to qualify it) changes every statement without
        // changing the sys_pk_ constraint name.
        return selectionsTableName;
    }

    protected String getSelectionsTableConstraint() {
        return selectionsTableName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectsTableSelector() {
        return selectsTableName;
    }

    protected String getSelectsTableConstraint() {
        return selectsTableName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectsTableName() {
        return selectsTableName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSchemaName() {
        return schema;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDbName() {
        return db;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectsFromSelectionsSql() {
        // The single placeholder binds the selections hash.
        return String.format("SELECT %s FROM %s WHERE %s=?", "SELECTS", getSelectsTableSelector(), "SELECTIONS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSelectionsETagSql() {
        return String.format("SELECT %s FROM %s WHERE %s=?", "ETAG", getSelectionsTableSelector(), "SELECTIONS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getUpdateSelectionsETagSql() {
        // Bind the new ETag first, then the selections hash.
        return String.format("UPDATE %s SET %s=? WHERE %s=?", getSelectionsTableSelector(), "ETAG", "SELECTIONS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTrsSelectionsSql() {
        // TRS_HASH is not a key, so this can return several rows.
        return String.format("SELECT %s FROM %s WHERE %s=?", "SELECTIONS", getSelectionsTableSelector(), "TRS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeleteSelectionsSql() {
        return String.format("DELETE FROM %s WHERE %s=?", getSelectionsTableSelector(), "SELECTIONS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeleteTrsSelectionsSql() {
        // Deletes every selections row that shares the bound TRS hash.
        return String.format("DELETE FROM %s WHERE %s=?", getSelectionsTableSelector(), "TRS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeleteAllSelectsSql() {
        // The generated DDL declares no link between the tables, so deleting a selections row
        // leaves its selects rows in place.
        return String.format("DELETE FROM %s WHERE %s=?", getSelectsTableSelector(), "SELECTIONS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInsertSelectionsSql() {
        // Bind order: selections hash, selections text, ETag, TRS hash.
        return String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES(?, ?, ?, ?)", getSelectionsTableSelector(), "SELECTIONS_HASH", "SELECTIONS",  "ETAG", "TRS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getInsertSelectsSql() {
        return String.format("INSERT INTO %s (%s, %s, %s) VALUES(?, ?, ?)", getSelectsTableSelector(), "SELECTIONS_HASH", "SELECTS_HASH", "SELECTS"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getInsertSelectsSqlCont() {
        // Appended once per extra row to the getInsertSelectsSql text; for 3 rows, base plus 2
        // continuations gives 9 placeholders.
        return ", (?, ?, ?)"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeleteSelectsSql() {
        // Both key columns are bound, so at most one selects row is removed.
        return String.format("DELETE FROM %s WHERE %s=? AND %s=?", getSelectsTableSelector(), "SELECTIONS_HASH", "SELECTS_HASH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

}
