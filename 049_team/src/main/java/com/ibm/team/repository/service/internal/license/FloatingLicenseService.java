/*
 * Serves floating licenses over REST: clients check a license out for a policy, extend the lease
 * with PUT, return it with DELETE, and can read the policy file, the list of floating license
 * types, current usage and an admin-only activity log. Every handler first requires the server to
 * hold the floating-license capability. Active checkouts live in a per-policy map and also in an
 * expiration queue; a background thread drains that queue and returns each lease once it lapses.
 * Checkout, return and denial events update usage-tracker counters, and the lease length comes
 * from configuration with a minimum applied.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.license.tracker.ILicenseUsageTrackerService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.logging.LogFactory;

public class FloatingLicenseService extends TeamRawService implements IFloatingLicenseService {

	/**
	 * Counter group for the number of leases currently held; each counter is keyed by license id
	 * plus a facet, which is either a requesting host or the all-servers facet.
	 */
	private static final String COUNTER_GROUP_CONCURRENT_USE ="Floating license concurrent use"; //$NON-NLS-1$
	
	/*
	 * Concurrent user counter facet variables
	 */
	private static final String COUNTER_FACET_ALL_SERVERS ="All servers"; //$NON-NLS-1$

	/*
	 * Checkout time counter variables
	 */
	private static final String COUNTER_GROUP_CHECKOUT_TIME ="Floating license checkout time"; //$NON-NLS-1$

	/**
	 * Counter group counting refused checkouts, kept for the all-servers facet and for each
	 * requesting host.
	 */
	private static final String COUNTER_LICENSE_DENIALS = "Floating license denials";

	/**
	 * An integer, in seconds, indicating how long the checkout lasts.
	 */
	public static final String PROPERTY_FLOATING_LICENSE_CHECKOUT_TIME = "checkoutTime";

	/**
	 * A true/false flag indicating whether logging is enabled
	 */
	public static final String PROPERTY_FLOATING_LICENSE_ENABLE_LOGGING = "floatingLicenseEnableLogging";

	/**
	 * The name of the file used for checkout progress logging.
	 */
	public static final String PROPERTY_FLOATING_LICENSE_LOG_FILE = "floatingLicenseLogFile";

	/**
	 * The minimum checkout time allowed expressed in seconds. Any configured time below this time will result
	 * in the minimum being used.
	 */
	public static final Long MIN_LICENSE_CHECKOUT_TIME = 2 * 60 * 60L; // 2 hours <- seconds <- minutes
			
	/**
	 * Matches a single policy path such as "licenses/abc"; the [^/]+ group stops a policy id from
	 * containing a slash.
	 */
	private Pattern licensePattern = Pattern.compile("^licenses/([^/]+)$");
	/**
	 * Matches the in-use collection of a policy, e.g. "licenses/abc/in-use"; GET reads usage and
	 * POST checks a license out.
	 */
	private Pattern inusePattern = Pattern.compile("^licenses/([^/]+)/in-use$");
	/**
	 * Matches one checkout, e.g. "licenses/abc/in-use/u1", where group 2 is the use id that PUT
	 * extends and DELETE returns.
	 */
	private Pattern userPattern = Pattern.compile("^licenses/([^/]+)/in-use/([^/]+)$");
	/**
	 * Maps policy id to (use id to checkout). The outer map is concurrent, but each inner HashMap
	 * is only read or changed while holding a lock on that inner map.
	 */
	private ConcurrentMap<String,Map<String,LicenseUser>> checkouts = new ConcurrentHashMap<String,Map<String,LicenseUser>>();
	/**
	 * Created lazily by getLogFile and stays null while no log file name is configured.
	 */
	private FloatingLicenseLogFile logFile;
	/**
	 * Holds live checkouts in insertion order; the expiration thread only ever looks at the head.
	 * It also serves as the lock guarding expirationThread.
	 */
	private ConcurrentLinkedQueue<LicenseUser> expirationQueue = new ConcurrentLinkedQueue<LicenseUser>();
	/**
	 * Non-null while a worker should keep running; the worker exits once it finds this null.
	 */
	private Thread expirationThread;
	/**
	 * Makes sure the warning about a too-short lease is written at most once per service instance.
	 */
	private boolean tooSmallLeaseLogged = false;
	
	/**
	 * Starts a worker only if none is registered. The lock is shared with processExpirationQueue,
	 * so callers must add to the queue before calling this: if the worker saw an empty queue and
	 * cleared the field, a new worker starts here, and the entry is never left without a thread.
	 */
	private void ensureExpirationThreadStarted() {
		synchronized (expirationQueue) {
			if (expirationThread == null) {
				Thread newThread = new Thread(new Runnable() {
					@Override
					public void run() {
						processExpirationQueue();
					}
				});
				expirationThread = newThread;
				newThread.start();
			}
		}
	}

	/**
	 * Clears the field under the lock so the worker returns on its next check, then interrupts it
	 * to cut short any sleep. It waits up to one second and logs a warning if the thread is still
	 * running.
	 */
	private void attemptExpirationThreadTermination() {
		Thread killMe = null;
		synchronized (expirationQueue) {
			if (expirationThread != null) {
				killMe = expirationThread;
				expirationThread = null;
			}
		}
		if (killMe != null) {
			killMe.interrupt();
			try {
				killMe.join(1000);
			} catch (InterruptedException intExp) { /*ignore*/ }
			if (killMe.isAlive()) {
				LogFactory.getLog(getClass()).warn(Messages.getServerString("FloatingLicenseService.FailedToKillExpirationThread")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Runs the inherited deactivation first and then stops the expiration worker.
	 */
	@Override
	protected void deactivate() {
		super.deactivate();
		attemptExpirationThreadTermination();
	}

	public ILicenseUsageTrackerService getLicenseUsageTrackerService() {
		return getService(ILicenseUsageTrackerService.class);
	}
	
	/**
	 * Synchronized on this so concurrent callers share a single log file. When no file name is
	 * configured this returns null, and the lookup is tried again on the next call.
	 */
	private FloatingLicenseLogFile getLogFile() {
		synchronized(this) {
			if (logFile == null) {
				FloatingLicenseLogFile file = createLogFile();
				setLogFile(file);
			}
			return logFile;
			
		}
	}

	private FloatingLicenseLogFile createLogFile() {
		String filename = getStringConfigProperty("floatingLicenseLogFile"); 
		if (filename == null) {
			return null;
		}
		FloatingLicenseLogFile file = new FloatingLicenseLogFile(filename);
		return file;
	}

	/**
	 * Writes nothing unless the logging flag is set and a log file is configured.
	 */
	private void log(LicenseUser user, String description) {
		boolean enabled = isLoggingEnabled();
		if (enabled == false) {
			return;
		}
		FloatingLicenseLogFile file = getLogFile();
		if (file == null) {
			return;
		}
		file.log(user, description);
	}

	private boolean isLoggingEnabled() {
		Boolean wrapper = getBooleanConfigProperty("floatingLicenseEnableLogging"); //$NON-NLS-1$
		boolean enabled = wrapper.booleanValue();
		return enabled;
	}

	private void setLogFile(FloatingLicenseLogFile logFile) {
		this.logFile = logFile;
	}

	/**
	 * Throws PermissionDeniedException unless the caller belongs to the JazzAdmins group.
	 */
	private void assertJazzAdminPermission() throws PermissionDeniedException {
		IPermissionService service = getService(IPermissionService.class);
		service.assertPermission("JazzAdmins"); //$NON-NLS-1$
	}
	
	/**
	 * Returns 403 with a serialized exception to callers who are not admins. When no log file
	 * exists it returns without writing a body. Otherwise it streams the log in the request's
	 * charset and closes the output stream even if the write fails.
	 */
	private void handleLogRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			assertJazzAdminPermission();
		} catch (PermissionDeniedException e) {
			writeException(response, HttpServletResponse.SC_FORBIDDEN, e);
			return;
		}
		FloatingLicenseLogFile logFile = getLogFile();
		if (logFile == null) {
			return;
		}
		String contentType = logFile.getContentType();
		response.setContentType(contentType);
		Charset charset = getCharset(request);
		String encoding = charset.name();
		response.setCharacterEncoding(encoding);
		OutputStream outputStream = response.getOutputStream();
		try {
			logFile.writeLogToStream(outputStream, charset);
		} finally {
			outputStream.close();
		}
	}

	/**
	 * Picks the response charset from the request as determined by ServerHttpUtil.
	 */
	private Charset getCharset(HttpServletRequest request) {
		HttpUtil.CharsetEncoding encoding = ServerHttpUtil.getCharset(request);
		Charset charset = encoding.toCharset();
		return charset;
	}

	/**
	 * Returns true after writing a 402 error when the floating-license capability is not granted;
	 * callers must stop at once in that case.
	 */
	private boolean failIfMissingFloatingSupport(HttpServletResponse response)
			throws IOException {
		ILicenseService service = getService(ILicenseService.class);
		try {
			service.assertLicense("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
		} catch (LicenseNotGrantedException exp) {
			writeException(response, 402, exp);
			return true;
		}
		return false;
	}
	
	/**
	 * Routes in order: "licenses" lists types, "log" returns the admin log, "licenses/{id}"
	 * returns the policy file, and "licenses/{id}/in-use" returns usage. Any other path gets 400.
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response)) {
			return;
		}
		if ("licenses".equals(uri)) { //$NON-NLS-1$
			listLicenses(response);
			return;
		}
		if ("log".equals(uri)) { //$NON-NLS-1$
			handleLogRequest(request, response);
			return;
		}
		Matcher licenseMatcher = licensePattern.matcher(uri);
		if (licenseMatcher.matches()) {
			getLicense(licenseMatcher.group(1),response);
			return;
		}
		Matcher useMatcher = inusePattern.matcher(uri);
		if (useMatcher.matches()) {
			getLicenseUseData(useMatcher.group(1),response);
			return;
		}
		response.sendError(HttpServletResponse.SC_BAD_REQUEST);
	}
	
	/**
	 * Builds {"used": n, "checkouts": [...]} for one policy. An unknown policy gives used 0 and an
	 * empty list. The snapshot is taken under the policy map's lock so the count and the entries
	 * agree.
	 */
	private void getLicenseUseData(String policyId, HttpServletResponse response) throws IOException {
		int value = 0;
		JSONArray checkoutList = new JSONArray();
		IPrimitiveHandler dateSerializer = IPrimitiveRegistry.INSTANCE.getHandler(Date.class);
		
		Map<String,LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts != null) {
			synchronized (policyCheckouts) {
				value = policyCheckouts.size();
				for (LicenseUser user : policyCheckouts.values()) {
					JSONObject checkout = new JSONObject();
					checkout.put("userId",user.getUserId());
					checkout.put("server",user.getServer());
					checkout.put("operationId",user.getOperationId());
					// Dates are formatted by the registered Date primitive handler; a field that
					// fails to serialize is left out instead of failing the whole response.
					try {
						String startTimeString = dateSerializer.objectToString(user.getStartTime());
						checkout.put("startTime",startTimeString);
					} catch (SerializeException exp) {
						/* skip it */
					}
					try {
						String endTimeString = dateSerializer.objectToString(user.getExpiration());
						checkout.put("endTime",endTimeString);
					} catch (SerializeException exp) {
						/* skip it */
					}
					checkoutList.add(checkout);
				}
			}
		}
	
		JSONObject responseObj = new JSONObject();
		responseObj.put("used", value);
		responseObj.put("checkouts",checkoutList);
		writeResponse(responseObj,response);
	}

	/**
	 * Only POST to "licenses/{id}/in-use" is handled here; every other path goes to the inherited
	 * handler.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response)) {
			return;
		}
		Matcher checkoutMatcher = inusePattern.matcher(uri);
		if (checkoutMatcher.matches()) {
			handleCheckout(checkoutMatcher.group(1), request, response);
			return;
		}
		super.perform_POST(uri, request, response);
	}

	/**
	 * PUT on "licenses/{id}/in-use/{useId}" extends an existing lease; other paths go to the
	 * inherited handler.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response)) {
			return;
		}
		Matcher userMatcher = userPattern.matcher(uri);
		if (userMatcher.matches()) {
			handleExtendLicense(userMatcher.group(1), userMatcher.group(2), request, response);
			return;
		}
		super.perform_PUT(uri, request, response);
	}

	/**
	 * Extends a lease to now plus the configured lease time and replies with the new timeout and
	 * the Content-Location. It answers 404 when the policy or use id is unknown.
	 */
	private void handleExtendLicense(String policyId,
			String useId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String,LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts != null) {
			LicenseUser user;
			synchronized (policyCheckouts) {
				user = policyCheckouts.get(useId);
			}
			if (user != null) {
				// Removal succeeds only while the checkout is still waiting in the queue. If the
				// expiration thread has already polled it, the lease is being returned, so it is
				// not revived and the request falls through to 404.
				boolean success = expirationQueue.remove(user);
				if (success) {
					// Reading the lease time again means a configuration change takes effect at
					// the next extension.
					int timeoutPeriod = getLeaseTimeInMs();
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MILLISECOND, timeoutPeriod);
					user.setExpirationDate(c.getTime());
					// The entry goes back at the tail of the queue, and the worker is started
					// again in case it exited while the queue was briefly empty.
					expirationQueue.add(user);
					ensureExpirationThreadStarted();
					writeCheckoutResponse(response, timeoutPeriod, user);
					log(user, "extend"); //$NON-NLS-1$
					return;
				}
			}
		}
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (failIfMissingFloatingSupport(response)) {
			return;
		}
		Matcher userMatcher = userPattern.matcher(uri);
		if (userMatcher.matches()) {
			handleReturnLicense(userMatcher.group(1), userMatcher.group(2), request, response);
			return;
		}
		super.perform_DELETE(uri, request, response);
	}	
	
	/**
	 * Replies with status 200 whether or not a matching checkout existed.
	 */
	private void handleReturnLicense(String policyId,
			String useId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		returnCheckout(policyId, useId);
		response.sendError(HttpServletResponse.SC_OK);
	}	

	/**
	 * Removes the checkout from both the map and the queue while holding the policy lock, so a
	 * return and an expiry cannot both record the same lease. It adds the held time to the
	 * all-servers, host and "user@host" checkout-time counters and decrements the two
	 * concurrent-use counters.
	 */
	private void returnCheckout(String policyId, String useId) {
		Map<String,LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts != null) {
			synchronized (policyCheckouts) {
				LicenseUser user = policyCheckouts.get(useId);
				if (user != null) {
					policyCheckouts.remove(useId);
					expirationQueue.remove(user);					
					Date startTime = user.getStartTime();
					// Held time in milliseconds; for example, a lease taken 30 minutes before its
					// return gives 1,800,000.
					long useTime = System.currentTimeMillis() - startTime.getTime();
					// Track the usage for the checkout
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(COUNTER_FACET_ALL_SERVERS, policyId), useTime);
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(user.getServer(), policyId), useTime);
					// Forms a per-user facet such as "alice@host1" so time can be tracked for each
					// user on each requesting host.
					String userIdServerPair = String.format("%s@%s",user.getUserId(),user.getServer());
					getLicenseUsageTrackerService().updateIntegralRangeCounter(getCheckoutTimeCounter(userIdServerPair, policyId), useTime);
					// Update the license server's concurrent use counts.
					getLicenseUsageTrackerService().decrementCounter(getConcurrentUseCounter(COUNTER_FACET_ALL_SERVERS, policyId),1);
					getLicenseUsageTrackerService().decrementCounter(getConcurrentUseCounter(user.getServer(), policyId),1);
					log(user, "checkin"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Gets the concurrent-use counter for one license and facet from the usage tracker service.
	 */
	private IScalarCounter getConcurrentUseCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createScalarCounter(COUNTER_GROUP_CONCURRENT_USE, licenseId, serverName);
	}

	/**
	 * Gets the range counter that accumulates checkout durations for one license and facet.
	 */
	private IIntegralRangeCounter getCheckoutTimeCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createIntegralRangeCounter(COUNTER_GROUP_CHECKOUT_TIME, licenseId, serverName);
	}
	
	/**
	 * Gets the denial counter for one license and facet.
	 */
	private IScalarCounter getLicenseDenialCounter(String serverName, String licenseId) {
		return getLicenseUsageTrackerService().createScalarCounter(COUNTER_LICENSE_DENIALS, licenseId, serverName);
	}

	/**
	 * Expects a JSON body such as {"requestor": {"userId": ..., "operationId": ..., "repoRoot":
	 * ...}}. It grants a new lease when the policy has a free seat, extends the existing one when
	 * the same user and repository root already hold it, and otherwise answers 503.
	 */
	private void handleCheckout(String policyId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Decodes the body with the charset the request declares.
		Reader reader = new InputStreamReader(request.getInputStream(),request.getCharacterEncoding());
		JSONObject obj = JSONObject.parse(reader);
		JSONObject requestor = (JSONObject) obj.get("requestor");
		String userId = (String) requestor.get("userId");
		String operationId = (String) requestor.get("operationId");
		String repoRootId = (String) requestor.get("repoRoot");
		int timeoutPeriod = getLeaseTimeInMs();
		UUID id = UUID.generate();
		
		// Two first checkouts for a policy can race here; putIfAbsent makes both threads use
		// whichever map got stored first.
		Map<String,LicenseUser> policyCheckouts = checkouts.get(policyId);
		if (policyCheckouts == null) {
			policyCheckouts = new HashMap<String,LicenseUser>();
			Map<String,LicenseUser> prevValue = checkouts.putIfAbsent(policyId,policyCheckouts);
			if (prevValue != null) {
				policyCheckouts = prevValue;
			}
		}
		
		ILicenseAdminService2 adminService2 = getService(ILicenseAdminService2.class);
		int totalCount;
		try {
			// The seat limit is the policy's total user count; if it cannot be read, the request
			// fails with 500 and nothing is recorded.
			totalCount = adminService2.getTotalUserCount(policyId);
		} catch (TeamRepositoryException exp) {
			writeException(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, exp);
			return;
		}
		
		/*
		 * Compute when this license should time out.
		 */
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MILLISECOND,timeoutPeriod);
		String requestingHost = request.getRemoteHost();
		// The use id is the freshly generated UUID value, and the host that made the request is
		// stored as the server.
		LicenseUser checkout = new LicenseUser(requestingHost,userId,policyId,id.getUuidValue(),cal.getTime());
		checkout.setOperationId(operationId);
		checkout.setRepoRootId(repoRootId);
		synchronized (policyCheckouts) {
			// A repeat request from the same user and repository root for this policy reuses the
			// existing lease, so one client never holds two seats.
			for (LicenseUser existingPolicy : policyCheckouts.values()) {
				if (existingPolicy.getRepoRootId().equals(repoRootId) &&
					existingPolicy.getPolicyId().equals(policyId) &&
					existingPolicy.getUserId().equals(userId)) {
					/*
					 * A license with these parameters is already checked out, so this is a
					 * repeat of the same request. Extend the lease on the existing license
					 * instead of granting a second one.
					 */
					handleExtendLicense(policyId,existingPolicy.getUseId(),request,response);
					return;
				}
			}
			// Seats are counted as entries in the map. With totalCount 5 and five active
			// checkouts, size 5 is not below 5, so the request is denied.
			if (policyCheckouts.size() < totalCount) {
				policyCheckouts.put(id.getUuidValue(), checkout);
			} else {
				// Update license denial count
				getLicenseUsageTrackerService().incrementCounter(getLicenseDenialCounter(COUNTER_FACET_ALL_SERVERS, policyId), 1);
				// Denials are also counted against the requesting host, next to the all-servers
				// total.
				getLicenseUsageTrackerService().incrementCounter(getLicenseDenialCounter(requestingHost, policyId), 1);
				// Status 503 tells the client that every seat is in use.
				writeException(response, 503, new LicenseNotGrantedException(Messages.getClientString("FloatingLicenseService.NoMoreLicensesAvailable")));  //$NON-NLS-1$
				return;
			}
		}

		// Add one to the license server's concurrent use counts.
		getLicenseUsageTrackerService().incrementCounter(getConcurrentUseCounter(COUNTER_FACET_ALL_SERVERS, policyId),1);
		getLicenseUsageTrackerService().incrementCounter(getConcurrentUseCounter(requestingHost, policyId),1);
		// Adding to the queue before starting the worker matters for the hand-off described in
		// ensureExpirationThreadStarted.
		expirationQueue.add(checkout);
		ensureExpirationThreadStarted();
		writeCheckoutResponse(response, timeoutPeriod, checkout);
		log(checkout, "checkout"); //$NON-NLS-1$
	}

	/**
	 * Sends the lease length in milliseconds as {"timeoutPeriod": ms} together with a
	 * Content-Location header naming the checkout.
	 */
	private void writeCheckoutResponse(HttpServletResponse response,
			int timeoutPeriod, LicenseUser checkout) throws URIException,
			IOException {
		// Builds the relative path "in-use/{useId}" and passes false so the string is escaped as
		// it is turned into a URI.
		URI uri = new URI("in-use/"+checkout.getUseId(),false);
		response.setHeader("Content-Location",uri.getEscapedURI());
		JSONObject responseObj = buildCheckoutReponse(timeoutPeriod);
		writeResponse(responseObj,response);
	}

	private JSONObject buildCheckoutReponse(int timeoutPeriod) {
		JSONObject responseObj = new JSONObject();
		responseObj.put("timeoutPeriod", timeoutPeriod);
		return responseObj;
	}

	/**
	 * Reads the configured checkout time in seconds and returns it in milliseconds. Outside
	 * development licensing, anything below the minimum is raised to it; for example, 600 s
	 * becomes 7200 s, which is 7,200,000 ms.
	 */
	private int getLeaseTimeInMs() {
		Long checkoutTime = getLongConfigProperty(PROPERTY_FLOATING_LICENSE_CHECKOUT_TIME);
		/*
		 * Check if the server is configured as development mode - if so then the minimum lease does not apply
		 */
		boolean usingDevelopmentLicense = false;
		try {
			// A server whose license type id starts with the test prefix is exempt from the
			// minimum. If the license type cannot be read, the server is treated as not exempt.
			final String serverLicenseId = getService(ILicenseAdminService2.class).getServerLicenseType().getId();
			usingDevelopmentLicense = serverLicenseId.startsWith("com.ibm.team.repository.test"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			usingDevelopmentLicense = false;
		}

		if(!usingDevelopmentLicense) {
			/*
			 * Enforce a minimum checkout lease time by default
			 */
			if (checkoutTime < FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME) {
				// Only the first clamp is logged, so repeated checkouts do not flood the log.
				if (!tooSmallLeaseLogged) {
					tooSmallLeaseLogged = true;
					LogFactory.getLog(getClass()).warn(NLS.bind(Messages
							.getServerString("FloatingLicenseService.LeaseTooSmall"), new Object[] { //$NON-NLS-1$
							checkoutTime, FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME }));
				}
				checkoutTime = FloatingLicenseService.MIN_LICENSE_CHECKOUT_TIME;
			}
		}

		// converted to milliseconds
		int timeoutPeriod = checkoutTime.intValue() * 1000;
		return timeoutPeriod;
	}
	
	/**
	 * Sets the status first, then writes the exception as JSON. If serialization fails, the client
	 * gets the status with no body.
	 */
	private void writeException(HttpServletResponse response, int errorCode, TeamRepositoryException exp) throws IOException {
		response.setStatus(errorCode);
		ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, getRepositoryURL(), false, null);
		try {
			serializer.serializeException(exp,errorCode,response.getWriter());
		} catch (TeamRepositoryException exp2) {
			/*ignore*/
		}
	}

	/**
	 * Reports a policy archive that lacks the policy entry or its signature attribute.
	 */
	private void writeInvalidActivationKeyException(HttpServletResponse response) throws IOException {
		writeException(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new TeamRepositoryException(Messages.getClientString("FloatingLicenseService.InvalidLiceseActivationKey"))); //$NON-NLS-1$
	}

	/**
	 * Serializes the JSON object straight to the response writer.
	 */
	private void writeResponse(JSONObject responseObj,
			HttpServletResponse response) throws IOException {
		responseObj.serialize(response.getWriter());
	}


	/**
	 * Opens the policy archive for this id in the policy directory and streams its "policy.xml"
	 * entry. The entry's signature from the archive manifest is sent as a response header.
	 */
	private void getLicense(String policyId, HttpServletResponse response) throws IOException {
		File policyDir = LicenseService.getCALPolicyDir(true);
		File policyFile = new File(policyDir,LicenseService.getCALFilename(policyId));
		JarFile file = new JarFile(policyFile);
		try {
			JarEntry policyEntry = file.getJarEntry("policy.xml"); //$NON-NLS-1$
			if (policyEntry == null) {
				writeInvalidActivationKeyException(response);
				return;
			}
			// The signature is read from the per-entry manifest attributes; a missing signature is
			// treated as an invalid activation key.
			Attributes attributes = policyEntry.getAttributes();
			String signatureString = attributes.getValue(ILicenseConstants.SIGNATURE_ATTRIBUTE);
			if (signatureString == null) {
				writeInvalidActivationKeyException(response);
				return;
			}
			response.setHeader("Content-Type","application/xml");
			response.setHeader(ILicenseConstants.SIGNATURE_ATTRIBUTE, signatureString);
			ServletOutputStream outputStream = response.getOutputStream();
			try {
				InputStream input = file.getInputStream(policyEntry);
				try {
					// Copies the entry in chunks of up to 500 bytes until read returns -1. The
					// nested finally blocks close the input, the output and the archive in that
					// order, even on failure.
					byte[] buffer = new byte[500];
					int count;
					while ((count = input.read(buffer)) != -1) {
						outputStream.write(buffer,0,count);
					}
				} finally {
					input.close();
				}
			} finally {
				outputStream.close();
			}
		} finally {
			file.close();
		}
	}

	/**
	 * Returns {"floatingLicenses": [...]} and answers 500 if the floating types cannot be read.
	 */
	private void listLicenses(HttpServletResponse response) throws IOException {
		ILicenseAdminService2 adminService = getService(ILicenseAdminService2.class);
		try {
			IContributorLicenseType[] licenseTypes = adminService.getFloatingLicenseTypes();
			JSONArray floatingArray = new JSONArray(licenseTypes.length);
			for (IContributorLicenseType type : licenseTypes) {
				JSONObject typeObj = new JSONObject();
				// The "url" value has the "licenses/{id}" form that licensePattern accepts for
				// GET.
				typeObj.put("url","licenses/"+type.getId());
				typeObj.put("name",type.getName());
				typeObj.put("id",type.getId());
				typeObj.put("productName",type.getProductName());
				floatingArray.add(typeObj);
			}
			JSONObject obj = new JSONObject();
			obj.put("floatingLicenses",floatingArray);
			writeResponse(obj, response);
		} catch (TeamRepositoryException exp) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Runs on the worker thread. The loop ends when the thread has been deregistered or the queue
	 * is empty, and it only looks at the head of the queue.
	 */
	private void processExpirationQueue() {
		while(true) {
			synchronized (expirationQueue) {
				// Reached after attemptExpirationThreadTermination clears the field, often right
				// after an interrupt ends the sleep.
				if (expirationThread == null) {
					return;
				}
				// Clearing the field under the same lock as ensureExpirationThreadStarted means a
				// later checkout starts a fresh worker.
				if (expirationQueue.size() == 0) {
					expirationThread = null;
					return;
				}
			}
			// The queue can be emptied between the check and this peek, for example by a return or
			// an extension; the loop then checks again.
			LicenseUser top = expirationQueue.peek();
			if (top == null) {
				continue;
			}
			long currentTime = System.currentTimeMillis();
			long time = top.expirationDate.getTime();
			// The strict comparison keeps a lease alive up to and including its expiration
			// millisecond.
			if (currentTime > time) {
				expirationQueue.poll();
				returnCheckout(top.getPolicyId(), top.getUseId());
			} else {
				try {
					// Sleeps until the head's expiration. An interrupt or an extension only causes
					// the head to be looked at again.
					Thread.sleep(time-currentTime);
				} catch (InterruptedException exp) {
					/* ignore */
				}
				continue;
			}
		}
	}



	/**
	 * Record of one checkout: who asked, from which host, under which policy and use id, and when
	 * it started and expires. It does not override equals, so removal from the queue and map
	 * matches by instance.
	 */
	public static class LicenseUser {
		private String server; // could be ip, could be host name
		/**
		 * Set when the object is built, so held time counts from the moment the checkout request
		 * was processed.
		 */
		private Date startTime = new Date();
		/**
		 * Changed only by extension; the expiration thread reads it to decide when to return the
		 * lease.
		 */
		private Date expirationDate;
		private String policyId;
		private String useId;
		private String userId;
		private String operationId;
		private String repoRootId;
		
		/**
		 * The operation id and repository root are not constructor arguments and are set
		 * afterwards.
		 */
		public LicenseUser(String server,String userId,String policyId,String useId,Date expirationDate) {
			this.server = server;
			this.userId = userId;
			this.policyId = policyId;
			this.expirationDate = expirationDate;
			this.useId = useId;
		}
		
		public void setRepoRootId(String repoRootId) {
			this.repoRootId = repoRootId;
		}
		
		public String getRepoRootId() {
			return repoRootId;
		}

		public String getOperationId() {
			return operationId;
		}

		public void setOperationId(String operationId) {
			this.operationId = operationId;
		}
		
		
		public String getServer() {
			return server;
		}
		
		public Date getExpiration() {
			return expirationDate;
		}
		
		public void setExpirationDate(Date expirationDate) {
			this.expirationDate = expirationDate;
		}

		public String getPolicyId() {
			return policyId;
		}

		public String getUseId() {
			return useId;
		}

		public Date getStartTime() {
			return startTime;
		}

		public String getUserId() {
			return userId;
		}
		
	}

}
