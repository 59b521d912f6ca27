/*
 * Adapts a QueryExecutionTdb to Jena's QueryExecution interface by passing each call, with its
 * arguments and return value unchanged, to one wrapped instance. The wrapper keeps no state of its
 * own beyond that delegate, so any rules on call order, such as setting bindings or timeouts
 * before executing and closing afterwards, are the delegate's rules.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.FileManager;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryExecutionTdb;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class QueryExecutionWrapper implements QueryExecution {

    /**
     * Set once by the constructor and never null after it; package-private, so other classes in
     * this package can reach the delegate directly.
     */
    QueryExecutionTdb _qexec;
    
    public QueryExecutionWrapper(QueryExecutionTdb qexec) {
        // Rejecting null here is what lets every forwarding method below use the field without a
        // check.
        if (qexec == null)
            throw new IllegalArgumentException("qexec must not be null");
        _qexec = qexec;
    }
    
    @Deprecated
    public void setFileManager(FileManager fm) {
        _qexec.setFileManager(fm);
    }

    public void setInitialBinding(QuerySolution binding) {
        _qexec.setInitialBinding(binding);
    }

    public Dataset getDataset() {
        return _qexec.getDataset();
    }

    @Override
    public Context getContext() {
        return _qexec.getContext();
    }

    public Query getQuery() {
        return _qexec.getQuery();
    }

    @Override
    public ResultSet execSelect() {
        return _qexec.execSelect();
    }

    @Override
    public Model execConstruct() {
        return _qexec.execConstruct();
    }

    public Model execConstruct(Model model) {
        return _qexec.execConstruct(model);
    }

    public Iterator<Triple> execConstructTriples() {
        return _qexec.execConstructTriples();
    }

    public Model execDescribe() {
        return _qexec.execDescribe();
    }

    public Model execDescribe(Model model) {
        return _qexec.execDescribe(model);
    }

    public Iterator<Triple> execDescribeTriples() {
        return _qexec.execDescribeTriples();
    }

    @Override
    public boolean execAsk() {
        return _qexec.execAsk();
    }

    public void abort() {
        _qexec.abort();
    }

    /**
     * Closes the wrapped execution; the wrapper holds nothing else to release.
     */
    @Override
    public void close() {
        _qexec.close();
    }

    public void setTimeout(long timeout, TimeUnit timeoutUnits) {
        _qexec.setTimeout(timeout, timeoutUnits);
    }

    public void setTimeout(long timeout) {
        _qexec.setTimeout(timeout);
    }

    /**
     * The two limits are handed over as given; how the first and second are applied is decided by
     * the delegate.
     */
    public void setTimeout(long timeout1, TimeUnit timeUnit1, long timeout2, TimeUnit timeUnit2) {
        _qexec.setTimeout(timeout1, timeUnit1, timeout2, timeUnit2);
    }

    public void setTimeout(long timeout1, long timeout2) {
        _qexec.setTimeout(timeout1, timeout2);
    }

    /**
     * Reads back from the delegate, so it reflects a value set through any of the setTimeout forms
     * above.
     */
    public long getTimeout1() {
        return _qexec.getTimeout1();
    }

    public long getTimeout2() {
        return _qexec.getTimeout2();
    }

    public long getThreadId() {
        return _qexec.getThreadId();
    }
}
