package com.ibm.team.lpa.tests.util;

import com.ibm.team.lpa.common.util.JazzStringBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Console print helpers used by the tests.
 *
 */
public class SimpleOut
{

		/**
	 * Prints an array
	 * @param array
	 */
	public void printArray(final Object[] array)
	{
		JazzStringBuilder builder = new JazzStringBuilder();
		builder.openBrace();
		for (int i = 0; i < array.length; i++)
			{
				builder.append(array[i]);
				if (i<array.length-1)
				{
					builder.commaSpace();
				}
			}
		builder.closeBrace();
		System.out.println(builder.toString());
	}
	
	/**
	 * Prints a list of objects
	 * @param aList
	 */
	public void print(final List<Object> aList)
	{
		// An empty list prints nothing, not even an empty line.
		if (aList.isEmpty())
		{
			return; 
		}
		
		Object aType = aList.get(0);
		// Only the first element decides the format; if it is an Object[], every element must be
		// one or the cast in printListOfArrays fails.
		if (aType instanceof Object[])
		{
			printListOfArrays(aList);
			return; 
		}
		
		for (Object o : aList)
		{
			// o has static type Object, so this resolves to print(Object...), one line per
			// element.
			print(o);
		}
	}
	
	/**
	 * Print a list of arrays
	 * @param aList
	 */
	public void printListOfArrays(final List aList)
	{
		for (Object o : aList)
		{
			printArray((Object[]) o);
		}
	}


	/**
	 * Print a list of objects concatenated on one line.
	 * @param objects
	 */
	public void print(final Object... objects)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < objects.length; i++)
		{
			buffer.append(objects[i]);
		}
		System.out.println(buffer.toString());
	}
	
	/**
	 * Prints a String representation of an integer array.
	 * <br/>For example, int[5] is  [0, 0, 0, 0, 0]
	 * @param array
	 */
	public void print(final int[] array)
	{
		JazzStringBuilder builder = new JazzStringBuilder();
		builder.openBracket();
		for (int i = 0; i < array.length; i++)
		{
			builder.append(array[i]);
			if (i<array.length-1)
			{
				builder.commaSpace();
			}
		}
		builder.closeBracket();
		System.out.println(builder.toString());
		
	}
	
	/**
	 * Print a String representation of an array of bytes.
	 * <br/>For example byte[5] = [0, 0, 0, 0, 0]
	 * @param array
	 */
	public void print(byte[] array)
	{
		JazzStringBuilder builder = new JazzStringBuilder();
		builder.openBracket();
		for (int i = 0; i < array.length; i++)
		{
			builder.append(array[i]);
			if (i<array.length-1)
			{
				builder.commaSpace();
			}
		}
		builder.closeBracket();
		System.out.println(builder.toString());
	}

	public void separator()
	{
		System.out.println("--------------------------------------------------------"); //$NON-NLS-1$
	}

	
	public void header(final String aTitle)
	{
		
		// A null title counts as length 0. Titles of 80 or more characters print without hyphens.
		int titleLength = (aTitle==null) ? 0 : aTitle.length();
		if (titleLength>=80)
		{
			System.out.println(aTitle);
			return; 
		}

		JazzStringBuilder builder = new JazzStringBuilder();				

		// Integer halving: a 10-character title gets 35 hyphens each side (80 wide); an
		// 11-character one gets 34 each side (79 wide).
		int length = (80 - titleLength) / 2;
		for (int i = 0; i < length; i++)
		{
			builder.hyphen();
		}
		builder.append(aTitle);
		for (int i = 0; i < length; i++)
		{
			builder.hyphen();
		}
		System.out.println(builder);
	}

	/**
	 * Print an exception
	 * @param anException
	 */
	private void print(final Exception anException)
	{
		if (anException instanceof SQLException)
		{
			printSQLExceptionDetail((SQLException) anException);
		}
		// fillInStackTrace replaces the recorded trace with the current call stack, so the printed
		// trace starts here, not where the exception was thrown.
		anException.fillInStackTrace();
		StringWriter aSw = new StringWriter();
		PrintWriter aPw = new PrintWriter(aSw);
		anException.printStackTrace(aPw);
		print(aSw.toString());
	}
	
	
	/**
	 * Prints the error code and message and SQL state of an SQLException.
	 * @param e
	 */
	private void printSQLExceptionDetail(final SQLException e)
	{
		print("message = > ", e.getMessage()); //$NON-NLS-1$
		print("error code => ", e.getErrorCode()); //$NON-NLS-1$
		print("sql state = > ", e.getSQLState()); //$NON-NLS-1$
	}

	/**
	 * Returns a value prepended with enough spaces to pad out a 
	 * string where the value is the last element.
	 * @param value
	 * @return
	 */
	public String padLeft(final int value)
	{
		 JazzStringBuilder builder = new JazzStringBuilder();		
		// Fixed width of 23, the same for every caller.
		builder.appendPadLeft(value, 23);
		return builder.toString();
	}
	


	/**
	 * Print the elements of a List
	 * @param aList
	 */
	public void showList(final List aList)
	{
		final Iterator it;
		final JazzStringBuilder builder;
		
		it = aList.iterator();
		
		builder = new JazzStringBuilder();
		builder.openBracket();
		while (it.hasNext())
		{
			builder.append(it.next());
			if (it.hasNext())
			{
				builder.commaSpace();
			}
		}
		builder.closeBracket();
		System.out.println(builder.toString());
	}

	protected void append(final Object anObject)
	{
		System.out.print(anObject);
	}	

}
