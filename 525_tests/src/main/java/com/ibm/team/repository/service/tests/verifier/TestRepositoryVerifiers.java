/*
 * Runs the repository verification service at levels 1, 4, 7 and 10 and times each run. A log
 * filter captures every message from the verification logger and keeps it out of normal output.
 * Each run must log at least one message to pass. The four durations in milliseconds may then be
 * written as CSV to a file named by a system property.
 */
package com.ibm.team.repository.service.tests.verifier;

import com.ibm.team.repository.common.tests.utils.EliminateExpectedLogs;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.spi.LoggingEvent;

public class TestRepositoryVerifiers extends AbstractRemoteServiceTestCase {

	/**
	 * Shared with the filter's anonymous class and cleared before each level, so the assertion
	 * counts only that run's messages.
	 */
	private List<String> capturedLogMessages = new ArrayList<String>();

	private IRepositoryVerificationService repositoryVerificationService;

	public TestRepositoryVerifiers(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		repositoryVerificationService = getService(IRepositoryVerificationService.class);
		assertNotNull("The repository verification service should not be null", repositoryVerificationService);
	}
	
	public void testInvokeRepositoryVerifiers() throws Exception {
		// The levels run in order on the same service; each one asserts separately, so a silent
		// level fails the test before any times are written.
		long one = verify(1);
		long four = verify(4);
		long seven = verify(7);
		long ten = verify(10);
		writeOutTimes(one, four, seven, ten);
	}

	private long verify(final int level) throws Exception {
		/*
		 * The log filter captures the verification service's log messages
		 * and discards them from the regular log output
		 */
		EliminateExpectedLogs.ILogFilter captureAndFilter = new EliminateExpectedLogs.ILogFilter() {
			public boolean shouldDiscard(String message, Throwable t,
					Object details) {
				// Messages that carry a throwable are never swallowed, so errors still reach the
				// normal log.
				if (t != null) {
					return false;
				}
				
				// Assumes details is always a log4j LoggingEvent; any other type raises
				// ClassCastException.
				LoggingEvent logEvent = (LoggingEvent) details;
				if (logEvent.getLoggerName().contains("RepositoryVerificationService")) {
					capturedLogMessages.add(message);
					return true;
				}
				return false;
			}
		};
		
		Callable<Long> filteredBlock = new Callable<Long>() {
			public Long call() throws Exception {
				// The timing wraps only the verify call, not the filter setup.
				long start = System.currentTimeMillis();
				repositoryVerificationService.verify(level);
				long stop = System.currentTimeMillis();
				return stop - start;
			}
		};
		
		capturedLogMessages.clear();
		
		// runWithFilter returns the callable's result as Object, hence the cast back to Long.
		Long duration = (Long) EliminateExpectedLogs.runWithFilter(filteredBlock, captureAndFilter);
		boolean passed = capturedLogMessages.size() > 0;
		assertTrue("didn't capture any log messages", passed);
		
		return duration;
	}

	private void writeOutTimes(long one, long four, long seven, long ten) throws IOException {
		String filename = System.getProperty("verifier.filename");
		// With the property unset or blank, nothing is written.
		if (filename == null || filename.trim().length() == 0) {
			return;
		}
			
		File file = new File(filename);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// The header row and the values row end in CRLF, for example "12,340,1500,9000".
			fos.write("One,four,seven,Ten\r\n".getBytes());
			String message = String.format("%s,%s,%s,%s\r\n", one, four, seven, ten);
			fos.write(message.getBytes());
		} finally {
			fos.close();
		}
	}

}
