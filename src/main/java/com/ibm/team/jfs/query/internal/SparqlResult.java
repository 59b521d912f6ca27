/*
 * Holds one variable's value, name and row index; SparqlRow reuses and overwrites a single
 * instance, so callers must copy fields before advancing.
 */
package com.ibm.team.jfs.query.internal;

import com.webify.wsf.support.types.TypedLexicalValue;

public class SparqlResult
{
	private TypedLexicalValue value;
	private String name;
	private int row;
	
	void set(TypedLexicalValue value, String name, int row)
	{
		this.value = value;
		this.name = name;
		this.row = row;
	}
	
	public TypedLexicalValue getValue()
	{
		return value;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getRow()
	{
		return row;
	}
}
