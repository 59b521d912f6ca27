package com.ibm.team.jfs.query.internal;

/**
 * A result variable of a query bound to its column in the rows of the results: the variable's
 * name (without the leading '?') and the index of its value in each row.
 */
public class VariableBinding
{
	private final String name;
	private final int column;

	public VariableBinding(String name, int column)
	{
		this.name = name;
		this.column = column;
	}

	public String getName()
	{
		return name;
	}

	public int getColumn()
	{
		return column;
	}
}
