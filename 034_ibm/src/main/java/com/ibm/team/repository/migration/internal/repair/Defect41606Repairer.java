/*
 * Runs a single call to the RDB mediator's findAndRemoveOldUnreferencedContent inside one
 * transaction from the internal transaction service. The class does not check or set its repair
 * marker itself.
 */
package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;

/**
 * This Repairer removes old unreferenced content from the repository
 */
public class Defect41606Repairer {

    /**
     * Marker key for this repair; RepairMarkerCreateTablesParticipant marks it done when tables
     * are first created.
     */
    protected final static String REPAIR_MARKER = "com.ibm.team.repository.defect41606.repaired"; //$NON-NLS-1$

    private final IInternalTransactionService transactionService;

    public Defect41606Repairer(IInternalTransactionService transactionService) {
        this.transactionService = transactionService;
    }

    public void repairTables() throws TeamRepositoryException {
        transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // The cast requires an RDB-backed mediator; any other mediator raises
                // ClassCastException before any content is removed.
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)txMediator;
                mediator.findAndRemoveOldUnreferencedContent();
                return null;
            }
        });
    }

}
