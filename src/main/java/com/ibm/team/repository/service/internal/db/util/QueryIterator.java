/*
 * Presents the rows of several SQL queries, run one after another on one connection, as a single
 * stream. Each row is converted by the subclass's getNext. Queries are prepared and executed
 * lazily, only when the previous result set runs out. next returns null once every query is
 * exhausted. close releases only the current statement and result set, not the connection.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public abstract class QueryIterator<T> implements IQueryIterator<T> {
    private Iterator<String> queries;
    PreparedStatement ps;
    ResultSet rs;
    Connection c;
    IDbProvider dbProvider;

    protected QueryIterator(Connection c, IDbProvider dbProvider, List<String> queries) {
        this.c = c;
        this.queries = queries.iterator();
        this.dbProvider = dbProvider;
    }

    @Override
    public T next() throws SQLException {
        // The first call finds rs null and opens the first query. A query with no rows is closed
        // and skipped by looping, so an empty query list returns null immediately.
        while (true) {
            if (rs != null && rs.next()) {
                return getNext(rs);
            } else {
                DbUtil.close(rs);
                DbUtil.close(ps);
                if (queries.hasNext()) {
                    ps = c.prepareStatement(queries.next());
                    rs = ps.executeQuery();
                } else {
                    return null;
                }
            }
        }
    }

    protected abstract T getNext(ResultSet resultSet) throws SQLException;

    protected IDbProvider getDbProvider() {
        return dbProvider;
    }

    @Override
    public void close() {
        DbUtil.close(rs);
        DbUtil.close(ps);
    }
}
