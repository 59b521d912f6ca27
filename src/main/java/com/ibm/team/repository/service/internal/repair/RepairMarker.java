package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

/**
 * Repository property that marks whether a specific repair has been done
 */
public class RepairMarker {

    /**
     * Repository property key under which "true" or "false" is stored.
     */
    private final String repairMarker;
    private final IInternalTransactionService transactionService;
    private final IPersistentMappingService persistentMappingService;

    /**
     * Constructor
     * 
     * @param repairMarker The repository property to be used as the marker
     * @param transactionService The IInternalTransactionService
     * @param persistentMappingService The IPersistentMappingService
     */
    public RepairMarker(final String repairMarker, IInternalTransactionService transactionService, IPersistentMappingService persistentMappingService) {
        this.repairMarker = repairMarker;
        this.transactionService = transactionService;
        this.persistentMappingService = persistentMappingService;
    }

    /**
     * Check if a repair has already been completed
     * 
     * @return true if repairMarker property is set to true, false otherwise
     * @throws TeamRepositoryException 
     */
    public boolean hasRepairBeenDone() throws TeamRepositoryException {
        // The rewriter is built from the current schema on each call, before the transaction
        // starts.
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(persistentMappingService.getSchema());
        return transactionService.runInTransaction(true, new IRepositoryRunnable<Boolean>() {

            @Override
            public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                if (properties.containsKey(repairMarker)) {
                    // Boolean.parseBoolean reads anything but "true" (any case) as false. A
                    // missing key also gives false.
                    return Boolean.parseBoolean(properties.get(repairMarker));
                }
                return false;
            }
        });
    }

    /**
     * Set the repair status as true or false
     * 
     * @throws TeamRepositoryException
     */
    public void markRepairDone(final boolean repairDone) throws TeamRepositoryException {
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(persistentMappingService.getSchema());
        // Overwrites any earlier value, so passing false makes hasRepairBeenDone report false
        // again.
        transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {

            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                properties.put(repairMarker, Boolean.toString(repairDone));
                return null;
            }

        });
    }
}
