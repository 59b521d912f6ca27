/*
 * Declares the four repair operations the task runs. Each receives the transaction's mediator, the
 * task's cancel flag to poll, a holder in which to publish the statement it is executing so
 * another thread can cancel it, and a writer whose lines go to the task log.
 */
package com.ibm.team.scm.service.internal.repair;

import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;

import java.io.PrintWriter;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public interface IServerSideCorruptionRepairService {

	public void doRepairStateComponentLookup(RdbRepositoryDataMediator mediator, 
											 AtomicBoolean cancelRequested,
											 AtomicReference<Statement> stmtHolder,
											 PrintWriter pw) throws Throwable;
	
	/**
	 * The only operation also given the transaction status, and declared to throw Exception rather
	 * than Throwable.
	 */
	public void doRepairMergeStateKind(RdbRepositoryDataMediator mediator, 
									   ITransactionStatus txnStatus, 
									   AtomicBoolean cancelRequested,
									   AtomicReference<Statement> stmtHolder,
									   PrintWriter pw) throws Exception;
	
	public void doRepairUndoneChangesTable(RdbRepositoryDataMediator mediator,
										   AtomicBoolean cancelRequested,
										   AtomicReference<Statement> stmtHolder,
										   PrintWriter pw) throws Throwable;
	
	public void doRepairConfigTable(RdbRepositoryDataMediator mediator, 
									AtomicBoolean cancelRequested,
									AtomicReference<Statement> stmtHolder, 
									PrintWriter pw) throws Throwable;
	
	
}
