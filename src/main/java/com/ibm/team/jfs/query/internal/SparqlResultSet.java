/*
 * Walks a list of result rows once, handing out one shared SparqlRow that next() points at each
 * row along with the variable bindings.
 */
package com.ibm.team.jfs.query.internal;

import com.webify.wsf.support.types.TypedLexicalValue;

import java.util.Iterator;
import java.util.List;

public class SparqlResultSet implements Iterable<SparqlRow>, Iterator<SparqlRow>
{
	private List<TypedLexicalValue[]> results;
	private VariableBinding[] variableBindings;
	private int nextRow;

	/**
	 * This object is reused for every row, so a row returned earlier changes when next() is called
	 * again.
	 */
	SparqlRow columnIterator = new SparqlRow();

	public SparqlResultSet(List<TypedLexicalValue[]> results, VariableBinding[] variableBindings)
	{
		this.results = results;
		this.variableBindings = variableBindings;
		nextRow = 0;
	}

	public boolean hasNext()
	{
		if (nextRow < results.size())
			return true;
		return false;
	}

	public SparqlRow next()
	{
		int currentRow = nextRow;
		nextRow++;
		columnIterator.set(results.get(currentRow), variableBindings, currentRow);
		return columnIterator;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns itself, so there is no reset and a second loop sees no rows.
	 */
	public Iterator<SparqlRow> iterator() {
		return this;
	}
}
