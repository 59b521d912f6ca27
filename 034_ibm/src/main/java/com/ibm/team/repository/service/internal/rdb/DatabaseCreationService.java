/*
 * Builds, rebuilds and post-processes the repository database schema. Create and rebuild run their
 * DDL through the transaction service's runExclusive with a connection runnable. After that they
 * create the core bootstrap items, mark schema creation complete, update the config-aware marker
 * and return the latch from refreshDatabaseState, in that order. Rebuild first marks the database
 * as not existing, then drops and recreates every schema. Post-create actions load participants
 * from a registry and run each one, gathering their statuses into a single MultiStatus.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.db.internal.createtables.CreateTablesParticipantRegistry;
import com.ibm.team.repository.db.internal.createtables.ICreateTablesParticipant;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class DatabaseCreationService extends AbstractDatabaseService implements IDatabaseCreationService {
	
    /**
     * Plugin id used as the source of every status built here.
     */
    private static final String COMPONENT_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	
	/**
	 * Create the schemas for all packages, including indices.
	 */
    public CountDownLatch createAllSchemas() throws TeamRepositoryException {
        return createAllSchemas(true);
    }
    
    private CountDownLatch createAllSchemas(final boolean includeIndices) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
                try {
                    // With auto-commit on, JDBC commits each DDL statement on its own as it runs.
                    // A failure to switch it on is wrapped and aborts creation before any schema
                    // work.
                    txConnection.setAutoCommit(true);
                } catch (SQLException e1) {
                    throw TeamRepositoryExceptionHelper.wrapException(e1);
                }
				internalCreateAllSchemas(txConnection, includeIndices);
			}			
		});
		// These follow-up steps sit outside the runnable, so they run only when the exclusive
		// schema work returned without throwing.
		createCoreBootstrapItems();
		markSchemaCreationComplete();
		updateConfigAwareMarker();
		return refreshDatabaseState();
	}

    /**
     * Unlike createAllSchemas, this leaves the connection's auto-commit setting as it is.
     */
    protected void createSchemaForPackage(final String packageNsUri, final boolean includeIndices) throws TeamRepositoryException {
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalCreateSchemaForPackage(packageNsUri, txConnection, includeIndices);
			}			
		});
    }

	public CountDownLatch rebuildAllSchemasWithIndices() throws TeamRepositoryException {
        return rebuildAllSchemas(true);
    }
    
    public CountDownLatch rebuildAllSchemas(final boolean includeIndices) throws TeamRepositoryException {
        return doRebuildSchemas(includeIndices);
    }

    protected CountDownLatch doRebuildSchemas(final boolean buildIndices) throws TeamRepositoryException {
        // Mark the database as not existing until the rebuild is complete
        getInternalDatabaseStateService().setDatabaseState(false);
		getTransactionService().runExclusive(new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				internalRebuildAllSchemas(txConnection, buildIndices);
			}			
		});
		createCoreBootstrapItems();
		markSchemaCreationComplete();
		updateConfigAwareMarker();
		return refreshDatabaseState();
    }
	
	private void internalRebuildAllSchemas(Connection txConnection, boolean buildIndices) throws TeamRepositoryException {
		// Drop must come first on the same connection so the create step finds no existing tables.
		internalDropAllSchemas(txConnection);
		internalCreateAllSchemas(txConnection, buildIndices);
	}

    private IInternalDatabaseStateService getInternalDatabaseStateService() {
        return getService(IInternalDatabaseStateService.class);
    }
    
    public IStatus performPostCreateTablesAction() {
    	String msg = Messages.getServerString("DatabaseCreationService.PostCreateTablesAction"); //$NON-NLS-1$
    	// The MultiStatus has code 0 and no exception. Its severity comes from the participant
    	// statuses added below.
    	MultiStatus status = new MultiStatus(COMPONENT_ID, 0, msg, null);
    	CreateTablesParticipantRegistry registry = new CreateTablesParticipantRegistry();
    	// The registry is started only long enough to read the participant list. The finally block
    	// stops it even when that read throws, and the exception then propagates.
    	registry.start();
    	List<ICreateTablesParticipant> createTablesParticipants;
    	try {
    		 createTablesParticipants = registry.getCreateTablesParticipants();
    	}
    	finally {
    		registry.stop();
    	}
    	// Participants run one at a time in list order. A failing participant adds an ERROR status
    	// and does not stop the ones after it.
    	for (ICreateTablesParticipant createTablesParticipant : createTablesParticipants) {
    		long startTime = System.currentTimeMillis();
			logStartRunningPostCreate(createTablesParticipant.getName());
			IStatus participantStatus = performPostCreateTablesAction(createTablesParticipant);
    		status.add(participantStatus);
    		logEndRunningPostCreate(createTablesParticipant.getName(), startTime);
    	}
		return status;
    }

	private IStatus performPostCreateTablesAction(
			ICreateTablesParticipant createTablesParticipant) {
		try {
			// Catches Exception but not Error, so an Error thrown by a participant escapes and
			// ends the whole loop.
			return createTablesParticipant.postCreateTables();
		}
		catch (Exception e) {
			String message = NLS.bind(Messages.getServerString("DatabaseCreationService.ErrorRunningPostCreateTables"), createTablesParticipant.getName()); //$NON-NLS-1$
    		getLog().error(message, e);
    		// The same bound message is logged with the stack trace and returned as the status
    		// text.
    		return new Status(Status.ERROR, COMPONENT_ID, message);
		}
	}
	
	private void logStartRunningPostCreate(String name) {
	    String message = NLS.bind(Messages.getServerString("DatabaseCreationService.RunningPostCreateTables"), name); //$NON-NLS-1$
		getLog().info(message);
	}
	
	private void logEndRunningPostCreate(String name, long startTime) {
		// Elapsed wall-clock milliseconds; a start of 1000 and an end of 1250 logs 250.
		long duration = System.currentTimeMillis() - startTime;
		String message = NLS.bind(Messages.getServerString("DatabaseCreationService.PostCreateTablesStat"), name, duration); //$NON-NLS-1$
		getLog().info(message);
	}
}
