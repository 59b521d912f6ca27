/*
 * A Jena query execution that records the requesting user and the query thread at construction. An
 * abort is then logged with them before the normal abort runs.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryExecutionBase;
import com.hp.hpl.jena.sparql.util.Context;

import java.security.Principal;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryExecutionTdb extends QueryExecutionBase {

	private static Log _log = LogFactory.getLog(QueryExecutionTdb.class);

	final Query  _query;
	final long   _threadId;
	final String _threadName;
	final Principal _user;

	public QueryExecutionTdb(Principal user, Thread queryThread, Query query, Dataset dataset, Context context,
			QueryEngineFactory qeFactory) {
		super(query, dataset, context, qeFactory);
		_user = user;
		_query = query;
		// abort may be called from a different thread, so the query thread's id and name are
		// captured here rather than read at abort time.
		_threadId = queryThread.getId();
		_threadName = queryThread.getName();
	}

	@Override
	public synchronized void abort() {
		// The query is formatted as SPARQL 1.1 text only when debug is on; a null user is logged
		// as "null".
		if (_log.isDebugEnabled()){
			_log.debug(MessageFormat.format("Aborting query [user={0} threadId=0x{1} threadName={2}]:{3}{4}",
					_user == null ? "null" : _user.getName(),
					Long.toHexString(_threadId),
					_threadName,
					System.getProperty("line.separator", "\n"),
					_query.toString(Syntax.syntaxSPARQL_11)));
		}
		super.abort();
	}
}
