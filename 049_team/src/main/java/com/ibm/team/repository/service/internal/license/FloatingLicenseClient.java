/*
 * Acts as the HTTP client for a floating license server. It downloads the server's policy
 * descriptions and keeps only those whose RSA signature checks out. It checks out one lease per
 * contributor and purchase id, renews leases on a timer, and returns leases to the server. Leases
 * live in pairToLicense, keyed by contributor and purchase id. Leases reused since the last timer
 * run wait in leasesToExtend, and a daemon Timer started by the constructor drains that queue
 * every 60 seconds until stopRenewals. Each HTTP exchange records its failure, or clears it on
 * success, in lastException.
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
import java.security.PublicKey;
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
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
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

public class FloatingLicenseClient {

	/**
	 * Instance logger used only by extendLeases; getFloatingPolicies logs through the static
	 * LOGGER instead.
	 */
	private final Log LOG = LogFactory.getLog(getClass());
    /**
     * Uses a multithreaded connection manager, so the timer thread and request threads can run
     * HTTP methods on this one client at the same time.
     */
    private HttpClient client;
    /**
     * After the constructor this always ends with '/', so service paths are appended without a
     * separator.
     */
    private String server;
    
    /**
     * Associates a contributor and a policy as a unique key from which a new license lease
     * can be derived.
     */
    static class ContributorPolicyPair{
        
        /**
         * Keeps only the contributor's item id and the whole policy object, so the handle itself
         * is not held.
         */
        ContributorPolicyPair(IContributorHandle contributor, ContributorLicensePolicy license){
            this.contribUUID = contributor.getItemId();
            this.license = license;
        }
        private UUID contribUUID;
        private ContributorLicensePolicy license;
        public UUID getContribUUID() {
            return contribUUID;
        }
        public ContributorLicensePolicy getLicense() {
            return license;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashes only the contributor UUID and the policy's purchase id, so two distinct
            // policy objects with the same purchase id map to the same lease for a contributor.
            final int prime = 31;
            int result = 1;
            UUID contribUUID = getContribUUID();
            String purchaseId = license.getPurchaseId();
            result = prime * result
                    + ((contribUUID == null) ? 0 : contribUUID.hashCode());
            result = prime * result
                    + ((purchaseId == null) ? 0 : purchaseId.hashCode());
            return result;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Mirrors hashCode: two pairs are equal when both the contributor UUIDs and the
            // purchase ids match, with null equal to null.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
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
     * Decodes the body with the charset the response declares and closes the reader even if
     * parsing fails; the caller still has to release the connection.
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
     * Fetches the index of floating licenses and returns its "floatingLicenses" array. A non-200
     * status or an I/O error is stored in lastException and thrown as a TeamRepositoryException.
     */
    private JSONArray getFloatingLicenseList(URI uri) throws TeamRepositoryException {
        GetMethod getLicenses = new GetMethod(uri.getEscapedURI());
        try {
            int result = executeMethod(getLicenses);
            if (result != HttpStatus.SC_OK) {
                TeamRepositoryException exp = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_HTTPStatus"), new Object[]{uri.getEscapedURI(), result}));
                lastException = exp;
                throw exp;
            }
            JSONObject obj = getResponseAsJSON(getLicenses);
            JSONArray array = (JSONArray)obj.get("floatingLicenses"); //$NON-NLS-1$
            return array;
        } catch (IOException exp) {
            TeamRepositoryException exception = new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.FloatingLicenseListDownloadFailed_Exception"), new Object[]{uri.getEscapedURI()}), exp); //$NON-NLS-1$
            lastException = exception;
            throw exception;
        } finally {
            // Returns the connection to the multithreaded manager on every path, including
            // failures.
            getLicenses.releaseConnection();
        }
        
    }
    
    /**
     * Creates a client for the floating license server at the given URL
     * and starts renewing leases periodically.
     */
    public FloatingLicenseClient(String serverURL) {
        this.server = serverURL;
        if (!server.endsWith("/")) //$NON-NLS-1$
            server += '/';
        client = new HttpClient();
        client.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());
        // Starts the renewal timer at once; the first extension pass runs 60000 ms after
        // construction and repeats every 60000 ms.
        setRenewalRate(60 * 1000);
    }

    /**
     * @return an Iterable&lt;ContributorLicensePolicy&gt; of all the policies
     * provided by this floating license server whose signature could be verified.
     */
    public Iterable<ContributorLicensePolicy> getFloatingPolicies() throws TeamRepositoryException {
        URI uri;
        try {
            // The false flag tells HttpClient the string is not yet escaped, so it escapes it
            // itself.
            uri = new URI(server + "service/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses", false); //$NON-NLS-1$
        } catch (URIException e) {
            throw new TeamRepositoryException(Messages.getServerString("FloatingLicenseClient.LicenseListURIResolutionFailure"), e); //$NON-NLS-1$
        }
        // Collects only policies that parsed and whose signature verified; every other entry is
        // logged and skipped.
        List<ContributorLicensePolicy> policies = new LinkedList<ContributorLicensePolicy>();
        PolicyFileParser parser = new PolicyFileParser();
        // Only a failure to download the index propagates to the caller; failures of single
        // entries below do not.
        JSONArray array = getFloatingLicenseList(uri);
        for (int i = 0; i < array.size(); i++) {
            JSONObject type = (JSONObject)array.get(i);
            String _url = (String)type.get("url"); //$NON-NLS-1$
            
            URI uri_url;
            try {
                // Resolves each entry's url against the index URI. Example: the relative
                // "licenses/p1" against ".../IFloatingLicenseService/licenses" gives
                // ".../IFloatingLicenseService/licenses/p1".
                uri_url = new URI(uri, _url, true);
            } catch (URIException e) {
                LOGGER.warn(Messages.getServerString("FloatingLicenseClient.LicenseURIResolutionFailure"), e); //$NON-NLS-1$
                continue;
            }
                                                                                                 

            GetMethod fetchPolicy = new GetMethod(uri_url.getEscapedURI());
            try {
                int result = executeMethod(fetchPolicy);
                if (result == HttpStatus.SC_OK) {
                    try {
                        // Wraps the body so that every byte the parser reads is also fed into the
                        // signature check.
                        SignatureCheckingInputStream responseStream = new SignatureCheckingInputStream(PolicyJarReader.getPublicKey(), fetchPolicy.getResponseBodyAsStream());
                        try {
                            // The signature is checked against exactly the bytes the parser pulled
                            // through the wrapper, so verification has to come after parsing.
                            ContributorLicensePolicy policy = parser.parseContributorPolicy(responseStream);
                            Header signatureHeader = fetchPolicy.getResponseHeader(ILicenseConstants.SIGNATURE_ATTRIBUTE);
                            if (signatureHeader != null) {
                                String signatureString = signatureHeader.getValue();
                                // The signature header carries the signature as Base64 text in
                                // ASCII.
                                byte[] signatureBytes = Base64.decode(signatureString.getBytes("ASCII")); //$NON-NLS-1$
                                boolean valid = responseStream.verifySignature(signatureBytes);
                                if (valid) {
                                    // A verified policy from the server is marked non-local and
                                    // given unlimited free, maximum and evaluation user counts.
                                    policy.setLocal(false);
                                    policy.setFreeUsers("unlimited"); //$NON-NLS-1$
                                    policy.setMaxUsers("unlimited"); //$NON-NLS-1$
                                    policy.setMaxEvaluationUsers("unlimited"); //$NON-NLS-1$
                                    policies.add(policy);
                                } else {
                                    LOGGER.warn(NLS.bind(
                                            Messages.getServerString("FloatingLicenseClient.PolicyFileDoesntMatchSignature"), //$NON-NLS-1$
                                            new Object[]{uri_url.getEscapedURI()}));
                                }
                            } else {
                                LOGGER.warn(NLS.bind(
                                        Messages.getServerString("FloatingLicenseClient.MissingPolicySignature"), //$NON-NLS-1$
                                        new Object[]{uri_url.getEscapedURI()}));
                            }
                        } finally {
                            // Closing the wrapper also closes the underlying response stream.
                            responseStream.close();
                        }
                    } catch (TeamRepositoryException e) {
                        LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseProcessFailed_Exception"), new Object[]{uri_url.getEscapedURI()}), e); //$NON-NLS-1$
                    } catch (GeneralSecurityException e) {
                        LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.SecurityExceptionValidatingPolicy"), new Object[]{uri_url.getEscapedURI()}), e); //$NON-NLS-1$
                    }
                } else {
                    LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_HTTPStatus"), new Object[]{uri_url.getEscapedURI(), result})); //$NON-NLS-1$
                }
            } catch (IOException exp) {
                LOGGER.warn(NLS.bind(Messages.getServerString("FloatingLicenseClient.LicenseDownloadFailed_Exception"), new Object[]{uri_url.getEscapedURI()}), exp); //$NON-NLS-1$
            } finally {
                fetchPolicy.releaseConnection();
            }
        }
        return policies;
    }

    /**
     * Static logger used for the per-entry warnings in getFloatingPolicies.
     */
    private static final Log LOGGER = LogFactory.getLog(FloatingLicenseClient.class);
    
    /**
     * Holds one lease per contributor and purchase id. It is a concurrent map because request
     * threads and the renewal timer read and prune it at the same time.
     */
    private ConcurrentMap<ContributorPolicyPair,LicenseLease> pairToLicense = new ConcurrentHashMap<ContributorPolicyPair,LicenseLease>();

    /**
     * Queue of leases to renew on the next timer run; the value is the time the lease was last
     * reused, and extendLeases only reads the keys.
     */
    private ConcurrentMap<LicenseLease, Long> leasesToExtend = new ConcurrentHashMap<LicenseLease, Long>();
    /**
     * Set by executeMethod and by the index download. Any completed HTTP exchange clears it,
     * whatever its status.
     */
    private Exception lastException;

    /**
     * Obtain a lease for a particular contributor and policy.  If an unexpired lease is
     * already held for that contributor and policy, it is queued for extension and no new
     * lease is requested.
     * 
     * @return true if a new lease was acquired from the server.
     * @throws LicenseNotGrantedException
     */
    public boolean checkoutLicense(IContributor contributor, ContributorLicensePolicy license, String operationId, IRepositoryRoot root) throws LicenseNotGrantedException {
        ContributorPolicyPair pair = new ContributorPolicyPair(contributor, license);
        LicenseLease lease = pairToLicense.get(pair);
        // A held lease that has not expired is reused. It is only queued for the timer to renew,
        // and no request goes to the server.
        if (lease != null) {
            if (!isLeaseExpired(lease)) {
                leasesToExtend.put(lease, System.currentTimeMillis());
                return false;
            } else {
                // The two-argument remove drops the mapping only if it still points at this
                // expired lease, so a fresh lease stored by another thread meanwhile is kept.
                pairToLicense.remove(pair, lease);
            }
        }
        
        // Identifies the requestor to the server.
        JSONObject requestor = new JSONObject();
        requestor.put("operationId", operationId); //$NON-NLS-1$
        requestor.put("userId", contributor.getUserId()); //$NON-NLS-1$
        requestor.put("repoRoot", root.getItemId().getUuidValue()); //$NON-NLS-1$
        JSONObject wrapper = new JSONObject();
        // Sends a body of the form {"requestor":{"operationId":…,"userId":…,"repoRoot":…}}.
        wrapper.put("requestor", requestor); //$NON-NLS-1$

        // Posts to the in-use collection of the policy's purchase id; Locale.US keeps the
        // formatting independent of the default locale.
        String uri = String.format(Locale.US, "%sservice/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use", server, license.getPurchaseId()); //$NON-NLS-1$
        PostMethod checkoutLicense = new PostMethod(uri);
        try {
            checkoutLicense.setRequestEntity(new StringRequestEntity(wrapper.toString(), HttpUtil.MediaType.JSON.name(), HttpUtil.CharsetEncoding.UTF8.name()));
            int result = executeMethod(checkoutLicense);
            // On any status other than 200, the server's "errorMessage" becomes the exception
            // text; if the body cannot be read, a message with the HTTP status is used instead.
            if (result != HttpStatus.SC_OK) {
                try {
                    JSONObject obj = getResponseAsJSON(checkoutLicense);
                    String message = (String)obj.get("errorMessage"); //$NON-NLS-1$
                    throw new LicenseNotGrantedException(message);
                } catch (IOException e) {
                    throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerErrorResult"), new Object[]{result})); //$NON-NLS-1$
                }
            }
            JSONObject obj = getResponseAsJSON(checkoutLicense);
            Long timeout = (Long)obj.get("timeoutPeriod"); //$NON-NLS-1$
            // The Content-Location header, resolved against the request URI, gives the lease's own
            // URI. Renewals (PUT), returns (DELETE) and terminateLease all use it.
            Header header = checkoutLicense.getResponseHeader("Content-Location"); //$NON-NLS-1$
            String contentLocation = header.getValue();
            URI absoluteURI = new URI(checkoutLicense.getURI(), contentLocation, true);
            // The expiration is the local time plus timeoutPeriod in milliseconds. Example: a
            // timeoutPeriod of 300000 makes the lease expire five minutes after the response is
            // handled.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MILLISECOND, timeout.intValue());
            LicenseLease newLease = new LicenseLease(absoluteURI);
            newLease.setDate(cal.getTime());
            newLease.setName(contributor.getName());
            newLease.setUserId(contributor.getUserId());
            // A plain put replaces any lease another thread stored for the same pair meanwhile.
            pairToLicense.put(pair, newLease);
        } catch (IOException e) {
            throw new LicenseNotGrantedException(Messages.getClientString("FloatingLicenseClient.CheckoutFailure_ServerCommunicationProblem"), e); //$NON-NLS-1$
        } finally {
            checkoutLicense.releaseConnection();
        }
        // True only on this path, where a new lease was granted by the server.
        return true;
    }

    /**
     * Every HTTP call in the class goes through here, so lastException always reflects the latest
     * attempt: it is cleared on completion and set on an I/O failure before rethrowing.
     */
    private int executeMethod(HttpMethodBase method) throws IOException,
            HttpException {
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
     * Equality and hashing use only the URI, so changing the expiration during renewal leaves a
     * lease's hash unchanged and keeps it findable in both maps.
     */
    static class LicenseLease{
        
        /**
         * Local expiration time; set when the lease is granted and moved forward by each
         * successful extendLease.
         */
        private Date expiration;
        private URI uri;
        private String userId;
        private String name;
        
        public LicenseLease(URI uri){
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
            this.expiration = date;
        }
        public URI getURI() {
            return uri;
        }
        
        
        

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((uri == null) ? 0 : uri.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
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
     * Passes reads through to the wrapped stream while feeding each byte read into a SHA1withRSA
     * verifier. Only bytes actually read are covered, and a SignatureException from update is
     * swallowed so the read result is still returned.
     */
    static class SignatureCheckingInputStream extends InputStream {

        private Signature signature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
        private InputStream input;
        
        /**
         * initVerify throws an InvalidKeyException, which is a GeneralSecurityException, if the
         * key cannot be used for verification.
         */
        SignatureCheckingInputStream(PublicKey expectedKey, InputStream input) throws GeneralSecurityException {
            signature.initVerify(expectedKey);
            this.input = input;
        }
        
        @Override
        public int read() throws IOException {
            int result = input.read();
            // The end-of-stream marker -1 is not data and is not fed into the signature.
            if (result != -1) {
                try {
                    signature.update((byte)result);
                } catch (SignatureException e) {
                    // ignore.
                }
            }
            return result;
        }

        @Override
        public int read(byte[] b) throws IOException {
            // Only the count bytes actually read, starting at index 0, are added to the signature,
            // not the whole buffer.
            int count = input.read(b);
            if (count != -1) {
                try {
                    signature.update(b, 0, count);
                } catch (SignatureException e) {
                    // ignore
                }
            }
            return count;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Feeds the same slice the caller received, from off for count bytes.
            int count = input.read(b, off, len);
            if (count != -1) {
                try {
                    signature.update(b, off, count);
                } catch (SignatureException e) {
                    // ignore
                }
            }
            return count;
        }
        
        /**
         * Returns true only if the bytes read so far match the given signature under the expected
         * public key.
         */
        public boolean verifySignature(byte[] signatureBytes) throws SignatureException {
            return signature.verify(signatureBytes);
        }
        
        /* (non-Javadoc)
         * @see java.io.InputStream#close()
         */
        @Override
        public void close() throws IOException {
            // Closes the wrapped stream first and then InputStream's own close.
            input.close();
            super.close();
        }
        
        
        
    }
    
    /**
     * Counts distinct contributors that hold an unexpired lease on a policy counted in the server
     * limit. A contributor with leases on two counted purchases counts once. Leases on uncounted
     * policies are skipped before the expiry check, so they are not pruned here.
     */
    public int getActiveContributorCount() {
    	Set<UUID> uuids = new HashSet<UUID>(pairToLicense.size());
        Set<Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
        for (Entry<ContributorPolicyPair, LicenseLease> entry : entrySet) {
        	LicenseLease license = entry.getValue();
        	ContributorPolicyPair pair = entry.getKey();
            if (!pair.getLicense().isCountedInServerLimit()) {
                continue;
            }
            if (isLeaseExpired(license)) {
                // Removing while iterating is allowed on the concurrent map, and the two-argument
                // remove leaves alone a lease replaced meanwhile.
                pairToLicense.remove(pair, license);
                continue;
            }
            uuids.add(pair.getContribUUID());
        }
            	
    	return uuids.size();
    }

    /**
     * A lease counts as expired only when its expiration is strictly earlier than now.
     */
    private boolean isLeaseExpired(LicenseLease license) {
        if (license.getDate().getTime() < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

	/**
	 * Prunes expired leases as it goes and builds one DTO per remaining lease, combining the
	 * policy's id and name with the lease's user, end date and URI.
	 */
	public List<LicenseLeaseDTO> getActiveLeases() {
        Set<Entry<ContributorPolicyPair, LicenseLease>> entrySet = pairToLicense.entrySet();
        List<LicenseLeaseDTO> result = new ArrayList<LicenseLeaseDTO>(entrySet.size());

        for (Entry<ContributorPolicyPair, LicenseLease> entry : entrySet) {
            LicenseLease licenseLease = entry.getValue();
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
            // The DTO id is the lease URI as a string, which is the value terminateLease matches
            // against.
            leaseDto.setId(lease.getURI().toString());
            leaseDto.setCounted(license.isCountedInServerLimit());
            result.add(leaseDto);
        }
        return result;
    }
    
    /**
     * Return the license for the specified contributor.
     * @param contributor the contributor using the license
     * @param license the floating license policy
     * @throws TeamRepositoryException
     */
    public void returnLicense(IContributorHandle contributor, ContributorLicensePolicy license) throws TeamRepositoryException {
        ContributorPolicyPair pair = new ContributorPolicyPair(contributor, license);
        // The mapping is removed before the server call, so the lease stops being tracked locally
        // even if the DELETE fails. A pair with no lease sends no request.
        LicenseLease licenseLease = pairToLicense.remove(pair);
        if (licenseLease != null) {
            returnLease(licenseLease);
        }
    }
    
    private void returnLease(LicenseLease licenseLease) throws TeamRepositoryException {
        // Drops any pending renewal first, so the timer does not try to extend a lease that is
        // being returned.
        leasesToExtend.remove(licenseLease);
        DeleteMethod method = new DeleteMethod(licenseLease.getURI().getEscapedURI());
        try {
            int result = executeMethod(method);
            // Any status other than 200 becomes a TeamRepositoryException carrying the status
            // code.
            if (result != HttpStatus.SC_OK) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.ReturnLicense_FailureHttpStatus"), new Object[]{result})); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.getClientString("FloatingLicenseClient.ReturnLicense_ConnectionFailure"), e); //$NON-NLS-1$
        } finally {
            method.releaseConnection();
        }
    }
    
    /**
     * Get information about licenses in use by contributors.
     * @param policyId the id of the floating license policy
     * @return the server's response as a json object
     * @throws TeamRepositoryException
     */
    public JSONObject getLicensesInUse(String policyId) throws TeamRepositoryException {
        // Reads the same in-use URL that checkoutLicense posts to and returns the server's JSON
        // without interpreting it.
        String uri = String.format(Locale.US, "%sservice/com.ibm.team.repository.service.internal.license.IFloatingLicenseService/licenses/%s/in-use", server, policyId); //$NON-NLS-1$
        GetMethod method = new GetMethod(uri);
        try {
            int result = executeMethod(method);
            if (result != HttpStatus.SC_OK) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FloatingLicenseClient.GetLicenseInUse_FailureHttpStatus"), new Object[]{result})); //$NON-NLS-1$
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
     * Runs on the timer thread. It drains the queue, removing each lease before extending it, so a
     * lease queued again by checkoutLicense during the pass is handled later. The outer loop
     * repeats until the queue is empty. Leases not reused since the last run are not renewed and
     * keep their current expiration.
     */
    protected void extendLeases() {
        while (!leasesToExtend.isEmpty()) {
            Iterator<Entry<LicenseLease, Long>> iter = leasesToExtend.entrySet().iterator();
            while (iter.hasNext()) {
            Entry<LicenseLease, Long> entry = iter.next();
            LicenseLease lease = entry.getKey();
            leasesToExtend.remove(lease);
            try {
                extendLease(lease);
            } catch (Throwable e) {
                // Any failure is logged at info level and does not stop the remaining leases from
                // being extended.
                LOG.info(Messages.getServerString("FloatingLicenseClient.Info_LeaseFailedToBeExtended"), e); //$NON-NLS-1$
            }
        }
        }
    }

    /**
     * Sends a PUT to the lease URI and sets the new expiration to the local time plus the returned
     * timeoutPeriod in milliseconds.
     */
    private void extendLease(LicenseLease lease) throws TeamRepositoryException {
        String leaseLocation = lease.getURI().getEscapedURI();
        PutMethod method = new PutMethod(leaseLocation);
        try {
            int result = executeMethod(method);
            if (result != HttpStatus.SC_OK) {
                throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_FailureHttpStatus"), new Object[]{leaseLocation, result})); //$NON-NLS-1$
            }
            JSONObject obj = getResponseAsJSON(method);
            Long timeout = (Long)obj.get("timeoutPeriod"); //$NON-NLS-1$
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MILLISECOND, timeout.intValue());
            lease.setDate(cal.getTime());
        } catch (IOException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.getServerString("FloatingLicenseClient.ExtendLease_ConnectionFailure"), new Object[]{leaseLocation} ), e); //$NON-NLS-1$
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Daemon timer, so it does not keep the JVM alive on its own; stopRenewals sets it to null.
     */
    private Timer timer = new Timer("Floating lease extending timer", true); //$NON-NLS-1$
    private TimerTask extendLeaseTask;
    
    /**
     * Builds the task outside the lock, then under the lock cancels any previous task and
     * schedules the new one with an initial delay equal to its period. Example: 30000 runs
     * extendLeases after 30 s and then every 30 s. After stopRenewals it cancels the old task and
     * returns without scheduling.
     */
    public void setRenewalRate(int renewalRateInMs) {
        
        TimerTask newTask = new TimerTask() {
            
            @Override
            public void run() {
                extendLeases();
            }
        };
            
        synchronized (this) {
            if (extendLeaseTask != null) {
                extendLeaseTask.cancel();
            }
            if (timer == null) {
                return;
            }
            timer.scheduleAtFixedRate(newTask, renewalRateInMs, renewalRateInMs);
            extendLeaseTask = newTask;
        }
    }
    
    /**
     * Terminate specific contributor's lease
     * @param leaseId  the unique identifier of the lease in question
     */
    public void terminateLease(String leaseId) throws TeamRepositoryException {
        // Scans the held leases for the first one whose URI string equals leaseId. It removes it
        // through the iterator and returns it to the server; an unknown id does nothing.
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
     * Stop auto-renewing leases.
     */
    public void stopRenewals() {
        // Timer.cancel discards scheduled runs and lets a run in progress finish. The null then
        // makes later setRenewalRate calls schedule nothing.
        synchronized (this) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the base URL with the trailing '/' added by the constructor.
     */
    public String getServerURL() {
        return this.server;
    }

    /**
     * Returns the failure from the most recent HTTP attempt or index download, or null if the
     * latest exchange completed.
     */
    public Exception getLastException() {
        return this.lastException;
    }


}
