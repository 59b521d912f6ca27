/*
 * A Jena query execution for a TDB dataset that records the user and the thread running the query,
 * for trace logging and for QueryIteratorBase.lqeResumeThread. The thread id is taken once, at
 * construction, and passed to lqeResumeThread both then and after close. abort and setTimeout add
 * trace output of the user, thread and SPARQL 1.1 query text, then pass the call to the base
 * class.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryExecutionBase;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorBase;
import com.hp.hpl.jena.sparql.util.Context;

import java.security.Principal;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryExecutionTdb extends QueryExecutionBase
{
    private static Log _log = LogFactory.getLog(QueryExecutionTdb.class);
    final Query _query;
    final long _threadId;
    final String _threadName;
    final Principal _user;

    /**
     * queryThread must be non-null because its id and name are read here; user may be null and is
     * then logged as the text null.
     */
    public QueryExecutionTdb(final Principal user, final Thread queryThread, Query query, Dataset dataset, Context context,
                             QueryEngineFactory qeFactory)
    {
        super(query, dataset, context, qeFactory);
        _user = user;
        _query = query;
        _threadId = queryThread.getId();
        _threadName = queryThread.getName();

        QueryIteratorBase.lqeResumeThread(_threadId);
    }

    @Override
    public synchronized void abort()
    {
        if (_log.isTraceEnabled())
        {
            // The thread id is printed in hex after a 0x prefix, so id 255 appears as 0xff.
            _log.trace(MessageFormat.format("Aborting query [user={0} threadId=0x{1} threadName={2}]:{3}{4}",
                                            (_user == null ? "null" : _user.getName()),
                                            Long.toHexString(_threadId), _threadName,
                                            System.getProperty("line.separator", "\n"),
        			                        _query.toString(Syntax.syntaxSPARQL_11)));
        }
        // The method is synchronized, so concurrent aborts on the same execution run one at a
        // time.
        super.abort();
    }

    @Override
    public void close()
    {
        super.close();
        // Runs after super.close, so the thread is resumed only after the base execution has been
        // closed.
        QueryIteratorBase.lqeResumeThread(_threadId);
    }

    @Override
    public void setTimeout(long timeout)
    {
        if (_log.isTraceEnabled())
        {
            // The timeout is joined into the pattern before MessageFormat reads it, so it is not
            // one of the numbered arguments {0} to {4}.
            _log.trace(MessageFormat.format(
                                            "Setting query timeout: " + timeout + " ms [user={0} threadId=0x{1} threadName={2}]:{3}{4}",
                                            (_user == null ? "null" : _user.getName()),
                                            Long.toHexString(_threadId), _threadName,
                                            System.getProperty("line.separator", "\n"),
                                            _query.toString(Syntax.syntaxSPARQL_11)));
        }

        super.setTimeout(timeout);
    }
    
    
    
    /**
     * Lets callers match this execution to the thread id passed to lqeResumeThread.
     */
    public long getThreadId() {
        return _threadId;
    }
}
