/*
 * Wraps a QueryExecution and forwards each interface method to it unchanged, returning whatever
 * the wrapped object returns. Callers can then hold the wrapper in place of the underlying
 * execution object.
 */
package com.ibm.team.jis.lqe.dataset.query;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.FileManager;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Hides the details of the query execution
 */
public class QueryExecutionWrapper implements QueryExecution
{
   /**
    * The wrapped execution receives every call; it is package-private and not final.
    */
   QueryExecution _qexec;

   public QueryExecutionWrapper(final QueryExecution qexec)
   {
      // A null delegate is rejected here, rather than failing later with a NullPointerException on
      // the first forwarded call.
      if (qexec == null) {
         throw new IllegalArgumentException("qexec must not be null");
      }
      _qexec = qexec;
   }

   @Override
   public void setFileManager(FileManager fm)
   {
      _qexec.setFileManager(fm);
   }
   @Override
   public void setInitialBinding(QuerySolution binding)
   {
      _qexec.setInitialBinding(binding);
   }
   @Override
   public Dataset getDataset()
   {
      return _qexec.getDataset();
   }
   @Override
   public Context getContext()
   {
      return _qexec.getContext();
   }
   @Override
   public Query getQuery()
   {
      return _qexec.getQuery();
   }
   @Override
   public ResultSet execSelect()
   {
      return _qexec.execSelect();
   }
   @Override
   public Model execConstruct()
   {
      return _qexec.execConstruct();
   }
   @Override
   public Model execConstruct(Model model)
   {
      return _qexec.execConstruct(model);
   }
   @Override
   public Iterator<Triple> execConstructTriples()
   {
      return _qexec.execConstructTriples();
   }
   @Override
   public Model execDescribe()
   {
      return _qexec.execDescribe();
   }
   @Override
   public Model execDescribe(Model model)
   {
      return _qexec.execDescribe(model);
   }
   @Override
   public Iterator<Triple> execDescribeTriples()
   {
      return _qexec.execDescribeTriples();
   }
   @Override
   public boolean execAsk()
   {
      return _qexec.execAsk();
   }
   @Override
   public void abort()
   {
      // Forwarded as is; any abort behaviour belongs to the wrapped execution.
      _qexec.abort();
   }
   @Override
   public void close()
   {
      // Forwarded as is; QueryExchange.close calls this on whatever execution it was given, so a
      // wrapper closes its delegate.
      _qexec.close();
   }
   @Override
   public void setTimeout(final long timeout, final TimeUnit timeoutUnits) {
      _qexec.setTimeout(timeout, timeoutUnits);
   }
   @Override
   public void setTimeout(final long timeout) {
      _qexec.setTimeout(timeout);
   }
   @Override
   public void setTimeout(final long timeout1, final TimeUnit timeUnit1,
                          final long timeout2, final TimeUnit timeUnit2) {
      // The two-timeout forms pass both values and units through without conversion, so the
      // wrapped execution interprets them.
      _qexec.setTimeout(timeout1, timeUnit1, timeout2, timeUnit2);
   }
   @Override
   public void setTimeout(final long timeout1, final long timeout2) {
      _qexec.setTimeout(timeout1, timeout2);
   }
   @Override
   public long getTimeout1() {
      // Both timeout getters read from the delegate, so they report whatever the wrapped execution
      // holds after the setters above.
      return _qexec.getTimeout1();
   }
   @Override
   public long getTimeout2() {
      return _qexec.getTimeout2();
   }
}
