/*
 * Forwards license queries and administration requests as HTTP calls to a remote license REST
 * service, and keeps a local cache of per-contributor, per-operation assertion results. The cache
 * is built in activate, rebuilt in configurationChanged and dropped in deactivate, so every method
 * that touches it needs an active service. Checks such as assertLicense and
 * checkLicensesForContributor read the cache first and ask the remote service only for what is
 * missing. Admin-only changes pass assertJazzAdmins before any request is sent. Changes that can
 * alter license grants then clear the affected cache entries, either all of them, one
 * contributor's or one operation's.
 */
package com.ibm.team.repository.service.compatibility.license.internal;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAssignmentResult;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicenseAssignmentResultDTO;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.LicensesInfoDTO;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.compatibility.AbstractCompatibilityService;
import com.ibm.team.repository.service.compatibility.license.ICompatibilityLicenseCheckerService;
import com.ibm.team.repository.service.compatibility.license.ICompatibilityLicenseService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.contributor.IContributorMappingService;
import com.ibm.team.repository.service.internal.license.shared.LicenseCheckOverride;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * General-purpose license service for applications.
 */
public class LicenseService extends AbstractCompatibilityService implements ICompatibilityLicenseService, ICompatibilityLicenseCheckerService,
        ILicenseRestServiceConstants {

    /**
     * Path of the main REST service. getServiceUrl appends it to the JTS URL with a trailing
     * slash, so endpoint names such as "assertLicense" can be appended directly.
     */
    public static final String LICENSE_REST_SERVICE = "service/com.ibm.team.repository.service.internal.license.ILicenseRestService";
    /**
     * Path of the separate upload service, which receives raw license file bytes in addLicense and
     * removeLicense.
     */
    public static final String LICENSE_UPLOAD_REST_SERVICE = "service/com.ibm.team.repository.service.internal.license.ILicenseUploadRestService";

    /**
     * Per-instance logger, also handed to each new assertion cache.
     */
    private final Log LOGGER = LogFactory.getLog(LicenseService.class);

    /**
     * Configuration keys whose long values become the success and failure timeouts of the cache in
     * recreateAssertionCache.
     */
    static final String PROPERTY_SUCCESSFUL_ASSERTION_CACHE_TIMEOUT = "compatibility.LicenseService.successfulAssertionTimeout";
    static final String PROPERTY_FAILED_ASSERTION_CACHE_TIMEOUT = "compatibility.LicenseService.failedAssertionTimeout";

    /**
     * Cache for storing the results of previous verifications
     */
    private LicenseAssertionCache assertionCache;

    /**
     * Builds the cache only when none exists. deactivate sets the field to null, so activation
     * after a deactivation always starts with an empty cache.
     */
    @Override
    protected void activate() {
        super.activate();
        if (assertionCache == null) {
            recreateAssertionCache();
        }
    }

    /**
     * Replaces the whole cache object, so every earlier cached success or failure is discarded
     * along with the old timeouts.
     */
    private void recreateAssertionCache() {
        long successfulTimeout = getLongConfigProperty(PROPERTY_SUCCESSFUL_ASSERTION_CACHE_TIMEOUT);
        long failedTimeout = getLongConfigProperty(PROPERTY_FAILED_ASSERTION_CACHE_TIMEOUT);
        assertionCache = new LicenseAssertionCache(successfulTimeout, failedTimeout, LOGGER);
    }

    /**
     * Rebuilding on a configuration change is what applies new timeout values; it also empties the
     * cache.
     */
    @Override
    protected void configurationChanged() {
        super.configurationChanged();
        recreateAssertionCache();
    }

    /**
     * From here on, any call that reaches assertionCache finds null until activate runs again.
     */
    @Override
    protected void deactivate() {
        assertionCache = null;
        super.deactivate();
    }

    /**
     * Checks the caller, or the original user when impersonating, and asks the remote side to
     * assign a license if needed.
     */
    @Override
    public void assertLicenseAndAssign(String operationId) throws LicenseNotGrantedException {
        assertLicenseAndAssignForContributor(operationId, getCurrentContributor());
    }

    @Override
    public void assertLicenseAndAssignForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException {
        assertLicense(operationId, contributor, true);
    }

    /**
     * Steps run in a fixed order: admin override, migration bypass, cache lookup, remote call.
     * Both bypasses return before the cache is read or written, so skipped checks leave no
     * entries. The cache key is contributor and operation id only, so the assign flag has no
     * effect on it: a cached result from an assign or a non-assign check answers both kinds of
     * call without a remote request.
     */
    private void assertLicense(String operationId, IContributorHandle contributor, boolean assign) throws LicenseNotGrantedException {

        // The bypass needs the override to be exactly TRUE; a null override counts as false
        // through Boolean.TRUE.equals.
        if (Contributor.ADMIN_UUID.equals(contributor.getItemId())) {
            Boolean skipAdminLicenseChecks = LicenseCheckOverride.getSkipAdminLicenseChecks();
            if (Boolean.TRUE.equals(skipAdminLicenseChecks)) {
                // admin checks are being skipped, don't check
                return;
            }
        }

        if (isRepositoryMigrating()) {
            // license checks are skipped while the repository is migrating
            return;
        }

        // The guard avoids building the format string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Entering assert license for op: %s, user: %s, assign=%b", operationId, contributor.getItemId().toString(), assign));
        }

        // first check cache
        LicenseAssertionCacheEntry.Result cachedResult = assertionCache.getCachedResult(contributor, operationId);
        if (cachedResult != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Assert license: found cached value for op: %s, user: %s", operationId, contributor.getItemId().toString()));
            }
            // A cached failure rethrows the very exception instance stored earlier, with its
            // original message and stack.
            if (cachedResult.exception != null) {
                // exception was cached so just throw it
                throw cachedResult.exception;
            }
            // the call succeeded
            return;
        }
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Asserting license remotely for op: %s, user: %s", operationId, contributor.getItemId().toString()));
            }
            // Only a LicenseNotGrantedException is cached as a failure. assertLicenseRemotely
            // wraps every TeamRepositoryException into one, so transport and mapping errors are
            // cached as denials too, for the failure timeout.
            assertLicenseRemotely(operationId, contributor, assign);
            assertionCache.cacheSuccessfulAssertion(contributor, operationId);
        } catch (LicenseNotGrantedException e) {
            assertionCache.cacheFailedAssertion(contributor, operationId, e);
            throw e;
        }
    }

    /**
     * Sends one GET whose query carries the operation id, the contributor's mapping URI and the
     * assign flag. A null operation id omits the parameter. Passing a single string to
     * arrayToString returns it unchanged, for example "op.a" stays "op.a".
     */
    private void assertLicenseRemotely(String operationId, IContributorHandle contributor, boolean assign) throws LicenseNotGrantedException {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (operationId != null) {
                params.add(new BasicNameValuePair("operationId", arrayToString(operationId)));
            }
            String contribUri = getMappingURIForContributor(contributor);
            params.add(new BasicNameValuePair("user", contribUri));
            params.add(new BasicNameValuePair("assign", Boolean.toString(assign)));
            HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "assertLicense", params));
            enableCachingOnRequest(get);
            HttpResponse response = send(get);
            HttpResponseUtil.finalize(response);
        } catch (TeamRepositoryException ex) {
            throw new LicenseNotGrantedException(ex.getMessage(), ex);
        }
    }

    @Override
    public void assertLicenseForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException {
        assertLicense(operationId, contributor, false);
    }

    /**
     * Answers for the caller, or the original user when impersonating, through the same
     * cache-first batch path.
     */
    @Override
    public String[] checkLicenses(String[] operationIds) {
        return checkLicensesForContributor(operationIds, getCurrentContributor());
    }

    /**
     * The raw bytes go to the upload service. The cache is cleared only after send returns, so if
     * the upload throws, cached results stay.
     */
    @Override
    public void addLicense(byte[] licenseFileContents) throws TeamRepositoryException {
        assertJazzAdmins();
        HttpPost post = new HttpPost(getUploadServiceUrl() + "addLicense");
        post.setEntity(new ByteArrayEntity(licenseFileContents));
        HttpResponse response = send(post);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResults();
    }

    @Override
    public ILicensesInfo addLicenses(String[] localFiles, boolean submit) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("submit", Boolean.toString(submit)));
        // File names are joined with commas, for example {"a.lic","b.lic"} becomes "a.lic,b.lic";
        // a null array sends an empty string.
        params.add(new BasicNameValuePair("localFiles", arrayToString(localFiles)));
        HttpPost post = new HttpPost(getServiceUrl() + "addLicenses");
        try {
            // The parameters travel in a form-encoded body, not the URL query as in most other
            // calls.
            post.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException ex) {
            throw new TeamRepositoryException(ex);
        }
        try {
            return (ILicensesInfo) send(post, LicensesInfoDTO.class);
        } finally {
            assertionCache.clearCacheResults();
        }
    }

    @Override
    public void assignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        String contribUri = getMappingURIForContributor(contributor);
        params.add(new BasicNameValuePair("user", contribUri));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "assignLicense", params));
        HttpResponse response = send(put);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResultsForContributor(contributor);
    }

    @Override
    public String[] getAssignedLicenses(IContributorHandle contributor) throws TeamRepositoryException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String contribUri = getMappingURIForContributor(contributor);
        params.add(new BasicNameValuePair("user", contribUri));

        HttpGet get = new HttpGet(getServiceUrl() + "assignedLicenses" + "?" + URLEncodedUtils.format(params, "UTF-8"));
        return (String[]) send(get, String[].class);
    }

    @Override
    public IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "licenseTypes");
        return (IContributorLicenseType[]) send(get, ContributorLicenseTypeDTO[].class);
    }

    @Override
    public IContributorLicenseType[] getLicenseTypesWithDefaults() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "licenseTypesWithDefaults");
        return (IContributorLicenseType[]) send(get, ContributorLicenseTypeDTO[].class);
    }

    @Override
    public IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "licensedContributors", params));
        String[] uriArray = (String[]) send(get, String[].class);
        IContributorHandle[] handleArray = new IContributorHandle[uriArray.length];
        for (int i = 0; i < uriArray.length; i++) {
            handleArray[i] = getContributorForMappingURI(uriArray[i]);
        }
        return handleArray;
    }

    @Override
    public IServerLicenseType getServerLicenseType() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "serverLicenseType");
        return (IServerLicenseType) send(get, ServerLicenseTypeDTO.class);
    }

    /**
     * The Boolean reply is unboxed into the primitive result.
     */
    @Override
    public boolean isValidLicense(String licenseId) throws TeamRepositoryException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "isValidLicense", params));
        return (Boolean) send(get, Boolean.class);
    }

    /**
     * Mirrors addLicense: raw bytes to the upload service, and the whole cache is cleared only
     * after success.
     */
    @Override
    public void removeLicense(byte[] licenseFileContents) throws TeamRepositoryException {
        assertJazzAdmins();
        HttpPost post = new HttpPost(getUploadServiceUrl() + "removeLicense");
        post.setEntity(new ByteArrayEntity(licenseFileContents));
        HttpResponse response = send(post);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResults();
    }

    @Override
    public void removeLicenseById(String id) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", id));
        HttpDelete delete = new HttpDelete(encodeURL(getServiceUrl() + "licenseById", params));
        HttpResponse response = send(delete);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResults();
    }

    @Override
    public void restoreLicense(String operationId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operationId", operationId));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "restoreLicense", params));
        try {
            HttpResponse response = send(put);
            HttpResponseUtil.finalize(response);
            assertionCache.clearCacheResultsForOperationId(operationId);
        } catch (TeamRepositoryException ex) {
            LOGGER.error("Error restoring license for operation: " + operationId, ex);
        }
    }

    @Override
    public void revokeLicense(String operationId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operationId", operationId));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "revokeLicense", params));
        try {
            HttpResponse response = send(put);
            HttpResponseUtil.finalize(response);
            assertionCache.clearCacheResultsForOperationId(operationId);
        } catch (TeamRepositoryException ex) {
            LOGGER.error("Error revoking license for operation: " + operationId, ex);
        }
    }

    @Override
    public void setLicensePurchaseCount(String licenseId, Integer newMax) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        params.add(new BasicNameValuePair("count", newMax.toString()));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "purchaseCount", params));
        HttpResponse response = send(put);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResults();
    }

    @Override
    public void unassignAllLicenses(IContributorHandle contributor) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String contribUri = getMappingURIForContributor(contributor);
        String uri = contribUri;
        if (uri != null) {
            params.add(new BasicNameValuePair("user", uri));
            HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "unassignAllLicenses", params));
            HttpResponse response = send(put);
            HttpResponseUtil.finalize(response);
        }
        assertionCache.clearCacheResultsForContributor(contributor);
    }

    @Override
    public void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        String contribUri = getMappingURIForContributor(contributor);
        params.add(new BasicNameValuePair("user", contribUri));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "unassignLicense", params));
        HttpResponse response = send(put);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResultsForContributor(contributor);
    }

    @Override
    public ILicensesInfo2 addLicenses2(String[] localFiles, boolean submit, String[] operationIdsToCheck) throws TeamRepositoryException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("submit", Boolean.toString(submit)));
        params.add(new BasicNameValuePair("localFiles", arrayToString(localFiles)));
        params.add(new BasicNameValuePair("operationIds", arrayToString(operationIdsToCheck)));
        HttpPost post = new HttpPost(encodeURL(getServiceUrl() + "addLicenses2", params));

        try {
            return (ILicensesInfo2) send(post, LicensesInfo2DTO.class);
        } finally {
            assertionCache.clearCacheResults();
        }
    }

    @Override
    public IContributorLicenseType getContributorLicenseType(String purchaseId) throws TeamRepositoryException {
        throw new UnsupportedOperationException("getContributorLicenseType");
    }

    @Override
    public IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "floatingLicenseTypes");
        return (IContributorLicenseType[]) send(get, ContributorLicenseTypeDTO[].class);
    }

    @Override
    public FloatingSetupStatusDTO getFloatingSetupStatus() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "floatingSetupStatus");
        return (FloatingSetupStatusDTO) send(get, FloatingSetupStatusDTO.class);
    }

    @Override
    public int getTokenCost(String policyId) throws TeamRepositoryException {
        throw new UnsupportedOperationException("getTokenCost");
    }

    @Override
    public int getTotalUserCount(String licenseId) throws TeamRepositoryException {
        throw new UnsupportedOperationException("getTotalUserCount");
    }

    @Override
    public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "usedLicenseInfo");
        return (UsedLicenseInfoDTO) send(get, UsedLicenseInfoDTO.class);
    }

    @Override
    public void terminateLease(String leaseId) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("leaseId", leaseId));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "terminateLease", params));
        HttpResponse response = send(put);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResults();
    }

    @Override
    public String getDefaultLicenseId() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "defaultLicenseId");
        return (String) send(get, String.class);
        
    }

    @Override
    public String[] getDefaultLicenseIds() throws TeamRepositoryException {
        HttpGet get = new HttpGet(getServiceUrl() + "defaultLicenseIds");
        return (String[]) send(get, String[].class);
    }

    /**
     * Root of every main-service endpoint: JTS URL plus service path plus "/". Endpoint names are
     * appended without a leading slash.
     */
    protected String getServiceUrl() {
        return getJtsUrl() + LICENSE_REST_SERVICE + "/";
    }

    protected String getUploadServiceUrl() {
        return getJtsUrl() + LICENSE_UPLOAD_REST_SERVICE + "/";
    }

    /**
     * Wraps a repository failure as a denial, keeping its message and cause.
     */
    protected LicenseNotGrantedException createLicenseNotGrantedException(TeamRepositoryException ex) {
        return new LicenseNotGrantedException(ex.getMessage(), ex);
    }

    /**
     * When a request is impersonating another user, the handle is built from the original
     * contributor's UUID. License checks are therefore charged to the user who started the
     * request, not the one being impersonated.
     */
    private IContributorHandle getCurrentContributor() {
        IContributorHandle currentContributor;
        TeamServiceContext context = TeamServiceContext.getCurrent();
        if (context.isImpersonatingUser()) {
            currentContributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(context.getOriginalContributorUUID(), null);
        } else {
            currentContributor = getAuthenticatedContributor();
        }
        return currentContributor;
    }

    @Override
    public void assertLicense(String operationId) throws LicenseNotGrantedException {
        assertLicenseForContributor(operationId, getCurrentContributor());
    }

    @Override
    public boolean isOperationAllowed(String operationId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operationId", operationId));
        HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "isOperationAllowed", params));
        boolean allowed = false;
        try {
            allowed = (Boolean) send(get, Boolean.class);
        } catch (TeamRepositoryException ex) {
            LOGGER.error("Error checking if operation allowed", ex);
        }
        return allowed;
    }

    /**
     * Joins each element's toString with commas and no spaces, for example ("a","b","c") gives
     * "a,b,c". A null array gives an empty string. Elements must be non-null because toString is
     * called on each.
     */
    private String arrayToString(Object... array) {
        StringBuffer result = new StringBuffer();
        if (array != null) {
            for (Object obj : array) {
                result.append(result.length() > 0 ? "," : "").append(obj.toString());
            }
        }
        return result.toString();
    }

    @Override
    public void activateTrial(String licenseId) throws TeamRepositoryException {
        throw new UnsupportedOperationException("activateTrial");
    }

    @Override
    public void terminateLeases(IContributorHandle handle) throws TeamRepositoryException {
        IContributorHandle currentUser = getAuthenticatedContributor();
        if (handle == null) {
            handle = currentUser;
            if (handle == null) {
                throw new IllegalStateException(
                        "If the handle argument is null, then there must be a currently authenticated user when this method is called.");
            }
        } else if (!handle.sameItemId(currentUser)) {
            // the user supplied a handle that is not the current user, so we need jazz admin authority
            getPermissionService().assertPermission("JazzAdmins");
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String contribUri = getMappingURIForContributor(handle);
        params.add(new BasicNameValuePair("user", contribUri));
        HttpPost post = new HttpPost(encodeURL(getServiceUrl() + "terminateLeases", params));
        HttpResponse response = send(post);
        HttpResponseUtil.finalize(response);
        assertionCache.clearCacheResultsForContributor(handle);
    }

    @Override
    public void testLicenseAssignments(String[] licenseIds) throws TeamRepositoryException {
        if (licenseIds == null) {
            throw new IllegalArgumentException("The 'licenseIds' argument must not be null");
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String licenseId : licenseIds) {
            params.add(new BasicNameValuePair("licenseIds", licenseId));
        }
        HttpPost post = new HttpPost(encodeURL(getServiceUrl() + "testLicenseAssignments", params));
        HttpResponse response = send(post);
        HttpResponseUtil.finalize(response);
    }

    @Override
    public String[] checkLicensesForContributor(String[] operationIds, IContributorHandle contributor) {
        try {
            Map<String, LicenseAssertionCacheEntry.Result> resultsMap = new HashMap<String, LicenseAssertionCacheEntry.Result>();
            List<String> toBeFetched = new ArrayList<String>();
            for (String opId : operationIds) {
                LicenseAssertionCacheEntry.Result result = assertionCache.getCachedResult(contributor, opId);
                if (result == null) {
                    toBeFetched.add(opId);
                } else {
                    resultsMap.put(opId, result);
                }
            }
            // Example: for [A, B, C] with A cached as granted, the request asks for "B,C". A reply
            // of ["", "denied"] caches B as granted and C as failed, and the method returns [null,
            // null, "denied"].
            if (!toBeFetched.isEmpty()) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("operationIds", arrayToString(toBeFetched.toArray())));
                String contribUri = getMappingURIForContributor(contributor);
                params.add(new BasicNameValuePair("user", contribUri));
                HttpGet get = new HttpGet(getServiceUrl() + "checkLicenses" + "?" + URLEncodedUtils.format(params, "UTF-8"));
                String[] answer = (String[]) send(get, String[].class);
                int i = 0;

                // The reply is matched to the request only by position, so its length must equal
                // the number of ids sent.
                if (toBeFetched.size() != answer.length) {
                    throw new IllegalStateException(
                            "The fetched license check result is not the same size as the requested operation id list to check.  Therefore, the license check results will not be reliable");
                }

                for (String opIdToCheck : toBeFetched) {
                    String fetchedResult = answer[i++];
                    // An empty string in the reply means granted and becomes a null exception in
                    // the Result.
                    if (fetchedResult.length() == 0) {
                        fetchedResult = null;
                    }
                    LicenseAssertionCacheEntry.Result result = new LicenseAssertionCacheEntry.Result(
                            fetchedResult != null ? new LicenseNotGrantedException(fetchedResult) : null);
                    resultsMap.put(opIdToCheck, result);
                    if (fetchedResult == null) {
                        // The same Result object goes into both resultsMap and the cache, so later
                        // lookups return this instance.
                        assertionCache.cacheSuccessfulAssertion(contributor, opIdToCheck, result);
                    } else {
                        assertionCache.cacheFailedAssertion(contributor, opIdToCheck, result);
                    }
                }
            }

            // An id that appears twice gets the same map entry at both output positions. If an
            // uncached id appears twice, it is sent twice, and the later reply wins in the map.
            String[] checkedResults = new String[operationIds.length];
            int i = 0;
            for (String id : operationIds) {
                LicenseAssertionCacheEntry.Result result = resultsMap.get(id);
                if (result == null) {
                    throw new IllegalStateException(String.format("The operation id: \"%s\" could not be checked", id));
                }
                Exception ex = result.exception;
                checkedResults[i++] = ex != null ? ex.getMessage() : null;
            }
            return checkedResults;
        } catch (TeamRepositoryException ex) {
            LOGGER.error("Error checking licenses", ex);
            return new String[0];
        }
    }

    @Override
    public String getLicenseAgreement(String licenseId) throws TeamRepositoryException {
        if (licenseId == null) {
            throw new IllegalArgumentException("The licenseId cannot be blank");
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "licenseAgreement", params));
        return (String) send(get, String.class);
    }

    /**
     * Converts a handle into the URI form the remote service uses for its "user" parameter. The
     * mapping service is looked up again on every call.
     */
    private String getMappingURIForContributor(IContributorHandle contributor) throws TeamRepositoryException {
        return getContributorMappingService().getMappingURIForContributor(contributor);
    }

    /**
     * Reverse of getMappingURIForContributor, used when the remote side returns contributor URIs.
     */
    private IContributorHandle getContributorForMappingURI(String uri) throws TeamRepositoryException {
        return getContributorMappingService().getContributorForMappingURI(uri);
    }

    private IContributorMappingService getContributorMappingService() {
        return (IContributorMappingService) getService(IContributorMappingService.class);
    }

    private IPermissionService getPermissionService() {
        return (IPermissionService) getService(IPermissionService.class);
    }

    /**
     * Every admin-only method calls this before building its request, so a caller without
     * permission gets PermissionDeniedException and no HTTP call is made.
     */
    private void assertJazzAdmins() throws PermissionDeniedException {
        getPermissionService().assertPermission("JazzAdmins");
    }

    @Override
    public ILicenseAdminService.BatchResult reassignLicense(String sourceLicenseId, String targetLicenseId, IContributorHandle... contributors)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException("This method should not be called from an application");
    }

    @Override
    public ILicenseAssignmentResult assignLicenseWithResult(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
        assertJazzAdmins();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("licenseId", licenseId));
        String contribUri = getMappingURIForContributor(contributor);
        params.add(new BasicNameValuePair("user", contribUri));
        HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "assignLicenseWithResult", params));
        try {
            return (ILicenseAssignmentResult) send(put, LicenseAssignmentResultDTO.class);
        } finally {
            assertionCache.clearCacheResultsForContributor(contributor);
        }
    }

    /**
     * Read on every assertion, defaulting to false when unset, so a migration flag change takes
     * effect without rebuilding the cache.
     */
    private boolean isRepositoryMigrating() {
        return RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false);
    }

}
