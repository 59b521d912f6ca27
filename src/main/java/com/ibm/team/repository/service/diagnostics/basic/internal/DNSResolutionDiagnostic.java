package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Diagnostic test that attempts to resolve DNS names and reports a warning
 * if DNS resolution takes an abnormally long time to complete.
 * 
 * The following hostnames will be tested:
 * 
 * <ul>
 * <li>Configured Public URI hostname, if any</li>
 * <li>Configured external hostname, if any</li>
 * <li>A "bogus" hostname that is expected to return no result</li>
 * </ul>
 * 
 */
public class DNSResolutionDiagnostic extends AbstractDiagnostic {

	/**
	 * The diagnostic ID for DNS resolution.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.dnsResolutionDiagnostic"; //$NON-NLS-1$

	/**
	 * Log for diagnostics-specific debug messages.
	 */
	private static final Log LOG = LogFactory.getLog(DNSResolutionDiagnostic.class);

	/**
	 * NLS message ID for warning message when DNS lookups timeout.
	 */
	private static final String NLS_DNS_TIMEOUT = "DNSResolutionDiagnostic.LookupTimeout"; //$NON-NLS-1$

	/**
	 * Diagnostic config property for the amount of time to wait for a DNS lookup before reporting
	 * a warning. Expressed in seconds.
	 */
	private static final String PROP_LOOKUP_TIMEOUT = "diagnostic.dnsResolutionDiagnostic.lookupTimeout"; //$NON-NLS-1$

	/**
	 * Diagnostic config property for an external hostname that should be resolved. 
	 */
	private static final String PROP_EXTERNAL_HOSTNAME = "diagnostic.dnsResolutionDiagnostic.externalHostname"; //$NON-NLS-1$


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#getId()
	 */
	public String getId() {
		return ID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#executeTest(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy,IProgressMonitor monitor) {
		// A cancelled run returns before any status is set.
		if (monitor.isCanceled()) { 
			return; 
		}

		// Assume success until proven otherwise
		// The helper methods will set a warning status if any DNS lookup times out
		resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$

		// If any DNS lookup times out, the warning is recorded in the results and we abort
		// Check publicUriRoot
		boolean checkPassed = testPublicURIHostname(resultWorkingCopy);
		// A timeout has already set WARN and its message. Stopping here keeps that message, since
		// a later timeout would replace the description.
		if (!checkPassed || monitor.isCanceled()) {
			return;
		}

		// Check external hostname, if any
		checkPassed = testExternalHostname(resultWorkingCopy);
		if (!checkPassed || monitor.isCanceled()) {
			return;
		}

		// Check bogus hostname that should never resolve to an address
		testBogusHostname(resultWorkingCopy);
	}


	/**
	 * Tests the public URI root, if known. Returns true if DNS resolution 
	 * was performed without problems.
	 * 
	 * @param resultWorkingCopy
	 * @return true if DNS resolution (if any) completed in time; false if
	 * the lookup took an abnormally long time.
	 */
	private boolean testPublicURIHostname(IDiagnosticTestResult resultWorkingCopy) {
		String hostname = getPublicURIHostname();
		if (hostname == null) { 
			// No public URI root means there is nothing to resolve, which counts as a pass.
			return true; 
		}

		// Hostname was found, resolve it
		return testHostnameResolution(hostname, resultWorkingCopy);
	}

	/**
	 * Retrieves the hostname specified in the public URI root
	 * or null if it is not yet configured.
	 * 
	 * @return Hostname or null
	 */
	private String getPublicURIHostname() {
		// Extract the hostname portion of the URI
		String uri = getBaseServerDescriptionService().getPublicUriRoot();
		if (uri == null) { 
			return null; 
		}
		try {
			URL url = new URL(uri);
			return url.getHost();
		}
		catch (MalformedURLException e) {
			// A malformed URI is treated like an unconfigured one and is logged only at debug
			// level.
			LOG.debug(e);
			return null;
		}
	}

	/**
	 * Resolves the configured external hostname, if any.
	 * 
	 * @param resultWorkingCopy
	 * @return True if DNS resolution (if any) completed in time; false if
	 * the lookup took an abnormally long time.
	 */
	private boolean testExternalHostname(IDiagnosticTestResult resultWorkingCopy) {
		String hostname = getExternalHostname();
		// A blank value counts as unconfigured, the same as null.
		if ((hostname == null) || (hostname.trim().length() == 0)) { 
			// An undefined external hostname is not considered an error
			return true; 
		}

		return testHostnameResolution(hostname, resultWorkingCopy);
	}

	/**
	 * Retreives the external hostname that should be resolved or null
	 * if none is configured.
	 * 
	 * @return Hostname or null
	 */
	private String getExternalHostname() {
		return getStringConfigProperty(PROP_EXTERNAL_HOSTNAME);
	}

	/**
	 * Resolves a "bogus" hostname that is expected to return no result.
	 * This tests the DNS server's response to a failed lookup.
	 * 
	 * @param resultWorkingCopy
	 * @return True if DNS resolution completed in time; false if
	 * the lookup took an abnormally long time.
	 */
	private boolean testBogusHostname(IDiagnosticTestResult resultWorkingCopy) {
		String hostname = getBogusHostname();
		return testHostnameResolution(hostname, resultWorkingCopy);
	}

	/**
	 * Creates a random hostname that should not exist or resolve.
	 * 
	 * @return Random hostname
	 */
	private String getBogusHostname() {
		// Attempts to lookup this hostname should fail.
		// Format the UUID to look like a valid hostname.
		String randomString = UUID.generate().getUuidValue();
		// Underscores are not valid in host names, so they become hyphens. A fresh random name on
		// every run also keeps the JVM's negative lookup cache from answering.
		randomString = randomString.replace("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
		randomString = new StringBuilder("dnsResolutionDiagnostic-").append(randomString).toString(); //$NON-NLS-1$
		return randomString; 
	}

	/**
	 * Performs DNS resolution of the given hostname. DNS resolution
	 * will timeout according to the duration specified in the diagnostic
	 * config properties.
	 * 
	 * Lookup timeouts will be reported as WARN in the results.
	 * 
	 * 
	 * @param hostname
	 * @param resultWorkingCopy
	 * @return True if the DNS resolution completed within
	 * the allotted time; false otherwise.
	 */
	private boolean testHostnameResolution(String hostname, IDiagnosticTestResult resultWorkingCopy) {

		// Number of seconds to wait for DNS resolution
		int timeoutInSeconds = getTimeoutInSeconds();

		try {
			// Resolve hostname, waiting at most the configured timeout
			logDebug("Attempting DNS lookup of hostname {0}", hostname); //$NON-NLS-1$
			// A null result means the name did not resolve or the wait was interrupted. Both still
			// count as a pass; only a timeout fails.
			InetAddress addr = getByNameWithTimeout(hostname, timeoutInSeconds);
			if (addr != null) {
				logDebug("Hostname {0} resolved to address {1}", hostname, addr.toString()); //$NON-NLS-1$
			}

			return true;
		}
		catch (TimeoutException e) {
			// DNS lookup took longer than expected
			logDebug("DNS resolution for hostname {0} did not complete within {1} seconds", hostname, Integer.toString(timeoutInSeconds)); //$NON-NLS-1$

			// A slow lookup is reported as WARN, never ERROR.
			resultWorkingCopy.setStatus("WARN"); //$NON-NLS-1$
			String pattern = Messages.getClientString(NLS_DNS_TIMEOUT);
			// The int is passed directly here; the debug call above converts it with
			// Integer.toString because logDebug takes only String arguments.
			String message = NLS.bind(pattern, hostname, timeoutInSeconds);
			resultWorkingCopy.setLongStatusDescription(message);

			return false;
		}
	}

	/**
	 * Returns the period of time in seconds after which
	 * a DNS lookup is reported as too slow.
	 * 
	 * @return Timeout value in seconds
	 */
	private int getTimeoutInSeconds() {
		// The value is in seconds; for example, 5 waits up to 5 s per lookup. With up to three
		// lookups, one run can take almost three times the value.
		return getIntegerConfigProperty(PROP_LOOKUP_TIMEOUT);
	}

	/**
	 * Performs the equivalent of {@link InetAddress#getByName(String)} but
	 * throws a {@link TimeoutException} if the operation doesn't complete
	 * within the specified time limit.
	 * 
	 * @param hostname
	 * @param timeoutInSeconds
	 * @return Hostname resolution result or null if the hostname cannot be resolved
	 * @throws TimeoutException on timeout
	 */
	private InetAddress getByNameWithTimeout(final String hostname, int timeoutInSeconds) throws TimeoutException {
		// Wrapping the lookup in a FutureTask delivers lookup failures as an ExecutionException
		// whose cause is the original exception.
		FutureTask<InetAddress> task = new FutureTask<InetAddress>(new Callable<InetAddress>() {
			public InetAddress call() throws Exception {
				return InetAddress.getByName(hostname);
			}
		});

		// Run the lookup on a separate thread so that we can stop waiting for it.
		// The executor is shut down once the lookup is done or we gave up waiting.
		ExecutorService getByNameExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);

				// Ensure the thread can't prevent the JVM from exiting
				t.setDaemon(true);

				return t;
			}
		});

		try {
			// Each lookup gets its own single-thread executor, so a hung lookup cannot delay a
			// later one.
			getByNameExecutor.execute(task);

			// Synchronously wait for the task to complete
			return task.get(timeoutInSeconds, TimeUnit.SECONDS);
		}
		catch (TimeoutException e) {
			// Stop trying to resolve the hostname (this doesn't actually cause the DNS
			// lookup to terminate, but it is the best we can do)
			throw e;
		}
		catch (InterruptedException e) {
			// Result can be ignored if we were interrupted
			LOG.debug("Interrupted during DNS lookup", e); //$NON-NLS-1$
		}
		catch (ExecutionException e) {
			// UnknownHostException is the expected outcome for the random host name and is not a
			// failure.
			if (e.getCause() instanceof UnknownHostException) {
				logDebug("Unable to resolve hostname {0} to an address", hostname); //$NON-NLS-1$
			}
			else {
				logDebug("Unexpected error resolving hostname {0}", hostname); //$NON-NLS-1$
				LOG.debug(e.getCause());
			}
		}
		finally {
			// shutdown does not interrupt a lookup still in progress. Its daemon thread lives
			// until getByName returns but does not keep the JVM alive.
			getByNameExecutor.shutdown();
		}

		// This point is reached only after an interruption or a failed lookup.
		return null;
	}

	
	/**
	 * Logs the given formatted debug message if debug is enabled.
	 * 
	 * @param pattern
	 * @param args
	 */
	private void logDebug(String pattern, String... args) {
		// The message is formatted only when debug logging is enabled, which avoids the binding
		// cost otherwise.
		if (LOG.isDebugEnabled()) {
			String message = NLS.bind(pattern, args);
			LOG.debug(message);
		}
	}


	/**
	 * Basic Server Description Service
	 * 
	 * @return Service
	 */
	private IBaseServerDescriptionService getBaseServerDescriptionService() {
		return getService(IBaseServerDescriptionService.class);
	}

}
