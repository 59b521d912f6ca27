package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Repairer provides mechanisms for performing repairs over a period of time.  This is done by
 * storing timestamp markers in the repository properties.
 */
public class Repairer {
	
	/**
	 * Named after the runtime subclass, so subclasses log under their own names.
	 */
	protected final Log logger = LogFactory.getLog(this.getClass());
	
    protected final IPersistentMappingService persistentMappingService;
    protected final IInternalTransactionService transactionService;

    public Repairer(
    		final IInternalTransactionService transactionService,
    		final IPersistentMappingService persistentMappingService
    )
    {
    	this.transactionService = transactionService;
    	this.persistentMappingService = persistentMappingService;
    }
    
    /**
     * Get the timestamp associated with a repair.  This is a convenience method for where the property
     * containing the data is not used for anything else.  
     * 
     * @param marker
     * @return timestamp, or null if the marker is not set
     * @throws TeamRepositoryException
     */
    protected Timestamp getTimestampMarker(String marker) throws TeamRepositoryException {
    	
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(persistentMappingService.getSchema());
        
        // Final copy so the anonymous runnable can refer to it.
        final String markerFinal = marker;
        return transactionService.runInTransaction(false, new IRepositoryRunnable<Timestamp>() {

            @Override
            public Timestamp run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                if (properties.containsKey(markerFinal)) {
                	// Milliseconds since the epoch, as written by setTimestampMarker; "1000" gives
                	// one second after the epoch. A non-numeric value throws
                	// NumberFormatException.
                	long timeInMillis = Long.parseLong(properties.get(markerFinal));
                    return new Timestamp(timeInMillis);
                }
                return null;
            }
        });
    }

    /**
     * Set a repair in progress timestamp in the database.  This is a convenience method for where the property
     * containing the data is not used for anything else.  
     * 
     * @param marker
     * @param timeStamp The timestamp to store, or null to clear the marker
     * @throws TeamRepositoryException
     */
    protected void setTimestampMarker(final String marker, final Timestamp timeStamp) throws TeamRepositoryException {
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(persistentMappingService.getSchema());
        transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {

            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                // Removed first so that a null timestamp leaves the marker unset, which
                // getTimestampMarker then reports as null.
                if (properties.containsKey(marker))
                	properties.remove(marker);
                
                if (timeStamp != null) {
                	// Timestamp.getTime keeps milliseconds only; sub-millisecond nanos are not
                	// stored.
                	String timeStampString = Long.toString(timeStamp.getTime());
                	properties.put(marker, timeStampString);
                }
                return null;
            }

        });
    }

}
