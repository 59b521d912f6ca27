/*
 * Extends the start/stop printing decorator so each message is also sent to the server's log
 * service, but only for tests that are AbstractClientTest instances. The first such message starts
 * the platform if needed and logs in through that test. The repository from that login is reused
 * for later messages.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.internal.PrintStartStopTestDecorator;

import junit.framework.Test;

/**
 * Helper for timing tests on the client. Also sends the messages to the server's log service.
 */
public class ClientPrintStartStopTestDecorator extends PrintStartStopTestDecorator {

	/**
	 * Static, so across every decorator instance only the first failure prints a stack trace.
	 */
	private static boolean ERROR_PRINTING_ON_SERVER_STACK_LOGGED = false;
	/**
	 * Set by the first successful login, then reused for every later message on this decorator.
	 */
	private ITeamRepository loggingRepo;

	public ClientPrintStartStopTestDecorator(Test t) {
		super(t);
	}

	protected void printOnServerIfNecessary(Test test, String message) {
		if (!(test instanceof AbstractClientTest))
			return;
		AbstractClientTest clientTest = (AbstractClientTest) test;
		try {
			if (loggingRepo == null) {
				// The platform must be running before login can succeed.
				if (!TeamPlatform.isStarted())
					TeamPlatform.startup();
				loggingRepo = clientTest.login();
			}
			Helper.getLogService(loggingRepo).testLogging(message);
		} catch (TeamRepositoryException e) {
			if (!ERROR_PRINTING_ON_SERVER_STACK_LOGGED) {
				ERROR_PRINTING_ON_SERVER_STACK_LOGGED = true; // don't display same stack repeatedly
				e.printStackTrace();
			}
		}
	}
}
