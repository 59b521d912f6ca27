/*
 * Checks whether this server's clock agrees with a configured NTP server and records a WARN, ERROR
 * or OK status with a localized description on the diagnostic result. executeTest reads the server
 * address and millisecond threshold from configuration, gets the clock offset from getNtpOffset
 * and compares its absolute value with half the threshold. Query failures reach executeTest as
 * TeamRepositoryException and are reported as ERROR rather than thrown. A cancelled monitor makes
 * executeTest return without touching the result.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.eclipse.core.runtime.IProgressMonitor;

/*
 * A diagnostic that checks the system time is within defined tolerance of an
 * external NTP server.  It uses the NTP client in Apache Commons Net.
 */
public class SystemClockDiagnostic extends AbstractDiagnostic {

	/**
	 * Identifier returned by getId.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.systemClockDiagnostic"; //$NON-NLS-1$

	/**
	 * Configuration key for the tolerance in milliseconds; executeTest halves this value before
	 * comparing.
	 */
	private static final String PROP_MILLISECOND_THRESHOLD = "diagnostic.systemClockDiagnostic.millisecondThreshold"; //$NON-NLS-1$

	private static final String PROP_NTP_SERVER_ADDRESS = "diagnostic.systemClockDiagnostic.ntpServerAddress"; //$NON-NLS-1$
	
	private static final String MSGID_NO_NTP_SERVER_SET = "SystemClockDiagnostic.NoNtpServerSet"; //$NON-NLS-1$
	
	private static final String MSGID_FAILED_TO_RETRIEVE_TIME = "SystemClockDiagnostic.FailedToRetrieveTime"; //$NON-NLS-1$
	
	private static final String MSGID_TIME_DIFFERENCE_EXCEEDS_THRESHOLD = "SystemClockDiagnostic.TimeDifferenceExceedsThreshold"; //$NON-NLS-1$
	
	private static final String MSGID_CLOCK_WITHIN_ALLOWED_LIMITS = "SystemClockDiagnostic.ClockWithinAllowedLimits"; //$NON-NLS-1$
	
	/**
	 * Each outcome sets its status and description and returns at once, so one message is written
	 * per run; cancellation before or after the query returns with nothing set.
	 */
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if (monitor.isCanceled()) {
			return;
		}
		
		String ntpServerAddress = getNtpServerAddress();
		
		// A blank or whitespace-only address counts as unconfigured and gives WARN without any
		// network access.
		if (ntpServerAddress.trim().length() == 0) {
			resultWorkingCopy.setStatus("WARN"); //$NON-NLS-1$
			String longStatusDescription = Messages.getClientString(MSGID_NO_NTP_SERVER_SET);
			resultWorkingCopy.setLongStatusDescription(longStatusDescription);
			return;
		}
		
		long ntpOffset;
		try {
			ntpOffset = getNtpOffset(ntpServerAddress);
		} catch (TeamRepositoryException e) {
			resultWorkingCopy.setStatus("ERROR"); //$NON-NLS-1$
			String longStatusDescription = Messages.getClientString(MSGID_FAILED_TO_RETRIEVE_TIME);
			// The server address and the failure message fill the message's two placeholders.
			longStatusDescription = NLS.bind(longStatusDescription, ntpServerAddress, e.getMessage());
			resultWorkingCopy.setLongStatusDescription(longStatusDescription);
			return;
		}

		if (monitor.isCanceled()) {
			return;
		}

		long maxAcceptableOffset = getMillisecondThreshold();
		// Integer division: a threshold of 1000 allows offsets up to 500, so an offset of -600
		// gives ERROR and one of 500 gives OK; a threshold of 1 allows only zero.
		maxAcceptableOffset = maxAcceptableOffset / 2;
		
		if (Math.abs(ntpOffset) > maxAcceptableOffset) {
			resultWorkingCopy.setStatus("ERROR"); //$NON-NLS-1$
			String longStatusDescription = Messages.getClientString(MSGID_TIME_DIFFERENCE_EXCEEDS_THRESHOLD);
			longStatusDescription = NLS.bind(longStatusDescription, ntpOffset, maxAcceptableOffset);
			resultWorkingCopy.setLongStatusDescription(longStatusDescription);
			return;
		}
		
		String longStatusDescription = Messages.getClientString(MSGID_CLOCK_WITHIN_ALLOWED_LIMITS);
		longStatusDescription = NLS.bind(longStatusDescription, ntpOffset);
		resultWorkingCopy.setLongStatusDescription(longStatusDescription);
		
		resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
	}

	public String getId() {
		return ID;
	}
	
	/**
	 * Resolves the host name, sends one UDP NTP request with a ten-second timeout and returns the
	 * measured offset in milliseconds; resolution and network errors, and replies without a
	 * computable offset, all surface as TeamRepositoryException.
	 */
	private long getNtpOffset(String ntpServerAddress) throws TeamRepositoryException {
		TimeInfo info;
		try {
			InetAddress host = InetAddress.getByName(ntpServerAddress);
			NTPUDPClient client = new NTPUDPClient();
		  // We want to timeout if a response takes longer than 10 seconds
		  client.setDefaultTimeout(10000);
		  info = client.getTime(host);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		info.computeDetails(); // compute offset/delay if not already done
		Long offsetValue = info.getOffset();
		if (offsetValue == null) {
			StringBuilder explanation = new StringBuilder();
			// The reply's comments are joined with no separator to form the exception message.
			for (String comment : info.getComments()) {
				explanation.append(comment);
			}
			throw new TeamRepositoryException(explanation.toString());
		}
		return offsetValue;
	}

	private String getNtpServerAddress() {
		return getStringConfigProperty(PROP_NTP_SERVER_ADDRESS);
	}
	
	private long getMillisecondThreshold() {
		return getLongConfigProperty(PROP_MILLISECOND_THRESHOLD);
	}
}
