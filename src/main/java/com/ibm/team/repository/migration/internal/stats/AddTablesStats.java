/*
 * Singleton listener that times and logs the post-add-tables stages, version-table row moves,
 * premapped-configuration loading and index creation. Each begin handler stores now() in a field,
 * and the matching end handler logs the elapsed milliseconds, so begins and ends must come in
 * non-overlapping pairs. Stage 1 and stage 2 share one start field. The end handlers for both
 * stages print non-OK statuses and count the ERROR ones, and isAddTablesSuccessful reports success
 * only while that count stays zero.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IStatus;

public class AddTablesStats extends AbstractMigrationEventListener {

    private static final String NLS_POST_ADD_TABLES_HANDLER_STAT = "_NoId.AddTablesStats.PostAddTablesHandlerStat"; //$NON-NLS-1$

    private static final String NLS_RUNNING_POST_ADD_TABLES_FOR_COMPONENT =
        "_NoId.AddTablesStats.RunningPostAddTablesForComponent"; //$NON-NLS-1$

    private static final String NLS_RUNNING_POST_ADD_TABLES_STAGE_2 = "_NoId.AddTablesStats.RunningPostAddTablesStage2"; //$NON-NLS-1$
    
    private static final String NLS_POST_ADD_TABLES_STAGE_2_HANDLER_STAT = "_NoId.AddTablesStats.PostAddTablesStage2HandlerStat"; //$NON-NLS-1$
    
    private static final String NLS_VTABLE_MOVE_START = "AddTablesStats.VTableMoveStart"; //$NON-NLS-1$
    
    private static final String NLS_VTABLE_MOVE_FINISH = "AddTablesStats.VTableMoveFinish"; //$NON-NLS-1$
    
    private static final String NLS_PREMAPFINISH = "AddTablesStats.PremapFinish"; //$NON-NLS-1$
    
    private static final String NLS_START_CREATE_INDEXES = "AddTablesStats.FireBeginCreateIndexes"; //$NON-NLS-1$
    
    private static final String NLS_END_CREATE_INDEXES = "AddTablesStats.FireEndCreateIndexs"; //$NON-NLS-1$

    /**
     * The constructor is private, so this single instance accumulates the error count across every
     * component it is notified about.
     */
    public static final AddTablesStats INSTANCE = new AddTablesStats();

    /**
     * Counts ERROR statuses from the end handlers of both stages. Nothing shown here resets it.
     */
    private long postAddTablesErrorCount = 0;

    /**
     * Shared by stage 1 and stage 2, so a begin for either stage overwrites the other's start
     * time.
     */
    private long startPostAddTablesTime = 0;

    private long startItemTypeVersionTableMoveTime = 0;

    private long startLoadPremappedConfigTime = 0;

    private AddTablesStats() {

    }

    @Override
    public void fireBeginPostAddTables(String namespaceURI) {
        startPostAddTablesTime = now();
        String message =
            NLS.bind(Messages.getServerString(NLS_RUNNING_POST_ADD_TABLES_FOR_COMPONENT), namespaceURI);
        logInfo(message);
    }

    @Override
    public void fireEndPostAddTables(String namespaceURI, IStatus postAddTablesStatus) {
        // A null status returns before the count and the timing line, so no duration is logged for
        // that component.
        if (postAddTablesStatus == null) {
            return;
        }
        // WARNING and INFO statuses are printed as an indented tree but not counted; only ERROR
        // increments the counter.
        if (!postAddTablesStatus.isOK()) {
            printStatus(postAddTablesStatus);
            if (postAddTablesStatus.getSeverity() == IStatus.ERROR) {
                postAddTablesErrorCount++;
            }
        }
        // Elapsed milliseconds since the matching begin; for example, a start of 10000 and an end
        // of 12500 give 2500.
        long postAddTablesTime = (now() - startPostAddTablesTime);
        String message =
            NLS.bind(Messages.getServerString(NLS_POST_ADD_TABLES_HANDLER_STAT), namespaceURI, postAddTablesTime);

        // The timing line goes only to the log file when a file appender exists. The appended
        // newline leaves a blank line after each entry.
        logExtraInfo(message + NEWLINE);
    }

    /**
     * Overrides the empty base handler and restarts the shared timer for stage 2.
     */
    public void fireBeginPostAddTablesStage2(String namespaceURI) {
        startPostAddTablesTime = now();
        String message =
            NLS.bind(Messages.getServerString(NLS_RUNNING_POST_ADD_TABLES_STAGE_2), namespaceURI);
        logInfo(message);
    }

    @Override
    public void fireEndPostAddTablesStage2(String namespaceURI, IStatus postAddTablesStage2Status) {
        if (postAddTablesStage2Status == null) {
            return;
        }
        if (!postAddTablesStage2Status.isOK()) {
            printStatus(postAddTablesStage2Status);
            if (postAddTablesStage2Status.getSeverity() == IStatus.ERROR) {
                postAddTablesErrorCount++;
            }
        }
        // Measured from the stage 2 begin, which reset the same start field.
        long postAddTablesTime = (now() - startPostAddTablesTime);
        String message =
            NLS.bind(Messages.getServerString(NLS_POST_ADD_TABLES_STAGE_2_HANDLER_STAT), namespaceURI, postAddTablesTime);

        logExtraInfo(message + NEWLINE);
    }

    public long getPostAddTablesErrorCount() {
        return postAddTablesErrorCount;
    }

    /**
     * True exactly when no ERROR status has been counted for either stage.
     */
    public boolean isAddTablesSuccessful() {
        if (postAddTablesErrorCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts the row-move timer and logs the item type together with the number of items to move.
     */
    public void fireBeginMoveVersionRowEvent(String itemTypeId, int numItems) {
        startItemTypeVersionTableMoveTime = now();
        String message =
            NLS.bind(Messages.getServerString(NLS_VTABLE_MOVE_START), itemTypeId, numItems);
        logInfo(message);
    }
    
    public void fireEndMoveVersionRowEvent() {
        // If no begin was seen, the start is still 0 and the result equals the current epoch time.
        long moveVersionTableMoveTime = (now() - startItemTypeVersionTableMoveTime);
        String message =
            NLS.bind(Messages.getServerString(NLS_VTABLE_MOVE_FINISH), moveVersionTableMoveTime);
        logInfo(message);
    }
    
    @Override
    public void fireBeginLoadPremappedConfigurationsEvent(String namespaceURI) {
        startLoadPremappedConfigTime = now();
    }
    
    @Override
    public void fireEndLoadPremappedConfigurationsEvent(String namespaceUri) {
        // The elapsed time uses its own start field, so it does not disturb the post-add-tables
        // timer.
        long elapsedTime = (now() - startLoadPremappedConfigTime);
        String message =
            NLS.bind(Messages.getServerString(NLS_PREMAPFINISH), namespaceUri, elapsedTime);
        logInfo(message);
    }
    
    @Override
    public void fireBeginCreateIndexes() {
        // The index-creation start and end messages are logged without any timing.
        String message = Messages.getServerString(NLS_START_CREATE_INDEXES);
        logInfo(message);
        
    }
    
    @Override
    public void fireEndCreateIndexes() {
        String message = Messages.getServerString(NLS_END_CREATE_INDEXES);
        logInfo(message);        
    }
}
