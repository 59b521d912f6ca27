/*
 * Talks over HTTP to a floating license server: it downloads the list of floating policies, checks
 * out leases for contributors, and returns, renews or lists those leases. Leases live in
 * pairToLicense, keyed by contributor UUID and policy purchase id. Calling checkoutLicense for a
 * pair whose lease is still valid puts that lease into leasesToExtend. A daemon timer drains that
 * queue each renewal interval and sends a PUT that moves each lease's expiry forward. Expired
 * leases are dropped lazily when they are checked out, counted or listed. Every HTTP exchange goes
 * through executeMethod, which records the latest failure for getLastException; shutdown cancels
 * the timer before closing the connection pool.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client for managing contributors checkin/checkout of floating license
 */
public class FloatingLicenseClient {
	
	/**
	 * Instance logger used only by extendLeases; every other method logs through the static
	 * LOGGER.
	 */
	private final Log LOG = LogFactory.getLog(getClass());
	/**
	 * Pooled manager behind client, so the timer thread and callers' threads can share one
	 * HttpClient; shutdown closes it.
	 */
	private MultiThreadedHttpConnectionManager httpConnectionManager;
	private HttpClient client;
	/**
	 * Base URL, forced by the constructor to end in '/', so service paths are appended without a
	 * leading slash.
	 */
	private String server;
	/**
	 * Checked-out leases per contributor and purchase id; entries can be expired until
	 * checkoutLicense, getActiveContributorCount or getActiveLeases removes them.
	 */
	private ConcurrentMap<ContributorPolicyPair, LicenseLease> pairToLicense = new ConcurrentHashMap<ContributorPolicyPair, LicenseLease>();
	/**
	 * Leases to renew on the next timer run; keys compare by lease URI, so queueing the same lease
	 * again only overwrites the stored request time.
	 */
	private ConcurrentMap<LicenseLease, Long> leasesToExtend = new ConcurrentHashMap<LicenseLease, Long>();

	/**
	 * Failure of the latest HTTP exchange, or null once a request got any status back; also set by
	 * the policy list download on a non-200 status.
	 */
	private Exception lastException;

	/**
	 * Daemon timer, so it does not keep the JVM alive; stopRenewals sets it to null, and
	 * setRenewalRate checks for that under the same lock.
	 */
	private Timer timer = new Timer("Floating lease extending timer", true); //$NON-NLS-1$
	/**
	 * The one renewal task currently scheduled; replaced under synchronized(this) in
	 * setRenewalRate.
	 */
	private TimerTask extendLeaseTask;
	private static final Log LOGGER = LogFactory.getLog(FloatingLicenseClient.class);

	/**
	 * Map key whose equality and hash use only the contributor UUID and the policy's purchase id,
	 * so two policy objects with the same purchase id find the same lease.
	 */
	static class ContributorPolicyPair {

		private UUID contribUUID;
		private ContributorLicensePolicy license;
		ContributorPolicyPair(IContributorHandle contributor, ContributorLicensePolicy license) {
			// Only the item id is kept, not the handle itself.
			this.contribUUID = contributor.getItemId();
			this.license = license;
		}
		public UUID getContribUUID() {
			return contribUUID;
		}
		public ContributorLicensePolicy getLicense() {
			return license;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			UUID contribUUID = getContribUUID();
			// Reads license directly, so a pair built with a null policy would fail here.
			String purchaseId = license.getPurchaseId();
			result = prime * result + ((contribUUID == null) ? 0 : contribUUID.hashCode());
			result = prime * result + ((purchaseId == null) ? 0 : purchaseId.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires the exact same class, not a subclass.
			if (getClass() != obj.getClass())
				return false;
			ContributorPolicyPair other = (ContributorPolicyPair) obj;
			UUID contribUUID = getContribUUID(); 
			if (contribUUID == null) {
				if (other.getContribUUID() != null)
					return false;
			} else if (!contribUUID.equals(other.getContribUUID()))
				return false;
			String purchaseId = license.getPurchaseId(); 
			if (purchaseId == null) {
				if (other.license.getPurchaseId() != null)
					return false;
			} else if (!purchaseId.equals(other.license.getPurchaseId()))
				return false;
			return true;
		}
	}
	
	
	/**
	 * Normalizes the URL, for example "host/ccm" becomes "host/ccm/", builds the pooled client and
	 * schedules renewals every 60000 ms, with the first run one minute after construction.
	 */
	public FloatingLicenseClient(String serverURL) {
		server = serverURL;
		if (!server.endsWith("/")) { //$NON-NLS-1$
			server = server + '/';
		}
		httpConnectionManager= new MultiThreadedHttpConnectionManager();
		client = new HttpClient();
		client.setHttpConnectionManager(httpConnectionManager);
		setRenewalRate(60000);
	}
	
	public void shutdown() {
		// Timer goes first; once it is null, a later setRenewalRate schedules nothing.
		stopRenewals();
		httpConnectionManager.shutdown();
	}
	
	/**
	 * Decodes the body with the response charset; closing the reader also closes the response
	 * stream.
	 */
	private JSONObject getResponseAsJSON(HttpMethodBase method) throws IOException {
		Reader reader = new InputStreamReader(method.getResponseBodyAsStream(), method.getResponseCharSet());
		try {
			return JSONObject.parse(reader);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Non-200 status and I/O failure both become a TeamRepositoryException that is also stored in
	 * lastException; on success returns the value under "floatingLicenses".
	 */
	private JSONArray getFloatingLicenseList(URI uri) throws TeamRepositoryException{
		GetMethod getLicenses = new GetMethod(uri.getEscapedURI());
		try {
			int result = executeMethod(getLicenses);
			if (result != 200) {
				TeamRepositoryException exp = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_HTTPStatus"), //$NON-NLS-1$
						uri.getEscapedURI(), new Object[] {result}));
				lastException = exp;
				throw exp;
			}
			JSONObject obj = getResponseAsJSON(getLicenses);
			JSONArray array = (JSONArray) obj.get("floatingLicenses"); //$NON-NLS-1$
			return array;
		} catch (IOException exp) {
			TeamRepositoryException exception = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_Exception"),  //$NON-NLS-1$
						uri.getEscapedURI(), new Object[0]), exp);
			lastException = exception;
			throw exception;
		} finally {
			// Hands the connection back to the pool on every path, including the throws.
			getLicenses.releaseConnection();
		}
	}
	
	/**
	 * For each list entry, prefers the jar at "urlToFullJar" and otherwise fetches the signed file
	 * at "url". Entries that fail to download, parse or verify come back null and are skipped; an
	 * unresolvable relative URL is logged and skipped too.
	 */
	public Iterable<ContributorLicensePolicy> getFloatingPolicies() throws TeamRepositoryException {
		URI listURI;
		try {
			// false marks the string as not yet escaped, so the URI escapes it itself.
			listURI = new URI(server + "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses", false); //$NON-NLS-1$
		} catch (URIException e) {
			throw new TeamRepositoryException(Messages.getServerString("FloatingLicenseClient.LicenseListURIResolutionFailure"), e); //$NON-NLS-1$
		}
		List<ContributorLicensePolicy> policies = new LinkedList<ContributorLicensePolicy>();
		JSONArray array = getFloatingLicenseList(listURI);
		for (int i = 0; i < array.size(); ++i) {
			JSONObject type = (JSONObject) array.get(i);
			try {
				ContributorLicensePolicy policy = null;
				String relativeUrl = (String) type.get("urlToFullJar"); //$NON-NLS-1$
				if (relativeUrl != null) {
					// Relative links resolve against the list URI; true means the link text is
					// already escaped.
					URI uri = new URI(listURI, relativeUrl, true);
					policy = fetchPolicyWithTranslation(uri);					
				} else {
					relativeUrl = (String) type.get("url"); //$NON-NLS-1$
					URI uri = new URI(listURI, relativeUrl, true);
					policy = fetchPolicyWithoutTranslation(uri);
				}
				if (policy != null) {
					policy.setLocal(false); // Override the default for locally loaded license
					// Each returned policy gets the text "unlimited" for all three user limits,
					// whatever the downloaded file held.
					policy.setFreeUsers("unlimited"); //$NON-NLS-1$
					policy.setMaxUsers("unlimited"); //$NON-NLS-1$
					policy.setMaxEvaluationUsers("unlimited"); //$NON-NLS-1$
					policies.add(policy);
				}
			} catch (URIException e) {
				LOGGER.warn(Messages.getServerString("FloatingLicenseClient.LicenseURIResolutionFailure"), e); //$NON-NLS-1$
			}
		}
		return policies;
	}

	/**
	 * Downloads a policy jar and reads it with PolicyJarReader; a bad status, I/O failure or read
	 * failure is logged and yields null rather than an exception.
	 */
	private ContributorLicensePolicy fetchPolicyWithTranslation(URI uri) {
		ContributorLicensePolicy policy;
		GetMethod fetchPolicy = new GetMethod(uri.getEscapedURI());
		try {
			int result = executeMethod(fetchPolicy);
			if (result != 200) {
				LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_HTTPStatus"), //$NON-NLS-1$
						uri.getEscapedURI(), new Object[] {result}));
				return null;
			}
			try {
				InputStream responseStream = fetchPolicy.getResponseBodyAsStream();
				try {
					PolicyJarReader parser = new PolicyJarReader(false);
					policy = parser.readContributorPolicy(responseStream);
				} finally {
					// Closed before the finally block releases the connection.
					responseStream.close();
				}		
			} catch (TeamRepositoryException e) {
				// This case is when the translation fails so log the error message and continue
				LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseProcessFailed_Exception"),  //$NON-NLS-1$
						uri.getEscapedURI(), new Object[0]), e);
				return null;
			}
		} catch (IOException exp) {
			LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_Exception"), //$NON-NLS-1$
					uri.getEscapedURI(), new Object[0]), exp);
			return null;
		} finally {
			fetchPolicy.releaseConnection();
		}
		return policy;
	}
	
	/**
	 * Downloads a plain policy file whose bytes feed a signature verifier as the parser reads
	 * them, then checks them against the Base64 signature header. A missing header, a mismatch or
	 * a security error is logged and yields null.
	 */
	private ContributorLicensePolicy fetchPolicyWithoutTranslation(URI uri) {
		ContributorLicensePolicy policy;
		GetMethod fetchPolicy = new GetMethod(uri.getEscapedURI());
		try {
			int result = executeMethod(fetchPolicy);
			if (result != 200) {
				LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_HTTPStatus"),  //$NON-NLS-1$
						uri.getEscapedURI(), new Object[] {result}));
				return null;
			}
			try {
				// Creating the verifier can throw GeneralSecurityException, which the catch below
				// turns into a null result.
				SignatureCheckingInputStream responseStream = new SignatureCheckingInputStream(fetchPolicy.getResponseBodyAsStream());
				try {
					PolicyFileParser parser = new PolicyFileParser();
					policy = parser.parseContributorPolicy(responseStream);
					// Verification covers exactly the bytes the parser pulled through
					// responseStream, so it can only happen after parsing.
					Header signatureHeader = fetchPolicy.getResponseHeader(ILicenseConstants.SIGNATURE_ATTRIBUTE);
					if (signatureHeader != null) {
						String signatureString = signatureHeader.getValue();
						// The header carries Base64 text, decoded from its ASCII bytes.
						byte[] signatureBytes = Base64.decode(signatureString.getBytes("ASCII")); //$NON-NLS-1$
						boolean valid = responseStream.verifySignature(signatureBytes);
						if (!valid) {
							LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.PolicyFileDoesntMatchSignature"), //$NON-NLS-1$
									uri.getEscapedURI(), new Object[0]));
							return null;
						}
					} else {
						LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.MissingPolicySignature"), //$NON-NLS-1$
								uri.getEscapedURI(), new Object[0]));
						return null;
					}
				} finally {
					responseStream.close();
				}		
			} catch (TeamRepositoryException e) {
				LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseProcessFailed_Exception"),  //$NON-NLS-1$
						uri.getEscapedURI(), new Object[0]), e);
				return null;
			} catch (GeneralSecurityException e) {
				LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.SecurityExceptionValidatingPolicy"),  //$NON-NLS-1$
						uri.getEscapedURI(), new Object[0]), e);
				return null;
			}
		} catch (IOException exp) {
			LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_Exception"),  //$NON-NLS-1$
					uri.getEscapedURI(), new Object[0]), exp);
			return null;
		} finally {
			fetchPolicy.releaseConnection();
		}
		return policy;
	}
	
	/**
	 * Returns false when the pair already holds an unexpired lease, and true when a new lease was
	 * granted; throws LicenseNotGrantedException on a non-200 status or communication failure.
	 */
	public boolean checkoutLicense(IContributor contributor, ContributorLicensePolicy license, String operationId, IRepositoryRoot root) throws LicenseNotGrantedException {
		ContributorPolicyPair pair = new ContributorPolicyPair(contributor, license);
		LicenseLease lease = pairToLicense.get(pair);
		if (lease != null) {
			if (!isLeaseExpired(lease))  {
				// An existing valid lease is queued for renewal instead of asking the server
				// again.
				leasesToExtend.put(lease, System.currentTimeMillis());
				return false;
			}
			// Two-argument remove deletes the entry only if it still maps to this expired lease,
			// so a lease another thread just stored is kept.
			pairToLicense.remove(pair, lease);
		}
		JSONObject requestor = new JSONObject();
		requestor.put("operationId", operationId); //$NON-NLS-1$
		requestor.put("userId", contributor.getUserId()); //$NON-NLS-1$
		requestor.put("repoRoot", root.getItemId().getUuidValue()); //$NON-NLS-1$
		JSONObject wrapper = new JSONObject();
		wrapper.put("requestor", requestor); //$NON-NLS-1$
		// Posts to the policy's in-use collection; for purchase id P the path ends in
		// "licenses/P/in-use".
		String uri = String.format(Locale.US, "%sservice/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use",  //$NON-NLS-1$
				server, 
				license.getPurchaseId());
		PostMethod checkoutLicense = new PostMethod(uri);
		JSONObject obj;
		try {
			checkoutLicense.setRequestEntity(new StringRequestEntity(wrapper.toString(), HttpUtil.MediaType.JSON.name(), HttpUtil.CharsetEncoding.UTF8.name()));
			int result = executeMethod(checkoutLicense);
			if (result != 200) {
				// PROBLEM license not granted
				try {
					// The server's "errorMessage" becomes the exception text; if the error body
					// can't be read, the message carries only the status code.
					obj = getResponseAsJSON(checkoutLicense);
					String message = (String) obj.get("errorMessage"); //$NON-NLS-1$
					throw new LicenseNotGrantedException(message);	
				} catch (IOException e) {
					// simply report the failing result
					throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerErrorResult"), result, new Object[0])); //$NON-NLS-1$
				}
			}
			obj = getResponseAsJSON(checkoutLicense);
			// The lease expires timeoutPeriod ms from now: a timeout of 300000 gives an expiry
			// five minutes ahead.
			Long timeout = (Long)obj.get("timeoutPeriod"); //$NON-NLS-1$
			Header header = checkoutLicense.getResponseHeader("Content-Location"); //$NON-NLS-1$
			String contentLocation = header.getValue();
			// The lease URI comes from Content-Location, resolved against the request URI, and
			// later identifies the lease for renewal, return and termination.
			URI absoluteURI = new URI(checkoutLicense.getURI(), contentLocation, true);
			Calendar cal = Calendar.getInstance();  
			cal.add(Calendar.MILLISECOND, timeout.intValue());
			LicenseLease newLease = new LicenseLease(absoluteURI);
			newLease.setDate(cal.getTime());
			newLease.setName(contributor.getName());
			newLease.setUserId(contributor.getUserId());
			// Replaces any lease for the pair. A fresh lease is not queued for renewal; only a
			// later checkoutLicense on the same pair queues it.
			pairToLicense.put(pair, newLease);
		} catch (IOException e) {
			throw new LicenseNotGrantedException(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerCommunicationProblem"), e); //$NON-NLS-1$
		} finally {
			checkoutLicense.releaseConnection();
		}
		return true;
	}
	
	/**
	 * Any status code, including errors, counts as success here and clears lastException;
	 * transport failures are stored and rethrown.
	 */
	private int executeMethod(HttpMethodBase method) throws IOException, HttpException {
		try {
			int result = client.executeMethod(method);
			lastException = null;
			return result;
		} catch (HttpException e) {
			lastException = e;
			throw e;
		} catch (IOException e) {
			lastException = e;
			throw e;
		}
	}

	

	/**
	 * Lease identity is its URI alone; expiry, user id and name are left out of equals and
	 * hashCode, so extendLease can change the date while the lease is a map key.
	 */
	static class LicenseLease {
		private Date expiration;

		private URI uri;
		private String userId;
		private String name;
		
		public LicenseLease(URI uri) {
			this.uri = uri;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public Date getDate() {
			return expiration;
		}
		
		public void setDate(Date date) {
			expiration = date;
		}

		public URI getURI() {
			return uri;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((uri == null) ? 0 : uri.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LicenseLease other = (LicenseLease) obj;
			if (uri == null) {
				if (other.uri != null)
					return false;
			} else if (!uri.equals(other.uri))
				return false;
			return true;
		}
	}

	/**
	 * Passes every byte read through to a Signature update, so verifySignature checks exactly what
	 * the reader consumed.
	 */
	static class SignatureCheckingInputStream extends InputStream {
		private Signature signature;
		private InputStream input;
		
		SignatureCheckingInputStream(InputStream input) throws GeneralSecurityException {
			signature = PolicyJarReader.createPolicySignatureVerifier();
			this.input = input;
		}
		@Override
		public int read() throws IOException {
			int result = input.read();
			if (result != -1) {
				try {
					signature.update((byte) result);
				} catch (SignatureException e) {
					// ignore this since it causes the signature to fail
				}
			}
			return result;
		}
		@Override
		public int read(byte[] b) throws IOException {
			int count = input.read(b);
			if (count != -1) {
				try {
					signature.update(b, 0, count);
				} catch (SignatureException e) {
					// ignore this since it causes the signature to fail
				}
			}
			return count;
		}
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int count = input.read(b, off, len);
			if (count != -1) {
				try {
					signature.update(b, off, count);
				} catch (SignatureException e) {
					// ignore this since it causes the signature to fail
				}
			}
			return count;
		}
		
		/**
		 * Signature.verify resets the verifier, so call it once, after the whole body has been
		 * read.
		 */
		public boolean verifySignature(byte[] signatureBytes) throws SignatureException {
			return signature.verify(signatureBytes);
		}
		
		@Override
		public void close() throws IOException {
			input.close();
			super.close();
		}
	}
	
	/**
	 * Counts distinct contributors with at least one unexpired lease on a policy counted in the
	 * server limit; one user holding two counted policies counts as 1. Expired counted leases are
	 * removed along the way, while uncounted ones are skipped without an expiry check.
	 */
	public int getActiveContributorCount() {
		Set<UUID> uuids = new HashSet<UUID>(pairToLicense.size());
		Set<Map.Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
		for (Map.Entry<ContributorPolicyPair, LicenseLease> entry : entrySet) {
			LicenseLease license= entry.getValue();
			ContributorPolicyPair pair = entry.getKey();
			if (!pair.getLicense().isCountedInServerLimit()) {
				continue;
			}
			if (isLeaseExpired(license)) {
				pairToLicense.remove(pair, license);
			} else {
				uuids.add(pair.getContribUUID());
			}
		}
		return uuids.size();
	}
	
	private boolean isLeaseExpired(LicenseLease license) {
		// Strictly earlier than now, so a lease whose expiry equals the current millisecond still
		// counts as valid.
		if (license.getDate().getTime() < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * Prunes expired leases, then builds one DTO per remaining lease; the DTO id is the lease URI
	 * string that terminateLease matches.
	 */
	public List<LicenseLeaseDTO> getActiveLeases() {
		Set<Map.Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
		List<LicenseLeaseDTO> result = new ArrayList<LicenseLeaseDTO>(entrySet.size());
		for (Map.Entry<ContributorPolicyPair, LicenseLease> entry : entrySet) {
			LicenseLease licenseLease= entry.getValue();
			if (isLeaseExpired(licenseLease)) {
				pairToLicense.remove(entry.getKey(), licenseLease);
				continue;
			}
			LicenseLeaseDTO leaseDto = RepositoryFactory.eINSTANCE.createLicenseLeaseDTO();
			
			ContributorPolicyPair pair = entry.getKey();
			leaseDto.setContributorUUID(pair.getContribUUID());
			
			ContributorLicensePolicy license = pair.getLicense();
			leaseDto.setLicenseId(license.getId());
			leaseDto.setLicenseName(license.getName());
			
			LicenseLease lease = entry.getValue();
			leaseDto.setEndDate(new Timestamp(lease.getDate().getTime()));
			leaseDto.setUserId(lease.getUserId());
			
			leaseDto.setUserName(lease.getName());
			
			leaseDto.setId(lease.getURI().toString());
			
			leaseDto.setCounted(license.isCountedInServerLimit());
			
			result.add(leaseDto);
		}
		return result;
	}
	

	/**
	 * The local entry is removed before the server call, so it is gone even if the DELETE fails;
	 * an unknown pair does nothing.
	 */
	public void returnLicense(IContributorHandle contributor, ContributorLicensePolicy license) throws TeamRepositoryException {
		ContributorPolicyPair pair = new ContributorPolicyPair(contributor, license);
		LicenseLease licenseLease = pairToLicense.remove(pair);
		if (licenseLease != null) {
			returnLease(licenseLease);
		}
		
	}
	
	private void returnLease(LicenseLease licenseLease) throws TeamRepositoryException {
		// Dequeued first so no renewal is attempted for a lease being returned.
		leasesToExtend.remove(licenseLease);
		DeleteMethod method = new DeleteMethod(licenseLease.getURI().getEscapedURI());
		try {
			int result = executeMethod(method);
			if (result != 200) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.ReturnLicense_FailureHttpStatus"), result, new Object[0])); //$NON-NLS-1$
			} 
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.getClientString("FloatingLicenseClient.ReturnLicense_ConnectionFailure"), e); //$NON-NLS-1$
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Reads the same in-use path that checkoutLicense posts to and returns the parsed body; a
	 * non-200 status or I/O failure raises TeamRepositoryException.
	 */
	public JSONObject getLicensesInUse(String policyId) throws TeamRepositoryException {
		String uri = String.format(Locale.US, "%sservice/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use",  //$NON-NLS-1$
				server, 
				policyId);
		GetMethod method = new GetMethod(uri);
		try {
			int result = executeMethod(method);
			if (result != 200) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.GetLicenseInUse_FailureHttpStatus"), result, new Object[0])); //$NON-NLS-1$
			} 
			JSONObject resultObj = getResponseAsJSON(method);
			return resultObj;
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.getClientString("FloatingLicenseClient.GetLicenseInUse_ConnectionFailure"), e); //$NON-NLS-1$
		} finally {
			method.releaseConnection();
		}
		
	}
	
	/**
	 * Extend leases.
	 * 
	 * This is the main method that extends leases that are signed out by license users.
	 * Extend is performed by sending PUT request to server.
	 */
	protected void extendLeases() {
		// Repeats until the queue is empty, so leases queued by checkoutLicense during a pass are
		// renewed in the same timer run; the concurrent map allows removal while iterating.
		while (!leasesToExtend.isEmpty()) {
			for (Map.Entry<LicenseLease, Long> entry : leasesToExtend.entrySet()) {
				LicenseLease lease = entry.getKey();
				// Removed before the request, so a failed renewal is not retried until
				// checkoutLicense queues the lease again.
				leasesToExtend.remove(lease);
				try {
					extendLease(lease);
				} catch (Throwable e) {
					// A failure leaves the old expiry in place, so the lease lapses unless it is
					// renewed later.
					LOG.info(Messages.getServerString("FloatingLicenseClient.Info_LeaseFailedToBeExtended"), e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Sends a PUT to the lease URI and sets the expiry to now plus the returned timeoutPeriod in
	 * ms; a non-200 status or I/O failure raises TeamRepositoryException.
	 */
	private void extendLease(LicenseLease lease) throws TeamRepositoryException {
		String leaseLocation = lease.getURI().getEscapedURI();
		PutMethod method = new PutMethod(leaseLocation);
		try {
			int result = executeMethod(method);
			if (result != 200) {
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_FailureHttpStatus"), leaseLocation, new Object[] {result})); //$NON-NLS-1$
			} 	
			JSONObject obj = getResponseAsJSON(method);
			Long timeout = (Long)obj.get("timeoutPeriod"); //$NON-NLS-1$	
			Calendar cal = Calendar.getInstance();  
			cal.add(Calendar.MILLISECOND, timeout.intValue());			
			// The queued lease is the same instance held in pairToLicense, so the new date is seen
			// there too.
			lease.setDate(cal.getTime());
			
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_ConnectionFailure"), leaseLocation, new Object[0]), e); //$NON-NLS-1$
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Change renewals interval. Stop current renewal operation and schedules new one.
	 * 
	 * @param renewalRateInMs
	 */
	public void setRenewalRate(int renewalRateInMs) {
		// Built outside the lock; it is only scheduled if the timer still exists.
		TimerTask newTask = new TimerTask() {
			@Override
			public void run() {
				extendLeases();
			}
		};
		synchronized (this) {
			if (extendLeaseTask != null) {
				// The old task is cancelled first, so at most one renewal task stays scheduled,
				// even when the client is shutting down.
				extendLeaseTask.cancel();
			}
			if (timer == null) {
				// FloatingLicenseClient is shutting down
				return;
			}
			// Fixed-rate scheduling: the first run comes one interval from now, and delayed runs
			// are made up afterwards.
			timer.scheduleAtFixedRate(newTask, renewalRateInMs, renewalRateInMs);
			extendLeaseTask = newTask;
		}
	}
	
	/**
	 * Terminates the lease whose URI matches the specified id.
	 * 
	 * @param leaseId
	 * @throws TeamRepositoryException 
	 */
	public void terminateLease(String leaseId) throws TeamRepositoryException {
		// Linear scan for the lease whose URI string equals leaseId; the iterator removal deletes
		// the map entry. At most one lease is returned, and no match does nothing.
		Iterator<LicenseLease> iter = pairToLicense.values().iterator();
		while (iter.hasNext()) {
			LicenseLease lease = iter.next();
			if (lease.getURI().toString().equals(leaseId)) {
				iter.remove();
				returnLease(lease);
				break;
			}
		}
	}
	
	/**
	 * Stops lease renewing. 
	 */
	public void stopRenewals() {
		synchronized (this) {
			if (timer == null) {
				// FloatingLicenseClient is shutting down
				return;
			}
			timer.cancel();
			// A null timer makes later calls to stopRenewals and setRenewalRate do nothing.
			timer = null;
		}
	}
	
	public String getServerURL() {
		return server;
	}
	
	/**
	 * Null whenever the latest exchange got a status back, even if the status was an error.
	 */
	public Exception getLastException() {
		return lastException;
	}
}
