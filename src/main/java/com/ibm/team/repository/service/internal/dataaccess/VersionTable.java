/*
 * Copies rows of version tables that share one column layout, so that a stream starts from the
 * state its parent stream had at a baseline time. The constructor builds SQL templates from the
 * first table of a non-empty list. Most templates hold %s placeholders that are later filled with
 * each table's qualified name; the update template has the first table's name fixed in.
 * duplicateRowsForStream walks every table and copies each item's baseline row from the parent
 * into a new stream. copyRowFromBaselineToStream does the same for one item in the first table,
 * clearing the target's current flag before inserting.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class VersionTable {
    
    /**
     * Logical column names; the actual database names come from Table.getColumnName, so every
     * template asks the table for them rather than using these strings directly.
     */
    public static final String COLUMN_ITEM_ID = "ITEM_ID"; 
    public static final String COLUMN_STATE_ID = "STATE_ID"; 
    public static final String COLUMN_CONFIG_ID = "CONFIG_ID"; 
    public static final String COLUMN_IS_CURRENT = "IS_CURRENT"; 
    
    public static final String COLUMN_CREATED = "CREATED"; 
    
    
    /**
     * SQL templates built once in the constructor. All but sqlUpdateCurrentFlag contain %s
     * placeholders that String.format later fills with a table's qualified name, which lets one
     * template serve every table in versionTables.
     */
    private final String sqlAllItemsInConfiguration;
    private final String sqlRowForItemInBaseline;
    private final String sqlInsertStreamRow;
    private final String sqlUpdateCurrentFlag;
    private final String sqlRowForItemInStream;
    
    
    /**
     * All statements in this class run on this connection, except removeCurrentFlagFromState,
     * which uses the connection passed to it.
     */
    private Connection connection;
    private IDbProvider provider;
    
    /**
     * duplicateRowsForStream processes these tables in list order; copyRowFromBaselineToStream and
     * the templates' column names use only the first one.
     */
    List<Table> versionTables;
    
	/**
	 * One version row read by position from a select *: column 1 item id, 2 state id, 3
	 * configuration id, 4 current flag, 5 creation time. isCurrent is 1 for the current row, 0
	 * after removeCurrentFlagFromState clears it, and 2 for a row that duplicateRowsForStream
	 * treats as a deletion.
	 */
	private static class RowData {
        public String itemId;
        public String stateId;
        public String configId;
        public int isCurrent;
        public Timestamp created;
    }
    
    public VersionTable(Connection conn, IDbProvider p, List<Table> versionTablesArg) {
        
        // With an empty list there would be no table to take column names from, so the get(0)
        // calls below would fail; the list is rejected up front instead.
        if(versionTablesArg.isEmpty()) {
            throw new IllegalArgumentException("versionTablesArg must not be empty");
        }
        
        this.connection = conn;
        this.provider = p;
        this.versionTables = versionTablesArg;
        
        //We just pick off the first version table to build our queries, because all other version tables in our set share
        //an identical architecture except for the table name.
        sqlAllItemsInConfiguration = constructAllItemsInConfiguration(versionTables.get(0));
        sqlRowForItemInBaseline = constructRowForItemInBaseline(versionTables.get(0));
        sqlInsertStreamRow = constructInsertStreamRow(versionTables.get(0));
        sqlUpdateCurrentFlag = constructSqlUpdateCurrentFlagPattern(versionTables.get(0));
        sqlRowForItemInStream = constructRowForItemInStream(versionTables.get(0));
    }

	/**
	 * Yields select distinct ITEM from %s where CONFIG=? with the table's own column names;
	 * distinct collapses an item's many versions in one configuration to a single id.
	 */
	private String constructAllItemsInConfiguration(Table versionTable) {
		StringBuilder sb = new StringBuilder();
        sb.append("select distinct ")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append(" from %s where ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append("=?");
		return sb.toString();
	}

	/**
	 * Clears the flag only on the row that is still current for the item and configuration;
	 * parameter 1 is the item id and 2 the configuration id. Unlike the other templates it embeds
	 * the qualified name now, so it always targets the first table.
	 */
	private String constructSqlUpdateCurrentFlagPattern(Table versionTable) {
		StringBuilder sb = new StringBuilder();
        sb.append("update ")
          .append(versionTable.getQualifiedName())
          .append(" set ")
          .append(versionTable.getColumnName(COLUMN_IS_CURRENT))
          .append("=0")
          .append(" where ")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_IS_CURRENT))
          .append("=1");
		return sb.toString();
	}

	/**
	 * Finds the item's row in a configuration whose creation time is the latest one strictly
	 * before the bound timestamp. Parameters are 1 item, 2 configuration, 3 timestamp, 4 item, 5
	 * configuration. Example: rows created at 10, 30 and 50 with timestamp 40 give max 30, so the
	 * row at 30 is returned; a timestamp of exactly 30 yields the row at 10, and a timestamp of 5
	 * yields no row.
	 */
	private String constructRowForItemInBaseline(Table versionTable) {
		StringBuilder sb = new StringBuilder();
        sb.append("select * from %s where ")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_CREATED))
          .append("=(select max(")
          .append(versionTable.getColumnName(COLUMN_CREATED))
          .append(") from %s where ")
          .append(versionTable.getColumnName(COLUMN_CREATED))
          .append("<?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append("=?)");
		return sb.toString();
	}

	/**
	 * Selects the row flagged 1 for an item in a configuration; rows flagged 0 or 2 are excluded.
	 */
	private String constructRowForItemInStream(Table versionTable) {
		StringBuilder sb = new StringBuilder();
        sb.append("select * from %s where ")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append("=?")
          .append(" and ")
          .append(versionTable.getColumnName(COLUMN_IS_CURRENT))
          .append("=1");
		return sb.toString();
	}

	/**
	 * IS_CURRENT is written as the literal 1, so every inserted row becomes current whatever flag
	 * its source had. The bound parameters are item, state, configuration and creation time.
	 */
	private String constructInsertStreamRow(Table versionTable) {
		StringBuilder sb = new StringBuilder();
        sb.append("insert into %s (")
          .append(versionTable.getColumnName(COLUMN_ITEM_ID))
          .append(", ")
          .append(versionTable.getColumnName(COLUMN_STATE_ID))
          .append(", ")
          .append(versionTable.getColumnName(COLUMN_CONFIG_ID))
          .append(", ")
          .append(versionTable.getColumnName(COLUMN_IS_CURRENT))
          .append(", ")
          .append(versionTable.getColumnName(COLUMN_CREATED))
          .append(") values (?, ?, ?, 1, ?)");
		return sb.toString();
	}

    /**
     * Fills a new stream with each item's parent-stream row as of baselineTimestamp, for every
     * version table in turn. Items whose baseline row is flagged 2 are left out, so they have no
     * row in the new stream. Each table runs the same statements, with only the table name
     * substituted.
     */
    public void duplicateRowsForStream(Timestamp baselineTimestamp, UUID newStreamUUID, UUID parentStreamUUID) throws TeamRepositoryException {
        
        String newStreamId = newStreamUUID.getUuidValue();
        String parentStreamId = parentStreamUUID.getUuidValue();
        
        //For all the versionTables, we are going to add rows corresponding to the new stream.  Each row that we "copy" that represents a
        //removal from the new stream we are just going to ignore, because through inheritance, it will appear as if it doesn't exist in
        //the new stream.
        
        //To ensure we don't get conflict with the other current rows we are about to copy below, our duplicated rows for the new stream will all
        //be copied with the same timestamp value.
        Timestamp duplicatedRowTimestamp = UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(newStreamUUID);
        
        for(Table versionTable : versionTables) {
            
            // Lists every item with any row in the parent configuration. An item whose rows were
            // all created at or after the baseline finds no earlier row, so its lookup below
            // returns null.
            String sql = String.format(sqlAllItemsInConfiguration, versionTable.getQualifiedName());
            
            try {
                PreparedStatement ps = connection.prepareStatement(sql);
                try {                
                    //Set the parameters for our query:
                    ps.setString(1, parentStreamId);
                    ResultSet rs = ps.executeQuery();
                    try {
                        // Each lookup and insert below runs on the same connection while this
                        // result set is still open.
                        while(rs.next()) {
                            String itemId = rs.getString(1);
                            RowData rowData = getRowDataForItem(versionTable, itemId, parentStreamId, baselineTimestamp);
                            if(rowData == null) {
                               //This shouldn't ever happen, because if we have an itemId, then by definition there should be a row in 
                               //the version table for that item.  Regardless, we'll ignore this case.
                            }
                            else if(rowData.isCurrent == 2) {
                                //This item is deleted in the parent stream (i.e. it was last deleted prior to baselineTimestamp).  We're
                                //not interested in it, so skip it.
                            }
                            else {
                                // The copied row keeps the parent's state id but takes the shared
                                // duplicatedRowTimestamp and a current flag of 1, even when the
                                // baseline row was later superseded in the parent (flag 0).
                                insertStreamRow(versionTable, rowData, newStreamId, duplicatedRowTimestamp);
                            }
                        }                   
                    }
                    finally {
                        rs.close();
                    }
            
                }
                finally {
                    ps.close();
                }
            } catch (SQLException e) {
                // An SQL failure ends the loop; rows already inserted for earlier tables are not
                // removed here.
                throw new TeamRepositoryException(e);
            }
        }
    }

    /**
     * Makes one item's state in the target stream match its state in the parent stream at
     * baselineTimestamp, using only the first version table. Nothing changes when the parent had
     * no row before the timestamp, or when the target's current row already has the same state id.
     */
    public void copyRowFromBaselineToStream(IItemHandle itemHandle, Timestamp baselineTimestamp, UUID parentStreamId, UUID targetStreamId) throws TeamRepositoryException {
        
        try {
            Table vt = versionTables.get(0);
            
            RowData rowDataSource = getRowDataForItem(vt, itemHandle.getItemId().getUuidValue(), parentStreamId.getUuidValue(), baselineTimestamp);
            if(rowDataSource == null) {
               return; 
            }
            
            RowData rowDataForCurrentState = getRowDataForCurrentItemInStream(vt, itemHandle.getItemId().getUuidValue(), targetStreamId.getUuidValue());
            
            if(rowDataForCurrentState != null) {
                // Example: if the target's current state is S1 and the baseline state is S1, the
                // method returns here; a baseline state of S2 instead clears S1's flag and inserts
                // S2 as current.
                if(rowDataForCurrentState.stateId.equals(rowDataSource.stateId)) {
                    return;
                }
                
                // Clearing the flag before the insert leaves the item with a single current row in
                // the target once the new row is added.
                removeCurrentFlagFromState(UUID.valueOf(rowDataForCurrentState.itemId), targetStreamId, connection);
            }
            
            // A fresh timestamp keyed on the target stream becomes the new row's creation time.
            insertStreamRow(vt, rowDataSource, targetStreamId.getUuidValue(), UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(targetStreamId));
        }
        catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Returns the item's latest row created before baselineTimestamp in the given configuration,
     * or null if there is none. If two rows share that maximum creation time, both match, and the
     * method throws rather than picking one.
     */
    private RowData getRowDataForItem(Table versionTable, String itemId, String parentStreamId, Timestamp baselineTimestamp) throws SQLException, TeamRepositoryException {
        // The same table name fills both the outer query and the max() subquery.
        String sql = String.format(sqlRowForItemInBaseline, versionTable.getQualifiedName(), versionTable.getQualifiedName());
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            ps.setString(1, itemId);
            ps.setString(2, parentStreamId);
            
            // Timestamps are bound here, and read back below, through the provider rather than
            // directly on the JDBC objects.
            provider.setTimestampArg(ps, 3, baselineTimestamp);

            ps.setString(4, itemId);
            ps.setString(5, parentStreamId);
            
            ResultSet rs = ps.executeQuery();
            try {
                if(!rs.next()) {
                    return null;
                }
                
                RowData rowData = new RowData();
                
                // Columns are read by position, so this relies on the table's column order
                // matching RowData's layout.
                rowData.itemId = rs.getString(1);
                rowData.stateId = rs.getString(2);
                rowData.configId = rs.getString(3);
                rowData.isCurrent = rs.getInt(4);
                rowData.created = provider.getTimestamp(rs, 5);
                
                if(rs.next()) {
                    throw new TeamRepositoryException("Query should have only returned one row.  Duplicate timestamps?  itemId=" + itemId + ", parentStreamId=" + parentStreamId + " timestamp=" + baselineTimestamp);
                }
                
                return rowData;       
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }
    
    /**
     * Returns the item's current row in a stream, or null when no row is flagged 1; more than one
     * current row raises an exception. The template has a single %s, so String.format ignores the
     * second table-name argument.
     */
    private RowData getRowDataForCurrentItemInStream(Table versionTable, String itemId, String streamId) throws SQLException, TeamRepositoryException {
        String sql = String.format(sqlRowForItemInStream, versionTable.getQualifiedName(), versionTable.getQualifiedName());
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            ps.setString(1, itemId);
            ps.setString(2, streamId);
            
            ResultSet rs = ps.executeQuery();
            try {
                if(!rs.next()) {
                    return null;
                }
                
                RowData rowData = new RowData();
                
                rowData.itemId = rs.getString(1);
                rowData.stateId = rs.getString(2);
                rowData.configId = rs.getString(3);
                rowData.isCurrent = rs.getInt(4);
                rowData.created = provider.getTimestamp(rs, 5);
                
                if(rs.next()) {
                    throw new TeamRepositoryException("Query should have only returned one row.  itemId=" + itemId + ", streamId=" + streamId);
                }
                
                return rowData;       
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }
    
    /**
     * Inserts one current row for the item into the given configuration with the given creation
     * time; any result other than exactly one affected row is reported as an error.
     */
    private void insertStreamRow(Table versionTable, RowData rowData, String newStreamId, Timestamp duplicatedRowTimestamp) throws SQLException, TeamRepositoryException {
        String sql = String.format(sqlInsertStreamRow, versionTable.getQualifiedName());
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            ps.setString(1, rowData.itemId);
            ps.setString(2, rowData.stateId);
            ps.setString(3, newStreamId);
            
            provider.setTimestampArg(ps, 4, duplicatedRowTimestamp);
            
            int rowCount = ps.executeUpdate();
            if(rowCount != 1) {
                throw new TeamRepositoryException("Unexpected row count: " + rowCount);
            }
        }
        finally {
            ps.close();
        }        
    }
    
    /**
     * Sets the item's current row in configId to 0. It returns true when one row changed and false
     * when none was current, and it throws when two or more rows changed. It runs on the passed
     * connection, not the field, against the table fixed in sqlUpdateCurrentFlag.
     */
    private boolean removeCurrentFlagFromState(UUID itemUUID, UUID configId, Connection conn) throws InternalRepositoryException {
        try {
            PreparedStatement s = conn.prepareStatement(sqlUpdateCurrentFlag);
            try {
                s.setString(1, itemUUID.getUuidValue());
                s.setString(2, configId.getUuidValue());
                int count = s.executeUpdate();
                if (count == 1) {
                    return true;
                } else if (count != 0) {
                    throw new InternalRepositoryException("Should not be two current states");
                } else {
                    return false;
                }
            }
            finally {
                s.close();
            }
        }
        catch (SQLException e) {
            // SQL errors are wrapped in InternalRepositoryException here, whereas the other
            // methods wrap them in TeamRepositoryException.
            throw new InternalRepositoryException(e);
        }
    }
}
