/*
 * Inserts an ITEM_TYPES row for each current item whose item has no such row, all inside one
 * transaction. repairTables runs a query that joins ITEM_CURRENTS to ITEM_STATES on item and state
 * UUID, then left-joins ITEM_TYPES and keeps only unmatched items; each result row is passed to
 * addItemTypeRow on the same transaction connection. Both SQL strings use braced names that are
 * passed through the mediator's query rewriter before they are prepared. A RepairMarker keyed by
 * REPAIR_MARKER records completion, but repairTables neither reads nor sets it, so that is left to
 * hasRepairBeenDone and markRepairDone.
 */
package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.repair.RepairMarker;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Repair the ITEM_TYPES table, adding a row with the item type for each current item in the ITEM_STATES 
 * table (except those that already have rows in the ITEM_TYPES table). 
 * <p>
 * For more details see comments in repairTables method.
 */
public class Defect238922Repairer {
    private IInternalTransactionService internalTransactionService;
    private static final Logger LOGGER = Logger.getLogger(Defect238922Repairer.class);
    private static final String NLS_REPAIRED_ROWS = "Defect238922Repairer.repairedRows"; //$NON-NLS-1$
    /**
     * The LEFT OUTER JOIN with the IS NULL filter keeps only current items lacking an ITEM_TYPES
     * row, so a rerun skips items already repaired instead of inserting duplicates.
     */
    private static final String FIND_MISSING_ITEM_TYPE_ROWS_SQL =
        "SELECT {C.ITEM_UUID}, {S.ITEM_TYPE_DBID} FROM {REPOSITORY.ITEM_CURRENTS C} JOIN {REPOSITORY.ITEM_STATES S} ON {C.ITEM_UUID} = {S.ITEM_UUID}" +
        " AND {C.STATE_UUID} = {S.KEY_UUID} LEFT OUTER JOIN {REPOSITORY.ITEM_TYPES T} ON {C.ITEM_UUID} = {T.ITEM_UUID}" +
        " WHERE {T.ITEM_UUID} IS NULL";     //$NON-NLS-1$
    /**
     * There is no column list, so the two parameters fill the ITEM_TYPES columns in table order:
     * item UUID first, then item type DBID.
     */
    private static final String INSERT_ITEM_TYPE_ROW_SQL =
        "INSERT INTO {REPOSITORY.ITEM_TYPES} VALUES (?, ?)";     //$NON-NLS-1$
    
    static {
        // INFO is set only when no level is configured, so external logging configuration wins;
        // with the default, the per-row debug messages in addItemTypeRow are not written.
        if (null == LOGGER.getLevel()) {
            LOGGER.setLevel(Level.INFO);
        }
    }
    
    /**
     * Construct an instance.
     * 
     * @param internalTransactionService the transaction service, from which a data mediator will 
     *        be used to access the repository database
     * @param persistentMappingService used by the repair marker
     */
    public Defect238922Repairer(IInternalTransactionService internalTransactionService, 
                                IPersistentMappingService persistentMappingService) {
        this.internalTransactionService = internalTransactionService;
        this.repairMarker = new RepairMarker(REPAIR_MARKER, internalTransactionService, persistentMappingService);
    }
        
    public boolean hasRepairBeenDone() throws TeamRepositoryException {
        return this.repairMarker.hasRepairBeenDone();
    }
    
    public void markRepairDone(boolean repairDone) throws TeamRepositoryException {
        this.repairMarker.markRepairDone(repairDone);
    }
    
    /**
     * @throws TeamRepositoryException
     */
    public void repairTables() throws TeamRepositoryException {
        /*
         * Find the current states in ITEM_STATES whose items have no corresponding 
         * rows in ITEM_TYPES.  For each one found, add a row to the ITEM_TYPES table.
         */
        IRepositoryRunnable<Object> runnable = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator repoMediator = (IRdbRepositoryDataMediator)txMediator;
                RepositoryQueryRewriter rewriter = repoMediator.getDependencies().getQueryRewriter();
                
                String sql = rewriter.rewriteQuery(FIND_MISSING_ITEM_TYPE_ROWS_SQL);

                IRdbRepositoryDataMediator rdbMediator = (IRdbRepositoryDataMediator) txMediator;
                Connection c = rdbMediator.getTxConnection();
                // A null connection fails fast here, before any SQL is prepared.
                if (c == null) {
                    throw new IllegalStateException("Unexpected null connection"); //$NON-NLS-1$
                }
                
                try {
                    PreparedStatement ps = c.prepareStatement(sql);
                    try {
                        ResultSet rs = ps.executeQuery();
                        
                        try {
                            int rsCount = 0;
                            
                            // The insert is rewritten once, outside the loop, and the same string
                            // is reused for every row found.
                            String rewrittenInsertSql = rewriter.rewriteQuery(INSERT_ITEM_TYPE_ROW_SQL);
                            
                            while (rs.next()) {
                                // Each insert must affect exactly one row or throw, so on normal
                                // completion this count equals the number of rows inserted, for
                                // example 3 found gives 3 repaired in the log.
                                ++rsCount;
                                
                                String itemUuid = rs.getString(1);
                                // Both columns come from join keys of existing rows, so a null
                                // here is treated as corrupt data and aborts the repair.
                                if (itemUuid == null) {
                                    throw new IllegalStateException("Unexpected null itemUuid");
                                }
                                
                                String itemTypeDbid = rs.getString(2);
                                if (itemTypeDbid == null) {
                                    throw new IllegalStateException("Unexpected null itemTypeDbid");
                                }
                                
                                // Inserts run on the transaction connection while the result set
                                // is still open, so they belong to the same transaction as the
                                // query.
                                addItemTypeRow(c, rewrittenInsertSql, itemUuid, itemTypeDbid);
                            }
                            
                            String pattern = Messages.getServerString(NLS_REPAIRED_ROWS);
                            String message = NLS.bind(pattern, rsCount);
                            LOGGER.info(message);
                        } finally {
                            // The result set is closed before the statement in the outer finally,
                            // even if an insert throws.
                            rs.close();
                        }
                    } finally {
                        ps.close();
                    }
                } catch (SQLException e) {
                    // SQL errors are wrapped so the runnable throws only TeamRepositoryException
                    // or runtime exceptions.
                    throw new TeamRepositoryException(e);
                }
                
                return null;
            }
        };
        this.internalTransactionService.runInTransaction(false, runnable);
    }
    
    private void addItemTypeRow(Connection c, String sql, String itemUuid, String itemTypeDbid) throws SQLException, TeamRepositoryException {
        // A fresh statement is prepared for every row and closed in the finally block, even when
        // the row-count check fails.
        final PreparedStatement ps = c.prepareStatement(sql);
        try {
            ps.setString(1, itemUuid);
            ps.setString(2, itemTypeDbid);

            int rows = ps.executeUpdate();
            // Any count other than 1 throws, which stops processing of the remaining result rows.
            if (rows != 1) {
                throw new TeamRepositoryException("Wrong number of rows in update.  Expected 1 but got " + rows); //$NON-NLS-1$
            }
        } finally {
            ps.close();
        }
        
        final String dbgPattern = "Repaired row with UUID = {0}, itemTypeDbid = {1}"; //$NON-NLS-1$
        final String dbgMessage = NLS.bind(dbgPattern, itemUuid, itemTypeDbid);
        LOGGER.debug(dbgMessage);
    }
    
    /**
     * The marker name is a static constant, so it is already set when the constructor passes it to
     * RepairMarker, even though it is declared after the constructor.
     */
    protected final static String REPAIR_MARKER = "com.ibm.team.repository.defect238922.repaired"; //$NON-NLS-1$
    private RepairMarker repairMarker;
    
}
