package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Class to copy a list of existing Components from the snapshot into the ODS.
 *
 */
public class ComponentBulkMove {

    private static final String COMPONENT_CLASS_NAME = "RTC Component"; //$NON-NLS-1$

    /**
     * These statements are prepared in execute and used by the private helpers, so the helpers
     * work only while execute is running. Two overlapping execute calls on one instance would
     * share them.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement processStatement;
    private PreparedStatement maxIdStatement;

    /**
     * Execute the SQL to move the Component existing snapshot into the ODS.
     * 
     * @param dataWarehouseConnection
     *            The ODS connection.
     * @param dataMart
     *            The snapshot connection.
     * @param ODSSchemaName
     *            The ODS schema name.
     * @param dataMartSchemaName
     *            The snapshot schema name.
     * @param resourceGroupId
     *            The resource group id.
     * @param logger
     *            The logger to use.
     * @param descriptor
     *            The data mart's descriptor.
     * 
     * @param timestamp
     *            The current time.
     */
    public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String ODSSchemaName, String dataMartSchemaName, String resourceGroupId, Log logger, ISnapshotDescriptor descriptor,
	    Timestamp timestamp) {

	// Returns false without logging when either connection is missing.
	if (dataWarehouseConnection == null || dataMart == null) {
	    return false;
	}

	Statement s = null;
	ResultSet r = null;

	try {

	    // processRecord uses this lookup by EXTERNAL_KEY2 to decide whether a snapshot row becomes
	    // an insert or an update.
	    processStatement = dataWarehouseConnection.prepareStatement(
		    String.format("SELECT \"COMPONENT_ID\" FROM \"%s\".\"COMPONENT\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName)); //$NON-NLS-1$

	    // Reads the current highest id. insertRecord adds one to it for each new row.
	    maxIdStatement = dataWarehouseConnection.prepareStatement(
		    String.format("SELECT MAX(\"COMPONENT_ID\") FROM \"%s\".\"COMPONENT\"", ODSSchemaName)); //$NON-NLS-1$ 

	    // The parameter order here must match the indexes set in insertRecord. COMPONENT_ID is the
	    // fifth value.
	    insertStatement = dataWarehouseConnection.prepareStatement(
		    String.format("INSERT INTO \"%s\".\"COMPONENT\" (", ODSSchemaName) + //$NON-NLS-1$
				    "\"EXTERNAL_KEY2\", " + //$NON-NLS-1$
				    "\"REC_DATETIME\", " + //$NON-NLS-1$
				    "\"NAME\", " + //$NON-NLS-1$
				    "\"SOURCE_ID\", " + //$NON-NLS-1$
				    "\"COMPONENT_ID\", " + //$NON-NLS-1$
				    "\"COMPONENT_CLASS_ID\", " + //$NON-NLS-1$
				    "\"ISSOFTDELETED\"" + //$NON-NLS-1$
				    ") VALUES (?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$

	    // COMPONENT_ID is the last parameter, bound in updateRecord at index 7.
	    updateStatement = dataWarehouseConnection.prepareStatement(
		    String.format("UPDATE \"%s\".\"COMPONENT\" ", ODSSchemaName) + //$NON-NLS-1$
				    "SET \"EXTERNAL_KEY2\" = ?, " + //$NON-NLS-1$
				    "\"REC_DATETIME\" = ?, " + //$NON-NLS-1$
				    "\"NAME\" = ?, " + //$NON-NLS-1$
				    "\"SOURCE_ID\" = ?, " + //$NON-NLS-1$
				    "\"COMPONENT_CLASS_ID\" = ?, " + //$NON-NLS-1$
				    "\"ISSOFTDELETED\" = ? " + //$NON-NLS-1$
				    "WHERE \"COMPONENT_ID\" = ?"); //$NON-NLS-1$

	    s = dataMart.createStatement();
	    ITableDescriptor tableDesc = descriptor.getTableDescriptor("COMPONENT"); //$NON-NLS-1$
	    IFieldDescriptor componentItemIdDesc = tableDesc.getFieldDescriptor("COMPONENT_ITEMID"); //$NON-NLS-1$
	    IFieldDescriptor nameDesc = tableDesc.getFieldDescriptor("COMPONENT_NAME"); //$NON-NLS-1$

	    // The table and column names come fully qualified from the snapshot descriptor.
	    r = s.executeQuery(String.format("SELECT %s, %s FROM %s", componentItemIdDesc.getQualifiedDbName(), nameDesc.getQualifiedDbName(), tableDesc.getQualifiedDbName())); //$NON-NLS-1$
	    while (r.next()) {
		String itemId = r.getString(1);
		String name = r.getString(2);
		// The arguments are the same for every row, so each snapshot row repeats an identical
		// class id lookup.
		int componentClassId = ScmDimension.getComponentClassId(dataWarehouseConnection, ODSSchemaName, COMPONENT_CLASS_NAME);
		// Every snapshot component is written as not soft-deleted.
		boolean isSoftDeleted = false;
		processRecord(itemId, timestamp, name, resourceGroupId, componentClassId, isSoftDeleted);
	    }
	} catch (SQLException e) {
	    // A failure stops the loop. Rows already written stay in place, since this method neither
	    // commits nor rolls back.
	    logger.error(e.getMessage(), e);
	    return false;
	} finally {
	    // The closes run in order. If one throws, the remaining ones are skipped and false is
	    // returned, even after a successful copy.
	    try {
		if (r != null) {
		    r.close();
		}
		if (s != null) {
		    s.close();
		}
		if (processStatement != null) {
		    processStatement.close();
		}
		if (maxIdStatement != null) {
		    maxIdStatement.close();
		}
		if (updateStatement != null) {
		    updateStatement.close();
		}
		if (insertStatement != null) {
		    insertStatement.close();
		}
	    } catch (SQLException error) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Process one component.
     * 
     * @param mirrorItemId
     *            The mirror item Id
     * @param timestamp
     *            The timestamp
     * @param name
     *            The name of the component
     * @param resourceGroupId
     *            The resource group id
     * @param componentClassId
     *            The component class id
     * @param isSoftDeleted
     *            Whether the component is soft deleted
     * @throws SQLException
     */
    private void processRecord(String mirrorItemId, Timestamp timestamp, String name, String resourceGroupId, int componentClassId, boolean isSoftDeleted) throws SQLException {
	ResultSet r = null;
	try {
	    processStatement.setString(1, mirrorItemId);
	    r = processStatement.executeQuery();

	    // -1 means no ODS row exists yet. If several rows share the key, only the first is used.
	    long componentId = -1;
	    if (r.next()) {
		componentId = r.getLong(1);
	    }

	    if (componentId == -1L) {
		insertRecord(mirrorItemId, timestamp, name, resourceGroupId, componentClassId, isSoftDeleted);
	    } else {
		updateRecord(componentId, mirrorItemId, timestamp, name, resourceGroupId, componentClassId, isSoftDeleted);
	    }
	} finally {
	    if (r != null) {
		r.close();
	    }
	}

    }

    /**
     * Insert a record into the COMPONENT table in the ODS.
     * 
     * @param componentItemId
     *            The component item id
     * @param recDatetime
     *            The record datetime
     * @param componentName
     *            The component name
     * @param resourceGroupId
     *            The resource group id
     * @param componentClassId
     *            The component class id
     * @throws SQLException
     */
    private void insertRecord(String componentItemId, Timestamp recDatetime, String componentName, String resourceGroupId, int componentClassId, boolean isSoftDeleted) throws SQLException {
	ResultSet r = null;
	// This stays -1 only if no row comes back, which would give id 0.
	long componentId = -1;
	try {
	    // MAX over an empty table yields NULL, which getLong reads as 0, so the first id is 1.
	    r = maxIdStatement.executeQuery();
	    if (r.next()) {
		componentId = r.getLong(1);
	    }
	} finally {
	    if (r != null) {
		r.close();
	    }
	}

	insertStatement.setString(1, componentItemId);
	insertStatement.setTimestamp(2, recDatetime);
	insertStatement.setString(3, componentName);
	insertStatement.setString(4, resourceGroupId);
	// Example: a highest id of 41 gives a new id of 42. Each insert runs before the next row's MAX
	// query, so ids within one run are consecutive.
	insertStatement.setLong(5, componentId + 1);
	insertStatement.setInt(6, componentClassId);
	insertStatement.setBoolean(7, isSoftDeleted);
	insertStatement.execute();
    }

    /**
     * Update record in the COMPONENT table in the ODS.
     * 
     * @param componentId
     *            The component Id
     * @param componentItemId
     *            The component item id
     * @param recDatetime
     *            The record datetime
     * @param componentName
     *            The component name
     * @param resourceGroupId
     *            The resource group id
     * @param componentClassId
     *            The component class id
     * @throws SQLException
     */
    private void updateRecord(long componentId, String componentItemId, Timestamp recDatetime, String componentName, String resourceGroupId, int componentClassId, boolean isSoftDeleted)
	    throws SQLException {

	updateStatement.setString(1, componentItemId);
	updateStatement.setTimestamp(2, recDatetime);
	updateStatement.setString(3, componentName);
	updateStatement.setString(4, resourceGroupId);
	updateStatement.setInt(5, componentClassId);
	updateStatement.setBoolean(6, isSoftDeleted);
	// The row keeps its id. EXTERNAL_KEY2 is rewritten with the same value it was found by.
	updateStatement.setLong(7, componentId);

	updateStatement.execute();
    }

}
