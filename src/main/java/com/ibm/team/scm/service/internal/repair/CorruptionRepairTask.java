/*
 * Runs a fixed sequence of one-time database repairs as a cancellable, auto-scheduled background
 * task. runTask hands each repair to runRepairer, which runs it in its own transaction, skips it
 * when its ID is already stored in the repository properties, and stores the ID once it completes
 * without cancellation. stopExecuting shares three things with the repair in progress: the cancel
 * flag, the current-statement holder and the running-thread field. It escalates from setting the
 * flag to cancelling the statement to interrupting the thread. getFixedDelay keeps the task
 * rescheduled until a run reports every repair as done.
 */
package com.ibm.team.scm.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;

public class CorruptionRepairTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {

	/**
	 * The repair IDs below are built from this prefix and serve as property keys marking each
	 * repair as finished, so renaming one makes that repair run again on an existing repository.
	 */
	private static final String ID = "com.ibm.team.scm.corruptionRepair"; //$NON-NLS-1$
	
	private static final String CHANGESET_KIND_REPAIR_ID = ID + ".changesetKindRepair"; //$NON-NLS-1$
	private static final String STATE_COMPONENT_LOOKUP_REPAIR_ID = ID + ".stateComponentLookupRepair"; //$NON-NLS-1$
	private static final String UNDONE_CHANGES_TABLE_REPAIR_ID = ID + ".undoneChangesTableRepairGood"; //$NON-NLS-1$
	private static final String ORACLE_CONFIG_TABLE_REPAIR_HGN = ID + ".configTableRepair"; //$NON-NLS-1$

	/**
	 * Used both as the kill-after value and as the bound waitForExit applies when waiting for the
	 * repair thread.
	 */
	private static final int WAIT_TIMEOUT = 10000;
	
	/**
	 * Set only at the end of runTask, true when all four repairs report done; deactivate clears it
	 * so a restarted task checks again.
	 */
	private volatile boolean repairsDone = false;
	
	/**
	 * Handed to the repair service so it can poll for cancellation; runRepairer resets it to false
	 * after each repair.
	 */
	private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
	/**
	 * Handed to the repair service so it can publish the statement it is executing; stopExecuting
	 * cancels whatever it holds, and runRepairer clears it after each repair.
	 */
	private final AtomicReference<Statement> currentStatement = new AtomicReference<Statement>(null);
	
	/**
	 * Guarded by lock and non-null only while runRepairer is inside a repair; waitForExit waits on
	 * lock until it is cleared.
	 */
	private Thread runningThread = null; 
	private final Object lock = new Object();
	
	public String getTaskId() {
		return ID;
	}

	protected void deactivate() {
		repairsDone = false;
	}
	
	/**
	 * Writer that forwards every completed line to the given log.
	 */
	static class LoggingWriter extends Writer {
		
		final StringBuilder buffer = new StringBuilder();
		final Log log;
		
		public LoggingWriter(Log log) {
			this.log = log;
		}
		
		@Override
		public void close() throws IOException {
		}

		@Override
		public void flush() throws IOException {
		}

		/**
		 * A line is logged as soon as its newline arrives; text without one stays buffered, and
		 * close and flush do not log it.
		 */
		@Override
		public void write(int ch) throws IOException {
			buffer.append((char) ch);
			if(ch == '\n') {
				logLines();
			}
		}

		@Override
		public void write(String str, int off, int len) throws IOException {
			buffer.append(str, off, off + len);
			
			// Searching from off and then checking the bound finds a newline only inside the
			// written range; for off 2 and len 3 only indexes 2 to 4 count.
			int idx = str.indexOf('\n', off);
			if(idx != -1 && idx < off + len) {
				logLines();
			}
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			buffer.append(cbuf, off, len);
			
			// i counts written chars while j indexes cbuf from off; one newline is enough, since
			// logLines emits every complete line in the buffer.
			for(int i = 0, j = off; i < len; i++, j++) {
				if(cbuf[j] == '\n') {
					logLines();
					break;
				}
			}
		}
		
		/**
		 * Logs each complete line without its newline and keeps the trailing partial line; a
		 * buffer of "a\nb\nc" logs "a" and "b" and leaves "c".
		 */
		private void logLines() {
			int idx, lastIdx = 0;
			String str = buffer.toString();
			
			while((idx = str.indexOf('\n', lastIdx)) != -1) {
				String nextLine = str.substring(lastIdx, idx);
				lastIdx = idx + 1;
				log.info(nextLine);
			}
			
			buffer.delete(0, lastIdx);
		}
	}
	
	/**
	 * One repair step, given the transaction's mediator and a writer whose lines go to the task
	 * log.
	 */
	abstract static class RepairRunnable {
		abstract void run(RdbRepositoryDataMediator mediator, PrintWriter pw) throws Throwable;
	}
	
	/**
	 * Returns true when the repair is already recorded or finishes uncancelled in this call, false
	 * when it was cancelled; cancelled[0] tells the caller whether a cancel was seen. Exceptions
	 * propagate, with checked non-repository ones wrapped in TeamRepositoryException.
	 */
	boolean runRepairer(final RepairRunnable runnable, 
						final String repairID, 
						final IInternalTransactionService txnService,
						final boolean[] cancelled) throws TeamRepositoryException {
		return txnService.runInTransaction(false, new IRepositoryRunnable<Boolean>() {

			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				RdbRepositoryDataMediator mediator = (RdbRepositoryDataMediator) txMediator;
				boolean done = true;
				
		        final Schema schema = ((IPersistentMappingService) getService(IPersistentMappingService.class)).getSchema();
		        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(new Schema[] { schema });
		        final RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
		        
		        // A stored key means this repair finished earlier, so it is skipped and counts as
		        // done.
		        if(!properties.containsKey(repairID)) {
			        PrintWriter pw = new PrintWriter(new LoggingWriter(getLog()));
			        boolean completed = false;
			        		        
			        try {
			        	synchronized(lock) {
			        		// Published before the cancel check, so a concurrent stopExecuting
			        		// either finds a thread to wait for or has already set the flag read
			        		// next.
			        		runningThread = Thread.currentThread();
			        	}
			        	
			        	cancelled[0] = cancelRequested.get();
			        	if(!cancelled[0]) {
			        		runnable.run(mediator, pw);
					        
					        // Re-read after the run so a cancel that arrived during the repair
					        // keeps it from being recorded as completed.
					        cancelled[0] = cancelRequested.get();
					        completed = !cancelled[0];
			        	}
			        } catch(TeamRepositoryException e) {
				        throw e;
				        
			        } catch(RuntimeException e) {
			        	throw e;
			        	
			        } catch(Error e) {
			        	throw e;
			        	
			        } catch(Throwable e) {
			        	throw new TeamRepositoryException(e.getMessage(), e);
			        	
			        } finally {
			        	// Clears the holder so stopExecuting never cancels a statement left from a
			        	// finished repair.
			        	currentStatement.set(null);
			        	
			        	// read the cancel flag and reset it in one atomic step
			        	do {
			        		// The value read stays in cancelled[0], so the caller still sees a
			        		// cancel that arrived after the repair returned, while the next repair
			        		// starts with a cleared flag.
			        		cancelled[0] = cancelRequested.get();
			        	} while(!cancelRequested.weakCompareAndSet(cancelled[0], false));
			        	
			        	synchronized(lock) {
			        		runningThread = null;
			        		// Wakes waitForExit so stopExecuting can return once the repair has
			        		// left.
			        		lock.notifyAll();
			        	}
			        }
			        
			        // Only an uncancelled run that threw nothing records its ID, written through
			        // the same transaction connection as the repair.
			        if(completed) {
				        properties.put(repairID, Boolean.TRUE.toString());
			        } else {
			        	done = false;
			        }
		        }
				
		        return done;
			}

		});
	}
	
	@Override
	protected void runTask() throws TeamRepositoryException {
		boolean allDone = true;
		final IInternalTransactionService txnService = (IInternalTransactionService) getService(IInternalTransactionService.class);
		final boolean[] cancelled = new boolean[1];
		
		// From the second repair on, a cancel seen by runRepairer ends the run early and leaves
		// repairsDone unchanged, so the task keeps being rescheduled.
		allDone &= runRepairer(new RepairRunnable() {

			@Override
			void run(RdbRepositoryDataMediator mediator, PrintWriter pw) throws Throwable {
				((IServerSideCorruptionRepairService) getService(IServerSideCorruptionRepairService.class)).
					doRepairConfigTable(mediator, cancelRequested, currentStatement, pw);
			}
			
		}, ORACLE_CONFIG_TABLE_REPAIR_HGN, txnService, cancelled);
		
		allDone &= runRepairer(new RepairRunnable() {

			@Override
			void run(RdbRepositoryDataMediator mediator, PrintWriter pw) throws Throwable {
				((IServerSideCorruptionRepairService) getService(IServerSideCorruptionRepairService.class)).
					doRepairMergeStateKind(mediator, txnService.getCurrentTransactionStatus(), cancelRequested, currentStatement, pw);
			}
			
		}, CHANGESET_KIND_REPAIR_ID, txnService, cancelled);
		
		if(cancelled[0]) {
			return;
		}
		
		allDone &= runRepairer(new RepairRunnable() {

			@Override
			void run(RdbRepositoryDataMediator mediator, PrintWriter pw) throws Throwable {
				((IServerSideCorruptionRepairService) getService(IServerSideCorruptionRepairService.class)).
					doRepairStateComponentLookup(mediator, cancelRequested, currentStatement, pw);
			}
			
		}, STATE_COMPONENT_LOOKUP_REPAIR_ID, txnService, cancelled);
		
		if(cancelled[0]) {
			return;
		}
		
		allDone &= runRepairer(new RepairRunnable() {

			@Override
			void run(RdbRepositoryDataMediator mediator, PrintWriter pw) throws Throwable {
				((IServerSideCorruptionRepairService) getService(IServerSideCorruptionRepairService.class)).
					doRepairUndoneChangesTable(mediator, cancelRequested, currentStatement, pw);
			}
			
		}, UNDONE_CHANGES_TABLE_REPAIR_ID, txnService, cancelled);
		
		// Any repair left unfinished keeps this false, so getFixedDelay keeps asking for another
		// run.
		repairsDone = allDone;
	}
	
	/**
	 * Returns -1 once every repair is done and 1 otherwise; how the scheduler reads these values
	 * is up to the base class.
	 */
	public long getFixedDelay() {
		if(repairsDone)
			return -1L;
		
		return 1;
	}
	
	public int shouldKillAfter() {
		return WAIT_TIMEOUT;
	}
	
	/**
	 * Waits for the running repair to leave; returns false if it is still running after the wait.
	 */
	private boolean waitForExit() {
		long waitStart = System.nanoTime();
		int toWait = WAIT_TIMEOUT;
		
		// Loops because wait can return early or spuriously, shrinking toWait by the time spent
		// since waitStart; on interrupt it restores the interrupt status and returns true without
		// waiting further.
		synchronized(lock) {
			while(runningThread != null) {
				try {
					lock.wait(toWait);
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					return true;
				}
				
				long waited = System.nanoTime() - waitStart;
				if(waited > WAIT_TIMEOUT) {
					return false;
				}
				
				toWait = (int) (WAIT_TIMEOUT - waited);
			}
		}
		
		return true;
	}
	
	public void stopExecuting() {
		// Escalates in three steps: set the flag the repair polls, then cancel its current JDBC
		// statement, then interrupt its thread, each later step taken only if the repair is still
		// running after a wait.
		cancelRequested.set(true);
		
		if(!waitForExit()) {
			Statement stmt = currentStatement.get();
			if(stmt != null) {
				try {
					stmt.cancel();
					if(waitForExit()) {
						return;
					}
				} catch(Throwable e) {
					// probably fails if driver does not support cancellation or connection is not available
				}
			}
			
			Thread t;
			synchronized(lock) {
				// Read under lock because the repair thread writes runningThread inside lock.
				t = runningThread;
			}
			
			if(t != null) {
				t.interrupt();
			}
		}
	}
}
