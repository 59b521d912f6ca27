package com.ibm.team.lpa.tests.util;

import com.ibm.team.lpa.common.util.JazzStringBuilder;

import java.sql.SQLException;
import java.util.List;

import junit.framework.TestCase;

/**
 * Base test case whose print helpers write through one shared SimpleOut and do nothing after
 * showData(false). padLeft, quote, doubleQuote and now ignore that flag.
 */
public abstract class TestCasePlus extends TestCase
{
	/**
	 * Print utility for use during unit testing
	 */
	public static SimpleOut logger; 
	
	/*
	 * By default, the implementation of the methods of this class will print data to sysout during unit testing. If a method AND its logger equivalent are both added
	 * to test code, double reporting to sysout will occur. This occurs when both the method form and logger equivalent are used. The method is a call to the logger to output,
	 * not to power JUnit test cases. In this way, if a print with the same arguments is thought to be the same, it is a possible bug. To avoid double reporting, logger
	 * operations should only be used in EXCLUSION TO their equivalent methods and not be added to the test case alongside.
	 */
	
	static 
	{
		// Created once when the class loads; the flag below is per test instance, while the logger
		// is shared.
		logger = new SimpleOut();
	}
	/**
	 * Flag which turns showing data in test logs on and off.
	 */
	private boolean fShowDataFlag = true;

	/**
	 * Return whether or not this JUnit run will log any data to the test log that is generated as results, temp test data
	 * or intermediate values obtained during testing.
	 * @return
	 */
	public boolean isShowing()
	{
		return fShowDataFlag;
	}

	/**
	 * Set whether the JUnit run will log all data to test log that is generated as results, temp test data
	 * or intermediate values obtained during testing.
	 * @param aFlag The display state
	 */
	public void showData(boolean aFlag)
	{
		fShowDataFlag = aFlag;
	}
	
	protected void printArray(final Object[] array)
	{
		if (!isShowing()) {	return; }
		logger.printArray(array);
	}
	
	protected void print(final List<Object> aList)
	{
		if (!isShowing()) {	return; }
		logger.print(aList);
	}
	
	protected void printListOfArrays(final List aList)
	{
		if (!isShowing()) {	return; }
		logger.printListOfArrays(aList);
	}

	protected void print(final Object... objects)
	{
		if (!isShowing()) {	return; }
		logger.print(objects);
	}
	
	protected void print(final int[] array)
	{
		if (!isShowing()) {	return; }
		logger.print(array);
	}
	
	protected void print(byte[] array)
	{
		if (!isShowing()) {	return; }
		logger.print(array);
	}

	protected void separator()
	{
		if (!isShowing()) {	return; }
		logger.separator();
	}

	protected void print(final Exception anException)
	{		
		if (!isShowing()) {	return; }
		// SimpleOut.print(Exception) is private, so this resolves to print(Object...) and prints
		// only the exception's toString, without a stack trace.
		logger.print(anException);
	}
	
	protected void print(final SQLException anException)
	{
		if (!isShowing()) {	return; }
		// Same resolution as above: an SQLException prints as its toString, without error code or
		// SQL state.
		logger.print(anException);
	}
	
	public String padLeft(final int value)
	{
		return logger.padLeft(value);
	}
	
	protected void showList(final List aList)
	{
		if (!isShowing()) {	return; }
		logger.showList(aList);
	}
	
	protected String quote(final String aString)
	{		
		JazzStringBuilder builder = new JazzStringBuilder();
		builder.singleQuote(aString);
		return builder.toString();
	}
		
	protected String doubleQuote(final String aString)
	{		
		JazzStringBuilder builder = new JazzStringBuilder();
		builder.quote(aString);
		return builder.toString();
	}
	
	protected void header(final String aTitle)
	{
		if (!isShowing()) {	return; }
		logger.header(aTitle);
	}
	
	protected long now()
	{
		return System.currentTimeMillis();
	}

	protected void append(final Object anObject)
	{
		if (!isShowing()) {	return; }
		logger.append(anObject);
	}	
	
}
