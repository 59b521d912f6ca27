/*
 * Tracks one database creation run and publishes its state through three holders from the
 * distributed operation service: a numeric state id stored as a string, a message and the
 * failure's throwable. start resets the state and builds a worker thread that creates or rebuilds
 * the schemas, waits on the returned latch, updates server version records as admin, marks
 * completion and then runs the post-create action; trackProgress marks the run in progress before
 * it starts that thread. Errors in the worker go through reportFailure. getCreationStatus turns
 * the state into a StatusDTO and, once it reads completed (6) or failed (2), resets it to not
 * requested (5).
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class DatabaseCreationProgressService extends AbstractService implements IDatabaseCreationProgressRestService, IInternalDatabaseCreationProgressService {
	private static final Log LOG = LogFactory.getLog(DatabaseCreationProgressService.class);
	private IDistributedOperationService.IDistributedValue<String> id = null; // Stores the ID
	private IDistributedOperationService.IDistributedValue<String> msg = null; // Stores the message
	private IDistributedOperationService.IDistributedValue<Throwable> exception =  null; // Stores the exception
	private IDistributedOperationService cacheService;

	protected void activate() {
		super.activate();
		try {
			cacheService = getService(IDistributedOperationService.class);
			// Each key is this class's name plus a fixed suffix, so every lookup asks the
			// distributed service for the same three holders.
			id = cacheService.getValueHolder(DatabaseCreationProgressService.class.getName() + ".StatusID", new SerializeableSerializer(this.getClass().getClassLoader())); //$NON-NLS-1$
			msg = cacheService.getValueHolder(DatabaseCreationProgressService.class.getName() + ".StatusMessage", new SerializeableSerializer(this.getClass().getClassLoader())); //$NON-NLS-1$
			exception = cacheService.getValueHolder(DatabaseCreationProgressService.class.getName() + ".Exception", new SerializeableSerializer(this.getClass().getClassLoader())); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			// Activation cannot go on without the holders, so the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	protected void deactivate() {
        try {
            // All three destroys share one try block, so a failure in an earlier destroy skips the
            // later ones and is then swallowed.
            id.destroy();
            msg.destroy();
            exception.destroy();
        } catch (TeamRepositoryException e) {
        }
		super.deactivate();
	}

	public void trackProgress(Thread creationThread) throws TeamRepositoryException {
		if (creationThread == null)
			throw new IllegalArgumentException("The creationThread must not be null"); //$NON-NLS-1$
		// A running thread is rejected because the in-progress state has to be written before the
		// thread starts.
		if (creationThread.isAlive())
			throw new IllegalAccessError("The creationThread should not have been started"); //$NON-NLS-1$

		// The in-progress check and the write of state 4 happen under the instance lock, so two
		// callers on this instance cannot both pass the check before one of them has set the
		// state.
		synchronized (this) {
			if (isCreationInProgress())
				throw new TeamRepositoryException("Only one database creation at a time is allowed");                 //$NON-NLS-1$

			setCreationInProgress();
			creationThread.start();
		}
	}

	private void setCreationInProgress() throws TeamRepositoryException {
			// State 4 is the value isCreationInProgress tests for; clearing the stored exception
			// keeps an earlier failure from appearing in this run's status.
			setDistributedValue(id, Integer.toString(4));
			setDistributedValue(msg, Messages.getClientString("DatabaseCreationProgressService_CreationInProgress")); //$NON-NLS-1$
			setDistributedException(null);
	}


	public void reportFailure(Thread creationThread, Throwable throwable) {
		synchronized (this) {
		    try {
                String message = Messages.getClientString("DatabaseCreationProgressService_CreationFailed"); //$NON-NLS-1$
                LOG.error(message, throwable);
                // Store errors are logged rather than thrown, so the worker thread's catch block
                // does not get a second exception.
                setDistributedValue(id, Integer.toString(2));
                setDistributedValue(msg, message);
                setDistributedException(throwable);
		    } catch (TeamRepositoryException t) {
		        LOG.error("Failed to record database creation progress failure condition", t); //$NON-NLS-1$
		    }
		}
	}

	private void setDistributedException(Throwable throwable) {
		synchronized(this) {
			try{
				// Reads the current value and retries the compare-and-set until no other writer
				// has changed it in between; any exception is logged and the old throwable stays
				// stored.
				while (!exception.compareAndSet(exception.get(), throwable)) {
					// Wait for compareAndSet() to work
				}
			} catch (Exception e) {
				LOG.error("Failed to store database creation exception", e); //$NON-NLS-1$
			}
		}
	}

	public StatusDTO getCreationStatus() throws TeamRepositoryException {
		StatusDTO dto = DtoFactory.eINSTANCE.createStatusDTO();

		// In the failed state the DTO gets the stored throwable, if there is one, and the failure
		// message; the OK code is set only in the other branch.
		if (getId() == 2L) {
			dto.setId(2L);
			Throwable error = exception.get();
			if (error != null) dto.setErrorStatus(error);
			dto.setMessage(Messages.getClientString("DatabaseCreationProgressService_CreationFailed")); //$NON-NLS-1$
		} else {
			synchronized (this) {
				dto.setCode(StatusCode.OK_LITERAL);
				dto.setId(getId());
				dto.setMessage(getMessage());
			}
		}

		// Reading a finished state (6 or 2) resets it to 5, so the outcome is returned once and
		// later reads see not requested.
		if (dto.getId() == 6L || dto.getId() == 2L) setCreationNotRequested();

		return dto;
	}

	private String getMessage() throws TeamRepositoryException {
		String message = msg.get();
		return message;
	}

	/**
	 * Return the stored status id as a long.
	 *
	 * @return the current status id
	 * @throws TeamRepositoryException if the value is missing or not convertible to a long
	 */
	private long getId() throws TeamRepositoryException {
		try {
			long theId = Long.parseLong(id.get());
			return theId;
		}
		catch (NumberFormatException e) {
			throw new TeamRepositoryException(e);
		}
	}
    
	public boolean isCreationInProgress() throws TeamRepositoryException {
		synchronized (this) {
			String id2 = id.get();
			// An empty holder, as before any state has been written, counts as not in progress; a
			// non-numeric value makes parseInt throw NumberFormatException.
			if (id2 == null) return false;
			int state = Integer.parseInt(id2);
			return state == 4;
		}
	}

	public void start(final IDatabaseCreationService databaseCreationService, IServerDescriptionService serverDescriptionService, final boolean rebuild) throws TeamRepositoryException {
		// Resets the state to 5 and clears the stored exception before the new worker is built and
		// tracked.
		setCreationNotRequested();

		Thread t = ThreadHelper.createThread(new Runnable() {
		    public void run() {
		        try {
        		    CountDownLatch latch;
        		    // When rebuild is true, rebuildAllSchemas(true) is called, otherwise
        		    // createAllSchemas; the worker then blocks until the returned latch counts
        		    // down.
        		    if(rebuild)
        		        latch = databaseCreationService.rebuildAllSchemas(true);
        		    else
        		        latch = databaseCreationService.createAllSchemas();
        		    latch.await();
        
                    final IInternalRepositoryItemService itemService = OsgiServicesManager.INSTANCE.getServiceByClass(IInternalRepositoryItemService.class);
        		    // Version records are updated in an admin context only after the schemas exist
        		    // and before state 6 is written.
        		    TeamServiceContext.runAsAdmin(new ITransactionRunnable<Object>() {
                        public Object run() throws TeamRepositoryException {
                            itemService.updateServerVersionRecords(null);
                            return null;
                        }
                    });
        		    
        		    // Completion is written before the post-create action runs, so a non-OK status
        		    // from that action makes reportFailure replace state 6 with 2.
        		    setCreationComplete();
        
        		    IStatus status = databaseCreationService.performPostCreateTablesAction();
        		    if (!status.isOK()) { 
        		        reportFailure(Thread.currentThread(), new TeamRepositoryException(Messages.getClientString("DatabaseCreationProgressService_PostCreateFailed")));  //$NON-NLS-1$
        		        LOG.error(status);
        		    }    		        
		        }
		        catch(Throwable th) {
                    // Any throwable, including an InterruptedException from the latch wait, is
                    // recorded as a failure instead of ending the thread silently.
                    reportFailure(Thread.currentThread(),th);
		        }
		    }
		},"Database creation",serverDescriptionService); //$NON-NLS-1$
		
		// The worker is only created here; trackProgress starts it after setting state 4.
		trackProgress(t);
	}

	private void setCreationComplete() throws TeamRepositoryException {
		setDistributedValue(id, Integer.toString(6));
		setDistributedValue(msg, Messages.getClientString("DatabaseCreationProgressService_CreationCompleted")); //$NON-NLS-1$
	}

	private void setCreationNotRequested() throws TeamRepositoryException {
		setDistributedValue(id, Integer.toString(5));
		setDistributedValue(msg, Messages.getClientString("DatabaseCreationProgressService_CreationNotRequested")); //$NON-NLS-1$
		setDistributedException(null);
	}

	private void setDistributedValue(IDistributedOperationService.IDistributedValue<String> valueHolder, String newValue) throws TeamRepositoryException {
		// A null holder, as before activate has run, makes the write a no-op.
		if (valueHolder == null) return;
		synchronized(this) {
			String value;
			do {
				value = valueHolder.get();
			} while (!valueHolder.compareAndSet(value, newValue));
		}
	}
}
