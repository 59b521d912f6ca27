/*
 * Verifies a repository table by running a subclass's query on the transaction connection and
 * checking the returned rows in parallel. run may first count the rows to size the progress
 * monitor, and it rewrites both queries with the mediator's query rewriter. It then extracts each
 * row on the calling thread and submits processRow for it to a pool of ten threads.
 * processUntilNLeft collects the finished results, logs and gathers non-OK statuses, and advances
 * the monitor one unit per row. The gathered errors become a MultiStatus, or an OK status when
 * there are none.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public abstract class AbstractTableVerifier<T>
{
    protected final IMappingService mappingService;
    /**
     * Handed to subclasses; nothing here reads it.
     */
    protected final boolean fixMode;
    protected JazzLog log = JazzLog.getLog(OnlineVerifyService.class);

    protected AbstractTableVerifier(IMappingService mappingService, boolean fixMode)
    {
	this.mappingService = mappingService;
	this.fixMode = fixMode;
    }

    protected abstract String getDescription();

    /**
     * Runs on the calling thread while the ResultSet sits on a row. Its result is used on a pool
     * thread after the cursor has moved on, so it must carry its own copy of the data.
     */
    protected abstract T extractRow(ResultSet rs) throws SQLException;

    /**
     * Runs on a pool thread, up to ten at once. A null or OK result means the row passed, and
     * anything thrown becomes an ERROR status.
     */
    protected abstract IStatus processRow(T row, IRdbRepositoryDataMediator rrdm) throws SQLException;

    protected abstract String getQuery() throws TeamRepositoryException;

    /**
     * May return null, which skips the count and leaves the monitor's total at -1.
     */
    protected abstract String getResultCountQuery();

    public IStatus run(IProgressMonitor monitor, final IRdbRepositoryDataMediator rrdm) throws TeamRepositoryException
    {
	log.info("Starting verification on {0}", new Object[] { getDescription() });

	RepositoryQueryRewriter queryRewriter = rrdm.getQueryRewriter();
	Connection connection = rrdm.getTxConnection();

	/* Find out how many rows we're running */
	int totalWork = -1;
	String sql = getResultCountQuery();
	if (sql != null)
	{
	    sql = queryRewriter.rewriteQuery(sql);
	    try
	    {
		// Get the total count of work items
		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
		    ResultSet rs = ps.executeQuery();
		    try
		    {
			if (rs.next())
			{
			    totalWork = rs.getInt(1);
			}
			else
			{
			    // A count query that yields no row is a failure, not an unknown total.
			    throw new TeamRepositoryException("No rows were returned query querying for the number of rows in this verifier");
			}
		    }
		    finally
		    {
			rs.close();
		    }
		}
		finally
		{
		    ps.close();
		}
	    }
	    catch (SQLException e)
	    {
		throw TeamRepositoryExceptionHelper.wrapException("Failed to query for the number of rows used in this verifier.", e);
	    }
	}

	sql = queryRewriter.rewriteQuery(getQuery());

	// Cancellation is checked only once, before any work starts.
	if (monitor.isCanceled())
	    throw new CancellationException();
	monitor.beginTask("Starting verification on " + getDescription(), totalWork);
	IStatus status;
	try
	{
	    // Process the items returned from our query on up to 10 threads,
	    // collecting the errors they report
	    final List<IStatus> errors = Collections.synchronizedList(new LinkedList<IStatus>());
	    ExecutorService executorService = Executors.newFixedThreadPool(10);
	    LinkedList<Future<IStatus>> statuses = new LinkedList<Future<IStatus>>();
	    try
	    {
		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
		    ResultSet rs = ps.executeQuery();
		    try
		    {
			// Submit a task for each item returned from the
			// ResultSet and add that future to our statuses list
			while (rs.next())
			{
			    final T row = extractRow(rs);
			    Future<IStatus> future = executorService.submit(new Callable<IStatus>() {
				public IStatus call() throws Exception {
				    return processRow(row, rrdm);
				}
			    });
			    statuses.add(future);
			    // Holds the producer until no more than ten submitted rows are unfinished, which
			    // bounds the backlog; the call with 0 afterwards waits for every row.
			    processUntilNLeft(10, monitor, errors, statuses);
			}
			processUntilNLeft(0, monitor, errors, statuses);
		    }
		    finally
		    {
			rs.close();
		    }
		}
		finally
		{
		    ps.close();
		}
	    }
	    catch (SQLException e)
	    {
		throw TeamRepositoryExceptionHelper.wrapInternalException(e);
	    }
	    finally
	    {
		// Lets the pool threads end once the tasks already submitted finish, including when the
		// query fails.
		executorService.shutdown();
	    }

	    if (errors.size() != 0)
	    {
		MultiStatus ms = StatusUtils.createMultiStatus("Errors found in {0}", getDescription());
		for (IStatus s : errors)
		{
		    ms.add(s);
		}
		status = ms;
	    }
	    else
	    {
		status = StatusUtils.createStatus(IStatus.OK, "No errors found in {0}", getDescription());
	    }
	}
	finally
	{
	    monitor.done();
	}
	log.info("Finished verification on {0}", new Object[] { getDescription() });
	return status;
    }

    /* Repeatedly clear the finished entries of statuses and update the monitor
     * until the number of statuses left is the same or less than maxLeft */
    private void processUntilNLeft(int maxLeft, IProgressMonitor monitor, List<IStatus> errors, LinkedList<Future<IStatus>> statuses)
    {
	// Each pass removes every finished future, turning an interrupted wait or a thrown exception
	// into an ERROR status that carries the cause. Each finished row counts one unit of work,
	// whatever its outcome. Example: with eleven pending and maxLeft 10, passes repeat until at
	// least one has finished.
	do
	{
	    Iterator<Future<IStatus>> iter = statuses.iterator();
	    while(iter.hasNext())
	    {
		Future<IStatus> next = iter.next();
		if (next.isDone())
		{
		    iter.remove();
		    IStatus s;
		    try {
			s = next.get();
		    } catch (InterruptedException e) {
			s = StatusUtils.createStatus(IStatus.ERROR, "An exception was thrown while processing the results of the verification query.", e);
		    } catch (ExecutionException e) {
			s = StatusUtils.createStatus(IStatus.ERROR, "An exception was thrown while processing the results of the verification query.", e.getCause());
		    }

		    // If the status was not okay, we have an issue that should be reported
		    if (s != null && !s.isOK())
		    {
			log.error(s.getMessage(), s.getException());
			errors.add(s);
		    }
		    monitor.worked(1);
		}
	    }
	}
	while(statuses.size() > maxLeft);
    }
}
