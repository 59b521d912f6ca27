package com.ibm.team.repository.common.tests.internal;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.extensions.TestDecorator;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

/**
 * A decorator that prints a start and end event to the console, and to the server where
 * a subclass supports it, so that we can easily tell what tests ran under which context.
 *
 */
public class PrintStartStopTestDecorator extends TestDecorator implements TestListener {
	
	// SimpleDateFormat isn't thread safe, so each thread gets its own instance.
	private static final ThreadLocal<SimpleDateFormat> FORMATTERS = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		}
	};

	public PrintStartStopTestDecorator(Test test) {
		super(test);
	}

	@Override
	public void basicRun(TestResult result) {
		// Registered only for this run; the finally block removes the listener even if a test
		// throws, so later runs sharing this TestResult print nothing extra.
		result.addListener(this);
		try {
			super.basicRun(result);
		} finally {
			result.removeListener(this);
		}
	}

	/**
	 * Errors and failures print nothing; only start and end events are logged.
	 */
	public void addError(Test test, Throwable t) {
		// ignore
	}

	public void addFailure(Test test, AssertionFailedError t) {
		// ignore
	}

	public void endTest(Test test) {
		String message = new StringBuilder("<<<< Finished test ").append(test.toString()).toString();
		printMessage(test, message);
	}

	public void startTest(Test test) {
		String message = new StringBuilder(">>>> Starting test ").append(test.toString()).toString();
		printMessage(test, message);
	}

	private void printMessage(Test test, String message) {
		StringBuilder fullMessageBuilder = new StringBuilder();
		// Each line starts with a timestamp to the millisecond, with a comma before the
		// milliseconds, then one space and the message.
		fullMessageBuilder.append(printableTimestamp()).append(" ").append(message);
		String fullMessage = fullMessageBuilder.toString();
		System.out.println(fullMessage);
		// The same timestamped text goes to the server hook, which does nothing unless a subclass
		// overrides it.
		printOnServerIfNecessary(test, fullMessage);
	}
		
	private String printableTimestamp() {
		SimpleDateFormat f = FORMATTERS.get();
		return f.format(new Date());
	}
	
	/**
	 * Does nothing by default; subclasses may print the message on the server.
	 */
	protected void printOnServerIfNecessary(Test test, String message) {
	}
}
