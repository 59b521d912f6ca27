/*
 * Shared base for the describe strategies. It holds an abort flag and the running query execution,
 * so a describe can be stopped from another thread, and it walks one result row's values in the
 * order a subclass sets in iterationOrder. abort and setExecutionQuery are synchronized, so the
 * execution is stopped whichever of the two runs first. How it is stopped depends on
 * JenaRdfService.inVanillaTdb().
 */
package com.ibm.team.jfs.rdf.internal.jena.describe;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class AbstractDescribeStrategy {

	/**
	 * Volatile so that the loops in the subclasses' describe methods see an abort set from another
	 * thread.
	 */
	protected volatile boolean abort = false;
	private QueryExecution qe = null;

	public synchronized void abort() {
		abort = true;
		if (qe != null) {
			try {
				if (JenaRdfService.inVanillaTdb()) {
					qe.cancel();
					qe.close();
				} else {
					qe.abort();
				}
			} catch (Exception e) {
			}
		}
	}

	public synchronized void setExecutionQuery(QueryExecution qe) {
		this.qe = qe;
		// abort may run before any execution is registered; stopping the execution here covers
		// that order.
		if (abort) {
			try {
				if (JenaRdfService.inVanillaTdb()) {
					this.qe.cancel();
					this.qe.close();
				} else {
					this.qe.abort();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Filled by each subclass's sparqlQuery, so sparqlQuery must run before getNodeIterator; while
	 * it is null, hasNext is false.
	 */
	protected Var[] iterationOrder = null;

	protected Iterator<Node> getNodeIterator(final Binding binding) {
		return new Iterator<Node>() {

			private int bindingCounter = 0;
			private Iterator<Var> varIterator;

			{
				// Outside a transaction, the binding's own variable iterator bounds the walk;
				// inside one, the counter is compared with binding.size() instead.
				varIterator = (JenaRdfService.inTx()) ? null : binding.vars();
			}

			@Override
			public boolean hasNext() {
				if (JenaRdfService.inTx()) {
					if ((iterationOrder != null)
							&& (bindingCounter < binding.size())) {
						return true;
					}
				} else {
					if ((iterationOrder != null) && (varIterator.hasNext())) {
						return true;
					}
				}
				return false;
			}

			@Override
			public Node next() {
				Node n = null;
				// Unbound variables give null and are skipped. The walk ends after binding.size()
				// values: a row binding only ?p and ?o stops after two calls even though
				// iterationOrder has four entries.
				while (n == null) {
					if (hasNext()) {
						n = binding.get(iterationOrder[bindingCounter]);
						bindingCounter++;
						if (!JenaRdfService.inTx()) {
							varIterator.next();
						}
					} else {
						throw new NoSuchElementException();
					}
				}
				return n;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
