package com.ibm.team.jfs.rdf.internal.jena.tdb.describe;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractTdbDescribeStrategy
{

	/**
	 * Volatile because it is set on one thread and checked in other threads.
	 */
	protected volatile boolean abort = false;

	private QueryExecution qe = null;

	/**
	 * Sets the flag before aborting so loops polling it also stop. Exceptions from the execution's
	 * abort are ignored and the flag stays set.
	 */
	public synchronized void abort()
	{
		abort = true;
		if (qe != null)
		{
			try
			{
				qe.abort();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Storing the execution and checking the flag under the same lock as abort() means an abort
	 * that arrives before registration still reaches this execution.
	 */
	public synchronized void setExecutionQuery(QueryExecution qe)
	{
		this.qe = qe;
		// Dont want to take chances on concurrency between the 2 synchronized blocks.
		// So consecutive code.
		if (abort)
		{
			try
			{
				this.qe.abort();
			}
			catch (Exception e)
			{
			} // Already aborted.
		}
	}

	/**
	 * Order in which the variables of a result row are read by the node iterator.
	 */
	protected Var[] iterationOrder = null;

	/**
	 * Yields the bound values of the row in iterationOrder order and skips unbound variables. A
	 * null iterationOrder gives an empty iterator.
	 */
	protected Iterator<Node> getNodeIterator(final Binding binding)
	{
		return new Iterator<Node>()
		{
			private int bindingCounter = 0;

			@Override
			public boolean hasNext()
			{
				if (iterationOrder == null || bindingCounter >= binding.size())
					return false;
				return true;
			}

			@Override
			public Node next()
			{
				Node n = null;
				// Scan for next non null node
				while (n == null)
				{
					if (hasNext())
					{
						n = binding.get(iterationOrder[bindingCounter]);
						bindingCounter++;
					}
					else
						throw new NoSuchElementException();
				}

				return n;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

}
