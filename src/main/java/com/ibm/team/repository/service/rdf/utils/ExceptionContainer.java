/*
 * Gathers several throwables into one exception so they can be thrown together. The message and
 * stack-trace methods are overridden to report the gathered throwables in insertion order rather
 * than this object's own state.
 */
package com.ibm.team.repository.service.rdf.utils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExceptionContainer extends Exception{
	private static final long serialVersionUID = 3833464024376817716L;
	/**
	 * Only the first character of the line separator is kept, so where the separator is "\r\n"
	 * each message ends with just '\r'.
	 */
	public static final char EOL = System.getProperty("line.separator")
			.charAt(0);

	public ExceptionContainer(Throwable t) {
		super();
		add(t);
	}

	public ExceptionContainer() {
		super();
	}

	public ExceptionContainer(String message, Throwable cause) {
		// Exception stores this message, but getMessage and getLocalizedMessage are overridden and
		// do not return it.
		super(message);
		add(cause);
	}

	public ExceptionContainer(String message) {
		super(message);
	}

	private List<Throwable> exceptions = new ArrayList<Throwable>();

	public void add(Throwable e) {
		exceptions.add(e);
	}
	public Throwable getException(int index) {
		return this.exceptions.get(index);
	}
	public int getExceptionCount() {
		return this.exceptions.size();
	}

	public void clearExceptionCollection() {
		this.exceptions.clear();
	}
	public Iterator<Throwable> getExceptionIterator() {
		return this.exceptions.iterator();
	}
	public Throwable[] getExceptionArray() {
		return this.exceptions.toArray(new Throwable[] {});
	}

	@Override
	public String getMessage() {
		// Each contained message is followed by EOL: throwables with messages "a" and "b" give
		// "a", EOL, "b", EOL. A null message appends "null", and an empty container gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		for (Iterator<Throwable> it = getExceptionIterator(); it.hasNext();) {
			Throwable e = (Throwable) it.next();
			sb.append(e.getMessage()).append(ExceptionContainer.EOL);
		}
		return sb.toString();
	}

	@Override
	public String getLocalizedMessage() {
		StringBuffer sb = new StringBuffer();
		for (Iterator<Throwable> it = getExceptionIterator(); it.hasNext();) {
			Throwable e = (Throwable) it.next();
			sb.append(e.getLocalizedMessage()).append(ExceptionContainer.EOL);
		}
		return sb.toString();
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		// Only the contained traces are printed, one after another; this container's own trace is
		// not printed, and nothing appears when it is empty.
		for (Iterator<Throwable> it = getExceptionIterator(); it.hasNext();) {
			Throwable e = (Throwable) it.next();
			e.printStackTrace(s);
		}
	}

	@Override
	public void printStackTrace(PrintStream s) {
		for (Iterator<Throwable> it = getExceptionIterator(); it.hasNext();) {
			Throwable e = (Throwable) it.next();
			e.printStackTrace(s);
		}
	}

	@Override
	public void printStackTrace() {
		for (Iterator<Throwable> it = getExceptionIterator(); it.hasNext();) {
			Throwable e = (Throwable) it.next();
			e.printStackTrace();
		}
	}

}
