/*
 * Builds one conditional insert that adds a JPI/URL pair to the queryable JPI mapping table only
 * when no row with that JPI is present. getSQL joins three pieces: a column list, a one-row
 * select-values table and a where-not-exists guard. setParameters must bind the placeholders in
 * that same order. Whether the provider needs URL hashes decides the shape of all of them. With
 * hashes, eight bound parameters carry the raw, truncated and hashed forms of each string; without
 * hashes, the values are inlined as quoted literals and only the guard's JPI is bound. A
 * duplicate-key failure first logs the conflicting rows, then falls through to the inherited
 * failure handling.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.juno.core.dto.ResultSetList;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Insert a row into the queryable jpi mapping table if it does not already exist.
 */
public class QueryablePropertyRow extends AbstractRow {
    /**
     * The jpi to use as a context for the URI.
     */
    private final String jpi;
    
    /**
     * The URI to map.
     */
    private final String url;
    
    /**
     * Create a row to insert into the queryable jpi mapping table.
     * @param jpi		The jpi to use as a context for the URI
     * @param url		The URI to map.
     */
    public QueryablePropertyRow (Item itemToSave, String jpi, String url) {
        super(itemToSave);
        this.jpi = jpi;
        this.url = url;
    }

    
    public boolean needsRewrite() { return true; }
    
    public void validateResult(int result)  throws TeamRepositoryException{
        // A result of 0 means the not-exists guard found the JPI already mapped, so nothing was
        // inserted. A result of 1 means the pair was added, and any other count is treated as a
        // failure.
        if(result!=0 && result!=1)
        	throw new InternalRepositoryException("QueryablePropertyRow failed");
    }

    public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws TeamRepositoryException {
    	// -803: duplicate key; log the conflicting rows for diagnosis
        if(ex.getErrorCode()==-803) {
        	IRepositoryDatabase db = RepositoryDatabase.getCurrentDatabase();
        	db.runInTransaction(true, new IRepositoryRunnable<Void>() {
				public Void run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					try {
		    			String jpi = QueryablePropertyRow.this.jpi;
		    			String url = QueryablePropertyRow.this.url;
						Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
						// Matching on either column logs both rows that clash by JPI and rows that
						// already hold the same URL under another JPI.
						PreparedStatement ps = c.prepareStatement("select * from REPOSITORY.QUERYABLE_JPI_MAPPING where JPI=? or URL=?");
						try {
							ps.setString(1, jpi);
							ps.setString(2, url);
							ResultSet rs = ps.executeQuery();
							try {
								JazzLog log = JazzLog.getLog(QueryablePropertyRow.class);
								log.warn("Defect 324696 scenario detected.  JPI={0}, URL={1}", new Object[] {jpi, url});
								// ResultSetList wraps the result rows so the JSON serializer can
								// write them into the warning log.
								ResultSetList rsl = new ResultSetList(rs, 0, 999, true);
								log.warn("results=" + JsonSerializer.DEFAULT_LAX_READABLE.serialize(rsl));
							} finally {
								rs.close();
							}
						} finally {
							ps.close();
						}
					} catch(Exception e) {
						// Any SQL or serialization failure in the lookup is wrapped as a
						// TeamRepositoryException and thrown out of the transaction.
						throw new TeamRepositoryException(e);
					}
					return null;
				}
        	});
        }
        // Reached for every SQL error after the optional logging, so the inherited handling still
        // decides how the failure is reported.
        super.handleExecuteException(ex, reciever);
    }

    public String getSQL() {
        StringBuffer sb = new StringBuffer(500);
        // The three builders append in order, and the placeholders they emit follow the same order
        // that setParameters uses to bind them.
        getInsertSql(sb);
        getSelectValuesSql(sb);
        getWhereClauseSql(sb);

        return sb.toString();
    }

    private void getInsertSql(StringBuffer sb) {
        sb.append("insert into {").append("REPOSITORY.QUERYABLE_JPI_MAPPING").append("} (");
        List<String> columns = getQueryableJpiMappingColumns();
        for (int i = 0; i < columns.size(); i++) {
        	String column = columns.get(i);
            if (i!=0) sb.append(", ");
            sb.append("{").append(column).append("}");
        }
        sb.append(") ");
    }
    private List<String> getQueryableJpiMappingColumns() {
    	List<String> columns;
    	// The hash-free list holds two columns and the hashed list six. This order must match the
    	// value order in getSelectValuesSql, because the insert pairs columns and values by
    	// position.
    	if(getDbProvider().needsUrlHashes()) {
	    	columns = new ArrayList<String>(6);
    	} else {
	    	columns = new ArrayList<String>(2);
    	}
    	columns.add("JPI");
        if(getDbProvider().needsUrlHashes()) {
        	columns.add("JPI_TRUN");
        	columns.add("JPI_SHA1");
        }
        columns.add("URL");
        if(getDbProvider().needsUrlHashes()) {
        	columns.add("URL_TRUN");
        	columns.add("URL_SHA1");
        }
        return columns;
    }
    
    private void getSelectValuesSql(StringBuffer sb) {
    	List<String> individualValuesExpression;
    	if(getDbProvider().needsUrlHashes()) {
        	individualValuesExpression = new ArrayList<String>(6);
        	individualValuesExpression.add("?");
        	// The truncated column gets the first 450 characters with trailing spaces trimmed,
        	// computed in SQL from a separately bound copy of the same string.
        	individualValuesExpression.add("RTRIM(substring(?, 1, 450))");
        	individualValuesExpression.add(getDbProvider().getSqlConvertToHash("?", true));
        	individualValuesExpression.add("?");
        	individualValuesExpression.add("RTRIM(substring(?, 1, 450))");
        	individualValuesExpression.add(getDbProvider().getSqlConvertToHash("?", true));
    	} else {
        	individualValuesExpression = new ArrayList<String>(2);
        	// No placeholders are used here: each string is converted by the provider and wrapped
        	// in single quotes with embedded quotes doubled, so a JPI of a'b becomes 'a''b'.
        	individualValuesExpression.add('\'' + getDbProvider().convertInputStringData(jpi).replace("'", "''") + '\'');
        	individualValuesExpression.add('\'' + getDbProvider().convertInputStringData(url).replace("'", "''") + '\'');
    	}
    	// The provider builds the values-table expression from a list of rows, and a single row is
    	// passed here.
    	List<List<String>> unionValuesExpression = new ArrayList<List<String>>(1);
    	unionValuesExpression.add(individualValuesExpression);
    	sb.append(getDbProvider().selectValuesTableExpression(unionValuesExpression));
    }

    private void getWhereClauseSql(StringBuffer sb) {
        // The guard compares only the JPI, so a row with the same URL under a different JPI does
        // not stop the insert.
        sb.append(" where not exists (select * from {").append("REPOSITORY.QUERYABLE_JPI_MAPPING").append(" U} where {U.");
        if(getDbProvider().needsUrlHashes()) {
			sb.append("JPI_SHA1").append("} = ").append(getDbProvider().getSqlConvertToHash("?", false)).append(" and {U.");
        }
        sb.
		append("JPI").
		append("} = ?)");
    }
    
    public void setParameters(PreparedStatement ps) throws TeamRepositoryException {
	    String convertedJPI = getDbProvider().convertInputStringData(jpi);
        // Positions 1 to 6 fill the values table in column order, and positions 7 and 8 fill the
        // hashed and plain JPI comparisons of the guard.
        if(getDbProvider().needsUrlHashes()) {
        	String convertedURL = getDbProvider().convertInputStringData(url);
	        setString(ps, "JPI", 1, convertedJPI);
			setString(ps, "JPI_TRUN", 2, convertedJPI);
			setString(ps, "JPI_SHA1", 3, convertedJPI);
			
	        setString(ps, "URL", 4, convertedURL);
			setString(ps, "URL_TRUN", 5, convertedURL);
			setString(ps, "URL_SHA1", 6, convertedURL);

			setString(ps, "JPI_WHERE", 7, convertedJPI);
			setString(ps, "JPI_WHERE2", 8, convertedJPI);
        } else {
	        // Without hashes, the only placeholder left is the guard's JPI, so it takes position
	        // 1.
	        setString(ps, "JPI_WHERE", 1, convertedJPI);
        }
    }
}
