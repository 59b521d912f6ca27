/*
 * Iterates one row's values in binding order, reusing one SparqlResult that each next() fills with
 * the value, variable name and row index.
 */
package com.ibm.team.jfs.query.internal;

import com.webify.wsf.support.types.TypedLexicalValue;

import java.util.Iterator;

public class SparqlRow implements Iterable<SparqlResult>, Iterator<SparqlResult>
{
	private TypedLexicalValue[] values;
	private VariableBinding[] variableBindings;
	private int row;
	private int nextBinding;
	
	// This computed memory is reused for each iteration.
	private SparqlResult result = new SparqlResult();

	/**
	 * Resets the binding cursor, so the row can be iterated afresh each time the result set moves
	 * to it.
	 */
	void set(TypedLexicalValue[] values, VariableBinding[] variableBindings, int row)
	{
		this.values = values;
		this.variableBindings = variableBindings;
		this.row = row;
	
		nextBinding = 0;
	}

	public int getRow()
	{
		return row;
	}

	public boolean hasNext()
	{
		if (nextBinding < variableBindings.length)
			return true;
		return false;
	}

	public SparqlResult next()
	{
		int currentBinding = nextBinding;
		nextBinding++;
		// The binding's column picks the value, so bindings can reorder columns; a binding with
		// column 2 reads values[2].
		int column = variableBindings[currentBinding].getColumn();
		result.set(values[column], variableBindings[currentBinding].getName(), row);
		return result;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	public Iterator<SparqlResult> iterator() {
		return this;
	}

}
