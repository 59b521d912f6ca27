/*
 * Stores repository properties as name/value rows in one table, through the connection given at
 * construction. Each operation prepares its own statement, and the query rewriter resolves the
 * braced table and column placeholders into real SQL. Every call closes its result set and
 * statement in a finally block, ignoring close errors. SQLExceptions are wrapped in
 * TeamRepositoryExceptions naming the property involved. Nothing is cached, so each read reflects
 * the table at that moment. The class neither commits nor closes the connection.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * A simple implementation of a key/value map used for repository properties.
 */
public class RepoProperties implements IRepoPropertiesConstants {
    /**
     * Thrown by containsKey and get for a null name; put reaches it through containsKey before any
     * write.
     */
    private static final String NULL_NAME_MSG = "null is not allowed as as repo property name"; //$NON-NLS-1$
    private static final String FAILED_ON_ALL_NAMES_AND_VALUES_READ = "Failed reading property names and values"; //$NON-NLS-1$
    private static final String FAILED_ON_ALL_NAMES_READ = "Failed reading property names"; //$NON-NLS-1$
    private static final String FAILED_ON_VALUE_READ = "Failed reading property named {0}"; //$NON-NLS-1$
    private static final String FAILED_ON_EXISTS = "Failed testing existence of property named {0}"; //$NON-NLS-1$
    private static final String FAILED_ON_REMOVE = "Failed removing property named {0}"; //$NON-NLS-1$
    private static final String FAILED_ON_SIZE = "Failed computing size of properties"; //$NON-NLS-1$
    /**
     * Used by put for failures on both the update and the insert path.
     */
    private static final String FAILED_ON_INSERT = "Failed inserting key: {0} value: {1}"; //$NON-NLS-1$

    private final RepositoryQueryRewriter fRewriter;
    private final Connection fConnection;

    public RepoProperties(RepositoryQueryRewriter rewriter, Connection c) {
        fConnection = c;
        fRewriter = rewriter;
    }

    private Connection connection() {
        return fConnection;
    }
    
    private RepositoryQueryRewriter getQueryRewriter() {
        return fRewriter;
    }
    
    /**
     * Every query string passes through here, so placeholder names must match what the rewriter
     * knows.
     */
    private String toSql(String query) {
        return getQueryRewriter().rewriteQuery(query);
    }
    
    /**
     * Checks for the name first and then issues either an update or an insert, as two separate
     * statements.
     */
    public void put(String name, String value) throws TeamRepositoryException {
        try {
            if (containsKey(name)) {
                updateValue(name, value);
            } else {
                insertNameValue(name, value);
            }
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_ON_INSERT, name, value), e);
        }
    }

    private void updateValue(String name, String value) throws SQLException {
        PreparedStatement ps = null;
        try {
            // The value is bound directly, while the key goes through the null-aware helper.
            ps = connection().prepareStatement(toSql("update {JAZZ.PROPERTIES} set {VALUE} = ? where {KEY} = ?")); //$NON-NLS-1$
            ps.setString(1, value);
            setString(ps, 2, name);
            ps.executeUpdate();
        } finally {
            close(ps);
        }
    }

    /**
     * A null binds an SQL NULL of type VARCHAR instead of calling setString.
     */
    private void setString(PreparedStatement ps, int pos, String aValue) throws SQLException {
        if (aValue != null) {
            ps.setString(pos, aValue);
        } else {
            ps.setNull(pos, java.sql.Types.VARCHAR);
        }
    }
    
    private void insertNameValue(String name, String value) throws SQLException {
        PreparedStatement ps = null;
        try {
            // Relies on the table's column order being name, then value; a null value is inserted
            // as SQL NULL.
            ps = connection().prepareStatement(toSql("insert into {JAZZ.PROPERTIES} values(?, ?)")); //$NON-NLS-1$
            ps.setString(1, name);
            setString(ps, 2, value);
            ps.executeUpdate();
        } finally {
            close(ps);
        }        
    }
    
    /**
     * Deleting a name that is not present changes no rows and is not an error.
     */
    public void remove(String name) throws TeamRepositoryException {
        PreparedStatement ps = null;
        try {
            ps = connection().prepareStatement(toSql("delete from {JAZZ.PROPERTIES} where {KEY} = ?")); //$NON-NLS-1$
            ps.setString(1, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_ON_REMOVE, name), e);
        } finally {
            close(ps);
        }
    }
    
    public boolean containsKey(String aName) throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The statement is prepared before the null check, so the finally block still closes
            // it when the check throws.
            ps = connection().prepareStatement(toSql("select 1 from {JAZZ.PROPERTIES} where {KEY} = ?")); //$NON-NLS-1$
            if (aName == null) {
                throw new TeamRepositoryException(NULL_NAME_MSG);
            }
            ps.setString(1, aName);
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_ON_EXISTS, aName), e);
        } finally {
            close(rs);
            close(ps);
        }        
    }

    public boolean containsValue(String aValue) throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A null value needs IS NULL, because "= ?" bound to null never matches a row in SQL.
            if (aValue == null) {
                ps = connection().prepareStatement(toSql("select 1 from {JAZZ.PROPERTIES} where {VALUE} is null")); //$NON-NLS-1$
            } else {
                ps = connection().prepareStatement(toSql("select 1 from {JAZZ.PROPERTIES} where {VALUE} = ?")); //$NON-NLS-1$
                ps.setString(1, aValue);
            }
            rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_ON_EXISTS, aValue), e);
        } finally {
            close(rs);
            close(ps);
        }        
    }

    public String get(String aName, String def) throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection().prepareStatement(toSql("select {VALUE} from {JAZZ.PROPERTIES} where {KEY} = ?")); //$NON-NLS-1$
            if (aName == null) {
                throw new TeamRepositoryException(NULL_NAME_MSG);
            }
            ps.setString(1, aName);
            rs = ps.executeQuery();
            // With a non-null default, a missing row yields the default: get("a", "x") with no "a"
            // row returns "x". A present row returns its stored value, which may be null.
            if (!rs.next() && (def != null)) {
                return def;
            }
            String id = rs.getString(1);
            return id;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_ON_VALUE_READ, aName), e);
        } finally {
            close(rs);
            close(ps);
        }
    }
    
    public String get(String aName) throws TeamRepositoryException {
        return get(aName, null);
    }

    /**
     * Runs a full count query rather than probing for a single row.
     */
    public boolean isEmpty() throws TeamRepositoryException {
        if (size() == 0) {
            return true;
        }
        return false;
    }
    
    public int size() throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection().prepareStatement(toSql("select count(*) from {JAZZ.PROPERTIES}")); //$NON-NLS-1$
            rs = ps.executeQuery();
            rs.next(); // If count(*) went OK, there will be one and only one row
            return rs.getInt(1);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_ON_SIZE, e);
        } finally {
            close(rs);
            close(ps);
        }
    }
    
    public int getInt(String aName, int defaultValue) throws TeamRepositoryException {
        // The empty-string default maps a missing name to defaultValue. For example, getInt("n",
        // 5) gives 5 with no row and 12 for a stored "12". Non-numeric text throws
        // NumberFormatException.
        String s = get (aName, "");//$NON-NLS-1$
        if (s.isEmpty())
            return defaultValue;
        else
            return Integer.parseInt(s);
    }

    /**
     * Same lookup as getInt, parsed as a long.
     */
    public long getLong(String aName, long defaultValue) throws TeamRepositoryException {
        String s = get (aName, "");//$NON-NLS-1$
        if (s.isEmpty())
            return defaultValue;
        else
            return Long.parseLong(s);
    }

    /**
     * The value column is selected but never read; a new HashSet is returned on each call.
     */
    public Set<String> getKeyNames() throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Set<String> aList = new HashSet<String>(); 
        try {
            ps = connection().prepareStatement(toSql("select {KEY}, {VALUE} from {JAZZ.PROPERTIES}")); //$NON-NLS-1$
            rs = ps.executeQuery();
            while (rs.next()) {
                aList.add(rs.getString(1));
            }
            return aList;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_ON_ALL_NAMES_READ, e);
        } finally {
            close(rs);
            close(ps);
        }        
    }

    /**
     * Builds a new HashMap on each call; values stored as SQL NULL appear as null entries.
     */
    public Map<String, String> toMap() throws TeamRepositoryException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, String> aMap = new HashMap<String, String>();
        try {
            ps = connection().prepareStatement(toSql("select {KEY}, {VALUE} from {JAZZ.PROPERTIES}")); //$NON-NLS-1$
            rs = ps.executeQuery();
            while (rs.next()) {
                aMap.put (rs.getString(1), rs.getString(2));
            }
            return aMap;
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapException(FAILED_ON_ALL_NAMES_AND_VALUES_READ, e);
        } finally {
            close(rs);
            close(ps);
        }
    }
    
    /**
     * Close failures are swallowed so they cannot mask an exception already leaving the caller's
     * try block.
     */
    private void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
                ps = null;
            } catch (SQLException e) {
                // ignore
            }
        }       
    }

    private void close(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (SQLException e) {
                // Ignore
            }
        }
    }
}
