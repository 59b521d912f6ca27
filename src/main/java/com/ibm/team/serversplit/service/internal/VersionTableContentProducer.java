/*
 * Streams the version-table rows of a set of items as a text export for an HTTP entity. writeTo
 * wraps the caller's stream, writes the begin marker, delegates to doExportVersionTable and then
 * writes the end marker and a closing hash record. doExportVersionTable finds the mapped version
 * table for the first handle's EClass and builds an IN query with one placeholder per handle. It
 * runs that query in a transaction and writes each row as a comma-separated line. Every marker and
 * row goes out as its own writeUTF record, so a reader must read them back with readUTF in the
 * same order.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.http.entity.ContentProducer;
import org.eclipse.emf.ecore.EClass;

public class VersionTableContentProducer implements ContentProducer {

    /**
     * The whole export is framed by the BEGIN and END markers. Each table's rows are framed by
     * START and END lines that carry the logical class name.
     */
    public static final String BEGIN_VERSION_TABLES = "#BEGIN_VERSION_TABLES#";
    public static final String END_VERSION_TABLES = "#END_VERSION_TABLES#";
    public static final String START_VERSION_TABLE = "%START ";
    public static final String END_VERSION_TABLE = "%END ";
    public static final String COMMA = ",";
    public static final String NEWLINE = "\n";
    public static final String HASH = "#";
    /**
     * The EClass comes from itemHandles[0] alone, so the IDs of all handles are queried against
     * that one type's version table.
     */
    private final IItemHandle[] itemHandles;
    private final IInternalTransactionService transactionService;
    private final IMappingService mappingService;
    private final JazzLog logger = JazzLog.getLog(VersionTableContentProducer.class);

    public VersionTableContentProducer(IItemHandle[] itemHandles, IInternalTransactionService transactionService, IMappingService mappingService) {
        this.itemHandles = itemHandles;
        this.transactionService = transactionService;
        this.mappingService = mappingService;
    }

    /*
     * @see org.apache.http.entity.ContentProducer#writeTo(java.io.OutputStream)
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        // The wrapper is never closed here, so the caller's stream stays open after writeTo
        // returns.
        DataOutputStream dataOut = new DataOutputStream(outputStream);
        try {
            storeSingleLine(dataOut, BEGIN_VERSION_TABLES);
            doExportVersionTable(dataOut);
            storeSingleLine(dataOut, END_VERSION_TABLES);
            // The closing hash is written directly with writeUTF, without the newline that
            // storeSingleLine adds.
            dataOut.writeUTF(HASH);
        } catch (TeamRepositoryException e) {
               // A TeamRepositoryException is logged rather than propagated, so writeTo returns
               // normally and the output stops after the last record written.
               logger.warn("Exception occured: ", e);
        }
    }

    private void doExportVersionTable(final DataOutputStream outputStream) throws TeamRepositoryException {
        EClass eClass = (EClass)itemHandles[0].getItemType().getAdapter(EClass.class);

        // For example, a namespace URI "ns" and a class named "Item" give "ns@Item".
        // String.valueOf turns a null URI into "null@Item".
        final String logicalEClassName = new StringBuilder(String.valueOf(eClass.getEPackage().getNsURI())).append("@").append(eClass.getName()).toString();
        ItemTableMap classMap = mappingService.getTableMapForEClass(eClass);
        // When there is no table map, nothing is written between the outer markers, not even the
        // START and END lines.
        if (classMap == null) {
            // this class has no table mapping
            return;
        }

        // we have an EClass that is mapped to database tables
        // get the version table
        Table versionTable = classMap.getVersionTable();
        if (versionTable == null) {
            // no version table
            return;
        }

        storeSingleLine(outputStream, new StringBuilder(START_VERSION_TABLE).append(logicalEClassName).toString());
        // The query is built once here and holds one placeholder for each handle.
        final String query = getQueryForItems(versionTable, itemHandles.length);

        // A one-element array lets the anonymous runnable store the row count, because locals it
        // captures must be final.
        final int[] countHolder = new int[1];
        // get all item IDs
        final String[] itemIds = new String[itemHandles.length];
        for (int i = 0; i < itemHandles.length; i++) {
            itemIds[i] = itemHandles[i].getItemId().getUuidValue();
        }
        // Rows are written to the output stream inside the transaction, one by one as they are
        // read, not after it ends.
        transactionService.runInTransaction(true, new IRepositoryRunnable (){

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                Connection connection = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                IDbProvider provider = ((IRdbRepositoryDataMediator)txMediator).getProvider();

                // Item UUIDs are bound to placeholders 1..n in handle order.
                PreparedStatement ps = prepareQuery(connection, query, itemIds);
                ResultSet rs = null;
                int count = 0;
                try {
                    rs = ps.executeQuery();
                    // Columns are read by position, matching the select order in getQueryForItems:
                    // item, state, config, current flag, created.
                    while (rs.next()) {
                        String itemId = rs.getString(1);
                        String stateId = rs.getString(2);
                        String configId = rs.getString(3);
                        boolean isCurrent = rs.getBoolean(4);
                        // The created timestamp is read through the database provider, not through
                        // rs.getTimestamp.
                        Timestamp created = provider.getTimestamp(rs, 5);

                        addVersionRowToStream(outputStream, itemId, stateId, configId, isCurrent, created);
                        count++;
                    }
                    countHolder[0] = count;
                } catch (SQLException e) {
                    throw TeamRepositoryExceptionHelper.wrapException(e);
                } catch (IOException e) {
               	    // An IOException from writing is wrapped so that it can leave run through its
               	    // declared TeamRepositoryException.
               	    throw new TeamRepositoryException(e);
                } finally {
                    // The result set is closed before the statement, and both helpers accept null
                    // if executeQuery failed.
                    closeResultSet(rs);
                    closePreparedStatement(ps);
                }
                return null;
            }
        });

        // The END line is written only after the transaction returns without throwing.
        storeSingleLine(outputStream, new StringBuilder(END_VERSION_TABLE).append(logicalEClassName).toString());
    }

    private String getQueryForItems(Table versionTable, int itemCount) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(versionTable.getColumnName("ITEM_ID")).append(", ").append(versionTable.getColumnName("STATE_ID")).append(", ")
                .append(versionTable.getColumnName("CONFIG_ID")).append(", ").append(versionTable.getColumnName("IS_CURRENT")).append(", ")
                .append(versionTable.getColumnName("CREATED")).append(" from ").append(versionTable.getQualifiedName()).append(" where ")
                .append(versionTable.getColumnName("ITEM_ID")).append(" in (?");
                // The first "?" is already appended, so the loop starts at 1. For example,
                // itemCount 3 gives "in (?,?,?)".
                for (int i = 1; i < itemCount; i++) {
                    sb.append(",?");
                }
                sb.append(")");
        return sb.toString();
    }


    private void storeSingleLine(DataOutputStream outputStream, String line) throws TeamRepositoryException{
        // The line and its trailing newline go out as a single writeUTF record. That record
        // carries a two-byte length prefix, so its encoded form must stay within 65535 bytes.
        StringBuffer buffer = new StringBuffer(line);
        buffer.append(NEWLINE);
        storeStringToOutputStream(outputStream, buffer.toString());
        }


    private void storeStringToOutputStream(DataOutputStream dataOutputStream, String value)
        throws TeamRepositoryException{
        try{
            dataOutputStream.writeUTF(value);
        }
        catch(Exception e){
            // Any failure, including a record too long for writeUTF, surfaces as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Prepares a PreparedStatement for the given query on the given Connection and binds
     * the given parameters as strings.
     *
     * @throws InternalRepositoryException
     */
    private PreparedStatement prepareQuery(Connection conn, String sqlQuery, String[] nonNullParameters) throws InternalRepositoryException {
        PreparedStatement ps;
        try {
            ps = conn.prepareStatement(sqlQuery);
        } catch (SQLException sqle) {
            String message = NLS.bind("Error preparing query {0}", sqlQuery);
            throw TeamRepositoryExceptionHelper.wrapInternalException(message, sqle);
        }
        if (nonNullParameters != null) {
            // i is declared outside the loop so that the error message can name the 1-based index
            // of the parameter that failed to bind.
            int i = 0;
            try {
                for (i = 1; i <= nonNullParameters.length; i++) {
                    String parameter = nonNullParameters[i-1];
                    ps.setString(i, parameter);
                }
            } catch (SQLException sqle) {
                // The statement is closed only when binding fails; if preparing fails there is
                // nothing to close.
                closePreparedStatement(ps);
                String message = NLS.bind("Error setting parameter {0} in query {1}", i, sqlQuery);
                throw TeamRepositoryExceptionHelper.wrapInternalException(message, sqle);
            }
        }
        return ps;
    }

    private void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException ignoredNestedException) {
                // Close failures are ignored, and setting the parameter to null has no effect on
                // the caller.
                rs = null;
            }
        }
    }

    private void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            }
            catch (SQLException ignoredNestedException) {
                ps = null;
            }
        }
    }

    private void addVersionRowToStream(DataOutputStream outputStream, String itemId, String stateId, String configId, boolean isCurrent,
            Timestamp created) throws IOException {
        StringBuffer buffer = new StringBuffer(78);
        buffer.append(itemId);
        buffer.append(COMMA);
        buffer.append(stateId);
        buffer.append(COMMA);
        buffer.append(configId);
        buffer.append(COMMA);
        // The flag is appended as "true" or "false", and the timestamp through its toString, where
        // null becomes "null".
        buffer.append(isCurrent);
        buffer.append(COMMA);
        buffer.append(created);
        buffer.append(NEWLINE);
        // Each row is one writeUTF record ending in a newline, in the same framing as the marker
        // lines.
        outputStream.writeUTF(buffer.toString());
    }
}
